/*
 * Edits the current user's nickname in a field capped at 15 characters that has a clear icon on
 * its right edge. A text watcher adds the icon when the field has text and removes it when empty,
 * and a touch listener clears the text on a release inside the rightmost 50 pixels. The title-bar
 * save button (onRightClick) and the keyboard Done action both call submitNickName. That method
 * hides the keyboard, checks the length and sends updateNick. On success the field's text is
 * written into the current user and returned as the activity result.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.KeyboardUtils2;
import unnamed.LimitTextWatcher;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class ChangeNickNameActivity extends BaseActivity implements TextView.OnEditorActionListener, JsonRequestCallback {
    private EditText nickEdit;
    /**
     * Holds the activity itself; used for the keyboard and toast helpers.
     */
    private Context context = this;
    private Drawable clearDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.change_nick_name);
        // Loaded once and reused by textWatcher each time the field goes from empty to non-empty.
        clearDrawable = getResources().getDrawable(R.drawable.btn_text_clear);
        
        nickEdit = (EditText) findViewById(R.id.edit);
        nickEdit.setOnEditorActionListener(this);
        nickEdit.setOnTouchListener(touchListener);
        // Added before textWatcher, so on each edit it is called before the clear-icon logic;
        // submitNickName checks the same 15-character cap.
        nickEdit.addTextChangedListener(new LimitTextWatcher(nickEdit, 15));
        nickEdit.addTextChangedListener(textWatcher);
        
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        
        Button changebtn = (Button) findViewById(R.id.title_button);
        changebtn.setText("保存");
        changebtn.setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title_text)).setText("修改昵称");
	}

	// Clears the text when the clear icon on the right edge is tapped
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
			// The hit zone is a fixed 50 raw pixels: on a field 600 px wide, a release at x > 550
			// counts as a tap on the icon. When the field is empty the tap falls through as a
			// normal touch.
			@Override
			public boolean onTouch(View v, MotionEvent event){
				boolean handleOK = false;
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_UP:
		            int curX = (int)event.getX();
		            if (curX > (v.getWidth() - 50) && !TextUtils.isEmpty(nickEdit.getText())) {
		            	nickEdit.setText("");
		            	// The saved input type is restored right after the UP event is forwarded
		            	// to the field.
		            	int cacheInputType = nickEdit.getInputType();
		            	nickEdit.setInputType(InputType.TYPE_NULL);
		            	nickEdit.onTouchEvent(event);
		            	nickEdit.setInputType(cacheInputType);
		            	handleOK = true;
		            }
		            break;
		        }
		        // Returning false for every other event lets the EditText handle it normally.
		        return handleOK;
			}     
		};
	
    private TextWatcher textWatcher = new TextWatcher(){  
    	// True means the icon is not currently shown; it starts true, so the first non-empty text
    	// adds it, and the flag keeps drawables from being reset on every keystroke.
    	private boolean hasClearIcon = true;
        @Override  
        public void afterTextChanged(Editable s) {
            if(TextUtils.isEmpty(s)){
            	if(!hasClearIcon) {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);  
                    hasClearIcon = true;            		
            	}
            }   
            else{ 
            	if(hasClearIcon) {
                    nickEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);  
                    hasClearIcon = false;
            	}
            }  
        }  
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
              
        }  
          
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
              
        }  
    }; 	
	    
    private void submitNickName() {
    	KeyboardUtils2.hideSoftKeyboard(context, getWindow().getCurrentFocus());
    	String nick = nickEdit.getText().toString();
        // Empty text, or text over 15 characters, shows a toast and sends nothing; whitespace-only
        // text such as "  " is not rejected and is sent as is.
        if(!TextUtils.isEmpty(nick) && nick.length() <= 15) {
            if(nick != null && nick.length() > 0) {
                DialogUtils.launchDialogProgress(this);
                RequestParams params = new RequestParams();
                params.put("operationType", "updateNick");
                params.put("nick", nick);
                RequestManager.getInstance().requestPost(params, this);
            } else {
                DialogUtils.showShortToast(context, "昵称不符合要求，请重新输入");
            }
        } else {
            Toast.makeText(ChangeNickNameActivity.this, "用户名不能为空或者超过15个字", Toast.LENGTH_SHORT).show();
        } 
    }          
	
	@Override
	public void onRightClick(View view) {
		submitNickName();
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int keyId, KeyEvent event) {
		switch (keyId) {
			case EditorInfo.IME_ACTION_DONE:
				submitNickName();
				break;
			default:
				break;
		}
  	
		// Returns true for every editor action, so each one is consumed whether or not it is Done.
		return true;
	}

	@Override
	public void requestFinished(RequestParams params, JSONObject result) {
		// The new nickname is read from the field again at response time, not from the request
		// parameters.
		CurrentUser usr = AppApplication.getInstance().getCurrentUser();
		usr.nick = nickEdit.getText().toString();
		AppApplication.getInstance().setUser(usr);
		
		DialogUtils.cancelDialogProgress();
        Intent intent = new Intent();
        intent.putExtra("nickname", nickEdit.getText().toString());
        setResult(RESULT_OK, intent);
		finish();		
	}

	@Override
	public void requestFailed(RequestParams params, String error) {
		// On failure the screen stays open with the typed text kept, so the user can retry.
		DialogUtils.cancelDialogProgress();
        if(!TextUtils.isEmpty(error)) {
            Toast.makeText(ChangeNickNameActivity.this, error, Toast.LENGTH_SHORT).show();
        }		
	}	
}
