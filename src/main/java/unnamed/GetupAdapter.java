/*
 * A timeline list adapter with one row per date. Each row's getupDate is split on "-" into year,
 * month and day. Today's row shows special labels and a smaller font, and other rows map the
 * two-digit month to a month name. The first row gets different top margins from the rest. Each
 * bind rebuilds the row's content with a new GetupDateView for that date's entries. For today's
 * row, it sets isTodayGetup on every wake-up ring under it, changing the shared models.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GetupDateItem;
import com.belvara.nvshen.model.GetupItem;
import com.belvara.nvshen.model.WakeupMeItem;
import com.belvara.nvshen.view.GetupDateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GetupAdapter extends BaseAdapter {
	
	/**
	 * Parallel to dateLabels: index i from 1 to 12 turns the month text dateLabels[i] into its
	 * name, and index 0 is the empty month label used for today.
	 */
	private static final String[] monthNames = new String[]{ "", "一月", "二月", "三月", "四月", "五月", "六月", 
        "七月", "八月", "九月", "十月", "十一月", "十二月"};
    /**
     * Index 0 is the day label shown for today; indexes 1 to 12 are the two-digit month strings a
     * parsed month must equal exactly.
     */
    private static final String[] dateLabels = new String[]{"今天", "01", "02", "03", "04", "05", "06", "07", "08", 
    	"09", "10", "11", "12"};	
	
	private Context context;
	private List<GetupItem> items;
	private OnItemEventListener eventListener;

	public GetupAdapter(Context context, OnItemEventListener itemEventListener) {
		this.context = context;
		// Starts empty so getCount and getView work before setList is called.
		this.items = new ArrayList<GetupItem>();
		eventListener = itemEventListener;
	}

	public void setList(List<GetupItem> itemList) {
		this.items = itemList;
		notifyDataSetChanged();
	}

	public void append(List<GetupItem> itemList) {
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.getup_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.dateDesc = (TextView) convertView.findViewById(R.id.date_desc);
			holder.line = convertView.findViewById(R.id.line);
			holder.content = (LinearLayout) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GetupItem item = items.get(position);
		TimelineDate tld = parseDate(item.getupDate);
		holder.date.setText(tld.day);
		holder.dateDesc.setText(tld.month);
		setDateTextSize(holder, tld.today);
		setItemMargins(position, holder, tld.today);
		markTodayWakeups(tld.today, item);
		
		// Recycled rows still hold the previous date's view, so it is removed before a fresh
		// GetupDateView is added.
		holder.content.removeAllViews();
		GetupDateView getUpDateView = new GetupDateView(context, item.dateList, eventListener);
		holder.content.addView(getUpDateView, createItemLayoutParams());
		
		return convertView;
	}
	
	/**
	 * Collects the wake-up entries of every date item and flags their rings. Setting true again on
	 * later binds has no further effect.
	 */
	private void markTodayWakeups(boolean isToday, GetupItem item) {
		if (isToday) {
			List<WakeupMeItem> wakeupMeItems = new ArrayList<WakeupMeItem>();
			for(GetupDateItem dateItem : item.dateList){
				wakeupMeItems.addAll(dateItem.wakeupMeList);
			}

			for (WakeupMeItem wmi : wakeupMeItems){
				wmi.ring.isTodayGetup = true;
			}
		}
	}

	private void setItemMargins(int position, ViewHolder holder, boolean isToday) {
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
		LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) holder.date.getLayoutParams();
		LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.content.getLayoutParams();
		// getDimension returns pixels as a float; the cast drops the fraction.
		int dp10 = (int) context.getResources().getDimension(R.dimen.dp10);
		
		// The first row has its line pushed down and tighter date and content margins. Every other
		// row resets the line margin to 0, because recycled views keep old values.
		if (position == 0) {
			lineParams.topMargin = dp10;
			int top = (int) context.getResources().getDimension(R.dimen.dp5);
			dateParams.topMargin = top;
			contentParams.topMargin = top;
		} else {
			lineParams.topMargin = 0;
			int dateTop = (int) context.getResources().getDimension(R.dimen.dp12);
			int top = (int) context.getResources().getDimension(R.dimen.dp15);
			dateParams.topMargin = dateTop;
			contentParams.topMargin = top;
		}
		
		holder.line.setLayoutParams(lineParams);
		holder.date.setLayoutParams(dateParams);
		holder.content.setLayoutParams(contentParams);
	}
		
	/**
	 * Applied on every bind because recycled rows keep the previous size: 16sp for today's row,
	 * 20sp for the rest.
	 */
	private void setDateTextSize(ViewHolder holder, boolean isToday) {
		int fontSize = 20;
		if (isToday) {
			fontSize = 16;
		}
		holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
	}

	/**
	 * The date needs at least three "-"-separated parts, or indexing throws. For a month part "03"
	 * and day "07" on a day other than today, the loop matches dateLabels[3] and the row shows day
	 * "07" with monthNames[3]. A month without a leading zero matches nothing and is shown as is.
	 */
	private TimelineDate parseDate(String date) {
		TimelineDate timelineDate = new TimelineDate();
		String[] timeArr = date.split("-");

		timelineDate.month = timeArr[1];
		timelineDate.day = timeArr[2];
		
		if (isToday(timeArr[0], timeArr[1], timeArr[2])) {
			timelineDate.day = dateLabels[0];
			timelineDate.month = monthNames[0];
			timelineDate.today = true;
		} else {
			for (int i = 0; i < dateLabels.length; i++) {
				if (dateLabels[i].equals(timelineDate.month))
					timelineDate.month = monthNames[i];
			}
		}
		
		return timelineDate;
	}
	
	/**
	 * Calendar.MONTH counts from 0, so one is added before comparing with the month text, which
	 * counts from 1.
	 */
	private boolean isToday(String year, String month, String day) {
		Calendar c = Calendar.getInstance();
		int cYear = c.get(Calendar.YEAR);
		int cMonth = c.get(Calendar.MONTH);
		int cDay = c.get(Calendar.DAY_OF_MONTH);
		
		return StringUtils.toInt(year) == cYear 
				&& StringUtils.toInt(month) == (cMonth + 1)
				&& StringUtils.toInt(day) == cDay;
	}
	
	/**
	 * Full width, height wrapped to the GetupDateView's content.
	 */
	private RelativeLayout.LayoutParams createItemLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}
	
	/**
	 * Holds the day and month texts ready to display, already replaced by the today labels when
	 * today is true.
	 */
	private class TimelineDate {
		protected String day;
		protected String month;
		protected boolean today;
	}
	
	private class ViewHolder {
		private TextView date; //日期 
		private TextView dateDesc; //月份
		private View line;
		private LinearLayout content;
	}

}
