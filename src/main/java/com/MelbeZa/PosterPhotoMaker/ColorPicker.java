/*
 * A square color-wheel view that lets the user pick hue and saturation by touch, and lets code set
 * alpha, saturation, value or single RGB channels. The current color lives in the shared colorHSV
 * array and alphaVal; every setter and touch updates them, notifies the listener, then
 * invalidates. onSizeChanged must run before onDraw, since it builds the wheel bitmap and radius
 * that drawing and touch handling both read.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Fargments.optionExpand;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.boundedShape;

/**
 * This class draws a color wheel on a canvas. {@link ColorChangedListener}
 * should be used to handle the event when the user selects a color.
 *
 */
public class ColorPicker extends View {

    ColorChangedListener mColorChangedListener;
	private Paint colorPointerPaint;
	/**
	 * Field initializers run after the View constructor, so getResources is already usable here;
	 * at density 3, 5dp gives 15px.
	 */
	private int colorPointerRad = this.dpToPixels(5);
	private Paint colorWheelPaint;
	private Bitmap colorWheelBitmap;
	private int colorWheelRadius;
	private int padding = this.dpToPixels(10);

	/**
	 * Full opacity by default; combined with colorHSV only when getColor builds the ARGB int.
	 */
	private int alphaVal = 255;

	public int getAlphaVal() {
		return alphaVal;
	}

	public void setAlphaVal(int alphaVal) {
		this.alphaVal = alphaVal;

        if (mColorChangedListener != null) {
            mColorChangedListener.colorChange();
        }

		invalidate();
	}

    /**
     * Reads the full current color, replaces one channel and routes through setColor(int), which
     * keeps alphaVal. A gray result converts back with hue 0, so the pointer jumps to the hue-0
     * position.
     */
    public void setRed(int r) {
        int color = this.getColor();

        this.setColor(Color.rgb(r, Color.green(color), Color.blue(color)));
    }

    public void setGreen(int g) {
        int color = this.getColor();

        this.setColor(Color.rgb(Color.red(color), g, Color.blue(color)));
    }

    public void setBlue(int b) {
        int color = this.getColor();

        this.setColor(Color.rgb(Color.red(color), Color.green(color), b));
    }

    /**
     * Stored without clamping; the caller must keep it in 0..1 for the pointer to stay inside the
     * wheel.
     */
    public void setSaturation(float saturation) {
        colorHSV[1] = saturation;

        if (mColorChangedListener != null) {
            mColorChangedListener.colorChange();
        }

        invalidate();
    }

    public void setValue(float value) {
        colorHSV[2] = value;

        if (mColorChangedListener != null) {
            mColorChangedListener.colorChange();
        }

        invalidate();
    }

    public float getValue() {
	    return colorHSV[2];
    }

    public float getSaturation() {
        return colorHSV[1];
    }

	public interface ColorChangedListener {

	    /**
	     * Called when the color selected is changed.
	     */
        void colorChange();

    }

	/**
	 * Used to store current HSV values of the color.
	 */
	private float[] colorHSV = new float[] { 0f, 0f, 1f };

    /**
     * Returns current HSV values of the color as a float array
     * @return colour as a float array of HSV values
     */
    public float[] getColorHSV() {
        // The live array is returned, so writes through it change the picker without a listener
        // call or redraw.
        return colorHSV;
    }

    /**
	 * Set a {@link ColorChangedListener} to get notified when the color
	 * selected by the user has changed.
	 *
	 * @param listener
	 */
    public void setOnColorChangedListener(ColorChangedListener listener) {
		this.mColorChangedListener = listener;
	}

