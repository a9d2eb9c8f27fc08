/*
 * Draws one shape inside a movable, resizable rectangle held in bounds, with a color or gradient
 * fill and an optional stroke that can be blurred. setShape builds the shape object and collects
 * its enabled handles as fractions of the box. It then posts the calculation of the starting
 * bounds so that it runs once the view has a size. onTouchEvent changes bounds in place and
 * invalidates, and onDraw repaints from bounds, applying the stored fill and stroke settings every
 * time. While isRendering is set, only the shape is drawn, without the dashed box and handles.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.GradientMaker.GradientFill;

import java.util.ArrayList;

@SuppressWarnings({"SuspiciousNameCombination", "StatementWithEmptyBody", "WeakerAccess", "CanBeFinal"})
public class ShapesCreator extends View {

    // Handle positions as fractions of bounds, each coordinate 0, 0.5 or 1; getAbsolutePoint turns
    // them into pixels for drawing and hit-testing.
    ArrayList<PointF> HandlesActive = new ArrayList<>();
    Paint pnt = null;
    Paint pntHandles = null;
    Paint shapePaint = null;
    Paint strokePaint = null;

    int alpha = 255;
    int colorFill = Color.WHITE;
    // The handle hit on ACTION_DOWN; null means a drag moves the whole box instead of resizing it.
    PointF currentlyDraggedPoint = null;
    float dX = 0, dY = 0;
    GradientFill gradientFill = new GradientFill();
    private boolean isRendering = false;
    fillType mainFillType = fillType.color;
    // Smallest width or height, in pixels, that a resize can produce.
    int minDim = 3;
    float previousX = 0, previousY = 0;
    int shapeId = 0;
    // Becomes null after clearMe, which is why onDraw and onTouchEvent check it.
    boundedShape shapeObject = new boundedShape(shapeId, false);

    fillType strokeFillType = fillType.color;
    int stroke_alpha = 255;
    int stroke_blur;
    int stroke_colorFill = Color.BLACK;
    GradientFill stroke_gradientFill = new GradientFill();
    // A width of 0 means drawShape skips the stroke entirely.
    int stroke_width = 0;
    // Hit distance for handles, and the base size of the drawn handle circles.
    int touchRadius = dpToPixels(18);
    // Null until the runnable posted by setShape runs, and again after clearMe.
    RectF bounds;

    @SuppressWarnings("CanBeFinal")
    enum fillType {color, gradient}

    public ShapesCreator(Context context) {
        super(context);

        // Software layer, so the BlurMaskFilter set on the stroke still takes effect where
        // hardware rendering ignores mask filters.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
        pnt.setStyle(Paint.Style.STROKE);
        // Dash pattern of 10dp drawn and 10dp skipped, starting at phase 0.
        pnt.setPathEffect(new DashPathEffect(new float[]{dpToPixels(10), dpToPixels(10)}, 0));
        pnt.setStrokeWidth(dpToPixels(2));
        pnt.setColor(Color.DKGRAY);
        pnt.setAlpha(200);

        pntHandles = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntHandles.setColor(Color.DKGRAY);

        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setIsRendering(boolean isRendering) {
        this.isRendering = isRendering;
    }

    @SuppressWarnings("ConstantConditions")
    public void clearMe() {
        shapeObject = null;
        bounds = null;
    }

    public void setStroke_blur(int stroke_blur) {
        this.stroke_blur = stroke_blur;
        invalidate();
    }

    public void setStroke_width(int stroke_width) {
        this.stroke_width = stroke_width;
        invalidate();
    }

    // Returns null before bounds exist. Otherwise it rounds bounds outward to whole pixels and
    // grows each side by half the stroke width plus the blur plus 1, so stroke and blur fit.
    // Example: bounds (10.4, 20.6, 50.2, 60), stroke 6, blur 2 gives (10, 20, 51, 60) grown by 6
    // to (4, 14, 57, 66).
    public Rect getBoundingBox() {
        if (bounds == null) {
            return null;
        }

        Rect boundingBox = new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        boundingBox.inset(-1 * (stroke_width/2 + stroke_blur + 1), -1 * (stroke_width/2 + stroke_blur + 1));
        return boundingBox;
    }

    // Percent to 0-255 alpha, rounded up: 50 gives ceil(127.5) = 128, 100 gives 255, 0 gives 0.
    public void setStroke_alpha(int percentAlpha) {
        this.stroke_alpha = (int) Math.ceil((float) percentAlpha / 100f * 255f);
        invalidate();
    }

    // Choosing a color switches the stroke back to color mode; the stored gradient is kept but
    // unused.
    public void setStroke_colorFill(int color) {
        strokeFillType = fillType.color;
        this.stroke_colorFill = color;
        invalidate();
    }

    public void setStroke_gradientFill(GradientFill gradientColors) {
        strokeFillType = fillType.gradient;
        this.stroke_gradientFill = gradientColors;
        invalidate();
    }

    public void setFillColor(int color) {
        mainFillType = fillType.color;
        this.colorFill = color;
        invalidate();
    }

    public void setFillGradient(GradientFill gradientColors) {
        mainFillType = fillType.gradient;
        gradientFill = gradientColors;
        invalidate();
    }

    public void setOpacity(int percentAlpha) {
        this.alpha = (int) Math.ceil((float) percentAlpha / 100f * 255f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the posted bounds calculation has run.
        if (bounds == null || shapeObject == null) {
            return;
        }
        drawShape(canvas);

        if (isRendering) {
            return;
        }

        // Drawn after the shape so the dashed box and handles sit on top of it.
        canvas.drawRect(bounds, pnt);

        drawAvailableHandles(canvas, pntHandles);
    }

    void drawShape(Canvas canvas) {
        Path path = shapeObject.getPath(bounds);

        // draw border
        if (stroke_width != 0) {

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(stroke_width);
            if (strokeFillType == fillType.color) {
                strokePaint.setShader(null);
                strokePaint.setColor(stroke_colorFill);
            } else if (strokeFillType == fillType.gradient) {
                // Shader is rebuilt from the current bounds on each draw, so the gradient follows
                // moves and resizes.
                Shader myShader = stroke_gradientFill.getShader(bounds);
                strokePaint.setShader(myShader);
            }
            // When alpha is 255, the alpha carried by the color set above is kept. A gradient sets
            // no alpha, so it always gets stroke_alpha.
            if (stroke_alpha != 255 || strokeFillType == fillType.gradient)
                strokePaint.setAlpha(stroke_alpha);
            // The paint is reused, so the mask filter must be cleared when blur is 0 or an earlier
            // blur would remain.
            if(stroke_blur !=0)
                strokePaint.setMaskFilter(new BlurMaskFilter(stroke_blur, BlurMaskFilter.Blur.NORMAL));
            else
                strokePaint.setMaskFilter(null);

            // Stroke goes first and the fill over it, so an opaque fill covers the inner half of
            // the stroke.
            canvas.drawPath(path, strokePaint);
        }

        // fill color
        if (mainFillType == fillType.color) {
            // The shader must be cleared, otherwise a gradient from an earlier draw would override
            // the color.
            shapePaint.setShader(null);
            shapePaint.setColor(colorFill);
        } else if (mainFillType == fillType.gradient) {
            Shader myShader = gradientFill.getShader(bounds);
            shapePaint.setShader(myShader);
        }
        // At 255 in color mode, setColor above has already set alpha from the color; a gradient at
        // 255 still needs setAlpha to undo a lower value left on the reused paint.
        if (alpha != 255 || mainFillType == fillType.gradient)
            shapePaint.setAlpha(alpha);
        canvas.drawPath(shapeObject.getPath(bounds), shapePaint);
    }

    // Defaults: opaque white fill, black stroke of width 0 with no blur. setShape calls this only
    // for a new shape, so swapping the shape keeps the styles.
    void restoreStyles() {
        alpha = 255;
        colorFill = Color.WHITE;
        mainFillType = fillType.color;
        gradientFill = new GradientFill();
        stroke_width = 0;
        stroke_alpha = 255;
        stroke_colorFill = Color.BLACK;
        strokeFillType = fillType.color;
        stroke_gradientFill = new GradientFill();
        stroke_blur = 0;
    }

    public void setShape(int shapeId, boolean newShape) {
        this.shapeId = shapeId;
        this.shapeObject = new boundedShape(shapeId, false);
        if (newShape) {
            restoreStyles();
        }

        // Handles are read from the new shapeObject, so this must follow its creation.
        updateAvailableHandlesPos();

        post(new Runnable() {
            @Override
            public void run() {
                // initializing bounds now to ensure proper getWidth() & getHeight() are available
                if (shapeObject != null) {
                    bounds = shapeObject.getInitialArea(getWidth(), getHeight(), true);
                    invalidate();
                }
            }
        });

    }

    // Example: (0.5, 1) in bounds (100, 200, 300, 400) gives (100 + 0.5 * 200, 200 + 1 * 200) =
    // (200, 400).
    PointF getAbsolutePoint(PointF relativePoint) {
        return new PointF((relativePoint.x * bounds.width()) + bounds.left, (relativePoint.y * bounds.height()) + bounds.top);
    }

    void drawAvailableHandles(Canvas canvas, Paint paint) {
        for (PointF handle : HandlesActive) {
            PointF handleCoordinates = getAbsolutePoint(handle);
            // Only corner handles have neither coordinate at 0.5. With touchRadius 54 px, corners
            // get radius 27 and edges 18.
            boolean bigHandle = (handle.x != 0.5f && handle.y != 0.5f);
            //noinspection UnnecessaryLocalVariable
            int handleSize = touchRadius / (bigHandle ? 2 : 3);     // corner handles are drawn bigger than edge handles
            canvas.drawCircle(handleCoordinates.x, handleCoordinates.y, handleSize, paint);
        }
    }

    // Picks the first handle in HandlesActive within touchRadius of the touch, or null if none.
    void updateCurrentlyDraggedPoint(PointF eventPoint) {
        currentlyDraggedPoint = null;

        for (PointF point : HandlesActive) {
            PointF absoluteHandle = getAbsolutePoint(point);
            if (dist(absoluteHandle, eventPoint) <= touchRadius) {
                currentlyDraggedPoint = point;
                break;
            }
        }
    }

    float dist(PointF startPoint, PointF endPoint) {
        return (float) Math.sqrt((startPoint.x - endPoint.x) * (startPoint.x - endPoint.x) + (startPoint.y - endPoint.y) * (startPoint.y - endPoint.y));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even with no shape, so the view keeps receiving the gesture.
        if (bounds == null || shapeObject == null) {
            return true;
        }

        PointF eventPoint = new PointF(event.getX(), event.getY());

        // Any other action, such as ACTION_CANCEL, leaves the state unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // Delta from the previous event; ACTION_DOWN sets previousX and previousY, so the
                // first move is measured from the touch-down point.
                dX = event.getX() - previousX;
                dY = event.getY() - previousY;

                previousX = event.getX();
                previousY = event.getY();

                if (currentlyDraggedPoint == null) {
                    //moving rect
                    bounds.offset(dX, dY);
                    invalidate();
                } else {
                    //resize
                    boolean leftHandle = (currentlyDraggedPoint.x == 0);
                    boolean topHandle = (currentlyDraggedPoint.y == 0);

                    float newW = 0, newH = 0;

                    // Size is measured from the fixed opposite edge to the finger, with minDim as
                    // the floor, so the box never inverts. Example: left handle, right = 300,
                    // finger x = 120 gives 180; finger x = 310 gives max(3, -10) = 3.
                    if (leftHandle)
                        newW = Math.max(minDim, bounds.right - event.getX());
                    else
                        newW = Math.max(minDim, event.getX() - bounds.left);

                    if (topHandle)
                        newH = Math.max(minDim, bounds.bottom - event.getY());
                    else
                        newH = Math.max(minDim, event.getY() - bounds.top);


                    // A handle with x = 0.5 sits on the top or bottom edge and changes only the
                    // height; y = 0.5 changes only the width. The other computed size is unused.
                    if (currentlyDraggedPoint.x == 0.5) {
                        bounds.top = (topHandle) ? bounds.bottom - newH : bounds.top;
                        bounds.bottom = (topHandle) ? bounds.bottom : bounds.top + newH;

                    } else if (currentlyDraggedPoint.y == 0.5) {
                        bounds.right = (leftHandle) ? bounds.right : bounds.left + newW;
                        bounds.left = (leftHandle) ? bounds.right - newW : bounds.left;

                    } else {
                        //corner

                        // maintain the aspect ratio
                        float old_W = bounds.width(), old_H = bounds.height();
                        // Takes the smaller ratio, so the box keeps its aspect ratio and fits both
                        // drags. Example: 200x100 with newW 300 and newH 120 gives scale min(1.5,
                        // 1.2) = 1.2, so 240x120.
                        float scale = Math.min(newW / old_W, newH / old_H);

                        newW = scale * old_W;
                        newH = scale * old_H;

                        // The left and top handles compute from right and bottom, which stay
                        // unchanged in those cases. The other sides compute from the untouched
                        // left and top, so only the edges on the handle's side move.
                        bounds.right = (leftHandle) ? bounds.right : bounds.left + newW;
                        bounds.bottom = (topHandle) ? bounds.bottom : bounds.top + newH;
                        bounds.left = (leftHandle) ? bounds.right - newW : bounds.left;
                        bounds.top = (topHandle) ? bounds.bottom - newH : bounds.top;
                    }

                    invalidate();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // The hit test here decides whether the following moves resize the box or move it.
                dX = dY = 0;
                previousX = event.getX();
                previousY = event.getY();
                updateCurrentlyDraggedPoint(eventPoint);
                break;

            case MotionEvent.ACTION_UP:
                currentlyDraggedPoint = null;
                break;
        }


        return true;
    }

    // Edge handles are added before corners, so a touch in range of both picks the edge handle.
    private void updateAvailableHandlesPos() {
        HandlesActive.clear();
        if (shapeObject.activeHandles.active_H0)
            HandlesActive.add(new PointF(0.5f, 0));
        if (shapeObject.activeHandles.active_1H)
            HandlesActive.add(new PointF(1, 0.5f));
        if (shapeObject.activeHandles.active_H1)
            HandlesActive.add(new PointF(0.5f, 1));
        if (shapeObject.activeHandles.active_0H)
            HandlesActive.add(new PointF(0, 0.5f));
        if (shapeObject.activeHandles.active_00)
            HandlesActive.add(new PointF(0, 0));
        if (shapeObject.activeHandles.active_10)
            HandlesActive.add(new PointF(1, 0));
        if (shapeObject.activeHandles.active_11)
            HandlesActive.add(new PointF(1, 1));
        if (shapeObject.activeHandles.active_01)
            HandlesActive.add(new PointF(0, 1));
    }

    // Converts with the display density and truncates to int; 18dp at density 3 gives 54 px.
    int dpToPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
