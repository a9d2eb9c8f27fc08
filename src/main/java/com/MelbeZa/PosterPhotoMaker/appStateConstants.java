/*
 * Declares a set of public string constants that work as keys, grouped by the file's own comments
 * into background, object-list, text, shape, history, effect and path, eraser-mask and crop
 * sections. The class holds no state and no methods. Any two places that write and read a value
 * must name the same constant for that value to be found again. Each field is a static final
 * String set from a literal, so Java treats it as a compile-time constant and copies the literal
 * into every class that uses it. A changed value therefore only takes effect in classes that are
 * recompiled. A few constants share one string value; these are noted where they appear.
 */
package com.MelbeZa.PosterPhotoMaker;

/**
 * Only static fields are declared, so callers reach every key through the class name, for example
 * appStateConstants.BG_COLOR, and no instance is needed.
 */
public class appStateConstants {


    /**
     * The string value is what any key comparison sees, not the field name. Renaming a field is
     * harmless, but editing a literal gives a new key that no longer matches values put under the
     * old one.
     */
    public  static final String BG_COLOR="bgColor";
    public  static final String IMG_SRC_PATH="imgSrcPath";
    public  static final String IMG_SRC_SOURCE_TYPE="imgSrcSourceType";
    public  static final String IMG_SRC_ASSET_FOLDER="imgSrcAssetFolder";
    /**
     * Every background key's value starts with "bg", which keeps it apart from the "text", "shape"
     * and "effect" families declared further down.
     */
    public  static final String BG_TYPE="bgType";



    public  static final String BG_ROTATION="bgRotation";
    public  static final String BG_WIDTH="bgWidth";
    public  static final String BG_HEIGHT="bgHeight";
    public  static final String BG_PHOTO_PATH="bgPhotoPath";
    public  static final String BG_PHOTO_SRC="bgPhotoSrc";
    /**
     * The BG_WIDTH/BG_HEIGHT pair and this BG_ACTUAL_ pair are four distinct strings, so one
     * container can hold both pairs at once without either overwriting the other.
     */
    public  static final String BG_ACTUAL_WIDTH="bgActualWidth";
    public  static final String BG_ACTUAL_HEIGHT="bgActualHeight";
    public  static final String BG_PHOTO_CROP="bgPhotoCrop";

    public  static final String BG_GRADIENT_TYPE="bgGradientType";
    public  static final String BG_GRADIENT_START="bgGradientStart";
    public  static final String BG_GRADIENT_END="bgGradientEnd";
    /**
     * Each _V2 key is its own string, separate from the start, end and type keys beside it.
     * Writing one form leaves the other form's entry absent rather than replaced.
     */
    public  static final String BG_GRADIENT_V2="bgGradientV2";
    public  static final String BG_PHOTO_V2="bgPhotoV2";
    public  static final String BG_PHOTO_FORCED_DIM="bgPhotoForcedDim";

    //objects based
    public  static final String INVALID_BUNDLE="invalidBundle";
    /**
     * The collection keys use "objects" in their values, while the per-item keys from
     * OBJECT_ID_LAYOUT on use "object". The two prefixes differ by one letter, so a slip between
     * them names a different key.
     */
    public  static final String OBJECTS_BUNDLE="objectsBundle";
    public  static final String OBJECTS_IDS="objectsIds";
    public  static final String OBJECTS_SELECTED_REFERENCE="objectsSelectedReference";
    public  static final String OBJECTS_SKIP_EMPTY="objectsSkipEmpty";

    public  static final String OBJECT_ID_LAYOUT="objectIdLayout";
    public  static final String OBJECT_HIDDEN="objectHidden";
    public  static final String OBJECT_LOCKED="objectLocked";


