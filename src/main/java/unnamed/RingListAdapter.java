/*
 * Lists rings with a cover, the creator's nick and level, a version label and a selection arrow.
 * Each bind tags the cover with its RingModel so the shared onClick can play that ring in a
 * BaseDialog. The arrow is marked selected when the row's ringId equals that of the ring given to
 * setSelectedRing.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class RingListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts empty; setList replaces it with the caller's list, which appendList then grows in
     * place.
     */
    private List<RingModel> rings = new ArrayList<RingModel>();
    private Context context;
    /**
     * Null means no row shows as selected.
     */
    private RingModel selectedRing;

    public RingListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<RingModel> list) {
        this.rings = list;
        notifyDataSetChanged();
    }

    public void appendList(List<RingModel> list) {
        this.rings.addAll(list);
        notifyDataSetChanged();
    }
    
    /**
     * Does not redraw; visible arrows change only on the next getView, so notifyDataSetChanged is
     * needed after it.
     */
    public void setSelectedRing(RingModel ring) {
        this.selectedRing = ring;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.clock_ring_item, null);

            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.level = (UserLevel) convertView.findViewById(R.id.level);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            // Registered once per inflated row; the tag set on each bind picks the ring to play.
            holder.avatar.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RingModel ring = rings.get(position);

        holder.ring = ring;

        holder.avatar.setTag(ring);

        Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.default_avatar);
        holder.avatar.loadImage(ring.ringCover, defaultDrawable);
        holder.name.setText(ring.ringGeneratorNick);
        holder.level.setLevel(ring.ringGeneratorLevel);
        
        holder.desc.setText(describeVersion(ring));
        
        markSelected(holder);

        return convertView;
    }
    
    /**
     * ringVersionNeo "dz", "sm" or "df" picks its matching string; any other value, null included,
     * falls back to clockring_pt.
     */
    private String describeVersion(RingModel ring) {
        String result = resolveString(R.string.clockring_pt);

        if ("dz".equals(ring.ringVersionNeo)) {
            result = resolveString(R.string.clockring_dz);
        } else if ("sm".equals(ring.ringVersionNeo)) {
            result = resolveString(R.string.clockring_sm);
        } else if ("df".equals(ring.ringVersionNeo)) {
            result = resolveString(R.string.clockring_df);
        }

        return result;
    }

    private void markSelected(ViewHolder holder) {
        // recycled rows must drop a previous selection
        boolean selected = selectedRing != null && holder.ring.ringId.equals(selectedRing.ringId);
        // Compares ringId rather than object identity, so an equal ring held as a different object
        // still matches its row.
        holder.arrow.setSelected(selected);
    }

    private String resolveString(int id) {
        return context.getResources().getString(id);
    }

    public class ViewHolder {
        ImageViewEx avatar;
        TextView name;
        UserLevel level;
        TextView desc;
        ImageView arrow;
        public RingModel ring;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.avatar:
            // Each tap builds a new BaseDialog and calls play with the tapped ring.
            RingModel ring = (RingModel) v.getTag();
            BaseDialog dialog = new BaseDialog(context);
            dialog.play(ring);
            break;

        default:
            break;
        }
    }
}
