/*
 * Shows a bitmap fitted and centred inside the padded view, with a movable crop frame over it, and
 * converts that frame to and from percentages of the image. The crop is held twice: as
 * left/top/right/bottom percentages of the displayed image, and as the pixel rectangle cropArea.
 * imageUpdated derives pixels from percentages and updateCropAreaPercentage goes the other way, so
 * the percentages must be refreshed before imgArea is recomputed. setImage takes a crop in
 * unrotated-bitmap percentages and turns it to match the display; getCropBounds turns it back. The
 * pixel areas exist only after onSizeChanged has set bounds, and touch input edits cropArea
 * directly.
 */
package com.MelbeZa.PosterPhotoMaker.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

import java.util.ArrayList;

/**
 * Image crop box
 */

public class ImageCropPreview extends View {
    /**
     * Per-handle switches named by the handle's fractional position in the crop frame, x first and
     * then y, with H meaning one half; updateAvailableHandlesPos turns the enabled ones into
     * points.
     */
    class handlesToggle {
        boolean active_00 = true;
        boolean active_10 = true;
        boolean active_11 = true;
        boolean active_01 = true;

        boolean active_0H = true;
        boolean active_H0 = true;
        boolean active_H1 = true;
        boolean active_1H = true;

        /**
         * Switches the four corner handles only.
         */
        void toggleMaintain(boolean val) {
            this.active_00 = val;
            this.active_10 = val;
            this.active_11 = val;
            this.active_01 = val;
        }

        /**
         * Switches the four edge-midpoint handles only.
         */
        void toggleFree(boolean val) {
            this.active_H0 = val;
            this.active_1H = val;
            this.active_H1 = val;
            this.active_0H = val;
        }

        void toggleAll(boolean val) {
            this.active_00 = val;
            this.active_10 = val;
            this.active_11 = val;
            this.active_01 = val;
            this.active_H0 = val;
            this.active_1H = val;
            this.active_H1 = val;
            this.active_0H = val;
        }

    }

    /**
     * lockAspect only changes which handles exist; corner drags keep the frame's ratio in either
     * mode.
     */
    public boolean circularCrop = false, lockAspect = false;
    /**
     * Set by useDark in setImage; it picks the thin dark frame paint over the white one.
     */
    boolean shouldUseDarkOnBitmap;
    handlesToggle activeHandles = new ImageCropPreview.handlesToggle();
    /**
     * Fractional handle positions, rebuilt by updateAvailableHandlesPos with edges before corners;
     * when two handles lie within touchRadius of a touch, this order decides which one is taken.
     */
    ArrayList<PointF> HandlesActive = new ArrayList<>();
    private Paint pntImage, pntCrop, pntCropDark, pntOval;
    private Drawable backgroundCheckers;
    /**
     * touchRadius is the hit distance for handles, and minDim is the smallest width or height a
     * handle drag can leave.
     */
    private float touchRadius, minDim;
    private Bitmap image = null;
    private final Paint pntDarken;
    private final Paint pntBorder;
    Rect bounds = null;
    /**
     * Raw screen coordinates of the previous touch event, used to compute the drag delta.
     */
    float _lastX, _lastY;
    int padding;
    //Percentage
    float left = 20, top = 20, right = 80, bottom = 80;
    /**
     * These are display-oriented sizes: setImage and rotateImg swap width and height for odd
     * quarter turns, and imgArea is fitted to these values.
     */
    int imgWidth = 100, imgHeight = 100, rotation = 0;
    /**
     * Pixel rectangles in view coordinates, null until imageUpdated runs with bounds set; imgArea
     * is the fitted image and cropArea is the frame.
     */
    RectF cropArea = null, imgArea = null;

    /**
     * Holds one of the HandlesActive points while a handle is held, and null when a move should
     * drag the whole frame.
     */
    PointF currentlyDraggedPoint = null;

    public ImageCropPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Initialize values
        touchRadius = dpToPixels(14);
        // With a 14dp touch radius, the frame can shrink to 35dp per side.
        minDim = touchRadius * 2.5f;
        // The padding is at least the corner handle radius (touchRadius / 2), so handles drawn on
        // the image edge stay inside the view.
        padding = (int) Math.ceil(touchRadius / 2);

        pntDarken = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint's default colour is black, so this gives a translucent black shade.
        pntDarken.setAlpha(100);

        pntBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntBorder.setColor(Color.argb(60, 0, 0, 0));
        pntBorder.setStyle(Paint.Style.FILL_AND_STROKE);
        pntBorder.setStrokeWidth(commonFuncs.dpToPx(1));

        pntImage = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntImage.setFilterBitmap(true);

        pntCrop = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntCrop.setStyle(Paint.Style.STROKE);
        pntCrop.setColor(Color.WHITE);
        pntCrop.setStrokeWidth(dpToPixels(2));

        pntCropDark = new Paint(pntCrop);
        pntCropDark.setStrokeWidth(dpToPixels(1));
        pntCropDark.setColor(Color.parseColor("#2a2a2a"));

        pntOval = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntOval.setStyle(Paint.Style.STROKE);
        pntOval.setColor(Color.parseColor("#80ff1744"));
        pntOval.setStrokeWidth(dpToPixels(1));

        //Setup available handles
        this.updateAvailableHandlesPos();

        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.backgroundCheckers = getResources().getDrawable(R.drawable.checkered_bg);
    }

    public int getImageRotation() {
        return rotation;
    }

    /**
     * Takes a crop in percentages (0 to 100) of the unrotated bitmap and a rotation in degrees;
     * the crop rectangle is rotated in place, so the caller's RectF changes. It can be called
     * before layout, because imageUpdated only builds the areas once bounds exist.
     */
    public void setImage(Bitmap image, RectF cropArea, int rotation, boolean circularCrop) {
        //Setup dimensions of image
        imgWidth = image.getWidth();
        imgHeight = image.getHeight();
        this.image = image;
        this.shouldUseDarkOnBitmap = useDark(image);

        //Normalize rotation & setup
        this.rotation = rotation;
        // Java's remainder keeps the sign, so -90 stays -90; the test below still swaps the
        // dimensions for it, because -1 % 2 is -1.
        this.rotation %= 360;
        if ((this.rotation / 90) % 2 != 0) {
            int temp = imgWidth;
            imgWidth = imgHeight;
            imgHeight = temp;
        }
        cyclicRotateRect(cropArea, this.rotation);
        left = cropArea.left;
        top = cropArea.top;
        bottom = cropArea.bottom;
        right = cropArea.right;
        this.circularCrop = circularCrop;

        this.imageUpdated();
    }

    /**
     * Fits the image into bounds while keeping its ratio, centres it, then maps the percentage
     * crop onto it. Example: bounds of 1000x800 and a 2000x1000 image give factors 0.5 and 0.8;
     * the smaller, 0.5, yields a 1000x500 area shifted down by 150 px, and left = 20 places the
     * crop edge 200 px from the image's left.
     */
    void imageUpdated() {
        if (this.bounds != null) {
            //Get 'area' in rect
            this.imgArea = new RectF();
            float rW = (float) bounds.width() / imgWidth;
            float rH = (float) bounds.height() / imgHeight;
            float multFactor = Math.min(rW, rH);
            this.imgArea.set(0, 0, imgWidth * multFactor, imgHeight * multFactor);
            this.imgArea.offset(bounds.centerX() - this.imgArea.centerX(), bounds.centerY() - this.imgArea.centerY());
            this.cropArea = new RectF();
            this.cropArea.set(this.imgArea.width() * left / 100 + this.imgArea.left,
                    this.imgArea.height() * top / 100 + this.imgArea.top,
                    this.imgArea.width() * right / 100 + this.imgArea.left,
                    this.imgArea.height() * bottom / 100 + this.imgArea.top);
        }
        this.invalidate();
    }

    /**
     * Rotates rect about the image centre; for 90 or 270 degrees this swaps its width and height
     * around the same centre.
     */
    void rotateRect(RectF rect, int angle) {
        Matrix m = new Matrix();
        m.setRotate(angle, this.imgArea.centerX(), this.imgArea.centerY());
        m.mapRect(rect);
    }

    /**
     * Rounds inward on every side, so the integer rectangle never extends past the float one.
     */
    Rect rectFToRect(RectF rect) {
        return new Rect((int) Math.ceil(rect.left), (int) Math.ceil(rect.top), (int) Math.floor(rect.right), (int) Math.floor(rect.bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until layout is done and a usable bitmap exists.
        if (this.bounds == null || this.imgArea == null || this.image == null || this.image.isRecycled()) return;

        backgroundCheckers.setBounds(this.rectFToRect(this.imgArea));
        backgroundCheckers.draw(canvas);

        //Rotate image accordingly
        canvas.save();
        // imgArea has the rotated proportions; rotating it back gives a rectangle with the
        // bitmap's own proportions, and drawing into that on a canvas rotated by the same angle
        // makes the turned bitmap fill imgArea.
        RectF rect = new RectF(imgArea);
        rotateRect(rect, this.rotation);
        canvas.rotate(rotation, imgArea.centerX(), imgArea.centerY());
        canvas.drawBitmap(this.image, null, rect, pntImage);
        canvas.restore();

        //Darken background
        if (this.cropArea != null) {
            // The outer rectangle runs clockwise and the crop shape counter-clockwise, so under
            // the default non-zero fill rule the crop becomes a hole and only the image outside it
            // is shaded.
            Path path = new Path();
            path.addRect(this.imgArea, Path.Direction.CW);
            if (circularCrop)
                path.addOval(cropArea, Path.Direction.CCW);
            else
                path.addRect(this.cropArea, Path.Direction.CCW);
            canvas.drawPath(path, this.pntDarken);

            this.drawCropper(canvas);
        }


    }

    /**
     * Circular mode draws the oval outline instead of the grid, but the bounding rectangle and the
     * handles are drawn in both modes; handles always use the white paint.
     */
    private void drawCropper(Canvas canvas) {
        Paint pntToDrawWith;
        if (this.shouldUseDarkOnBitmap)
            pntToDrawWith = this.pntCropDark;
        else
            pntToDrawWith = this.pntCrop;
        if (this.circularCrop)
            canvas.drawOval(this.cropArea, pntOval);
        else
            drawGrid(canvas, this.cropArea, 3, pntToDrawWith);
        //Main rect
        canvas.drawRect(cropArea, pntToDrawWith);
        //Handle
        this.drawAvailableHandles(canvas, pntCrop);
    }

    /**
     * Draws a grid inside a rectF
     *
     * @param canvas Canvas to draw with
     * @param area   Area to draw on. Should be inside imgArea
     * @param count  Amount of elements to draw in 1 dimension
     * @param paint  Paint to draw with
     */
    void drawGrid(Canvas canvas, RectF area, int count, Paint paint) {
        //Paint
        float initWidth = paint.getStrokeWidth();
        // Grid lines are drawn 1dp thin whatever the frame paint's width; the original width is
        // restored at the end, so the shared paint is left as it was.
        paint.setStrokeWidth(dpToPixels(1));
        //Firstly draw vertical line;
        float rW = area.width() / count, rH = area.height() / count;
        // Lines start one cell in and stop before the far edge, so count 3 gives two lines per
        // direction. With a width of 300, rW is 100 and lines fall at 100 and 200, because at x =
        // 200 the test 300 < 300 fails. Cells of 10 px or less get no lines.
        if (rW > 10)
            for (int x = 0; x + rW < area.width(); x = (int) (x + rW))
                canvas.drawLine(cropArea.left + rW + x, area.top, cropArea.left + rW + x, area.bottom, paint);

        if (rH > 10)
            for (int y = 0; y + rH < area.height(); y = (int) (y + rH))
                canvas.drawLine(area.left, cropArea.top + rH + y, area.right, cropArea.top + rH + y, paint);
        //Finished, return width to actual
        paint.setStrokeWidth(initWidth);
    }

    /**
     * Turns a fractional point (0 to 1) of area into view pixels.
     */
    PointF getAbsolutePoint(PointF percentagePoint, RectF area) {
        return new PointF(percentagePoint.x * area.width() + area.left, percentagePoint.y * area.height() + area.top);
    }

    /**
     * Picks the first active handle whose pixel position lies within touchRadius of the touch; if
     * none matches, a later move drags the whole frame.
     */
    void updateCurrentlyDraggedPoint(PointF point) {
        this.currentlyDraggedPoint = null;
        for (PointF pnt : this.HandlesActive)
            if (this.dist(getAbsolutePoint(pnt, cropArea), point) <= touchRadius) {
                this.currentlyDraggedPoint = pnt;
                break;
            }
    }

    /**
     * Locking removes the edge handles, leaving only the corners, which keep the ratio; unlocking
     * re-enables every handle.
     */
    public void toggleLockAspect(boolean value) {
        this.lockAspect = value;
        if (value) {
            activeHandles.toggleFree(false);
        } else {
            activeHandles.toggleAll(true);
        }
        this.updateAvailableHandlesPos();
        this.invalidate();
    }

    void drawAvailableHandles(Canvas canvas, Paint paint) {
        Paint.Style init = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        PointF pointScr;
        boolean isPointNormal;//Corner points are drawn larger than edge points
        for (PointF vec : this.HandlesActive) {
            pointScr = this.getAbsolutePoint(vec, cropArea);
            // A coordinate of one half marks an edge handle, drawn at a third of touchRadius;
            // corners are drawn at half of it.
            if (vec.x == 0.5f || vec.y == 0.5f) isPointNormal = false;
            else isPointNormal = true;

            // The border paint both fills and strokes at 1dp, so beneath the same-radius fill it
            // shows as a faint rim.
            canvas.drawCircle(pointScr.x, pointScr.y, touchRadius / (isPointNormal ? 2 : 3), pntBorder);
            canvas.drawCircle(pointScr.x, pointScr.y, touchRadius / (isPointNormal ? 2 : 3), paint);
        }
        paint.setStyle(init);
    }

    float dist(PointF a, PointF b) {
        return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delta and last position are refreshed on every event, before the null check, so the
        // first move of a gesture is measured from its down event.
        float dy = event.getRawY() - _lastY;
        float dx = event.getRawX() - _lastX;
        _lastY = event.getRawY();
        _lastX = event.getRawX();
        boolean isRightFixed, isBottomFixed;
        float newWidth, newHeight;

        // Events are refused before layout; otherwise the method returns true, which keeps the
        // rest of the gesture coming to this view.
        if (this.cropArea == null) return false;
        PointF pnt = new PointF(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateCurrentlyDraggedPoint(pnt);
                break;
            case MotionEvent.ACTION_UP:
                currentlyDraggedPoint = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.currentlyDraggedPoint != null) {
                    // A handle on the top row (y = 0) moves the top and keeps the bottom; a handle
                    // on the left column (x = 0) keeps the right.
                    isBottomFixed = this.currentlyDraggedPoint.y == 0f;
                    isRightFixed = this.currentlyDraggedPoint.x == 0f;
                    //Keep the touch point inside the image area
                    pnt = new PointF(putInBounds(event.getX(), imgArea.left, imgArea.right),
                            putInBounds(event.getY(), imgArea.top, imgArea.bottom));

                    // Each size is measured from the fixed side to the clamped touch and never
                    // drops below minDim; a touch past the fixed side gives a negative length,
                    // which falls back to minDim.
                    newWidth = Math.max(minDim, isRightFixed ? this.cropArea.right - pnt.x : pnt.x - this.cropArea.left);
                    newHeight = Math.max(minDim, isBottomFixed ? this.cropArea.bottom - pnt.y : pnt.y - this.cropArea.top);

                    // Edge handles change one dimension only, and the other size computed above is
                    // ignored.
                    if (this.currentlyDraggedPoint.x == 0.5f) {
                        //Top or bottom edge selected
                        this.cropArea.top = isBottomFixed ? this.cropArea.bottom - newHeight : this.cropArea.top;
                        this.cropArea.bottom = isBottomFixed ? this.cropArea.bottom : this.cropArea.top + newHeight;
                    } else if (this.currentlyDraggedPoint.y == 0.5f) {
                        //Left or right edge selected
                        this.cropArea.right = isRightFixed ? this.cropArea.right : this.cropArea.left + newWidth;
                        // right is assigned first, so when the right side is fixed, left is placed
                        // newWidth before the unchanged right.
                        this.cropArea.left = isRightFixed ? this.cropArea.right - newWidth : this.cropArea.left;
                    } else {
                        //Corner selection, keeps the current aspect ratio
                        float width = this.cropArea.width();
                        float height = this.cropArea.height();
                        // The smaller ratio scales both sides, so the frame keeps its shape. A
                        // 200x100 frame dragged to 300x120 gives ratios 1.5 and 1.2; using 1.2, it
                        // becomes 240x120.
                        float areaSizing = Math.min(newWidth / width, newHeight / height);
                        newWidth = width * areaSizing;
                        newHeight = height * areaSizing;
                        // The far sides are assigned first, so left and top are computed from the
                        // updated right and bottom.
                        this.cropArea.right = isRightFixed ? this.cropArea.right : this.cropArea.left + newWidth;
                        this.cropArea.bottom = isBottomFixed ? this.cropArea.bottom : this.cropArea.top + newHeight;
                        this.cropArea.left = isRightFixed ? this.cropArea.right - newWidth : this.cropArea.left;
                        this.cropArea.top = isBottomFixed ? this.cropArea.bottom - newHeight : this.cropArea.top;
                    }

                } else {
                    //Perform drag
                    this.cropArea.offset(dx, dy);
                    this.fixCropArea();
                }
                this.invalidate();
                break;
        }
        return true;
    }

    /**
     * Brings a frame that crosses imgArea back inside, one axis at a time. Crossing one side
     * shifts the frame and keeps its size; crossing both sides shrinks it to the image's extent.
     * Example: with the image spanning 0..500, a frame at 450..550 becomes 400..500.
     */
    private void fixCropArea() {
        boolean leftOut = this.cropArea.left < imgArea.left, rightOut = this.cropArea.right > imgArea.right;
        boolean topOut = this.cropArea.top < imgArea.top, bottomOut = this.cropArea.bottom > imgArea.bottom;
        //Check whether to bring back inside the image
        if (leftOut || topOut || rightOut || bottomOut) {
            float rW = this.cropArea.width(), rH = this.cropArea.height();

            if (rightOut && leftOut) {
                //Maximize width
                this.cropArea.left = imgArea.left;
                this.cropArea.right = imgArea.right;
            } else if (rightOut) {
                this.cropArea.right = imgArea.right;
                this.cropArea.left = this.cropArea.right - rW;
            } else if (leftOut) {
                this.cropArea.left = imgArea.left;
                this.cropArea.right = this.cropArea.left + rW;
            }

            if (bottomOut && topOut) {
                //Maximize height
                this.cropArea.top = imgArea.top;
                this.cropArea.bottom = imgArea.bottom;
            } else if (bottomOut) {
                //Bottom out
                this.cropArea.bottom = imgArea.bottom;
                this.cropArea.top = this.cropArea.bottom - rH;
            } else if (topOut) {
                this.cropArea.top = imgArea.top;
                this.cropArea.bottom = this.cropArea.top + rH;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The crop is read against the old imgArea first, so a later size change keeps it.
        if (this.cropArea != null) this.updateCropAreaPercentage();
        this.bounds = new Rect();
        bounds.set(0, 0, w, h);
        bounds.inset(this.padding, this.padding);
        // An image set before the first layout gets its areas now.
        if (this.image != null) this.imageUpdated();
    }

    /**
     * Converts dp to pixels using the display density.
     */
    float dpToPixels(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    int dpToPixelsInt(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Turns cropArea back into percentages of imgArea, clamped to 0..100; it must run while
     * imgArea still matches the frame, before a rotation or resize recomputes it.
     */
    void updateCropAreaPercentage() {
        this.left = putInBounds((cropArea.left - this.imgArea.left) * 100 / this.imgArea.width(), 0, 100);
        this.top = putInBounds((cropArea.top - this.imgArea.top) * 100 / this.imgArea.height(), 0, 100);
        this.right = putInBounds((cropArea.right - this.imgArea.left) * 100 / this.imgArea.width(), 0, 100);
        this.bottom = putInBounds((cropArea.bottom - this.imgArea.top) * 100 / this.imgArea.height(), 0, 100);
    }

    /**
     * Turns the percentage crop a quarter turn along with the image. Clockwise maps (x, y) to (100
     * - y, x): a crop spanning x 10..30 and y 20..40 becomes x 60..80 and y 10..30.
     */
    void cyclicRotate(boolean clockwise) {
        if (clockwise) {
            float temp = left;
            this.left = 100 - this.bottom;
            this.bottom = this.right;
            this.right = 100 - this.top;
            this.top = temp;
        } else {
            float temp = this.left;
            this.left = this.top;
            this.top = 100 - this.right;
            this.right = this.bottom;
            this.bottom = 100 - temp;
        }
    }

    /**
     * Returns the crop in percentages of the unrotated bitmap, or null before layout; undoing a
     * rotation of 90 takes one counter-clockwise quarter turn.
     */
    public RectF getCropBounds() {
        if (this.cropArea == null) return null;
        this.updateCropAreaPercentage();
        RectF rect = new RectF(left, top, right, bottom);
        int normalizedOrientation = (this.rotation * -1);
        this.cyclicRotateRect(rect, normalizedOrientation);
        return rect;
    }

    /**
     * Applies the same quarter-turn mapping as cyclicRotate to the given rectangle, in place.
     */
    void cyclicRotateRect(RectF area, boolean clockwise) {
        if (clockwise) {
            float temp = area.left;
            area.left = 100 - area.bottom;
            area.bottom = area.right;
            area.right = 100 - area.top;
            area.top = temp;
        } else {
            float temp = area.left;
            area.left = area.top;
            area.top = 100 - area.right;
            area.right = area.bottom;
            area.bottom = 100 - temp;
        }
    }

    /**
     * The sign picks the direction, and each started 90 degrees adds one quarter turn, so 270
     * gives three clockwise steps and -90 gives one counter-clockwise step.
     */
    void cyclicRotateRect(RectF area, int amount) {
        //Rotate n * 90 degrees
        if (amount == 0) return;
        boolean isClockWise = amount > 0;
        amount = Math.abs(amount % 360);
        for (int i = amount; i > 0; i -= 90)
            this.cyclicRotateRect(area, isClockWise);
    }

    /**
     * The order matters: the current frame is read into percentages against the old imgArea, those
     * percentages are turned with the image, and imageUpdated then fits the swapped dimensions and
     * rebuilds the frame from them.
     */
    public void rotateImg(boolean isCW) {
        this.rotation += (isCW ? 90 : -90);
        this.rotation %= 360;
        //Swap dimensions for the rotated image
        int oldWidth = imgWidth;
        imgWidth = imgHeight;
        imgHeight = oldWidth;
        this.updateCropAreaPercentage();
        this.cyclicRotate(isCW);
        this.imageUpdated();
    }

    /**
     * Centres the largest wAspect:hAspect rectangle that fits the image, then locks the handles.
     * Example: a 1000x500 image with 1:1 gives min(1000, 500) = 500, a 500x500 frame in the
     * middle. The percentages are refreshed later by updateCropAreaPercentage.
     */
    public void setAspectAndLock(int wAspect, int hAspect) {
        //To be called when user selects a specific aspect ratio
        if (this.cropArea == null || this.imgArea == null) return;
        float multFactor = Math.min(this.imgArea.width() / wAspect, this.imgArea.height() / hAspect);
        this.cropArea.set(0, 0, wAspect * multFactor, hAspect * multFactor);
        this.cropArea.offset(this.imgArea.centerX() - this.cropArea.centerX(), this.imgArea.centerY() - this.cropArea.centerY());
        this.toggleLockAspect(true);
    }

    /**
     * The frame covers the whole image; the percentages follow on the next
     * updateCropAreaPercentage.
     */
    public void maximize() {
        this.cropArea.set(this.imgArea);
        this.invalidate();
    }

    /**
     * Rebuilds the list in a fixed order, edge midpoints first and corners last.
     */
    private void updateAvailableHandlesPos() {
        HandlesActive.clear();
        if (this.activeHandles.active_H0)
            HandlesActive.add(new PointF(.5f, 0));
        if (this.activeHandles.active_1H)
            HandlesActive.add(new PointF(1, .5f));
        if (this.activeHandles.active_H1)
            HandlesActive.add(new PointF(.5f, 1));
        if (this.activeHandles.active_0H)
            HandlesActive.add(new PointF(0, .5f));
        if (this.activeHandles.active_00)
            HandlesActive.add(new PointF(0, 0));
        if (this.activeHandles.active_10)
            HandlesActive.add(new PointF(1, 0));
        if (this.activeHandles.active_11)
            HandlesActive.add(new PointF(1, 1));
        if (this.activeHandles.active_01)
            HandlesActive.add(new PointF(0, 1));
    }

    /**
     * Scaling to one pixel with filtering gives roughly the image's average colour, and a weighted
     * brightness above 186 selects the dark frame. Pure white scores 255 and gets dark lines; if
     * scaling fails, the colour stays black, scores 0, and the white frame is used.
     */
    private boolean useDark(Bitmap bitmap) {
        int color = Color.BLACK;

        try {
            Bitmap onePixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            color = onePixel.getPixel(0, 0);
            onePixel.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bright average color: draw the cropper with the dark paint
        return Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f > 186f;
    }

    /**
     * Clamps x to the range, testing the upper bound first.
     */
    float putInBounds(float x, float lowerBound, float upperBound) {
        if (x > upperBound)
            return upperBound;
        if (x < lowerBound) return lowerBound;
        return x;
    }
}
