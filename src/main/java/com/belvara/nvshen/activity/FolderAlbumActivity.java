/*
 * Lists media folders from external storage, built from short videos when
 * AppApplication.isFeatureOn is set and from images otherwise. onCreate checks that storage is
 * mounted, then loadAlbums shows a progress dialog and queries MediaStore on a worker thread,
 * collecting one entry per distinct bucket into bucketEntries. The worker always ends by sending
 * MSG_LOAD_DONE to handler, which dismisses the dialog and attaches a FolderListAdapter on the
 * main thread. bucketEntries, cursor and progressDialog are shared between the worker and the
 * handler. Tapping a folder opens DetailAlbumActivity with the folder name.
 */
package com.belvara.nvshen.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FolderAlbumBucketEntry;

import java.util.ArrayList;

import unnamed.FolderListAdapter;
import unnamed.DialogUtils;

/**
 * 图像\视频文件夹列表
 * 
 */
public class FolderAlbumActivity extends BaseActivity
{

    private final int TYPE_ALL = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_IMAGE = 2;

    /** 缓存文件夹目录 */
    ArrayList<FolderAlbumBucketEntry> bucketEntries = new ArrayList<FolderAlbumBucketEntry>();

    /**
     * 视频文件加载 projection
     */
    private static final String[] videoProjection =
    { MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION };

    /**
     * 图片文件加载 projection
     */
    private static final String[] imageProjection =
    { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, };

    private ListView folderListView;

    private ProgressDialog progressDialog;

    private FolderListAdapter adapter;

    private Cursor cursor;

    private Context context;

    private TextView emptyView; // 没有视频时显示的文本

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.folder_album_activity);

        context = this;

        View backView = findViewById(R.id.title_back);
        backView.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.myalbumvideo);

        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // 请求图片加载
        if (!isSdCardMounted())
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            loadAlbums();
        }
    }

    /**
     * 检查SDCard是否已经加载
     * 
     * @return 是否准备就绪
     */
    private boolean isSdCardMounted()
    {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 加载图片相册目录列表
     */
    private void loadAlbums()
    {
        folderListView = (ListView) findViewById(R.id.lv_folder);

        // 显示加载进度条
        progressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 获取系统中的视频 粗过滤: MediaStore.MediaColumns.DURATION
                if (AppApplication.isFeatureOn)
                {
                    // Rows come newest first, so for each duplicate the entry kept is the first
                    // row seen.
                    cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
                    if (cursor == null)
                    {
                        // A null cursor still posts MSG_LOAD_DONE so the dialog closes and an
                        // empty adapter is attached.
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                        return;
                    }
                    try
                    {
                        int durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        while (cursor.moveToNext())
                        {
                            FolderAlbumBucketEntry bucketEntry = new FolderAlbumBucketEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                            // 过滤超过26秒视频
                            if (cursor.getString(durationColumnIndex) != null
                                    && Long.parseLong(cursor.getString(durationColumnIndex)) < 26 * 1000)
                            {
                                if (!bucketEntries.contains(bucketEntry))
                                {
                                    bucketEntries.add(bucketEntry);
                                }
                            }
                        }
                        // This checks the raw row count, not the filtered entries, so if every
                        // video is too long no message appears.
                        if (cursor != null && cursor.getCount() == 0)
                        {
                            DialogUtils.showShortToast(context, "没有视频文件可以显示");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs even after an exception, so the dialog is always dismissed and the
                        // adapter always set.
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                        cursor.close();
                    }

                }
                else
                {
                    // 获取系统中的图片
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    if (cursor == null)
                    {
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                        return;
                    }
                    try
                    {
                        while (cursor.moveToNext())
                        {
                            FolderAlbumBucketEntry bucketEntry = new FolderAlbumBucketEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
                            if (!bucketEntries.contains(bucketEntry))
                            {
                                bucketEntries.add(bucketEntry);
                            }
                        }
                        if (cursor.getCount() == 0)
                        {
                            DialogUtils.showShortToast(context, "没有图片文件可以显示");
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        handler.sendEmptyMessage(MSG_LOAD_DONE);
                        cursor.close();
                    }
                }
            }
        }).start();

        // Only the bucket's display name is passed on, not its id or path.
        folderListView.setOnItemClickListener(new ListView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FolderAlbumBucketEntry bucketEntry = (FolderAlbumBucketEntry) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, DetailAlbumActivity.class);

                intent.putExtra("name", bucketEntry.name);
                startActivity(intent);

            }
        });
    }

    private static final int MSG_LOAD_DONE = 1;

    /**
     * 处理加载完成
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case MSG_LOAD_DONE:
                // 关闭进度条
                progressDialog.dismiss();
                // 新建适配器
                adapter = new FolderListAdapter(context, bucketEntries, AppApplication.isFeatureOn, false, folderListView);
                // 设置LisView
                folderListView.setAdapter(adapter);
                break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Dismisses a dialog still open when the activity is destroyed mid-load.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 暴露出对象
     */
    public FolderListAdapter getAdapter()
    {
        return adapter != null ? adapter : null;
    }
}
