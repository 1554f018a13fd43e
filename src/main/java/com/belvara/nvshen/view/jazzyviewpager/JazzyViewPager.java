package com.belvara.nvshen.view.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that animates page changes with a transition effect.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, CubeOut
    }

    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (effect != TransitionEffect.CubeOut || getWidth() == 0) {
            return;
        }
        // CubeOut: each page turns about its outer edge like the face of a cube, by 90 degrees
        // per page width away from the centre.
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            float pos = Math.max(-1f, Math.min(1f, (page.getLeft() - getScrollX()) / (float) getWidth()));
            page.setPivotX(pos < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() / 2f);
            page.setRotationY(90f * pos);
        }
    }
}
