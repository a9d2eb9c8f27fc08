package com.MelbeZa.PosterPhotoMaker.TextObject;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.Image.CropInfo;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanelRenderer;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.functions.interval;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.font.CustomTypefaceSpan;
import com.MelbeZa.PosterPhotoMaker.font.customTypeface;

import static com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent.FILL_TYPE_COLOR;
import static com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent.FILL_TYPE_GRADIENT;
import static com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent.threeD_TYPE_OBLIQUE;
import static com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent.threeD_TYPE_PERSPECTIVE;
import static com.MelbeZa.PosterPhotoMaker.appStateConstants.*;

/**
 * A text layer on the canvas, the sibling of ShapeComponent. The string is laid out with its
 * colour, font, bold, italic and underline ranges, wrapped at a maximum width, aligned or
 * justified, and optionally bent along an arc. Its look (fill, stroke, shadows, emboss, 3D
 * extrusion, reflection, mask) is baked into bitmaps that fullRedraw marks stale, as the shape
 * does. The view's own box is the text (textWidth x textHeight) plus one handle radius on the
 * right and bottom; effects may draw outside it, so the container does not clip its children.
 */
public class TextComponent extends View {
    private static final int DRAG_NONE = -1, DRAG_WHOLE = 0, DRAG_WIDTH = 1, DRAG_MASK = 2;
    private static final int PASS_FILL = 0, PASS_STROKE = 1, PASS_MASK = 2;
    /**
     * Mask points are stored as thousandths of the text height.
     */
    private static final float floatPrecision = 1000;
    private static final int bigBallRadiusPx = commonFuncs.dpToPxInt(10);
    private static final int smallBallRadiusPx = commonFuncs.dpToPxInt(6);

    public String reference;
    /**
     * The index of this text in textContainer.texts.
     */
    public int assigned_id;
    /**
     * The laid-out box in px, valid once the view has measured (or drawn) its current text.
     */
    public float textWidth = 1, textHeight = 1;
    public float angle;
    public boolean reflectionEnabled = false;
    public int reflection_dy = 0;
    public boolean maskEnabled = false;

    private String text = "new text";
    private float textSize = commonFuncs.dpToPx(32);
    private float textMaxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private int textAlign = Gravity.CENTER;
    private boolean justify = false;
    private int curve = 0, letterSpacing = 0, lineSpacing = 0;
    private spansIntervals colors = new spansIntervals(), fonts = new spansIntervals(),
            bolds = new spansIntervals(), italics = new spansIntervals(), unders = new spansIntervals();
    private int fillType = FILL_TYPE_COLOR;
    private GradientMaker.GradientFill gradientFill = new GradientMaker.GradientFill();

    private ImageSource textureSrc = new ImageSource();
    private int textureRotation = 0;
    private RectF texturePortion = new RectF(0, 0, 100, 100);
    private int textureScale = 10;
    private boolean textureMaintainAspect = true;
    private Bitmap textureBitmap;

    private boolean strokeEnabled = false;
    private int strokeRadius = commonFuncs.dpToPxInt(2);
    private int strokeColor = Color.WHITE;
    private int strokeFillType = FILL_TYPE_COLOR;
    private GradientMaker.GradientFill strokeGradient = new GradientMaker.GradientFill();

    private boolean outerEnabled = false, outerGlow = false;
    private float outerRadius = 10;
    private int outerDx = commonFuncs.dpToPxInt(2), outerDy = commonFuncs.dpToPxInt(2);
    private int outerColor = Color.argb(160, 0, 0, 0);

    private boolean innerEnabled = false;
    private int innerRadius = 10, innerDx = 0, innerDy = 0, innerColor = Color.BLACK;

    private boolean EmbossEnabled = false, embossIncludeStroke = true;
    private int EmbossLightAngle = 90, EmbossIntensity = 80, EmbossAmbient = 70, EmbossHardness = 20, EmbossBevel = 40;

    private boolean threeDEnabled = false;
    private int threeDViewType = threeD_TYPE_PERSPECTIVE;
    /**
     * Extrusion depth in px (the 3D panel works in px for text).
     */
    private int threeDDepth = commonFuncs.dpToPxInt(25);
    private int threeDQuality = 1;
    private boolean threeDDepthColorAutomatic = true;
    private int threeDDepthFillType = FILL_TYPE_COLOR;
    private int threeDDepthColorFill = Color.BLUE;
    private GradientMaker.GradientFill threeDDepthGradientFill = new GradientMaker.GradientFill();
    private int threeDDepthDarken = 30;
    private boolean threeDStokeInclude = true;
    private int threeDObliqueAngle = 45;
    private boolean threeDLightingEnabled = true;
    private int threeDLightingIntensity = 80, threeDLightingShadow = 10, threeDLightingSpecularHardness = 80;
    private int RotationX = 0, RotationY = 0;

    private boolean shadow3dEnabled = false;
    private int shadow3dColor = Color.BLACK, shadow3dTransparency = 50, shadow3dRadius = 10, shadow3dExpand = 5;

    private boolean maskShown = false;
    private final float[] maskPoints = {0.5f, 0.5f, 0.5f};

    private boolean bgEnabled = false;
    private int bgFillType = FILL_TYPE_COLOR;
    private int bgColor = Color.LTGRAY;
    private GradientMaker.GradientFill bgGradient = new GradientMaker.GradientFill();
    private float bgPadL = commonFuncs.dpToPx(8), bgPadR = commonFuncs.dpToPx(8), bgPadT = commonFuncs.dpToPx(8), bgPadB = commonFuncs.dpToPx(8);
    private int bgRadius = commonFuncs.dpToPxInt(6);

    private int textOpacity = 100;
    private boolean textOpacityShadowInclude = false;

    private boolean hidden = false, locked = false;
    private boolean isSelected = false;
    private boolean frozen = false;
    private boolean renderMode = false;
    private float renderScaleF = 1.0f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;
    private boolean layoutDirty = true;
    /**
     * Size of the straight layout; with a curve, textWidth and textHeight bound the bent text.
     */
    private float flatW = 1, flatH = 1;
    private float arcRadius = 1, arcSign = 1, arcMinX = 0, arcMinY = 0;
    private final Camera camera = new Camera();

    /**
     * Set by fullRedraw and cleared in onDraw once the bitmaps are rebuilt.
     */
    private boolean need_redraw = true;
    /**
     * The face bitmaps extend facePad px (view units) beyond the text box on each side, so
     * overhanging glyphs and the stroke fit; the 3D shadow extends shadow3dPad.
     */
    private float facePad = 0, shadow3dPad = 0;
    private int shadowPadPx = 0;
    private Bitmap composite, shadowBmp, layer3d, shadow3dBmp, reflectionBmp;

    private final Paint paintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSelectedBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintHandles = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintHandlesBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintHandlesHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnSelectEventListener_text SelectListener;
    private OnTextNotifyLayers layersListener;
    private int dragID = DRAG_NONE, maskPointDragged = 0;
    private float oldPosX, oldPosY, oldMax, previousX, previousY;

    /**
     * A new text in one colour: a single colour range covers the whole string.
     */
    public TextComponent(Context context, int color, String reference) {
        super(context);
        init();
        this.reference = reference;
        colors.addInterval(new interval(0, text.length(), color));
    }

    /**
     * Restores a text from saveToBundle. The saved reference is kept unless refresh is set; with
     * refresh the position, hidden and locked state are not taken over either.
     */
    public TextComponent(Context context, Bundle props, boolean refresh, String reference) {
        super(context);
        init();
        this.reference = refresh ? reference : props.getString(TEXT_REFERENCE);
        applyBundle(props, refresh);
    }

