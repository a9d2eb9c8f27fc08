/*
 * A slider row that inflates a DiscreteSeekBar between plus and minus buttons tinted with the
 * app's highlight color. Each button moves the progress by one from its current value. Callers
 * read and set the value, range and change listener through the wrapper methods instead of
 * touching the seek bar.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.appDefault;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class slider_ui extends LinearLayout {

    DiscreteSeekBar seekBar;
    ImageButton plus,minus;

    public slider_ui(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }
    /**
     * Shows or hides both step buttons together; GONE also removes the space they take in the
     * layout.
     */
    void toggleStepControls(boolean toggle){
        plus.setVisibility(toggle?VISIBLE:GONE);
        minus.setVisibility(toggle?VISIBLE:GONE);
    }

    /**
     * init runs first so seekBar exists before the range and starting value are applied.
     */
    public slider_ui(Context context,int min, int max,int init) {
        super(context);
        init();

        seekBar.setMax(max);
        seekBar.setMin(min);
        seekBar.setProgress(init);
    }
    // no effect
    public void toggleBubble(Boolean show){
    }

    /**
     * Looks up the buttons and seek bar after inflating, since they exist only once the layout is
     * in this view.
     */
    private void init() {
        inflate(getContext(),R.layout.slider_ui,this);
        plus=findViewById(R.id.value_plus);
        minus=findViewById(R.id.value_minus);
        seekBar = findViewById(R.id.seekbar_value);


        plus.setColorFilter(appDefault.blueHighlightColor);
        minus.setColorFilter(appDefault.blueHighlightColor);

        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up by one from the current progress, e.g. from 5 it sets 6.
                seekBar.setProgress(seekBar.getProgress()+1);
            }
        });

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one, e.g. from 5 it sets 4.
                seekBar.setProgress(seekBar.getProgress()-1);
            }
        });
        toggleBubble(false);

    }

    public void setBarValue(int value){
        seekBar.setProgress(value);
    }

    public void setBarMax(int max){
        seekBar.setMax(max);
    }
    public void setBarMin(int min){
        seekBar.setMin(min);
    }

    /**
     * The listener is attached to the inner seek bar, so it sees changes made by the step buttons
     * and by setBarValue as well as by dragging.
     */
    public void setNotifyValueChange(DiscreteSeekBar.OnProgressChangeListener listener){
        seekBar.setOnProgressChangeListener(listener);
    }
    // no effect
    public void setNotifyButtonAsStopTrack(boolean toggle){
    }

    /**
     * Returns the seek bar's progress, including any change made by the step buttons.
     */
    public int getBarValue(){
        return seekBar.getProgress();
    }
}
