/*
 * Shows RecordModel orders as rows with the buyer's avatar, level and nick, the order number,
 * time, content and price, plus a deal button. getView picks the button text, background,
 * clickability and colors from three status strings, "10", "40" and "1", and tags the button with
 * the row's record. onClick reads that record and uses the same status values to call
 * NearByActivity.muchSendRing for "10" or hand the record to RingsDealActivity.instance.showView
 * for "40". Button padding is computed once in the constructor from screen density.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.NearByActivity;
import com.belvara.nvshen.activity.RingsDealActivity;
import com.belvara.nvshen.model.RecordModel;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.UserLevel;

import java.util.List;

public class RingsDealAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<RecordModel> recordList;

    private int horizontalPadding;
    private int verticalPadding;

    public RingsDealAdapter(Context context, List<RecordModel> data) {
        this.context = context;
        recordList = data;
        // Converts 35 by 8 dp to pixels, cut to int: at density 2.0 this is 70 by 16, at 1.5 it is
        // 52 by 12.
        horizontalPadding = (int) (context.getResources().getDisplayMetrics().density * 35);
        verticalPadding = (int) (context.getResources().getDisplayMetrics().density * 8);
    }

    public void setList(List<RecordModel> list) {
        recordList = list;
        notifyDataSetChanged();
    }

    public List<RecordModel> getList() {
        return recordList;
    }

    /**
     * Adds to the current list in place, so that list must be non-null and modifiable.
     */
    public void append(List<RecordModel> list) {
        recordList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No null check here, so the list given must be non-null.
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class RingsDealViewHolder {
        ImageViewEx avatar;
        UserLevel userLevel;
        TextView name;
        TextView orderId;
        TextView orderTime;
        TextView orderName;
        TextView price;

        TextView status;

        Button deal;

        ImageView timeOut;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingsDealViewHolder holder = null;
        if (convertView == null) {
            holder = new RingsDealViewHolder();
            convertView = View.inflate(context, R.layout.item_rings_deal, null);

            holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
            holder.userLevel = (UserLevel) convertView.findViewById(R.id.user_level);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderid);
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.orderName = (TextView) convertView.findViewById(R.id.order_name);
            holder.price = (TextView) convertView.findViewById(R.id.price);

            holder.status = (TextView) convertView.findViewById(R.id.status);

            holder.deal = (Button) convertView.findViewById(R.id.deal);
            holder.deal.setOnClickListener(this);

            holder.timeOut = (ImageView) convertView.findViewById(R.id.time_out);

            convertView.setTag(holder);
        } else {
            holder = (RingsDealViewHolder) convertView.getTag();
        }

        RecordModel item = recordList.get(position);
        if (item != null) {

            holder.avatar.loadImage(item.buyerIcon);
            holder.userLevel.setLevel(item.buyerLevel);

            // 用户昵称
            holder.name.setText(item.buyerNick);
            // 订单ID
            holder.orderId.setText("订单编号:" + item.orderNo);
            // 下单时间
            holder.orderTime.setText("下单时间:" + item.tradeTime);
            // 订单详情
            holder.orderName.setText(item.content);

            // The button's tag is replaced on every bind, so a recycled row's click acts on the
            // record now shown.
            holder.deal.setTag(item);

            holder.price.setText(item.price);

            // Each branch sets background, padding, clickability, colors and the time-out icon
            // again because rows are recycled. Padding is set after setBackgroundResource because
            // that call can replace it with the drawable's own.
            if ("10".equals(item.status)) {// 等待处理
                if (!TextUtils.isEmpty(item.deadline)) {
                    holder.status.setText(item.deadline);
                } else {
                    holder.status.setText("待处理");
                }

                holder.deal.setText("录制");
                holder.deal.setBackgroundResource(R.drawable.btn_quit_bg);
                holder.deal.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                        verticalPadding);
                holder.deal.setClickable(true);
                holder.deal.setTextColor(context.getResources().getColor(R.color.color_white));
                holder.price.setTextColor(0xFF9D9D9D);
                holder.status.setTextColor(0xFF19B1FF);
                holder.timeOut.setVisibility(View.GONE);
            } else if ("40".equals(item.status)) {// 播放
                holder.status.setText("");
                holder.deal.setText("播放");
                holder.deal.setBackgroundResource(R.drawable.btn_clock_setting_bg);
                holder.deal.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                        verticalPadding);
                holder.deal.setClickable(true);
                holder.deal.setTextColor(context.getResources().getColor(R.color.color_common));
                holder.price.setTextColor(0xFF9D9D9D);
                holder.status.setTextColor(0xFF9D9D9D);
                holder.timeOut.setVisibility(View.GONE);
            } else if ("1".equals(item.status)) {
                holder.status.setText("");
                holder.deal.setText("未录制");
                holder.deal.setBackgroundResource(R.drawable.btn_register_pressed);
                holder.deal.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                        verticalPadding);
                holder.deal.setTextColor(context.getResources().getColor(R.color.color_white));
                holder.deal.setClickable(false);
                holder.price.setTextColor(0xFF9D9D9D);
                holder.status.setTextColor(0xFF9D9D9D);
                holder.timeOut.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the record bound in getView; statuses other than "10" and "40" do nothing.
        RecordModel item = (RecordModel) v.getTag();
        if ("10".equals(item.status)) {
            // Passes this adapter's class, the string "dz" and the record.
            NearByActivity.muchSendRing(context, this.getClass(), "dz", item);
        } else if ("40".equals(item.status)) {
            // The static instance is checked first; when it is null the click does nothing.
            if (RingsDealActivity.instance != null) {
                RingsDealActivity.instance.showView(item);
            }
        }
    }
}
