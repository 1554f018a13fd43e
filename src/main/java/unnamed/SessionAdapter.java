package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SessionModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Index 0 counts as the newest session: appendHead puts fresh items there, and getNewTime reads
 * its time.
 */
public class SessionAdapter extends BaseAdapter {

	private Context context;
	private List<SessionModel> sessions;

	public SessionAdapter(Context context, List<SessionModel> sessions) {
		this.context = context;
		this.sessions = sessions;
	}

	public void setList(List<SessionModel> sessions) {
		this.sessions = sessions;
		notifyDataSetChanged();
	}
	
	public List<SessionModel> getList() {
		return sessions;
	}

	public void append(List<SessionModel> datas) {
		sessions.addAll(datas);
		notifyDataSetChanged();
	}

	public void appendHead(List<SessionModel> datas) {
		// The new items are inserted at the front in their own order, so the first of datas
		// becomes index 0.
		sessions.addAll(0, datas);
		notifyDataSetChanged();
	}

	/**
	 * Returns "" when the list is empty. Otherwise it returns the first session's msg.time as
	 * stored.
	 */
	public String getNewTime() {
		String time = "";
		if (sessions.size() > 0) {
			SessionModel s = sessions.get(0);
			time = s.msg.time;
		}
		return time;
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null here, while getView calls get directly.
		return position < sessions.size() ? sessions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionHolder holder;
		if (convertView == null) {
			holder = new SessionHolder();
			convertView = View.inflate(context, R.layout.item_session, null);

			holder.avatar = (ImageViewEx) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadCount = (TextView) convertView
					.findViewById(R.id.unreadcount);

			convertView.setTag(holder);
		} else {
			holder = (SessionHolder) convertView.getTag();
		}

		SessionModel session = sessions.get(position);
		// A null entry is skipped entirely, so the recycled view keeps showing the previous item's
		// content.
		if (session != null) {
			holder.avatar.loadImage(session.targetIcon);

			holder.name.setText(session.targetName);

			holder.content.setVisibility(View.VISIBLE);
			// A missing msgType or "0" is formatted as chat text. "1", "2" and "3" show fixed
			// labels, and any other value leaves the content from the recycled row.
			if (StringUtils.isNull(session.msg.msgType)
					|| session.msg.msgType.equals("0")) {
				CharSequence content = FaceFormatter
						.getFormatTextForChat(session.msg.content);
				holder.content.setText(content);
			} else if (session.msg.msgType.equals("1")) {
				holder.content.setText(context.getResources().getString(
						R.string.session_photo));
			} else if (session.msg.msgType.equals("2")) {
				holder.content.setText(context.getResources().getString(
						R.string.session_audio));
			} else if (session.msg.msgType.equals("3")) {
				holder.content.setText(context.getResources().getString(
						R.string.session_video));
			}

			holder.time.setText(formatTime(session.msg.time));

			boolean hasUnread = false;
			// unreadCount must be a decimal integer or parseInt throws. Zero or a negative value
			// counts as no unread messages.
			if (!TextUtils.isEmpty(session.unreadCount)) {
				int count = Integer.parseInt(session.unreadCount);
				if (count > 0) {
					hasUnread = true;
					holder.unreadCount.setVisibility(View.VISIBLE);
					holder.unreadCount.setText(session.unreadCount);
				}
			}

			// The badge must be hidden explicitly because a recycled row may still show another
			// session's badge.
			if (!hasUnread) {
				holder.unreadCount.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class SessionHolder {
		private ImageViewEx avatar;
		private TextView name;
		private TextView content;
		private TextView time;
		private TextView unreadCount;
	}

	/**
	 * Turns a millisecond epoch string into a label. In the same year it gives today, yesterday or
	 * the day before with HH:mm, or else MM月dd日. Other years get the full date.
	 */
	private static String formatTime(String iStrTime) {
		String s;
		if (TextUtils.isEmpty(iStrTime)) {
			return "";
		}
		// A non-numeric time throws NumberFormatException. Only the empty case is handled above.
		long tmilliseconds = Long.parseLong(iStrTime);
		Calendar calendar0 = Calendar.getInstance();
		calendar0.setTimeInMillis(System.currentTimeMillis());
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(tmilliseconds);

		int year0 = calendar0.get(Calendar.YEAR);
		int day0 = calendar0.get(Calendar.DAY_OF_YEAR);
		int year1 = calendar1.get(Calendar.YEAR);
		int day1 = calendar1.get(Calendar.DAY_OF_YEAR);

		// Days are compared by DAY_OF_YEAR only within one year. So 31 Dec viewed on 1 Jan gets
		// the full date, not yesterday.
		if (year0 == year1) {
			SimpleDateFormat sdf;
			String re_StrTime;
			sdf = new SimpleDateFormat("HH:mm");
			re_StrTime = sdf.format(new Date(tmilliseconds));
			if (day0 == day1) {
				s = "今天 " + re_StrTime;
			} else if (day0 - day1 == 1) {
				s = "昨天 " + re_StrTime;
			} else if (day0 - day1 == 2) {
				s = "前天 " + re_StrTime;
			} else {
				sdf = new SimpleDateFormat("MM月dd日");
				re_StrTime = sdf.format(new Date(tmilliseconds));
				s = re_StrTime;
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			String re_StrTime = sdf.format(new Date(tmilliseconds));
			s = re_StrTime;

		}
		return s;
	}
}
