/*
 * Installs a CrashHandler as the default uncaught exception handler for every thread and gives it
 * a log folder. The folder is nvshen/log on external storage when that is mounted, created if
 * missing; otherwise it is the app's internal files directory.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CrashHandlerInstaller {

    private static CrashHandlerInstaller instance;

    private CrashHandlerInstaller()
    {

    }

    public static CrashHandlerInstaller get()
    {
        if(instance == null)
            instance = new CrashHandlerInstaller();

        return instance;
    }

    public void init(Context context)
    {
        String savePath = resolveLogPath(context);
        CrashHandler handler = new CrashHandler(savePath);
        // Replaces whatever default handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private String resolveLogPath(Context context)
    {
        String savePath;
        String sdCardPath = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(sdCardPath))
        {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nvshen/log";
            File dir = new File(savePath);
            if(!dir.exists())
                dir.mkdirs();
        }
        else
        {
            File dir = context.getFilesDir();
            savePath = dir.getAbsolutePath();
        }

        return savePath;
    }

}
