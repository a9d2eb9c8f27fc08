/*
 * Renders one image layer of a poster as a View that can be selected, moved and resized by touch,
 * and restyled with crop, color removal, erase masks, stroke, shadows, emboss, 3D depth and a
 * perspective warp. onDraw loads the source through loadResources when needed, draws it into
 * bitmap_cache at the render scale and derives the effect bitmaps from that cache, but only while
 * need_redraw is set and no drag is active; it then composites them, with perspective and Camera
 * tilt applied at draw time. onTouchEvent hit-tests the three HandleBalls and the body, changes
 * width_d/height_d or the view's position, and reports selection and finished gestures to
 * OnSelectEventListener_shape. saveToBundle and applyBundle carry every setting through a Bundle,
 * rescaling size and position to the current container. freezeFullRedraw silences invalidation and
 * layout until UnFreezeFullRedraw, so a batch of setters ends in a single redraw.
 */
package com.MelbeZa.PosterPhotoMaker.ShapeObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.Image.CropInfo;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.ImageEraseView;
import com.MelbeZa.PosterPhotoMaker.textContainer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends View directly, so every effect is painted in onDraw; size lives in width/height and
 * their double twins, position in the View's X/Y set through setX/setY, and rotation in the View's
 * rotation property.
 */
public class ShapeComponent extends View {
    /**
     * Shape type codes kept in shapeType and saved under shapeImageShapeType; isEmptySticker tests
     * for the sticker code, while the other codes are only stored and returned in this class.
     */
    public static int SHAPE_TYPE_STICKER = 1;
    public static int SHAPE_TYPE_GALLERY = 2;
    public static int SHAPE_TYPE_DRAWING = 3;
    /**
     * Handle radii in dp; the pixel values below are computed during field initialization, which
     * runs after View's constructor has attached the context, so dpToPixels can already read the
     * display metrics.
     */
    int bigBallRadiusDp = 10;
    int smallBallRadiusDp = 4;
    int bigBallRadiusPx = dpToPixels(bigBallRadiusDp);
    int smallBallRadiusPx = dpToPixels(smallBallRadiusDp);
    /**
     * Depth fill modes used by EmbossImage only when the depth color is not automatic: a solid
     * threeDDepthColorFill, or a shader from threeDDepthGradientFill fitted to the rows that hold
     * visible pixels.
     */
    public static final int FILL_TYPE_COLOR = 1;
    public static final int FILL_TYPE_GRADIENT = 2;
    /**
     * 3D view types: perspective draws the depth as Camera layers moved along z, oblique as layers
     * shifted along a screen vector set by threeDObliqueAngle. clipAngle limits the tilt
     * differently for each type.
     */
    public final static int threeD_TYPE_OBLIQUE = 3;
    public final static int threeD_TYPE_PERSPECTIVE = 1;
    /**
     * getRadius gives the small radius only to BALL_TYPE_SMALL; any other type, including the
     * scale ball, gets the big radius.
     */
    private static final int BALL_TYPE_SMALL = 0;
    private static final int BALL_TYPE_BIG_SCALE = 1;
    int BALL_TYPE_BIG_ROT = 2;
    /**
     * Values dragID takes while a gesture is active, -1 otherwise. onDraw skips rebuilding caches
     * whenever dragID is not -1, and leaves out outer shadow, stroke and inner shadow during the
     * three handle drags.
     */
    private static final int DRAGGING_HANDLE_RESIZOR = 0;
    private static final int DRAGGING_HANDLE_WIDTHOR = 2;
    private static final int DRAGGING_HANDLE_HEIGHTOR = 3;
    private static final int DRAGGING_WHOLE = 4;
    /**
     * Passed to onEvent_SelectShape so the listener can tell which shape asks for selection.
     */
    public int assigned_id_shape;
    private OnShapeNotifyLayers layersListener = null;
    /**
     * Identifier saved as shapeReference and sent with every move/resize event; the Bundle
     * constructor keeps a saved one unless refresh is set or none was saved.
     */
    public String reference;
    /**
     * When on, the main bitmap is drawn with the overlay color's RGB in place of its own colors
     * (SRC_ATOP keeps the shape's alpha) at the overlay color's alpha.
     */
    boolean colorOverlayEnabled = false;
    int colorOverlayColor = Color.RED;
    /**
     * Quality flags set on each Paint that composites the cached bitmaps.
     */
    private static final boolean ANTI_ALIAS = true;
    private static final boolean BITMAP_FILTER = true;
    /**
     * height is the integer size used to measure and draw; height_d keeps the fraction so repeated
     * relative scaling does not lose size to rounding. Most setters ceil height_d into height,
     * while handle drags and setCrop truncate it.
     */
    public int height = 300;
    public double height_d = 300;
    /**
     * Where the image comes from; loadResources decodes currBitmap from it.
     */
    ImageSource imgSource = new ImageSource();
    textContainer root;
    /**
     * View rotation in degrees; rotateShape reduces it modulo 360, and handle drags read it to
     * shift the view while resizing.
     */
    public float angle;
    /**
     * Export rendering: caches are built at renderScaleF, the selection frame and handles are
     * skipped, and currBitmap is dropped after each cache build.
     */
    boolean renderMode = false;
    private boolean strokeEnabled = false;
    private int strokeColor = Color.WHITE;
    private int strokeRadius = 2;
    /**
     * Camera tilt in degrees about X and Y, passed through clipAngle before each draw.
     */
    private int RotationX = 0, RotationY = 0;
    GradientMaker.GradientFill threeDDepthGradientFill = new GradientMaker.GradientFill();
    /**
     * Outer shadow blur radius; setShadow stores its ceiling in shadow_padding, the margin the
     * shadow bitmap gets on each side.
     */
    private float shadow_radius = 10;
    private int shadow_dx = 0;
    private int shadow_dy = 0;
    private int shadow_padding = 0;
    private Boolean shadow_enabled = false;
    private int shadow_inner_radius = 10;
    private int shadow_inner_dx = 0;
    private int shadow_inner_dy = 0;
    private Boolean shadow_inner_enabled = false;
    private int shadow_color = Color.BLACK;
    private int shadow_inner_color = Color.BLACK;
    /**
     * Emboss settings; embossFilter divides intensity and ambient by 100, multiplies hardness by
     * 0.06 and bevel by 0.25 times the render scale. EmbossLightAngle is also the light direction
     * for 3D lighting.
     */
    private boolean EmbossEnabled = false;
    private int EmbossLightAngle = 90;
    private int EmbossIntensity = 80;
    private int EmbossAmbient = 70;
    private int EmbossHardness = 20;
    private int EmbossBevel = 40;
    /**
     * Depth in dp, converted to pixels in onDraw; threeDQuality is layers per pixel of depth, so
     * higher values draw more, closer-spaced layers.
     */
    int threeDDepth = 25;
    int threeDQuality = 1;
    /**
     * When automatic, the depth layers are textured from the shape itself; otherwise EmbossImage
     * paints them with the color or gradient chosen by threeDDepthFillType.
     */
    boolean threeDDepthColorAutomatic = true;
    int threeDDepthFillType = FILL_TYPE_COLOR;
    /**
     * Strength of the black tint on the depth layers; onDraw maps it linearly so that 100 becomes
     * an overlay alpha of 220.
     */
    int threeDDepthDarken = 30;
    int threeDDepthColorFill = Color.BLUE;
    boolean threeDLightingEnabled = true;
    int threeDLightingIntensity = 80;
    int threeDLightingShadow = 10;
    int threeDLightingSpecularHardness = 80;
    int threeDViewType = threeD_TYPE_PERSPECTIVE;
    int threeDObliqueAngle = 45;
    boolean threeDStokeInclude = true;
    boolean threeDEnabled = false;
    /**
     * A hidden shape draws nothing and ignores touches unless it is selected; a locked shape
     * ignores every touch.
     */
    private boolean hidden = false;
    private boolean locked = false;
    /**
     * Colors that MakeTransparent fades out; init seeds white with tolerance 100, and
     * setRemoveColorOptionsPacked puts that entry back whenever parsing leaves the list empty.
     */
    private ArrayList<ColorTolerance> removeColorColors = new ArrayList<>();
    private boolean removeColorEnabled = false;
    private int removeColorBlur = 0;
    /**
     * Opacity in percent; applyAlphaToPaint turns it into paint alpha, and 100 leaves each paint's
     * alpha as already set.
     */
    private int shapeOpacity = 100;
    /**
     * Whether shapeOpacity also fades the outer shadow; the inner shadow and depth layers take the
     * opacity regardless of this flag.
     */
    private boolean shapeOpacityShadowInclude = false;
    /**
     * Pixel rectangle of currBitmap that the last cache build drew, derived from bitmapPortion
     * through absolutePortion.
     */
    Rect absoluteRegion;
    /**
     * Decoded source image; null together with need_redraw makes onDraw call loadResources.
     */
    Bitmap currBitmap;
    /**
     * A color to remove and its tolerance. tolerance is a distance radius that is squared before
     * comparison with colorDist2.
     */
    public static class ColorTolerance {
        public int color;
        public int tolerance;
        public ColorTolerance(int color, int tolerance) {
            this.color = color;
            this.tolerance = tolerance;
        }
        ColorTolerance copy() { return new ColorTolerance(color, tolerance); }
    }
    /**
     * Turns on the four-point warp, which onDraw applies as a canvas matrix at draw time rather
     * than baking it into the cached bitmaps.
     */
    private boolean perspectiveEnabled = false;
    /**
     * Set by freezeFullRedraw; while true, the invalidate, postInvalidate and requestLayout
     * overrides do nothing.
     */
    private boolean frozen;
    /**
     * Perspective corners as fractions of width and height, in the order top-left, top-right,
     * bottom-right, bottom-left; these defaults map the shape onto itself. saveToBundle stores
     * each as an int times floatPrecision.
     */
    public PointF perspectivePoint1 = new PointF(0,0);
    public PointF perspectivePoint2 = new PointF(1,0);
    public PointF perspectivePoint3 = new PointF(1,1);
    public PointF perspectivePoint4 = new PointF(0,1);
    /**
     * Rotation of the image inside the shape, in degrees; setCrop treats odd multiples of 90 as
     * swapping the image's width and height.
     */
    private int bitmapInRotation = 0;
    /**
     * Crop window of the source in percent of its size; (0, 0, 100, 100) is the whole image.
     */
    private RectF bitmapPortion = new RectF(0, 0, 100, 100);
    private boolean circularCrop = false;
    /**
     * Erase masks drawn over the cache; setBmpPathMasks stores null instead of an empty set, so
     * onDraw only needs to test for null.
     */
    private BmpPathMasks bmpMasks;
    /**
     * Bitmaps derived from bitmap_cache in one rebuild; each is refreshed only while its effect is
     * enabled, so an old one can remain after the effect is turned off, but it is then not drawn.
     */
    private Bitmap bitmap_cache = null, bitmap_shadow = null, bitmap_emboss = null, bitmap_stroke = null,
            bitmap_inner_shadow = null, bitmap_3d_cache = null;
    /**
     * Set by fullRedraw and most setters so the next onDraw rebuilds every cache; cleared once a
     * rebuild finishes.
     */
    private boolean need_redraw = true;
    /**
     * When false, touches ignore the handles and the handles are not drawn; rotateShape turns it
     * back on.
     */
    private boolean handleEnabled = true;
    String bmpMaskPath = "";
    /**
     * A 1 dp white frame line drawn over a 2 dp translucent black one, plus the handle paints;
     * init sets their colors and widths.
     */
    Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintSelectedBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintHandles = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintHandlesBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paintHandlesHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts selected; toggleSelect changes it and notifies the layers listener only on a real
     * change.
     */
    private boolean isSelected = true;
    public int width = 300;
    public double width_d = 300;
    /**
     * Reused canvas that each rebuild points at the newly created bitmap_cache.
     */
    Canvas tmpCanvas = new Canvas();
    OnSelectEventListener_shape SelectListener;
    /**
     * Resizor sits on the bottom-right corner and scales proportionally, Widthor at the middle of
     * the right edge changes width, Heightor at the middle of the bottom edge changes height;
     * onDraw refreshes their positions from the current size.
     */
    HandleBall Resizor, Widthor, Heightor;
    /**
     * Shape bounds in shape units, and the same bounds rotated by bitmapInRotation, recomputed in
     * each cache rebuild.
     */
    RectF boundsToDraw, bmpRegion;
    /**
     * Reused by applyCamera to hold each Camera's matrix.
     */
    private Matrix mMatrix;
    /**
     * Lower bounds, in pixels, applied on every size change.
     */
    private int min_width = 1, min_height = 1;
    int shapeType = SHAPE_TYPE_STICKER;
    public int getShapeHeight() { return height; }
    public int getShapeWidth() { return width; }
    Paint paint;
    public boolean isSelected() { return isSelected; }
    /**
     * Scale for saving perspective fractions as ints: 0.25 is saved as 250, keeping three decimal
     * places.
     */
    private float floatPrecision = 1000;
    /**
     * Only a change of state notifies the listener and triggers layout and a redraw, so repeated
     * calls with the same value do nothing.
     */
    public void toggleSelect(boolean selected_now) {
        boolean is_changed = isSelected != selected_now;
        isSelected = selected_now;
        if(is_changed) {
            if(layersListener != null)
                layersListener.selectionChanged(selected_now);
            requestLayout();
            invalidate();
        }
    }
    public void setLayersListener(OnShapeNotifyLayers layersListener) {
        this.layersListener = layersListener;
    }
    /**
     * The width handle sits at the middle of the right edge, so it is only hit-tested and drawn
     * when the height is at least three big radii; with a 20 px radius the height must reach 60
     * px.
     */
    boolean enoughRoomWidthor() {
        return (height >= bigBallRadiusPx * 3);
    }

    /**
     * Getters for the 3D settings; saveToBundle writes them out and applyBundle uses them as
     * defaults for missing keys.
     */
    public int getThreeDDepth() {
        return threeDDepth;
    }

    public boolean isThreeDDepthColorAutomatic() {
        return threeDDepthColorAutomatic;
    }

    public int getThreeDDepthColorFill() {
        return threeDDepthColorFill;
    }

    public int getThreeDDepthDarken() {
        return threeDDepthDarken;
    }

    public int getThreeDDepthFillType() {
        return threeDDepthFillType;
    }

    public boolean isThreeDEnabled() {
        return threeDEnabled;
    }
    public boolean isThreeDLightingEnabled() {
        return threeDLightingEnabled;
    }

    public int getThreeDLightingSpecularHardness() {
        return threeDLightingSpecularHardness;
    }

    public int getThreeDLightingIntensity() {
        return threeDLightingIntensity;
    }

    public int getThreeDLightingShadow() {
        return threeDLightingShadow;
    }

    public int getThreeDQuality() {
        return threeDQuality;
    }

    public boolean isThreeDStokeInclude() {
        return threeDStokeInclude;
    }

    public int getThreeDObliqueAngle() {
        return threeDObliqueAngle;
    }
    /**
     * Angle of the oblique depth direction in degrees; onDraw turns it into a vector of length
     * threeDMaxDepth, with 0 pointing right and 90 pointing up.
     */
    public void set3dObliqueAngle(int obliqueAngle) {
        threeDObliqueAngle = obliqueAngle;
        fullRedraw();
    }

    public int getThreeDViewType() {
        return threeDViewType;
    }
    public GradientMaker.GradientFill getThreeDDepthGradientFill() { return threeDDepthGradientFill; }

    /**
     * freezeFullRedraw blocks invalidation and layout; fullRedraw still sets need_redraw while
     * frozen, so every change made in between is drawn once UnFreezeFullRedraw requests layout and
     * a redraw.
     */
    public void freezeFullRedraw() { frozen = true; }
    public void UnFreezeFullRedraw() { frozen = false; requestLayout(); fullRedraw(); }
    public void set3dViewType(int viewType) {
        this.threeDViewType = viewType;
        fullRedraw();
    }
    public void set3dEnabled(boolean enabled) {
        this.threeDEnabled = enabled;
        fullRedraw();
    }
    /**
     * lightingAngle is written to EmbossLightAngle, so 3D lighting and emboss always share one
     * light direction.
     */
    public void set3dLighting(boolean threeDLightingEnabled, int lightingAngle, int threeDLightingIntensity, int threedLightingShadow,
                              int threeDLightingSpecularHardness) {
        this.threeDLightingEnabled = threeDLightingEnabled;
        this.EmbossLightAngle = lightingAngle;
        this.threeDLightingIntensity = threeDLightingIntensity;
        this.threeDLightingShadow = threedLightingShadow;
        this.threeDLightingSpecularHardness = threeDLightingSpecularHardness;
        fullRedraw();
    }
    /**
     * Keeps the passed gradient object itself, not a copy.
     */
    public void set3dDepthColor(int threeDDepthFillType, int threeDDepthColorFill, GradientMaker.GradientFill threeDDepthGradientFill, boolean threeDDepthColorAutomatic) {
        this.threeDDepthFillType = threeDDepthFillType;
        this.threeDDepthColorFill = threeDDepthColorFill;
        this.threeDDepthGradientFill = threeDDepthGradientFill;
        this.threeDDepthColorAutomatic = threeDDepthColorAutomatic;
        fullRedraw();
    }
    /**
     * All four values take effect at the next cache rebuild, which fullRedraw schedules.
     */
    public void set3dDepth(int threeDDepth, int threeDDepthDarken, int threeDQuality, boolean threeDStokeInclude) {
        this.threeDDepth = threeDDepth;
        this.threeDDepthDarken = threeDDepthDarken;
        this.threeDQuality = threeDQuality;
        this.threeDStokeInclude = threeDStokeInclude;
        fullRedraw();
    }

