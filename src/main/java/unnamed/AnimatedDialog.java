package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.belvara.nvshen.R;

/**
 * A dialog whose anchor view pops in (scales up from nothing with an overshoot) each time the
 * dialog is shown.
 */
public class AnimatedDialog extends Dialog {

    private View anchorView;

    public AnimatedDialog(Context context) {
        super(context, R.style.Theme_UserDialog);
    }

    public void setAnchorView(View view) {
        anchorView = view;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (anchorView != null) {
            ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(400);
            pop.setInterpolator(new OvershootInterpolator());
            anchorView.startAnimation(pop);
        }
    }
}
