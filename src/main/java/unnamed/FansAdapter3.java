/*
 * Shows a list of fans with avatar, nickname, mood, level, gender and a follow button. Rows are
 * recycled through a holder kept in the row's tag. Each bind also stores the row's model in the
 * follow button's tag. A tap on that button reads the model and posts an addFocus or cancelFocus
 * request for its userId, with this adapter as the callback. When the reply arrives,
 * requestFinished finds the fan by the echoed masterId, sets isFollowed, shows a toast and redraws
 * the list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

public class FansAdapter3 extends BaseAdapter implements View.OnClickListener, JsonRequestCallback{

	private Context context;
	/**
	 * Holds the caller's list by reference, so append grows that same list.
	 */
	private List<FansModel> fans;
	
	public FansAdapter3(Context context, List<FansModel> list){
		this.context = context;
		this.fans = list;
	}
	
	public void append(List<FansModel> list){
		this.fans.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setList(List<FansModel> list){
		this.fans = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public Object getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with a fan when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FanViewHolder holdView;
		if(null == convertView){
			holdView = new FanViewHolder();
			convertView = View.inflate(context, R.layout.item_follows, null);
			holdView.avatar = (ImageViewEx)convertView.findViewById(R.id.avatar);
			holdView.name = (TextView)convertView.findViewById(R.id.name);
			holdView.from = (TextView)convertView.findViewById(R.id.from);
			holdView.level = (UserLevel)convertView.findViewById(R.id.level);
			holdView.gender = (CheckBox)convertView.findViewById(R.id.gender);
			holdView.follow = (ImageView)convertView.findViewById(R.id.follow);
			// The listener is attached once, when the row is inflated. The model tag set on each
			// bind tells onClick which fan was tapped.
			holdView.follow.setOnClickListener(this);
			convertView.setTag(holdView);
		}else{
			holdView = (FanViewHolder)convertView.getTag();
		}
		final FansModel model = fans.get(position);
		if(null != model){
			holdView.follow.setTag(model);
			holdView.avatar.loadImage(model.userIcon);
			// A new listener is made on every bind so that a recycled row opens the wall of its
			// current fan, not the previous one.
			holdView.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeWallActivity.class);
					intent.putExtra("userId", model.userId);
					context.startActivity(intent);
				}
			});
			holdView.name.setText(model.userNick);
			holdView.from.setText(model.userMood);
			holdView.level.setLevel(model.userLevel);
			// The box is checked only for the exact value "f"; any other value, including null,
			// unchecks it.
			holdView.gender.setChecked("f".equals(model.gender));
			// The selected state is the inverse of isFollowed: a selected button means the fan is
			// not yet followed.
			holdView.follow.setSelected(!model.isFollowed);
		}
		return convertView;
	}
	
	/**
	 * Scans the list linearly and returns the first fan whose userId matches, so a duplicate id
	 * resolves to the earliest entry. It returns null for a null or empty id, or when nothing
	 * matches.
	 */
	private FansModel findFan(String fanId){
		if (!TextUtils.isEmpty(fanId)){
			for(FansModel model : fans){
				if (fanId.equals(model.userId)){
					return model;
				}
			}
		}
		return null;
	}
	
	@Override
	public void requestFinished(RequestParams requestParams,
			JSONObject jsonObject) {
		// The fan is identified by the masterId echoed back in the request params; the response
		// body is not read.
		String fanId = (String)requestParams.get("masterId");
		final FansModel model = findFan(fanId);
		// If the fan is no longer in the list, for example after setList replaced it while the
		// request was pending, the reply is ignored.
		if (null == model){
			return;
		}
		// Local state changes only after the server reports success. requestFailed leaves the model
		// unchanged.
		model.isFollowed = "addFocus".equals(requestParams.get("operationType"));
		if (model.isFollowed){
			Toast.makeText(context, "已关注" , Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "取消关注" , Toast.LENGTH_SHORT).show();
		}
		// Redraws the rows so getView applies the new follow state to the button.
		notifyDataSetChanged();
	}

	@Override
	public void requestFailed(RequestParams requestParams,
			String errorStr) {
		
	}

	@Override
	public void onClick(View v) {
		FansModel model = (FansModel) v.getTag();
		JsonRequestParams params = new JsonRequestParams();
		// The operation comes from the current isFollowed value. It is not changed until the reply
		// arrives, so repeated taps before then send the same operation again.
		if(!model.isFollowed){
			params.put("operationType", "addFocus");
		}else{
			params.put("operationType", "cancelFocus");
		}
		params.put("masterId", model.userId);
		RequestManager.getInstance().requestPost(params ,this);
	}
	
	private class FanViewHolder {
		private ImageViewEx avatar;
		private TextView name;
		private TextView from;
		private UserLevel level;
		private CheckBox gender;
		private ImageView follow;
	}
	
}
