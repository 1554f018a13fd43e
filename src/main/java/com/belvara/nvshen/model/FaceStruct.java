/*
 * Pairs an emoticon name with its drawable resource, loading the drawable once and sizing it to a
 * square of the smiley column width.
 */
package com.belvara.nvshen.model;

import android.graphics.drawable.Drawable;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;

public class FaceStruct {
	/**
	 * Read once when the class loads, so the application instance must exist before the first
	 * FaceStruct is created.
	 */
	static private int smileyColumnWidth = (int) AppApplication.getInstance()
			.getResources().getDimension(R.dimen.smily_column_width);
	public String faceName;
	public int faceImage;
	public Drawable faceDrawable;

	public FaceStruct(String name,  int image) {
		faceName = name;
		faceImage = image;
		faceDrawable = AppApplication.getInstance().getResources()
				.getDrawable(image);
		faceDrawable.setBounds(0, 0, smileyColumnWidth, smileyColumnWidth);
	}

	/**
	 * The name is a string resource id, resolved to text before delegating.
	 */
	public FaceStruct(int name, int image) {
		this(AppApplication.getInstance().getString(name), image);
	}
}
