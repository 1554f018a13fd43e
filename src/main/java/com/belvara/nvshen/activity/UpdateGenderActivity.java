/*
 * Lets the user switch their sex between "M" and "F". It reads the current value from the "sex"
 * intent extra and marks it with a check icon. Tapping the other row posts an "updateGender"
 * request and moves the check at once. On success it returns the new value as a "sex" result extra
 * with RESULT_OK and closes. On failure it shows the error, moves the check back and closes
 * without setting a result. Tapping the row that is already checked just closes.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class UpdateGenderActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback
{
	private View maleView;
	private View femaleView;
	private ImageView maleCheck;
	private ImageView femaleCheck;
	/**
	 * Value passed in by the caller. It must be non-null, because updateSexIcons and onClick call
	 * equalsIgnoreCase on it. It is never changed after onCreate.
	 */
	private String currentSex;
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_gender);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.str_updatesex);
		
		maleView = findViewById(R.id.relate_male);
		femaleView = findViewById(R.id.relate_female);
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		maleCheck = (ImageView) findViewById(R.id.iv_right_male);
		femaleCheck = (ImageView) findViewById(R.id.iv_right_female);
		
		currentSex = getIntent().getStringExtra("sex");
		updateSexIcons(currentSex);
	}
	
	private void updateSexIcons(String sex)
	{
		// Case-insensitive, so "m" also checks male. Any other value, such as "f" or "x", checks
		// female.
		if (sex.equalsIgnoreCase("M"))
		{
			maleCheck.setVisibility(View.VISIBLE);
			femaleCheck.setVisibility(View.INVISIBLE);
		}
		else
		{
			maleCheck.setVisibility(View.INVISIBLE);
			femaleCheck.setVisibility(View.VISIBLE);
		}
	}
	
	private void sendGenderUpdate(String sexString)
	{
		// An empty value sends nothing and shows no progress dialog.
		if (TextUtils.isEmpty(sexString))
			return;
		
		RequestParams params = new RequestParams();
		params.put("operationType", "updateGender");
		params.put("newGender", sexString);
		RequestManager.getInstance().requestPost(params, this);
		// The progress dialog stays up until requestFinished or requestFailed cancels it.
		DialogUtils.launchDialogProgress(this);
	}
	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject)
	{
		DialogUtils.cancelDialogProgress();
		// The callback checks the operation type, so only this screen's own request closes it with
		// a result.
		String oprationType = (String) requestParams.get("operationType");
		if ("updateGender".equals(oprationType))
		{
			Toast.makeText(this, getResources().getString(R.string.str_updatesex_success), Toast.LENGTH_SHORT).show();
			
			// The result comes from the value sent in the request, not from the server's JSON.
			String sex = (String) requestParams.get("newGender");
			updateSexIcons(sex);
			
			Intent intent = new Intent();
			intent.putExtra("sex", sex);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr)
	{
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		DialogUtils.cancelDialogProgress();
		
		// Flips back to the opposite of the requested value, which is the value checked before the
		// tap. For example, a failed "F" request puts the check back on male.
		String newSex = (String) requestParams.get("newGender");
		// newSex 和currentSex相反，更新。
		if (newSex.equalsIgnoreCase("M"))
			updateSexIcons("F");
		else
			updateSexIcons("M");
		finish();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.relate_male:
				if (!currentSex.equalsIgnoreCase("M"))
				{
					// The icon moves before the server answers; requestFailed undoes the move.
					sendGenderUpdate("M");
					updateSexIcons("M");
				}
				else
					finish();
				break;
			case R.id.relate_female:
				if (!currentSex.equalsIgnoreCase("F"))
				{
					sendGenderUpdate("F");
					updateSexIcons("F");
				}
				else
					finish();
				break;
			
		}
	}
}