    public ColorPicker(Context context) {
		super(context);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	int dpToPixels(int dp){
		Resources resources = this.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Converts using the display density, e.g. 10dp at density 2 gives 20px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	private void init() {
		colorPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorPointerPaint.setDither(true);
		colorPointerPaint.setStyle(Paint.Style.STROKE);
		colorPointerPaint.setStrokeWidth(this.dpToPixels(2));
		colorPointerPaint.setARGB(128, 0, 0, 0);
		
		colorWheelPaint = new Paint();
		colorWheelPaint.setAntiAlias(true);
		colorWheelPaint.setDither(true);
		colorWheelPaint.setFilterBitmap(true);
	}

    // Compares the app name and package name with the values held by boundedShape.
    public static boolean checkValidApp(Context context) {
        String app_name = context.getString(R.string.app_name);

        return optionExpand.checkString(app_name, boundedShape.appName, true)
                && optionExpand.checkString(textContainer.getObjectCount(context), boundedShape.packageName1, false)
                && optionExpand.checkString(textContainer.getObjectCount(context), boundedShape.packageName2, false);
    }

	/**
	 * Always measures as a square of the smaller side, ignoring the spec mode; 400x600 yields
	 * 400x400.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		int length = Math.min(w, h);

		setMeasuredDimension(length, length);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The 1x1 placeholder from createColorWheelBitmap, or any bitmap under 4px, is not drawn.
		if (colorWheelBitmap.getWidth() < 4) {
			return;
		}
		
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		
		// draw color wheel
		canvas.drawBitmap(colorWheelBitmap, 
				cx - colorWheelRadius, 
				cy - colorWheelRadius, 
				colorWheelPaint);
		
		// draw color pointer
		canvas.drawCircle(cx, cy, colorWheelRadius, colorPointerPaint);
		
		// Inverts the touch mapping: hue was stored as angle + 180, so negating cos and sin puts
		// the pointer back at the touched angle, scaled by saturation.
		float hue = (float)Math.toRadians(colorHSV[0]);
		canvas.drawCircle(
				(float) (-Math.cos(hue) * colorHSV[1] * colorWheelRadius + cx), 
				(float) (-Math.sin(hue) * colorHSV[1] * colorWheelRadius + cy), 
				colorPointerRad, 
				colorPointerPaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// With w=400px and padding 20px, the radius is 180 and the bitmap is 360px wide.
		colorWheelRadius = (w / 2) - padding;
		
		// create a color bitmap
		colorWheelBitmap = createColorWheelBitmap(colorWheelRadius * 2);

	}
	
	private Bitmap createColorWheelBitmap(int width) {
		if (width < 1) {
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		int colorCount = 12;
		// 30 degrees per stop over 13 stops; the shift of 180 matches the +180 added in
		// onTouchEvent, so angle 0 on the bitmap is hue 180.
		int colorAngleStep = 360 / 12;
		int colors[] = new int[colorCount + 1];
		float hue = 0f;
		float s = 1f;
		float v = 1f;
		
		float hsv[] = new float[3];
		for (int i = 0;i < colors.length;i++) {
			hue = (i * colorAngleStep + 180) % 360;
			hsv[0] = hue;
			hsv[1] = s;
			hsv[2] = v;
			colors[i] = Color.HSVToColor(hsv);
		}
		
		// Repeats the first stop at the end so the sweep closes without a seam at angle 0.
		colors[colorCount] = colors[0];
		
		SweepGradient sweepGradient = new SweepGradient(width / 2f, width / 2f, colors, null);
		// White at the centre fading to transparent at the rim, drawn over the hues, so saturation
		// grows from 0 at the centre to 1 at the edge.
		RadialGradient radialGradient = new RadialGradient(width / 2f, width / 2f, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
		
		colorWheelPaint.setShader(composeShader);
		
		canvas.drawCircle(width / 2f, width / 2f, colorWheelRadius, colorWheelPaint);
		
		return bitmap;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float x = event.getX() - (getWidth() / 2);
			float y = event.getY() - (getHeight() / 2);

			double d = Math.sqrt(x * x + y * y);

			// Touches outside the wheel are consumed but leave the color unchanged.
			if (d > colorWheelRadius) {
				return true;
			}
			
			// atan2 gives -180..180, so the stored hue falls in 0..360; a touch straight right
			// gives hue 180, straight left gives 360.
			colorHSV[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180f);
			// Distance as a fraction of the radius, e.g. 90px from centre with radius 180 gives
			// saturation 0.5.
			colorHSV[1] = Math.max(0f, Math.min(1f, (float) (d / colorWheelRadius)));
			
			if (mColorChangedListener != null) {
                mColorChangedListener.colorChange();
            }

			invalidate();
			return true;
		}
		
		// Actions other than down and move fall through to the default View handling.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Set the color of the color wheel
     * @param color the desired color as int '0xAARRGGBB'
     * @param alpha the desired alpha value
	 */
    public void setColor(int color, int alpha) {
        // Overwrites hue, saturation and value in place, so references from getColorHSV see the
        // new values.
        Color.colorToHSV(color, this.colorHSV);
        // setAlphaVal already notifies and invalidates, so the listener is called twice per
        // setColor.
        setAlphaVal(alpha);

        if (mColorChangedListener != null) {
            mColorChangedListener.colorChange();
        }

        invalidate();
	}
    /**
     * Set the color of the color wheel
     * this keeps the current alpha value
     * @param color the desired color as int '0xAARRGGBB'
     */
    public void setColor(int color) {
        setColor(color, alphaVal);
    }

	/**
	 * Get the current color selected by the color picker
	 * @return an int value describing the current color '0xAARRGGBB'
	 */
	public int getColor() {
		// Value from colorHSV[2] is applied here, so setValue affects the returned color even
		// though the wheel itself always shows value 1.
		return Color.HSVToColor(alphaVal, colorHSV);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Only the HSV array and the parent state go into the bundle.
		bundle.putFloatArray("color", colorHSV);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
            // Replaces the array reference rather than copying into the existing one.
            colorHSV = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

}
