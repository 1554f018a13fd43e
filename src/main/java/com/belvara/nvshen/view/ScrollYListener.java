package com.belvara.nvshen.view;

/**
 * List scroll callbacks plus the scroll offset of an enclosing PullRefreshBaseScrollView.
 */
public interface ScrollYListener extends PullRefreshBaseView.ListScrollListener {
    void onScrollY(PullRefreshBaseScrollView view, int scrollY);
}
