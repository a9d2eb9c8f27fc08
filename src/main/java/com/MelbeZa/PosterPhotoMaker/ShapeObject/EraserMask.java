/*
 * Holds one eraser stroke: a path, its width, fill and blur, and the area it relates to. It
 * converts to and from a Bundle using the same keys in both directions. A tap with no movement
 * becomes a filled dot through pointIfNotMoved.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.graphics.RectF;
import android.os.Bundle;

public class EraserMask {
    CustomPath path;
    public float strokeWidth = 1;
    public boolean strokeFill = false;
    public RectF relativeArea = new RectF();
    public boolean moved = false;
    public int blur = 0;

    public EraserMask(CustomPath path, RectF area) {
        // Builds its own CustomPath and passes the argument to set, instead of keeping the
        // caller's reference. Width stays 1 and blur stays 0 unless set later.
        this.path = new CustomPath();
        strokeFill = true;
        this.path.set(path);
        this.relativeArea.set(area);
    }

    public EraserMask(float strokeWidth, boolean strokeFill, int blur, RectF area) {
        this.path = new CustomPath();
        this.strokeWidth = strokeWidth;
        this.strokeFill = strokeFill;
        this.blur = blur;
        this.relativeArea.set(area);
    }

    public CustomPath getPath() {
        return path;
    }

    public void setPath(CustomPath path) {
        this.path = path;
    }

    public boolean isStrokeFill() {
        return strokeFill;
    }

    public void setStrokeFill(boolean strokeFill) {
        this.strokeFill = strokeFill;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getBlur() {
        return blur;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void pointIfNotMoved(float x, float y) {
        if (!moved) {
            // A tap with no movement leaves no visible line, so this adds a circle of diameter
            // strokeWidth and forces fill on.
            path.addCircle(x, y, strokeWidth * 0.5f);
            strokeFill = true;
        }
    }


    public void moved() {
        this.moved = true;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBundle("PtD", path.toBundle());
        bundle.putStringArrayList("Ea", BmpPathMasks.rectFToArr(relativeArea));
        // Width is stored as a string; the Bundle constructor parses it back with Float.valueOf.
        bundle.putString("Ew", String.valueOf(getStrokeWidth()));
        bundle.putInt("Eb", blur);
        bundle.putBoolean("Ef", isStrokeFill());

        return bundle;
    }

    public EraserMask(Bundle eraser) {
        // The delegated constructor forces strokeFill to true, so the saved fill flag is applied
        // afterwards. moved is not saved and starts as false.
        this(new CustomPath((eraser != null) ? eraser.getBundle("PtD") : null), BmpPathMasks.arrToRectF(eraser.getStringArrayList("Ea")));
        setStrokeWidth(Float.valueOf(eraser.getString("Ew")));
        setBlur(eraser.getInt("Eb"));
        setStrokeFill(eraser.getBoolean("Ef"));
    }

}
