package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MineBelongMeActivity;
import com.belvara.nvshen.activity.MineEventsActivity;
import com.belvara.nvshen.activity.MineReleaseActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.activity.SessionActivity;
import com.belvara.nvshen.model.CurrentUser;

import java.util.Observable;
import java.util.Observer;

public class PushHandler {

    public static final int NOTIFICATION_ID = 1;

    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * 解析推送内容来打开具体内容
     *
     * @param content schema:content
     */
    public void gotoPage(Context context, String content) {
        if (TextUtils.isEmpty(content)) return;

        Analytics.onEvent(context, "ns_e_push_c", content);
        int pos = content.indexOf(':');
        if (pos > 0) {
            String schema = content.substring(0, pos);
            String reallyContent = content.substring(pos + 1);
            if (!TextUtils.isEmpty(reallyContent)) {
                CurrentUser user = AppApplication.getInstance().getCurrentUser();
                if (user == null) {
                    PushObserver observer = new PushObserver(context, schema, reallyContent);
                    LoginObservable.get().addObserver(observer);
                    Intent gotoLogin = new Intent(context, LoginActivity.class);
                    gotoLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gotoLogin);
                } else {
                    if (!KeyboardUtils2.isAppForeground()) {
                        Intent gotoMainTab = new Intent(context, MainTabActivity.class);
                        gotoMainTab.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(gotoMainTab);
                    }

                    dispatchSchema(context, schema, reallyContent);
                }
            }
        }
    }

    /**
     * 根据推送Schem来打开特定页面
     */
    private void dispatchSchema(Context context, String schema, String content) {
        if (schema.equalsIgnoreCase("sjump")) {
            openPage(context, content);
        } else if (schema.equalsIgnoreCase("rid")) {
            openRingDetail(context, content);
        } else if (schema.equalsIgnoreCase("mid")) {
            openHomeWall(context, content);
        } else if (schema.equalsIgnoreCase("al")) {
            openUrlInBrowser(context, content);
        } else if (schema.equalsIgnoreCase("wl")) {
            openLinkActivity(context, content);
        }
    }

    /**
     * sjump打开特定页面
     */
    private void openPage(Context context, String content) {
        if (content.equalsIgnoreCase("feeds")) {        //通知中心
            Intent in = new Intent(context, MineEventsActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (content.equalsIgnoreCase("balance")) {   //充值中心
            Intent in = new Intent(context, MoneyExchangeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (content.equalsIgnoreCase("pub")) {   //发布列表页
            Intent in = new Intent(context, MineReleaseActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (content.equalsIgnoreCase("nearby")) {   //附近的人
            Intent in = new Intent(context, NearByActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (content.equalsIgnoreCase("sms")) {   //消息列表页
            Intent in = new Intent(context, SessionActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        } else if (content.equalsIgnoreCase("belongs") || content.equalsIgnoreCase("order")) {   //归属给我的铃声
            Intent in = new Intent(context, MineBelongMeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    /**
     * rid打开铃声详情页
     */
    private void openRingDetail(Context context, String content) {
        Intent in = new Intent(context, RingDetailActivity.class);
        in.putExtra("ringId", content);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);

        BufferRingPool.get().requestUnlockRing(content);
    }

    /**
     * mid打开用户主页
     */
    private void openHomeWall(Context context, String content) {
        Intent in = new Intent(context, HomeWallActivity.class);
        in.putExtra("userId", content);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    /**
     * al在系统浏览器中打开URL
     */
    private void openUrlInBrowser(Context context, String content) {
        if (content.startsWith("http")) {
            Uri uri = Uri.parse(content);
            Intent in = new Intent(Intent.ACTION_VIEW, uri);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    /**
     * wl用应用内WEB打开URL
     */
    private void openLinkActivity(Context context, String content) {
        if (content.startsWith("http")) {
            Intent in = new Intent(context, LinkActivity.class);
            in.putExtra("url", content);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    /**
     * 消息透传
     */
    public void doTransmissionTemplate(Context context, String content) {
        int pos = content.indexOf(':');
        if (pos > 0) {
            String schema = content.substring(0, pos);
            String reallyContent = content.substring(pos + 1);
            if (!TextUtils.isEmpty(content)) {
                CurrentUser user = AppApplication.getInstance().getCurrentUser();
                if (user == null) {
                    PushObserver observer = new PushObserver(context, schema, reallyContent);
                    LoginObservable.get().addObserver(observer);
                    Intent gotoLogin = new Intent(context, LoginActivity.class);
                    gotoLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(gotoLogin);
                } else {
                    if (schema.equals("messagepush")) {
                        showMessagePushNotification(context, reallyContent);
                    }
                }
            }
        }
    }

    /**
     * 显示消息推送通知
     */
    private void showMessagePushNotification(Context context, String reallyContent) {
        int pushCount = AppPreferences.getMsgPushCount(context);
        pushCount ++;

        String text = "[" + pushCount + "条]" + reallyContent;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = text;
        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 夜间(23:00-08:00)不响铃不振动
        if ((!DateUtil.isRangeTime(23 * 60, 24 * 60)) && (!DateUtil.isRangeTime(0 * 60, 480))){
            notification.defaults = Notification.DEFAULT_SOUND  | Notification.DEFAULT_VIBRATE;
        }

        Intent intent;
        if (!KeyboardUtils2.isAppForeground()) {
            Logger.i_MrFu("不在前台");
            intent = new Intent(context, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isMessagePush", true);
        }else {
            intent = new Intent(context, SessionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PendingIntent pi = PendingIntent
                .getActivity(context, 0, intent, 0);


        notification.setLatestEventInfo(context, "女神叫你起床", text, pi);
        notificationManager.notify(NOTIFICATION_ID, notification); // 通知信息
        AppPreferences.saveMsgPushCount(context, pushCount);
    }

    class PushObserver implements Observer {

        private Context context;
        private String schema;
        private String content;

        PushObserver(Context context, String schema, String content) {
            this.context = context;
            this.schema = schema;
            this.content = content;
        }

        @Override
        public void update(Observable observable, Object o) {
            LoginObservable.get().deleteObserver(this);
            PushHandler pushHandler = new PushHandler();
            if (schema.equals("messagepush")) {
                pushHandler.showMessagePushNotification(context, content);
            } else {
                pushHandler.dispatchSchema(context, schema, content);
            }
        }
    }

}
