/*
 * A panel that inflates a layout and appends preset views to its inner container. Each view gets
 * the same layout parameters: it fills the parent, is aligned to the top, and has 2 dp margins on
 * the left, right and top.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;

public class presets_holder extends LinearLayout {
    LinearLayout space;
    LinearLayout.LayoutParams layoutParams;

    public presets_holder(Context context) {
        super(context);

        inflate(getContext(), R.layout.presets_panel, this);

        space=findViewById(R.id.addingSpace);

        // This single LayoutParams instance is reused for every view passed to addPreset.
        layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.rightMargin=dpToPixels(2);
        layoutParams.leftMargin=dpToPixels(2);
        layoutParams.gravity= Gravity.TOP;
        layoutParams.topMargin=dpToPixels(2);
    }


    public void addPreset(View currPreset)
    {
        space.addView(currPreset,layoutParams);
    }

    /**
     * Rounds down: 2 dp gives 3 px at density 1.5, and also 3 px at density 1.75, since 3.5 is
     * truncated.
     */
    int dpToPixels(int dpValue) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }
}
