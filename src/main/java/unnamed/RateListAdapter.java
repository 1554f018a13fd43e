/*
 * Shows comments, each with avatar, time, nick and a body that may reply to another user. Comments
 * can be appended at the end, inserted at the top, removed by id or replaced wholesale, and
 * getNewRate returns the top entry. Reply bodies are a two-character reply prefix, the target nick
 * and the content. Colour ranges are passed to FaceFormatter so the nick is grey and the rest uses
 * the text colour. Tapping an avatar opens the author's wall, using the comment stored in the
 * avatar's tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.Rate;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

/**
 * 评论适配器
 * 
 */
public class RateListAdapter extends BaseAdapter implements OnClickListener {

	private List<Rate> rates;
	private Context context;
	private LayoutInflater inflater;

	private int textColor;
	private int replyColor;

	/**
	 * A colour with start and end character offsets into the body text.
	 */
	public class ColorRange {

		public ColorRange(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}

		public int start;
		public int end;
		public int color;
	}

	public RateListAdapter(Context context, List<Rate> list) {
		this.rates = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		textColor = context.getResources().getColor(R.color.color_black);
		replyColor = 0xff9b9b9b;
	}

	public void append(List<Rate> list) {
		this.rates.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 添加到顶部
	 */
	public void append(Rate rate) {
		// Index 0 holds the newest comment, which getNewRate reads back.
		this.rates.add(0, rate);
		notifyDataSetChanged();
	}

	/**
	 * 删除指定ID的评论
	 */
	public void delete(String rateId) {
		if (!TextUtils.isEmpty(rateId)) {
			// Stops at the first match, so only one comment is removed even if ids repeat. An
			// empty id or no match leaves both list and view unchanged.
			for (int i = 0; i < rates.size(); i++) {
				if (rateId.equals(rates.get(i).rateId)) {
					rates.remove(i);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	public Rate getNewRate() {
		if (rates.size() > 0) {
			return rates.get(0);
		}
		return null;
	}

	public void setList(List<Rate> list) {
		this.rates = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still need a non-null list.
		return rates == null ? 0 : rates.size();
	}

	@Override
	public Object getItem(int position) {
		return rates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.avatar = (ImageViewEx) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.target = (TextView) convertView.findViewById(R.id.target);
			convertView.setTag(holder);
			holder.avatar.setOnClickListener(this);
		}
		// The comment is stored under the R.id.time key so onClick can read it back from the
		// avatar.
		Rate rate = rates.get(position);
		// 将评论对象存入
		holder.avatar.setTag(R.id.time, rate);

		// A non-empty rateTime wins; otherwise the standard time field is formatted.
		if (!TextUtils.isEmpty(rate.rateTime)) {
			holder.time.setText(StringUtils.formatRateTime(rate.rateTime));
		} else {
			holder.time.setText(StringUtils.formatStandardTime(rate.time));
		}
		holder.nick.setText(rate.userNick);
		if (!TextUtils.isEmpty(rate.targetUserNick)) {
			holder.target.setVisibility(View.VISIBLE);
			String text = "回复 " + rate.targetUserNick + ": " + rate.content;
			int columnWidth = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
			// For nick Tom the ranges are 0-2, 2-6 and 7 to the text length, so the grey range
			// starts at the space after the prefix.
			holder.target.setText(FaceFormatter.getFormatTextColor(text, columnWidth,
					new ColorRange(textColor, 0, 2), new ColorRange(replyColor, 2, 3 + rate.targetUserNick.length()),
					new ColorRange(textColor, 4 + rate.targetUserNick.length(), text.length())));
		} else {
			int columnWidth = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
			CharSequence text = FaceFormatter.getFormatText(rate.content, columnWidth);
			// Plain comments colour the whole TextView directly, since no spans are built.
			holder.target.setTextColor(textColor);
			holder.target.setText(text);
		}
		// 设置头像
		holder.avatar.loadImage(rate.userIcon, context.getResources().getDrawable(R.drawable.default_avatar));
		return convertView;
	}

	private void setColoredText(TextView textView, String text, ColorRange... ranges) {
		if (!TextUtils.isEmpty(text)) {
			if (ranges.length > 0) {
				SpannableString sp = new SpannableString(text);
				for (int i = 0; i < ranges.length; i++) {
					ColorRange range = ranges[i];
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(range.color);
					sp.setSpan(colorSpan, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				textView.setText(sp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag key must match the one used in getView.
		Rate rate = (Rate) v.getTag(R.id.time);
		Intent intent = new Intent(context, HomeWallActivity.class);
		intent.putExtra("userId", rate.userId);
		context.startActivity(intent);
	}

	private class ViewHolder {
		ImageViewEx avatar;
		TextView time;
		TextView nick;
		TextView content;
		TextView target;
	}
}
