/*
 * Searches with a searchGoddess request (type 0, 12 per page) and shows the results in a
 * RingSearchAdapter list. Nothing loads on open. The btn_cancel button or the keyboard's search
 * action starts a fresh search at page 1, and pull-up fetches the next page using the text
 * currently in the box. pageNo advances only after a non-empty page, and isLoadMore decides
 * whether results append or replace. The search box shows a clear icon while it holds text, and a
 * tap near its right edge empties it.
 */
package com.belvara.nvshen.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RingSearchAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;

public class InvitedMeActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
	JsonRequestCallback, PullRefreshListener {
	
	private ListView listView;
	private EditText searchInput;
	private Button cancelButton;
	private TextView titleText;

	private PullRefreshListView refreshListView;
	private RingSearchAdapter adapter;
	
	private Drawable searchIcon;
	private Drawable clearIcon;

	private int pageNo = 1;
	private boolean isLoadMore;
	
	private TextWatcher searchTextWatcher = new TextWatcher() {
		
		// Tracks whether the clear icon is currently off, so the drawables change only when the
		// text switches between empty and non-empty, not on every keystroke.
		private boolean clearIconHidden = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				if (!clearIconHidden) {
					searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
					clearIconHidden = true;
				}
			} else {
				if (clearIconHidden) {
					searchInput.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
					clearIconHidden = false;
				}
			}
		}
	};
	
	/**
	 * Only ACTION_UP is checked, with a hit zone of the last 50 px on the right: in a 600 px wide
	 * box, x above 550 counts. Other touches return false and get the EditText's normal handling.
	 */
	private View.OnTouchListener clearTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consume = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				int curX = (int) event.getX();

				// a tap on the right edge clears the input
				if (curX > v.getWidth() - 50 
						&& !TextUtils.isEmpty(searchInput.getText())) {
					searchInput.setText("");
					// The emptied box gets the same UP event while its input type is TYPE_NULL, so
					// this tap does not open the soft keyboard; the old type is then restored.
					// Returning true keeps the view from handling the event a second time.
					int cacheInputType = searchInput.getInputType();
					searchInput.setInputType(InputType.TYPE_NULL);
			    	searchInput.onTouchEvent(event);
			    	searchInput.setInputType(cacheInputType);
			    	consume = true;
				}
				break;
			}
			
			return consume;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_me);
		
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("邀请我的人");

		searchIcon = getResources().getDrawable(R.drawable.icon_search);
		clearIcon = getResources().getDrawable(R.drawable.btn_text_clear);
		
		initViews();
		
		refreshListView = (PullRefreshListView) findViewById(R.id.listview);
		adapter = new RingSearchAdapter(this, new ArrayList<RingModel>());
		listView = refreshListView.getAbsListView();
		listView.setAdapter(adapter);

		// Only pull-up paging is used, and the list stays empty until the first search.
		refreshListView.setPullRefreshListener(this);
		refreshListView.setEnablePullDownRefresh(false);
		
	}
	
	private void initViews() {
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(this);
		searchInput.addTextChangedListener(searchTextWatcher);
		searchInput.setOnTouchListener(clearTouchListener);
	}
	
	/**
	 * Hides the soft keyboard, then posts the search; pageNo > 1 marks the request as a next-page
	 * load. A fresh search must reset pageNo first, as onSearchClick does.
	 */
	private void search(String keywords) {
		KeyboardUtils2.hideSoftKeyboard(this, getWindow().getCurrentFocus());

		RequestParams params = new RequestParams();
		params.put("operationType", "searchGoddess");
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("type", "0");
		params.put("keyword", keywords);
		if (pageNo > 1) {
			isLoadMore = true;
		} else {
			isLoadMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObj) {

		// Only search requests are sent from here, and this check keeps any other operation type
		// from touching the list.
		String type = (String) requestParams.get("operationType");
		if (type.equalsIgnoreCase("searchGoddess")) {
			JSONArray jsonArray = JsonUtils.getJSONArray(jsonObj, "ringList");
			if (jsonArray != null && jsonArray.length() > 0) {
				// pageNo advances only on a non-empty page. For example, after page 1 returns
				// rows, the next pull-up requests page 2 with the current text.
				pageNo++;
				List<RingModel> ringList = new ArrayList<RingModel>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = JsonUtils.getJSONObject(jsonArray, i);
					if (json != null) {
						RingModel rm = new RingModel(json);
						ringList.add(rm);
					}
				}
				if (isLoadMore) {
					adapter.append(ringList);
				} else {
					adapter.setList(ringList);
				}
			} else if (!isLoadMore) {
				adapter.setList(new ArrayList<RingModel>());
			}
		}
		refreshListView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		refreshListView.reset();
		Toast.makeText(InvitedMeActivity.this, errorStr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPullDownRefresh() {
		
	}

	@Override
	public void onPullUpRefresh() {
		// Uses the box's current text, which may differ from the text behind earlier pages if it
		// was edited since.
		search(searchInput.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The btn_cancel button starts a new search with the current text.
		case R.id.btn_cancel:
			String keys = searchInput.getText().toString();
			onSearchClick(keys);
			break;
		}
	}

	/**
	 * Resets paging so the results replace the list instead of being appended.
	 */
	private void onSearchClick(String keywords) {
		pageNo = 1;
		isLoadMore = false;
		search(keywords);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(actionId) {
		case EditorInfo.IME_ACTION_SEARCH: {
			String keys = v.getText().toString();
			onSearchClick(keys);
			break;
		}
		}
		
		// Returns true for every action id, so the editor action is always consumed, including
		// actions other than search.
		return true;
	}
}
