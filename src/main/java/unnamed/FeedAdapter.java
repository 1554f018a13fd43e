/*
 * Binds a list of FeedModel entries to list rows for a feed screen. Type 0 entries become mood
 * rows with up to nine photo thumbnails, type -1 is a single error row built by setError, and any
 * other type becomes a ring row whose cover may be locked. getView inflates a layout only for a
 * new view, keeps its child views in a MoodHolder or RingHolder tag, and rebinds every field on
 * each call. Like buttons, delete buttons and thumbnails all route through the adapter's own
 * onClick, which posts requests through RequestManager with the adapter as callback.
 * requestFinished then updates the matching FeedModel in the shared feeds list and calls
 * notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.EventDetailActivity;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.activity.PhotoMultiPreviewActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One instance is both the click listener for row buttons and thumbnails and the
 * JsonRequestCallback for the requests those clicks send, so views, the feeds list and network
 * results all meet here.
 */
public class FeedAdapter extends BaseAdapter implements OnClickListener, JsonRequestCallback {

	/**
	 * HOMEWALL makes hideClickIfHomeWall remove the avatar click handler that getView sets;
	 * DEFAULT leaves that handler in place.
	 */
	public  enum PageType{DEFAULT,HOMEWALL}
	private PageType pageType = PageType.DEFAULT;

	private Context context;

	/**
	 * Holds the caller's list object itself, so append writes into it and getList hands the same
	 * object back.
	 */
	private List<FeedModel> feeds;

	/**
	 * Icon drawn in place of each link marker in row descriptions; its bounds are fixed once in
	 * the constructor and then shared by every row.
	 */
	private Drawable linkIcon;

	public FeedAdapter(Context context, List<FeedModel> feeds) {
		this.context = context;
		this.feeds = feeds;
		linkIcon = context.getResources().getDrawable(R.drawable.icon_link);
		// Converts 75 by 22 dp to pixels, rounding half up; at density 2.0 this gives (int)150.5 =
		// 150 and (int)44.5 = 44. An ImageSpan draws with these bounds, so they must be set before
		// any text uses the icon.
		int padding = (int) (75*context.getResources().getDisplayMetrics().density+0.5f);
		int padding2 = (int) (22*context.getResources().getDisplayMetrics().density+0.5f);
		linkIcon.setBounds(0, 0, padding, padding2);
	}
	public List<FeedModel> getList() {
		return feeds;
	}

