package com.MelbeZa.PosterPhotoMaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.MelbeZa.PosterPhotoMaker.controls.widgets.ZoomButton;

/**
 * Zooms and pans one designated descendant with view transforms (same scale on both axes plus a
 * translation), so the child keeps its laid-out size and its own touch coordinates. While zoom
 * mode is on, pinch scales around the fingers and a drag pans; while it is off, touches reach the
 * child. The zoom level is kept when the mode is switched off.
 */
public class ZoomWidget extends FrameLayout {
    static final float MAX_ZOOM = 6f;

    View child;
    ZoomButton notifyOnChange;
    boolean zoomMode = false;
    float zoomFactor = 1f;
    float lastFocusX, lastFocusY;
    int lastPointerCount = 0;
    ScaleGestureDetector scaleDetector;

    public ZoomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(zoomFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The view to transform. It is scaled from its top-left corner.
     */
    public void setChild(View child) {
        this.child = child;
        child.setPivotX(0);
        child.setPivotY(0);
        applyTransform(child.getTranslationX(), child.getTranslationY());
    }

    public void setNotifyOnChange(ZoomButton button) {
        this.notifyOnChange = button;
        notifyChange();
    }

    public void toggleZoom(boolean zoomIn) {
        this.zoomMode = zoomIn;
        notifyChange();
    }

    /**
     * Back to scale 1 with no translation. With resetMode the zoom mode is switched off as well
     * (after a project load); the button's own reset keeps the mode it is in.
     */
    public void resetZoom(boolean resetMode) {
        if (resetMode) {
            zoomMode = false;
        }
        zoomFactor = 1f;
        applyTransform(0, 0);
        notifyChange();
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return zoomMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomMode) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // Pans by the movement of the fingers' centre; a change in the finger count restarts it so
        // the content does not jump.
        float sumX = 0, sumY = 0;
        int count = 0;
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = sumX / count, focusY = sumY / count;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
            applyTransform(child.getTranslationX() + focusX - lastFocusX, child.getTranslationY() + focusY - lastFocusY);
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastPointerCount = count;
        return true;
    }

    /**
     * Changes the scale while the child's point under (focusX, focusY) stays where it is.
     */
    void zoomAround(float newFactor, float focusX, float focusY) {
        newFactor = Math.max(1f, Math.min(MAX_ZOOM, newFactor));
        float[] origin = childOrigin();
        float localX = (focusX - origin[0] - child.getTranslationX()) / zoomFactor;
        float localY = (focusY - origin[1] - child.getTranslationY()) / zoomFactor;
        zoomFactor = newFactor;
        applyTransform(focusX - origin[0] - localX * zoomFactor, focusY - origin[1] - localY * zoomFactor);
        notifyChange();
    }

    /**
     * Where the child is laid out, in this widget's coordinates, without its own transform. The
     * child may sit inside other views of this widget.
     */
    float[] childOrigin() {
        float x = child.getLeft(), y = child.getTop();
        for (ViewParent parent = child.getParent(); parent instanceof View && parent != this; parent = parent.getParent()) {
            View view = (View) parent;
            x += view.getLeft() + view.getTranslationX() - view.getScrollX();
            y += view.getTop() + view.getTranslationY() - view.getScrollY();
        }
        return new float[]{x, y};
    }

    /**
     * The scaled child always covers the place it is laid out in: a child of width w at factor s
     * may move left by at most w * (s - 1) and not at all to the right.
     */
    void applyTransform(float translationX, float translationY) {
        child.setScaleX(zoomFactor);
        child.setScaleY(zoomFactor);
        child.setTranslationX(Math.max(child.getWidth() * (1 - zoomFactor), Math.min(0, translationX)));
        child.setTranslationY(Math.max(child.getHeight() * (1 - zoomFactor), Math.min(0, translationY)));
    }

    void notifyChange() {
        if (notifyOnChange != null) {
            notifyOnChange.onZoomChanged(zoomMode, zoomFactor);
        }
    }
}
