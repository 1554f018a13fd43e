/*
 * Supplies a ListView with rows for a feed of posts: each row shows the poster's avatar, nickname,
 * time, distance and gender, an action button, and then either text with link icons and up to nine
 * pictures, or nothing, depending on the post type. getView binds one FeedModel into a recycled or
 * new row, wiring clicks that open other screens. The adapter is also the click listener for every
 * picture, reading a PhotoTag stored on the tapped view, and the callback for the wake-up
 * permission request. The isFemaleTarget field carries the target's gender from the button click
 * to that request's success or failure callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.PhotoMultiPreviewActivity;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The list is held by reference, so append and setList change what the list view shows, and each
 * calls notifyDataSetChanged so rows are rebuilt.
 */
public class FeedAdapter2 extends BaseAdapter implements OnClickListener,JsonRequestCallback{
	private List<FeedModel> feedList;
	private Context context;
	private SendEventListener listener;
	private Drawable linkIcon;
	/**
	 * Set on each permission request and read in requestFinished and requestFailed, so the
	 * callbacks use the gender from the most recent click.
	 */
	private boolean isFemaleTarget = false;
	
	public FeedAdapter2(Context context, List<FeedModel> list, SendEventListener listener) {
		this.listener = listener;
		this.context = context;
		feedList = list;
		// The link icon is scaled from density-independent units to pixels, rounding to nearest.
		// For example, at density 2.0 the width is (int)(150 + 0.5) = 150 and the height is
		// (int)(44 + 0.5) = 44. setBounds is required because an ImageSpan draws the drawable
		// within its bounds, and unset bounds would draw it at zero size.
		linkIcon = context.getResources().getDrawable(R.drawable.icon_link);
		int iconWidth = (int)(75 * context.getResources().getDisplayMetrics().density + 0.5f);
		int iconHeight = (int)(22 * context.getResources().getDisplayMetrics().density + 0.5f);
		linkIcon.setBounds(0, 0, iconWidth, iconHeight);
	}

	public List<FeedModel> getList() {
		return feedList;
	}

