package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings a user has released. Tapping an unlocked ring opens it; tapping a locked one
 * ("isLocked" yes) offers to unlock it, and the unlock dialog reports the new ring to the
 * RingListener; setUnLock then shows it unlocked.
 */
public class RingUpdater extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<RingModel> rings;
    private UserProfileItemNvShen profile;
    private RingListener listener;

    public RingUpdater(Activity activity, ArrayList<RingModel> rings, UserProfileItemNvShen profile) {
        this.activity = activity;
        this.rings = rings;
        this.profile = profile;
    }

    public void setGetNewRingListener(RingListener listener) {
        this.listener = listener;
    }

    public void setList(List<RingModel> list) {
        rings = list;
        notifyDataSetChanged();
    }

    public void append(List<RingModel> list) {
        rings.addAll(list);
        notifyDataSetChanged();
    }

    public void setUnLock(RingModel model) {
        for (RingModel ring : rings) {
            if (ring.ringId != null && ring.ringId.equals(model.ringId)) {
                ring.isLocked = "no";
            }
        }
        notifyDataSetChanged();
    }

    private static boolean isLocked(RingModel ring) {
        return "yes".equalsIgnoreCase(ring.isLocked);
    }

    @Override
    public int getCount() {
        return rings.size();
    }

    @Override
    public Object getItem(int position) {
        return rings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_search_ring, parent, false);
            convertView.findViewById(R.id.btn_share).setVisibility(View.GONE);
            convertView.setOnClickListener(this);
        }
        RingModel ring = rings.get(position);
        convertView.setTag(ring);
        ((ImageViewEx) convertView.findViewById(R.id.avatar)).loadImage(ring.ringCover);
        ((TextView) convertView.findViewById(R.id.nick)).setText(ring.ringGeneratorTime);
        ((TextView) convertView.findViewById(R.id.content)).setText(ring.ringComment);
        ((TextView) convertView.findViewById(R.id.time)).setText(isLocked(ring) ? "未解锁" : "已解锁");
        ((TextView) convertView.findViewById(R.id.likes)).setText(ring.ringPraise);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        RingModel ring = (RingModel) v.getTag();
        if (isLocked(ring)) {
            new UnlockRingDialog(activity, 2, ring, listener, profile).show();
        } else {
            Intent intent = new Intent(activity, RingDetailActivity.class);
            intent.putExtra("ringId", ring.ringId);
            activity.startActivity(intent);
        }
    }

    public interface RingListener {
        void onGetNewRing(RingModel model);
    }
}
