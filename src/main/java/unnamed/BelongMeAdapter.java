/*
 * A list adapter that shows the rings a user owns, one row per item, and drives unlocking of
 * private rings. Each row first gets its shared header (avatar, nick, gender icon). Its price,
 * status, time limit and action button then depend on the ring's version code: "pt", "dz" or "sm".
 * The button click either opens the alarm editor or, for a locked "sm" ring, asks for
 * confirmation. It then chains two requests, unlock followed by pay-order, through this adapter's
 * JsonRequestCallback methods. When the payment succeeds, the stored balance is updated and the
 * matching item in the shared pubItems list is marked unlocked.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.ClockEditActivity;
import com.belvara.nvshen.activity.MoneyExchangeActivity;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.Price;
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.view.ImageViewEx;

import java.util.List;

import org.json.JSONObject;

/**
 * The adapter itself is the click listener for every row's button and the callback for both
 * network requests, so one instance handles all rows.
 */
public class BelongMeAdapter extends BaseAdapter implements OnClickListener,JsonRequestCallback {

	private Context context;
	/**
	 * Held by reference, not copied; append and a successful unlock both change this list in
	 * place, so the caller's list changes too.
	 */
	private List<PubItem2Model> pubItems;

	/**
	 * Resolved once in the constructor and used only for the two-colour span of the recording-time
	 * label.
	 */
	private int loginLineColor;
	private int commonColor;

	public BelongMeAdapter(Context context, List<PubItem2Model> list) {
		this.context = context;
		this.pubItems = list;
		loginLineColor = context.getResources().getColor(R.color.color_login_line);
        commonColor = context.getResources().getColor(R.color.color_common);
	}

	public int getCount() {
		return pubItems.size();
	}

	public Object getItem(int position) {
		return pubItems.get(position);
	}

	/**
	 * Swaps in the new list reference and redraws; later append calls add to this new list.
	 */
	public void setOrderModelList(List<PubItem2Model> list) {
		pubItems = list;
		notifyDataSetChanged();
	}

	/**
	 * Adds into whichever list is current, so the list passed in earlier grows as well.
	 */
	public void append(List<PubItem2Model> list) {
		pubItems.addAll(list);
		notifyDataSetChanged();
	}

	public List<PubItem2Model> getList(){
		return pubItems;
	}

	/**
	 * Ids are just positions, so they are not stable across list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_belongme, null);
			holder.avatar = (ImageViewEx) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView)convertView.findViewById(R.id.nick);
			holder.genderIcon = (ImageView)convertView.findViewById(R.id.gender);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.price = (TextView)convertView.findViewById(R.id.price);
			holder.ringType = (TextView)convertView.findViewById(R.id.ring_type);
			holder.limitTime = (TextView)convertView.findViewById(R.id.limt_time);
			holder.settingButton = (Button) convertView.findViewById(R.id.btn_set);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The model is stored as the button's tag so the single shared onClick can tell which row
		// was pressed.
		holder.settingButton.setOnClickListener(this);
		PubItem2Model model = pubItems.get(position);
		holder.settingButton.setTag(model);
		// A null entry skips all binding and leaves whatever the recycled view last showed.
		if(model!=null){
			holder.avatar.loadImage(model.ring.ringCover);
			holder.nick.setText(model.ring.ringGeneratorNick);

            if (!TextUtils.isEmpty(model.ring.ringGeneratorGender)){
                holder.genderIcon.setImageResource( model.ring.ringGeneratorGender.equalsIgnoreCase("f") ?
                        R.drawable.setting_female : R.drawable.setting_male);
            }else{
                holder.genderIcon.setImageDrawable(null);
            }
			
			// Recycled rows keep the previous row's visibility, so these three views are hidden
			// first and each bind method shows only what applies; a version code matching none of
			// the three leaves them hidden.
			holder.limitTime.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.INVISIBLE);
            holder.settingButton.setVisibility(View.INVISIBLE);
			if("pt".equalsIgnoreCase(model.ring.ringVersionNeo))
				bindPtItem(holder,model);
			else if("dz".equalsIgnoreCase(model.ring.ringVersionNeo))
				bindDzItem(holder,model);
			else if("sm".equalsIgnoreCase(model.ring.ringVersionNeo))
                bindSmItem(holder,model);
		}
		return convertView;
	}

    /**
     * The price is hidden when nb is empty or "0". When pt is null the button stays hidden from
     * getView's reset; otherwise it is always the enabled alarm button.
     */
    private void bindPtItem(ViewHolder holder,PubItem2Model model) {
        holder.ringType.setText("普通铃音");
		if(model.pt!=null){
            if (TextUtils.isEmpty(model.pt.nb) || "0".equals(model.pt.nb)){
                holder.price.setVisibility(View.INVISIBLE);
			}else{
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText("( "+model.pt.nb+" 神币)");
			}
            holder.settingButton.setVisibility(View.VISIBLE);
            holder.settingButton.setText("设闹钟");
            holder.settingButton.setTextColor(context.getResources().getColor(R.color.color_common));
            holder.settingButton.setBackgroundResource(R.drawable.btn_clock_setting_bg);
			holder.settingButton.setEnabled(true);
		}	
	}

