package com.MelbeZa.PosterPhotoMaker.ImageInfo;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.Image.BackgroundImageHolder;
import com.MelbeZa.PosterPhotoMaker.ZoomWidget;
import com.MelbeZa.PosterPhotoMaker.textContainer;

/**
 * The editor's shared context (MainActivity.helperClass): the working area's unscaled size, the
 * zoom, the layers scroll view, the text container and the background.
 */
public class displayInfo {
    private final FrameLayout workingArea;
    private final ZoomWidget zoomWidget;
    private ScrollView layerHolderScroll;
    private textContainer textContain;
    private BackgroundImageHolder bgLayout;

    public displayInfo(FrameLayout workingArea, ZoomWidget zoomWidget) {
        this.workingArea = workingArea;
        this.zoomWidget = zoomWidget;
    }

    /** Layout width of the working area; zoom (a view transform) doesn't change it. */
    public int getContainerWidth() {
        return workingArea.getWidth();
    }

    public int getContainerHeight() {
        return workingArea.getHeight();
    }

    /** True once the working area has been laid out with a non-zero size. */
    public boolean safetyCheck() {
        return getContainerWidth() > 0 && getContainerHeight() > 0;
    }

    public float getZoomFactor() {
        return zoomWidget.getZoomFactor();
    }

    public void setLayerHolderScroll(ScrollView layerHolderScroll) {
        this.layerHolderScroll = layerHolderScroll;
    }

    public ScrollView getLayerHolderScroll() {
        return layerHolderScroll;
    }

    public void setTextContain(textContainer textContain) {
        this.textContain = textContain;
    }

    public textContainer getTextContain() {
        return textContain;
    }

    public void setBgLayout(BackgroundImageHolder bgLayout) {
        this.bgLayout = bgLayout;
    }

    /** The background's loaded photo, or null for colour and gradient backgrounds. */
    public Bitmap getUsedBitmapBg() {
        return bgLayout.getCurrentBitmap();
    }
}
