package com.belvara.nvshen.view.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * JazzyViewPager that wraps around: after the last page comes the first and before the first the
 * last. The adapter is shown with a copy of its last page in front and of its first page behind;
 * landing on a copy jumps to the real page. Callers see only real positions: getAdapter,
 * getCurrentItem, setCurrentItem and the page change listener all use them.
 */
public class LoopViewPager extends JazzyViewPager {

    private PagerAdapter realAdapter;
    private OnPageChangeListener outerListener;
    private int lastReported = -1;

    public LoopViewPager(Context context) {
        super(context);
        super.setOnPageChangeListener(loopListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(loopListener);
    }

    private int realCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private int toReal(int inner) {
        int n = realCount();
        return n == 0 ? 0 : ((inner - 1) % n + n) % n;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        lastReported = -1;
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        super.setCurrentItem(1, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    private final OnPageChangeListener loopListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            int real = toReal(position);
            if (outerListener != null && real != lastReported) {
                outerListener.onPageSelected(real);
            }
            lastReported = real;
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (outerListener != null) {
                outerListener.onPageScrolled(toReal(position), offset, offsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            int inner = LoopViewPager.super.getCurrentItem(), n = realCount();
            if (state == SCROLL_STATE_IDLE && n > 0 && (inner == 0 || inner == n + 1)) {
                LoopViewPager.super.setCurrentItem(inner == 0 ? n : 1, false);
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    };

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int n = realCount();
            return n == 0 ? 0 : n + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return realAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page adapters are view based; the copies make the real adapter's own
            // bookkeeping unreliable, so pages are removed here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return realAdapter.isViewFromObject(view, object);
        }
    }
}
