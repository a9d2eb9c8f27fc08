package com.MelbeZa.PosterPhotoMaker.testutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the editor's tests: the user's steps from Home's Create poster through the editor's
 * tabs, panels, menus and dialogs, touches through the window, and the gallery answering the
 * editor's picker.
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class EditorTest extends AppTest {

    protected MainActivity editor;

    /** Photos handed over by the gallery in this test; each has a content Uri of its own. */
    private int photos;

    /** Home → Create poster: the editor with its start dialog (Gallery, Camera, Colour) on top. */
    protected MainActivity openEditor() throws Exception {
        editor = open(R.id.rl_create_poster);
        // Home's start of the editor stays among the started activities; the editor's own come next.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ;
        return editor;
    }

    /** Home → Create poster → Colour: a plain canvas, with the colour panel open. */
    protected MainActivity startWithColour() throws Exception {
        openEditor();
        click(dialog(), R.id.tv_color);
        return editor;
    }

    /** Home → Create poster → Colour, then the colour panel closed with Back. */
    protected void openPlainEditor() throws Exception {
        startWithColour();
        click(R.id.action_back);
    }

    /** Home → Create poster → Gallery: a photo red on the left and blue on the right, cropped with OK. */
    protected MainActivity openPhotoEditor() throws Exception {
        openEditor();
        click(dialog(), R.id.tv_gallery);
        answerGallery(13, photo(Color.RED, Color.BLUE));
        click(dialog(), R.id.crop_ok);
        return editor;
    }

    /**
     * Lets posted work and short animations (200 ms) run, then draws the editor as a device shows
     * a frame: layers render their pictures as they draw.
     */
    protected void settle() {
        runFor(300);
        if (editor != null) {
            draw(editor.getWindow().getDecorView());
        }
    }

    private static void draw(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    protected void click(int id) {
        click(editor.findViewById(id));
    }

    /** A tap: only an enabled view takes it. */
    protected void click(View v) {
        assertTrue("enabled", v.isEnabled());
        v.performClick();
        settle();
    }

    protected void click(Dialog dialog, int viewId) {
        click(dialog.findViewById(viewId));
    }

    protected void clickButton(Dialog dialog, int which) {
        click(((AlertDialog) dialog).getButton(which));
    }

    /**
     * A finger put down on the view at its first point (view pixels), moved through the others and
     * lifted on the last, through the window, after the screen is drawn (shapes place their
     * handles as they draw).
     */
    protected void drag(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        draw(root);
        long t = SystemClock.uptimeMillis();
        touch(root, t, t, MotionEvent.ACTION_DOWN, at[0] + xy[0], at[1] + xy[1]);
        int step = 0;
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 4; s++) {
                touch(root, t, t + 20 * ++step, MotionEvent.ACTION_MOVE,
                        at[0] + xy[i - 2] + (xy[i] - xy[i - 2]) * s / 4, at[1] + xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 4);
            }
        }
        touch(root, t, t + 20 * ++step, MotionEvent.ACTION_UP, at[0] + xy[xy.length - 2], at[1] + xy[xy.length - 1]);
        settle();
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The shown views of a type under root, in layout order. */
    protected static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> into = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) into.addAll(shown(((ViewGroup) root).getChildAt(i), type));
        }
        return into;
    }

    /** The open option panel (ColorChangeFragment or optionExpand), or null. */
    protected View panel() {
        Fragment f = editor.getSupportFragmentManager().findFragmentByTag("option_expand");
        return f == null ? null : f.getView();
    }

    /** The panel's Done. */
    protected void done() {
        click(panel().findViewById(R.id.option_edit_done));
    }

    /** Flips the n-th shown switch under the panel. */
    protected void toggle(View panel, int n) {
        click(shown(panel, SwitchCompat.class).get(n));
    }

    /** Touches the n-th shown slider under the panel at this fraction of its track (8 dp in from each end); returns its value. */
    protected int slide(View panel, int n, float fraction) {
        DiscreteSeekBar bar = shown(panel, DiscreteSeekBar.class).get(n);
        // Scrolled into the panel's view first, as the user does.
        bar.requestRectangleOnScreen(new Rect(0, 0, bar.getWidth(), bar.getHeight()), true);
        float thumb = 8 * bar.getResources().getDisplayMetrics().density;
        drag(bar, thumb + fraction * (bar.getWidth() - 2 * thumb), bar.getHeight() / 2f);
        return bar.getProgress();
    }

    /** The content of the popup menu shown last. */
    protected static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Presses the option of the quick menu shown last that sends this code. */
    protected void pressOption(int code) {
        for (option_ui option : shown(popup(), option_ui.class)) {
            if (option.actionDo == code) {
                click(option.findViewById(R.id.option_ui_icon));
                return;
            }
        }
        throw new AssertionError("no option " + code);
    }

    /** Presses the item of the popup menu shown last that reads this string. */
    protected void pressItem(int text) {
        for (TextView item : shown(popup(), TextView.class)) {
            if (item.getText().toString().equals(app().getString(text))) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no item " + app().getString(text));
    }

    /** Picks an item of the list dialog shown last. */
    protected void pickItem(int index) {
        shadowOf((AlertDialog) dialog()).clickOnItem(index);
        settle();
    }

    /** The Text tab's Add: a new text in the middle, selected. */
    protected TextComponent addText() {
        click(R.id.textTabButton);
        click(R.id.ui_text_add);
        return editor.textContain.getCurrentText();
    }

    protected int texts() {
        return editor.textContain.texts.size();
    }

    /** The place of a text or shape among the layers, 0 at the bottom. */
    protected int z(View layer) {
        return editor.textContain.indexOfChild(layer);
    }

    /** A 400 x 300 photo as a camera or gallery holds it: its left half one colour, its right half another. */
    protected static Bitmap photo(int left, int right) {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(left);
        c.clipRect(200, 0, 400, 300);
        c.drawColor(right);
        return b;
    }

    /**
     * Answers the picker the editor started, as a gallery does: the photo behind a content Uri of
     * its own. The result is handled after a post, and the cropper then opens on the photo.
     */
    protected void answerGallery(int request, Bitmap photo) {
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        Intent asked = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + ++photos);
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    /** The Shapes tab's Photo: the gallery answers with a photo of one colour; OK in the cropper. */
    protected ShapeComponent addPhoto(int color) {
        click(R.id.shapeTabButton);
        click(R.id.ui_shape_gallery);
        answerGallery(20, photo(color, color));
        click(dialog(), R.id.crop_ok);
        return editor.textContain.getCurrentShape();
    }

    /** Save project in the top bar: the name typed, then Done. */
    protected void nameProject(String name) {
        click(R.id.save_text);
        ((EditText) dialog().findViewById(R.id.nameField)).setText(name);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Saves the project under this name and returns its data.plab once the save has ended. */
    protected JSONObject saveProject(String name) throws Exception {
        nameProject(name);
        awaitSaved();
        return json(storage("presets/" + name + "/data.plab"));
    }

    /** Waits until the save in the background has ended and its progress dialog is gone. */
    protected void awaitSaved() throws Exception {
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
        settle();
    }

    protected static JSONObject json(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
