/*
 * Binds a list of BillModel records to list rows that show a ring's time and cover, a buyer count,
 * an nb amount and an rmb amount. getView reuses inflated rows through a holder kept in the view
 * tag, then builds three formatted strings and colors their parts through applySpans, with each
 * DetailSpan's offsets worked out from the length of the inserted value. Tapping a row's cover
 * opens RingDetailActivity for that ring. append and setList change the backing list and call
 * notifyDataSetChanged so the list redraws.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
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
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.BillModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class BillDetailAdapter extends BaseAdapter {

	/**
	 * Resolved once per adapter instance; used for the fixed text around each value.
	 */
	int loginLineColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_login_line);
	/**
	 * Used for the inserted values themselves: the buyer count, nb and rmb.
	 */
	int textColor = AppApplication.getInstance().getResources()
			.getColor(R.color.color_private_tab_text_p);

	private Context context;
	private List<BillModel> bills;

	public BillDetailAdapter(Context context, List<BillModel> datas) {
		this.context = context;
		// The caller's list is stored by reference, so append later adds into that same list
		// object.
		this.bills = datas;
	}

	public void append(List<BillModel> datas) {
		bills.addAll(datas);
		notifyDataSetChanged();
	}

	public void setList(List<BillModel> datas) {
		// Replaces the reference, so later append calls add into this new list rather than the
		// first one.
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
		// The id is just the position, so it changes when items shift after setList or append.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BillModel model = bills.get(position);
		BillDetailHolder holder;
		// Only a fresh row inflates the layout and looks up its children; a recycled row reuses
		// the holder from its tag, so every field below must be set on each call or it keeps
		// another row's values.
		if (convertView == null) {
			holder = new BillDetailHolder();
			convertView = View.inflate(context, R.layout.self_order_detail_item,
					null);
			holder.date = (TextView) convertView.findViewById(R.id.order_date);
			holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holder.info = (TextView) convertView.findViewById(R.id.order_info);
			holder.nb = (TextView) convertView.findViewById(R.id.order_nb);
			holder.rmb = (TextView) convertView.findViewById(R.id.order_rmb);
			convertView.setTag(holder);
		} else {
			holder = (BillDetailHolder) convertView.getTag();
		}

		holder.date.setText(model.ringComponent.ringGeneratorTime);
		holder.avatar.loadImage(model.ringComponent.ringCover);

		// A new listener is set on each bind and captures this row's model, so a recycled view
		// opens the ring it currently shows.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击进入铃声详情
				Intent intent = new Intent(context, RingDetailActivity.class);
				intent.putExtra("ringId", model.ringComponent.ringId);
				context.startActivity(intent);
			}
		});

		// The value sits at the start: buyerCount "12" gives a five-character string, colored
		// [0,2) with textColor and [2,5) with loginLineColor.
		String str = String.format("%s人定制", model.buyerCount);
		applySpans(holder.info, str,
				new DetailSpan(textColor, 0, model.buyerCount.length()),
				new DetailSpan(loginLineColor, model.buyerCount.length(),
						str.length()));

		// The prefix is two characters, so the value starts at 2; nb "30" gives six characters
		// with spans [0,2), [2,4) and [4,6).
		str = String.format("收入%s神币", model.nb);
		applySpans(holder.nb, str, new DetailSpan(loginLineColor, 0, 2),
				new DetailSpan(textColor, 2, model.nb.length() + 2),
				new DetailSpan(loginLineColor, model.nb.length() + 2,
						str.length()));

		str = String.format("奖金%s元", model.rmb);
		applySpans(holder.rmb, str, new DetailSpan(loginLineColor, 0, 2),
				new DetailSpan(textColor, 2, model.rmb.length() + 2),
				new DetailSpan(loginLineColor, model.rmb.length() + 2,
						str.length()));
		return convertView;
	}

	private class BillDetailHolder {

		private TextView date;

		private ImageViewEx avatar;

		private TextView info;

		private TextView nb;

		private TextView rmb;
	}

	/**
	 * One foreground color to apply over the half-open character range [start, end) of the row
	 * text.
	 */
	private class DetailSpan {
		private int color;
		private int start;
		private int end;

		private DetailSpan(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}

	private void applySpans(TextView textView, String text,
			DetailSpan... myspans) {
		// Returning early leaves the TextView's old text, which on a recycled row belongs to
		// another item.
		if (TextUtils.isEmpty(text) || myspans.length <= 0) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < myspans.length; i++) {
			DetailSpan mySpan = myspans[i];
			ForegroundColorSpan span = new ForegroundColorSpan(mySpan.color);
			// Spans may overlap; each is added as its own span over the same string.
			spannable.setSpan(span, mySpan.start, mySpan.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}
