/*
 * Lists rings, each row showing a cover, comment text and the creator's avatar, level and nick.
 * Click listeners for the avatar and the order switch are rebuilt on every bind and capture that
 * row's RingModel. The avatar opens the creator's wall. The order switch opens the login screen
 * when no user is logged in, or an OrderRingDialog for the creator otherwise. As a video action
 * listener, the adapter tracks one current video.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.RoundImageView;
import com.belvara.nvshen.view.SquareImageView;
import com.belvara.nvshen.view.UserLevel;

import java.util.List;

/**
 * 铃声列表
 * 
 */
public class RingListAdapter2 extends BaseAdapter implements OnClickListener, ProgressVideoView.OnVideoActionListener {

	/**
	 * getList returns this same object, and clearAll and append change it in place.
	 */
	private List<RingModel> ringList;
	private Context context;

	RelativeLayout header;

	private ProgressVideoView currentVideo;

	boolean playEnabled = true;

	public int currentPosition = 0;

	public RingListAdapter2(Context context, List<RingModel> ringlist) {
		this.context = context;
		this.ringList = ringlist;
	}

	public void clearAll() {
		ringList.clear();
	}

	public List<RingModel> getList() {
		return ringList;
	}

	public void setList(List<RingModel> ringlist) {
		this.ringList = ringlist;
		notifyDataSetChanged();
	}

	public void append(List<RingModel> ringlist) {
		this.ringList.addAll(ringlist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return ringList == null ? 0 : ringList.size();
	}

	@Override
	public Object getItem(int position) {
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.item_custom_ring, null);
			holder = new ViewHolder();
			holder.header = (RelativeLayout) convertView.findViewById(R.id.rel_header);
			holder.header.setOnClickListener(this);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
			holder.userLevel = (UserLevel) convertView.findViewById(R.id.user_level);
			holder.user = (TextView) convertView.findViewById(R.id.user);

			holder.cover = (SquareImageView) convertView.findViewById(R.id.cover);
			holder.resume = (TextView) convertView.findViewById(R.id.resume);

			holder.orderSwitch = (TextView) convertView.findViewById(R.id.order_switch);
			convertView.setTag(holder);
		}

		final RingModel ring = ringList.get(position);

		holder.cover.loadImage(ring.ringCover);

		// The comment is formatted for face icons within the maximum smiley column width.
		int width = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
		holder.resume.setText(FaceFormatter.getFormatText(ring.ringComment, width));

		holder.avatar.loadImage(ring.ringGeneratorIcon);
		holder.userLevel.setLevel(ring.ringGeneratorLevel);
		holder.user.setText(ring.ringGeneratorNick);
		// 头像被点击
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the ring captured at this bind, so a recycled row opens the wall of the
				// user it now shows.
				Intent intent = new Intent(RingListAdapter2.this.context, HomeWallActivity.class);
				intent.putExtra("userId", ring.ringGeneratorUserId);
				RingListAdapter2.this.context.startActivity(intent);
			}
		});
		// 定制开关被点击

		holder.orderSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no logged-in user the order dialog is not shown; the login screen opens
				// instead.
				if (AppApplication.getInstance().getLoginUser() == null) {
					Intent intent = new Intent(RingListAdapter2.this.context, LoginActivity.class);
					RingListAdapter2.this.context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					// The dialog receives the creator's user id through an otherwise empty Intent.
					intent.putExtra("nsId", ring.ringGeneratorUserId);
					OrderRingDialog dialog = new OrderRingDialog(RingListAdapter2.this.context, intent);
					dialog.show();

					// 统计
					Analytics.onEvent(RingListAdapter2.this.context, "ns_e_customring_requirecustom");

				}

			}
		});
		return convertView;
	}

	private class ViewHolder {
		RoundImageView avatar;
		RelativeLayout header;
		/**
		 * 用户等级
		 */
		UserLevel userLevel;
		/**
		 * 用户名称
		 */
		TextView user;

		/**
		 * 铃声介绍
		 */
		TextView resume;
		/**
		 * 定制铃声开关
		 */
		TextView orderSwitch;
		SquareImageView cover;

	}

	@Override
	public void onVideoAction(ProgressVideoView videoView, int action) {
		switch (action) {
			// Action 0 hands over playback: the previous video is stopped only if still playing,
			// then the new view becomes current. Other actions are ignored.
			case 0:
				if (currentVideo != null && currentVideo.isPlaying()) {
					// stop current playing
					currentVideo.stop();
				}
				currentVideo = videoView;
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View view) {
	}
}