    private void init() {
        setWillNotDraw(false);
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

    //<editor-fold desc="Selection, listeners, hidden and locked">

    /**
     * Fired on touch-down to ask for selection, and on release after a move or a change of the
     * maximum width, with the values from touch-down.
     */
    public interface OnSelectEventListener_text {
        void onEvent_SelectText(int assigned_id);
        void onEvent_MoveMaxText(float oldPosX, float oldPosY, float oldMax, boolean isWholeDrag, String reference);
    }

    public interface OnTextNotifyLayers {
        void textChanged();
        void selectionChanged(boolean selected);
    }

    public void setTouchEventListener(OnSelectEventListener_text listener) {
        this.SelectListener = listener;
    }

    public void setLayersListener(OnTextNotifyLayers layersListener) {
        this.layersListener = layersListener;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Listeners, relayout and redraw run only when the selection actually changes.
     */
    public void toggleSelect(boolean selected_now) {
        boolean changed = isSelected != selected_now;
        isSelected = selected_now;
        if (changed) {
            if (layersListener != null) layersListener.selectionChanged(selected_now);
            requestLayout();
            invalidate();
        }
    }

    public void selectMe() {
        if (!isSelected) SelectListener.onEvent_SelectText(assigned_id);
    }

    public boolean isHidden() { return hidden; }

    public boolean isLocked() { return locked; }

    public void setHidden(boolean hidden) {
        boolean was = this.hidden;
        this.hidden = hidden;
        if (was != hidden) invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }
    //</editor-fold>

    //<editor-fold desc="String and layout">

    public String returnText() {
        return text;
    }

    /**
     * Replaces the string. The ranges follow it (see spansIntervals.fitToLength), so a colour or
     * font over the whole old text covers the whole new one. With keepCentre the box moves so that
     * its centre stays where it was; otherwise the top-left stays.
     */
    public void setText(String newText, boolean keepCentre) {
        float centreX = getX() + textWidth / 2f, centreY = getY() + textHeight / 2f;
        fitSpans(text.length(), newText.length());
        text = newText;
        relayout();
        if (keepCentre) {
            setX(centreX - textWidth / 2f);
            setY(centreY - textHeight / 2f);
        }
        if (layersListener != null) layersListener.textChanged();
    }

    private void fitSpans(int oldLength, int newLength) {
        colors.fitToLength(oldLength, newLength);
        fonts.fitToLength(oldLength, newLength);
        bolds.fitToLength(oldLength, newLength);
        italics.fitToLength(oldLength, newLength);
        unders.fitToLength(oldLength, newLength);
    }

    /**
     * The wrapping width in px; lines longer than it break. It is at least 1.
     */
    public void setMax(float maxWidth) {
        textMaxWidth = Math.max(1, maxWidth);
        relayout();
    }

    /**
     * Gravity.LEFT, CENTER or RIGHT.
     */
    public void setTextAlign(int gravity) {
        textAlign = gravity;
        relayout();
    }

    public int getTextAlign() {
        return textAlign;
    }

    /**
     * Justified lines fill the wrapping width (Android 8 and later).
     */
    public void setJustify(boolean justify) {
        this.justify = justify;
        relayout();
    }

    public boolean getTextJustify() {
        return justify;
    }

    /**
     * Size in px.
     */
    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float px) {
        textSize = px;
        relayout();
    }

    /**
     * Degrees of arc the text is bent through, -180 to 180: positive arches up, negative sags.
     */
    public int getCurve() {
        return curve;
    }

    public void setCurve(int degrees) {
        curve = degrees;
        relayout();
    }

    /**
     * Hundredths of an em added between letters.
     */
    public int getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(int hundredthsEm) {
        letterSpacing = hundredthsEm;
        relayout();
    }

    /**
     * Extra px between lines; may be negative.
     */
    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int px) {
        lineSpacing = px;
        relayout();
    }

    /**
     * Scales the size and the wrapping width together, so the lines break in the same places.
     */
    public void relativeScale(float factor) {
        textSize = Math.max(1, textSize * factor);
        textMaxWidth = Math.max(1, textMaxWidth * factor);
        relayout();
    }

    /**
     * Java's % keeps the sign, so the angle stays between -360 and 360.
     */
    public void rotateText(float value) {
        this.angle = value % 360;
        setRotation(this.angle);
    }

    /**
     * Keeps the position proportional to the container; a zero size on either side leaves it.
     */
    public void rearrange(int newContainerWidth, int newContainerHeight, int oldContainerWidth, int oldContainerHeight) {
        if (oldContainerHeight == 0 || oldContainerWidth == 0 || newContainerHeight == 0 || newContainerWidth == 0) return;
        setX(newContainerWidth * (getX() / oldContainerWidth));
        setY(newContainerHeight * (getY() / oldContainerHeight));
    }

    /**
     * Lays the text out again at once (unless frozen), so textWidth and textHeight are current
     * before the next measure.
     */
    private void relayout() {
        updateSpans(true);
    }

    /**
     * Builds the layout when something changed since the last one. Pure computation, so it is safe
     * on the render thread.
     */
    private void ensureLayout() {
        if (!layoutDirty) return;
        SpannableStringBuilder spanned = buildSpanned();
        textPaint.setTextSize(textSize);
        textPaint.setLetterSpacing(letterSpacing / 100f);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(Typeface.DEFAULT);
        float desired = Layout.getDesiredWidth(spanned, textPaint);
        int width = (int) Math.ceil(Math.max(1, Math.min(desired, textMaxWidth)));
        Layout.Alignment alignment;
        switch (textAlign & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: alignment = Layout.Alignment.ALIGN_NORMAL; break;
            case Gravity.RIGHT: alignment = Layout.Alignment.ALIGN_OPPOSITE; break;
            default: alignment = Layout.Alignment.ALIGN_CENTER;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(spanned, 0, spanned.length(), textPaint, width)
                    .setAlignment(alignment).setLineSpacing(lineSpacing, 1f).setIncludePad(true);
            if (justify && Build.VERSION.SDK_INT >= 26) builder.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            layout = builder.build();
        } else {
            layout = new StaticLayout(spanned, textPaint, width, alignment, 1f, lineSpacing, true);
        }
        flatW = width;
        flatH = Math.max(1, layout.getHeight());
        if (curve == 0) {
            textWidth = flatW;
            textHeight = flatH;
        } else {
            arcSign = curve > 0 ? 1 : -1;
            arcRadius = Math.max(flatW / (float) Math.toRadians(Math.abs(curve)), flatH);
            arcMinX = 0;
            arcMinY = 0;
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            PointF p = new PointF();
            for (int i = 0; i <= 64; i++) {
                for (int j = 0; j <= 1; j++) {
                    curvePoint(flatW * i / 64f, flatH * j, p);
                    minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
                }
            }
            arcMinX = minX;
            arcMinY = minY;
            textWidth = Math.max(1, maxX - minX);
            textHeight = Math.max(1, maxY - minY);
        }
        layoutDirty = false;
    }

    /**
     * Maps a point of the straight layout onto the arc. The middle line keeps its length, and x
     * turns into the angle along it.
     */
    private void curvePoint(float x, float y, PointF out) {
        double phi = (x - flatW / 2f) / arcRadius;
        double r = Math.max(0, arcRadius + arcSign * (flatH / 2f - y));
        out.set((float) (r * Math.sin(phi)) - arcMinX, (float) (-arcSign * r * Math.cos(phi)) - arcMinY);
    }

    /**
     * Colours are spans only for a plain colour fill. Fonts go before the styles, so bold and
     * italic are applied to the chosen font.
     */
    private SpannableStringBuilder buildSpanned() {
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        if (fillType == FILL_TYPE_COLOR && !hasTexture()) {
            for (interval i : colors.getIntervals()) span(s, new ForegroundColorSpan(i.getColor()), i);
        }
        for (interval i : fonts.getIntervals()) {
            span(s, new CustomTypefaceSpan(i.getFont().getTypeface()), i);
        }
        for (interval i : bolds.getIntervals()) span(s, new StyleSpan(Typeface.BOLD), i);
        for (interval i : italics.getIntervals()) span(s, new StyleSpan(Typeface.ITALIC), i);
        for (interval i : unders.getIntervals()) span(s, new UnderlineSpan(), i);
        return s;
    }

    private static void span(SpannableStringBuilder s, Object what, interval i) {
        int start = Math.max(0, i.getStart()), end = Math.min(s.length(), i.getEnd());
        if (start < end) s.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureLayout();
        setMeasuredDimension((int) Math.ceil(textWidth) + bigBallRadiusPx, (int) Math.ceil(textHeight) + bigBallRadiusPx);
        setPivotX(textWidth / 2f);
        setPivotY(textHeight / 2f);
    }
    //</editor-fold>

    //<editor-fold desc="Spans: colours, fonts, styles">

    /**
     * The live font ranges; callers copy them.
     */
    public spansIntervals getFonts() {
        return fonts;
    }

    public void setTextFont(spansIntervals newFonts) {
        fonts = newFonts;
        updateSpans(true);
    }

    public spansIntervals getBolds() { return bolds.copy(); }

    public spansIntervals getItalics() { return italics.copy(); }

    public spansIntervals getUnders() { return unders.copy(); }

    /**
     * The plural setters put back a whole set, as taken by the getters; updateSpans redraws.
     */
    public void setBolds(spansIntervals s) { bolds = s.copy(); layoutDirty = true; }

    public void setItalics(spansIntervals s) { italics = s.copy(); layoutDirty = true; }

    public void setUnders(spansIntervals s) { unders = s.copy(); layoutDirty = true; }

    public void setBold(int start, int end) {
        bolds.addInterval(new interval(start, end));
        updateSpans(true);
    }

    public void setItalic(int start, int end) {
        italics.addInterval(new interval(start, end));
        updateSpans(true);
    }

    public void setUnderline(int start, int end) {
        unders.addInterval(new interval(start, end));
        updateSpans(true);
    }

    /**
     * Removes bold, italic and underline from [start, end).
     */
    public void clearStyles(int start, int end) {
        bolds.removeRange(start, end);
        italics.removeRange(start, end);
        unders.removeRange(start, end);
        updateSpans(true);
    }

    /**
     * Rebuilds the text from its ranges. metricsChanged asks for a new measure as well, since
     * fonts and styles change the size while colours do not.
     */
    public void updateSpans(boolean metricsChanged) {
        layoutDirty = true;
        if (!frozen) ensureLayout();
        if (metricsChanged) requestLayout();
        fullRedraw();
    }

    /**
     * ShapeComponent.FILL_TYPE_COLOR or FILL_TYPE_GRADIENT (the values of
     * unifiedColor_selector.TYPE_COLOR and TYPE_GRADIENT).
     */
    public int getFill_type() {
        return fillType;
    }

    /**
     * A copy, so a caller can restore it later.
     */
    public spansIntervals getColors() {
        return colors.copy();
    }

