/*
 * Edits a random mutual-follow setting, made of an on/off switch, a count and a type, and saves it
 * when the user leaves through the back control. onCreate sets the default tags "5" and "0", shows
 * a progress dialog and sends "queryRandomFans"; the response sets the switch and both views.
 * onChangeCount and onChangeType open single-choice dialogs that write a label and a tag to their
 * view. The tags, not the labels, are what submitRandomFans sends along with the switch state in
 * the "randomFans" request fired from onBackClick.
 */
package com.belvara.nvshen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.R;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 随机互粉
 */
public class RandomFansActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, JsonRequestCallback {
	private ToggleButton randomSwitch;
	private TextView countView;
	private TextView typeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fans_random);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_text)).setText("随机互粉");

		randomSwitch = (ToggleButton)findViewById(R.id.btn_random);
		randomSwitch.setOnCheckedChangeListener(this);
		
		countView = (TextView)findViewById(R.id.focus_count);
		// The tag holds the value sent to the server and the text holds the shown label. Every
		// place that changes one also changes the other.
		countView.setTag("5"); // 默认为5
		typeView = (TextView)findViewById(R.id.focus_type);
		typeView.setTag("0"); // 默认为全部
		
		DialogUtils.launchDialogProgress(this);
		requestRandomFansState();
	}

	public void onChangeCount(View v) {
		final String[] items = new String[] {
				"5人", "10人", "15人", "20人"
		};

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(DialogUtils.getDialogContext(this),
				android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = DialogUtils.createAlertBuilder(this);
		String title="选择随机互粉数";
		builder.setTitle(title);

		// Passing -1 means no row is preselected, and a tap dismisses the dialog at once. Example:
		// position 2 sets the label "15人" and the tag "15". Closing the dialog without a choice
		// leaves the view unchanged.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();

				switch (position) {
				case 0:
					countView.setText("5人");
					countView.setTag("5");
					break;
				case 1:
					countView.setText("10人");
					countView.setTag("10");
					break;
				case 2:
					countView.setText("15人");
					countView.setTag("15");
					break;
				case 3:
					countView.setText("20人");
					countView.setTag("20");
					break;
				default:
					break;
				}
			}
		});
		builder.setCancelable(true);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void onChangeType(View v) {
		final String[] items = new String[] {
				"全部", "女神", "男神"
		};

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(DialogUtils.getDialogContext(this),
				android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = DialogUtils.createAlertBuilder(this);
		String title="选择随机互粉类型";
		builder.setTitle(title);

		// The positions map to the tags "0", "1" and "2", the same values the query response
		// writes back.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();

				switch (position) {
				case 0:
					typeView.setText("全部");
					typeView.setTag("0");
					break;
				case 1:
					typeView.setText("女神");
					typeView.setTag("1");
					break;
				case 2:
					typeView.setText("男神");
					typeView.setTag("2");
					break;
				default:
					break;
				}
			}
		});
		builder.setCancelable(true);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onBackClick(View v) {
		// The check reads the count view's displayed text, not its tag. The request is posted
		// before super.onBackClick runs, and its response still arrives through requestFinished.
		String count = countView.getText().toString();
		if(!TextUtils.isEmpty(count)){
			submitRandomFans();
		}
		super.onBackClick(v);
	}
	
	private void requestRandomFansState(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "queryRandomFans");
		RequestManager.getInstance().requestPost(requestParams, this);
	}

	private void submitRandomFans(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "randomFans");
		// The switch is sent as the integer 1 or 0, while count and focusType are sent as the tag
		// strings.
		requestParams.put("randomSwitch", randomSwitch.isChecked() ? 1 : 0);
		requestParams.put("count", countView.getTag().toString());
		requestParams.put("focusType", typeView.getTag().toString());
		RequestManager.getInstance().requestPost(requestParams, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		DialogUtils.cancelDialogProgress();
		String operationType = (String)requestParams.get("operationType");
		if(operationType.equals("queryRandomFans")){
			String isOpen = JsonUtils.getJSONString(jsonObject, "randomSwitch"); // 0 1
			String count = JsonUtils.getJSONString(jsonObject, "count");
			String type = JsonUtils.getJSONString(jsonObject, "focusType");

			// Only "0" turns the switch off. Any other value turns it on.
			randomSwitch.setChecked(isOpen.equals("0") ? false : true);
			// Example: count "10" gives the label "10人" and the tag "10".
			countView.setText(count+"人");
			countView.setTag(count);
			typeView.setTag(type);
			
			// A type other than "0", "1" or "2" updates the tag but leaves the previous label in
			// place.
			if(type.equals("0")){
				typeView.setText("全部");
			}else if(type.equals("1")){
				typeView.setText("女神");
			}else if(type.equals("2")){
				typeView.setText("男神");
			}
		}else if(operationType.equals("")){
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// A failure only dismisses the dialog and shows no message.
		DialogUtils.cancelDialogProgress();
		String operationType = (String)requestParams.get("operationType");
	}
}
