/*
 * Callbacks for pull-down refresh, pull-up refresh and scroll offset, each given the
 * PullRefreshMutiColumnListView.
 */
package com.belvara.nvshen.view;

public interface MultiColumnRefreshListener {
	public void  onPullDownRefresh(PullRefreshMutiColumnListView mutiColumnView);

	public void   onPullUpRefresh(PullRefreshMutiColumnListView mutiColumnView);
	
	public void onScrollY(PullRefreshMutiColumnListView refreshlistView,int scrollY);
}
