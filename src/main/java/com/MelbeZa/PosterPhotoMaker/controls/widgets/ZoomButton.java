/*
 * Shows a horizontal row with a zoom-mode toggle and a reset label. Clicking the toggle flips the
 * local mode through showState and then reports the new mode to the listener. Clicking reset only
 * asks the listener to reset. The reset label's visibility changes only in onZoomChanged, from the
 * reported factor. showState keeps the zoomMode field and the toggle's colours in step, and the
 * listener must be set before either label is clicked.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

/**
 * The zoom control beside a ZoomWidget: a toggle that switches zoom mode on and off, and a reset
 * that shows only while the content is zoomed. The widget reports its state back through
 * onZoomChanged.
 */
public class ZoomButton extends LinearLayout {

    public interface OnZoomEvent {
        void zoomToggle(boolean zoomIn);

        void zoomReset();
    }

    TextView toggle, reset;
    /**
     * Changed only through showState, so it always matches the toggle's look.
     */
    boolean zoomMode = false;
    OnZoomEvent listener;

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        toggle = makeLabel(context, R.string.zoom_toggle);
        reset = makeLabel(context, R.string.zoom_reset);
        reset.setBackgroundColor(Color.parseColor("#1976D2"));
        reset.setVisibility(GONE);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is flipped before the call, so the listener gets the new mode: from
                // off, it receives true.
                showState(!zoomMode);
                listener.zoomToggle(zoomMode);
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not hide itself; it stays visible until onZoomChanged reports a
                // factor of exactly 1.
                listener.zoomReset();
            }
        });
        // Starts out of zoom mode; reset is already hidden above.
        showState(false);
    }

    /**
     * Adds the label to this row as a side effect, so the order of calls sets the order on screen:
     * toggle, then reset.
     */
    TextView makeLabel(Context context, int text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        int pad = commonFuncs.dpToPxInt(6);
        label.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = commonFuncs.dpToPxInt(2);
        addView(label, params);
        return label;
    }

    public void setZoomListener(OnZoomEvent listener) {
        this.listener = listener;
    }

    /**
     * Called by ZoomWidget whenever its mode or factor changes.
     */
    public void onZoomChanged(boolean zoomMode, float factor) {
        showState(zoomMode);
        // An exact float comparison, so any factor other than exactly 1, such as 1.0001, shows
        // reset.
        reset.setVisibility(factor != 1f ? VISIBLE : GONE);
    }

    void showState(boolean zoomMode) {
        this.zoomMode = zoomMode;
        // Both the background and the text colour flip with the mode, so the label stays readable
        // in either state.
        toggle.setBackgroundColor(Color.parseColor(zoomMode ? "#FF9800" : "#616161"));
        toggle.setTextColor(zoomMode ? Color.BLACK : Color.WHITE);
    }
}