    /**
     * The texts group has a bundle key, an id-list key and a selected-id key; the SHAPES_ group
     * further down follows the same three-key pattern. The object group instead has a
     * selected-reference key and a skip-empty key.
     */
    public  static final String TEXTS_BUNDLE="textsBundle";
    public  static final String TEXTS_IDS="textsIds";
    public  static final String TEXTS_SELECTED_ID="textsSelectedId";
    // text span intervals
    public  static final String TEXTS_SPANS_INTERVALS_START="textsIntervalsStart";
    /**
     * These interval constants are named TEXTS_SPANS_, but their values leave out "Spans", for
     * example "textsIntervalsEnd". Search by the value, not by the constant name, when looking for
     * a literal use of these keys.
     */
    public  static final String TEXTS_SPANS_INTERVALS_END="textsIntervalsEnd";
    public  static final String TEXTS_SPANS_INTERVALS_COLOR="textsIntervalsColor";
    public  static final String TEXTS_SPANS_INTERVALS_FONT="textsIntervalsFont";
    // text parameters
    public static final String TEXT_REFERENCE="textReference";

    /**
     * Values for the text's own fill start with "textText". This keeps them apart from the stroke,
     * background and 3D depth groups, which also have fill-type, gradient and color keys of their
     * own.
     */
    public static final String TEXT_TEXT_STRING="textTextString";
    public  static final String TEXT_TEXT_FONT="textTextFont";
    public static final String TEXT_TEXT_FILL_TYPE="textTextFillType";
    public static final String TEXT_TEXT_GRADIENT_START_COLOR="textTextGradientStartColor";
    public static final String TEXT_TEXT_GRADIENT_END_COLOR="textTextGradientEndColor";
    public static final String TEXT_TEXT_GRADIENT_TYPE="textTextGradientType";
    public static final String TEXT_TEXT_SIZE="textTextSize";
    public static final String TEXT_TEXT_COLOR="textTextColor";
    /**
     * TEXT_X and TEXT_Y hold "shapeX" and "shapeY", exactly the strings in SHAPE_X and SHAPE_Y.
     * Within one key-value container, a text position and a shape position therefore land on the
     * same entry. Editing either literal splits or merges them.
     */
    public  static final String TEXT_X="shapeX";
    public  static final String TEXT_Y="shapeY";

    public static final String TEXT_MAX_WIDTH="textMaxWidth";

