/*
 * A full-width "more" menu for a user's home page, with follow, share, report, blacklist and
 * cancel entries. After construction, callers configure it with setParams and setMineHome.
 * setParams decides whether the follow entry shows, labels the blacklist entry by its current
 * state and stores the listener. setMineHome hides report and blacklist on one's own page. Follow
 * and blacklist are passed to the listener, share and report are handled here with the stored
 * profile, and every tap closes the menu.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;

import java.util.List;

/**
 * 主页"更多"对话框
 */
public class HomeWallMoreDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Set only by setParams. It may be null, in which case follow and blacklist taps just close
     * the menu.
     */
    private HomeWallMoreListener listener;
    /**
     * Its nsId and avatar feed the share and report entries, so it must be non-null before either
     * is tapped.
     */
    private UserProfileItemNvShen userProfile;

    public interface HomeWallMoreListener {
        public void onFollow();

        public void onBlackList();
    }

    public HomeWallMoreDialog(Context context, UserProfileItemNvShen userProfile) {
        super(context, R.style.Theme_UserDialog);
        getWindow().setWindowAnimations(R.style.DialogEnterStyle);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.homewall_moredialog);

        // 宽度充满屏幕
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        this.context = context;
        this.userProfile = userProfile;
        setupListeners();
    }

    public void setParams(boolean followed, boolean blacked,
                          HomeWallMoreListener listener) {
        // Follow is shown when followed is true and removed from the layout (GONE) otherwise.
        findViewById(R.id.followme).setVisibility(followed ? View.VISIBLE : View.GONE);
        String str;
        // blacked true gives the remove-from-blacklist text and false the add text. The listener's
        // onBlackList is called either way.
        if (blacked)
            str = this.context.getString(R.string.remove_blacklist2);
        else
            str = this.context.getString(R.string.add_blacklist2);
        TextView bltv = (TextView) findViewById(R.id.addblacklist);
        bltv.setText(str);
        this.listener = listener;
    }

    public void setMineHome(boolean isMineHome) {
        // Report and blacklist are toggled together: both are hidden when isMineHome is true and
        // both are shown otherwise.
        findViewById(R.id.report).setVisibility(isMineHome ? View.GONE : View.VISIBLE);
        findViewById(R.id.addblacklist).setVisibility(!isMineHome ? View.VISIBLE : View.GONE);
    }

    private void setupListeners() {
        // A touch on the root outside the tools panel dismisses the menu.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });

        // The panel consumes its touches so they never reach the root listener.
        findViewById(R.id.tools).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
        findViewById(R.id.addblacklist).setOnClickListener(this);
        findViewById(R.id.followme).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 关注我
            case R.id.followme:
                if (this.listener != null)
                    this.listener.onFollow();
                break;
            // 分享至
            case R.id.share:
                // The share URL is prepared from the profile's id and avatar, with two empty
                // strings for the other arguments.
                SocialShareManager.get().initShareUrl(userProfile.nsId, "", "", userProfile.avatar);
                List<SocialShareModel> list = SocialShareManager.get().getSocialList();
                // An empty list starts an asynchronous fetch instead, and this tap opens no share
                // dialog.
                if (list.size() > 0) {
                    SocialShareDialog socialShareDialog = new SocialShareDialog(context);
                    socialShareDialog.setSocialContent(list);
                    socialShareDialog.show();
                } else {
                    SocialShareManager.get().reuqestAsync();

                }
                // Logged on every share tap, whichever branch ran.
                Analytics.onEvent(context, "ns_e_xhh_homewall_share");
                break;
            // 拉黑
            case R.id.addblacklist:
                if (this.listener != null)
                    this.listener.onBlackList();
                break;
            // 举报
            case R.id.report:
                // The report dialog is shown before this menu is dismissed below, so it stays open
                // on its own.
                ReportDialog dialog = new ReportDialog(context, userProfile.nsId);
                dialog.show();
                break;
        }

        // Runs for every entry, including cancel, after the chosen action.
        super.dismiss();
    }
}
