/*
 * Draws an experience bar: a fixed background holding a coloured child view whose width is the
 * current share of the next level's experience. Each setExp call replaces the previous fill view.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvara.nvshen.R;

public class ExperienceView extends LinearLayout {

    private View progressView;

    public ExperienceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupBackground(context);
    }

    public ExperienceView(Context context) {
        super(context);

        setupBackground(context);
    }

    private void setupBackground(Context context) {
        setBackgroundResource(R.drawable.exp_bg_);
    }

    public void setExp(String currExp, String nextExt) {
        // 不能有空的exp
        if (TextUtils.isEmpty(currExp) || TextUtils.isEmpty(nextExt)) {
            // Empty input returns before anything changes, so an existing fill stays.
            return;
        }

        if (progressView != null) {
            removeView(progressView);
            progressView = null;
        }

        progressView = new View(getContext());
        progressView.setBackgroundResource(R.drawable.exp_color);

        // 经验进度
        int curr = Integer.parseInt(currExp);
        int next = Integer.parseInt(nextExt);
        // A zero target is treated as 1, avoiding division by zero.
        next = (next==0)? 1 : next;

        // Uses the declared layout width and height rather than the measured size, so pixel values
        // must be set in the layout params before the call. For a width of 300 px with 10 px
        // padding on each side, curr 30 of next 120 gives a 70 px fill.
        int width = getLayoutParams().width - getPaddingLeft() - getPaddingRight();
        int height = getLayoutParams().height - getPaddingTop() - getPaddingBottom();

        LinearLayout.LayoutParams params = new LayoutParams((int)((float)(width*curr) / (float)next), height);

        progressView.setLayoutParams(params);
        addView(progressView);
    }
}
