/*
 * Loads the gift list for the target named by the "nsId" extra and shows it as rows of two gifts.
 * onCreate builds a header with an explain link and sets up the adapter, which gets nsId and the
 * "gender" extra. It then sends a single "tulum_gifts" request behind a progress dialog.
 * requestFinished shows the link only when "giftIntro" is non-empty, pairs the parsed gifts into
 * GiftListModel rows and hands them to the adapter. Tapping the link opens LinkActivity when
 * giftIntro contains "http".
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GiftItem;
import com.belvara.nvshen.model.GiftListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.GiftListAdapter2;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 赠送礼物
 */
public class PresentGiftsActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback {
	private ListView listView;
	private GiftListAdapter2 adapter;
	private TextView emptyView;
	private TextView explainView;
	private String gender;
	private String nsId;
	/**
	 * Written by each "tulum_gifts" response and read by onClick. The link that triggers onClick
	 * stays hidden until a response gives it a non-empty value.
	 */
	private String giftIntro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.present_gifts);
		nsId = getIntent().getStringExtra("nsId");
		gender = getIntent().getStringExtra("gender");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_text)).setText(R.string.present_gifts);

		emptyView = (TextView)findViewById(R.id.empty);

		// The header is inflated without a parent and added to the list before setAdapter, an
		// order that older Android versions require for header views.
		View head = LayoutInflater.from(PresentGiftsActivity.this).inflate(R.layout.head_present_gift, null);
		explainView = (TextView)head.findViewById(R.id.explain);
		explainView.setVisibility(View.GONE);
		explainView.setOnClickListener(this);
		
		adapter = new GiftListAdapter2(PresentGiftsActivity.this, new ArrayList<GiftListModel>(), nsId);
		adapter.setGender(gender);
		listView = (ListView)findViewById(R.id.listview);
		listView.addHeaderView(head);
		listView.setAdapter(adapter);

		requestGifts();
	}

	private void requestGifts() {
		DialogUtils.launchDialogProgress(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "tulum_gifts");
		requestParams.put("nsId", nsId);
		RequestManager.getInstance().requestPost(requestParams, this);
	}


	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		DialogUtils.cancelDialogProgress();
		String operationType = (String) requestParams.get("operationType");
		if("tulum_gifts".equals(operationType)){
			JSONArray giftListJSONArray = JsonUtils.getJSONArray(jsonObject, "giftList");
			giftIntro = JsonUtils.getString(jsonObject, "giftIntro");
			// The visibility is recomputed on every response, so a later response with no intro
			// hides the link again.
			explainView.setVisibility(TextUtils.isEmpty(giftIntro) ? View.GONE : View.VISIBLE);
			List<GiftItem> list = new ArrayList<GiftItem>();
			if (null != giftListJSONArray && giftListJSONArray.length() > 0) {
				for (int i= 0; i<giftListJSONArray.length(); i++) {
					JSONObject jb = JsonUtils.getJSONObject(giftListJSONArray, i);
					if(jb != null){
						list.add(new GiftItem(jb));
					}
				}
			}
			// Gifts are paired in order. Example: 5 gifts give 3 rows, (0,1), (2,3) and (4,
			// nothing), and the last row's second stays unset. 0 gifts give an empty list.
			List<GiftListModel> newList = new ArrayList<GiftListModel>();
			int listSize = list.size();
			for(int i = 0; i < listSize; i=i+2){
				GiftListModel giftAbridgedListModel = new GiftListModel();
				if(list.get(i) != null){
					giftAbridgedListModel.first = list.get(i);
				}
				// The listSize > i+1 check keeps an odd final gift from reading past the end of
				// the list.
				if(listSize > (i+1) && list.get(i+1) != null){
					giftAbridgedListModel.second = list.get(i+1);
				}
				newList.add(giftAbridgedListModel);
			}
			adapter.setList(newList);
			// getCount here counts pair rows. The empty view is shown when there are none and is
			// never hidden again in this screen.
			if (adapter.getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// An empty error string skips the toast, but the progress dialog is still dismissed.
		if (!TextUtils.isEmpty(errorStr)) {
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.explain:
			if(!TextUtils.isEmpty(giftIntro) && giftIntro.contains("http")){
				Intent intent = new Intent(PresentGiftsActivity.this, LinkActivity.class);
				intent.putExtra("url", giftIntro);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
