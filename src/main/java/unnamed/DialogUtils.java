package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.UpgradeManager;
import com.belvara.nvshen.model.UpdateModel;

import org.json.JSONObject;

/**
 * The app's dialogs: one progress dialog at a time, alert dialogs built with
 * AlertDialogController, toasts and the upgrade prompt.
 */
public class DialogUtils {

    /**
     * Set when the last checkUpdate reply demanded the upgrade. MainTabActivity clears it on
     * create; a forced prompt can't be cancelled and comes back on every resume.
     */
    public static boolean upgradeForced;

    private static LoadingDialog loadingDialog;
    private static Dialog shownDialog;
    private static Dialog upgradeDialog;
    private static boolean upgradePrompted;

    public static void launchDialogProgress(Activity activity) {
        cancelDialogProgress();
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
    }

    public static void cancelDialogProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the dialog opened by showDialog.
     */
    public static void dismissDialogNow() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        shownDialog = null;
    }

    public static Context getDialogContext(Activity activity) {
        return new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
    }

    public static AlertDialog.Builder createAlertBuilder(Activity activity) {
        return new AlertDialog.Builder(getDialogContext(activity));
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** One button. */
    public static void showAlertDialog(Activity activity, String title, String message, String button,
                                       DialogInterface.OnClickListener listener) {
        show(activity, title, message, null, button, null, listener);
    }

    public static void showAlertDialog(Activity activity, int title, int message, int button,
                                       DialogInterface.OnClickListener listener) {
        showAlertDialog1(activity, title, message, button, listener);
    }

    /** Two buttons: the first text and listener are the left (cancel) one, the second the right. */
    public static void showAlertDialog(Context context, String title, String message, String leftText,
                                       String rightText, DialogInterface.OnClickListener leftListener,
                                       DialogInterface.OnClickListener rightListener) {
        show(context, title, message, leftText, rightText, leftListener, rightListener);
    }

    public static void showAlertDialog(Activity activity, int title, int message, int leftText, int rightText,
                                       DialogInterface.OnClickListener leftListener,
                                       DialogInterface.OnClickListener rightListener) {
        showAlertDialog1(activity, title, message, leftText, rightText, leftListener, rightListener);
    }

    public static void showAlertDialog1(Context context, int title, int message, int button,
                                        DialogInterface.OnClickListener listener) {
        show(context, context.getString(title), context.getString(message), null, context.getString(button),
                null, listener);
    }

    public static void showAlertDialog1(Context context, int title, int message, int leftText, int rightText,
                                        DialogInterface.OnClickListener leftListener,
                                        DialogInterface.OnClickListener rightListener) {
        show(context, context.getString(title), context.getString(message), context.getString(leftText),
                context.getString(rightText), leftListener, rightListener);
    }

    /**
     * An alert whose body lists one icon with its text per row.
     */
    public static void showAlertDialogForIconDialog(Context context, int[] icons, String[] texts, String title,
                                                    String leftText, String rightText,
                                                    DialogInterface.OnClickListener leftListener,
                                                    DialogInterface.OnClickListener rightListener) {
        int pad = (int) (context.getResources().getDisplayMetrics().density * 10);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < icons.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, pad / 2, 0, pad / 2);
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[i]);
            TextView text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            text.setText(texts[i]);
            row.addView(icon);
            row.addView(text);
            body.addView(row);
        }
        new AlertDialogController.Builder(context).setTitle(title).setView(body)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener).show();
    }

    /**
     * A one-button dialog with an icon beside the title; dismissDialogNow closes it.
     */
    public static void showDialog(Activity activity, String title, String message, int icon,
                                  View.OnClickListener listener) {
        dismissDialogNow();
        Dialog dialog = new Dialog(activity, R.style.Theme_UserDialog);
        dialog.setContentView(R.layout.dialog_alert);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        titleView.setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        dialog.findViewById(R.id.left_button).setVisibility(View.GONE);
        dialog.findViewById(R.id.dialog_split_v).setVisibility(View.GONE);
        TextView button = (TextView) dialog.findViewById(R.id.right_button);
        button.setText("确定");
        button.setOnClickListener(listener);
        shownDialog = dialog;
        dialog.show();
    }

    /**
     * Shown after a task is done: the title and the coins it earned.
     */
    public static void showMissionCompletedDialog(Context context, String title, String nb) {
        final Dialog dialog = new Dialog(context, R.style.Theme_UserDialog);
        dialog.setContentView(R.layout.dialog_mission_completed);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.desc)).setText("获得 " + nb + " 女神币");
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void show(Context context, String title, String message, String leftText, String rightText,
                             DialogInterface.OnClickListener leftListener,
                             DialogInterface.OnClickListener rightListener) {
        AlertDialogController.Builder builder = new AlertDialogController.Builder(context)
                .setTitle(title).setMessage(message).setPositiveButton(rightText, rightListener);
        if (leftText != null) {
            builder.setNegativeButton(leftText, leftListener);
        }
        builder.show();
    }

    /**
     * Asks the server for the latest version and, when there is one, offers it on the top
     * activity. fromUser is true when the user asked (Setting); otherwise (MainTab.onResume) an
     * optional upgrade is offered once per run and a forced one on every resume.
     */
    public static void showUpgradeAlertDialog(final boolean fromUser) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            return;
        }
        if (!fromUser && upgradePrompted && !upgradeForced) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("operationType", "checkUpdate");
        RequestManager.getInstance().requestPost(params, new JsonRequestCallback() {
            @Override
            public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
                if (!"yes".equalsIgnoreCase(JsonUtils.getString(jsonObject, "hasNewVersion"))) {
                    return;
                }
                upgradeForced = "yes".equalsIgnoreCase(JsonUtils.getString(jsonObject, "forceUpdate"));
                Activity activity = KeyboardUtils2.getStackTopActivity();
                if (activity != null && (upgradeDialog == null || !upgradeDialog.isShowing())) {
                    upgradePrompted = true;
                    showUpgradePrompt(activity, new UpdateModel(jsonObject));
                }
            }

            @Override
            public void requestFailed(RequestParams requestParams, String errorStr) {
            }
        });
    }

    private static void showUpgradePrompt(Activity activity, final UpdateModel update) {
        AlertDialogController.Builder builder = new AlertDialogController.Builder(activity)
                .setTitle("发现新版本 " + update.updateVersion).setMessage(update.updateTitle)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpgradeManager.getInstance().downloadApk(update.updateUrl, upgradeForced);
                    }
                });
        if (!upgradeForced) {
            builder.setNegativeButton("以后再说", null);
            builder.setCancelable(true);
        }
        upgradeDialog = builder.show();
    }

    /**
     * The non-cancelable progress of a forced upgrade download, 0–100.
     */
    public static ProgressDialog showUpgradeProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setMessage("正在下载新版本...");
        dialog.show();
        return dialog;
    }
}
