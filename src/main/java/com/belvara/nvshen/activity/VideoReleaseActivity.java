/*
 * Prepares a recorded video for release. A background task pulls frames from the video, saves each
 * to a cache file and lays them out as tappable cover choices, with the first one preselected. A
 * comment box limited to 140 characters has an emoji popup that takes turns with the soft
 * keyboard. Pressing the title button starts a chain of uploads. requestFinished tells the steps
 * apart by each request's "operationType" and "ringVersionNeo" params. With version "df", the
 * cover and video file are uploaded; after the file, the ring info follows, then the app returns
 * to the caller's screen or the main tab. Otherwise, a finished cover upload opens the price
 * screen. When a RecordModel was passed, the version becomes "dz" and the ring info is sent
 * alongside the cover, which leads to MineReleaseActivity. Fields such as ringDigest, coverPath
 * and ringVersion are shared across these steps.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.RecordModel;
import com.belvara.nvshen.view.EmojiPopupWindow;
import com.belvara.nvshen.view.SquareImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.CacheManager;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.VideoFrameExtractor;
import unnamed.Logger;
import unnamed.LimitTextWatcher;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.Analytics;

public class VideoReleaseActivity extends BaseActivity implements JsonRequestCallback, LimitTextWatcher.TextLengthListener
{
	/**
	 * Number of frame slots read from the extractor's result. bitmaps[0] through bitmaps[5] are
	 * indexed, so the array must hold at least six entries.
	 */
	private static final int COVER_COUNT = 6;
	private ImageView coverImage;
	private EditText commentEdit;
	private boolean isFemale;
	/**
	 * Created with the activity on the main thread, so runnables posted from the background task
	 * touch views there.
	 */
	private Handler handler = new Handler();
	private LinearLayout coversContainer;
	/**
	 * 视频URI
	 */
	private String pathName;
	/**
	 * 封面URI
	 */
	private String coverPath;
	/**
	 * Identifier sent with every upload of this release so the server can tie them together.
	 */
	private String ringDigest;
	/**
	 * "df" selects the short flow. onRightClick sets it to "dz" when a record was passed.
	 */
	private String ringVersion;
	/**
	 * One view per decoded frame, in the order added. The first one added is the preselected
	 * cover.
	 */
	private List<View> coverViews;
	private ImageView rightIcon;
	private View relateView;
	private TextView remainText;
	/**
	 * Screen to return to after a "df" release finishes; it is null when the extra is missing.
	 */
	private Class<?> callbackClass;
	private RecordModel record;
	private String buyerIds;
	/**
	 * The value 2 hides the Weibo share option.
	 */
	private int type;
	private View videoLayout;
	LimitTextWatcher textWatcher;
	EmojiPopupWindow popup;
	
	/**
	 * Clears the select mark on every cover, marks the tapped one, and takes its tag (the cache
	 * file path written by CoverLoadTask) as coverPath. If the preview fails to load, the
	 * exception is swallowed; coverPath has already changed by then.
	 */
	private View.OnClickListener coverClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if (coverViews != null && coverViews.size() > 0)
			{
				for (View temp : coverViews)
				{
					View selectFlag = temp.findViewById(R.id.select);
					selectFlag.setVisibility(View.GONE);
				}
			}
			
			View selectFlag = v.findViewById(R.id.select);
			selectFlag.setVisibility(View.VISIBLE);
			coverPath = (String) v.getTag();
			
			try
			{
				coverImage.setImageURI(Uri.fromFile(new File(coverPath)));
			}
			catch (Exception e)
			{}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_release);
		Analytics.onEvent(this, "ns_e_videorelease_coming_c");
		
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.release_ring);
		
		relateView = findViewById(R.id.relate);
		
		Button button = (Button) findViewById(R.id.title_button);
		button.setVisibility(View.VISIBLE);
		button.setText(getString(R.string.next));
		
		// The extra must hold a Class object, or be absent, which gives null.
		callbackClass = (Class<?>) getIntent().getSerializableExtra("callbackClassName");
		ringVersion = getIntent().getStringExtra("ringVersionNeo");
		
		// The "df" flow has no comment step, so the button reads finish and the related view is
		// hidden.
		if ("df".equals(ringVersion))
		{
			button.setText(getString(R.string.finish));
			relateView.setVisibility(View.GONE);
		}
		
		coversContainer = (LinearLayout) findViewById(R.id.covers);
		
		coverImage = (ImageView) findViewById(R.id.cover);
		
		type = getIntent().getIntExtra("type", 0);
		pathName = getIntent().getStringExtra("pathName");
		
		buyerIds = getIntent().getStringExtra("buyerIds");
		
		isFemale = getIntent().getBooleanExtra("isFemale", false);
		
		Serializable StrRecord = getIntent().getSerializableExtra("record");
		
		if (StrRecord instanceof RecordModel)
		{
			record = (RecordModel) StrRecord;
		}
		
		// With a record, the digest is the user's nsId joined to the current time in seconds. For
		// example, nsId 42 at 1000 seconds gives "42-1000". Without one, a random UUID is used.
		if (null != record)
		{
			CurrentUser user = AppApplication.getInstance().getCurrentUser();
			long millis = System.currentTimeMillis() / 1000;
			
			ringDigest = user.nsId + "-" + millis;
		}
		else
		{
			ringDigest = UUID.randomUUID().toString();
		}
		
		// This dialog covers frame extraction; finishLoading cancels it when the task ends.
		DialogUtils.launchDialogProgress(this);
		new CoverLoadTask().execute();
		
		commentEdit = (EditText) findViewById(R.id.edit);
		remainText = (TextView) findViewById(R.id.remain);
		// 编辑框监听绑定
		textWatcher = new LimitTextWatcher(commentEdit, 140, remainText);
		textWatcher.setTextLengthListener(this);
		commentEdit.addTextChangedListener(textWatcher);
		rightIcon = (ImageView) findViewById(R.id.ic_right);
		
		/**
		 * 触摸空白处时隐藏弹出层
		 */
		videoLayout = findViewById(R.id.linear_video);
		// Returns false so the touch is not consumed; the touch only closes the emoji popup.
		videoLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setPopupVisible(false);
				return false;
			}
		});
		
		rightIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// The popup is built on the first tap. After that, each tap swaps between popup
				// and keyboard, so only one of them shows at a time.
				if (null == popup)
				{
					popup = new EmojiPopupWindow(VideoReleaseActivity.this, commentEdit, rightIcon);
					Logger.i_MrFu("first");
				}
				
				Logger.i_MrFu("onClick");
				if (popup.isShowing())
				{
					Logger.i_MrFu("isShowingPop.showKeyboard");
					setPopupVisible(false);
					KeyboardUtils.showKeyboard(VideoReleaseActivity.this);
				}
				else
				{
					Logger.i_MrFu("hideKeyboard");
					setPopupVisible(true);
					KeyboardUtils.hideKeyboard(VideoReleaseActivity.this);
				}
			}
		});
		
		commentEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setPopupVisible(false);
			}
		});
	}
	
	@Override
	public void onTextlength(int count)
	{
		// A reported count of 5 or less closes the popup and disables the emoji icon; 6 or more
		// enables it again.
		if (count <= 5)
		{
			setPopupVisible(false);
			rightIcon.setEnabled(false);
		}
		else
		{
			rightIcon.setEnabled(true);
		}
	}
	
	@Override
	protected void onPause()
	{
		Logger.i_MrFu("onPause");
		// Closes the popup so it is not left showing while the activity is paused.
		if (null != popup)
		{
			if (popup.isShowing())
			{
				Logger.i_MrFu("onPause.dismiss");
				popup.dismiss();
			}
		}
		super.onPause();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back with the popup open consumes the key and closes the keyboard and popup instead
			// of leaving the screen.
			if (isPopupShowing())
			{
				// 关闭软键盘
				hideInput();
				result = true;
			}
			else
			{
				result = super.onKeyUp(keyCode, event);
			}
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/** 键盘上面的弹出是否显示 */
	private boolean isPopupShowing()
	{
		boolean flag = false;
		if (null != popup)
		{
			flag = popup.isShowing();
		}
		return flag;
	}
	
	/** 隐藏键盘及键盘上面的布局 */
	private void hideInput()
	{
		KeyboardUtils.hideKeyboard(this);
		setPopupVisible(false);
	}
	
	/**
	 * Keeps the icon's selected state in step with the popup. Before the popup exists, only the
	 * icon state changes. Showing moves focus to the comment box first.
	 */
	private void setPopupVisible(boolean isVisible)
	{
		if (isVisible)
		{
			commentEdit.requestFocus();
			rightIcon.setSelected(true);
			if (null != popup)
			{
				popup.showPop();
			}
		}
		else
		{
			rightIcon.setSelected(false);
			if (null != popup)
			{
				popup.dismiss();
			}
		}
	}
	
	/**
	 * 设置分享到微博组件
	 */
	private void setupWeiboShare()
	{
		// Shown only when Weibo binding info is stored and type is not 2. The weiboshare tag holds
		// "1" for sharing on and "0" for off; each tap flips it and swaps the icon to match.
		if (isWeiboBound() && !isSpecialType())
		{
			final View shareContainer = findViewById(R.id.shareContainer);
			final TextView weiboShare = (TextView) findViewById(R.id.weiboshare);
			
			shareContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (weiboShare.getTag().toString().equals("1"))
					{
						weiboShare.setTag("0");
						Drawable d = getResources().getDrawable(R.drawable.sina_n);
						d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
						weiboShare.setCompoundDrawables(d, null, null, null);
					}
					else
					{
						weiboShare.setTag("1");
						Drawable img = getResources().getDrawable(R.drawable.sina_p);
						img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
						weiboShare.setCompoundDrawables(img, null, null, null);
					}
				}
			});
			shareContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isWeiboBound()
	{
		return AppPreferences.getWeiboBindInfo(this) != null;
	}
	
	private boolean isSpecialType()
	{
		return type == 2;
	}
	
	private boolean isWeiboShareEnabled()
	{
		View shareContainer = findViewById(R.id.shareContainer);
		// True only when the share row is visible and its tag is "1".
		return shareContainer.getVisibility() == View.VISIBLE && findViewById(R.id.weiboshare).getTag().toString().equals("1");
	}
	
	private void uploadCover(String cover)
	{
		// An empty cover path sends nothing, so no cover callback follows.
		if (!TextUtils.isEmpty(cover))
		{
			RequestParams params = new RequestParams();
			// Carries the current ringVersion so requestFinished can tell which flow the finished
			// cover upload belongs to.
			params.put("operationType", "uploadConverFile");
			
			RequestParams.FileWrapper fileWrapper = new RequestParams.FileWrapper(cover, "png");
			params.put("img", fileWrapper);
			params.put("converDigest", ringDigest);
			params.put("ringVersionNeo", ringVersion);
			params.put("type", "0");
			params.put("index", "0");
			
			DialogUtils.launchDialogProgress(this);
			RequestManager.getInstance().requestPost(params, this);
		}
	}
	
	private void uploadRingFile()
	{
		RequestParams params = new RequestParams();
		params.put("operationType", "uploadRingFile");
		
		// Sends the video as mp4. Its success triggers uploadRingInfo in requestFinished.
		RequestParams.FileWrapper fileWrapper = new RequestParams.FileWrapper(pathName, "mp4");
		params.put("ring", fileWrapper);
		params.put("ringDigest", ringDigest);
		params.put("ringVersionNeo", ringVersion);
		
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	private void uploadRingInfo()
	{
		RequestParams params = new RequestParams();
		// Always tagged "df" with one cover, so its success reaches the final "df" branch of
		// requestFinished.
		params.put("operationType", "uploadRing2");
		params.put("ringType", "0");
		params.put("ringDigest", ringDigest);
		params.put("ringVersionNeo", "df");
		params.put("coverNum", "1");
		params.put("buyerIds", buyerIds);
		
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	public void onRightClick(View v)
	{
		
		// Both uploads start back to back without waiting for each other, and each shows the
		// progress dialog. Only the file upload's success moves the chain on.
		if ("df".equals(ringVersion))
		{
			Toast.makeText(this, "请耐心等会一会会吧~ ^ ^", Toast.LENGTH_SHORT).show();
			uploadCover(coverPath);
			uploadRingFile();
		}
		else
		{
			String comment = commentEdit.getText().toString();
			// Outside the "df" flow, an empty description stops the release here.
			if (TextUtils.isEmpty(comment))
			{
				Toast.makeText(this, "铃音描述不能为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (null == record)
				{
					uploadCover(coverPath);
				}
				else
				{
					// Switched before uploadCover so the cover request also carries "dz". The
					// cover branch of requestFinished then skips it, and only the ring info below
					// leads on.
					ringVersion = "dz";
					uploadCover(coverPath);
					
					RequestParams params = new RequestParams();
					params.put("operationType", "uploadRing2");
					params.put("ringType", "0");
					params.put("ringComment", comment);
					params.put("ringDigest", ringDigest);
					params.put("ringVersionNeo", ringVersion);
					params.put("coverNum", "1");
					// Missing buyer or order values from the record are sent as empty strings.
					params.put("buyerIds", (!TextUtils.isEmpty(record.buyerId) ? record.buyerId : ""));
					params.put("ringInstance", (!TextUtils.isEmpty(record.orderNo) ? record.orderNo : ""));
					DialogUtils.launchDialogProgress(this);
					RequestManager.getInstance().requestPost(params, this);
				}
				
			}
		}
	}
	
	/**
	 * 获取视频某一帧的图片
	 */
	private Bitmap createCoverThumbnail(String localPath)
	{
		// Asks for the smallest (micro) thumbnail kind that ThumbnailUtils builds from a video
		// frame.
		final int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
		return ThumbnailUtils.createVideoThumbnail(localPath, kind);
	}
	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject)
	{
		String type = (String) requestParams.get("operationType");
		String neo = (String) requestParams.get("ringVersionNeo");
		// The "dz" ring info is done. This opens MineReleaseActivity with clear-top and shows the
		// server's "mission" text if present. This activity is not finished here.
		if ("uploadRing2".equals(type) && "dz".equals(neo))
		{
			DialogUtils.cancelDialogProgress();
			Intent intent = new Intent(VideoReleaseActivity.this, MineReleaseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("digest", ringDigest);
			intent.putExtra("type", VideoReleaseActivity.this.type);
			intent.putExtra("audio", false);
			intent.putExtra("ringVersionNeo", ringVersion);
			intent.putExtra("pathName", pathName);
			intent.putExtra("imagePath", coverPath);
			startActivity(intent);
			AppApplication.enableLog = true;
			String errorStr = JsonUtils.getString(jsonObject, "mission");
			if (!TextUtils.isEmpty(errorStr))
				Toast.makeText(VideoReleaseActivity.this, errorStr, Toast.LENGTH_SHORT).show();
		}
		else if ("uploadConverFile".equals(type) && !"dz".equals(neo))
		{
			String comment = commentEdit.getText().toString();
			
			if (!"df".equals(neo))
			{
				DialogUtils.cancelDialogProgress();
				Intent intent = new Intent(this, ReleasePricePrivateActivity.class);
				intent.putExtra("audio", false);
				intent.putExtra("type", VideoReleaseActivity.this.type);
				intent.putExtra("ringVersionNeo", ringVersion);
				intent.putExtra("digest", ringDigest);
				intent.putExtra("comment", comment);
				intent.putExtra("pathName", pathName);
				intent.putExtra("imagePath", coverPath);
				startActivity(intent);
			}
			
		}
		else if ("uploadRingFile".equals(type))
		{
			uploadRingInfo();
		}
		else if ("uploadRing2".equals(type) && "df".equals(neo))
		{
			DialogUtils.cancelDialogProgress();
			String errorStr = JsonUtils.getString(jsonObject, "mission");
			if (!TextUtils.isEmpty(errorStr))
				Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, isFemale ? R.string.alarmhe_success_female : R.string.alarmhe_success_male, Toast.LENGTH_LONG).show();
			
			Intent intent;
			// NearByActivity and ClockActivity both redirect to MainTabActivity; NearByActivity
			// also saves buyerIds for a refresh. A null callback class also lands on the main tab.
			if (callbackClass != null)
			{
				intent = new Intent(this, callbackClass);
				if (callbackClass.getSimpleName().equals("NearByActivity"))
				{
					AppPreferences.saveForNearby3Refersh(this, buyerIds);
					intent = new Intent(this, MainTabActivity.class);
				}
				if (callbackClass.getSimpleName().equals("ClockActivity"))
				{
					intent = new Intent(this, MainTabActivity.class);
				}
			}
			else
			{
				intent = new Intent(this, MainTabActivity.class);
			}
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
		}
		
	}
	
	/**
	 * A failed step only closes the dialog and shows the error. The chain stops there and nothing
	 * is retried.
	 */
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr)
	{
		DialogUtils.cancelDialogProgress();
		if (!TextUtils.isEmpty(errorStr))
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}
	
	private class CoverLoadTask extends AsyncTask<Void, Void, Void>
	{
		int coverIndex = 0;
		
		public CoverLoadTask()
		{
			super();
			// Resets the cover list on the creating thread before any frame is posted.
			coverViews = new ArrayList<View>();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return extractCovers(params);
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			finishLoading(result);
		}
		
		protected Void extractCovers(Void... params)
		{
			coverIndex = 0;
			Bitmap[] bitmaps = VideoFrameExtractor.mp4GetJpg(VideoReleaseActivity.this, pathName);
			
			// Runs off the main thread and skips null frames. Each posted runnable runs in order
			// on the main thread, so the first non-null frame becomes the default cover. For
			// example, if bitmaps[0] is null and bitmaps[1] is not, frame 1 is preselected.
			while (coverIndex < COVER_COUNT)
			{
				final Bitmap cover = bitmaps[coverIndex];
				
				if (cover != null)
				{
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							RelativeLayout view = (RelativeLayout) VideoReleaseActivity.this.getLayoutInflater().inflate(R.layout.item_cover, null);
							
							SquareImageView squareImageView = (SquareImageView) view.findViewById(R.id.cover);
							squareImageView.setImageBitmap(cover);
							
							// Each frame is written to its own new cache file. The view's tag
							// keeps that path for coverClickListener.
							String path = CacheManager.createNewCacheFile();
							KeyboardUtils.writeBitmap(path, cover);
							
							if (coverViews.size() == 0)
							{
								coverPath = path;
								coverImage.setImageBitmap(cover);
								View selectFlag = view.findViewById(R.id.select);
								selectFlag.setVisibility(View.VISIBLE);
							}
							
							view.setTag(path);
							view.setOnClickListener(coverClickListener);
							
							coversContainer.addView(view);
							coverViews.add(view);
						}
					});
					
				}
				
				coverIndex++;
			}
			
			return null;
		}
		
		/**
		 * Closes the dialog opened in onCreate once extraction returns.
		 */
		protected void finishLoading(Void result)
		{
			DialogUtils.cancelDialogProgress();
			super.onPostExecute(result);
		}
		
	}
	
}
