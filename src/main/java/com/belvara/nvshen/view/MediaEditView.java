/*
 * A trim editor: two drag handles move sideways under the finger, and each carries its guide line,
 * a cursor edge and one edge of the cover view with it. onFinishInflate binds the child views by
 * id, and onLayout records the left line's offset and the usable drag range. onTouch then applies
 * each move's delta with direct layout() calls and reports the range and the two line positions to
 * the listener. Positions are in pixels.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvara.nvshen.R;

public class MediaEditView extends RelativeLayout implements View.OnTouchListener {

	private int touchStartX;
	private ImageView leftDrag, rightDrag;
	private View leftLine, rightLine, leftCursor, rightCursor, cover;
	/**
	 * Left edge of the left line at the last layout, subtracted so reported start and end are
	 * relative to it.
	 */
	private int leftLineOffset;
	/**
	 * Screen width minus the offset on both sides, e.g. a 1080 px screen with offset 40 gives
	 * 1000.
	 */
	private int dragRange;

	public MediaEditView(Context context) {
		super(context);
	}

	public MediaEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnMediaDragListener dragListener;
	public void setMediaEditListener(OnMediaDragListener listener) {
		this.dragListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain these ids, otherwise findViewById yields null and
		// setting the listener throws.
		leftDrag = (ImageView) findViewById(R.id.left_drag);
		leftDrag.setOnTouchListener(this);
		rightDrag = (ImageView) findViewById(R.id.right_drag);
		rightDrag.setOnTouchListener(this);

		leftLine = findViewById(R.id.left_line);
		rightLine = findViewById(R.id.right_line);
		leftCursor = findViewById(R.id.left_cursor);
		rightCursor = findViewById(R.id.right_cursor);
		cover = findViewById(R.id.cover);
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		leftLineOffset = leftLine.getLeft();
		dragRange = getResources().getDisplayMetrics().widthPixels - leftLineOffset * 2;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the delta independent of the handle moving under the
			// finger.
			touchStartX = (int) event.getRawX();
			break;

		case MotionEvent.ACTION_MOVE:
			int curX = (int) event.getRawX();
			int delta = curX - touchStartX;

			int top = v.getTop();
			int bottom = v.getBottom();
			int left = v.getLeft() + delta;
			int right = v.getRight() + delta;

			if (v == leftDrag) {
				// The left handle may not pass the parent's left edge or overlap the right handle.
				if (left >= 0 && right <= rightDrag.getLeft()) {
					v.layout(left, top, right, bottom);

					int leftLineLeft = leftLine.getLeft() + delta;
					int leftLineRight = leftLine.getRight() + delta;
					leftLine.layout(leftLineLeft, leftLine.getTop(), leftLineRight, leftLine.getBottom());
					// Only the cover's left edge follows this handle.
					cover.layout(cover.getLeft() + delta, cover.getTop(), cover.getRight(), cover.getBottom());

					// The cursor keeps its left edge and stretches or shrinks its right edge by
					// the delta.
					int leftCursorLeft = leftCursor.getLeft();
					int leftCursorRight = leftCursor.getRight() + delta;
					leftCursor.layout(leftCursorLeft, leftCursor.getTop(), leftCursorRight, leftCursor.getBottom());

					if (dragListener != null) {
						// With offset 40, the left line now at 140 and the right line ending at
						// 900, this reports start 100 and end 860.
						dragListener.onMediaDrag(dragRange, leftLineLeft - leftLineOffset, rightLine.getRight() - leftLineOffset);
					}
				}
			} else if (v == rightDrag) {
				// The strict bound keeps the right handle fully inside this view.
				if (left >= leftDrag.getRight() && right < getWidth()) {
					v.layout(left, top, right, bottom);
					int rightLineLeft = rightLine.getLeft() + delta;
					int rightLineRight = rightLine.getRight() + delta;
					rightLine.layout(rightLineLeft, rightLine.getTop(), rightLineRight, rightLine.getBottom());
					cover.layout(cover.getLeft(), cover.getTop(), cover.getRight() + delta, cover.getBottom());

					int rightCursorLeft = rightCursor.getLeft() + delta;
					int rightCursorRight = rightCursor.getRight();
					rightCursor.layout(rightCursorLeft, rightCursor.getTop(), rightCursorRight, rightCursor.getBottom());
					if (dragListener != null) {
						dragListener.onMediaDrag(dragRange, leftLine.getLeft() - leftLineOffset, rightLineRight - leftLineOffset);
					}
				}
			}
			
			// Reset on every move, even a rejected one, so the next delta counts only new
			// movement.
			touchStartX = (int) event.getRawX();
			break;

		default:
			break;
		}
		// Consuming every event keeps the handle receiving the following MOVE events.
		return true;
	}

	public interface OnMediaDragListener {
		public void onMediaDrag(int total, int start, int end);
	}
}
