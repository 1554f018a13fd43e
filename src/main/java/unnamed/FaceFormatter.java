/*
 * Turns message text into a SpannableStringBuilder in which each face name from FaceTable is drawn
 * as its image while a transparent color hides the name's characters. The static block flattens
 * FaceTable.faceTable into the shared faces list once, and all four methods scan the input for
 * each entry of that list in the same way. The comment variant first turns [link:...:link] markers
 * into a tappable image that opens LinkActivity with the wrapped text as url. The color variant
 * adds caller-given color ranges after the faces.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.FaceTable;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.LinkActivity;
import com.belvara.nvshen.model.FaceStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceFormatter {

	/**
	 * Filled once by the static block in the table's row order; the methods here only read it.
	 */
	private static List<FaceStruct> faces = new ArrayList<FaceStruct>();

	static {
		for (int i = 0; i < FaceTable.faceTable.length; i++) {
			for (int j = 0; j < FaceTable.faceTable[i].length; j++) {
				faces.add(FaceTable.faceTable[i][j]);
			}

		}
	}

	/**
	 * 描述：将原始字符串转换成相应表情的编码
	 * 
	 * @param originStr
	 *            原始字符串
	 * @return 表情编码
	 */
	public static CharSequence getFormatText(String originStr, int boundWith) {
		// Empty or null input gives an empty string rather than a builder.
		if (TextUtils.isEmpty(originStr)) {
			return "";
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(originStr);

		for (FaceStruct face : faces) {
			// Each indexOf result is the start of a match, and stepping by the name's length
			// starts the next search after it, so matches never overlap; for "[a][a]" with a
			// three-character name they fall at 0 and 3.
			for (int index = 0; index < originStr.length(); index += face.faceName
					.length()) {
				index = originStr.indexOf(face.faceName, index);
				if (index == -1) {
					break;
				}

				// A fresh drawable is fetched for each match, so each span has its own boundWith
				// by boundWith square bounds.
				Drawable  drawable = AppApplication.getInstance().getResources().getDrawable(face.faceImage);
				drawable.setBounds(0, 0, boundWith, boundWith);
				ImageSpan imageSpan = new ImageSpan(drawable, face.faceName,
						ImageSpan.ALIGN_BOTTOM);

				ForegroundColorSpan transparent = new ForegroundColorSpan(
						Color.TRANSPARENT);
				// The image span draws the picture over the name and the transparent color span
				// keeps the name's characters from showing; both cover the same range.
				builder.setSpan(imageSpan, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(transparent, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return builder;
	}

	/**
	 * 描述：将原始字符串转换成相应表情的编码
	 * 
	 * @param originStr
	 *            原始字符串
	 * @return 表情编码
	 */
	public static CharSequence getFormatTextForChat(String originStr) {
		if (TextUtils.isEmpty(originStr)) {
			return "";
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(originStr);

		for (FaceStruct face : faces) {
			for (int index = 0; index < originStr.length(); index += face.faceName
					.length()) {
				index = originStr.indexOf(face.faceName, index);
				if (index == -1) {
					break;
				}

				// Every match shares the face's own drawable, and no setBounds call is made here,
				// so its current bounds decide the size.
				Drawable  drawable = face.faceDrawable;
				ImageSpan imageSpan = new ImageSpan(drawable, face.faceName,
						ImageSpan.ALIGN_BOTTOM);

				ForegroundColorSpan transparent = new ForegroundColorSpan(
						Color.TRANSPARENT);
				builder.setSpan(imageSpan, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(transparent, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return builder;
	}


	/**
	 * 用户详情回复内容的颜色和链接处理
	 * */
	public static CharSequence getFormatTextForComment(String originStr, Drawable drawable, final Context context) {
		// The face size comes from a dimension resource in pixels, truncated to int, and is read
		// before the empty check.
		int boundWith = (int) context.getResources().getDimension(R.dimen.smily_column_width_max);
		// The lazy [\s\S]*? stops at the first :link] and also crosses line breaks, so two markers
		// on one line give two matches.
		Pattern pattern = Pattern.compile("\\[link:([\\s\\S]*?):link\\]");

		if (TextUtils.isEmpty(originStr) || drawable == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(originStr);

		Matcher matcher = pattern.matcher(originStr);
		while(matcher.find())
		{
			final String str = matcher.group(0);
			// The caller's drawable is used for every link marker, and its bounds are not set
			// here.
			ImageSpan imageSpan = new ImageSpan(drawable, str,
					ImageSpan.ALIGN_BOTTOM);

			ForegroundColorSpan transparent = new ForegroundColorSpan(
					Color.TRANSPARENT);
			int start = matcher.start();
			int end = matcher.end();
			builder.setSpan(imageSpan, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(transparent, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			//设置点击链接
			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// All marker text is stripped, so "[link:abc:link]" yields "abc".
					String url = str.replace("[link:", "").replace(":link]", "");
					Intent i = new Intent(context, LinkActivity.class);
					i.putExtra("url", url);
					context.startActivity(i);
				}
			};
			// Any click span already on this range is removed first, so only one target answers a
			// tap.
			ClickableSpan[] click_spans = builder.getSpans(start, end, ClickableSpan.class) ;
			if(click_spans.length != 0) {
				for( ClickableSpan c_span: click_spans) {
					builder.removeSpan(c_span) ;
				}
			}
			builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


		// Faces are handled after links on the same builder, so a face name inside a marker also
		// gets its own spans.
		for (FaceStruct face : faces) {
			for (int index = 0; index < originStr.length(); index += face.faceName
					.length()) {
				index = originStr.indexOf(face.faceName, index);
				if (index == -1) {
					break;
				}

				Drawable  drawableFace = AppApplication.getInstance().getResources().getDrawable(face.faceImage);
				drawableFace.setBounds(0, 0, boundWith, boundWith);
				ImageSpan imageSpan = new ImageSpan(drawableFace, face.faceName,
						ImageSpan.ALIGN_BOTTOM);

				ForegroundColorSpan transparent = new ForegroundColorSpan(
						Color.TRANSPARENT);
				builder.setSpan(imageSpan, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(transparent, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return builder;
	}

	/**
	 * 描述：将原始字符串转换成相应表情的编码
	 *
	 * @param originStr
	 *            原始字符串
	 * @return 表情编码
	 */
	public static CharSequence getFormatTextColor(String originStr, int boundWith, RateListAdapter.ColorRange... params) {
		if (TextUtils.isEmpty(originStr)) {
			return "";
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(originStr);

		for (FaceStruct face : faces) {
			for (int index = 0; index < originStr.length(); index += face.faceName
					.length()) {
				index = originStr.indexOf(face.faceName, index);
				if (index == -1) {
					break;
				}

				Drawable  drawable = AppApplication.getInstance().getResources().getDrawable(face.faceImage);
				drawable.setBounds(0, 0, boundWith, boundWith);
				ImageSpan imageSpan = new ImageSpan(drawable, face.faceName,
						ImageSpan.ALIGN_BOTTOM);

				ForegroundColorSpan transparent = new ForegroundColorSpan(
						Color.TRANSPARENT);
				builder.setSpan(imageSpan, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(transparent, index, index + face.faceName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		//给部分文字加颜色

		for (int i = 0; i < params.length; i++) {
			// Each range's start and end must lie within originStr, or setSpan throws
			// IndexOutOfBoundsException; the colors are applied after the face spans.
			RateListAdapter.ColorRange mySpan = params[i];
			builder.setSpan(
					new ForegroundColorSpan(mySpan.color),
					mySpan.start,
					mySpan.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

}
