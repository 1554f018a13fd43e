/*
 * Renders a wakeup timeline with one row per WakeupItem: a day and month label from wakeupDate, a
 * formatted wakeup count, and a WakeupDateView built from the item's date and wakeupList. getView
 * parses the date through parseDate and isToday, then sets the day text size and resets margins by
 * position, since a recycled row may move between the first and a later position. The month lookup
 * relies on MONTH_KEYS and MONTH_NAMES staying index-aligned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.WakeupItem;
import com.belvara.nvshen.view.WakeupDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WakeupTimelineAdapter extends BaseAdapter {
	/**
	 * Index-aligned with MONTH_KEYS; entry 0 is empty so a today row gets a blank month label, and
	 * entries 1 to 12 are the month names for January to December.
	 */
	private static final String[] MONTH_NAMES = {"", "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
	/**
	 * Entry 0, "今天" (today), serves as the day label for today; entries 1 to 12 are two-digit
	 * months matched against the parsed month, e.g. "03" is index 3 and gives "三月".
	 */
	private static final String[] MONTH_KEYS = {"今天", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	
	private List<WakeupItem> items;
	private Context context;
	
	public WakeupTimelineAdapter(Context context) {
		this.context = context;
		// Starts empty so append and getCount work before setList.
		this.items = new ArrayList<WakeupItem>();
	}
	
	public void setList(List<WakeupItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds into whichever list setList last supplied, not a copy.
	 */
	public void append(List<WakeupItem> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.wakeup_item, null);
			
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.dateDesc = (TextView) convertView.findViewById(R.id.date_desc);
			holder.wakeupDesc = (TextView) convertView.findViewById(R.id.wakeup_desc);
			
			holder.line = convertView.findViewById(R.id.line);
			holder.point = convertView.findViewById(R.id.point);
			holder.content = (LinearLayout) convertView.findViewById(R.id.content);
			holder.wakeupContent = (LinearLayout) convertView.findViewById(R.id.wakeup_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		WakeupItem item = items.get(position);
		
		// 设置唤醒次数
		String wakeupDesc = context.getResources().getString(R.string.clock_wakeup_desc);
		wakeupDesc = String.format(wakeupDesc, item.wakeupCount);
		holder.wakeupDesc.setText(wakeupDesc);
		
		// 设置日期
		TimelineDate tld = parseDate(item.wakeupDate);
		holder.date.setText(tld.day);
		holder.dateDesc.setText(tld.month);
		
		// The day text size depends on whether the label is today, and the margins depend on
		// whether this is the first row.
		applyTextSize(holder, tld.today);
		applyMargins(position, holder);
		
		// 设置唤醒时间轴
		holder.wakeupContent.removeAllViews();
		// The container was cleared just above, so a recycled row holds only this item's timeline;
		// a new WakeupDateView is built on every bind.
		WakeupDateView wakeupView = new WakeupDateView(context, item.wakeupDate, item.wakeupList);
		holder.wakeupContent.addView(wakeupView, createLayoutParams());
		
		return convertView;
	}
	
	private void applyMargins(int position, ViewHolder holder) {
		RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
		android.widget.LinearLayout.LayoutParams dateParams = (android.widget.LinearLayout.LayoutParams) holder.date.getLayoutParams();
		RelativeLayout.LayoutParams pointParams = (RelativeLayout.LayoutParams) holder.point.getLayoutParams();
		android.widget.LinearLayout.LayoutParams contentParams = (android.widget.LinearLayout.LayoutParams) holder.content.getLayoutParams();
		int bottomMargin = (int) context.getResources().getDimension(R.dimen.dp10);
		
		if (position == 0) {
			lineParams.topMargin = bottomMargin;
			
			int centerMargin = (int) context.getResources().getDimension(R.dimen.dp5);
			
			dateParams.topMargin = centerMargin;
			pointParams.topMargin = bottomMargin;
			contentParams.topMargin = centerMargin;
		} else {
			lineParams.topMargin = 0;
			
			int centerPaddingT = (int) context.getResources().getDimension(R.dimen.dp12);
			int centerMargin = (int) context.getResources().getDimension(R.dimen.dp15);
			int pointMarginT = (int) context.getResources().getDimension(R.dimen.dp19);
			
			dateParams.topMargin = centerPaddingT;
			pointParams.topMargin = pointMarginT;
			contentParams.topMargin = centerMargin;
		}
		
		// Reassigning the params makes the views lay out again with the changed margins.
		holder.line.setLayoutParams(lineParams);
		holder.date.setLayoutParams(dateParams);
		holder.point.setLayoutParams(pointParams);
		holder.content.setLayoutParams(contentParams);
	}
	
	/**
	 * 20sp for a numeric day, 16sp when the label is "今天".
	 */
	private void applyTextSize(ViewHolder holder, boolean today) {
		int size = 20;
		
		if (today) {
			size = 16;
		}
		
		holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
	
	/**
	 * Expects year, month and day joined by '-'. A null or empty input, or fewer than three parts,
	 * leaves day and month null and today false. A month with no match in MONTH_KEYS, such as "3"
	 * instead of "03", stays as the raw text.
	 */
	private TimelineDate parseDate(String startday) {
		TimelineDate timelineDate = new TimelineDate();
		
		String date = startday;
		
		if (!TextUtils.isEmpty(date)) {
			String[] timeArr = date.split("-");
			
			if (timeArr != null && timeArr.length > 2) {
				String year = timeArr[0];
				String month = timeArr[1];
				String day = timeArr[2];

				timelineDate.month = month;
				timelineDate.day = day;
				
				// 判断是否为今天
				if (isToday(year, month, day)){
					// A today match replaces both labels and returns, so no month lookup is done.
					timelineDate.day = MONTH_KEYS[0];
					timelineDate.month = MONTH_NAMES[0];
					timelineDate.today = true;
					
					return timelineDate;
				}

				// Index 0 is "今天", so a numeric month can only match one of entries 1 to 12.
				for (int i = 0; i < MONTH_KEYS.length; i++) {
					String key = MONTH_KEYS[i];
					
					if (key.equals(timelineDate.month)) {
						timelineDate.month = MONTH_NAMES[i];
						return timelineDate;
					}
				}
			}
		}
		
		return timelineDate;
	}
	
	/**
	 * Calendar.MONTH counts from 0, so the parsed month is reduced by 1; all three parts must
	 * equal the device's current date in the default time zone.
	 */
	private boolean isToday(String year,String month,String day){
		boolean isToday = false;
		
		Calendar c = Calendar.getInstance();
		int cYear = c.get(Calendar.YEAR);
		int cMonth = c.get(Calendar.MONTH);
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		
		int _year = StringUtils.toInt(year) ;
		int _month = StringUtils.toInt(month)-1;
		int _day = StringUtils.toInt(day);
		
		if (_year == cYear && _month == cMonth && _day == cDay) {
			isToday = true;
		}
		
		return isToday;
	}
	
	/**
	 * Full width and content height for the timeline view added to wakeupContent.
	 */
	private android.widget.RelativeLayout.LayoutParams createLayoutParams() {
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	/**
	 * Cached row views stored as the row's tag.
	 */
	private class ViewHolder {
		private TextView date;
		private TextView dateDesc;
		private TextView wakeupDesc;
		
		private View line;
		private View point;
		private LinearLayout content;
		
		private LinearLayout wakeupContent;
	}
	
	/**
	 * What parseDate returns: the two label texts and whether the date is today.
	 */
	private class TimelineDate {
		protected String day;
		protected String month;
		protected boolean today;
	}
}
