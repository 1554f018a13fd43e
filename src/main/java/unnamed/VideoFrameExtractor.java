/*
 * Grabs still frames from video files as Bitmaps. One way runs an ffmpeg command that writes a
 * picture to a cache file and then decodes that file. The other uses MediaMetadataRetriever to
 * take six evenly spaced frames. The ffmpeg methods return null on any exception instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import com.belvara.nvshen.R;
import com.yixia.videoeditor.adapter.UtilityAdapter;

public class VideoFrameExtractor {

    /**
     * 提取指定视频的第一帧
     * @param in 视频路径
     * @return 帧
     */
    public static Bitmap extractPicFromVideo(String in) {
        Bitmap bitmap = null;
        try {
            String out = CacheManager.createNewPicCacheFile();
            String runStr  =  String.format("ffmpeg -i %s -strict experimental  -ss 00:00:00.00 -frames:v 1 %s", in, out);
            UtilityAdapter.FFmpegRun("", runStr);
            // decodeFile returns null when the output file holds nothing decodable, so a failed
            // extraction also yields null.
            bitmap = BitmapFactory.decodeFile(out);
        } catch (Exception ignored) {

        }
        return bitmap;
    }

    /**
     * 提取指定视频的指定时间的指定帧数
     * @param in 视频路径
     * @param time 求帧的时间  格式似乎为 时:分:秒.毫秒
     * @param frame 帧数
     * @return 帧
     */
    public static Bitmap extractPicFromVideo(String in, String time, int frame) {
        Bitmap bitmap = null;
        try {
            String out = CacheManager.createNewPicCacheFile();
            // time and frame are joined into the command text directly; for example, time
            // "00:00:05.00" and frame 1 give "-ss 00:00:05.00 -frames:v 1".
            String runStr = String.format("ffmpeg -i %s -strict experimental  -ss " + time + " -frames:v " + frame + " %s", in, out);
            UtilityAdapter.FFmpegRun("", runStr);
            bitmap = BitmapFactory.decodeFile(out);
        } catch (Exception ignored) {

        }
        return bitmap;
    }

    /**
     * 按视频时长均匀取6帧，路径为空时用默认图标填充
     */
    public static Bitmap[] mp4GetJpg(Context context, String path) {
        Bitmap[] bitmaps;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
        // An empty or null path fills all six slots with the same launcher-icon Bitmap object.
        if (TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            bitmaps = new Bitmap[6];
            for (int i = 0; i < 6; i++) {
                bitmaps[i] = bitmap;
            }
        } else {
            mmr.setDataSource(path);
            String mediatimeString = mmr.extractMetadata(9);
            Log.i("mp4GetJpg", "mediatimeString:" + mediatimeString);
            long timelong = Long.parseLong(mediatimeString);
            // Step between frames, in the microseconds that getFrameAtTime takes; a value of
            // "6000" gives 6000*1000/6 = 1000000, so the first five frames come at 0 through
            // 4000000.
            long timelong2 = (timelong * 1000) / 6;
            bitmaps = new Bitmap[6];
            long lasttime = 0;
            for (int frameIndex = 0; frameIndex < 5; frameIndex++) {
                bitmaps[frameIndex] = mmr.getFrameAtTime(frameIndex * timelong2);
                lasttime = frameIndex * timelong2;
            }
            // The sixth frame sits half a step past the fifth, which is 4500000 in the example
            // above.
            bitmaps[5] = mmr.getFrameAtTime((timelong2 / 2) + lasttime);
        }
        } finally {
            // The retriever is released even when setDataSource or parseLong throws; those
            // exceptions still leave the method.
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }

        return bitmaps;
    }



    public static void scanVideoDir() {

    }



}
