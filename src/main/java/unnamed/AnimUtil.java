package unnamed;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.widget.ToggleButton;

public class AnimUtil {

    /** 开关从透明渐显 */
    public static void alpha0to1Anim(Activity activity, ToggleButton toggle) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        toggle.startAnimation(anim);
    }
}
