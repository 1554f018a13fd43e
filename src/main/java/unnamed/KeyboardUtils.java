package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.receiver.WakeReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通用工具：软键盘、图片（相册/相机/裁剪/压缩）、闹钟唤醒、root/守护检测、页面轨迹日志。
 */
public class KeyboardUtils {

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final String GUARD_PACKAGE = "com.belvara.guard";
    private static final StringBuilder traceLog = new StringBuilder();

    // ---------------- 软键盘与屏幕 ----------------

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽高（像素） */
    public static int[] getMetrics(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isLessApi11() {
        return Build.VERSION.SDK_INT < 11;
    }

    /** 按Range设置文字颜色（Range.size为颜色值） */
    public static void setTextViewSpanColor(TextView textView, String text, Range... ranges) {
        SpannableString span = new SpannableString(text);
        for (Range r : ranges) {
            span.setSpan(new ForegroundColorSpan(r.size), r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    /** 按Range设置文字大小（Range.size为dp） */
    public static void setTextViewSpanSize(Context context, TextView textView, String text, Range... ranges) {
        SpannableString span = new SpannableString(text);
        for (Range r : ranges) {
            span.setSpan(new AbsoluteSizeSpan(dip2px(context, r.size)), r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    // ---------------- 图片 ----------------

    public static void startAlbumActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** 打开相机拍照，返回照片将写入的路径 */
    public static String startCameraActivityForResult(Activity activity, int requestCode) {
        String path = CacheManager.createNewPicCacheFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent, requestCode);
        return path;
    }

    /** 裁剪path处的图片，返回裁剪结果将写入的路径 */
    public static String startCropActivity(Activity activity, int aspectX, int aspectY, int outputX, int outputY,
                                           int requestCode, String path) {
        String out = CacheManager.createNewPicCacheFile();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
        return out;
    }

    public static String chooseAlbumCrop1(Activity activity, String path, int aspectX, int aspectY, int outputX,
                                          int outputY, int requestCode) {
        return startCropActivity(activity, aspectX, aspectY, outputX, outputY, requestCode, path);
    }

    /** 把相册返回的图片复制到缓存文件，返回其路径 */
    public static String getAlbumImage(Activity activity, Uri uri) {
        String path = CacheManager.createNewPicCacheFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(path)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Logger.e("KeyboardUtils", "getAlbumImage: " + e);
        }
        return path;
    }

    /** 按不超过width×height的尺寸解码相册图片并写入缓存文件，返回其路径 */
    public static String thumbnailCompress2File(Activity activity, Uri uri, int width, int height) {
        String path = getAlbumImage(activity, uri);
        compressFileToBitmapThumb(path, width, height);
        return path;
    }

    public static void compressFileToBitmapThumb(String path, int width, int height) {
        compressFileAndRotateToBitmapThumb(path, width, height, 0);
    }

    /** 把path处的图片缩到不超过width×height，旋转degree度后写回原文件 */
    public static void compressFileAndRotateToBitmapThumb(String path, int width, int height, int degree) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return;
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        writeBitmap(path, bitmap);
    }

    /** 以JPEG写入文件 */
    public static void writeBitmap(String path, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Logger.e("KeyboardUtils", "writeBitmap: " + e);
        }
    }

    public static void writemBitmapForBlur(String path, Bitmap bitmap) {
        writeBitmap(path, bitmap);
    }

    /** PNG编码；needRecycle为true时回收原图 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    // ---------------- 闹钟 ----------------

    /** 按响铃时间"HH:mm"升序 */
    public static void sortAlarmModelList(List<AlarmModel> list) {
        Collections.sort(list, new Comparator<AlarmModel>() {
            @Override
            public int compare(AlarmModel a, AlarmModel b) {
                return String.valueOf(a.alarmTime).compareTo(String.valueOf(b.alarmTime));
            }
        });
    }

    /**
     * 在响铃前wakeLeadTime用AlarmManager唤醒设备，由WakeReceiver收到后调用startAlarm。
     * Intent与标志和WakeReceiver.cancelAlarmAlert的相同（ALARM_ACTION，请求码254，FLAG_CANCEL_CURRENT），以便被取消。
     */
    public static void wakeDeviceExact(Context context, long triggerTime, AlarmModel alarm) {
        Parcel out = Parcel.obtain();
        out.writeLong(triggerTime);
        out.writeSerializable(alarm);
        Intent intent = new Intent(WakeReceiver.ALARM_ACTION);
        intent.putExtra(WakeReceiver.ALARM_RAW_EXTRA, out.marshall());
        out.recycle();
        PendingIntent sender = PendingIntent.getBroadcast(context, 254, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, triggerTime - WakeReceiver.wakeLeadTime, sender);
    }

    /** 解出wakeDeviceExact写入的响铃时间和闹钟，在响铃时间启动闹钟任务 */
    public static void startAlarm(byte[] raw, Context context) {
        Parcel in = Parcel.obtain();
        in.unmarshall(raw, 0, raw.length);
        in.setDataPosition(0);
        long triggerTime = in.readLong();
        AlarmModel alarm = (AlarmModel) in.readSerializable();
        in.recycle();
        new WakeReceiver.AlarmTask(context, alarm, triggerTime).startAlarm();
    }

    /** 未上传成功的闹钟：标记为待上传，下次启动时MainTabActivity重新上传整个列表 */
    public static void saveUnUploadAlarm(RequestParams params) {
        if (params.get("alarmList") != null) {
            AppPreferences.saveIsFirst(AppApplication.getInstance(), true);
        }
    }

    /** 距time已超过一天 */
    public static boolean isUpdateable(long time) {
        return System.currentTimeMillis() - time > ONE_DAY;
    }

    // ---------------- root与守护 ----------------

    public static boolean isRooted() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isInstallGuard() {
        try {
            AppApplication.getInstance().getPackageManager().getPackageInfo(GUARD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---------------- 页面轨迹 ----------------

    /** 记录一行页面轨迹（页面名,停留毫秒） */
    public static void printTraceLog(String line) {
        synchronized (traceLog) {
            traceLog.append(line).append('\n');
        }
        Logger.d("trace", line);
    }

    /** 应用退到后台 */
    public static void gotoBack() {
        printTraceLog("gotoBack," + System.currentTimeMillis());
    }

    /** 把积累的页面轨迹作为用户行为上传并清空 */
    public static void uploadTraceLog() {
        String log;
        synchronized (traceLog) {
            log = traceLog.toString();
            traceLog.setLength(0);
        }
        if (log.length() > 0) {
            EventUploader.get().requestUploadUserEvent(log);
        }
    }
}
