/*
 * Each test works one group of text-tab panels the way a user would, starting from a fresh colour
 * poster with one added text. It opens a panel, changes it by touch through the inherited helpers,
 * and closes it with done() before it opens the next. After the panels it checks the live
 * TextComponent getters. It then saves a project under its own name and reads the text's bundle
 * back with saved(), so the settings are checked both in memory and in the file. The last test
 * cancels panels instead and checks that the text and the undo history count go back to what they
 * were.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.os.SystemClock;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.functions.interval;
import com.MelbeZa.PosterPhotoMaker.controls.textColorChange;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.SeekArc;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.scrollableLinearLayout;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Text tab jobs T6-T11: colour, sliders, texture, paragraph and box, effects and 3D. */
public class TextEffectsTest extends TextEditorTest {

    /** Drags the selector's end handle back to just after character `end`. */
    private void dragEndHandle(textSelector selector, int end) {
        // The handle is reached by touching where it is drawn. Half the left padding is added to
        // the padding itself, so with a padding of 20 the horizontal base is 30. The touch x is
        // then 30 plus the offset's horizontal position, and the touch y is the bottom of the
        // offset's line plus 10.
        Layout layout = selector.getLayout();
        float half = selector.getPaddingLeft() / 2f, left = selector.getPaddingLeft() + half;
        // Read before the drag, because the drag itself moves selectionEnd.
        int from = selector.selectionEnd;
        // One drag goes from the current end offset to offset end; a touch that misses the handle
        // leaves the range alone, as the next test shows.
        drag(selector, left + layout.getPrimaryHorizontal(from), layout.getLineBottom(layout.getLineForOffset(from)) + half,
                left + layout.getPrimaryHorizontal(end), layout.getLineBottom(layout.getLineForOffset(end)) + half);
    }

    /**
     * The selector's range limits a solid colour to characters 0 to 3, while the gradient fill
     * then covers the whole text.
     */
    @Test
    public void colourForRangeThenGradientForWholeText() throws Exception {
        openTextTab();
        TextComponent text = addText();
        View panel = openPanel(R.id.ui_text_color);
        // With the starting text "new text", ending the range at 3 covers "new".
        dragEndHandle(textColorChange.text_selector, 3);
        assertEquals(3, textColorChange.text_selector.selectionEnd);
        // A finger moved away from both handles leaves the range as it is.
        textSelector selector = textColorChange.text_selector;
        // Starts 5 px in from the top-right corner and moves to mid-width, touching neither
        // handle.
        drag(selector, selector.getWidth() - 5, 5, selector.getWidth() / 2f, 5);
        assertEquals(3, selector.selectionEnd);
        // The RGB page takes decimal values: 229, 57 and 53 are E5, 39 and 35 in hex, so with full
        // alpha the colour is 0xFFE53935.
        pickColor(nth(panel, colorButton.class, 0), 229, 57, 53);
        // The newest colour interval is the one this pick made.
        interval red = text.getColors().getLastAttr();
        assertEquals(0xFFE53935, red.getColor());
        assertEquals(0, red.getStart());
        assertEquals(3, red.getEnd());
        screenshot(editor, "text_t6_range");
        JSONObject colours = saved(saveProject("t6a"), text).getJSONObject("textTextColor");
        // Intervals are saved as an object keyed "0", "1" and so on, so the last one has the key
        // length minus 1.
        assertEquals(0xFFE53935, colours.getJSONObject(String.valueOf(colours.length() - 1)).getInt("textsIntervalsColor"));

        panel = openPanel(R.id.ui_text_color);
        // The second radio button switches the fill to type 2, the gradient, which tv_done_color
        // then confirms.
        click(shown(panel, RadioButton.class).get(1));
        assertEquals(2, text.getFill_type());
        click(textColorChange.tv_done_color);
        screenshot(editor, "text_t6_gradient");
        JSONObject saved = saved(saveProject("t6b"), text);
        assertEquals(2, saved.getInt("textTextFillType"));
        // The saved gradient must be the exact string the component gives from convertToStringV2.
        assertEquals(text.getGradientFill().convertToStringV2(), saved.getString("textTextGradientV2"));
    }

