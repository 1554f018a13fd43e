/*
 * Modal price chooser. onCreate inflates the layout, and findViewById wires both buttons and fills
 * a MyNumberPicker with one label per Price. The confirm button reports the picked index to the
 * ChoosePriceListener. The price list, the preselected price and the listener are fixed in the
 * constructor and are read only once the dialog is created.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Price;
import com.belvara.nvshen.view.MyNumberPicker;

import java.util.ArrayList;

public class PricePickerDialog2 extends Dialog implements View.OnClickListener {
    MyNumberPicker numberPicker;
    Context context;
    Price selectedPrice;
    Button yesButton;
    Button noButton;
    String[] displayedPrices;
    ArrayList<Price> prices;
    ChoosePriceListener listener;

    public interface ChoosePriceListener{
        public void getChoosePrice(int position);
    }
    public PricePickerDialog2(Context context,ArrayList<Price> priceList,Price priceType,ChoosePriceListener listener) {
        super(context);
        this.context = context;
        selectedPrice = priceType;
        this.prices = priceList;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        this.setTitle("定制价格");
        this.setContentView(R.layout.select_number);
        findViewById();
    }

    /**
     * Labels and picker range both come from prices, and the range assumes at least one price: an
     * empty list sets the max value to -1. A Price with nb "10" and day "7" is shown as "  10神币 7
     * ".
     */
    private void setupPicker() {
        displayedPrices = new String[prices.size()];
        for(int i = 0;i < prices.size();i++){
            displayedPrices[i] = "  "+ prices.get(i).nb+ "神币 " + prices.get(i).day+" ";
        }
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(prices.size() - 1);

        numberPicker.setDisplayedValues(displayedPrices);
        for(int i = 0;i < prices.size();i++){
            // Preselects by priceId, not by object identity. With no selected price or no match,
            // the picker keeps its initial value.
            if(selectedPrice != null&&prices.get(i).priceId.equals(selectedPrice.priceId)){
                numberPicker.setValue(i);
            }
        }
    }
    public void findViewById() {
        yesButton = (Button) this.findViewById(R.id.btnummerYes);
        noButton = (Button) this.findViewById(R.id.btnummerNo);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        numberPicker = (MyNumberPicker)this.findViewById(R.id.select_numberPicker);
        setupPicker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnummerYes:
                // The value is a 0-based index into prices, since the picker range is 0 to size-1.
                listener.getChoosePrice(numberPicker.getValue());
                break;
            default:
                break;
        }
        // Both buttons close the dialog, but only confirm notifies the listener.
        dismiss();
    }
}
