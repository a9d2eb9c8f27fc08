/*
 * Drives the colour picker dialog from the background colour swatch of a photo editor, then checks
 * the pieces the picker relies on one at a time. Picker values are read back by parsing the
 * dialog's info label. Colour adjustments are measured by drawing one pixel through
 * ColorFilterGenerator's filter. The listener test holds the slider, the swatch and the gradient
 * selector to one rule: a value set from code stays silent and a touch reports. The size dialog
 * test traces how presets, typed text and the confirm button set the width, the height and the
 * reduced aspect.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Dialog.imageSizeDialog;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.unifiedColor_selector;
import com.MelbeZa.PosterPhotoMaker.effects.ColorFilterGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The colour picker (jobs.md §12, D1) from a swatch of the editor, then the rules the colour and
 * size controls rest on.
 */
public class ColorPickerTest extends ImageJobs {

    /** D1: wheel, sliders, a colour picked from the background photo, then green typed as hex; Done paints the canvas. */
    @Test
    public void pickerDialog() throws Exception {
        MainActivity main = openPhotoEditor();
        option(R.id.bgTabButton, R.id.ui_bg_color);
        // The first colour button visible in the colour panel opens the picker, which dialog()
        // then returns.
        click(shown(main.findViewById(R.id.ln_color), colorButton.class).get(0));
        Dialog picker = dialog();
        TextView info = picker.findViewById(R.id.color_info_text);
        tap(picker.findViewById(R.id.color_picker_view), 0.5f, 0.1f); // above the centre: yellow-green
        // Taps half way along the value and alpha sliders halve brightness and opacity, which the
        // two checks below read back from the label.
        tap(picker.findViewById(R.id.value_control), 0.5f, 0.5f);
        tap(picker.findViewById(R.id.alpha_control), 0.5f, 0.5f);
        screenshotDialog("d1_picker");
        int chosen = shown(info);
        // Half of 255 rounds to 127, and a tap lands on a whole pixel, so 8 either way is
        // accepted.
        assertEquals(127, Color.alpha(chosen), 8);
        // For yellow-green the strongest channel is red or green, and half value scales it to
        // about 127 whichever it is.
        assertEquals(127, Math.max(Color.red(chosen), Color.green(chosen)), 12);

        click(picker, R.id.pickFromBg);
        Dialog fromBg = dialog();
        tap(fromBg.findViewById(R.id.colorPickerBg), 0.3f, 0.5f); // on the red half
        screenshotDialog("d1_pick_from_bg");
        // Done on the background picker hands its colour back to the picker that is still open,
        // whose label must then read pure red.
        click(fromBg, R.id.pickBg_done);
        assertColor(Color.RED, shown(info));

        click(picker, R.id.color_advanced);
        Dialog advanced = dialog();
        ((EditText) advanced.findViewById(R.id.hexVal)).setText("00FF00");
        click(advanced, R.id.acceptHex);
        // Accepting the hex copies its channels into the number fields, so 0xFF shows as 255 in
        // the green field.
        assertEquals("255", ((EditText) advanced.findViewById(R.id.gValue)).getText().toString());
        screenshotDialog("d1_advanced");
        // The advanced dialog is confirmed first so the typed green reaches the picker, whose own
        // Done then paints the canvas.
        clickButton(advanced, AlertDialog.BUTTON_POSITIVE);
        clickButton(picker, AlertDialog.BUTTON_POSITIVE);
        screenshot(main, "d1_canvas_green");
        assertColor(Color.GREEN, at(canvasPicture(main), 0.5f, 0.5f));
    }

    /** The colour that the picker's label describes as "#RRGGBB - (a,r,g,b)". */
    private static int shown(TextView info) {
        // The greedy leading .* makes the group the text inside the last parentheses: "#7F7F00 -
        // (127,127,127,0)" yields "127,127,127,0", parsed as alpha, red, green, blue. A label
        // without four numbers throws, which fails the test.
        String[] argb = info.getText().toString().replaceAll(".*\\((.*)\\)", "$1").split(",");
        return Color.argb(Integer.parseInt(argb[0]), Integer.parseInt(argb[1]), Integer.parseInt(argb[2]), Integer.parseInt(argb[3]));
    }

    /** The photo adjustments: all zero leaves colours as they are; each slider's ends do what its label says. */
    @Test
    public void colorFilterRanges() {
        int grey = Color.rgb(100, 100, 100), red = Color.rgb(200, 40, 40);
        // Neutral settings must give back the exact colour, so this check has no tolerance.
        assertEquals(red, filtered(red, 0, 0, 0, 0));
        assertColor(Color.rgb(228, 228, 228), filtered(grey, 100, 0, 0, 0));
        assertColor(Color.rgb(0, 0, 0), filtered(grey, -100, 0, 0, 0));
        // Taking mid-grey as 128, grey 100 sits 28 below it, and doubling that distance gives 128
        // − 56 = 72.
        assertColor(Color.rgb(72, 72, 72), filtered(grey, 0, 100, 0, 0)); // twice as far from mid-grey
        int desaturated = filtered(red, 0, 0, -100, 0);
        // At minimum saturation the three channels may differ by at most 1, which is grey.
        assertEquals(Color.red(desaturated), Color.green(desaturated), 1);
        assertEquals(Color.red(desaturated), Color.blue(desaturated), 1);
        int turned = filtered(red, 0, 0, 0, 180);
        // Turning the hue half way round takes red to its opposite, so red becomes the weakest
        // channel.
        assertTrue(Color.red(turned) < Color.green(turned) && Color.red(turned) < Color.blue(turned));
    }

