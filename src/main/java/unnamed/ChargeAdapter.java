/*
 * A list adapter that shows charge options, one row per ChargeModel, with a coin amount, a price
 * line, an optional extra note and a charge button. Clicks are not handled here. Each row's button
 * is tagged with its model and wired to the listener supplied by the caller.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.ChargeModel;

import java.util.List;

public class ChargeAdapter extends BaseAdapter {

    private Context context;
    private List<ChargeModel> chargeItems;
    /**
     * Supplied by the caller and shared by every row's button; the listener reads the button's tag
     * to get the chosen ChargeModel.
     */
    private View.OnClickListener clickListener;
    /**
     * Only stored and returned for the caller; nothing in the adapter reads it.
     */
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public ChargeAdapter(Context context, List<ChargeModel> list,View.OnClickListener _clickListener) {
        this.context = context;
        this.chargeItems = list;
        clickListener = _clickListener;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws.
     */
    public void setList(List<ChargeModel> list) {
        this.chargeItems = list;
        notifyDataSetChanged();
    }

    public List<ChargeModel> getList(){
        return chargeItems;
    }

    /**
     * Adds into the current list in place, so the caller's list grows too.
     */
    public void append(List<ChargeModel> list) {
        chargeItems.addAll(list);
        notifyDataSetChanged();
    }

    public int getCount() {
        return chargeItems.size();
    }

    public Object getItem(int position) {
        return chargeItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.charge_item, null);
            holder.coinMoney = (TextView) convertView.findViewById(R.id.coin_money);
            holder.rmbMoney = (TextView) convertView.findViewById(R.id.rmb_money);
            holder.chargeButton = (Button) convertView.findViewById(R.id.btn_charge);
            holder.extra = (TextView)convertView.findViewById(R.id.extra);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChargeModel model = chargeItems.get(position);
        // A null entry skips binding, so a recycled row keeps the previous row's texts and tag.
        if (model != null) {
            holder.rmbMoney.setText("人民币 " + model.rmb + " 元");
            holder.coinMoney.setText(model.nb);
            holder.chargeButton.setTag(model);
            holder.chargeButton.setOnClickListener(clickListener);

            // The extra note is set to GONE, not just hidden, when empty, so a recycled row
            // neither shows stale text nor keeps its space.
            if (!TextUtils.isEmpty(model.extra)){
                holder.extra.setVisibility(View.VISIBLE);
                holder.extra.setText(model.extra);
            }else{
                holder.extra.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    /**
     * Same element as getItem, typed as ChargeModel so callers need no cast.
     */
    public ChargeModel getSelectItem(int position) {
        return chargeItems.get(position);
    }

    private class ViewHolder {
        private TextView coinMoney;
        private TextView rmbMoney;
        private TextView extra;
        private Button chargeButton;
    }
}
