package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

/**
 * Plays one ring: its cover and creator are shown while a MediaPlayer plays the cached file or,
 * without one, the ring's URL. Dismissing stops the sound. The gosecret button opens the
 * creator's home; subclasses may give it another job.
 */
public class BaseDialog extends Dialog implements MediaPlayer.OnPreparedListener {

    protected Context context;
    private MediaPlayer player;
    private RingModel ring;

    public BaseDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        setContentView(R.layout.videoview_dialog);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.gosecret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ring != null && !TextUtils.isEmpty(ring.ringGeneratorUserId)) {
                    Intent intent = new Intent(BaseDialog.this.context, HomeWallActivity.class);
                    intent.putExtra("userId", ring.ringGeneratorUserId);
                    BaseDialog.this.context.startActivity(intent);
                }
                dismiss();
            }
        });
    }

    public void play(RingModel ring) {
        this.ring = ring;
        ((ImageViewEx) findViewById(R.id.avator_bg)).loadImage(ring.ringCover);
        ((ImageViewEx) findViewById(R.id.user_cover)).loadImage(ring.ringGeneratorIcon);
        ((TextView) findViewById(R.id.nick)).setText(ring.ringGeneratorNick);
        stopPlayer();
        String path = CacheManager.cachePathForKey(ring.ringUrl);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(TextUtils.isEmpty(path) ? ring.ringUrl : path);
            player.prepareAsync();
        } catch (Exception e) {
            stopPlayer();
        }
        show();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void dismiss() {
        stopPlayer();
        super.dismiss();
    }
}
