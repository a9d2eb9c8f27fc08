package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A horizontal bar for one channel of the colour picker: channel 1 is saturation, 2 value
 * (brightness) and 3 alpha. The bar shows that channel's range for the current colour, and
 * dragging reports the new position, 0..1, to the listener.
 */
public class ColorPickerSlider extends View {
    static final int CHANNEL_SATURATION = 1, CHANNEL_VALUE = 2;

    public interface colorSliderEvent {
        void onColorChanged(float val);
    }

    int channel = CHANNEL_SATURATION;
    final float[] hsv = new float[]{0f, 0f, 1f};
    int alpha = 255;
    float position = 0f;
    colorSliderEvent listener;

    final Paint pntBar = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pntThumb = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pntThumbFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bar = new RectF();
    final Rect barInt = new Rect();
    final Drawable checkers;
    final float thumbHalfWidth = commonFuncs.dpToPx(4);

    public ColorPickerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkers = ContextCompat.getDrawable(context, R.drawable.checkered_bg);
        pntThumb.setColor(Color.WHITE);
        pntThumbFrame.setStyle(Paint.Style.STROKE);
        pntThumbFrame.setStrokeWidth(commonFuncs.dpToPx(1.5f));
        pntThumbFrame.setColor(Color.DKGRAY);
    }

    /**
     * Sets the channel (1 saturation, 2 value, 3 alpha) and the starting colour. It does not call
     * the listener.
     */
    public void initialize(int initialColor, int channel) {
        this.channel = channel;
        Color.colorToHSV(initialColor, hsv);
        alpha = Color.alpha(initialColor);
        updatePosition();
    }

    public void setColorListener(colorSliderEvent listener) {
        this.listener = listener;
    }

    /**
     * Follows the picker's colour. The array is copied, and the listener is not called, so the
     * picker's own change listener can call this without a loop.
     */
    public void setColor(int alpha, float[] hsv) {
        this.alpha = alpha;
        System.arraycopy(hsv, 0, this.hsv, 0, 3);
        updatePosition();
    }

    void updatePosition() {
        switch (channel) {
            case CHANNEL_SATURATION:
                position = hsv[1];
                break;
            case CHANNEL_VALUE:
                position = hsv[2];
                break;
            default:
                position = alpha / 255f;
                break;
        }
        invalidate();
    }

    /** The bar is laid out with the view, so a touch before the first draw already hits it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bar.set(getPaddingLeft() + thumbHalfWidth, getPaddingTop() + h / 4f,
                w - getPaddingRight() - thumbHalfWidth, h - getPaddingBottom() - h / 4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int from, to;
        switch (channel) {
            case CHANNEL_SATURATION:
                from = Color.HSVToColor(new float[]{hsv[0], 0f, hsv[2]});
                to = Color.HSVToColor(new float[]{hsv[0], 1f, hsv[2]});
                break;
            case CHANNEL_VALUE:
                from = Color.BLACK;
                to = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
                break;
            default:
                int opaque = Color.HSVToColor(hsv);
                from = opaque & 0x00FFFFFF;
                to = opaque | 0xFF000000;
                bar.round(barInt);
                checkers.setBounds(barInt);
                checkers.draw(canvas);
                break;
        }
        pntBar.setShader(new LinearGradient(bar.left, 0, bar.right, 0, from, to, Shader.TileMode.CLAMP));
        canvas.drawRect(bar, pntBar);

        float x = bar.left + position * bar.width();
        RectF thumb = new RectF(x - thumbHalfWidth, getPaddingTop(), x + thumbHalfWidth, getHeight() - getPaddingBottom());
        canvas.drawRect(thumb, pntThumb);
        canvas.drawRect(thumb, pntThumbFrame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // falls through: a touch down also moves the thumb
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float val = Math.max(0f, Math.min(1f, (event.getX() - bar.left) / bar.width()));
                switch (channel) {
                    case CHANNEL_SATURATION:
                        hsv[1] = val;
                        break;
                    case CHANNEL_VALUE:
                        hsv[2] = val;
                        break;
                    default:
                        alpha = (int) (val * 255);
                        break;
                }
                position = val;
                invalidate();
                listener.onColorChanged(val);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
