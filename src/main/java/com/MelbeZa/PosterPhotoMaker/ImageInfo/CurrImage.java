/*
 * Holds the fill of one image: a solid color, a gradient, or a photo given by its ImageSource, a
 * crop portion in percent of the bitmap, a rotation in degrees and a circular flag. width and
 * height hold the aspect of the cropped area, and actualWidth and actualHeight hold a second size
 * that setAspect rescales only while forcedDims is set. Photo setters read the bitmap size through
 * commonFuncs and keep aspect and portion in step through setAspect, updateBitmapPortion and
 * updatePortionFromAspect. A new source raises shouldUnloadBitmap, and each setType call reaches
 * the change listener when one is set.
 */
package com.MelbeZa.PosterPhotoMaker.ImageInfo;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class CurrImage {

    public interface OnChangeListener {
        void typeChanged(int newType);
    }

    /**
     * Not carried over by copy, so a copy notifies no one.
     */
    OnChangeListener changeListener;

    public void setChangeListener(OnChangeListener newOnChange) {
        changeListener = newOnChange;
    }

    private int currColor;
    private GradientMaker.GradientFill currGradient;
    private int rotation;
    private boolean circular;
    private int type;

    private int width;
    private int height;

    /**
     * When true, setAspect with forceUpdate rescales the actual sizes, and setAsBitmapAssets keeps
     * the aspect and refits the portion instead of taking the whole bitmap.
     */
    public boolean forcedDims;

    private int actualWidth;
    private int actualHeight;

    /**
     * Type values 1, 2 and 4; the deprecated setOptions also accepts 3 and stores it as
     * TYPE_PHOTO.
     */
    public static int TYPE_COLOR = 1, TYPE_GRADIENT = 2, TYPE_PHOTO = 4;

    /**
     * Crop rectangle in percent of the bitmap on each axis; getBitmapPortion(false),
     * updateBitmapPortion and setOptions share this object with callers rather than copying it.
     */
    private RectF bitmapPortion;

    /**
     * Raised by source and fill changes for other code to read; only the constructor sets it
     * false.
     */
    public boolean shouldUnloadBitmap;

    private ImageSource imgSource;

    public CurrImage() {
        shouldUnloadBitmap = false;

        imgSource = new ImageSource();
        currGradient = new GradientMaker.GradientFill();
        type = TYPE_COLOR;

        height = 1;
        width = 1;

        actualWidth = 1;
        actualHeight = 1;

        rotation = 0;

        // The default crop leaves a 5% margin on each side, the same inset ImageCropperDialog uses
        // when no crop is active.
        bitmapPortion = new RectF(5.0f, 5.0f, 95.0f, 95.0f);

        circular = false;
        forcedDims = false;
    }

    public CurrImage(int lastWidth, int lastHeight, int lastcolor) {
        this();

        type = TYPE_COLOR;
        width = lastWidth;
        height = lastHeight;
        // No listener can be set yet, so this call only stores the type.
        setType(type);
        currColor = lastcolor;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isCircular() {
        return circular;
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getType() {
        return type;
    }

    public int getCurrColor() {
        return currColor;
    }

    public GradientMaker.GradientFill getCurrGradient() {
        return currGradient.copy();
    }

    public void setType(int newType) {
        this.type = newType;

        if (changeListener != null)
            changeListener.typeChanged(type);
    }

    int[] getCurrBitmapDimensions(Context context) {
        try {
            if (imgSource.getSourceType() == ImageSource.SourceType.assets) {
                return commonFuncs.getDimensionsFromAssets(imgSource.getPath(), context);
            } else {
                return commonFuncs.getDimensionsFromPath(imgSource.getPath());
            }
        } catch (Exception e) {
            // If reading fails, the current aspect width and height are returned as the bitmap
            // size, so the ratio math still gets numbers.
            return new int[] {width, height};
        }
    }

    /**
     * Fits the largest rectangle of aspect width:height around the old center. Example: a 1000x500
     * bitmap, center (50,50), aspect 1:1. maxScaleX = 1000 and maxScaleY = 500, so the portion is
     * 50% x 100%, giving 25..75 x 0..100. An odd number of quarter turns shows the portion on its
     * side, so it takes the aspect height:width.
     */
    void updatePortionFromAspect(Context context) {
        // Does nothing unless the source is valid, the fill is a photo and a portion exists.
        if (imgSource.checkValid() && type == TYPE_PHOTO && bitmapPortion != null) {
            int[] bitmapDimensions = getCurrBitmapDimensions(context);
            PointF oldCenter = new PointF(bitmapPortion.centerX(), bitmapPortion.centerY());
            // Quarter-turn parity: 90 and 270 give 1 and 3, which are odd, so the aspect is
            // swapped; 0 and 180 keep it.
            boolean isRotated = ((rotation / 90) % 2) != 0;
            int aspectW = isRotated ? height : width, aspectH = isRotated ? width : height;

            // Twice the distance from the center to its nearer edge, turned into pixels and
            // divided by one aspect unit, is the largest scale that keeps the rectangle inside the
            // bitmap on that axis.
            float maxScaleX = (2 * (Math.min(oldCenter.x, 100.0f - oldCenter.x) / 100.0f) * bitmapDimensions[0]) / aspectW;
            float maxScaleY = (2 * (Math.min(oldCenter.y, 100.0f - oldCenter.y) / 100.0f) * bitmapDimensions[1]) / aspectH;

            float maxScale = Math.min(maxScaleX, maxScaleY);

            float widthPercent = (aspectW * maxScale * 100.0f) / bitmapDimensions[0];
            float heightPercent = (aspectH * maxScale * 100.0f) / bitmapDimensions[1];

            // The rectangle is built at the origin and then shifted so its center lands on the old
            // center.
            bitmapPortion.set(0, 0, widthPercent, heightPercent);

            bitmapPortion.offset(oldCenter.x - bitmapPortion.centerX(), oldCenter.y - bitmapPortion.centerY());

            // Edges are clamped into 0..100 in case float rounding pushes them past the bitmap.
            bitmapPortion.left = Math.max(0, bitmapPortion.left);
            bitmapPortion.top = Math.max(0, bitmapPortion.top);
            bitmapPortion.right = Math.min(100.0f, bitmapPortion.right);
            bitmapPortion.bottom = Math.min(100.0f, bitmapPortion.bottom);
        }
    }

    public void setForcedDims(int newW, int newH, boolean keepPortion, Context context) {
        // The actual sizes are stored first and setAspect gets forceUpdate false, so they are not
        // rescaled; forcedDims is raised only afterwards.
        actualWidth = newW;
        actualHeight = newH;

        setAspect(newW, newH, !keepPortion, false, context);
        forcedDims = true;
    }

    public void setAspect(int newW, int newH, boolean updatePortion, boolean forceUpdate, Context context) {
        // Ratios are compared, not sizes, so going from 2x1 to 4x2 counts as unchanged and skips
        // the refit.
        boolean aspectChanged = ((float) width / height) != ((float) newW / newH);

        width = newW;
        height = newH;

        if (forcedDims && forceUpdate) {
            // Keeps the longer actual side and derives the other from the new ratio: actual
            // 2000x1000 with aspect 3:4 gives 1500 as ceil(2000*3/4), and 2000.
            int largerDim = Math.max(actualWidth, actualHeight);

            actualWidth = (int) Math.ceil((largerDim * newW) / (float) Math.max(newW, newH));
            actualHeight = (int) Math.ceil((largerDim * newH) / (float) Math.max(newW, newH));
        }

        if (updatePortion && aspectChanged) {
            updatePortionFromAspect(context);
        }
    }

    public void updateBitmapPortion(RectF newPortion, int newRotation, Context context) {
        // With an invalid source nothing changes, rotation included.
        if (imgSource.checkValid()) {
            bitmapPortion = newPortion;
            int[] dimensions = getCurrBitmapDimensions(context);
            int bitmapWidth = dimensions[0];
            int bitmapHeight = dimensions[1];
            boolean isRotated = ((newRotation / 90) % 2) != 0;

            // Aspect comes from the crop size in pixels: 0..50 x 0..100 on a 1000x800 bitmap gives
            // 500x800, stored as 800x500 when the rotation is 90 or 270.
            int newW = (int) ((newPortion.width() / 100.0f) * bitmapWidth);
            int newH = (int) ((newPortion.height() / 100.0f) * bitmapHeight);

            // updatePortion is false because the portion was just set; forceUpdate rescales the
            // actual sizes when forcedDims is set.
            setAspect(isRotated ? newH : newW, isRotated ? newW : newH, false, true, context);
            rotation = newRotation;
        }
    }

    public void setAsBitmapAssets(Context context, String path) {
        imgSource.setAssetsPath(path, false);

        requestUnloadBitmap();
        setType(TYPE_PHOTO);
        // Rotation is reset before refitting so that the aspect is not read as turned.
        rotation = 0;

        // With forced dims the aspect is kept and the largest crop around the current center is
        // fitted; otherwise the whole bitmap is taken and the aspect follows its pixels.
        if (forcedDims)
            updatePortionFromAspect(context);
        else
            updateBitmapPortion(new RectF(0, 0, 100.0f, 100.0f), 0, context);
    }

    public void setAsBitmap(Context context, String newPath, RectF newBitmapPortion, int bitmapRotation) {
        imgSource.setLocalFilePath(newPath);

        requestUnloadBitmap();
        setType(TYPE_PHOTO);
        updateBitmapPortion(newBitmapPortion, bitmapRotation, context);
    }

    private void requestUnloadBitmap() {
        shouldUnloadBitmap = true;
    }

    public void setAsColor(int newColor) {
        // The listener hears of the type change before currColor is updated.
        setType(TYPE_COLOR);
        currColor = newColor;
    }

    public RectF getBitmapPortion() {
        return getBitmapPortion(false);
    }

    public RectF getBitmapPortion(boolean makeCopy) {
        return makeCopy ? new RectF(bitmapPortion) : bitmapPortion;
    }

    public void setAsGradient(GradientMaker.GradientFill newGradient) {
        setType(TYPE_GRADIENT);
        // A null gradient is stored as null.
        currGradient = newGradient != null ? newGradient.copy() : null;
    }

    public void rotate90() {
        // 270 plus 90 wraps to 0; width and height swap so the aspect follows the turn, while the
        // portion is left as it was.
        rotation += 90;
        rotation = rotation % 360;

        int temp = width;
        width = height;
        height = temp;
    }

    public ImageSource getImageSource() {
        return imgSource.copy();
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public void setFillOptionsNoUpdate(int newType, int newcurrColor, GradientMaker.GradientFill newcurrGradient) {
        // Changes the fill fields without touching portion, aspect or source, yet still requests
        // an unload.
        setType(newType);
        currColor = newcurrColor;
        currGradient = newcurrGradient;

        requestUnloadBitmap();
    }

    public CurrImage copy() {
        CurrImage imgCopy = new CurrImage();

        imgCopy.imgSource = imgSource.copy();

        imgCopy.currColor = currColor;
        imgCopy.currGradient = currGradient.copy();
        imgCopy.setType(type);
        imgCopy.rotation = rotation;
        // Values are set into the copy's own RectF, so the two objects never share a portion.
        imgCopy.bitmapPortion.set(bitmapPortion);
        imgCopy.circular = circular;

        imgCopy.width = width;
        imgCopy.height = height;

        imgCopy.actualWidth = actualWidth;
        imgCopy.actualHeight = actualHeight;

        imgCopy.forcedDims = forcedDims;

        return imgCopy;
    }

    public void setOptions(ImageSource source, int newcurrColor, GradientMaker.GradientFill newcurrGradient, int newType, int newW, int newH, int newActualWidth, int newActualHeight, boolean newForced, int newRot, RectF newPortion, boolean newCircular) {
        currColor = newcurrColor;
        currGradient = newcurrGradient;
        // Portion and gradient are stored by reference, and the source goes through setImageSrc
        // last.
        setType(newType);
        rotation = newRot;
        bitmapPortion = newPortion;

        circular = newCircular;

        width = newW;
        height = newH;

        actualWidth = newActualWidth;
        actualHeight = newActualHeight;

        forcedDims = newForced;

        setImageSrc(source);
    }

    private void setImageSrc(ImageSource newSrc) {
        // The source is replaced, and an unload requested, only when compare reports a difference.
        if (!newSrc.compare(imgSource)) {
            imgSource = newSrc;

            requestUnloadBitmap();
        }
    }

    @Deprecated
    public void setOptions(String newPath, int newcurrColor, GradientMaker.GradientFill newcurrGradient, int newType, int newW, int newH, int newRot) {
        // type 3 is stored as a photo fill
        int fillType = newType == 3 ? TYPE_PHOTO : newType;

        width = newW;
        height = newH;

        rotation = newRot;

        currColor = newcurrColor;
        currGradient = newcurrGradient;

        setType(fillType);

        // Legacy data carries no crop, circular flag or actual size, so these reset to the whole
        // bitmap, false, 1x1 and not forced.
        bitmapPortion = new RectF(0, 0, 100.0f, 100.0f);
        circular = false;

        actualWidth = 1;
        actualHeight = 1;
        forcedDims = false;

        // The source is chosen from the raw type: 4 uses the one-argument constructor and 3 the
        // two-argument one, while any other type with a path keeps the old source.
        if (newPath == null || newPath.isEmpty()) {
            setImageSrc(new ImageSource());
        } else if (newType == TYPE_PHOTO) {
            setImageSrc(new ImageSource(newPath));
        } else if (newType == 3) {
            setImageSrc(new ImageSource(newPath, false));
        }
    }
}
