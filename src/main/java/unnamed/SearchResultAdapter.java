/*
 * Shows user search results as rows with avatar, nickname, ID and a wakeup count. getView fills a
 * recycled or new row and writes the row's position into its content description; the adapter
 * itself is the click listener, and onClick reads that position back to pick the item and open
 * HomeWallActivity with its user id and name. setList replaces the list and appendList adds to the
 * current one, each followed by notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Starts empty so getCount returns 0 and appendList has a list to add to before any setList.
	 */
	private List<UserProfileAbridgedItem> items = new ArrayList<UserProfileAbridgedItem>();
	private Context context;

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<UserProfileAbridgedItem> itemsIn) {
		items = itemsIn;
		notifyDataSetChanged();
	}

	/**
	 * Adds into whatever list setList last supplied, or the initial empty one.
	 */
	public void appendList(List<UserProfileAbridgedItem> itemsIn) {
		items.addAll(itemsIn);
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

		SearchResultHolder holder;
		// Fresh rows inflate and cache their views; recycled rows take the holder from the tag.
		if (convertView == null) {
			holder = new SearchResultHolder();
			convertView = View.inflate(context, R.layout.search_result_item,
					null);

			holder.cover = (ImageViewEx) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.userId = (TextView) convertView.findViewById(R.id.userId);
			holder.wakeupCount = (TextView) convertView
					.findViewById(R.id.wakupcount);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultHolder) convertView.getTag();
		}

		UserProfileAbridgedItem data = items.get(position);
		// The default avatar drawable is passed to loadImage along with the avatar URL.
		Drawable defaultDrawable = context.getResources().getDrawable(
				R.drawable.default_avatar);
		holder.cover.loadImage(data.avatar, defaultDrawable);
		holder.name.setText(data.nick);
		holder.userId.setText("ID：" + (data.nsId));
		// The resource string is a format pattern; wakeupNo fills its placeholder.
		String wakupCount = context.getResources().getString(
				R.string.search_wakeup);
		wakupCount = String.format(wakupCount, data.wakeupNo);
		holder.wakeupCount.setText(wakupCount);

		// One listener serves every row, so the position is stored on the view and rewritten on
		// each bind, keeping a recycled row tied to its current item.
		convertView.setOnClickListener(this);
		convertView.setContentDescription(String.valueOf(position));
		return convertView;
	}

	class SearchResultHolder {

		ImageViewEx cover;
		TextView name;
		TextView userId;
		TextView wakeupCount;
	}

	@Override
	public void onClick(View v) {
		// Reads back the position that getView stored as the content description to find the
		// tapped item.
		int position = StringUtils.toInt(v.getContentDescription().toString());
		UserProfileAbridgedItem data = items.get(position);

		Intent intent = new Intent(context, HomeWallActivity.class);
		intent.putExtra("userId", data.nsId);
		intent.putExtra("userName", data.nick);
		context.startActivity(intent);
	}
}
