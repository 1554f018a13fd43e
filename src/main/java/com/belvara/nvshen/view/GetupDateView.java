/*
 * Lists get-up records by date in a vertical column, one inflated getup_item_date layout per
 * GetupDateItem. Days with no wake-ups show only a success line with the get-up time. Days with
 * wake-ups show the time and the count and embed a GetupDateItemView grid, which receives the same
 * listener so avatar clicks reach it.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GetupDateItem;

import java.util.List;

import unnamed.OnItemEventListener;

/**
 * 起床记录日期项，按日期垂直排列
 */
public class GetupDateView extends LinearLayout {

    private Context context;

    private OnItemEventListener listener;

    private List<GetupDateItem> items;

    public GetupDateView(Context context, List<GetupDateItem> items, OnItemEventListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.LEFT);

        this.context = context;
        this.items = items;
        this.listener = listener;

        addAllItems();
    }

    private void addAllItems() {
        // Records are added in list order; an empty list leaves the view with no children.
        for (int i = 0, count = items.size(); i < count; i++) {
            GetupDateItem dateItem = items.get(i);
            View dateView = createDateView(dateItem);
            addView(dateView, createItemParams(i));
        }
    }

    private View createDateView(GetupDateItem dateItem) {
        LinearLayout container = (LinearLayout) inflate(context, R.layout.getup_item_date, null);
        TextView dateView = (TextView) container.findViewById(R.id.getup_date);

        // A null list is handled the same way as an empty one.
        if (dateItem.wakeupMeList == null || dateItem.wakeupMeList.size() == 0) { // 没有收到叫醒
            String format = context.getResources().getString(R.string.clock_getup_success);
            // The resource is a format string filled with getupTime; the other branch fills
            // clock_getup_date with getupTime and then wakeupMeCount.
            format = String.format(format, dateItem.getupTime);
            dateView.setText(format);
        } else { // 收到过叫醒
            String format = context.getResources().getString(R.string.clock_getup_date);
            format = String.format(format, dateItem.getupTime, dateItem.wakeupMeCount);
            dateView.setText(format);

            LinearLayout grid_container = (LinearLayout) container.findViewById(R.id.getup_container);
            GetupDateItemView gridItemView = new GetupDateItemView(context, dateItem.getupId,
                    dateItem.wakeupMeList, listener);
            grid_container.addView(gridItemView);
        }

        return container;
    }

    private LayoutParams createItemParams(int position) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Every record except the first gets a dp10 top margin, which spaces them without adding a
        // gap above the list.
        if (position > 0) {
            params.topMargin = (int) context.getResources().getDimension(R.dimen.dp10);
        }

        return params;
    }
}
