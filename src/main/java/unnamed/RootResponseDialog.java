/*
 * Single-button notice dialog whose text is set through setTitle, setPrompt and setButton.
 * Pressing the know button dismisses it and calls onRefuse on the AgreeListener if one was set.
 * After holdBackKey, the back key no longer closes it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class RootResponseDialog extends Dialog implements View.OnClickListener {
    private AgreeListener rootCallback;
    /**
     * Read by keyListener on every key event; once holdBackKey sets it, nothing clears it.
     */
    private boolean backKeyHeld = false;


    public RootResponseDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
        this.setContentView(R.layout.root_response_dialog);
        this.findViewById(R.id.know).setOnClickListener(this);
        this.setOnKeyListener(keyListener);
    }

    @Override
    public void setTitle(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    public void setPrompt(int resId) {
        ((TextView) findViewById(R.id.prompt)).setText(resId);
    }

    public void setButton(int resId) {
        ((TextView) findViewById(R.id.know)).setText(resId);
    }

    public void setRootCallback(AgreeListener rootCallback) {
        this.rootCallback = rootCallback;
    }


    public void holdBackKey() {
        backKeyHeld = true;
    }


    @Override
    public void onClick(View v) {
        dismiss();

        if (rootCallback != null)
            rootCallback.onRefuse();
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back key, so the default cancel never runs; false
                // lets the dialog close.
                return backKeyHeld;
            }
            return false;
        }
    };
}
