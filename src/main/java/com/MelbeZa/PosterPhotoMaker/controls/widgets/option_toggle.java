/*
 * Wraps an inflated switch and its text label, exposing the checked state and an optional change
 * listener.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.MelbeZa.PosterPhotoMaker.R;

public class option_toggle extends LinearLayout {
    SwitchCompat handle;
    TextView toggleLabel;

    public option_toggle(Context context,boolean initialState, CompoundButton.OnCheckedChangeListener listener) {
        super(context);

        inflate(getContext(), R.layout.option_toggle, this);

        handle=findViewById(R.id.toggle_handle);
        toggleLabel=findViewById(R.id.toggle_action_label);
        // The initial state is set before any listener is attached, so the listener is not called
        // for it.
        handle.setChecked(initialState);

        if(listener !=null)
            handle.setOnCheckedChangeListener(listener);

    }

    /**
     * Replaces any listener given to the constructor, and null removes it.
     */
    public void setOnCheckedChange(CompoundButton.OnCheckedChangeListener listener)
    {
        handle.setOnCheckedChangeListener(listener);
    }

    /**
     * setChecked notifies the attached listener only when the state actually changes.
     */
    public void toggle(boolean state)
    {
        handle.setChecked(state);
    }

    public boolean getState()
    {
        return handle.isChecked();
    }

    public void setToggleLabel(String text)
    {
        toggleLabel.setText(text);
    }

}
