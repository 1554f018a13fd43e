package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.view.MediaEditView;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.json.JSONObject;

import unnamed.CacheManager;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 录制结果的预览与处理。MediaRecordActivity 传入三种素材之一：录音（"audio" true，"pathName"、"time"）、
 * 分段录像（"pathNameArray"、"timeArray"、"cameraArray"、"degree"）或相册视频（"uri"）。
 * 下一步时录像各段按摄像头方向旋转、裁成正方形后拼接，相册视频截取拖动选定的一段（最长25秒），得到一个文件 pathName；
 * 其余 extras 原样带给发布页：录音到 AudioReleaseActivity，视频到 VideoReleaseActivity。
 * "uploadIntro" 为 true 时不发布铃音，而是以 uploadIntro 上传为个人语音/视频介绍。
 */
public class MediaEditActivity extends BaseActivity implements JsonRequestCallback {
    private static final int MAX_SECONDS = 25;
    private boolean audio;
    private String[] sources;
    private int playIndex;
    private VideoView videoView;
    private MediaPlayer player;
    private Button playButton;
    /** 相册视频保留的部分，占全长的比例 */
    private float keepFrom = 0f, keepTo = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_edit);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("预览");
        Button next = (Button) findViewById(R.id.title_button);
        next.setVisibility(View.VISIBLE);
        next.setText(getString(R.string.next));

        Intent intent = getIntent();
        audio = intent.getBooleanExtra("audio", false);
        videoView = (VideoView) findViewById(R.id.video_view);
        playButton = (Button) findViewById(R.id.audio_play);
        TextView durationText = (TextView) findViewById(R.id.tv_duration);
        if (audio) {
            sources = new String[]{intent.getStringExtra("pathName")};
            videoView.setVisibility(View.GONE);
            durationText.setText(intent.getLongExtra("time", 0) / 1000 + "秒");
        } else {
            playButton.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            Uri uri = intent.getParcelableExtra("uri");
            sources = uri != null ? new String[]{pathOf(uri)} : intent.getStringArrayExtra("pathNameArray");
            if (uri != null) {
                MediaEditView editView = (MediaEditView) findViewById(R.id.media_edit_view);
                editView.setVisibility(View.VISIBLE);
                editView.setMediaEditListener(new MediaEditView.OnMediaDragListener() {
                    @Override
                    public void onMediaDrag(int total, int start, int end) {
                        keepFrom = Math.max(0f, (float) start / total);
                        keepTo = Math.min(1f, (float) end / total);
                    }
                });
            }
            // 分段依次循环播放
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playIndex = (playIndex + 1) % sources.length;
                    playSegment();
                }
            });
            playSegment();
        }
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    private void playSegment() {
        videoView.setVideoPath(sources[playIndex]);
        videoView.start();
    }

    public void onPlayClick(View view) {
        if (player != null) {
            stopAudio();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(sources[0]);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            player.prepare();
            player.start();
            playButton.setText("停止");
        } catch (Exception e) {
            stopAudio();
        }
    }

    private void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setText("播放");
    }

    @Override
    protected void onPause() {
        stopAudio();
        videoView.stopPlayback();
        super.onPause();
    }

    @Override
    public void onRightClick(View view) {
        if (sources == null || TextUtils.isEmpty(sources[0])) {
            Toast.makeText(this, "找不到视频文件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (audio) {
            goNext(sources[0]);
            return;
        }
        final int seconds = videoView.getDuration() / 1000;
        videoView.stopPlayback();
        DialogUtils.launchDialogProgress(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getIntent().hasExtra("uri") ? trim(sources[0], seconds) : merge();
            }

            @Override
            protected void onPostExecute(String path) {
                DialogUtils.cancelDialogProgress();
                if (path == null) {
                    Toast.makeText(MediaEditActivity.this, "视频处理失败，请重新录制", Toast.LENGTH_SHORT).show();
                } else {
                    goNext(path);
                }
            }
        }.execute();
    }

    /** 相册视频取拖动选定的一段，最长25秒（时长未知时从头取25秒）；处理不了时用原文件 */
    private String trim(String in, int seconds) {
        int from = Math.round(keepFrom * seconds);
        int length = seconds > 0 ? Math.min(MAX_SECONDS, Math.max(1, Math.round((keepTo - keepFrom) * seconds))) : MAX_SECONDS;
        String out = CacheManager.createNewCacheFile();
        String src = in.contains(" ") ? copyToCache(in) : in;
        UtilityAdapter.FFmpegRun("", String.format("ffmpeg -ss %d -i %s -t %d -c copy %s", from, src, length, out));
        return new File(out).length() > 0 ? out : in;
    }

    /** 把文件复制到缓存目录，返回新路径；失败时返回原路径 */
    private String copyToCache(String in) {
        String out = CacheManager.createNewCacheFile();
        try (FileInputStream is = new FileInputStream(in); FileOutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out;
        } catch (Exception e) {
            return in;
        }
    }

    /**
     * 每段按录制时的摄像头（"1" 后置，"0" 前置）转正并裁成 480x480，再按顺序拼成一个 mp4。
     * 任一步没有产出文件时返回 null。
     */
    private String merge() {
        String[] cameras = getIntent().getStringArrayExtra("cameraArray");
        int degree = getIntent().getIntExtra("degree", 90);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < sources.length; i++) {
            boolean front = cameras != null && i < cameras.length && "0".equals(cameras[i]);
            int rotation = front ? (360 - degree) % 360 : degree;
            String filter = rotation == 90 ? "transpose=1," : rotation == 270 ? "transpose=2," : rotation == 180 ? "hflip,vflip," : "";
            String out = CacheManager.createNewCacheFile();
            UtilityAdapter.FFmpegRun("", String.format("ffmpeg -i %s -vf %scrop=480:480 -strict experimental %s", sources[i], filter, out));
            if (new File(out).length() == 0) {
                return null;
            }
            list.append("file '").append(out).append("'\n");
        }
        try {
            File listFile = new File(CacheManager.createNewCacheFile());
            FileWriter writer = new FileWriter(listFile);
            writer.write(list.toString());
            writer.close();
            String out = CacheManager.createNewCacheFile();
            UtilityAdapter.FFmpegRun("", String.format("ffmpeg -f concat -safe 0 -i %s -c copy %s", listFile.getPath(), out));
            return new File(out).length() > 0 ? out : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void goNext(String path) {
        if (getIntent().getBooleanExtra("uploadIntro", false)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "uploadIntro");
            params.put("introType", audio ? "audio" : "video");
            params.put("file", new RequestParams.FileWrapper(path, audio ? "amr" : "mp4"));
            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
            return;
        }
        Intent intent = new Intent(this, audio ? AudioReleaseActivity.class : VideoReleaseActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("pathName", path);
        startActivity(intent);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        CurrentUser user = AppApplication.getInstance().getCurrentUser();
        if (user != null) {
            if (audio) {
                user.audioIntro = JsonUtils.getString(jsonObject, "audioIntro");
            } else {
                user.videoIntro = JsonUtils.getString(jsonObject, "videoIntro");
            }
            AppApplication.getInstance().setUser(user);
        }
        Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
        // 录制页也一并关闭，回到发起上传的页面
        Activity record = KeyboardUtils2.activityMap.get(MediaRecordActivity.class.getName());
        if (record != null) {
            record.finish();
        }
        finish();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }
}