	/**
	 * Adds to the end of the current list in place, so the caller's list object grows too.
	 */
	public void append(List<FeedModel> list) {
		feedList.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setList(List<FeedModel> list){
		feedList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return feedList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return feedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the holder pattern: a new row is inflated and its views are looked up once and stored
	 * as the row's tag, while a recycled row reuses that holder. Every field the bind step changes
	 * must therefore be set for each branch, or a recycled row keeps values from its previous
	 * item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedModel model = feedList.get(position);
		FeedViewHolder holder = null;
		if (convertView != null) {
			holder = (FeedViewHolder) convertView.getTag();
		} else {
			holder = new FeedViewHolder();
			convertView = View.inflate(context, R.layout.item_nearby, null);
			holder.avatarView = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distance);
			holder.wakeButton = (Button) convertView.findViewById(R.id.btn_wakeuphe);
			holder.genderView = (ImageView) convertView.findViewById(R.id.gender);
			holder.coverImage0 = (ImageViewEx) convertView.findViewById(R.id.cover0);
			holder.coverImage1 = (ImageViewEx) convertView.findViewById(R.id.cover1);
			holder.coverImage2 = (ImageViewEx) convertView.findViewById(R.id.cover2);
			holder.coverImage3 = (ImageViewEx) convertView.findViewById(R.id.cover3);
			holder.coverImage4 = (ImageViewEx) convertView.findViewById(R.id.cover4);
			holder.coverImage5 = (ImageViewEx) convertView.findViewById(R.id.cover5);
			holder.coverImage6 = (ImageViewEx) convertView.findViewById(R.id.cover6);
			holder.coverImage7 = (ImageViewEx) convertView.findViewById(R.id.cover7);
			holder.coverImage8 = (ImageViewEx) convertView.findViewById(R.id.cover8);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			// LinkMovementMethod lets the ClickableSpans produced by the link formatter receive
			// taps inside the text.
			holder.descView.setMovementMethod(LinkMovementMethod.getInstance());
			convertView.setTag(holder);
		}
		
		holder.avatarView.loadImage(model.appear.masterIcon);
		holder.avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.onEvent(context, "ns_e_nearby3_clickavator");
				Intent intent = new Intent(context, HomeWallActivity.class);
				intent.putExtra("userId", model.appear.masterId);
				context.startActivity(intent);
			}
		});
		// Long nicknames are shortened according to screen area. The 30-byte check counts encoded
		// bytes, not characters. For example, in UTF-8 a 10-character CJK nickname is 30 bytes. At
		// 720x960 the area is 691200, which is below 700000, so a name of 9 or more characters
		// shows its first 9 plus "..". An area of exactly 700000 matches neither branch and shows
		// the full name.
		if(model.appear.masterNick.getBytes().length >= 30){
			int [] size = KeyboardUtils.getMetrics((Activity) context);
			Logger.i_MrFu("W="+size[0]+"  H="+size[1]);
			long s = size[0]*size[1];
			if(s<700000 && model.appear.masterNick.length()>=9){
				holder.nameView.setText(model.appear.masterNick.substring(0, 9) +"..");
			}else if(s>700000 && s<983040 && model.appear.masterNick.length()>=12){
				holder.nameView.setText(model.appear.masterNick.substring(0, 12) +"..");
			}else{
				holder.nameView.setText(model.appear.masterNick);	
			}
		}else{
			holder.nameView.setText(model.appear.masterNick);	
		}
		holder.timeView.setText(model.timeLine);
		holder.distanceView.setText(model.distance);
		if(model.appear.masterGender.equalsIgnoreCase("f")){
			holder.genderView.setImageResource(R.drawable.setting_female);
			holder.wakeButton.setText(R.string.clock_rise_female);
		}else{
			holder.genderView.setImageResource(R.drawable.setting_male);
			holder.wakeButton.setText(R.string.clock_rise_male);
		}
		// The viewer's own row replaces the gender-specific label with the send-event text, so
		// this must come after the gender branch.
		if(model.appear.masterId.equals(AppApplication.getInstance().getCurrentUser().nsId)){
			holder.wakeButton.setText(context.getString(R.string.send_event));
		}
		if(model.forbidWakeUp){
			holder.wakeButton.setTextColor(context.getResources().getColor(R.color.color_private_tab_text_p));
			holder.wakeButton.setBackgroundResource(R.drawable.btn_clock_setting_bg);
		}else{
			holder.wakeButton.setTextColor(context.getResources().getColor(R.color.color_btn_nearby3_text));
			holder.wakeButton.setBackgroundResource(R.drawable.btn_nearby3_bg);
		}
		holder.wakeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the viewer's own row the button delegates to the listener. On others' rows,
				// forbidWakeUp true sends the permission request with a progress dialog, and false
				// only shows a toast.
				if(model.appear.masterId.equals(AppApplication.getInstance().getCurrentUser().nsId)){//发送事件
					listener.onSendEvent();
				}else{//叫对方起床
					if(model.forbidWakeUp){
						isFemaleTarget = model.appear.masterGender.equalsIgnoreCase("f");
						Analytics.onEvent(context, "ns_e_nearby3_alarmhe");
						DialogUtils.launchDialogProgress((Activity)context);
						RequestParams params = new RequestParams();
						params.put("operationType", "wakeupSomebodyPermission");
						params.put("masterId", model.appear.masterId);
						// The reply comes back through requestFinished or requestFailed on this
						// adapter, and both close the progress dialog opened just above.
						RequestManager.getInstance().requestPost(params, FeedAdapter2.this);
					}else{
						DialogUtils.showShortToast(context, model.appear.masterGender.equalsIgnoreCase("f") ? R.string.hasalarmhe_female :R.string.hasalarmhe_male);
					}
				}
			}
		});
		// Type 0 shows formatted text that opens the event detail screen, plus pictures. Type 2
		// hides the text and all pictures. Type 3 shows text that opens the poster's home wall.
		if (model.type == 0) {
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(FaceFormatter.getFormatTextForComment(model.mood.content, linkIcon, context));
			holder.descView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EventDetailActivity.class);
					intent.putExtra("feedId", model.feedId);
					context.startActivity(intent);
				}
			});
			// All nine cover views are hidden first so a recycled row does not keep pictures from
			// its previous item. Each one is then shown only if picList reaches its index. For
			// example, 4 pictures shows cover0 to cover3, and any picture past the ninth is not
			// shown. A null picList leaves them all hidden.
			holder.coverImage0.setVisibility(View.GONE);
			holder.coverImage1.setVisibility(View.GONE);
			holder.coverImage2.setVisibility(View.GONE);
			holder.coverImage3.setVisibility(View.GONE);
			holder.coverImage4.setVisibility(View.GONE);
			holder.coverImage5.setVisibility(View.GONE);
			holder.coverImage6.setVisibility(View.GONE);
			holder.coverImage7.setVisibility(View.GONE);
			holder.coverImage8.setVisibility(View.GONE);
			if (model.mood.picList != null) {
				if (model.mood.picList.size() >= 1) {
					holder.coverImage0.setVisibility(View.VISIBLE);
					holder.coverImage0.loadImage(model.mood.picList.get(0));
					// The thumbnail comes from picList, but the tag holds the index and picHDList,
					// so a tap previews the HD list starting at that index.
					holder.coverImage0.setTag(R.id.action, new PhotoTag(0, model.mood.picHDList));
					holder.coverImage0.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 2) {
					holder.coverImage1.setVisibility(View.VISIBLE);
					holder.coverImage1.loadImage(model.mood.picList.get(1));
					holder.coverImage1.setTag(R.id.action, new PhotoTag(1, model.mood.picHDList));
					holder.coverImage1.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 3) {
					holder.coverImage2.setVisibility(View.VISIBLE);
					holder.coverImage2.loadImage(model.mood.picList.get(2));
					holder.coverImage2.setTag(R.id.action, new PhotoTag(2, model.mood.picHDList));
					holder.coverImage2.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 4) {
					holder.coverImage3.setVisibility(View.VISIBLE);
					holder.coverImage3.loadImage(model.mood.picList.get(3));
					holder.coverImage3.setTag(R.id.action, new PhotoTag(3, model.mood.picHDList));
					holder.coverImage3.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 5) {
					holder.coverImage4.setVisibility(View.VISIBLE);
					holder.coverImage4.loadImage(model.mood.picList.get(4));
					holder.coverImage4.setTag(R.id.action, new PhotoTag(4, model.mood.picHDList));
					holder.coverImage4.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 6) {
					holder.coverImage5.setVisibility(View.VISIBLE);
					holder.coverImage5.loadImage(model.mood.picList.get(5));
					holder.coverImage5.setTag(R.id.action, new PhotoTag(5, model.mood.picHDList));
					holder.coverImage5.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 7) {
					holder.coverImage6.setVisibility(View.VISIBLE);
					holder.coverImage6.loadImage(model.mood.picList.get(6));
					holder.coverImage6.setTag(R.id.action, new PhotoTag(6, model.mood.picHDList));
					holder.coverImage6.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 8) {
					holder.coverImage7.setVisibility(View.VISIBLE);
					holder.coverImage7.loadImage(model.mood.picList.get(7));
					holder.coverImage7.setTag(R.id.action, new PhotoTag(7, model.mood.picHDList));
					holder.coverImage7.setOnClickListener(FeedAdapter2.this);
				}
				if (model.mood.picList.size() >= 9) {
					holder.coverImage8.setVisibility(View.VISIBLE);
					holder.coverImage8.loadImage(model.mood.picList.get(8));
					holder.coverImage8.setTag(R.id.action, new PhotoTag(8, model.mood.picHDList));
					holder.coverImage8.setOnClickListener(FeedAdapter2.this);
				}
			}
		} else if (model.type == 2) {
			holder.descView.setVisibility(View.GONE);
			holder.coverImage0.setVisibility(View.GONE);
			holder.coverImage1.setVisibility(View.GONE);
			holder.coverImage2.setVisibility(View.GONE);
			holder.coverImage3.setVisibility(View.GONE);
			holder.coverImage4.setVisibility(View.GONE);
			holder.coverImage5.setVisibility(View.GONE);
			holder.coverImage6.setVisibility(View.GONE);
			holder.coverImage7.setVisibility(View.GONE);
			holder.coverImage8.setVisibility(View.GONE);

		} else if (model.type == 3) {
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(FaceFormatter.getFormatTextForComment(model.mood.content, linkIcon, context));
			holder.descView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HomeWallActivity.class);
					intent.putExtra("userId", model.appear.masterId);
					intent.putExtra("userName", model.appear.masterNick);
					context.startActivity(intent);
				}
			});
			holder.coverImage0.setVisibility(View.GONE);
			holder.coverImage1.setVisibility(View.GONE);
			holder.coverImage2.setVisibility(View.GONE);
			holder.coverImage3.setVisibility(View.GONE);
			holder.coverImage4.setVisibility(View.GONE);
			holder.coverImage5.setVisibility(View.GONE);
			holder.coverImage6.setVisibility(View.GONE);
			holder.coverImage7.setVisibility(View.GONE);
			holder.coverImage8.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	

	/**
	 * Finds each non-greedy "[link:...:link]" marker and covers it with the icon drawable,
	 * transparent text and a ClickableSpan. Tapping opens LinkActivity with the text between the
	 * markers as "url". For example, "[link:abc:link]" passes "abc". Any ClickableSpan already in
	 * that range is removed first so only the link's own handler runs. A null or empty string, or
	 * a null drawable, returns "".
	 */
	public static CharSequence getFormatTextForComment(String originStr,
			final Drawable d, final Context context) {
		CharSequence text = "";

		Pattern pattern = Pattern.compile("\\[link:([\\s\\S]*?):link\\]");	
		if (!TextUtils.isEmpty(originStr) && d != null) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(originStr);
			text = ssb;
			Matcher matcher = pattern.matcher(originStr);

			while (matcher.find()) {
				final String str = matcher.group(0);

				ImageSpan imageSpan = new ImageSpan(d, str,
						DynamicDrawableSpan.ALIGN_BOTTOM);

				// 在网页超链接展示的时候去除默认的颜色
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
						Color.TRANSPARENT);

				final int start = matcher.start();
				final int end = matcher.end();

				ssb.setSpan(imageSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(foregroundColorSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						String newStr = str.replace("[link:", "");
						newStr = newStr.replace(":link]", "");
						Intent intent = new Intent(context, LinkActivity.class);
						intent.putExtra("url", newStr);
						context.startActivity(intent);
					}
				};

				ClickableSpan[] click_spans = ssb.getSpans(start, end,
						ClickableSpan.class);

				if (click_spans.length != 0) {
					for (ClickableSpan c_span : click_spans) {
						ssb.removeSpan(c_span);
					}
				}

				ssb.setSpan(clickableSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return text;
	}
	
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonBody) {
		DialogUtils.cancelDialogProgress();//关闭dialog
		// The operation type is read back from the request params to tell which request finished.
		String oprationType = (String) requestParams.get("operationType");
		if ("wakeupSomebodyPermission".equals(oprationType)) {//叫他起床
			NearByActivity.muchSendRing(context, NearByActivity.class, isFemaleTarget, "df", (String) requestParams.get("masterId"));
		}
	}

	@Override
	public void requestFailed(RequestParams params, String jsonBody) {
		DialogUtils.cancelDialogProgress();
		
		// memo, operationType and resultStatus are all read from the request params object, not
		// from the response body string.
		String memo = (String) params.get("memo");
		String oprationType = (String) params.get("operationType");
		Logger.i_MrFu("memo = " + memo+"  oprationType = "+ oprationType);
		if ("wakeupSomebodyPermission".equals(oprationType)) {
			String resultStatus  = (String) params.get("resultStatus");
			// Only the three listed status strings produce a toast; any other status just closes
			// the dialog.
			if("400".equals(resultStatus)){
				Toast.makeText(context, isFemaleTarget ? context.getResources().getString(R.string.hasalarmhe_female) : context.getResources().getString(R.string.hasalarmhe_male), Toast.LENGTH_SHORT).show();
			}else if("401".equals(resultStatus)){
				Toast.makeText(context, isFemaleTarget ? context.getResources().getString(R.string.hasalarmfull_female)+"":context.getResources().getString(R.string.hasalarmfull_male)+"", Toast.LENGTH_SHORT).show();
			}else if("406".equals(resultStatus)){
				Toast.makeText(context, "您暂时不能叫对方起床.", Toast.LENGTH_LONG).show();
			}
		}
	}

	

	/**
	 * 在点击事件中使用，记录图片位置，和所有的图片
	 * 
	 */
	private class PhotoTag {
		// 记录图片位置
		int position;
		/**
		 * The HD picture URLs of the whole post, shared by all cover tags of that post.
		 */
		List<String> photoUrls;

		PhotoTag(int position, List<String> photoList) {
			this.position = position;
			this.photoUrls = photoList;
		}

	}
	/**
	 * Caches a row's views so a recycled row skips the findViewById lookups. It is stored as the
	 * row view's tag.
	 */
	private class FeedViewHolder {
		private ImageViewEx avatarView;
		private TextView nameView;
		private TextView descView;
		private TextView distanceView; 
		private Button wakeButton;
		private ImageView genderView;
		private ImageViewEx coverImage0;
		private ImageViewEx coverImage1;
		private ImageViewEx coverImage2;
		private ImageViewEx coverImage3;
		private ImageViewEx coverImage4;
		private ImageViewEx coverImage5;
		private ImageViewEx coverImage6;
		private ImageViewEx coverImage7;
		private ImageViewEx coverImage8;
		private TextView timeView;
	}
	
	/**
	 * Called when the viewer taps the action button on their own row.
	 */
	public interface SendEventListener{
		public void onSendEvent();
	}

	/**
	 * Only the cover images are given this adapter as a listener, so this handles picture taps.
	 * The list is copied into an ArrayList because putStringArrayListExtra requires that type.
	 */
	@Override
	public void onClick(View v) {
		PhotoTag model = (PhotoTag) v.getTag(R.id.action);

		if (model != null) {
			Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
			intent.putExtra("position", model.position);
			intent.putStringArrayListExtra("photolist", new ArrayList<String>(model.photoUrls));
			context.startActivity(intent);
		}
	}
}
