/*
 * Builds square thumbnail cells for a GridView of media buckets, each cell showing an image and a
 * name, plus a play icon for video entries. getView reads the screen width when it inflates a new
 * cell, sizes the image to a third of that width, and asks BitmapLoader for a bitmap of that size.
 * A bitmap that comes back at once is shown right away. Otherwise the loading drawable stays until
 * the loader's callback finds the cell again by its url tag in the shared gridView and sets the
 * bitmap there.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FolderAlbumBucketEntry;

import java.util.ArrayList;

public class FolderGridAdapter extends BaseAdapter {

    private ArrayList<FolderAlbumBucketEntry> bucketEntries;
    private boolean isVideo = false;
    private boolean isChildView = false;
    private Context context = null;
    /**
     * Width in pixels of the default display. It is read only when a new cell is inflated, so
     * recycled cells reuse the last value read.
     */
    private int screenWidth;
    /**
     * Built at field initialization, while screenWidth is still 0, so it starts as (0, 0). getView
     * overwrites it with the real size before each load request, and one instance is shared by all
     * cells.
     */
    Point imageSize = new Point(screenWidth / 3, screenWidth / 3);
    /**
     * Searched by the load callbacks to find the cell that still carries a given url tag.
     */
    private GridView gridView;
    public FolderGridAdapter(Context context, ArrayList<FolderAlbumBucketEntry> bucketEntries, boolean isVideo, boolean isChildView, GridView gridView) {
        this.context = context;
        this.bucketEntries = bucketEntries;
        this.isVideo = isVideo;
        this.isChildView = isChildView;
        this.gridView = gridView;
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
        FolderGridHolder holder;
        if (convertView == null) {
            // The cast requires the context passed to the constructor to be an Activity.
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.folder_album_grid_item, parent, false);
            holder = new FolderGridHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_folder_RowView);
            holder.title = (TextView)convertView.findViewById(R.id.tv_folder_RowView);
            holder.playIcon = (ImageView)convertView.findViewById(R.id.iv_folder_icon_play);
            convertView.setTag(holder);
        } else {
            holder = (FolderGridHolder) convertView.getTag();
            // Clears the previous entry's picture from a recycled cell before the new one is
            // requested.
            holder.image.setImageResource(R.drawable.loading);
        }
        FrameLayout.LayoutParams imageParams= (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        // For example, a display 1080 pixels wide gives cells of 360 by 360 pixels, three to a
        // row.
        imageParams.width = screenWidth / 3;
        imageParams.height = screenWidth / 3;
        holder.image.setLayoutParams(imageParams);
        imageSize.set(screenWidth/3,screenWidth/3);
        // The url tag ties this ImageView to its entry. If the cell is recycled for another url
        // before loading ends, findViewWithTag no longer matches and the late bitmap is not
        // applied.
        holder.image.setTag(bucketEntries.get(position).url);
        Bitmap bitmap;
        if (isVideo) {
            bitmap = BitmapLoader.getInstance().loadNativeImage(isVideo, bucketEntries.get(position).url, imageSize, new BitmapLoader.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // The view is looked up when the bitmap arrives rather than captured from
                    // holder.image, which may by then show another entry.
                    ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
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
                    ImageView mImageView = (ImageView) gridView.findViewWithTag(path);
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
        // Child views show only the image, with the title hidden.
        if (isChildView) {
            holder.title.setVisibility(View.GONE);
        }
        return convertView;
    }

    class FolderGridHolder {
        ImageView image;
        TextView title;
        ImageView playIcon;
    }

}
