/*
 * Overlay that shows a four-cornered quad with a grid and lets the user drag its corners. Corners
 * arrive as fractions of relativeArea and are kept as view pixels in point1..point4. Every move is
 * reported back through PerspectiveToolInterface, converted to fractions again, and a move that
 * makes validPoly false is rolled back. While attached, the referenced shape's rotations are
 * temporarily disabled; disable restores them and drops both references.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class PerspectiveTool extends View {

    /**
     * Pixel rectangle that the handle fractions are relative to; the five-argument setHandles sets
     * it and every conversion uses it.
     */
    private RectF relativeArea;

    public void disable() {
        setVisibility(GONE);
        if (shapeReference != null && shapeReference.isTempDisableRots()) shapeReference.restoreRotations();
        shapeReference = null;
        mInterface = null;
    }

    public interface PerspectiveToolInterface {
        void handlesDragged(PointF p1, PointF p2, PointF p3, PointF p4);
    }

    static int DRAG_HANDLE_1 = 1, DRAG_HANDLE_2 = 2, DRAG_HANDLE_3 = 3, DRAG_HANDLE_4 = 4;
    /**
     * Index of the handle being dragged, or -1 when none.
     */
    int dragId = -1;

    int handleDrawColor1 = Color.argb(150, 255, 255, 255);
    int handleDrawColor2 = Color.argb(100, 0, 0, 0);

    Paint handleDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Handles are drawn with a 10 dp radius but hit-tested over a 20 dp half-width square, so they
     * are easier to grab than they look.
     */
    int handleSize = dpToPixels(10);
    int handleTouchSize = dpToPixels(20);

    PerspectiveToolInterface mInterface = null;

    ShapeComponent shapeReference;

    public void setShapeReference(ShapeComponent shapeReference){
        this.shapeReference = shapeReference;
        // Pair with disable, which calls restoreRotations when isTempDisableRots returns true.
        shapeReference.tempDisableRotations();
    }

    public PerspectiveTool(Context context) {
        super(context);
    }

    public void setPerspectiveToolInterface(PerspectiveToolInterface mInterface) {
        this.mInterface = mInterface;
    }

    public void setHandles(PointF p1, PointF p2, PointF p3, PointF p4, RectF relativeArea) {
        this.relativeArea = new RectF(relativeArea); //creates a deep copy
        // Converts a fraction to pixels; for example, left 100, width 200 and p1.x 0.25 give x =
        // 150.
        point1.set(relativeArea.left + p1.x * relativeArea.width(), relativeArea.top + p1.y * relativeArea.height());
        point2.set(relativeArea.left + p2.x * relativeArea.width(), relativeArea.top + p2.y * relativeArea.height());
        point3.set(relativeArea.left + p3.x * relativeArea.width(), relativeArea.top + p3.y * relativeArea.height());
        point4.set(relativeArea.left + p4.x * relativeArea.width(), relativeArea.top + p4.y * relativeArea.height());
        invalidate();
    }
    /**
     * Reuses the stored relativeArea, so the five-argument overload must have been called first.
     */
    public void setHandles(PointF p1, PointF p2, PointF p3, PointF p4) {
        point1.set(relativeArea.left + p1.x * relativeArea.width(), relativeArea.top + p1.y * relativeArea.height());
        point2.set(relativeArea.left + p2.x * relativeArea.width(), relativeArea.top + p2.y * relativeArea.height());
        point3.set(relativeArea.left + p3.x * relativeArea.width(), relativeArea.top + p3.y * relativeArea.height());
        point4.set(relativeArea.left + p4.x * relativeArea.width(), relativeArea.top + p4.y * relativeArea.height());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the path

        Path polyline = new Path();
        // Corners are joined in the order 1-2-3-4, so point1 and point3 are opposite corners, as
        // are point2 and point4.
        polyline.moveTo(point1.x, point1.y);
        polyline.lineTo(point2.x, point2.y);
        polyline.lineTo(point3.x, point3.y);
        polyline.lineTo(point4.x, point4.y);
        polyline.close();

        Paint polypaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws a faint white fill, then a dark 1 dp outline with the same paint switched to
        // stroke style.
        polypaint.setARGB(60, 255, 255, 255);
        canvas.drawPath(polyline, polypaint);

        polypaint.setStrokeWidth(dpToPixels(1));
        polypaint.setStyle(Paint.Style.STROKE);
        polypaint.setColor(handleDrawColor2);
        canvas.drawPath(polyline, polypaint);

        //draw the grid

        drawGrid(canvas, polypaint, 6);

        //draw the actual handles

        drawHandle(canvas, point1);
        drawHandle(canvas, point2);
        drawHandle(canvas, point3);
        drawHandle(canvas, point4);
    }

    private void drawGrid(Canvas canvas, Paint polyPaint, int numDivisions) {
        // The left edge runs point1→point4, the right edge point2→point3, the top point1→point2
        // and the bottom point4→point3; each edge is split into numDivisions equal steps.
        PointF leftStep = new PointF((point4.x - point1.x) / numDivisions, (point4.y - point1.y) / numDivisions);
        PointF rightStep = new PointF((point3.x - point2.x) / numDivisions, (point3.y - point2.y) / numDivisions);

        PointF upperStep = new PointF((point2.x - point1.x) / numDivisions, (point2.y - point1.y) / numDivisions);
        PointF lowerStep = new PointF((point3.x - point4.x) / numDivisions, (point3.y - point4.y) / numDivisions);

        // Joins the i-th point on opposite edges, giving numDivisions-1 lines in each direction,
        // e.g. 5 and 5 for 6 divisions. The loop skips i = 0 and i = numDivisions because those
        // points lie on the outline.
        for (int i = 1; i < numDivisions; i++) {
            PointF leftPoint = new PointF(point1.x + leftStep.x * i, point1.y + leftStep.y * i);
            PointF rightPoint = new PointF(point2.x + rightStep.x * i, point2.y + rightStep.y * i);

            PointF upperPoint = new PointF(point1.x + upperStep.x * i, point1.y + upperStep.y * i);
            PointF lowerPoint = new PointF(point4.x + lowerStep.x * i, point4.y + lowerStep.y * i);

            canvas.drawLine(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y, polyPaint);
            canvas.drawLine(upperPoint.x, upperPoint.y, lowerPoint.x, lowerPoint.y, polyPaint);
        }
    }

    private boolean validPoly() {
        // Passes the two diagonals to commonFuncs.intersect; onTouchEvent keeps a move only while
        // this returns true.
        return commonFuncs.intersect(point1, point3, point2, point4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        setFocusable(true);
        setFocusableInTouchMode(true);

        PointF touch = new PointF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //check to see if any of the points is in range
                if (circleToRect(point1, handleTouchSize, 0).contains(event.getX(), event.getY())) {
                    dragId = DRAG_HANDLE_1;
                } else if (circleToRect(point2, handleTouchSize, 0).contains(event.getX(), event.getY())) {
                    dragId = DRAG_HANDLE_2;
                } else if (circleToRect(point3, handleTouchSize, 0).contains(event.getX(), event.getY())) {
                    dragId = DRAG_HANDLE_3;
                } else if (circleToRect(point4, handleTouchSize, 0).contains(event.getX(), event.getY())) {
                    dragId = DRAG_HANDLE_4;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:

                touch.set(event.getX(), event.getY());

                // Copies all four corners so the move can be undone if it breaks validPoly.
                point1tmp.set(point1);
                point2tmp.set(point2);
                point3tmp.set(point3);
                point4tmp.set(point4);

                if (dragId == DRAG_HANDLE_1) {
                    point1.x = touch.x;
                    point1.y = touch.y;
                } else if (dragId == DRAG_HANDLE_2) {
                    point2.x = touch.x;
                    point2.y = touch.y;
                } else if (dragId == DRAG_HANDLE_3) {
                    point3.x = touch.x;
                    point3.y = touch.y;
                } else if (dragId == DRAG_HANDLE_4) {
                    point4.x = touch.x;
                    point4.y = touch.y;
                }

                // Rolls back the whole move, leaving the dragged handle at its last valid
                // position.
                if (!validPoly()) {
                    point1.set(point1tmp);
                    point2.set(point2tmp);
                    point3.set(point3tmp);
                    point4.set(point4tmp);
                }

                // Reported on every move, even when no handle is dragged or the move was rolled
                // back. Each pixel position is turned back into a fraction; for example, x 150
                // with left 100 and width 200 gives 0.25.
                if (mInterface != null) {
                    mInterface.handlesDragged(
                            new PointF(
                                    (point1.x - relativeArea.left) / relativeArea.width(),
                                    (point1.y - relativeArea.top) / relativeArea.height()
                            ),
                            new PointF(
                                    (point2.x - relativeArea.left) / relativeArea.width(),
                                    (point2.y - relativeArea.top) / relativeArea.height()
                            ),
                            new PointF(
                                    (point3.x - relativeArea.left) / relativeArea.width(),
                                    (point3.y - relativeArea.top) / relativeArea.height()
                            ),
                            new PointF(
                                    (point4.x - relativeArea.left) / relativeArea.width(),
                                    (point4.y - relativeArea.top) / relativeArea.height()
                            )
                    );
                }

                invalidate();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Ends the drag, so later moves change nothing until a new ACTION_DOWN hits a
                // handle.
                dragId = -1;
                invalidate();

                break;

        }

        return true;

    }

    RectF circleToRect(PointF p, float r, int inset) {
        // Builds a square of half-size r around p. A positive inset grows it on every side,
        // because RectF.inset shrinks for positive values and is given the negated amount.
        RectF tmp = new RectF(p.x - r, p.y - r, p.x + r, p.y + r);
        tmp.inset(-1 * inset, -1 * inset);
        return tmp;
    }

    int dpToPixels(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts dp to pixels using the display density and truncates to int.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    void drawHandle(Canvas canvas, PointF center) {

        handleDrawPaint.setColor(handleDrawColor2);
        handleDrawPaint.setStyle(Paint.Style.STROKE);
        handleDrawPaint.setStrokeWidth(dpToPixels(2));

        // Draws the dark outline first, then the light fill over it, so only the outer half of the
        // stroke stays visible.
        canvas.drawCircle(center.x, center.y, handleSize, handleDrawPaint);

        handleDrawPaint.setStyle(Paint.Style.FILL);
        handleDrawPaint.setColor(handleDrawColor1);

        canvas.drawCircle(center.x, center.y, handleSize, handleDrawPaint);

    }

    /**
     * Starting corners used until setHandles is called; the tmp points only serve as scratch space
     * for rollback.
     */
    PointF point1 = new PointF(10, 10);
    PointF point1tmp = new PointF(10, 10);

    PointF point2 = new PointF(100, 0);
    PointF point2tmp = new PointF(100, 0);

    PointF point3 = new PointF(130, 100);
    PointF point3tmp = new PointF(130, 100);

    PointF point4 = new PointF(10, 120);
    PointF point4tmp = new PointF(10, 120);

}