    /**
     * Each panel's first slider is moved to a fraction of its travel. The int that slide returns
     * is what the getter and the saved bundle must match.
     */
    @Test
    public void sizeAngleCurveAndSpacingSliders() throws Exception {
        openTextTab();
        TextComponent text = addText();
        editTextTo("new\ntext");
        int size = slide(openPanel(R.id.ui_text_size), 0, 0.3f);
        done();
        // Size and rotation are floats and are saved as strings, so they are compared within half
        // a unit.
        assertEquals(size, text.getTextSize(), 0.5f);
        int angle = slide(openPanel(R.id.ui_text_rotation), 0, 0.55f);
        done();
        assertEquals(angle, text.getRotation(), 0.5f);
        // The curve is pushed to the full end and only checked to be above zero; its exact value
        // is compared with the saved one later.
        slide(openPanel(R.id.ui_text_curve), 0, 1f);
        done();
        assertTrue(text.getCurve() > 0);
        int letters = slide(openPanel(R.id.ui_text_letter_spacing), 0, 0.4f);
        done();
        assertEquals(letters, text.getLetterSpacing());
        int lines = slide(openPanel(R.id.ui_text_line_spacing), 0, 0.6f);
        done();
        assertEquals(lines, text.getLineSpacing());
        screenshot(editor, "text_t7_sliders");

        JSONObject saved = saved(saveProject("t7"), text);
        assertEquals(size, Float.parseFloat(saved.getString("textTextSize")), 0.5f);
        assertEquals(angle, Float.parseFloat(saved.getString("textRotation")), 0.5f);
        assertEquals(text.getCurve(), saved.getInt("textTextCurve"));
        assertEquals(letters, saved.getInt("textLetterSpacing"));
        assertEquals(lines, saved.getInt("textLineSpacing"));
    }

    /**
     * A texture comes from the gallery and passes through the cropper dialog before it lands on
     * the text.
     */
    @Test
    public void textureFromGalleryThroughCropper() throws Exception {
        openTextTab();
        TextComponent text = addText();
        View panel = openPanel(R.id.ui_text_texture);
        click(panel.findViewById(R.id.textureSelect));
        // Answers the gallery request with code 19 and a generated photo, which opens the cropper.
        answerGallery(19, photo(0xFF43A047, 0xFF43A047));
        screenshotDialog("text_cropper_19");
        click(dialog(), R.id.crop_ok);
        assertTrue(text.getTextureSrc().getPath() != null);
        // After the crop the texture panel shows again, now with the texture_selected label.
        View reopened = panel();
        assertEquals(editor.getString(R.string.texture_selected), withText(reopened, editor.getString(R.string.texture_selected)).getText().toString());
        screenshot(editor, "text_t8_texture");
        done();
        JSONObject saved = saved(saveProject("t8"), text);
        JSONObject src = saved.getJSONObject("textTextureImageSrc");
        assertEquals("local_file", src.getString("imgSrcSourceType"));
        // The image is stored in the res folder of the project named t8, and the stored file must
        // not be empty.
        assertTrue(new File(src.getString("imgSrcPath")).getPath().contains("/presets/t8/res/"));
        assertTrue(new File(src.getString("imgSrcPath")).length() > 0);
    }

    @Test
    public void alignOpacityBoxStylesAndMask() throws Exception {
        openTextTab();
        TextComponent text = addText();
        editTextTo("new text\nright");
        View align = openPanel(R.id.ui_text_align);
        // In the align panel's first button row, the third button sets right alignment.
        click(nth(nth(align, scrollableLinearLayout.class, 0), ImageButton.class, 2));
        assertEquals(Gravity.RIGHT, text.getTextAlign());
        done();

        int opacity = slide(openPanel(R.id.ui_text_opacity), 0, 0.5f);
        done();
        assertEquals(opacity, text.getTextOpacity());

        View box = openPanel(R.id.ui_text_bg);
        // The first switch turns the box on before its swatch is picked; 255, 235 and 59 give
        // 0xFFFFEB3B.
        toggle(box, 0);
        pickColor(nth(box, colorButton.class, 0), 255, 235, 59);
        done();
        assertTrue(text.getBackground_enabled());
        assertEquals(0xFFFFEB3B, text.getBackground_color());

        View styles = openPanel(R.id.ui_text_style);
        // The style panel has a selector of its own; ending it at 3 limits bold to the first three
        // characters, so the saved interval under key "0" ends at 3.
        dragEndHandle(nth(styles, textSelector.class, 0), 3);
        click(nth(nth(styles, scrollableLinearLayout.class, 0), ImageButton.class, 0));   // bold
        done();
        assertEquals(3, text.getBolds().getLastAttr().getEnd());

        screenshot(editor, "text_t9_paragraph");
        View mask = openPanel(R.id.ui_text_mask);
        toggle(mask, 0);
        done();
        assertTrue(text.maskEnabled);
        screenshot(editor, "text_t9_mask");

        JSONObject saved = saved(saveProject("t9"), text);
        assertEquals(Gravity.RIGHT, saved.getInt("textAlignment"));
        assertEquals(opacity, saved.getInt("textOpacity"));
        assertTrue(saved.getBoolean("textBgEnabled"));
        assertEquals(3, saved.getJSONObject("textBold").getJSONObject("0").getInt("textsIntervalsEnd"));
        assertTrue(saved.getBoolean("textMaskEnabled"));
    }

