/*
 * Shows ring price options, each with a price and a time, and lets the user pick one through a
 * radio button. The adapter is the radio's checked-change listener: checking one marks its model
 * selected, clears every other model's flag, then redraws so all radios follow the flags. getPrice
 * reads the selection back from the models.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RingPriceModel;

import java.util.List;

public class RingPriceAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

    private List<RingPriceModel> ringPrices;
    private Context context;

    public RingPriceAdapter(Context context, List<RingPriceModel> ringPrices){
        this.context = context;
        this.ringPrices = ringPrices;
    }

    @Override
    public int getCount() {
        return ringPrices.size();
    }
    public void setRingPriceList(List<RingPriceModel> ringPrices){
        this.ringPrices = ringPrices;
        notifyDataSetChanged();
    }

    /**
     * Returns the price of the first selected model in list order, or an empty string when none is
     * selected.
     */
    public String getPrice(){
        for(RingPriceModel model : ringPrices){
            if(model.isSelect){
                return model.price;
            }
        }

        return "";
    }

    @Override
    public Object getItem(int position) {
        return ringPrices.get(position);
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
            convertView = View.inflate(context, R.layout.item_release_price,null);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.enableText = (TextView) convertView.findViewById(R.id.enable);
            holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
            // One adapter instance listens to every row's radio and finds the model through the
            // radio's tag.
            holder.radio.setOnCheckedChangeListener(this);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final RingPriceModel model = ringPrices.get(position);
        if(model != null) {

            holder.priceText.setText(model.price);
            holder.timeText.setText(model.time);
            // The tag must be set before setChecked below, because setChecked can fire
            // onCheckedChanged, which reads this tag. Otherwise a recycled radio would report the
            // previous row's model.
            holder.radio.setTag(model);

            // The radio is offered only when enable equals "yes", ignoring case. A null, empty or
            // any other value hides the radio and shows the enable text instead.
            if(TextUtils.isEmpty(model.enable)
                    || !"yes".equals(model.enable.toLowerCase())){
                holder.radio.setVisibility(View.GONE);
                holder.enableText.setVisibility(View.VISIBLE);
            }else{
                holder.radio.setVisibility(View.VISIBLE);
                holder.radio.setChecked(model.isSelect);
                holder.enableText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unchecking is ignored, so a selection is cleared only by checking another option. Models
        // are compared by reference, so exactly one model stays selected even when two models have
        // equal fields.
        if(isChecked){
            RingPriceModel model = (RingPriceModel) compoundButton.getTag();
            model.isSelect = true;

            for(RingPriceModel m : ringPrices){
                if(m != model){
                    m.isSelect = false;
                }
            }

            notifyDataSetChanged();
        }

    }

    private class ViewHolder{
        private TextView priceText;
        private TextView timeText;
        private TextView enableText;
        private RadioButton radio;
    }
}
