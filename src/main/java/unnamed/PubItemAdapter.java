/*
 * Shows published ring items, one row per model, with a cover image, upload time, type label,
 * optional price and a colored summary line. getView picks a binder by the ring's ringVersionNeo
 * code ("pt", "dz", "sm" or "df"), and each binder fills the label, price and content views of a
 * recycled ViewHolder. The dz, sm and df binders build a sentence and pass it to setColoredText
 * with ColorSpanRange index pairs that alternate between the line color and black. Avatar taps go
 * to the AvatarVideListener given at construction, and the list can be replaced, extended, or have
 * one ring removed by id.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class PubItemAdapter extends BaseAdapter {

    private List<PubItem2Model> pubItems;
    private Context context;

    /**
     * Resolved once in the constructor and reused for the spans of every row.
     */
    private int lineColor;
    private int blackColor;

    /**
     * Only the three-argument constructor sets this, and the avatar click handler calls it on each
     * tap.
     */
    AvatarVideListener avatarListener;

    public PubItemAdapter(Context context, List<PubItem2Model> pubItems){
        this.context = context;
        this.pubItems = pubItems;

        lineColor = context.getResources().getColor(R.color.color_login_line);
        blackColor = context.getResources().getColor(R.color.color_black);
    }

    public PubItemAdapter(Context context, List<PubItem2Model> pubItems,AvatarVideListener listener){
        this.context = context;
        this.pubItems = pubItems;

        lineColor = context.getResources().getColor(R.color.color_login_line);
        blackColor = context.getResources().getColor(R.color.color_black);
        avatarListener = listener;
    }

    public void setPubItem2ModelList(List<PubItem2Model> pubItems){
        this.pubItems = pubItems;
        notifyDataSetChanged();
    }

    /**
     * Adds to the list currently held rather than copying it, so that list must support addAll,
     * and the caller's list object grows as well.
     */
    public void append(List<PubItem2Model> pubItems){
        this.pubItems.addAll(pubItems);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose ring id matches, then stops; the redraw is requested even
     * when no item matched.
     */
    public void delete(String ringId){
        PubItem2Model model;
        for(int i = 0; i < pubItems.size(); i++){
            model = pubItems.get(i);
            if(ringId.equals(model.ring.ringId)){
                pubItems.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pubItems.size();
    }

    @Override
    public Object getItem(int position) {
        return pubItems.get(position);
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
            convertView = View.inflate(context, R.layout.item_release2, null);
            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.ringType = (TextView) convertView.findViewById(R.id.ring_type);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.pubTime = (TextView) convertView.findViewById(R.id.pub_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final PubItem2Model model = pubItems.get(position);
        if(model != null) {
            holder.avatar.loadImage(model.ring.ringCover);
            holder.pubTime.setText(model.uploadTime);
            // Reset on every bind because rows are recycled: each binder makes the content visible
            // only when it has text for it, so a row without text never shows the previous row's
            // sentence.
            holder.content.setVisibility(View.INVISIBLE);

            // Codes other than these four run no binder.
            if("pt".equals(model.ring.ringVersionNeo)){
                bindPtItem(holder, model);
            }else if("dz".equals(model.ring.ringVersionNeo)){
                bindDzItem(holder, model);
            }else if("sm".equals(model.ring.ringVersionNeo)){
                bindSmItem(holder, model);
            }else if("df".equals(model.ring.ringVersionNeo)){
                bindDfItem(holder, model);
            }


            //头像点击
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    avatarListener.onImageAvatarVide(view,model.ring);
                }
            });

        }

        return convertView;
    }


    /**
     * Plain rings never show a price. When pt data exists, its reviewStatus picks the content
     * text: "40" shows the wakeupNo count, the other listed codes show fixed status labels, and
     * any unknown code hides the content again.
     */
    private void bindPtItem(ViewHolder holder, PubItem2Model model){
        holder.ringType.setText("普通铃音");
        holder.price.setVisibility(View.GONE);
        // Without pt data only the type label and price are set, and content stays invisible.
        if(model.pt != null){
            holder.content.setVisibility(View.VISIBLE);
            if("40".equals(model.pt.reviewStatus)) {
                holder.content.setText("已叫醒 " + model.pt.wakeupNo + " 人");
            }else if("60".equals(model.pt.reviewStatus)){
                holder.content.setText("审核中...");
            }else if("50".equals(model.pt.reviewStatus)){
                holder.content.setText("已过期");
            }else if("70".equals(model.pt.reviewStatus)){
                holder.content.setText("视频违规");
            }else if("71".equals(model.pt.reviewStatus)){
                holder.content.setText("审核不通过");
            }else if("80".equals(model.pt.reviewStatus)){
                holder.content.setText("视频下架");
            }else if("81".equals(model.pt.reviewStatus)){
                holder.content.setText("订购限额已满");
            }else{
                holder.content.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Custom rings show the price as "( nb 神币)" only when nb is non-empty, and the content reads
     * "为" + who + "定制" with who in black. Example: who "Amy" gives "为Amy定制" (6 chars) with spans
     * [0,1) line color, [1,4) black and [4,6) line color.
     */
    private void bindDzItem(ViewHolder holder, PubItem2Model model){
        holder.ringType.setText("定制铃音");
        if(model.dz != null){
            if(TextUtils.isEmpty(model.dz.nb)){
                holder.price.setVisibility(View.GONE);
            }else{
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText("( "+model.dz.nb+" 神币)");
            }

            String contentString = "为"+model.dz.who+"定制";
            int sstart = 0, send = 1;
            int s = send;
            int e = s + model.dz.who.length();
            int e1 = e + 2;
            holder.content.setVisibility(View.VISIBLE);
            setColoredText(holder.content, contentString,
                    new ColorSpanRange(lineColor, sstart, send),
                    new ColorSpanRange(blackColor, s, e),
                    new ColorSpanRange(lineColor, e, e1));
        }
    }

    /**
     * Price is handled as for custom rings. Content is written only when howMany isn't "0";
     * otherwise it stays hidden from getView. For who "Bo" and howMany "12", the text "发给Bo等12人"
     * has 8 chars and gets spans [0,2) line, [2,4) black, [4,5) line, [5,7) black and [7,8) line.
     */
    private void bindSmItem(ViewHolder holder, PubItem2Model model){
        holder.ringType.setText("私密铃音");
        if(model.sm != null){
            if(TextUtils.isEmpty(model.sm.nb)){
                holder.price.setVisibility(View.GONE);
            }else{
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText("( "+model.sm.nb+" 神币)");
            }

            if(!"0".equals(model.sm.howMany)) {
                String contentString = "发给" + model.sm.who + "等" + model.sm.howMany + "人";
                int sstart = 0, send = 2;
                int s = send;
                int e = s + model.sm.who.length();
                int send1 = e + 1;
                int e1 = send1 + model.sm.howMany.length();
                int s1 = e1 + 1;
                holder.content.setVisibility(View.VISIBLE);
                setColoredText(holder.content, contentString,
                        new ColorSpanRange(lineColor, sstart, send),
                        new ColorSpanRange(blackColor, s, e),
                        new ColorSpanRange(lineColor, e, send1),
                        new ColorSpanRange(blackColor, send1, e1),
                        new ColorSpanRange(lineColor, e1, s1));
            }
        }
    }

    /**
     * Price is always hidden here. The span layout matches bindDzItem, with the two-character
     * suffix "录制" ending at who.length() + 3.
     */
    private void bindDfItem(ViewHolder holder, PubItem2Model model){
        holder.ringType.setText("叫 ta 起床");
        if(model.df != null){
            holder.price.setVisibility(View.GONE);
            String contentString = "为"+model.df.who+"录制";
            int sstart = 0, send = 1;
            int s = send;
            int e = s + model.df.who.length();
            int e1 = e + 2;
            holder.content.setVisibility(View.VISIBLE);
            setColoredText(holder.content, contentString,
                    new ColorSpanRange(lineColor, sstart, send),
                    new ColorSpanRange(blackColor, s, e),
                    new ColorSpanRange(lineColor, e, e1));
        }
    }


    /**
     * Leaves the view untouched when text is empty or no ranges are given. Each range colors
     * [start, end), and every range must fit inside the text because setSpan throws otherwise;
     * this is why callers derive each end from the lengths of the pieces they joined.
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

    /**
     * Holds one color and a half-open character range for setColoredText.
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
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder{
        private ImageViewEx avatar;

        private TextView ringType;//铃音类型
        private TextView content;//内容
        private TextView price;//价格

        private TextView pubTime;


    }

    /**
     * Implemented by the owner to handle a tap on a row's cover image; it receives the tapped view
     * and that row's ring.
     */
    public interface AvatarVideListener{
        void onImageAvatarVide(View view,RingModel ringModel);
    }
}
