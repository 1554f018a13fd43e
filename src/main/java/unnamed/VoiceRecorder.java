/*
 * Records voice clips to a file behind a full-screen dialog, and plays clips back with an animated
 * icon. VoiceStart creates the output path, a MediaRecorderWrapper and the dialog, then starts a
 * thread. Each tick that thread adds 0.2 s, samples amplitude and posts to a Handler, which
 * updates the countdown and volume image or stops at maxRecordSeconds. VoiceStop and VoiceCancel
 * end a recording from the caller. Recording state, elapsed time, amplitude and the playing flag
 * are static, so every instance shares them.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private MediaRecorderWrapper recorder;

    /**
     * Used for the Dialog and toasts; a Dialog needs an Activity context to show.
     */
    Context context;

    //录制文件地址
    private String voiceFilePath;

    //录音的最长时间
    public static int maxRecordSeconds = 60;

    //录音的最短时间
    public static int minRecordSeconds = 1;

    //当前的录音状态
    public static int STATE_IDLE = 0;           //空闲
    public static int STATE_RECORDING = 1;      //录音中
    /**
     * Only a clip of at least the minimum length ends at STATE_STOPPED; too-short or failed clips
     * drop back to STATE_IDLE.
     */
    public static int STATE_STOPPED = 2;        //已保存

    //当前录音的状态
    public static int recordState = 0;

    //当前录音时间
    public static float recordSeconds = (float) 0.0;

    //音量
    public static double amplitude = 0.0;

    /**
     *  播放相关
     */
    private MediaPlayer mediaPlayer;

    /**
     * Static and shared by all instances, while mediaPlayer belongs to one instance.
     */
    public static boolean playing = false;
    ImageView playImageView;

    /**
     * True selects the right-side animation and wsound_3; false selects the left-side ones and
     * gsound_3.
     */
    private boolean isSelf = false;
    private String playPath = null;

    // 录音AlertDialog
    private Dialog recordDialog;

    // 录音显示的图片
    private ImageButton volumeImage;
    // 录音显示的文字
    private TextView timeText;

    // 录音的线程
    private Thread recordThread;

    public VoiceRecorder(Context context)
    {
        this.context = context;
    }

    /**
     * 播放功能
     */
    public void Play(final String pathName, ImageView mPlayImageView, boolean isComingMsg) {
        Logger.i_MrFu("play.pathName="+pathName);
        // Switching to a different clip stops the current one, which clears playing, so the inner
        // Play starts the new clip; the same path while playing reaches the inner Play with
        // playing still set and stops instead.
        if(playPath != null && !playPath.equals(pathName))
        {
            setStopPlay();
        }

        playPath = pathName;

        //将图标置为播放中
        playImageView = mPlayImageView;
        isSelf = isComingMsg;

        mPlayImageView.setImageResource(isSelf ? R.drawable.msg_voice_right_animation : R.drawable.msg_voice_left_animation);
        final AnimationDrawable mAnimationDrawable = (AnimationDrawable)mPlayImageView.getDrawable();
        mAnimationDrawable.stop();
        mAnimationDrawable.start();

        Play(pathName);

    }

    // 播放录音
    public void Play(final String pathName) {

        Logger.i_MrFu("Play.playState="+playing);
        if (!playing) {
            mediaPlayer = new MediaPlayer();

            File file = new File(pathName);
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                // playing is set only after start succeeds; any caught exception leaves it false,
                // and the block below releases the player and resets the icon.
                playing = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.i_MrFu("Play.onCompletion="+playing);
                        // A stop that already ran has cleared playing, so completion after it does
                        // nothing.
                        if (playing)
                            setStopPlay();
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!playing) {
                mediaPlayer.release();
                mediaPlayer = null;
                resetPlayImage();
            }

        } else {

            setStopPlay();
            Logger.i_MrFu("Play.stop");
        }

    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * 停止播放
     */
    public void setStopPlay() {
        // playing is cleared first; any player exception still drops the reference, so the next
        // Play builds a fresh player.
        playing = false;
        resetPlayImage();
        if (mediaPlayer != null) {
            try {
                if (isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                mediaPlayer = null;
                e.printStackTrace();
            }

        }
    }


    private void resetPlayImage()
    {
        if(playImageView !=null) {
            if (playImageView.getDrawable() instanceof AnimationDrawable) {
                final AnimationDrawable mAnimationDrawable = (AnimationDrawable) playImageView.getDrawable();
                mAnimationDrawable.stop();
            }
            playImageView.setImageResource(isSelf ? R.drawable.wsound_3 : R.drawable.gsound_3);
        }
    }

    public void VoiceStart(String targetId, String voiceName)
    {
        // 开始录制一个声音文件
        if(recordState != STATE_RECORDING) {
            // Ignored while a recording runs. recordState is set before the thread starts, because
            // the thread's loop exits as soon as it sees another state. The dialog is shown before
            // the thread too, since tick messages write to timeText and volumeImage.
            this.voiceFilePath = CacheManager.createNewVoiceFile(targetId, voiceName);
            recorder = new MediaRecorderWrapper();
            recordState = STATE_RECORDING;
            showRecordDialog();
            // A failed start throws nothing here; it shows up later when stop returns false.
            recorder.start();
            startRecordThread();
        }

    }

    public boolean VoiceStop()
    {
        // 结束录制
        if(recordState == STATE_RECORDING) {
            // Returns false only when the recorder fails to stop, leaving STATE_IDLE after the
            // permission toast. Every other path returns true, including a call when not recording
            // and a clip below the minimum, which resets recordState to STATE_IDLE.
            recordState = STATE_STOPPED;
            if (recordDialog != null && recordDialog.isShowing()) {
                recordDialog.dismiss();
            }
            if(recorder != null) {
                if(!recorder.stop())
                {
                    //无权限
                    VoiceCancel();
                    recordState = STATE_IDLE;
                    return false;
                }
            }
            amplitude = 0.0;
            // Example: four ticks give about 0.8 s, below 1, so the clip is dropped.
            if (recordSeconds < minRecordSeconds)
            {
                showTooShortToast();
                recordState = STATE_IDLE;
            }
        }
        return true;
    }

    public void VoiceCancel()
    {
        //取消录制
        if(recordState == STATE_RECORDING) {
            // The state changes first so the record loop ends on its next check; the stop result
            // is ignored and the file is left in place.
            recordState = STATE_IDLE;
            if (recordDialog != null && recordDialog.isShowing()) {
                recordDialog.dismiss();
            }
            if(recorder != null)
                recorder.stop();
            amplitude = 0.0;
        }
    }

    public int getRecodeTime()
    {
        return (int) recordSeconds;
    }

    private void startRecordThread()
    {
        //启动录音线程
        recordThread = new Thread(recordRunnable);
        recordThread.start();
    }

    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            recordSeconds = 0;
            // The thread-identity check ends a thread left from an earlier recording once a newer
            // one is stored in recordThread.
            while (recordState == STATE_RECORDING && Thread.currentThread() == recordThread)
            {
                // At the limit this branch posts message 16 without sleeping, repeating until the
                // handler moves recordState off STATE_RECORDING.
                if (recordSeconds >= maxRecordSeconds && maxRecordSeconds != 0)
                {
                    handler.sendEmptyMessage(16);
                }
                else
                {
                    try {
                        Thread.sleep(200);   //设置暂停的时间 0.2 秒
                        // One tick counts 0.2 s, so 300 ticks reach 60; recordSeconds follows
                        // ticks, not wall time.
                        recordSeconds += 0.2;

                        if(recordState == STATE_RECORDING && Thread.currentThread() == recordThread)
                        {
                            amplitude = recorder.getAmplitude();
                            handler.sendEmptyMessage(17);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // The no-argument Handler binds to the looper of the thread that builds VoiceRecorder,
        // since this field is created with it; handleMessage touches views, so that must be the
        // main thread.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what)
                {
                    case 16://录音达到最长时间
                        // Same steps as VoiceStop, but the stop result is ignored and the minimum
                        // is a fixed 1 s.
                        if(recordState == STATE_RECORDING)
                        {
                            recordState = STATE_STOPPED;

                            if(recordDialog.isShowing())
                            {
                                recordDialog.dismiss();
                            }
                            recorder.stop();
                            amplitude = 0.0;
                            if(recordSeconds<1)
                            {
                                showTooShortToast();
                                recordState = STATE_IDLE;
                            }
                        }
                        break;
                    case 17://更新剩余时间和音量
                        // Counts down from a fixed 60: recordSeconds 12.4 gives (int) 47.6 = 47,
                        // shown as "47S".
                        int seconds = (int) (60 - recordSeconds);
                        timeText.setText("" + seconds + "S");
                        updateVolumeImage();
                        break;
                }
            }
        };

    };

    // 根据音量更改图片
    private void updateVolumeImage()
    {
        // A value exactly on a boundary such as 400, or 28000 and above, matches no branch and
        // keeps the previous image.
        if(amplitude < 200.0)
            volumeImage.setImageResource(R.drawable.record_animate_01);
        else if(amplitude>200.0&&amplitude<400.0)
            volumeImage.setImageResource(R.drawable.record_animate_02);
        else if(amplitude>400.0&&amplitude<800.0)
            volumeImage.setImageResource(R.drawable.record_animate_03);
        else if(amplitude>800.0&&amplitude<1600.0)
            volumeImage.setImageResource(R.drawable.record_animate_04);
        else if(amplitude>1600.0&&amplitude<3200.0)
            volumeImage.setImageResource(R.drawable.record_animate_05);
        else if(amplitude>3200.0&&amplitude<5000.0)
            volumeImage.setImageResource(R.drawable.record_animate_06);
        else if(amplitude>5000.0&&amplitude<7000.0)
            volumeImage.setImageResource(R.drawable.record_animate_07);
        else if(amplitude>7000.0&&amplitude<10000.0)
            volumeImage.setImageResource(R.drawable.record_animate_08);
        else if(amplitude>10000.0&&amplitude<14000.0)
            volumeImage.setImageResource(R.drawable.record_animate_09);
        else if(amplitude>14000.0&&amplitude<17000.0)
            volumeImage.setImageResource(R.drawable.record_animate_10);
        else if(amplitude>17000.0&&amplitude<20000.0)
            volumeImage.setImageResource(R.drawable.record_animate_11);
        else if(amplitude>20000.0&&amplitude<24000.0)
            volumeImage.setImageResource(R.drawable.record_animate_12);
        else if(amplitude>24000.0&&amplitude<28000.0)
            volumeImage.setImageResource(R.drawable.record_animate_13);
    }

    // 显示录音的Dialog
    private void showRecordDialog()
    {
        // The views are looked up here and kept for the tick updates.
        recordDialog = new Dialog(context, R.style.DialogStyle);
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.talk_layout);
        volumeImage = (ImageButton) recordDialog.findViewById(R.id.talk_log);
        timeText = (TextView) recordDialog.findViewById(R.id.talk_tv);
        recordDialog.show();
    }

    // 显示录音时间短
    private void showTooShortToast()
    {
        Toast toast = new Toast(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        // 定义一个ImageView显示在Toast中
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.icon_chat_talk_no);

        TextView mTv = new TextView(context);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);

        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.trans_round_bg);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 显示权限toast
    private void showPermissionToast()
    {
        Toast toast = Toast.makeText(context, R.string.str_voice_permission, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 用于录音
     */
    public class MediaRecorderWrapper {

        /**
         * start and stop set this to null after stopping or on failure, so each wrapper records
         * once.
         */
        private MediaRecorder mediaRecorder = new MediaRecorder();

        private int sampleRate = 8000;

        /**
         * 开启录音
         */
        public void start() {
            // 判断是否有外部存储设备sdcard
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                // Without mounted external storage, or a parent folder that can be created,
                // nothing is configured; the later stop then fails and returns false.
                File dest = new File(voiceFilePath);
                File directory = dest.getParentFile();
                if (directory.exists() || directory.mkdirs()) {

                    try {
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mediaRecorder.setAudioEncodingBitRate(5);
                        mediaRecorder.setAudioSamplingRate(sampleRate);
                        mediaRecorder.setOutputFile(voiceFilePath);

                        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                // After an error the recorder is released, so a later stop returns
                                // false with the permission toast.
                                stop();
                                Toast.makeText(context, "录音发生错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                        mediaRecorder.prepare();
                        mediaRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Cleanup failures are dropped so the recorder is always cleared to null.
                        try {
                            if (mediaRecorder != null) {
                                mediaRecorder.reset();
                                mediaRecorder.release();
                            }
                        } catch (Throwable t) {
                        }

                        mediaRecorder = null;
                        Logger.i_MrFu("mediaRecorder=null");
                        e.printStackTrace();

                    }

                }

            }
        }

        /**
         * 停止录音
         */
        public synchronized boolean stop() {
            // Synchronized with getAmplitude, so the record thread never samples a recorder while
            // it is being released. Any exception, including a null recorder after a failed start
            // or an earlier stop, releases what remains and shows the permission toast.
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                return true;
            } catch (Exception e) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                mediaRecorder = null;
                showPermissionToast();
                e.printStackTrace();
            }

            return false;
        }

        public synchronized double getAmplitude() {
            // Returns 0 once the recorder is gone, which selects the lowest volume image.
            if (mediaRecorder != null) {
                return (mediaRecorder.getMaxAmplitude());
            } else {
                return 0;
            }

        }
    }

}
