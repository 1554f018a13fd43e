package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常写入 savePath/error.txt，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final ErrorLogWriter writer;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(String savePath) {
        writer = new ErrorLogWriter(savePath);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + thread.getName()
                + "\n" + sw + "\n");
        Log.e("CrashHandler", "uncaught", ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
