/*
 * A full-screen colour dialog built around a ColorPicker view and three ColorPickerSlider controls
 * for saturation, value and alpha. The sliders push their values into the picker. The picker's
 * change listener pushes its alpha and HSV back into all three sliders and also refreshes a swatch
 * and a hex/ARGB label, so every input stays in step. Two side routes, sampling the background
 * bitmap in use and an advanced picker, both set the picker's colour and so go through that same
 * listener. Done hands the picker's current colour to the OnColorSelectedListener given to the
 * constructor.
 */
package com.MelbeZa.PosterPhotoMaker.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ColorPicker;
import com.MelbeZa.PosterPhotoMaker.ColorPickerSlider;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.colorPickerAdvanced;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.PickFromBgDialog;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;

public class colorPickerDialog extends AlertDialog {


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setButton passes it. AlertDialog dismisses itself after a button press, so Done only needs
     * to report the colour.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface di, int id) {
            switch (id) {
                case BUTTON_POSITIVE:
                    // The callback is not null-checked, so a null listener throws when Done is
                    // pressed.
                    onColorSelectedListener.onColorSelected(
                            colorPickerView.getColor());
                    break;
                case BUTTON_NEGATIVE:
                    di.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    View dialogLayout;
    private ColorPicker colorPickerView;
    private final OnColorSelectedListener onColorSelectedListener;

    public colorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener) {
        super(context);
        this.onColorSelectedListener = onColorSelectedListener;
        // Inflated without a parent; setView below makes it the dialog's content.
        this.dialogLayout = getLayoutInflater().inflate(R.layout.color_picker_layout, null);


        setButton(AlertDialog.BUTTON_POSITIVE, "Done", onClickListener);
        setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", onClickListener);
        setView(dialogLayout);
        colorPickerView = dialogLayout.findViewById(R.id.color_picker_view);
        // Alpha is passed separately, taken from the top byte of the starting colour.
        colorPickerView.setColor(initialColor, Color.alpha(initialColor));

        LinearLayout colorLayout = dialogLayout.findViewById(R.id.colorPicker_layout);

        // The swatch is a 40dp square with 3dp margins, inserted at index 0 so it sits first in
        // the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPixels(40),
                dpToPixels(40));
        int margin = dpToPixels(3);
        params.setMargins(margin, margin, margin, margin);

        final colorButton displayColor
                = new colorButton(dialogLayout.getContext(), 1, initialColor, null,
                false);

        colorLayout.addView(displayColor, 0, params);

        final TextView colorInfoText = dialogLayout.findViewById(R.id.color_info_text);
        colorInfoText.setText(describeColor(initialColor));
        final ColorPickerSlider saturationControl = dialogLayout.findViewById(R.id.saturation_control);
        // The second argument tells each slider which component it drives: 1 for saturation, 2 for
        // value, 3 for alpha, matching the setters their listeners call.
        saturationControl.initialize(initialColor, 1);
        saturationControl.setColorListener(new ColorPickerSlider.colorSliderEvent() {
            @Override
            public void onColorChanged(float val) {
                colorPickerView.setSaturation(val);
            }
        });
        final ColorPickerSlider valueControl
                = dialogLayout.findViewById(R.id.value_control);
        valueControl.initialize(initialColor, 2);
        valueControl.setColorListener(new ColorPickerSlider.colorSliderEvent() {
            @Override
            public void onColorChanged(float val) {
                colorPickerView.setValue(val);
            }
        });
        final ColorPickerSlider alphaControl = dialogLayout.findViewById(R.id.alpha_control);
        alphaControl.initialize(initialColor, 3);
        alphaControl.setColorListener(new ColorPickerSlider.colorSliderEvent() {
            @Override
            public void onColorChanged(float val) {

                // The slider value is scaled to a 0–255 alpha and truncated, e.g. 0.5 gives 127.
                colorPickerView.setAlphaVal((int) (val * 255));
            }
        });

        View pickFromBg=dialogLayout.findViewById(R.id.pickFromBg);
        // The sample-from-background button is made visible and wired only when a background
        // bitmap is in use; otherwise it keeps the visibility set in the layout.
        if(MainActivity.helperClass.getUsedBitmapBg()!=null)
        {
            pickFromBg.setVisibility(View.VISIBLE);
            pickFromBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PickFromBgDialog(dialogLayout.getContext(), new PickFromBgDialog.OnColorPickedBg() {
                        @Override
                        public void colorPicked(int Color) {
                            // The parameter named Color hides the class, so the class is fully
                            // qualified here.
                            colorPickerView.setColor(Color,android.graphics.Color.alpha(Color));
                        }
                    }).show();
                }
            });
        }
        // Every route that changes the picker ends here, so the sliders, swatch and label can
        // never show a stale colour.
        colorPickerView.setOnColorChangedListener(new ColorPicker.ColorChangedListener() {
            @Override
            public void colorChange() {
                int currColor = colorPickerView.getColor();
                saturationControl.setColor(colorPickerView.getAlphaVal(),
                        colorPickerView.getColorHSV());

                valueControl.setColor(colorPickerView.getAlphaVal(),
                        colorPickerView.getColorHSV());

                alphaControl.setColor(colorPickerView.getAlphaVal(),
                        colorPickerView.getColorHSV());
                displayColor.setDisplayColor(currColor);

                colorInfoText.setText(describeColor(currColor));

            }
        });


        View colorAdvanceBtn=dialogLayout.findViewById(R.id.color_advanced);
        colorAdvanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new colorPickerAdvanced(dialogLayout.getContext(),
                        colorPickerView.getColor(), new colorPickerAdvanced.ColorPickedListener() {
                    @Override
                    public void colorPicked(int Color) {
                        // The advanced picker's result is applied with the one-argument setColor,
                        // unlike the two calls above that pass alpha explicitly.
                        colorPickerView.setColor(Color);
                    }
                }).show();

            }
        });

    }

    String describeColor(int color) {
        try {
            // Masking with 0xFFFFFF drops alpha so the hex part is always six digits, and alpha is
            // listed separately. For example, 0x80FF0000 gives "#FF0000 - (128,255,0,0)". On any
            // exception the method returns "error".
            return String.format("#%06X", 0xFFFFFF & color)
                    + " - (" + Color.alpha(color) + ","
                    + Color.red(color)
                    + "," + Color.green(color) + "," + Color.blue(color) + ")";
        } catch (Exception e) {

        }
        return "error";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart, after the window exists, so the dialog fills the screen and hides the
        // status bar.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    int dpToPixels(int dp) {
        // Converts using the display density and truncates, e.g. 40dp at density 2.0 gives 80
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                dialogLayout.getResources().getDisplayMetrics());
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
