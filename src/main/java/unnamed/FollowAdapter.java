/*
 * Lists the users being followed, one row each with an avatar, a nickname, a formatted mood, a
 * level, a gender box and a follow icon. A row tap opens HomeWallActivity for that user. An icon
 * tap posts addFocus or cancelFocus to RequestManager, with this adapter as the callback. On
 * success the row is found by masterId, isLike is updated and the list is redrawn. The icon's tag
 * carries the bound model from getView to onClick.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.List;

import org.json.JSONObject;

public class FollowAdapter extends BaseAdapter implements OnClickListener, JsonRequestCallback{

	private Context context;
	private List<FollowModel> followList;
	public FollowAdapter(Context context, List<FollowModel> followList){
		this.context = context;
		this.followList = followList;
	}
	
	@Override
	public int getCount() {
		return followList.size();
	}

	@Override
	public Object getItem(int position) {
		return followList.get(position);
	}
	
	/**
	 * Calls addAll on the held list itself, so the caller's list also grows and must be
	 * modifiable.
	 */
	public void append(List<FollowModel> followList){
		this.followList.addAll(followList);
		notifyDataSetChanged();
	}
	
	public void setList(List<FollowModel> followList){
		this.followList = followList;
		notifyDataSetChanged();
	}
	
	public List<FollowModel> getList(){
		return followList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowViewHolder holder;
		if(convertView == null){
			holder = new FollowViewHolder();
			convertView = View.inflate(context, R.layout.item_follows, null);
			holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.name);
			holder.mood = (TextView) convertView.findViewById(R.id.from);
			holder.level = (UserLevel) convertView.findViewById(R.id.level);
			holder.gender = (CheckBox) convertView.findViewById(R.id.gender);
			holder.follow = (ImageView) convertView.findViewById(R.id.follow);
			// One shared listener, the adapter, serves every follow icon. The clicked row is read
			// from the icon's tag.
			holder.follow.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (FollowViewHolder) convertView.getTag();
		}
		
		final FollowModel model = followList.get(position);
		if(model != null){
			// Set again on every bind, so a recycled icon refers to the current row's model and
			// not to an earlier one.
			holder.follow.setTag(model);
			holder.avatar.loadImage(model.userIcon);
			holder.nick.setText(model.userNick);
			// getDimension returns pixels as a float. The value is cut to an int before
			// FaceFormatter uses it to format the mood text.
			int width = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
			holder.mood.setText(FaceFormatter.getFormatText(model.userMood, width));
			holder.level.setLevel(model.userLevel);
			// Checked only when gender equals "f". Null or any other value clears the box.
			holder.gender.setChecked("f".equals(model.gender));
			// Selection is the inverse of isLike: isLike true leaves the icon unselected, and
			// false selects it.
			holder.follow.setSelected(!model.isLike);
			// The listener is replaced on each bind and closes over this position's model, so the
			// opened wall matches the row as it is now shown.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeWallActivity.class);
					intent.putExtra("userId", model.userId);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Returns the first model with userId equal to masterId, found by a linear scan. It returns
	 * null for an empty or null id, or when there is no match.
	 */
	private FollowModel findById(String masterId){
		FollowModel result = null;
		if(!TextUtils.isEmpty(masterId)){
			for (FollowModel model : followList) {
				if(masterId.equals(model.userId)){
					result = model;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Runs once the request succeeds. isLike is set from the operationType that onClick sent
	 * instead of being read from the response. The toast reports the new state, and the icon's selection is refreshed by
	 * notifyDataSetChanged.
	 */
	@Override
	public void requestFinished(RequestParams requestParams,
			JSONObject jsonObject) {
		String masterId = (String) requestParams.get("masterId");
		FollowModel found = findById(masterId);
		// A reply whose user is no longer in the list, for example after setList, is ignored and
		// shows no toast.
		if(found == null){
			return;
		}
		//update followed status
		found.isLike = "addFocus".equals(requestParams.get("operationType"));
		if(found.isLike){
			Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "取消关注", Toast.LENGTH_SHORT).show();
		}
		notifyDataSetChanged();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String result) {
		
	}

	@Override
	public void onClick(View v) {
		FollowModel model = (FollowModel) v.getTag();
		
		RequestParams params = new RequestParams();
		// The operation sent is the opposite of the current isLike. isLike itself changes only in
		// requestFinished, so repeated taps before a reply send the same operation.
		if(!model.isLike){
			params.put("operationType", "addFocus");
		}else{
			params.put("operationType", "cancelFocus");
		}
		params.put("masterId", model.userId);
		// With this as the callback, requestFinished receives these params and reads masterId and
		// operationType back from them.
		RequestManager.getInstance().requestPost(params, this);
	}
	
	private class FollowViewHolder{
		private ImageViewEx avatar;
		private TextView nick;
		private TextView mood;
		private UserLevel level;
		private CheckBox gender;
		private ImageView follow;
	}
}
