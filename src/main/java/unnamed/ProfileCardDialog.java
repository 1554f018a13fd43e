/*
 * A profile card dialog that shows a user's avatar, nickname, gender icon and level, plus either
 * an intro recording or a large picture. play fills the views and picks the media in this order:
 * audio intro, video intro, HD avatar, then avatar. The dialog is shown only if one of these is
 * present. Tapping the user area opens that user's home page, and tapping the message text opens a
 * chat; either tap then closes the dialog. dismiss stops playback first, and onClick relies on the
 * profile stored by play.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.SquareImageView;
import com.belvara.nvshen.view.UserLevel;

public class ProfileCardDialog extends Dialog implements View.OnClickListener {
    protected Context context;
    private SquareImageView avatarBgView;
    private ProgressVideoView videoView;
    private RoundImageView userCoverView;
    private TextView nickView;
    private ImageView genderView;
    private UserLevel levelView;
    private TextView goSecretView;
    /**
     * Set by play. onClick reads its nsId, nick and avatar to fill the intents it starts.
     */
    private UserProfileItemNvShen profile;

    @SuppressLint("InflateParams")
    public ProfileCardDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        View view = this.getLayoutInflater().cloneInContext(context)
                .inflate(R.layout.cardview_dialog, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        this.context = context;

        avatarBgView = (SquareImageView) findViewById(R.id.avator_bg);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        userCoverView = (RoundImageView) findViewById(R.id.user_cover);
        findViewById(R.id.user).setOnClickListener(this);

        nickView = (TextView) findViewById(R.id.nick);
        genderView = (ImageView) findViewById(R.id.gender);
        levelView = (UserLevel) findViewById(R.id.level);
        goSecretView = (TextView) findViewById(R.id.gosecret);

        videoView.BringZOrderToTop();

        adjustWidth();
    }

    private void adjustWidth() {
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is 40 pixels narrower than the display, for example 680 pixels on a 720-pixel
        // display.
        lp.width = display.getWidth() - 40;
        getWindow().setAttributes(lp);
    }

    public void hideUserProfile() {
        // Removes the userlayout view from the layout through GONE; nothing in this dialog shows
        // it again.
        findViewById(R.id.userlayout).setVisibility(View.GONE);
    }

    public void play(UserProfileItemNvShen userProfile) {
        this.profile = userProfile;
        Drawable drawable = BitmapUtils.getDrawable(context,
                R.drawable.default_avatar);
        // default_avatar is passed as the default image for the round avatar view.
        userCoverView.loadImage(userProfile.avatar, drawable);

        nickView.setText(userProfile.nick);

        goSecretView.setText(R.string.mine_message);
        // The message entry gets its listener here and not in the constructor, so it responds only
        // after play has run.
        goSecretView.setOnClickListener(this);

        // Only an exact "m" sets the male icon. Any other value leaves the gender view's current
        // image, including one set by an earlier play.
        if (userProfile.gender.equals("m"))
            genderView.setImageResource(R.drawable.setting_male);

        levelView.setLevel(userProfile.level);

        // Branch order sets priority. A profile with both audioIntro and avatarHD plays the audio
        // and hides the picture. If all four fields count as null for StringUtils.isNull, the
        // dialog is not shown.
        if (!StringUtils.isNull(userProfile.audioIntro)) {
            avatarBgView.setVisibility(View.GONE);

            RingModel ring = new RingModel();
            // Type "1" plays audio, with no cover set.
            ring.ringType = "1";
            ring.ringUrl = userProfile.audioIntro;
            videoView.play(ring);
            show();
        } else if (!StringUtils.isNull(userProfile.videoIntro)) {
            avatarBgView.setVisibility(View.GONE);

            RingModel ring = new RingModel();
            // Type "0" plays video, with the avatar as its cover.
            ring.ringType = "0";
            ring.ringUrl = userProfile.videoIntro;
            ring.ringCover = userProfile.avatar;
            videoView.play(ring);
            show();
        } else if (!StringUtils.isNull(userProfile.avatarHD)) {
            // The picture branches hide the video view and load into the square background view,
            // with ringcover_bg as the default.
            videoView.setVisibility(View.GONE);

            Drawable defaultDrawable = context.getResources().getDrawable(
                    R.drawable.ringcover_bg);
            avatarBgView.loadImage(userProfile.avatarHD, defaultDrawable);
            show();
        } else if (!StringUtils.isNull(userProfile.avatar)) {
            videoView.setVisibility(View.GONE);

            Drawable defaultDrawable = context.getResources().getDrawable(
                    R.drawable.ringcover_bg);
            avatarBgView.loadImage(userProfile.avatar, defaultDrawable);
            show();
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog stops playback and closes, so repeated calls do nothing.
        if (isShowing()) {
            videoView.stop();
            super.dismiss();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user:
                Intent intent = new Intent(context, HomeWallActivity.class);
                // The home page receives the user's id under the key "userId".
                intent.putExtra("userId", profile.nsId);
                context.startActivity(intent);
                break;
            case R.id.gosecret:
                intent = new Intent(context, MessageActivity.class);
                intent.putExtra("targetId", profile.nsId);
                intent.putExtra("targetName", profile.nick);
                intent.putExtra("targetIcon", profile.avatar);
                context.startActivity(intent);
                Analytics.onEvent(context, "ns_e_videoview_gosecret");
                break;
        }

        // Runs after every handled click, once the chosen screen has been started.
        dismiss();
    }
}
