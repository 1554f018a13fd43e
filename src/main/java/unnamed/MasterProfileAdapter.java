/*
 * Backs a list view with one row per master profile, showing a round avatar and a trimmed
 * nickname; tapping a row opens a wake-up dialog for that profile. setData swaps in a new list and
 * appendData adds to the current one, and both then ask the list to redraw. getView writes each
 * row's position into the row view's content description, and onClick reads it back to find the
 * profile, so the two methods must keep the same encoding.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.MasterProfile;
import com.belvara.nvshen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MasterProfileAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    /**
     * Starts empty, so getCount returns 0 and appendData has a list to add to before setData is
     * ever called.
     */
    private List<MasterProfile> profiles = new ArrayList<MasterProfile>();

    public MasterProfileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself, so a later appendData adds into that same list.
     */
    public void setData(List<MasterProfile> profiles) {
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    public void appendData(List<MasterProfile> profiles) {
        this.profiles.addAll(profiles);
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
        MasterProfileViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; its child views are cached in a
        // holder stored as the view's tag, so later binds skip the lookups.
        if (convertView == null) {
            holder = new MasterProfileViewHolder();
            convertView = View.inflate(context, R.layout.getup_recorddetail_item, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.cover);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (MasterProfileViewHolder) convertView.getTag();
        }
        MasterProfile profile = profiles.get(position);
        // The default avatar drawable is handed to loadImage together with the icon address.
        Drawable defaultDrawable = BitmapUtils.getDrawable(context, R.drawable.default_avatar);
        holder.avatar.loadImage(profile.masterIcon, defaultDrawable);
        holder.name.setText(StringUtils.trim(profile.masterNick));

        // the position is carried in the content description for onClick
        convertView.setContentDescription(position + "");
        // Every row shares this adapter as its listener, and the content description is rewritten
        // on each bind because a recycled row now stands for a new position.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The index is read against the list as it is at click time; for example, a row bound at
        // position 3 carries "3", so profiles.get(3) is opened.
        int pos = StringUtils.toInt(v.getContentDescription().toString());
        MasterProfile profile = profiles.get(pos);
        UserWakeupDialog wakeupDialog = new UserWakeupDialog(context, profile);
        wakeupDialog.show();
    }

    private class MasterProfileViewHolder {
        private RoundImageView avatar;
        private TextView name;
    }

}
