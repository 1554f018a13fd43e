/*
 * Shows a gift's detail for sending to another user and starts the order. Each onResume requests
 * the detail again, and the response fills the texts, the styled price, and the banner with its
 * dots and auto-scroll. It also turns the gift status into the button's text and clickability.
 * Pressing the button posts an order request, and its response either opens OrderGiftActivity with
 * the payment fields or toasts the stored memo. The giftStatus and giftMemo kept from the latest
 * detail response decide which of the two happens.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GiftItem;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.jazzyviewpager.JazzyViewPager;
import com.belvara.nvshen.view.jazzyviewpager.LoopViewPager;

import java.util.List;

import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils;
import unnamed.Range;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 商品详情
 * */
public class GiftDetailActivity extends BaseActivity implements	JsonRequestCallback {

	private String nsId;
	private String goodsId;
	private String gender;
	/**
	 * Defaults to true when the extra is missing; false hides the bottom bar, so no order can be
	 * started.
	 */
	private boolean giveEnabled;
	
	/**
	 * The next three fields come from the latest detail response and are read again when the order
	 * response arrives.
	 */
	private String tips;
	private String giftStatus;
	private String giftMemo;
	private GiftItem giftItem;
	
	private TextView priceText;
	private TextView experienceText;
	private TextView storageText;
	private TextView descText;
	private TextView nameText;
	private LoopViewPager viewPager;
	private ViewGroup pointsContainer;
	private View bottomBar;//存放按钮的底栏
	private Button buyButton;
	private Context context;

