package com.MelbeZa.PosterPhotoMaker.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Guide lines over the canvas: numColumns - 1 vertical and numRows - 1 horizontal lines, evenly
 * spaced. It takes no touches, so editing goes on underneath it.
 */
public class PixelGridView extends View {
    int numColumns = 1, numRows = 1;
    Paint linePaint = new Paint();

    public PixelGridView(Context context) {
        super(context);
        // mid grey, half transparent: visible on dark and light backgrounds alike
        linePaint.setColor(Color.argb(160, 128, 128, 128));
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        invalidate();
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        for (int i = 1; i < numColumns; i++) {
            float x = width * i / numColumns;
            canvas.drawLine(x, 0, x, height, linePaint);
        }
        for (int i = 1; i < numRows; i++) {
            float y = height * i / numRows;
            canvas.drawLine(0, y, width, y, linePaint);
        }
    }
}
