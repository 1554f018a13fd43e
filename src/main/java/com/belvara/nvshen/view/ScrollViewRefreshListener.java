/*
 * Adds a scroll-offset callback, given the PullRefreshBaseScrollView, to the pull-refresh
 * callbacks.
 */
package com.belvara.nvshen.view;

public interface ScrollViewRefreshListener extends PullRefreshListener {
	public void onScrollY(PullRefreshBaseScrollView refreshlistView,
			int scrollY);
}
