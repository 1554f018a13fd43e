/*
 * Builds a vertical grid of round avatars for the profiles of one wakeup date, five cells to a row
 * and at most 14 avatars. When there are more profiles than avatars, a spread button is added to
 * the last row. Clicks are dispatched by view id: an avatar's id is its index in masters and opens
 * a UserWakeupDialog for that profile, while the button's id 1001 opens WakeupRecordDetailActivity
 * with the date. Cell width comes from the screen width, so the context must be an Activity.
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
import com.belvara.nvshen.activity.WakeupRecordDetailActivity;
import com.belvara.nvshen.model.MasterProfile;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.UserWakeupDialog;

public class WakeupDateView extends LinearLayout implements View.OnClickListener {
	
	private Context context;
	
	private List<MasterProfile> masters;
	
	private String wakeupDate;
	
	private static final int COLUMNS = 5;
	
	public WakeupDateView(Context context, String wakeupDate, List<MasterProfile> data) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		this.context = context;
		this.wakeupDate = wakeupDate;
		this.masters = data;
		removeAllViews();
		populateAvatars();
	}

	private void populateAvatars() {
		// Example: with 20 profiles, 14 avatars fill two rows of 5 and a third row of 4, and the
		// spread button becomes that row's fifth cell.
		int count = Math.min(masters.size(), 14);
		LinearLayout layout = createRowLayout();
		int rowCount = 0;
		for(int i = 0; i < count; i++) {
			layout.addView(createAvatarView(i), createCellParams(rowCount));
			++rowCount;
			// A full row is attached and a new one is started; a partial last row is attached
			// after the loop.
			if(rowCount == COLUMNS) {
				rowCount = 0;
				this.addView(layout);
				layout = createRowLayout();
			} 
		}
		if(masters.size() > count) {
			// The id 1001 cannot clash with avatar ids, which are indices from 0 to 13.
			addSpreadButton(layout, 1001, R.drawable.spread_selector);
		}
		this.addView(layout);
	}
	
	private void addSpreadButton(LinearLayout layout, int id, int srcId) {
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		ImageView view = new ImageView(context);
		view.setId(id);
		view.setImageResource(srcId);
		view.setOnClickListener(this);
		int paddding = (int)context.getResources().getDimension(R.dimen.dp14);
		// Padding on the left, top and bottom only, which shrinks the icon inside a square cell.
		view.setPadding(paddding, paddding, 0, paddding);
		int width = computeCellWidth();
		container.addView(view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		layout.addView(container, params);
	}

	private View createAvatarView(int position) {
		MasterProfile profile = masters.get(position);
		RoundImageView imageView = new RoundImageView(context);
		// The id is read back in onClick as an index into masters.
		imageView.setId(position);
		imageView.setBackgroundResource(R.drawable.getup_selector_bg);
		Drawable drawable = BitmapUtils.getDrawable(context, R.drawable.default_avatar);
		imageView.loadImage(profile.masterIcon, drawable);
		imageView.setOnClickListener(this);
		return imageView;
	}
	
	private LinearLayout.LayoutParams createCellParams(int position) {
		int width = computeCellWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		// The first cell of a row gets no left margin, so the row starts flush; later cells are
		// spaced 5 dp apart.
		if(position == 0) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = (int)context.getResources().getDimension(R.dimen.dp5);
		}
		return params;
	}
	
	private LinearLayout createRowLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This top margin spaces the rows apart vertically.
		params.topMargin = (int)context.getResources().getDimension(R.dimen.dp5);
		layout.setLayoutParams(params);
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case 1001:
			Intent intent = new Intent(context, WakeupRecordDetailActivity.class);
			intent.putExtra("wakeupDate", wakeupDate);
			context.startActivity(intent);
			break;
			
		default:
			// Any id other than 1001 is taken to be an avatar's list index.
			MasterProfile profile = masters.get(v.getId());
			UserWakeupDialog wakeupDialog = new UserWakeupDialog(context, profile);
			wakeupDialog.show();
			break;
		}
	}
	
	/**
	 * The context must be an Activity or the cast throws. For example, a 1080 px display minus 276
	 * px gives cells of 864 / 5 = 172 px.
	 */
	private int computeCellWidth() {
		WindowManager wm = ((Activity)context).getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int uselessWidth = context.getResources().getDimensionPixelSize(R.dimen.dp92);
		return (display.getWidth() - uselessWidth) / COLUMNS;
	}
}
