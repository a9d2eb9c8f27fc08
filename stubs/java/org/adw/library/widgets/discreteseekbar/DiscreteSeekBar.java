/*
 * Stand-in for the DiscreteSeekBar library (org.adw.library:discreteseekbar), which no registry here
 * serves. A working horizontal slider over whole values with only the members this app calls:
 * min 0, max 100 and value 0 by default; setProgress clamps to the range and notifies the listener
 * (fromUser false) only when the value changes; a drag reports start, changes (fromUser true) and stop.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private OnProgressChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setMax(int max) {
        this.max = max;
        if (max < min) {
            min = max - 1;
        }
        if (value < min || value > max) {
            setProgress(min);
        }
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        if (min > max) {
            max = min + 1;
        }
        if (value < min || value > max) {
            setProgress(min);
        }
        invalidate();
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int progress) {
        setValue(progress, false);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void setValue(int progress, boolean fromUser) {
        int clamped = Math.max(min, Math.min(max, progress));
        if (clamped == value) {
            return;
        }
        value = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    private float thumbRadius() {
        return 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius() * 2 + getPaddingTop() + getPaddingBottom() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        float cy = getHeight() / 2f;
        float x = left + (right - left) * (max == min ? 0 : (value - min) / (float) (max - min));
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(Color.rgb(0, 121, 255));
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setValue(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValue(valueAt(event.getX()), true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private int valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        float fraction = right <= left ? 0 : Math.max(0, Math.min(1, (x - left) / (right - left)));
        return Math.round(min + fraction * (max - min));
    }
}
