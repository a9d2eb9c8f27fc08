package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.appDefault;

/**
 * Circular angle picker: a ring with a thumb whose progress is an angle of 0..360 degrees. 0 is at
 * three o'clock and angles grow counterclockwise, the way the 3D oblique angle reads (0 right, 90
 * up). Dragging anywhere on the ring moves the thumb there.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final int MAX = 360;

    private int mProgress = 0;
    private boolean mProgressShow = true;
    private boolean mTouchInside = true;
    private ScrollView ignoreTouchFor = null;
    private OnSeekArcChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float thumbRadius;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = dp(4);
        thumbRadius = dp(10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.parseColor("#D8D8D8"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(appDefault.blueHighlightColor);
        thumbPaint.setColor(appDefault.blueHighlightColor);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Values outside 0..359 wrap around. A change is reported to the listener with fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    /**
     * False draws only the ring and the thumb, without the swept progress arc.
     */
    public void setmProgressShow(boolean show) {
        mProgressShow = show;
        invalidate();
    }

    /**
     * False ignores touches that start in the inner disc, so only the ring can be dragged.
     */
    public void setTouchInSide(boolean touchInside) {
        mTouchInside = touchInside;
    }

    /**
     * While a drag is on, this parent is kept from taking the touch stream for its own scrolling.
     */
    public void setIgnoreTouchFor(ScrollView parent) {
        ignoreTouchFor = parent;
    }

    private void updateProgress(int progress, boolean fromUser) {
        progress = ((progress % MAX) + MAX) % MAX;
        if (progress == mProgress) return;
        mProgress = progress;
        if (listener != null) listener.onProgressChanged(this, mProgress, fromUser);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = thumbRadius + Math.max(Math.max(getPaddingLeft(), getPaddingRight()), Math.max(getPaddingTop(), getPaddingBottom()));
        arcRect.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(arcRect, trackPaint);
        // Canvas angles run clockwise from three o'clock, so the counterclockwise progress is negative.
        if (mProgressShow) canvas.drawArc(arcRect, 0, -mProgress, false, progressPaint);
        double rad = Math.toRadians(mProgress);
        float x = (float) (arcRect.centerX() + arcRect.width() / 2 * Math.cos(rad));
        float y = (float) (arcRect.centerY() - arcRect.height() / 2 * Math.sin(rad));
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - arcRect.centerX();
        float dy = arcRect.centerY() - event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float inner = arcRect.width() / 2 - thumbRadius * 2;
                if (!mTouchInside && Math.hypot(dx, dy) < inner) return false;
                if (ignoreTouchFor != null) ignoreTouchFor.requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                updateProgress(angleOf(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(angleOf(dx, dy), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ignoreTouchFor != null) ignoreTouchFor.requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private static int angleOf(float dx, float dy) {
        return (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
    }
}
