package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rings. Search screens and the guide fill it with RingModel items; the "my released
 * rings" tab fills it with PubItem2Model items (made with the three-argument constructor, whose
 * listener hears taps on a row's cover). getItem returns the items as given. Each row can be
 * shared; onActivityResult passes the share result on.
 */
public class RingAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<RingModel> rings;
    private List<PubItem2Model> pubItems;
    private OnAvatarVideoListener avatarListener;
    private SocialShareDialog shareDialog;

    public RingAdapter(Activity activity, List<RingModel> rings) {
        this.activity = activity;
        this.rings = rings;
        shareDialog = new SocialShareDialog(activity);
    }

    public RingAdapter(Activity activity, ArrayList<PubItem2Model> pubItems, Activity listener) {
        this.activity = activity;
        this.pubItems = pubItems;
        this.avatarListener = (OnAvatarVideoListener) listener;
        shareDialog = new SocialShareDialog(activity);
    }

    public List<RingModel> getList() {
        return rings;
    }

    public void setList(List<RingModel> list) {
        rings = list;
        notifyDataSetChanged();
    }

    public void setPubItem2ModelList(List<PubItem2Model> list) {
        pubItems = list;
        notifyDataSetChanged();
    }

    /** Appends RingModel items, or PubItem2Model items to an adapter made for them. */
    @SuppressWarnings("unchecked")
    public void append(List list) {
        if (pubItems != null) {
            pubItems.addAll(list);
        } else {
            rings.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Removes the rows of the ring with this id. */
    public void delete(String ringId) {
        for (int i = getCount() - 1; i >= 0; i--) {
            if (ringId.equals(ringAt(i).ringId)) {
                if (pubItems != null) {
                    pubItems.remove(i);
                } else {
                    rings.remove(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareDialog.onActivityResult(requestCode, resultCode, data);
    }

    private RingModel ringAt(int position) {
        return pubItems != null ? pubItems.get(position).ring : rings.get(position);
    }

    @Override
    public int getCount() {
        return pubItems != null ? pubItems.size() : rings.size();
    }

    @Override
    public Object getItem(int position) {
        return pubItems != null ? pubItems.get(position) : rings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_search_ring, parent, false);
            convertView.findViewById(R.id.avatar).setOnClickListener(this);
            convertView.findViewById(R.id.btn_share).setOnClickListener(this);
        }
        RingModel ring = ringAt(position);
        ImageViewEx cover = (ImageViewEx) convertView.findViewById(R.id.avatar);
        cover.loadImage(ring.ringCover);
        cover.setTag(ring);
        convertView.setTag(ring); // GuideCustomActivity's cover flow reads the ring of the selected item
        convertView.findViewById(R.id.btn_share).setTag(ring);
        ((TextView) convertView.findViewById(R.id.nick)).setText(ring.ringGeneratorNick);
        ((TextView) convertView.findViewById(R.id.time)).setText(
                pubItems != null ? pubItems.get(position).uploadTime : ring.ringGeneratorTime);
        ((TextView) convertView.findViewById(R.id.content)).setText(ring.ringComment);
        ((TextView) convertView.findViewById(R.id.likes)).setText(ring.ringPraise);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        RingModel ring = (RingModel) v.getTag();
        if (v.getId() == R.id.avatar) {
            if (avatarListener != null) {
                avatarListener.onImageAvatarVide(v, ring);
            }
        } else {
            SocialShareManager.get().initShareUrl(null, ring.ringId, ring.ringUrl, ring.ringCover);
            if (SocialShareManager.get().getSocialList().size() != 0) {
                shareDialog.setSocialContent(SocialShareManager.get().getSocialList());
                shareDialog.setShareParams(ring.ringId, ring.ringGeneratorUserId);
                shareDialog.show();
            }
            SocialShareManager.get().reuqestAsync();
        }
    }

    public interface OnAvatarVideoListener {
        void onImageAvatarVide(View v, RingModel ring);
    }
}
