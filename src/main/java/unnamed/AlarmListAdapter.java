/*
 * Backs a list of alarms whose recyclable rows show the time, the repeat days, a cover or avatar
 * and an on/off toggle. getView stores each row's AlarmModel as the toggle's tag, and
 * onCheckedChanged reads it back to switch that alarm, cancel its delay alarm when turning off,
 * log an analytics event and post a one-alarm update. The list reference is shared with callers:
 * add and modify re-sort it in place, and requestFinished rewrites ids on those same AlarmModel
 * objects before the whole list is saved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.RingtoneActivity;
import com.belvara.nvshen.model.AlarmItemAbridged;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.view.ClockImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the alarm list. Toggling a row's switch enables or disables that alarm through
 * AppApplication. When getCurrentUser() is non-null, it also sends the change to the server and maps
 * returned ids back onto the alarm.
 */
public class AlarmListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, JsonRequestCallback {
	/**
	 * Used to inflate rows, read resources and pass into the AppApplication calls.
	 */
	private Context context;
	/**
	 * Held by reference, not copied, so the caller, the mutators here and getAlarmList all see one
	 * list.
	 */
	private List<AlarmModel> alarms;

	/**
	 * Decoded once here and reused as the placeholder for every cover and publisher avatar load.
	 */
	private Bitmap defaultAvatar;

	public AlarmListAdapter(Context context, List<AlarmModel> alarms) {
		this.context = context;
		this.alarms = alarms;
		defaultAvatar = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
	}

	/**
	 * Replaces the backing list and redraws; later edits go to this new list.
	 */
	public void setAlarmModel(List<AlarmModel> alarms) {
		this.alarms = alarms;
		notifyDataSetChanged();
	}

	public List<AlarmModel> getAlarmList() {
		return alarms;
	}

	/**
	 * Re-sorts in place after appending, so the new alarm may land at any position rather than at
	 * the end.
	 */
	public void addAlarmModel(AlarmModel alarm) {
		alarms.add(alarm);
		KeyboardUtils.sortAlarmModelList(alarms);

		notifyDataSetChanged();
	}

	/**
	 * Only the first entry with a non-empty alarmId equal to the given one is replaced, then the
	 * list is re-sorted; entries with no alarmId never match, and with no match nothing is
	 * redrawn.
	 */
	public void modifyAlarmModel(AlarmModel alarm) {
		for (int i = 0; i < alarms.size(); i++) {
			AlarmModel temp = alarms.get(i);

			if (!TextUtils.isEmpty(temp.alarmId) && temp.alarmId.equals(alarm.alarmId)) {
				alarms.set(i, alarm);
				KeyboardUtils.sortAlarmModelList(alarms);

				notifyDataSetChanged();

				break;
			}
		}
	}

