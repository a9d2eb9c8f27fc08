/*
 * Overlay view for sampling a color from a shape. enable copies the shape's on-screen area, puts
 * the pick point at its center, reads the color there and suspends the shape's rotations; disable
 * hides the view and restores them. Each touch is clamped into that area and mapped to shape-local
 * coordinates before the shape is asked for the pixel color. onDraw dims everything outside the
 * area and draws a ring handle at the pick point, plus a larger preview circle filled with the
 * picked color that sits above the handle, or below it when there is no room above. enable is
 * expected before the view draws, because onDraw clips against shapeArea.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerTool extends View {
    ShapeComponent shapeReference;
    Paint drawingPaint;
    Point pickedColorCoordinates;
    int currPickedColor;
    RectF shapeArea;

    /**
     * The handle radius, preview radius and the gap between them are all in pixels, converted from
     * dp in the constructor.
     */
    int handleRad;
    int previewRad;
    int margin;

    public ColorPickerTool(Context context) {
        super(context);
        currPickedColor = Color.WHITE;
        drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleRad = dpToPixels(10);
        margin = dpToPixels(10);
        pickedColorCoordinates = new Point(0, 0);
        previewRad = dpToPixels(25);
    }

    public void enable(RectF activeShapeArea, ShapeComponent shapeRef) {
        // Copies the rectangle's values, so later changes to the caller's RectF do not move the
        // picking area.
        shapeArea = new RectF();
        shapeArea.set(activeShapeArea);
        shapeReference = shapeRef;
        pickedColorCoordinates.set((int) activeShapeArea.centerX(), (int) activeShapeArea.centerY());
        currPickedColor = getPixelColor(pickedColorCoordinates.x, pickedColorCoordinates.y);
        setVisibility(View.VISIBLE);
        // Rotations stay suspended while picking; disable undoes this only if isTempDisableRots
        // reports that they were suspended.
        if (shapeReference != null)
            shapeReference.tempDisableRotations();
    }

    public void disable() {
        shapeArea = null;
        setVisibility(View.GONE);
        if (shapeReference != null && shapeReference.isTempDisableRots()) {
            shapeReference.restoreRotations();
        }
        shapeReference = null;
    }

    int getPixelColor(int x, int y) {
        if (shapeReference != null && shapeArea != null) {
            // Converts view coordinates to the shape's own coordinates by subtracting the area's
            // top-left corner. For example, a touch at (150, 220) over an area starting at (100,
            // 200) samples the shape at (50, 20).
            return shapeReference.getColorAt(x - (int) shapeArea.left, y - (int) shapeArea.top);
        } else {
            return Color.TRANSPARENT;
        }
    }

    public int getPickedColor() {
        return currPickedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Draw background around active shape
        {
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            // DIFFERENCE clipping leaves the shape area uncovered, so the translucent white (alpha
            // 100) only washes out the surroundings.
            canvas.clipRect(shapeArea, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            canvas.restore();
        }

        drawingPaint.setDither(true);

        if (shapeReference != null) {
            //Draw point
            {
                drawingPaint.setColor(Color.argb(150, 0, 0, 0));
                canvas.drawPoint(pickedColorCoordinates.x, pickedColorCoordinates.y, drawingPaint);

                drawingPaint.setStyle(Paint.Style.STROKE);
                drawingPaint.setStrokeWidth(dpToPixels(3));
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y, handleRad, drawingPaint);

                drawingPaint.setColor(Color.argb(150, 255, 255, 255));
                drawingPaint.setStrokeWidth(dpToPixels(2));
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y, handleRad, drawingPaint);

                drawingPaint.setStyle(Paint.Style.FILL);
                drawingPaint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y, handleRad, drawingPaint);
            }

            // Each preview circle is drawn three times at the same center: a wide dark ring, then
            // a thinner light ring on top, then a fill with the picked color.
            if (drawToBottom()) {
                drawingPaint.setStyle(Paint.Style.STROKE);
                drawingPaint.setColor(Color.argb(100, 0, 0, 0));
                drawingPaint.setStrokeWidth(dpToPixels(5));
                canvas.drawCircle(pickedColorCoordinates.x,
                        pickedColorCoordinates.y + handleRad + margin + previewRad, previewRad, drawingPaint);

                drawingPaint.setColor(Color.argb(150, 255, 255, 255));
                drawingPaint.setStrokeWidth(dpToPixels(2));
                canvas.drawCircle(pickedColorCoordinates.x,
                        pickedColorCoordinates.y + handleRad + margin + previewRad, previewRad, drawingPaint);

                drawingPaint.setStyle(Paint.Style.FILL);
                drawingPaint.setColor(currPickedColor);
                canvas.drawCircle(pickedColorCoordinates.x,
                        pickedColorCoordinates.y + handleRad + margin + previewRad, previewRad, drawingPaint);
            } else {
                drawingPaint.setColor(Color.argb(100, 0, 0, 0));
                drawingPaint.setStyle(Paint.Style.STROKE);
                drawingPaint.setStrokeWidth(dpToPixels(5));
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y - handleRad - margin - previewRad, previewRad, drawingPaint);

                drawingPaint.setColor(Color.argb(150, 255, 255, 255));
                drawingPaint.setStrokeWidth(dpToPixels(2));
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y - handleRad - margin - previewRad, previewRad, drawingPaint);

                drawingPaint.setStyle(Paint.Style.FILL);
                drawingPaint.setColor(currPickedColor);
                canvas.drawCircle(pickedColorCoordinates.x, pickedColorCoordinates.y - handleRad - margin - previewRad, previewRad, drawingPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point clippedTouch = clipPointToShapeArea(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pickedColorCoordinates.set(clippedTouch.x, clippedTouch.y);
                currPickedColor = getPixelColor(clippedTouch.x, clippedTouch.y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                pickedColorCoordinates.set(clippedTouch.x, clippedTouch.y);
                currPickedColor = getPixelColor(clippedTouch.x, clippedTouch.y);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    boolean drawToBottom() {
        // True when a preview placed above would cross the top edge. With handleRad 10, margin 10
        // and previewRad 25 px, a pick at y = 50 gives 50 - 10 - 10 - 50 = -10, so the preview is
        // centered below at 50 + 10 + 10 + 25 = 95.
        return (pickedColorCoordinates.y - handleRad - margin - previewRad * 2 < 0);
    }

    /**
     * Clamps each coordinate into the area, including its right and bottom edges; without an area
     * it returns (0, 0).
     */
    Point clipPointToShapeArea(float x, float y) {
        if (shapeArea == null)
            return new Point(0, 0);

        return new Point(
                (int) Math.max(shapeArea.left, Math.min(shapeArea.left + shapeArea.width(), x)),
                (int) Math.max(shapeArea.top, Math.min(shapeArea.top + shapeArea.height(), y))
        );
    }

    //Convert device independent pixels to pixels
    int dpToPixels(int dp) {
        // The float result is truncated, so 10 dp at a density of 2.625 becomes 26 px rather than
        // 26.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
