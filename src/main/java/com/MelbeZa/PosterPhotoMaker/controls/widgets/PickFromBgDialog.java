/*
 * Builds a full-screen dialog for picking a colour from the background image. It puts an
 * ImageShowPick inside a ZoomWidget, and a ZoomButton toggles or resets the zoom. Each colour
 * change from the image view updates a swatch added to the toolbar. Done passes the image view's
 * current colour to the caller's listener and closes the dialog; Cancel closes it without a
 * callback.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ZoomWidget;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class PickFromBgDialog extends AlertDialog {
    ImageShowPick imgShow;
    ZoomWidget zoomWidget;
    ZoomButton zoomButton;

    /**
     * Starts as white, which is also the first swatch colour. After that it follows every colour
     * the image view reports.
     */
    int currColor = Color.WHITE;

    View dialogLayout;

    public interface OnColorPickedBg {
        void colorPicked(int color);
    }

    OnColorPickedBg listener = null;

    public PickFromBgDialog(Context context, final OnColorPickedBg listener) {
        super(context);
        this.listener = listener;

        dialogLayout = getLayoutInflater().inflate(R.layout.from_bg_pick, null);
        // Zero spacing on all sides lets the inflated layout fill the dialog.
        setView(dialogLayout, 0, 0, 0, 0);

        zoomWidget = dialogLayout.findViewById(R.id.pickBgZoom);
        zoomButton = dialogLayout.findViewById(R.id.pickBgZoomButton);

        imgShow = dialogLayout.findViewById(R.id.colorPickerBg);

        // The zoom widget wraps the image view, and the zoom button is passed to it through
        // setNotifyOnChange.
        zoomWidget.setChild(imgShow);
        zoomWidget.setNotifyOnChange(zoomButton);
        zoomButton.setZoomListener(new ZoomButton.OnZoomEvent() {
            @Override
            public void zoomToggle(boolean state) {
                zoomWidget.toggleZoom(state);
            }

            @Override
            public void zoomReset() {
                zoomWidget.resetZoom(false);
            }
        });

        // The swatch is built in code and shows the current colour.
        final colorButton currColorIndicator = new colorButton(dialogLayout.getContext(), unifiedColor_selector.TYPE_COLOR, currColor, null, false);

        // A 35 dp square swatch with a 5 dp margin on every side.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(commonFuncs.dpToPxInt(35), commonFuncs.dpToPxInt(35));
        int margin = commonFuncs.dpToPxInt(5);
        param.rightMargin = margin;
        param.leftMargin = margin;
        param.topMargin = margin;
        param.bottomMargin = margin;
        ((LinearLayout) dialogLayout.findViewById(R.id.pickFromBgToolBar)).addView(currColorIndicator, param);

        // ImageShowPick reports a colour on its first sizing with a bitmap, so after layout the
        // swatch shows the image's centre colour.
        imgShow.setListener(new ImageShowPick.OnColorChange() {
            @Override
            public void colorChanged(int color) {
                currColor = color;
                currColorIndicator.setDisplayColor(color);
            }
        });

        dialogLayout.findViewById(R.id.pickBg_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the colour straight from the image view, not from this dialog's field.
                if (listener != null) listener.colorPicked(imgShow.currColor);
                dismiss();
            }
        });

        dialogLayout.findViewById(R.id.pickBg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once the dialog is showing, so the window fills the screen and hides
        // the status bar.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
