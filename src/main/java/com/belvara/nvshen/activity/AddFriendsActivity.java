/*
 * Shows a three-page swiping screen with a QQ friend view, a Weibo view and a contact view, each
 * page paired with a tab and cursor view that selectTab highlights. Tab clicks and swipes both end
 * in selectTab, and a swipe to page 1 or 2 also calls onResume on that page's view. Pages are
 * built once in initViews, which must run before any page callback because weiboView and
 * contactView are assigned there. Activity results go to the Weibo view, and resuming the activity
 * while on page 2 calls the contact view's onResume again.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.PagerWeiboView;
import com.belvara.nvshen.fragment.QQFriendView;
import com.belvara.nvshen.view.AddFriendsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 加好友界面
 */
public class AddFriendsActivity extends BaseActivity implements OnPageChangeListener {
    /**
     * Assigned in initViews; onResume still checks it for null before reading the current page.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friends);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView addFriendsTitle = (TextView) findViewById(R.id.title_text);
        addFriendsTitle.setText(R.string.add_friends);
        initViews();
    }

    /**
     * Page order 0, 1, 2 here must match the tag0/tag1/tag2 ids that selectTab highlights and the
     * page numbers tested in onPageSelected.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<View> views = new ArrayList<View>();
        QQFriendView viewQQ = (QQFriendView) View.inflate(this, R.layout.pager_qq, null);
        weiboView = (PagerWeiboView) View.inflate(this, R.layout.pager_weibo, null);
        contactView = (AddFriendsContact) View.inflate(this, R.layout.pager_contact, null);
        views.add(viewQQ);
        views.add(weiboView);
        views.add(contactView);
        viewPager.setAdapter(new PagerViewAdapter(views));
        viewPager.setOnPageChangeListener(this);
        // The View argument is ignored, so null is enough to select the first tab and page on
        // start.
        onTagClick0(null);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page 0 gets only the tab highlight; pages 1 and 2 also have their view's onResume called on
     * each selection.
     */
    public void onPageSelected(int currPage) {
        selectTab(currPage);
        if (currPage == 1) {
            weiboView.onResume();
        } else if (currPage == 2) {
            contactView.onResume();
        }
    }

    /**
     * The View parameter is unused, which gives these methods a click handler shape and lets
     * initViews call one with null. When the page actually changes, setCurrentItem also reports
     * onPageSelected, so selectTab runs a second time with the same value.
     */
    public void onTagClick0(View view) {
        selectTab(0);
        viewPager.setCurrentItem(0);
    }

    public void onTagClick1(View view) {
        selectTab(1);
        viewPager.setCurrentItem(1);
    }

    public void onTagClick2(View view) {
        selectTab(2);
        viewPager.setCurrentItem(2);
    }

    /**
     * Sets exactly one tab and cursor pair selected and clears the other two. Any value other than
     * 0 or 1 falls into the last branch, so -1 or 5 would highlight tab 2.
     */
    private void selectTab(int currPage) {
        if (currPage == 0) {
            findViewById(R.id.tag0).setSelected(true);
            findViewById(R.id.tag_cursor0).setSelected(true);
            findViewById(R.id.tag1).setSelected(false);
            findViewById(R.id.tag_cursor1).setSelected(false);
            findViewById(R.id.tag2).setSelected(false);
            findViewById(R.id.tag_cursor2).setSelected(false);
        } else if (currPage == 1) {
            findViewById(R.id.tag0).setSelected(false);
            findViewById(R.id.tag_cursor0).setSelected(false);
            findViewById(R.id.tag1).setSelected(true);
            findViewById(R.id.tag_cursor1).setSelected(true);
            findViewById(R.id.tag2).setSelected(false);
            findViewById(R.id.tag_cursor2).setSelected(false);
        } else {
            findViewById(R.id.tag0).setSelected(false);
            findViewById(R.id.tag_cursor0).setSelected(false);
            findViewById(R.id.tag1).setSelected(false);
            findViewById(R.id.tag_cursor1).setSelected(false);
            findViewById(R.id.tag2).setSelected(true);
            findViewById(R.id.tag_cursor2).setSelected(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers returning to this activity while page 2 is showing, which fires no page selection
        // event.
        if (viewPager != null && viewPager.getCurrentItem() == 2 && contactView != null) {
            contactView.onResume();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; weiboView is set in onCreate,
        // before any result can arrive.
        weiboView.setSsoHandlerCallBack(requestCode, resultCode, data);
    }

    /**
     * Package-private fields assigned in initViews and used by the page and lifecycle callbacks.
     */
    PagerWeiboView weiboView;
    AddFriendsContact contactView;

    /**
     * Holds the same View instances for the pager's whole life, adding and removing them from the
     * container rather than inflating new ones.
     */
    private static class PagerViewAdapter extends PagerAdapter {
        private List<View> views;

        private PagerViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Fixed at 3 instead of views.size(), so the list passed in must hold at least three
            // views; initViews supplies exactly three.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }

}
