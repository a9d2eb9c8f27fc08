/*
 * Lets the user pick a colour by dragging a marker over the shared background bitmap, which is
 * fetched from MainActivity's helper on every use. onSizeChanged fits the bitmap into the view
 * with a small inset, centres the marker and reads the pixel under it. onTouchEvent moves the
 * marker inside the fitted image area, and updateCurrColor maps the marker back to bitmap pixels,
 * stores the colour and reports it to the optional listener. onDraw paints the image, then the
 * marker ring and its centre dot.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class ImageShowPick extends View {
    /**
     * pntBall is a faint translucent fill, pntBorder a light 3 dp ring, and pntPoint draws the
     * single centre dot at its default stroke width.
     */
    Paint pntPoint, pntImage, pntBall, pntBorder;
    /**
     * Stays null when the view is sized with no bitmap, and onDraw and onTouchEvent then do
     * nothing.
     */
    Rect bounds = null;

    /**
     * Holds the last pixel read successfully and starts as black, so a failed read keeps the
     * previous colour.
     */
    public int currColor = Color.BLACK;

    OnColorChange listener = null;

    interface OnColorChange {
        void colorChanged(int color);
    }

    public void setListener(OnColorChange listener) {
        this.listener = listener;
    }

    /**
     * The marker position in view coordinates, not in bitmap pixels.
     */
    PointF pickColorPoint = new PointF(0, 0);

    float ballRadius = commonFuncs.dpToPx(15);

    public ImageShowPick(Context context, AttributeSet attr) {
        super(context, attr);
        pntImage = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntImage.setFilterBitmap(true);
        pntBall = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntBall.setColor(Color.argb(50, 0, 0, 0));
        pntBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntBorder.setColor(Color.argb(200, 255, 255, 255));
        pntBorder.setStrokeWidth(commonFuncs.dpToPx(3));
        pntBorder.setStyle(Paint.Style.STROKE);

        pntPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntPoint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layout preview shows only a solid fill and never asks for the bitmap.
        if (isInEditMode()) {
            canvas.drawColor(Color.parseColor("#f44336"));
        } else if (bounds != null && getBitmap() != null) {
            // A null source rect draws the whole bitmap, scaled into imgArea.
            canvas.drawBitmap(getBitmap(), null, imgArea, pntImage);
            canvas.drawCircle(pickColorPoint.x, pickColorPoint.y, ballRadius, pntBall);
            canvas.drawCircle(pickColorPoint.x, pickColorPoint.y, ballRadius, pntBorder);
            canvas.drawPoint(pickColorPoint.x, pickColorPoint.y, pntPoint);
        }
    }

    /**
     * The letterboxed rectangle the bitmap covers inside the view. It is set only in
     * onSizeChanged, together with bounds.
     */
    Rect imgArea = null;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getBitmap() != null) {
            bounds = new Rect(0, 0, w, h);
            bounds.inset(commonFuncs.dpToPxInt(5), commonFuncs.dpToPxInt(5));

            // The smaller ratio fits the whole image. For example, 380x280 bounds and a 1000x500
            // bitmap give min(0.38, 0.56) = 0.38, so the image area is 380x190.
            float scale = Math.min(((float) bounds.width()) / getBitmap().getWidth(), ((float) bounds.height()) / getBitmap().getHeight());
            imgArea = new Rect(0, 0, (int) (getBitmap().getWidth() * scale), (int) (getBitmap().getHeight() * scale));
            // This centres the area in bounds. With a 400x300 view and a 10 px inset, centre
            // (200,150) minus (190,95) shifts it by (10,55).
            imgArea.offset(bounds.centerX() - imgArea.centerX(), bounds.centerY() - imgArea.centerY());

            // Every size change puts the marker back at the image centre and reports that colour.
            pickColorPoint.set(imgArea.exactCenterX(), imgArea.exactCenterY());

            updateCurrColor();
        } else {
            bounds = null;
        }
    }

    /**
     * Takes max before min, as the calls below pass them.
     */
    int clipVal(int value, int max, int min) {
        return Math.max(min, Math.min(max, value));
    }

    private void updateCurrColor() {
        if (getBitmap() != null) {
            // Converts the marker's fraction across imgArea into a pixel index. Halfway across a
            // 1000 px bitmap gives x = 500, and the right edge gives 1000, which is clipped to
            // 999.
            Point currPick = new Point(clipVal((int) (getBitmap().getWidth() * ((pickColorPoint.x - imgArea.left) / imgArea.width())), getBitmap().getWidth() - 1, 0),
                    clipVal((int) (getBitmap().getHeight() * ((pickColorPoint.y - imgArea.top) / imgArea.height())), getBitmap().getHeight() - 1, 0));
            try {
                // If the read throws, currColor is unchanged, but the listener is still called
                // below with that older value.
                currColor = getBitmap().getPixel(currPick.x, currPick.y);
            } catch (Exception e) {
            }
            if (listener != null) {
                listener.colorChanged(currColor);
            }
        }
    }

    /**
     * Looked up on each call rather than cached; imgArea changes only when the view is resized.
     */
    Bitmap getBitmap() {
        return MainActivity.helperClass.getUsedBitmapBg();
    }

    float dX = 0, dY = 0;
    float previousX = 0, previousY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image shown there is no marker to move.
        if (bounds == null) return true;
        // Clamping the touch to imgArea keeps the marker over the image.
        float x = Math.max(Math.min(event.getX(), imgArea.right), imgArea.left);
        float y = Math.max(Math.min(event.getY(), imgArea.bottom), imgArea.top);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves use deltas from the last clamped touch point. Because ACTION_DOWN set the
                // marker and the previous point to the same clamped spot, the marker follows the
                // finger and stays within the image.
                dX = x - previousX;
                dY = y - previousY;
                previousX = x;
                previousY = y;
                pickColorPoint.offset(dX, dY);
                updateCurrColor();
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                pickColorPoint.x = x;
                pickColorPoint.y = y;
                updateCurrColor();
                invalidate();
                dX = 0;
                dY = 0;
                previousX = x;
                previousY = y;
                break;
        }

        // Every event is consumed, even with no image, so the view keeps getting the rest of the
        // gesture.
        return true;
    }
}