    /**
     * Puts back a set of colour ranges and returns to the colour fill; updateSpans redraws.
     */
    public void setColors(spansIntervals newColors) {
        colors = newColors.copy();
        fillType = FILL_TYPE_COLOR;
        layoutDirty = true;
    }

    public void setColorFill(int color, int start, int end) {
        colors.addInterval(new interval(start, end, color));
        fillType = FILL_TYPE_COLOR;
        updateSpans(false);
    }

    public GradientMaker.GradientFill getGradientFill() {
        return gradientFill.copy();
    }

    /**
     * The gradient covers the whole text; the colour ranges are kept for a return to colour.
     */
    public void setGradientFill(GradientMaker.GradientFill fill) {
        gradientFill = fill.copy();
        fillType = FILL_TYPE_GRADIENT;
        updateSpans(false);
    }
    //</editor-fold>

    //<editor-fold desc="Texture">

    /**
     * The portion is in percent of the source (0 to 100), cut before the rotation is applied.
     */
    public void setNewTextureSrc(ImageSource src, int rotation, RectF portionPct) {
        textureSrc = src;
        textureRotation = rotation;
        texturePortion = new RectF(portionPct);
        textureBitmap = null;
        updateSpans(false);
    }

    /**
     * Never null: an empty source when there is no texture.
     */
    public ImageSource getTextureSrc() {
        return textureSrc.copy();
    }

    public boolean isTextureMaintainAspect() { return textureMaintainAspect; }

    public void setTextureMaintainAspect(boolean maintain) {
        textureMaintainAspect = maintain;
        fullRedraw();
    }

    /**
     * 10 is 100 percent.
     */
    public int getTextureScale() { return textureScale; }

    public void setTextureScale(int scale) {
        textureScale = scale;
        fullRedraw();
    }

    public void removeTexture() {
        textureSrc = new ImageSource();
        textureBitmap = null;
        updateSpans(false);
    }

    private boolean hasTexture() {
        return textureSrc.checkValid();
    }

