/*
 * Shows a description as one TextView per "@"-separated segment, added in order, with each segment
 * styled from the entry at the same index in the "@"-separated colour and size strings. setText
 * clears old children, then addSegmentViews asks parseColorAt and parseSizeAt for each index, and
 * they fall back to white and 17 sp.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.StringUtils;

/**
 * 描述控件
 */
public class DescTextView extends LinearLayout {
    public DescTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置描述内容
     * @param desc 内容
     * @param colorArr 文字色值
     * @param sizeArr 文字大小
     */
    public void setText(String desc, String colorArr, String sizeArr) {
        // Clearing first makes repeated calls replace the text instead of appending; an empty or
        // null desc leaves the view empty.
        removeAllViews();

        if (!TextUtils.isEmpty(desc)) {
            addSegmentViews(desc, colorArr, sizeArr);
        }
    }

    /**
     * 添加描述内容，一个TextView对应一段描述
     * @param desc 描述内容
     * @param colorArr 颜色数组
     * @param sizeArr 大小数组
     */
    private void addSegmentViews(String desc, String colorArr, String sizeArr) {
        // String.split drops trailing empty strings, so "A@B@" yields two segments.
        String[] segments = desc.split("@");
        for (int i = 0; i < segments.length; i++) {
            int color = parseColorAt(colorArr, i);
            float size = parseSizeAt(sizeArr, i);
            TextView textView = new TextView(getContext());
            textView.setText(segments[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            textView.setTextColor(color);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            addView(textView);
        }
    }

    private int parseColorAt(String colorArr, int index) {
        int color = 0xffffffff;
        if (!TextUtils.isEmpty(colorArr)) {
            String[] colors = colorArr.split("@");
            // A per-index colour is used only when the list has at least two entries, covers the
            // index, and the entry is not "0". For segments "A@B@C" with "#ff0000@0", A is red, B
            // is white, and C is white because index 2 is past the end; a single entry such as
            // "#ff0000" is ignored entirely. Color.parseColor throws IllegalArgumentException on a
            // string it cannot parse.
            if (colors.length < 2 || index+1 > colors.length || colors[index].equals("0")) {
                // 没有多色支持，用默认颜色：白色
            } else {
                // 多色分配
                color = Color.parseColor(colors[index]);
            }
        }
        return color;
    }

    private float parseSizeAt(String sizeArr, int index) {
        float size = 17;
        if (!TextUtils.isEmpty(sizeArr)) {
            String[] sizes = sizeArr.split("@");
            // Same selection rules as parseColorAt, with 17 sp as the default size.
            if (sizes.length < 2 || index+1 > sizes.length || "0".equals(sizes[index])) {
                // 默认值
            } else {
                // 配置数据
                size = StringUtils.toFloat(sizes[index], size);
            }
        }
        return size;
    }

}
