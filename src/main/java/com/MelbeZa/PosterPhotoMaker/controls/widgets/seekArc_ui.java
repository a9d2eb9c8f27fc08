/*
 * Wraps a SeekArc inflated from a layout, setting its starting progress and change listener and
 * passing false to setmProgressShow and setTouchInSide.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.R;

public class seekArc_ui extends LinearLayout {
    SeekArc arc;
    public seekArc_ui(Context context, int progress,SeekArc.OnSeekArcChangeListener listener) {
        super(context);
        inflate(getContext(), R.layout.arcseek_ui,this);
        arc =  findViewById(R.id.seeker);
        arc.setProgress(progress);
        arc.setmProgressShow(false);
        arc.setOnSeekArcChangeListener(listener);
        arc.setTouchInSide(false);
    }

    /**
     * Hands the scroll view to the arc through setIgnoreTouchFor.
     */
    public void ignoreInterceptTouchFor(ScrollView parent){
        arc.setIgnoreTouchFor(parent);
    }

}
