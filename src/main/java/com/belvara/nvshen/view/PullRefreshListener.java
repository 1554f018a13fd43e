/*
 * Callbacks for a pull-down refresh and a pull-up refresh.
 */
package com.belvara.nvshen.view;

public interface PullRefreshListener {
	public void  onPullDownRefresh();

	public void   onPullUpRefresh();
}
