/*
 * Shows a centred, translucent white disc whose size and soft edge are set by the caller through
 * setRadius and setBlur. Every touch on the view is consumed and ignored.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RadiusIndicator extends View {
    Paint pnt;
    float radius = 5;
    Rect bounds = null;

    public RadiusIndicator(Context context, AttributeSet attr) {
        super(context, attr);
        pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setColor(Color.argb(230, 255, 255, 255));
        // Returning true swallows every touch, so touches stop here and do not reach the views
        // below.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // BlurMaskFilter is not drawn under hardware acceleration, so this view uses a software
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Radius in pixels; the view redraws at once.
     */
    void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Used only to skip drawing until the view has been sized.
        bounds = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds != null) {
            // Always centred in the view, whatever the radius, so a large radius is clipped at the
            // edges.
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, radius, pnt);
        }
    }

    public void setBlur(int radius) {
        // a blur radius of 0 removes the mask filter
        pnt.setMaskFilter(radius != 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
        invalidate();
    }
}
