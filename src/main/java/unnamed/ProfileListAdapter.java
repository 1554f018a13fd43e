/*
 * Shows user profiles as rows with an avatar, a nick, a wakeup count and a distance, and tapping
 * an avatar opens HomeWallActivity for that user. getView stores each row's profile both in the
 * holder and as the avatar's tag, and the single onClick reads that tag to learn which user was
 * tapped.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class ProfileListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Starts empty so getCount works before data arrives; setList swaps in the caller's list, and
	 * appendList then adds into that same list object.
	 */
	private List<UserProfileItemNvShen> profiles = new ArrayList<UserProfileItemNvShen>();
	private Context context;

	public ProfileListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<UserProfileItemNvShen> list) {
		this.profiles = list;
		notifyDataSetChanged();
	}
	
	public void appendList(List<UserProfileItemNvShen> list) {
		this.profiles.addAll(list);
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
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.listitem_profilenvshen, null);

			holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.user_nick);
			holder.wakeupText = (TextView) convertView.findViewById(R.id.wakeup_text);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.badge = (ImageView) convertView.findViewById(R.id.badge);
			
			// Set once per inflated row; the tag refreshed on every bind decides which profile a
			// click opens.
			holder.avatar.setOnClickListener(this);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserProfileItemNvShen profile = profiles.get(position);
		
		holder.profile = profile;
		
		holder.avatar.setTag(profile);
		
		// Shown as the placeholder while profile.avatar loads.
		Drawable defaultDrawable = context.getResources().getDrawable(R.drawable.profile_default_bg);
		holder.avatar.loadImage(profile.avatar, defaultDrawable);
		holder.nick.setText(profile.nick);
		String wakeup = context.getString(R.string.profile_wakeup);
		// profile_wakeup is a format string filled with wakeupNo.
		holder.wakeupText.setText(String.format(wakeup, profile.wakeupNo));
		holder.distance.setText(profile.distance);
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageViewEx avatar;
		TextView nick;
		TextView wakeupText;
		TextView distance;
		ImageView badge;
		public UserProfileItemNvShen profile;
	}

	@Override
	public void onClick(View v) {
		// Only avatars register this listener, so other ids fall through to default.
		switch (v.getId()) {
		case R.id.avatar:
			UserProfileItemNvShen profile = (UserProfileItemNvShen) v.getTag();
			
			Intent intent = new Intent(context, HomeWallActivity.class);
			// The target screen gets nsId under "userId" and nick under "userName".
			intent.putExtra("userId", profile.nsId);
			intent.putExtra("userName", profile.nick);
			context.startActivity(intent);
			
			break;

		default:
			break;
		}
	}
}
