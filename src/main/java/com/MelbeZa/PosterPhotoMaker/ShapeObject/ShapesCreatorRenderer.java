/*
 * Paints a ShapesCreator into a new bitmap the size of a bounding box times an integer scale, with
 * rendering mode on so only the shape appears.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ShapesCreatorRenderer {
    public static Bitmap getBitmapFromShape(ShapesCreator source, int scale, Rect boundingBox) {
        Bitmap bmp = Bitmap.createBitmap(boundingBox.width() * scale, boundingBox.height() * scale, Bitmap.Config.ARGB_8888);
        Canvas bmpCanvas = new Canvas(bmp);

        // scale, then move the bounding box to the bitmap origin
        bmpCanvas.scale(scale, scale);
        // Offset applies in unscaled units, moving the box corner to the bitmap origin.
        bmpCanvas.translate(-1 * boundingBox.left, -1 * boundingBox.top);

        source.setIsRendering(true);
        source.draw(bmpCanvas);
        source.setIsRendering(false);

        return bmp;
    }
}