    //shadow
    public static final String TEXT_OUTER_ENABLED="textOuterEnabled";
    /**
     * The outer group has a separate glow flag next to its enabled flag. The inner group below has
     * only an enabled flag, so no key here holds a glow setting for the inner shadow.
     */
    public static final String TEXT_OUTER_GLOW_ENABLED="textOuterGlowEnabled";
    public static final String TEXT_OUTER_DX="textOuterDx";
    public static final String TEXT_OUTER_DY="textOuterDy";
    public static final String TEXT_OUTER_RADIUS="textOuterRadius";
    public static final String TEXT_OUTER_COLOR="textOuterColor";
    //inner shadow
    public static final String TEXT_INNER_ENABLED="textInnerEnabled";
    public static final String TEXT_INNER_DX="textInnerDx";
    public static final String TEXT_INNER_DY="textInnerDy";
    public static final String TEXT_INNER_RADIUS="textInnerRadius";
    public static final String TEXT_INNER_COLOR="textInnerColor";
    //stroke
    public static final String TEXT_STROKE_ENABLED="textStrokeEnabled";
    public static final String TEXT_STROKE_WIDTH="textStrokeWidth";
    public static final String TEXT_STROKE_COLOR="textStrokeColor";
    public static final String TEXT_STROKE_FILL_TYPE="textStrokeFillType";
    public static final String TEXT_STROKE_GRADIENT_START="textStrokeGradientStart";
    public static final String TEXT_STROKE_GRADIENT_END="textStrokeGradientEnd";
    public static final String TEXT_STROKE_GRADIENT_TYPE="textStrokeGradientType";
    /**
     * Stroke keys repeat the fill-style set of the text fill, all with the "textStroke" prefix:
     * fill type, gradient start, end and type, and a V2 key.
     */
    public static final String TEXT_STROKE_GRADIENT_V2="textStrokeGradientV2";
    //background
    public  static final String TEXT_BG_ENABLED="textBgEnabled";
    public static final String TEXT_BG_COLOR="textBgColor";
    public static final String TEXT_BG_BORDER_RADIUS="textBgBorderRadius";
    public static final String TEXT_BG_FILL_TYPE="textBgFillType";
    public static final String TEXT_BG_GRADIENT_START_COLOR="textBgGradientStartColor";
    public static final String TEXT_BG_GRADIENT_END_COLOR="textBgGradientEndColor";
    public static final String TEXT_BG_GRADIENT_TYPE="textBgGradientType";
    public static final String TEXT_BG_GRADIENT_V2="textBgGradientV2";
    /**
     * Padding is kept as four independent keys, left, top, right and bottom, so each side can be
     * set or missing on its own.
     */
    public static final String TEXT_BG_PADDING_LEFT="textBgPaddingLeft";
    public static final String TEXT_BG_PADDING_TOP="textBgPaddingTop";
    public static final String TEXT_BG_PADDING_RIGHT="textBgPaddingRight";
    public static final String TEXT_BG_PADDING_BOTTOM="textBgPaddingBottom";
    //curve and others
    public static final String TEXT_BOLD="textBold";
    public static final String TEXT_ITALIC="textItalic";
    public static final String TEXT_UNDER="textUnder";
    public static final String TEXT_ALIGNMENT="textAlignment";
    public static final String TEXT_JUSTIFY="textJustify";
    public static final String TEXT_MASK_ENABLED="textMaskEnabled";
    public static final String TEXT_MASK_SHOWN="textMaskShown";
    public static final String TEXT_MASK_P1_Y="textMaskP1Y";
    public static final String TEXT_MASK_P2_Y="textMaskP2Y";
    public static final String TEXT_MASK_P3_Y="textMaskP3Y";
    public static final String TEXT_TEXT_CURVE="textTextCurve";
    /**
     * Like TEXT_X and TEXT_Y, these two values start with "shape". They are identical to
     * SHAPE_OLD_CONTAINER_WIDTH and SHAPE_OLD_CONTAINER_HEIGHT, so a text and a shape share these
     * entries in any one container.
     */
    public static final String TEXT_OLD_CONTAINER_WIDTH="shapeOldContainerWidth";
    public static final String TEXT_OLD_CONTAINER_HEIGHT="shapeOldContainerHeight";
    public static final String TEXT_ROTATION="textRotation";
    public static final String TEXT_ROTATION_X="textRotationX";
    public static final String TEXT_ROTATION_Y="textRotationY";
    public static final String TEXT_LINE_SPACING="textLineSpacing";
    public static final String TEXT_LETTER_SPACING="textLetterSpacing";

    //texture
    public  static final String TEXT_TEXTURE_IMAGE_SRC="textTextureImageSrc";
    /**
     * The texture image has a plain source key and a V2 source key, plus path, crop-info, scale
     * and aspect keys. Each is a distinct string, so they can coexist in one container.
     */
    public  static final String TEXT_TEXTURE_IMAGE_SRC_V2="textTextureImageSrcV2";
    public  static final String TEXT_TEXTURE_IMAGE_PATH="textTextureImagePath";
    public  static final String TEXT_TEXTURE_IMAGE_CROP_INFO="textTextureImageCropInfo";
    public  static final String TEXT_TEXTURE_SCALE="textTextureScale";
    public  static final String TEXT_TEXTURE_MAINTAIN_ASPECT="textTextureMaintainAspect";

