/*
 * Shows one row per price plan, with the day text and the price followed by the currency string
 * from resources. getCount treats a null list as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Price;

import java.util.List;

public class PriceListAdapter extends BaseAdapter {

	private Context context;
	private List<Price> prices;
	private LayoutInflater inflater;
	
	public PriceListAdapter(Context context, List<Price> prices) {
		this.context = context;
		this.prices = prices;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return prices == null ? 0 : prices.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read the item from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PriceViewHolder holder;
		
		if(convertView != null) {
			holder = (PriceViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_price, null);
			holder = new PriceViewHolder();
			holder.dayText = (TextView) convertView.findViewById(R.id.days);
			holder.priceText = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}
		
		Price price = prices.get(position);
		holder.dayText.setText(price.day);
		// Appends the resource string directly after the price value, with no space between them.
		holder.priceText.setText(price.nb + context.getString(R.string.shenbi));
		
		return convertView;
	}
	
	private class PriceViewHolder {
		TextView dayText;
		TextView priceText;
	}

}
