/*
 * A header row that inflates its layout and shows a section name, given either in code or through
 * the section_title attribute in XML.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.R;

public class section_title extends LinearLayout {

    public section_title(Context context, String sectionName) {
        super(context);

        init(sectionName);
    }

    public section_title(Context context, AttributeSet attrs) {
        super(context, attrs);

        String sec_name = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.section_title);
            // Reads the first attribute of the styleable; if it is unset, getString returns null,
            // which the TextView shows as empty text.
            sec_name = a.getString(0);
            a.recycle();
        }

        init(sec_name);
    }


    void init(String section_name){

        inflate(getContext(),R.layout.section_title_ui,this);

        ((TextView)findViewById(R.id.section_name)).setText(section_name);

    }
}
