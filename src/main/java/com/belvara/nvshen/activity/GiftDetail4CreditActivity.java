/*
 * Shows one goods item that can be exchanged for credit points and lets the user exchange it.
 * onCreate reads the goods id and posts a detail request. Both that request and the later exchange
 * request come back to the same requestFinished/requestFailed pair, which tells them apart by
 * operationType. The detail response fills the views, the image pager and its dots, and sets the
 * buy button's state. A confirmed exchange dialog posts the exchange, and its result opens an
 * address or mobile prompt, or a memo dialog whose confirm closes the screen.
 */
package com.belvara.nvshen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.TulumExchangeModel;
import com.belvara.nvshen.model.TulumGoodsDetailControllerModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.jazzyviewpager.JazzyViewPager;
import com.belvara.nvshen.view.jazzyviewpager.SquareLoopViewPager;

import java.util.List;

import org.json.JSONObject;

import unnamed.BuyConfirmDialog;
import unnamed.ConfirmListener;
import unnamed.DialogUtils;
import unnamed.ExchangeMemoDialog;
import unnamed.GoodsExchangeDialog;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.StringUtils;

/**
 * 积分商品详情.
 */
public class GiftDetail4CreditActivity extends BaseActivity implements	View.OnClickListener ,JsonRequestCallback{

	/**
	 * Set only by the detail response, and read later by onClick (exchangeMemo, goods) and by
	 * handleExchangeResult (postMethod), so both rely on the detail having loaded first.
	 */
	private TulumGoodsDetailControllerModel goodsDetail;

