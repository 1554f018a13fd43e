package com.belvara.nvshen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Two-column staggered grid: under an optional header, each adapter item goes to the shorter
 * column. New items are appended when the adapter grows; the grid is rebuilt when it shrinks or
 * when needRefresh is set (an item changed in place).
 */
public class StaggeredGridView extends ObservableScrollView {

    private static final int COLUMNS = 2;

    /** Set to rebuild every item on the next data change. */
    public boolean needRefresh;

    private final FrameLayout headerContainer;
    private final LinearLayout[] columns = new LinearLayout[COLUMNS];
    private final int[] heights = new int[COLUMNS];
    private ListAdapter adapter;
    private Drawable selector;
    private int shown;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            needRefresh = true;
            fill();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        body.addView(headerContainer);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < COLUMNS; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(row);
        addView(body);
    }

    public void setHeaderView(View header) {
        headerContainer.removeAllViews();
        headerContainer.addView(header);
    }

    /** Drawn over each item (pressed highlight). */
    public void setSelector(Drawable selector) {
        this.selector = selector;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        needRefresh = true;
        fill();
    }

    private void fill() {
        if (needRefresh || adapter.getCount() < shown) {
            for (int i = 0; i < COLUMNS; i++) {
                columns[i].removeAllViews();
                heights[i] = 0;
            }
            shown = 0;
            needRefresh = false;
        }
        int columnWidth = MeasureSpec.makeMeasureSpec(getWidth() / COLUMNS, getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        for (; shown < adapter.getCount(); shown++) {
            int c = heights[0] <= heights[1] ? 0 : 1;
            View item = adapter.getView(shown, null, columns[c]);
            if (selector != null) {
                item.setForeground(selector.getConstantState().newDrawable());
            }
            item.measure(columnWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[c] += item.getMeasuredHeight();
            columns[c].addView(item);
        }
    }
}
