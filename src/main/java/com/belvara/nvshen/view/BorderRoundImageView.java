/*
 * An ImageViewEx that draws its image clipped to a centered circle with an optional ring border,
 * and only allows CENTER_CROP. Each image setter turns its input into a Bitmap and calls init.
 * init rebuilds the BitmapShader, both paints and both radii from the current view size and border
 * width, then updateShaderMatrix scales and centers the bitmap in the inner rectangle. The
 * superclass constructor may call the overridden setters before this class finishes constructing.
 * For that case init sets setupPending, and the constructor replays it once initialized is true.
 * onDraw fills the image circle, then strokes the border on top.
 */
package com.belvara.nvshen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belvara.nvshen.R;

public class BorderRoundImageView extends ImageViewEx {

    /**
     * setScaleType throws for any other type, and getScaleType always reports this one.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_STROKE_WIDTH = 1;

    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float circleRadius;
    private float innerRadius;

    private boolean initialized;
    private boolean setupPending;

    public BorderRoundImageView(final Context context) {
        super(context);
        // This constructor reads no attributes, so the border stays at width 0 and black.
        initialized = true;
        if (setupPending) {
            init();
            setupPending = false;
        }
    }

    public BorderRoundImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderRoundImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Calls the superclass directly, because this class's override never forwards, so this is
        // the only way the ImageView gets the scale type.
        super.setScaleType(SCALE_TYPE);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView, defStyle, 0);

        // Reads two indices of the CircleImageView styleable: 0 as the border width in pixels, 1
        // as the border color, with defaults of 0 and black.
        borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);

        a.recycle();

        initialized = true;

        // Replays an init that was requested during super(...) before initialized was set.
        if (setupPending) {
            init();
            setupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(final ScaleType scaleType) {
        // CENTER_CROP is accepted but changes nothing, since the constructor already applied it.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii depend on getWidth and getHeight, which are 0 before layout, so a size change
        // must re-run init.
        init();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(final int borderColor) {
        // Returns early for the same color. Otherwise only the paint color and a redraw are
        // needed, not a new shader.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(final int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The radii and the shader offset both depend on borderWidth, so the full init runs again.
        init();
    }

    @Override
    public void setImageBitmap(final Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        init();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(drawable);
	    bitmap = toBitmap(drawable);
        init();
    }

    @Override
    public void setImageResource(final int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        init();
    }

    /**
     * A BitmapDrawable gives its bitmap directly. A ColorDrawable is drawn into a 1x1 bitmap that
     * the clamp shader spreads over the whole circle. Other drawables are drawn at their intrinsic
     * size. createBitmap rejects a width or height of 0 or less, such as an intrinsic size of -1,
     * and that exception or running out of memory gives null.
     */
    private Bitmap toBitmap(final Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
    
    private void init() {
        // Before the constructor finishes, the work is only flagged so the constructor can run it
        // later.
        if (!initialized) {
            setupPending = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		viewRect.set(0, 0, getWidth(), getHeight());
		// Example: a 100x100 view with a 4 px border gives innerRadius 48 and a drawableRect from
		// 4 to 96, which is 92 wide, so circleRadius is 46. The 4 px stroke centered on 48 spans
		// 46 to 50, covering the image edge and reaching the view edge.
		innerRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
		drawableRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		circleRadius = Math.min(drawableRect.height() / 2.0f, drawableRect.width() / 2.0f);
		updateShaderMatrix();
		invalidate();
	}

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. Example: a 200x100 bitmap in a 92x92 rect
        // gives 200*92 > 92*100, so scale = 92/100 = 0.92, the scaled width is 184, and dx =
        // (92-184)/2 = -46, cropping both sides equally.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting to int truncates toward zero, so dx -46 becomes (int)-45.5 = -45.
        // Adding borderWidth then moves the image to drawableRect's top-left, giving -41 for a 4
        // px border.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
    
    /**
     * focus and unfocus only swap the border color through setBorderColor, which redraws.
     */
    public void focus(){
    	int fColor = getResources().getColor(R.color.guide_nvshen_focus);
    	setBorderColor(fColor);
    }
    
    public void unfocus(){
    	int fColor = getResources().getColor(R.color.color_white);
    	setBorderColor(fColor);
    }
    
}