    //3D
    public static final String TEXT_THREE_D_ENABLED="textThreeDEnabled";
    public static final String TEXT_THREE_D_VIEW_TYPE="textThreeDViewType";
    /**
     * The value "textThreeDObAn" is shorter than the constant name. A text search for the full
     * words in the name will not find it, so use this constant rather than the spelled-out words.
     */
    public static final String TEXT_THREE_D_OBLIQUE_ANGLE="textThreeDObAn";
    public static final String TEXT_THREE_D_OFFSET_X="textThreeDOffsetX";
    public static final String TEXT_THREE_D_OFFSET_Y="textThreeDOffsetY";
    public static final String TEXT_THREE_D_SHADOW_ENABLED="textThreeDShadowEnabled";
    public static final String TEXT_THREE_D_SHADOW_COLOR="textThreeDShadowColor";
    public static final String TEXT_THREE_D_SHADOW_BLUR="textThreeDShadowBlur";
    public static final String TEXT_THREE_D_SHADOW_EXPAND="textThreeDShadowExpand";
    public static final String TEXT_THREE_D_SHADOW_TRANSPARENCY="textThreeDShadowTransparency";
    public static final String TEXT_THREE_D_DEPTH="textThreeDDepth";
    public static final String TEXT_THREE_D_DEPTH_FILL_TYPE="textThreeDDepthFillType";
    public static final String TEXT_THREE_D_DEPTH_COLOR_FILL="textThreeDDepthColorFill";
    public static final String TEXT_THREE_D_DEPTH_COLOR_AUTOMATIC="textThreeDDepthColorAutomatic";
    public static final String TEXT_THREE_D_DEPTH_DARKEN="textThreeDDepthDarken";
    public static final String TEXT_THREE_D_DEPTH_GRADIENT_FILL_START="textThreeDDepthGradientFillStart";
    public static final String TEXT_THREE_D_DEPTH_GRADIENT_FILL_END="textThreeDDepthGradientFillEnd";
    public static final String TEXT_THREE_D_DEPTH_GRADIENT_FILL_TYPE="textThreeDDepthGradientFillType";
    public static final String TEXT_THREE_D_DEPTH_GRADIENT_FILL_V2="textThreeDDepthGradientFillV2";
    /**
     * The name and the value both spell "Stoke". A literal typed as "textThreeDStrokeInclude"
     * would be a different key and would not match this one.
     */
    public static final String TEXT_THREE_D_STOKE_INCLUDE="textThreeDStokeInclude";
    //depth lighting
    public static final String TEXT_THREE_D_LIGHTING_ENABLED="textThreeDLightingEnabled";
    public static final String TEXT_THREE_D_LIGHTING_SHADOW="textThreeDLightingShadow";
    public static final String TEXT_THREE_D_LIGHTING_INTENSITY="textThreeDLightingIntensity";
    public static final String TEXT_THREE_D_LIGHTING_SPECULAR_HARDNESS="textThreeDLightingSpecularHardness";


    //emboss
    public static final String TEXT_EMBOSS_ENABLED="textEmbossEnabled";
    public static final String TEXT_EMBOSS_INCLUDE_STROKE="textEmbossIncludeStroke";
    public static final String TEXT_EMBOSS_LIGHT_ANGLE="textEmbossLightAngle";
    public static final String TEXT_EMBOSS_BEVEL="textEmbossBevel";
    public static final String TEXT_EMBOSS_HARDNESS="textEmbossHardness";
    public static final String TEXT_EMBOSS_INTENSITY="textEmbossIntensity";
    public static final String TEXT_EMBOSS_AMBIENT="textEmbossAmbient";

    /**
     * The reflection keys are an enabled flag and one offset; no other reflection key is declared
     * in this class.
     */
    public static final String TEXT_REFLECTION_ENABLED="textReflectionEnabled";
    public static final String TEXT_REFLECTION_OFFSET="textReflectionOffset";

    /**
     * Opacity has a companion flag key, TEXT_OPACITY_SHADOW_INCLUDE. The shape group below repeats
     * this pairing as SHAPE_OPACITY and SHAPE_OPACITY_SHADOW_INCLUDE.
     */
    public static final String TEXT_OPACITY="textOpacity";
    public static final String TEXT_OPACITY_SHADOW_INCLUDE="textOpacityShadowInclude";
    public static final String TEXT_TEXT_GRADIENT_V2="textTextGradientV2";


