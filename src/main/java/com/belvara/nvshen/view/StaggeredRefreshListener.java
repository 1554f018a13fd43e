/*
 * Callbacks for pull-down refresh, pull-up refresh and scroll offset, each given the
 * PullRefreshStaggeredListView.
 */
package com.belvara.nvshen.view;

public interface StaggeredRefreshListener {
	public void onPullDownRefresh(PullRefreshStaggeredListView staggeredListView);

	public void onPullUpRefresh(PullRefreshStaggeredListView staggeredListView);

	public void onScrollY(PullRefreshStaggeredListView staggeredListView, int scrollY);
}
