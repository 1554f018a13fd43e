/*
 * Lists the user's own feed events with pull-to-refresh paging, a header that counts new
 * @mentions, and a publish menu. The menu leads to EventReleaseActivity in one of three ways: text
 * only, a photo from the album, or a camera shot. Request codes 0 (album), 1 (camera) and 2
 * (release) link the launched screens to the branches of onActivityResult. picturePath carries the
 * photo file between launch and result and is kept in the saved state so it survives recreation.
 * The static instance lets other screens update comment and like counts in place through the
 * public refresh methods.
 */
package com.belvara.nvshen.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EventToolsDialog;
import unnamed.FeedAdapter;
import unnamed.KeyboardUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;

public class MineEventsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {

	private ListView listView;

	private PullRefreshListView pullRefreshList;
	private FeedAdapter feedAdapter;
	private View headerView;
	private TextView mentionedCountText;
	private TextView emptyView;

	private TextView filterPanel;
	private View dimView;

	private EventToolsDialog publishChoiceDialog;

	private int recommendMode;

	/**
	 * Set in onCreate and cleared in onDestroy, so callers must check for null before calling the
	 * refresh methods.
	 */
	public static MineEventsActivity instance;

	/**
	 * Set by requestFeeds just before each request and read in requestFinished to choose between
	 * append and replace; older or newer replies are decided by its value at the time the reply
	 * arrives.
	 */
	private boolean loadingMore;

	private TextView expandArrowText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path, because the camera result can arrive after the activity
		// has been recreated.
		if (savedInstanceState != null) {
			picturePath = savedInstanceState.getString("picturePath");
		}
		setContentView(R.layout.mine_events);
		instance = this;
		
		publishChoiceDialog = new EventToolsDialog(this);

		View backView = findViewById(R.id.title_back);
		backView.setVisibility(View.VISIBLE);

		expandArrowText = (TextView) findViewById(R.id.title_text);
		expandArrowText.setText(R.string.mine_info);

		Button rightView = (Button) findViewById(R.id.title_button);
		rightView.setText(R.string.send_event);
		rightView.setVisibility(View.VISIBLE);

		filterPanel = (TextView) findViewById(R.id.his_msg);
		dimView = findViewById(R.id.black_view);

		// The mention header is inflated once here and only attached to the list when a reply
		// reports a non-zero mention count.
		headerView = View.inflate(this, R.layout.mine_event_header, null);
		mentionedCountText = (TextView) headerView
				.findViewById(R.id.mentioned_count);

		emptyView = (TextView) findViewById(R.id.empty);

		pullRefreshList = (PullRefreshListView) findViewById(R.id.listview);
		pullRefreshList.setId(-1);
		feedAdapter = new FeedAdapter(this, new ArrayList<FeedModel>());
		listView = pullRefreshList.getAbsListView();
		listView.setAdapter(feedAdapter);
		listView.setOnItemClickListener(this);
		pullRefreshList.setPullRefreshListener(this);

