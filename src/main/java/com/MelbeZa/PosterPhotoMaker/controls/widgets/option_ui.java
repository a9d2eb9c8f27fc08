/*
 * An icon button with an optional text label, configured from styled XML attributes read by
 * position in the option_ui styleable. Position 0 holds the action code kept in actionDo, 1 the
 * icon, 2 a hide-label flag, 3 the square-background flag, and 4 the label text. Clicks and
 * enabling act on the icon view only.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.R;

public class option_ui extends RelativeLayout {
    ImageView iconShow;
    TextView labelShow;

    /**
     * Defaults to 0 when attribute 0 is absent, and callers read it to decide what the button
     * does.
     */
    public int actionDo;
    boolean square=false;

    public option_ui(Context context, AttributeSet attrs) {
        super(context,attrs);

        inflate(getContext(), R.layout.option_ui, this);

        TypedArray arrAttr = context.obtainStyledAttributes(attrs, R.styleable.option_ui);

        iconShow=findViewById(R.id.option_ui_icon);
        labelShow=findViewById(R.id.option_ui_label);

        Drawable icon=arrAttr.getDrawable(1);

        if((square=arrAttr.getBoolean(3,false)))
            iconShow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_flat_button_style));

        if(icon!= null)
            iconShow.setImageDrawable(icon);

        // The label is hidden when attribute 2 is set or attribute 4 has no text, so no empty text
        // row is shown.
        if(arrAttr.getBoolean(2,false) || arrAttr.getText(4)==null)
            labelShow.setVisibility(GONE);
        else
            labelShow.setText(arrAttr.getText(4));

        actionDo=arrAttr.getInt(0,0);

        // The TypedArray is recycled only after its last read, since it cannot be used afterwards.
        arrAttr.recycle();
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; at density 2, 3 dp gives 6
     * px.
     */
    int dpToPixels(int dp)
    {
        return (int)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setActionEvent(View.OnClickListener listener)
    {
        iconShow.setOnClickListener(listener);
    }

    /**
     * When disabled, the widget shows at half opacity and the icon stops taking clicks.
     */
    public void setClickEnabled(boolean val)
    {
        setAlpha(val ?1f : 0.5f);
        iconShow.setEnabled(val);
    }
}
