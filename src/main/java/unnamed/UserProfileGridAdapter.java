/*
 * Shows user profiles three to a row: each UserProfileArrayListModel fills the left, middle and
 * right cells from userProfile0, userProfile1 and userProfile2. getView shows the avatar and nick
 * for each non-null profile, hides them otherwise, and stores each profile on its cell under that
 * cell's id as the tag key. onClick reads the profile back, logs an analytics event chosen by
 * type, and opens HomeWallActivity with the profile's id and nick. setList replaces the list,
 * append adds to it, and setType changes only which event name is logged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.UserProfileArrayListModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class UserProfileGridAdapter extends BaseAdapter implements View.OnClickListener {

    private List<UserProfileArrayListModel> userProfiles;
    private Context context;

    /**
     * 0 selects the "findhot" event name on clicks; any other value selects "findnew".
     */
    private int type;

    public UserProfileGridAdapter(List<UserProfileArrayListModel> userProfiles, Context context, int type) {
        super();
        this.userProfiles = userProfiles;
        this.context = context;
        this.type = type;
    }

    public List<UserProfileArrayListModel> getList() {
        return this.userProfiles;
    }

    /**
     * Adds into whichever list is current, which may be the list object the caller passed in.
     */
    public void append(List<UserProfileArrayListModel> list) {
        userProfiles.addAll(list);
        notifyDataSetChanged();
    }

    public void setList(List<UserProfileArrayListModel> userProfiles) {
        this.userProfiles = userProfiles;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return userProfiles.size();
    }

    @Override
    public Object getItem(int position) {
        return userProfiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the view is set up; the position must lie inside the list.
        UserProfileArrayListModel userProfileArrayListModel = userProfiles.get(position);
        UserProfileGridViewHolder holder = null;

        // A recycled row reuses the holder kept in its tag; only a fresh row is inflated and has
        // its nine views looked up.
        if (convertView != null) {
            holder = (UserProfileGridViewHolder) convertView.getTag();
        } else {
            holder = new UserProfileGridViewHolder();
            convertView = View.inflate(context, R.layout.item_squaregrid, null);
            holder.leftAvatar = (ImageViewEx) convertView.findViewById(R.id.avatar0);
            holder.leftName = (TextView) convertView.findViewById(R.id.directions0);
            holder.middleAvatar = (ImageViewEx) convertView.findViewById(R.id.avatar1);
            holder.middleName = (TextView) convertView.findViewById(R.id.directions1);
            holder.rightAvatar = (ImageViewEx) convertView.findViewById(R.id.avatar2);
            holder.rightName = (TextView) convertView.findViewById(R.id.directions2);
            holder.leftItem = convertView.findViewById(R.id.item0);
            holder.middleItem = convertView.findViewById(R.id.item1);
            holder.rightItem = convertView.findViewById(R.id.item2);
            convertView.setTag(holder);
        }

        // Both branches set visibility explicitly because rows are recycled: a last row holding
        // two profiles hides its right cell, and when that view is reused for a full row the cell
        // must be shown again.
        if (userProfileArrayListModel.userProfile0 != null) {
            holder.leftAvatar.setVisibility(View.VISIBLE);
            holder.leftName.setVisibility(View.VISIBLE);
            holder.leftAvatar.loadImage(userProfileArrayListModel.userProfile0.avatar);
            holder.leftName.setText(userProfileArrayListModel.userProfile0.nick);
        } else {
            holder.leftAvatar.setVisibility(View.GONE);
            holder.leftName.setVisibility(View.GONE);
        }

        if (userProfileArrayListModel.userProfile1 != null) {
            holder.middleAvatar.setVisibility(View.VISIBLE);
            holder.middleName.setVisibility(View.VISIBLE);
            holder.middleAvatar.loadImage(userProfileArrayListModel.userProfile1.avatar);
            holder.middleName.setText(userProfileArrayListModel.userProfile1.nick);
        } else {
            holder.middleAvatar.setVisibility(View.GONE);
            holder.middleName.setVisibility(View.GONE);
        }

        if (userProfileArrayListModel.userProfile2 != null) {
            holder.rightAvatar.setVisibility(View.VISIBLE);
            holder.rightName.setVisibility(View.VISIBLE);
            holder.rightAvatar.loadImage(userProfileArrayListModel.userProfile2.avatar);
            holder.rightName.setText(userProfileArrayListModel.userProfile2.nick);
        } else {
            holder.rightAvatar.setVisibility(View.GONE);
            holder.rightName.setVisibility(View.GONE);
        }

        // The cell containers stay clickable even when their avatar and name are hidden.
        holder.leftItem.setOnClickListener(this);
        holder.middleItem.setOnClickListener(this);
        holder.rightItem.setOnClickListener(this);

        // Keyed tags need resource ids as keys; reusing each cell's own id keeps the three entries
        // apart. A null profile is stored for an empty cell so onClick finds null and opens
        // nothing.
        holder.leftItem.setTag(R.id.item0, userProfileArrayListModel.userProfile0);
        holder.middleItem.setTag(R.id.item1, userProfileArrayListModel.userProfile1);
        holder.rightItem.setTag(R.id.item2, userProfileArrayListModel.userProfile2);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Stays null for an unknown view id or an empty cell, so no activity starts.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.item0:
                UserProfileItemNvShen userProfileItemNvShen0 = (UserProfileItemNvShen) v.getTag(R.id.item0);
                if (userProfileItemNvShen0 != null) {
                    intent = new Intent(context, HomeWallActivity.class);
                    intent.putExtra("userId", userProfileItemNvShen0.nsId);
                    intent.putExtra("userName", userProfileItemNvShen0.nick);
                }
                // The event is logged for every click on the cell, including an empty one that
                // opens nothing.
                Analytics.onEvent(context, type == 0 ? "ns_e_xhh_findhot_clickavatar" : "ns_e_xhh_findnew_clickavatar");
                break;
            // Same steps as the left cell, reading the middle cell's tag.
            case R.id.item1:
                UserProfileItemNvShen userProfileItemNvShen1 = (UserProfileItemNvShen) v.getTag(R.id.item1);
                if (userProfileItemNvShen1 != null) {
                    intent = new Intent(context, HomeWallActivity.class);
                    intent.putExtra("userId", userProfileItemNvShen1.nsId);
                    intent.putExtra("userName", userProfileItemNvShen1.nick);
                }
                Analytics.onEvent(context, type == 0 ? "ns_e_xhh_findhot_clickavatar" : "ns_e_xhh_findnew_clickavatar");
                break;
            // Same steps again for the right cell's tag.
            case R.id.item2:
                UserProfileItemNvShen userProfileItemNvShen2 = (UserProfileItemNvShen) v.getTag(R.id.item2);
                if (userProfileItemNvShen2 != null) {
                    intent = new Intent(context, HomeWallActivity.class);
                    intent.putExtra("userId", userProfileItemNvShen2.nsId);
                    intent.putExtra("userName", userProfileItemNvShen2.nick);
                }
                Analytics.onEvent(context, type == 0 ? "ns_e_xhh_findhot_clickavatar" : "ns_e_xhh_findnew_clickavatar");
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private class UserProfileGridViewHolder {
        ImageViewEx leftAvatar;
        TextView leftName;
        ImageViewEx middleAvatar;
        TextView middleName;
        ImageViewEx rightAvatar;
        TextView rightName;
        View leftItem;
        View middleItem;
        View rightItem;
    }

}
