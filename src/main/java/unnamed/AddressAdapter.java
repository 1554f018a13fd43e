/*
 * Feeds a list view with delivery addresses, one row per item, and opens a detail screen for the
 * tapped row. The setters replace, extend or shrink the item list, and each one refreshes the
 * view. getView binds a row and stores the bound item in its holder, where the single shared click
 * handler reads it back.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.AddressInfoActivity;
import com.belvara.nvshen.model.DeliveryAddressItem;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter implements View.OnClickListener {

	private List<DeliveryAddressItem> items = new ArrayList<DeliveryAddressItem>();
	private Context context;

	public AddressAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself, not a copy, so appendList, addItem and removeItem later change
	 * the caller's list.
	 */
	public void setList(List<DeliveryAddressItem> list) {
		this.items = list;
		notifyDataSetChanged();
	}
	
	public void appendList(List<DeliveryAddressItem> list){
		items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 添加新的地址
	 */
	public void addItem(DeliveryAddressItem item){
		items.add(item);
		notifyDataSetChanged();
	}
	
	public void removeItem(DeliveryAddressItem delItem){
        // Matches on deliveryAddressId rather than object identity, and removes only the first
        // match; no match leaves the list unchanged. The break right after the removal is needed
        // because continuing a for-each over a list just modified would throw
        // ConcurrentModificationException.
        for (DeliveryAddressItem item : items) {
            if (delItem.deliveryAddressId.equals(item.deliveryAddressId)) {
                items.remove(item);
                break;
            }
        }
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		if (convertView == null) {
			holder = new AddressViewHolder();
			convertView = View.inflate(context, R.layout.mineaddress_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
            holder.arrowView = (ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
			// One listener serves every row; a recycled row keeps it and only its holder's item
			// changes, so a tap always opens the item last bound there.
			convertView.setOnClickListener(this);
		} else {
			holder = (AddressViewHolder)convertView.getTag();
		}
		DeliveryAddressItem data = items.get(position);
        holder.item = data;
		holder.nameView.setText(data.name);
		holder.mobileView.setText(data.mobile);
		// The four parts are joined with no separator. When isTheMain is "yes" in any letter case,
		// the default-address label goes in front and the arrow shows; otherwise the arrow is
		// hidden but still takes its space.
		String address = data.state + data.city + data.district + data.address;
		if("yes".equalsIgnoreCase(data.isTheMain)) {
            address = context.getString(R.string.address_default) + address;
            holder.arrowView.setVisibility(View.VISIBLE);
        } else holder.arrowView.setVisibility(View.INVISIBLE);
		holder.addressView.setText(address);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
        DeliveryAddressItem data = ((AddressViewHolder)v.getTag()).item;
        Intent intent = new Intent(context, AddressInfoActivity.class);
        // The whole item object is passed as the extra, which putExtra accepts only for a
        // Serializable or Parcelable type.
        intent.putExtra("address", data);
        context.startActivity(intent);
	}
	
	public class AddressViewHolder {
        DeliveryAddressItem item;
		TextView nameView;
		TextView mobileView;
		TextView addressView;
        ImageView arrowView;
	}
}
