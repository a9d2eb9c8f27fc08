package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

/**
 * A swatch that shows one colour (type 1) or a gradient (type 2), framed, over a checkerboard when
 * it is translucent. It can show a small number badge. Clicks go to the listener set with
 * setOnClickListener.
 */
public class colorButton extends View {
    public interface colorChangeNotify {
        void colorDisplayChanged(int toColor);
    }

    int type;
    int displayColor;
    GradientMaker.GradientFill gradient;
    boolean showNumber = false;
    int number = 1;
    colorChangeNotify notify = null;

    final Paint pntFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pntCheckers = new Paint();
    final Paint pntFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pntBadge = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint pntBadgeText = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Rect bounds = new Rect();

    /**
     * @param type     unifiedColor_selector.TYPE_COLOR or TYPE_GRADIENT (a gradient type with a null gradient shows the colour)
     * @param color    the colour shown
     * @param gradient the gradient shown for a gradient type, may be null
     * @param unused   every caller passes false; it changes nothing
     */
    public colorButton(Context context, int type, int color, GradientMaker.GradientFill gradient, boolean unused) {
        super(context);
        this.type = type;
        this.displayColor = color;
        this.gradient = gradient;
        pntCheckers.setColor(Color.parseColor("#b1b1b1"));
        pntFrame.setStyle(Paint.Style.STROKE);
        pntFrame.setStrokeWidth(commonFuncs.dpToPx(1));
        pntFrame.setColor(Color.DKGRAY);
        pntBadge.setColor(Color.BLACK);
        pntBadgeText.setColor(Color.WHITE);
        pntBadgeText.setTextAlign(Paint.Align.CENTER);
        pntBadgeText.setTextSize(commonFuncs.dpToPx(10));
        setClickable(true);
    }

    /**
     * Stores the colour first and then notifies, so a listener that reads getDisplayColor sees
     * the new value.
     */
    public void setDisplayColor(int color) {
        displayColor = color;
        type = unifiedColor_selector.TYPE_COLOR;
        invalidate();
        if (notify != null) {
            notify.colorDisplayChanged(color);
        }
    }

    public int getDisplayColor() {
        return displayColor;
    }

    /** Shows the gradient instead of the colour. */
    public void setDisplayGradient(GradientMaker.GradientFill gradient) {
        this.gradient = gradient;
        type = unifiedColor_selector.TYPE_GRADIENT;
        invalidate();
    }

    public void setOnColorNotifyChange(colorChangeNotify notify) {
        this.notify = notify;
    }

    public void toggleNumberView(boolean show) {
        showNumber = show;
        invalidate();
    }

    public void setNumberToView(int number) {
        this.number = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        boolean asGradient = type == unifiedColor_selector.TYPE_GRADIENT && gradient != null;
        if (asGradient ? gradient.hasAlpha() : Color.alpha(displayColor) < 255) {
            CheckeredBgProvider.drawGrid(bounds, canvas, commonFuncs.dpToPxInt(6), pntCheckers);
        }
        if (asGradient) {
            pntFill.setShader(gradient.getShader(bounds));
        } else {
            pntFill.setShader(null);
            pntFill.setColor(displayColor);
        }
        canvas.drawRect(bounds, pntFill);
        float half = pntFrame.getStrokeWidth() / 2;
        canvas.drawRect(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, pntFrame);

        if (showNumber) {
            float radius = Math.min(commonFuncs.dpToPx(9), Math.min(bounds.width(), bounds.height()) / 3f);
            float cx = bounds.right - radius - half, cy = bounds.top + radius + half;
            canvas.drawCircle(cx, cy, radius, pntBadge);
            pntBadgeText.setTextSize(radius * 1.2f);
            canvas.drawText(String.valueOf(number), cx, cy - (pntBadgeText.ascent() + pntBadgeText.descent()) / 2, pntBadgeText);
        }
    }
}
