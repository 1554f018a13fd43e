/*
 * Crops an image, given as an "imagePath" extra, to a fixed aspect ratio and uploads it as the
 * user's avatar. onCreate decodes the file downsampled into CropImageView. The title-bar button
 * takes the crop, passes it with the path to KeyboardUtils.writemBitmapForBlur, then posts the
 * file at imagePath with operationType updateIcon. On success the returned iconUrl is stored on
 * the current user and sent back under "userIcon" with RESULT_OK. On failure a toast is shown and
 * the screen stays open.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.view.cropper.CropImageView;

import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;

public class CropperActivity extends BaseActivity implements JsonRequestCallback{
	private static final int COMPRESS_QUALITY = 90;
	CropImageView cropView;
	private String imagePath;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropper);	
		setSwipeBackEnable(false);		
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_text)).setText(R.string.cut_image);
		Button button = (Button) findViewById(R.id.title_button);
		button.setText(R.string.save);
		button.setVisibility(View.VISIBLE);
		cropView = (CropImageView)findViewById(R.id.crop);
		cropView.setFixedAspectRatio(true);
		imagePath = this.getIntent().getStringExtra("imagePath");
		// With an empty path the view gets no bitmap, and uploadIcon later sends nothing because
		// it skips empty paths.
		if (!TextUtils.isEmpty(imagePath)){
			cropView.setImageBitmap(decodeSampledBitmap(imagePath));
		}			
	}

	@Override
	public void onRightClick(View v)
	{
		Bitmap croppedImg = cropView.getCroppedImage();			
		
		KeyboardUtils.writemBitmapForBlur(imagePath, croppedImg);
		
		uploadIcon(imagePath);
	}
	
	private void uploadIcon(String filePath){
		// The progress dialog opened here is closed by whichever callback runs.
		if (!TextUtils.isEmpty(filePath)){			
			DialogUtils.launchDialogProgress(this);				
			RequestParams params = new RequestParams();
			params.put("operationType", "updateIcon");
			// The file goes out as the "img" part, labelled png.
			RequestParams.FileWrapper gwfilewrapper = new RequestParams.FileWrapper(filePath, "png");
			params.put("img", gwfilewrapper);
			RequestManager.getInstance().requestPost(params, this);			
		}
	}

	@Override
	public void requestFinished(RequestParams params, JSONObject json) {
		DialogUtils.cancelDialogProgress();
		// This toast is shown for every successful reply, before operationType is checked.
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		if ( ((String)params.get("operationType")).equalsIgnoreCase("updateIcon")) {
			String url = JsonUtils.getString(json, "iconUrl");
			// An empty iconUrl leaves the user unchanged, but the result is still returned with
			// that empty value.
			if (!TextUtils.isEmpty(url)){
				CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();
				currentUser.avatar = url;	
				AppApplication.getInstance().setUser(currentUser);
			}
			Intent intent = new Intent();
			intent.putExtra("userIcon", url);
			setResult(RESULT_OK, intent);
			finish();			
		}
	}

	@Override
	public void requestFailed(RequestParams params, String msg) {
		DialogUtils.cancelDialogProgress();
		if (((String)params.get("operationType")).equalsIgnoreCase("updateIcon")){
			DialogUtils.showShortToast(this,"头像上传失败，请稍后重试");
			
		}		
	}	
	//按采样率缩小解码图片，内存不足时加大采样率重试
	private Bitmap decodeSampledBitmap(String icon)
	{
		Bitmap bitmap;
		try 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 4000x3000 file decodes as 2000x1500,
			// a quarter of the pixels.
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeFile(icon,options);
		}
		catch (OutOfMemoryError e) 
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The retry decodes at 1/16 per side, so the same file becomes about 250x187.
			options.inSampleSize = 16;
			bitmap = BitmapFactory.decodeFile(icon,options);
		}
		// BitmapFactory returns null for an unreadable file, and onCreate passes that null
		// straight to the view.
		return bitmap;		
	}
}