	private String goodsId;
	/**
	 * Holds the looked-up views plus the enabled flag that showExchangeStatus sets and onClick
	 * checks.
	 */
	private CreditDetailViews views = new CreditDetailViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail4credit);
		
		// The same id goes with the detail request here and with the exchange request in
		// confirmListener.
		goodsId = getIntent().getStringExtra("goodsId");
		initViews();
		loadGoodsDetail(goodsId);
	}

	private void initViews() {
		/** titleBar */
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.gift_detail_title);
		
		views.photos = (SquareLoopViewPager) findViewById(R.id.photos);
		views.points = (ViewGroup) findViewById(R.id.points);
		views.name = (TextView) findViewById(R.id.name);
		views.desc = (TextView) findViewById(R.id.desc);
		views.experience = (TextView) findViewById(R.id.experience);
		views.price = (TextView)findViewById(R.id.price);
		views.buyButton = (Button) findViewById(R.id.buy);
		views.buyButton.setOnClickListener(this);
	}

	private void loadGoodsDetail(String goodsId) {
		// The progress dialog is dismissed in whichever callback, finished or failed, ends the
		// request.
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_goodsDetail");
		params.put("goodsId", goodsId);
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject body) {
		DialogUtils.cancelDialogProgress();
		// Both requests share this callback, so the operationType sent with the request decides
		// how the body is parsed.
		if ("tulum_goodsDetail".equals(requestParams.get("operationType"))) {
			goodsDetail = new TulumGoodsDetailControllerModel(body);
			showGoodsDetail(goodsDetail);
		} else if ("tulum_exchange".equals(requestParams.get("operationType"))) {
			TulumExchangeModel result = new TulumExchangeModel(body);
			handleExchangeResult(result);
		}
	}
	
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		DialogUtils.cancelDialogProgress();
		// A failed detail load replaces the content with an error text, while a failed exchange
		// only toasts the server's message and leaves the page as is.
		if ("tulum_goodsDetail".equals(requestParams.get("operationType"))) {
			showErrorResult(R.string.request_failure);
		}else {
			CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}
	}

	private void showGoodsDetail(TulumGoodsDetailControllerModel goodsDetail) {
		findViewById(R.id.footer).setVisibility(View.VISIBLE);
		findViewById(R.id.content).setVisibility(View.VISIBLE);

		views.name.setText(goodsDetail.goods.name);
		String storateFormat = getString(R.string.gift_goods_storage);
		String.format(storateFormat, goodsDetail.goods.storage);
		views.desc.setText(goodsDetail.goods.desc);

		String creditCount = getString(R.string.goods_creditcount);
		creditCount = String.format(creditCount, goodsDetail.goods.jfPoint);
		views.price.setText(creditCount);
		
		showTips(goodsDetail.tips);

		views.photos.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		views.photos.setOffscreenPageLimit(3);
		views.photos.setVisibility(View.VISIBLE);
		views.photos.setCurrentItem(0);
		views.photos.setOnPageChangeListener(new IndicatorPageListener());
		views.photos.setAdapter(new GoodsImageAdapter(this, goodsDetail.goods.imageList));
		// The dot count equals the image count, so the page positions IndicatorPageListener
		// receives line up with the dot indexes.
		showPageIndicators(goodsDetail.goods.imageList.size());

		showExchangeStatus(goodsDetail.exchangeStatus);
	}

	private void showTips(String tips) {
		// With no tips, the divider turns INVISIBLE and keeps its space, while the text turns GONE
		// and gives up its space.
		if (StringUtils.isNull(tips)) {
			findViewById(R.id.experience_line).setVisibility(View.INVISIBLE);
			views.experience.setVisibility(View.GONE);
		}else{
			views.experience.setText(tips);
		}
	}

	private void showExchangeStatus(String status) {
		// Only "60" and "80" disable the exchange; any other value, null included, enables it. The
		// button stays clickable either way, so onClick still runs and shows exchangeMemo instead
		// of opening the dialog.
		if ("60".equals(status)) {
			views.enabled = false;
			views.buyButton.setText(R.string.good_detail_credit_noenough);
			setBackgroundKeepPadding(views.buyButton, R.drawable.creditdetail_disable_selector);
		} else if ("80".equals(status)){
			views.enabled = false;
			views.buyButton.setText(R.string.good_detail_offline);
			setBackgroundKeepPadding(views.buyButton, R.drawable.creditdetail_disable_selector);
		} else {
			views.enabled = true;
			views.buyButton.setText(R.string.good_detail_bug);
		}
	}
	
	/**
	 * Builds one banner view per picture URL, with the default drawable as placeholder.
	 */
	private class GoodsImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Drawable defaultDrawable;
		private List<String> pictures;

		public GoodsImageAdapter(Context context, List<String> goodsPictures) {
			inflater = LayoutInflater.from(context);
			pictures = goodsPictures;
			defaultDrawable = context.getResources().getDrawable(R.drawable.dra_photo_default);
		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageViewEx img = (ImageViewEx) inflater.inflate(R.layout.item_giftdetail_banner,null);
			// An empty list shows only the default image instead of loading a URL.
			if (pictures.size() == 0) {
				img.setImageDrawable(defaultDrawable);
			} else {
				// Positions past the end reuse the last picture, e.g. 3 pictures and position 5
				// load index 2.
				position = position >= pictures.size() ? pictures.size() - 1	: position;
				img.loadImage(pictures.get(position), defaultDrawable);
			}
			((ViewPager) container).addView(img);
			return img;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Marks the dot whose index equals the selected page as focused and every other dot as
	 * unfocused; a position past the last dot leaves none focused.
	 */
	private class IndicatorPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < views.points.getChildCount(); i++) {
				if (position != i) {
					views.points.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_unfocused);
				} else {
					views.points.getChildAt(i).setBackgroundResource(R.drawable.page_indicator_focused_white);
				}
			}
		}
	}

	/**
	 * Adds one dot per image with a 10-pixel left margin, and the first dot starts focused to
	 * match page 0.
	 */
	private void showPageIndicators(int pageCount) {
		int count = pageCount;
		ImageView[] imageIndicators = new ImageView[count];
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			imageIndicators[i] = new ImageView(this);
			if (i == 0) {
				imageIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused_white);
			} else {
				imageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			views.points.addView(imageIndicators[i], lp);
		}
	}

	private void handleExchangeResult(TulumExchangeModel result) {
		// "yes" is matched case-insensitively. A postMethod of "1" prompts for an address and "2"
		// for a mobile number; any other postMethod shows nothing.
		if ("yes".equalsIgnoreCase(result.filled)) {
			String postMethod = goodsDetail.goods.postMethod;
			if ("1".equals(postMethod)) {
				String message = getString(R.string.profile_fill_address);
				BuyConfirmDialog confirmMsgDialog = new BuyConfirmDialog(this, message, MineAddressActivity.class);
				confirmMsgDialog.show();
			} else if ("2".equals(postMethod)) {
				String message = getString(R.string.profile_fill_mobile);
				BuyConfirmDialog confirmMsgDialog = new BuyConfirmDialog(this, message, BindMobileActivity.class);
				confirmMsgDialog.show();
			}
		} else {
			// Otherwise the server's memo is shown, and confirming it closes this screen.
			ExchangeMemoDialog memoDialog = new ExchangeMemoDialog(this, result.exchangeMemo);
			memoDialog.registerCB(new ConfirmListener() {
				@Override
				public void onConfirm() {
					GiftDetail4CreditActivity.this.finish();
				}
			});
			memoDialog.show();
		}
	}

	private void showErrorResult(int stringId) {
		// Hides both content and footer so only the error text stays visible.
		findViewById(R.id.content).setVisibility(View.GONE);
		findViewById(R.id.footer).setVisibility(View.GONE);

		TextView noResult = (TextView) findViewById(R.id.no_result);
		noResult.setText(getResources().getString(stringId));
		noResult.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理购买或兑换事件
	 */
	ConfirmListener confirmListener = new ConfirmListener() {
		@Override
		public void onConfirm() {
			// Runs when GoodsExchangeDialog is confirmed; the response comes back through the
			// tulum_exchange branch of requestFinished.
			DialogUtils.launchDialogProgress(GiftDetail4CreditActivity.this);
			RequestParams params = new RequestParams();
			params.put("operationType", "tulum_exchange");
			params.put("goodsId", goodsId);
			RequestManager.getInstance().requestPost(params, GiftDetail4CreditActivity.this);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy:
			// A disabled exchange shows the server's reason from the detail response instead of
			// the dialog.
			if (!views.enabled) {
				CustomToast.makeText(this,goodsDetail.exchangeMemo,Toast.LENGTH_SHORT).show();
				return;
			}
			GoodsExchangeDialog dialog = new GoodsExchangeDialog(this, goodsDetail.goods, confirmListener);
			dialog.show();
			break;

		default:
			break;
		}
	}

	private class CreditDetailViews {
		public SquareLoopViewPager photos;
		public TextView name;
		public TextView price;
		public TextView desc;
		public TextView experience;
		public ViewGroup points;
		public Button buyButton;
		public boolean enabled = true;
	}

	/**
	 * Padding is read before the background changes and restored after it, because setting a
	 * background resource can replace a view's padding with the drawable's own.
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
