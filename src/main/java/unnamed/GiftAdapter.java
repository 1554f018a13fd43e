/*
 * Lists gifts, one row each with the sender's avatar and nickname, the send time, the goods cover
 * and name, an express status label and an optional tracking line. getView binds the fixed fields,
 * resets the status widgets, and calls updateExpressStatus only when the item has an express
 * record. giftType, fixed at construction, decides whether any row can show the tracking line.
 * Tapping the avatar opens HomeWallActivity with the sender's nsId and nickname.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.HomeWallActivity;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的礼物
 */
public class GiftAdapter extends BaseAdapter {

	private Context context;
	private List<GiftAbridgedItem> giftList;
	/**
	 * Resolved once here. lineColor colors the label part of the tracking line, and textColor
	 * colors the company and number part.
	 */
	int textColor, lineColor;
	/**
	 * Only the value 0 lets updateExpressStatus show the tracking line. Any other value keeps it
	 * hidden on every row.
	 */
	private int giftType;
	public GiftAdapter(Context context, ArrayList<GiftAbridgedItem> giftList,int giftType){
		this.context = context;
		this.giftList = giftList;
		this.giftType = giftType;
		lineColor = this.context.getResources().getColor(R.color.color_login_line);
		textColor = this.context.getResources().getColor(R.color.color_text);
	}
	
	
	/**
	 * Adds to the list passed in at construction or through setList, so that list must accept
	 * additions.
	 */
	public void append(List<GiftAbridgedItem> giftList){
		this.giftList.addAll(giftList);
		notifyDataSetChanged();
	}
	
	public void setList(List<GiftAbridgedItem> giftList){
		this.giftList = giftList;
		notifyDataSetChanged();
	}
	
	public List<GiftAbridgedItem> getList(){
		return giftList;
	}
	
	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holdView;
		if (convertView == null) {
			holdView = new GiftViewHolder();
			convertView = View.inflate(context, R.layout.item_mine_gifts, null);
			holdView.cover = (ImageViewEx) convertView.findViewById(R.id.cover);
			holdView.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holdView.nick = (TextView) convertView.findViewById(R.id.nick);
			holdView.time = (TextView) convertView.findViewById(R.id.time);
			holdView.goodsName = (TextView) convertView.findViewById(R.id.goodsname);
			holdView.status = (TextView) convertView.findViewById(R.id.status);
			holdView.express = (TextView) convertView.findViewById(R.id.express);
			convertView.setTag(holdView);
		} else {
			holdView = (GiftViewHolder) convertView.getTag();
		}

		// model.user and model.goods are read without null checks, so every item needs both.
		final GiftAbridgedItem model = giftList.get(position);
		// 加载头像
		holdView.avatar.loadImage(model.user.avatar);
		// 昵称
		holdView.nick.setText(model.user.nick);
		// 赠送时间
		holdView.time.setText("赠送时间:" + model.date);
		holdView.cover.loadImage(model.goods.imageUrl);
		holdView.goodsName.setText(model.goods.name);
		
		// Hidden on every bind. Only updateExpressStatus shows it again, so a recycled row never
		// keeps another gift's tracking line.
		holdView.express.setVisibility(View.GONE);
		// Cleared first so a row with no express record or an unmapped code shows no old status text.
		holdView.status.setText("");
		if(model.express != null){
			updateExpressStatus(holdView, model);
		}
		// Replaced on each bind and bound to this position's model, so a recycled avatar opens the
		// right sender.
		holdView.avatar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomeWallActivity.class);
				intent.putExtra("userId", model.user.nsId);
				intent.putExtra("userName", model.user.nick);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Maps express status codes to a label and a color. "35" and "40" also allow the tracking
	 * line. "10" and "20" share one label. Any other code leaves the status text empty, as cleared
	 * in getView.
	 */
	private void updateExpressStatus(GiftViewHolder holdView, GiftAbridgedItem model){
		if("35".equals(model.express.status) || "40".equals(model.express.status)){
			if("35".equals(model.express.status)){
				//已发货
				holdView.status.setText("已发货");
				holdView.status.setTextColor(context.getResources().getColor(R.color.color_red));
			}else{
				//已收货
				holdView.status.setText("已收货");
				holdView.status.setTextColor(context.getResources().getColor(R.color.color_login_line));
			}
			
			// Tracking line example: company "AB" and number "123" give "AB【123】", 7 chars. After
			// the 5-char label this makes 12 chars, colored as [0,5) lineColor and [5,12)
			// textColor.
			if(giftType == 0){
				// With no tracking number, the line stays hidden even for the 35 and 40 statuses.
				if(!TextUtils.isEmpty(model.express.expressNo)){
					holdView.express.setVisibility(View.VISIBLE);
					String preStr="物流信息:";
		    		String expressNo = "【"+model.express.expressNo+"】";
		    		if(!TextUtils.isEmpty(model.express.company))
		    			expressNo=model.express.company + expressNo;
					String info = preStr+expressNo;
					int start0 = preStr.length();
					// end0 is a length, not an index. So start0 + end0 equals info.length(), and
					// the second span runs to the end of the text.
					int end0 = expressNo.length();
					KeyboardUtils.setTextViewSpanColor(holdView.express,info,
							new Range(lineColor, 0, start0),
							new Range(textColor, start0, start0 + end0));
				}
			}
		}else if("10".equals(model.express.status) || "20".equals(model.express.status)){
			//已付款
			holdView.status.setText("已付款");
			holdView.status.setTextColor(context.getResources().getColor(R.color.color_login_line));
		}else if("30".equals(model.express.status)){
			//	待发货
			holdView.status.setText("待发货");
			holdView.status.setTextColor(context.getResources().getColor(R.color.color_login_line));
		}
		
	}

	private class GiftViewHolder {
		private ImageViewEx cover;
		private ImageViewEx avatar;
		private TextView nick;
		private TextView time;
		private TextView goodsName;
		private TextView status;
		private TextView express;
	}
}
