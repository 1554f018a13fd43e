/*
 * Supplies a ListView with one row per subscription order, showing order number, time, author,
 * price, version, expiry and cover, plus re-order and clock-setting buttons. getView binds an
 * OrderModel into a recycled or new row and stores the model as the buttons' tags. The single
 * onClick, shared by all rows, reads the tag to know which order was tapped and opens a re-order
 * dialog or the clock edit screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockEditActivity;
import com.belvara.nvshen.model.OrderModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class OrderAdapter extends BaseAdapter implements OnClickListener{
	
	private Context context;
	private List<OrderModel> orders;
	
	public OrderAdapter(Context context, List<OrderModel> list) {
		this.context = context;
		this.orders = list;
	}
	
	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	/**
	 * Replaces the backing list and refreshes, while append adds to the current list in place.
	 */
	public void setOrderModelList(List<OrderModel> list){
		orders = list;
		notifyDataSetChanged();
	}
	
	public void append(List<OrderModel> list){
		orders.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		if(convertView == null){
			holder = new OrderViewHolder();
			convertView = View.inflate(context, R.layout.item_order, null);
			holder.orderIdView = (TextView) convertView.findViewById(R.id.order_id);
			holder.orderTimeView = (TextView) convertView.findViewById(R.id.order_time);
			holder.authorView = (TextView) convertView.findViewById(R.id.order_author);
			holder.priceView = (TextView)convertView.findViewById(R.id.order_price);
			holder.versionView = (TextView)convertView.findViewById(R.id.order_version);
			holder.remainTimeView = (TextView)convertView.findViewById(R.id.order_remain_time);
			holder.avatarView =(ImageViewEx)convertView.findViewById(R.id.avatar);
			holder.reorderButton = (Button)convertView.findViewById(R.id.re_order);
			// The listener is attached once at inflation. Each bind re-tags the buttons with the
			// current model, so a recycled row acts on its new order.
			holder.reorderButton.setOnClickListener(this);
			holder.clockSettingButton = (Button)convertView.findViewById(R.id.clock_setting);
			holder.clockSettingButton.setOnClickListener(this);
			holder.ringUnfinishView = (TextView)convertView.findViewById(R.id.ring_unfinish);
			convertView.setTag(holder);
		}else{
			holder = (OrderViewHolder) convertView.getTag();
		}
		
		OrderModel model = orders.get(position);
		holder.reorderButton.setTag(model);
		if(model != null){
			holder.clockSettingButton.setTag(model);
			holder.orderIdView.setText("订阅号:"+model.orderNo);
			// Drops the last three characters of the order time. For example, a 19-character
			// string shows its first 16.
			holder.orderTimeView.setText("订阅时间:"+model.orderTime.substring(0, model.orderTime.length()-3));
			holder.authorView.setText(model.ring.ringGeneratorNick);
			holder.priceView.setText(model.ring.price);
			holder.versionView.setText(model.ring.ringVersion);
			// Expired rings, matched case-insensitively against "yes", use a different text color.
			// An empty value counts as not expired.
			if(!TextUtils.isEmpty(model.ring.isExpired) && model.ring.isExpired.equalsIgnoreCase("yes")){//过期
				holder.remainTimeView.setTextColor(context.getResources().getColor(R.color.color_item_mine));
			}else{//未过期
				holder.remainTimeView.setTextColor(context.getResources().getColor(R.color.color_common));
			}
			holder.remainTimeView.setText(model.ring.ringExpired);//订阅过期日期显示
			holder.avatarView.loadImage(model.ring.ringCover);
			// For the listed ring status codes, the row shows the order memo and hides both
			// buttons. Any other status shows both buttons and hides the memo.
			if(!TextUtils.isEmpty(model.ringStatus) && ( model.ringStatus.equals("10")|| model.ringStatus.equals("33")||model.ringStatus.equals("70")||model.ringStatus.equals("101"))){
				holder.ringUnfinishView.setVisibility(View.VISIBLE);
				holder.ringUnfinishView.setText(model.orderMemo);
				holder.reorderButton.setVisibility(View.GONE);
				holder.clockSettingButton.setVisibility(View.GONE);
			}else{
				holder.ringUnfinishView.setVisibility(View.GONE);
				holder.reorderButton.setVisibility(View.VISIBLE);
				holder.clockSettingButton.setVisibility(View.VISIBLE);
			}
			// Runs after the status branch so a forever value of 1 hides the re-order button even
			// when that branch has just made it visible.
			if(!TextUtils.isEmpty(model.forever) && (Integer.parseInt(model.forever)==1)){
				holder.reorderButton.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	private class OrderViewHolder{
		private TextView orderIdView;
		private TextView orderTimeView;
		private TextView authorView;
		private TextView priceView;
		private TextView versionView;
		private TextView remainTimeView;
		private Button reorderButton;
		private Button clockSettingButton;
		private TextView ringUnfinishView;//提示信息
		private ImageViewEx avatarView;
	}

	@Override
	public void onClick(View v) {
		// One handler serves both buttons of every row, told apart by view id. The order comes
		// from the tag set in getView.
		switch (v.getId()) {
			case R.id.re_order:
				OrderModel model = (OrderModel) v.getTag();
				if(model !=null){
					Intent intent = new Intent();
					// The re-order dialog gets the ring instance and id, with the close-switch
					// flag and the source value set to reorder_page.
					intent.putExtra("instanceId", model.ring.ringInstance);
					intent.putExtra("ringId", model.ring.ringId);
					intent.putExtra("isCloseSwitch", true);
					intent.putExtra("umeng_reorder_source", "reorder_page");
					OrderRingDialog dialog = new OrderRingDialog(context,intent);
					dialog.show();
				}
				break;

			case R.id.clock_setting:
				OrderModel model2 = (OrderModel) v.getTag(); 
				Intent intent = new Intent(context, ClockEditActivity.class);
				intent.putExtra("order", model2);
				context.startActivity(intent);
				break;
		}
	}
	
}
