/*
 * Feeds a cover-flow widget one square item per ring model. A new ViewGroupTemp is created and
 * sized only when no reusable view is passed in; every bind then tags the item with its ring model
 * and loads that ring's cover image. setAdapter replaces the backing list and triggers a redraw.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.fancycoverflow.CoverFlowAdapter;
import com.belvara.nvshen.view.fancycoverflow.FancyCoverFlow;
import com.belvara.nvshen.view.fancycoverflow.ViewGroupTemp;

import java.util.List;

public class RingCoverFlowAdapter extends CoverFlowAdapter {

    List<RingModel> ringModels;
    Context context;

    public RingCoverFlowAdapter(Context context, List<RingModel> list) {
        this.ringModels = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.ringModels.size();
    }

    @Override
    public Object getItem(int i) {
        return ringModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setAdapter(List<RingModel> ringModels) {
        this.ringModels = ringModels;
        notifyDataSetChanged();
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ViewGroupTemp customView = null;

        if (reuseableView != null) {
            customView = (ViewGroupTemp) reuseableView;
        } else {
            customView = new ViewGroupTemp(viewGroup.getContext());
            // The cast requires the adapter to have been built with an Activity; on a screen 1080
            // pixels wide the item comes out 648 by 648.
            int[] screenMetrics = KeyboardUtils.getMetrics((Activity) this.context);
            // square item, three fifths of the screen width
            int pixels = screenMetrics[0] * 3 / 5;
            customView.setLayoutParams(new FancyCoverFlow.LayoutParams(pixels, pixels));
        }
        // The tag is refreshed on each bind so a recycled item carries the model it now shows.
        customView.setTag(ringModels.get(i));
        customView.getImageView().loadImage(ringModels.get(i).ringCover);

        return customView;
    }

}
