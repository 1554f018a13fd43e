/*
 * A worker thread queries the MediaStore for one bucket into the shared cursor, copies each file
 * path into albumEntries and then signals the main-thread handler. The handler dismisses the
 * loading dialog and only then builds the grid adapter. Worker and handler share cursor, the
 * column indices and albumEntries, which are read only after the message arrives. isVideo, fixed
 * when the activity is created, chooses the video or image query and whether durations are
 * filtered.
 */
package com.belvara.nvshen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FolderAlbumBucketEntry;

import java.util.ArrayList;

import unnamed.DialogUtils;
import unnamed.FolderGridAdapter;

/**
 * Grid of one bucket's media, named by the "name" extra. It shows videos when
 * AppApplication.isFeatureOn is set and images otherwise. A tap broadcasts the path under
 * "SelectedAction" within the app and closes.
 */
public class DetailAlbumActivity extends BaseActivity {
	
	/**
	 * The only message the handler acts on: the worker has finished, whether it succeeded or not.
	 */
	private static final int MSG_LOAD_DONE = 1;
	
	private Context context;
	private GridView gridView;
	private Cursor cursor;
	private int dataColumnIndex;
	private int durationColumnIndex;
	
	private ArrayList<FolderAlbumBucketEntry> albumEntries = new ArrayList<FolderAlbumBucketEntry>();
	private FolderGridAdapter adapter;
	private ProgressDialog loadingDialog;
	
	/**
	 * Read once when the activity instance is created, so a later change to the flag doesn't
	 * affect an open grid.
	 */
	private boolean isVideo=AppApplication.isFeatureOn;
	
	String bucketName;
	
	private String  selectedAlbumName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.detail_album_activity);
		context = this;
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
	
		if(getIntent()!=null){
			bucketName=getIntent().getStringExtra("name");
			// A missing "name" extra leaves the title empty; the string resource is used only when
			// there is no intent at all.
			if(bucketName!=null){
				title_text.setText(bucketName);
			}else{
				title_text.setText("");
			}
		}else{
			title_text.setText(R.string.myalbumvideo);
		}
		initMediaGrid();
	}
	
	private void initMediaGrid() {
		gridView = (GridView) findViewById(R.id.gv_videoorimage);
		// The dialog appears before the worker starts and is dismissed only by the handler.
		loadingDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
					
			@Override
			public void run() {
				try {
					if(isVideo) {
						queryVideosByBucket(bucketName);
					} 
					else if(isVideo) {
						queryAllVideos();
					}
					if(!isVideo) {
						queryImagesByBucket(bucketName);
					} 
					else if(!isVideo) {
						queryAllImages();
					}
					if(cursor!=null){
					int count = cursor.getCount();
					
					if (count > 0) {
						if (isVideo) {
							// Column indices are looked up once per query and reused for each row.
							dataColumnIndex = cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA);
							durationColumnIndex = cursor
									.getColumnIndex(MediaStore.Video.Media.DURATION);
						}

						else {
							dataColumnIndex = cursor
									.getColumnIndex(MediaStore.MediaColumns.DATA);
						}
						cursor.moveToFirst();
						for (int i = 0; i < count; i++) {
							cursor.moveToPosition(i);
							if (isVideo) {
								// only videos shorter than 26 seconds are listed
								if (cursor != null
										&& cursor.getString(durationColumnIndex) != null
										&& (Long.parseLong(cursor
												.getString(durationColumnIndex)) < 26000L)) {
									// A duration of 25000 is listed and 26000 is not; a
									// non-numeric duration throws, ending the loop but keeping
									// entries already added.
									albumEntries.add(new FolderAlbumBucketEntry(
											cursor.getString(dataColumnIndex)));
								}
							}

							else {
								albumEntries.add(new FolderAlbumBucketEntry(
										cursor.getString(dataColumnIndex)));
							}
						}

					
					} else {
						DialogUtils.showShortToast(context, "没有文件");
					}

				}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Sent from finally so the dialog is dismissed even after an exception or a
					// null cursor; the cursor is closed only after that send.
					handler.sendEmptyMessage(MSG_LOAD_DONE);
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}).start();
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FolderGridAdapter fAdapter = (FolderGridAdapter) parent
						.getAdapter();
				// The entry's url is the file path copied from the DATA column.
				selectedAlbumName = ((FolderAlbumBucketEntry) fAdapter
						.getItem(position)).url;
				Intent intent = new Intent();
				intent.setAction("SelectedAction");
				intent.putExtra("selectItem", selectedAlbumName);
				// The path goes out as a local broadcast, so only receivers registered in this app
				// get it.
				LocalBroadcastManager.getInstance(DetailAlbumActivity.this).sendBroadcast(intent);
				finish();
			}
		});
		
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and may
	 * touch the views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_DONE:
				loadingDialog.dismiss();
				// The adapter exists only from here on, so getAdapter returns null while loading.
				adapter = new FolderGridAdapter(context, albumEntries, isVideo,true,gridView);
				gridView.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here avoids leaking the dialog's window if the screen closes before loading
		// ends.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	private void queryVideosByBucket(String bucketName){
		// Matches on bucket display name, newest first; a null bucketName becomes the literal
		// "null" through String.valueOf.
		String  searchParams= "bucket_display_name = ?";
		String[] videoProject={MediaStore.Video.Media.DATA,MediaStore.Video.Media._ID,MediaStore.Video.Media.DURATION };
		cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProject,
				searchParams, new String[] {String.valueOf(bucketName)}, "datetaken DESC");
	}
	
	private void queryAllVideos(){
		String[] vProjection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID,	MediaStore.Video.Media.DURATION};

		// Lists videos from all buckets, newest first.
		cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				vProjection, null, null, "datetaken DESC");
	}
	
	private void queryImagesByBucket(String bucketName){
		String  searchParams= "bucket_display_name = ?";
		String[] pProiection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};

		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pProiection,
				searchParams, new String[] {String.valueOf(bucketName)}, "datetaken DESC");
	}
	
	/**
	 * Lists images from all buckets, newest first.
	 */
	private void queryAllImages(){
		String[] pProiection = {MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID};

		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pProiection,
				null, null, "datetaken DESC");
	}
	
	public FolderGridAdapter getAdapter() {
		return adapter != null ? adapter : null;
	}
	
}