    //shapes based
    public  static final String SHAPES_BUNDLE="shapesBundle";
    /**
     * Shape ids and the selected shape id mirror TEXTS_IDS and TEXTS_SELECTED_ID, with "shapes" in
     * place of "texts" in the values.
     */
    public  static final String SHAPES_IDS="shapesIds";
    public  static final String SHAPES_SELECTED_ID="shapesSelectedId";
    // shape parameters
    public static final String SHAPE_REFERENCE="shapeReference";
    // standard shape
    public  static final String SHAPE_X="shapeX";
    public  static final String SHAPE_Y="shapeY";
    /**
     * Width and height exist only for shapes. Text has TEXT_MAX_WIDTH instead, and no height key.
     */
    public  static final String SHAPE_WIDTH="shapeWidth";
    public  static final String SHAPE_HEIGHT="shapeHeight";
    public  static final String SHAPE_ROTATION="shapeRotation";
    public  static final String SHAPE_OPACITY="shapeOpacity";
    //image
    public  static final String SHAPE_IMAGE_SRC="shapeImageSrc";
    public static final String SHAPE_IMAGE_SHAPE_TYPE="shapeImageShapeType";
    public static final String SHAPE_IMAGE_FILE_TYPE="shapeImageFileType";
    /**
     * The image has a plain source key, a V2 source key and a separate file source key, alongside
     * the file-type and shape-type keys.
     */
    public  static final String SHAPE_IMAGE_SRC_V2="shapeImageSrcV2";
    public  static final String SHAPE_IMAGE_FILE_SRC="shapeImageFileSrc";
    /**
     * These values are the same strings as TEXT_OLD_CONTAINER_WIDTH and TEXT_OLD_CONTAINER_HEIGHT,
     * so both constant pairs address the same two entries in one container.
     */
    public  static final String SHAPE_OLD_CONTAINER_WIDTH="shapeOldContainerWidth";
    public  static final String SHAPE_OLD_CONTAINER_HEIGHT="shapeOldContainerHeight";
    public  static final String SHAPE_IMAGE_CROP_INFO="shapeImageCropInfo";

    //eraser mask
    public static final String SHAPE_BMP_ERASER_MASK="shapeBmpErMa";



    //shadow
    public  static final String SHAPE_SHADOW_ENABLED="shapeShadowEnabled";
    /**
     * Shape shadow keys match the text outer-shadow keys except for the glow flag, which the shape
     * group does not declare.
     */
    public  static final String SHAPE_SHADOW_DX="shapeShadowDx";
    public  static final String SHAPE_SHADOW_DY="shapeShadowDy";
    public  static final String SHAPE_SHADOW_RADIUS="shapeShadowRadius";
    public  static final String SHAPE_SHADOW_COLOR="shapeShadowColor";
    //inner shadow
    public  static final String SHAPE_INNER_ENABLED="shapeInnerEnabled";
    public  static final String SHAPE_INNER_DX="shapeInnerDx";
    public  static final String SHAPE_INNER_DY="shapeInnerDy";
    public  static final String SHAPE_INNER_RADIUS="shapeInnerRadius";
    public  static final String SHAPE_INNER_COLOR="shapeInnerColor";
    //stroke
    public  static final String SHAPE_STROKE_ENABLED="shapeStrokeEnabled";
    public  static final String SHAPE_STROKE_WIDTH="shapeStrokeWidth";
    public  static final String SHAPE_STROKE_COLOR="shapeStrokeColor";
    //color overlay
    public  static final String SHAPE_COLOR_OVERLAY_ENABLED="shapeColorOverlayEnabled";
    public  static final String SHAPE_COLOR_OVERLAY_COLOR="shapeColorOverlayColor";
    //rotate in 3D
    public  static final String SHAPE_ROTATION_X="shapeRotationX";
    public  static final String SHAPE_ROTATION_Y="shapeRotationY";
    //perspective correction

