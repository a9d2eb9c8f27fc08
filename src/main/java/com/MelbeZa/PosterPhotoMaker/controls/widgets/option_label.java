/*
 * Builds a horizontal row of three text views: a grey label followed by " : ", a highlighted
 * number, and an optional unit suffix. After construction, setValue updates the number alone.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.appDefault;

import java.text.Bidi;

public class option_label extends LinearLayout {
    TextView label,value,valueSuffix;
    public option_label(Context context,String Label,boolean showVal,int initialVal,int suffixIndicator) {
        super(context);

        label=new TextView(context);
        value=new TextView(context);
        valueSuffix=new TextView(context);

        label.setTextColor(Color.parseColor("#757575"));
        value.setTextColor(appDefault.blueHighlightColor);
        valueSuffix.setTextColor(appDefault.blueHighlightColor);
        value.setVisibility(showVal ? View.VISIBLE : View.GONE);
        // Code 3 hides the suffix even when the value is shown; other codes leave it visible,
        // possibly empty.
        valueSuffix.setVisibility(showVal && suffixIndicator !=3 ? View.VISIBLE : View.GONE);
        label.setText(Label+" : ");
        value.setText(String.valueOf(initialVal));

        // Suffix codes map as follows: 1 gives °, 2 gives %, 5 gives px, and any other code leaves
        // the suffix empty.
        String strSuffix="";
        if(suffixIndicator ==1)
            strSuffix="°";
        else if(suffixIndicator ==2)
            strSuffix="%";
        else if(suffixIndicator ==5)
            strSuffix="px";

        valueSuffix.setText(strSuffix);

        setOrientation(HORIZONTAL);
        // Text with no strong direction counts as left-to-right. A right-to-left label is added
        // after the value and suffix, giving the order value, suffix, label.
        boolean IsltoR = (new Bidi(Label, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT)).baseIsLeftToRight();

        if(IsltoR)
            addView(label);

        addView(value);
        addView(valueSuffix);

        if(!IsltoR)
            addView(label);
    }

    public void setValue(int curr)
    {
        value.setText(String.valueOf(curr));
    }

    /**
     * Replaces the whole label text, and unlike the constructor it appends no " : ".
     */
    public void setDisplayText(String text)
    {
        label.setText(text);
    }
}
