/*
 * Lists shareable rings, each row with a cover image and three share panels. Clicking a panel
 * finds the ring's social share entry for that panel's channel number and passes it to
 * ShareManager, together with this adapter as the listener and the ring id. When a share reports
 * success, the adapter posts a "missionShareComplete" request with itself as the JSON callback.
 * The response can carry a completed mission and a new balance, which update the stored current
 * user and, when it is open, the money exchange screen's balance text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.MissionModel;
import com.belvara.nvshen.model.ShareRingModel;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

import org.json.JSONObject;

public class ShareRingAdapter extends BaseAdapter implements View.OnClickListener, JsonRequestCallback,
        ShareManager.ShareListener {

    /**
     * Used to inflate rows and cast to Activity when sharing, so it must be an Activity.
     */
    private Context context;
    private List<ShareRingModel> shareRings;

    public ShareRingAdapter(Context context, List<ShareRingModel> shareRings) {
        this.context = context;
        this.shareRings = shareRings;
    }

    public void setList(List<ShareRingModel> shareRings) {
        this.shareRings = shareRings;
        notifyDataSetChanged();
    }

    public List<ShareRingModel> getList() {
        return this.shareRings;
    }

    public void append(List<ShareRingModel> shareRings) {
        this.shareRings.addAll(shareRings);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shareRings.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of an exception; a negative position
        // still reaches get and throws.
        if (position < shareRings.size()) {
            return shareRings.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareRingViewHolder holder = null;
        // Panel click listeners are attached once, at inflation; only the panel tags are renewed
        // on each bind, so a recycled row's panels point at the ring it now shows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_share_ring, null);
            holder = new ShareRingViewHolder();
            holder.image = (ImageViewEx) convertView.findViewById(R.id.img);
            holder.weiboPanel = convertView.findViewById(R.id.panel_weibo);
            holder.qzonePanel = convertView.findViewById(R.id.panel_qzone);
            holder.friendPanel = convertView.findViewById(R.id.panel_friend);
            holder.weiboPanel.setOnClickListener(this);
            holder.qzonePanel.setOnClickListener(this);
            holder.friendPanel.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ShareRingViewHolder) convertView.getTag();
        }
        ShareRingModel shareRing = shareRings.get(position);
        if (shareRing != null) {
            holder.image.loadImage(shareRing.ring.ringCover);
            holder.weiboPanel.setTag(shareRing);
            holder.qzonePanel.setTag(shareRing);
            holder.friendPanel.setTag(shareRing);
        }
        return convertView;
    }

    /**
     * Compares the decimal text of channel with the model's channel string, so 4 matches "4" but
     * not "04" or " 4". The first match is returned; a null or empty list, or no match, gives
     * null.
     */
    private SocialShareModel findSocialShare(int channel, List<SocialShareModel> socialShareList) {
        if (socialShareList != null && socialShareList.size() > 0) {
            for (SocialShareModel shareModel : socialShareList) {
                if (String.valueOf(channel).equals(shareModel.channel)) {
                    return shareModel;
                }
            }
        }
        return null;
    }

    /**
     * The answer arrives later in requestFinished or requestFailed, since this adapter is the
     * callback.
     */
    private void reportShareComplete(String channel, String ringId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("operationType", "missionShareComplete");
        requestParams.put("channel", channel);
        requestParams.put("ringId", ringId);
        RequestManager.getInstance().requestPost(requestParams, this);
    }

    @Override
    public void onShareStatus(String channel, String ringId, boolean isSuccess) {
        // Only successful shares are reported; a failed share produces no request.
        if (isSuccess) {
            reportShareComplete(channel, ringId);
        }
    }

    @Override
    public void onClick(View v) {
        ShareRingModel shareRingModel = (ShareRingModel) v.getTag();
        // Rings with no share entries are ignored, and a panel whose channel has no matching entry
        // does nothing.
        if (shareRingModel != null && shareRingModel.socialShareList != null
                && shareRingModel.socialShareList.size() > 0) {
            if (v.getId() == R.id.panel_weibo) {
                // channel 0: Weibo
                SocialShareModel weiboShare = findSocialShare(0,
                        shareRingModel.socialShareList);
                if (weiboShare != null) {
                    ShareManager.getInstance().shareToWeibo((Activity) context,
                            weiboShare.content, weiboShare.link,
                            weiboShare.imgUrl, ShareRingAdapter.this, shareRingModel.ring.ringId);
                }
            } else if (v.getId() == R.id.panel_qzone) {
                // channel 4: QZone
                SocialShareModel qzoneShare = findSocialShare(4,
                        shareRingModel.socialShareList);
                if (qzoneShare != null) {
                    ShareManager.getInstance().shareToQQZone((Activity) context,
                            qzoneShare.content, qzoneShare.link,
                            qzoneShare.imgUrl, ShareRingAdapter.this, shareRingModel.ring.ringId);
                }
            } else if (v.getId() == R.id.panel_friend) {
                // channel 2: WeChat friend
                SocialShareModel wechatShare = findSocialShare(2,
                        shareRingModel.socialShareList);
                if (wechatShare != null) {
                    ShareManager.getInstance().shareVideoToWechatFriendWithResp((Activity) context,
                            wechatShare, ShareRingAdapter.this, shareRingModel.ring.ringId);
                }
            }
        }
    }

    @Override
    public void requestFinished(RequestParams param, JSONObject jsonObject) {
        // The progress dialog is dismissed on both the success and the failure path.
        DialogUtils.cancelDialogProgress();
        JSONObject missionJson = JsonUtils.getJSONObject(jsonObject, "mission");
        String balance = JsonUtils.getString(jsonObject, "balance");
        // The balance is applied only inside this branch, so a response with a balance but no
        // mission object leaves the user unchanged.
        if (missionJson != null) {
            MissionModel missionModel = new MissionModel(missionJson);
            // The completion dialog appears only when the mission's nb text is non-empty.
            if (!TextUtils.isEmpty(missionModel.nb)) {
                DialogUtils.showMissionCompletedDialog(context, "分享成功", missionModel.nb);
            }
            if (!TextUtils.isEmpty(balance)) {
                // The new balance is written to the current user and saved back through setUser so
                // later reads see it.
                CurrentUser currentUser = AppApplication.getInstance().getCurrentUser();
                currentUser.nb = balance;
                AppApplication.getInstance().setUser(currentUser);
                // The static instance is checked first because the money exchange screen may not
                // be open.
                if (MoneyExchangeActivity.instance != null && MoneyExchangeActivity.instance.moneyText != null) {
                    MoneyExchangeActivity.instance.moneyText.setText(balance);
                }
            }
        }
    }

    @Override
    public void requestFailed(RequestParams param, String errorStr) {
        DialogUtils.cancelDialogProgress();
    }

    private class ShareRingViewHolder {
        ImageViewEx image;
        View weiboPanel;
        View qzonePanel;
        View friendPanel;
    }

}
