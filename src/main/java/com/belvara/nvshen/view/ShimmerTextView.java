/*
 * Draws TextView text with a highlight band that sweeps across it, by putting a moving linear
 * gradient on the text paint. An ObjectAnimator drives the gradientX property through
 * setGradientX, which invalidates the view; onDraw then shifts the gradient by twice that value.
 * The gradient depends on the view width, so it is rebuilt in onSizeChanged, and start() waits
 * through SetupCallback until the first size change. The constructors apply defaults, read the
 * reflection color and call start, so each instance begins shimmering once laid out; detaching
 * pauses the animation and reattaching resumes it.
 */
package com.belvara.nvshen.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belvara.nvshen.R;

public class ShimmerTextView extends TextView {

    /**
     * Color at the middle of the band; it defaults to -1, which as an ARGB int is opaque white.
     */
    private int reflectionColor;
    /**
     * Color at both ends of the band, kept equal to the current text color by the constructors and
     * setTextColor.
     */
    private int primaryColor;
    /**
     * Animated offset in pixels, running between 0 and the view width.
     */
    private float gradientX;
    private LinearGradient shader;
    private Matrix matrix;
    private ObjectAnimator animator;
    private Animator.AnimatorListener animatorListener;
    /**
     * Always this instance; the animator and shader code reach the view through it.
     */
    private final View view;
    /**
     * Becomes true on the first onSizeChanged and never resets; before that the width is unknown
     * and no shader is built.
     */
    private boolean setUp;
    /**
     * The TextView's own text paint, so a shader set on it colors the glyphs.
     */
    private Paint paint;
    private SetupCallback setupCallback;
    /**
     * True only while an animation runs; onDraw keeps the shader on the paint only then.
     */
    private boolean shimmering;
    private int repeatCount;
    private long duration;
    private long startDelay;
    private int direction;
    /**
     * Set on detach when an animator existed, so the next attach starts the animation again.
     */
    private boolean restartOnAttach;
    public static final int DIRECTION_LTR = 0;
    public static final int DIRECTION_RTL = 1;
    /**
     * The defaults below match the values assigned in shimmer(): -1 repeats is
     * ObjectAnimator.INFINITE, and direction 0 is DIRECTION_LTR.
     */
    private static final int DEFAULT_COLOR = -1;
    private static final int DEFAULT_REPEAT_COUNT = -1;
    private static final long DEFAULT_DURATION = 1000L;
    private static final long DEFAULT_START_DELAY = 0L;
    private static final int DEFAULT_DIRECTION = 0;

