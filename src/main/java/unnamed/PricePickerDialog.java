/*
 * A full-width, single-choice list of prices. mPrice holds the selection and is matched by
 * priceId. The adapter checks the row whose priceId matches, a row tap replaces mPrice and redraws
 * the list, and confirm reports matching indexes to the listener before closing. Cancel closes
 * without reporting. The initial mPrice must be non-null, since onItemClick and getView both read
 * its priceId.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Price;

import java.util.ArrayList;
import java.util.List;

public class PricePickerDialog extends Dialog implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The current selection. It starts as the constructor's mPrice, which need not be one of the
     * list's objects because matching uses priceId only.
     */
    Price mPrice;
    ChoosePriceListener listener;

    public interface ChoosePriceListener {
        void getChoosePrice2(int index);
    }

    private ListView listView;
    /**
     * Replaced in the constructor by the caller's list itself, which the adapter reads for its
     * rows.
     */
    List<Price> prices = new ArrayList<Price>();
    PriceAdapter adapter;

    private Context context;

    @SuppressLint("InflateParams")
    public PricePickerDialog(Context context, ArrayList<Price> prices,
                             Price mPrice, ChoosePriceListener listener) {
        super(context, R.style.Theme_UserDialog);
        this.context = context;
        setContentView(R.layout.customringprice_dialog);
        getWindow().setWindowAnimations(R.style.DialogEnterStyle);
        setCanceledOnTouchOutside(true);

        this.context = context;

        this.listener = listener;
        this.prices = prices;
        this.mPrice = mPrice;

        // 宽度充满屏幕
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new PriceAdapter();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Logs the priceId of the selection before it changes.
        Logger.info("mPrice.id=" + mPrice.priceId);
        // position indexes prices directly; for example, tapping the third row selects
        // prices.get(2).
        mPrice = prices.get(position);
        adapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                // Every index whose priceId equals the selection is reported. For ids A, B, C with
                // B selected, the listener gets 1. Duplicate ids cause several calls, and a
                // selection absent from the list causes none.
                for (int i = 0; i < prices.size(); i++) {
                    if (mPrice.priceId.equals(prices.get(i).priceId)) {
                        listener.getChoosePrice2(i);
                    }
                }
                dismiss();
                break;

        }
    }

    /**
     * Reads the dialog's prices and mPrice on every draw, so notifyDataSetChanged is enough to
     * show a new selection.
     */
    class PriceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceViewHolder holder = null;

            // A new row is inflated and its three views cached in a holder tag only once; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new PriceViewHolder();
                convertView = View.inflate(context,
                        R.layout.customringprice_item, null);
                holder.priceView = (TextView) convertView
                        .findViewById(R.id.price);
                holder.daysView = (TextView) convertView.findViewById(R.id.days);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (PriceViewHolder) convertView.getTag();
            }

            Price price = prices.get(position);
            // Shows the nb amount followed by the 神币 label.
            holder.priceView.setText(price.nb + "神币");
            holder.daysView.setText(price.day);

            // Both branches set the checkbox, because a recycled row would otherwise keep the
            // checked state of the row it last showed.
            if (mPrice.priceId.equals(price.priceId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        class PriceViewHolder {
            private TextView priceView;
            private TextView daysView;
            private CheckBox checkBox;
        }

    }

}
