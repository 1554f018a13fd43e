/*
 * Backs a contact list made of two consecutive sections: positions below follows.size() are
 * contacts that can be followed or messaged, and the rest are contacts that can be invited by SMS.
 * Each row's button carries its model as a tag, and onClick branches on the button id to open a
 * chat, post an addFocus request or open an SMS app. When that request completes, requestFinished
 * finds the user by the masterId it sent and sets isLike, so the row redraws with the message
 * label.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.model.InviteModel;

import java.util.List;

import org.json.JSONObject;

/**
 * 通讯录适配器
 * 
 */
public class ContactAdapter extends BaseAdapter implements OnClickListener, JsonRequestCallback {

	private Context context;
	private List<FollowModel> follows;
	private List<InviteModel> invites;

	/**
	 * SMS body used by the invite button; null until setInvite is called.
	 */
	private String inviteContent;
	private String inviteUrl;

	public ContactAdapter(Context context, List<FollowModel> follows, List<InviteModel> invites) {
		this.context = context;
		this.follows = follows;
		this.invites = invites;
	}

	public void setList(List<FollowModel> follows, List<InviteModel> invites) {
		this.follows = follows;
		this.invites = invites;
		notifyDataSetChanged();
	}

	public void setInvite(String url, String content) {
		this.inviteContent = content;
		this.inviteUrl = url;
	}

	@Override
	public int getCount() {
		// Both lists must be non-null; for example, 3 follows and 5 invites give 8 rows.
		return follows.size() + invites.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < follows.size()) {
			return follows.get(position);
		}
		// Shifts into invite indexing: with 3 follows, position 4 becomes invite index 1.
		// Positions past both lists give null.
		position -= follows.size();
		if (position < invites.size()) {
			return invites.get(position);
		}
		return null;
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

			// The layout follows the position's section, matching getItemViewType, so the list
			// only hands back a recycled view of the same layout type.
			if (position < follows.size()) {
				// 可添加的联系人
				convertView = View.inflate(context, R.layout.item_contact_follow, null);
				holder.nvshenName = (TextView) convertView.findViewById(R.id.name_nvshen);
				holder.contactName = (TextView) convertView.findViewById(R.id.name_contact);
				holder.button = (Button) convertView.findViewById(R.id.btn_follow);
				holder.button.setOnClickListener(this);

				// 分组
				holder.header = (TextView) convertView.findViewById(R.id.header);

			} else {
				// 可邀请的联系人
				convertView = View.inflate(context, R.layout.item_contact_invite, null);
				holder.contactName = (TextView) convertView.findViewById(R.id.name_contact);
				holder.button = (Button) convertView.findViewById(R.id.btn_invite);
				holder.button.setOnClickListener(this);

				// 分组
				holder.header = (TextView) convertView.findViewById(R.id.header);
				holder.number = (TextView) convertView.findViewById(R.id.number);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the first row of each section shows the header with that section's size. Other rows
		// must hide it explicitly because recycled views keep their last visibility.
		if (position < follows.size()) {
			// 空的分组item
			if (position == 0) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(follows.size() + "个好友可添加");
			} else {
				holder.header.setVisibility(View.GONE);
			}

			FollowModel follow = follows.get(position);

			holder.button.setTag(follow);

			// isLike picks the label: a followed contact shows the message text, otherwise the
			// follow text. onClick makes the same split.
			if (follow.isLike) {
				holder.button.setText("私信");
			} else {
				holder.button.setText("关注");
			}

			holder.nvshenName.setText(follow.userNick);
			holder.contactName.setText(follow.thirdNick);
		} else {
			// 空的分组item
			if (position == follows.size()) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(invites.size() + "个好友可邀请");
			} else {
				holder.header.setVisibility(View.GONE);
			}

			InviteModel invite = invites.get(position - follows.size());

			holder.button.setTag(invite);
			holder.contactName.setText(invite.thirdNick);
			holder.number.setText(invite.mobileNo);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return position < follows.size() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private class ViewHolder {
		TextView nvshenName;
		TextView contactName;
		TextView header;
		TextView number;
		Button button;
	}

	@Override
	public void onClick(View v) {
		// The id tells which layout the button came from, so the tag is cast to FollowModel or
		// InviteModel to match.
		if (v.getId() == R.id.btn_follow) {
			FollowModel follow = (FollowModel) v.getTag();
			if (follow.isLike) {
				// 已经关注,私信
				Intent intent = new Intent(context, MessageActivity.class);
				intent.putExtra("targetId", follow.userId);
				intent.putExtra("targetName", follow.userNick);
				intent.putExtra("targetIcon", follow.userIcon);
				intent.putExtra("pollInterval", "10");
				context.startActivity(intent);
				Analytics.onEvent(context, "ns_e_addfriends_contacts_message");
			} else {
				// 没关注
				RequestParams params = new RequestParams();
				params.put("operationType", "addFocus");
				params.put("masterId", follow.userId);
				// The cast needs an Activity context. The progress dialog stays up until
				// requestFinished or requestFailed cancels it.
				DialogUtils.launchDialogProgress((Activity) context);
				RequestManager.getInstance().requestPost(params, this);
				Analytics.onEvent(context, "ns_e_addfriends_contacts_follow");
			}
		} else {
			// If no app handles the smsto intent, startActivity throws and the catch shows a toast
			// instead.
			try {
				// 邀请
				InviteModel invite = (InviteModel) v.getTag();
				Uri uri = Uri.parse("smsto:" + invite.mobileNo);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", inviteContent);
				context.startActivity(it);
				Analytics.onEvent(context, "ns_e_addfriends_contacts_invite");
			} catch (Exception e) {
				Toast.makeText(context, "没找到短信应用", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject respResult) {
		DialogUtils.cancelDialogProgress();
		// masterId is read back from the sent params to find the followed row; only the first
		// matching follow is updated.
		String userId = (String) requestParams.get("masterId");
		if (!TextUtils.isEmpty(userId)) {
			for (FollowModel follow : follows) {
				if (userId.equals(follow.userId)) {
					follow.isLike = true;
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorMessage) {
		DialogUtils.cancelDialogProgress();
		if (!TextUtils.isEmpty(errorMessage)) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
