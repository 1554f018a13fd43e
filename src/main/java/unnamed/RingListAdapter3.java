/*
 * Binds a list of RingModel entries into rows showing a cover, time, counts, formatted comment
 * text and four action buttons, and handles those buttons' clicks. On every bind each button gets
 * the row's RingModel as its tag, so onClick reads the model back from the clicked view and
 * switches on the view id. Comment, like and order need a current user and otherwise open
 * LoginActivity; like posts a praise request with this adapter as callback. When that request
 * finishes, requestFinished raises the matching model's count and redraws the list, and a failure
 * shows a toast. The shared share dialog gets activity results only when the host calls
 * onActivityResult, and onVideoAction tracks a single current video.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.RingDetailActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.SquareImageView;

import java.util.List;

import org.json.JSONObject;

public class RingListAdapter3 extends BaseAdapter implements View.OnClickListener,
        JsonRequestCallback, ProgressVideoView.OnVideoActionListener {
    /**
     * Held by reference, not copied: append adds to the caller's list and setList swaps it.
     * getCount treats null as empty, but getItem, getView and updatePraise index or iterate it
     * directly.
     */
    private List<RingModel> ringList;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Last video that reported state 0 through onVideoAction, kept so it can be stopped when
     * another video reports state 0.
     */
    private ProgressVideoView currentVideo;

    /**
     * Built once per adapter and reused for every share click, so its content and share params are
     * set again before each show.
     */
    private SocialShareDialog shareDialog;

    public RingListAdapter3(Context context, List<RingModel> data) {
        this.context = context;
        ringList = data;
        inflater = LayoutInflater.from(context);

        shareDialog = new SocialShareDialog(this.context);

    }

    /**
     * 获取列表内容信息
     */
    public List<RingModel> getList() {
        return ringList;
    }

    /**
     * 设置列表内容信息
     */
    public void setList(List<RingModel> list) {
        ringList = list;
        notifyDataSetChanged();
    }

    /**
     * 追加列表列表内容
     */
    public void append(List<RingModel> list) {
        // Adds to the current list in place, so the list given earlier must be non-null and
        // modifiable.
        ringList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view asks for no item.
        return ringList == null ? 0 : ringList.size();
    }

    @Override
    public Object getItem(int position) {
        return ringList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot and not the ring when the list changes.
        return position;
    }

    // Increments the praise count of the first ring with this id that has a praise count.
    private void updatePraise(String requestRingId) {
        if (!TextUtils.isEmpty(requestRingId)) {
            for (RingModel ring : ringList) {
                if (!requestRingId.equals(ring.ringId) || TextUtils.isEmpty(ring.ringPraise)) {
                    continue;
                }
                // For example, ringPraise "12" becomes "13" and isPraised becomes "yes", so
                // getView selects the like text and a later like click sends nothing, since only
                // "no" sends a request.
                int praiseNums = Integer.parseInt(ring.ringPraise);
                ring.ringPraise = String.valueOf((praiseNums + 1));
                ring.isPraised = "yes";
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * One holder per inflated row, stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private class RingViewHolder {
        SquareImageView cover;
        TextView time;
        TextView counts;
        TextView resume;

        TextView comment;
        TextView like;
        TextView share;
        TextView order;

        View btnComment;
        View btnLike;
        View btnShare;
        View btnOrder;

        ProgressVideoView video;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingViewHolder holder = null;
        if (convertView != null) {
            holder = (RingViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_ring, null);
            holder = new RingViewHolder();
            holder.cover = (SquareImageView) convertView.findViewById(R.id.cover);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.counts = (TextView) convertView.findViewById(R.id.counts);
            holder.resume = (TextView) convertView.findViewById(R.id.resume);

            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.like = (TextView) convertView.findViewById(R.id.like);
            holder.share = (TextView) convertView.findViewById(R.id.share);
            holder.order = (TextView) convertView.findViewById(R.id.order);

            holder.btnComment = convertView.findViewById(R.id.btn_comment);
            // Listeners are set once at inflation; which ring a click belongs to comes only from
            // the tags set on every bind below.
            holder.btnComment.setOnClickListener(this);

            holder.btnLike = convertView.findViewById(R.id.btn_like);
            holder.btnLike.setOnClickListener(this);

            holder.btnShare = convertView.findViewById(R.id.btn_share);
            holder.btnShare.setOnClickListener(this);

            holder.btnOrder = convertView.findViewById(R.id.btn_order);
            holder.btnOrder.setOnClickListener(this);

            convertView.setTag(holder);
        }

        // Every holder view is rebound here on each call, including recycled rows, so no value
        // from an earlier ring survives.
        RingModel ring = ringList.get(position);

        holder.cover.loadImage(ring.ringCover);
        holder.time.setText(ring.ringGeneratorTime);
        holder.counts.setText(ring.alarms);
        // The dimension comes back in pixels and is cut to an int, then passed to the formatter as
        // the maximum emoticon height for the comment text.
        int maxEmotionHeight = (int) context.getResources().getDimension(
                R.dimen.smily_column_width_max);
        holder.resume.setText(FaceFormatter.getFormatText(ring.ringComment, maxEmotionHeight));
        holder.btnComment.setTag(ring);
        holder.btnLike.setTag(ring);
        holder.btnShare.setTag(ring);
        holder.btnOrder.setTag(ring);

        holder.comment.setText(ring.ringCommentCount);
        holder.like.setText(ring.ringPraise);

        // Selected only when isPraised equals "yes" ignoring case; null, empty or any other value
        // shows it unselected.
        if (TextUtils.isEmpty(ring.isPraised) || !ring.isPraised.equalsIgnoreCase("yes")) {
            holder.like.setSelected(false);
        } else {
            holder.like.setSelected(true);
        }

        return convertView;
    }


    @Override
    public void onClick(View arg0) {
        // Only the four buttons carry a ring tag; a view without one returns here.
        RingModel ring = (RingModel) arg0.getTag();
        if (ring == null) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.btn_comment:
                if (AppApplication.getInstance().getCurrentUser() != null) {
                    Intent intent = new Intent(context, RingDetailActivity.class);
                    intent.putExtra("ringId", ring.ringId);
                    context.startActivity(intent);
                } else {
                    // Stores RingDetailActivity in the static field before opening login; no other
                    // branch sets it.
                    KeyboardUtils2.loginTargetClass = RingDetailActivity.class;
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;

            case R.id.btn_like:
                if (AppApplication.getInstance().getCurrentUser() != null) {
                    // A request goes out only when isPraised equals "no" ignoring case, so null,
                    // empty or "yes" send nothing.
                    if (!TextUtils.isEmpty(ring.isPraised)) {
                        if (ring.isPraised.equalsIgnoreCase("no")) {
                            RequestParams params = new RequestParams();
                            params.put("operationType", "praiseRing");
                            params.put("ringId", ring.ringId);
                            // The adapter is the callback; requestFinished and requestFailed tell
                            // this request apart by its operationType parameter.
                            RequestManager.getInstance().requestPost(params, this);

                        }
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;

            case R.id.btn_share:
                RingModel item = (RingModel) arg0.getTag();
                SocialShareManager.get().initShareUrl(null, item.ringId, item.ringUrl,
                        item.ringCover);
                // The dialog is shown only if the social list is already non-empty; reuqestAsync
                // is called afterwards in either case.
                if (SocialShareManager.get().getSocialList().size() != 0) {
                    shareDialog.setSocialContent(SocialShareManager.get().getSocialList());
                    shareDialog.setShareParams(item.ringId, item.ringGeneratorUserId);
                    shareDialog.show();

                    Analytics.onEvent(context, "ns_e_socialshare", "privatehome_ring");
                }

                SocialShareManager.get().reuqestAsync();
                break;

            case R.id.btn_order:
                // The event is logged before the login check, so taps from logged-out users are
                // counted too.
                Analytics.onEvent(context, "ns_e_order_homepage", "ringId:" + ring.ringId);

                if (AppApplication.getInstance().getCurrentUser() != null) {
                    Intent intentParam = new Intent();
                    intentParam.putExtra("flag", "order");
                    intentParam.putExtra("instanceId", "");
                    intentParam.putExtra("ringId", ring.ringId);

                    OrderRingDialog orderDialog = new OrderRingDialog(context, intentParam);
                    orderDialog.show();
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onVideoAction(ProgressVideoView progressVideoView, int state) {
        // Only state 0 is handled: the previous video is stopped if it is still playing, then
        // replaced as current.
        if (state == 0) {
            if (currentVideo != null && currentVideo.isPlaying()) {
                currentVideo.stop();
            }
            currentVideo = progressVideoView;
        }
    }

    @Override
    public void requestFinished(RequestParams mParams, JSONObject jsonData) {
        // The progress dialog is cancelled for every finished request, not only praise requests.
        DialogUtils.cancelDialogProgress();
        if (mParams.getUrlParams().get("operationType").equals("praiseRing")) {
            // The ring id is read from the sent params, not from the response, so the local count
            // rises by exactly one.
            String requestRingId = (String) mParams.get("ringId");
            updatePraise(requestRingId);
            Toast.makeText(context, "已赞", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void requestFailed(RequestParams mParams, String result) {
        // As on success, the progress dialog is cancelled for every failed request.
        DialogUtils.cancelDialogProgress();
        if (mParams.getUrlParams().get("operationType").equals("praiseRing")) {
            DialogUtils.showShortToast(context, "你已经赞过了，不能重复点赞哦！");
        }
    }
}
