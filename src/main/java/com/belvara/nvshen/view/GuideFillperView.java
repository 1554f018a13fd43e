/*
 * Base page of the login guide: a RelativeLayout that reads text, colour, size and image settings
 * from GuideFillperStyle attributes, then adds the guide image centred at the top and fills itself
 * with the frame colour. The getters expose the stored description strings and background colour.
 * onFocusChanged is an empty hook that subclasses such as GuideFillperFirstView override.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;

import unnamed.KeyboardUtils2;

/**
 * 登录引导页
 */
public class GuideFillperView extends RelativeLayout {

    private String description; // 描述
    private String colorArr;    // 色值数组
    private String sizeArr;     // 大小数组

    private Drawable backgroundDrawable;    // 引导图片
    private int bgColor;                    // 背景色
    private int frameColor;                 // 引导层背景

    private ImageView imageView; // 引导图容器

    public GuideFillperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initImage(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GuideFillperStyle);

        // Values are read by index into the styleable array; both colours default to color_black
        // when unset.
        description = a.getString(2);
        colorArr = a.getString(3);
        sizeArr = a.getString(4);

        backgroundDrawable = a.getDrawable(7);
        int defaultColor = context.getResources().getColor(R.color.color_black);
        bgColor = a.getColor(8, defaultColor);
        frameColor = a.getColor(9, defaultColor);

        // The TypedArray is recycled only after every value has been copied into a field.
        a.recycle();
    }

    private void initImage(Context context) {
        // 放图，图片高度为屏幕5/8加dp20
        imageView = new ImageView(context);

        int descTopMargin = (int) context.getResources().getDimension(R.dimen.dp20);
        int screenHeight = KeyboardUtils2.getScreenHeight(context);
        // Integer arithmetic: for a 1920 px screen and a dp20 of 60 px, the image height is 60 +
        // 1920*5/8 = 1260 px, while the width wraps the drawable.
        int imageHeight = descTopMargin + screenHeight*5/8;

        imageView.setImageDrawable(backgroundDrawable);

        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, imageHeight);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(imageView, imageParams);

        // 设置框体背景
        setBackgroundColor(frameColor);
    }

    public void onFocusChanged(boolean focus) {

    }

    public String getDescription() {
        return description;
    }

    public String getColorArr() {
        return colorArr;
    }

    public String getSizeArr() {
        return sizeArr;
    }

    public int getBgColor() {
        return bgColor;
    }
}
