/*
 * Shows a list of image urls, one view per url, and loads each url into its view when the view is
 * bound to a position.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class ImageUrlAdapter extends BaseAdapter {

    private Context context;
    private List<String> urls;

    public ImageUrlAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of item_grid must be an ImageViewEx, because the whole inflated view is
            // cast to it below. Recycled views are reused as they are and simply given the new
            // url.
            convertView = View.inflate(context, R.layout.item_grid, null);
        }
        String url = urls.get(position);
        ((ImageViewEx) convertView).loadImage(url);
        return convertView;
    }
}
