/*
 * Edits the user's signature in a limited-length text box with an emoji popup, then saves it with
 * an "xhh_updateSignature" request. The emoji icon, the soft keyboard and the popup are kept in
 * step: opening the popup hides the keyboard, and closing it from the icon brings the keyboard
 * back. Taps on the text box or the scroll area, the back key and onPause all close the popup.
 * When the save succeeds, the edited text is returned to the caller as the "newsign" extra with
 * RESULT_OK.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.EmojiPopupWindow;

import java.util.UUID;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.FaceFormatter;
import unnamed.KeyboardUtils;
import unnamed.LimitTextWatcher;
import unnamed.Logger;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SignReleaseActivity extends BaseActivity implements JsonRequestCallback,
        LimitTextWatcher.TextLengthListener {

    private EditText editText;
    private ImageView rightIcon;
    private ScrollView eventScroll;
    EmojiPopupWindow smileyPopup;
    private String uuid;
    private int lastState;
    LimitTextWatcher textLimitWatcher;
    private String draftSign;
    private String pendingSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_release);

        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_signrelease);

        TextView remain = (TextView) findViewById(R.id.remain);
        editText = (EditText)findViewById(R.id.edit);
        // The watcher limits the text to 40 and updates the remaining-count view. It also calls
        // onTextlength, which turns the emoji icon on or off.
        textLimitWatcher = new LimitTextWatcher(editText, 40, remain);
        textLimitWatcher.setTextLengthListener(this);
        editText.addTextChangedListener(textLimitWatcher);

        // title
        Button button = (Button) findViewById(R.id.title_button);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.finish);

        eventScroll = (ScrollView) findViewById(R.id.event_scroll);
        eventScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the ScrollView still handle the touch. The popup is just
                // closed as a side effect.
                setEditorVisible(false);
                return false;
            }
        });

        rightIcon = (ImageView) findViewById(R.id.ic_right);
        uuid = UUID.randomUUID().toString();
        lastState = 0;
        String oldSign = getIntent().getStringExtra("oldsign");
        int size = (int) getResources().getDimension(R.dimen.smily_column_width_max);
        // The old signature is converted so that emoji codes appear as images sized to the smiley
        // column width before being placed in the editor.
        CharSequence charContent = FaceFormatter.getFormatText(oldSign, size);
        editText.setText(charContent);

        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap. setEditorVisible only shows or closes it
                // when it exists, so it has to be created first.
                if (smileyPopup == null) {
                    smileyPopup = new EmojiPopupWindow(SignReleaseActivity.this, editText, rightIcon);
                    Logger.i_MrFu("first");
                }
                Logger.i_MrFu("onClick");
                // The tap toggles: an open popup is closed and the keyboard shown; otherwise the
                // popup is opened and the keyboard hidden.
                if (smileyPopup.isShowing()) {
                    Logger.i_MrFu("isShowingPop.showKeyboard");
                    setEditorVisible(false);
                    KeyboardUtils.showKeyboard(SignReleaseActivity.this);
                } else {
                    Logger.i_MrFu("hideKeyboard");
                    setEditorVisible(true);
                    KeyboardUtils.hideKeyboard(SignReleaseActivity.this);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text box closes the popup so the keyboard can take its place.
                setEditorVisible(false);
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onPause() {
        Logger.i_MrFu("onPause");
        if(smileyPopup != null && smileyPopup.isShowing()) {
            Logger.i_MrFu("onPause.dismiss");
            smileyPopup.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the popup is open, Back closes it and the keyboard and the key is consumed, so the
        // screen stays open. Otherwise the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPopupShowing()) {
            hideEditor();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isPopupShowing() {
        return smileyPopup != null ? smileyPopup.isShowing() : false;
    }

    private void hideEditor() {
        KeyboardUtils.hideKeyboard(this);
        setEditorVisible(false);
    }


    private void setEditorVisible(boolean isVisible) {
        if (isVisible) {
            // Focus is asked for first so that emoji picked from the popup go into this text box.
            editText.requestFocus();
            rightIcon.setSelected(true);
            if (smileyPopup != null) {
                smileyPopup.showPop();
            }

        } else {
            rightIcon.setSelected(false);
            if (smileyPopup != null) {
                smileyPopup.dismiss();
            }
        }
    }

    @Override
    public void onTextlength(int size) {
        // When the size reported by the watcher is 5 or less, the popup is closed and the emoji
        // icon disabled. Above 5 the icon is enabled again.
        if(size <=5) {
            setEditorVisible(false);
            rightIcon.setEnabled(false);
        }else {
            rightIcon.setEnabled(true);
        }
    }

    @Override
    public void onRightClick(View button) {
        String content = editText.getText().toString();
        // Only an empty text box is rejected here; the length limit is applied while typing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(SignReleaseActivity.this, "请输入签名内容", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams param = new RequestParams();
            param.put("operationType", "xhh_updateSignature");
            param.put("signature", content);
            RequestManager.getInstance().requestPost(param, this);
            // The progress dialog opened here is closed in requestFinished or requestFailed.
            DialogUtils.launchDialogProgress(SignReleaseActivity.this);
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        String oprationType = (String) requestParams.get("operationType");
        if("xhh_updateSignature".equals(oprationType)) {
            Toast.makeText(SignReleaseActivity.this, getResources().getString(R.string.str_signrelease_success), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // The value returned is the editor's text when the response arrives, not a copy kept
            // from when the request was sent.
            intent.putExtra("newsign", editText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // The server's error text is shown and the screen stays open for another attempt.
        Toast.makeText(SignReleaseActivity.this, errorStr, Toast.LENGTH_SHORT).show();
        DialogUtils.cancelDialogProgress();
    }
}
