/*
 * Shows a user level from 1 to 25 as a horizontal row of icons. There are five icon tiers of five
 * levels each, and a level shows one to five copies of its tier's drawable. Each setLevel call
 * clears the row and rebuilds it.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvara.nvshen.R;

public class UserLevel extends LinearLayout{
	private int level;
	private Context context;
    public UserLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserLevel(Context context) {
        super(context);
        init(context);
    }
   
    private void init(Context context){
        setOrientation(HORIZONTAL);
        this.context = context;
    }

    /**
     * Empty, null or the text "null" count as level 1, values above 25 are capped, and non-numeric
     * text makes parseInt throw NumberFormatException.
     */
    public void setLevel(String l){
        if(TextUtils.isEmpty(l)){
            l = "1";
        }
        if("null".equals(l)){
        	l = "1";
        }
        removeAllViews();
        this.level = Integer.parseInt(l);
        if(this.level > 25){
        	this.level = 25;
        }

        // 每5级一个图标档次（0~4），每档显示1~5个图标
        int intRank = (level-1) / 5;
        int num = level%5;
        if(num == 0){
        	num = 5;
        }
        switch (intRank){
            case 0:
                addIcons(context.getResources().getDrawable(
						R.drawable.level0), num);
                break;
            case 1:
                addIcons(context.getResources().getDrawable(
						R.drawable.level1), num);
                break;
            case 2:
                addIcons(context.getResources().getDrawable(
						R.drawable.level2), num);
                break;
            case 3:
                addIcons(context.getResources().getDrawable(
						R.drawable.level3), num);
                break;
            case 4:
                addIcons(context.getResources().getDrawable(
						R.drawable.level4), num);
                break;
        }
    }
    /**
     * 增加n个星
     * @param ric 图标
     * @param num 个数
     */
    private void addIcons(Drawable ric,int num){
        // Counts outside 1 to 5 add nothing, and every icon shares the same Drawable instance.
        switch (num){
            case 1:
                addIcon(ric);
                break;
            case 2:
                addIcon(ric);
                addIcon(ric);
                break;
            case 3:
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                break;
            case 4:
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                break;
            case 5:
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                addIcon(ric);
                break;
        }
    }
    /**
     * Each icon wraps its drawable's size and is centred vertically in the horizontal row.
     */
    private void addIcon(Drawable ric){
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(ric);
        LayoutParams imgP = new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        imgP.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(imgP);
        addView(iv);
    }
}