	/**
	 * Each row is checked by alarmId and then by alarmLocalId, and the first hit stops the loop.
	 * An empty id returns without redrawing, while an unmatched id still calls
	 * notifyDataSetChanged.
	 */
	public void disableAlarm(final String alarmId) {
		if (TextUtils.isEmpty(alarmId)) {
			return;
		}

		for (AlarmModel alarm : alarms) {
			if (alarmId.equals(alarm.alarmId)) {
				alarm.alarmSwitch = "no";
				break;
			}

			if (alarmId.equals(alarm.alarmLocalId)) {
				alarm.alarmSwitch = "no";
				break;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * As in modifyAlarmModel, only a non-empty alarmId can match, so an alarm known only by its
	 * local id is not removed.
	 */
	public void deleteAlarmModel(AlarmModel alarm) {
		for (int i = 0; i < alarms.size(); i++) {
			AlarmModel temp = alarms.get(i);

			if (!TextUtils.isEmpty(temp.alarmId) && temp.alarmId.equals(alarm.alarmId)) {
				alarms.remove(temp);

				notifyDataSetChanged();

				break;
			}
		}
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Object getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions, not alarm ids, so ids shift whenever the list is re-sorted or an entry
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_alarm, null);
			holder.avatar = (ClockImageView) convertView.findViewById(R.id.avatar);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.timeRepeat = (TextView) convertView.findViewById(R.id.time_repeat);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.switchToggle = (ToggleButton) convertView.findViewById(R.id.switch_);

			// Registered once per inflated row; which alarm it acts on comes from the tag set on
			// each bind.
			holder.switchToggle.setOnCheckedChangeListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlarmModel alarm = alarms.get(position);
		if (alarm != null) {
			// The tag is set before setChecked, so a listener call fired by the state change reads
			// this row's alarm rather than the one the recycled row last held.
			holder.switchToggle.setTag(alarm);

			// If setChecked does fire the listener here, the new state already equals
			// alarm.isEnable(), so onCheckedChanged does nothing and binding never switches an
			// alarm.
			if (alarm.isEnable()) {
				holder.switchToggle.setChecked(true);
			} else {
				holder.switchToggle.setChecked(false);
			}

			// Keeps the first five characters, e.g. "07:30:00" becomes "07:30"; shorter or empty
			// values leave the text unchanged.
			if (!TextUtils.isEmpty(alarm.alarmTime) && alarm.alarmTime.length() >= 5) {
				holder.time.setText(alarm.alarmTime.substring(0, 5));
			}

			holder.timeRepeat.setText(formatRepeatDays(alarm.alarmRepeat));

			// alarmType "1" shows the publisher, "2" a gender-based random image, and any other
			// value, null included, the ring's cover and creator.
			if ("1".equals(alarm.alarmType)) {
				bindPublisher(holder, alarm);
			} else if ("2".equals(alarm.alarmType)) {
				bindRandom(holder, alarm);
			} else {
				bindNormalRing(holder, alarm);
			}

		}

		return convertView;
	}
	
	/**
	 * Rounded cover with the creator's nick put into the clocklist_normalring format string; with
	 * no ringComponent the row's views are left untouched.
	 */
	private void bindNormalRing(ViewHolder holder, AlarmModel alarm) {
		if (alarm.ringComponent != null) {
			holder.avatar.setCorner(true);
			holder.avatar.loadImage(alarm.ringComponent.ringCover, defaultAvatar);
			String normalring = context.getResources().getString(R.string.clocklist_normalring);
			normalring = String.format(normalring, alarm.ringComponent.ringGeneratorNick);
			
			holder.author.setText(normalring);
		}
	}
	
	/**
	 * Nothing is changed unless both publisher and its userProfile are present.
	 */
	private void bindPublisher(ViewHolder holder, AlarmModel alarm) {
		if (alarm.publisher != null && alarm.publisher.userProfile != null) {
			holder.avatar.setCorner(false);
			holder.avatar.loadImage(alarm.publisher.userProfile.avatar, defaultAvatar);
			holder.author.setText(alarm.publisher.userProfile.nick);
		}
	}
	
	/**
	 * randomGender "2" picks the female title and image, "1" the male pair, and anything else
	 * keeps the generic random pair; the image comes from a local drawable, not a loaded URL.
	 */
	private void bindRandom(ViewHolder holder, AlarmModel alarm) {
		if (alarm.random != null) {
			int titleId = R.string.select_ring_random;
			int urlId = R.drawable.alarm_random_t;
			if (alarm.random.randomGender.equals("2")) {
				titleId = R.string.select_ring_randomFemale;
				urlId = R.drawable.alarm_female_t;
			} else if (alarm.random.randomGender.equals("1")) {
				titleId = R.string.select_ring_randomMale;
				urlId = R.drawable.alarm_male_t;
			}
			holder.avatar.setCorner(false);
			holder.avatar.setImageResource(urlId);
			holder.author.setText(titleId);
		}
	}
	
	/**
	 * Reads seven flags, Monday ('一') first through Sunday ('日'), where '1' means the alarm rings
	 * that day. Null, empty or wrong length gives "只响一次" (rings once), and all seven set gives
	 * "每天" (every day). Example: "1010100" builds "一/三/五"; "0100001" builds "/二/日", and its
	 * leading slash is cut to give "二/日"; "0000000" ends empty and falls back to "只响一次".
	 */
	private String formatRepeatDays(String days) {
		String result = "";
		
		if (TextUtils.isEmpty(days) || days.length() != 7) {
			result = "只响一次";
		} else {
			if ("1111111".equals(days)) {
				result = "每天";
			} else {
				// Assigns instead of appending because result is still empty; every later day adds
				// a "/" prefix, which is why a leading slash is stripped below.
				if (days.charAt(0) == '1') {
					result = "一";
				}
				
				if (days.charAt(1) == '1') {
					result += "/二";
				}
				
				if (days.charAt(2) == '1') {
					result += "/三";
				}
				
				if (days.charAt(3) == '1') {
					result += "/四";
				}
				
				if (days.charAt(4) == '1') {
					result += "/五";
				}
				
				if (days.charAt(5) == '1') {
					result += "/六";
				}
				
				if (days.charAt(6) == '1') {
					result += "/日";
				}
				
				if (result.startsWith("/")) {
					result = result.substring(1);
				}
				
				if (result.endsWith("/")) {
					result = result.substring(0, result.length() - 1);
				}
				
				if (TextUtils.isEmpty(result)) {
					result = "只响一次";
				}
			}
		}
		
		return result;
	}

	/**
	 * Cached child views of one inflated row, kept as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		private ClockImageView avatar;
		private TextView time;
		private TextView timeRepeat;
		private TextView author;
		private ToggleButton switchToggle;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		AlarmModel alarm = (AlarmModel) v.getTag();

		// Acts only when the new state differs from the alarm's, which filters out the calls
		// setChecked makes while rows are bound.
		if (alarm.isEnable() != isChecked) {
			if (isChecked) {
				AppApplication.getInstance().enableAlarm(alarm, context);
			} else {
				AppApplication.getInstance().disableAlarm(alarm, context);

				// 结束掉延迟闹钟
				RingtoneActivity.cancelDelayAlarm(alarm);
			}

			// Set after enable or disable, so those calls run while alarmSwitch still holds the
			// old value, and before syncAlarmSwitch, so the posted alarm carries the new one.
			alarm.alarmSwitch = (isChecked ? "yes" : "no");
			v.setTag(alarm);

			if (AppApplication.getInstance().getCurrentUser() != null) {
				syncAlarmSwitch(alarm);
			}

			// 打点
			Analytics.onEvent(context, "ns_e_alarmswitch_c", "switch:" + alarm.alarmSwitch);
		}
	}
	
	/**
	 * Posts a list holding only this alarm together with the app's alarm list digest, with this
	 * adapter as callback; the list holds the adapter's own AlarmModel instance.
	 */
	private void syncAlarmSwitch(AlarmModel alarm) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "xhh_updateAlarm");
		requestParams.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());

