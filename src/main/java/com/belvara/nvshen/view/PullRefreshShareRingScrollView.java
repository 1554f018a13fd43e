/*
 * Supplies the base pull-to-refresh scroll view with a scroll view inflated from a layout. From
 * that layout it keeps the ObservableScrollView root, plus the ListView and ProgressVideoView
 * found inside it by id, and exposes all three through getters.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvara.nvshen.R;

public class PullRefreshShareRingScrollView extends PullRefreshBaseScrollView {

	private ListView listView;
	private ProgressVideoView progressVideoView;
	private ObservableScrollView observableScrollView;

	public PullRefreshShareRingScrollView(Context context) {
        super(context);
    }

    public PullRefreshShareRingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ObservableScrollView createAbsListView(AttributeSet attrs) {
		// The layout's root must be an ObservableScrollView and must contain both ids for the
		// casts to hold. The three fields stay null until this method runs, so the getters return
		// null before then.
		ObservableScrollView view = (ObservableScrollView) View.inflate(getContext(), R.layout.share_ring_scrollview, null);
		listView = (ListView) view.findViewById(R.id.listview);
		progressVideoView = (ProgressVideoView) view.findViewById(R.id.progress_video_view);
		observableScrollView = view;
        return observableScrollView;
    }

	public ListView getListView() {
		return listView;
	}

	public ObservableScrollView getObservableScrollView() {
		return observableScrollView;
	}

	public ProgressVideoView getProgressVideoView() {
		return progressVideoView;
	}

	/**
	 * Both onScroll overloads are empty and do nothing when called.
	 */
	public void onScroll(ObservableScrollView scrollView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
}