	/**
	 * When recordStatus is empty the method returns after the price, leaving status, time limit
	 * and button hidden. Status "10" shows a recording label with no button. Statuses "33", "50",
	 * "70", "80" and "101" show a disabled transparent button and hide the time limit. Any other
	 * status gets the enabled alarm button.
	 */
	private void bindDzItem(ViewHolder holder,PubItem2Model model) {
		holder.ringType.setText("定制铃音");
		if(model.dz!=null){
            if (TextUtils.isEmpty(model.dz.nb) || "0".equals(model.dz.nb)){
                holder.price.setVisibility(View.INVISIBLE);
			}else{
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText("( "+model.dz.nb+" 神币)");
			}
			if(TextUtils.isEmpty(model.dz.recordStatus))
				return ;
			if(!TextUtils.isEmpty(model.dz.recordTime)){
				// For a recordTime of "24", characters 0 to 2 get commonColor and characters 2 to
				// the end of the suffix get loginLineColor.
				String time = ""+model.dz.recordTime+" 小时内完成";
                holder.limitTime.setVisibility(View.VISIBLE);
                applyColorSpans(holder.limitTime,time,new ColorSpanRange(commonColor,0,model.dz.recordTime.length()),
                        new ColorSpanRange(loginLineColor,model.dz.recordTime.length(),time.length()));
            }
			if(model.dz.recordStatus.equals("10")){
                holder.settingButton.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("录制中...");
            }
			// these record statuses show the ring as no longer valid
			else if(model.dz.recordStatus.equals("33") || model.dz.recordStatus.equals("50")
					|| model.dz.recordStatus.equals("70") || model.dz.recordStatus.equals("80")
					|| model.dz.recordStatus.equals("101")){
                holder.status.setVisibility(View.INVISIBLE);
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setText("已失效");
                holder.settingButton.setTextColor(context.getResources().getColor(R.color.color_login_line));
                holder.settingButton.setBackgroundResource(R.drawable.transparent);
                holder.settingButton.setEnabled(false);
				// Hides the time label even though it may have been made visible just above.
				holder.limitTime.setVisibility(View.INVISIBLE);
			}else{
                holder.settingButton.setVisibility(View.VISIBLE);
                holder.settingButton.setText("设闹钟");
                holder.settingButton.setTextColor(context.getResources().getColor(R.color.color_common));
                holder.settingButton.setBackgroundResource(R.drawable.btn_clock_setting_bg);
				holder.settingButton.setEnabled(true);
			}
		}

	}

    /**
     * Only an isLocked value of "NO" (ignoring case) gives the alarm button. Any other value,
     * including null, shows the red unlock button, which stays enabled so the click can start the
     * unlock flow.
     */
    private void bindSmItem(ViewHolder holder,PubItem2Model model) {
        holder.ringType.setText("私密铃音");
        if(model.sm!=null){
            if (TextUtils.isEmpty(model.sm.nb) || "0".equals(model.sm.nb)){
                holder.price.setVisibility(View.INVISIBLE);
			}else{
                holder.price.setVisibility(View.VISIBLE);
				holder.price.setText("("+model.sm.nb+"神币)");
			}
			holder.settingButton.setVisibility(View.VISIBLE);
            if("NO".equalsIgnoreCase(model.sm.isLocked)){
                holder.settingButton.setText("设闹钟");
                holder.settingButton.setTextColor(context.getResources().getColor(R.color.color_common));
                holder.settingButton.setBackgroundResource(R.drawable.btn_clock_setting_bg);
				holder.settingButton.setEnabled(true);
			}else{
		    	holder.settingButton.setEnabled(true);
                holder.settingButton.setText("解锁");
                holder.settingButton.setTextColor(context.getResources().getColor(R.color.color_red));
                holder.settingButton.setBackgroundResource(R.drawable.btn_unlock_bg);
			}
		}

	}

    private void bindEmptyItem(ViewHolder holder,PubItem2Model model) {

	}

