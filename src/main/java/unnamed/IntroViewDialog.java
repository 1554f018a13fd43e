/*
 * A dialog that plays an intro recording in a ProgressVideoView and offers a button to record a
 * new one. Both play methods hand a RingModel to the view, start playback and show the dialog. The
 * overridden dismiss stops playback before closing. The re-record button opens the recorder screen
 * with uploadIntro set to true, and any click then closes the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;

public class IntroViewDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    protected ProgressVideoView videoView;
    private Button rerecordButton;
    /**
     * Set only by play(RingModel); play(String, boolean) builds a local model and leaves this
     * field unchanged.
     */
    protected RingModel ring;

    @SuppressLint("InflateParams")
    public IntroViewDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        View view = this.getLayoutInflater().cloneInContext(context)
                .inflate(R.layout.introview_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        this.context = context;

        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        rerecordButton = (Button) findViewById(R.id.btn_rerecord);
        rerecordButton.setOnClickListener(this);

        videoView.BringZOrderToTop();

        adjustWidth();
    }

    private void adjustWidth() {
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is 40 pixels narrower than the display, for example 1040 pixels on a
        // 1080-pixel display.
        lp.width = display.getWidth() - 40;
        getWindow().setAttributes(lp);
    }

    public void play(RingModel ring) {
        this.ring = ring;
        videoView.play(ring);
        show();
    }

    public void play(String pathName, boolean isAudio) {

        RingModel ring = new RingModel();
        ring.ringUrl = pathName;
        ring.ringCover = "";
        // "1" marks audio and "0" marks video. The cover is left empty.
        ring.ringType = isAudio ? "1" : "0";
        // An empty path, or one not starting with "http" such as a file path, uses the
        // three-argument play with both flags true. Paths starting with "http" or "https" use the
        // plain play.
        if (TextUtils.isEmpty(ring.ringUrl) || !ring.ringUrl.startsWith("http")) {
            videoView.play(ring, true, true);
        } else {
            videoView.play(ring);
        }

        show();
    }

    @Override
    public void dismiss() {
        // Only a showing dialog stops playback and closes, so a second dismiss call does nothing.
        if (isShowing()) {
            videoView.stop();
            super.dismiss();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rerecord:
                openRecorder();
                break;
        }

        // Runs after every click, after openRecorder for the re-record button.
        dismiss();
    }

    private void openRecorder() {
        Intent intent = new Intent(context, MediaRecordActivity.class);
        intent.putExtra("uploadIntro", true);
        context.startActivity(intent);
    }
}
