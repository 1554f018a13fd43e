/*
 * Shows one feed post (author, text, up to nine pictures) above a paged comment list, and lets the
 * user like it, comment, reply to a comment and delete comments. A pull-down resets paging and
 * sends queryFeedDetail, which fills the header and replaces the comments. A pull-up sends
 * queryFeedComments for the next page, which is appended. Every server call passes this activity
 * as callback, and requestFinished and requestFailed branch on the request's operationType. The
 * comment area (send panel or main panel, emoji panel, keyboard flag) is shared state that the
 * touch listener, Back key and focus handler keep in step.
 */
package com.belvara.nvshen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.Rate;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.KeyboardLayout;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.SquareImageView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RateListAdapter;
import unnamed.FacePagerAdapter;
import unnamed.ImagePagerAdapter;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Logger;
import unnamed.FaceFormatter;
import unnamed.JsonUtils;
import unnamed.LoginRedirect;
import unnamed.DialogUtils;

/**
 * The activity is its own listener for the emoji pager, picture clicks, input focus, comment-row
 * clicks, network replies and pull-to-refresh, so each callback below is tied to one of these
 * sources.
 */
public class EventDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy; it is null
     * whenever no instance has been created or the last one was destroyed.
     */
    public static EventDetailActivity activeInstance;

    //动态发送 start
    private EditText commentInput;
    private ImageView emojiToggle;
    private View emojiPanel;

    private View sendPanel;
    private View bottomLine;
    private View mainPanel;
    //动态发送 end

    private ViewPager photoPager;//相册预览
    /**
     * Shown over the screen around photoPager; a tap on either view, a tap on the author's avatar
     * or the Back key hides it again.
     */
    private View emojiPanelPage;//相册预览
    /**
     * Link badge passed to FaceFormatter when the post text is formatted; its pixel bounds are set
     * once in onCreate.
     */
    private Drawable linkIcon;

    private View spot0;
    private View spot1;
    private View spot2;
    private View spot3;

    private ViewPager emojiPager;

    private ImageViewEx avatar;
    private TextView nickname;
    private TextView timeText;
    private TextView descText;
    private SquareImageView picture0;
    private SquareImageView picture1;
    private SquareImageView picture2;
    private SquareImageView picture3;
    private SquareImageView picture4;
    private SquareImageView picture5;
    private SquareImageView picture6;
    private SquareImageView picture7;
    private SquareImageView picture8;
    private ListView commentList;
    private PullRefreshListView refreshList;
    private RateListAdapter commentAdapter;

    private TextView likesText;

    /**
     * Read from the "feedId" intent extra and used for every request and for updating counts in
     * MineEventsActivity.
     */
    private String feedId;
    /**
     * Null until the first queryFeedDetail reply arrives, so handlers that read it check for null
     * first, except onItemClick and the comment-menu delete, which reach it only through comment
     * rows.
     */
    private FeedModel feed;
    /**
     * Number of the next comment page to request: a pull-down sets it to 1, and each reply that
     * carries comments raises it by one.
     */
    private int pageNo;
    /**
     * Read from the first reply that has a "totalPage" value while it is still 0, and not changed
     * afterwards.
     */
    private int totalPages;
    /**
     * True while the pending page request is for page 2 or later, so its comments are appended
     * instead of replacing the list.
     */
    private boolean loadingMore;
    /**
     * Comment being answered; set by replyToComment and cleared only when a touch on the list
     * closes the input panels.
     */
    private Rate replyTarget;
    /**
     * The comment shown for each comment request still waiting for its reply.
     */
    private final Map<RequestParams, Rate> pendingComments = new HashMap<RequestParams, Rate>();
    /**
     * Updated by KeyboardStateListener and read by the list touch listener to decide whether a tap
     * should close the input area.
     */
    private boolean keyboardOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);
        // Published before the rest of the setup runs, so other screens can reach this activity as
        // soon as it is created.
        activeInstance = this;
        View titleBack = findViewById(R.id.title_back);
        titleBack.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.mine_info_detail);
        commentInput = (EditText) findViewById(R.id.edit);
        commentInput.setOnFocusChangeListener(this);
        KeyboardLayout root = (KeyboardLayout) findViewById(R.id.rootLayout);
        root.setOnkbdStateListener(new KeyboardStateListener());
        Intent intent = getIntent();
        // Read as a serializable extra and cast to String; if the extra is absent it stays null
        // and is sent as such.
        feedId = (String) intent.getSerializableExtra("feedId");
        likesText = (TextView) findViewById(R.id.likes);

        emojiPager = (ViewPager) findViewById(R.id.emoji_view_pager);
        // The face adapter receives the input field so choosing an emoji can write into the
        // comment being typed.
        emojiPager.setAdapter(new FacePagerAdapter(this, commentInput));
        emojiPager.setOnPageChangeListener(this);
        emojiToggle = (ImageView) findViewById(R.id.ic_right);
        emojiPanel = findViewById(R.id.emoji_panel_view_pager);

        spot0 = findViewById(R.id.spot0);
        // Page 0 is shown first, so its dot starts selected; onPageSelected moves the selection
        // afterwards.
        spot0.setSelected(true);
        spot1 = findViewById(R.id.spot1);
        spot2 = findViewById(R.id.spot2);
        spot3 = findViewById(R.id.spot3);

        refreshList = (PullRefreshListView) findViewById(R.id.listview);
        commentAdapter = new RateListAdapter(this, new ArrayList<Rate>());
        commentList = refreshList.getAbsListView();
        // Post details live in a header row of the list, so they scroll with the comments and take
        // list position 0.
        View header = View.inflate(this, R.layout.head_event_detail, null);
        avatar = (ImageViewEx) header.findViewById(R.id.avatar);
        nickname = (TextView) header.findViewById(R.id.name);
        timeText = (TextView) header.findViewById(R.id.time);
        descText = (TextView) header.findViewById(R.id.desc);
        picture0 = (SquareImageView) header.findViewById(R.id.image0);
        picture1 = (SquareImageView) header.findViewById(R.id.image1);
        picture2 = (SquareImageView) header.findViewById(R.id.image2);
        picture3 = (SquareImageView) header.findViewById(R.id.image3);
        picture4 = (SquareImageView) header.findViewById(R.id.image4);
        picture5 = (SquareImageView) header.findViewById(R.id.image5);
        picture6 = (SquareImageView) header.findViewById(R.id.image6);
        picture7 = (SquareImageView) header.findViewById(R.id.image7);
        picture8 = (SquareImageView) header.findViewById(R.id.image8);
        avatar.setOnClickListener(this);
        picture0.setOnClickListener(this);
        picture1.setOnClickListener(this);
        picture2.setOnClickListener(this);
        picture3.setOnClickListener(this);
        picture4.setOnClickListener(this);
        picture5.setOnClickListener(this);
        picture6.setOnClickListener(this);
        picture7.setOnClickListener(this);
        picture8.setOnClickListener(this);

        // Added before setAdapter, as older ListView versions require; the list then wraps the
        // adapter and shifts comment rows down by one.
        commentList.addHeaderView(header);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(this);
        // Lets a tap on the list close the keyboard or emoji panel before the list reacts to it.
        commentList.setOnTouchListener(listTouchListener);
        commentList.setId(-1);

        sendPanel = findViewById(R.id.panel_send);
        bottomLine = findViewById(R.id.bottom_line);
        mainPanel = findViewById(R.id.panel);

        photoPager = (ViewPager) findViewById(R.id.view_pager);
        emojiPanelPage = findViewById(R.id.panel_view_page);
        photoPager.setOnClickListener(this);
        emojiPanelPage.setOnClickListener(this);

        linkIcon = getResources().getDrawable(R.drawable.icon_link);
        // Converts 75 by 22 dp to pixels, rounding by adding 0.5 before the cast; at density 2.0
        // that is 150.5 and 44.5, giving 150 by 44.
        int linkIconWidth = (int) (75 * getResources().getDisplayMetrics().density + 0.5f);
        int linkIconHeight = (int) (22 * getResources().getDisplayMetrics().density + 0.5f);
        linkIcon.setBounds(0, 0, linkIconWidth, linkIconHeight);

        refreshList.setPullRefreshListener(this);
        // Shows the refreshing state; queryFeedDetail itself is sent only from onPullDownRefresh.
        refreshList.setRefreshing();
        refreshList.setFooterBackgroundColor(getResources().getColor(R.color.events_item_normal));

        // Tapping the field switches from emoji input back to typing.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEmojiPanelVisible(false);
            }
        });

        // Swaps input modes: opening the emoji panel hides the keyboard, and closing it brings the
        // keyboard back.
        emojiToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (emojiPanel.getVisibility() == View.GONE) {
                    setEmojiPanelVisible(true);
                    KeyboardUtils.hideKeyboard(EventDetailActivity.this);
                } else {
                    setEmojiPanelVisible(false);
                    KeyboardUtils.showKeyboard(EventDetailActivity.this);
                }
            }
        });

        // Long-pressing the title bar jumps the list to position 0, the post header.
        bindTitleLongClick(commentList);
    }

    private void bindTitleLongClick(final ListView listView) {
        View titleLayout = findViewById(R.id.title);
        titleLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listView.setSelection(0);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared before the framework teardown so no other screen reaches this activity through
        // the static handle once it is going away.
        activeInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // An emoji panel left open when the user returns is closed together with the keyboard.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            hideInputPanels();
        }
        super.onResume();
    }

    /**
     * Focus is requested before the panel is made visible: gaining focus calls onFocusChange,
     * which hides the panel, and the two lines after it then show the panel again. Reversing the
     * order would hide the panel just opened.
     */
    private void setEmojiPanelVisible(boolean isVisible) {
        if (isVisible) {
            commentInput.requestFocus();
            emojiToggle.setSelected(true);
            emojiPanel.setVisibility(View.VISIBLE);
        } else {
            emojiToggle.setSelected(false);
            emojiPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consume = false;
        // When the emoji panel is open, consuming Back here keeps the framework's onKeyUp from
        // calling onBackPressed, so that press only closes the input panels.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEmojiPanelVisible()) {
            hideInputPanels();
            consume = true;
        } else {
            consume = super.onKeyUp(keyCode, event);
        }
        return consume;
    }

    /**
     * Closes both input modes; callers that also leave reply mode restore the main panel
     * themselves.
     */
    private void hideInputPanels() {
        KeyboardUtils.hideKeyboard(this);
        setEmojiPanelVisible(false);
    }

    private boolean isEmojiPanelVisible() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty text stops with a toast; with no signed-in user the login screen opens with
     * HomeWallActivity as the place to go after login; with no loaded post a "post not found"
     * toast is shown. Only then is the comment shown and sent.
     */
    public void onSendClick(View view) {
        String content = commentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            CurrentUser user = AppApplication.getInstance().getCurrentUser();
            if (user == null) {
                LoginRedirect.targetActivity = HomeWallActivity.class;
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            if (feed == null || feed.mood == null) {
                Toast.makeText(this, "该动态不存在", Toast.LENGTH_SHORT).show();
                return;
            }
            // The comment appears at once, stamped "刚刚". requestFinished later writes the server
            // id into it, and requestFailed changes its time to "失败".
            Rate rate = new Rate(user.nsId, user.nick, user.avatar, content, "刚刚");
            // A reply carries the target's nickname so the row shows whom it answers.
            if (replyTarget != null) {
                rate.targetUserNick = replyTarget.userNick;
            }
            commentAdapter.append(rate);
            commentInput.setText("");
            // Posting the scroll runs it after the list has handled the appended row; position 1
            // is the first row after the header.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commentList.setSelection(1);
                }
            });
            submitComment(content);
        }
    }

    /**
     * The post owner is always sent as the mentioned user; when not replying, targetUserId and
     * targetCommentId go out as empty strings.
     */
    private void submitComment(String content) {
        RequestParams params = new RequestParams();
        params.put("operationType", "commentFeed");
        params.put("feedId", feed.feedId);
        params.put("content", content);
        params.put("metionedUserId", feed.mood.masterId);
        if (replyTarget != null) {
            params.put("targetUserId", replyTarget.userId);
            params.put("targetCommentId", replyTarget.rateId);
        } else {
            params.put("targetUserId", "");
            params.put("targetCommentId", "");
        }
        // The params object is the map key, so the same instance must come back in requestFinished
        // or requestFailed to find the row to update.
        pendingComments.put(params, commentAdapter.getNewRate());
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Hides the main bar in favour of the send bar, makes the field focusable, focuses it and
     * opens the soft keyboard. The hint is cleared here, so callers that want a hint must set it
     * after this call.
     */
    public void onCommentClick(View view) {
        sendPanel.setVisibility(View.VISIBLE);
        mainPanel.setVisibility(View.INVISIBLE);
        bottomLine.setVisibility(View.GONE);
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        commentInput.requestFocus();
        commentInput.setHint("");
        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, 0);
    }

    /**
     * Reverses the panel swap done by onCommentClick; the input field keeps its text and focus
     * settings.
     */
    private void restoreMainPanel() {
        sendPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
    }

    /**
     * Ignores taps before the post loads and after it is liked; the count changes only when the
     * server confirms.
     */
    public void onLikeClick(View view) {
        if (feed != null && !feed.isLike)
            requestLike();
    }

    private void requestLike() {
        RequestParams params = new RequestParams();
        params.put("operationType", "likeFeed");
        params.put("feedId", feed.feedId);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        String type = (String) requestParams.get("operationType");
        if ("likeFeed".equals(type)) {
            likesText.setSelected(true);
            likesText.setText("已赞");
            feed.isLike = true;
            //更新
            int likeNum = Integer.parseInt(feed.likes);
            ++likeNum;
            feed.likes = String.valueOf(likeNum);
            if (MineEventsActivity.instance != null)
                MineEventsActivity.instance.refreshLikeNum(feedId, likeNum);

        } else if ("queryFeedDetail".equals(type) || "queryFeedComments".equals(type)) {
            if ("queryFeedDetail".equals(type)) {
                // The whole post model is rebuilt from "feedComponent" on each detail reply,
                // replacing any earlier one.
                JSONObject json = JsonUtils.getJSONObject(jsonObject, "feedComponent");
                feed = new FeedModel(json);
                if (feed.isLike) {
                    likesText.setSelected(true);
                    likesText.setText("已赞");
                }

                // Without a mood the header cannot be filled, so the list is reset and the method
                // returns before any comments from this reply are read.
                if (feed.mood == null) {
                    Logger.i_MrFu("mood==null");
                    refreshList.reset();
                    Toast.makeText(EventDetailActivity.this, "该动态不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                avatar.loadImage(feed.mood.masterIcon);
                nickname.setText(feed.mood.masterNick);
                timeText.setText(feed.timeLine);

                descText.setMovementMethod(LinkMovementMethod.getInstance());
                descText.setText(FaceFormatter.getFormatTextForComment(feed.mood.content, linkIcon, this));

                // Each slot is shown only when the list is long enough: with 4 pictures, picture0
                // to picture3 become visible and load, and the other five are left as they were.
                if (feed.mood.picList != null) {
                    if (feed.mood.picList.size() >= 1) {
                        picture0.setVisibility(View.VISIBLE);
                        picture0.loadImage(feed.mood.picList.get(0));
                    }
                    if (feed.mood.picList.size() >= 2) {
                        picture1.setVisibility(View.VISIBLE);
                        picture1.loadImage(feed.mood.picList.get(1));
                    }
                    if (feed.mood.picList.size() >= 3) {
                        picture2.setVisibility(View.VISIBLE);
                        picture2.loadImage(feed.mood.picList.get(2));
                    }
                    if (feed.mood.picList.size() >= 4) {
                        picture3.setVisibility(View.VISIBLE);
                        picture3.loadImage(feed.mood.picList.get(3));
                    }
                    if (feed.mood.picList.size() >= 5) {
                        picture4.setVisibility(View.VISIBLE);
                        picture4.loadImage(feed.mood.picList.get(4));
                    }
                    if (feed.mood.picList.size() >= 6) {
                        picture5.setVisibility(View.VISIBLE);
                        picture5.loadImage(feed.mood.picList.get(5));
                    }
                    if (feed.mood.picList.size() >= 7) {
                        picture6.setVisibility(View.VISIBLE);
                        picture6.loadImage(feed.mood.picList.get(6));
                    }
                    if (feed.mood.picList.size() >= 8) {
                        picture7.setVisibility(View.VISIBLE);
                        picture7.loadImage(feed.mood.picList.get(7));
                    }
                    if (feed.mood.picList.size() >= 9) {
                        picture8.setVisibility(View.VISIBLE);
                        picture8.loadImage(feed.mood.picList.get(8));
                    }

                    //set photoPager
                    showPhotoPager(feed.mood.picHDList);
                }
            }

            // Only the first reply with a usable "totalPage" sets the limit; an empty or missing
            // value leaves it 0 so a later reply can set it.
            if (totalPages == 0) {
                String totalPageText = JsonUtils.getString(jsonObject, "totalPage");
                if (!TextUtils.isEmpty(totalPageText))
                    totalPages = Integer.parseInt(totalPageText);
            }
            JSONArray commentArray = JsonUtils.getJSONArray(jsonObject, "commentList");
            // The page counter rises only when comments arrive, so an empty page leaves pageNo
            // pointing at the same page for the next pull-up.
            if (commentArray != null && commentArray.length() > 0) {
                ++pageNo;
                List<Rate> list = new ArrayList<Rate>();
                for (int i = 0; i < commentArray.length(); ++i) {
                    JSONObject json = JsonUtils.getJSONObject(commentArray, i);
                    if (json != null) {
                        Rate r = new Rate(json);
                        list.add(r);
                    }
                }
                // A pull-down reply replaces the list, while a later page is appended after what
                // is already shown.
                if (loadingMore) {
                    commentAdapter.append(list);
                } else {
                    commentAdapter.setList(list);
                }
            } else if (loadingMore) {
                Toast.makeText(EventDetailActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
            }

            // Ends the refreshing state whether or not comments came back.
            refreshList.reset();
        } else if ("commentFeed".equals(type)) {
            // The comment count is raised once per confirmed comment, in the same way as the like
            // count, and shared with MineEventsActivity.
            int commentNum = Integer.parseInt(feed.comments);
            ++commentNum;
            feed.comments = String.valueOf(commentNum);
            if (MineEventsActivity.instance != null)
                MineEventsActivity.instance.refreshCommentNum(feedId, commentNum);

            // The server id is written only when the reply carries one; without it the pending
            // entry stays in the map and the row keeps its "刚刚" time.
            String commentId = JsonUtils.getString(jsonObject, "id");
            if (!TextUtils.isEmpty(commentId)) {
                Rate rate = pendingComments.remove(requestParams);
                rate.rateId = commentId;
                commentAdapter.notifyDataSetChanged();
            }
        } else if ("deleteFeedComment".equals(type)) {
            // The removed id is taken from the original request, since the reply body is not read.
            String commentId = (String) requestParams.get("commentId");
            commentAdapter.delete(commentId);
            DialogUtils.cancelDialogProgress();
        }
    }

    /**
     * Does nothing for a null or empty list; otherwise sets a new image adapter and page listener
     * on each detail reply.
     */
    private void showPhotoPager(List<String> list) {
        if (list != null && list.size() > 0) {
            ImagePagerAdapter myAdapter = new ImagePagerAdapter(this, list);
            photoPager.setAdapter(myAdapter);
            photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int index) {
                    String text = (index + 1) + "/" + list.size();
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
    }

    /**
     * Always sent from a pull-down with pageNo 1, so loadingMore ends up false and the reply
     * replaces the comments.
     */
    private void requestFeedDetail() {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryFeedDetail");
        params.put("feedId", feedId);
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(pageNo));
        if (pageNo > 1)
            loadingMore = true;
        else
            loadingMore = false;
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Same paging fields as the detail request, but only comments come back; with pageNo 2 or more
     * the reply is appended.
     */
    private void requestFeedComments() {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryFeedComments");
        params.put("feedId", feedId);
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(pageNo));
        if (pageNo > 1)
            loadingMore = true;
        else
            loadingMore = false;
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Menu entry 0 replies, entry 1 deletes the comment, and any other entry just closes the
     * dialog.
     */
    private void showCommentMenu(final View view, final Rate rate, final int position) {
        AlertDialog.Builder alertDialog = DialogUtils.createAlertBuilder(this);
        alertDialog.setItems(R.array.array_comment, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    replyToComment(view, rate, position);
                } else if (which == 1) {
                    deleteComment(feed.feedId, rate.rateId);
                } else {
                    dialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Sends nothing when either id is empty, for example a just-sent comment whose server id has
     * not arrived; otherwise a progress dialog stays up until the reply or failure cancels it.
     */
    private void deleteComment(String feedId, String commentId) {
        if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(commentId)) {
            RequestParams params = new RequestParams();
            params.put("operationType", "deleteFeedComment");
            params.put("feedId", feedId);
            params.put("commentId", commentId);
            DialogUtils.launchDialogProgress(this);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    /**
     * The reply mode opens 100 ms after the tap, and the scroll to the tapped row runs 300 ms
     * after that, about 400 ms in all.
     */
    private void replyToComment(final View view, final Rate rate, final int position) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replyTarget = rate;
                onCommentClick(view);
                // Set after onCommentClick, because that method clears the hint.
                commentInput.setHint("回复 " + rate.userNick);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        commentList.smoothScrollToPosition(position);
                    }
                }, 300);
            }
        }, 100);
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        refreshList.reset();
        DialogUtils.cancelDialogProgress();
        String type = (String) requestParams.get("operationType");
        if ("commentFeed".equals(type)) {
            Rate rate = pendingComments.remove(requestParams);
            rate.rateTime = "失败";
            commentAdapter.notifyDataSetChanged();
        }
        Toast.makeText(EventDetailActivity.this, errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPullDownRefresh() {
        pageNo = 1;
        requestFeedDetail();
    }

    @Override
    public void onPullUpRefresh() {
        if (pageNo <= totalPages)
            requestFeedComments();
        else
            refreshList.reset();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The header row sits at position 0 and the wrapped adapter returns no item for it, so
        // tapping the header does nothing here.
        final Rate rate = (Rate) parent.getAdapter().getItem(position);
        if (rate != null) {
            CurrentUser user = AppApplication.getInstance().getCurrentUser();
            if (user != null) {
                if (user.nsId.equals(feed.mood.masterId)) {
                    showCommentMenu(view, rate, position);
                } else if (user.nsId.equals(rate.userId)) {
                    showCommentMenu(view, rate, position);
                } else {
                    replyToComment(view, rate, position);
                }
            } else {
                LoginRedirect.targetActivity = HomeWallActivity.class;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (emojiPanelPage.getVisibility() == View.VISIBLE) {
            emojiPanelPage.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_pager:
            case R.id.panel_view_page:
                emojiPanelPage.setVisibility(View.GONE);
                break;
            case R.id.avatar: {
                if (feed != null && feed.mood != null && feed.mood.masterId != null) {
                    emojiPanelPage.setVisibility(View.GONE);
                    Intent intent = new Intent(this, HomeWallActivity.class);
                    intent.putExtra("userId", feed.mood.masterId);
                    startActivity(intent);
                }
                break;
            }
            case R.id.image0: {
                openPhotoPreview(0);
            }
            break;
            case R.id.image1: {
                openPhotoPreview(1);
            }
            break;
            case R.id.image2: {
                openPhotoPreview(2);
            }
            break;
            case R.id.image3: {
                openPhotoPreview(3);
            }
            break;
            case R.id.image4: {
                openPhotoPreview(4);
            }
            break;
            case R.id.image5: {
                openPhotoPreview(5);
            }
            break;
            case R.id.image6: {
                openPhotoPreview(6);
            }
            break;
            case R.id.image7: {
                openPhotoPreview(7);
            }
            break;
            case R.id.image8: {
                openPhotoPreview(8);
            }
            break;
        }
    }

    /**
     * Passes a copy of the full-size list with the tapped index; it reads the loaded post, which a
     * visible picture slot implies.
     */
    private void openPhotoPreview(int position) {
        Intent intent = new Intent(this, PhotoMultiPreviewActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photolist", new ArrayList<String>(feed.mood.picHDList));
        startActivity(intent);
    }

    /**
     * Keeps keyboardOpen in step with the layout's keyboard reports; any state other than -3
     * counts as closed.
     */
    class KeyboardStateListener implements KeyboardLayout.OnKbdStateListener {
        @Override
        public void onKeyBoardStateChange(int stateCode) {
            // -3 is the state reported while the soft keyboard is shown
            keyboardOpen = -3 == stateCode;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        if (arg0 == 0) {
            spot0.setSelected(true);
            spot1.setSelected(false);
            spot2.setSelected(false);
            spot3.setSelected(false);
        } else if (arg0 == 1) {
            spot0.setSelected(false);
            spot1.setSelected(true);
            spot2.setSelected(false);
            spot3.setSelected(false);
        } else if (arg0 == 2) {
            spot0.setSelected(false);
            spot1.setSelected(false);
            spot2.setSelected(true);
            spot3.setSelected(false);
        } else if (arg0 == 3) {
            spot0.setSelected(false);
            spot1.setSelected(false);
            spot2.setSelected(false);
            spot3.setSelected(true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setEmojiPanelVisible(false);
        }
    }

    /**
     * A touch-down while the emoji panel or keyboard is open closes both, leaves reply mode and
     * restores the main bar. Returning true consumes that touch, so the list neither scrolls nor
     * fires an item click for it.
     */
    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isEmojiPanelVisible() || keyboardOpen) {
                    hideInputPanels();
                    replyTarget = null;
                    restoreMainPanel();
                    KeyboardUtils.hideKeyboard(EventDetailActivity.this);
                    keyboardOpen = false;
                    return true;
                }
            }
            return false;
        }
    };
}
