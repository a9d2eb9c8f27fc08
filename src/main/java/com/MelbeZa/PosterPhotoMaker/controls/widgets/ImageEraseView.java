/*
 * Shows a bitmap scaled to fit a padded view area and lets the user cut parts of it away, either
 * by painting eraser strokes or by building a free, square or circle selection that is then turned
 * into a mask. Touches go through onTouchEvent, which clamps them to the image and sends them to
 * touchFreeModeStart/touchFreeModeMove for strokes and free selections, or to touchedRectSide and
 * rect editing for shape selections. All cuts live in masks as paths plus the image area they were
 * drawn against, and drawMasks rescales them with CLEAR paint on every draw. imgArea is only
 * computed by updateArea during a draw after onSizeChanged, so touches and setSelectionType expect
 * a layout and a draw to have happened first.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.ShapeObject.BmpPathMasks;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.CustomPath;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.EraserMask;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class ImageEraseView extends View {

    private float mX, mY;
    /**
     * Minimum movement in pixels (2dp) before a move adds a curve segment; smaller moves only
     * redraw.
     */
    private float TOUCH_TOLERANCE = commonFuncs.dpToPx(2);

    /**
     * Callbacks for selection type, free-selection point count, mask count after each add or undo,
     * and the on-screen image area rounded inward to whole pixels.
     */
    public interface OnMaskChange{
        void selTypeChanged(SelectionShape mode);
        void freeSelCountChanged(int count);
        void masksCountChanged(int count);
        void imgAreaUpdated(Rect _area);
    }

    /**
     * In erase mode each drag becomes a mask at once; in select mode only a path is edited until
     * removeFreeSelection turns it into a mask.
     */
    enum EraserMode{
        erase, select
    }

    enum SelectionShape{
        free, square, circle
    }

    enum TouchMode{
        drag, none
    }

    Bitmap image;
    RectF imgArea;
    Rect bounds;
    Paint pntImg;
    Paint pntMask;
    Paint pntEraserInd;
    Paint pntSelection;
    Paint pntSelection2;
    Paint pntSelection3;
    Paint pntSelectionHandle;
    Paint pntSelectionHandleInv;

    boolean alt = false;
    EraserMode currEraserMode = EraserMode.erase;
    CustomPath currSelectionPath = new CustomPath();
    RectF currSelectionRect = new RectF();
    SelectionShape currSelectionShape = SelectionShape.free;
    /**
     * Blur radius handed to each new stroke mask; drawMasks adds a BlurMaskFilter only when a
     * mask's blur is non-zero.
     */
    int currStrokeBlur = 2;
    float currStrokeWidth = commonFuncs.dpToPx(7);
    TouchMode currTouchMode = TouchMode.none;
    float dX = 0;
    float dY = 0;
    /**
     * True until the first curve segment of a touch is added; passed to quadTo and then cleared.
     */
    boolean firstQuadTo = false;
    int gridSize = commonFuncs.dpToPxInt(10);
    /**
     * Hit code from touchedRectSide taken at ACTION_DOWN (-1 inside, 0 left, 1 top, 2 corner); -2
     * means no handle and is restored on up or cancel.
     */
    int handlesDrag = -2;
    PointF lastSelectionPoint = new PointF();
    public BmpPathMasks masks = new BmpPathMasks();
    boolean needUpdateArea = false;
    float oldX = 0;
    float oldY = 0;

    Paint pntBlack = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint pntGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius used for the free-selection end point (drawn at radius / 1.4); the larger one below
     * sizes both the shape handles and their touch reach.
     */
    float selectionHandleRad = commonFuncs.dpToPx(3);
    float selectionHandleRad2 = commonFuncs.dpToPx(5);

    OnMaskChange listener;

    public ImageEraseView(Context ctx, Bitmap bmp, OnMaskChange onMaskChange) {
        super(ctx);
        // Software layer because BlurMaskFilter is not drawn on hardware-accelerated canvases, and
        // the CLEAR strokes must punch through the bitmap drawn on the same layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        image = bmp;
        listener = onMaskChange;

        pntImg = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntImg.setFilterBitmap(true);

        pntMask = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntMask.setStrokeWidth(5f);
        pntMask.setStyle(Paint.Style.STROKE);

        pntEraserInd = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntEraserInd.setStyle(Paint.Style.FILL);
        pntEraserInd.setColor(Color.argb(150, 0, 0, 0));

        pntSelection = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntSelection.setColor(Color.argb(200, 255, 255, 255));
        pntSelection.setStrokeWidth(commonFuncs.dpToPx(1));
        pntSelection.setPathEffect(new DashPathEffect(new float[]{commonFuncs.dpToPx(5), commonFuncs.dpToPx(2)}, 0));
        pntSelection.setStyle(Paint.Style.STROKE);

        pntSelection2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntSelection3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntSelection2.setColor(Color.argb(80, 233, 30, 99));
        pntSelection3.setColor(Color.argb(80, 0, 0, 0));
        pntSelection3.setStyle(Paint.Style.STROKE);
        pntSelection3.setStrokeWidth(commonFuncs.dpToPx(1));

        pntSelectionHandle = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntSelectionHandle.setColor(Color.argb(180, 255, 255, 255));
        pntSelectionHandle.setStyle(Paint.Style.FILL);

        pntSelectionHandleInv = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntSelectionHandleInv.setStrokeWidth(commonFuncs.dpToPx(1));
        pntSelectionHandleInv.setStyle(Paint.Style.STROKE);
        pntSelectionHandleInv.setColor(Color.argb(80, 0, 0, 0));

        // The listener is called here without a null check, so the constructor needs a non-null
        // listener for free selections.
        currSelectionPath.setOnPathChangeListener(new CustomPath.OnPathChange() {
            @Override
            public void countChanged(int count) {
                listener.freeSelCountChanged(count);
            }
        });

    }

    /**
     * A null argument keeps the current masks but still redraws.
     */
    public void setMasks(BmpPathMasks _masks){
        if(_masks!=null)
            masks = _masks;

        invalidate();
    }

    /**
     * Changing mode drops any selection and goes back to the free shape; asking for the current
     * mode keeps the selection as it is.
     */
    public void setMode(EraserMode mode){
        if(mode == currEraserMode)
            return;

        currSelectionShape = SelectionShape.free;
        currSelectionPath.reset();
        currEraserMode = mode;

        invalidate();
    }

    public float getCurrentEraserWidth(){
        return currStrokeWidth;
    }

    /**
     * Only affects strokes started later; each mask keeps the width it was created with.
     */
    public void setCurrentEraserWidth(int strokeWidth){
        currStrokeWidth = strokeWidth;
    }

    public void setCurrStrokeBlur(int _currStrokeBlur) {
        currStrokeBlur = _currStrokeBlur;
    }

    /**
     * The listener is told even when the type does not change. A square or circle starts as a
     * square 85% of the shorter image side, centered: an 800x600 area gives a 510x510 rect.
     * Switching to free keeps the old rect but leaves the path empty.
     */
    public void setSelectionType(SelectionShape type){
        if(listener != null)
            listener.selTypeChanged(type);
        if(currSelectionShape == type)
            return;

        currSelectionShape = type;
        if(currSelectionShape == SelectionShape.square || currSelectionShape == SelectionShape.circle){
            float _size = Math.min(imgArea.width(), imgArea.height()) * 0.85f;
            currSelectionRect = new RectF(0, 0, _size, _size);
            currSelectionRect.offset(imgArea.centerX() - currSelectionRect.centerX(), imgArea.centerY() - currSelectionRect.centerY());
        }

        currSelectionPath.reset();
        updateSelectionPathFromRect();
        invalidate();
    }

    /**
     * Rebuilds the path from currSelectionRect for square and circle; a free path is left alone.
     */
    private void updateSelectionPathFromRect(){
        if(currSelectionShape == SelectionShape.circle){
            currSelectionPath.reset();
            currSelectionPath.addOval(currSelectionRect);
        }else if(currSelectionShape == SelectionShape.square){
            currSelectionPath.reset();
            currSelectionPath.addRect(currSelectionRect);
        }
    }

    public void delLastFreeSelection(){
        if(currSelectionShape == SelectionShape.free){
            currSelectionPath.removeLast();
            invalidate();
        }
    }

    public void undoAll(){
        masks.remAll();
        invalidate();

        listener.masksCountChanged(masks.getCount());
    }

    public void undoOp(){
        masks.remLast();
        invalidate();

        listener.masksCountChanged(masks.getCount());
    }

    /**
     * roundOut widens to the enclosing integer rect, e.g. (1.2, 1.7, 3.1, 4.0) becomes (1, 1, 4,
     * 4).
     */
    Rect rectFToRect(RectF rectF){
        Rect _r = new Rect();
        rectF.roundOut(_r);
        return _r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bounds stays null until the first onSizeChanged, so nothing is drawn before layout.
        if(image == null || bounds == null)
            return;

        // Must run before imgArea is used below, since a resize only sets needUpdateArea.
        updateArea();

        canvas.drawBitmap(image, null, imgArea, pntImg);

        // drawMasks expects the canvas origin at the image's top-left, then maps each mask's
        // stored area onto the current imgArea.
        canvas.translate(imgArea.left, imgArea.top);
        drawMasks(canvas, pntMask, masks, imgArea);
        // Back to view coordinates so the eraser dot and the selection overlay line up with the
        // touch points.
        canvas.translate(imgArea.left*-1, imgArea.top*-1);

        if(currEraserMode == EraserMode.erase && currTouchMode == TouchMode.drag){
            canvas.drawCircle(mX, mY, currStrokeWidth * 0.5f, pntEraserInd);
        }else if(currEraserMode == EraserMode.select) {
            // Tints the selection, then hatches it with stripes clipped to the same path.
            canvas.drawPath(currSelectionPath.getPath(), pntSelection2);

            canvas.save();
            canvas.clipPath(currSelectionPath.getPath());
            drawStripes(canvas, imgArea);
            canvas.restore();

            if(currSelectionShape == SelectionShape.free || currSelectionShape == SelectionShape.square){
                canvas.drawPath(currSelectionPath.getPath(), pntSelection3);
                canvas.drawPath(currSelectionPath.getPath(), pntSelection);
            }else if(currSelectionShape == SelectionShape.circle){
                canvas.drawRect(currSelectionRect, pntSelection3);
                canvas.drawRect(currSelectionRect, pntSelection);
            }

            if (!currSelectionPath.isEmpty()) {

                // The end-point handle of a free path is shown only while no finger is down.
                if (currSelectionShape == SelectionShape.free && currTouchMode == TouchMode.none) {
                    lastSelectionPoint = currSelectionPath.getLastPoint();
                    canvas.drawCircle(lastSelectionPoint.x, lastSelectionPoint.y, selectionHandleRad / 1.4f, pntSelectionHandleInv);
                    canvas.drawCircle(lastSelectionPoint.x, lastSelectionPoint.y, selectionHandleRad / 1.4f, pntSelectionHandle);
                }else if(currSelectionShape == SelectionShape.circle || currSelectionShape == SelectionShape.square){

                    // These three handles match touchedRectSide codes 1 (top), 0 (left) and 2
                    // (bottom-right); outline paint first, fill on top.
                    canvas.drawCircle(currSelectionRect.centerX(), currSelectionRect.top, selectionHandleRad2, pntSelectionHandleInv);
                    canvas.drawCircle(currSelectionRect.left, currSelectionRect.centerY(), selectionHandleRad2, pntSelectionHandleInv);
                    canvas.drawCircle(currSelectionRect.right, currSelectionRect.bottom, selectionHandleRad2, pntSelectionHandleInv);

                    canvas.drawCircle(currSelectionRect.centerX(), currSelectionRect.top, selectionHandleRad2, pntSelectionHandle);
                    canvas.drawCircle(currSelectionRect.left, currSelectionRect.centerY(), selectionHandleRad2, pntSelectionHandle);
                    canvas.drawCircle(currSelectionRect.right, currSelectionRect.bottom, selectionHandleRad2, pntSelectionHandle);
                }
            }
        }
    }

    /**
     * Static so any canvas can replay the masks. Each mask is stroked or filled with CLEAR, so it
     * erases what is already drawn. The path coordinates belong to the area recorded in
     * m.relativeArea; a point p maps to s * (p - relativeArea.left) with s = imgArea.width /
     * relativeArea.width, e.g. p=300, left=100, widths 400 and 800 give 400. The shared paint is
     * changed by every call.
     */
    public static void drawMasks(Canvas cnv, Paint pnt, BmpPathMasks masks, RectF imgArea){
        RectF prevRelArea = new RectF();
        cnv.save();

        for(EraserMask m:masks.getMasks()){
            pnt.setStrokeCap(Paint.Cap.ROUND);
            pnt.setStyle(m.isStrokeFill() ? Paint.Style.FILL : Paint.Style.STROKE);
            pnt.setStrokeWidth(m.getStrokeWidth());
            pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            pnt.setMaskFilter(m.blur==0?null:(new BlurMaskFilter(m.blur, BlurMaskFilter.Blur.NORMAL)));

            // The scale is rebuilt only when the area differs from the previous mask's; restore
            // then save drops the old scale while keeping one save level for the final restore.
            if(!commonFuncs.equalsRectF(m.relativeArea, prevRelArea)){
                prevRelArea.set(m.relativeArea);
                cnv.restore();
                cnv.save();

                cnv.scale(imgArea.width() / prevRelArea.width(), imgArea.height() / prevRelArea.height());
                cnv.translate(prevRelArea.left * -1, prevRelArea.top * -1);
            }

            cnv.drawPath(m.getPath().getPath(), pnt);
        }

        cnv.restore();
    }

    /**
     * Fits the image by the smaller of the two ratios and centers it: bounds 1000x800 with a
     * 2000x1000 image gives ratio min(0.5, 0.8) = 0.5, a 1000x500 area, centered vertically. The
     * listener gets ceil of left/top and floor of right/bottom, so the rect stays inside the
     * image.
     */
    private void updateArea(){
        if(!needUpdateArea)
            return;

        float _ratio = Math.min((float)bounds.width() / image.getWidth(), (float)bounds.height() / image.getHeight());
        imgArea = new RectF(0, 0, image.getWidth() * _ratio, image.getHeight() * _ratio);
        imgArea.offset(bounds.exactCenterX() - imgArea.centerX(), bounds.centerY() - imgArea.centerY());
        if(listener != null)
            listener.imgAreaUpdated(new Rect((int)Math.ceil(imgArea.left), (int)Math.ceil(imgArea.top), (int)Math.floor(imgArea.right), (int)Math.floor(imgArea.bottom)));
        needUpdateArea = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new Rect(0, 0, w, h);
        // Pads by 5% of the shorter side, e.g. 54 px on each side for 1080x1920.
        int _offs = (int)(Math.min(bounds.width(), bounds.height()) * 0.05f);
        bounds.inset(_offs, _offs);
        needUpdateArea = true;
    }

    /**
     * In erase mode each touch starts a new mask that records the current width, blur and imgArea,
     * and the new count is reported at once; in select mode the point is added to the selection
     * path.
     */
    void touchFreeModeStart(float x, float y){
        firstQuadTo = true;

        if(currEraserMode == EraserMode.erase){
            masks.add(new EraserMask(currStrokeWidth, false, currStrokeBlur, imgArea));
            masks.getLast().getPath().reset();
            masks.getLast().getPath().lineTo(x, y, currSelectionPath.isEmpty());
            listener.masksCountChanged(masks.getCount());
        }else if(currEraserMode == EraserMode.select) {
            currSelectionPath.lineTo(x, y, currSelectionPath.isEmpty());
            invalidate();
        }

        mX = x;
        mY = y;
    }

    /**
     * Smooths the stroke: the previous point is the control point and the midpoint to the new
     * point is the end. From (10,10) to (20,14) the segment ends at (15,12). moved() marks the
     * stroke as dragged for the release handling.
     */
    void touchFreeModeMove(float x, float y){
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            CustomPath path;
            if(currEraserMode == EraserMode.erase){
                path = masks.getLast().getPath();
                masks.getLast().moved();
            }
            else{
                path = currSelectionPath;
            }
            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2, firstQuadTo);
            firstQuadTo = false;
            mX = x;
            mY = y;
        }
        invalidate();
    }

    /**
     * Adds the selection, or its inverse within imgArea, as a mask. Only a free path is cleared
     * afterwards, so a square or circle can be applied again.
     */
    public void removeFreeSelection(boolean inverted){
        masks.add(new EraserMask(inverted ? currSelectionPath.getInverted(imgArea, 3) : currSelectionPath, imgArea));
        if(currSelectionShape == SelectionShape.free){
            currSelectionPath.reset();
        }

        invalidate();

        listener.masksCountChanged(masks.getCount());
    }

    // -1 inside, 0 left edge, 1 top edge, 2 bottom-right corner, -2 nothing
    int touchedRectSide(PointF p, RectF r){
        int handleReachX = (int)(currSelectionRect.width() > selectionHandleRad2 * 3f ? selectionHandleRad2 * 2f : selectionHandleRad2);
        int handleReachY = (int)(currSelectionRect.height() > selectionHandleRad2 * 3f ? selectionHandleRad2 * 2f : selectionHandleRad2);

        RectF _insideRect = new RectF();
        _insideRect.set(r.left + handleReachX, r.top + handleReachY, r.right - handleReachX, r.bottom - handleReachY);

        if(_insideRect.contains(p.x, p.y)) return -1;

        _insideRect.set(r.left - handleReachX, r.top, r.left + handleReachX, r.bottom);
        if(_insideRect.contains(p.x, p.y)) return 0;

        _insideRect.set(r.left, r.top - handleReachY, r.right, r.top + handleReachY);
        if(_insideRect.contains(p.x, p.y)) return 1;

        _insideRect.set(r.right - handleReachX, r.bottom - handleReachY, r.right + handleReachX, r.bottom + handleReachY);
        if(_insideRect.contains(p.x, p.y)) return 2;

        return -2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are clamped to the image widened to whole pixels, so strokes stop at its
        // edge; hit tests and drag deltas below use the raw event coordinates.
        float x = Math.max((float)Math.floor(imgArea.left), Math.min(event.getX(), (float)Math.ceil(imgArea.right)));
        float y = Math.max((float)Math.floor(imgArea.top), Math.min(event.getY(), (float)Math.ceil(imgArea.bottom)));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Erase mode and free selection both draw paths; square and circle only record
                // which handle was hit.
                if(currEraserMode == EraserMode.erase || (currEraserMode == EraserMode.select && currSelectionShape == SelectionShape.free)) {
                    touchFreeModeStart(x, y);
                }
                else if(currEraserMode == EraserMode.select){
                    handlesDrag = touchedRectSide(new PointF(event.getX(), event.getY()), currSelectionRect);
                }

                oldX = event.getX();
                oldY = event.getY();
                dX = 0;
                dY = 0;

                currTouchMode = TouchMode.drag;
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas come from the previous event, not from ACTION_DOWN.
                dX = event.getX() - oldX; //Pixels moved since last call
                dY = event.getY() - oldY;

                oldX = event.getX();
                oldY = event.getY();

                if(currEraserMode == EraserMode.select && currSelectionShape != SelectionShape.free){
                    // The 1 px growth lets the rect reach the image border and is undone by the
                    // inset(1, 1) below; both must stay paired or imgArea drifts.
                    imgArea.inset(-1, -1); //enlarge img area, to allow borderline stuff
                    if(handlesDrag == -1){
                        // Each delta is clamped between the gap to the left/top edge (zero or
                        // less) and the gap to the right/bottom edge (zero or more), so moving
                        // never leaves the image.
                        currSelectionRect.offset(
                                Math.min(imgArea.right -  currSelectionRect.right, Math.max(imgArea.left - currSelectionRect.left, dX)),
                                Math.min(imgArea.bottom -  currSelectionRect.bottom, Math.max(imgArea.top - currSelectionRect.top, dY)));
                    }else if(handlesDrag == 0){
                        // The left edge stays between the image edge and the right edge, so the
                        // width can shrink to zero but not turn negative.
                        currSelectionRect.left = Math.max(imgArea.left, Math.min(currSelectionRect.right, currSelectionRect.left + dX));
                    }else if(handlesDrag == 1){
                        currSelectionRect.top = Math.max(imgArea.top, Math.min(currSelectionRect.bottom, currSelectionRect.top + dY));
                    }else if(handlesDrag == 2){
                        // The corner scales both sides by one factor, keeping the aspect: a
                        // 100x100 rect with the finger 150 px right and 120 px below its top-left
                        // gives min(1.5, 1.2) = 1.2, so 120x120. Each size is at least 2 px and at
                        // most the room to the image edge.
                        float sx = Math.min(imgArea.right -  currSelectionRect.left, Math.max(2f, event.getX() - currSelectionRect.left));
                        float sy = Math.min(imgArea.bottom -  currSelectionRect.top, Math.max(2f, event.getY() - currSelectionRect.top));
                        float ow = currSelectionRect.width();
                        float oh = currSelectionRect.height();
                        float scl = Math.min(sx / ow, sy / oh);
                        currSelectionRect.right = currSelectionRect.left + ow * scl;
                        currSelectionRect.bottom = currSelectionRect.top + oh * scl;

                    }

                    imgArea.inset(1, 1);
                    // Without a hit handle the drag leaves the shape untouched and needs no
                    // redraw.
                    if(handlesDrag != -2){

                        updateSelectionPathFromRect();
                        invalidate();
                    }
                }else {
                    touchFreeModeMove(x, y);
                }

                currTouchMode = TouchMode.drag;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handlesDrag = -2;

                // Hands the release point to the last stroke, which knows from moved() whether it
                // was dragged.
                if(currEraserMode == EraserMode.erase)
                    masks.getLast().pointIfNotMoved(x, y);
                currTouchMode = TouchMode.none;

                invalidate();
                break;
        }
        return true;
    }

    /**
     * Rotates by 45 degrees around the center and draws vertical lines over a square as wide as
     * the diagonal, so the tilted lines still cover every corner. A 300x400 rect has diagonal 500,
     * line spacing 12.5 and spills of 100 and 50.
     */
    void drawStripes(Canvas canvas, RectF rect){
        pntBlack.setAlpha(150);

        canvas.save();
        canvas.rotate(45, rect.centerX(), rect.centerY());

        float _diag = (int) Math.ceil(Math.sqrt(rect.width() * rect.width() + rect.height() * rect.height()));
        float linesDist = _diag / 40f;
        float spillX = (_diag - rect.width()) * 0.5f;
        float spillY = (_diag - rect.height()) * 0.5f;
        for(float i = rect.left - spillX; i<= rect.right + spillX;i += linesDist) {
            canvas.drawLine(i, rect.top - spillY, i, rect.bottom + spillY, pntBlack);
        }

        canvas.restore();

    }

    /**
     * Draws a checkerboard of gridSize cells, filling only cells whose row and column parity
     * differ.
     */
    void drawAlphaGrid(Canvas canvas, RectF rect){
        if(rect == null)
            return;

        pntGrid.setColor(Color.argb(150, 255, 255, 255));

        for(int i = 0;gridSize * i<rect.height();i++){
            for(int j = 0;gridSize * j<rect.width();j++){

                if(!((j%2==0)^(i%2==0)))
                    continue;

                RectF _r = new RectF(gridSize*j + rect.left, gridSize*i + rect.top,(j+1)*gridSize + rect.left, (i+1)*gridSize + rect.top);

                // Cells at the right and bottom are cut to the rect so the last row and column do
                // not overflow.
                _r.left = Math.max(rect.left, _r.left);
                _r.top = Math.max(rect.top, _r.top);

                _r.bottom = Math.min(rect.bottom, _r.bottom);
                _r.right = Math.min(rect.right, _r.right);

                canvas.drawRect(_r, pntGrid);
            }
        }
    }
}
