package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a rounded dark panel in the middle of the screen.
 */
public class CustomToast {

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xCC000000);
        panel.setCornerRadius(6 * density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackground(panel);
        int pad = (int) (12 * density);
        view.setPadding(pad, pad, pad, pad);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
