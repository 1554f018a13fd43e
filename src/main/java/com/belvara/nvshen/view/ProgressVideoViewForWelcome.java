/*
 * Plays a ring's video or audio inside a layout that also holds a cover image, a play button, a
 * decode spinner and a circular download bar. play(RingModel) looks up a cached file for the ring
 * URL and downloads it through RequestManager when none is cached, with this view receiving the
 * progress, finish and failure callbacks. URLs ending in ".ns" are turned into a cached ".mp4" or
 * ".mp3" file by a background ConvertTask before startPlayback runs. The static pendingUrls list
 * is shared by every instance, so a ring that another instance is still downloading is found by
 * isDownloading and polled by progressChecker until the download ends. onFinishInflate must run
 * before any play method, because it binds every child view the other methods use.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheFileDecoder;
import unnamed.CacheManager;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.StringProgressCallback;
import unnamed.VideoFrameExtractor;

public class ProgressVideoViewForWelcome extends RelativeLayout implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, View.OnClickListener, StringProgressCallback {
    public VideoView videoView;
    private ProgressBar decodeProgress;
    private CircleProgressBar downloadProgress;
    private ImageView playButton;
    private ImageViewEx coverView;
    public boolean started;
    private RingModel currentRing;
    private boolean paused;
    /**
     * When true, onCompletion restarts the video instead of showing the play button.
     */
    private boolean loop;
    /**
     * URLs whose download has started but not ended; play(RingModel) adds them, and
     * requestFinished and requestFailed remove them, whichever instance asked.
     */
    private static List<String> pendingUrls = new ArrayList<String>();
    public OnVideoFinishPlayListener finishListener;
    private OnVideoActionListener videoActionListener;
    /**
     * Runs the progressChecker poll; it is bound to the thread that built the view.
     */
    private Handler handler = new Handler();
    private boolean fromRingList;//是否来自铃声列表播放

    public ProgressVideoViewForWelcome(Context context) {
        super(context);
    }

    public ProgressVideoViewForWelcome(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ProgressVideoViewForWelcome(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setOnVideoActionListener(OnVideoActionListener listener) {
        videoActionListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all five ids below, because later code dereferences these fields
        // without null checks.
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        decodeProgress = (ProgressBar) findViewById(R.id.progress_decode);
        downloadProgress = (CircleProgressBar) findViewById(R.id.progress_download);

        playButton = (ImageView) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        coverView = (ImageViewEx) findViewById(R.id.cover);
        // Clicks on the whole view reach onClick; its R.id.progress_video_view case expects this
        // view to carry that id.
        setOnClickListener(this);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void stop() {
        paused = false;
        videoView.stopPlayback();
        coverView.setVisibility(View.VISIBLE);
    }

    public void pause() {
        paused = true;
        videoView.pause();
    }

    public void resume() {
        paused = false;
        videoView.start();
    }

    public boolean isPause() {
        return paused;
    }

    public void play(Uri uri) {
        if (uri != null) {
            paused = false;
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }

    /**
     * Prepares the path but does not start it: the cover shows the extracted frame and the play
     * button waits for a tap, which onClick turns into videoView.start().
     */
    public void play(String pathName) {
        if (!TextUtils.isEmpty(pathName)) {
            paused = false;
            videoView.setVideoPath(pathName);
            playButton.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            Bitmap bitmap = VideoFrameExtractor.extractPicFromVideo(pathName);
            if (bitmap != null) {
                coverView.setImageBitmap(bitmap);
            }
        }
    }

    public void play(String pathName, boolean isLoop) {
        if (!TextUtils.isEmpty(pathName)) {
            loop = isLoop;
            paused = false;
            videoView.setVideoPath(pathName);
            videoView.start();
            playButton.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * loop is set first so that it is already in place when a later onCompletion reads it.
     */
    public void play(RingModel alarm, boolean isLoop) {
        this.loop = isLoop;
        play(alarm);
    }

    /**
     * 铃声列表播放
     */
    public void playAtRingList(RingModel alarm) {
        // play(RingModel) clears fromRingList, so the flag can only be set after it returns.
        play(alarm);
        this.fromRingList = true;
    }

    private boolean isDownloading() {
        // Linear scan; false when there is no current ring, its URL is empty, or nothing is
        // pending.
        if (currentRing != null && !TextUtils.isEmpty(currentRing.ringUrl) && pendingUrls.size() > 0) {
            for (String item : pendingUrls) {
                if (currentRing.ringUrl.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void play(RingModel alarm) {
        // Reference comparison: tapping the same ring object again while its download is pending
        // is ignored, so the download bar is not reset to 0.
        if (isDownloading() && alarm == currentRing) {
            return;
        }
        currentRing = alarm;
        fromRingList = false;
        // Cancels a poll left from an earlier ring so that it cannot restart playback of the new
        // one.
        handler.removeCallbacks(progressChecker);

        paused = false;
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        coverView.setVisibility(View.VISIBLE);

        if (alarm != null) {
            coverView.loadImage(alarm.ringCover,getResources().getDrawable(R.drawable.ringcover_bg));
            String pathName;
            pathName = CacheManager.cachePathForKey(alarm.ringUrl);
            if(!TextUtils.isEmpty(pathName)) {
                // A cache path exists but the URL is still pending, so progressChecker polls every
                // 500 ms and replays the ring once the download ends.
                if(isDownloading()) {
                    handler.post(progressChecker);
                } else {
                    prepareAndPlay(pathName);
                }
            } else {
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress.setProgress(0);

                // remove() drops only one occurrence, so a duplicate entry would leave the URL
                // pending after its download ended.
                if(!pendingUrls.contains(alarm.ringUrl)) {
                    pendingUrls.add(alarm.ringUrl);
                }

                RequestManager.getInstance().requestGetWithProgress(alarm.ringUrl, this);
            }
        }
    }

    /**
     * Needs currentRing to be non-null. Example: ".../a.ns" with ringType "0" looks for a cached
     * ".../a.mp4"; any other ringType looks for ".../a.mp3". String.replace changes every ".ns" in
     * the URL, not just the suffix.
     */
    private void prepareAndPlay(String pathName) {
        if (!TextUtils.isEmpty(pathName)) {
            String url = currentRing.ringUrl;
            if (!TextUtils.isEmpty(url)) {
                if (url.endsWith(".ns")) {
                    String extension;
                    if ("0".equals(currentRing.ringType)) {
                        extension = ".mp4";
                    } else {
                        extension = ".mp3";
                    }
                    String retUrl = currentRing.ringUrl.replace(".ns", extension);
                    String s = CacheManager.cachePathForKey(retUrl);
                    if (!TextUtils.isEmpty(s)) {
                        startPlayback(s);
                    } else {
                        decodeProgress.setVisibility(View.VISIBLE);
                        // Arguments must be in the order URL, extension, matching params[0] and
                        // params[1] in doInBackground.
                        new ConvertTask().execute(currentRing.ringUrl, extension);
                    }
                } else {
                    startPlayback(pathName);
                }
            }
        }
    }

    /**
     * Paths under external storage go in as file paths; anything else is parsed as a URI and gets
     * a MediaController anchored to the video.
     */
    private void startPlayback(String pathName) {
        paused = false;

        if(currentRing!=null) {
            // ringType "0" is treated as video, so the cover is hidden; other types keep the cover
            // visible during playback.
            if("0".equals(currentRing.ringType)) {
                coverView.setVisibility(View.GONE);
            } else {
                coverView.setVisibility(View.VISIBLE);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }

        downloadProgress.setVisibility(View.GONE);

        playButton.setVisibility(View.GONE);

        String start = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(pathName.startsWith(start)) {
            videoView.setVideoPath(pathName);
        } else {
            MediaController mc = new MediaController(getContext());
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            Uri video = Uri.parse(pathName);
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
        }
        videoView.start();
    }

    /**
     * Remembers the URL it converted so that onPostExecute can drop the result if the user
     * switched rings while it ran.
     */
    private class ConvertTask extends AsyncTask<String, String, String> {
        private String ringUrl;

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            ringUrl = url;
            String extension = params[1];
            return CacheFileDecoder.processData(url, extension);
        }

        @Override
        protected void onPostExecute(String local) {
            decodeProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(local) && currentRing != null && ringUrl.equals(currentRing.ringUrl)) {
                startPlayback(local);
            }
            super.onPostExecute(local);
        }
    }

    @Override
    public void requestFinished(String url, String retData) {
        // retData is passed to prepareAndPlay as a file path. The URL leaves pendingUrls whether
        // or not it belongs to the current ring.
        if (url.equals(currentRing.ringUrl)) {
            downloadProgress.setVisibility(View.GONE);
            prepareAndPlay(retData);
        }
        pendingUrls.remove(url);
    }

    @Override
    public void requestFailed(String url, String errorStr) {
        if (url.equals(currentRing.ringUrl)) {
            downloadProgress.setVisibility(View.GONE);
        }
        pendingUrls.remove(url);
    }

    @Override
    public void progressPublish(String url, int percent) {
        // Progress for any other ring's download is ignored here.
        if (url.equals(currentRing.ringUrl)) {
            downloadProgress.setProgress(percent);
        }
    }

    /* MediaPlayer play finish */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (loop) {
            paused = false;
            videoView.start();
        } else {
            //铃声列表播放时不显示
            if(!fromRingList) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(finishListener!=null) {
            finishListener.onVideoFinishPlay(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the cover plays the RingModel stored as this view's tag and reports action 0;
        // tapping the play button starts the prepared video; tapping the view itself toggles
        // pause.
        switch (v.getId()) {
            case R.id.cover:
                RingModel ring = (RingModel) getTag();
                play(ring);
                if(videoActionListener!=null) {
                    videoActionListener.onVideoAction(this, 0);
                }
                break;
            case R.id.play:
            	paused = false;
                videoView.start();
                if(currentRing!=null) {
                    if("0".equals(currentRing.ringType)) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                } else {
                    coverView.setVisibility(View.GONE);
                }
            	playButton.setVisibility(View.GONE);
            	break;
            case R.id.progress_video_view:
            	if (paused) {
                    resume();
                } else {
                    pause();
                }
                break;
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Re-posts itself every 500 ms while the ring is pending. Afterwards it replays the ring,
     * which now goes down the cache path, and it restores fromRingList because play(RingModel)
     * clears it.
     */
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if(isDownloading()) {
                if(decodeProgress.getVisibility()!=View.VISIBLE) {
                    decodeProgress.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(this, 500);
            } else {
                decodeProgress.setVisibility(View.GONE);
                //准备播放
                boolean fromList = fromRingList;
                play(currentRing, loop);
                fromRingList = fromList;
            }
        }
    };

    private Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public interface OnVideoFinishPlayListener {
        void onVideoFinishPlay(ProgressVideoViewForWelcome videoViewForWelcome);
    }

    public interface OnVideoActionListener {
        void onVideoAction(ProgressVideoViewForWelcome videoViewForWelcome, int action);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("kop", "what = " + what + " && extra = " + extra);
        // Deletes the cached file of the current ring unless it is still downloading, so the next
        // play downloads it again. Returning false leaves the error unhandled, so the platform's
        // default error handling still runs.
        if (!isDownloading() && currentRing != null) {
            String path = CacheManager.cachePathForKey(currentRing.ringUrl);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                file.delete();
            }
        }
        return false;
    }
}
