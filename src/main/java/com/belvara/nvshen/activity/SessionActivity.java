/*
 * Shows the user's message sessions, pages through them with pull-to-refresh, and polls for
 * changes while the screen is visible. Pull-down resets to page 1, and loadSessions fetches
 * querySessionList pages. refreshRunnable posts updateSession with the adapter's newest time, and
 * mergeSessions moves the returned sessions to the top. All responses arrive at one
 * requestFinished that branches on operationType, including the mark-all-read request sent from
 * the title popup. Tapping a session opens MessageActivity, and a long press offers deletion
 * through SessionDeleteAction.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SessionModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.MessageToolsDialog;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.SessionAdapter;

public class SessionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, JsonRequestCallback,PullRefreshListener{

	private PullRefreshListView pullRefreshListView;
	private SessionAdapter adapter;
	private TextView emptyView;
	private ImageView emptyImage;
	/**
	 * Next page for loadSessions. It grows only after a non-empty page and is reset to 1 by
	 * pull-down.
	 */
	private int pageNo = 1;
	/**
	 * Page count taken from the server's answer to page 1. Until that arrives it is 0, so a
	 * pull-up sends nothing.
	 */
	private int totalPage = 0;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session);
		View backView = findViewById(R.id.title_back);
		backView.setVisibility(View.VISIBLE);
		TextView v = (TextView)findViewById(R.id.title_text);
		v.setText(R.string.mine_message);
		findViewById(R.id.title_more).setOnClickListener(this);
		
		
		pullRefreshListView = (PullRefreshListView)findViewById(R.id.listview);
		pullRefreshListView.setId(-1);
		pullRefreshListView.setPullRefreshListener(this);
		ListView listView = pullRefreshListView.getAbsListView();
		adapter = new SessionAdapter(this, new ArrayList<SessionModel>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		emptyView = (TextView)findViewById(R.id.empty);
		emptyImage = (ImageView)findViewById(R.id.iv_fans_null);
		
		pullRefreshListView.setRefreshing();
		// Opening this screen sets the stored message push count to 0.
		AppPreferences.saveMsgPushCount(this, 0);
		scrollToTopOnLongClick(listView);
	}
	
	/**
	 * A long press on the title bar jumps the list to its first row; returning true consumes the
	 * press.
	 */
	private void scrollToTopOnLongClick(final ListView listview){
		View rl = findViewById(R.id.title);
		rl.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				listview.setSelection(0);
				return true;
			}
		});
	}
	
	private void loadSessions(){
		RequestParams params = new RequestParams();
		params.put("operationType", "querySessionList");
		params.put("pageSize", "12");
		params.put("pageNo", pageNo+"");
		
		RequestManager.getInstance().requestPost(params, this);
	}
	
	/**
	 * Asks only for sessions changed since the adapter's newest time, not for a full page.
	 */
	private void pollSessions(){
		RequestParams params = new RequestParams();
		params.put("operationType", "updateSession");
		String time = adapter.getNewTime();
		params.put("sessionTime", time);
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting right away makes a poll happen on every resume; onPause removes the pending run,
		// so polling stops while the screen is hidden.
		handler.post(refreshRunnable);
	}
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshRunnable);
	}
	// Polls for session updates every 10 seconds while the activity is resumed
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			// The next run is queued before this poll's request is sent.
			handler.postDelayed(refreshRunnable, 10*1000);
			pollSessions();
		}
	};
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject json) {
		String type = (String)requestParams.get("operationType");
		if("querySessionList".equals(type)){
			// This local shadows the field, which is incremented a few lines below, so the choice
			// between appending and replacing uses the page that was actually requested.
			int pageNo = Integer.parseInt((String)requestParams.get("pageNo"));
			if(pageNo == 1){
				String str = JsonUtils.getString(json, "totalPage");
				// A missing totalPage leaves the previous value in place.
				if(!TextUtils.isEmpty(str)){
					totalPage = Integer.parseInt(str);
				}
			}
			JSONArray array = JsonUtils.getJSONArray(json, "sessionList");
			if(array != null && array.length()>0){
				this.pageNo++;
				List<SessionModel> list = new ArrayList<SessionModel>();
				for(int i = 0 ;i <array.length(); i++){
					JSONObject o = JsonUtils.getJSONObject(array, i);
					if(o != null){
						SessionModel model = new SessionModel(o);
						list.add(model);
					}
				}
				if(pageNo > 1){
					adapter.append(list);
				} else{
					adapter.setList(list);
				}
			}
			// The empty view and image appear only when no session is held; pull-down hides them
			// again.
			if(adapter.getList().size() <= 0){
				emptyView.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.VISIBLE);
			}
			pullRefreshListView.reset();
		} else if("updateSession".equals(type)){
			JSONArray array = JsonUtils.getJSONArray(json, "sessionList");
			if(array != null && array.length()>0){
				List<SessionModel> list = new ArrayList<SessionModel>();
				for(int i = 0 ;i <array.length(); i++){
					JSONObject o = JsonUtils.getJSONObject(array, i);
					if(o != null){
						SessionModel model = new SessionModel(o);
						list.add(model);
					}
				}
				mergeSessions(list);
			}
		} else if("xhh_msgAllRead".equals(type)){
			List<SessionModel> list = adapter.getList();
			for(SessionModel model : list){
				model.unreadCount ="0";
			}
			adapter.notifyDataSetChanged();
			CustomToast.makeText(this, R.string.messgae_read_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		pullRefreshListView.reset();
		// A failed mark-all-read gets its own message; other failures show the server text only if
		// it is non-empty.
		if(requestParams.get("operationType").equals("xhh_msgAllRead")){
			CustomToast.makeText(this, R.string.messgae_read_failure, Toast.LENGTH_SHORT).show();
		}else if(!TextUtils.isEmpty(errorStr)){
			CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPullDownRefresh() {
		if(emptyView!=null){
			emptyView.setVisibility(View.GONE);
		}
		if(emptyImage!=null){
			emptyImage.setVisibility(View.GONE);
		}
		if(emptyImage!=null){
			emptyImage.setVisibility(View.GONE);
		}
		pageNo = 1;
		loadSessions();
	}

	@Override
	public void onPullUpRefresh() {
		// Example: with totalPage 3, pages 1 to 3 load and pageNo then becomes 4, so a further
		// pull-up only resets the indicator.
		if(pageNo <= totalPage){
			loadSessions();
		} else{
			pullRefreshListView.reset();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SessionModel session = (SessionModel)parent.getAdapter().getItem(position);
		if(session != null){
			Intent intent = new Intent(this, MessageActivity.class);
			intent.putExtra("targetId", session.targetId);
			intent.putExtra("targetName", session.targetName);
			intent.putExtra("targetIcon", session.targetIcon);
			intent.putExtra("pollInterval", session.pollInterval);
			intent.putExtra("inBlackList", session.inBlackList);
			startActivity(intent);
			// The unread count is cleared locally as soon as the session is opened.
			session.unreadCount="0";
			adapter.notifyDataSetChanged();
		}
	}
	
	// Drops the sessions that came back updated, then puts the updated ones on top
	private void mergeSessions(List<SessionModel> list){
		// Sessions are matched by msg.sessionId; held entries with no msg or an empty id never
		// match and stay. Example: held [A, B, C] and an update [B2] that has B's session id gives
		// [B2, A, C]. When nothing is held, the update list is still added at the head.
		List<SessionModel> aList = adapter.getList();
		List<SessionModel> sList = new ArrayList<SessionModel>();
		if(aList != null && aList.size()>0){
			if(list != null && list.size() >0){
				for(int i = 0, l = aList.size(); i <l; i++){
					SessionModel aMsg = aList.get(i);
					boolean need = false;
					for(SessionModel model : list){
						if(aMsg != null && aMsg.msg != null && !TextUtils.isEmpty(aMsg.msg.sessionId)
								&& model != null && model.msg != null &&
										aMsg.msg.sessionId.equals(model.msg.sessionId)){
							need= true;
							break;
						}
					}
					if(need){
						sList.add(aMsg);
					}
				}
				aList.removeAll(sList);
			}
		}
		adapter.appendHead(list);
	}
	
	/**
	 * Holds the long-pressed session so the delete response can remove that same object.
	 */
	class SessionDeleteAction extends MessageToolsDialog.DeleteCallback{
		private SessionModel session;
		SessionDeleteAction(SessionModel session){
			this.session = session;
		}
		@Override
		public void onDel() {
			RequestParams params = new RequestParams();
			params.put("operationType", "deleteSession");
			params.put("sessionId", session.msg.sessionId);
			RequestManager.getInstance().requestPost(params, deleteCallback);
		}
		JsonRequestCallback deleteCallback = new JsonRequestCallback(){

			@Override
			public void requestFinished(RequestParams requestParams,
					JSONObject json) {
				// The session is removed only after the server confirms; a failure leaves the list
				// unchanged and shows a toast.
				adapter.getList().remove(session);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void requestFailed(RequestParams requestParams,
					String errorStr) {
				CustomToast.makeText(SessionActivity.this, R.string.messgae_del_failure, Toast.LENGTH_SHORT).show();
			}};
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		SessionModel model = adapter.getList().get(position);
		MessageToolsDialog dialog = new MessageToolsDialog(this);
		dialog.show(new SessionDeleteAction(model));
		return true;
	}
	
	private PopupWindow morePopup;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_more:
			// The popup is built on first use and then reused. Its background, together with
			// outside-touchable and focusable, lets a tap outside dismiss it.
			if(morePopup == null){
				View moreView = View.inflate(this, R.layout.session_more_popup, null);
				moreView.findViewById(R.id.unread_session).setOnClickListener(this);
				morePopup = new PopupWindow(moreView, 
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,false);
				morePopup.setBackgroundDrawable(new BitmapDrawable());
				morePopup.setOutsideTouchable(true);
				morePopup.setFocusable(true);
			}
			// The same title button both opens and closes the popup.
			if(morePopup.isShowing()){
				morePopup.dismiss();
			} else{
				morePopup.showAsDropDown(findViewById(R.id.title_more),0,0);
			}
			break;
		// Dismisses the popup and sends mark-all-read; the outcome is handled in requestFinished
		// and requestFailed.
		case R.id.unread_session:
			morePopup.dismiss();
			RequestParams params = new RequestParams();
			params.put("operationType", "xhh_msgAllRead");
			RequestManager.getInstance().requestPost(params,this);
			break;
		default:
			break;
		}
	}
}
