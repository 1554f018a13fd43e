/*
 * Binds BillModel records to rows showing a user's icon, nickname and level, plus one line that
 * joins the nb amount and the day. getView inflates a row only when no recycled view is given,
 * keeps its child views in a holder set as the view tag, and fills them from the model on every
 * call. append and setList change the backing list and call notifyDataSetChanged so the list
 * redraws.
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
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.UserLevel;

import java.util.List;

public class BillRingAdapter extends BaseAdapter {

	int loginLineColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_login_line);
	int textColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_private_tab_text_p);

	private Context context;
	private List<BillModel> bills;

	/**
	 * The list is kept by reference; append adds into the caller's list object.
	 */
	public BillRingAdapter(Context context, List<BillModel> datas) {
		this.context = context;
		this.bills = datas;
	}

	public void append(List<BillModel> datas) {
		bills.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * After this, append adds into the newly given list.
	 */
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
		// Position doubles as the id, so ids shift when items are inserted or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BillModel model = bills.get(position);
		RingDetailHolder holder;
		// A recycled row's views are found through its tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new RingDetailHolder();
			convertView = View.inflate(context,
					R.layout.self_order_detail_ring_item, null);
			holder.avatar = (RoundImageView) convertView
					.findViewById(R.id.avatar);
			holder.ringInfo = (TextView) convertView
					.findViewById(R.id.ring_info);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.level = (UserLevel) convertView.findViewById(R.id.level);
			convertView.setTag(holder);
		} else {
			holder = (RingDetailHolder) convertView.getTag();
		}

		// Each field is rewritten on every bind so a recycled row never shows the previous item's
		// data.
		holder.avatar.loadImage(model.userIcon);
		holder.name.setText(model.userNick);
		// 用户的等级
		holder.level.setLevel(model.userLevel);

		// The two values are joined by one space, e.g. nb "30" and day "5" give "30 5".
		String str = String.format("%s %s", model.nb, model.day);
		holder.ringInfo.setText(str);
		return convertView;
	}

	private class RingDetailHolder {

		private RoundImageView avatar;

		private TextView ringInfo;

		private TextView name;

		private UserLevel level;
	}

	/**
	 * A color plus the half-open range [start, end) it covers in a string.
	 */
	private class RingSpan {
		private int color;
		private int start;
		private int end;

		private RingSpan(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Builds a SpannableString from the text, adds one ForegroundColorSpan per RingSpan over its
	 * range, then sets it on the view; empty text or no spans leave the view unchanged.
	 */
	private void applySpans(TextView textView, String text,
			RingSpan... myspans) {
		if (TextUtils.isEmpty(text) || myspans.length <= 0) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < myspans.length; i++) {
			RingSpan mySpan = myspans[i];
			ForegroundColorSpan span = new ForegroundColorSpan(mySpan.color);
			spannable.setSpan(span, mySpan.start, mySpan.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}