    public  static final String SHAPE_PERSPECTIVE_ENABLED="shapePerspectiveEnabled";
    /**
     * Perspective corners are held as eight separate coordinate keys, four X and then four Y, not
     * as point pairs. Reading one corner takes both its P-number X key and its P-number Y key.
     */
    public  static final String SHAPE_PERSPECTIVE_P1X="shapePerspectiveP1X";
    public  static final String SHAPE_PERSPECTIVE_P2X="shapePerspectiveP2X";
    public  static final String SHAPE_PERSPECTIVE_P3X="shapePerspectiveP3X";
    public  static final String SHAPE_PERSPECTIVE_P4X="shapePerspectiveP4X";
    public  static final String SHAPE_PERSPECTIVE_P1Y="shapePerspectiveP1Y";
    public  static final String SHAPE_PERSPECTIVE_P2Y="shapePerspectiveP2Y";
    public  static final String SHAPE_PERSPECTIVE_P3Y="shapePerspectiveP3Y";
    public  static final String SHAPE_PERSPECTIVE_P4Y="shapePerspectiveP4Y";

    public  static final String SHAPE_OPACITY_SHADOW_INCLUDE="shapeOpacityShadowInclude";

    //emboss shape parameters
    public static final String SHAPE_EMBOSS_ENABLED="shapeEmbossEnabled";
    public static final String SHAPE_EMBOSS_BEVEL="shapeEmbossBevel";
    public static final String SHAPE_EMBOSS_INTENSITY="shapeEmbossIntensity";
    public static final String SHAPE_EMBOSS_HARDNESS="shapeEmbossHardness";
    public static final String SHAPE_EMBOSS_AMBIENT="shapeEmbossAmbient";
    public static final String SHAPE_EMBOSS_LIGHT_ANGLE="shapeEmbossLightAngle";

    //3D shape
    public static final String SHAPE_THREE_D_ENABLED="shapeThreeDEnabled";
    public static final String SHAPE_THREE_D_VIEW_TYPE="shapeThreeDViewType";
    /**
     * "ShpThObAng" starts with an uppercase letter and does not begin with "shape", unlike the
     * other shape keys. A check for the "shape" prefix would not match it.
     */
    public static final String SHAPE_THREE_D_OBLIQUE_ANGLE="ShpThObAng";
    public static final String SHAPE_THREE_D_OFFSET_X="shapeThreeDOffsetX";
    public static final String SHAPE_THREE_D_OFFSET_Y="shapeThreeDOffsetY";
    public static final String SHAPE_THREE_D_DEPTH="shapeThreeDDepth";
    public static final String SHAPE_THREE_D_DEPTH_FILL_TYPE="shapeThreeDDepthFillType";
    public static final String SHAPE_THREE_D_DEPTH_COLOR_FILL="shapeThreeDDepthColorFill";
    public static final String SHAPE_THREE_D_DEPTH_COLOR_AUTOMATIC="shapeThreeDDepthColorAutomatic";
    public static final String SHAPE_THREE_D_DEPTH_DARKEN="shapeThreeDDepthDarken";
    public static final String SHAPE_THREE_D_DEPTH_GRADIENT_FILL_START="shapeThreeDDepthGradientFillStart";
    public static final String SHAPE_THREE_D_DEPTH_GRADIENT_FILL_END="shapeThreeDDepthGradientFillEnd";
    public static final String SHAPE_THREE_D_DEPTH_GRADIENT_FILL_TYPE="shapeThreeDDepthGradientFillType";
    public static final String SHAPE_THREE_D_DEPTH_GRADIENT_FILL_V2="shapeThreeDDepthGradientFillV2";
    /**
     * As with the text 3D group, the name and the value spell "Stoke", and a literal spelled
     * "Stroke" would name a different key.
     */
    public static final String SHAPE_THREE_D_STOKE_INCLUDE="shapeThreeDStokeInclude";
    //shape three D lighting
    public static final String SHAPE_THREE_D_LIGHTING_ENABLED="shapeThreeDLightingEnabled";
    public static final String SHAPE_THREE_D_LIGHTING_SHADOW="shapeThreeDLightingShadow";
    public static final String SHAPE_THREE_D_LIGHTING_INTENSITY="shapeThreeDLightingIntensity";
    public static final String SHAPE_THREE_D_LIGHTING_SPECULAR_HARDNESS="shapeThreeDLightingSpecularHardness";

