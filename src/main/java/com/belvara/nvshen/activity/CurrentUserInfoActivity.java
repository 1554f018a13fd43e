/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, account, level,
 * experience, gender, birthday, signature and an audio or video intro card. The user object held
 * by AppApplication is written into the views in onCreate and refreshed in onResume. Each edit
 * either comes back from a child screen through onActivityResult or goes to the server through
 * RequestManager, whose answers arrive in requestFinished or requestFailed. After each accepted
 * change the edited user is written back with setUser. Avatar changes run a chain of request codes
 * (camera or album, then crop, then upload) that pass the working file between them in imagePath.
 */
package com.belvara.nvshen.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.QQInfo;
import com.belvara.nvshen.model.WeiboInfo;
import com.belvara.nvshen.view.ExperienceView;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.DateUtil;
import unnamed.Logger;
import unnamed.FaceFormatter;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.IntroViewDialog;
import unnamed.BirthdayDatePickerDialog;
import unnamed.Analytics;

/**
 * 当前登录用户
 */
public class CurrentUserInfoActivity extends BaseActivity implements JsonRequestCallback { private final int REQUEST_NICKNAME = 100;

    /**
     * Codes 97 to 100 for child screens stay apart from the avatar chain's codes 0 to 5, so the
     * single switch in onActivityResult can tell every result apart.
     */
    private final int REQUEST_SIGNATURE = 99;

    private final int REQUEST_SEX = 98;

    private final int REQUEST_PHONE = 97;

    private static final String APP_ID = "YOUR_APP_ID";

    private int pendingAction;

    private ImageViewEx avatarView;

    private TextView nickNameView;

    private TextView cellPhoneView;
    
    private TextView accountView;

    private UserLevel levelView;

    private ExperienceView expView;

    private TextView expValueView;

    private TextView sexView;
    
    private TextView birthdayView;
    
    private TextView signatureView;


    private TextView nameCardView;

    private View sexLayout;



    private String sexValue;

    private View phoneItem;


    /**
     * Path of the image being worked on in the avatar chain. The camera path stored in
     * showAvatarPicker is read again when request 1 returns, so it is saved in onSaveInstanceState
     * and restored in onCreate in case the activity is rebuilt while the camera is open.
     */
    private String imagePath;
    
    /**
     * Camera original, kept while the cropped copy is made and deleted when request 2 arrives.
     */
    private String oldImagePath;
    
    /**
     * Screen width in pixels, used for both sides of the square crop and of the thumbnail before
     * upload.
     */
    private int screenWidth;
    
    /**
     * Holds the marker views for profile fields the user has not filled in.
     */
    private SpotHolder spots = new SpotHolder();
    
    CurrentUser currentUser;
    
    /**
     * Plays the intro clip; onNameCardClick passes true for an audio intro and false for a video
     * intro.
     */
    IntroViewDialog audioPlayer;

    /**
     * Each marker is made visible while its field is empty and invisible once a value is shown.
     */
    class SpotHolder {
        View signSpot;
        View cardSpot;
        View birthdaySpot;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera path that onSaveInstanceState stored, before any result can
        // arrive.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        setContentView(R.layout.curr_user_info);

        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.mine_info_);
        pendingAction = 0;
        
        // 获取宽度
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        audioPlayer = new IntroViewDialog(this);

        avatarView = (ImageViewEx)findViewById(R.id.avatar);
        nickNameView = (TextView)findViewById(R.id.nick_name);
        cellPhoneView = (TextView)findViewById(R.id.cell_phone);
        accountView = (TextView)findViewById(R.id.account);
        levelView = (UserLevel)findViewById(R.id.level);
        expView = (ExperienceView)findViewById(R.id.exp);
        expValueView = (TextView)findViewById(R.id.exp_value);
        sexView = (TextView)findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        
        nameCardView = (TextView) findViewById(R.id.namecard);
        sexLayout = findViewById(R.id.releat_sex);
        phoneItem = findViewById(R.id.item_phone);
        
        // 初始化用户信息
        currentUser = AppApplication.getInstance().getCurrentUser();

        spots.signSpot = findViewById(R.id.sign_spot);
        spots.cardSpot = findViewById(R.id.card_spot);
        spots.birthdaySpot = findViewById(R.id.birthday_spot);
        
