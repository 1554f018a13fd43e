package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.model.DiscoveryItem;
import com.belvara.nvshen.model.StrangerItem;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The discover list: strangers (type 0) with their wish and distance, promotions (type 1) and
 * recommended users (type 2). Tapping a stranger opens her home, a web promotion opens its page.
 * Paging reads the timestamps and distances of the listed strangers.
 */
public class StrangerAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<DiscoveryItem> items;
    private String sex = "a";

    public StrangerAdapter(Context context, ArrayList<DiscoveryItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<DiscoveryItem> getList() {
        return items;
    }

    public void setList(List<DiscoveryItem> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void append(List<DiscoveryItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** The sex filter: "m", "f" or "a" for all; new strangers of another sex are left out. */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /** Puts newly found strangers at the top; the caller refreshes the list. */
    public void appendStranger(List<StrangerItem> strangers) {
        List<DiscoveryItem> fresh = new ArrayList<DiscoveryItem>();
        for (StrangerItem stranger : strangers) {
            if ("a".equals(sex) || (stranger.user != null && sex.equalsIgnoreCase(stranger.user.gender))) {
                fresh.add(new DiscoveryItem(stranger));
            }
        }
        items.addAll(0, fresh);
    }

    private StrangerItem stranger(boolean last) {
        for (int i = 0; i < items.size(); i++) {
            DiscoveryItem item = items.get(last ? items.size() - 1 - i : i);
            if (item.type == 0 && item.stranger != null) {
                return item.stranger;
            }
        }
        return null;
    }

    /** The timestamp of the oldest listed stranger, for loading older ones. */
    public String getTimestamp() {
        StrangerItem s = stranger(true);
        return s == null ? null : s.timestamp;
    }

    /** The timestamp of the newest listed stranger. */
    public String getLatestTimestamp() {
        StrangerItem s = stranger(false);
        return s == null ? null : s.timestamp;
    }

    /** The distance of the farthest (last) listed stranger. */
    public String getLatestDistance() {
        StrangerItem s = stranger(true);
        return s == null || s.user == null ? null : s.user.distance;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
            convertView.setOnClickListener(this);
        }
        DiscoveryItem item = items.get(position);
        convertView.setTag(item);
        ImageViewEx avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
        TextView nick = (TextView) convertView.findViewById(R.id.nick);
        TextView level = (TextView) convertView.findViewById(R.id.level);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        TextView distance = (TextView) convertView.findViewById(R.id.distance);
        if (item.type == 0) {
            UserProfileItemNvShen user = item.stranger.user;
            avatar.loadImage(user.avatar);
            nick.setText(user.nick);
            level.setText(user.activeTime);
            desc.setText(user.wish);
            distance.setText(user.distance);
        } else {
            level.setText("");
            desc.setText("");
            distance.setText("");
        }
        if (item.type == 1) {
            avatar.loadImage(item.promotion.avatar);
            nick.setText(item.promotion.title);
        } else if (item.type != 0 && item.recommended != null) {
            StringBuilder names = new StringBuilder();
            for (UserProfileItemNvShen user : item.recommended.users) {
                names.append(user.nick).append(' ');
            }
            avatar.loadImage(item.recommended.users.isEmpty() ? null : item.recommended.users.get(0).avatar);
            nick.setText(item.recommended.title);
            desc.setText(names.toString());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        DiscoveryItem item = (DiscoveryItem) v.getTag();
        if (item.type == 0) {
            Intent intent = new Intent(context, HomeWallActivity.class);
            intent.putExtra("userId", item.stranger.user.nsId);
            context.startActivity(intent);
        } else if (item.type == 1 && "wDetail".equals(item.promotion.type)) {
            Intent intent = new Intent(context, LinkActivity.class);
            intent.putExtra("url", item.promotion.argument);
            intent.putExtra("title", item.promotion.title);
            context.startActivity(intent);
        }
    }
}
