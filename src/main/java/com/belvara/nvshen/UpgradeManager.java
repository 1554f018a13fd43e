/*
 * Downloads an update package and launches the system installer for it. Progress appears in a
 * dialog over the top Activity for a required upgrade, or in a notification otherwise. downloadApk
 * records which mode applies in requireUpgrade, sets up the matching display and starts the
 * request with this object as the progress callback; progressPublish, requestFinished and
 * requestFailed then update or close that display. Before installing, the downloaded archive must
 * carry this app's package name and the same signature set as the installed app; otherwise only a
 * failure toast appears.
 */
package com.belvara.nvshen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvara.nvshen.activity.MainTabActivity;

import java.io.File;
import java.util.Arrays;

import unnamed.DialogUtils;
import unnamed.KeyboardUtils2;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.StringProgressCallback;

/**
 * 客户端升级管理
 */
public class UpgradeManager implements StringProgressCallback {

    /**
     * Fixed id, so every notify call updates the same notification.
     */
    private static final int NOTIFICATION_ID = 0x123;
    private static UpgradeManager instance;
    private ProgressDialog progressDialog;
    /**
     * Set by the last downloadApk call; decides whether progress goes to the dialog or to the
     * notification.
     */
    private boolean requireUpgrade;
    private Notification notification = null;
    private NotificationManager notificationManager;

    private UpgradeManager() {

    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * 下载最新安装包。
     */
    public void downloadApk(String url, boolean isRequire) {
        // requireUpgrade is updated even when url is empty and nothing is downloaded.
        this.requireUpgrade = isRequire;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isRequire) {
            // If no Activity is on top, no dialog is shown and progress for a required upgrade is
            // dropped.
            Activity activity = KeyboardUtils2.getStackTopActivity();
            if (activity != null) {
                progressDialog = DialogUtils.showUpgradeProgressDialog(activity);
            }
        } else {
            Context context = AppApplication.getInstance();
            notification =
                    new Notification(R.drawable.ic_launcher, "开始下载升级包..",
                            System.currentTimeMillis());
            notification.contentView =
                    new RemoteViews(AppApplication.getInstance().getPackageName(),
                            R.layout.download_version);
            Intent intent = new Intent(context, MainTabActivity.class);
            // Tapping the notification opens MainTabActivity.
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            notificationManager = (NotificationManager) AppApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        RequestManager.getInstance().requestGetWithProgress(url, this);
    }

    /**
     * 安装下载好的安装包
     */
    private void installApk(String pathName) {
        File file = new File(pathName);
        if (file.exists()) {
            // A missing file is skipped without any message; a file that fails the package check
            // shows a failure toast instead of starting the installer.
            if (!isSignedLikeInstalledApp(file)) {
                Toast.makeText(AppApplication.getInstance(), "下载安装包失败..", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the installer is started from the application context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            AppApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * 安装包须与当前应用同包名且签名一致
     */
    private boolean isSignedLikeInstalledApp(File file) {
        try {
            Context context = AppApplication.getInstance();
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || installed == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] a = archive.signatures;
            Signature[] b = installed.signatures;
            // Signature arrays must be non-empty and equally long. Comparing them as sets then
            // ignores order, so [X, Y] matches [Y, X], while [X, X] against [X, Y] fails because
            // the sets {X} and {X, Y} differ.
            if (a == null || b == null || a.length == 0 || a.length != b.length) {
                return false;
            }
            return new java.util.HashSet<Signature>(Arrays.asList(a))
                    .equals(new java.util.HashSet<Signature>(Arrays.asList(b)));
        } catch (Exception e) {
            // Any exception, such as a failed package lookup, counts as a mismatch.
            return false;
        }
    }

    @Override
    public void requestFinished(String url, String pathName) {
        // The dialog is closed before installing; the notification is left as it is.
        dismissProgressDialog();
        installApk(pathName);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so later progress callbacks cannot reach a dismissed dialog.
        progressDialog = null;
    }

    @Override
    public void requestFailed(String url, String errorStr) {
        dismissProgressDialog();
        Toast.makeText(AppApplication.getInstance(), "下载安装包失败..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void progressPublish(String url, int progress) {
        Logger.d("kop", "progress = " + progress);
        if (!requireUpgrade) {
            // Progress is treated as a percentage out of 100; at 100 the status text switches to
            // the finished message.
            notification.contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
            notification.contentView.setTextViewText(R.id.text, progress + "%");
            if (progress == 100)
                notification.contentView.setTextViewText(R.id.text_progress, "下载完成");
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }
}