    private static int filtered(int colour, int brightness, int contrast, int saturation, int hue) {
        // The filter only has an effect when something is drawn: drawPaint fills the single pixel
        // with the paint's colour passed through the filter, and getPixel reads the result.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setColorFilter(ColorFilterGenerator.adjustColor(brightness, contrast, saturation, hue));
        new Canvas(b).drawPaint(paint);
        return b.getPixel(0, 0);
    }

    /**
     * The picker's own listener sets every slider, and removeColorTools sets its swatch back from
     * the swatch's listener: only a finger may report, and a swatch reports what it already holds.
     */
    @Test
    public void colourControlsReportOnlyUserChanges() {
        final List<Float> slid = new ArrayList<>();
        ColorPickerSlider slider = new ColorPickerSlider(app(), null);
        // Every value the slider reports goes into slid, so an empty list proves nothing was
        // reported.
        slider.setColorListener(slid::add);
        // A 208 × 30 box makes a tap at a fraction of the slider's size land at a known point.
        slider.layout(0, 0, 208, 30);
        slider.initialize(Color.RED, 2);
        // A value set from code must not reach the listener.
        slider.setColor(255, new float[]{120f, 0.5f, 0.5f});
        assertTrue(slid.isEmpty());
        tap(slider, 0.5f, 0.5f);
        assertFalse(slid.isEmpty());
        // The last report must match where the finger landed, half way along, within 0.02.
        assertEquals(0.5f, slid.get(slid.size() - 1), 0.02f);

        final colorButton swatch = new colorButton(app(), 1, Color.RED, null, false);
        final int[] seen = new int[1];
        // The listener reads the swatch instead of its argument, so seeing blue proves the swatch
        // already holds the new colour when it notifies.
        swatch.setOnColorNotifyChange(c -> seen[0] = swatch.getDisplayColor());
        swatch.setDisplayColor(Color.BLUE);
        assertEquals(Color.BLUE, seen[0]);

        final List<Integer> changes = new ArrayList<>();
        unifiedColor_selector selector = new unifiedColor_selector(app(), true, unifiedColor_selector.TYPE_GRADIENT, Color.RED,
                new GradientMaker.GradientFill(2, Color.RED, Color.BLUE));
        selector.setOnColorChangeListener((type, color, gradient) -> changes.add(type));
        // Attaching the selector to a running activity lays it out, so shown() can tell which of
        // its children are visible.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(selector);
        // Switching the automatic option on from code must leave the change list empty and keep
        // the gradient at type 2.
        selector.setShowAutomatic(true, false);
        assertTrue(changes.isEmpty());
        assertEquals(2, selector.getCurrGradient().getType());
        CheckBox automatic = shown(selector, CheckBox.class).get(0);
        automatic.performClick();
        // One click on the checkbox reports exactly once.
        assertEquals(1, changes.size());
        assertTrue(selector.isAutomatic());
        assertTrue(shown(selector, Spinner.class).isEmpty()); // the colour row hides while automatic
    }

    /** The canvas size dialog: Square and 1024 × 1024 give the same size, typed text is kept in bounds, the aspect is reduced. */
    @Test
    public void canvasSizeDialogRules() {
        final int[] picked = new int[2];
        // The listener keeps the width and height the dialog confirms; 1080 and 810 divided by
        // their common factor 270 give the expected 4:3.
        imageSizeDialog dialog = new imageSizeDialog(app(), false, 1080, 810, (w, h, keep) -> {
            picked[0] = w;
            picked[1] = h;
        });
        dialog.show();
        idle();
        TextView aspect = dialog.findViewById(R.id.image_size_aspect);
        assertEquals("4:3", aspect.getText().toString());
        assertFalse(dialog.findViewById(R.id.keep_crop_holder).isShown());
        Spinner presets = dialog.findViewById(R.id.aspectSpinner);
        // Preset 1 is Square, which sets 1024 × 1024 and so an aspect of 1:1.
        presets.setSelection(1);
        idle();
        assertEquals("1:1", aspect.getText().toString());
        EditText width = dialog.findViewById(R.id.image_size_width), height = dialog.findViewById(R.id.image_size_height);
        assertEquals("1024", width.getText().toString());
        width.setText("1920");
        height.setText("");
        // An empty height counts as 100 for the aspect, and 1920:100 divided by 20 is 96:5.
        assertEquals("96:5", aspect.getText().toString()); // 1920 × 100
        height.setText("0");
        // A height of 0 is raised to 1 on confirm, while the width of 1920 is kept.
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1920, picked[0]);
        assertEquals(1, picked[1]);
    }
}
