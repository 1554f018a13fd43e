/*
 * Formats and parses dates through shared pattern fields and does calendar arithmetic on
 * java.util.Date values. The format helpers return an empty string for a null date. The parse
 * helpers return null for a null string and throw ParseException on text that does not fit the
 * pattern. Day and month differences go through Calendar in the default time zone, and compareDate
 * passes its day difference to getResutlTime for rounding. The other helpers work on raw
 * millisecond counts or plain strings and keep no state between calls.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Each formatter is built once and reused by every method that names it, using the default
     * time zone and locale.
     */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final DateFormat compactMinuteFormat = new SimpleDateFormat(
            "yyyyMMddHHmm");
    private static final DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    private static final DateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss");
    private static final DateFormat shortTimeFormat = new SimpleDateFormat(
            "HH:mm");
    private static final DateFormat yearMonthFormat = new SimpleDateFormat(
            "yyyyMM");
    private static final DateFormat compactDateFormat =new SimpleDateFormat(
            "yyyyMMdd");

    public static final String simpleFormat(Date date) {
        return date == null ? "" : dateTimeFormat.format(date);
    }

    public static final String dtSimpleFormat(Date date) {
        return date == null ? "" : dateFormat.format(date);
    }

    public static final String ymdhmFormat(Date date) {
        return date == null ? "" : compactMinuteFormat.format(date);
    }

    public static final String dtSimpleFormat2(Date date) {
        return date == null ? "" : yearMonthFormat.format(date);
    }

    /**
     * Only the yyyy-MM-dd pattern is accepted, and the result is midnight of that day in the
     * default time zone; parsing is lenient by default, so an out-of-range month rolls into the
     * next year instead of failing.
     */
    public static final Date string2Date(String stringDate)
            throws java.text.ParseException {
        return stringDate == null ? null : dateFormat.parse(stringDate);
    }

    /**
     * 获取当前时间并以"yyyyMMdd"格式返回
     */
    public static final String getCurDateYmd() {
        Date curDate = new Date();
        return compactDateFormat.format(curDate);
    }

    /**
     * The text must include hours, minutes and seconds; a date alone fails with ParseException.
     */
    public static final Date string2DateTime(String stringDate)
            throws java.text.ParseException {
        return stringDate == null ? null : dateTimeFormat.parse(stringDate);
    }

    public static final Long string2DateLong(String stringDate)
            throws java.text.ParseException {
        // Goes through string2Date, so the millisecond value is for midnight of the day, and a
        // null input gives null instead of a number.
        Date date = string2Date(stringDate);
        return date == null ? null : new Long(date.getTime());
    }

    public static final String hmsFormat(Date date) {
        return date == null ? "" : timeFormat.format(date);
    }

    public static final String hmFormat(Date date) {
        return date == null ? "" : shortTimeFormat.format(date);
    }

    public static String getSystemDate() {
        return dateFormat.format(new Date()).toString();
    }

    public static String getSystemDateYear() {
        SimpleDateFormat temp = new SimpleDateFormat("yyyy");
        return temp.format(new Date()).toString();
    }

    public static String getSystemDateall() {
        return dateTimeFormat.format(new Date()).toString();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // Either date being null gives false; otherwise year, then month, then day of month are
        // compared in the default time zone, so two instants a minute apart across midnight give
        // false.
        boolean flag = false;
        if (date1 != null && date2 != null) {
            Calendar cal1 = GregorianCalendar.getInstance();
            Calendar cal2 = GregorianCalendar.getInstance();

            cal1.setTime(date1);
            cal2.setTime(date2);

            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            if (year1 == year2) {
                int month1 = cal1.get(Calendar.MONTH);
                int month2 = cal2.get(Calendar.MONTH);
                if (month1 == month2) {
                    int day1 = cal1.get(Calendar.DAY_OF_MONTH);
                    int day2 = cal2.get(Calendar.DAY_OF_MONTH);
                    if (day1 == day2) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 比较两个时间的月份差或天数差
     */
    public static int compareDate(Date date1, Date date2, int checkPoint) {
        Calendar cal1 = GregorianCalendar.getInstance();
        Calendar cal2 = GregorianCalendar.getInstance();
        // Neither date may be null, since Calendar.setTime reads the date directly and would
        // throw.
        cal1.setTime(date1);
        cal2.setTime(date2);
        if (checkPoint == Calendar.MONTH) {
            int year1 = cal1.get(Calendar.YEAR);
            int month1 = cal1.get(Calendar.MONTH);
            int year2 = cal2.get(Calendar.YEAR);
            int month2 = cal2.get(Calendar.MONTH);
            // Months are counted from a common origin so year boundaries cancel out: year 10 month
            // index 0 against year 9 month index 10 gives 120 minus 118, that is 2.
            return (year1 * 12 + month1) - (year2 * 12 + month2);
        } else if (checkPoint == (Calendar.DAY_OF_YEAR)) {
            // The millisecond difference is divided by 3,600,000 and then by 24 to give days as a
            // fraction; 36 hours gives 1.5, which getResutlTime turns into 2, while minus 36 hours
            // gives minus 1.
            double resultValue = (cal1.getTimeInMillis() - cal2
                    .getTimeInMillis()) / (3600 * 1000.0) / 24;
            return getResutlTime(resultValue);
        } else {
            // Any checkPoint other than Calendar.MONTH or Calendar.DAY_OF_YEAR ends here.
            throw new UnsupportedOperationException("Not yet implemented.");
        }
    }

    /**
     * Rounds any fractional part up. For example, 1.5 gives 2, -1.5 gives -1 and 2.0 stays 2. The
     * whole part is the value truncated toward zero.
     */
    public static int getResutlTime(double day) {
        if (day - (long) day > 0) {
            return (int) (day + 1);
        } else {
            return (int) day;
        }

    }

    /**
     * 函数功能说明 在日期上加上期限(月)
     *
     * @param period  期限(月)
     * @param gmtUpload 起始日期
     *
     */
    public static Date addDateMonth(Date gmtUpload, BigDecimal period) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(gmtUpload);

        // MONTH is zero-based, so adding 1 gives 1 to 12 for the overflow test below.
        int month = cal.get(Calendar.MONTH) + 1;
        int addyear = 0;
        int addmonth = 0;
        // Only the integer part of period is used, so a period such as 0.5 adds nothing.
        if (period.intValue() != 0) {
            addyear = period.intValue() / 12;
            addmonth = period.intValue() % 12;
            // When the months would run past December, one year is moved in and addmonth turns
            // negative; with month 11 and period 14 this gives addyear 2 and addmonth minus 10,
            // still 14 months in total.
            if (month + addmonth > 12) {
                addyear += 1;
                addmonth = addmonth - 12;
            }
        }
        // Years are added before months, each through Calendar.add, which clamps the day of month
        // when the target month is shorter.
        cal.add(cal.YEAR, addyear);
        cal.add(cal.MONTH, addmonth);
        return cal.getTime();
    }

    /**
     * 加减一段时间 天
     */

    public static Date addDateDay(Date time, int period) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(time);
        // A negative period moves backward, and Calendar.add rolls the month and year as needed.
        cal.add(Calendar.DATE, period);
        return cal.getTime();
    }

    /**
     * 函数功能说明 判断是否为闰年
     */
    public static boolean CheckLeap(int year) {
        // Gregorian rule: 100 is not a leap year while 400 and 8 are.
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * 去掉string里面的横线及各段首尾的空格
     */
    public static String Delete(String something) {
        // The text is split at its first two hyphens and each of the three pieces is trimmed, so
        // "a - b - c" gives "abc" and "a-b-c-d" gives "abc-d"; with fewer than two hyphens indexOf
        // returns -1 and substring throws StringIndexOutOfBoundsException.
        String dealwithsomething = "";
        int temp = 0;
        for (int i = 0; i < 2; i++) {
            int tempflag = something.indexOf("-", temp);
            dealwithsomething += something.substring(temp, tempflag).trim();
            temp = tempflag + 1;
            if (i == 1) {
                dealwithsomething += something.substring(temp).trim();
            }
        }
        return dealwithsomething;
    }




    public static String formatDate(Date date, String newFormat) {
        if (date == null || newFormat == null) {
            return null;
        }
        // A new formatter is built on each call from the caller's pattern, and an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(newFormat);
        String s = formatter.format(date);
        return s;
    }

    /**
     * 返回时间文本 xxxx-xx-xx
     */
    public static String getTimeYMD(Date date) {
        return date == null ? "" : dateFormat.format(date);
    }

    /**
     * 返回传入日期和当前时间的差异
     */
    public static Long getTimesBetweenNow(Date date) {
        if (date == null) {
            return 0l;
        }
        Date now = new Date();
        // The result is now minus date, so a past date gives a positive count of milliseconds.
        return getTimesBetween(now, date);
    }

    /**
     * 返回两个时间的时间间隔
     */
    public static Long getTimesBetween(Date date1, Date date2) {
        // Either date being null gives 0, the same value as two equal dates.
        if (date1 != null && date2 != null) {
            return date1.getTime() - date2.getTime();
        }
        return 0l;
    }

    /**
     * 取两个日期之间相差的天数
     */

    public static int getDaysBetween(long between_days) {
        // The argument is a span in milliseconds, and zero or a negative span gives 0.
        if (between_days <= 0) {
            return 0;
        }
        // Integer division drops the partial day: 172,800,000 gives 2 and 172,799,999 gives 1; a
        // count beyond int range makes parseInt throw NumberFormatException.
        Long days = between_days / (1000 * 60 * 60 * 24);

        return Integer.parseInt(String.valueOf(days));
    }
    /**
     * Function:判断是否在一个时间段之内
     *
     * @param startTime
     *          开始时间 分钟
     * @param endTime
     *          结束时间 分钟
     * */
    public static boolean isRangeTime(int startTime, int endTime) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // Both bounds are inclusive minutes since midnight: at 9:30 minuteOfDay is 570, which lies
        // inside 540 to 1080; when startTime is above endTime no minute matches.
        int minuteOfDay = hour * 60 + minute;
        // Written only when Logger debug mode is on.
        Logger.i_MrFu("hour=" + hour + " minute=" + minute + " minuteOfDay="
                + minuteOfDay);
        if ((minuteOfDay >= startTime) && (minuteOfDay <= endTime)) {
            System.out.println("在外围内");
            return true;
        } else {
            System.out.println("在外围外");
            return false;
        }
    }
    /**
     * Function: 计算时间差(小时)
     *
     * @param gapTime
     *          计算的时间差
     * */
    public static int isTimeGap(long gapTime) {

        // Truncates toward zero, so 5,400,000 ms, an hour and a half, gives 1.
        return (int) (gapTime / (60 * 60 * 1000));
    }

    /**
     * 两个时间相差是否超过 gap 毫秒
     */
    public static boolean compareTime(long time1, long time2, int gap) {
        // The comparison is strictly greater, so a difference exactly equal to gap gives false;
        // the order of the two times does not matter.
        return Math.abs(time2 - time1) > gap;
    }

    /**
     * 日期 "yyyy-MM-dd" 与时间 "HH:mm" 合成 "yyyy-MM-dd HH:mm:ss"
     */
    public static String parseToCompleteDateFormat(String day, String time) {
        // Nothing is checked: the day, a space, the time and ":00" are joined, so "08:30" ends as
        // "08:30:00".
        return day + " " + time + ":00";
    }

    public static void main(String[] args) {
        Date nowDate = new Date();
        // newDate refers to the same Date object as nowDate, so the values printed below match.
        Date newDate = nowDate;

        System.out.println("nowDate==" + getCurDateYmd());
        System.out.println("newDate==" + newDate);
        System.out.println("");
        System.out.println("nowDate==" + nowDate);
        System.out.println("newDate==" + newDate);
        

    }
}
