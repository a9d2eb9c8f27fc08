package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Renders the free-hand DrawingPanel into a bitmap and crops it to what was drawn,
 * as ShapesCreatorRenderer does for geometric shapes.
 */
public class DrawingPanelRenderer {
    public static Bitmap getBitmapFromDrawing(DrawingPanel source, int scale) {
        // The bitmap is the panel times scale and starts transparent, since eraser strokes draw with CLEAR.
        Bitmap bmp = Bitmap.createBitmap(source.getWidth() * scale, source.getHeight() * scale, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);
        bmpCanvas.scale(scale, scale);
        source.draw(bmpCanvas);
        return bmp;
    }

    /**
     * Bounds of the pixels with any alpha; right and bottom are exclusive. All four fields are -1
     * when the bitmap holds no visible pixel.
     */
    public static Rect getAutoCropBound(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect bounds = new Rect(-1, -1, -1, -1);
        int[] pixels = new int[width];
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int col = 0; col < width; col++) {
                if (Color.alpha(pixels[col]) == 0) continue;
                if (bounds.top == -1) {
                    bounds.set(col, row, col + 1, row + 1);
                } else {
                    bounds.left = Math.min(bounds.left, col);
                    bounds.right = Math.max(bounds.right, col + 1);
                    bounds.bottom = row + 1;
                }
            }
        }
        return bounds;
    }

    public static Bitmap autoCropBitmap(Bitmap bitmap, Rect bounds) {
        return Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
    }
}