        // 判断是否有音频或视频名片
        if (TextUtils.isEmpty(currentUser.audioIntro) && TextUtils.isEmpty(currentUser.videoIntro)) {
            // With neither intro set, the card label is cleared and its marker shown; onResume
            // fills in the label once an intro exists.
            nameCardView.setText("");
            spots.cardSpot.setVisibility(View.VISIBLE);
        }
        

        if (currentUser != null) {
            avatarView.loadImage(!TextUtils.isEmpty(currentUser.avatar) ? currentUser.avatar : "");
            nickNameView.setText(!TextUtils.isEmpty(currentUser.nick) ? currentUser.nick : "");
            cellPhoneView.setText(!TextUtils.isEmpty(currentUser.cellphone) ? currentUser.cellphone : "");
            accountView.setText(!TextUtils.isEmpty(currentUser.nsId) ? currentUser.nsId : "");
            levelView.setLevel(!TextUtils.isEmpty(currentUser.level) ? currentUser.level : "");
            // A gender of "F", in either case, shows the female label; any other value shows the
            // male label. sexValue keeps the raw code.
            sexView.setText(currentUser.gender.equalsIgnoreCase("F") ? "女" : "男");
            sexValue = currentUser.gender;

            // 有些用户没有经验值, 就不显示经验条
            if (!TextUtils.isEmpty(currentUser.curExp) && !TextUtils.isEmpty(currentUser.nextExp)) {
                // For example, curExp 120 and nextExp 300 fill the bar and show "120/300". Users
                // without both values get no bar at all.
                expView.setExp(currentUser.curExp, currentUser.nextExp);
                expValueView.setText(currentUser.curExp + "/" + currentUser.nextExp);
            }
            
            // 如果有生日就显示, 没有就显示生日图标
            updateBirthday(currentUser.birthday);
            
            String signature = currentUser.signature;
            updateSignature(signature);
            

            
            // 手机绑定
            if (TextUtils.isEmpty(currentUser.cellphone)) {
                // Without a bound phone, the row becomes a button to BindMobileActivity; the
                // number comes back under REQUEST_PHONE.
                phoneItem.setVisibility(View.VISIBLE);
                cellPhoneView.setText("立即绑定");
                phoneItem.setClickable(true);
                phoneItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(CurrentUserInfoActivity.this, BindMobileActivity.class), REQUEST_PHONE);
                    }
                });
            } else {
                // With a number already bound, the row only displays it.
                phoneItem.setClickable(false);
            }

        }
        
        
        // The avatar hint appears until saveAvatarLead records it. The one-second delay sends
        // message 0 to the handler, so the avatar view can be laid out before the popup anchors
        // below it.
        if (!AppPreferences.getAvatarLead(this)) {
            createAvatarTipsPopup();
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
    

    PopupWindow avatarTipsPopup;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The checks cover the activity finishing within that second and the popup not
                    // having been built.
                    if (!isFinishing() && (avatarTipsPopup != null) && (avatarView != null)) {
                        
                        // 展示popwindow
                        avatarTipsPopup.showAsDropDown(avatarView);
                        avatarTipsPopup.update();
                        
                        // 保存状态
                        AppPreferences.saveAvatarLead(CurrentUserInfoActivity.this, true);
                    }
                    break;
            }
        }        
    };
    
    @Override
    protected void onDestroy() {
        // Closes the hint first so its window is not left attached to an activity that is going
        // away.
        if (avatarTipsPopup != null && avatarTipsPopup.isShowing()) {
            avatarTipsPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation; onCreate reads it back under the same
        // key.
        outState.putString("imagePath", imagePath);
    }

    /**
     * Builds the hint popup without showing it. The empty drawable background, together with
     * outside-touchable and focusable, lets a tap outside or the back key close it.
     */
    private void createAvatarTipsPopup() {
        View viewAvatarTips = View.inflate(this, R.layout.pop_avatar_tips, null);     
        avatarTipsPopup = new PopupWindow(CurrentUserInfoActivity.this);
        avatarTipsPopup.setBackgroundDrawable(new BitmapDrawable());
        avatarTipsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarTipsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        avatarTipsPopup.setAnimationStyle(R.style.Animations_GrowFromTopRight);
        avatarTipsPopup.setOutsideTouchable(true);
        avatarTipsPopup.setFocusable(true);
        avatarTipsPopup.setContentView(viewAvatarTips);
    }

    /**
     * An empty signature only shows the marker. A non-empty one is drawn with its emoticon codes
     * turned into images.
     */
    private void updateSignature(String sign) {
        if (TextUtils.isEmpty(sign)) {
            spots.signSpot.setVisibility(View.VISIBLE);
        } else {
            spots.signSpot.setVisibility(View.INVISIBLE);
            // Emoticon size comes from the smily_column_width_max dimension, cut to whole pixels.
            int size = (int) getResources().getDimension(R.dimen.smily_column_width_max);
            CharSequence charContent = FaceFormatter.getFormatText(sign, size);
            signatureView.setText(charContent);
        }
    }


    /**
     * Called with the stored birthday on create, with the picked date before the server answers,
     * and again with the confirmed value in requestFinished.
     */
    private void updateBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            spots.birthdaySpot.setVisibility(View.VISIBLE);
            birthdayView.setText("");
        } else {
            spots.birthdaySpot.setVisibility(View.INVISIBLE);
            birthdayView.setText(birthday);
        }
    }

    /**
     * True whenever weibo bind info is stored in preferences; nothing else about it is checked.
     */
    private boolean isWeiboBound() {
        WeiboInfo info = AppPreferences.getWeiboBindInfo(this);
        return info != null ? true : false;
    }

    /**
     * Same test for stored QQ bind info.
     */
    private boolean isQQBound() {
        QQInfo info = AppPreferences.getQQBindInfo(this);
        return info != null ? true : false;
    }

    private void startMediaRecord() {
        // The flag tells the recorder the clip is a profile intro. No result is requested;
        // onResume picks up the new intro from the stored user.
        Intent intent = new Intent(this, MediaRecordActivity.class);
        intent.putExtra("uploadIntro", true);
        startActivity(intent);
    }
    

    // 用户等级详解
    public void onLevelClick(View v) {
        // Opens the level help page inside LinkActivity through the url extra.
        Intent intent = new Intent(this, LinkActivity.class);
        intent.putExtra("url", "http://api.app.example/faq_level.jsp");
        startActivity(intent);
    }
    
   // 上传新头像
    public void onAvatarClick(View v) {
        showAvatarPicker();
    }
    
    public void onNameCardClick(final View v) {
        // Four cases, checked in order: no intro offers recording, audio only plays audio, video
        // only plays video, and both play the video.
        if (TextUtils.isEmpty(currentUser.audioIntro) && TextUtils.isEmpty(currentUser.videoIntro)) {
            // Confirm starts the recorder; cancel just closes the dialog.
            DialogUtils.showAlertDialog1(this, R.string.tips, R.string.str_noset_intro, R.string.confirm, R.string.cancel, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMediaRecord();
                        }
                    }, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
 
        } else if (!TextUtils.isEmpty(currentUser.audioIntro) && TextUtils.isEmpty(currentUser.videoIntro)) {
            // 播放音频
            audioPlayer.play(currentUser.audioIntro, true);
        } else if (!TextUtils.isEmpty(currentUser.videoIntro) && TextUtils.isEmpty(currentUser.audioIntro)) {
            // 播放视频
            audioPlayer.play(currentUser.videoIntro, false);
        } else {
            // 视频优先
            audioPlayer.play(currentUser.videoIntro, false);
        }
    }
    
    // 更改昵称
    public void onChangeNickNameClick(View v) {
        Intent intent = new Intent(this, ChangeNickNameActivity.class);
        // Reads the nickname from the application's user instead of the field, so the editor
        // starts from the stored value.
        intent.putExtra("nickname", AppApplication.getInstance().getCurrentUser().nick);
        startActivityForResult(intent, REQUEST_NICKNAME);
    }
    
    // 选择性别
    public void onSexClick(View v) {
        // Gender can be changed only while the server flag is "YES", in any case; once a change
        // returns, the REQUEST_SEX branch sets the flag to "NO" locally.
        if ("YES".equalsIgnoreCase(currentUser.canModifyGender)) { 
            DialogUtils.showAlertDialog(this, "提示", "性别只能修改一次，确认要修改吗？", "确认", "取消", 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(CurrentUserInfoActivity.this, UpdateGenderActivity.class);
                            // The current gender is passed only when set, so the chooser can
                            // preselect it.
                            if (!TextUtils.isEmpty(currentUser.gender)) intent.putExtra("sex", currentUser.gender);
                            startActivityForResult(intent, REQUEST_SEX);
                            dialog.dismiss();
                        }
                    }, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // Shown when the one allowed change has been used.
            Toast.makeText(this, "您的性别已不能再修改哦", Toast.LENGTH_SHORT).show();
        }
                
    }
    

    // 选择生日
    public void onBirthdayClick(View v) {
        // Defaults for the picker when the stored birthday is missing or cannot be parsed.
        int year = 1994;
        int months = 1;
        int days = 1;
        try {
            // If parsing throws, the catch below keeps all three defaults.
            Date date = DateUtil.string2Date(currentUser.birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based and go to the picker unchanged; onDateSet hands back
            // the same zero-based index.
            months = calendar.get(Calendar.MONTH);
            days = calendar.get(Calendar.DAY_OF_MONTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BirthdayDatePickerDialog datePickerDialog = new BirthdayDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                // Now, with the current time of day.
                Calendar calendar = Calendar.getInstance();
                Calendar tempCalendar = Calendar.getInstance();
                // The chosen date at midnight. For today, midnight is earlier than now and is
                // accepted; for tomorrow it is after now and is rejected with the toast.
                tempCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                if (tempCalendar.after(calendar)) {
                    Toast.makeText(CurrentUserInfoActivity.this,
                            "要填写正确的生日哦", Toast.LENGTH_SHORT).show();
                } else {
                    // Month gets 1 added and nothing is zero-padded: 1994, index 4, day 7 becomes
                    // "1994-5-7".
                    String birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    // Updates the label at once; requestFinished stores the value in the user only
                    // after the server answers.
                    updateBirthday(birthday);
                    
                    // 将生日信息传至服务器
                    RequestParams params = new RequestParams();
                    // requestFinished matches this operation type to tell the birthday reply from
                    // an avatar reply.
                    params.put("operationType", "xhh_updateBirthday");
                    params.put("birthday", birthday);
                    RequestManager.getInstance().requestPost(params, CurrentUserInfoActivity.this);
                }
            }
        }, year, months, days);
        datePickerDialog.show();
    }
    
    // 选择签名
    public void onSignatureClick(View v) {
        Intent intent = new Intent(this, SignReleaseActivity.class);
        // The old signature is sent only when present, so the editor can prefill it.
        if (!TextUtils.isEmpty(currentUser.signature)) {
            intent.putExtra("oldsign", currentUser.signature);
        }
        startActivityForResult(intent, REQUEST_SIGNATURE);
    }
    
    // 收货地址
    public void onGoodsAddressClick(View v) {
        Intent intent = new Intent(this, MineAddressActivity.class);
        startActivity(intent);
        // Records an analytics event for each visit to the address screen.
        Analytics.onEvent(this, "ns_e_tulum_mine_address");
    }
    
    
    /**
     * Lists avatar sources from the array_image resource: item 0 is the album, item 1 the camera,
     * and any other item closes the list.
     */
    private void showAvatarPicker() {
        AlertDialog.Builder dialog = DialogUtils.createAlertBuilder(this);
        dialog.setItems(R.array.array_image, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int avatarSize = (int) (getResources().getDisplayMetrics().density * 300 + 0.5);
                if (which == 0) {                    
                    // Album pick returns under request code 4, which leads to the in-app cropper.
                    KeyboardUtils.startAlbumActivity(CurrentUserInfoActivity.this, 4);
                } else if (which == 1) {
                    try {                        
                        // Camera capture returns under request code 1. The file path comes back
                        // now and is kept for that branch; if launching fails, a toast is shown
                        // instead.
                        imagePath = KeyboardUtils.startCameraActivityForResult(CurrentUserInfoActivity.this, 1);
                    } catch(Exception e) {
                        Toast.makeText(CurrentUserInfoActivity.this, "启动相机错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
    
    
    /**
     * Posts the image as a png file part under operationType updateIcon. An empty path is skipped,
     * so no progress dialog is left open.
     */
    private void uploadAvatar(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The progress dialog is closed in both requestFinished and requestFailed.
            DialogUtils.launchDialogProgress(this);
            RequestParams params = new RequestParams();
            params.put("operationType", "updateIcon");
            RequestParams.FileWrapper fileWrapper = new RequestParams.FileWrapper(path, "png");
            params.put("img", fileWrapper);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads the user, because child screens such as the recorder may have stored a newer
        // one.
        currentUser = AppApplication.getInstance().getCurrentUser();
        // 音频简介
        String audioIntro = AppApplication.getInstance().getCurrentUser().audioIntro;
        // 视频简介
        String videoIntro = AppApplication.getInstance().getCurrentUser().videoIntro;
        
        // The label prefers audio when both intros exist; onNameCardClick prefers video when
        // playing.
        if (!TextUtils.isEmpty(audioIntro)) {
            nameCardView.setText("音频");
            spots.cardSpot.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(videoIntro)) {
            nameCardView.setText("视频");
            spots.cardSpot.setVisibility(View.INVISIBLE);
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing, which also means data is only read on
        // success.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
        // The bound number is written into the application's user and displayed, and the row stops
        // being clickable.
        case REQUEST_PHONE:
            String phoneNum = data.getStringExtra("phoneNum");

            CurrentUser user = AppApplication.getInstance().getCurrentUser();
            user.cellphone = phoneNum;
            AppApplication.getInstance().setUser(user);

            cellPhoneView.setText(phoneNum);
            phoneItem.setClickable(false);
            break;

        case REQUEST_SEX:
            // Marks the one allowed gender change as used, so a later tap only shows the toast.
            currentUser.canModifyGender = "NO";
            String sex = data.getStringExtra("sex");
            sexView.setText(sex.equalsIgnoreCase("F") ? "女" : "男");
            currentUser.gender = sex;
            // After storing the user, the request manager's shared parameters are rebuilt from the
            // application so later requests use them.
            AppApplication.getInstance().setUser(currentUser);

            // 更新请求的公共参数
            RequestManager.getInstance().setPublicParams(AppApplication.getInstance().getPublicParams());
            break;

        case REQUEST_SIGNATURE:            
            // Shows the new signature, or the empty marker if it came back empty, then stores it
            // in the user.
            String newsign = data.getStringExtra("newsign");
            updateSignature(newsign);
            currentUser.signature = newsign;
            AppApplication.getInstance().setUser(currentUser);
            break;

        case REQUEST_NICKNAME:
            // Puts the returned nickname in the label.
            String nickName = data.getStringExtra("nickname");
            nickNameView.setText(nickName);
            break;
        // Camera result. Uses imagePath restored or set in showAvatarPicker.
        case 1:
            // When the photo carries a rotation, it is rewritten upright, bounded at twice the
            // screen size, before cropping.
            int degree0 = AudioReleaseActivity.readPictureDegree(imagePath);
            if(degree0 > 0){
            	KeyboardUtils.compressFileAndRotateToBitmapThumb(imagePath, getResources().getDisplayMetrics().widthPixels * 2, getResources().getDisplayMetrics().heightPixels * 2, degree0);
            }
            // Remembers the original so the request 2 branch can delete it after the crop.
            oldImagePath = imagePath;
            // imagePath now points at the crop output, which the request 2 branch compresses and
            // uploads.
            imagePath = KeyboardUtils.startCropActivity(this, 2, 2, screenWidth, screenWidth, 2, imagePath);
            break;
        // Album result. From API 19 it is cropped here; below that it falls into the request 2
        // branch with imagePath unchanged.
        case 0:
            boolean afterKitKat;
            if (Build.VERSION.SDK_INT >= 19) {
                afterKitKat = true;
            } else {
                afterKitKat = false;
            }
            if (afterKitKat) {
                Uri uri = data.getData();
                if (uri == null) {
                    Toast.makeText(CurrentUserInfoActivity.this, "出现错误，请重试", Toast.LENGTH_SHORT).show();
                    // With no Uri, the album is reopened under request code 3, whose result is
                    // uploaded without cropping.
                    openAlbum();
                } else {
                    imagePath = KeyboardUtils.getAlbumImage(CurrentUserInfoActivity.this, uri);
                    // Square crop side of 300 dp rounded to pixels; at density 2.0 this is 600.5,
                    // cut to 600.
                    int iconSize = (int) (getResources().getDisplayMetrics().density * 300 + 0.5);
                    imagePath = KeyboardUtils.chooseAlbumCrop1(this, imagePath, 2, 2, iconSize, iconSize, 2);
                }
                break;
            }
            // 低于KitKat时继续处理裁剪后的图片
        case 2: {
            // Removes the camera original kept under request 1; the cropped file in imagePath
            // stays.
            if (!TextUtils.isEmpty(oldImagePath)) {
                new File(oldImagePath).delete();
            }
            try {
                // Shrinks the file to fit a screenWidth square, then decodes it only to confirm it
                // is a readable image before uploading.
                KeyboardUtils.compressFileToBitmapThumb(imagePath, screenWidth, screenWidth); 
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    Logger.d("kop", "width = " + bitmap.getWidth() + "&&height = " + bitmap.getHeight());
                    uploadAvatar(imagePath);
                }
            }
            catch(Exception e){
                e.printStackTrace();
                // Any failure in compressing or decoding ends here, and nothing is uploaded.
                DialogUtils.showShortToast(this, "头像上传失败，请稍后重试");
            }
            break;
        }
        // Album pick reopened by openAlbum. The image is shrunk to screen size and uploaded
        // directly, without a crop step.
        case 3:
            Uri uri = data.getData();
            if (uri != null) {
                imagePath = KeyboardUtils.thumbnailCompress2File(this, uri, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                uploadAvatar(imagePath);
            }
            break;
        // Album pick from showAvatarPicker. The image is shrunk to screen size and handed to
        // CropperActivity, which answers under request code 5.
        case 4:      
            uri = data.getData();
            if (uri != null) {
                imagePath = KeyboardUtils.thumbnailCompress2File(this, uri, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                Logger.i_MrFu("imagePath=" + imagePath);
                Intent intent = new Intent(this, CropperActivity.class);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, 5);
            }
        // Cropper result. The new icon URL only updates the avatar view here. Case 4 has no break
        // and also runs this block, but the album result does not carry a userIcon extra, so
        // nothing loads.
        case 5:
            if (data != null) {
                String userIcon = data.getStringExtra("userIcon");

                if (!TextUtils.isEmpty(userIcon)) {
                    avatarView.loadImage(userIcon);
                }
            }
            break;
        default:
            break;
        }
    }



    /**
     * Used only as the retry path when an album result on API 19+ comes back without a Uri.
     */
    private void openAlbum() {
        KeyboardUtils.startAlbumActivity(this, 3);
    }

    /**
     * Both server calls in this activity, the avatar upload and the birthday update, answer here.
     * They are told apart by the operationType stored in the request params.
     */
    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Closes the progress dialog from uploadAvatar; the birthday request never opened one.
        DialogUtils.cancelDialogProgress();
        // Logs the raw response for that operation type only.
        if (requestParams.get("operationType").equals("uploadAuthInfo")) {
            Log.i("UserInfo", "uploadAuthInfo.jsonObject:" + jsonObject.toString());
        }
        
        String operationType = (String) requestParams.get("operationType");
        
        // A non-empty iconUrl becomes the stored avatar and is shown; an empty one leaves the
        // current avatar unchanged.
        if (operationType.equalsIgnoreCase("updateIcon")) {
            String userIcon = JsonUtils.getString(jsonObject, "iconUrl");
            if (!TextUtils.isEmpty(userIcon)) {
                this.currentUser.avatar = userIcon;
                AppApplication.getInstance().setUser(currentUser);
                avatarView.loadImage(userIcon);
            }
        } else if ("xhh_updateBirthday".equals(operationType)) {
            // The birthday is taken from the sent params rather than the response, then shown and
            // stored.
            Toast.makeText(this, "更新生日成功", Toast.LENGTH_SHORT).show();
            currentUser.birthday = (String) requestParams.get("birthday");
            updateBirthday(currentUser.birthday);
            AppApplication.getInstance().setUser(currentUser);
        }
        
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // Only a failed avatar upload is reported to the user; a failed birthday update stays
        // silent, with the picked date still shown.
        if (((String) requestParams.get("operationType")).equalsIgnoreCase("updateIcon")) {
            DialogUtils.showShortToast(this, "头像上传失败，请稍后重试");
        }
        // Closes the progress dialog whether or not one was open.
        DialogUtils.cancelDialogProgress();
    }
    

}