    //color removal
    public static final String SHAPE_REMOVE_COLOR_ENABLED="shapeRemoveColorEnabled";
    public static final String SHAPE_REMOVE_COLOR_COLOR="shapeRemoveColorColor";
    /**
     * Color removal keeps each setting under its own key: enabled, color, CT, tolerance and blur.
     */
    public static final String SHAPE_REMOVE_COLOR_CT="shapeRemoveColorCT";
    public static final String SHAPE_REMOVE_COLOR_TOLERANCE="shapeRemoveColorTolerance";
    public static final String SHAPE_REMOVE_COLOR_BLUR="shapeRemoveColorBlur";

    //history based
    public  static final String HISTORY_UNDO="historyUndo";
    //effects based

    public  static final String EFFECT_STRIPES_ENABLED="effectStripesEnabled";
    /**
     * The stripes, noise and vignette effects each pair an enabled flag with two value keys. The
     * brightness, contrast, saturation and hue keys at the end of this section are single values
     * with no enabled flag.
     */
    public  static final String EFFECT_STRIPES_VAL2="effectStripesVal2";
    public  static final String EFFECT_STRIPES_ALPHA="effectStripesAlpha";

    public  static final String EFFECT_NOISE_ENABLED="effectNoiseEnabled";
    public  static final String EFFECT_NOISE_VAL2="effectNoiseVal2";
    public  static final String EFFECT_NOISE_ALPHA="effectNoiseAlpha";

    public  static final String EFFECT_VIGNETTE_ENABLED="effectVignetteEnabled";
    public  static final String EFFECT_VIGNETTE_COLOR="effectVignetteColor";
    public  static final String EFFECT_VIGNETTE_ALPHA="effectVignetteAlpha";

    public static final String EFFECT_BRIGHTNESS_VAL="effectBrightnessVal";
    public static final String EFFECT_CONTRAST_VAL="effectContrastVal";
    public static final String EFFECT_SATURATION_VAL="effectSaturationVal";
    public static final String EFFECT_HUE_VAL="effectHueVal";

    //custom path, eraser mask and crop info
    public static final String CUSTOM_PATH_DATA="PtD";
    /**
     * These eraser-mask values and the custom path value are two or three letters long, with no
     * family prefix. Any new key must not reuse one of these short strings, or it would share the
     * entry.
     */
    public  static final String ERASER_MASK_REL_AREA="Ea";
    public  static final String ERASER_MASK_WIDTH="Ew";
    public  static final String ERASER_MASK_BLUR="Eb";
    public  static final String ERASER_MASK_FILL="Ef";
    /**
     * The rotation and circle keys use the "cropInf" prefix, while the four side keys use
     * "cropInfo". Copying these values by hand without the constants is easy to get wrong.
     */
    public static final String CROP_INFO_ROT= "cropInfRot";
    public static final String CROP_INFO_CIRC= "cropInfCirc";
    /**
     * The crop sides are four separate keys, left, right, top and bottom, each read and written on
     * its own.
     */
    public static final String CROP_INFO_POR_LEFT="cropInfoPorLeft";
    public static final String CROP_INFO_POR_RIGHT="cropInfoPorRight";
    public static final String CROP_INFO_POR_TOP="cropInfoPorTop";
    public static final String CROP_INFO_POR_BOTTOM="cropInfoPorBottom";
}
