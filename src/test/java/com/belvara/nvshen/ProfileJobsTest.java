package com.belvara.nvshen;

import static com.belvara.nvshen.AppHarness.click;
import static com.belvara.nvshen.AppHarness.clickInDialog;
import static com.belvara.nvshen.AppHarness.idleUntil;
import static com.belvara.nvshen.AppHarness.newUser;
import static com.belvara.nvshen.AppHarness.next;
import static com.belvara.nvshen.AppHarness.returnResult;
import static com.belvara.nvshen.AppHarness.settle;
import static com.belvara.nvshen.AppHarness.signIn;
import static com.belvara.nvshen.AppHarness.tab;
import static com.belvara.nvshen.AppHarness.text;
import static com.belvara.nvshen.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.belvara.nvshen.activity.ChangeNickNameActivity;
import com.belvara.nvshen.activity.CropperActivity;
import com.belvara.nvshen.activity.CurrentUserInfoActivity;
import com.belvara.nvshen.activity.MainTabActivity;
import com.belvara.nvshen.activity.MediaEditActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.activity.MineActivity;
import com.belvara.nvshen.activity.MineAddressActivity;
import com.belvara.nvshen.activity.MineSchoolActivity;
import com.belvara.nvshen.activity.BindMobileActivity;
import com.belvara.nvshen.activity.SignReleaseActivity;
import com.belvara.nvshen.activity.UpdateGenderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiFailure;
import server.BackendServer;
import server.User;

