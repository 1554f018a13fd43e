/*
 * Lists the people who set a wake-up ring, each row showing the ring maker's icon and nickname.
 * setData replaces the list and appendData adds to it, and both redraw. Tapping a row plays that
 * row's ring through a BaseDialog that is created once with the adapter and reused for every tap.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.WakeupMeItem;
import com.belvara.nvshen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class WakeupMeAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private BaseDialog player;
    private List<WakeupMeItem> items = new ArrayList<WakeupMeItem>();

    public WakeupMeAdapter(Context context) {
        this.context = context;
        player = new BaseDialog(context);
    }

    /**
     * Keeps the given list itself, so appendData later adds into it and that list must be mutable.
     */
    public void setData(List<WakeupMeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendData(List<WakeupMeItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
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
        WakeupMeHolder holder;
        if (convertView == null) {
            holder = new WakeupMeHolder();
            convertView = View.inflate(context, R.layout.getup_recorddetail_item, null);
            holder.cover = (RoundImageView) convertView.findViewById(R.id.cover);
            holder.nickName = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (WakeupMeHolder) convertView.getTag();
        }
        WakeupMeItem item = items.get(position);
        // Fetched on every bind and shown until the icon url has loaded.
        final Drawable placeholder = BitmapUtils.getDrawable(context, R.drawable.default_avatar);
        holder.cover.loadImage(item.ring.ringGeneratorIcon, placeholder);
        holder.nickName.setText(item.ring.ringGeneratorNick);
        // Stores the row position as text so the single shared click handler can find the entry. A
        // row bound at position 4 carries "4".
        convertView.setContentDescription("" + position);
        // Rebinding a recycled row only updates its stored position, and the same listener keeps
        // serving every row.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Parses the stored position back, so "4" becomes 4, and the handler then plays the ring
        // of items.get(4).
        int index = StringUtils.toInt(v.getContentDescription().toString());
        RingModel item = items.get(index).ring;
        player.play(item);
    }

    private class WakeupMeHolder {
        private RoundImageView cover;
        private TextView nickName;
    }
}