	/**
	 * Each range becomes a ForegroundColorSpan over [start, end), so ranges must lie inside the
	 * text or setSpan throws. Empty text or no ranges leaves the TextView untouched.
	 */
	private void applyColorSpans(TextView textView, String text, ColorSpanRange...spans){
		if(!TextUtils.isEmpty(text) && spans.length > 0){
			SpannableString textSpan = new SpannableString(text);
			for (int i = 0;i< spans.length;i++){
				ColorSpanRange mySpan = spans[i];
				textSpan.setSpan(new ForegroundColorSpan(mySpan.color), mySpan.start, mySpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(textSpan);
		}
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder{
		private ImageViewEx avatar;
		private TextView nick;
		private ImageView genderIcon;
		private TextView status;
		private TextView price;
		private TextView ringType;
		private TextView limitTime;
		private Button settingButton;
	}

	/**
	 * The model comes from the button tag set in getView. A ring whose sm part has isLocked "YES"
	 * gets a confirmation dialog whose message is the str_belongunlock format filled with the sm
	 * price. Every other ring opens ClockEditActivity with a new AlarmModel carrying this ring and
	 * the "ringorder" flag set.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_set:
				PubItem2Model model = (PubItem2Model) v.getTag();
                if (model.sm!=null && "YES".equalsIgnoreCase(model.sm.isLocked)){
                    String cost = context.getResources().getString(R.string.str_belongunlock);
                    cost = String.format(cost,model.sm.nb);
                    DialogUtils.showAlertDialog(context, "提示", cost, "解锁", "取消", new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
							requestUnlock(model.ring.ringId);
    					}
    				}, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						return;
    					}
    				});
                    // Returning here keeps a locked ring from also opening the alarm editor; the
                    // unlock only starts if the dialog's positive button is pressed.
                    return;
                }
				Intent intent = new Intent(context, ClockEditActivity.class);
				AlarmModel alarm = new AlarmModel();
				Logger.info("ring="+model.ring.ringId);
				Logger.info("ringurl="+model.ring.ringUrl);
                alarm.ringComponent = model.ring;
				intent.putExtra("alarm", alarm);
				intent.putExtra("ringorder",true);
				context.startActivity(intent);
			break;
		}
	}

    /**
     * The context must be an Activity for the progress dialog. That dialog stays open through the
     * whole unlock and pay-order chain and is closed only on pay-order success or on any failure.
     */
    private void requestUnlock(String ringId) {
        DialogUtils.launchDialogProgress((Activity) context);
        RequestParams params = new RequestParams();
        params.put("operationType","xhh_unlock");
        params.put("ringId",ringId);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * The token and price come from the unlock response; price must be non-null because its
     * priceId is read directly.
     */
    private void requestPayOrder(String ringId, String orderRingToken, Price price){
        RequestParams params = new RequestParams();
        params.put("operationType","xhh_payOrder");
        params.put("orderRingToken",orderRingToken);
        params.put("ringId",ringId);
        params.put("priceId",price.priceId);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject result) {
        String oprationType = (String)requestParams.get("operationType");
        if ("xhh_unlock".equals(oprationType)){
            Price price = new Price(JsonUtils.getJSONObject(result,"price"));
            String orderRingToken = JsonUtils.getString(result,"orderRingToken");
            requestPayOrder((String)requestParams.get("ringId"),orderRingToken,price);
        }else if ("xhh_payOrder".equals(oprationType)){
            Toast.makeText(context, "解锁成功", Toast.LENGTH_SHORT).show();
            DialogUtils.cancelDialogProgress();
            String balance = JsonUtils.getString(result,"balance");
            updateBalance(balance);

            String ringId = (String)requestParams.get("ringId");
            // Only the first item with this ringId and a non-null sm part is flipped to "NO" and
            // redrawn, which makes bindSmItem show the alarm button.
            for (int i=0; i<pubItems.size();i++){
                if (ringId.equals(pubItems.get(i).ring.ringId) && pubItems.get(i).sm != null){
                    pubItems.get(i).sm.isLocked = "NO";
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String error) {
        DialogUtils.cancelDialogProgress();
        if (!TextUtils.isEmpty(error)){
            Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
        }
        String code = (String)requestParams.get("resultStatus");
		if(requestParams.getUrlParams().get("operationType").equals("xhh_payOrder") && !TextUtils.isEmpty(code) && "318".equals(code))
			context.startActivity(new Intent(context, MoneyExchangeActivity.class));
    }

    /**
     * An empty balance changes nothing. Otherwise the current user's nb is replaced and saved
     * through setUser, and an open MoneyExchangeActivity, found through its static instance, gets
     * its balance text updated directly.
     */
    private void updateBalance(String balance){
        if (!TextUtils.isEmpty(balance)){
            CurrentUser user = AppApplication.getInstance().getCurrentUser();
            if (user!=null){
                user.nb = balance;
                AppApplication.getInstance().setUser(user);
            }
            if (MoneyExchangeActivity.instance!=null && MoneyExchangeActivity.instance.moneyText!=null){
                MoneyExchangeActivity.instance.moneyText.setText(balance);
            }
        }
    }

    /**
     * Character offsets for one colour span: start inclusive, end exclusive, both measured in the
     * text passed to applyColorSpans.
     */
    private class ColorSpanRange{
		private int color;
		private int start;
		private int end;
		private ColorSpanRange(int color, int start, int end){
			this.color = color;
			this.start = start;
			this.end = end;
		}
	}
}
