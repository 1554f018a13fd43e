/*
 * A full-width dialog offering three action buttons and a cancel button. Tapping one of the three
 * reports index 0, 1 or 2 to the listener given to show, and then the dialog closes. Touches on
 * the root area outside the tools panel also close it, while the panel swallows its own touches.
 * onClick calls the listener directly, so the dialog must be opened with
 * show(DelCompletedListener) and not with the plain show().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvara.nvshen.R;

public class EventToolsDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private DelCompletedListener listener;

	public interface DelCompletedListener {
		public void delCompleted(int index);
	}

	private enum ContentType {
		TEXT, PHOTO, DEL, EVENT
	}

	public EventToolsDialog(Context context) {
		super(context, R.style.Theme_UserDialog);
		getWindow().setWindowAnimations(R.style.DialogEnterStyle);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.event_tools);
		// 宽度充满屏幕
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 设置窗口宽度为充满全屏
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
		this.context = context;
		setupListeners();
	}

	private void setupListeners() {
		// Any touch that reaches the root dismisses the dialog. Returning false leaves the event
		// unconsumed.
		findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				dismiss();
				return false;
			}
		});

		// Consuming every touch here keeps touches inside the panel from reaching the root
		// listener, which would dismiss the dialog.
		findViewById(R.id.tools).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		findViewById(R.id.btn_content).setOnClickListener(this);
		findViewById(R.id.btn_albums).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		// Cancel has no case in onClick, so it only reaches the final dismiss.
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * The listener is replaced on every call, and the three buttons are made visible again before
	 * showing.
	 */
	public void show(DelCompletedListener handleCallback) {
		this.listener = handleCallback;
		findViewById(R.id.btn_content).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_albums).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_photo).setVisibility(View.VISIBLE);

		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_content:
			listener.delCompleted(0);
			break;
		case R.id.btn_albums:
			listener.delCompleted(1);
			break;
		case R.id.btn_photo:
			listener.delCompleted(2);
			break;
		}
		// Runs after every click, including cancel.
		super.dismiss();
	}

}