	private static final int AUTO_SCROLL_DELAY_MS = 5000;
	private Handler handler = new Handler();
	/**
	 * Keeps the self-reposting scroll task to one chain, since showBanners runs after every detail
	 * load and each extra post would start another chain.
	 */
	private boolean autoScrolling = false;
	/**
	 * Reposts itself every AUTO_SCROLL_DELAY_MS whether or not it moved the pager. A move happens
	 * only while the adapter has pages and wraps by modulo, e.g. 4 pages and item 3 go to
	 * item 0, without a smooth scroll.
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && viewPager.getAdapter() != null
					&& viewPager.getAdapter().getCount() > 0) {
				viewPager.setCurrentItem(
						(viewPager.getCurrentItem() + 1)
								% viewPager.getAdapter().getCount(), false);
			}
			handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail);
		context = this;
		/** titleBar */
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.gift_detail);
		nameText = (TextView) findViewById(R.id.name);
		storageText = (TextView) findViewById(R.id.storage);
		descText = (TextView) findViewById(R.id.desc);
		experienceText = (TextView) findViewById(R.id.get_experience);
		viewPager = (LoopViewPager) findViewById(R.id.viewpager);
		pointsContainer = (ViewGroup) findViewById(R.id.viewgroup);
	
		nsId = getIntent().getStringExtra("nsId");
		goodsId = getIntent().getStringExtra("goodsId");
		gender = getIntent().getStringExtra("gender");
		giveEnabled = getIntent().getBooleanExtra("isGiveEnable", true);
		initViews();
	}

	@Override
	protected void onResume() {
		// Asking again on each resume refreshes the gift status after returning from another
		// screen, such as the order page.
		requestGiftDetail();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending task ends the self-reposting chain, so it no longer moves the pager
		// after the screen is destroyed.
		handler.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}

	/**
	 * Maps each picture URL to one banner view, using the position directly as the list index.
	 */
	public class BannerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private List<String> pictures;

		public BannerAdapter(Context context, List<String> goodsPictures) {
			inflater = LayoutInflater.from(context);
			pictures = goodsPictures;
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageViewEx view = (ImageViewEx) inflater.inflate(R.layout.item_giftdetail_banner, null);
			// With no pictures, nothing is added to the container and null is returned.
			if (pictures == null || pictures.size() == 0) {
				view = null;
			} else {
				String picUrl = pictures.get(position);
				// The URL is kept as the default tag and the position under R.id.item.
				view.setTag(picUrl);
				view.setTag(R.id.item, position);
				view.loadImage(picUrl);
				((ViewPager) container).addView(view);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	class BannerPageListener implements ViewPager.OnPageChangeListener {

		private ImageView[] imageIndicators;

		public BannerPageListener(ImageView[] pointImgs) {
			imageIndicators = pointImgs;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * The dot at the selected position ends up focused and every other dot unfocused; a
		 * position past the last dot leaves them all unfocused.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageIndicators.length; i++) {
				if (position < imageIndicators.length) {
					imageIndicators[position].setBackgroundResource(R.drawable.page_indicator_focused_white);
				}if (position != i) {
					imageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}
	/**
	 * Three index ranges split the text into prefix, price and suffix. For price "199" the text "￥
	 * 199 元" has 8 characters, giving spans 0–2, 2–5 and 5–8. The price span gets 30 and the two
	 * outer spans get 17.
	 */
	private void showPrice(String priceString){
		String text = "￥ "+priceString+" 元";
		Range one = new Range(17, 0, 2);
		Range two = new Range(30, 2, priceString.length()+2);
		Range three = new Range(17, priceString.length()+2,text.length());
		KeyboardUtils.setTextViewSpanSize(context, priceText, text, one,two,three);
	}


	private void initViews() {
		priceText = (TextView) findViewById(R.id.price);
		bottomBar = findViewById(R.id.bottom);
		bottomBar.setVisibility(giveEnabled ? View.VISIBLE : View.GONE);
		buyButton = (Button) findViewById(R.id.gift_she);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderGift();
			}
		});
		// The button stays unclickable until updateGiftButton sees status "40".
		buyButton.setClickable(false);
	}
	private void requestGiftDetail() {
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_giftDetail");
		params.put("goodsId", goodsId);
		RequestManager.getInstance().requestPost(params, this);
	}
	private void showBanners(List<String> goodsPictures) {
		// The detail reloads on every resume, so the old dots are cleared before new ones are
		// added.
		pointsContainer.removeAllViews();
		int imageCount = goodsPictures.size();
		ImageView[] pointImgs = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			ImageView imageview = new ImageView(this);
			pointImgs[i] = imageview;
			if (i == 0) {
				pointImgs[i].setBackgroundResource(R.drawable.page_indicator_focused_white);
			} else {
				pointImgs[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			pointsContainer.addView(pointImgs[i], lp);
		}
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		viewPager.setOnPageChangeListener(new BannerPageListener(pointImgs));
		viewPager.setOffscreenPageLimit(3);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(new BannerAdapter(context, goodsPictures));
		// Auto-scroll is scheduled only on the first banner load; later loads reuse the running
		// chain.
		if (!autoScrolling) {
			autoScrolling = true;
			handler.postDelayed(autoScrollTask, AUTO_SCROLL_DELAY_MS);
		}

	}
	
	private void orderGift() {
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_orderGift");
		params.put("goodsId", goodsId);
		params.put("nsId", nsId);
		RequestManager.getInstance().requestPost(params, this);
		DialogUtils.launchDialogProgress(this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject body) {
		DialogUtils.cancelDialogProgress();
		String oprationType = (String) requestParams.get("operationType");
		if ("tulum_giftDetail".equals(oprationType)) {
			tips = JsonUtils.getString(body, "tips");
			giftStatus = JsonUtils.getString(body, "giftStatus");
			giftMemo = JsonUtils.getString(body, "giftMemo");
	
			// The name, storage, description, tips, price and banner fields all come from the
			// "gift" object's goods.
			giftItem = new GiftItem(JsonUtils.getJSONObject(body, "gift"));
			if (giftItem != null) {
				nameText.setText(giftItem.goods.name);
				storageText.setText("库存 " + giftItem.goods.storage + "件");
				descText.setText(giftItem.goods.desc);
				experienceText.setText(!TextUtils.isEmpty(tips) ? tips : "");
				showPrice(giftItem.goods.price);
				showBanners(giftItem.goods.imageList);
			}
			// The button state depends only on giftStatus, not on the parsed gift.
			updateGiftButton(giftStatus);
		} else if ("tulum_orderGift".equals(oprationType)) {
			String mPay_tips = JsonUtils.getString(body, "tips");
			String mOrderNo = JsonUtils.getString(body, "orderNo");
			String mAlipayNotifyUrl = JsonUtils.getString(body,	"alipayNotifyUrl");
			String mWechatNotifyUrl = JsonUtils.getString(body,	"wechatNotifyUrl");
			GiftItem mGift = new GiftItem(JsonUtils.getJSONObject(body,	"gift"));
			// Status "40", or an empty memo, opens the order screen with the payment fields.
			// Otherwise the memo is toasted, e.g. status "70" with a memo shows that memo.
			if ("40".equals(giftStatus) || TextUtils.isEmpty(giftMemo)) {
				Intent intent = new Intent(context, OrderGiftActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("nsId", nsId);
				intent.putExtra("mPay_tips", mPay_tips);
				intent.putExtra("mOrderNo", mOrderNo);
				intent.putExtra("mAlipayNotifyUrl",mAlipayNotifyUrl);
				intent.putExtra("mWechatNotifyUrl",mWechatNotifyUrl);
				intent.putExtra("mGift", mGift);
				startActivity(intent);
			} else {
				Toast.makeText(context, giftMemo, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// An empty error string shows no toast, though the progress dialog is still dismissed.
		if (!TextUtils.isEmpty(errorStr)) {
			Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty status shows "无效", and "40" enables sending. Every other status disables the
	 * button, and the independent ifs set its text: for "80" both checks run, so the later text
	 * remains. A status not listed keeps whatever text the button already had.
	 */
	private void updateGiftButton(String status) {
		if (TextUtils.isEmpty(status)) {
		
			buyButton.setText("无效");
			buyButton.setClickable(false);
			setBackgroundKeepPadding(buyButton, R.drawable.creditdetail_disable_selector);
		} else if ("40".equals(status)) {
			if (!TextUtils.isEmpty(gender)) {
				// "f" in any case gives 她, and any other value gives 他; a missing gender falls
				// back to 她.
				String name = "f".equalsIgnoreCase(gender) ? "她" : "他";
				buyButton.setText("送给" + name);
			} else {
				buyButton.setText("送给她");
			}
			buyButton.setClickable(true);
			setBackgroundKeepPadding(buyButton, R.drawable.btn_pre_bg);
		} else {
			buyButton.setClickable(false);
			setBackgroundKeepPadding(buyButton, R.drawable.creditdetail_disable_selector);
			if ("80".equals(status)) {
				buyButton.setText("商品下架");
			}
			if ("70".equals(status)) {
				buyButton.setText("库存不足");
			}
			if ("80".equals(status)) {

				buyButton.setText("尚未支付");
			}
			if ("101".equals(status)) {
				buyButton.setText("无效,已被删除");
			}
		}
	}

	/**
	 * Padding is saved and restored around the background change, because a background resource
	 * can replace the view's padding.
	 */
	private void setBackgroundKeepPadding(View view, int resid) {
		int left = view.getPaddingLeft();
		int right = view.getPaddingRight();
		int top = view.getPaddingTop();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resid);
		view.setPadding(left, top, right, bottom);
	}

}
