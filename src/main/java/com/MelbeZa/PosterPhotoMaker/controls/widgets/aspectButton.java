/*
 * A clickable view that labels an aspect ratio as "X:Y" in its bottom fifth and, above the label,
 * outlines a rectangle with that ratio. onSizeChanged builds every layout rectangle from the view
 * size, and onDraw draws nothing until that has run. When either aspect value is -1 or 0 the
 * outline is not computed, so only the label shows.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class aspectButton extends View {

    public int aspectX=-1;
    public int aspectY=-1;

    RectF bounds=null;
    RectF iconBounds=null;
    RectF iconRect=null;
    RectF textBounds=null;
    int drawColor= Color.parseColor("#d5d5d5");
    float iconPadding=dpToPixels(4);

    String aspectText;
    Paint pnt;
    Paint pntIcon;

    public aspectButton(Context context,int aspectX,int aspectY, OnClickListener onClickListener) {
        super(context);
        setOnClickListener(onClickListener);
        this.aspectX=aspectX;
        this.aspectY=aspectY;
        pnt=new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setColor(drawColor);
        pntIcon=new Paint(Paint.ANTI_ALIAS_FLAG);
        pntIcon.setColor(drawColor);
        pntIcon.setStyle(Paint.Style.STROKE);
        pntIcon.setStrokeWidth(dpToPixels(1));

        aspectText=aspectX + ":" + aspectY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds stays null until the first onSizeChanged, so nothing is drawn before layout.
        if (bounds!=null) {
            pnt.setTextAlign(Paint.Align.CENTER);
            // Subtracting half of ascent plus descent moves the baseline so the text sits
            // vertically centred in textBounds.
            canvas.drawText(aspectText,textBounds.centerX(),
                    textBounds.centerY()-(pnt.ascent()+pnt.descent())/2
                    ,pnt);

            if (iconRect!=null) {
                canvas.drawRect(iconRect,pntIcon);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds=new RectF(0,0,w,h);
        // For h=100 the text size is about 23.8 and textBounds covers y 80 to 100.
        pnt.setTextSize(h/4.2f);
        textBounds=new RectF(0,h-h/5f,w,h);
        // The icon area is a square that fits above the text band, for example 80x80 in a 100x100
        // view.
        float iconSize=Math.min(w,textBounds.top);
        iconBounds=new RectF(0,0,iconSize,iconSize);
        iconBounds.offset(w/2f-iconBounds.centerX(),textBounds.top/2-iconBounds.centerY());

        // iconRect is left unset here, so onDraw draws only the label.
        if(aspectX==-1||aspectY==-1||aspectX==0||aspectY==0){
            return;
        }

        // This is the largest factor that keeps the ratio inside the square, for example 16:9 in
        // an 80 square gives scale 5, a rectangle of 80x45 before padding.
        float scale= Math.min(iconBounds.width()/aspectX,iconBounds.height()/aspectY);
        iconRect=new RectF(0,0,aspectX*scale,aspectY*scale);


        iconRect.inset(iconPadding,iconPadding);    // add padding

        // centralize the icon
        iconRect.offset(iconBounds.centerX()-iconRect.centerX(),iconBounds.centerY()-iconRect.centerY());
    }

    float dpToPixels(float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
