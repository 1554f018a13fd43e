/*
 * Lists search results by their ringGeneratorNick. A tap on a row hides the keyboard, shows a
 * progress dialog and posts a follow request for that entry's ringGeneratorUserId, with this
 * adapter as the callback. On success the hosting activity is finished; on failure a toast is
 * shown and the progress dialog is dismissed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingModel;

import java.util.List;

import org.json.JSONObject;

public class RingSearchAdapter extends BaseAdapter implements View.OnClickListener, JsonRequestCallback{

	/**
	 * This must be an Activity, since onClick and requestFinished cast it to one.
	 */
	private Context context;
	private List<RingModel> rings;
	
	public RingSearchAdapter(Context context, List<RingModel> list){
		this.context = context;
		this.rings = list;
	}
	
	public void setList(List<RingModel> list){
		this.rings = list;
		notifyDataSetChanged();
	}
	
	public List<RingModel> getList(){
		return this.rings;
	}
	
	public void append(List<RingModel> list){
		this.rings.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return rings.size();
	}

	@Override
	public Object getItem(int position) {
		return rings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RingViewHolder holdView;
		// The model is read before the row is bound. It is stored in the tag even when it is null.
		RingModel model = rings.get(position);
		if(null == convertView){
			holdView = new RingViewHolder();
			convertView = View.inflate(context, R.layout.search_user_view_item, null);
			holdView.ringText = (TextView)convertView.findViewById(R.id.recent_text);
			convertView.setTag(holdView);
		}else{
			holdView = (RingViewHolder)convertView.getTag();
		}
		// The model is kept on the text view, and onClick reaches it by looking the text view up
		// inside the row.
		holdView.ringText.setTag(model);
		if(null != model){
			holdView.ringText.setText(model.ringGeneratorNick);
		}
		// The whole row is the click target, and it is re-registered on every bind.
		convertView.setOnClickListener(this);
		return convertView;
	}
	
	
	
	@Override
	public void requestFinished(RequestParams requestParams,
			JSONObject jsonObject) {
		// The progress dialog is dismissed before the activity is finished.
		DialogUtils.cancelDialogProgress();
		((Activity)context).finish();
	}

	@Override
	public void requestFailed(RequestParams requestParams,
			String errorStr) {
		DialogUtils.showShortToast(context, "操作失败，请稍后再试");
		DialogUtils.cancelDialogProgress();
	}

	@Override
	public void onClick(View v) {
		// Here v is the whole row, so the text view holding the model tag is looked up inside it.
		View ringText = v.findViewById(R.id.recent_text);
		RingModel model = (RingModel)ringText.getTag();
		KeyboardUtils2.hideSoftKeyboard(context, v);
		DialogUtils.launchDialogProgress((Activity)context);
		JsonRequestParams params = new JsonRequestParams();
		// This always sends a follow with reward set to "yes"; rows never send a cancel.
		params.put("operationType", "addFocus");
		params.put("masterId", model.ringGeneratorUserId);
		params.put("reward", "yes");
		RequestManager.getInstance().requestPost(params, this);
	}

	private class RingViewHolder {
		private TextView ringText;
	}
}
