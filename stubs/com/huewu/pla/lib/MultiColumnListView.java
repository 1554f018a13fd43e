// Stand-in for the multi-column list library's list view (com.huewu.pla.lib.MultiColumnListView):
// items from the ListAdapter fill two equal columns, each item going under the shortest column.
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {
    private static final int COLUMNS = 2;

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places items in order from the top of the content down to the bottom of the visible part;
     * only those overlapping the visible part stay attached.
     */
    @Override
    protected void layoutChildren() {
        detachAllToScrap();
        itemTops.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (adapter == null || width <= 0) {
            return;
        }
        int columnWidth = width / COLUMNS;
        int[] bottoms = new int[COLUMNS];
        java.util.Arrays.fill(bottoms, getPaddingTop());
        int viewBottom = scrollOffset + getHeight();
        int count = getCount();
        int position = 0;
        for (; position < count; position++) {
            int column = 0;
            for (int c = 1; c < COLUMNS; c++) {
                if (bottoms[c] < bottoms[column]) {
                    column = c;
                }
            }
            int top = bottoms[column];
            if (top >= viewBottom) {
                break;
            }
            View child = obtainView(position);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int bottom = top + child.getMeasuredHeight();
            itemTops.add(top);
            if (bottom > scrollOffset) {
                addViewInLayout(child, -1, lp, true);
                childPositions.add(position);
                int left = getPaddingLeft() + column * columnWidth;
                child.layout(left, top - scrollOffset, left + columnWidth, bottom - scrollOffset);
            } else {
                recycleView(child, position);
            }
            bottoms[column] = bottom;
        }
        if (position == count) {
            // all items placed: the content ends at the lowest column
            int contentBottom = 0;
            for (int b : bottoms) {
                contentBottom = Math.max(contentBottom, b);
            }
            int maxOffset = Math.max(0, contentBottom + getPaddingBottom() - getHeight());
            if (scrollOffset > maxOffset) {
                scrollOffset = maxOffset;
                layoutChildren();
            }
        }
    }
}
