/*
 * Lays out gifts two to a row, each row holding an optional first and second gift. A missing gift
 * hides its half of the row. Tapping a gift opens GiftDetailActivity for that goods id with the
 * nsId, giving enabled, and the gender if one has been set. Prices are drawn as a prefix, the
 * number and a suffix, each part given its own text size.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.GiftDetailActivity;
import com.belvara.nvshen.model.GiftListModel;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

public class GiftListAdapter2 extends BaseAdapter {

	private Context context;
	private List<GiftListModel> giftList;
	private String nsId;
	/**
	 * Set only through setGender and added to the intent only when non-empty.
	 */
	private String gender;
	
	public GiftListAdapter2(Context mContext, List<GiftListModel> giftList, String nsId) {
		this.context = mContext;
		this.giftList = giftList;
		this.nsId = nsId;
	}
	
	/**
	 * Adds to the current list in place, so the list passed to the constructor or to setList must
	 * be modifiable.
	 */
	public void append(List<GiftListModel> list) {
		giftList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Swaps the list reference; getList then returns this same list.
	 */
	public void setList(List<GiftListModel> list) {
		this.giftList = list;
		this.notifyDataSetChanged();
	}
	
	public List<GiftListModel> getList() {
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
		final GiftViewHolder holdView;
		
		if(convertView == null) {
			holdView = new GiftViewHolder();
			convertView = View.inflate(context, R.layout.item_present_gifts, null);
			holdView.cover0 = (ImageViewEx) convertView.findViewById(R.id.cover0);
			holdView.price0 = (TextView) convertView.findViewById(R.id.price0);
			holdView.storage0 = (TextView) convertView.findViewById(R.id.storage0);
			holdView.name0 = (TextView) convertView.findViewById(R.id.name0);
			holdView.item0 = convertView.findViewById(R.id.item0);
			holdView.cover1 = (ImageViewEx) convertView.findViewById(R.id.cover1);
			holdView.price1 = (TextView) convertView.findViewById(R.id.price1);
			holdView.storage1 = (TextView) convertView.findViewById(R.id.storage1);
			holdView.name1 = (TextView) convertView.findViewById(R.id.name1);
			holdView.item1 = convertView.findViewById(R.id.item1);
			convertView.setTag(holdView);
		} else {
			holdView = (GiftViewHolder) convertView.getTag();
		}

		// The model must be non-null; only first and second are checked for null.
		final GiftListModel model = giftList.get(position);
		
		// A row whose first gift is absent hides item0, so its click handler below can only run
		// when first exists.
		if(model.first != null) {
			holdView.item0.setVisibility(View.VISIBLE);
			holdView.cover0.loadImage(model.first.goods.imageUrl);
			setPriceText(holdView.price0, model.first.goods.price);
			holdView.storage0.setText("库存 " + model.first.goods.storage);
			holdView.name0.setText(model.first.goods.name);
		} else {
			holdView.item0.setVisibility(View.GONE);
		}
		
		if(model.second != null) {
			holdView.item1.setVisibility(View.VISIBLE);
			holdView.cover1.loadImage(model.second.goods.imageUrl);
			setPriceText(holdView.price1, model.second.goods.price);
			holdView.storage1.setText("库存 " + model.second.goods.storage);
			holdView.name1.setText(model.second.goods.name);
		} else {
			holdView.item1.setVisibility(View.GONE);
		}
		
		// Both handlers are rebound on each call so they capture this row's model rather than the
		// one a recycled view last showed.
		holdView.item0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GiftDetailActivity.class);
				intent.putExtra("goodsId", model.first.goods.goodsId);
				intent.putExtra("nsId", nsId);
				if(!TextUtils.isEmpty(gender))
				    intent.putExtra("gender", gender);
				intent.putExtra("isGiveEnable", true);
				context.startActivity(intent);
			}
		});
		
		holdView.item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GiftDetailActivity.class);
				intent.putExtra("goodsId", model.second.goods.goodsId);
				intent.putExtra("nsId", nsId);
                if(!TextUtils.isEmpty(gender))
                    intent.putExtra("gender", gender);
				intent.putExtra("isGiveEnable", true);
				context.startActivity(intent);
				// Only a tap on the second gift logs this analytics event.
				Analytics.onEvent(context, "ns_e_tulum_presentgift_detail");
			}
		});
		
		return convertView;
	}
	
	private class GiftViewHolder {
		private ImageViewEx cover0, cover1;
		private TextView price0, storage0, name0;
		private TextView price1, storage1, name1;
		private View item0, item1;
	}
	
	/**
	 * Builds "￥ " + price + " 元" and three ranges over it: the two-character prefix, the number
	 * and the suffix. For price "99" the string is 7 characters long, giving ranges 0 to 2, 2 to 4
	 * and 4 to 7. The number range has 20 as its first value and the other two have 13.
	 */
	private void setPriceText(TextView priceText, String priceNum) {
		String priceStr = "￥ " + priceNum + " 元";
		Range range = new Range(13, 0, 2);
		Range range1 = new Range(20, 2, priceNum.length() + 2);
		Range range2 = new Range(13, priceNum.length() + 2, priceStr.length());
		KeyboardUtils.setTextViewSpanSize(context, priceText, priceStr,
				range, range1, range2);
	}
	
	public void setGender(String gender){
        this.gender = gender;
    }

}
