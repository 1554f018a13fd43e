/*
 * Builds the avatar grid for one day's get-up record: up to 14 round thumbnails in rows of five,
 * plus an expand button when there are more. Each thumbnail's view id is its index in items, which
 * onClick uses to find the ring to hand to the listener. The button's id 1001 instead opens
 * GetupRecordDetailActivity for this getupId. Sizes come from getItemWidth, so every thumbnail and
 * the button are squares with the same side.
 */
package com.belvara.nvshen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.GetupRecordDetailActivity;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.WakeupMeItem;

import java.util.List;

import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.OnItemEventListener;

/**
 * 起床记录日期项，内容横向显示，排列
 */
public class GetupDateItemView extends LinearLayout implements View.OnClickListener {

    // 列数
    private static final int MAX_PER_ROW = 5;

    private Context context;

    private OnItemEventListener listener;

    private String getupId;
    /**
     * Read again in onClick through view ids, so the list should stay unchanged while the view is
     * shown.
     */
    private List<WakeupMeItem> items;

    public GetupDateItemView(Context context, String getupId, List<WakeupMeItem> items, OnItemEventListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        this.context = context;
        this.getupId = getupId;
        this.items = items;
        this.listener = listener;

        removeAllViews();
        addRows();
    }

    private void addRows() {
        // 叫醒少于等于14个，全部展示
        int shows  = Math.min(items.size(), 14);

        // Rows fill left to right, and a row is attached once it holds five items; the last row is
        // attached after the loop. With 17 items, 14 are shown in rows of 5, 5 and 4, and the
        // button is appended to the third row. With exactly 10 items, the row attached after the
        // loop has no children.
        LinearLayout layout = createRowLayout();
        int count = 0;
        for (int i = 0; i < shows; i++) {
            layout.addView(createItemView(i), createItemParams(count));
            count++;
            if (count == MAX_PER_ROW) {
                count = 0;
                addView(layout);
                layout = createRowLayout();
            }
        }

        // 更多按钮
        if (items.size() > shows) {
            // 1001 cannot clash with thumbnail ids, which are indices from 0 to 13.
            addMoreButton(layout, 1001, R.drawable.spread_selector);
        }

        addView(layout);
    }

    private void addMoreButton(LinearLayout layout, int btnId, int resId) {
        LinearLayout layout1 = new LinearLayout(context);
        layout1.setOrientation(HORIZONTAL);
        layout1.setGravity(Gravity.CENTER);

        ImageView btn = new ImageView(context);
        btn.setId(btnId);
        btn.setImageResource(resId);
        btn.setOnClickListener(this);

        int paddding = (int) context.getResources().getDimension(R.dimen.dp14);
        // Right padding is zero while the other three sides use dp14.
        btn.setPadding(paddding, paddding, 0, paddding);

        int width = getItemWidth();
        layout1.addView(btn);
        LayoutParams params = new LayoutParams(width, width);
        layout.addView(layout1, params);
    }

    private View createItemView(int index) {
        WakeupMeItem item = items.get(index);
        RoundImageView thumbView = new RoundImageView(context);

        // The index used as the id is what links a click back to its WakeupMeItem.
        thumbView.setId(index);
        thumbView.setBackgroundResource(R.drawable.getup_selector_bg);

        Drawable iconDrawable = BitmapUtils.getDrawable(context, R.drawable.default_avatar);
        thumbView.loadImage(item.ring.ringGeneratorIcon, iconDrawable);

        thumbView.setOnClickListener(this);

        return thumbView;
    }

    private LayoutParams createItemParams(int position) {
        int width = getItemWidth();
        LayoutParams params = new LayoutParams(width, width);
        // Among thumbnails, the first column has no left margin and later columns get dp5, so
        // items are spaced apart but each row starts flush.
        if (position == 0) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = (int) context.getResources().getDimension(R.dimen.dp5);
        }

        return params;
    }

    private LinearLayout createRowLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams ca = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ca.topMargin = (int) context.getResources().getDimension(R.dimen.dp5);
        layout.setLayoutParams(ca);

        return layout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 1001: // 更多按钮
                Intent intent = new Intent(context, GetupRecordDetailActivity.class);
                intent.putExtra("getupId", getupId);
                context.startActivity(intent);
                break;

            default:
                // Any id other than 1001 is taken as an index into items.
                WakeupMeItem item = items.get(view.getId());
                RingModel ring = item.ring;
                listener.onPlay(ring);

                // log
                Analytics.onEvent(context, "ns_e_clock_getup_portrait");
        }
    }

    private int getItemWidth() {
        // 传进来的context须是Activity对象
        WindowManager wm = ((Activity)context).getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();

        int margin = context.getResources().getDimensionPixelSize(R.dimen.dp92);

        // Five equal columns share the display width minus dp92. For example, a 1080 px display
        // with a 276 px margin gives (1080-276)/5 = 160 px per item.
        return (display.getWidth() - margin) / MAX_PER_ROW;
    }
}