/** Editing my profile from the Mine tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private BackendServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        user = newUser(server, "13800138001", "小明");
        user.gender = "m";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void editedProfileIsKeptAndShowsOnMine() throws Exception {
        MainTabActivity main = signIn("13800138001", "secret1");
        MineActivity mine = (MineActivity) tab(main, 3);
        click(mine, R.id.panel_login);
        CurrentUserInfoActivity info = next(CurrentUserInfoActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.birthday_spot).getVisibility());

        click(info, R.id.nick_name);
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class);
        type(nick, R.id.edit, "小红");
        click(nick, R.id.title_button);
        idleUntil("nick saved", nick::isFinishing);
        returnResult(info, nick);
        assertEquals("小红", text(info, R.id.nick_name));

        click(info, R.id.tv_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("birthday saved", () -> "1995-05-20".equals(user.birthday));

        click(info, R.id.tv_signature);
        SignReleaseActivity sign = next(SignReleaseActivity.class);
        type(sign, R.id.edit, "早起的鸟儿有虫吃");
        click(sign, R.id.title_button);
        idleUntil("signature saved", sign::isFinishing);
        returnResult(info, sign);

        click(info, R.id.releat_sex);
        clickInDialog("确认");
        UpdateGenderActivity gender = next(UpdateGenderActivity.class);
        click(gender, R.id.relate_female);
        idleUntil("gender saved", gender::isFinishing);
        returnResult(info, gender);
        assertEquals("女", text(info, R.id.tv_sex));

        click(info, R.id.avatar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        CropperActivity cropper = next(CropperActivity.class);
        click(cropper, R.id.title_button);
        idleUntil("avatar uploaded", cropper::isFinishing);
        returnResult(info, cropper);
        assertTrue(user.avatar.contains("/files/"));

        AppHarness.findText(info.getWindow().getDecorView(), "收货地址").performClick();
        next(MineAddressActivity.class);

        assertEquals("小红", user.nick);
        assertEquals("早起的鸟儿有虫吃", user.signature);
        assertEquals("f", user.gender);
        info.finish();
        tab(main, 0);
        tab(main, 3);
        idleUntil("homeland", () -> "小红".equals(text(mine, R.id.nick_name)));
        assertEquals(user.avatar, AppApplication.getInstance().getCurrentUser().avatar);
        assertEquals("1995-05-20", AppApplication.getInstance().getCurrentUser().birthday);
    }

    @Test
    public void theVoiceIntroRecordedFromMyProfileIsUploaded() throws Exception {
        CurrentUserInfoActivity info = openMyProfile();
        click(info, R.id.namecard);
        clickInDialog("确定");
        MediaRecordActivity record = next(MediaRecordActivity.class);
        assertTrue(record.getIntent().getBooleanExtra("uploadIntro", false));

        // the recording as MediaRecordActivity hands it on when the audio recording stops
        File amr = new File(RuntimeEnvironment.getApplication().getCacheDir(), "intro.amr");
        java.nio.file.Files.write(amr.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
        Intent recorded = new Intent(record, MediaEditActivity.class).putExtra("pathName", amr.getPath())
                .putExtra("time", 6000L).putExtra("audio", true).putExtra("uploadIntro", true);
        MediaEditActivity edit = (MediaEditActivity) AppHarness.start(recorded);
        click(edit, R.id.title_button);
        idleUntil("intro uploaded", edit::isFinishing);
        assertTrue(record.isFinishing());
        assertTrue(user.audioIntro.contains("/files/"));
        assertEquals(user.audioIntro, AppApplication.getInstance().getCurrentUser().audioIntro);

        info.finish();
        CurrentUserInfoActivity again = (CurrentUserInfoActivity) AppHarness.start(info.getIntent());
        assertEquals("音频", text(again, R.id.namecard));
    }

    @Test
    public void aGenderChangedOnceCannotBeChangedAgain() throws Exception {
        user.genderChanged = true;
        CurrentUserInfoActivity info = openMyProfile();
        click(info, R.id.releat_sex);
        assertEquals("您的性别已不能再修改哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyNickIsRefusedByTheScreen() throws Exception {
        CurrentUserInfoActivity info = openMyProfile();
        click(info, R.id.nick_name);
        ChangeNickNameActivity nick = next(ChangeNickNameActivity.class);
        type(nick, R.id.edit, "");
        click(nick, R.id.title_button);
        assertEquals("用户名不能为空或者超过15个字", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        assertEquals("小明", user.nick);
    }

    @Test
    public void aFailedAvatarUploadKeepsTheCropperOpen() throws Exception {
        CurrentUserInfoActivity info = openMyProfile();
        Intent crop = new Intent(info, CropperActivity.class).putExtra("imagePath", photo().getPath());
        CropperActivity cropper = (CropperActivity) AppHarness.start(crop);
        server.accounts.sessions.clear();
        click(cropper, R.id.title_button);
        idleUntil("upload refused", () -> "头像上传失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cropper.isFinishing());
        assertEquals("", user.avatar);
    }

    @Test
    public void aFailedSignatureUpdateKeepsTheScreenOpenAndTheOldSignature() throws Exception {
        user.signature = "早睡早起";
        server.on("xhh_updateSignature", r -> {
            throw new ApiFailure("500", "签名保存失败");
        });
        CurrentUserInfoActivity info = openMyProfile();
        click(info, R.id.tv_signature);
        SignReleaseActivity sign = next(SignReleaseActivity.class);
        type(sign, R.id.edit, "早起的鸟儿有虫吃");
        click(sign, R.id.title_button);
        settle();
        assertFalse(sign.isFinishing());
        assertEquals("签名保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals("早睡早起", AppApplication.getInstance().getCurrentUser().signature);
    }

    @Test
    public void mySchoolIsChosenByProvince() throws Exception {
        school("北京", "北京大学", "10001");
        school("上海", "复旦大学", "10246");
        school("上海", "同济大学", "10247");
        CurrentUserInfoActivity info = openMyProfile();
        Activity schoolScreen = AppHarness.start(new Intent(info, MineSchoolActivity.class)
                .putExtra("province", "上海").putExtra("school", "同济大学"));
        Spinner schools = (Spinner) schoolScreen.findViewById(R.id.search_school);
        idleUntil("schools of 上海", () -> schools.getCount() == 2 && "同济大学".equals(schools.getSelectedItem().toString()));
        click(schoolScreen, R.id.title_button);
        idleUntil("school saved", schoolScreen::isFinishing);
        assertEquals("10247", user.extra.get("schoolNo"));
        assertEquals("同济大学", shadowOf(schoolScreen).getResultIntent().getStringExtra("school"));
    }

    private void school(String province, String name, String no) {
        java.util.Map<String, Object> row = new java.util.HashMap<>();
        row.put("province", province);
        row.put("name", name);
        row.put("no", no);
        server.store.insert("schools", row);
    }

    private CurrentUserInfoActivity openMyProfile() throws Exception {
        MineActivity mine = (MineActivity) tab(signIn("13800138001", "secret1"), 3);
        click(mine, R.id.panel_login);
        return next(CurrentUserInfoActivity.class);
    }

    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
