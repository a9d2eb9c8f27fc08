/*
 * Builds a picker dialog whose grid gets one preview button per shape index, from 0 through
 * boundedShape.lastShapeNum inclusive, and passes the tapped index to the supplied callback before
 * closing. The constructor does all the work: it inflates the layout, gives it a radial-gradient
 * background, wires the cancel button and fills the grid. The dialog is therefore complete as soon
 * as it is constructed.
 */
package com.MelbeZa.PosterPhotoMaker.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.boundedShape;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.ShapePreviewButton;

public class shapesPickerDialog extends AlertDialog {


    public interface shapePickEvent{
        void onShapePicked(int whichShape);
    }
    View dialogLayout;
    shapePickEvent shapeEvent;

    public shapesPickerDialog(Context context, shapePickEvent shapePicked) {
        super(context);
        dialogLayout = getLayoutInflater().inflate(R.layout.shapes_picker_dialog, null);
        shapeEvent = shapePicked;
        setView(dialogLayout);

        dialogLayout.setBackgroundDrawable(new Drawable() {
            Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
            @Override
            public void draw(Canvas canvas) {
                // The gradient is rebuilt on each draw from the current canvas size. It is
                // centered horizontally on the top edge with a radius equal to the canvas height,
                // and CLAMP keeps the darker end color past that radius.
                pnt.setShader(new RadialGradient(canvas.getWidth() * 0.5f, 0, canvas.getHeight(), Color.parseColor("#fefefe"), Color.parseColor("#dfdfdf"), Shader.TileMode.CLAMP));
                canvas.drawPaint(pnt);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter cf) {

            }

            @Override
            public int getOpacity() {
                // drawPaint fills the whole canvas with an opaque gradient, so the drawable
                // reports itself as opaque.
                return PixelFormat.OPAQUE;
            }
        });

        GridLayout insertShapes = dialogLayout.findViewById(R.id.insertShapes);
        dialogLayout.findViewById(R.id.shape_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The bound is inclusive, so lastShapeNum is itself a shape index; a value of 5 would
        // produce six buttons, indices 0 to 5.
        for(int i=0; i<=boundedShape.lastShapeNum; i++){
            ShapePreviewButton shape = new ShapePreviewButton(getContext(), i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int size = dpToPixels(70);
            params.height = params.width = size;
            params.topMargin = params.bottomMargin = params.leftMargin = params.rightMargin = dpToPixels(5);
            shape.setLayoutParams(params);
            // The index is copied into a final local so that each anonymous listener captures its
            // own button's value.
            final int finalI = i;
            shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null callback a tap does nothing and the dialog stays open, so only
                    // the cancel button closes it.
                    if(shapeEvent != null) {
                        shapeEvent.onShapePicked(finalI);
                        dismiss();
                    }
                }
            });
            insertShapes.addView(shape);
        }
    }

    /**
     * Scales by display density and truncates; for example, 70 dp at density 1.5 gives 105 px.
     */
    int dpToPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dialogLayout.getResources().getDisplayMetrics());
    }
}
