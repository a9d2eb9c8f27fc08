package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

public class BackgroundTabTest extends ImageJobs {

    @Test
    public void g2() throws Exception {
        final MainActivity main = openEditor();
        lastDialog().dismiss();
        option(main, R.id.bgTabButton, R.id.ui_bg_image);
        screenshot(main, "x_g2_early");
        System.out.println("FRAG " + main.getSupportFragmentManager().findFragmentByTag("option_expand"));
        Thread.sleep(2000);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.out.println("THREAD " + e.getKey().getName());
            for (StackTraceElement el : e.getValue()) System.out.println("   at " + el);
        }
        System.out.println("ASSETS " + java.util.Arrays.toString(main.getAssets().list("bg")));
        idle();
        screenshot(main, "x_g2_late");
        System.out.println("PRESETS " + find(main.getWindow().getDecorView(), preset_ui.class).size());
    }

    @Test
    public void explore() throws Exception {
        final MainActivity main = openEditor();
        lastDialog().findViewById(R.id.tv_gallery).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.intent + " req " + pick.requestCode + " inner " + pick.intent.getParcelableExtra(Intent.EXTRA_INTENT));
        Uri uri = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeJpeg(photo(), bytes);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        screenshotDialog("x_g3_cropper");
        Thread.sleep(500); idle();
        screenshotDialog("x_g3_cropper2");
        lastDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        screenshot(main, "x_g3_canvas");
        System.out.println("BGTYPE " + main.usedImage.getType() + " bmp " + main.bg_layout.getCurrentBitmap());

        // G4 camera
        option(main, R.id.bgTabButton, R.id.ui_bg_camera);
        ShadowActivity.IntentForResult cam = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("CAM " + cam.intent + " req " + cam.requestCode);
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream os = main.getContentResolver().openOutputStream(out);
        System.out.println("CAMOUT " + out + " " + os);
        Bitmap p = photo();
        android.graphics.Canvas cc = new android.graphics.Canvas(p);
        cc.drawColor(android.graphics.Color.GREEN);
        writeJpeg(p, os);
        shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
        idle();
        Thread.sleep(300); idle();
        screenshotDialog("x_g4_cropper");
        lastDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        screenshot(main, "x_g4_canvas");

        // G8 rotate, G7 crop
        option(main, R.id.effectsTabButton, R.id.ui_bg_rotate);
        screenshot(main, "x_g8_rotated");
        option(main, R.id.bgTabButton, R.id.ui_bg_crop);
        Thread.sleep(300); idle();
        screenshotDialog("x_g7_cropper");
        lastDialog().findViewById(R.id.crop_circle).performClick();
        idle();
        screenshotDialog("x_g7_circle");
        lastDialog().findViewById(R.id.crop_ok).performClick();
        idle();
        screenshot(main, "x_g7_canvas");

        // G6
        option(main, R.id.bgTabButton, R.id.ui_image_size);
        screenshotDialog("x_g6_dialog");
        ((android.widget.Spinner) lastDialog().findViewById(R.id.aspectSpinner)).setSelection(4);
        idle();
        screenshotDialog("x_g6_dialog2");
        ((android.app.AlertDialog) lastDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screenshot(main, "x_g6_canvas");
        System.out.println("DIMS " + main.usedImage.getActualWidth() + "x" + main.usedImage.getActualHeight());

        // G5
        option(main, R.id.bgTabButton, R.id.ui_bg_transparent);
        screenshot(main, "x_g5_canvas");
    }
}
