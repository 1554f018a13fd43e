package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Users whose rings are hot. Each row's tag is its ViewHolder, which carries the profile.
 */
public class ProfileAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserProfileItemNvShen> profiles = new ArrayList<UserProfileItemNvShen>();

    public ProfileAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setList(List<UserProfileItemNvShen> list) {
        profiles = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.clock_hotring_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.nick);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.profile = profiles.get(position);
        holder.avatar.loadImage(holder.profile.avatar);
        holder.nick.setText(holder.profile.nick);
        holder.desc.setText(holder.profile.signature);
        return convertView;
    }

    public static class ViewHolder {
        public UserProfileItemNvShen profile;
        ImageViewEx avatar;
        TextView nick;
        TextView desc;
    }
}
