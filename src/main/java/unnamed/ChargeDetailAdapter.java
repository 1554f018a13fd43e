/*
 * Shows wallet charge records in a list, one row each with a title, a time and an amount. Rows are
 * recycled through a view holder kept in the row's tag. append adds to the list already held and
 * redraws. setList swaps in a new list and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.ChargeDetailModel;

import java.util.List;

/**
 * 钱包充值明细
 */
public class ChargeDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so append grows the caller's own list, while setList only replaces the
	 * reference.
	 */
	private List<ChargeDetailModel> chargeList;
	
	
	public ChargeDetailAdapter(Context context, List<ChargeDetailModel> chargeList) {
		super();
		this.context = context;
		this.chargeList = chargeList;
	}

	@Override
	public int getCount() {
		return chargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return chargeList.get(position);
	}
	
	/**
	 * Calls addAll on the held list, so that list must accept additions.
	 */
	public void append(List<ChargeDetailModel> chargeList) {
		this.chargeList.addAll(chargeList);
		notifyDataSetChanged();
	}
	

	public void setList(List<ChargeDetailModel> chargeList) {
		this.chargeList = chargeList;
		notifyDataSetChanged();
	}
	
	public List<ChargeDetailModel> getList() {
		return chargeList;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place and not the record, and
		// changes after setList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargeViewHolder holdView;
		// Only a newly inflated row looks up its three TextViews. A recycled row takes them from
		// the holder stored in its tag.
		if (convertView == null) {
			holdView = new ChargeViewHolder();
			convertView = View.inflate(context, R.layout.moneydetail_item, null);
			holdView.title = (TextView) convertView.findViewById(R.id.tv_title);
			holdView.time = (TextView) convertView.findViewById(R.id.tv_time);
			holdView.amount = (TextView) convertView.findViewById(R.id.tv_nb);
			convertView.setTag(holdView);
		} else {
			holdView = (ChargeViewHolder) convertView.getTag();
		}

		ChargeDetailModel model = chargeList.get(position);
		holdView.title.setText(model.title);
		holdView.time.setText(model.time);
		// The amount always gets a leading plus sign, so nb 50 shows as "+50".
		holdView.amount.setText("+"+model.nb);
		return convertView;
	}
	
	
	private class ChargeViewHolder {

		private TextView title;
		private TextView time;
		private TextView amount;

	}

	
}
