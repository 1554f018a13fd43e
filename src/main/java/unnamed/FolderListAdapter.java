/*
 * Builds list rows for media buckets, each row showing a thumbnail and a name, plus a play icon
 * for video entries. On inflating a row, getView reads the display width and sizes the thumbnail
 * to a third of it. It then requests a bitmap of that size from BitmapLoader. An immediate result
 * is shown at once. A later one reaches the row through a callback that searches the shared
 * listView for the ImageView still tagged with that url.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FolderAlbumBucketEntry;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {

    private ArrayList<FolderAlbumBucketEntry> bucketEntries;
    private boolean isVideo = false;
    private boolean isChildView = false;
    private Context context = null;
    /**
     * Read from the default display only when a row is first inflated, so recycled rows reuse the
     * most recent value.
     */
    private int screenWidth;
    /**
     * Starts at (0, 0) because screenWidth is 0 during field initialization. It is reset to the
     * real size before each load, and all rows share this one object.
     */
    Point imageSize = new Point(screenWidth / 3, screenWidth / 3);
    /**
     * Used by the load callbacks to locate the row that still holds a given url tag.
     */
    private ListView listView;

    public FolderListAdapter(Context context, ArrayList<FolderAlbumBucketEntry> bucketEntries, boolean isVideo, boolean isChildView, ListView listView) {
        this.context = context;
        this.bucketEntries = bucketEntries;
        this.isVideo = isVideo;
        this.isChildView = isChildView;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return bucketEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return bucketEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderListHolder holder;
        if (convertView == null) {
            // The context must be an Activity for this cast to succeed.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.folder_album_list_item, parent, false);
            holder = new FolderListHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_folder_RowView1);
            holder.title = (TextView)convertView.findViewById(R.id.tv_folder_RowView1);
            holder.playIcon = (ImageView)convertView.findViewById(R.id.iv_folder_icon_play1);
            convertView.setTag(holder);
        } else {
            holder = (FolderListHolder) convertView.getTag();
            // A recycled row first shows the loading drawable, so the old entry's thumbnail does
            // not linger.
            holder.image.setImageResource(R.drawable.loading);
        }
        RelativeLayout.LayoutParams imageParams= (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        // With a 720-pixel-wide display, for instance, the thumbnail becomes 240 by 240 pixels.
        imageParams.width = screenWidth / 3;
        imageParams.height = screenWidth / 3;
        holder.image.setLayoutParams(imageParams);
        imageSize.set(screenWidth/3,screenWidth/3);
        // Tagging with the url lets a late callback match only a row that still shows this entry.
        // A row rebound to another url is skipped.
        holder.image.setTag(bucketEntries.get(position).url);
        Bitmap bitmap;
        if (isVideo) {
            bitmap = BitmapLoader.getInstance().loadNativeImage(isVideo, bucketEntries.get(position).url, imageSize, new BitmapLoader.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // The lookup happens at delivery time, because the holder's view may already
                    // display a different entry.
                    ImageView mImageView = (ImageView) listView.findViewWithTag(path);
                    if (bitmap != null && mImageView != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            bitmap = BitmapLoader.getInstance().loadNativeImage(false, bucketEntries.get(position).url,imageSize, new BitmapLoader.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    ImageView mImageView = (ImageView) listView.findViewWithTag(path);
                    if (bitmap != null && mImageView != null) {
                        mImageView.setImageBitmap(bitmap);
                    }
                }
            });
            holder.playIcon.setVisibility(View.GONE);
        }
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.loading);
        }
        holder.title.setText(bucketEntries.get(position).name);
        // In child views the row shows only the thumbnail and the title is hidden.
        if (isChildView) {
            holder.title.setVisibility(View.GONE);
        }
        return convertView;
    }
    class FolderListHolder {
        ImageView image;
        TextView title;
        ImageView playIcon;
    }
}
