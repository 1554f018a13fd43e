package com.belvara.nvshen.view.poppyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A bar floating over a list at its top or bottom edge. It slides out of view while the list is
 * scrolled towards its end and comes back when scrolled back (the screen passes its onScroll
 * calls to MyOnScroll).
 */
public class PoppyView {

    public enum PoppyViewAnchor {
        TOP, BOTTOM
    }

    private static final int SCROLL_THRESHOLD = 4;

    private final Activity activity;
    private final PoppyViewAnchor anchor;
    private View poppyView;
    private int scrollPosition;
    private boolean hidden;

    public PoppyView(Activity activity) {
        this(activity, PoppyViewAnchor.BOTTOM);
    }

    public PoppyView(Activity activity, PoppyViewAnchor anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    /** Wraps the list in a frame, lays the inflated bar over it and returns the bar. */
    public View createPoppyViewOnListView_Custom(ListView listView, int layoutId) {
        poppyView = activity.getLayoutInflater().inflate(layoutId, null);
        ViewGroup parent = (ViewGroup) listView.getParent();
        int index = parent.indexOfChild(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        FrameLayout frame = new FrameLayout(activity);
        parent.removeView(listView);
        parent.addView(frame, index, params);
        frame.addView(listView);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, anchor == PoppyViewAnchor.TOP ? Gravity.TOP : Gravity.BOTTOM);
        frame.addView(poppyView, barParams);
        return poppyView;
    }

    public void MyOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View top = view.getChildAt(0);
        int position = top == null ? 0 : firstVisibleItem * top.getHeight() - top.getTop();
        if (Math.abs(position - scrollPosition) >= SCROLL_THRESHOLD) {
            setHidden(position > scrollPosition);
        }
        scrollPosition = position;
    }

    /** Brings the bar back into view (used when the list cannot scroll further). */
    public void setBottomToUp() {
        setHidden(false);
    }

    private void setHidden(boolean hide) {
        if (hide == hidden || poppyView == null) {
            return;
        }
        hidden = hide;
        int offset = anchor == PoppyViewAnchor.TOP ? -poppyView.getHeight() : poppyView.getHeight();
        poppyView.animate().setDuration(300).translationY(hide ? offset : 0);
    }
}
