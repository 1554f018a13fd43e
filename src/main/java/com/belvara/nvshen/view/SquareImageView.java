package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageViewEx whose height always equals its width.
 */
public class SquareImageView extends ImageViewEx {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
