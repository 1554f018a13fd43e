/*
 * Drives an endlessly scrolling guide pager over a fixed set of guide views, mapping each pager
 * position onto a view by taking it modulo the page count. An inner listener is installed on the
 * ViewPager by the constructor, which also selects page 0 at once. On each page change the
 * listener resets the indicator dots, then marks the current dot, shows that page's styled
 * description, colors the optional button and moves focus from the old page to the new one. pause
 * and resume pass focus changes to the current page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.view.DescTextView;
import com.belvara.nvshen.view.GuideFillperView;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<GuideFillperView> guideViews;
	private Context context;
	/**
	 * The number of distinct guide views, fixed at construction and used as the divisor in every
	 * wrap.
	 */
	private int pageCount=0;
	/**
	 * Stays -1 until the first selectPage runs; after that it is a wrapped index in
	 * 0..pageCount-1.
	 */
	private int currentPosition=-1;
	private Button button;

	public GuidePagerAdapter(Context context, ViewPager viewPager, List<GuideFillperView> guideViews,ViewGroup guide_icons,
			DescTextView descView) {
		this.context = context;
		this.guideViews = guideViews;
		this.pageCount=guideViews.size();
		GuidePageListener guidePageListener=new GuidePageListener(guide_icons,descView);
		viewPager.setOnPageChangeListener(guidePageListener);
		// The page listener fires only on changes, so the first page is set up by hand here.
		guidePageListener.selectPage(0);
	}
	
	/**
	 * Optional; once set, the button's text color follows the background color of the current
	 * page.
	 */
	public void setButtonView(Button button){
		this.button=button;
	}

	@Override
	public int getCount() {
		// Effectively endless paging; positions wrap around the guide views.
		return java.lang.Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 guide views, position 7 maps to view 1. The same view instance
		// serves many positions.
		GuideFillperView guideView = guideViews.get(position%pageCount);
		// A view can have only one parent, and destroyItem never detaches it, so it may still be
		// attached from another position.
		if (guideView.getParent() != null) {
			((ViewPager) guideView.getParent()).removeView(guideView);
		}
		((ViewPager) container).addView(guideView, 0);
		// The view itself serves as the page key, which isViewFromObject matches by identity.
		return guideView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}
	
	/**
	 * Needs a page to have been selected first, because it indexes with currentPosition.
	 */
	public void pause(){
		guideViews.get(currentPosition).onFocusChanged(false);
	}

	public void resume(){
		guideViews.get(currentPosition).onFocusChanged(true);
	}
	
	class GuidePageListener implements ViewPager.OnPageChangeListener {
		private ViewGroup iconContainer;
		private DescTextView descView;
		
		GuidePageListener(ViewGroup container,DescTextView descView){
			this.iconContainer=container;
			this.descView=descView; 
		}

		@Override
		public void onPageSelected(int position) {
			resetIcons();
			selectPage(position%pageCount);
			// The event label uses a 1-based page number; for example, position 4 with 3 pages
			// gives "nvshen2".
			Analytics.onEvent(context, "ns_e_login_nvshenphoto", "nvshen"+((position%pageCount)+1));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		private void resetIcons(){
			// Every child is cast to ImageView. All dots go back to the unfocused image before
			// selectPage highlights one.
			for(int i=0;i < iconContainer.getChildCount();i++){
				((ImageView)iconContainer.getChildAt(i)).setImageResource(R.drawable.guide_circle_n);
			}
		}
		
		/**
		 * Expects an index already wrapped into 0..pageCount-1. It focuses the new view, then
		 * unfocuses the previous one unless that is the same view (the start's setCurrentItem
		 * selects page 0 again).
		 */
		private void selectPage(int position){
			((ImageView)iconContainer.getChildAt(position)).setImageResource(R.drawable.guide_circle_focus);
			// Uses the same index for the dot and the view, so the icon container needs one dot
			// per guide view, in the same order.
			GuideFillperView clickView=guideViews.get(position);
			descView.setText(clickView.getDescription(),clickView.getColorArr(),clickView.getSizeArr());
			clickView.onFocusChanged(true);
			
			if(button != null){
				button.setTextColor(clickView.getBgColor());
			}
			if(currentPosition != -1 && currentPosition != position){
				guideViews.get(currentPosition).onFocusChanged(false);
			}
			currentPosition=position;
		}
	}
}
