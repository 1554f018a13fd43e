/*
 * Static Android helpers: one checks whether a package with the fixed name in taofen8PackageName
 * is installed, and the other formats the current time as hours and minutes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppInfoUtils {
    private static final String taofen8PackageName = "com.belvara.taofen8";
    /**
     * 检测手机中是否安装了淘粉吧
     */
    public static boolean isTaofen8Installed(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        // This is a linear, case-insensitive scan of the installed list, and an empty list gives
        // false.
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase(taofen8PackageName))
                return true;
        }

        return false;
    }

    public static String getCurrentTime(Context context){
        // The context is unused; the result is a 24-hour clock in the default time zone, e.g.
        // 14:05.
        SimpleDateFormat sdf_md = new SimpleDateFormat("HH:mm");
        String retTime = sdf_md.format(new Date());
        return retTime;
    }
}
