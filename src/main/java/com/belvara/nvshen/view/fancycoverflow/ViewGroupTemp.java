package com.belvara.nvshen.view.fancycoverflow;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvara.nvshen.view.ImageViewEx;

/**
 * A cover-flow item: one picture filling the item, cropped to it.
 */
public class ViewGroupTemp extends FrameLayout {

    private final ImageViewEx imageView;

    public ViewGroupTemp(Context context) {
        super(context);
        imageView = new ImageViewEx(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageViewEx getImageView() {
        return imageView;
    }
}
