package com.belvara.nvshen.view.swipeback.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.belvara.nvshen.view.swipeback.lib.SwipeBackLayout;

/**
 * 支持从左边缘滑动返回的Activity。
 */
public class SwipeBackActivity extends Activity {

    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }
}