		List<AlarmModel> alarmList = new ArrayList<AlarmModel>();
		alarmList.add(alarm);
		requestParams.put("alarmList", alarmList);

		RequestManager.getInstance().requestPost(requestParams, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject object) {
		// The single-element list built in syncAlarmSwitch, so its element is the alarm shown in
		// the list.
		List<AlarmModel> alarmList = (List<AlarmModel>) requestParams.get("alarmList");

		JSONArray jArray = JsonUtils.getJSONArray(object, "alarmListAbridged");
		// An absent or empty alarmListAbridged array skips both the id mapping and the save.
		if (jArray != null && jArray.length() != 0) {
			for (int i = 0; i < jArray.length(); i++) {
				AlarmItemAbridged item = new AlarmItemAbridged(JsonUtils.getJSONObject(jArray, i));
				
				applyAbridged(alarmList, item);
			}
			
			// 保存闹钟列表
			AppApplication.getInstance().saveAlarmModelList(getAlarmList());
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errMsg) {
		// The toggle change already applied locally is not undone; only the request parameters are
		// handed to KeyboardUtils.saveUnUploadAlarm.
		KeyboardUtils.saveUnUploadAlarm(requestParams);
	}
	
	/**
	 * Sets alarmId to the server's id wherever the current alarmId equals the item's alarmIdLocal;
	 * because the object is shared with the adapter's list, the change is in the list saved
	 * afterwards.
	 */
	private void applyAbridged(List<AlarmModel> alarmList, AlarmItemAbridged item) {
		for (AlarmModel alarm : alarmList) {
			if (alarm.alarmId.equals(item.alarmIdLocal)) {
				alarm.alarmId = item.alarmId;
			}
		}
	}
}
