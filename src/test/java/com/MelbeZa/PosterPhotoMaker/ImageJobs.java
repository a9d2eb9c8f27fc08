package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.Sharing_Actibity;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the background, effects and picker jobs as the user takes them: the editor opened from
 * Home, the tab and option buttons, the gallery answering the picker, touches, and the canvas
 * picture to look at.
 */
@Config(qualifiers = "w360dp-h640dp")
abstract class ImageJobs extends AppTest {

    /** Home → Create poster: the editor with its start dialog (Gallery, Camera, Colour) on top. */
    static MainActivity openEditor() throws Exception {
        Activity home = launch().get();
        return (MainActivity) clickAndFollow(home, R.id.rl_create_poster).get();
    }

    /** The start dialog's Gallery, the gallery's answer, and OK in the cropper: the photo is the background. */
    static MainActivity editorWithPhoto() throws Exception {
        MainActivity main = openEditor();
        click(lastDialog(), R.id.tv_gallery);
        answerGallery(main, 13, photo());
        click(lastDialog(), R.id.crop_ok);
        return main;
    }

    /** Opens a tab of the editor's bottom bar and clicks one of its option buttons. */
    static void option(MainActivity main, int tabId, int optionId) {
        main.findViewById(tabId).performClick();
        idle();
        main.findViewById(optionId).performClick();
        idle();
    }

    static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    static void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /**
     * Answers the picker the editor started, as a gallery does: the photo behind a content Uri of
     * its own. The result is handled after a post, and the cropper then loads the photo.
     */
    static void answerGallery(MainActivity main, int request, Bitmap photo) throws IOException {
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        Intent asked = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + request);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    /**
     * The editor's Export → Save to gallery: waits for the file, the share screen it opens and the
     * editor's finish; keeps a PNG copy of it among the screenshots and returns its picture.
     */
    static Bitmap export(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.action_save).performClick();
        idle();
        click(lastDialog(), R.id.saveToGallery);
        waitFor(main::isFinishing);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Sharing_Actibity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("image_path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "pixelLabText"), file.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        try (FileOutputStream copy = new FileOutputStream(new File(System.getProperty("screens.dir"), name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, copy);
        }
        return picture;
    }

    /** Runs the main looper until the condition holds; background jobs post their results there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The shown views of a type under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> into = new ArrayList<>();
        collect(root, type, into);
        return into;
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        if (!root.isShown()) {
            return;
        }
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    /** A finger down and up at a fraction (fx, fy) of the view's size. */
    static void tap(View v, float fx, float fy) {
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A photo as a camera or gallery holds it, 400x300: left half red, right half blue. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        c.clipRect(200, 0, 400, 300);
        c.drawColor(Color.BLUE);
        return b;
    }

    /** The background as the canvas draws it. */
    static Bitmap canvasPicture(MainActivity main) {
        View bg = main.bg_layout;
        Bitmap b = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        bg.draw(new Canvas(b));
        return b;
    }

    /** Screenshots the editor, checks the canvas's width / height and returns the canvas picture. */
    static Bitmap canvasSeen(MainActivity main, String name, float aspect) throws IOException {
        screenshot(main, name);
        Bitmap canvas = canvasPicture(main);
        assertEquals(aspect, aspect(canvas), 0.05f);
        return canvas;
    }

    /** The photo's red half comes first, left of (across) or above its blue half. */
    static void assertRedThenBlue(Bitmap canvas, boolean across) {
        assertColor(Color.RED, across ? at(canvas, 0.25f, 0.5f) : at(canvas, 0.5f, 0.25f));
        assertColor(Color.BLUE, across ? at(canvas, 0.75f, 0.5f) : at(canvas, 0.5f, 0.75f));
    }

    /** The pixel at a fraction (fx, fy) of the picture. */
    static int at(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
    }

    /** Same colour within a small tolerance per channel (JPEG and filtering shift values a little). */
    static void assertColor(int expected, int actual) {
        boolean near = Math.abs(Color.alpha(expected) - Color.alpha(actual)) <= 12
                && Math.abs(Color.red(expected) - Color.red(actual)) <= 12
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual), near);
    }

    /** width / height of the picture. */
    static float aspect(Bitmap b) {
        return b.getWidth() / (float) b.getHeight();
    }
}
