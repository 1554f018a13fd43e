/*
 * Shows another user's profile in a full-width dialog with three actions: open a message screen,
 * open that user's home wall, or ask the server for permission to wake them up. The constructor
 * binds the views, hides the wake-up button when the profile is the current user's, widens the
 * window and fills in the profile. The avatar arrives through an image listener that posts to a
 * Handler, which sets a blurred copy as the background. A wake-up click shows a progress indicator
 * and posts a request with this dialog as the callback. A success sends a ring through
 * NearByActivity, and a failure shows a toast chosen by status code and gender.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.model.MasterProfile;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import org.json.JSONObject;

public class UserWakeupDialog extends Dialog implements View.OnClickListener, JsonRequestCallback {

    private Context context;
    private ImageViewEx avatarBgView;
    private ImageViewEx avatarView;
    private TextView nickNameView;
    private ImageView genderView;
    private UserLevel levelView;
    private Button privateHomeButton;
    private Button msgButton;
    private Button alarmButton;

    /**
     * Supplies every id, nickname, icon and gender used by the bindings, the click intents and
     * both request callbacks.
     */
    private MasterProfile profile;

    public UserWakeupDialog(Context context, MasterProfile profile) {
        super(context, R.style.Theme_UserDialog);

        setContentView(R.layout.wakeupme_dialog);
        setCanceledOnTouchOutside(true);

        this.context = context;
        this.profile = profile;

        avatarBgView = (ImageViewEx) findViewById(R.id.avator_bg);
        avatarView = (ImageViewEx) findViewById(R.id.avatar);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        genderView = (ImageView) findViewById(R.id.gender);
        levelView = (UserLevel) findViewById(R.id.level);

        privateHomeButton = (Button) findViewById(R.id.goprivatehome);
        msgButton = (Button) findViewById(R.id.msg);
        alarmButton = (Button) findViewById(R.id.alarmhe);
        privateHomeButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        // The button is hidden when the profile's masterId equals the current user's nsId.
        // INVISIBLE rather than GONE keeps its space in the layout.
        if (this.profile!=null && this.profile.masterId.equals(AppApplication.getInstance().getCurrentUser().nsId)) {
            alarmButton.setVisibility(View.INVISIBLE);
        } else {
            alarmButton.setVisibility(View.VISIBLE);
        }

        // Stretches the window to the default display's width. setAttributes must be called for
        // the changed layout params to take effect.
        adjustDialogWidth();
        bindProfile(profile);
    }

    /**
     * 绑定用户信息
     */
    private void bindProfile(MasterProfile profile) {
        ImageLoader.ImageRequest request = new ImageLoader.ImageRequest(profile.masterIcon);
        // The result comes back through imageLoadListener, which posts to handler. So the view
        // updates run on the handler's thread, whatever thread delivers the callback.
        ImageLoader.get().loadImageSync(request, imageLoadListener);

        nickNameView.setText(StringUtils.trim(profile.masterNick));
        // Only "f" in any letter case picks the female icon and wake-up caption. Every other
        // value, including an empty string, picks the male ones.
        if (profile.masterGender.equalsIgnoreCase("f")) {
            genderView.setImageResource(R.drawable.setting_female);
            alarmButton.setText(R.string.clock_rise_female);
        } else {
            genderView.setImageResource(R.drawable.setting_male);
            alarmButton.setText(R.string.clock_rise_male);
        }
        levelView.setLevel(profile.masterLevel);
    }
    ImageLoader.ImageLoadListener imageLoadListener = new ImageLoader.ImageLoadListener() {

        @Override
        public void onSuccess(ImageLoader.ImageRequest request, final Bitmap bitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The blurred copy fills the background view, and the unblurred bitmap goes
                    // into the avatar view.
                    Bitmap newImg = BlurUtils.fastblur(bitmap, 4);
                    avatarBgView.setImageBitmap(newImg);
                    avatarView.setImageBitmap(bitmap);
                }
            });
        }

        // On failure both image views keep whatever the layout gave them.
        @Override
        public void onFailure(ImageLoader.ImageRequest request, ImageLoader.ImageLoadError error) {
            //DO NOTHING
        }
    };

    /**
     * A no-argument Handler attaches to the Looper of the thread that builds the dialog, so posted
     * work runs there.
     */
    Handler handler = new Handler() {
    };

    private void adjustDialogWidth() {
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();//设置宽度
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg:
                Intent intent = new Intent(context, MessageActivity.class);
                intent.putExtra("targetId", profile.masterId);
                intent.putExtra("targetName", profile.masterNick);
                intent.putExtra("targetIcon", profile.masterIcon);
                intent.putExtra("pollInterval", "10");
                context.startActivity(intent);
                // The dialog closes after the activity is launched, and the analytics event that
                // follows still uses the stored context.
                dismiss();
                Analytics.onEvent(context, "ns_e_clock_wakeup", "go_message");
                break;

            case R.id.goprivatehome:
                Intent privateHome = new Intent(context, HomeWallActivity.class);
                privateHome.putExtra("userId", profile.masterId);
                privateHome.putExtra("userName", profile.masterNick);
                context.startActivity(privateHome);
                dismiss();
                Analytics.onEvent(context, "ns_e_clock_wakeup", "go_head");
                break;
            case R.id.alarmhe:
                // The cast requires the dialog to have been created with an Activity context.
                DialogUtils.launchDialogProgress((Activity) context);
                RequestParams requestParams = new RequestParams();
                requestParams.put("operationType", "wakeupSomebodyPermission");
                requestParams.put("masterId", profile.masterId);
                RequestManager.getInstance().requestPost(requestParams, this);
                // The dialog closes right away, but it stays the request's callback. The progress
                // indicator remains until requestFinished or requestFailed cancels it.
                dismiss();

                Analytics.onEvent(context, "ns_e_clock_wakeup", "wakeup_she");
                break;
            default:
                break;
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // The progress indicator is cancelled before the operation type is checked, so it closes
        // for any response.
        DialogUtils.cancelDialogProgress();
        String oprationType = (String) requestParams.get("operationType");
        if ("wakeupSomebodyPermission".equals(oprationType)) {
            // Passes whether the target is female, the literal "df", and the masterId read back
            // from the request params rather than from the profile.
            NearByActivity.muchSendRing(context, ClockActivity.class, profile.masterGender.equalsIgnoreCase("f"), "df", (String) requestParams.get("masterId"));
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        String oprationType = (String) requestParams.get("operationType");
        if ("wakeupSomebodyPermission".equals(oprationType)) {

            // The status and memo are read from the request params, not from errorStr.
            String resultStatus = (String) requestParams.get("resultStatus");
            String memo = (String) requestParams.get("memo");
            Logger.info(memo);
            // Statuses 400 and 401 each pick a female or male message, and 406 shows a fixed
            // message for longer. Any other status shows nothing.
            if ("400".equals(resultStatus)) {
                Toast.makeText(context, profile.masterGender.equalsIgnoreCase("f") ? context.getResources().getString(R.string.hasalarmhe_female) : context.getResources()
                        .getString(R.string.hasalarmhe_male), Toast.LENGTH_SHORT).show();
            } else if ("401".equals(resultStatus)) {
                Toast.makeText(context, profile.masterGender.equalsIgnoreCase("f") ? context.getResources().getString(R.string.hasalarmfull_female) : context.getResources()
                        .getString(R.string.hasalarmfull_male), Toast.LENGTH_SHORT).show();

            } else if ("406".equals(resultStatus)) {
                Toast.makeText(context, "您暂时不能叫对方起床.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