		pullRefreshList.setRefreshing();
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("picturePath", picturePath);
	}

	@Override
	public void onRightClick(View view) {
		// Menu ids map to flows as follows: 0 opens a text-only release (request 2), 1 opens the
		// album (request 0), 2 opens the camera (request 1) and stores the file path it returns,
		// and any other id closes the dialog.
		publishChoiceDialog.show(new EventToolsDialog.DelCompletedListener() {
			@Override
			public void delCompleted(int id) {
				switch (id) {
				case 0:
					Intent intent = new Intent(MineEventsActivity.this,
							EventReleaseActivity.class);
					intent.putExtra("onlyText", true);
					MineEventsActivity.this.startActivityForResult(intent, 2);
					break;
				case 1:
					KeyboardUtils.startAlbumActivity( MineEventsActivity.this, 0);

					break;
				case 2:
					try {
						picturePath = KeyboardUtils.startCameraActivityForResult(
								MineEventsActivity.this, 1);
					} catch (Exception e1) {
						Toast.makeText(MineEventsActivity.this, "启动相机错误",
								Toast.LENGTH_SHORT).show();

					}

					break;
				default:
					publishChoiceDialog.dismiss();
					break;
				}
			}
		});
	}

	/**
	 * Sets the absolute comment count on the matching feed; an unknown feedId is ignored.
	 */
	public void refreshCommentNum(String feedId, int commentNum) {
		FeedModel feedModel = feedAdapter.getFeedModel(feedId);
		if (feedModel != null) {
			feedModel.comments = String.valueOf(commentNum);
			feedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the feed as liked and stores the given total rather than incrementing.
	 */
	public void refreshLikeNum(String feedId, int likeNum) {
		FeedModel feedModel = feedAdapter.getFeedModel(feedId);
		if (feedModel != null) {
			feedModel.isLike = true;
			feedModel.likes = String.valueOf(likeNum);
			feedAdapter.notifyDataSetChanged();
		}
	}

	// ring的喜欢
	public void refreshRingLikeNum(String ringId) {
		// Increments the ring's like count held as a string: for example "4" becomes "5", and an
		// empty value becomes "1".
		FeedModel feedModel = feedAdapter.getFeedModelByRingId(ringId);
		if (feedModel != null) {
			feedModel.isLike = true;
			if (!TextUtils.isEmpty(feedModel.ring.ringPraise)) {
				int num = Integer.parseInt(feedModel.ring.ringPraise);
				num++;
				feedModel.ring.ringPraise = String.valueOf(num);
			} else {
				feedModel.ring.ringPraise = "1";
			}
			feedAdapter.notifyDataSetChanged();
		}
	}

	// ring的评论
	public void refreshRingCommentNum(String ringId) {
		// Same increment rule as the ring like count, but for comments, and it leaves isLike
		// alone.
		FeedModel feedModel = feedAdapter.getFeedModelByRingId(ringId);
		if (feedModel != null) {
			if (!TextUtils.isEmpty(feedModel.ring.ringCommentCount)) {
				int num = Integer.parseInt(feedModel.ring.ringCommentCount);
				num++;
				feedModel.ring.ringCommentCount = String.valueOf(num);
			} else {
				feedModel.ring.ringCommentCount = "1";
			}
			feedAdapter.notifyDataSetChanged();
		}
	}

	// 点击历史@提醒
	public void onHistoryClick(View view) {
		// Opens the mention list in history mode, then closes the filter panel and removes the
		// new-mention header.
		Intent intent = new Intent(this, FeedsMentionedActivity.class);
		intent.putExtra("flag", "history");
		startActivity(intent);
		hideFilterPanel();
		// 点击跳入的时候清楚新的提醒
		listView.removeHeaderView(headerView);
	}

	// 点击新的@提醒
	public void onNewClick(View view) {
		Intent intent = new Intent(this, FeedsMentionedActivity.class);
		intent.putExtra("flag", "new");
		startActivity(intent);
		hideFilterPanel();
		// 点击跳入的时候清楚新的提醒
		listView.removeHeaderView(headerView);
	}

	@SuppressWarnings("unused")
	private void showPublishChoice() {
		AlertDialog.Builder builder = DialogUtils.createAlertBuilder(this);
		builder.setItems(R.array.array_image1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(MineEventsActivity.this,
									EventReleaseActivity.class);
							intent.putExtra("onlyText", true);
							MineEventsActivity.this.startActivityForResult(
									intent, 2);
							break;
						case 1:
							KeyboardUtils.startAlbumActivity(
									MineEventsActivity.this, 0);

							break;
						case 2:
							try {
								picturePath = KeyboardUtils.startCameraActivityForResult(
										MineEventsActivity.this, 1);
							} catch (Exception e) {
								Toast.makeText(MineEventsActivity.this,
										"启动相机错误", Toast.LENGTH_SHORT).show();

							}

							break;
						default:
							dialog.dismiss();
							break;
						}
					}
				});
		builder.show();
	}

	// 拍一张和选择一张
	private String picturePath;

	/**
	 * Only RESULT_OK results are handled. Code 0 is an album pick, code 1 is a camera shot written
	 * to picturePath, and code 2 means a release finished, so the list reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {

				Uri selectedImage = data.getData();
				if (selectedImage != null) {

					 // Copies the chosen image into a screen-sized compressed file and keeps its
					 // path. If the Intent has no Uri, picturePath keeps its earlier value.
					 picturePath = KeyboardUtils.thumbnailCompress2File(
							this, selectedImage,
							getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels);
				}

				// EXIF rotation is applied to the album copy at twice the screen size, but only
				// when the orientation is not 0.
				int degree = readPictureDegree(picturePath);
				if (degree != 0) {
					// 旋转角度
					KeyboardUtils.compressFileAndRotateToBitmapThumb(
							picturePath,
							getResources().getDisplayMetrics().widthPixels * 2,
							getResources().getDisplayMetrics().heightPixels * 2,
							degree);
				}
				Intent intent = new Intent(this, EventReleaseActivity.class);
				intent.putExtra("path", picturePath);
				startActivityForResult(intent, 2);

			} else if (requestCode == 1) {
				// A camera shot is always compressed to screen size, either with rotation or
				// without, before it is passed to the release screen.
				int degree = readPictureDegree(picturePath);
				if (degree != 0) {
					// 旋转角度
					KeyboardUtils.compressFileAndRotateToBitmapThumb(
							picturePath,
							getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels,
							degree);
				} else {
					KeyboardUtils.compressFileToBitmapThumb(picturePath,
							getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels);
				}

				Intent intent = new Intent(this, EventReleaseActivity.class);
				intent.putExtra("path", picturePath);
				startActivityForResult(intent, 2);

			} else if (requestCode == 2) {
				pullRefreshList.setRefreshing();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, mirrored or missing
	 * orientations, and any IOException, give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	private void showFilterPanel() {
		filterPanel.setVisibility(View.VISIBLE);

		// setBounds is needed because setCompoundDrawables draws with the drawable's current
		// bounds instead of its intrinsic size.
		Drawable drawableDown = getResources().getDrawable(
				R.drawable.icon_arrow_up);
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());
		expandArrowText.setCompoundDrawables(null, null, drawableDown, null);

		dimView.setVisibility(View.VISIBLE);
	}

	public void onEventClick(View view) {
		// Only GONE counts as closed, so a panel that is VISIBLE or INVISIBLE is hidden by this
		// toggle.
		if (filterPanel.getVisibility() == View.GONE) {
			showFilterPanel();
		} else {
			hideFilterPanel();
		}
	}

	private void hideFilterPanel() {
		// The panel is set to GONE first and then runs the out animation, which still plays on the
		// hidden view.
		filterPanel.setVisibility(View.GONE);

		Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_);
		filterPanel.startAnimation(outAnimation);

		Drawable drawableDown = getResources().getDrawable(
				R.drawable.icon_arrow_down);
		drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(),
				drawableDown.getMinimumHeight());
		expandArrowText.setCompoundDrawables(null, null, drawableDown, null);

		dimView.setVisibility(View.GONE);
	}

	public void onBackgroundClick(View view) {
		hideFilterPanel();
	}

	/**
	 * An empty timestamp means a full reload (direction "new", empty timestamp). Otherwise the
	 * request asks for entries older than the given timestamp (direction "old").
	 */
	private void requestFeeds(String feedTimestamp) {
		RequestParams params = new RequestParams();
		params.put("operationType",
				"queryFeeds");
		if (TextUtils.isEmpty(feedTimestamp)) {
			loadingMore = false;
			params.put("direction", "new");
			params.put("feedTimestamp", "");
		} else {
			loadingMore = true;
			params.put("direction", "old");
			params.put("feedTimestamp", feedTimestamp);
		}

		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject data) {
		// "metionedCount" is the key as the server sends it.
		String mentionedCount = JsonUtils.getString(data, "metionedCount");

		if (!TextUtils.isEmpty(mentionedCount) && !"0".equals(mentionedCount)
				&& !loadingMore) {
			// The adapter is detached while the header is re-added because older ListView versions
			// allow addHeaderView only before setAdapter. Removing it first prevents the header
			// from being added twice on repeated reloads.
			listView.removeHeaderView(headerView);
			listView.setAdapter(null);
			listView.addHeaderView(headerView);
			listView.setAdapter(feedAdapter);
			showNewMessageCount(mentionedCount);
		}

		JSONArray array = JsonUtils.getJSONArray(data, "feedList");
		if (array != null && array.length() > 0) {
			List<FeedModel> list = new ArrayList<FeedModel>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = JsonUtils.getJSONObject(array, i);
				if (json != null) {
					FeedModel model = new FeedModel(json);
					list.add(model);
				}
			}

			// A reload replaces the list, and a load-more appends. An empty load-more reply shows
			// "no more", while an empty reload leaves the old items in place.
			if (loadingMore) {
				feedAdapter.append(list);
			} else {
				feedAdapter.setList(list);
			}
		} else {
			if (loadingMore) {
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
						.show();
			}
		}

		// The empty view is only shown here; onPullDownRefresh hides it again before the next
		// reload.
		if (feedAdapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		pullRefreshList.reset();
	}

	private void showNewMessageCount(String count) {
		int lineColor = getResources().getColor(R.color.color_login_line);
		int commonColor = getResources().getColor(R.color.color_common);
		// For example, count "3" gives "3条新消息": index 0–1 gets the common color and 1–6 gets the
		// line color.
		String text = count + "条新消息";
		applySpans(mentionedCountText, text, new SpanStyle(commonColor, 0,
				count.length()), new SpanStyle(lineColor, count.length(), text
				.length()));
	}

	private void applySpans(TextView titleText, String text, SpanStyle... spans) {
		// Does nothing when the text is empty or no spans are given. Each SpanStyle's end is
		// exclusive.
		if (!TextUtils.isEmpty(text) && spans.length > 0) {
			SpannableString spannableString = new SpannableString(text);
			for (int i = 0; i < spans.length; i++) {
				SpanStyle span = spans[i];
				ForegroundColorSpan fSpan = new ForegroundColorSpan(span.color);
				spannableString.setSpan(fSpan, span.start, span.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			titleText.setText(spannableString);
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		pullRefreshList.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPullDownRefresh() {
		emptyView.setVisibility(View.GONE);
		requestFeeds("");
	}

	@Override
	public void onPullUpRefresh() {
		String feedTimestamp = feedAdapter.getTimestamp();
		requestFeeds(feedTimestamp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The parent's adapter includes the header, so the header row returns a null item, which
		// is skipped. Feeds of type 1 do not open a detail screen.
		FeedModel model = (FeedModel) parent.getAdapter().getItem(position);
		if (model != null) {
			if (model.type != 1) {
				Intent intent = new Intent(this, EventDetailActivity.class);
				intent.putExtra("feedId", model.feedId);
				startActivity(intent);
			}
		}
	}

	private class SpanStyle {
		private int color;
		private int start;
		private int end;

		private SpanStyle(int color, int start, int end) {
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}
}
