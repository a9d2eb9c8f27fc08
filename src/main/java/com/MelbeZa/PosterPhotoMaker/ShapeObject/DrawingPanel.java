/*
 * Freehand drawing view that turns each touch gesture into one stroke record holding a copy of the
 * current pen settings; onDraw replays every stored stroke in order on each invalidate. onTouch
 * drives touch_start, touch_move and touch_up in that order. These three share the last accepted
 * point in mX/mY and always act on the newest record in drawings. Setters affect only strokes
 * started after the call, while undo and clearMe remove records. Eraser strokes are replayed in
 * CLEAR mode, and during an eraser gesture a translucent circle previews the eraser under the
 * finger.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.commonFuncs;

import java.util.LinkedList;

public class DrawingPanel extends View implements View.OnTouchListener {
    private Paint mPaint;

    /**
     * Last point added to the current path; touch_move measures the tolerance against it and
     * touch_up ends the path there.
     */
    private float mX, mY;


    Paint pntEraser, pntEraserBorder;
    private static final float minTolerance = 0.1f;
    /**
     * Upper end of the smoothness range; setSmoothness maps 0..100 linearly onto
     * minTolerance..maxTolerance.
     */
    private static final float maxTolerance = commonFuncs.dpToPx(12);
    private static final float DEFAULT_TOUCH_TOLERANCE = commonFuncs.dpToPx(3);
    /**
     * Minimum movement in pixels, on either axis, before touch_move adds a curve segment; larger
     * values give smoother but coarser strokes.
     */
    private float TOUCH_TOLERANCE = DEFAULT_TOUCH_TOLERANCE;

    public enum PenType {default_pen, eraser}

    private PenType currPenType = PenType.default_pen;

    private static final float MINP = 0.25f;
    private static final float MAXP = 0.75f;

    private static final String TAG = "DrawView";

    private int currColor;
    private int currBlur;
    private int currStrokeWidth;
    private boolean currDashed;
    private boolean currNeon;
    private boolean currFill;


    /**
     * Strokes in drawing order. During a gesture the last element is the stroke being drawn, and
     * onDraw paints later entries over earlier ones.
     */
    private LinkedList<drawing> drawings = new LinkedList<drawing>();

    public DrawingPanel(Context context, int color, int strokeWidth) {
        super(context);
        // A software layer gives the view its own off-screen buffer, so CLEAR-mode eraser strokes
        // remove only this panel's earlier strokes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);

        setFocusableInTouchMode(true);

        currColor = color;
        currStrokeWidth = strokeWidth;

        this.setOnTouchListener(this);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(color);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);

        pntEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntEraser.setColor(Color.argb(180, 255, 255, 255));

        pntEraserBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntEraserBorder.setColor(Color.argb(64, 0, 0, 0));
        pntEraserBorder.setStyle(Paint.Style.STROKE);
    }

    public boolean drawingsEmpty() {
        return drawings.isEmpty();
    }

    public boolean isDrawing() {
        // True only when at least one stroke exists and the view is visible; unlike the isDrawing
        // field, it says nothing about an active gesture.
        return (!drawingsEmpty() && getVisibility() == VISIBLE);
    }

    /**
     * One stroke: its path plus the pen settings copied at touch start, so later setter calls do
     * not restyle it.
     */
    class drawing {
        int blur;
        int color;
        boolean dashed;
        boolean fill;
        boolean neon;
        Path path;
        int strokeWidth;
        PenType type = PenType.default_pen;
        /**
         * Cleared by touch_up. onDraw fills a fill-mode stroke only once this is false, so the
         * stroke is outlined while the finger is still down.
         */
        public boolean stillDrawing = true;

        private float initX = 0, initY = 0;

        public drawing(int blur, int color, boolean dashed, boolean fill, boolean neon, Path path, int strokeWidth, PenType type, float initX, float initY) {
            this.blur = blur;
            this.color = color;
            this.dashed = dashed;
            this.fill = fill;
            this.neon = neon;
            this.path = path;
            this.strokeWidth = strokeWidth;
            this.type = type;
            this.initX = initX;
            this.initY = initY;
        }

        public void doneDrawing() {
            stillDrawing = false;
        }

        public int getBlur() {
            return blur;
        }

        public int getColor() {
            return color;
        }

        public boolean isDashed() {
            return dashed;
        }

        public boolean isFill() {
            return fill;
        }

        public boolean isNeon() {
            return neon;
        }

        public Path getPath() {
            return path;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }


    }

    /**
     * Invalidates only when there was something to remove.
     */
    public void clearMe() {
        if (!drawings.isEmpty()) {
            drawings.clear();
            invalidate();
        }
    }

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; onDraw uses it to decide whether to
     * show the eraser preview.
     */
    boolean isDrawing = false;

    @Override
    protected void onDraw(Canvas canvas) {
        for (drawing item : drawings) {
            // mPaint is shared by all strokes, so each per-stroke property is set here, and the
            // mask filter and path effect are reset at the end of every iteration so one stroke's
            // style does not carry into the next.
            mPaint.setXfermode(item.type == PenType.eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            mPaint.setStyle(Paint.Style.STROKE);
            if (item.isFill() && !item.stillDrawing) {
                mPaint.setStyle(Paint.Style.FILL);
            }
            if (item.isDashed()) {
                // Dash and gap lengths grow with the stroke width; for example, width 8 gives 18
                // px dashes and 28 px gaps.
                mPaint.setPathEffect(new DashPathEffect(new float[]{item.getStrokeWidth() + 10, item.getStrokeWidth() + 20}, 0));
            }
            // Filled strokes use a fixed 4 px width regardless of the chosen width.
            mPaint.setStrokeWidth(item.isFill() ? 4 : item.getStrokeWidth());
            mPaint.setColor(item.getColor());
            // Neon first draws the path with an 11 px blur as a glow, then the draw below paints
            // the same path again on top.
            if (item.isNeon()) {
                mPaint.setMaskFilter(new BlurMaskFilter(11, BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(item.getPath(), mPaint);
            }
            if (item.getBlur() != 0) {
                mPaint.setMaskFilter(new BlurMaskFilter(item.getBlur(), BlurMaskFilter.Blur.NORMAL));
                canvas.drawPath(item.getPath(), mPaint);
            } else {
                mPaint.setMaskFilter(null);
                canvas.drawPath(item.getPath(), mPaint);
            }

            mPaint.setMaskFilter(null);
            mPaint.setPathEffect(null);
        }

        // Draws the border circle first, then the translucent white fill, both with a diameter
        // equal to the current stroke width.
        if (isDrawing && currPenType == PenType.eraser) {
            canvas.drawCircle(currX, currY, currStrokeWidth * 0.5f, pntEraserBorder);
            canvas.drawCircle(currX, currY, currStrokeWidth * 0.5f, pntEraser);
        }
    }

    public void setSmoothness(int val) {
        // For example, val 0 gives 0.1 px, val 100 gives maxTolerance and val 50 gives the
        // midpoint between them.
        TOUCH_TOLERANCE = minTolerance + (maxTolerance - minTolerance) * val / 100f;
    }

    public int getSmoothness() {
        // Inverse of setSmoothness, truncated toward zero, so reading back a value just set may
        // return one lower because of float rounding.
        return (int) (((TOUCH_TOLERANCE - minTolerance) / (maxTolerance - minTolerance)) * 100f);
    }

    private void touch_start(float x, float y) {
        // Settings are copied at this point, so a setter called mid-gesture only affects the next
        // stroke.
        drawings.add(new drawing(currBlur, currColor, currDashed, currFill, currNeon, new Path(), currStrokeWidth, currPenType, x, y));
        if (getCurrPath() != null) {
            getCurrPath().reset();
            getCurrPath().moveTo(x, y);
            mX = x;
            mY = y;
        }

    }

    public void setCurrPenType(PenType type) {
        currPenType = type;
    }

    private void touch_move(float x, float y) {
        if (getCurrPath() != null) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // Points closer than the tolerance on both axes are skipped. mX/mY keep the last
            // accepted point, so small moves add up until one passes.
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Curves with the previous point as control and ends at the midpoint; for example,
                // from mX=10 to x=20 the segment ends at 15, which rounds off corners between
                // samples.
                getCurrPath().quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }
    }

    private void touch_up() {
        if (getCurrPath() != null) {
            // The last curve stops at the midpoint of its segment, so this straight line completes
            // the path to the last accepted point.
            getCurrPath().lineTo(mX, mY);
        }
        if (getCurrDrawing() != null) {
            getCurrDrawing().doneDrawing();
        }
    }

    private Path getCurrPath() {
        // Returns null when there are no strokes; the touch handlers check for this before using
        // the path.
        return (drawings != null && !drawings.isEmpty()) ? drawings.getLast().getPath() : null;
    }

    private drawing getCurrDrawing() {
        return (drawings != null && !drawings.isEmpty()) ? drawings.getLast() : null;
    }


    public int getCurrStrokeWidth() {
        return currStrokeWidth;
    }

    public void setCurrColor(int currColor) {
        this.currColor = currColor;
    }

    public void setCurrBlur(int currBlur) {
        this.currBlur = currBlur;
    }

    public void setCurrDashed(boolean currDashed) {
        this.currDashed = currDashed;
    }

    public void setCurrFill(boolean currFill) {
        this.currFill = currFill;
    }

    public void setCurrNeon(boolean currNeon) {
        this.currNeon = currNeon;
    }

    public void setCurrStrokeWidth(int currStrokeWidth) {
        this.currStrokeWidth = currStrokeWidth;
    }

    public void undo() {
        if (!drawings.isEmpty()) {
            // Removes the newest stroke, which during a gesture is the one still being drawn.
            drawings.removeLast();
        }
        invalidate();
    }

    float currX;
    float currY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Stored for the eraser preview circle drawn in onDraw.
        currX = x;
        currY = y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                isDrawing = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch_up();
                isDrawing = false;
                invalidate();
                break;
        }
        // Returning true consumes ACTION_DOWN, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }


    public void restoreOptions() {
        // Resets only the tolerance and pen type; color, width, blur, dash, neon and fill keep
        // their current values.
        TOUCH_TOLERANCE = DEFAULT_TOUCH_TOLERANCE;
        currPenType = PenType.default_pen;
    }
}
