/*
 * Renders published rings as rows with two colored summary lines, comment and play counts, a
 * cover, the creation time, a process button and a share panel. getView binds a recycled
 * ViewHolder, computes span ranges for the summaries, and decides per row whether the done button
 * and the share panel appear. The button and share views carry the row's PublishModel as their
 * tag. The adapter itself is the click listener for those views, so onClick reads that tag to open
 * the ring-handling screen or to share the ring link; avatar taps go to an optional
 * AvatarVideListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.activity.RingsDealActivity;
import com.belvara.nvshen.model.PublishModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PublishAdapter extends BaseAdapter implements View.OnClickListener {

    private List<PublishModel> publishes;
    private Context context;

    private int lineColor;
    private int commonColor;

    /**
     * Set only by the three-argument constructor; the avatar click handler checks it for null
     * before calling it.
     */
    AvatarVideListener avatarListener;

    public PublishAdapter(Context context, List<PublishModel> publishes){
        this.context = context;
        this.publishes = publishes;

        lineColor = context.getResources().getColor(R.color.color_login_line);
        commonColor = context.getResources().getColor(R.color.color_common);
    }

    public PublishAdapter(Context context, List<PublishModel> publishes,AvatarVideListener listener){
        this.context = context;
        this.publishes = publishes;

        lineColor = context.getResources().getColor(R.color.color_login_line);
        commonColor = context.getResources().getColor(R.color.color_common);
        avatarListener = listener;
    }

    public void setPublishModelList(List<PublishModel> publishes){
        this.publishes = publishes;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the list currently held, so the caller's list grows too and must support
     * addAll.
     */
    public void append(List<PublishModel> publishes){
        this.publishes.addAll(publishes);
        notifyDataSetChanged();
    }

    /**
     * Stops at the first ring with a matching id, and notifies even when nothing was removed.
     */
    public void delete(String ringId){
        PublishModel model;
        for(int i = 0; i < publishes.size(); i++){
            model = publishes.get(i);
            if(ringId.equals(model.ring.ringId)){
                publishes.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return publishes.size();
    }

    @Override
    public Object getItem(int position) {
        return publishes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_release, null);
            holder.orderText = (TextView) convertView.findViewById(R.id.text0);
            holder.versionText = (TextView) convertView.findViewById(R.id.text1);
            holder.commentCount = (TextView) convertView.findViewById(R.id.comment);
            holder.playCount = (TextView) convertView.findViewById(R.id.play);
            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.pubTime = (TextView) convertView.findViewById(R.id.pub_time);
            holder.doneButton = (Button) convertView.findViewById(R.id.done);
            // One adapter instance handles clicks for the button and share views of every row,
            // telling them apart by view id in onClick.
            holder.doneButton.setOnClickListener(this);

            holder.sharePanel = convertView.findViewById(R.id.panel_share);
            holder.shareWeibo = (TextView) convertView.findViewById(R.id.share_weibo);
            holder.shareQq = (TextView) convertView.findViewById(R.id.share_qq);
            holder.shareWechat = (TextView) convertView.findViewById(R.id.share_wechat);
            holder.shareFriend = (TextView) convertView.findViewById(R.id.share_friend);
            holder.shareWeibo.setOnClickListener(this);
            holder.shareQq.setOnClickListener(this);
            holder.shareWechat.setOnClickListener(this);
            holder.shareFriend.setOnClickListener(this);

            // Replaced on every bind by the row-specific listener set further down.
            holder.avatar.setOnClickListener(this);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Hidden first on every bind because rows are recycled. It is shown again only when the
        // time check below passes, so a panel left open by a previous row never carries over.
        holder.sharePanel.setVisibility(View.GONE);

        final PublishModel model = publishes.get(position);
        if(model != null) {

            String orderSummary = model.ringOrderCount+"人定制,"+model.ringOrderWaitCount+"笔待处理";
            String versionSummary = model.ring.ringVersion+"已赚取"+model.ringAmout+"神币";

            // Span boundaries for orderSummary, whose fixed pieces are "人定制," and "笔待处理" (4 chars
            // each). Example: ringOrderCount "3" and ringOrderWaitCount "12" give "3人定制,12笔待处理"
            // (length 11) with spans [0,1) common, [1,5) line, [5,7) common and [7,11) line.
            int sstart = 0,send = model.ringOrderCount.length();
            int s = send;
            int e = model.ringOrderCount.length()+4;

            int s1 = model.ringOrderCount.length()+4;
            int e1 = model.ringOrderCount.length()+4+model.ringOrderWaitCount.length();

            int s2 = orderSummary.length()-4;
            int e2 = orderSummary.length();
            setColoredText(holder.orderText,orderSummary, new ColorSpanRange(commonColor,sstart,send),
                    new ColorSpanRange(lineColor,s,e),
                    new ColorSpanRange(commonColor,s1,e1),
                    new ColorSpanRange(lineColor,s2,e2));

            // Same scheme for versionSummary, with the pieces "已赚取" (3 chars) and "神币" (2 chars).
            // Example: ringVersion "V1" and ringAmout "50" give "V1已赚取50神币" (length 9) with spans
            // [0,2), [2,5), [5,7) and [7,9).
            sstart = 0;
            send = model.ring.ringVersion.length();
            s = model.ring.ringVersion.length();
            e = model.ring.ringVersion.length() + 3;

            s1 = model.ring.ringVersion.length() + 3;
            e1 = model.ring.ringVersion.length() + 3 + model.ringAmout.length();

            s2 = versionSummary.length()-2;
            e2 = versionSummary.length();
            setColoredText(holder.versionText, versionSummary, new ColorSpanRange(commonColor,sstart,send),
                    new ColorSpanRange(lineColor,s,e),
                    new ColorSpanRange(commonColor,s1,e1),
                    new ColorSpanRange(lineColor,s2,e2));
            holder.commentCount.setText(model.ringCommentCount);
            holder.playCount.setText(model.ring.alarms);
            holder.avatar.loadImage(model.ring.ringCover);

            // Captured in a final local so the anonymous listener keeps this row's ring; each bind
            // installs a fresh listener, so a rebound row reports its new ring.
            final RingModel ringModel = model.ring;
            //头像点击
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (avatarListener != null) {
                        avatarListener.onImageAvatarVide(view,ringModel);
                    }
                }
            });
            holder.pubTime.setText(model.ringCreateTime);
            // onClick reads this tag to know which row's button was pressed.
            holder.doneButton.setTag(model);
            if("0".equals(model.processStatus)){
                holder.doneButton.setVisibility(View.GONE);
            }else if("1".equals(model.processStatus)){
                holder.doneButton.setVisibility(View.VISIBLE);
            }

            // The share panel is considered only for rings whose ringVersionCode isn't "2" and
            // that have a creation time. A time that fails to parse prints the exception and
            // leaves date null, so the panel stays hidden.
            if(!"2".equals(model.ring.ringVersionCode)
                    && !TextUtils.isEmpty(model.ringCreateTime)){
                SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = format.parse(model.ringCreateTime);
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
                if(date != null) {
                    long dateTime = date.getTime();
                    long time = System.currentTimeMillis();
                    // share panel only within ten minutes of publishing
                    if(time-dateTime <= (2*300*1000)){
                        holder.sharePanel.setVisibility(View.VISIBLE);
                        // Tags are set only when the panel is shown, because the share views can
                        // only be clicked while it is visible.
                        holder.shareWeibo.setTag(model);
                        holder.shareQq.setTag(model);
                        holder.shareWechat.setTag(model);
                        holder.shareFriend.setTag(model);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Does nothing when text is empty or no ranges are given. Otherwise each range colors [start,
     * end), and any range outside the text makes setSpan throw.
     */
    private void setColoredText(TextView tv, String text, ColorSpanRange... colorSpanRanges) {
        if (TextUtils.isEmpty(text) || colorSpanRanges.length <= 0) {
            return;
        }
        SpannableString sstr = new SpannableString(text);
        for (int i = 0; i < colorSpanRanges.length; ++i) {
            ColorSpanRange span = colorSpanRanges[i];
            sstr.setSpan(new ForegroundColorSpan(span.color), span.start, span.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(sstr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done:
                PublishModel model = (PublishModel)v.getTag();
                // Passes the ring's creation time as the screen title and its id so the opened
                // screen knows which ring to handle.
                Intent intent = new Intent(context, RingsDealActivity.class);
                intent.putExtra("title", model.ringCreateTime);
                intent.putExtra("ringId",model.ring.ringId);
                context.startActivity(intent);
                break;
            case R.id.share_weibo: {
                model = (PublishModel)v.getTag();
                // Each share branch builds the same link by appending the ring id to a fixed path.
                // This branch and the next send the comment followed by the link as text, along
                // with the link and cover.
                String ringId = model.ring.ringId;
                String url = "http://m.ringshare.example/share/r/" + ringId;
                ShareManager.getInstance().shareToWeibo((Activity) context
                        ,
                        model.ring.ringComment + " " + url, //comment
                        url,
                        model.ring.ringCover, //ringCover
                        null,
                        "");
            }
                break;
            case R.id.share_qq: {
                model = (PublishModel)v.getTag();
                String ringId = model.ring.ringId;
                String url = "http://m.ringshare.example/share/r/" + ringId;
                ShareManager.getInstance().shareToQQZone((Activity) context
                        ,
                        model.ring.ringComment + " " + url,
                        url,
                        model.ring.ringCover, //ringCover
                        null,
                        "");
            }
                break;
            // Unlike the other three branches, this one sends the ring comment without the link
            // appended to it.
            case R.id.share_wechat: {
                model = (PublishModel)v.getTag();
                String ringId = model.ring.ringId;
                String url = "http://m.ringshare.example/share/r/" + ringId;
                ShareManager.getInstance().shareToWechat((Activity) context
                        ,
                        model.ring.ringComment, //comment
                        url,
                        model.ring.ringCover); //ringCover
            }
                break;
            case R.id.share_friend: {
                model = (PublishModel)v.getTag();
                String ringId = model.ring.ringId;
                String url = "http://m.ringshare.example/share/r/" + ringId;
                ShareManager.getInstance().shareToWechatFriend((Activity) context
                        ,
                        model.ring.ringComment + " " + url, //comment
                        url,
                        model.ring.ringCover); //ringCover
            }
                break;
        }

    }

    /**
     * A color plus a half-open [start, end) character range, consumed by setColoredText.
     */
    private class ColorSpanRange {
        private int color;
        private int start;
        private int end;

        private ColorSpanRange(int color, int start, int end) {
            this.color = color;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder{
        private TextView orderText;
        private TextView versionText;
        private TextView commentCount;
        private TextView playCount;
        private ImageViewEx avatar;
        private TextView pubTime;
        private Button doneButton;

        private View sharePanel;
        private TextView shareWeibo;
        private TextView shareQq;
        private TextView shareWechat;
        private TextView shareFriend;
    }

    /**
     * Implemented by the owner to react to a tap on a row's cover; it receives the tapped view and
     * the row's ring.
     */
    public interface AvatarVideListener{
        void onImageAvatarVide(View view,RingModel ringModel);
    }
}