    /**
     * Resets the animation settings to their defaults: endless repeats, one second per sweep, no
     * delay, left to right. Colors are left untouched.
     */
    public void shimmer() {
        this.repeatCount = -1;
        this.duration = 1000L;
        this.startDelay = 0L;
        this.direction = 0;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartDelay() {
        return this.startDelay;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public int getDirection() {
        return this.direction;
    }

    /**
     * Only 0 (DIRECTION_LTR) and 1 (DIRECTION_RTL) are accepted; any other value throws before the
     * field changes.
     */
    public void setDirection(int direction) {
        if(direction != 0 && direction != 1) {
            throw new IllegalArgumentException("The animation direction must be either ANIMATION_DIRECTION_LTR or ANIMATION_DIRECTION_RTL");
        }
        this.direction = direction;
    }

    public Animator.AnimatorListener getAnimatorListener() {
        return this.animatorListener;
    }

    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    /**
     * Does nothing while an animation runs. Settings are read when the runnable executes, so
     * changes made between start() and the first layout still apply.
     */
    public void start() {
        if(!this.isAnimating()) {
            final Runnable animate = new Runnable() {
                @Override
                public void run() {
                    ShimmerTextView.this.setShimmering(true);
                    float fromX = 0.0F;
                    // The sweep range comes from the current width: left to right runs 0 to width,
                    // right to left runs the reverse.
                    float toX = (float) ShimmerTextView.this.view.getWidth();
                    if(ShimmerTextView.this.direction == 1) {
                        fromX = (float)ShimmerTextView.this.view.getWidth();
                        toX = 0.0F;
                    }

                    // The property name makes the animator call setGradientX on every frame, and
                    // each call invalidates the view.
                    ShimmerTextView.this.animator = ObjectAnimator.ofFloat(ShimmerTextView.this.view, "gradientX", new float[]{fromX, toX});
                    ShimmerTextView.this.animator.setRepeatCount(ShimmerTextView.this.repeatCount);
                    ShimmerTextView.this.animator.setDuration(ShimmerTextView.this.duration);
                    ShimmerTextView.this.animator.setStartDelay(ShimmerTextView.this.startDelay);
                    ShimmerTextView.this.animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        @SuppressLint({"NewApi"})
                        public void onAnimationEnd(Animator animation) {
                            // Clearing the flag and redrawing removes the shader, so the text
                            // returns to its plain color. Nulling the animator lets isAnimating
                            // report false and start() build a new one. postInvalidateOnAnimation
                            // needs API 16.
                            ShimmerTextView.this.setShimmering(false);
                            if(Build.VERSION.SDK_INT < 16) {
                                ShimmerTextView.this.postInvalidate();
                            } else {
                                ShimmerTextView.this.postInvalidateOnAnimation();
                            }

                            ShimmerTextView.this.animator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    // The caller's listener is added after the internal one and receives the same
                    // events.
                    if(ShimmerTextView.this.animatorListener != null) {
                        ShimmerTextView.this.animator.addListener(ShimmerTextView.this.animatorListener);
                    }

                    ShimmerTextView.this.animator.start();
                }
            };
            // Before the first size change the run is handed to SetupCallback, which onSizeChanged
            // fires; a second start() before then replaces the pending callback.
            if(!this.isSetUp()) {
                this.setAnimationSetupCallback(new SetupCallback() {
                    @Override
                    public void onSetupAnimation(View target) {
                        animate.run();
                    }
                });
            } else {
                animate.run();
            }
        }

    }

    /**
     * Cancelling ends the animator, so its end listener clears shimmering and the animator field.
     */
    public void cancel() {
        if(this.animator != null) {
            this.animator.cancel();
        }

    }

    public boolean isAnimating() {
        return this.animator != null && this.animator.isRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(this.restartOnAttach) {
            this.restartOnAttach = false;
            this.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether an animator still existed before cancelling it, because cancelling leads
        // to the field being nulled.
        this.restartOnAttach = this.animator != null;
        this.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Each constructor sets defaults and the paint before reading attributes, then syncs the
     * primary color and requests the animation, which waits for the first size change.
     */
    public ShimmerTextView(Context context) {
        super(context);
        this.shimmer();
        this.view = this;
        this.paint = this.getPaint();
        this.initAttributes((AttributeSet)null);
        this.setPrimaryColor(this.getCurrentTextColor());
        this.start();
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.shimmer();
        this.view = this;
        this.paint = this.getPaint();
        this.initAttributes(attrs);
        this.setPrimaryColor(this.getCurrentTextColor());
        this.start();
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.shimmer();
        this.view = this;
        this.paint = this.getPaint();
        this.initAttributes(attrs);
        this.setPrimaryColor(this.getCurrentTextColor());
        this.start();
    }

    public float getGradientX() {
        return this.gradientX;
    }

    /**
     * Called by the animator; the new offset takes effect in the next onDraw.
     */
    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        this.view.invalidate();
    }

    public boolean isShimmering() {
        return this.shimmering;
    }

    public void setShimmering(boolean isShimmering) {
        this.shimmering = isShimmering;
    }

    public boolean isSetUp() {
        return this.setUp;
    }

    public void setAnimationSetupCallback(SetupCallback setupCallback) {
        this.setupCallback = setupCallback;
    }

    public int getPrimaryColor() {
        return this.primaryColor;
    }

    /**
     * The shader is rebuilt only after setup; before that, onSizeChanged builds it with whatever
     * colors are set by then.
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if(this.setUp) {
            this.updateShader();
        }

    }

    public int getReflectionColor() {
        return this.reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if(this.setUp) {
            this.updateShader();
        }

    }

    /**
     * Keeps the band ends in step with the text color.
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.setPrimaryColor(this.getCurrentTextColor());
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        this.setPrimaryColor(this.getCurrentTextColor());
    }

    /**
     * The gradient spans one view width, so every size change rebuilds it. Only the first change
     * marks the view as set up and releases a deferred start().
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.updateShader();
        if(!this.setUp) {
            this.setUp = true;
            if(this.setupCallback != null) {
                this.setupCallback.onSetupAnimation(this.view);
            }
        }

    }

    @Override
    @SuppressLint("WrongCall")
    public void onDraw(Canvas canvas) {
        // Example with width 200: gradientX 50 shifts the gradient by 100, so it spans -100 to 100
        // with its brightest point at x 0; gradientX 100 makes it span 0 to 200 with the peak at
        // 100.
        if(this.shimmering) {
            // The shader is put back here because the non-shimmering branch removes it.
            if(this.paint.getShader() == null) {
                this.paint.setShader(this.shader);
            }

            this.matrix.setTranslate(2.0F * this.gradientX, 0.0F);
            this.shader.setLocalMatrix(this.matrix);
        } else {
            // Without a shader the paint draws the plain text color.
            this.paint.setShader((Shader)null);
        }

        super.onDraw(canvas);
    }

    private void updateShader() {
        // The gradient runs from -width to 0: primary, reflection in the middle, then primary
        // again. CLAMP paints everything outside it in the primary color, so the text looks plain
        // while the band is off the text.
        this.shader = new LinearGradient((float)(-this.view.getWidth()), 0.0F, 0.0F, 0.0F, new int[]{this.primaryColor, this.reflectionColor, this.primaryColor}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP);
        this.paint.setShader(this.shader);
    }

    private void initAttributes(AttributeSet attsSet) {
        this.reflectionColor = -1;
        TypedArray a;
        if(attsSet != null) {
            // Index 0 of the ShimmerView styleable is read as the reflection color; recycle runs
            // in finally, so the TypedArray is released even if reading fails.
            a = this.view.getContext().obtainStyledAttributes(attsSet, R.styleable.ShimmerView, 0, 0);
            if(a != null) {
                try {
                    this.reflectionColor = a.getColor(0, -1);
                } catch (Exception e) {
                    Log.e("ShimmerTextView", "Error while creating the view:", e);
                } finally {
                    a.recycle();
                }
            }
        }

        // The matrix must exist before the first onDraw, which reuses it for each frame's
        // translation.
        this.matrix = new Matrix();
    }

    /**
     * Fired once, from the first onSizeChanged, with this view as the target.
     */
    public interface SetupCallback {
        void onSetupAnimation(View target);
    }
}
