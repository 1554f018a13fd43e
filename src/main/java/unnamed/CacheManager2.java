/*
 * Deletes cached media files from the app's nvshen folders on a background thread, both in the
 * internal cache directory and on external storage when it is mounted. The timed entry runs only
 * when the saved clear time is due, and it also rewrites a notice file. The forced entry runs at
 * once. Both entries call initDirs first, because the worker thread builds every path from
 * cacheDir and sdCardDir. For each folder, clearDirectory totals the file sizes; once the total is
 * over the limit, it sorts the files oldest first and deletes them, skipping paths kept for the
 * current user's intros and for alarm rings.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager2 {
    /**
     * Set by initDirs, and every path the worker builds starts from it, so it must be set before
     * startClearTask runs.
     */
    private File cacheDir;

    private static CacheManager2 instance;
    /**
     * Stays null when external storage is not mounted, which makes the worker skip the external
     * folders; once set, a later initDirs without storage leaves the old value.
     */
    private File sdCardDir;

    /**
     * Used as a set of absolute paths to keep, with each key equal to its value; entries added in
     * one run stay for later runs.
     */
    private Map<String, String> keptFilePaths = new HashMap<String, String>();

    /**
     * Volatile because startClearTask reads it on the caller's thread while the worker thread
     * resets it to false.
     */
    private volatile boolean clearing;

    public static CacheManager2 get() {
        if (instance == null) {
            instance = new CacheManager2();
        }

        return instance;
    }

    private CacheManager2() {

    }

    // 到期时清除缓存
    public boolean clearCacheSync(Context context) {
        long saveTime = AppPreferences.getClearCacheTime(context);
        if (KeyboardUtils.isUpdateable(saveTime)) {
            Logger.d_sailor("clearCacheSync");
            // The new time is saved before any work, so a failing notice file or a task already
            // running still waits for the next due time.
            AppPreferences.saveClearCacheTime(context, System.currentTimeMillis());

            initDirs(context);

            // An IOException from the notice file skips clearing and returns false.
            try {
                createWarnFile();
                return startClearTask(false);
            } catch (IOException ignored) {
            }

        }
        return false;
    }

    //立刻清除缓存
    public boolean clearForceCacheSync(Context context) {
        // Skips the schedule and the notice file; startClearTask(true) drops every size limit and
        // also empties the cache folders.
        initDirs(context);
        try {
            return startClearTask(true);
        } catch (IOException ignored) {
        }
        return false;
    }

    private void initDirs(Context context) {
        cacheDir = context.getCacheDir();

        String sdpath = Environment.getExternalStorageState();
        boolean has_sd = sdpath.equals(Environment.MEDIA_MOUNTED);
        if (has_sd) {
            sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    private void createWarnFile() throws IOException {
        // The notice goes to the external nvshen folder when there is one, otherwise to the folder
        // in the internal cache directory.
        String cachePath = cacheDir.getAbsolutePath() + "/nvshen/";
        if (sdCardDir != null) {
            cachePath = sdCardDir.getAbsolutePath() + "/nvshen/";
        }

        File nvshenFile = new File(cachePath);
        if (!nvshenFile.exists()) {
            nvshenFile.mkdirs();
        }
        Logger.d_sailor("createWarnFile");

        //创建警告文件
        cachePath += "！请勿删除文件夹下内容！.txt";
        File warnFile = new File(cachePath);
        if (!warnFile.exists()) {
            warnFile.createNewFile();
        }

        if (warnFile.exists()) {
            String message = "女神小助手提醒您：请您不要手动删除该nvshen文件夹下的文件内容，以保证应用的最有体验。\n" +
                    "如果您在使用过程中发现缓存文件过大，可以在【女神叫你起床】应用中找到【我的】-【设置】-【清除缓存文件】，进行缓存文件清理。";
            // FileOutputStream without append truncates the file, so the whole message is
            // rewritten in GBK on every call.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(warnFile), "gbk");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            try {
                bufferedWriter.write(message);
                bufferedWriter.flush();
            } finally {
                bufferedWriter.close();
            }
        }
    }

    private synchronized boolean startClearTask(final boolean isForceDel) throws IOException {
        // The method is synchronized and checks the flag, so a second call while a task runs
        // returns false and starts nothing.
        if (clearing) return false;
        clearing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearing = true;
                // Limits are in megabytes: 150 for important and 50 for voice on a timed run, and
                // 0 on a forced run, so every file qualifies.
                int minDeleteSize_importantDirectory = isForceDel ? 0 : 150;
                int minDeleteSize_voiceDirectory = isForceDel ? 0 : 50;

                // 本地内存
                String targetPath = cacheDir.getAbsolutePath() + "/nvshen/important/";
                String voicePath = cacheDir.getAbsolutePath() + "/nvshen/voice/";
                String cachePathUseless = cacheDir.getAbsolutePath() + "/nvshen/cache/";

                clearDirectory(targetPath, minDeleteSize_importantDirectory);
                clearDirectory(voicePath, minDeleteSize_voiceDirectory);

                //清空SDCARD缓存文件
                String cachePathUseless2 = null;
                if (sdCardDir != null) {
                    targetPath = sdCardDir.getAbsolutePath() + "/nvshen/important/";
                    voicePath = sdCardDir.getAbsolutePath() + "/nvshen/voice/";
                    cachePathUseless2 = sdCardDir.getAbsolutePath() + "/nvshen/cache/";

                    clearDirectory(targetPath, minDeleteSize_importantDirectory);
                    clearDirectory(voicePath, minDeleteSize_voiceDirectory);
                }

                //强制清空所有文件
                if (isForceDel) {
                    //清空原来的缓存文件
                    clearDirectory(cachePathUseless, 0);
                    // cachePathUseless2 is still null without external storage, and clearDirectory
                    // ignores a null path; the cache folders are emptied and the toast shown only
                    // on a forced run.
                    clearDirectory(cachePathUseless2, 0);
                    showClearFinishToast();
                }

                clearing = false;
            }
        }).start();

        return true;
    }

    private void showClearFinishToast() {
        final Context context = AppApplication.getInstance().getApplicationContext();
        final String clearFinishMsg = context.getString(R.string.cache_clear_finish);
        // Runs on the clearing thread, which has no looper: the toast is shown from the main thread.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showShortToast(context, clearFinishMsg);
            }
        });
    }

    /**
     * Files are gathered recursively, and the oldest third of them are deleted; with a limit of 0
     * the size test always passes and every file becomes a candidate. Kept files are skipped but
     * still count toward the third, so fewer files may go.
     */
    private void clearDirectory(String targetPath, int minDeleteSize) {
        if (targetPath != null) {
            long dirSize = 0;
            List<File> alllist = listFiles(targetPath);

            for (File item : alllist) {
                dirSize += item.length();
            }

            //如果dirSize超过指定大小(MB)，则删除最旧的文件
            if (dirSize >= minDeleteSize * 1024 * 1024) {
                // Example: the voice limit is 50 * 1024 * 1024 = 52,428,800 bytes; at or over it
                // with 90 files, the 30 oldest are candidates.
                Logger.d_sailor("CacheManager delAll");

                sortByModifiedTime(alllist);

                // The keep list is filled only when deletion is due, before any file is removed.
                collectUserIntroPaths();
                collectAlarmPaths();

                // Integer division: 2 files give 0, so nothing is deleted on a timed run.
                int left = minDeleteSize == 0 ? alllist.size() : alllist.size() / 3;

                for (int i = 0; i < left; i++) {
                    File file = alllist.get(i);

                    if (!keptFilePaths.containsKey(file.getAbsolutePath())) {
                        // The delete result is ignored; a file that cannot be removed simply
                        // stays.
                        file.delete();
                    }
                }
            }
        }
    }

    private void collectAlarmPaths() {
        // Keeps the cached file of each alarm's ring and of each URL in the buffer ring pool; the
        // pool is read only when the alarm list is not null.
        List<AlarmModel> alarmModels = AppApplication.getInstance().getAlarmModelList();
        if (alarmModels != null) {
            for (AlarmModel alarm : alarmModels) {
                if (alarm.ringComponent != null) {
                    String path = CacheManager.cachePathForKey(alarm.ringComponent.ringUrl);
                    if (!StringUtils.isNull(path)) {
                        keptFilePaths.put(path, path);
                    }
                }
            }

            List<String> bufferRingUrls = BufferRingPool.get().getBufferRingUrls();
            for (String url : bufferRingUrls) {
                String path = CacheManager.cachePathForKey(url);
                if (!StringUtils.isNull(path)) {
                    keptFilePaths.put(path, path);
                }
            }
        }
    }

    private void collectUserIntroPaths() {
        if (AppApplication.getInstance().getCurrentUser() != null) {
            String audioIntro = AppApplication.getInstance().getCurrentUser().audioIntro;
            String videoIntro = AppApplication.getInstance().getCurrentUser().videoIntro;

            //如果两者都为空
            if (TextUtils.isEmpty(audioIntro) && TextUtils.isEmpty(videoIntro)) return;

            String audioIntro_Path = "";
            String videoIntro_Path = "";
            if (!TextUtils.isEmpty(audioIntro)) {
                audioIntro_Path = CacheManager.cachePathForKey(audioIntro);
            }
            if (!TextUtils.isEmpty(videoIntro)) {
                videoIntro_Path = CacheManager.cachePathForKey(videoIntro);
            }

            // When the cache lookup gives no path, the intro string itself is kept; an empty intro
            // adds its own empty or null value, which no absolute path matches.
            if (TextUtils.isEmpty(audioIntro_Path)) {
                keptFilePaths.put(audioIntro, audioIntro);
            } else {
                keptFilePaths.put(audioIntro_Path, audioIntro_Path);
            }
            if (TextUtils.isEmpty(videoIntro_Path)) {
                keptFilePaths.put(videoIntro, videoIntro);
            } else {
                keptFilePaths.put(videoIntro_Path, videoIntro_Path);
            }
        }
    }

    private List<File> listFiles(String targetPath) {
        List<File> list = new ArrayList<File>();
        collectFiles(targetPath, list);
        return list;
    }

    /**
     * Walks depth-first, adding regular files and descending into directories; a missing path, or
     * a null result from dir.list on an I/O error, adds nothing.
     */
    private void collectFiles(String targetPath, List<File> list) {
        File dir = new File(targetPath);
        if (dir.exists()) {
            String[] filelist = dir.list();
            if (filelist == null) return;
            for (String item : filelist) {
                String subPath = targetPath + "/" + item;
                File f = new File(subPath);
                if (f.isFile()) {
                    list.add(f);
                } else if (f.isDirectory()) {
                    collectFiles(subPath, list);
                }
            }
        }
    }

    private void sortByModifiedTime(List<File> fileList) {
        // Bubble sort by ascending lastModified, oldest first; it swaps only on a strictly greater
        // time, so equal times keep their order. Example: for times 30, 10, 20, the first pass
        // gives 10, 20, 30.
        for (int i = 0; i < fileList.size() - 1; i++) {
            for (int j = 1; j < (fileList.size() - i); j++) {
                if (fileList.get(j - 1).lastModified() - fileList.get(j).lastModified() > 0) {
                    File temp = fileList.get(j - 1);
                    fileList.set(j - 1, fileList.get(j));
                    fileList.set(j, temp);
                }
            }
        }
    }

    private class FileTimeComparator implements Comparator<File> {

        @Override
        public int compare(File arg0, File arg1) {
            if ((arg0.lastModified() - arg1.lastModified()) >= 0) {
                return 1;
            } else
                return -1;
        }
    }
}
