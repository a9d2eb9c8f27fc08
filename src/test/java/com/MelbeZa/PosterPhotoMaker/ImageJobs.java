package com.MelbeZa.PosterPhotoMaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.Sharing_Actibity;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the background, effects and picker jobs as the user takes them: the tab and option
 * buttons, the export, taps, and the canvas picture to look at.
 */
abstract class ImageJobs extends EditorTest {

    /** Opens a tab of the editor's bottom bar and clicks one of its option buttons. */
    void option(int tabId, int optionId) {
        click(tabId);
        click(optionId);
    }

    /**
     * The editor's Export → Save to gallery: waits for the file, the share screen it opens and the
     * editor's finish; keeps a PNG copy of it among the screenshots and returns its picture.
     */
    Bitmap export(String name) throws Exception {
        click(R.id.action_save);
        click(dialog(), R.id.saveToGallery);
        waitFor(editor::isFinishing);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Sharing_Actibity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("image_path"));
        assertEquals(storage(""), file.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        try (FileOutputStream copy = new FileOutputStream(new File(System.getProperty("screens.dir"), name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, copy);
        }
        return picture;
    }

    /** A finger down and up at a fraction (fx, fy) of the view's size. */
    void tap(View v, float fx, float fy) {
        drag(v, v.getWidth() * fx, v.getHeight() * fy);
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