    /**
     * Loads the texture at about the size it is drawn at, cuts the portion and rotates it. Null
     * when it cannot be read.
     */
    private Bitmap loadTexture(float s) {
        try {
            int req = (int) Math.max(1, Math.max(flatW, flatH) * s);
            Bitmap src;
            String path = textureSrc.getPath();
            if (textureSrc.getSourceType() == ImageSource.SourceType.assets) {
                int[] dims = commonFuncs.getDimensionsFromAssets(path, getContext());
                src = commonFuncs.loadBitmapFromAsset(getContext(), path, commonFuncs.getInSampleSize(dims[0], dims[1], req, req));
            } else {
                int[] dims = commonFuncs.getDimensionsFromPath(path);
                src = commonFuncs.getBitmapFromPath(path, commonFuncs.getInSampleSize(dims[0], dims[1], req, req));
            }
            if (src == null) return null;
            int w = src.getWidth(), h = src.getHeight();
            int left = clamp((int) (texturePortion.left / 100 * w), 0, w - 1), top = clamp((int) (texturePortion.top / 100 * h), 0, h - 1);
            int right = clamp((int) (texturePortion.right / 100 * w), left + 1, w), bottom = clamp((int) (texturePortion.bottom / 100 * h), top + 1, h);
            Matrix rotation = new Matrix();
            rotation.setRotate(textureRotation);
            return Bitmap.createBitmap(src, left, top, right - left, bottom - top, rotation, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The texture covers the straight layout box (stretched, or at its own aspect), then is scaled
     * by textureScale about the box centre and repeated.
     */
    private Paint texturePaint(float s) {
        if (textureBitmap == null) textureBitmap = loadTexture(s);
        if (textureBitmap == null) return null;
        float sx = flatW / textureBitmap.getWidth(), sy = flatH / textureBitmap.getHeight();
        if (textureMaintainAspect) sx = sy = Math.max(sx, sy);
        sx *= textureScale / 10f;
        sy *= textureScale / 10f;
        Matrix m = new Matrix();
        m.setScale(sx, sy);
        m.postTranslate((flatW - textureBitmap.getWidth() * sx) / 2f, (flatH - textureBitmap.getHeight() * sy) / 2f);
        BitmapShader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shader.setLocalMatrix(m);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setShader(shader);
        return p;
    }
    //</editor-fold>

    //<editor-fold desc="Effects: stroke, shadows, emboss">

    public boolean getStrokeEnabled() { return strokeEnabled; }

    public int getStrokeColor() { return strokeColor; }

    public int getStrokeRadius() { return strokeRadius; }

    public int getStrokeFillType() { return strokeFillType; }

    public GradientMaker.GradientFill getStrokeGradient() { return strokeGradient.copy(); }

    /**
     * An outline width px wide around the glyphs, in a colour or a gradient.
     */
    public void setStroke(boolean enabled, int width, int fillType, int color, GradientMaker.GradientFill gradient) {
        strokeEnabled = enabled;
        strokeRadius = width;
        strokeFillType = fillType;
        strokeColor = color;
        strokeGradient = gradient.copy();
        fullRedraw();
    }

    public boolean getOuterShadowEnabled() { return outerEnabled; }

    public boolean getOuterGlowEnabled() { return outerGlow; }

    public int getOuterShadowColor() { return outerColor; }

    public float getOuter_shadow_radius() { return outerRadius; }

    public int getOuter_shadow_dx() { return outerDx; }

    public int getOuter_shadow_dy() { return outerDy; }

    /**
     * A blurred copy of the text behind it. A glow keeps only the blur outside the glyphs.
     */
    public void setOuterShadow(boolean enabled, boolean glow, float radius, int dx, int dy, int color) {
        outerEnabled = enabled;
        outerGlow = glow;
        outerRadius = radius;
        outerDx = dx;
        outerDy = dy;
        outerColor = color;
        fullRedraw();
    }

    /**
     * The colour's alpha is the shadow's opacity.
     */
    public void setOuterShadowColor(int color) {
        outerColor = color;
        fullRedraw();
    }

    public boolean getInnerEnabled() { return innerEnabled; }

    public int getInnerColor() { return innerColor; }

    public int getInnerRadius() { return innerRadius; }

    public int getInnerDx() { return innerDx; }

    public int getInnerDy() { return innerDy; }

    public void setInnerShadow(boolean enabled, int radius, int dx, int dy, int color) {
        innerEnabled = enabled;
        innerRadius = radius;
        innerDx = dx;
        innerDy = dy;
        innerColor = color;
        fullRedraw();
    }

    public boolean isEmbossEnabled() { return EmbossEnabled; }

    public int getEmbossLightAngle() { return EmbossLightAngle; }

    public int getEmbossIntensity() { return EmbossIntensity; }

    public int getEmbossAmbient() { return EmbossAmbient; }

    public int getEmbossHardness() { return EmbossHardness; }

    public int getEmbossBevel() { return EmbossBevel; }

    /**
     * The light angle is shared with 3D lighting, so setting it here also moves the 3D light.
     */
    public void setEmboss(boolean enabled, int lightAngle, int intensity, int ambient, int hardness, int bevel) {
        EmbossEnabled = enabled;
        EmbossLightAngle = lightAngle;
        EmbossIntensity = intensity;
        EmbossAmbient = ambient;
        EmbossHardness = hardness;
        EmbossBevel = bevel;
        fullRedraw();
    }

    public boolean isEmbossIncludeStroke() { return embossIncludeStroke; }

    public void setEmbossIncludeStroke(boolean include) {
        embossIncludeStroke = include;
        fullRedraw();
    }
    //</editor-fold>

    //<editor-fold desc="3D">

    public boolean isThreeDEnabled() { return threeDEnabled; }

    public int getThreeDViewType() { return threeDViewType; }

    public int getThreeDDepth() { return threeDDepth; }

    public int getThreeDDepthFillType() { return threeDDepthFillType; }

    public int getThreeDDepthColorFill() { return threeDDepthColorFill; }

    public GradientMaker.GradientFill getThreeDDepthGradientFill() { return threeDDepthGradientFill.copy(); }

    public boolean isThreeDDepthColorAutomatic() { return threeDDepthColorAutomatic; }

    public int getThreeDDepthDarken() { return threeDDepthDarken; }

    public boolean isThreeDStokeInclude() { return threeDStokeInclude; }

    public int getThreeDObliqueAngle() { return threeDObliqueAngle; }

    public boolean isThreeDLightingEnabled() { return threeDLightingEnabled; }

    public int getThreeDLightingIntensity() { return threeDLightingIntensity; }

    public int getThreeDLightingShadow() { return threeDLightingShadow; }

    public int getThreeDLightingSpecularHardness() { return threeDLightingSpecularHardness; }

    public int getThreeDQuality() { return threeDQuality; }

    public void set3dEnabled(boolean enabled) {
        threeDEnabled = enabled;
        fullRedraw();
    }

    /**
     * threeD_TYPE_PERSPECTIVE (1) or threeD_TYPE_OBLIQUE (3).
     */
    public void set3dViewType(int viewType) {
        threeDViewType = viewType;
        fullRedraw();
    }

    /**
     * Depth in px; layers are 1/quality px apart.
     */
    public void set3dDepth(int depth, int darken, int quality, boolean strokeInclude) {
        threeDDepth = depth;
        threeDDepthDarken = darken;
        threeDQuality = quality;
        threeDStokeInclude = strokeInclude;
        fullRedraw();
    }

    /**
     * Automatic uses the text's own colours for the sides.
     */
    public void set3dDepthColor(int fillType, int color, GradientMaker.GradientFill gradient, boolean automatic) {
        threeDDepthFillType = fillType;
        threeDDepthColorFill = color;
        threeDDepthGradientFill = gradient.copy();
        threeDDepthColorAutomatic = automatic;
        fullRedraw();
    }

    /**
     * The light angle is shared with the flat emboss.
     */
    public void set3dLighting(boolean enabled, int lightAngle, int intensity, int shadow, int specularHardness) {
        threeDLightingEnabled = enabled;
        EmbossLightAngle = lightAngle;
        threeDLightingIntensity = intensity;
        threeDLightingShadow = shadow;
        threeDLightingSpecularHardness = specularHardness;
        fullRedraw();
    }

    /**
     * Degrees: 0 sends the depth to the right and 90 straight up.
     */
    public void set3dObliqueAngle(int degrees) {
        threeDObliqueAngle = degrees;
        fullRedraw();
    }

    public int getTextRotationX() { return RotationX; }

    public int getTextRotationY() { return RotationY; }

    /**
     * Degrees about the horizontal and vertical axes through the text's centre.
     */
    public void rotate3d(int rotationX, int rotationY) {
        RotationX = rotationX;
        RotationY = rotationY;
        fullRedraw();
    }

    public boolean isShadow_3d_enabled() { return shadow3dEnabled; }

    public int getShadow_3d_color() { return shadow3dColor; }

    /**
     * Opacity of the 3D shadow in percent.
     */
    public int getShadow_3d_transparency() { return shadow3dTransparency; }

    public int getShadow_3d_radius() { return shadow3dRadius; }

    public int getShadow_3d_expand() { return shadow3dExpand; }

    /**
     * A soft silhouette, widened by expand px and blurred by radius, behind every layer of the
     * extruded body (or behind the flat text without 3D).
     */
    public void setShadow_3d_enabled(boolean enabled) {
        shadow3dEnabled = enabled;
        fullRedraw();
    }

    public void setShadow_3d_color(int color) {
        shadow3dColor = color;
        fullRedraw();
    }

    public void setShadow_3d_transparency(int percent) {
        shadow3dTransparency = percent;
        invalidate();
    }

    public void setShadow_3d_radius(int radius) {
        shadow3dRadius = radius;
        fullRedraw();
    }

    public void setShadow_3d_expand(int expand) {
        shadow3dExpand = expand;
        fullRedraw();
    }
    //</editor-fold>

    //<editor-fold desc="Reflection, mask, background, opacity">

    /**
     * A mirrored, fading copy under the text, moved down by dy px.
     */
    public void setReflection(boolean enabled, int dy) {
        reflectionEnabled = enabled;
        reflection_dy = dy;
        fullRedraw();
    }

    /**
     * Shows the mask's three handles (while selected), which drag the curve that cuts the text.
     */
    public void showMask(boolean show) {
        if (maskShown == show) return;
        maskShown = show;
        invalidate();
    }

    /**
     * Hides the part of the text below a curve through three points at the left edge, the middle
     * and the right edge.
     */
    public void enableMask(boolean enabled) {
        maskEnabled = enabled;
        fullRedraw();
    }

    public boolean getBackground_enabled() { return bgEnabled; }

    public int getBackground_usedType() { return bgFillType; }

    public int getBackground_color() { return bgColor; }

    public GradientMaker.GradientFill getBackground_usedGradient() { return bgGradient.copy(); }

    public float getBackground_addHorizontalL() { return bgPadL; }

    public float getBackground_addHorizontalR() { return bgPadR; }

    public float getBackground_addVerticalT() { return bgPadT; }

    public float getBackground_addVerticalB() { return bgPadB; }

    public int getBackground_border_radius() { return bgRadius; }

    /**
     * A rounded box behind the text, reaching the given px beyond each side (negative pulls in).
     */
    public void updateBackground(boolean enabled, int fillType, int color, GradientMaker.GradientFill gradient,
                                 float padLeft, float padRight, float padTop, float padBottom, int radius) {
        bgEnabled = enabled;
        bgFillType = fillType;
        bgColor = color;
        bgGradient = gradient.copy();
        bgPadL = padLeft;
        bgPadR = padRight;
        bgPadT = padTop;
        bgPadB = padBottom;
        bgRadius = radius;
        invalidate();
    }

    public int getTextOpacity() { return textOpacity; }

    /**
     * 0 to 100. Shadows follow it only when isTextOpacityShadowInclude.
     */
    public void setTextOpacity(int opacity) {
        textOpacity = opacity;
        invalidate();
    }

    public boolean isTextOpacityShadowInclude() { return textOpacityShadowInclude; }

    public void setTextOpacityShadowInclude(boolean include) {
        textOpacityShadowInclude = include;
        invalidate();
    }
    //</editor-fold>

    //<editor-fold desc="Redraw control">

    /**
     * Marks every baked bitmap stale and redraws.
     */
    public void fullRedraw() {
        need_redraw = true;
        invalidate();
    }

    /**
     * While frozen, requestLayout and invalidate are ignored; UnFreezeFullRedraw then performs one
     * layout and one full redraw for everything changed in between.
     */
    public void freezeFullRedraw() { frozen = true; }

    public void UnFreezeFullRedraw() {
        frozen = false;
        updateSpans(true);
    }

    /**
     * In render mode the bitmaps are baked at the given scale and nothing but the text is drawn.
     */
    public void setRenderMode(boolean renderMode, float scale) {
        this.renderMode = renderMode;
        this.renderScaleF = scale;
        composite = shadowBmp = layer3d = shadow3dBmp = reflectionBmp = null;
        textureBitmap = null;
        need_redraw = true;
    }

    private float getRenderScaleF() { return renderMode ? renderScaleF : 1.0f; }

    @Override
    public void requestLayout() { if (!frozen) super.requestLayout(); }

    @Override
    public void invalidate() { if (!frozen) super.invalidate(); }

    @Override
    public void postInvalidate() { if (!frozen) super.postInvalidate(); }
    //</editor-fold>

    //<editor-fold desc="Baking">

    private static int px(float v, float s) {
        return Math.max(1, (int) Math.ceil(v * s));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static int solid(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Draws the straight glyphs into a bitmap of the layout plus pad on every side, at scale s.
     * outset widens every glyph by that many px. PASS_FILL gives the text's own fill, PASS_STROKE
     * the glyphs in the stroke's colour or gradient, PASS_MASK plain black glyphs.
     */
    private Bitmap drawFlat(int pass, float outset, float pad, float s) {
        Bitmap b = Bitmap.createBitmap(px(flatW + 2 * pad, s), px(flatH + 2 * pad, s), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(s, s);
        c.translate(pad, pad);
        textPaint.setStyle(outset > 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        textPaint.setStrokeWidth(outset * 2);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setColorFilter(pass == PASS_FILL ? null : new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        layout.draw(c);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColorFilter(null);
        Paint tint = null;
        if (pass == PASS_STROKE) {
            tint = fillPaint(strokeFillType, strokeColor, strokeGradient);
        } else if (pass == PASS_FILL && hasTexture()) {
            tint = texturePaint(s);
        } else if (pass == PASS_FILL && fillType == FILL_TYPE_GRADIENT) {
            tint = fillPaint(FILL_TYPE_GRADIENT, 0, gradientFill);
        }
        if (tint != null) {
            tint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawRect(-pad, -pad, flatW + pad, flatH + pad, tint);
        }
        return b;
    }

    /**
     * A colour, or a gradient spanning the straight layout box.
     */
    private Paint fillPaint(int type, int color, GradientMaker.GradientFill gradient) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (type == FILL_TYPE_GRADIENT) p.setShader(gradient.getShader(new RectF(0, 0, flatW, flatH)));
        else p.setColor(color);
        return p;
    }

    /**
     * How far beyond the text box a straight bitmap with flatPad on every side reaches once bent:
     * the ends of the arc turn, and its outer side stretches.
     */
    private float boxPad(float flatPad) {
        if (curve == 0) return flatPad;
        float out = flatPad;
        PointF p = new PointF();
        for (int i = 0; i <= 64; i++) {
            for (int j = 0; j <= 1; j++) {
                curvePoint(-flatPad + (flatW + 2 * flatPad) * i / 64f, -flatPad + (flatH + 2 * flatPad) * j, p);
                out = Math.max(out, Math.max(Math.max(-p.x, p.x - textWidth), Math.max(-p.y, p.y - textHeight)));
            }
        }
        return (float) Math.ceil(out);
    }

    /**
     * Bends a straight bitmap with flatPad on every side onto the arc (a mesh of thin columns),
     * then cuts away what the mask hides. The result covers the text box plus boxPad(flatPad) on
     * every side.
     */
    private Bitmap toBox(Bitmap flat, float flatPad, float s) {
        Bitmap out = flat;
        float pad = boxPad(flatPad);
        if (curve != 0) {
            out = Bitmap.createBitmap(px(textWidth + 2 * pad, s), px(textHeight + 2 * pad, s), Bitmap.Config.ARGB_8888);
            int cols = clamp((int) ((flatW + 2 * flatPad) / 8), 8, 150), rows = 4;
            float[] verts = new float[(cols + 1) * (rows + 1) * 2];
            PointF p = new PointF();
            int k = 0;
            for (int j = 0; j <= rows; j++) {
                for (int i = 0; i <= cols; i++) {
                    curvePoint(-flatPad + (flatW + 2 * flatPad) * i / cols, -flatPad + (flatH + 2 * flatPad) * j / rows, p);
                    verts[k++] = (p.x + pad) * s;
                    verts[k++] = (p.y + pad) * s;
                }
            }
            new Canvas(out).drawBitmapMesh(flat, cols, rows, verts, 0, null, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        if (maskEnabled) {
            Canvas c = new Canvas(out);
            c.scale(s, s);
            c.translate(pad, pad);
            Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Path below = maskCurve();
            below.lineTo(textWidth + pad, maskPoints[2] * textHeight);
            below.lineTo(textWidth + pad, textHeight + pad);
            below.lineTo(-pad, textHeight + pad);
            below.lineTo(-pad, maskPoints[0] * textHeight);
            below.close();
            c.drawPath(below, clear);
        }
        return out;
    }

    /**
     * The quadratic curve through the three mask points, left to right.
     */
    private Path maskCurve() {
        float y1 = maskPoints[0] * textHeight, y2 = maskPoints[1] * textHeight, y3 = maskPoints[2] * textHeight;
        Path p = new Path();
        p.moveTo(0, y1);
        p.quadTo(textWidth / 2f, 2 * y2 - (y1 + y3) / 2f, textWidth, y3);
        return p;
    }

    /**
     * Redraws the alpha of src through an emboss filter (none when null), coloured by shader or,
     * without one, by color.
     */
    private static Bitmap emboss(Bitmap src, EmbossMaskFilter filter, Shader shader, int color) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setMaskFilter(filter);
        if (shader != null) p.setShader(shader);
        else p.setColor(color);
        new Canvas(out).drawBitmap(src.extractAlpha(), 0, 0, p);
        return out;
    }

    /**
     * The alpha of src, blurred and painted in color, in a bitmap padPx larger on every side.
     */
    private static Bitmap blurred(Bitmap src, float radiusPx, BlurMaskFilter.Blur style, int padPx, int color) {
        Bitmap out = Bitmap.createBitmap(src.getWidth() + 2 * padPx, src.getHeight() + 2 * padPx, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        if (radiusPx > 0) p.setMaskFilter(new BlurMaskFilter(radiusPx, style));
        new Canvas(out).drawBitmap(src.extractAlpha(), padPx, padPx, p);
        return out;
    }

    /**
     * Rebuilds every bitmap: the face (stroke under fill, embossed, with the inner shadow), the
     * outer shadow, the 3D side layer and its shadow, and the reflection.
     */
    private void bake() {
        ensureLayout();
        float s = getRenderScaleF();
        float sw = strokeEnabled ? strokeRadius : 0;
        float flatPad = (float) Math.ceil(textSize * 0.3f + sw + 2);
        facePad = boxPad(flatPad);
        Bitmap fill = toBox(drawFlat(PASS_FILL, 0, flatPad, s), flatPad, s);
        composite = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(composite);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (sw > 0) c.drawBitmap(toBox(drawFlat(PASS_STROKE, sw, flatPad, s), flatPad, s), 0, 0, p);
        boolean embossAll = EmbossEnabled && (embossIncludeStroke || sw == 0);
        EmbossMaskFilter faceEmboss = ShapeComponent.embossFilter(EmbossLightAngle, EmbossIntensity, EmbossAmbient, EmbossHardness, EmbossBevel, s);
        c.drawBitmap(EmbossEnabled && !embossAll ? emboss(fill, faceEmboss, new BitmapShader(fill, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), 0) : fill, 0, 0, p);
        if (embossAll) composite = emboss(composite, faceEmboss, new BitmapShader(composite, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP), 0);
        if (innerEnabled) {
            Bitmap inner = ShapeComponent.innerShadowMask(fill, innerRadius * s, innerDx * s, innerDy * s, Color.alpha(innerColor));
            Paint ip = new Paint(Paint.FILTER_BITMAP_FLAG);
            ip.setColorFilter(new PorterDuffColorFilter(solid(innerColor), PorterDuff.Mode.SRC_ATOP));
            new Canvas(composite).drawBitmap(inner, 0, 0, ip);
        }
        shadowBmp = null;
        if (outerEnabled) {
            shadowPadPx = (int) Math.ceil((outerRadius * 2 + 2) * s);
            shadowBmp = blurred(composite, outerRadius * s, outerGlow ? BlurMaskFilter.Blur.OUTER : BlurMaskFilter.Blur.NORMAL, shadowPadPx, solid(outerColor));
        }
        layer3d = null;
        if (threeDEnabled) {
            Bitmap src = threeDStokeInclude ? composite : fill;
            Shader shader = null;
            if (threeDDepthColorAutomatic) {
                shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            } else if (threeDDepthFillType == FILL_TYPE_GRADIENT) {
                shader = threeDDepthGradientFill.getShader(new Rect(Math.round(facePad * s), Math.round(facePad * s),
                        Math.round((facePad + textWidth) * s), Math.round((facePad + textHeight) * s)));
            }
            layer3d = emboss(src, threeDLightingEnabled ? ShapeComponent.lightingFilter(EmbossLightAngle, threeDLightingIntensity,
                    threeDLightingShadow, threeDLightingSpecularHardness) : null, shader, threeDDepthColorFill);
        }
        shadow3dBmp = null;
        if (shadow3dEnabled) {
            float outset = shadow3dExpand + (threeDStokeInclude ? sw : 0);
            float pad3d = (float) Math.ceil(textSize * 0.3f + outset + shadow3dRadius * 2 + 2);
            shadow3dPad = boxPad(pad3d);
            Bitmap silhouette = toBox(drawFlat(PASS_MASK, outset, pad3d, s), pad3d, s);
            shadow3dBmp = blurred(silhouette, shadow3dRadius * s, BlurMaskFilter.Blur.NORMAL, 0, solid(shadow3dColor));
        }
        reflectionBmp = null;
        if (reflectionEnabled) {
            reflectionBmp = Bitmap.createBitmap(composite.getWidth(), composite.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas rc = new Canvas(reflectionBmp);
            rc.save();
            rc.scale(1, -1, 0, composite.getHeight() / 2f);
            rc.drawBitmap(composite, 0, 0, null);
            rc.restore();
            Paint fade = new Paint();
            fade.setShader(new LinearGradient(0, facePad * s, 0, (facePad + textHeight) * s, Color.argb(130, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            rc.drawRect(0, 0, reflectionBmp.getWidth(), reflectionBmp.getHeight(), fade);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Drawing">

    /**
     * Oblique view draws the face flat; perspective keeps the face within 80 degrees of the
     * viewer, so it never turns edge-on.
     */
    private int clipAngle(int degrees) {
        if (!threeDEnabled) return degrees;
        if (threeDViewType == threeD_TYPE_OBLIQUE) return 0;
        return Math.max(-80, Math.min(80, degrees));
    }

    /**
     * The transform of the layer z px behind the face: the rotated camera pushed back along its
     * axis about the text centre, or in oblique view a shift along the oblique angle.
     */
    private Matrix depthMatrix(float z) {
        Matrix m = new Matrix();
        if (threeDEnabled && threeDViewType == threeD_TYPE_OBLIQUE) {
            double a = Math.toRadians(threeDObliqueAngle);
            m.setTranslate((float) Math.cos(a) * z, (float) -Math.sin(a) * z);
            return m;
        }
        camera.save();
        camera.rotateY(clipAngle(RotationY));
        camera.rotateX(clipAngle(RotationX));
        camera.translate(0, 0, z);
        camera.getMatrix(m);
        camera.restore();
        m.preTranslate(-textWidth / 2f, -textHeight / 2f);
        m.postTranslate(textWidth / 2f, textHeight / 2f);
        return m;
    }

    /**
     * Draws bmp at every depth layer from the back to just behind the face, or once at the face
     * without 3D.
     */
    private void drawAlongDepth(Canvas canvas, Bitmap bmp, RectF dst, Paint paint) {
        int layers = threeDEnabled ? (int) Math.ceil(threeDDepth * (float) threeDQuality) : 0;
        for (int k = layers; k >= (threeDEnabled ? 1 : 0); k--) {
            canvas.save();
            canvas.concat(depthMatrix(k / (float) threeDQuality));
            canvas.drawBitmap(bmp, null, dst, paint);
            canvas.restore();
        }
    }

    /**
     * Where a bitmap baked with pad (view units) plus extraPx bitmap pixels on each side lands.
     */
    private RectF placed(Bitmap b, float pad, int extraPx) {
        float s = getRenderScaleF();
        float left = -pad - extraPx / s;
        return new RectF(left, left, left + b.getWidth() / s, left + b.getHeight() / s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
        if (isSelected && !renderMode) drawSelection(canvas);
    }

    /**
     * Back to front: box, reflection, outer shadow, 3D shadow, 3D sides, face.
     */
    private void drawText(Canvas canvas) {
        ensureLayout();
        if (need_redraw) {
            bake();
            need_redraw = false;
        }
        if (hidden) return;
        int alpha = textOpacity * 255 / 100;
        int shadowAlphaPct = textOpacityShadowInclude ? textOpacity : 100;
        RectF faceDst = placed(composite, facePad, 0);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.save();
        canvas.concat(depthMatrix(0));
        if (bgEnabled) {
            RectF box = new RectF(-bgPadL, -bgPadT, textWidth + bgPadR, textHeight + bgPadB);
            if (box.width() > 0 && box.height() > 0) {
                Paint bp = new Paint(Paint.ANTI_ALIAS_FLAG);
                if (bgFillType == FILL_TYPE_GRADIENT) bp.setShader(bgGradient.getShader(box));
                else bp.setColor(bgColor);
                bp.setAlpha(bp.getAlpha() * alpha / 255);
                canvas.drawRoundRect(box, bgRadius, bgRadius, bp);
            }
        }
        if (reflectionBmp != null) {
            RectF r = new RectF(faceDst);
            r.offsetTo(r.left, 2 * textHeight - faceDst.bottom + reflection_dy);
            p.setAlpha(alpha);
            canvas.drawBitmap(reflectionBmp, null, r, p);
        }
        canvas.restore();
        if (shadowBmp != null) {
            canvas.save();
            canvas.concat(depthMatrix(threeDEnabled ? threeDDepth : 0));
            canvas.translate(outerDx, outerDy);
            p.setAlpha(Color.alpha(outerColor) * shadowAlphaPct / 100);
            canvas.drawBitmap(shadowBmp, null, placed(shadowBmp, facePad, shadowPadPx), p);
            canvas.restore();
        }
        if (shadow3dBmp != null) {
            canvas.saveLayerAlpha(null, shadow3dTransparency * 255 / 100 * shadowAlphaPct / 100);
            p.setAlpha(255);
            drawAlongDepth(canvas, shadow3dBmp, placed(shadow3dBmp, shadow3dPad, 0), p);
            canvas.restore();
        }
        if (layer3d != null) {
            Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            lp.setColorFilter(new PorterDuffColorFilter(Color.argb((int) (threeDDepthDarken / 100f * 220), 0, 0, 0), PorterDuff.Mode.SRC_ATOP));
            lp.setAlpha(alpha);
            drawAlongDepth(canvas, layer3d, faceDst, lp);
        }
        canvas.save();
        canvas.concat(depthMatrix(0));
        p.setAlpha(alpha);
        canvas.drawBitmap(composite, null, faceDst, p);
        canvas.restore();
    }

    /**
     * The frame, the width handle on the right edge and, while the mask is shown, its curve and
     * three handles. They are drawn flat, outside the 3D transform.
     */
    private void drawSelection(Canvas canvas) {
        canvas.drawRect(0, 0, textWidth, textHeight, paintSelectedBorder);
        canvas.drawRect(0, 0, textWidth, textHeight, paintSelected);
        canvas.drawCircle(textWidth, textHeight / 2f, bigBallRadiusPx, paintHandlesBorder);
        canvas.drawCircle(textWidth, textHeight / 2f, bigBallRadiusPx, dragID == DRAG_WIDTH ? paintHandlesHighlight : paintHandles);
        if (maskShown && maskEnabled) {
            canvas.drawPath(maskCurve(), paintSelectedBorder);
            canvas.drawPath(maskCurve(), paintSelected);
            for (int i = 0; i < 3; i++) {
                float x = textWidth * i / 2f, y = maskPoints[i] * textHeight;
                canvas.drawCircle(x, y, smallBallRadiusPx, paintHandlesBorder);
                canvas.drawCircle(x, y, smallBallRadiusPx, dragID == DRAG_MASK && maskPointDragged == i ? paintHandlesHighlight : paintHandles);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Touch">

    private float getZoomFactor() {
        return MainActivity.helperClass.getZoomFactor();
    }

    private static float dist(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Touches in the handle margin outside the text are declined, unless the text is too short to
     * grab. Moving uses raw screen coordinates divided by the zoom; the width handle and the mask
     * handles use coordinates local to the unrotated view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return false;
        if (hidden && !isSelected) return false;
        float rawX = event.getRawX(), rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                previousX = rawX;
                previousY = rawY;
                float x = event.getX(), y = event.getY();
                dragID = DRAG_NONE;
                if (isSelected && maskShown && maskEnabled) {
                    for (int i = 0; i < 3; i++) {
                        if (dist(x, y, textWidth * i / 2f, maskPoints[i] * textHeight) <= bigBallRadiusPx) {
                            dragID = DRAG_MASK;
                            maskPointDragged = i;
                            break;
                        }
                    }
                }
                if (dragID == DRAG_NONE && isSelected && dist(x, y, textWidth, textHeight / 2f) <= bigBallRadiusPx * 1.5f) dragID = DRAG_WIDTH;
                if (dragID == DRAG_NONE) {
                    boolean inside = x >= 0 && y >= 0 && x < textWidth && y < textHeight;
                    if (!inside && textHeight >= bigBallRadiusPx * 2) return false;
                    dragID = DRAG_WHOLE;
                }
                if (!isSelected) SelectListener.onEvent_SelectText(assigned_id);
                oldPosX = getX();
                oldPosY = getY();
                oldMax = textMaxWidth;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragID == DRAG_WHOLE) {
                    setX(getX() + (rawX - previousX) / getZoomFactor());
                    setY(getY() + (rawY - previousY) / getZoomFactor());
                    previousX = rawX;
                    previousY = rawY;
                } else if (dragID == DRAG_WIDTH) {
                    setMax(event.getX());
                } else if (dragID == DRAG_MASK) {
                    maskPoints[maskPointDragged] = Math.max(0, Math.min(1, event.getY() / textHeight));
                    fullRedraw();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean changed = getX() != oldPosX || getY() != oldPosY || textMaxWidth != oldMax;
                if (changed && (dragID == DRAG_WHOLE || dragID == DRAG_WIDTH))
                    SelectListener.onEvent_MoveMaxText(oldPosX, oldPosY, oldMax, dragID == DRAG_WHOLE, reference);
                dragID = DRAG_NONE;
                invalidate();
                return true;
            }
            default:
                return true;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Persistence">

    private static int containerWidth() {
        return MainActivity.helperClass.getContainerWidth();
    }

    private static int containerHeight() {
        return MainActivity.helperClass.getContainerHeight();
    }

    /**
     * Loads a font from the assets, else from a file, else gives the default.
     */
    private static Typeface loadTypeface(Context context, String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            try {
                return Typeface.createFromFile(path);
            } catch (Exception e2) {
                return Typeface.DEFAULT;
            }
        }
    }

    /**
     * Floats are written as strings, as ShapeComponent does, so they survive the JSON of presets
     * and styles. Px sizes are stored with the container size, and applyBundle rescales them.
     */
    public Bundle saveToBundle() {
        Bundle b = new Bundle();
        b.putString(TEXT_REFERENCE, reference);
        b.putString(TEXT_TEXT_STRING, text);
        b.putBoolean(OBJECT_HIDDEN, hidden);
        b.putBoolean(OBJECT_LOCKED, locked);
        b.putInt(TEXT_X, (int) getX());
        b.putInt(TEXT_Y, (int) getY());
        b.putInt(TEXT_OLD_CONTAINER_WIDTH, containerWidth());
        b.putInt(TEXT_OLD_CONTAINER_HEIGHT, containerHeight());
        b.putString(TEXT_TEXT_SIZE, String.valueOf(textSize));
        b.putString(TEXT_MAX_WIDTH, String.valueOf(textMaxWidth));
        b.putInt(TEXT_ALIGNMENT, textAlign);
        b.putBoolean(TEXT_JUSTIFY, justify);
        b.putInt(TEXT_TEXT_CURVE, curve);
        b.putInt(TEXT_LETTER_SPACING, letterSpacing);
        b.putInt(TEXT_LINE_SPACING, lineSpacing);
        b.putString(TEXT_ROTATION, String.valueOf(angle));
        b.putInt(TEXT_ROTATION_X, RotationX);
        b.putInt(TEXT_ROTATION_Y, RotationY);
        b.putInt(TEXT_TEXT_FILL_TYPE, fillType);
        b.putString(TEXT_TEXT_GRADIENT_V2, gradientFill.convertToStringV2());
        b.putBundle(TEXT_TEXT_COLOR, colors.toBundle());
        b.putBundle(TEXT_TEXT_FONT, fonts.toBundle());
        b.putBundle(TEXT_BOLD, bolds.toBundle());
        b.putBundle(TEXT_ITALIC, italics.toBundle());
        b.putBundle(TEXT_UNDER, unders.toBundle());
        b.putBoolean(TEXT_TEXTURE_IMAGE_SRC_V2, true);
        b.putBundle(TEXT_TEXTURE_IMAGE_SRC, textureSrc.toBundle());
        b.putBundle(TEXT_TEXTURE_IMAGE_CROP_INFO, CropInfo.makeBundle(texturePortion, textureRotation, false));
        b.putInt(TEXT_TEXTURE_SCALE, textureScale);
        b.putBoolean(TEXT_TEXTURE_MAINTAIN_ASPECT, textureMaintainAspect);
        b.putBoolean(TEXT_STROKE_ENABLED, strokeEnabled);
        b.putInt(TEXT_STROKE_WIDTH, strokeRadius);
        b.putInt(TEXT_STROKE_COLOR, strokeColor);
        b.putInt(TEXT_STROKE_FILL_TYPE, strokeFillType);
        b.putString(TEXT_STROKE_GRADIENT_V2, strokeGradient.convertToStringV2());
        b.putBoolean(TEXT_OUTER_ENABLED, outerEnabled);
        b.putBoolean(TEXT_OUTER_GLOW_ENABLED, outerGlow);
        b.putInt(TEXT_OUTER_DX, outerDx);
        b.putInt(TEXT_OUTER_DY, outerDy);
        b.putString(TEXT_OUTER_RADIUS, String.valueOf(outerRadius));
        b.putInt(TEXT_OUTER_COLOR, outerColor);
        b.putBoolean(TEXT_INNER_ENABLED, innerEnabled);
        b.putInt(TEXT_INNER_DX, innerDx);
        b.putInt(TEXT_INNER_DY, innerDy);
        b.putInt(TEXT_INNER_RADIUS, innerRadius);
        b.putInt(TEXT_INNER_COLOR, innerColor);
        b.putBoolean(TEXT_BG_ENABLED, bgEnabled);
        b.putInt(TEXT_BG_FILL_TYPE, bgFillType);
        b.putInt(TEXT_BG_COLOR, bgColor);
        b.putString(TEXT_BG_GRADIENT_V2, bgGradient.convertToStringV2());
        b.putString(TEXT_BG_PADDING_LEFT, String.valueOf(bgPadL));
        b.putString(TEXT_BG_PADDING_RIGHT, String.valueOf(bgPadR));
        b.putString(TEXT_BG_PADDING_TOP, String.valueOf(bgPadT));
        b.putString(TEXT_BG_PADDING_BOTTOM, String.valueOf(bgPadB));
        b.putInt(TEXT_BG_BORDER_RADIUS, bgRadius);
        b.putBoolean(TEXT_MASK_ENABLED, maskEnabled);
        b.putInt(TEXT_MASK_P1_Y, (int) (maskPoints[0] * floatPrecision));
        b.putInt(TEXT_MASK_P2_Y, (int) (maskPoints[1] * floatPrecision));
        b.putInt(TEXT_MASK_P3_Y, (int) (maskPoints[2] * floatPrecision));
        b.putBoolean(TEXT_THREE_D_ENABLED, threeDEnabled);
        b.putInt(TEXT_THREE_D_VIEW_TYPE, threeDViewType);
        b.putInt(TEXT_THREE_D_OBLIQUE_ANGLE, threeDObliqueAngle);
        b.putInt(TEXT_THREE_D_DEPTH, threeDDepth);
        b.putInt(TEXT_THREE_D_DEPTH_FILL_TYPE, threeDDepthFillType);
        b.putInt(TEXT_THREE_D_DEPTH_COLOR_FILL, threeDDepthColorFill);
        b.putBoolean(TEXT_THREE_D_DEPTH_COLOR_AUTOMATIC, threeDDepthColorAutomatic);
        b.putInt(TEXT_THREE_D_DEPTH_DARKEN, threeDDepthDarken);
        b.putString(TEXT_THREE_D_DEPTH_GRADIENT_FILL_V2, threeDDepthGradientFill.convertToStringV2());
        b.putBoolean(TEXT_THREE_D_STOKE_INCLUDE, threeDStokeInclude);
        b.putBoolean(TEXT_THREE_D_LIGHTING_ENABLED, threeDLightingEnabled);
        b.putInt(TEXT_THREE_D_LIGHTING_INTENSITY, threeDLightingIntensity);
        b.putInt(TEXT_THREE_D_LIGHTING_SHADOW, threeDLightingShadow);
        b.putInt(TEXT_THREE_D_LIGHTING_SPECULAR_HARDNESS, threeDLightingSpecularHardness);
        b.putBoolean(TEXT_THREE_D_SHADOW_ENABLED, shadow3dEnabled);
        b.putInt(TEXT_THREE_D_SHADOW_COLOR, shadow3dColor);
        b.putInt(TEXT_THREE_D_SHADOW_TRANSPARENCY, shadow3dTransparency);
        b.putInt(TEXT_THREE_D_SHADOW_BLUR, shadow3dRadius);
        b.putInt(TEXT_THREE_D_SHADOW_EXPAND, shadow3dExpand);
        b.putBoolean(TEXT_EMBOSS_ENABLED, EmbossEnabled);
        b.putBoolean(TEXT_EMBOSS_INCLUDE_STROKE, embossIncludeStroke);
        b.putInt(TEXT_EMBOSS_LIGHT_ANGLE, EmbossLightAngle);
        b.putInt(TEXT_EMBOSS_INTENSITY, EmbossIntensity);
        b.putInt(TEXT_EMBOSS_AMBIENT, EmbossAmbient);
        b.putInt(TEXT_EMBOSS_HARDNESS, EmbossHardness);
        b.putInt(TEXT_EMBOSS_BEVEL, EmbossBevel);
        b.putBoolean(TEXT_REFLECTION_ENABLED, reflectionEnabled);
        b.putInt(TEXT_REFLECTION_OFFSET, reflection_dy);
        b.putInt(TEXT_OPACITY, textOpacity);
        b.putBoolean(TEXT_OPACITY_SHADOW_INCLUDE, textOpacityShadowInclude);
        return b;
    }

    public void applyBundle(Bundle props, boolean refresh) {
        applyBundle(props, refresh, false);
    }

    /**
     * Restores from saveToBundle. Positions and px sizes are rescaled by the current container
     * size over the saved one. With styleOnly (a saved text style) this text keeps its string,
     * position, width, rotation, reference and hidden/locked state, and the style's ranges are
     * fitted to the string.
     */
    public void applyBundle(Bundle props, boolean refresh, boolean styleOnly) {
        int oldW = props.getInt(TEXT_OLD_CONTAINER_WIDTH), oldH = props.getInt(TEXT_OLD_CONTAINER_HEIGHT);
        int newW = containerWidth(), newH = containerHeight();
        applyScaled(props, refresh, styleOnly, oldW > 0 && newW > 0 ? newW / (float) oldW : 1f,
                oldH > 0 && newH > 0 ? newH / (float) oldH : 1f);
    }

    /**
     * A float saved as a string, times f; the current value when missing.
     */
    private static float scaledStr(Bundle b, String key, float current, float f) {
        String v = b.getString(key);
        return v == null ? current : Float.parseFloat(v) * f;
    }

    /**
     * An int px value times f; the current value when missing.
     */
    private static int scaledInt(Bundle b, String key, int current, float f) {
        return b.containsKey(key) ? Math.round(b.getInt(key) * f) : current;
    }

    private static GradientMaker.GradientFill gradient(Bundle b, String key, GradientMaker.GradientFill current) {
        return b.containsKey(key) ? new GradientMaker.GradientFill(b.getString(key)) : current;
    }

    /**
     * Replaces the ranges saved under key, loading their fonts.
     */
    private spansIntervals spans(Bundle b, String key, spansIntervals current) {
        Bundle sb = b.getBundle(key);
        if (sb == null) return current;
        spansIntervals s = new spansIntervals(sb);
        for (interval i : s.getIntervals()) {
            if (i.getFont() != null) i.setFont(new customTypeface(i.getFont().getPath(), loadTypeface(getContext(), i.getFont().getPath())));
        }
        return s;
    }

    private void applyScaled(Bundle b, boolean refresh, boolean styleOnly, float fx, float fy) {
        freezeFullRedraw();
        String oldText = text;
        String savedText = b.getString(TEXT_TEXT_STRING, text);
        if (!styleOnly) {
            text = savedText;
            if (!refresh) {
                setX(b.getInt(TEXT_X) * fx);
                setY(b.getInt(TEXT_Y) * fy);
                hidden = b.getBoolean(OBJECT_HIDDEN);
                locked = b.getBoolean(OBJECT_LOCKED);
            }
            textMaxWidth = Math.max(1, scaledStr(b, TEXT_MAX_WIDTH, textMaxWidth, fx));
            rotateText(scaledStr(b, TEXT_ROTATION, angle, 1));
        }
        textSize = Math.max(1, scaledStr(b, TEXT_TEXT_SIZE, textSize, fx));
        textAlign = b.getInt(TEXT_ALIGNMENT, textAlign);
        justify = b.getBoolean(TEXT_JUSTIFY, justify);
        curve = b.getInt(TEXT_TEXT_CURVE, curve);
        letterSpacing = b.getInt(TEXT_LETTER_SPACING, letterSpacing);
        lineSpacing = scaledInt(b, TEXT_LINE_SPACING, lineSpacing, fx);
        RotationX = b.getInt(TEXT_ROTATION_X, RotationX);
        RotationY = b.getInt(TEXT_ROTATION_Y, RotationY);
        fillType = b.getInt(TEXT_TEXT_FILL_TYPE, fillType);
        gradientFill = gradient(b, TEXT_TEXT_GRADIENT_V2, gradientFill);
        colors = spans(b, TEXT_TEXT_COLOR, colors);
        fonts = spans(b, TEXT_TEXT_FONT, fonts);
        bolds = spans(b, TEXT_BOLD, bolds);
        italics = spans(b, TEXT_ITALIC, italics);
        unders = spans(b, TEXT_UNDER, unders);
        if (styleOnly) fitSpans(savedText.length(), text.length());
        if (b.containsKey(TEXT_TEXTURE_IMAGE_SRC)) {
            textureSrc = new ImageSource(b.getBundle(TEXT_TEXTURE_IMAGE_SRC));
            CropInfo crop = new CropInfo(b.getBundle(TEXT_TEXTURE_IMAGE_CROP_INFO));
            texturePortion = new RectF(crop.getPortion());
            textureRotation = crop.getRot();
            textureBitmap = null;
        }
        textureScale = b.getInt(TEXT_TEXTURE_SCALE, textureScale);
        textureMaintainAspect = b.getBoolean(TEXT_TEXTURE_MAINTAIN_ASPECT, textureMaintainAspect);
        strokeEnabled = b.getBoolean(TEXT_STROKE_ENABLED, strokeEnabled);
        strokeRadius = scaledInt(b, TEXT_STROKE_WIDTH, strokeRadius, fx);
        strokeColor = b.getInt(TEXT_STROKE_COLOR, strokeColor);
        strokeFillType = b.getInt(TEXT_STROKE_FILL_TYPE, strokeFillType);
        strokeGradient = gradient(b, TEXT_STROKE_GRADIENT_V2, strokeGradient);
        outerEnabled = b.getBoolean(TEXT_OUTER_ENABLED, outerEnabled);
        outerGlow = b.getBoolean(TEXT_OUTER_GLOW_ENABLED, outerGlow);
        outerDx = scaledInt(b, TEXT_OUTER_DX, outerDx, fx);
        outerDy = scaledInt(b, TEXT_OUTER_DY, outerDy, fx);
        outerRadius = scaledStr(b, TEXT_OUTER_RADIUS, outerRadius, fx);
        outerColor = b.getInt(TEXT_OUTER_COLOR, outerColor);
        innerEnabled = b.getBoolean(TEXT_INNER_ENABLED, innerEnabled);
        innerDx = scaledInt(b, TEXT_INNER_DX, innerDx, fx);
        innerDy = scaledInt(b, TEXT_INNER_DY, innerDy, fx);
        innerRadius = scaledInt(b, TEXT_INNER_RADIUS, innerRadius, fx);
        innerColor = b.getInt(TEXT_INNER_COLOR, innerColor);
        bgEnabled = b.getBoolean(TEXT_BG_ENABLED, bgEnabled);
        bgFillType = b.getInt(TEXT_BG_FILL_TYPE, bgFillType);
        bgColor = b.getInt(TEXT_BG_COLOR, bgColor);
        bgGradient = gradient(b, TEXT_BG_GRADIENT_V2, bgGradient);
        bgPadL = scaledStr(b, TEXT_BG_PADDING_LEFT, bgPadL, fx);
        bgPadR = scaledStr(b, TEXT_BG_PADDING_RIGHT, bgPadR, fx);
        bgPadT = scaledStr(b, TEXT_BG_PADDING_TOP, bgPadT, fx);
        bgPadB = scaledStr(b, TEXT_BG_PADDING_BOTTOM, bgPadB, fx);
        bgRadius = scaledInt(b, TEXT_BG_BORDER_RADIUS, bgRadius, fx);
        maskEnabled = b.getBoolean(TEXT_MASK_ENABLED, maskEnabled);
        maskPoints[0] = b.getInt(TEXT_MASK_P1_Y, (int) (maskPoints[0] * floatPrecision)) / floatPrecision;
        maskPoints[1] = b.getInt(TEXT_MASK_P2_Y, (int) (maskPoints[1] * floatPrecision)) / floatPrecision;
        maskPoints[2] = b.getInt(TEXT_MASK_P3_Y, (int) (maskPoints[2] * floatPrecision)) / floatPrecision;
        threeDEnabled = b.getBoolean(TEXT_THREE_D_ENABLED, threeDEnabled);
        threeDViewType = b.getInt(TEXT_THREE_D_VIEW_TYPE, threeDViewType);
        threeDObliqueAngle = b.getInt(TEXT_THREE_D_OBLIQUE_ANGLE, threeDObliqueAngle);
        threeDDepth = scaledInt(b, TEXT_THREE_D_DEPTH, threeDDepth, fx);
        threeDDepthFillType = b.getInt(TEXT_THREE_D_DEPTH_FILL_TYPE, threeDDepthFillType);
        threeDDepthColorFill = b.getInt(TEXT_THREE_D_DEPTH_COLOR_FILL, threeDDepthColorFill);
        threeDDepthColorAutomatic = b.getBoolean(TEXT_THREE_D_DEPTH_COLOR_AUTOMATIC, threeDDepthColorAutomatic);
        threeDDepthDarken = b.getInt(TEXT_THREE_D_DEPTH_DARKEN, threeDDepthDarken);
        threeDDepthGradientFill = gradient(b, TEXT_THREE_D_DEPTH_GRADIENT_FILL_V2, threeDDepthGradientFill);
        threeDStokeInclude = b.getBoolean(TEXT_THREE_D_STOKE_INCLUDE, threeDStokeInclude);
        threeDLightingEnabled = b.getBoolean(TEXT_THREE_D_LIGHTING_ENABLED, threeDLightingEnabled);
        threeDLightingIntensity = b.getInt(TEXT_THREE_D_LIGHTING_INTENSITY, threeDLightingIntensity);
        threeDLightingShadow = b.getInt(TEXT_THREE_D_LIGHTING_SHADOW, threeDLightingShadow);
        threeDLightingSpecularHardness = b.getInt(TEXT_THREE_D_LIGHTING_SPECULAR_HARDNESS, threeDLightingSpecularHardness);
        shadow3dEnabled = b.getBoolean(TEXT_THREE_D_SHADOW_ENABLED, shadow3dEnabled);
        shadow3dColor = b.getInt(TEXT_THREE_D_SHADOW_COLOR, shadow3dColor);
        shadow3dTransparency = b.getInt(TEXT_THREE_D_SHADOW_TRANSPARENCY, shadow3dTransparency);
        shadow3dRadius = scaledInt(b, TEXT_THREE_D_SHADOW_BLUR, shadow3dRadius, fx);
        shadow3dExpand = scaledInt(b, TEXT_THREE_D_SHADOW_EXPAND, shadow3dExpand, fx);
        EmbossEnabled = b.getBoolean(TEXT_EMBOSS_ENABLED, EmbossEnabled);
        embossIncludeStroke = b.getBoolean(TEXT_EMBOSS_INCLUDE_STROKE, embossIncludeStroke);
        EmbossLightAngle = b.getInt(TEXT_EMBOSS_LIGHT_ANGLE, EmbossLightAngle);
        EmbossIntensity = b.getInt(TEXT_EMBOSS_INTENSITY, EmbossIntensity);
        EmbossAmbient = b.getInt(TEXT_EMBOSS_AMBIENT, EmbossAmbient);
        EmbossHardness = b.getInt(TEXT_EMBOSS_HARDNESS, EmbossHardness);
        EmbossBevel = b.getInt(TEXT_EMBOSS_BEVEL, EmbossBevel);
        reflectionEnabled = b.getBoolean(TEXT_REFLECTION_ENABLED, reflectionEnabled);
        reflection_dy = scaledInt(b, TEXT_REFLECTION_OFFSET, reflection_dy, fx);
        textOpacity = b.getInt(TEXT_OPACITY, textOpacity);
        textOpacityShadowInclude = b.getBoolean(TEXT_OPACITY_SHADOW_INCLUDE, textOpacityShadowInclude);
        layoutDirty = true;
        if (!text.equals(oldText) && layersListener != null) layersListener.textChanged();
        UnFreezeFullRedraw();
    }

    /**
     * A thumbnail of a saved text: the text at sizePx px, its effects scaled with it, cropped to
     * what was drawn.
     */
    public static Bitmap renderPreview(Bundle props, Context context, int sizePx) {
        TextComponent t = new TextComponent(context, Color.BLACK, "preview");
        float savedSize = scaledStr(props, TEXT_TEXT_SIZE, 0, 1);
        float f = savedSize > 0 ? sizePx / savedSize : 1f;
        t.applyScaled(props, true, false, f, f);
        t.setRenderMode(true, 1f);
        t.ensureLayout();
        int margin = (int) Math.ceil(t.textSize * 2 + t.strokeRadius + t.outerRadius * 2 + Math.abs(t.outerDx) + Math.abs(t.outerDy)
                + (t.threeDEnabled ? t.threeDDepth : 0) + Math.max(0, Math.max(t.bgPadL, t.bgPadR)) + Math.max(0, Math.max(t.bgPadT, t.bgPadB)));
        int w = Math.min(4096, (int) Math.ceil(t.textWidth) + 2 * margin);
        int h = Math.min(4096, (int) Math.ceil(t.textHeight) * (t.reflectionEnabled ? 2 : 1) + Math.abs(t.reflection_dy) + 2 * margin);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(margin, margin);
        t.drawText(canvas);
        Rect bounds = DrawingPanelRenderer.getAutoCropBound(bmp);
        if (bounds.left == -1) return bmp;
        return DrawingPanelRenderer.autoCropBitmap(bmp, bounds);
    }
    //</editor-fold>
}
