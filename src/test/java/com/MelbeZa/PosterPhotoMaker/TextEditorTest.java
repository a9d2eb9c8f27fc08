package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_toggle;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.slider_ui;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text tab's tests start as the user does: Home, Create poster, the start dialog's Colour,
 * then the editor's Text tab. Helpers work the panels by touch and read the saved project (E5).
 */
@Config(qualifiers = "w360dp-h720dp")
public abstract class TextEditorTest extends AppTest {

    protected MainActivity editor;

    protected MainActivity openTextTab() throws Exception {
        Activity home = launch().get();
        editor = AppTest.<MainActivity>clickAndFollow(home, R.id.rl_create_poster).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_color).performClick();
        idle();
        click(R.id.textTabButton);
        return editor;
    }

    protected void click(int id) {
        click(editor.findViewById(id));
    }

    /** A tap: only an enabled view takes it. */
    protected static void click(View v) {
        assertTrue("enabled", v.isEnabled());
        v.performClick();
        idle();
    }

    /** Text tab's Add: the new text is selected. */
    protected TextComponent addText() {
        click(R.id.ui_text_add);
        return editor.textContain.getCurrentText();
    }

    /** Text tab's Edit: the editor dialog with new text, then OK. */
    protected void editTextTo(String newText) {
        click(R.id.ui_text_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_editor_dialog)).setText(newText);
        click(dialog.findViewById(R.id.tv_text_Ok));
    }

    /** The open option panel (ColorChangeFragment or optionExpand). */
    protected View panel() {
        Fragment f = editor.getSupportFragmentManager().findFragmentByTag("option_expand");
        return f == null ? null : f.getView();
    }

    /** Opens the panel of a text-tab button and returns it. */
    protected View openPanel(int buttonId) {
        click(buttonId);
        return panel();
    }

    /** The panel's Done. */
    protected void done() {
        click(panel().findViewById(R.id.option_edit_done));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static <T extends View> T nth(View root, Class<T> type, int n) {
        return all(root, type).get(n);
    }

    /** The view showing this text, under root. */
    protected static TextView withText(View root, String text) {
        for (TextView t : all(root, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Flips the n-th switch of the panel. */
    protected static void toggle(View panel, int n) {
        click(nth(panel, option_toggle.class, n).findViewById(R.id.toggle_handle));
    }

    /** Drags the slider's bar to this fraction of its track and returns the value it shows. */
    protected static int slide(slider_ui slider, float fraction) {
        DiscreteSeekBar bar = nth(slider, DiscreteSeekBar.class, 0);
        float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        return slider.getBarValue();
    }

    /** A colour swatch: the colour dialog, its RGB page, Set, then Done. */
    protected static void pickColor(View swatch, int r, int g, int b) {
        click(swatch);
        Dialog wheel = ShadowDialog.getLatestDialog();
        click(wheel.findViewById(R.id.color_advanced));
        AlertDialog rgb = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rgb.findViewById(R.id.rValue)).setText(String.valueOf(r));
        ((EditText) rgb.findViewById(R.id.gValue)).setText(String.valueOf(g));
        ((EditText) rgb.findViewById(R.id.bValue)).setText(String.valueOf(b));
        click(rgb.getButton(DialogInterface.BUTTON_POSITIVE));
        click(((AlertDialog) wheel).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Answers the gallery request the editor made with a 200x100 PNG of this colour, through the cropper's OK. */
    protected void answerGallery(int request, int color) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + request);
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        screenshotDialog("text_cropper_" + request);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok));
    }

    /** E5 from the top bar: names the project, saves it and returns its data.plab. */
    protected JSONObject saveProject(String name) throws Exception {
        click(R.id.save_text);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.nameField)).setText(name);
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        return readJson(new File(Environment.getExternalStorageDirectory(), "pixelLabText/presets/" + name + "/data.plab"));
    }

    /** Waits for the app's background writer, then reads the JSON it wrote. */
    protected static JSONObject readJson(File data) throws Exception {
        for (int i = 0; i < 100 && data.length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(100);
        idle();
        assertTrue(data + " written", data.length() > 0);
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }

    /** The saved bundle of this text in a project's data.plab. */
    protected static JSONObject saved(JSONObject project, TextComponent text) throws Exception {
        return project.getJSONObject("objectsBundle").getJSONObject(text.reference);
    }
}
