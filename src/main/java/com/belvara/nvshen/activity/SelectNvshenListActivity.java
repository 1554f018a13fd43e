/*
 * Lets the user pick one goddess ring from a single queried page, then passes it on to clock
 * editing. onCreate builds the list with a footer of up to four preview images and sends
 * queryGoddessList, with the instance of any ring handed in. requestFinished pre-selects a ring
 * and fills the footer. Selection lives in each RingModel's isSelect flag; the item click keeps at
 * most one ring set. onRightClick reads the adapter's selected ring and either starts
 * ClockEditActivity with a new alarm or returns the ring as this screen's result.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;
import unnamed.BaseDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SelectRingAdapter;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;

/**
 * 选择女神
 */
public class SelectNvshenListActivity extends BaseActivity implements
		JsonRequestCallback {
	private SelectRingAdapter ringAdapter;
	private ListView listView;
	/**
	 * Dialog that plays a ring when its avatar is tapped; onBackgroundClick dismisses it.
	 */
	private BaseDialog ringPlayer;
	/**
	 * "clockpage" chooses the new-alarm path in onRightClick; any other value returns the ring as
	 * a result.
	 */
	private String source = "";
	private ImageViewEx moreImage0;
	private ImageViewEx moreImage1;
	private ImageViewEx moreImage2;
	private ImageViewEx moreImage3;
	private TextView moreText;
	/**
	 * Ring handed in by the caller; it is pre-selected in the list and its instance is sent with
	 * the query.
	 */
	private RingModel selectedRing;
	private String label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_nvshen);
		ringPlayer = new BaseDialog(this);

		source = getIntent().getStringExtra("source");
		Serializable serializable = getIntent().getSerializableExtra(
				"ring");
		// instanceof is false for a missing extra, so selectedRing stays null without a separate
		// null check.
		if (serializable instanceof RingModel) {
			selectedRing = (RingModel) serializable;
		}
		View buttonBack = findViewById(R.id.title_back);
		buttonBack.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.ring_select);
		// The purchase view and the list stay hidden until a successful response shows them.
		findViewById(R.id.ringbuy).setVisibility(View.INVISIBLE);
		Button buttonConfirm = (Button) findViewById(R.id.title_button);
		buttonConfirm.setVisibility(View.VISIBLE);
		buttonConfirm.setText(R.string.confirm);
		listView = (ListView) findViewById(R.id.listview);
		View footerView = View.inflate(this, R.layout.select_nvshen_footer,
				null);
		// Added before setAdapter, so the footer row comes after the rings and yields a null item
		// on click.
		listView.addFooterView(footerView);
		moreText = (TextView) footerView.findViewById(R.id.more);
		moreImage0 = (ImageViewEx) footerView.findViewById(R.id.more0);
		moreImage1 = (ImageViewEx) footerView.findViewById(R.id.more1);
		moreImage2 = (ImageViewEx) footerView.findViewById(R.id.more2);
		moreImage3 = (ImageViewEx) footerView.findViewById(R.id.more3);
		ringAdapter = new SelectRingAdapter(this, new ArrayList<RingModel>(),
				new SelectRingAdapter.OnAvatarClickListener() {
					@Override
					public void onImageAvatarVide(View view,
							RingModel ringComponent) {
						if (null != ringComponent) {
							ringPlayer.play(ringComponent);
						}
					}
				});
		listView.setAdapter(ringAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				RingModel ringModel = (RingModel) adapter.getItem(position);
				// A ring row becomes the only selected ring; every other object in the adapter
				// list is cleared. The footer row opens CustomSquareActivity instead.
				if (null != ringModel) {
					ringModel.isSelect = true;
					for (RingModel temp : ringAdapter.getList()) {
						if (temp != ringModel) {
							temp.isSelect = false;
						}
					}
					ringAdapter.notifyDataSetChanged();
				} else {
					Intent square = new Intent(SelectNvshenListActivity.this,
							CustomSquareActivity.class);
					startActivity(square);
				}
			}
		});
		listView.setVisibility(View.INVISIBLE);
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType",
				"queryGoddessList");
		requestParams.put("pageNo", "1");
		requestParams.put("pageSize", "12");
		requestParams.put("pageSize", "12");
		requestParams.put("searchGender", "f");
		// Sends the instance of the passed-in ring so the server can take it into account.
		if (null != selectedRing) {
			requestParams.put("instanceId",
					selectedRing.ringInstance);
		}
		DialogUtils.launchDialogProgress(this);
		RequestManager.getInstance().requestPost(requestParams, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onBackgroundClick(View view) {
		ringPlayer.dismiss();
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject response) {
		DialogUtils.cancelDialogProgress();
		listView.setVisibility(View.VISIBLE);
		findViewById(R.id.ringbuy).setVisibility(View.VISIBLE);
		List<RingModel> list;
		JSONObject ringJSON;
		RingModel ringModel;
		JSONArray ringArray = JsonUtils.getJSONArray(response,
				"ringList");
		// A missing or empty ring list leaves the adapter as it was.
		if (ringArray != null && ringArray.length() > 0) {
			list = new ArrayList<RingModel>();
			for (int i = 0; i < ringArray.length(); i++) {
				ringJSON = JsonUtils.getJSONObject(ringArray, i);
				ringModel = new RingModel(ringJSON);
				// The ring whose ringId matches the passed-in one is pre-selected. If none
				// matches, nothing is selected.
				if (null != selectedRing
						&& ringModel.ringId.equals(selectedRing.ringId)) {
					ringModel.isSelect = true;
				}
				list.add(ringModel);
			}
			ringAdapter.setRingModelList(list);
			// Without a passed-in ring, the first ring whose isExpired is "NO" is pre-selected.
			// For [YES, NO, NO] that is index 1. The notify call is needed because isSelect is
			// changed after setRingModelList.
			if (null == selectedRing) {
				for (int i = 0; i < list.size(); i++) {
					if ("NO".equals(list.get(i).isExpired)) {
						list.get(i).isSelect = true;
						break;
					}
				}
				ringAdapter.notifyDataSetChanged();
			}
		}
		JSONObject moreGoddessJSON = JsonUtils.getJSONObject(response,
				"moreGoddess");
		JSONArray imageArray = JsonUtils.getJSONArray(moreGoddessJSON,
				"imageList");
		// Up to four URLs fill more0 to more3 by index. Further URLs are ignored, and an empty URL
		// leaves its slot unloaded.
		if (imageArray != null && imageArray.length() > 0) {
			for (int i = 0; i < imageArray.length(); i++) {
				String url = JsonUtils.getString(imageArray, i);
				if (!TextUtils.isEmpty(url)) {
					if (i == 0) {
						moreImage0.loadImage(url);
					} else if (i == 1) {
						moreImage1.loadImage(url);
					} else if (i == 2) {
						moreImage2.loadImage(url);
					} else if (i == 3) {
						moreImage3.loadImage(url);
					}
				}
			}
		}
		Log.d("kop", "imageArray = " + imageArray);
	}

	@Override
	public void onRightClick(View view) {
		// A null selection shows an error and stays on this screen.
		RingModel selectDateRingModel = ringAdapter.getSelectRingModel();
		if (null == selectDateRingModel) {
			Toast.makeText(this, R.string.select_goddess_error,
					Toast.LENGTH_SHORT).show();
		} else if ("clockpage".equals(source)) {
			Intent intent = new Intent(this, ClockEditActivity.class);
			AlarmModel alarm = new AlarmModel();
			alarm.ringComponent = selectDateRingModel;
			intent.putExtra("alarm", alarm);
			intent.putExtra("ringorder", true);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ClockEditActivity.class);
			intent.putExtra("ring", selectDateRingModel);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String output) {
		DialogUtils.cancelDialogProgress();
		Toast.makeText(this, R.string.request_failure, Toast.LENGTH_LONG)
				.show();
	}
}