	/**
	 * Adds in place to whatever list the adapter currently holds, then redraws.
	 */
	public void append(List<FeedModel> feeds) {
		this.feeds.addAll(feeds);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the caller's list without copying, which also replaces any error row left by
	 * setError.
	 */
	public void setList(List<FeedModel> feeds) {
		this.feeds = feeds;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole list with one marker FeedModel of type -1 whose comments field carries
	 * the message; getView turns that entry into a centred text row.
	 */
	public void setError(String errorStr) {
		FeedModel feed = new FeedModel();
		feed.type = -1;
		feed.comments = errorStr;
		feeds = new ArrayList<FeedModel>();
		feeds.add(feed);
		notifyDataSetChanged();
	}

	public void setPageType(PageType pt){
		this.pageType = pt;
	}
	/**
	 * Returns the timestamp of the last entry, or an empty string for an empty list.
	 */
	public String getTimestamp() {
		return feeds.size() > 0 ? feeds.get(feeds.size() - 1).timestamp : "";
	}

	/**
	 * Linear search by feedId in which the first match wins; an empty or null feedId never
	 * matches, so the result is null.
	 */
	public FeedModel getFeedModel(String feedId){
		FeedModel feed = null;
		for(int i= 0; i < feeds.size(); i++){
			feed = feeds.get(i);
			if( !TextUtils.isEmpty(feedId) && feedId.equals(feed.feedId) ){
				return feed;
			}
		}
		return null;
	}
	/**
	 * Same search keyed on the ring's ringId. Entries without a ring are skipped, and an empty
	 * ringId returns null without looping.
	 */
	public FeedModel getFeedModelByRingId(String ringId){
		FeedModel feed = null;
		if( !TextUtils.isEmpty(ringId) ){	
			for(int i= 0; i < feeds.size(); i++){
				feed = feeds.get(i);
				if( feed.ring != null && ringId.equals(feed.ring.ringId) ){
					return feed;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final FeedModel model = feeds.get(position);
		// The error row is built from scratch every time and the passed view is ignored, because
		// it has no holder tag to reuse. Its height comes from the dp60 dimension.
		if (model.type == -1) {
			view = new RelativeLayout(context);
			view.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = (int) context.getResources().getDimension(R.dimen.dp60);
			TextView error = new TextView(context);
			error.setText(model.comments);
			error.setGravity(Gravity.CENTER);
			((RelativeLayout) view).addView(error, params);
			return view;
		}
		// Only a new view is inflated. A recycled view is cast to the holder matching model.type,
		// which relies on the list view recycling rows by getItemViewType.
		if (view == null) {
			if (model.type == 0) {
				MoodHolder holder = new MoodHolder();
				view = View.inflate(context, R.layout.item_feed_mood, null);
				holder.avatar = (ImageViewEx) view.findViewById(R.id.avatar);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.level = (UserLevel) view.findViewById(R.id.level);
				holder.desc = (TextView) view.findViewById(R.id.desc);

				holder.cover0 = (ImageViewEx) view.findViewById(R.id.cover0);
				holder.cover1 = (ImageViewEx) view.findViewById(R.id.cover1);
				holder.cover2 = (ImageViewEx) view.findViewById(R.id.cover2);
				holder.cover3 = (ImageViewEx) view.findViewById(R.id.cover3);
				holder.cover4 = (ImageViewEx) view.findViewById(R.id.cover4);
				holder.cover5 = (ImageViewEx) view.findViewById(R.id.cover5);
				holder.cover6 = (ImageViewEx) view.findViewById(R.id.cover6);
				holder.cover7 = (ImageViewEx) view.findViewById(R.id.cover7);
				holder.cover8 = (ImageViewEx) view.findViewById(R.id.cover8);

				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.likes = (TextView) view.findViewById(R.id.likes);
				holder.deleteMood = (TextView) view.findViewById(R.id.delete_mood);
				// Delete, like and thumbnail clicks all reach this adapter's onClick, which
				// dispatches on view id and reads the FeedModel from the tag set during binding.
				holder.deleteMood.setOnClickListener(this);
				holder.likeMood = view.findViewById(R.id.like_mood);
				holder.likeMood.setOnClickListener(this);
				// LinkMovementMethod lets the ClickableSpans in the formatted description receive
				// taps.
				holder.desc.setMovementMethod(LinkMovementMethod.getInstance());
				view.setTag(holder);
			} else {
				RingHolder holder = new RingHolder();
				view = View.inflate(context, R.layout.item_feed_ring, null);
				holder.avatar = (ImageViewEx) view.findViewById(R.id.avatar);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.level = (UserLevel) view.findViewById(R.id.level);
				holder.desc = (TextView) view.findViewById(R.id.desc);
				holder.cover = (ImageViewEx) view.findViewById(R.id.cover);
				holder.comments = (TextView) view.findViewById(R.id.comments);
				holder.likes = (TextView) view.findViewById(R.id.likes);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.deleteRing = (TextView) view.findViewById(R.id.delete_ring);
				holder.deleteRing.setOnClickListener(this);
				holder.desc.setMovementMethod(LinkMovementMethod.getInstance());
				holder.likeRing = view.findViewById(R.id.like_ring);
				holder.likeRing.setOnClickListener(this);
				holder.lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
				holder.viewItem = view.findViewById(R.id.view_item);
				holder.playIcon = (ImageView) view.findViewById(R.id.iv_play);
				view.setTag(holder);
			}
		}
		if (model.type == 0) {
			MoodHolder holder = (MoodHolder) view.getTag();
			holder.avatar.loadImage(model.mood.masterIcon);
			holder.name.setText(model.mood.masterNick);
			holder.level.setLevel(model.mood.masterLevel);
			holder.desc.setText(FaceFormatter.getFormatTextForComment(model.mood.content,linkIcon,context));
			// A new listener is made on every bind so that it captures this row's model. Tapping
			// the text or the row opens the event detail for that feedId.
			OnClickListener itemClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EventDetailActivity.class);
					intent.putExtra("feedId", model.feedId);
					context.startActivity(intent);
				}
			};
			holder.desc.setOnClickListener(itemClick);
			view.setOnClickListener(itemClick);
			// All nine thumbnails are hidden first because a recycled row may still show photos
			// from an earlier mood.
			holder.cover0.setVisibility(View.GONE);
			holder.cover1.setVisibility(View.GONE);
			holder.cover2.setVisibility(View.GONE);
			holder.cover3.setVisibility(View.GONE);
			holder.cover4.setVisibility(View.GONE);
			holder.cover5.setVisibility(View.GONE);
			holder.cover6.setVisibility(View.GONE);
			holder.cover7.setVisibility(View.GONE);
			holder.cover8.setVisibility(View.GONE);
			Drawable dra = context.getResources().getDrawable(R.drawable.dra_photo_default);
			// Thumbnail k is shown when picList has more than k entries; five pictures show cover0
			// to cover4 and leave cover5 to cover8 hidden, and pictures past the ninth are not
			// shown. Each tag keeps the index and the HD list so a tap can open the preview at
			// that picture.
			if( model.mood.picList != null ){
				if( model.mood.picList.size() >= 1){
					holder.cover0.setVisibility(View.VISIBLE);
					holder.cover0.loadImage(model.mood.picList.get(0),dra);
					holder.cover0.setTag(R.id.action, new PhotoTag(0,model.mood.picHDList));
					holder.cover0.setOnClickListener(this);

				}
				if( model.mood.picList.size() >= 2){
					holder.cover1.setVisibility(View.VISIBLE);
					holder.cover1.loadImage(model.mood.picList.get(1),dra);
					holder.cover1.setTag(R.id.action, new PhotoTag(1,model.mood.picHDList));
					holder.cover1.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 3){
					holder.cover2.setVisibility(View.VISIBLE);
					holder.cover2.loadImage(model.mood.picList.get(2),dra);
					holder.cover2.setTag(R.id.action, new PhotoTag(2,model.mood.picHDList));
					holder.cover2.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 4){
					holder.cover3.setVisibility(View.VISIBLE);
					holder.cover3.loadImage(model.mood.picList.get(3),dra);
					holder.cover3.setTag(R.id.action, new PhotoTag(3,model.mood.picHDList));
					holder.cover3.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 5 ){
					holder.cover4.setVisibility(View.VISIBLE);
					holder.cover4.loadImage(model.mood.picList.get(4),dra);
					holder.cover4.setTag(R.id.action, new PhotoTag(4,model.mood.picHDList));
					holder.cover4.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 6){
					holder.cover5.setVisibility(View.VISIBLE);
					holder.cover5.loadImage(model.mood.picList.get(5),dra);
					holder.cover5.setTag(R.id.action, new PhotoTag(5,model.mood.picHDList));
					holder.cover5.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 7){
					holder.cover6.setVisibility(View.VISIBLE);
					holder.cover6.loadImage(model.mood.picList.get(6),dra);
					holder.cover6.setTag(R.id.action, new PhotoTag(6,model.mood.picHDList));
					holder.cover6.setOnClickListener(this);
				}
				if( model.mood.picList.size() >= 8 ){
					holder.cover7.setVisibility(View.VISIBLE);
					holder.cover7.loadImage(model.mood.picList.get(7),dra);
					holder.cover7.setTag(R.id.action, new PhotoTag(7,model.mood.picHDList));
					holder.cover7.setOnClickListener(this);
				}
				if( model.mood.picList.size() >=9 ){
					holder.cover8.setVisibility(View.VISIBLE);
					holder.cover8.loadImage(model.mood.picList.get(8),dra);
					holder.cover8.setTag(R.id.action, new PhotoTag(8,model.mood.picHDList));
					holder.cover8.setOnClickListener(this);
				}
			}
			// Empty or null counts display as 0.
			holder.comments.setText(TextUtils.isEmpty(model.comments) ? "0" : model.comments);
			holder.likes.setText(TextUtils.isEmpty(model.likes) ? "0" : model.likes);
			// The selected state marks a row the current user has liked; requestFinished sets
			// isLike and triggers this rebind.
			holder.likes.setSelected(model.isLike);
			holder.time.setText(model.timeLine);
			// The model is stored on each button because onClick is shared by all rows and needs
			// it to know which feed was tapped.
			holder.likeMood.setTag(model);
			holder.deleteMood.setTag(model);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,HomeWallActivity.class);
					intent.putExtra("userId", model.mood.masterId);
					context.startActivity(intent);
				}
			});
			// The delete button is hidden first and then shown only when the author id equals the
			// current user's nsId; masterId must be non-null because equals is called on it.
			holder.deleteMood.setVisibility(View.GONE);
			if(  model.mood.masterId.equals(AppApplication.getInstance().getCurrentUser().nsId) ){
				holder.deleteMood.setVisibility(View.VISIBLE);
			}
			// This runs after the avatar listener is set, so on HOMEWALL pages the avatar ends up
			// with no click handler.
			hideClickIfHomeWall(holder.avatar);
		} else {
			RingHolder holder = (RingHolder) view.getTag();
			holder.avatar.loadImage(model.ring.ringGeneratorIcon);
			holder.name.setText(model.ring.ringGeneratorNick);
			holder.level.setLevel(model.ring.ringGeneratorLevel);
			
			// Sets the cover, the lock state and the tap handlers before the text fields are
			// filled.
			bindRingHolder(holder, model);

			holder.desc.setText(FaceFormatter.getFormatTextForComment(model.ring.ringComment,linkIcon,context));
			holder.comments.setText(TextUtils.isEmpty(model.ring.ringCommentCount) ? "0" : model.ring.ringCommentCount);
			holder.likes.setText(TextUtils.isEmpty(model.ring.ringPraise) ? "0" : model.ring.ringPraise);
			holder.likes.setSelected(model.isLike);
			holder.time.setText(model.timeLine);
			holder.likeRing.setTag(model);
			holder.deleteRing.setTag(model);
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,HomeWallActivity.class);
					intent.putExtra("userId", model.ring.ringGeneratorUserId);
					context.startActivity(intent);
				}
			});
			holder.deleteRing.setVisibility(View.GONE);
			if( model.ring.ringGeneratorUserId.equals(AppApplication.getInstance().getCurrentUser().nsId) ){
				holder.deleteRing.setVisibility(View.VISIBLE);
			}
			hideClickIfHomeWall(holder.avatar);
		}
		return view;
	}

	/**
	 * Chooses the cover and the tap behaviour from isLocked. Unlocked rings load the cover and
	 * open RingDetailActivity. Locked rings show a placeholder, load the cover for blurring and
	 * open an UnlockRingDialog; when that dialog succeeds, the ring is set to "NO" and the list
	 * rebinds, so the next bind takes the unlocked branch.
	 */
	private void bindRingHolder(RingHolder holder, final FeedModel model) {
		// An empty isLocked shows the cover and play icon, hides the lock icon and clears any
		// click handlers left from a previous ring.
		// "NO" in any letter case means unlocked, and every other value means locked.
		if( TextUtils.isEmpty(model.ring.isLocked) ){
			holder.lockIcon.setVisibility(View.GONE);
			holder.viewItem.setOnClickListener(null);
			holder.viewItem.setClickable(false);
			holder.desc.setOnClickListener(null);
			holder.desc.setClickable(false);
			holder.cover.loadImage(model.ring.ringCover);
			holder.playIcon.setVisibility(View.VISIBLE);
		}else{
			if( "NO".equalsIgnoreCase(model.ring.isLocked) ){
				holder.lockIcon.setVisibility(View.GONE);
				holder.cover.loadImage(model.ring.ringCover);
				holder.playIcon.setVisibility(View.VISIBLE);
				
				OnClickListener itemClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,RingDetailActivity.class);
						intent.putExtra("ringId", model.ring.ringId);
						context.startActivity(intent);
					}
				};
				holder.viewItem.setOnClickListener(itemClick);
				holder.desc.setOnClickListener(itemClick);
			}else{
				holder.playIcon.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				OnClickListener itemClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener flips isLocked only when a non-null ring comes back.
						// Because the FeedModel is changed in place, notifyDataSetChanged redraws
						// the row as unlocked.
						UnlockRingDialog  dialog  = new  UnlockRingDialog(context, 0, model.ring, new RingUpdater.RingListener() {
							@Override
							public void onGetNewRing(RingModel ringModel) {
								if( ringModel != null ){
									model.ring.isLocked = "NO";
									notifyDataSetChanged();
								}
							}
						},model.ring.ringGeneratorUserId,model.ring.ringGeneratorGender);
						dialog.show();
					}
				};
				holder.viewItem.setOnClickListener(itemClick);
				holder.desc.setOnClickListener(itemClick);

				// Locked rings show a blurred version of the cover once it has loaded
				holder.cover.setImageResource(R.drawable.default_videoimg);		
				// The request records the target ImageView, which imageCallback later reads to
				// place the blurred result over the placeholder.
				ImageLoader.ImageRequest request = new ImageLoader.ImageRequest(model.ring.ringCover,holder.cover);
				ImageLoader.get().loadImageSync(request,imageCallback);
			}
		}
	}
	/**
	 * Removes the view's click handler only on HOMEWALL pages.
	 */
	private void hideClickIfHomeWall(View CoverView){
		if(pageType == PageType.HOMEWALL) 
		CoverView.setOnClickListener(null);
	}

	@Override
	public int getItemViewType(int position) {
		// The list view recycles rows by this value, so a view passed back to getView was last
		// bound to an entry of the same type.
		FeedModel item = (FeedModel) getItem(position);
		return item.type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches the children of item_feed_mood so that rebinding skips findViewById; cover0 to cover8
	 * are the thumbnail slots in picture order.
	 */
	private class MoodHolder {
		private ImageViewEx avatar;
		private TextView name;
		private UserLevel level;
		private TextView desc;
		private ImageViewEx cover0;
		private ImageViewEx cover1;
		private ImageViewEx cover2;
		private ImageViewEx cover3;
		private ImageViewEx cover4;
		private ImageViewEx cover5;
		private ImageViewEx cover6;
		private ImageViewEx cover7;
		private ImageViewEx cover8;
		private TextView comments;
		private TextView likes;
		private TextView time;
		private TextView deleteMood;
		private View likeMood;
	}

	/**
	 * Caches the children of item_feed_ring; bindRingHolder switches lockIcon, playIcon and the
	 * viewItem handler according to the lock state.
	 */
	private class RingHolder {
		private ImageViewEx avatar;
		private TextView name;
		private UserLevel level;
		private TextView desc;
		private ImageViewEx cover;
		private TextView comments;
		private TextView likes;
		private TextView time;
		private TextView deleteRing;
		private View likeRing;
		private ImageView lockIcon;
		private View viewItem;
		private ImageView playIcon;
	}

	/**
	 * Builds a SpannableStringBuilder over the text. Over each [link:...:link] marker it lays an
	 * ImageSpan of the drawable, a transparent colour span and a ClickableSpan that opens
	 * LinkActivity with the marker's inner text as the url. It returns an empty string when the
	 * text is empty or null, or when the drawable is null. The marker characters stay in the text
	 * and only their drawing changes.
	 */
	public static CharSequence getFormatTextForComment(String originStr, final Drawable drawable,final Context context) {
		CharSequence str = "";
		// Matches "[link:<url>:link]" markers, which are shown as the link icon
		Pattern pattern = Pattern.compile("\\[link:([\\s\\S]*?):link\\]");
		if(!TextUtils.isEmpty(originStr) && drawable != null){
			SpannableStringBuilder spannable = new SpannableStringBuilder(originStr);
			str = spannable;
			Matcher matcher = pattern.matcher(originStr);
			// The reluctant [\s\S]*? ends each match at the first :link], so "[link:a:link] x
			// [link:b:link]" yields two separate spans with urls "a" and "b".
			while(matcher.find()){
				final String str1 = matcher.group(0);
				
				ImageSpan span = new ImageSpan(drawable,str1,ImageSpan.ALIGN_BOTTOM);
				ForegroundColorSpan fspan = new ForegroundColorSpan(Color.TRANSPARENT);
				int start = matcher.start();
				int end = matcher.end();
				
				spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(fspan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				
				ClickableSpan clickSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Strips the prefix and suffix from the whole marker, so "[link:abc:link]"
						// gives "abc".
						String url = str1.replace("[link:", "").replace(":link]", "");
						Intent i = new Intent(context,LinkActivity.class);
						i.putExtra("url", url);
						context.startActivity(i);
					}
				};
				// Any ClickableSpan already covering this range is removed first, so a tap fires
				// only the link span added next.
				ClickableSpan[] click_spans = spannable.getSpans(start,
						end, ClickableSpan.class);
				if (click_spans.length != 0) {
					for (ClickableSpan c_span : click_spans) {
						spannable.removeSpan(c_span);
					}
				}
				spannable.setSpan(clickSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return str;
	}

	@Override
	public void onClick(final View v) {
		// Buttons carry their FeedModel in the plain tag, while thumbnails carry a PhotoTag under
		// R.id.action.
		switch (v.getId()) {
		case R.id.delete_ring:
		case R.id.delete_mood:
			// Both delete buttons share one confirm dialog. The delete request is sent only from
			// the confirm button, and its result is handled in requestFinished.
			DialogUtils.showAlertDialog1(context, R.string.remind, R.string.delete_event, R.string.cancel, R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// v is final so that the confirm handler can read the row's model tag at the
					// moment the user confirms.
					FeedModel feed = (FeedModel) v.getTag();
					RequestParams create = new RequestParams();
					create.put("operationType","deleteFeed");
					create.put("feedId", feed.feedId);
					RequestManager.getInstance().requestPost(create, FeedAdapter.this);
				}
			});
			break;
		case R.id.like_ring:
			FeedModel feed = (FeedModel) v.getTag();
			// A ring that is already liked sends nothing.
			if (!feed.isLike) {
				RequestParams create = new RequestParams();
				create.put("operationType","praiseRing");
				create.put("ringId", feed.ring.ringId);
				RequestManager.getInstance().requestPost(create, this);
				break;
			}
			break;
		case R.id.like_mood:
			FeedModel mood = (FeedModel) v.getTag();
			// A mood that is already liked sends nothing.
			if (!mood.isLike) {
				RequestParams create = new RequestParams();
				create.put("operationType","likeFeed");
				create.put("feedId", mood.feedId);
				RequestManager.getInstance().requestPost(create, this);
				break;
			}
			break;
		case R.id.cover0:
		case R.id.cover1:
		case R.id.cover2:
		case R.id.cover3:
		case R.id.cover4:
		case R.id.cover5:
		case R.id.cover6:
		case R.id.cover7:
		case R.id.cover8:
			// Opens the preview at the tapped index with a copy of the HD list in an ArrayList,
			// since putStringArrayListExtra accepts only that type.
			PhotoTag phototag = (PhotoTag) v.getTag(R.id.action);
			if(phototag != null){
				Intent intent = new Intent(context, PhotoMultiPreviewActivity.class);
				intent.putExtra("position",  phototag.position);
				ArrayList<String> photolist = new ArrayList<String>(phototag.photos);
				intent.putStringArrayListExtra("photolist",photolist);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void requestFinished(RequestParams requestParams, JSONObject results) {
		// Routes on the operationType the request was built with and reads the id back from the
		// same params, so each result is matched by id to the feed that sent it.
		String type = (String)requestParams.get("operationType");
		FeedModel feedmodel = null;
		String id = "";
		int likes = 0;
		if("praiseRing".equals(type)){
			id = (String)requestParams.get("ringId");
			feedmodel = findFeedByRingId(id);
			if( feedmodel != null ){
				feedmodel.isLike = true;
				// Bumps the shown count locally instead of fetching it again: a ringPraise of "7"
				// becomes "8", and an empty count counts as 0 and so becomes "1".
				likes = Integer.parseInt(TextUtils.isEmpty(feedmodel.ring.ringPraise) ? "0" : feedmodel.ring.ringPraise);
				likes = likes+1;
				feedmodel.ring.ringPraise =  String.valueOf(likes);
				notifyDataSetChanged();
			}
			// The toast appears even when no matching feed is found.
			Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
		}else if("likeFeed".equals(type)){
			id = (String)requestParams.get("feedId");
			feedmodel = findFeedById(id);
			if( feedmodel  != null ){
				feedmodel.isLike = true;
				// Same local increment for mood likes, applied to the feed's likes field.
				likes = Integer.parseInt(TextUtils.isEmpty(feedmodel.likes) ? "0" : feedmodel.likes);
				likes = likes+1;
				feedmodel.likes = String.valueOf(likes);
				notifyDataSetChanged();
			}
			Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
		}else if("deleteFeed".equals(type)){
			id = (String) requestParams.get("feedId");
			// Removes entries whose feedId equals the deleted id and then redraws; every entry's
			// feedId must be non-null because equals is called on it.
			for(int i = 0; i < feeds.size(); ++i){
				if (feeds.get(i).feedId.equals(id)) {
					feeds.remove(i);
				}
			}
			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		}
	}
	@Override
	public void requestFailed(RequestParams requestParams, String errMsg) {
		// A failure only shows the message, if there is one; no model changes, so like and delete
		// state stays as it was.
		if( !TextUtils.isEmpty(errMsg) )
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Same lookup as getFeedModelByRingId but it also skips null entries; it finds the target of a
	 * praiseRing result.
	 */
	private FeedModel findFeedByRingId(String ringId){
		if( !TextUtils.isEmpty(ringId) ){
			for(FeedModel model : feeds){
				if( model != null && model.ring != null && ringId.equals(model.ring.ringId) ){
					return model;
				}
			}
		}
		return null;
	}
	/**
	 * feedId lookup that skips null entries; it finds the target of a likeFeed result.
	 */
	private FeedModel findFeedById(String feedId){
		if( !TextUtils.isEmpty(feedId) ){
			for(FeedModel model : feeds){
				if( model != null && feedId.equals(model.feedId)){
					return model;
				}
			}
		}
		return null;
	}
	/**
	 * Pairs a thumbnail's index with its mood's HD list so that the shared onClick can open the
	 * preview at that picture.
	 */
	private class PhotoTag{
		int position;
		List<String> photos;
		PhotoTag(int position,List<String> photoList){
			this.position = position;
			this.photos = photoList;
		}
	}
	/**
	 * Blurs the covers of locked rings. Both the load callback and the blur callback post their
	 * view work through runOnUiThread, so context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	ImageLoader.ImageLoadListener imageCallback = new ImageLoader.ImageLoadListener() {
		@Override
		public void onSuccess(final ImageLoader.ImageRequest request,final Bitmap bitmap) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final ImageView iv = request.imageView;
					// Resets the view to the placeholder. The blur is keyed as "blur_" plus the
					// cover url, and the blurred bitmap replaces the placeholder when onGetBlur
					// fires.
					iv.setImageResource(R.drawable.default_videoimg);
					BlurLoader.BlurRequest threadRequest = new BlurLoader.BlurRequest("blur_"+request.url,bitmap);
					BlurLoader.get().loadBlur(context, threadRequest, new BlurLoader.BlurListener() {
						@Override
						public void onGetBlur(String blur_Url, final Bitmap bitmap) {
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									iv.setImageBitmap(bitmap);
								}
							});
						}
					});
				}
			});
		}
		// On failure the placeholder set in bindRingHolder stays on the cover.
		@Override
		public void onFailure(ImageLoader.ImageRequest request, ImageLoader.ImageLoadError error) {

		}
	};
	
}