    /**
     * Outline, outer shadow, inner shadow, emboss and reflection are each switched on by the first
     * switch of their panel.
     */
    @Test
    public void outlineShadowsEmbossAndReflection() throws Exception {
        openTextTab();
        TextComponent text = addText();
        View stroke = openPanel(R.id.ui_text_stroke);
        toggle(stroke, 0);
        // The stroke width comes from the stroke panel's first slider, moved after the switch.
        int width = slide(stroke, 0, 0.3f);
        done();
        toggle(openPanel(R.id.ui_text_shadow), 0);
        done();
        toggle(openPanel(R.id.ui_text_shadow_inner), 0);
        done();
        View emboss = openPanel(R.id.ui_text_emboss);
        toggle(emboss, 0);
        SeekArc arc = nth(emboss, SeekArc.class, 0);
        long t = SystemClock.uptimeMillis();
        // A single press near the arc's right end, at half its height, moves the emboss light; the
        // check below only needs the angle to differ from 90.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, arc.getWidth() - 2, arc.getHeight() / 2f, 0);
        arc.dispatchTouchEvent(down);
        // Runs what the press posted before the panel is closed.
        idle();
        done();
        View reflection = openPanel(R.id.ui_text_reflection);
        toggle(reflection, 0);
        done();
        assertTrue(text.getStrokeEnabled());
        assertEquals(width, text.getStrokeRadius());
        assertTrue(text.getOuterShadowEnabled());
        assertTrue(text.getInnerEnabled());
        assertTrue(text.isEmbossEnabled());
        assertNotEquals(90, text.getEmbossLightAngle());
        assertTrue(text.reflectionEnabled);
        screenshot(editor, "text_t10_effects");

        JSONObject saved = saved(saveProject("t10"), text);
        assertEquals(width, saved.getInt("textStrokeWidth"));
        assertTrue(saved.getBoolean("textOuterEnabled"));
        assertTrue(saved.getBoolean("textInnerEnabled"));
        assertEquals(text.getEmbossLightAngle(), saved.getInt("textEmbossLightAngle"));
        assertTrue(saved.getBoolean("textReflectionEnabled"));
    }

    @Test
    public void threeDTextRotationAndShadow() throws Exception {
        openTextTab();
        TextComponent text = addText();
        // Depth before any change, kept to prove that the slider below moved it.
        int flat = text.getThreeDDepth();
        View depth = openPanel(R.id.ui_text_3d_text);
        toggle(depth, 0);
        // The oblique button selects view type 3.
        click(depth.findViewById(R.id.oblique_rButton));
        slide(depth, 0, 0.3f);
        done();
        assertTrue(text.isThreeDEnabled());
        assertEquals(3, text.getThreeDViewType());
        assertNotEquals(flat, text.getThreeDDepth());
        View rotate = openPanel(R.id.ui_text_3d_rotate);
        // The rotate panel's first slider sets rotation about the X axis; its value must reach the
        // text and the file unchanged.
        int rx = slide(rotate, 0, 0.7f);
        done();
        assertEquals(rx, text.getTextRotationX());
        toggle(openPanel(R.id.ui_text_3d_shadow), 0);
        done();
        assertTrue(text.isShadow_3d_enabled());
        screenshot(editor, "text_t11_3d");

        JSONObject saved = saved(saveProject("t11"), text);
        assertTrue(saved.getBoolean("textThreeDEnabled"));
        assertEquals(3, saved.getInt("textThreeDViewType"));
        assertEquals(text.getThreeDDepth(), saved.getInt("textThreeDDepth"));
        assertEquals(rx, saved.getInt("textRotationX"));
        assertTrue(saved.getBoolean("textThreeDShadowEnabled"));
    }

    /** Cancel in a slider panel and in an effect panel puts the text back and leaves no undo step. */
    @Test
    public void cancelRestoresTextAndDropsItsUndoStep() throws Exception {
        openTextTab();
        TextComponent text = addText();
        // Counted after the text is added, so only steps made inside the panels could change it.
        int steps = editor.history.getCount();
        float size = text.getTextSize();
        View panel = openPanel(R.id.ui_text_size);
        // At 0.8 of the travel the size differs by more than half a unit from where it started.
        slide(panel, 0, 0.8f);
        assertNotEquals(size, text.getTextSize(), 0.5f);
        // Cancel must put the size back within 0.01 and leave the history count where it was.
        click(panel.findViewById(R.id.option_edit_cancel));
        assertEquals(size, text.getTextSize(), 0.01f);
        assertEquals(steps, editor.history.getCount());

        panel = openPanel(R.id.ui_text_stroke);
        // Switching the outline on takes effect at once, before either Done or Cancel.
        toggle(panel, 0);
        assertTrue(text.getStrokeEnabled());
        click(panel.findViewById(R.id.option_edit_cancel));
        assertFalse(text.getStrokeEnabled());
        assertEquals(steps, editor.history.getCount());
    }
}