    /**
     * With outputCopy false the live list comes back and edits to it change this shape at its next
     * rebuild; with true every entry is copied so the caller's edits stay separate.
     */
    public ArrayList<ColorTolerance> getRemoveColorsTolerances(boolean outputCopy) {
        if(!outputCopy) return removeColorColors;
        ArrayList<ColorTolerance> copies = new ArrayList<>(removeColorColors.size());
        for(ColorTolerance entry : removeColorColors) copies.add(entry.copy());
        return copies;
    }
    /**
     * Adopts the caller's list as the live list, so later edits to that list reach MakeTransparent
     * on the next rebuild.
     */
    public void setRemoveColorOptions(boolean removeColorEnabled, int removeColorBlur, ArrayList<ColorTolerance> colorToleranceArr) {
        this.removeColorEnabled = removeColorEnabled;
        this.removeColorBlur = removeColorBlur;
        this.removeColorColors = colorToleranceArr;
        fullRedraw();
    }
    /**
     * Parses a flat list of decimal strings: ["100", "50", "200", "20"] yields two entries. A
     * trailing odd element is ignored because the loop needs its pair index in range, and a pair
     * that fails to parse is skipped after its stack trace is printed. A null list leaves the list
     * empty before the default below.
     */
    public void setRemoveColorOptionsPacked(boolean removeColorEnabled, int removeColorBlur, ArrayList<String> colorTolerance) {
        this.removeColorEnabled = removeColorEnabled;
        this.removeColorBlur = removeColorBlur;
        removeColorColors.clear();
        int i = 0;
        int j = 1;
        // entries are stored as color/tolerance pairs
        while (colorTolerance != null && j < colorTolerance.size()) {
            try {
                removeColorColors.add(new ColorTolerance(Integer.parseInt(colorTolerance.get(i)), Integer.parseInt(colorTolerance.get(j))));
            } catch(Exception e) { e.printStackTrace(); }
            i += 2; j += 2;
        }
        // An empty result falls back to removing white with tolerance 100, the same default init
        // sets.
        if(this.removeColorColors.isEmpty()) removeColorColors.add(new ColorTolerance(Color.WHITE, 100));
        fullRedraw();
    }
    public boolean isRemoveColorEnabled() { return removeColorEnabled; }
    public void setRemoveColorEnabled(boolean removeColorEnabled) { this.removeColorEnabled = removeColorEnabled; fullRedraw(); }
    public int getRemoveColorBlur() {
        return removeColorBlur;
    }
    /**
     * Blur only alters the cache while removal is on, so a redraw is scheduled only then.
     */
    public void setRemoveColorBlur(int removeColorBlur) {
        this.removeColorBlur = removeColorBlur;
        if(removeColorEnabled) fullRedraw();
    }
    /**
     * Copies the coordinates, so the caller's points stay independent; invalidate is enough
     * because the warp is applied at draw time, not baked into the caches.
     */
    public void setPerspectivePoints(PointF p1, PointF p2, PointF p3, PointF p4) {
        this.perspectivePoint1.set(p1.x,p1.y);
        this.perspectivePoint2.set(p2.x,p2.y);
        this.perspectivePoint3.set(p3.x,p3.y);
        this.perspectivePoint4.set(p4.x,p4.y);
        invalidate();
    }
    public void restorePerspectivePoints() {
        this.perspectivePoint1.set(0,0);
        this.perspectivePoint2.set(1,0);
        this.perspectivePoint3.set(1,1);
        this.perspectivePoint4.set(0,1);
        invalidate();
    }
    public int getShapeOpacity() { return shapeOpacity; }
    public void setShapeOpacity(int shapeOpacity) {
        this.shapeOpacity = shapeOpacity;
        invalidate();
    }
    public boolean isShapeOpacityShadowInclude() { return shapeOpacityShadowInclude; }
    public void setShapeOpacityShadowInclude(boolean shapeOpacityShadowInclude) {
        this.shapeOpacityShadowInclude = shapeOpacityShadowInclude;
        invalidate();
    }
    /**
     * Replaces paint alpha with opacity scaled to 0..255: 50 gives 127 (0.5 times 255, truncated).
     * At 100 the paint keeps the alpha set before, such as a shadow or stroke color's alpha; below
     * 100 that alpha is overwritten, not multiplied.
     */
    private void applyAlphaToPaint(Paint canvasPaint) {
        if(shapeOpacity != 100) {
            int newAlpha = (int) (((float) shapeOpacity / 100.0f) * 255);
            canvasPaint.setAlpha(newAlpha);
        }
    }
    public boolean isPerspectiveEnabled() {
        return perspectiveEnabled;
    }
    public void setPerspectiveEnabled(boolean perspectiveEnabled) {
        this.perspectiveEnabled = perspectiveEnabled; invalidate();
    }
    /**
     * Reads from the cache, which is scaled by renderScaleF in render mode; coordinates are
     * clamped only against the right and bottom edges. Returns 0 when there is no usable cache.
     */
    public int getColorAt(int x, int y) {
        if(validImage(bitmap_cache)) return bitmap_cache.getPixel(Math.min(x, bitmap_cache.getWidth() - 1), Math.min(y, bitmap_cache.getHeight() - 1));
        return 0;
    }
    public boolean getStrokeEnabled() {
        return strokeEnabled;
    }
    public int getStrokeColor() {
        return strokeColor;
    }
    public int getStrokeRadius() {
        return strokeRadius;
    }
    /**
     * Arguments are the enabled flag, the radius in pixels and the color; updateStroke widens the
     * stroke bitmap by the radius on each side.
     */
    public void setStroke(boolean e, int r, int c) {
        this.strokeEnabled = e;
        this.strokeRadius = r;
        this.strokeColor = c;
        fullRedraw();
    }
    /**
     * Center of one resize handle in view coordinates plus its type, which picks the radius.
     */
    public class HandleBall {
        Context mContext;
        Point point;
        private int ballType;
        public HandleBall(Context context, Point p, int ballType) {
            this.mContext = context;
            this.point = p;
            this.ballType = ballType;
        }
        public int getRadius() { return (this.ballType == BALL_TYPE_SMALL ? smallBallRadiusPx : bigBallRadiusPx); }
        public int getX() { return this.point.x; }
        public int getY() { return this.point.y; }
        public void setX(int x) {
            this.point.x = x;
        }
        public void setY(int y) {
            this.point.y = y;
        }
    }
    /**
     * Which handle or body drag is active; -1 between gestures. onDraw and drawHandles read it as
     * well.
     */
    private int dragID = -1;
    /**
     * Shrinks the big handle for tiny shapes: when the larger side is at most two big radii, the
     * radius becomes 30% of that side. With a 20 px big radius, a 30x25 shape gets a radius of 9,
     * while a 100x50 shape keeps 20. Used both to draw the resize handle and to hit-test all three
     * handles.
     */
    int getBiggerRadius() {
        return ((Math.max(width, height) <= bigBallRadiusPx * 2) ? (int)( 0.3f * Math.max(width, height)) : bigBallRadiusPx);
    }
    /**
     * Puts handle centers on the shape's edges, halving with integer division; case 0, and any
     * value not listed, moves all three. onDraw always passes 0.
     */
    private void updateHandlePos(int selectedHandle) {
        switch(selectedHandle) {
            default:
            case 0: {
                Resizor.setX(width);
                Resizor.setY(height);
                Widthor.setX(width);
                Widthor.setY(height / 2);
                Heightor.setX(width / 2);
                Heightor.setY(height);
                break;
            }
            case 1: {
                Widthor.setX(width);
                Widthor.setY(height / 2);
                break;
            }
            case 3: {
                Heightor.setX(width / 2);
                Heightor.setY(height);
                break;
            }
            case 2: {
                Resizor.setX(width);
                Resizor.setY(height);
                break;
            }
        }
    }
    /**
     * Ignores the parent's constraints and adds one big radius to each axis, so the resize handle,
     * centered on the bottom-right corner, fits inside the view. The pivot is the shape's center,
     * not the padded view's, so rotation turns the image about its own middle.
     */
    @Override
    protected void onMeasure(int widthMeasuredSpec, int heightMeasuredSpec) {
        setMeasuredDimension(width + bigBallRadiusPx, height + bigBallRadiusPx);
        setPivotX(((float)width_d) / 2);
        setPivotY(((float) height_d) / 2);
    }
    /**
     * Counterpart of enoughRoomWidthor for the handle at the middle of the bottom edge, tested
     * against the width.
     */
    boolean enoughRoomHeightor() {
        return (width >= bigBallRadiusPx * 3);
    }
    /**
     * Helpers for the oblique depth step: the full offset divided by the layer count, then
     * negated.
     */
    PointF divideVector(PointF vectorP, int divideBy) { return new PointF(vectorP.x / divideBy, vectorP.y / divideBy); }
    PointF invertVector(PointF vectorP) { return new PointF(vectorP.x * -1, vectorP.y * -1); }
    /**
     * Drops every cached bitmap including currBitmap, so the next draw reloads the source at a
     * size suited to the new scale and rebuilds all effects.
     */
    public void setRenderMode(boolean renderMode, float o_scale) {
        this.renderMode = renderMode;
        this.renderScaleF = o_scale;
        unloadBitmaps();
        need_redraw = true;
    }
    /**
     * Asks the listener to select this shape, but only when it is not selected yet.
     */
    public void selectMe() {
        if(SelectListener != null && !isSelected) SelectListener.onEvent_SelectShape(assigned_id_shape);
    }
    /**
     * Gesture flow: ACTION_DOWN picks the handle or body under the finger and records the starting
     * geometry, ACTION_MOVE resizes or moves according to dragID, and ACTION_UP or ACTION_CANCEL
     * reports the change and resets dragID. Returning false on down lets the touch reach views
     * below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(locked) return false;
        if(isHidden() && !isSelected) return false;
        // Raw screen coordinates drive the body drag, because the view itself moves under the
        // finger and event.getX would shift with it; the handle drags use view-relative
        // coordinates instead.
        float eventRawX = event.getRawX();
        float eventRawY = event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Resets the drag step and anchors the previous finger position at the touch
                // start.
                this.dX = 0; this.dY = 0; this.previousX = eventRawX; this.previousY = eventRawY;
                PointF t_p = new PointF(event.getX(), event.getY());
                PointF t_resizor_p = new PointF(Resizor.getX(), Resizor.getY());
                PointF t_widthor_p = new PointF(Widthor.getX(), Widthor.getY());
                PointF t_heightor_p = new PointF(Heightor.getX(), Heightor.getY());
                int inside_resizor;
                boolean in_widthor = false, in_heightor = false;
                boolean at_none;
                // Handles are tested in the order resize, width, height, so where they overlap the
                // resize handle wins; all three use the radius from getBiggerRadius.
                inside_resizor = (dist(t_p, t_resizor_p) <= getBiggerRadius()) ? 1 : 0;
                if (inside_resizor == 0) {
                    in_widthor = (enoughRoomWidthor() && (dist(t_p, t_widthor_p) <= getBiggerRadius()));
                    if (in_widthor == false) in_heightor = (enoughRoomHeightor() && (dist(t_p, t_heightor_p) <= getBiggerRadius()));
                }
                // With handles disabled, every touch counts either as a body touch or as a miss.
                if(!handleEnabled) { inside_resizor = 0; in_widthor = false; in_heightor = false; }
                // True when the touch hit no handle and lies inside the shape area; the extra
                // handle margin to the right and bottom does not count.
                at_none = (in_heightor == false && inside_resizor == 0 && in_widthor == false && t_p.x < width && t_p.y < height);
                if (inside_resizor != 0) {
                    dragID = DRAGGING_HANDLE_RESIZOR;
                }
                else if (in_widthor) {
                    dragID = DRAGGING_HANDLE_WIDTHOR;
                }
                else if (in_heightor) {
                    dragID = DRAGGING_HANDLE_HEIGHTOR;
                }
                else {
                    // A touch in the handle margin that hits no handle is declined, so it reaches
                    // views below; shapes shorter than two big radii accept it as a body drag
                    // instead.
                    if(at_none == false && height >= bigBallRadiusPx * 2) return false;
                    dragID = DRAGGING_WHOLE;
                }
                // Move to select
                if (SelectListener != null && !isSelected) SelectListener.onEvent_SelectShape(assigned_id_shape);
                invalidate();
                // Records the geometry at gesture start for the event sent on release.
                oldPosX = getX(); oldPosY = getY(); oldWidth = (float) width_d; oldHeight = (float) height_d;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a real change in position or size is reported; the listener receives the
                // values from the start of the gesture, and isWholeDrag tells a move apart from a
                // resize.
                float newX = getX(); float newY = getY(); float newWidth = (float) width_d; float newHeight = (float) height_d;
                if ((newX != oldPosX || newY != oldPosY || oldHeight != newHeight || oldWidth != newWidth) && SelectListener != null)
                    SelectListener.onEvent_MoveResizeShape(oldPosX, oldPosY, oldWidth, oldHeight, dragID == DRAGGING_WHOLE, reference);
                // Back to no drag, so the next onDraw rebuilds the caches at the final size if a
                // resize left need_redraw set.
                dragID = -1;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                switch (dragID) {
                    // Keeps the aspect ratio by following the smaller of the two axis factors: old
                    // 200x100 (ratio 2) with the finger at (300, 120) gives ratio 2.5 > 2, so the
                    // factor is 120 / 100 = 1.2 and the size becomes 240x120.
                    case DRAGGING_HANDLE_RESIZOR:
                        double oldWidth = width_d, oldHeight = height_d;
                        double newWidth = Math.max(min_width, event.getX()), newHeight = Math.max(min_height, event.getY());
                        double ratio = newWidth / newHeight;
                        double old_ratio = oldWidth / oldHeight;
                        double factor;
                        if(ratio > old_ratio) {
                            // match height
                            factor = newHeight / oldHeight;
                        } else {
                            // match width
                            factor = newWidth / oldWidth;
                        }
                        // match old dims with factor
                        width_d = Math.max(oldWidth * factor, min_width);
                        height_d = Math.max(oldHeight * factor, min_height);
                        width = (int) width_d;
                        height = (int) height_d;
                        // Shifts the view by the size change times |angle| / 180 (signum(angle)
                        // times angle / 180): no shift at 0 degrees, half the change at 90 or -90,
                        // the full change at 180. Shrinking by 40 px at 90 degrees moves x by +20.
                        double off_x = (getX()) + (Math.signum(angle) * (angle / 180.0f)) * (oldWidth - width_d);
                        setX((float)(off_x));
                        double off_y = (getY()) + (Math.signum(angle) * (angle / 180.0f)) * (oldHeight - height_d);
                        setY((float)(off_y));
                        // requestLayout remeasures the view to the new size plus margin and moves
                        // the pivot; fullRedraw only marks the caches stale, because onDraw does
                        // not rebuild them until dragID returns to -1.
                        requestLayout();
                        fullRedraw();
                        break;
                    case DRAGGING_HANDLE_HEIGHTOR:
                        // change height
                        oldHeight = height_d;
                        // Height follows the finger's y in view coordinates, floored at
                        // min_height; only y is shifted for the rotation.
                        height_d = Math.max(min_height, event.getY());
                        height = (int) height_d;
                        off_y = (getY()) + (Math.signum(angle) * (angle / 180.0f)) * (oldHeight - height_d);
                        setY((float)(off_y));
                        requestLayout();
                        fullRedraw();
                        break;
                    case DRAGGING_WHOLE:
                        // Finger movement is divided by the canvas zoom: at zoom 2, a 40 px finger
                        // move shifts the view by 20.
                        this.dX = (float) ((eventRawX - this.previousX) / getZoomFactor());
                        this.dY = (float) ((eventRawY - this.previousY) / getZoomFactor());
                        this.previousX = eventRawX;
                        this.previousY = eventRawY;
                        setX(getX() + this.dX);
                        setY(getY() + this.dY);
                        break;
                    // Width follows the finger's x in view coordinates, floored at min_width; this
                    // branch also handles any dragID without its own case.
                    case DRAGGING_HANDLE_WIDTHOR:
                    default:
                        // change width
                        oldWidth = width_d;
                        width_d = Math.max(min_width, event.getX());
                        width = (int) width_d;
                        off_x = (getX()) + (Math.signum(angle) * (angle / 180.0f)) * (oldWidth - width_d);
                        setX((float)(off_x));
                        requestLayout();
                        fullRedraw();
                        break;
                }
                return true;
            default:
                return true;
        }
    }
    /**
     * Marks every cache stale and asks for a draw; while frozen only the flag is set.
     */
    public void fullRedraw() {
        this.need_redraw = true;
        invalidate();
    }
    float dist(PointF a, PointF b) { return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)); }
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }
    public boolean isHidden() { return hidden;  }
    public boolean isLocked() { return locked;  }
    public ImageSource getImageSource() { return imgSource.copy(); }

    /**
     * Shared by both constructors: seeds the default removal color and styles the selection and
     * handle paints.
     */
    private void init() {
        removeColorColors.add(new ColorTolerance(Color.WHITE, 100));
        paintSelected.setColor(Color.WHITE);
        paintSelected.setStyle(Paint.Style.STROKE);
        paintSelected.setStrokeWidth(commonFuncs.dpToPx(1));
        paintSelectedBorder.setColor(Color.argb(70, 0, 0, 0));
        paintSelectedBorder.setStyle(Paint.Style.STROKE);
        paintSelectedBorder.setStrokeWidth(commonFuncs.dpToPx(2));
        paintHandles.setColor(Color.WHITE);
        paintHandlesBorder.setColor(Color.argb(60, 0, 0, 0));
        paintHandlesBorder.setStyle(Paint.Style.FILL_AND_STROKE);
        paintHandlesBorder.setStrokeWidth(commonFuncs.dpToPx(1));
        paintHandlesHighlight.setColor(Color.parseColor("#008577"));
    }
    /**
     * A zero new_width or new_height keeps the 300 px default for that axis; sizes are ceiled into
     * the int fields, so 150.2 becomes 151. Handles start at the origin and onDraw positions them.
     */
    public ShapeComponent(Context context, int shapeType, ImageSource imageSource, float new_width,
                          float new_height, String reference) {
        super(context);
        init();
        this.reference = reference;
        this.shapeType = shapeType;
        this.imgSource = imageSource;
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Point resizorPos = new Point(0, 0);
        Point widthorPos = new Point(0, 0);
        Point heightorPos = new Point(0, 0);
        Resizor = new HandleBall(getContext(), resizorPos, BALL_TYPE_BIG_SCALE);
        Widthor = new HandleBall(getContext(), widthorPos, BALL_TYPE_SMALL);
        Heightor = new HandleBall(getContext(), heightorPos, BALL_TYPE_SMALL);
        mMatrix = new Matrix();
        width_d = (new_width == 0 ? width : new_width);
        height_d = (new_height == 0 ? height : new_height);
        width = (int) Math.max(Math.ceil(width_d), min_width);
        height = (int) Math.max(Math.ceil(height_d), min_height);
        currBitmap = null;
    }
    /**
     * An empty mask set is stored as null.
     */
    public void setBmpPathMasks(BmpPathMasks bmpPathMasks) {
        this.bmpMasks = (bmpPathMasks == null || bmpPathMasks.isEmpty() ? null : bmpPathMasks);
        this.fullRedraw();
    }
    public BmpPathMasks getBmpPathMasks() { return this.bmpMasks != null ? this.bmpMasks.copy() : null; }
    /**
     * Builds a shape from a saved Bundle; with refresh, or when no reference was saved, the given
     * reference is used. Every other setting comes from applyBundle.
     */
    public ShapeComponent(Context context, Bundle shape_props, boolean refresh, String reference) {
        super(context);
        init();
        if(refresh || shape_props.getString("shapeReference") == null) {
            this.reference = reference;
        } else {
            this.reference = shape_props.getString("shapeReference");
        }
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Point resizorPos = new Point(0, 0);
        Point widthorPos = new Point(0, 0);
        Point heightorPos = new Point(0, 0);
        Resizor = new HandleBall(getContext(), resizorPos, BALL_TYPE_BIG_SCALE);
        Widthor = new HandleBall(getContext(), widthorPos, BALL_TYPE_SMALL);
        Heightor = new HandleBall(getContext(), heightorPos, BALL_TYPE_SMALL);
        mMatrix = new Matrix();
        applyBundle(shape_props, refresh);
    }
    public void setTouchEventListener(OnSelectEventListener_shape touchEventListener) {
        this.SelectListener = touchEventListener;
    }
    /**
     * Stores the angle modulo 360; Java's % keeps the sign, so -370 becomes -10. While rotations
     * are temporarily disabled the view is shown unrotated but the angle is kept, and
     * restoreRotations reapplies it.
     */
    public void rotateShape(float value) {
        this.angle = value % 360;
        float viewRotation = tempDisableRots ? 0 : this.angle;
        this.handleEnabled = true;
        setRotation(viewRotation);
    }
    /**
     * Zoom of the poster canvas, read from MainActivity.helperClass; body drags divide finger
     * movement by it.
     */
    public float getZoomFactor() { return MainActivity.helperClass.getZoomFactor(); }
    /**
     * Replaces the image and resets crop window, in-image rotation, circular crop and erase masks;
     * clearing currBitmap makes the next draw reload. With resizeAbsolute the given size is used,
     * floored at the minimums.
     */
    public void editSrc(int shapeType, ImageSource data_or_path, boolean resizeAbsolute, int width, int height) {
        this.shapeType = shapeType;
        this.imgSource = data_or_path;
        this.bitmapPortion = new RectF(0, 0, 100, 100);
        this.angle = 0;
        this.circularCrop = false;
        currBitmap = null;
        bmpMasks = null;
        if(resizeAbsolute) {
            this.width_d = Math.max(width, min_width);
            this.height_d = Math.max(height, min_height);
            this.width = (int) Math.max(Math.ceil(width_d), min_width);
            this.height = (int) Math.max(Math.ceil(height_d), min_height);
            requestLayout();
        }
        this.fullRedraw();
    }
    /**
     * When true, the view rotation and the 3D camera tilt are both drawn as 0.
     */
    boolean tempDisableRots;
    public void tempDisableRotations() {
        this.tempDisableRots = true;
        rotateShape(this.angle);
        this.invalidate();
    }
    public void restoreRotations() {
        this.tempDisableRots = false;
        rotateShape(this.angle);
        this.invalidate();
    }
    public boolean isTempDisableRots() { return tempDisableRots; }
    float dX, dY, oldPosX, oldPosY, oldWidth, oldHeight, previousX, previousY;
    public int getColorOverlayColor() { return colorOverlayColor; }
    /**
     * Applied at draw time through the paint, so invalidate is enough.
     */
    public void setColorOverlay(boolean enabled, int color) {
        colorOverlayEnabled = enabled;
        colorOverlayColor = color;
        invalidate();
    }
    public boolean isColorOverlayEnabled() {
        return colorOverlayEnabled;
    }
    /**
     * Debug text of a bundle, such as Bundle{ a => 1; }Bundle; null for a null bundle.
     */
    public static String bundle2string(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }
    public int getShadowColor() {
        return shadow_color;
    }
    public boolean getShadowEnabled() {
        return shadow_enabled;
    }
    public int getShadow_dy() {
        return shadow_dy;
    }
    public int getShadow_radius() {
        return (int) shadow_radius;
    }
    public int getShadow_dx() {
        return shadow_dx;
    }
    /**
     * Turning the shadow off keeps the previous radius, color and offsets; turning it on replaces
     * them all. shadow_padding is the ceiling of the radius: 7.2 gives 8.
     */
    public void setShadow(boolean enable, float blurRadius, int shadow_dx, int shadow_dy, int color) {
        shadow_enabled = enable;
        if(shadow_enabled) {
            shadow_radius = blurRadius;
            shadow_color = color;
            this.shadow_dx = shadow_dx;
            this.shadow_dy = shadow_dy;
            shadow_padding = (int) Math.ceil(blurRadius);
        }
        fullRedraw();
    }
    public int getInnerShadowColor() {
        return shadow_inner_color; }
    public boolean getInnerShadowEnabled() { return shadow_inner_enabled; }
    public int getInnerShadow_dy() {
        return shadow_inner_dy; }
    public int getInnerShadow_radius() { return (int) shadow_inner_radius; }
    public int getInnerShadow_dx() { return shadow_inner_dx; }
    /**
     * As in setShadow, the other values are stored only when enabling.
     */
    public void setInnerShadow(boolean enable, int blurRadius, int shadow_dx, int shadow_dy, int color) {
        shadow_inner_enabled = enable;
        if(shadow_inner_enabled) {
            shadow_inner_radius = blurRadius;
            shadow_inner_color = color;
            shadow_inner_dx = shadow_dx;
            shadow_inner_dy = shadow_dy;
        }
        fullRedraw();
    }
    public Bitmap getCurrBitmap() { return currBitmap; }
    /**
     * Truncates: 10 dp at density 1.5 gives 15 px, while 3 dp gives 4 (4.5 truncated).
     */
    int dpToPixels(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    /**
     * A rectangle traced clockwise plus an inscribed oval traced counter-clockwise. Under the
     * default winding fill the oval's interior has winding 0 and the corners winding 1, so filling
     * this path with a clearing paint erases only the corners. The oval's bounds are rounded
     * inward to whole pixels.
     */
    Path getOvalPath(RectF rect) {
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        path.addOval(new RectF((int) Math.ceil(rect.left),
                (int) Math.ceil(rect.top),
                (int) Math.floor(rect.right),
                (int) Math.floor(rect.bottom)),
                Path.Direction.CCW);
        return path;
    }
    /**
     * Percent rectangle to pixels, truncating: (10, 20, 60, 100) on a 400x300 image gives (40, 60,
     * 240, 300).
     */
    Rect absolutePortion(RectF inputPercentage, int width, int height) {
        return new Rect((int)(inputPercentage.left / 100 * width),(int)(inputPercentage.top / 100 * height),
                (int)(inputPercentage.right / 100 * width),(int)(inputPercentage.bottom / 100 * height));
    }
    /**
     * Axis-aligned bounds of the rectangle rotated about its center: a 200x100 rect at 90 degrees
     * gives a 100x200 rect with the same center.
     */
    RectF rotateRect(RectF rect, int angle) {
        RectF rectF = new RectF(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, rect.centerX(), rect.centerY());
        matrix.mapRect(rectF);
        return rectF;
    }
    /**
     * Drops the references to all cached bitmaps and the source, so the next draw reloads and
     * rebuilds everything.
     */
    void unloadBitmaps() {
        bitmap_cache = null; bitmap_shadow = null; bitmap_inner_shadow = null; bitmap_emboss = null; bitmap_stroke = null; bitmap_3d_cache  = null;
        currBitmap = null; need_redraw = true;
    }
    /**
     * Oblique 3D ignores tilt, perspective 3D clamps it to 80 degrees either way, and without 3D
     * the tilt passes through unchanged; temporary disabling overrides all of these.
     */
    private int clipAngle(int degrees) {
        if(tempDisableRots) return 0;
        if(threeDEnabled == false) return degrees;
        switch(threeDViewType) {
            case(threeD_TYPE_OBLIQUE): {
                return 0;
            }
            case(threeD_TYPE_PERSPECTIVE): {
                if(degrees > 80) return 80;
                if(degrees < -80) return -80;
                return degrees;
            }
            default: return degrees;
        }
    }
    /**
     * Draw order: optional perspective matrix, front Camera, cache rebuild if stale, outer shadow,
     * depth layers, stroke, main bitmap, inner shadow, and finally, outside both transforms, the
     * selection frame and handles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Depth in pixels, at least 1; it is the z offset of the back Camera, the length of the
        // oblique vector and the basis of the layer count.
        int threeDMaxDepth = Math.max(1, dpToPixels(threeDDepth));
        canvas.save();
        // Maps the shape's corners to the perspective points scaled by the size; with the default
        // points the matrix is the identity.
        if(perspectiveEnabled) {
            Matrix matrix = new Matrix();
            float[] mSrc = new float[8];
            mSrc[0] = 0;
            mSrc[1] = 0;
            mSrc[2] = width;
            mSrc[3] = 0;
            mSrc[4] = width;
            mSrc[5] = height;
            mSrc[6] = 0;
            mSrc[7] = height;

            float[] mEndPoints = {perspectivePoint1.x * width, perspectivePoint1.y * height,
                    perspectivePoint2.x * width, perspectivePoint2.y * height,
                    perspectivePoint3.x * width, perspectivePoint3.y * height,
                    perspectivePoint4.x * width, perspectivePoint4.y * height};

            matrix.setPolyToPoly(mSrc, 0, mEndPoints, 0, 4);
            canvas.concat(matrix);
        }
        // camera3D tilts the front face; camera3D2 has the same tilt but sits threeDMaxDepth
        // further along z, giving the back face used for the shadow and as the start of the depth
        // layers.
        Camera camera3D = new Camera();
        camera3D.rotateY(clipAngle(RotationY));
        camera3D.rotateX(clipAngle(RotationX));
        Camera camera3D2 = new Camera();
        camera3D2.rotateY(clipAngle(RotationY));
        camera3D2.rotateX(clipAngle(RotationX));
        camera3D2.translate(0, 0, threeDMaxDepth);
        // Two saved levels: the outer one holds the perspective matrix and this inner one the
        // Camera. The shadow and depth passes restore and re-save the inner level to swap cameras,
        // so saves and restores must stay paired; the two restores near the end close both.
        canvas.save();
        applyCamera(canvas, camera3D);
        paint.setAntiAlias(ANTI_ALIAS);
        paint.setFilterBitmap(BITMAP_FILTER);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#000000"));
        // Loads the source only when a rebuild is due and nothing is loaded yet.
        if(need_redraw && currBitmap == null) loadResources();
        if(validImage(currBitmap) == true) {
            // Caches are rebuilt only outside drags; during a drag the old cache is stretched to
            // the current size, and the rebuild happens on the first draw after release.
            if(need_redraw && dragID == -1) {
                // Cache size is the shape size times the render scale, truncated: 200x100 at scale
                // 3 gives 600x300.
                bitmap_cache = Bitmap.createBitmap((int) (width * getRenderScaleF()), (int) (height * getRenderScaleF()),
                        Bitmap.Config.ARGB_8888);
                tmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                tmpCanvas.setBitmap(bitmap_cache);
                tmpCanvas.save();
                // Scaling lets the drawing below work in shape units while filling the larger
                // render-mode cache.
                tmpCanvas.scale(getRenderScaleF(), getRenderScaleF());
                paint.setFilterBitmap(BITMAP_FILTER);
                paint.setDither(true);
                boundsToDraw = new RectF(0, 0, (float) width_d, (float) height_d);
                // The image goes into bounds rotated by bitmapInRotation while the canvas is
                // turned by the same angle, so the rotated image fills the shape: a 200x100 shape
                // at 90 degrees draws into a 100x200 region that the rotation lays back over
                // 200x100.
                bmpRegion = rotateRect(boundsToDraw, bitmapInRotation);
                absoluteRegion = absolutePortion(bitmapPortion, currBitmap.getWidth(), currBitmap.getHeight());
                tmpCanvas.rotate(bitmapInRotation, boundsToDraw.centerX(), boundsToDraw.centerY());
                tmpCanvas.drawBitmap(currBitmap, absoluteRegion, bmpRegion, paint);
                Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // Circular crop clears everything outside the oval inscribed in the rotated
                // bounds, after the image has been drawn.
                if(circularCrop) {
                    RectF rotatedBounds = rotateRect(boundsToDraw, bitmapInRotation);
                    Path bubblePath = getOvalPath(rotatedBounds);
                    tmpCanvas.drawPath(bubblePath, clearPaint);
                }
                // Mask coordinates span the whole image region, so they are scaled and shifted
                // onto the crop window: cropping the right half (left 50, width 50) gives sX = 2
                // and puts a mask point at half the region's width on the left edge.
                if(bmpMasks != null) {
                    tmpCanvas.save();
                    tmpCanvas.translate(bmpRegion.left, bmpRegion.top);
                    float sX = 100 / this.bitmapPortion.width(), sY = 100 / this.bitmapPortion.height();
                    tmpCanvas.scale(sX, sY);
                    tmpCanvas.translate(-1 * (this.bitmapPortion.left / 100) * bmpRegion.width(), -1 * (this.bitmapPortion.top / 100) * bmpRegion.height());
                    Paint p_persp = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p_persp.setStyle(Paint.Style.STROKE);
                    ImageEraseView.drawMasks(tmpCanvas, p_persp, this.bmpMasks, bmpRegion);
                    tmpCanvas.restore();
                }
                // Pops the scale and rotation saved before the image was drawn, so the reused
                // tmpCanvas starts untransformed next time; an IllegalStateException from the pop
                // is ignored.
                try {
                    tmpCanvas.restore();
                } catch(IllegalStateException ex) { }
                // In render mode the decoded source is released once it is in the cache; a later
                // rebuild decodes it again.
                if(this.renderMode) currBitmap = null;
                // Color removal runs on the cache, so every later effect sees the cleared areas;
                // the blur radius is multiplied by the render scale.
                if(this.removeColorEnabled) {
                    MakeTransparent(bitmap_cache);
                    if(this.removeColorBlur != 0) {
                        bitmap_cache = blurMask(bitmap_cache, (int) (this.removeColorBlur * getRenderScaleF()));
                    }
                }
                // The stroke is built before the shadow, because the shadow is cast from the
                // stroked outline when one exists.
                if(this.getStrokeEnabled()) {
                    bitmap_stroke = updateStroke(bitmap_cache, getRenderScaleF());
                }
                if(shadow_enabled == true) {
                    if(this.getStrokeEnabled() && bitmap_stroke != null) {
                        bitmap_shadow = updateShadow(bitmap_stroke, getRenderScaleF());
                    } else {
                        bitmap_shadow = updateShadow(bitmap_cache, getRenderScaleF());
                    }
                }
                // Inner shadow and emboss are built from the cache without the stroke.
                if(shadow_inner_enabled == true) {
                    bitmap_inner_shadow = updateInnerShadow(bitmap_cache, getRenderScaleF());
                }
                if(EmbossEnabled == true) {
                    bitmap_emboss = EmbossImage(bitmap_cache, getRenderScaleF(), false);
                }
                // The depth texture is the cache run through EmbossImage in 3D mode, lit by the 3D
                // lighting filter or unlit when lighting is off, copied into a bitmap of the
                // cache's size.
                if(threeDEnabled == true) {
                    bitmap_3d_cache = Bitmap.createBitmap(bitmap_cache.getWidth(), bitmap_cache.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas b_canvas = new Canvas();
                    b_canvas.setBitmap(bitmap_3d_cache);
                    Bitmap emboss = EmbossImage(bitmap_cache, getRenderScaleF(), true);
                    b_canvas.drawBitmap(emboss, new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight()), new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight()), null);
                }
                // Cleared only after every enabled effect has been rebuilt.
                need_redraw = false;
            }//END need_redraw
            // Each later draw lands on top of the earlier ones, so the shadow ends behind the
            // depth, the stroke behind the image and the inner shadow above it.
            if(hidden == false && validImage(bitmap_cache) == true) {
                paint.setFilterBitmap(BITMAP_FILTER);
                paint.setDither(true);
                // Skipped during the three handle drags; a body move keeps the shadow.
                if (shadow_enabled == true && dragID != DRAGGING_HANDLE_RESIZOR && dragID != DRAGGING_HANDLE_HEIGHTOR  && dragID != DRAGGING_HANDLE_WIDTHOR) {
                    Paint s_paint = new Paint();
                    // SRC_ATOP with an opaque color recolors every visible pixel of the shadow
                    // mask while keeping its alpha; the color's own alpha goes on the paint, and
                    // when opacity is included and below 100 it replaces that alpha.
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(solidColor(this.shadow_color), PorterDuff.Mode.SRC_ATOP);
                    s_paint.setColorFilter(colorFilter);
                    s_paint.setAlpha(Color.alpha(shadow_color));
                    if(isShapeOpacityShadowInclude()) applyAlphaToPaint(s_paint);
                    s_paint.setFilterBitmap(BITMAP_FILTER);
                    s_paint.setDither(true);
                    s_paint.setAntiAlias(ANTI_ALIAS);
                    // With 3D on, the shadow is cast from the back face: through the back Camera
                    // for perspective, or shifted by the full oblique offset.
                    if (threeDEnabled == true) {
                        canvas.restore();
                        canvas.save();
                        switch (threeDViewType) {
                            case (threeD_TYPE_PERSPECTIVE): {
                                applyCamera(canvas, camera3D2);
                                break;
                            }
                            case (threeD_TYPE_OBLIQUE): {
                                // Oblique vector: at 45 degrees and depth 20 px it is about (14.1,
                                // -14.1), up and to the right, since screen y grows downward.
                                float obliqueDx = (float) Math.cos(Math.toRadians(threeDObliqueAngle)) * threeDMaxDepth;
                                float obliqueDy = (float) Math.sin(Math.toRadians(threeDObliqueAngle)) * -1 * threeDMaxDepth; // vertical
                                PointF offsetVector = new PointF(obliqueDx, obliqueDy);
                                canvas.translate(offsetVector.x, offsetVector.y);
                                break;
                            }
                        }
                    }
                    canvas.save();
                    canvas.translate(shadow_dx, shadow_dy);
                    // The shadow bitmap is sized with this margin on every side, so its
                    // destination grows by the same amount: padding 8 and stroke 2 on a 200x100
                    // shape give (-10, -10, 210, 110).
                    int shadowOffset = shadow_padding + (strokeEnabled ? strokeRadius : 0);
                    Rect src_shadow = new Rect(0, 0, bitmap_shadow.getWidth(), bitmap_shadow.getHeight());
                    RectF dst_shadow = new RectF(-shadowOffset, -shadowOffset, (int) (width + shadowOffset), (int) (height + shadowOffset));
                    canvas.drawBitmap(bitmap_shadow, src_shadow, dst_shadow, s_paint);
                    canvas.restore();
                    // Puts the front Camera back for the draws that follow.
                    if (threeDEnabled == true) {
                        canvas.restore();
                        canvas.save();
                        applyCamera(canvas, camera3D);
                    }
                }
                if (threeDEnabled == true) {
                    Paint s_paint = new Paint();
                    s_paint.setAntiAlias(ANTI_ALIAS);
                    s_paint.setDither(true);
                    s_paint.setFilterBitmap(BITMAP_FILTER);
                    // Tint alpha: darken 30 gives 66 (0.3 times 220); at 100 the tint reaches 220,
                    // short of solid black.
                    int darken_amount = Color.argb((int)((float)threeDDepthDarken / 100.0f * 220), 0, 0, 0);
                    applyAlphaToPaint(s_paint);
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(darken_amount, PorterDuff.Mode.SRC_ATOP);
                    s_paint.setColorFilter(colorFilter);
                    // Layer step and count: depth 20 px at quality 2 gives a step of 0.5 and 40
                    // layers; quality below 1 is treated as 1.
                    float one_layer_amount =  1.0f / Math.max(threeDQuality, 1);
                    int total_layers_amount = (int) Math.ceil(threeDMaxDepth / one_layer_amount);
                    // Depth layers are scaled from the cache size down to the shape size, undoing
                    // the render scale.
                    Rect drawFrom = new Rect(0, 0, bitmap_3d_cache.getWidth(), bitmap_3d_cache.getHeight());
                    Rect drawTo = new Rect(0, 0, width, height);
                    RectF drawToF2 = new RectF(drawTo);
                    Paint border_s_paint = new Paint();
                    // Stroke layers in the depth take the stroke color's alpha, replaced by the
                    // opacity when it is below 100.
                    border_s_paint.setAlpha(Color.alpha(strokeColor));
                    applyAlphaToPaint(border_s_paint);
                    border_s_paint.setFilterBitmap(BITMAP_FILTER);
                    border_s_paint.setDither(true);
                    border_s_paint.setAntiAlias(ANTI_ALIAS);
                    // With a stroke, the stroke layers cover the shape grown by the stroke radius
                    // on each side, matching where the main stroke is drawn.
                    if(this.getStrokeEnabled()) {
                        drawToF2 = new RectF(0, 0, bitmap_stroke.getWidth(), bitmap_stroke.getHeight());drawToF2.top = -strokeRadius; drawToF2.left = -strokeRadius;
                        drawToF2.right = width + strokeRadius; drawToF2.bottom = height + strokeRadius;
                    }
                    switch (threeDViewType) {
                        case (threeD_TYPE_PERSPECTIVE): {
                            // Drops the front Camera, then moves camera3D2 from the back toward
                            // the front by one step per layer; the translation accumulates on the
                            // camera, so the last layer sits near z 0 and, drawn last, covers the
                            // farther ones.
                            canvas.restore();
                            for(int k = 0; k < total_layers_amount; ++k) {
                                canvas.save();
                                camera3D2.translate(0, 0, one_layer_amount * -1);
                                applyCamera(canvas, camera3D2);
                                if(strokeEnabled && threeDStokeInclude) canvas.drawBitmap(bitmap_stroke, null, drawToF2, border_s_paint);
                                canvas.drawBitmap(bitmap_3d_cache, drawFrom, drawTo, s_paint);
                                canvas.restore();
                            }
                            // Re-saves the inner level with the front Camera for the stroke, image
                            // and inner shadow.
                            canvas.save();
                            applyCamera(canvas, camera3D);
                        }
                        break;
                        // Starts at the full oblique offset and steps back toward the shape by the
                        // offset divided by the layer count: 20 layers at 45 degrees and 20 px
                        // move about (-0.71, +0.71) each, ending on the shape.
                        case (threeD_TYPE_OBLIQUE): {
                            canvas.save();
                            float obliqueDx = (float) Math.cos(Math.toRadians(threeDObliqueAngle)) * threeDMaxDepth;
                            float obliqueDy = (float) Math.sin(Math.toRadians(threeDObliqueAngle)) * -1 * threeDMaxDepth; // vertical
                            PointF offsetVector = new PointF(obliqueDx, obliqueDy);
                            PointF inverseVectorUnit = invertVector(divideVector(offsetVector, total_layers_amount));
                            canvas.translate(offsetVector.x, offsetVector.y);
                            for(int i = 0; i < total_layers_amount; ++i) {
                                canvas.translate(inverseVectorUnit.x, inverseVectorUnit.y);
                                if(strokeEnabled && threeDStokeInclude) canvas.drawBitmap(bitmap_stroke, null, drawToF2, border_s_paint);
                                canvas.drawBitmap(bitmap_3d_cache, drawFrom, drawTo, s_paint);
                            }
                            canvas.restore();
                            break;
                        }
                    }
                }
                // The stroke is drawn under the image, widened by its radius on each side, and
                // left out during handle drags.
                if (this.strokeEnabled && dragID != DRAGGING_HANDLE_RESIZOR && dragID != DRAGGING_HANDLE_HEIGHTOR  && dragID != DRAGGING_HANDLE_WIDTHOR) {
                    Paint b_paint = new Paint();
                    // At full opacity the stroke color's alpha is used; below 100 the opacity
                    // replaces it.
                    if(this.shapeOpacity == 100) b_paint.setAlpha(Color.alpha(strokeColor));
                    else applyAlphaToPaint(b_paint);
                    b_paint.setFilterBitmap(BITMAP_FILTER);
                    b_paint.setDither(true);
                    b_paint.setAntiAlias(ANTI_ALIAS);
                    Rect src_stroke = new Rect(0, 0, bitmap_stroke.getWidth(), bitmap_stroke.getHeight());
                    RectF dst_stroke = new RectF(-strokeRadius, -strokeRadius, width + strokeRadius, height + strokeRadius);
                    canvas.drawBitmap(bitmap_stroke, src_stroke, dst_stroke, b_paint);
                }
                //Rect render current bitmap
                Paint b_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // Sets anti-aliasing and bitmap filtering for every later draw through this
                // canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                b_paint.setFilterBitmap(BITMAP_FILTER);
                b_paint.setDither(true);
                b_paint.setAntiAlias(ANTI_ALIAS);
                // The overlay replaces the shape's colors with the overlay RGB while keeping its
                // alpha; the overlay color's alpha goes on the paint unless an opacity below 100
                // replaces it.
                if(colorOverlayEnabled == true) {
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(solidColor(this.colorOverlayColor), PorterDuff.Mode.SRC_ATOP);
                    b_paint.setColorFilter(colorFilter);
                    b_paint.setAlpha(Color.alpha(colorOverlayColor));
                }
                applyAlphaToPaint(b_paint);
                // Draws the embossed bitmap when emboss is on and built, else the cache, scaled
                // from cache size to shape size.
                canvas.drawBitmap(getBitmapToDraw(),
                        new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight()),
                        new Rect(0, 0, width, height), b_paint);
                // The inner shadow lies over the image at the shape's size and always takes the
                // shape opacity.
                if(shadow_inner_enabled == true && dragID != DRAGGING_HANDLE_RESIZOR && dragID != DRAGGING_HANDLE_HEIGHTOR  && dragID != DRAGGING_HANDLE_WIDTHOR) {
                    Paint s_paint = new Paint();
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(solidColor(this.shadow_inner_color), PorterDuff.Mode.SRC_ATOP);
                    s_paint.setColorFilter(colorFilter);
                    s_paint.setAlpha(Color.alpha(shadow_inner_color));
                    applyAlphaToPaint(s_paint);
                    s_paint.setFilterBitmap(BITMAP_FILTER);
                    s_paint.setDither(true);
                    s_paint.setAntiAlias(ANTI_ALIAS);
                    canvas.drawBitmap(bitmap_inner_shadow,
                            new Rect(0, 0, bitmap_inner_shadow.getWidth(), bitmap_inner_shadow.getHeight()),
                            new RectF(0, 0, width, height), s_paint);
                }
            }
        } else { //END check bitmap
            if(hidden == false) {
                // no image available: draw a red box with a cross
                Paint p_no_image = new Paint(Paint.ANTI_ALIAS_FLAG);
                p_no_image.setColor(Color.parseColor("#f44336"));
                canvas.drawRect(0, 0, width, height, p_no_image);
                p_no_image.setColor(Color.WHITE);
                p_no_image.setStrokeWidth(3);
                canvas.drawLine(width * 0.3f, height * 0.3f, width * 0.7f, height * 0.7f, p_no_image);
                canvas.drawLine(width * 0.3f, height * 0.7f, width * 0.7f, height * 0.3f, p_no_image);
            }
        }
        // Closes the Camera and perspective levels, so the selection frame below is drawn without
        // warp or tilt, though still under the view's own rotation.
        canvas.restore();
        canvas.restore();
        if(isSelected && !this.renderMode) {
            canvas.drawRect(0, 0, width, height, paintSelectedBorder);
            canvas.drawRect(0, 0, width, height, paintSelected);
            // Handle positions are refreshed from the current size on each selected draw, and
            // onTouchEvent hit-tests against these stored positions.
            updateHandlePos(0);
            if(this.handleEnabled) drawHandles(canvas);
        }
    }
    /**
     * Reads all pixels once, rewrites each one and writes them back in one call. Every pixel is
     * tested against every entry in order; since the result takes the minimum with the current
     * alpha, a later matching entry can only lower the alpha further.
     */
    private void MakeTransparent(Bitmap bitmap) {
        int[] allpixels = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int i = 0;
        for (int l = 0; l < bitmap.getHeight(); l++) {
            for (int k = 0; k < bitmap.getWidth(); k++) {
                int current_color = allpixels[i];
                for(ColorTolerance ct : this.removeColorColors) {
                    int r = Color.red(current_color), g = Color.green(current_color), b = Color.blue(current_color);
                    int alpha = Color.alpha(current_color);
                    // Tolerance is a distance radius, so it is squared to compare with colorDist2,
                    // which returns a squared distance. A tolerance of 100 gives a threshold of 10000.
                    int tolerance_distance = ct.tolerance * ct.tolerance;
                    int distance_to_color = colorDist2(r, g , b, Color.red(ct.color), Color.green(ct.color), Color.blue(ct.color));
                    if(distance_to_color <= tolerance_distance) {
                        // Alpha ramps with distance: an exact match becomes fully transparent and
                        // a color at the threshold stays opaque. With threshold 10000 and distance
                        // 2500, the new alpha is 63. When tolerance is 0, only an exact match qualifies;
                        // 0f/0f is NaN, which casts to 0, so that pixel also becomes fully
                        // transparent.
                        float percent_t = (float)distance_to_color / (float)(tolerance_distance);
                        int to_alpha = ((int)(percent_t * 255));
                        int new_alpha = Math.min(to_alpha, alpha);
                        current_color = Color.argb(new_alpha, r, g, b);
                    }
                }
                allpixels[i] = current_color;
                i++;
            }
        }
        bitmap.setPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Weighted squared distance in a YUV-like space: each color is split into truncated luma and
     * two chroma values, and luma differences weigh 1.4 against 0.8 for each chroma difference.
     */
    private int colorDist(int r1, int g1, int b1, int r2, int g2, int b2) {
        int y1 = (int) (0.299 * r1 + 0.587 * g1 + 0.114 * b1);
        int u1 = (int) (128 - 0.169 * r1 - 0.331 * g1 + 0.5 * b1);
        int v1 = (int) (128 + 0.5 * r1 - 0.419 * g1 - 0.081 * b1);
        int y2 = (int) (0.299 * r2 + 0.587 * g2 + 0.114 * b2);
        int u2 = (int) (128 - 0.169 * r2 - 0.331 * g2 + 0.5 * b2);
        int v2 = (int) (128 + 0.5 * r2 - 0.419 * g2 - 0.081 * b2);
        float yd = (y1 - y2);
        float ud = (u1 - u2);
        double vd = (v1 - v2);
        return (int) ((1.4f * yd * yd + 0.8f * ud * ud) + 0.8 * vd * vd);
    }
    /**
     * Squared RGB distance with weights that depend on the mean red: red weighs 2 + mean/256,
     * green 4, blue 2 + (255 - mean)/256. White against (250, 250, 250) gives about 224, inside
     * tolerance 100 (10000), so alpha becomes 5 (224 / 10000 times 255); white against black gives
     * about 585000.
     */
    private int colorDist2(int r1, int g1, int b1, int r2, int g2, int b2) {
        float meanRed = (r1 + r2) / 2.0f;
        int redDiff = r1 - r2;
        int greenDiff = g1 - g2;
        float blueDiff = b1 - b2;
        return (int)((meanRed / 256.0f + 2.0f) * (redDiff * redDiff) + greenDiff * greenDiff * 4 + ((255.0f - meanRed) / 256.0f + 2.0f) * blueDiff * blueDiff);
    }
    /**
     * Softens the alpha edge: the source's alpha is blurred into a new bitmap, then the source is
     * painted over it with SRC_IN so its colors show only where the blurred alpha is, at that
     * alpha.
     */
    public Bitmap blurMask(Bitmap source, int radius) {
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        Canvas maskCanvas = new Canvas();
        maskCanvas.setBitmap(resultBitmap);
        maskPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        maskCanvas.drawBitmap(source.extractAlpha(), 0.0f, 0.0f, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskCanvas.drawBitmap(source, 0.0f, 0.0f, maskPaint);
        return resultBitmap;
    }
    /**
     * Builds the stroke as a dilation of the shape's alpha with a square window, done in two
     * separable max passes and then recolored; with a window half-size of 2, a single opaque pixel
     * becomes a 5x5 opaque block. The bitmap exceeds the shape by the radius on each side, times
     * the scale.
     */
    public Bitmap updateStroke(Bitmap bitmap_cache, float o_scale) {
        Bitmap strokeBitmap = Bitmap.createBitmap((int) ((width + (strokeRadius * 2)) * o_scale), (int) ((height + (strokeRadius * 2)) * o_scale), Bitmap.Config.ARGB_8888);
        Bitmap alpha = bitmap_cache.extractAlpha();
        Canvas canvas = new Canvas(strokeBitmap);
        canvas.save();
        Paint alphaPaint = new Paint();
        alphaPaint.setDither(true);
        alphaPaint.setAntiAlias(true);
        // Offsets the shape by the stroke radius so the dilation has room on every side.
        canvas.translate(strokeRadius * o_scale, strokeRadius * o_scale);
        Rect rect = new Rect(0, 0, alpha.getWidth(), alpha.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight());
        canvas.drawBitmap(alpha, rect, rect2, alphaPaint);
        int width = strokeBitmap.getWidth();
        int height = strokeBitmap.getHeight();
        int[] allpixels = new int[width * height];
        strokeBitmap.getPixels(allpixels, 0, width, 0, 0, width, height);
        // Window half-size in bitmap pixels, at least 1, so a radius of 0 still gives a 1 px
        // dilation.
        int strokeSize = (int) Math.max(1, (strokeRadius * Math.min(o_scale, o_scale)));
        // vertical dilation of the alpha, stored in the red channel
        for(int i = 0; i < height; ++i) {
            for(int j = 0; j < width; ++j) {
                int pixel = i * width + j;
                int pixelAlpha = Color.alpha(allpixels[pixel]);
                // Each written pixel keeps its original alpha, so rows further down still read
                // unmodified alpha from rows already written.
                int max = pixelAlpha;
                int start = Math.max(i - strokeSize, 0);
                int end = Math.min(i + strokeSize, height - 1);
                for(int k = start; k <= end; ++k) {
                    max = Math.max(max, Color.alpha(allpixels[k * width + j]));
                    if(max == 255) break;
                }
                int newPixelSample = Color.argb(pixelAlpha, max, 255, 255);
                allpixels[pixel] = newPixelSample;
            }
        }
        // horizontal dilation of the red channel, stored in the green channel
        for(int i = 0; i < height; ++i) {
            for(int j = 0; j < width; ++j) {
                int pixel = i * width + j;
                // Written pixels keep their first-pass result in red, so pixels further right
                // still read first-pass values from neighbours already written.
                int sG = Color.red(allpixels[pixel]);
                int max = sG;
                int start = Math.max(j - strokeSize, 0);
                int end = Math.min(j + strokeSize, width - 1);
                for(int k = start; k <= end; ++k) {
                    max = Math.max(max, Color.red(allpixels[i * width + k]));
                    if(max == 255) break;
                }
                int newPixelSample = Color.argb(255, sG, max, 255);
                allpixels[pixel] = newPixelSample;
            }
        }
        // Every pixel becomes the stroke color at the dilated alpha held in green; the stroke
        // color's own alpha is applied later by the drawing paint.
        int strokeR = Color.red(strokeColor); int strokeG = Color.green(strokeColor); int strokeB = Color.blue(strokeColor);
        for(int i = 0; i < height; ++i) {
            for(int j = 0; j < width; ++j) {
                int pixel = i * (width) + j;
                int rValue = Color.green(allpixels[pixel]);
                allpixels[pixel] = Color.argb(rValue, strokeR, strokeG,strokeB);
            }
        }
        strokeBitmap.setPixels(allpixels, 0, width, 0, 0, width, height);
        return strokeBitmap;
    }
    /**
     * Blurred copy of the shape's alpha on a bitmap sized with the shadow padding, plus the stroke
     * radius when a stroke is on, on each side, times the scale. The blur radius is floored at 0.1
     * because BlurMaskFilter needs a positive radius. onDraw tints the result with the shadow
     * color.
     */
    public Bitmap updateShadow(Bitmap bitmap_cache, float o_scale) {
        int shadow_padding = (strokeEnabled ? this.shadow_padding + strokeRadius : this.shadow_padding);
        Bitmap shadowBitmap = Bitmap.createBitmap((int) ((width + (shadow_padding * 2)) * o_scale), (int) ((height + (shadow_padding * 2)) * o_scale), Bitmap.Config.ARGB_8888);
        Bitmap alpha = bitmap_cache.extractAlpha();
        Canvas canvas = new Canvas(shadowBitmap);
        canvas.save();
        canvas.translate(this.shadow_padding * o_scale, this.shadow_padding * o_scale);
        Paint blurPaint = new Paint();
        blurPaint.setDither(true);
        blurPaint.setAntiAlias(true);
        blurPaint.setMaskFilter(new BlurMaskFilter(Math.max(0.1f,shadow_radius * o_scale), BlurMaskFilter.Blur.NORMAL));
        Rect rect = new Rect(0, 0, alpha.getWidth(), alpha.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight());
        canvas.drawBitmap(alpha, rect, rect2, blurPaint);
        return shadowBitmap;
    }
    /**
     * Converts the stored inner shadow blur and offsets to bitmap pixels with the render scale.
     */
    public Bitmap updateInnerShadow(Bitmap bitmap_cache, float o_scale) {
        return innerShadowMask(bitmap_cache, shadow_inner_radius * o_scale, shadow_inner_dx * o_scale, shadow_inner_dy * o_scale, Color.alpha(this.shadow_inner_color));
    }
    /**
     * The inner shadow mask of any bitmap, with blur and offset in bitmap pixels and the shadow
     * colour's alpha; TextComponent uses it too.
     */
    public static Bitmap innerShadowMask(Bitmap bitmap_cache, float blurPx, float dxPx, float dyPx, int shadowAlpha) {
        // Two full-size working bitmaps: the inverted, shifted, blurred shape, and the result.
        Bitmap inverseMask = Bitmap.createBitmap(bitmap_cache.getWidth(), bitmap_cache.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap innerMask = Bitmap.createBitmap(bitmap_cache.getWidth(), bitmap_cache.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap alpha = bitmap_cache.extractAlpha();
        Canvas canvas = new Canvas(inverseMask);
        Paint maskPaint = new Paint();
        maskPaint.setDither(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(BITMAP_FILTER);
        float blur = Math.max(0.1f, blurPx);
        // Starts from solid black; SRC_OUT then keeps black only where the blurred, shifted shape
        // is absent.
        canvas.drawColor(Color.BLACK);
        maskPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.translate(dxPx, dyPx);
        Rect rect = new Rect(0, 0, alpha.getWidth(), alpha.getHeight());
        Rect rect2 = new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight());
        // inverseMask is now the inverse of the shifted, blurred shape.
        canvas.drawBitmap(alpha, rect, rect2, maskPaint);
        maskPaint.setMaskFilter(null);
        Canvas canvas2 = new Canvas(innerMask);
        // The result is the shape's alpha at the shadow alpha, cut by DST_IN to where the inverse
        // mask remains: with a positive dx the shifted shape no longer covers the left inner edge,
        // so the shadow shows along the left side inside the shape.
        maskPaint.setAlpha(shadowAlpha);
        canvas2.drawBitmap(alpha, rect, rect2, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas2.drawBitmap(inverseMask, new Rect(0, 0, inverseMask.getWidth(), inverseMask.getHeight()), new Rect(0, 0, bitmap_cache.getWidth(), bitmap_cache.getHeight()), maskPaint);
        return innerMask;
    }

    /**
     * The embossed bitmap replaces the cache as the main image only when emboss is enabled and the
     * bitmap exists.
     */
    Bitmap getBitmapToDraw() {
        return ((EmbossEnabled == true && bitmap_emboss != null) ? bitmap_emboss : bitmap_cache);
    }

    /**
     * Embosses by drawing the source's alpha mask with an EmbossMaskFilter and a paint that
     * supplies the colors: the source itself as a repeating shader, or, for 3D with manual color,
     * the depth color or gradient. An alpha-only bitmap draws in the paint's color or shader,
     * which is how those colors reach the mask.
     */
    public Bitmap EmbossImage(Bitmap source, float o_scale, boolean is_3d) {
        Bitmap embossed = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint edPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap alphaMask = source.extractAlpha(edPaint, null);
        Canvas canvas = new Canvas(embossed);
        Paint embossPaint = new Paint();
        // A null filter, as when 3D lighting is off, draws the mask flat without lighting.
        EmbossMaskFilter emboss = (is_3d ? getCurr3DEmbossEffect() : getCurrEmbossEffect(o_scale));
        embossPaint.setMaskFilter(emboss);
        embossPaint.setDither(true);
        embossPaint.setAntiAlias(true);
        embossPaint.setFilterBitmap(BITMAP_FILTER);
        if(is_3d && !threeDDepthColorAutomatic) {
            switch (threeDDepthFillType) {
                case (FILL_TYPE_COLOR): {
                    embossPaint.setColor(threeDDepthColorFill);
                    break;
                }
                case (FILL_TYPE_GRADIENT): {
                    // The gradient spans only rows that hold visible pixels: a 100-row bitmap with
                    // 10 empty rows on top and 5 at the bottom gets bounds from y 10 to 95.
                    int top_pad = getBitmapTopPadding(source);
                    int bottom_pad = getBitmapBottomPadding(source);
                    Rect bounds = new Rect(0, top_pad, source.getWidth(), source.getHeight() - bottom_pad);
                    embossPaint.setShader(threeDDepthGradientFill.getShader(bounds));
                    break;
                }
            }
        } else {
            Shader.TileMode tile_mode_x = Shader.TileMode.REPEAT; Shader.TileMode tile_mode_y = Shader.TileMode.REPEAT;
            BitmapShader bgShader = new BitmapShader(source, tile_mode_x, tile_mode_y);
            embossPaint.setShader(bgShader);
        }
        Rect rect = new Rect(0, 0, alphaMask.getWidth(), alphaMask.getHeight());
        Rect rect2 = new Rect(0, 0, source.getWidth(), source.getHeight());
        canvas.drawBitmap(alphaMask, rect, rect2, embossPaint);
        return embossed;
    }
    /**
     * Screen blend per channel, 255 - (255 - a)(255 - b) / 255 with integer division: 128 over 128
     * gives 192. The output takes the blend bitmap's alpha, so blend must be at least as large as
     * src.
     */
    Bitmap screenBlend(Bitmap src, Bitmap blend) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixelsOut = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int srcRgb = src.getPixel(x, y);
                int blendRgb = blend.getPixel(x, y);
                int red = (255 - ((255 - Color.red(srcRgb)) * (255 - Color.red(blendRgb))) / 255);
                int green = (255 - ((255 - Color.green(srcRgb)) * (255 - Color.green(blendRgb))) / 255);
                int blue = (255 - ((255 - Color.blue(srcRgb)) * (255 - Color.blue(blendRgb))) / 255);
                int dstPixel = Color.argb(Color.alpha(blendRgb), red, green, blue);
                pixelsOut[width * y + x] = dstPixel;
            }
        }
        dest.setPixels(pixelsOut, 0, width, 0, 0, width, height);
        return dest;
    }
    /**
     * Counts fully transparent rows from the top, reading one row at a time; a fully transparent
     * bitmap gives 0, not its height.
     */
    private int getBitmapTopPadding(Bitmap bitmap) {
        int padding = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
        for (int row = 0; row < height; row++) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int pixel : pixels)
                if (Color.alpha(pixel) != 0) return padding;
            padding++;
        }
        return 0;
    }
    /**
     * Counts fully transparent rows from the bottom; a fully transparent bitmap gives 0.
     */
    private int getBitmapBottomPadding(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width];
        for (int row = height - 1; row >= 0; row--) {
            bitmap.getPixels(pixels, 0, width, 0, row, width, 1);
            for (int pixel : pixels)
                if (Color.alpha(pixel) != 0) return height - row - 1;
        }
        return 0;
    }
    /**
     * The color with alpha forced to 255, so color filters recolor without fading; callers put the
     * alpha on the paint instead.
     */
    int solidColor(int color) {
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }
    /**
     * A Camera matrix works about the origin, so it is wrapped in translations to and from the
     * view's center. The center comes from the measured view, which includes the handle margin, so
     * it lies half a big radius right of and below the shape's center; integer division truncates
     * odd sizes.
     */
    void applyCamera(Canvas canvas, Camera camera) {
        camera.getMatrix(mMatrix);
        // rotate around the view's center
        mMatrix.preTranslate(-(getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                -(getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        mMatrix.postTranslate((getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        canvas.concat(mMatrix);
    }
    private EmbossMaskFilter getCurrEmbossEffect() {
        return getCurrEmbossEffect(1.0f);
    }
    /**
     * No filter when 3D lighting is off, so the depth texture is drawn unlit.
     */
    private EmbossMaskFilter getCurr3DEmbossEffect() {
        return threeDLightingEnabled ? lightingFilter(EmbossLightAngle, threeDLightingIntensity, threeDLightingShadow, threeDLightingSpecularHardness) : null;
    }
    /**
     * The 3D lighting filter for the given settings; TextComponent builds its depth lighting with
     * it too.
     */
    public static EmbossMaskFilter lightingFilter(int lightAngle, int intensity, int shadow, int specularHardness) {
        double lightAngleRad = Math.toRadians(lightAngle);
        // Light direction from the angle: x = -cos, y = sin, z = intensity / 100, so 90 degrees at
        // intensity 80 gives roughly (0, 1, 0.8). Ambient is (100 - shadow) / 100 and specular is
        // hardness times 0.06, so the defaults 10 and 80 give 0.9 and 4.8; the blur radius is
        // fixed at 10.
        float horizontal = (float) (-1 * Math.cos(lightAngleRad));
        float vertical = (float) (Math.sin(lightAngleRad));
        float[] direction = new float[]{horizontal, vertical, ((float)intensity / 100.0f)};
        return new EmbossMaskFilter(direction, ((float)(100 - shadow) / 100.0f),
                ((float) specularHardness * 6 / 100f), 10);
    }
    private EmbossMaskFilter getCurrEmbossEffect(float o_scale) {
        return EmbossEnabled ? embossFilter(EmbossLightAngle, EmbossIntensity, EmbossAmbient, EmbossHardness, EmbossBevel, o_scale) : null;
    }
    /**
     * The emboss filter for the given settings; TextComponent embosses with it too.
     */
    public static EmbossMaskFilter embossFilter(int lightAngle, int intensity, int ambient, int hardness, int bevel, float o_scale) {
        double lightAngleRad = Math.toRadians(lightAngle);
        // Same direction rule as lightingFilter; ambient is ambient / 100, specular hardness times
        // 0.06, and blur radius bevel times 0.25 times the render scale, so the defaults 70, 20
        // and 40 give 0.7, 1.2 and 10 at scale 1, or 30 at scale 3.
        float horizontal = (float) (-1 * Math.cos(lightAngleRad));
        float vertical = (float) (Math.sin(lightAngleRad));
        float[] direction = new float[]{horizontal, vertical, ((float) intensity / 100.0f)};
        return new EmbossMaskFilter(direction, (float) ambient / 100.0f,
                ((float) hardness * 6 / 100f), ((float)bevel * 25 / 100f) * o_scale);
    }
    /**
     * Takes a type code and a path: type 1 builds new ImageSource(path, true), type 2 new
     * ImageSource(path), and any other type changes nothing. A null or empty path installs an
     * empty source and keeps the current shape type.
     */
    @Deprecated
    void setNewImgSrc(int imageType, String data_or_path, int shapeType) {
        if(data_or_path != null && !data_or_path.isEmpty()) {
            if (imageType == 1) {
                setNewImgSrc(new ImageSource(data_or_path, true), shapeType);
            } else if (imageType == 2) {
                setNewImgSrc(new ImageSource(data_or_path), shapeType);
            }
        } else {
            setNewImgSrc(new ImageSource(), this.shapeType);
        }
    }
    /**
     * Erase masks are always cleared, but the decoded bitmap is only dropped when the path or
     * asset-folder flag differs, so re-applying the same source skips a reload. need_redraw is set
     * without invalidating.
     */
    void setNewImgSrc(ImageSource imageSource, int shapeType) {
        ImageSource prevImgSrc = this.imgSource.copy();
        this.bmpMasks = null;
        this.imgSource = imageSource;
        this.shapeType = shapeType;
        if((!commonFuncs.compareStrings(prevImgSrc.getPath(), imageSource.getPath()) || prevImgSrc.isAssetFolder() != imageSource.isAssetFolder())) this.currBitmap = null;
        this.need_redraw = true;
    }
    /**
     * Restores crop window, in-image rotation and circular flag; like setNewImgSrc it only marks
     * the caches stale.
     */
    void setNewImgCropFromBundle(Bundle cropBundle) {
        CropInfo cropInfo = new CropInfo(cropBundle);
        this.bitmapPortion = cropInfo.getPortion();
        this.bitmapInRotation = cropInfo.getRot();
        this.circularCrop = cropInfo.isCircular();
        this.need_redraw = true;
    }
    /**
     * True for a valid sticker source whose path is misc/empty.
     */
    public boolean isEmptySticker() { return imgSource.checkValid() && imgSource.getPath().equals("misc/empty") && getShapeType() == SHAPE_TYPE_STICKER; }
    public int getShapeType() { return shapeType; }
    public void setShapeType(int shapeType) { this.shapeType = shapeType; }
    /**
     * With copy false the live rectangle is returned, and changes to it alter the crop at the next
     * rebuild.
     */
    public RectF getBitmapPortion(boolean copy){ return copy ? new RectF(bitmapPortion) : bitmapPortion; }
    public int getBitmapInRotation() { return bitmapInRotation; }
    public boolean isBitmapCircularCrop() { return circularCrop; }
    /**
     * Resets only the crop window, without scheduling a redraw or changing the size.
     */
    public void resetCropPortion() {
        this.bitmapPortion = new RectF(0, 0, 100, 100);
    }
    /**
     * Size of the source: from the decoded bitmap when present, otherwise read from the asset or
     * file; an asset folder is measured by its first listed file. Any failure gives {1, 1}.
     */
    int[] getCurrBitmapDimensions() {
        if(currBitmap != null) return (new int[] {currBitmap.getWidth(), currBitmap.getHeight()});
        int[] r = new int[] {1, 1};
        try {
            if(imgSource.getSourceType() == ImageSource.SourceType.assets) {
                String selectedAsset = imgSource.getPath();
                if(imgSource.isAssetFolder()) selectedAsset = imgSource.getPath() + "/" + getContext().getAssets().list(imgSource.getPath())[0];
                r = commonFuncs.getDimensionsFromAssets(selectedAsset, getContext());
            } else r = commonFuncs.getDimensionsFromPath(imgSource.getPath());
        } catch(Exception e) {
            r = new int[] {1, 1};
        }
        return r;
    }
    /**
     * Fits the new crop into the shape's current box while keeping the crop's aspect: a 200x100
     * shape at rotation 0 with a new 400x400 px crop gives ratio min(0.5, 0.25) = 0.25 and a
     * 100x100 shape; with a new rotation of 90 the scaled width and height swap.
     */
    public void setCrop(RectF cropPortion, int rotation, boolean circular) {
        int[] currBitmapDimensions = getCurrBitmapDimensions();
        Rect absoluteRect = absolutePortion(cropPortion, currBitmapDimensions[0], currBitmapDimensions[1]);
        // Odd multiples of 90 swap axes: 90 and 270 do, 0 and 180 do not; the old box is first
        // read back in image orientation.
        boolean newDimsRotated = (rotation/90) % 2 != 0;
        boolean oldDimsRotated = (bitmapInRotation/90) % 2 != 0;
        double old_width = (oldDimsRotated == false ? width_d : height_d);
        double old_height = (oldDimsRotated == true ? width_d : height_d);
        double new_width = absoluteRect.width(), new_height = absoluteRect.height();
        double ratio = Math.min(old_width / new_width, old_height / new_height);
        double scaled_width = (newDimsRotated == false ? new_width * ratio : new_height * ratio);
        new_height = (newDimsRotated == true ? new_width * ratio : new_height * ratio);
        new_width = scaled_width;
        this.width_d = Math.max(new_width, min_width);
        this.height_d = Math.max(new_height, min_height);
        this.width = (int) width_d;
        this.height = (int) height_d;
        this.bitmapPortion = cropPortion;
        this.circularCrop = circular;
        this.bitmapInRotation = rotation;
        fullRedraw();
        requestLayout();
    }
    /**
     * Exact comparison, including float equality of the crop window.
     */
    public boolean compareCrop(RectF range, int rotation, boolean circularCrop) {
        return (bitmapPortion.equals(range) && this.bitmapInRotation == rotation && this.isBitmapCircularCrop() == circularCrop);
    }
    /**
     * Scales from the fractional sizes, so repeated calls do not accumulate int rounding.
     */
    public void relativeScale(float factor) {
        setDims(width_d * factor, height_d * factor);
    }
    /**
     * The early return compares the raw arguments before clamping, so a call matching the current
     * sizes triggers no layout or redraw.
     */
    public void setDims(double width, double height) {
        if(this.width_d == width && this.height_d == height) return;
        this.width_d = Math.max(min_width, width);
        this.height_d = Math.max(min_height, height);
        this.width = (int) Math.max(Math.ceil(width_d), min_width);
        this.height = (int) Math.max(Math.ceil(height_d), min_height);
        requestLayout();
        fullRedraw();
    }
    public int getTextRotationX() { return RotationX; }
    public int getTextRotationY() { return RotationY; }
    /**
     * Tilt is applied at draw time through the Camera, but fullRedraw also rebuilds the caches.
     */
    public void rotate3d(int rotationX, int rotationY) {
        RotationX = rotationX;
        RotationY = rotationY;
        fullRedraw();
    }
    /**
     * Decodes currBitmap from the image source and notifies the layers listener after every
     * attempt, including failures; any exception leaves currBitmap null, which onDraw shows as the
     * placeholder.
     */
    void loadResources() {
        if(!imgSource.checkValid()) {
            currBitmap = null;
        } else if(imgSource.getSourceType() == ImageSource.SourceType.assets) {
            try {
                String[] assetFiles = getContext().getAssets().list(imgSource.getPath());
                // The target is the larger shape side at render scale. In render mode an asset's
                // size is scaled by the crop fraction, so a 1600 px image cropped to 50% counts as
                // 800 and is passed over for a 1000 px target. Names containing thumb are skipped;
                // if no file is large enough, the first listed file is used.
                int targetSize = (int) (Math.max(width, height) * getRenderScaleF());
                String selectedAsset = assetFiles[0];
                // pick the first non-thumbnail asset that is large enough
                for(String assetFile : assetFiles) {
                    if(assetFile.contains("thumb")) continue;
                    int[] dims = commonFuncs.getDimensionsFromAssets(imgSource.getPath() + "/" + assetFile, getContext());
                    dims[0] = (int) ((renderMode ? bitmapPortion.width() / 100.0f : 1.0f) * dims[0]);
                    dims[1] = (int) ((renderMode ? bitmapPortion.height() / 100.0f : 1.0f) * dims[1]);
                    if(Math.max(dims[0], dims[1]) >= targetSize) {
                        selectedAsset = assetFile;
                        break;
                    }
                }
                currBitmap = commonFuncs.loadBitmapFromAsset(getContext(), imgSource.getPath() + "/" + selectedAsset, 1);
            } catch(Exception e) {
                currBitmap = null;
            }
        } else if(imgSource.getSourceType() == ImageSource.SourceType.local_file) {
            try {
                int[] dims = commonFuncs.getDimensionsFromPath(imgSource.getPath());
                dims[0] = (int) ((renderMode ? bitmapPortion.width() / 100.0f : 1.0f) * dims[0]);
                dims[1] = (int) ((renderMode ? bitmapPortion.height() / 100.0f : 1.0f) * dims[1]);
                // A local file is decoded with a sample size from commonFuncs.getInSampleSize,
                // given its dimensions (cropped in render mode) and the shape size at render
                // scale.
                currBitmap = commonFuncs.getBitmapFromPath(imgSource.getPath(),
                        commonFuncs.getInSampleSize(dims[0], dims[1], (int) (width * getRenderScaleF()), (int) (height * getRenderScaleF())));
            } catch(Exception e) {
                currBitmap = null;
            }
        }
        // Fires whether or not a bitmap was loaded, passing the current render mode.
        if(layersListener != null) layersListener.imageChanged(renderMode);
    }
    /**
     * Export scale, used only while renderMode is on; otherwise getRenderScaleF returns 1.
     */
    float renderScaleF = 1.0f;
    float getRenderScaleF() { return (renderMode ? this.renderScaleF : 1.0f);}
    /**
     * False while the helper is not ready; otherwise true only when all four layout corners lie
     * outside the container, which also holds for a shape that covers the whole container.
     */
    boolean isNotVisible() {
        if(MainActivity.helperClass.safetyCheck() == false) return false;
        Rect rc = new Rect(0, 0, MainActivity.helperClass.getContainerWidth(), MainActivity.helperClass.getContainerHeight());
        Point p1 = new Point(getLeft(), getTop());
        Point p2 = new Point(getLeft(), getBottom());
        Point p3 = new Point(getRight(), getTop());
        Point p4 = new Point(getRight(), getBottom());
        return !rc.contains(p1.x, p1.y) && !rc.contains(p2.x, p2.y) && !rc.contains(p3.x, p3.y) && !rc.contains(p4.x, p4.y);
    }
    public void visibilityCheck() {
        if (isNotVisible()) makeMeVisible();
    }
    /**
     * Moves the shape to the container's top-left corner.
     */
    private void makeMeVisible() {
        setX(0); setY(0);
    }
    /**
     * Keeps the position proportional: x 100 in a 500 px container becomes 200 in a 1000 px one.
     * Any zero size leaves the position unchanged, which avoids dividing by zero.
     */
    public void rearrange(int newContainerWidth, int newContainerHeight, int oldContainerWidth, int oldContainerHeight) {
        if(oldContainerHeight == 0 || oldContainerWidth == 0 || newContainerHeight == 0 || newContainerWidth == 0) return;
        float currRelY = getY() / oldContainerHeight;
        setX(newContainerWidth * (getX() / oldContainerWidth));
        setY(newContainerHeight * currRelY);
    }
    /**
     * The border paint fills and strokes at the same radius, so its 1 dp stroke shows as a thin
     * ring around the fill. The small handles are drawn at the small radius while onTouchEvent
     * hit-tests them at getBiggerRadius, a larger area. The handle being dragged uses the
     * highlight paint.
     */
    void drawHandles(Canvas canvas) {
        canvas.drawCircle(Resizor.getX(), Resizor.getY(), getBiggerRadius(), paintHandlesBorder);
        canvas.drawCircle(Resizor.getX(), Resizor.getY(), getBiggerRadius(), (dragID == DRAGGING_HANDLE_RESIZOR) ? paintHandlesHighlight : paintHandles);
        if(enoughRoomWidthor()) {
            canvas.drawCircle(Widthor.getX(), Widthor.getY(), smallBallRadiusPx, paintHandlesBorder);
            canvas.drawCircle(Widthor.getX(), Widthor.getY(), smallBallRadiusPx, (dragID == DRAGGING_HANDLE_WIDTHOR) ? paintHandlesHighlight : paintHandles);
        }
        if (enoughRoomHeightor()) {
            canvas.drawCircle(Heightor.getX(), Heightor.getY(), smallBallRadiusPx, paintHandlesBorder);
            canvas.drawCircle(Heightor.getX(), Heightor.getY(), smallBallRadiusPx, (dragID == DRAGGING_HANDLE_HEIGHTOR) ? paintHandlesHighlight : paintHandles);
        }
    }
    public void tempDisableRotationsCheck() {
    }
    /**
     * A bitmap is usable only when present, not recycled and non-empty.
     */
    boolean validImage(Bitmap bitmap) {
        return (bitmap != null && bitmap.isRecycled() == false && bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
    }
    /**
     * Returns [width, height, offsetX, offsetY] of the bounding box of the rectangle rotated about
     * a center at half its width and height; the offsets are what must be added to bring the
     * rotated corners to non-negative coordinates.
     */
    private List<Integer> rotateRectFix(int left, int top, int right, int bottom, int degrees) {
        List<Integer> result = new ArrayList<>();
        Point center = new Point(Math.abs(right - left) / 2, Math.abs(bottom - top) / 2);
        Point topLeft = rotatePoint(new Point(left, top), center, degrees);
        Point bottomLeft = rotatePoint(new Point(left, bottom), center, degrees);
        Point topRight = rotatePoint(new Point(right, top), center, degrees);
        Point bottomRight = rotatePoint(new Point(right, bottom), center, degrees);
        int offsetX = Math.min(topLeft.x, Math.min(bottomLeft.x, Math.min(topRight.x, bottomRight.x))) * -1;
        int offsetY = Math.min(topLeft.y, Math.min(bottomLeft.y, Math.min(topRight.y, bottomRight.y))) * -1;
        int newWidth = Math.abs(Math.max(topLeft.x, Math.max(bottomLeft.x, Math.max(topRight.x, bottomRight.x))) + offsetX);
        int newHeight = Math.abs(Math.max(topLeft.y, Math.max(bottomLeft.y, Math.max(topRight.y, bottomRight.y))) + offsetY);
        result.add(Integer.valueOf(newWidth));
        result.add(Integer.valueOf(newHeight));
        result.add(Integer.valueOf(offsetX));
        result.add(Integer.valueOf(offsetY));
        return result;
    }
    /**
     * Standard 2D rotation about center, with the angle converted to radians; results are floored
     * to ints.
     */
    private Point rotatePoint(Point point, Point center, double degrees) {
        double radians = degrees * 0.017453292519943295;
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        Point rotated = new Point();
        rotated.x = (int) Math.floor((point.x - center.x) * cos - (point.y - center.y) * sin + center.x);
        rotated.y = (int) Math.floor((point.x - center.x) * sin + (point.y - center.y) * cos + center.y);
        return rotated;
    }
    /**
     * Decodes a whole asset at full size; returns null on an IOException.
     */
    private static Bitmap getBitmapFromAsset(Context context, String assetPath) {
        try {
            InputStream stream = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * Restores a shape from a bundle. Size and position are scaled by the current container size
     * over the saved one. Every path ends with the full settings sequence and UnFreezeFullRedraw;
     * depending on refresh and the hidden and locked flags, earlier blocks run a similar sequence
     * first, each ending in its own unfreeze.
     */
    public void applyBundle(Bundle shape_props, boolean refresh) {
        freezeFullRedraw();
        freezeFullRedraw();
        float newContainerWidth = MainActivity.helperClass.getContainerWidth();
        float newContainerHeight = MainActivity.helperClass.getContainerHeight();
        int oldContainerWidth = shape_props.getInt("shapeOldContainerWidth");
        int oldContainerHeight = shape_props.getInt("shapeOldContainerHeight");
        // Position scale: a shape saved at x 100 in a 500 px container lands at 200 in a 1000 px
        // one.
        float factorGainX = newContainerWidth / oldContainerWidth;
        float factorGainY = newContainerHeight / oldContainerHeight;
        // With refresh the current position is kept and only the settings are reapplied.
        if(!refresh) {
            setX(shape_props.getInt("shapeX") * factorGainX);
            setY(shape_props.getInt("shapeY") * factorGainY);
        }
        // On a full load the hidden flag is set first; a shape that is both hidden and locked also
        // runs the whole settings sequence in this block.
        if(!refresh && shape_props.getBoolean("objectHidden") == true) {
            this.hidden = true;
            if(shape_props.getBoolean("objectLocked") == true) {
                this.locked = true;
                int oldW = shape_props.getInt("shapeOldContainerWidth");
                int oldH = shape_props.getInt("shapeOldContainerHeight");
                float factorGainX_temp = (float) MainActivity.helperClass.getContainerWidth() / oldW;
                float factorGainY_temp = (float) MainActivity.helperClass.getContainerHeight() / oldH;
                double newShapeWidth = Double.valueOf(shape_props.getString("shapeWidth"));
                double newShapeHeight = Double.valueOf(shape_props.getString("shapeHeight"));
                width_d = Math.max(factorGainX_temp * newShapeWidth, min_width);
                height_d = Math.max(factorGainY_temp * newShapeHeight, min_height);
                width = (int) Math.max(Math.ceil(width_d), min_width);
                height = (int) Math.max(Math.ceil(height_d), min_height);
                setShadow(shape_props.getBoolean("shapeShadowEnabled"), Float.valueOf(shape_props.getString("shapeShadowRadius")),
                        shape_props.getInt("shapeShadowDx"), shape_props.getInt("shapeShadowDy"), shape_props.getInt("shapeShadowColor"));
                setInnerShadow(shape_props.getBoolean("shapeInnerEnabled"), shape_props.getInt("shapeInnerRadius"),
                        shape_props.getInt("shapeInnerDx"), shape_props.getInt("shapeInnerDy"), shape_props.getInt("shapeInnerColor"));
                setEmboss(shape_props.getBoolean("shapeEmbossEnabled", isEmbossEnabled()),
                        shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                        shape_props.getInt("shapeEmbossIntensity", getEmbossIntensity()),
                        shape_props.getInt("shapeEmbossAmbient", getEmbossAmbient()),
                        shape_props.getInt("shapeEmbossHardness", getEmbossHardness()),
                        shape_props.getInt("shapeEmbossBevel", getEmbossBevel()));
                rotate3d(shape_props.getInt("shapeRotationX", 0), shape_props.getInt("shapeRotationY", 0));
                rotateShape(Float.valueOf(shape_props.getString("shapeRotation")));
                setColorOverlay(shape_props.getBoolean("shapeColorOverlayEnabled", false),
                        shape_props.getInt("shapeColorOverlayColor", Color.WHITE));
                setStroke(shape_props.getBoolean("shapeStrokeEnabled", this.strokeEnabled),
                        shape_props.getInt("shapeStrokeWidth", this.strokeRadius),
                        shape_props.getInt("shapeStrokeColor", this.strokeColor));
                setShapeOpacity(shape_props.getInt("shapeOpacity", this.getShapeOpacity()));
                setShapeOpacityShadowInclude(shape_props.getBoolean("shapeOpacityShadowInclude", this.isShapeOpacityShadowInclude()));
                ArrayList<String> colorBundle = (shape_props.getIntegerArrayList("shapeRemoveColorCT") == null ?
                        shape_props.getStringArrayList("shapeRemoveColorCT") : shape_props.getInt("shapeRemoveColorColor") == 0 || shape_props.getInt("shapeRemoveColorTolerance") == 0 ? null :
                        new ArrayList<String>() {{
                    add(shape_props.getString("shapeRemoveColorColor")); add(shape_props.getString("shapeRemoveColorTolerance"));
                }});
                setRemoveColorOptionsPacked(shape_props.getBoolean("shapeRemoveColorEnabled", isRemoveColorEnabled()),
                        shape_props.getInt("shapeRemoveColorBlur", getRemoveColorBlur()), colorBundle);
                setPerspectiveEnabled(shape_props.getBoolean("shapePerspectiveEnabled", this.isPerspectiveEnabled()));
                if(this.isPerspectiveEnabled()) {
                    setPerspectivePoints(new PointF(shape_props.getInt("shapePerspectiveP1X", (int) (perspectivePoint1.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP1Y", (int) (perspectivePoint1.y * floatPrecision)) / floatPrecision),
                            new PointF(shape_props.getInt("shapePerspectiveP2X", (int) (perspectivePoint2.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP2Y", (int) (perspectivePoint2.y * floatPrecision)) / floatPrecision),
                            new PointF(shape_props.getInt("shapePerspectiveP3X", (int) (perspectivePoint3.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP3Y", (int) (perspectivePoint3.y * floatPrecision)) / floatPrecision),
                            new PointF(shape_props.getInt("shapePerspectiveP4X", (int) (perspectivePoint4.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP4Y", (int) (perspectivePoint4.y * floatPrecision)) / floatPrecision)
                    );
                }
                set3dEnabled(shape_props.getBoolean("shapeThreeDEnabled", this.isThreeDEnabled()));
                if(this.isThreeDEnabled()) {
                    set3dViewType(shape_props.getInt("shapeThreeDViewType", this.getThreeDViewType()));
                    set3dDepth(shape_props.getInt("shapeThreeDDepth"), shape_props.getInt("shapeThreeDDepthDarken", getThreeDDepthDarken()), this.getThreeDQuality(), shape_props.getBoolean("shapeThreeDStokeInclude", this.isThreeDStokeInclude()));
                    String legacy_str = shape_props.getString("shapeThreeDDepthGradientFillV2");
                    GradientMaker.GradientFill fill = (legacy_str != null ? new GradientMaker.GradientFill(shape_props.getInt("shapeThreeDDepthGradientFillType", getThreeDDepthGradientFill().getType()),
                            shape_props.getInt("shapeThreeDDepthGradientFillStart", getThreeDDepthGradientFill().getStartColor()),
                            shape_props.getInt("shapeThreeDDepthGradientFillEnd", getThreeDDepthGradientFill().getEndColor())) : new GradientMaker.GradientFill(legacy_str));
                    set3dDepthColor(shape_props.getInt("shapeThreeDDepthFillType", this.getThreeDDepthFillType()),
                            shape_props.getInt("shapeThreeDDepthColorFill", this.getThreeDDepthColorFill()),
                            fill,
                            shape_props.getBoolean("shapeThreeDDepthColorAutomatic", this.isThreeDDepthColorAutomatic()));
                    set3dLighting(shape_props.getBoolean("shapeThreeDLightingEnabled", isThreeDLightingEnabled()),
                            shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                            shape_props.getInt("shapeThreeDLightingIntensity", this.getThreeDLightingIntensity()),
                            shape_props.getInt("shapeThreeDLightingShadow", getThreeDLightingShadow()),
                            shape_props.getInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness()));
                    int legacyThreeDObliqueAngle = shape_props.getInt("ShpThObAng", -1);
                    set3dObliqueAngle(legacyThreeDObliqueAngle == -1 ? ((int) Math.toDegrees(Math.atan2(shape_props.getInt("shapeThreeDOffsetX", 1),
                            shape_props.getInt("shapeThreeDOffsetY", 1)))) : legacyThreeDObliqueAngle);
                }
                if(shape_props.getBoolean("shapeImageSrcV2")) {
                    setNewImgSrc(shape_props.getInt("shapeImageFileType"), shape_props.getString("shapeImageFileSrc"), shape_props.getInt("shapeImageShapeType"));
                } else {
                    setNewImgSrc(new ImageSource(shape_props.getBundle("shapeImageSrc")), shape_props.getInt("shapeImageShapeType"));
                    setNewImgCropFromBundle(shape_props.getBundle("shapeImageCropInfo"));
                }
                Bundle mask_bundle = shape_props.getBundle("shapeBmpErMa");
                if(mask_bundle != null) setBmpPathMasks((mask_bundle != null ? new BmpPathMasks(mask_bundle) : null));
                UnFreezeFullRedraw();
            }
            // A hidden shape then leaves this block unlocked after running the settings sequence
            // again.
            this.locked = false;
            int oldW = shape_props.getInt("shapeOldContainerWidth");
            int oldH = shape_props.getInt("shapeOldContainerHeight");
            float factorGainX_temp = (float) MainActivity.helperClass.getContainerWidth() / oldW;
            float factorGainY_temp = (float) MainActivity.helperClass.getContainerHeight() / oldH;
            double newShapeWidth = Double.valueOf(shape_props.getString("shapeWidth"));
            double newShapeHeight = Double.valueOf(shape_props.getString("shapeHeight"));
            width_d = Math.max(factorGainX_temp * newShapeWidth, min_width);
            height_d = Math.max(factorGainY_temp * newShapeHeight, min_height);
            width = (int) Math.max(Math.ceil(width_d), min_width);
            height = (int) Math.max(Math.ceil(height_d), min_height);
            setShadow(shape_props.getBoolean("shapeShadowEnabled"), Float.valueOf(shape_props.getString("shapeShadowRadius")),
                    shape_props.getInt("shapeShadowDx"), shape_props.getInt("shapeShadowDy"), shape_props.getInt("shapeShadowColor"));
            setInnerShadow(shape_props.getBoolean("shapeInnerEnabled"), shape_props.getInt("shapeInnerRadius"),
                    shape_props.getInt("shapeInnerDx"), shape_props.getInt("shapeInnerDy"), shape_props.getInt("shapeInnerColor"));
            setEmboss(shape_props.getBoolean("shapeEmbossEnabled", isEmbossEnabled()),
                    shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                    shape_props.getInt("shapeEmbossIntensity", getEmbossIntensity()),
                    shape_props.getInt("shapeEmbossAmbient", getEmbossAmbient()),
                    shape_props.getInt("shapeEmbossHardness", getEmbossHardness()),
                    shape_props.getInt("shapeEmbossBevel", getEmbossBevel()));
            rotate3d(shape_props.getInt("shapeRotationX", 0), shape_props.getInt("shapeRotationY", 0));
            rotateShape(Float.valueOf(shape_props.getString("shapeRotation")));
            setColorOverlay(shape_props.getBoolean("shapeColorOverlayEnabled", false),
                    shape_props.getInt("shapeColorOverlayColor", Color.WHITE));
            setStroke(shape_props.getBoolean("shapeStrokeEnabled", this.strokeEnabled),
                    shape_props.getInt("shapeStrokeWidth", this.strokeRadius),
                    shape_props.getInt("shapeStrokeColor", this.strokeColor));
            setShapeOpacity(shape_props.getInt("shapeOpacity", this.getShapeOpacity()));
            setShapeOpacityShadowInclude(shape_props.getBoolean("shapeOpacityShadowInclude", this.isShapeOpacityShadowInclude()));
            ArrayList<String> colorBundle = (shape_props.getIntegerArrayList("shapeRemoveColorCT") == null ?
                    (shape_props.getInt("shapeRemoveColorColor") == 0 || shape_props.getInt("shapeRemoveColorTolerance") == 0 ? null :
                    new ArrayList<String>() {{
                add(shape_props.getString("shapeRemoveColorColor")); add(shape_props.getString("shapeRemoveColorTolerance"));
            }}) : shape_props.getStringArrayList("shapeRemoveColorCT"));
            setRemoveColorOptionsPacked(shape_props.getBoolean("shapeRemoveColorEnabled", isRemoveColorEnabled()),
                    shape_props.getInt("shapeRemoveColorBlur", getRemoveColorBlur()), colorBundle);
            setPerspectiveEnabled(shape_props.getBoolean("shapePerspectiveEnabled", this.isPerspectiveEnabled()));
            if(this.isPerspectiveEnabled()) {
                setPerspectivePoints(new PointF(shape_props.getInt("shapePerspectiveP1X", (int) (perspectivePoint1.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP1Y", (int) (perspectivePoint1.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP2X", (int) (perspectivePoint2.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP2Y", (int) (perspectivePoint2.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP3X", (int) (perspectivePoint3.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP3Y", (int) (perspectivePoint3.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP4X", (int) (perspectivePoint4.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP4Y", (int) (perspectivePoint4.y * floatPrecision)) / floatPrecision)
                );
            }
            set3dEnabled(shape_props.getBoolean("shapeThreeDEnabled", this.isThreeDEnabled()));
            if(this.isThreeDEnabled()) {
                set3dViewType(shape_props.getInt("shapeThreeDViewType", this.getThreeDViewType()));
                set3dDepth(shape_props.getInt("shapeThreeDDepth"), shape_props.getInt("shapeThreeDDepthDarken", getThreeDDepthDarken()), this.getThreeDQuality(), shape_props.getBoolean("shapeThreeDStokeInclude", this.isThreeDStokeInclude()));
                String legacy_str = shape_props.getString("shapeThreeDDepthGradientFillV2");
                GradientMaker.GradientFill fill = (legacy_str != null ? new GradientMaker.GradientFill(legacy_str) : new GradientMaker.GradientFill(shape_props.getInt("shapeThreeDDepthGradientFillType", getThreeDDepthGradientFill().getType()),
                        shape_props.getInt("shapeThreeDDepthGradientFillStart", getThreeDDepthGradientFill().getStartColor()),
                        shape_props.getInt("shapeThreeDDepthGradientFillEnd", getThreeDDepthGradientFill().getEndColor())));
                set3dDepthColor(shape_props.getInt("shapeThreeDDepthFillType", this.getThreeDDepthFillType()),
                        shape_props.getInt("shapeThreeDDepthColorFill", this.getThreeDDepthColorFill()),
                        fill,
                        shape_props.getBoolean("shapeThreeDDepthColorAutomatic", this.isThreeDDepthColorAutomatic()));
                set3dLighting(shape_props.getBoolean("shapeThreeDLightingEnabled", isThreeDLightingEnabled()),
                        shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                        shape_props.getInt("shapeThreeDLightingIntensity", this.getThreeDLightingIntensity()),
                        shape_props.getInt("shapeThreeDLightingShadow", getThreeDLightingShadow()),
                        shape_props.getInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness()));
                int legacyThreeDObliqueAngle = shape_props.getInt("ShpThObAng", -1);
                set3dObliqueAngle(legacyThreeDObliqueAngle == -1 ? ((int) Math.toDegrees(Math.atan2(shape_props.getInt("shapeThreeDOffsetX", 1),
                        shape_props.getInt("shapeThreeDOffsetY", 1)))) : legacyThreeDObliqueAngle);
            }
            if(shape_props.getBoolean("shapeImageSrcV2")) {
                setNewImgSrc(new ImageSource(shape_props.getBundle("shapeImageSrc")), shape_props.getInt("shapeImageShapeType"));
                setNewImgCropFromBundle(shape_props.getBundle("shapeImageCropInfo"));
            } else {
                setNewImgSrc(shape_props.getInt("shapeImageFileType"), shape_props.getString("shapeImageFileSrc"), shape_props.getInt("shapeImageShapeType"));
            }
            Bundle mask_bundle = shape_props.getBundle("shapeBmpErMa");
            if(mask_bundle != null) setBmpPathMasks((mask_bundle != null ? new BmpPathMasks(mask_bundle) : null));
            UnFreezeFullRedraw();
        }
        // Hidden is restored only on a full load; a refresh clears it.
        this.hidden = !refresh && shape_props.getBoolean("objectHidden");
        // On a refresh of a locked shape, the lock is set and the settings sequence runs before
        // the final pass.
        if(refresh && shape_props.getBoolean("objectLocked") == true) {
            this.locked = true;
            int oldW = shape_props.getInt("shapeOldContainerWidth");
            int oldH = shape_props.getInt("shapeOldContainerHeight");
            float factorGainX_temp = (float) MainActivity.helperClass.getContainerWidth() / oldW;
            float factorGainY_temp = (float) MainActivity.helperClass.getContainerHeight() / oldH;
            double newShapeWidth = Double.valueOf(shape_props.getString("shapeWidth"));
            double newShapeHeight = Double.valueOf(shape_props.getString("shapeHeight"));
            width_d = Math.max(factorGainX_temp * newShapeWidth, min_width);
            height_d = Math.max(factorGainY_temp * newShapeHeight, min_height);
            width = (int) Math.max(Math.ceil(width_d), min_width);
            height = (int) Math.max(Math.ceil(height_d), min_height);
            setShadow(shape_props.getBoolean("shapeShadowEnabled"), Float.valueOf(shape_props.getString("shapeShadowRadius")),
                    shape_props.getInt("shapeShadowDx"), shape_props.getInt("shapeShadowDy"), shape_props.getInt("shapeShadowColor"));
            setInnerShadow(shape_props.getBoolean("shapeInnerEnabled"), shape_props.getInt("shapeInnerRadius"),
                    shape_props.getInt("shapeInnerDx"), shape_props.getInt("shapeInnerDy"), shape_props.getInt("shapeInnerColor"));
            setEmboss(shape_props.getBoolean("shapeEmbossEnabled", isEmbossEnabled()),
                    shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                    shape_props.getInt("shapeEmbossIntensity", getEmbossIntensity()),
                    shape_props.getInt("shapeEmbossAmbient", getEmbossAmbient()),
                    shape_props.getInt("shapeEmbossHardness", getEmbossHardness()),
                    shape_props.getInt("shapeEmbossBevel", getEmbossBevel()));
            rotate3d(shape_props.getInt("shapeRotationX", 0), shape_props.getInt("shapeRotationY", 0));
            rotateShape(Float.valueOf(shape_props.getString("shapeRotation")));
            setColorOverlay(shape_props.getBoolean("shapeColorOverlayEnabled", false),
                    shape_props.getInt("shapeColorOverlayColor", Color.WHITE));
            setStroke(shape_props.getBoolean("shapeStrokeEnabled", this.strokeEnabled),
                    shape_props.getInt("shapeStrokeWidth", this.strokeRadius),
                    shape_props.getInt("shapeStrokeColor", this.strokeColor));
            setShapeOpacity(shape_props.getInt("shapeOpacity", this.getShapeOpacity()));
            setShapeOpacityShadowInclude(shape_props.getBoolean("shapeOpacityShadowInclude", this.isShapeOpacityShadowInclude()));
            ArrayList<String> colorBundle = (shape_props.getIntegerArrayList("shapeRemoveColorCT") == null ?
                    shape_props.getStringArrayList("shapeRemoveColorCT") : shape_props.getInt("shapeRemoveColorColor") == 0 || shape_props.getInt("shapeRemoveColorTolerance") == 0 ? null :
                    new ArrayList<String>() {{
                add(shape_props.getString("shapeRemoveColorColor")); add(shape_props.getString("shapeRemoveColorTolerance"));
            }});
            setRemoveColorOptionsPacked(shape_props.getBoolean("shapeRemoveColorEnabled", isRemoveColorEnabled()),
                    shape_props.getInt("shapeRemoveColorBlur", getRemoveColorBlur()), colorBundle);
            setPerspectiveEnabled(shape_props.getBoolean("shapePerspectiveEnabled", this.isPerspectiveEnabled()));
            if(this.isPerspectiveEnabled()) {
                setPerspectivePoints(new PointF(shape_props.getInt("shapePerspectiveP1X", (int) (perspectivePoint1.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP1Y", (int) (perspectivePoint1.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP2X", (int) (perspectivePoint2.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP2Y", (int) (perspectivePoint2.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP3X", (int) (perspectivePoint3.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP3Y", (int) (perspectivePoint3.y * floatPrecision)) / floatPrecision),
                        new PointF(shape_props.getInt("shapePerspectiveP4X", (int) (perspectivePoint4.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP4Y", (int) (perspectivePoint4.y * floatPrecision)) / floatPrecision)
                );
            }
            set3dEnabled(shape_props.getBoolean("shapeThreeDEnabled", this.isThreeDEnabled()));
            if(this.isThreeDEnabled()) {
                set3dViewType(shape_props.getInt("shapeThreeDViewType", this.getThreeDViewType()));
                set3dDepth(shape_props.getInt("shapeThreeDDepth"), shape_props.getInt("shapeThreeDDepthDarken", getThreeDDepthDarken()), this.getThreeDQuality(), shape_props.getBoolean("shapeThreeDStokeInclude", this.isThreeDStokeInclude()));
                String legacy_str = shape_props.getString("shapeThreeDDepthGradientFillV2");
                GradientMaker.GradientFill fill = (legacy_str != null ? new GradientMaker.GradientFill(shape_props.getInt("shapeThreeDDepthGradientFillType", getThreeDDepthGradientFill().getType()),
                        shape_props.getInt("shapeThreeDDepthGradientFillStart", getThreeDDepthGradientFill().getStartColor()),
                        shape_props.getInt("shapeThreeDDepthGradientFillEnd", getThreeDDepthGradientFill().getEndColor())) : new GradientMaker.GradientFill(legacy_str));
                set3dDepthColor(shape_props.getInt("shapeThreeDDepthFillType", this.getThreeDDepthFillType()),
                        shape_props.getInt("shapeThreeDDepthColorFill", this.getThreeDDepthColorFill()),
                        fill,
                        shape_props.getBoolean("shapeThreeDDepthColorAutomatic", this.isThreeDDepthColorAutomatic()));
                set3dLighting(shape_props.getBoolean("shapeThreeDLightingEnabled", isThreeDLightingEnabled()),
                        shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                        shape_props.getInt("shapeThreeDLightingIntensity", this.getThreeDLightingIntensity()),
                        shape_props.getInt("shapeThreeDLightingShadow", getThreeDLightingShadow()),
                        shape_props.getInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness()));
                int legacyThreeDObliqueAngle = shape_props.getInt("ShpThObAng", -1);
                set3dObliqueAngle(legacyThreeDObliqueAngle == -1 ? ((int) Math.toDegrees(Math.atan2(shape_props.getInt("shapeThreeDOffsetX", 1),
                        shape_props.getInt("shapeThreeDOffsetY", 1)))) : legacyThreeDObliqueAngle);
            }
            if(shape_props.getBoolean("shapeImageSrcV2")) {
                setNewImgSrc(shape_props.getInt("shapeImageFileType"), shape_props.getString("shapeImageFileSrc"), shape_props.getInt("shapeImageShapeType"));
            } else {
                setNewImgSrc(new ImageSource(shape_props.getBundle("shapeImageSrc")), shape_props.getInt("shapeImageShapeType"));
                setNewImgCropFromBundle(shape_props.getBundle("shapeImageCropInfo"));
            }
            Bundle mask_bundle = shape_props.getBundle("shapeBmpErMa");
            if(mask_bundle != null) setBmpPathMasks((mask_bundle != null ? new BmpPathMasks(mask_bundle) : null));
            UnFreezeFullRedraw();
        }
        // Final pass: the lock flag and every setting come from the bundle.
        this.locked = shape_props.getBoolean("objectLocked");
        int oldW = shape_props.getInt("shapeOldContainerWidth");
        int oldH = shape_props.getInt("shapeOldContainerHeight");
        float factorGainX_temp = (float) MainActivity.helperClass.getContainerWidth() / oldW;
        float factorGainY_temp = (float) MainActivity.helperClass.getContainerHeight() / oldH;
        // Sizes are saved as strings to keep their fractions, scaled per axis by the container
        // change, then ceiled into the int sizes.
        double newShapeWidth = Double.valueOf(shape_props.getString("shapeWidth"));
        double newShapeHeight = Double.valueOf(shape_props.getString("shapeHeight"));
        width_d = Math.max(factorGainX_temp * newShapeWidth, min_width);
        height_d = Math.max(factorGainY_temp * newShapeHeight, min_height);
        width = (int) Math.max(Math.ceil(width_d), min_width);
        height = (int) Math.max(Math.ceil(height_d), min_height);
        // One-argument Bundle getters give false or 0 for a missing key, while the two-argument
        // calls fall back to the shape's current value.
        setShadow(shape_props.getBoolean("shapeShadowEnabled"), Float.valueOf(shape_props.getString("shapeShadowRadius")),
                shape_props.getInt("shapeShadowDx"), shape_props.getInt("shapeShadowDy"), shape_props.getInt("shapeShadowColor"));
        setInnerShadow(shape_props.getBoolean("shapeInnerEnabled"), shape_props.getInt("shapeInnerRadius"),
                shape_props.getInt("shapeInnerDx"), shape_props.getInt("shapeInnerDy"), shape_props.getInt("shapeInnerColor"));
        setEmboss(shape_props.getBoolean("shapeEmbossEnabled", isEmbossEnabled()),
                shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                shape_props.getInt("shapeEmbossIntensity", getEmbossIntensity()),
                shape_props.getInt("shapeEmbossAmbient", getEmbossAmbient()),
                shape_props.getInt("shapeEmbossHardness", getEmbossHardness()),
                shape_props.getInt("shapeEmbossBevel", getEmbossBevel()));
        rotate3d(shape_props.getInt("shapeRotationX", 0), shape_props.getInt("shapeRotationY", 0));
        rotateShape(Float.valueOf(shape_props.getString("shapeRotation")));
        setColorOverlay(shape_props.getBoolean("shapeColorOverlayEnabled", false),
                shape_props.getInt("shapeColorOverlayColor", Color.WHITE));
        setStroke(shape_props.getBoolean("shapeStrokeEnabled", this.strokeEnabled),
                shape_props.getInt("shapeStrokeWidth", this.strokeRadius),
                shape_props.getInt("shapeStrokeColor", this.strokeColor));
        setShapeOpacity(shape_props.getInt("shapeOpacity", this.getShapeOpacity()));
        setShapeOpacityShadowInclude(shape_props.getBoolean("shapeOpacityShadowInclude", this.isShapeOpacityShadowInclude()));
        // A list under shapeRemoveColorCT is read as strings; without one, the separate color and
        // tolerance keys are used, and a 0 in either gives null, which setRemoveColorOptionsPacked
        // turns into the white default.
        ArrayList<String> colorBundle = (shape_props.getIntegerArrayList("shapeRemoveColorCT") == null ?
                (shape_props.getInt("shapeRemoveColorColor") == 0 || shape_props.getInt("shapeRemoveColorTolerance") == 0 ? null :
                new ArrayList<String>() {{
            add(shape_props.getString("shapeRemoveColorColor")); add(shape_props.getString("shapeRemoveColorTolerance"));
        }}) : shape_props.getStringArrayList("shapeRemoveColorCT"));
        setRemoveColorOptionsPacked(shape_props.getBoolean("shapeRemoveColorEnabled", isRemoveColorEnabled()),
                shape_props.getInt("shapeRemoveColorBlur", getRemoveColorBlur()), colorBundle);
        setPerspectiveEnabled(shape_props.getBoolean("shapePerspectiveEnabled", this.isPerspectiveEnabled()));
        if(this.isPerspectiveEnabled()) {
            // Perspective values are ints over floatPrecision: 250 becomes 0.25.
            setPerspectivePoints(new PointF(shape_props.getInt("shapePerspectiveP1X", (int) (perspectivePoint1.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP1Y", (int) (perspectivePoint1.y * floatPrecision)) / floatPrecision),
                    new PointF(shape_props.getInt("shapePerspectiveP2X", (int) (perspectivePoint2.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP2Y", (int) (perspectivePoint2.y * floatPrecision)) / floatPrecision),
                    new PointF(shape_props.getInt("shapePerspectiveP3X", (int) (perspectivePoint3.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP3Y", (int) (perspectivePoint3.y * floatPrecision)) / floatPrecision),
                    new PointF(shape_props.getInt("shapePerspectiveP4X", (int) (perspectivePoint4.x * floatPrecision)) / floatPrecision, shape_props.getInt("shapePerspectiveP4Y", (int) (perspectivePoint4.y * floatPrecision)) / floatPrecision)
            );
        }
        set3dEnabled(shape_props.getBoolean("shapeThreeDEnabled", this.isThreeDEnabled()));
        if(this.isThreeDEnabled()) {
            set3dViewType(shape_props.getInt("shapeThreeDViewType", this.getThreeDViewType()));
            // Depth quality is not in the bundle, so the current value is kept.
            set3dDepth(shape_props.getInt("shapeThreeDDepth"), shape_props.getInt("shapeThreeDDepthDarken", getThreeDDepthDarken()), this.getThreeDQuality(), shape_props.getBoolean("shapeThreeDStokeInclude", this.isThreeDStokeInclude()));
            // The gradient comes from its V2 string when one is saved, otherwise from separate
            // type, start and end keys.
            String legacy_str = shape_props.getString("shapeThreeDDepthGradientFillV2");
            GradientMaker.GradientFill fill = (legacy_str != null ? new GradientMaker.GradientFill(legacy_str) : new GradientMaker.GradientFill(shape_props.getInt("shapeThreeDDepthGradientFillType", getThreeDDepthGradientFill().getType()),
                    shape_props.getInt("shapeThreeDDepthGradientFillStart", getThreeDDepthGradientFill().getStartColor()),
                    shape_props.getInt("shapeThreeDDepthGradientFillEnd", getThreeDDepthGradientFill().getEndColor())));
            set3dDepthColor(shape_props.getInt("shapeThreeDDepthFillType", this.getThreeDDepthFillType()),
                    shape_props.getInt("shapeThreeDDepthColorFill", this.getThreeDDepthColorFill()),
                    fill,
                    shape_props.getBoolean("shapeThreeDDepthColorAutomatic", this.isThreeDDepthColorAutomatic()));
            set3dLighting(shape_props.getBoolean("shapeThreeDLightingEnabled", isThreeDLightingEnabled()),
                    shape_props.getInt("shapeEmbossLightAngle", getEmbossLightAngle()),
                    shape_props.getInt("shapeThreeDLightingIntensity", this.getThreeDLightingIntensity()),
                    shape_props.getInt("shapeThreeDLightingShadow", getThreeDLightingShadow()),
                    shape_props.getInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness()));
            // Without ShpThObAng the angle is derived from saved offsets as atan2(offsetX,
            // offsetY) in degrees; the defaults (1, 1) give 45.
            int legacyThreeDObliqueAngle = shape_props.getInt("ShpThObAng", -1);
            set3dObliqueAngle(legacyThreeDObliqueAngle == -1 ? ((int) Math.toDegrees(Math.atan2(shape_props.getInt("shapeThreeDOffsetX", 1),
                    shape_props.getInt("shapeThreeDOffsetY", 1)))) : legacyThreeDObliqueAngle);
        }
        // V2 bundles carry an ImageSource bundle plus crop info; the other form carries a type
        // code and a path.
        if(shape_props.getBoolean("shapeImageSrcV2")) {
            setNewImgSrc(new ImageSource(shape_props.getBundle("shapeImageSrc")), shape_props.getInt("shapeImageShapeType"));
            setNewImgCropFromBundle(shape_props.getBundle("shapeImageCropInfo"));
        } else {
            setNewImgSrc(shape_props.getInt("shapeImageFileType"), shape_props.getString("shapeImageFileSrc"), shape_props.getInt("shapeImageShapeType"));
        }
        // setNewImgSrc above has already cleared the masks, so a missing mask bundle leaves the
        // shape without masks.
        Bundle mask_bundle = shape_props.getBundle("shapeBmpErMa");
        if(mask_bundle != null) setBmpPathMasks((mask_bundle != null ? new BmpPathMasks(mask_bundle) : null));
        // Lifts the freeze, remeasures and redraws once with everything applied.
        UnFreezeFullRedraw();
    }
    public boolean isEmbossEnabled() {
        return EmbossEnabled;
    }
    public int getEmbossHardness() {
        return EmbossHardness;
    }
    public int getEmbossIntensity() {
        return EmbossIntensity;
    }
    public int getEmbossLightAngle() {
        return EmbossLightAngle;
    }
    /**
     * All six emboss values are replaced together; the light angle is shared with 3D lighting.
     */
    public void setEmboss(boolean EmbossEnabled, int EmbossLightAngle, int EmbossIntensity, int EmbossAmbient, int EmbossHardness, int EmbossBevel) {
        this.EmbossEnabled = EmbossEnabled; this.EmbossLightAngle = EmbossLightAngle; this.EmbossIntensity = EmbossIntensity;
        this.EmbossAmbient = EmbossAmbient; this.EmbossHardness = EmbossHardness; this.EmbossBevel = EmbossBevel;
        fullRedraw();
    }
    public int getEmbossAmbient() {
        return EmbossAmbient;
    }
    public int getEmbossBevel() {
        return EmbossBevel;
    }

    /**
     * Writes every setting applyBundle reads. Sizes and rotation go in as strings, perspective
     * points as ints times floatPrecision (0.3333 becomes 333, dropping further digits), the
     * remove-color list as flat string pairs, and the current container size so a later load can
     * rescale. The image is always written in the V2 form with crop info.
     */
    public Bundle saveToBundle() {
        // Keeps the parent, cast to textContainer, on the first save.
        if(root == null) root = (textContainer)getParent();
        Bundle shape_props_to = new Bundle();
        shape_props_to.putString("shapeReference", reference); shape_props_to.putInt("shapeImageShapeType", shapeType);
        shape_props_to.putBoolean("objectHidden", isHidden()); shape_props_to.putBoolean("objectLocked", isLocked());
        shape_props_to.putBoolean("shapeImageSrcV2", true);
        shape_props_to.putBundle("shapeImageSrc", this.imgSource.toBundle());
        shape_props_to.putBundle("shapeImageCropInfo", CropInfo.makeBundle(getBitmapPortion(false), getBitmapInRotation(), isBitmapCircularCrop()));
        shape_props_to.putInt("shapeShadowColor", shadow_color);
        shape_props_to.putString("shapeShadowRadius", String.valueOf(shadow_radius));
        shape_props_to.putInt("shapeShadowDx", shadow_dx); shape_props_to.putInt("shapeShadowDy", shadow_dy); shape_props_to.putBoolean("shapeShadowEnabled", shadow_enabled);
        shape_props_to.putInt("shapeInnerColor", shadow_inner_color);
        shape_props_to.putInt("shapeInnerRadius", shadow_inner_radius);
        shape_props_to.putInt("shapeInnerDx", shadow_inner_dx); shape_props_to.putInt("shapeInnerDy", shadow_inner_dy); shape_props_to.putBoolean("shapeInnerEnabled", shadow_inner_enabled);
        shape_props_to.putBoolean("shapeEmbossEnabled", this.isEmbossEnabled()); shape_props_to.putInt("shapeEmbossLightAngle", this.getEmbossLightAngle()); shape_props_to.putInt("shapeEmbossIntensity", this.getEmbossIntensity());
        shape_props_to.putInt("shapeEmbossAmbient", this.getEmbossAmbient()); shape_props_to.putInt("shapeEmbossHardness", this.getEmbossHardness()); shape_props_to.putInt("shapeEmbossBevel", this.getEmbossBevel());
        shape_props_to.putBoolean("shapeStrokeEnabled", this.strokeEnabled); shape_props_to.putInt("shapeStrokeWidth", this.strokeRadius); shape_props_to.putInt("shapeStrokeColor", this.strokeColor);
        shape_props_to.putBoolean("shapeColorOverlayEnabled", this.colorOverlayEnabled); shape_props_to.putInt("shapeColorOverlayColor", this.colorOverlayColor);
        shape_props_to.putString("shapeRotation", String.valueOf(angle)); shape_props_to.putInt("shapeRotationX", RotationX); shape_props_to.putInt("shapeRotationY", RotationY);
        shape_props_to.putBoolean("shapeRemoveColorEnabled", this.isRemoveColorEnabled());
        ArrayList<String> colorBundle = new ArrayList<>();
        for(ColorTolerance c : this.removeColorColors) { colorBundle.add(String.valueOf(c.color)); colorBundle.add(String.valueOf(c.tolerance)); }
        shape_props_to.putStringArrayList("shapeRemoveColorCT", colorBundle); shape_props_to.putInt("shapeRemoveColorBlur", this.getRemoveColorBlur());
        shape_props_to.putInt("shapeOpacity", this.getShapeOpacity());
        shape_props_to.putBoolean("shapeOpacityShadowInclude", this.isShapeOpacityShadowInclude());
        shape_props_to.putBoolean("shapePerspectiveEnabled", this.isPerspectiveEnabled());
        shape_props_to.putInt("shapePerspectiveP1X", (int) (perspectivePoint1.x * floatPrecision)); shape_props_to.putInt("shapePerspectiveP2X", (int) (perspectivePoint2.x * floatPrecision)); shape_props_to.putInt("shapePerspectiveP3X", (int) (perspectivePoint3.x * floatPrecision)); shape_props_to.putInt("shapePerspectiveP4X", (int) (perspectivePoint4.x * floatPrecision));
        shape_props_to.putInt("shapePerspectiveP1Y", (int) (perspectivePoint1.y * floatPrecision)); shape_props_to.putInt("shapePerspectiveP2Y", (int) (perspectivePoint2.y * floatPrecision)); shape_props_to.putInt("shapePerspectiveP3Y", (int) (perspectivePoint3.y * floatPrecision)); shape_props_to.putInt("shapePerspectiveP4Y", (int) (perspectivePoint4.y * floatPrecision));
        // Position is truncated to whole pixels.
        shape_props_to.putInt("shapeX", (int) getX()); shape_props_to.putInt("shapeY", (int) getY());
        shape_props_to.putString("shapeWidth", String.valueOf(width_d));
        shape_props_to.putString("shapeHeight", String.valueOf(height_d));
        int currentContainerWidth = MainActivity.helperClass.getContainerWidth(); int currentContainerHeight = MainActivity.helperClass.getContainerHeight();
        shape_props_to.putInt("shapeOldContainerWidth", currentContainerWidth); shape_props_to.putInt("shapeOldContainerHeight", currentContainerHeight);
        shape_props_to.putBoolean("shapeThreeDEnabled", isThreeDEnabled());
        shape_props_to.putInt("shapeThreeDViewType", getThreeDViewType());
        shape_props_to.putInt("shapeThreeDDepth", getThreeDDepth());
        shape_props_to.putInt("shapeThreeDDepthFillType", getThreeDDepthFillType());
        shape_props_to.putInt("shapeThreeDDepthColorFill", getThreeDDepthColorFill());
        shape_props_to.putString("shapeThreeDDepthGradientFillV2", getThreeDDepthGradientFill().convertToStringV2());
        shape_props_to.putBoolean("shapeThreeDDepthColorAutomatic", isThreeDDepthColorAutomatic());
        shape_props_to.putInt("shapeThreeDDepthDarken", getThreeDDepthDarken());
        shape_props_to.putBoolean("shapeThreeDStokeInclude", isThreeDStokeInclude());
        shape_props_to.putInt("ShpThObAng", getThreeDObliqueAngle());
        shape_props_to.putBoolean("shapeThreeDLightingEnabled", isThreeDLightingEnabled());
        shape_props_to.putInt("shapeThreeDLightingIntensity", getThreeDLightingIntensity());
        shape_props_to.putInt("shapeThreeDLightingShadow", getThreeDLightingShadow());
        shape_props_to.putInt("shapeThreeDLightingSpecularHardness", getThreeDLightingSpecularHardness());
        if(bmpMasks != null) shape_props_to.putBundle("shapeBmpErMa", bmpMasks.toBundle());
        return shape_props_to;
    }
    /**
     * Redraws only when the flag changes.
     */
    public void setLocked(boolean locked) {
        boolean wasLocked = isLocked();
        this.locked = locked;
        if(wasLocked != locked) invalidate();
    }
    public void setHidden(boolean hidden) {
        boolean wasHidden = isHidden();
        this.hidden = hidden;
        if(wasHidden != hidden) invalidate();
    }
    boolean isTrue() {
        return true;
    }

    /**
     * Callbacks: a request to select the shape by its id, and, once a gesture ends, the geometry
     * from its start with a flag telling a move from a resize.
     */
    public interface OnSelectEventListener_shape {
        void onEvent_SelectShape(int assigned_id_shape);
        void onEvent_MoveResizeShape(float oldPosX, float oldPosY, float oldShapeWidth, float oldShapeHeight, boolean isWholeDrag, String reference);
    }
    /**
     * These overrides let the frozen flag silence layout and every invalidation entry point, which
     * is what allows freezeFullRedraw to batch changes.
     */
    @Override
    public void requestLayout() { if(!frozen) super.requestLayout(); }
    @Override
    public void postInvalidate() { if(!frozen) super.postInvalidate(); }
    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if(!frozen) super.postInvalidate(left, top, right, bottom);
    }
    /**
     * On API levels below 19 the parent, cast to textContainer, is invalidated too; from 19 on
     * only this view is.
     */
    private void invalidateParent() {
        if(android.os.Build.VERSION.SDK_INT >= 19) return;
        if(getParent() != null) ((textContainer)getParent()).invalidate();
    }
    @Override
    public void invalidate() { if(!frozen) { super.invalidate(); invalidateParent(); } }
    @Override
    public void invalidate(Rect dirty) { if(!frozen) { super.invalidate(dirty); invalidateParent(); }
    }
    @Override
    public void invalidate(int l, int t, int r, int b) {
        if(!frozen) { super.invalidate(l, t, r, b);
            invalidateParent();

        } }
    /**
     * imageChanged fires after each loadResources attempt with the current render mode;
     * selectionChanged fires when toggleSelect changes the state.
     */
    public interface OnShapeNotifyLayers {
        public void imageChanged(boolean renderMode);
        public void selectionChanged(boolean selected);
    }
}
