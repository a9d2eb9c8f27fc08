/*
 * Builds a vertical panel with a text range selector on top, a colour-or-gradient row in the
 * middle and a row of cancel and done buttons below. Colour changes from the row are passed
 * straight to the colour listener, and button taps go to the done and cancel listeners. Each new
 * panel overwrites the static fields, but ownSelector keeps this panel's own selector for use in
 * onAttachedToWindow. All three listeners are called without null checks, so they must be set
 * before the user touches the panel.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.unifiedColor_selector;

/**
 * The colour panel of the text and background: a range selector over the text, the
 * colour-or-gradient row (unifiedColor_selector) and its own cancel and done buttons. The
 * selector and the buttons are static, so the panel's owner reaches the ones of the panel built
 * last. Changes go to onColorChangeListener with unifiedColor_selector's TYPE_COLOR or
 * TYPE_GRADIENT.
 */
public class textColorChange extends LinearLayout {

    /**
     * type is unifiedColor_selector.TYPE_COLOR or TYPE_GRADIENT, and gradientFill is the copy that
     * the selector hands out with each change.
     */
    public interface onColorChangeListener {
        void colorChanged(int type, int value, GradientMaker.GradientFill gradientFill);
    }

    public interface onDoneListener {
        void Done();
    }

    public interface onCancelListener {
        void Cancel();
    }

    public static textSelector text_selector;
    public static TextView tv_cancel_color, tv_done_color;

    /**
     * Unlike the static text_selector, this stays bound to this instance after another panel is
     * built.
     */
    private final textSelector ownSelector;
    private onColorChangeListener colorListener;
    private onDoneListener doneListener;
    private onCancelListener cancelListener;

    public textColorChange(Context context, boolean allowGradient, int type, int color, GradientMaker.GradientFill gradient) {
        super(context);
        setOrientation(VERTICAL);

        // Both fields are set at once, so the static field and this panel's field start out
        // pointing at the same selector.
        ownSelector = text_selector = new textSelector(context);
        text_selector.setTextSize(20);
        LayoutParams selectorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectorParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Centred, with a 3 dp gap above the colour row.
        selectorParams.bottomMargin = commonFuncs.dpToPxInt(3);
        addView(text_selector, selectorParams);

        // The row starts in the given state, and building it reports nothing, so no colorChanged
        // call happens during construction.
        unifiedColor_selector selector = new unifiedColor_selector(context, allowGradient, type, color, gradient);
        selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
            @Override
            public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                // Forwarded unchanged; setOnColorChangeListener must come before the first user
                // change.
                colorListener.colorChanged(type, color, gradientFill);
            }
        });
        addView(selector);

        LinearLayout buttons = new LinearLayout(context);
        // The label colour is a fixed ARGB literal, while done uses the app's highlight colour.
        tv_cancel_color = makeButton(context, R.string.option_edit_cancel, 0xFFC62828);
        tv_done_color = makeButton(context, R.string.option_edit_done, appDefault.blueHighlightColor);
        tv_cancel_color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.Cancel();
            }
        });
        tv_done_color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneListener.Done();
            }
        });
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves, each 44
        // dp tall.
        buttons.addView(tv_cancel_color, new LayoutParams(0, commonFuncs.dpToPxInt(44), 1f));
        buttons.addView(tv_done_color, new LayoutParams(0, commonFuncs.dpToPxInt(44), 1f));
        addView(buttons);
    }

    /**
     * Returns a centred, unattached TextView; text is a string resource id and color sets the text
     * colour only.
     */
    private static TextView makeButton(Context context, int text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Dragging the selector's handles inside a scrolling panel must not scroll the panel.
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            // The nearest ScrollView ancestor is used and the walk stops there; with no ScrollView
            // above, no interceptor is set.
            if (p instanceof ScrollView) {
                ownSelector.setParentTouchInterceptor((ScrollView) p);
                break;
            }
        }
    }

    public void setOnColorChangeListener(onColorChangeListener listener) {
        colorListener = listener;
    }

    public void setOnDoneListener(onDoneListener listener) {
        doneListener = listener;
    }

    public void setOnCancelListener(onCancelListener listener) {
        cancelListener = listener;
    }
}
