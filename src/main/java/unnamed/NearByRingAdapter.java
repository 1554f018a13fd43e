package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.NearByRingItemModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings published nearby, each with its distance and a share button; onActivityResult passes
 * the share result on.
 */
public class NearByRingAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<NearByRingItemModel> items;
    private SocialShareDialog shareDialog;

    public NearByRingAdapter(Context context, ArrayList<NearByRingItemModel> items) {
        this.context = context;
        this.items = items;
        shareDialog = new SocialShareDialog(context);
    }

    public List<NearByRingItemModel> getList() {
        return items;
    }

    public void setList(List<NearByRingItemModel> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void append(List<NearByRingItemModel> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_ring, parent, false);
            convertView.findViewById(R.id.btn_share).setOnClickListener(this);
        }
        NearByRingItemModel item = items.get(position);
        RingModel ring = item.ring;
        convertView.findViewById(R.id.btn_share).setTag(ring);
        ((ImageViewEx) convertView.findViewById(R.id.avatar)).loadImage(ring.ringCover);
        ((TextView) convertView.findViewById(R.id.nick)).setText(ring.ringGeneratorNick);
        ((TextView) convertView.findViewById(R.id.content)).setText(ring.ringComment);
        ((TextView) convertView.findViewById(R.id.time)).setText(item.distance);
        ((TextView) convertView.findViewById(R.id.likes)).setText(ring.ringPraise);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        RingModel ring = (RingModel) v.getTag();
        SocialShareManager.get().initShareUrl(null, ring.ringId, ring.ringUrl, ring.ringCover);
        if (SocialShareManager.get().getSocialList().size() != 0) {
            shareDialog.setSocialContent(SocialShareManager.get().getSocialList());
            shareDialog.setShareParams(ring.ringId, ring.ringGeneratorUserId);
            shareDialog.show();
        }
        SocialShareManager.get().reuqestAsync();
    }
}
