package com.belvara.nvshen.view.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LoopViewPager whose height always equals its width.
 */
public class SquareLoopViewPager extends LoopViewPager {

    public SquareLoopViewPager(Context context) {
        super(context);
    }

    public SquareLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
