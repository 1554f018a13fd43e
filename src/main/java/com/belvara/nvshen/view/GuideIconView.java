/*
 * Shows an icon with a text label, laid out vertically or horizontally according to GuideIconStyle
 * attributes. The constructor reads the attributes first because initView picks the layout and
 * fills the icon and label from those fields.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class GuideIconView extends LinearLayout {
    private Drawable icon;
    private String label;
    private int labelColor;

    private boolean vertical;

    public GuideIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);

        initView(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GuideIconStyle);

        icon = a.getDrawable(0);
        label = a.getString(1);
        labelColor = a.getColor(2, context.getResources().getColor(R.color.color_white));
        // When the attributes are absent, the label colour defaults to color_white and the layout
        // to horizontal.
        vertical = a.getBoolean(3, false);

        a.recycle();
    }

    private void initView(Context context) {
        View view;
        if (vertical) {
            // Inflating with this as root attaches the chosen layout and returns this container,
            // so the lookups below find the inflated icon and name children.
            view = inflate(context, R.layout.guide_icon_view_v, this);
        } else {
            view = inflate(context, R.layout.guide_icon_view_h, this);
        }

        ImageView imgView = (ImageView) view.findViewById(R.id.icon);
        imgView.setImageDrawable(icon);

        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(label);
        nameView.setTextColor(labelColor);
    }
}
