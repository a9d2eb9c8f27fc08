/*
 * A horizontal scroll view that inflates an inner LinearLayout and lets callers add views to it,
 * building a scrolling row.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;

public class scrollableLinearLayout extends HorizontalScrollView {

    LinearLayout addHere;

    public scrollableLinearLayout(Context context){
        super(context);
        init();
    }

    public scrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so addHere is set before add is used.
     */
    void init(){
        inflate(getContext(), R.layout.linear_scrollview,this);
        addHere = findViewById(R.id.addHere);
    }

    public void add(View view, LinearLayout.LayoutParams params){
        addHere.addView(view,params);
    }
}
