/*
 * A dialog for choosing an image size in pixels. The width and height fields, a preset spinner and
 * a reduced-ratio label are kept consistent through currWidth and currHeight. Text watchers parse
 * each field into those values and recompute the ratio, while presets write through setSize, which
 * updates the fields. Done passes currWidth, currHeight and the keep-crop switch state to the
 * imageSizeListener. The switch row is shown only when am_setcrop is true, but its state is read
 * either way.
 */
package com.MelbeZa.PosterPhotoMaker.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.MelbeZa.PosterPhotoMaker.R;

public class imageSizeDialog extends AlertDialog {

    imageSizeListener listener = null;
    /**
     * aspectX and aspectY hold the reduced ratio from updateAspect, not raw pixel sizes.
     */
    int aspectX = 1;
    int aspectY = 1;
    int currWidth = 1;
    int currHeight = 1;
    private final TextView text_aspect_info;
    private final EditText edit_image_width;
    private final EditText edit_image_height;

    Spinner preset_spinner;
    View dialogLayout;
    SwitchCompat keepCropSwitch;

    public imageSizeDialog(Context context, boolean am_setcrop, int startW, int startH, imageSizeListener listener) {
        super(context);
        dialogLayout = getLayoutInflater().inflate(R.layout.image_size_dialog, null);
        setView(dialogLayout);
        this.listener = listener;

        setButton(AlertDialog.BUTTON_POSITIVE, "Done", onClickListener);
        setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", onClickListener);

        currWidth = startW;
        currHeight = startH;
        preset_spinner = dialogLayout.findViewById(R.id.aspectSpinner);
        text_aspect_info = dialogLayout.findViewById(R.id.image_size_aspect);
        edit_image_width = dialogLayout.findViewById(R.id.image_size_width);

        edit_image_height = dialogLayout.findViewById(R.id.image_size_height);
        aspectX = startW;
        aspectY = startH;
        // The watchers are attached further down, so filling the fields here does not run
        // commitValue. The label is computed from the start size directly.
        updateAspect();
        updateTextFieldsVal();

        preset_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                applyPreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        edit_image_width.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, so currWidth always tracks the field, even while it is half
                // typed.
                currWidth = commitValue(editable);
                updateAspect();
            }
        });

        edit_image_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                currHeight = commitValue(editable);
                updateAspect();
            }
        });


        keepCropSwitch = dialogLayout.findViewById(R.id.keep_crop);
        dialogLayout.findViewById(R.id.keep_crop_holder).setVisibility(am_setcrop ? View.VISIBLE : View.GONE);
    }

    /**
     * Text that is empty, not a number or too large for an int keeps the fallback 100. The result
     * is clamped to at least 1, so "0" or "-5" gives 1 and "" gives 100. This keeps asFraction
     * from dividing by zero for typed input.
     */
    int commitValue(Editable editable) {

        if (editable == null) {
            return 100;
        } else {
            int fieldVal = 100;
            try {
                String num = editable.toString();
                fieldVal = Integer.parseInt(num);
            } catch (Exception e) {
            }
            return Math.max(1, fieldVal);
        }
    }

    void updateTextFieldsVal() {
        edit_image_width.setText(String.valueOf(currWidth));
        edit_image_height.setText(String.valueOf(currHeight));
        // Moves the cursor to the end of each field.
        edit_image_height.setSelection(edit_image_height.getText().length());
        edit_image_width.setSelection(edit_image_width.getText().length());

    }

    void setSize(int w, int h) {
        currWidth = w;
        currHeight = h;
        // These setText calls fire the watchers, which parse the same numbers back into currWidth
        // and currHeight before updateAspect runs again.
        edit_image_width.setText(String.valueOf(w));
        edit_image_height.setText(String.valueOf(h));
        edit_image_height.setSelection(edit_image_height.getText().length());
        edit_image_width.setSelection(edit_image_width.getText().length());
        updateAspect();

    }

    private void applyPreset(int preset) {
        int newWidth = currWidth;
        int newHeight = currHeight;

        // Case 1 has no break and falls into case 2, so both give 1024x1024. Case 0 and unknown
        // positions leave the size unchanged.
        switch (preset) {

            case 0: {
                //Custom
                break;
            }
            case 1: {
                //Square
            }
            case 2: {
                //Square
                newWidth = 1024;
                newHeight = 1024;
                break;
            }
            case 3: {
                //Wide Screen 2k
                newWidth = 2560;
                newHeight = 1440;
                break;
            }
            case 4: {
                //720p
                newWidth = 1280;
                newHeight = 720;
                break;
            }

            case 5: {
                newWidth = 981;
                newHeight = 363;
                break;
            }
            case 6: {
                newWidth = 2120;
                newHeight = 1192;
                break;
            }
            case 7: {
                newWidth = 1500;
                newHeight = 500;
                break;
            }
            default: {

                break;
            }

        }
        // Only a size that actually changes is written, so picking the custom entry or a preset
        // equal to the current size leaves the fields untouched.
        if (newWidth != currWidth || newHeight != currHeight) {
            setSize(newWidth, newHeight);
        }
    }


    void updateAspect() {

        // For example, 1920x1080 has gcd 120, so the label reads 16:9.
        int[] asFrac = asFraction(currWidth, currHeight);

        aspectX = asFrac[0];
        aspectY = asFrac[1];

        text_aspect_info.setText(aspectX + ":" + aspectY);
    }


    // Greatest common divisor
    public static long gcm(long a, long b) {
        // Euclid's algorithm, where gcm(a, 0) is a. asFraction divides by the result, so at least
        // one argument must be nonzero.
        return b == 0 ? a : gcm(b, a % b);
    }

    public static int[] asFraction(long a, long b) {
        long gcm = gcm(a, b);
        int outA = (int) (a / gcm);
        int outB = (int) (b / gcm);
        return new int[]{outA, outB};
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onCreate(savedInstanceState);

    }

    /**
     * Shared by both buttons. Done reports the current values only if a listener was given, and
     * AlertDialog closes the dialog after either press.
     */
    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface di, int id) {
            switch (id) {
                case BUTTON_POSITIVE:
                    if (listener != null) {
                        // The switch is read even when its row is hidden, in which case it reports
                        // its default state from the layout.
                        listener.onSizePicked(currWidth, currHeight, keepCropSwitch.isChecked());

                    }
                    break;
                case BUTTON_NEGATIVE:
                    di.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public interface imageSizeListener {
        void onSizePicked(int width, int height, boolean KeepCrop);
    }


}
