/*
 * Shows one row per BillModel bill with a month label, a status label, a buyer count, an nb total
 * and an rmb reward. getView reuses inflated rows through a holder in the view tag, sets the date
 * and status from the model, then builds three formatted strings and colors their fixed and
 * variable parts through applySpans. OrderSpan offsets are computed from each prefix length plus
 * the inserted value's length. append and setList change the backing list and call
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.BillModel;

import java.util.List;

public class OrderBillAdapter extends BaseAdapter {

	/**
	 * Color for the fixed text around values and for one of the status labels.
	 */
	int loginLineColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_login_line);
	int textColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_text);
	/**
	 * Used for the reward amount and for the other status label.
	 */
	int tabTextColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_private_tab_text_p);

	private Context context;
	private List<BillModel> bills;

	public OrderBillAdapter(Context context, List<BillModel> datas) {
		this.context = context;
		// Held by reference, so append adds into the caller's list.
		this.bills = datas;
	}

	public void append(List<BillModel> datas) {
		bills.addAll(datas);
		notifyDataSetChanged();
	}

	public void setList(List<BillModel> datas) {
		bills = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BillModel model = bills.get(position);

		OrderHolder holder;

		// Only new rows inflate and look up views; recycled rows reuse the holder, so all fields
		// are set again below.
		if (convertView == null) {
			holder = new OrderHolder();
			convertView = View.inflate(context, R.layout.self_order_main_item,
					null);
			holder.date = (TextView) convertView.findViewById(R.id.order_date);
			holder.status = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.info = (TextView) convertView.findViewById(R.id.order_info);
			holder.nb = (TextView) convertView.findViewById(R.id.order_nb);
			holder.rmb = (TextView) convertView.findViewById(R.id.order_rmb);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}

		// date must be at least four characters with only digits from index 4 on; a tail of "07"
		// parses to 7, so the leading zero is dropped before the suffix is added.
		holder.date.setText(Integer.valueOf(model.date.substring(4)) + "月");
		holder.status
				.setText(model.billStatus.equalsIgnoreCase("41") ? "待结算" : "已结算");
		holder.status.setTextColor(model.billStatus.equalsIgnoreCase("41") ? context
				.getResources().getColor(R.color.color_login_line) : context
				.getResources().getColor(R.color.color_private_tab_text_p));
		// Enabled only for "42", so "41" and every other code leave the status view disabled.
		holder.status.setEnabled(model.billStatus.equalsIgnoreCase("42"));

		// The prefix is one character: buyerCount "8" gives five characters, spans [0,1), [1,2)
		// and [2,5).
		String str = String.format("有%s人购买", model.buyerCount);
		applySpans(holder.info, str, new OrderSpan(loginLineColor, 0, 1),
				new OrderSpan(textColor, 1, model.buyerCount.length() + 1),
				new OrderSpan(loginLineColor, model.buyerCount.length() + 1,
						str.length()));

		// Two-character prefix, so nb occupies [2, length+2).
		str = String.format("共计%s神币", model.nb);
		applySpans(holder.nb, str, new OrderSpan(loginLineColor, 0, 2),
				new OrderSpan(textColor, 2, model.nb.length() + 2),
				new OrderSpan(loginLineColor, model.nb.length() + 2,
						str.length()));

		// Five-character prefix: rmb "12.5" gives ten characters, spans [0,5), [5,9) in
		// tabTextColor and [9,10).
		str = String.format("可获得奖励%s元", model.rmb);
		applySpans(holder.rmb, str, new OrderSpan(loginLineColor, 0, 5),
				new OrderSpan(tabTextColor, 5, model.rmb.length() + 5),
				new OrderSpan(loginLineColor, model.rmb.length() + 5,
						str.length()));
		return convertView;
	}

	private class OrderHolder {
		private TextView date;
		private TextView status;
		private TextView info;
		private TextView nb;
		private TextView rmb;
	}

	/**
	 * A color and the half-open range [start, end) it paints.
	 */
	private class OrderSpan {
		private int color;
		private int start;
		private int end;

		private OrderSpan(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Empty text or no spans return early, leaving the row's previous text.
	 */
	private void applySpans(TextView textView, String text,
			OrderSpan... myspans) {
		if (TextUtils.isEmpty(text) || myspans.length <= 0) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < myspans.length; i++) {
			OrderSpan mySpan = myspans[i];
			ForegroundColorSpan span = new ForegroundColorSpan(mySpan.color);
			spannable.setSpan(span, mySpan.start, mySpan.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}
