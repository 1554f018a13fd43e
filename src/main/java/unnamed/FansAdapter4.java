/*
 * Lists fans, one row each with an avatar, a nickname, a formatted mood, a level, a gender box and
 * a follow icon. Tapping a row opens HomeWallActivity for that user. Tapping the follow icon posts
 * an addFocus or cancelFocus request, with this adapter as the callback. When the reply arrives,
 * the row is found again by masterId, its isFollowed flag is set and the list is redrawn. Each
 * follow icon's tag holds the model it is bound to, which links a click to its data.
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
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.List;

import org.json.JSONObject;

public class FansAdapter4 extends BaseAdapter implements OnClickListener, JsonRequestCallback{

	private Context context;
	private List<FansModel> fansList;
	public FansAdapter4(Context context, List<FansModel> fansList){
		this.context = context;
		this.fansList = fansList;
	}
	
	public void setList(List<FansModel> fansList){
		this.fansList = fansList;
		notifyDataSetChanged();
	}
	
	public List<FansModel> getList(){
		return fansList;
	}

	/**
	 * Adds to the list already held, not to a copy, so the caller's list changes too and must
	 * accept additions.
	 */
	public void append(List<FansModel> fansList){
		this.fansList.addAll(fansList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fansList.size();
	}

	@Override
	public Object getItem(int position) {
		return fansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FansViewHolder holder;
		if(convertView == null){
			holder = new FansViewHolder();
			convertView = View.inflate(context, R.layout.item_fans, null);
			holder.avatar = ((ImageViewEx) convertView.findViewById(R.id.avatar));
			holder.nick = ((TextView) convertView.findViewById(R.id.name));
			holder.mood = ((TextView) convertView.findViewById(R.id.from));
			holder.level = ((UserLevel) convertView.findViewById(R.id.level));
			holder.gender = ((CheckBox) convertView.findViewById(R.id.gender));
			holder.follow = ((ImageView) convertView.findViewById(R.id.follow));
			// The adapter itself is the one listener for every follow icon. The tapped row is
			// found from the icon's tag, not from a position.
			holder.follow.setOnClickListener(this);
			convertView.setTag(holder);
		}else{
			holder = (FansViewHolder) convertView.getTag();
		}
		
		final FansModel model = fansList.get(position);
		if(model != null){
			// The tag is set again on each bind, so a recycled icon points at the model now in
			// this row and not at the one it was first inflated for.
			holder.follow.setTag(model);
			holder.avatar.loadImage(model.userIcon);
			// A new listener replaces the old one on each bind. It captures this position's model,
			// so a recycled row opens the right user.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeWallActivity.class);
					intent.putExtra("userId", model.userId);
					context.startActivity(intent);
				}
			});
			holder.nick.setText(model.userNick);
			// The dimension comes back in pixels as a float and is cut to an int. FaceFormatter
			// then uses it with the mood text.
			int width = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
			holder.mood.setText(FaceFormatter.getFormatText(model.userMood, width));
			holder.level.setLevel(model.userLevel);
			// The box is checked only when gender is exactly "f". Any other value, including null,
			// leaves it unchecked.
			holder.gender.setChecked("f".equals(model.gender));
			// A selected icon marks a user who is already followed.
			holder.follow.setSelected(model.isFollowed);
		}

		return convertView;
	}
	
	/**
	 * Scans the list in order and returns the first model whose userId equals masterId. It returns
	 * null when masterId is null or empty, or when nothing matches.
	 */
	private FansModel findById(String masterId){
		FansModel result = null;
		if(!TextUtils.isEmpty(masterId)){
			for (FansModel model : fansList) {
				if(masterId.equals(model.userId)){
					result = model;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Runs once the follow request succeeds. The flag is set from the operationType that onClick
	 * sent instead of being read from the response. The toast and the follow icon both follow the
	 * new value.
	 */
	@Override
	public void requestFinished(RequestParams requestParams,
			JSONObject jsonObject) {
		String masterId = (String) requestParams.get("masterId");
		FansModel found = findById(masterId);
		// A reply for a user who is no longer in the list, for example after setList, is dropped
		// without a toast.
		if(found == null){
			return;
		}
		//update followed status
		found.isFollowed = "addFocus".equals(requestParams.get("operationType"));
		if(found.isFollowed){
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
		FansModel model = (FansModel) v.getTag();
		
		RequestParams params = new RequestParams();
		// The request asks for the opposite of the current flag. The flag changes only after
		// success, in requestFinished, so a second tap before the reply sends the same operation
		// again.
		if(!model.isFollowed){
			params.put("operationType", "addFocus");
		}else{
			params.put("operationType", "cancelFocus");
		}
		params.put("masterId", model.userId);
		// Passing this as the callback means requestFinished gets these same params back and reads
		// masterId and operationType from them.
		RequestManager.getInstance().requestPost(params, this);
	}
	
	private class FansViewHolder{
		private ImageViewEx avatar;
		private TextView nick;
		private TextView mood;
		private UserLevel level;
		private CheckBox gender;
		private ImageView follow;
	}
}
