/*
 * Provides an AlertDialog for picking a color: decimal red, green and blue fields and a hex field
 * stay in sync, and a swatch previews the result. Valid RGB edits are clamped to 0–255, stored in
 * the currRedVal, currGreenVal and currBlueVal fields, and pushed into the hex text and preview
 * through updateHexField. Hex edits take effect only when acceptHex is tapped, which parses the
 * text and writes it back through setRGBFields and updateHexField. The Set button reports the
 * stored channels to the listener. The justifiedEdit flag marks hex changes made by code so that
 * only typing reveals acceptHex.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;

public class colorPickerAdvanced extends AlertDialog {
    
    View dialogLayout;
    EditText rValue, gValue, bValue, hexValue;
    ImageButton acceptHex;
    /**
     * Last committed channel values, each 0–255; the preview and getCurrentColor read these rather
     * than the field text.
     */
    int currRedVal = 0, currGreenVal = 0, currBlueVal = 0;
    
    public interface ColorPickedListener {
        /**
         * Called when the user sets a color
         * 
         * @param color The color value selected by the user
         */
        void colorPicked(int color);
    }
    
    private final ColorPickedListener onColorSelectedListener;
    
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // getCurrentColor builds the color with Color.rgb, so the reported color is
                    // fully opaque even if an eight-digit hex value was accepted.
                    onColorSelectedListener.colorPicked(getCurrentColor());
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
    
    colorButton newColorButton;
    /**
     * Set true just before updateHexField writes the hex text, and cleared by the hex watcher's
     * onTextChanged for that write, so acceptHex stays hidden after code-driven updates.
     */
    boolean justifiedEdit = false;
    
    /**
     * Create a color picker
     * @param context Parent context
     * @param initialColor Initially select this color
     * @param listener Listener notified when a color is set
     */
    public colorPickerAdvanced(Context context, int initialColor, ColorPickedListener listener) {
        super(context);
        
        onColorSelectedListener = listener;
        dialogLayout = getLayoutInflater().inflate(R.layout.color_picker_advanced, null);
        setView(dialogLayout);
        setButton(BUTTON_POSITIVE, "Set", onClickListener);
        setButton(BUTTON_NEGATIVE, "Cancel", onClickListener);
        
        rValue = dialogLayout.findViewById(R.id.rValue);
        gValue = dialogLayout.findViewById(R.id.gValue);
        bValue = dialogLayout.findViewById(R.id.bValue);
        hexValue = dialogLayout.findViewById(R.id.hexVal);
        acceptHex = dialogLayout.findViewById(R.id.acceptHex);
        
        rValue.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // commitEditTextValue may rewrite the text, for example "300" to "255", which
                // re-enters this watcher; the inner call stores 255 and refreshes the hex field,
                // and the comparison then stops the outer call from refreshing it again.
                int val = commitEditTextValue(rValue);
                if (currRedVal != val) {
                    currRedVal = val;
                    updateHexField();
                }
            }
        });
        
        gValue.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Same clamp-and-compare handling as the red field, for green.
                int val = commitEditTextValue(gValue);
                if (currGreenVal != val) {
                    currGreenVal = val;
                    updateHexField();
                }
            }
        });
        
        bValue.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Same clamp-and-compare handling as the red field, for blue.
                int val = commitEditTextValue(bValue);
                if (currBlueVal != val) {
                    currBlueVal = val;
                    updateHexField();
                }
            }
        });
        
        hexValue.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic updates skip showing the accept button once
                if (justifiedEdit)
                    justifiedEdit = false;
                else
                    acceptHex.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        acceptHex.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String hexStr = hexValue.getText().toString();
                int col;
                try {
                    // parseColor needs a leading '#', so one is added when missing; for example
                    // "ff8000" becomes "#ff8000" and parses to 0xFFFF8000.
                    col = Color.parseColor(hexStr.startsWith("#")? hexStr: "#" + hexStr);
                } catch (IllegalArgumentException e) {
                    // On unparseable text the current color is kept, so the steps below restore
                    // the hex field to it.
                    col = getCurrentColor();
                    Toast.makeText(getContext(), R.string.invalid_color, Toast.LENGTH_SHORT).show();
                }
                
                // setRGBFields must run before updateHexField because the preview is drawn from
                // the stored channels, not from col. The hex text is then rewritten as six
                // upper-case digits, so "#ff8000" is shown as "FF8000".
                setRGBFields(col);
                acceptHex.setVisibility(View.GONE);
                updateHexField(col);
            }
        });
        
        /* fill in the initial color */
        
        LinearLayout.LayoutParams l;
        LinearLayout colorPreviewLayout = dialogLayout.findViewById(R.id.color_preview_layout);
        // The preview swatch is a 40dp square with 3dp margins on every side.
        l = new LinearLayout.LayoutParams(dpToPixels(40), dpToPixels(40));
        int margins = dpToPixels(3);
        l.rightMargin = margins;
        l.leftMargin = margins;
        l.topMargin = margins;
        l.bottomMargin = margins;
        l.gravity = Gravity.CENTER;
        
        newColorButton = new colorButton(dialogLayout.getContext(), 1, initialColor, null, false);
        // Index 0 puts the swatch first in the preview row.
        colorPreviewLayout.addView(newColorButton, 0, l);
        // The channels are stored before the RGB text is set, so the RGB watchers see no change;
        // the following call fills the hex field once.
        setRGBFields(initialColor);
        updateHexField(initialColor);

    }
    
    /**
     * Update the hex field and the color preview
     * 
     * @param color The new color value (packed integer as from Color.rgb())
     */
    void updateHexField(int color) {
        justifiedEdit = true;
        
        String newHex = null;
        try { 
            // The mask drops the alpha byte and %06X pads to six digits, so 0xFF0A0B0C becomes
            // "0A0B0C".
            newHex = String.format("%06X", (0xFFFFFF & color)); 
        } catch (Exception e) {}
        
        if (newHex != null) {
            hexValue.setText(newHex);
            // Moving the cursor to the end lets further typing append to the value.
            hexValue.setSelection(hexValue.getText().length());
        }
        // The preview uses the stored channels rather than color, so callers must update those
        // first, as setRGBFields does.
        newColorButton.setDisplayColor(Color.rgb(currRedVal, currGreenVal, currBlueVal));
    }
    
    /**
     * Convert a device independent DP value to pixels
     * 
     * @param dp Device independent DP value
     * @return The pixel value
     */
    int dpToPixels(int dp) {
        // applyDimension scales by display density and the cast truncates; for example, 40dp at
        // density 1.5 gives 60 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dialogLayout.getResources().getDisplayMetrics());
    }
    
    /**
     * Convenience function to update the hex fields from the current RGB field values
     */
    void updateHexField() {
        updateHexField(getCurrentColor());
    }
    
    /**
     * Set the RGB fields from a packed RGB integer
     * 
     * @param color Packed color integer value
     */
    void setRGBFields(int color) {
        // The channels are stored before setText so each RGB watcher finds its value unchanged and
        // skips updateHexField; callers refresh the hex field themselves.
        currRedVal = Color.red(color);
        currGreenVal = Color.green(color);
        currBlueVal = Color.blue(color);
        
        gValue.setText(String.valueOf(currGreenVal));
        bValue.setText(String.valueOf(currBlueVal));
        rValue.setText(String.valueOf(currRedVal));
    }
    
    /**
     * Convenience function to handle commit in R-G-B fields and
     * getting a valid value for the color 
     * @param e The EditText to process
     * @return A valid (0-255) number value
     */
    int commitEditTextValue(EditText e) {
        int val = 0;
        
        if (e != null) {
            if (e.getText() != null) {
                boolean valChanged = true;
                
                try {
                    // A value such as "12a", or an empty field, throws here and is treated as
                    // invalid.
                    val = Integer.parseInt(e.getText().toString());
                } catch (Exception ex) {
                    valChanged = false;
                }
                
                // Invalid text falls back to 0, and numbers outside the range are clamped, so "-5"
                // gives 0 and "300" gives 255. The field is rewritten to show the value actually
                // used, which fires its watcher again, this time with valid text.
                if (!valChanged || val < 0 || val > 255) {
                    val = Math.max(Math.min(val, 255), 0);
                    e.setText(String.valueOf(val));
                    e.setSelection(e.getText().length());
                }
            }
        }
        
        return val;
    }

    /**
     * Return the currently selected color as a packed integer
     * @return Packed color integer 
     */
    private int getCurrentColor() {
        // Alpha is always 255 here because Color.rgb takes no alpha argument.
        return Color.rgb(currRedVal, currGreenVal, currBlueVal);
    }
}
