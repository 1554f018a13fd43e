/*
 * Lists wake-me-up entries, each row showing the ring creator's avatar, nickname and a distance
 * string. The nickname's selected state marks gender, so the row layout can style it. setList
 * swaps the list and redraws, and getItem returns null past the end.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.WakeMeUpModel;
import com.belvara.nvshen.view.RoundImageView;

import java.util.List;

public class WakeUpAdapter extends BaseAdapter {

    private Context context;
    private List<WakeMeUpModel> wakeUpModels;

    public WakeUpAdapter(Context context, List<WakeMeUpModel> wakeUpModels) {
        super();
        this.context = context;
        this.wakeUpModels = wakeUpModels;
    }

    public void setList(List<WakeMeUpModel> wakeUpModels) {
        this.wakeUpModels = wakeUpModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wakeUpModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // throws.
        if (position < wakeUpModels.size()) {
            return wakeUpModels.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WakeUpViewHolder holder = null;
        // A row is inflated only when none is recycled; its three views are cached in a holder
        // kept in the tag.
        if (convertView == null) {
            holder = new WakeUpViewHolder();
            convertView = View.inflate(context, R.layout.item_wakeup, null);

            holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        } else {
            holder = (WakeUpViewHolder) convertView.getTag();
        }

        // Each entry must have a non-null ring, which supplies the icon, nick and gender read
        // below.
        WakeMeUpModel wakeUpModel = wakeUpModels.get(position);

        holder.avatar.loadImage(wakeUpModel.ring.ringGeneratorIcon);
        holder.name.setText(wakeUpModel.ring.ringGeneratorNick);

        // The selected state is set on every path because a recycled row may still hold the
        // previous entry's state: "f" or "F" selects, while "m", an empty string or null
        // deselects.
        if (!TextUtils.isEmpty(wakeUpModel.ring.ringGeneratorGender)) {
            if (wakeUpModel.ring.ringGeneratorGender.equalsIgnoreCase("f")) {
                holder.name.setSelected(true);
            } else {
                holder.name.setSelected(false);
            }
        } else {
            holder.name.setSelected(false);
        }

        // The distance is shown exactly as the model gives it, with no formatting.
        holder.distance.setText(wakeUpModel.distance);

        return convertView;
    }

    private class WakeUpViewHolder {
        private RoundImageView avatar;
        private TextView name;
        private TextView distance;
    }

}
