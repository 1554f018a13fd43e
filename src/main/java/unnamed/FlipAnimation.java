/*
 * Rotates a view about the vertical axis through (centerX, centerY) over 500 ms, pushing it back
 * in depth toward the midpoint. Forward runs sweep from 0 to 180 degrees and backward runs from
 * 360 to 180. Past halfway, 180 is subtracted, so the second half ends flat at 0 instead of
 * edge-on. Crossing the midpoint calls the listener with the view given to setView, so both
 * setters must be called before the run.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private Camera camera;
    public static final boolean FLAG_FIRST = false;
    public static final boolean FLAG_SECOND = true;
    public static final boolean FLAG_THIRD = false;
    private final boolean isForward;

    public FlipAnimation(float centerX, float centerY, boolean isForward)
    {
        this.centerX = centerX;
        this.centerY = centerY;
        this.isForward = isForward;
        setDuration(DEFAULT_DURATION);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);

        // initialize runs before any applyTransformation call, so the camera exists by then.
        camera = new Camera();
    }

    private View view;

    public void setView(View view)
    {
        this.view = view;
    }

    public interface AnimationListener
    {
        public void onDistanceHalf(View view);
    }

    private AnimationListener animationListener;

    public void setAnimationListener(AnimationListener animationListener)
    {
        this.animationListener = animationListener;
    }

    /**
     * This flag is never reset, so the listener fires at most once per instance.
     */
    private boolean listenerNotified = false;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation)
    {
        if (animationListener != null)
        {
            if (interpolatedTime > 0.5f && !listenerNotified) {
                listenerNotified = true;
                animationListener.onDistanceHalf(view);
            }
        }

        float fromDegrees = 0.0f;
        float toDegrees = 0.0f;
        if (isForward) {
            fromDegrees = 0.0f;
            toDegrees = 180.0f;
        } else if (!isForward) {
            fromDegrees = 360.0f;
            toDegrees = 180.0f;
        }
        // Example: forward at t = 0.75 gives 135, then 135 - 180 = -45 degrees; backward at t =
        // 0.75 gives 225, then 225 - 180 = 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        boolean reverse = (interpolatedTime > 0.5f);
        if (reverse) {
            degrees = degrees - 180;
        }
        // Depth peaks at the midpoint: t = 0.5 gives 310 * 0.5 = 155, and t = 0 or 1 gives 0.
        float translateZ = MAX_DEPTH * (0.5f - Math.abs(interpolatedTime - 0.5f));

        final Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.translate(0, 0, translateZ);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the center to the origin before the camera matrix and back after it makes the
        // rotation pivot on (centerX, centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);

    }

    public static final float MAX_DEPTH = 310.0f;

    public static final long DEFAULT_DURATION = 500;
}
