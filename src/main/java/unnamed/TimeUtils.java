package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /** 当前时刻 "HH:mm"，可与闹钟的 alarmTime 直接比较 */
    public static String getTodayTime() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }
}
