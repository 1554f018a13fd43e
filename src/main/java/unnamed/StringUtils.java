/*
 * Static helpers for null-tolerant parsing, relative display dates, URL query parsing and wake-up
 * alarms. The numeric converters catch NumberFormatException and fall back to a default. The two
 * time formatters parse a fixed input pattern and return the input unchanged when parsing fails.
 * parseHttpParams relies on isNull to decide between a map and null. setUpWakeupTime takes its
 * Context from AppApplication.getInstance() rather than from a caller.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.receiver.WakeReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StringUtils {
    public static boolean isNull(String key) {
        // The null check comes first, so trim() never runs on null; whitespace-only input such as
        // "  " also counts as null.
        return key == null || "".equals(key.trim());
    }

    public static int toInt(String key) {
        // Null or non-numeric input leaves -1, the same value a real "-1" produces.
        int value = -1;

        try {
            value = Integer.parseInt(key);
        } catch (NumberFormatException e) {

        }

        return value;
    }

    public static float toFloat(String key, float defaultValue) {
        float value = defaultValue;

        // Blank input skips parsing and returns defaultValue directly.
        if (!isNull(key)) {
            try {
                value = Float.parseFloat(key);
            } catch (NumberFormatException e) {

            }
        }

        return value;
    }

    public static long toLong(String key, long value) {
        long r_value = value;

        try {
            // There is no blank check here, so null or "" makes parseLong throw
            // NumberFormatException, which is caught, and value is returned.
            r_value = Long.parseLong(key);
        } catch (NumberFormatException e) {
        }

        return r_value;
    }

    public static String toLowerCase(String key) {
        String str = key;
        try {
            // A null key throws NullPointerException, which is caught, so null is returned.
            // Lowercasing uses the default locale.
            str = key.toLowerCase();
        } catch (Exception e) {
            str = key;
        }
        return str;
    }

    public static String trim(String src) {
        String ret = src;
        try {
            // Null input throws and is caught, so null comes back unchanged.
            ret = src.trim();
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getResourceString(Context context, int id) {
        if (context == null) {
            return null;
        }

        return context.getResources().getString(id);
    }

    public static String formatStandardTime(String createTime) {
        String retTime = createTime;
        try {
            // Today's year and day-of-year are compared with the parsed time's. Day differences
            // apply only inside the same year, so a time from 31 Dec seen on 1 Jan gets the
            // full-date form.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentYear = calendar.get(Calendar.YEAR);
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // An unparseable string throws ParseException, and the original createTime is
            // returned. The formatter is lenient by default.
            Date parsedDate = sdf.parse(createTime);
            Calendar calendarParse = Calendar.getInstance();
            calendarParse.setTime(parsedDate);
            int createYear = calendarParse.get(Calendar.YEAR);
            int createDay = calendarParse.get(Calendar.DAY_OF_YEAR);
            if (currentYear == createYear) {
                SimpleDateFormat sdf_h = new SimpleDateFormat("HH:mm");
                String hourTime = sdf_h.format(parsedDate);
                if (currentDay == createDay) {
                    retTime = "今天 " + hourTime;
                } else if ((currentDay - createDay) == 1) {
                    retTime = "昨天 " + hourTime;
                } else if ((currentDay - createDay) == 2) {
                    retTime = "前天 " + hourTime;
                } else {
                    SimpleDateFormat sdf_md = new SimpleDateFormat("MM月dd日");
                    retTime = sdf_md.format(parsedDate);
                }
            } else {
                SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy年MM月dd日");
                retTime = sdf_ymd.format(parsedDate);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return retTime;
    }

    public static String formatRateTime(String createTime) {
        String retTime = createTime;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int currentYear = calendar.get(Calendar.YEAR);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The input is date-only, "yyyy-MM-dd", and only the year decides between the
            // month-day and full-date output.
            Date parsedDate = sdf.parse(createTime);
            Calendar calendarParse = Calendar.getInstance();
            calendarParse.setTime(parsedDate);
            int createYear = calendarParse.get(Calendar.YEAR);
            if (currentYear == createYear) {
                SimpleDateFormat sdf_md = new SimpleDateFormat("MM月dd日");
                retTime = sdf_md.format(parsedDate);
            } else {
                SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy年MM月dd日");
                retTime = sdf_ymd.format(parsedDate);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return retTime;
    }

    /**
     * Returns the day of the week with Monday as 1 and Sunday as 7.
     */
    public static int getWeek() {
        int week = -1;
        Calendar ca = Calendar.getInstance();
        int currentDay = ca.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7; these cases move Sunday to 7 and shift the
        // others down by one.
        switch (currentDay) {
            case Calendar.SUNDAY:
                week = 7;
                break;
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;

        }

        return week;
    }

    public static HashMap<String, String> parseHttpParams(String httpLink) {
        HashMap<String, String> retMap = null;
        // Null is returned for blank input and when nothing follows '?'. Otherwise a map is
        // returned, e.g. "a?x=1&y" gives {x=1, y=""}.
        if (!StringUtils.isNull(httpLink)) {
            String params = null;
            retMap = new HashMap<String, String>();
            if (httpLink.contains("?")) {
                // Only the text between the first and second '?' is kept. A link without '?' is
                // treated as a bare query string.
                String[] linkArr = httpLink.split("\\?");
                params = linkArr.length > 1 ? linkArr[1] : "";
            } else {
                params = httpLink;
            }

            if (!StringUtils.isNull(params)) {
                String[] items = params.split("&");
                String[] arr$ = items;
                int len$ = items.length;

                for (int i$ = 0; i$ < len$; ++i$) {
                    String item = arr$[i$];
                    String[] singleItems = item.split("=");
                    // Only the piece after the first '=' is kept, so "k=a=b" maps k to "a". A
                    // repeated key keeps its last value. Nothing is URL-decoded.
                    retMap.put(singleItems[0], singleItems.length > 1 ? singleItems[1] : "");
                }
            } else {
                retMap = null;
            }
        }


        return retMap;
    }

    /**
     * 字符数：汉字等非ASCII字符算2个，ASCII字符算1个
     */
    public static int getWordCount(String s) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            // Each UTF-16 char is counted, so "ab中" gives 4, and an emoji, as two surrogate chars,
            // gives 4. A null s throws.
            count += s.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * 在每个唤醒时刻用AlarmManager唤醒设备，让WakeReceiver重新调度闹钟
     */
    public static void setUpWakeupTime(List<Long> times) {
        Context context = AppApplication.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < times.size(); i++) {
            // Request codes 300+i give each index its own PendingIntent, e.g. three times use 300,
            // 301 and 302. Because of FLAG_UPDATE_CURRENT, a later call with the same index
            // replaces that alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 300 + i,
                    new Intent(context, WakeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Since API 19, set() may deliver RTC_WAKEUP alarms inexactly.
            am.set(AlarmManager.RTC_WAKEUP, times.get(i), sender);
        }
    }
}
