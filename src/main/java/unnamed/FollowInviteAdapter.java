/*
 * Shows two sections in one list: friends who can be followed, then friends who can be invited,
 * each section with a header on its first row. A follow tap posts an "addFocus" request with this
 * adapter as the callback, and requestFinished marks the matching model as liked so that its
 * button then opens MessageActivity instead. An invite tap shows a progress dialog, gets a Weibo
 * token from stored bind info or by running SSO authorization, and then posts a status that
 * mentions the friend. Each request and authorization callback dismisses the progress dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.MessageActivity;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.model.InviteModel;
import com.belvara.nvshen.model.WeiboInfo;
import com.belvara.nvshen.view.ImageViewEx;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.util.List;

import org.json.JSONObject;

public class FollowInviteAdapter extends BaseAdapter implements JsonRequestCallback{
	
	/**
	 * Must be an Activity, because the click handlers and the authorization setup cast it to one.
	 */
	private Context context;
	/**
	 * Both lists must be non-null, since getCount and getView read their sizes without checks.
	 */
	private List<FollowModel> followList;
	private List<InviteModel> inviteList;
	
	/**
	 * Set only by setList, so an adapter built by the constructor alone sends an invite whose
	 * status ends with the text null.
	 */
	private String inviteUrl;
	private String inviteContent;

	public FollowInviteAdapter(Context context, List<FollowModel> followList, List<InviteModel> inviteList) {
		super();
		this.context = context;
		this.followList = followList;
		this.inviteList = inviteList;
	}
	
	/**
	 * Replaces the list references rather than copying them, then redraws every row.
	 */
	public void setList(List<FollowModel> followList, List<InviteModel> inviteList, 
			String inviteUrl, String inviteContent) {
		this.followList = followList;
		this.inviteList = inviteList;
		this.inviteUrl = inviteUrl;
		this.inviteContent = inviteContent;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Follow rows come first, then invite rows; with 3 follows and 2 invites the count is 5,
		// positions 0 to 2 are follows and 3 to 4 are invites.
		return inviteList.size() + followList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past both lists give null rather than an exception.
		Object result = null;
		
		if(position < followList.size())
			result = followList.get(position);
		else {
			int current = position - followList.size();
			if(current < inviteList.size())
				result = inviteList.get(current);
		}
		
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// This split must match the branch in getView, so that the list only hands back a recycled
		// view whose layout fits the position.
		return position < followList.size() ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FollowViewHolder holder;
		
		// Only the views of the inflated layout are looked up, so a holder has either followButton
		// and weiboNameText or inviteButton set, never both.
		if(convertView == null) {
			
			holder = new FollowViewHolder();
			
			if(position < followList.size()) {
				convertView = View.inflate(context, R.layout.pagerweibo_content_follow_item, null);
				holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.followButton = (Button) convertView.findViewById(R.id.btn_follow);
				holder.weiboNameText = (TextView) convertView.findViewById(R.id.weibo_name);
				holder.header = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(holder);
			} else {
				convertView = View.inflate(context, R.layout.pagerweibo_content_invite_item, null);
				holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.inviteButton = (Button) convertView.findViewById(R.id.btn_action);
				holder.header = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (FollowViewHolder) convertView.getTag();
		}
		
		if(position < followList.size()) {
			
			final FollowModel follow = followList.get(position);
			
			// Only the first follow row shows the header, with the follow count; other rows must
			// hide it because a recycled view may still show it.
			if(position == 0) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(followList.size() + "个好友可添加");
			} else {
				holder.header.setVisibility(View.GONE);
			}
			
			holder.avatar.loadImage(follow.userIcon);
			holder.nameText.setText(follow.userNick);
			holder.weiboNameText.setText(follow.thirdNick);
			Log.i("TestUser", follow.isLike + " = isLike");
			// The label is reset before the liked check because a recycled button may still carry
			// the other label.
			holder.followButton.setText("关注");
			if(follow.isLike) {
				holder.followButton.setText("私信");
			}
			// A new listener is bound on every call, so it always captures the model now shown in
			// this row.
			holder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not yet liked: post the follow request and show the progress dialog until
					// requestFinished or requestFailed dismisses it.
					if(!follow.isLike) {
					    RequestParams params = new RequestParams();
						params.put("operationType", "addFocus");
						params.put("masterId", follow.userId);
						RequestManager.getInstance().requestPost(params, FollowInviteAdapter.this);
						DialogUtils.launchDialogProgress((Activity) context);
						Analytics.onEvent(context, "ns_e_addfriends_sina_follow");
					} else {
					    // Already liked: open the message screen for this user, passing the poll
					    // interval as a String.
					    Intent intent = new Intent(context, MessageActivity.class);
					    intent.putExtra("targetId", follow.userId);
					    intent.putExtra("targetName", follow.userNick);
					    intent.putExtra("targetIcon", follow.userIcon);
					    intent.putExtra("pollInterval", "10");
					    Analytics.onEvent(context, "ns_e_addfriends_sina_message");
					    context.startActivity(intent);
					}
				}
			});
		} else {
			
			// Invite rows are indexed after the follows; with 3 follows, position 4 maps to invite
			// index 1.
			final InviteModel invite = inviteList.get(position - followList.size());
			
			// The header goes on the first invite row, at the position equal to the follow count.
			if(position == followList.size()) {
				holder.header.setVisibility(View.VISIBLE);
				holder.header.setText(inviteList.size() + "个好友可邀请");
			} else {
				holder.header.setVisibility(View.GONE);
			}
			
			holder.avatar.loadImage(invite.thirdIcon);
			holder.nameText.setText(invite.thirdNick);
			holder.inviteButton.setText("邀请");
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//进行邀请
					DialogUtils.launchDialogProgress((Activity) context);
					inviteFriend(invite.thirdNick);
					Analytics.onEvent(context, "ns_e_addfriends_sina_invite");
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * One holder type serves both layouts; the fields of the other layout stay null.
	 */
	private class FollowViewHolder {
		private ImageViewEx avatar;
		private TextView nameText;
		private Button inviteButton;
		private Button followButton;
		private TextView weiboNameText;
		TextView header;
	}
	
	//微博授权
    private static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://m.app.example";
    private static final String AUTH_SCOPE   =   "email,direct_messages_read,direct_messages_write,"
                                              + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                              + "follow_app_official_microblog";
    /**
     * Built lazily on the first invite and kept for later ones, so stored bind info is read only
     * once.
     */
    private SinaAccessToken accessToken = null;
    private WeiboAuthInfo authInfo = null;
    private WeiboSsoHandler authenticator = null;
	    
	//邀请接口
	private void inviteFriend(String nick) {
		// With no stored bind info the token is filled with null values and a zero expiry time
		// instead of staying null.
		if(accessToken == null) {
        	accessToken = new SinaAccessToken();
        	WeiboInfo weiboInfo = AppPreferences.getWeiboBindInfo(context);
            if(weiboInfo != null) {
            	accessToken.setToken(weiboInfo.accessToken);
            	accessToken.setExpiresTime(weiboInfo.expiresTime);
    			accessToken.setUid(weiboInfo.nickname);
            } else{
            	accessToken.setToken(null);
            	accessToken.setExpiresTime(0);	
            	accessToken.setUid(null);
            }
        }
        
		// A valid session posts at once; otherwise authorization runs first and AuthCallback
		// resumes the invite.
		if(accessToken.isSessionValid()) {
			sendInviteStatus(nick);
        } else {
        	// The auth info and SSO handler are created on the first failed check and reused after
        	// that.
        	if(authInfo == null) {
        		authInfo = new WeiboAuthInfo(context, APP_KEY, REDIRECT_URL, AUTH_SCOPE);
        		authenticator = new WeiboSsoHandler((Activity) context, authInfo);
			} 
       	    authenticator.authorize(new AuthCallback(nick));
        }
	}
	
    /**
     * Carries the friend's nick through authorization so that a successful login can go on to send
     * the invite.
     */
    class AuthCallback implements WeiboAuthListener {
    	
    	private String nick;
    	
		public AuthCallback(String nick) {
			super();
			this.nick = nick;
		}

		@Override
        public void onCancel() {
			DialogUtils.cancelDialogProgress();
			Toast.makeText(context, 
			context.getResources().getString(R.string.auth_cancel), 
			Toast.LENGTH_LONG).show(); 
        }

        @Override
        public void onComplete(Bundle values) {
            // Builds a token from the values returned by authorization and checks it before using
            // it.
            SinaAccessToken accessToken = SinaAccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
            	AppPreferences.saveSinaBindInfo(context, 
            			accessToken.getUid(), 
            			accessToken.getToken(), 
            			accessToken.getExpiresTime());
                // Copies the token and its expiry into the adapter's cached token, so later
                // invites skip authorization.
                FollowInviteAdapter.this.accessToken.setToken(accessToken.getToken());
                FollowInviteAdapter.this.accessToken.setExpiresTime(accessToken.getExpiresTime());
                sendInviteStatus(nick); 
            } else {
                DialogUtils.cancelDialogProgress(); 
                // The returned "code" value is appended to the failure message.
                String code = values.getString("code");
    			Toast.makeText(context, 
    			context.getResources().getString(R.string.auth_fail) + code, 
    			Toast.LENGTH_LONG).show(); 
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
			DialogUtils.cancelDialogProgress();
			Toast.makeText(context, 
			context.getResources().getString(R.string.auth_exception) + e.getMessage(), 
			Toast.LENGTH_LONG).show();  
        }
    }

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject resultData) {
	    DialogUtils.cancelDialogProgress();
	    // Only follow results are handled here, but the dialog is dismissed for any operation.
	    if(((String) requestParams.get("operationType")).equals("addFocus")) {
	        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
            String nsid = (String) requestParams.get("masterId");
            // Finds the first follow model with this user id, marks it liked and redraws, so its
            // button now opens messages; an empty id skips the search but still redraws.
            if(!TextUtils.isEmpty(nsid)) {
                for(FollowModel model : followList) {
                    if(nsid.equals(model.userId)) {
                        model.isLike = true;
                        break;
                    }
                }
            }
	        notifyDataSetChanged();
	    }
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorMessage) {
	    // Shows the error text from the request layer as it is.
	    DialogUtils.cancelDialogProgress();
	    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
	    
	}
	
	@SuppressWarnings("deprecation")
	private void sendInviteStatus(String nick) {
        
        // post a status with the launcher icon that mentions the friend
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);  
        // The status text is "@", the nick, a space, then inviteContent; the launcher icon bitmap
        // is attached as the picture.
        WeiboParameters params = new WeiboParameters();
        params.put("access_token", accessToken.getToken());
        params.put("status", "@" + nick + " " + inviteContent);
        params.put("pic", bmp);
        try {
            // Posted asynchronously; each listener callback dismisses the progress dialog, and
            // errors are only logged.
            AsyncWeiboRunner.requestAsync("https://upload.api.weibo.com/2/statuses/upload.json", params, "POST", new RequestListener() {
                @Override
                public void onWeiboException(WeiboException arg0) {
                    DialogUtils.cancelDialogProgress(); 
                    arg0.printStackTrace();
                }
                @Override
                public void onComplete(String arg0) {
                    DialogUtils.cancelDialogProgress(); 
                    Toast.makeText(context, "邀请已发送", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            DialogUtils.cancelDialogProgress(); 
            e.printStackTrace();
        }
	}

}
