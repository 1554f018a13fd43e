/*
 * Lists friends who can be followed, each row showing avatar, nick, third-party nick and one
 * action button whose icon reflects isLike. On a followed row the button opens MessageActivity for
 * that user. On an unfollowed row it marks the model followed at once and posts an addFocus
 * request. The adapter is its own request callback: success only logs, while a failed addFocus
 * clears isLike on the rows with the sent masterId and redraws them, restoring the follow icon.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements  View.OnClickListener, JsonRequestCallback {

  /**
   * Starts empty so getCount works before setData. setData keeps the caller's list object, so
   * later append calls add to that same list.
   */
  private List<FollowModel> friends = new ArrayList<FollowModel>();
  private Context context;
  public FriendsAdapter(Context context) {
    this.context = context;
  }

  public void setData(List<FollowModel> friends) {
    this.friends = friends;
    notifyDataSetChanged();
  }


  public void append(List<FollowModel> friends) {
    this.friends.addAll(friends);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return friends.size();
  }

  @Override
  public Object getItem(int position) {
    return friends.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;

    if (convertView == null) {
      convertView = View.inflate(context, R.layout.friends_item,null);
      holder = new ViewHolder();
      holder.avatar = (RoundImageView) convertView.findViewById(R.id.avator);
      holder.name = (TextView) convertView.findViewById(R.id.name);
      holder.description = (TextView) convertView.findViewById(R.id.description);
      holder.actionButton = (ImageButton) convertView.findViewById(R.id.action);
      holder.actionButton.setOnClickListener(this);
      convertView.setTag(holder);
    }else{
      holder = (ViewHolder) convertView.getTag();
    }

    // Icon and tag are set on every bind because recycled rows still hold the previous friend's
    // values.
    FollowModel fm = friends.get(position);
    holder.avatar.loadImage(fm.userIcon);
    holder.name.setText(fm.userNick);
    holder.description.setText(fm.thirdNick);
    if(fm.isLike){
      holder.actionButton.setBackgroundResource(R.drawable.details_msg);
    }else{
      holder.actionButton.setBackgroundResource(R.drawable.details_focus);
    }
    holder.actionButton.setTag(fm);
    return convertView;
  }

  private class ViewHolder{
    RoundImageView avatar;
    TextView name;
    TextView description;
    ImageButton actionButton;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.action:
        FollowModel fm = (FollowModel) v.getTag();
        if(fm.isLike){
          openChat(fm);
        }else{
          // The row is marked followed and its icon switched before the request returns.
          // requestFailed clears the flag again so the follow can be retried.
          fm.isLike = true;
          v.setBackgroundResource(R.drawable.details_msg);
          followFriend(fm);
        }
        break;
    }
  }

  private void openChat(FollowModel fm) {
    Analytics.onEvent(context, "ns_e_addfriends_qq_message");
    Intent intent = new Intent(context, MessageActivity.class);
    intent.putExtra("targetId", fm.userId);
    intent.putExtra("targetName", fm.userNick);
    intent.putExtra("targetIcon", fm.userIcon);
    // The poll interval goes as the string 10, the same extras the contact list sends.
    intent.putExtra("pollInterval", "10");
    context.startActivity(intent);
  }

  private void followFriend(FollowModel fm) {
    Analytics.onEvent(context, "ns_e_addfriends_qq_follow");
    Logger.d("devlog", "followQQFriend");
    RequestParams params = new RequestParams();
    params.put("operationType", "addFocus");
    params.put("masterId", fm.userId);
    // The outcome comes back to requestFinished or requestFailed on this adapter.
    RequestManager.getInstance().requestPost(params, this);
  }

  @Override
  public void requestFinished(RequestParams requestParams, JSONObject respResult) {
    // Nothing to update on success, since onClick already switched the row.
    Logger.d("devlog",requestParams.get("operationType")+" success.");
  }

  @Override
  public void requestFailed(RequestParams requestParams, String errorMessage) {
    Logger.d("devlog", requestParams.get("operationType") + " failure.  "+errorMessage);
    // Both ids go through String.valueOf so they compare as text. Every matching row is reset, not
    // just the first.
    if ("addFocus".equals(String.valueOf(requestParams.get("operationType")))) {
      String masterId = String.valueOf(requestParams.get("masterId"));
      for (FollowModel fm : friends) {
        if (String.valueOf(fm.userId).equals(masterId)) {
          fm.isLike = false;
        }
      }
      notifyDataSetChanged();
    }
  }
}
