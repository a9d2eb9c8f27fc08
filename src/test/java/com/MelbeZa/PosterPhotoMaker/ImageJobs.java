package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps shared by the background, effects and picker jobs: the editor opened from Home, panels, touches. */
@Config(qualifiers = "w360dp-h640dp", shadows = ImageJobs.ShadowAssetList.class)
abstract class ImageJobs extends AppTest {

    /**
     * Robolectric lists asset folders recursively ("bg" gives "teal_circle/thumb.png"); a device
     * lists the direct children, which is what this keeps.
     */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class ShadowAssetList extends ShadowArscAssetManager14 {
        @Implementation(minSdk = 29)
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
            if (all == null) return null;
            LinkedHashSet<String> names = new LinkedHashSet<>();
            for (String name : all) names.add(name.split("/")[0]);
            return names.toArray(new String[0]);
        }
    }

    /** Home → Create poster: the editor with its start dialog (Gallery, Camera, Colour) on top. */
    static MainActivity openEditor() throws Exception {
        Activity home = launch().get();
        return (MainActivity) clickAndFollow(home, R.id.rl_create_poster).get();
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

    /** Runs the main looper until the condition holds; background jobs post their results there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(30);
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

    /** A finger down and up at (x, y) of the view. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A photo as a camera or gallery would hold it: left half red, right half blue, 400x300. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        c.clipRect(200, 0, 400, 300);
        c.drawColor(Color.BLUE);
        return b;
    }

    static void writeJpeg(Bitmap b, OutputStream out) throws IOException {
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    static File photoFile(String name) throws IOException {
        File f = new File(app().getCacheDir(), name);
        writeJpeg(photo(), new FileOutputStream(f));
        return f;
    }

    /** The background as drawn on the canvas. */
    static Bitmap canvasPicture(MainActivity main) {
        View bg = main.bg_layout;
        Bitmap b = Bitmap.createBitmap(Math.max(1, bg.getWidth()), Math.max(1, bg.getHeight()), Bitmap.Config.ARGB_8888);
        bg.draw(new Canvas(b));
        return b;
    }
}
