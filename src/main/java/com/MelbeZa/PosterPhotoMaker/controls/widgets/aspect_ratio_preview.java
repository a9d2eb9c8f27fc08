/*
 * Draws the largest rectangle with the width:height ratio set through setAspectX and setAspectY,
 * centred in the view, filled amber and outlined pink. Each setter calls invalidate, so the
 * preview redraws with the new ratio.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class aspect_ratio_preview extends View {

    /**
     * Both start at 1, so the preview is a square until a setter runs.
     */
    int width=1;
    int height=1;
    public aspect_ratio_preview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a 300x200 view and 4:3, scale is min(75, 66.7), giving about 266.7x200, then shifted
        // right by about 16.7 to centre it.
        float scale= Math.min((float) getMeasuredWidth() /width,(float) getMeasuredHeight() /height);
        bounds=new RectF(0,0,width*scale,height*scale);

        Rect mRect=new Rect(0,0,
                getMeasuredWidth(),getMeasuredHeight());

        bounds.offset( mRect.centerX()-bounds.centerX(), mRect.centerY()-bounds.centerY());

        /// we're ready to draw
        Paint pnt=new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setColor(Color.parseColor("#ffc107"));
        canvas.drawRect(bounds,pnt);

        pnt.setStyle(Paint.Style.STROKE);
        pnt.setStrokeWidth(dpToPixels(2));
        pnt.setColor(Color.parseColor("#e91e63"));
        // The stroke is centred on the edge, so insetting by half its width keeps the whole
        // outline inside the filled area.
        bounds.inset(dpToPixels(2)/2,dpToPixels(2)/2);
        canvas.drawRect(bounds,pnt);
        pnt.setStyle(Paint.Style.FILL);
    }

    /**
     * Rebuilt on every onDraw from the current size and ratio.
     */
    RectF bounds;

    float dpToPixels(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setAspectX(int x){
        width=x;
        invalidate();
    }
    public void setAspectY(int y){
        height=y;
        invalidate();
    }
    public int getAspectX(){
        return width;
    }
    public int getAspectY(){
        return height;
    }
}
