package com.belvara.nvshen.view.fancycoverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery of covers: the centred item is full size and the others shrink with their distance
 * from the centre. Each scroll step is also reported to an optional listener.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /** Scroll hook: gets the scroll step and the result of the default handling, returns the result to use. */
    public interface OnScrollDefineListener {
        boolean onScrollDefine(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, boolean scroll);
    }

    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static final float MIN_SCALE = 0.7f;

    private OnScrollDefineListener scrollListener;

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public void setOnScrollDefineListener(OnScrollDefineListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean scroll = super.onScroll(e1, e2, distanceX, distanceY);
        return scrollListener == null ? scroll : scrollListener.onScrollDefine(e1, e2, distanceX, distanceY, scroll);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float center = getWidth() / 2f;
        float offset = Math.min(1f, Math.abs(child.getLeft() + child.getWidth() / 2f - center) / Math.max(1f, getWidth()));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        Matrix matrix = t.getMatrix();
        matrix.reset();
        matrix.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        t.setTransformationType(Transformation.TYPE_MATRIX);
        return true;
    }
}
