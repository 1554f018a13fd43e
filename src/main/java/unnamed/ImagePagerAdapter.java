/*
 * Pages through a list of image URLs, one page per URL, reusing page views detached in
 * destroyItem. Each page loads its image into an ImageViewEx. A tap triggers a back press on the
 * active event detail activity. A long press opens a MessageToolsDialog with the bitmap that
 * ImageViewEx returns for that URL.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<String> urls;
    /**
     * A pool of detached pages that grows in destroyItem and shrinks in instantiateItem.
     */
    private List<View> recycledViews;
    private Context context;
    private MessageToolsDialog imageSaver;

    public ImagePagerAdapter(Context context, List<String> list) {
        this.context = context;
        this.urls = list;
        this.recycledViews = new ArrayList<View>();
        this.imageSaver = new MessageToolsDialog(context);
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewGroup)view).removeView((View)object);
        recycledViews.add((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (recycledViews.size() > 0) {
            // Takes the oldest pooled view first; a new one is inflated only when the pool is
            // empty.
            view = recycledViews.remove(0);
        }
        if (view == null) {
            view = View.inflate(context, R.layout.item_image, null);
        }
        container.addView(view);

        final String url = urls.get(position);
        final ImageViewEx imageViewEx = (ImageViewEx)view.findViewById(R.id.image);
        // The listeners are replaced on each bind so that a reused view refers to this position's
        // URL.
        imageViewEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDetailActivity.activeInstance.onBackPressed();
            }
        });
        imageViewEx.loadImage(url, context.getResources().getDrawable(R.drawable.transparent));
        imageViewEx.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imageSaver.show(ImageViewEx.getBitmap(url));
                // Returning false tells Android the long click was not consumed.
                return false;
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity check, because instantiateItem returns the page view itself as the key.
        return arg0 == arg1;
    }

}
