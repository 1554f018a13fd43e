package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings to choose one from; the row's check mark follows RingModel.isSelect. Tapping a cover
 * tells the listener (which plays the ring).
 */
public class SelectRingAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<RingModel> rings;
    private OnAvatarClickListener listener;

    public SelectRingAdapter(Activity activity, ArrayList<RingModel> rings, OnAvatarClickListener listener) {
        this.activity = activity;
        this.rings = rings;
        this.listener = listener;
    }

    public List<RingModel> getList() {
        return rings;
    }

    public void setRingModelList(List<RingModel> list) {
        rings = list;
        notifyDataSetChanged();
    }

    /** The selected ring, or null. */
    public RingModel getSelectRingModel() {
        for (RingModel ring : rings) {
            if (ring.isSelect) {
                return ring;
            }
        }
        return null;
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
            convertView = activity.getLayoutInflater().inflate(R.layout.item_nvshen_select, parent, false);
            convertView.findViewById(R.id.avatar).setOnClickListener(this);
        }
        RingModel ring = rings.get(position);
        ImageViewEx avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
        avatar.loadImage(ring.ringCover);
        avatar.setTag(ring);
        ((TextView) convertView.findViewById(R.id.nick)).setText(ring.ringGeneratorNick);
        ((TextView) convertView.findViewById(R.id.content)).setText(ring.ringComment);
        ((CheckBox) convertView.findViewById(R.id.check)).setChecked(ring.isSelect);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        listener.onImageAvatarVide(v, (RingModel) v.getTag());
    }

    public interface OnAvatarClickListener {
        void onImageAvatarVide(View view, RingModel ring);
    }
}
