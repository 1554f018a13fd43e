package com.belvara.nvshen.view.swipeback.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回：包在页面内容外层，从左边缘向右拖动时内容跟随平移，松手时超过宽度的30%就关闭页面，否则弹回。
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;
    private static final float FINISH_RATIO = 0.3f;

    private Activity activity;
    private View content;
    private boolean enabled = true;
    private int edgeFlags = EDGE_LEFT;
    private boolean fromAnywhere;
    private int edgeSize;
    private final int touchSlop;
    private float downX, downY;
    private boolean canDrag, dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** 边缘触发区的宽度为屏幕宽度乘以sensitivity（不小于20dp） */
    public void setSensitivity(Activity activity, float sensitivity) {
        int size = (int) (activity.getResources().getDisplayMetrics().widthPixels * sensitivity);
        edgeSize = Math.max(edgeSize, size);
    }

    /** true时从屏幕任意位置向右拖动都可返回，不限于左边缘 */
    public void setFromLef(boolean fromLeft) {
        fromAnywhere = fromLeft;
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** 把页面的内容视图移到本布局中，再把本布局放进decor */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            return false;
        }
        if (dragging) {
            content.setTranslationX(Math.max(0, ev.getX() - downX));
        }
        return true;
    }

    // 记录按下位置并判断是否开始拖动；不可拖动时返回false
    private boolean track(MotionEvent ev) {
        if (!enabled || content == null || (edgeFlags & EDGE_LEFT) == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                canDrag = fromAnywhere || downX <= edgeSize;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (canDrag && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(content.getTranslationX() > getWidth() * FINISH_RATIO);
                }
                dragging = false;
                break;
        }
        return canDrag;
    }

    private void settle(final boolean finish) {
        content.animate().translationX(finish ? getWidth() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.animate().setListener(null);
                        if (finish) {
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                });
    }
}
