/*
 * Records either a sequence of short video clips from the camera or one microphone clip, then
 * starts MediaEditActivity with the result. The camera is opened when the surface is created and
 * configured again in surfaceChanged. The record checkbox starts and stops each clip through
 * onCheckedChanged, and onInfo and onError stop it too. Each video clip adds entries to three
 * lists that move together: pathList and cameraList when the clip starts, timeList when it stops.
 * While a recorder is running, run() is posted to mainHandler every 100 ms to draw the waveform
 * and progress. Video clips share a 25000 ms budget, and the editor is only opened once at least
 * 5000 ms have been recorded. A file picked in another screen arrives through selectReceiver.
 */
package com.belvara.nvshen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RecordModel;
import com.belvara.nvshen.view.POVoice;
import com.belvara.nvshen.view.RecordProgress;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Logger;
import unnamed.DialogUtils;

/**
 * The activity is also the Runnable posted to mainHandler, so removeCallbacks(this) is what stops
 * the progress and waveform polling.
 */
@SuppressWarnings("deprecation")
public class MediaRecordActivity extends BaseActivity
        implements
        MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener,
        SurfaceHolder.Callback,
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        JsonRequestCallback,
        Runnable {
    // 多段录制相关
    private List<String> pathList = new ArrayList<>(); // 视频片段
    /**
     * Duration of each finished video clip in milliseconds, appended by stopVideoRecording.
     * onCreate hands this same list object to recordProgress.
     */
    private List<Long> timeList = new ArrayList<>(); // 视频时长多个
    /**
     * Holds the cameraFacing value in effect when each clip started, as a string, at the same
     * index as the clip's path.
     */
    private List<String> cameraList = new ArrayList<>(); // 拍摄方向
    /**
     * Static, so every instance of this activity shares one Camera handle. Each place that opens a
     * camera releases the previous one first.
     */
    private static Camera camera;
    /**
     * Sum of the recorded video clip lengths in ms. stopAudioRecording overwrites it with the
     * audio clip length, which is then sent as "time".
     */
    private long totalDuration;
    /**
     * System.nanoTime() when the current clip started. Elapsed ms is (now - start) / 1000000, so
     * 2.5e9 ns becomes 2500 ms.
     */
    private long segmentStartNanos;
    private Handler mainHandler;
    /**
     * Only created when the camera lacks continuous video focus. It then drives autoFocusRunnable.
     */
    private Handler focusHandler;
    /**
     * Lets myStartPreview and myStopPreview skip calls that would repeat the current preview
     * state.
     */
    private boolean previewing;
    private int cameraFacing = 1; // 1:后置摄像头 0:前置摄像头
    /**
     * Set by cancel, back and onPause, and cleared when audio recording starts. A finished audio
     * clip only opens the editor while this is false.
     */
    private boolean stopRequested = false;     // 录制是否被中止
    private TextView localLabel;
    private SurfaceHolder surfaceHolder;
    private RecordProgress recordProgress;
    private RecordModel recordModel;
    /**
     * Set by onInfo when the recorder hits its max duration. The stop branch of onCheckedChanged
     * then goes straight to onNextClick.
     */
    private boolean maxDurationReached;
    /**
     * Path of the video clip currently being recorded. It is emptied when that clip is discarded,
     * so the stop branch does nothing for it.
     */
    private String videoPath;
    private String audioPath;
    private ImageView deleteView;
    private ImageView nextView;
    private CheckBox flashCheck;
    private ImageView reverseView;
    /**
     * Display rotation computed by setCameraOrientation and sent to the editor as "degree".
     */
    private int cameraDegree;
    private View panelSwitch;
    private View groupView;
    private TextView tipsText;
    private String buyerIds;
    private boolean isFemale;

    /**
     * Finds the views, reads the launch extras that are later passed on to the editor, and
     * registers for picked-file broadcasts. The camera itself waits for the surface callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.media_record);
        localLabel = (TextView) findViewById(R.id.local);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        recordCheck = (CheckBox) findViewById(R.id.record);
        recordCheck.setOnCheckedChangeListener(this);
        videoSwitch = (ImageView) findViewById(R.id.video);
        videoSwitch.setSelected(true);
        audioSwitch = (ImageView) findViewById(R.id.audio);

        flashCheck = (CheckBox) findViewById(R.id.flash);
        flashCheck.setOnCheckedChangeListener(this);

        reverseView = (ImageView) findViewById(R.id.reverse);
        poVoice = (POVoice) findViewById(R.id.po_vioce);
        groupView = findViewById(R.id.group);
        groupView.setOnClickListener(this);
        deleteView = (ImageView) findViewById(R.id.edit_delete);
        nextView = (ImageView) findViewById(R.id.edit_next);

        surfaceHolder = surfaceView.getHolder();
        // Registers surfaceCreated, surfaceChanged and surfaceDestroyed, which open, configure and
        // release the camera.
        surfaceHolder.addCallback(this);
        // 设置Surface不需要维护自己的缓冲区
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 保持屏幕常亮
        surfaceHolder.setKeepScreenOn(true);
        // The recording type is not used here beyond being passed on unchanged in every intent to
        // the editor.
        recordType = getIntent().getIntExtra("type", 0);
        recordProgress = (RecordProgress) findViewById(R.id.record_progress);
        recordProgress.setTimeList(timeList);
        panelSwitch = findViewById(R.id.panel_switch);
        tipsText = (TextView) findViewById(R.id.tips);
        totalDuration = 0;

        mainHandler = new Handler();
        // A missing extra, or one of another type, leaves recordModel null, and the null is then
        // forwarded as-is.
        Serializable record = getIntent().getSerializableExtra("record");
        if (record instanceof RecordModel) {
            recordModel = (RecordModel) record;
        }
        buyerIds = getIntent().getStringExtra("buyerIds");
        isFemale = (getIntent().getBooleanExtra("isFemale", false)) ? true
                : false;
        ringVersion = getIntent().getStringExtra("ringVersionNeo");
        callbackClass = (Class<?>) getIntent().getSerializableExtra(
                "callbackClassName");
        uploadIntro = getIntent().getBooleanExtra("uploadIntro", false);
        IntentFilter mFilter = new IntentFilter("SelectedAction");
        // Registered here and unregistered in onDestroy, so picks made in FolderAlbumActivity
        // reach this screen while it is in the back stack.
        LocalBroadcastManager.getInstance(this).registerReceiver(selectReceiver, mFilter);

        // For the "df" version, onClick flips the screen into audio mode. This works because
        // videoSwitch starts selected and nothing is recording yet.
        if (!TextUtils.isEmpty(ringVersion) && "df".equals(ringVersion)) {
            onClick(groupView);
        }
        // Intro uploads hide the tip text. All other launches show one.
        if (uploadIntro) {
            tipsText.setVisibility(View.INVISIBLE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            loadTip();
        }
    }

    private POVoice poVoice;
    private CheckBox recordCheck;
    private ImageView videoSwitch;
    private ImageView audioSwitch;
    private MediaRecorder mediaRecorder;
    private int recordType;
    private SurfaceView surfaceView;
    /** 录制铃音版本 */
    private String ringVersion;
    /** 跳转类 */
    private Class<?> callbackClass;
    private boolean uploadIntro;

    /**
     * The first time ever, tip 0 is shown and a preference is saved. After that a random index in
     * [0, length) is picked, so with 4 tips any of 0 to 3. An empty array leaves the text
     * unchanged.
     */
    private void loadTip() {
        CharSequence[] array = getResources().getTextArray(
                R.array.array_mediarecord_tips);
        if (array.length > 0) {
            String text;
            if (!AppPreferences.getRecordTipsFirst(MediaRecordActivity.this)) {
                text = array[0].toString();
                AppPreferences.saveRecordTipsFirst(MediaRecordActivity.this,
                        true);
            } else {
                Random random = new Random();
                int num = random.nextInt(array.length);
                text = array[num].toString();
                Logger.info("length=" + array.length + "  num=" + num);
            }
            tipsText.setText(text);
        }
    }

    /**
     * Marks the stop as user-initiated before finishing, so the audio stop fired during pause does
     * not open the editor.
     */
    public void onCancelClick(View v) {
        stopRequested = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopRequested = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The chosen file is not returned here. It comes back as a "SelectedAction" local broadcast
     * handled by selectReceiver.
     */
    public void onLocalClick(View v) {
        // 跳转到本地文件夹目录
        AppApplication.isFeatureOn = true;
        Intent intent = new Intent(MediaRecordActivity.this,
                FolderAlbumActivity.class);
        startActivity(intent);
    }

    public void myStopPreview() {
        if (previewing && null != camera) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void myStartPreview() {
        if (!previewing && null != camera) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Expects the camera to be open. It scans the camera indexes for the first camera facing the
     * other way, releases the current one, and opens and sets up the new one. If no such camera
     * exists, nothing changes.
     */
    public void onReverseClick(View v) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraFacing == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The flash control is hidden for the front camera and shown again when
                    // switching back.
                    flashCheck.setVisibility(View.INVISIBLE);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(camIdx);
                    if (null != camera) {
                        setCameraOrientation(camIdx, camera);
                        cameraFacing = 0;
                        startCameraPreview();
                    }
                    flashCheck.setChecked(false);
                    break;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    flashCheck.setVisibility(View.VISIBLE);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(camIdx);
                    setCameraOrientation(camIdx, camera);
                    cameraFacing = 1;
                    startCameraPreview();
                    break;
                }
            }
        }
    }

    /**
     * 设置照相机方向
     *
     * @param camIdx
     *            当前打开的摄像头id
     * @param currentCamera
     *            当前打开的摄像头
     */
    private void setCameraOrientation(int camIdx, Camera currentCamera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(camIdx, cameraInfo);
        WindowManager windowManager = getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degree = 0;
            break;
        case Surface.ROTATION_90:
            degree = 90;
            break;
        case Surface.ROTATION_180:
            degree = 180;
            break;
        case Surface.ROTATION_270:
            degree = 270;
            break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera the result is inverted a second time to make up for its
            // mirrored preview.
            result = (cameraInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            result = (cameraInfo.orientation - degree + 360) % 360;
        }
        cameraDegree = result;
        currentCamera.setDisplayOrientation(result);
    }

    /**
     * Stops any running recorder and clears the durations. The clip files stay in pathList until
     * onResume deletes them.
     */
    @Override
    protected void onPause() {
        stopRequested = true;

        if (recordCheck.isChecked()) {
            if (null != mediaRecorder) {
                try {
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    mainHandler.removeCallbacks(this);
                    if (null != poVoice) {
                        poVoice.stopWava();
                    }
                } catch (Exception e) {
                    Logger.info("aaaaa");
                    e.printStackTrace();
                }
            }

            recordProgress.stopFlash();
            // This fires onCheckedChanged with the recorder already null. In video mode that
            // appends one more duration, which is cleared just below. In audio mode, stopRequested
            // keeps the editor from opening.
            recordCheck.setChecked(false);
            showRecordControls();
            deleteView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
        }
        // Reset to back-facing because surfaceCreated reopens the camera with Camera.open(), which
        // gives the first back-facing camera.
        cameraFacing = 1;
        myStopPreview();
        totalDuration = 0;
        timeList.clear();
        mainHandler.removeCallbacks(this);
        if (null != focusHandler)
            focusHandler.removeCallbacks(autoFocusRunnable);
        super.onPause();
    }

    /**
     * Releases the shared static camera and the receiver when the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectReceiver);
        surfaceHolder.removeCallback(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        super.onDestroy();
    }

    /**
     * Flash, reverse and local-file controls only belong to video mode. The panel switch is always
     * shown again.
     */
    private void showRecordControls() {
        if (videoSwitch.isSelected()) {
            flashCheck.setVisibility(View.VISIBLE);
            reverseView.setVisibility(View.VISIBLE);
            localLabel.setVisibility(View.VISIBLE);
        }
        panelSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden while a clip is recording, so the mode and camera cannot change mid-recording.
     */
    private void hideRecordControls() {
        flashCheck.setVisibility(View.GONE);
        reverseView.setVisibility(View.GONE);
        localLabel.setVisibility(View.GONE);
        panelSwitch.setVisibility(View.GONE);
        deleteView.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
    }

    /**
     * Coming back to this screen, for example from the editor, discards every earlier clip file
     * and the audio file and starts an empty session.
     */
    @Override
    protected void onResume() {
        for (String path : pathList) {
            if (!TextUtils.isEmpty(path))
                new File(path).delete();
        }
        pathList.clear();
        timeList.clear();
        cameraList.clear();
        if (!TextUtils.isEmpty(audioPath)) {
            new File(audioPath).delete();
        }
        recordProgress.setProgress(0);
        recordProgress.startFlash();
        myStartPreview();
        // Restarts the manual focus loop only if onPause stopped it earlier.
        if (null != focusHandler) {
            focusHandler.postDelayed(autoFocusRunnable, 1000);
        }
        maxDurationReached = false;
        deleteView.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        flashCheck.setChecked(false);
        showRecordControls();
        super.onResume();
    }

    /**
     * Any RESULT_OK with a data Uri is sent on to the editor as a non-audio source, whatever the
     * requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                Log.i("onActivityResult", "uri:" + uri.getPath());
                Intent intent = new Intent(MediaRecordActivity.this,
                        MediaEditActivity.class);
                intent.putExtra("type", recordType);
                intent.putExtra("uri", uri);
                intent.putExtra("record", recordModel);
                intent.putExtra("audio", false);
                intent.putExtra("ringVersionNeo", ringVersion);
                intent.putExtra("buyerIds", buyerIds);
                intent.putExtra("isFemale", isFemale);
                intent.putExtra("callbackClassName", callbackClass);
                intent.putExtra("uploadIntro", uploadIntro);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases any camera left open, opens the default camera and binds it to the surface with a
     * fixed 90 degree orientation. Any failure shows the permission dialog, which finishes the
     * activity. Preview starts in surfaceChanged.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            showCameraError();
        } catch (RuntimeException e) {
            e.printStackTrace();
            showCameraError();
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

    }

    /**
     * Shows a dialog whose confirm button closes this screen.
     */
    private void showCameraError() {
        DialogUtils.showAlertDialog(MediaRecordActivity.this, R.string.tips,
                R.string.str_camera_permission, R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    /**
     * 设置camera显示取景画面,并预览
     *
     */
    @SuppressWarnings("deprecation")
    private void startCameraPreview() {
        Camera.Parameters p = camera.getParameters();
        List<Camera.Size> preSizes = p.getSupportedPreviewSizes();
        for (Camera.Size c : preSizes) {
            Logger.debug("kop", "width = " + c.width + "&&height = " + c.height);
        }
        if (p.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else {
            if (null == focusHandler) {
                focusHandler = new Handler();
            }
            // The first focus runs after 1 s. autoFocusRunnable then schedules itself again.
            focusHandler.postDelayed(autoFocusRunnable, 1000);
        }
        int ww = 640;
        int hh = 480;
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = w * ww / hh;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                w, h);

        surfaceView.setLayoutParams(params);
        p.setPreviewSize(ww, hh);

        camera.setParameters(p);

        if (cameraFacing == 0) {
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // If the preview cannot start, a toast is shown and the screen closes, since nothing
            // can be recorded.
            camera.startPreview();
        } catch (RuntimeException e) {
            Toast.makeText(MediaRecordActivity.this, "出了一点点小问题^ ^，重新来一次呗",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reapplies the parameters and restarts the preview on every surface change, but only once
     * surfaceCreated has opened a camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        if (camera != null) {
            startCameraPreview();
        }
    }

    /**
     * Releases the camera whenever the surface goes away. The next surfaceCreated opens a fresh
     * one.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 设置camera显示取样画面
     *
     */
    private void setupPreviewNoFlash() {
        Camera.Parameters p = camera.getParameters();

        p.getSupportedPreviewSizes();
        if (p.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        int ww = 640;
        int hh = 480;

        int w = getResources().getDisplayMetrics().widthPixels;
        int h = w * ww / hh;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                w, h);

        surfaceView.setLayoutParams(params);
        p.setPreviewSize(ww, hh);

        camera.setParameters(p);
        camera.startPreview();
    }

    /**
     * The focus result is ignored. Focus is simply retried on the next scheduled run.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {

        }
    };

    /**
     * Runs a focus every 5000 ms while a camera is open. It stops once camera is null or when
     * onPause removes it.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.autoFocus(autoFocusCallback);
                focusHandler.postDelayed(autoFocusRunnable, 5000);
            }
        }
    };

    /**
     * 开始录制视频
     */
    public boolean startVideoRecording() {
        boolean isStart = false;
        try {
            if (camera != null) {
                camera.unlock();
                videoPath = CacheManager.createNewCacheFile();
                mediaRecorder = new MediaRecorder(); // 创建mediarecorder对象
                mediaRecorder.setCamera(camera);
                int t = 25000;
                if (timeList.size() > 0) {
                    for (Long l : timeList) {
                        t -= l;
                    }
                }
                if (t <= 0) {
                    t = 5000;
                }

                // Sources have to be set before setProfile, and the profile before the size and
                // output overrides, because of the order the MediaRecorder state machine requires.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                CamcorderProfile profile = CamcorderProfile
                        .get(CamcorderProfile.QUALITY_HIGH);
                mediaRecorder.setProfile(profile);
                mediaRecorder.setVideoSize(640, 480);
                mediaRecorder.setOutputFile(videoPath);
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                mediaRecorder.setMaxDuration(t);
                mediaRecorder.setOnInfoListener(this);
                mediaRecorder.setOnErrorListener(this);

                mediaRecorder.prepare();
                mediaRecorder.start();

                segmentStartNanos = System.nanoTime();
                // The first progress poll comes after 200 ms. run() then reschedules itself every
                // 100 ms.
                mainHandler.postDelayed(this, 200);
                isStart = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a failed start the recorder is dropped and the camera locked again, so the preview
        // and the next attempt can use it.
        if (!isStart && camera != null) {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            camera.lock();
        }
        return isStart;
    }

    /**
     * Sets up an AMR-NB 3GP microphone recording capped at 25000 ms, reusing a recorder if one
     * exists. Any failure resets and releases the recorder, sets it to null and returns false.
     */
    private boolean startAudioRecording() {
        boolean isStart = true;
        try {
            stopRequested = false;
            audioPath = CacheManager.createNewCacheFile();
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder(); // 创建mediarecorder对象
            }
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioEncodingBitRate(5);
            mediaRecorder.setOutputFile(audioPath);
            mediaRecorder.setMaxDuration(25000);

            mediaRecorder.prepare();
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
            segmentStartNanos = System.nanoTime();
        } catch (Throwable e) {
            Logger.info("1111");
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                }
            } catch (Throwable e1) {
                Logger.info("2222");
            }
            mediaRecorder = null;
            e.printStackTrace();
            return false;
        }

        try {
            if (mediaRecorder != null) {
                mediaRecorder.start();
            }
        } catch (Throwable e) {
            Logger.info("3333");
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                }
            } catch (Throwable e1) {
            }
            mediaRecorder = null;
            isStart = false;
        }
        return isStart;
    }

    /**
     * 停止录制
     */
    public boolean stopVideoRecording() {
        // 计算每一段的时长
        long timeTemp = (System.nanoTime() - segmentStartNanos) / 1000000;
        // Appended before stopping so that stopRecorderSafely can take it back out if stop()
        // fails. A clip stopped 3.2 s after it started adds 3200.
        timeList.add(timeTemp);
        totalDuration = totalDuration + timeTemp;
        if (mediaRecorder != null) {
            stopRecorderSafely(mediaRecorder);
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (null != mainHandler)
            mainHandler.removeCallbacks(this);
        if (camera != null) {
            camera.lock();
        }
        return true;
    }

    /**
     * MediaRecorder.stop() throws RuntimeException when no valid data was recorded. In that case
     * the clip is rolled back: its path and file, its camera entry, and its duration, which is
     * also taken off totalDuration.
     */
    private void stopRecorderSafely(MediaRecorder mediaRecorder) {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException ex) {
            if (!TextUtils.isEmpty(videoPath)) {
                pathList.remove(videoPath);
                File file = new File(videoPath);
                file.delete();
                videoPath = "";
            }
            if (cameraList.size() > 0) {
                cameraList.remove(cameraList.size() - 1);
            }
            if (timeList.size() > 0) {
                totalDuration -= timeList.remove(timeList.size() - 1);
            }
            recordCheck.setChecked(false);
            Logger.debug("sailor", "stopRecordVideo： " + ex.getMessage());
        }
    }

    /**
     * A clip shorter than 5000 ms is not stopped. The method returns false and recording
     * continues. With no recorder it reports success. If stop itself throws, it shows a toast and
     * finishes the screen.
     */
    public boolean stopAudioRecording() {
        boolean isSuccess = false;
        if (mediaRecorder != null) {
            long timeTemp = (System.nanoTime() - segmentStartNanos) / 1000000;
            if (timeTemp >= 5000) {
                try {
                    totalDuration = timeTemp;
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mainHandler.removeCallbacks(this);
                } catch (Throwable t) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                    Toast.makeText(MediaRecordActivity.this,
                            R.string.str_voice_permission, Toast.LENGTH_SHORT)
                            .show();
                    t.printStackTrace();
                    finish();
                    return isSuccess;
                }
                mediaRecorder = null;
                isSuccess = true;
            }
        } else {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Central dispatcher. Checking the record box starts a clip in the current mode and unchecking
     * it stops one. Changes to the flash box toggle the torch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == recordCheck) {
            if (isChecked) {
                if (videoSwitch.isSelected()) {
                    if (!startVideoRecording()) {
                        if (!TextUtils.isEmpty(videoPath)) {
                            File file = new File(videoPath);
                            file.delete();
                        }
                        videoPath = "";
                        Toast.makeText(MediaRecordActivity.this, "录制失败", Toast.LENGTH_SHORT)
                                .show();
                        recordCheck.setChecked(false);
                        recordProgress.startFlash();
                    } else {
                        // A clip is only added to the lists once its recorder has really started,
                        // so a failed start leaves them unchanged.
                        cameraList.add(String.valueOf(cameraFacing));
                        Logger.debug("sailor", "add pathNameVideo: "
                                + videoPath);
                        pathList.add(videoPath);
                        recordProgress.stopFlash();
                    }
                } else {
                    if (!startAudioRecording()) {
                        if (!TextUtils.isEmpty(audioPath)) {
                            File file = new File(audioPath);
                            file.delete();
                        }
                        audioPath = "";
                        Toast.makeText(MediaRecordActivity.this, "录制失败", Toast.LENGTH_SHORT)
                                .show();
                        recordCheck.setChecked(false);
                    } else {
                        recordProgress.stopFlash();
                        // Audio polling is started here. For video it is posted inside
                        // startVideoRecording.
                        mainHandler.postDelayed(this, 100);
                    }
                }
                hideRecordControls();
            } else {
                if (videoSwitch.isSelected()) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        // Runs only while a clip path is set. A clip already discarded by onError
                        // is not stopped or counted again.
                        stopVideoRecording();
                        deleteView.setVisibility(View.VISIBLE);
                        nextView.setVisibility(View.VISIBLE);
                        recordProgress.startFlash();
                        if (cameraFacing == 1)
                            flashCheck.setVisibility(View.VISIBLE);
                        // When the budget runs out, the clips are handed to the editor at once
                        // without waiting for the next button.
                        if (maxDurationReached) {
                            onNextClick(nextView);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(audioPath)) {

                        if (stopAudioRecording()) {
                            mainHandler.removeCallbacks(MediaRecordActivity.this);
                            poVoice.stopWava();
                            if (!stopRequested) {
                                Intent intent = new Intent(
                                        MediaRecordActivity.this,
                                        MediaEditActivity.class);
                                intent.putExtra("pathName", audioPath);
                                intent.putExtra("time", totalDuration);
                                intent.putExtra("audio", true);
                                intent.putExtra("type", recordType);
                                intent.putExtra("record", recordModel);
                                intent.putExtra("ringVersionNeo", ringVersion);
                                intent.putExtra("buyerIds", buyerIds);
                                intent.putExtra("isFemale", isFemale);
                                intent.putExtra("callbackClassName",
                                        callbackClass);
                                intent.putExtra("uploadIntro", uploadIntro);
                                startActivity(intent);
                            }
                        } else {
                            // The listener is removed while the box is re-checked, so the
                            // still-running short audio clip is not restarted.
                            recordCheck.setOnCheckedChangeListener(null);
                            recordCheck.setChecked(true);
                            recordCheck.setOnCheckedChangeListener(MediaRecordActivity.this);
                            Toast.makeText(MediaRecordActivity.this,
                                    "您录制时间不能小于5秒哦!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            if (buttonView == flashCheck) {
                flash();
            }
        }
    }

    /**
     * 开关闪光灯
     */
    public void flash() {
        if (null != camera) {
            Camera.Parameters parameters = camera.getParameters();
            if (!TextUtils.isEmpty(parameters.getFlashMode())) {
                if (parameters.getFlashMode().equals(
                        Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Reads the peak amplitude since the last call for the waveform, and sets the progress to the
     * current clip's elapsed ms. It stops rescheduling once mediaRecorder is null.
     */
    @Override
    public void run() {
        if (mediaRecorder != null) {
            int volume = mediaRecorder.getMaxAmplitude();
            Logger.debug("kop", "volume = " + volume);
            poVoice.wave(volume);
            long temp = (System.nanoTime() - segmentStartNanos) / 1000000;
            recordProgress.setProgress(temp);
            mainHandler.postDelayed(this, 100);
        }
    }

    /**
     * Reaching the max duration unchecks the box, which goes through the normal stop path, and
     * that path then calls onNextClick.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            maxDurationReached = true;
            recordCheck.setChecked(false);
        }
    }

    /**
     * Drops the failed recorder, locks the camera again in video mode, deletes the current audio
     * or video file and removes its camera entry. Unchecking then finds an empty path and stops
     * nothing more.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            if (videoSwitch.isSelected() && camera != null) {
                camera.lock();
            }
        }
        mainHandler.removeCallbacks(this);
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            file.delete();
            audioPath = "";
        }
        if (!TextUtils.isEmpty(videoPath)) {
            pathList.remove(videoPath);
            File file = new File(videoPath);
            file.delete();
            videoPath = "";
        }
        if (cameraList.size() > 0) {
            cameraList.remove(cameraList.size() - 1);
        }
        Toast.makeText(MediaRecordActivity.this, "录制的时候碰到错误,请重试", Toast.LENGTH_SHORT).show();
        recordCheck.setChecked(false);
    }

    /**
     * Switches between video and audio mode, but only while nothing is recording.
     */
    @Override
    public void onClick(View view) {
        if (!recordCheck.isChecked()) {
            if (videoSwitch.isSelected()) {
                videoSwitch.setSelected(false);
                audioSwitch.setSelected(true);
                myStopPreview();

                surfaceView.setVisibility(View.INVISIBLE);
                poVoice.setVisibility(View.VISIBLE);

                flashCheck.setVisibility(View.INVISIBLE);
                reverseView.setVisibility(View.INVISIBLE);
                localLabel.setVisibility(View.GONE);

                recordCheck
                        .setBackgroundResource(R.drawable.checkbox_record_voice);

            } else {
                flashCheck.setChecked(false);
                videoSwitch.setSelected(true);
                audioSwitch.setSelected(false);

                surfaceView.setVisibility(View.VISIBLE);
                poVoice.setVisibility(View.GONE);

                flashCheck.setVisibility(View.VISIBLE);
                reverseView.setVisibility(View.VISIBLE);
                localLabel.setVisibility(View.VISIBLE);

                recordCheck.setBackgroundResource(R.drawable.checkbox_record_bg);

            }
        }
    }

    /**
     * Works in two taps. The first marks the last clip on the progress bar. The second deletes
     * that clip's file, path, camera entry and duration. With clips of 3000 and 4000 ms, two taps
     * leave only the 3000 ms clip.
     */
    public void onDeleteClick(View view) {
        if (timeList.size() > 0) {
            if (view.isSelected()) {
                if (pathList.size() > 0) {
                    String path = pathList.get(pathList.size() - 1);
                    if (!TextUtils.isEmpty(path))
                        new File(path).delete();
                    pathList.remove(pathList.size() - 1);
                }
                if (cameraList.size() > 0) {
                    cameraList.remove(cameraList.size() - 1);
                }
                timeList.remove(timeList.size() - 1);
                recordProgress.setDeleteState(false);
            } else {
                recordProgress.setDeleteState(true);
            }
            view.setSelected(!view.isSelected());
        }
    }

    /**
     * Sends all clips only if their lengths add up to at least 5000 ms. 2000+2500=4500 is
     * rejected, while 2000+3500=5500 opens the editor with the path, time and camera arrays.
     */
    public void onNextClick(View view) {
        // 时间小于5s不让下一步
        if (timeList.size() > 0) {
            long[] times = new long[timeList.size()];
            long total = 0;
            for (int i = 0; i < timeList.size(); i++) {
                times[i] = timeList.get(i);
                total = total + times[i];
            }
            if (total >= 5000) {
                String[] strs = new String[pathList.size()];
                pathList.toArray(strs);
                String[] cameras = new String[cameraList.size()];
                cameraList.toArray(cameras);
                Intent intent = new Intent(MediaRecordActivity.this,
                        MediaEditActivity.class);
                intent.putExtra("pathNameArray", strs);
                intent.putExtra("timeArray", times);
                intent.putExtra("cameraArray", cameras);
                intent.putExtra("type", recordType);
                intent.putExtra("camera", cameraFacing);
                intent.putExtra("degree", cameraDegree);
                intent.putExtra("audio", false);
                intent.putExtra("record", recordModel);
                intent.putExtra("ringVersionNeo", ringVersion);// 添加录制的哪个版本
                intent.putExtra("buyerIds", buyerIds);
                intent.putExtra("isFemale", isFemale);
                intent.putExtra("callbackClassName", callbackClass);
                intent.putExtra("uploadIntro", uploadIntro);
                startActivity(intent);
            } else {
                Toast.makeText(MediaRecordActivity.this, "录制时间不能小于5秒哦!", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(MediaRecordActivity.this, "录制时间不能小于5秒哦!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getActivityName() {
        return getString(R.string.page_record);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject data) {

    }

    /**
     * Closes any progress dialog and shows the error text when one is given.
     */
    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对切换类型进行广播的接收,用于监听基于文件管理器的选择
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String selectItem = intent.getStringExtra("selectItem");
            Log.i("BroadcastReceiver", "selectItem: " + selectItem);
            File selectItemFile = new File(selectItem);
            // 此处需要对文件类型进行判断，只有mp4等文件才可以被上传
            if (selectItemFile.exists()
                    && (selectItemFile.getPath().contains("mp4")
                            || selectItemFile.getPath().contains("wmv")
                            || selectItemFile.getPath().contains("avi") || selectItemFile
                            .getPath().contains("3gp"))) {
                Uri uri = Uri.fromFile(selectItemFile);
                Log.i("BroadcastReceiver:uri", "uri:" + uri.getPath());
                Intent intentE = new Intent(MediaRecordActivity.this,
                        MediaEditActivity.class);
                intentE.putExtra("type", recordType);
                intentE.putExtra("uri", uri);
                intentE.putExtra("record", recordModel);
                intentE.putExtra("audio", false);
                intentE.putExtra("ringVersionNeo", ringVersion);// 添加录制的哪个版本
                intentE.putExtra("buyerIds", buyerIds);
                intentE.putExtra("isFemale", isFemale);
                intentE.putExtra("callbackClassName", callbackClass);
                intentE.putExtra("uploadIntro", uploadIntro);
                startActivity(intentE);
            }
        }
    };
}
