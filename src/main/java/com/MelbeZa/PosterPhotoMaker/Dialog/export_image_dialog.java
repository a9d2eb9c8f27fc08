/*
 * An export dialog that collects an output format and pixel dimensions. The quality spinner either
 * scales the source image's longer side to a preset resolution through applyRes or reveals the
 * custom width and height fields. Both routes write into widthVal and heightVal, which callers
 * read directly. getSelectedFormat maps format position 1 to PNG and any other position to JPEG.
 * The caller wires the save action with setOnGalleryButtonClicked after construction.
 */
package com.MelbeZa.PosterPhotoMaker.Dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.appDefault;

public class export_image_dialog extends AlertDialog {
    View dialogLayout;

    LinearLayout customDims;
    public EditText widthVal;
    public EditText heightVal;
    Spinner spiner_quality;
    Spinner spiner_format;
    public CardView gallerySaveButton;
    /**
     * Only usable after the constructor has finished, since gallerySaveButton is looked up on its
     * last line.
     */
    public void setOnGalleryButtonClicked(View.OnClickListener listener){
        gallerySaveButton.setOnClickListener(listener);
    }
    public export_image_dialog(Context context, final int imageW, final int imageH, boolean hasCustomSize, int outputW, int outputH, boolean pngAlpha) {
        super(context);
        this.dialogLayout = getLayoutInflater().inflate(R.layout.save_dialog, null);
        setView(dialogLayout);

        customDims = dialogLayout.findViewById(R.id.dimensions_panel);
        widthVal = dialogLayout.findViewById(R.id.width_val);
        heightVal = dialogLayout.findViewById(R.id.height_val);
        spiner_format = dialogLayout.findViewById(R.id.formatSpinner);

        // Position 1 is the PNG entry, matching getSelectedFormat, so alpha output preselects it.
        if (pngAlpha)
            spiner_format.setSelection(1);

        spiner_quality = dialogLayout.findViewById(R.id.qualiySpinner);

        spiner_quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Positions 0 and 3 both apply DIM_PRESET_DEFAULT. Position 1 only reveals the
                // custom fields and leaves whatever numbers they already hold.
                switch (i) {

                    case 0:
                        applyRes(appDefault.DIM_PRESET_DEFAULT, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;
                    case 1:
                        customDims.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        applyRes(appDefault.DIM_PRESET_LOW, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;
                    case 3:
                        applyRes(appDefault.DIM_PRESET_DEFAULT, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;
                    case 4:
                        applyRes(appDefault.DIM_PRESET_HIGH, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;
                    case 5:
                        applyRes(appDefault.DIM_PRESET_VERY_HIGH, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;
                    case 6:
                        applyRes(appDefault.DIM_PRESET_ULTRA, imageW, imageH);
                        customDims.setVisibility(View.GONE);
                        break;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With a custom size, the fields are filled with the requested output and the spinner is
        // moved to the custom entry. Otherwise the default preset is derived from the image size.
        if (hasCustomSize) {
            setDims(outputW, outputH);
            customDims.setVisibility(View.VISIBLE);
            spiner_quality.setSelection(1);
        } else {
            applyRes(appDefault.DIM_PRESET_DEFAULT, imageW, imageH);
        }
        gallerySaveButton = dialogLayout.findViewById(R.id.saveToGallery);

    }

    private void setDims(int w, int h) {
        widthVal.setText("" + w);
        heightVal.setText("" + h);
    }

    // Scales the longer side to res and keeps the aspect ratio
    private void applyRes(int res, int imageW, int imageH) {
        int w, h;
        // A square image takes this branch. For example, a res of 1000 on a 4000x3000 image gives
        // aspect 0.25, so the result is 1000x750. The short side is truncated toward zero.
        if (imageW >= imageH) {
            float aspect = ((float) res / imageW);
            w = res;
            h = (int) (imageH * aspect);
            setDims(w, h);
        } else {
            float aspect = ((float) res / imageH);
            w = (int) (imageW * aspect);
            h = res;
            setDims(w, h);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            // Fullscreen flags are set before super.onCreate; a failure is only logged, and the
            // dialog still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onCreate(savedInstanceState);

    }

    public Bitmap.CompressFormat getSelectedFormat() {
        // Reads the current spinner position at call time, so it reflects the user's last choice.
        int val = spiner_format.getSelectedItemPosition();
        if (val == 1) {
            return Bitmap.CompressFormat.PNG;
        } else
            return Bitmap.CompressFormat.JPEG;
    }
}
