package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Image.ImageCropPreview;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.CurrImage;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Background tab's jobs (jobs.md §8, G1-G8) and the image cropper (§12, D2), each from Home. */
public class BackgroundTabTest extends ImageJobs {

    /** G1: the start dialog's Colour, a colour from the wheel, then a gradient and its direction. */
    @Test
    public void colourAndGradient() throws Exception {
        MainActivity main = startWithColour();
        View panel = main.findViewById(R.id.ln_color);
        click(shown(panel, colorButton.class).get(0));
        Dialog picker = dialog();
        tap(picker.findViewById(R.id.color_picker_view), 0.9f, 0.5f); // right of the centre: cyan
        clickButton(picker, AlertDialog.BUTTON_POSITIVE);
        screenshot(main, "g1_colour");
        int colour = at(canvasPicture(main), 0.5f, 0.5f);
        assertEquals(Color.green(colour), Color.blue(colour));
        assertTrue(Color.red(colour) < Color.green(colour) - 100);

        click(shown(panel, RadioButton.class).get(1)); // Gradient
        Bitmap vertical = canvasPicture(main);
        screenshot(main, "g1_gradient_vertical");
        assertTrue(Color.red(at(vertical, 0.5f, 0.05f)) > Color.red(at(vertical, 0.5f, 0.95f)) + 80);
        shown(panel, Spinner.class).get(0).setSelection(1); // Horizontal
        idle();
        Bitmap horizontal = canvasPicture(main);
        screenshot(main, "g1_gradient_horizontal");
        assertTrue(Color.red(at(horizontal, 0.05f, 0.5f)) > Color.red(at(horizontal, 0.95f, 0.5f)) + 80);
        assertColor(at(horizontal, 0.3f, 0.05f), at(horizontal, 0.3f, 0.95f));
    }

    /** G2: Background tab → Backgrounds: the bundled pictures appear, and one becomes the canvas. */
    @Test
    public void bundledImage() throws Exception {
        final MainActivity main = openEditor();
        dialog().dismiss();
        option(R.id.bgTabButton, R.id.ui_bg_image);
        waitFor(() -> shown(main.findViewById(R.id.ln_color), preset_ui.class).size() == 3);
        screenshot(main, "g2_backgrounds");
        click(shown(main.findViewById(R.id.ln_color), preset_ui.class).get(1).findViewById(R.id.preset_clickable));
        assertColor(0xFF8E24AA, at(canvasSeen(main, "g2_purple_round", 16 / 9f), 0.5f, 0.5f));
    }

    /** G3 and D2's OK: the start dialog's Gallery, the gallery's answer, the cropper, the canvas. */
    @Test
    public void galleryPhoto() throws Exception {
        MainActivity main = openEditor();
        click(dialog(), R.id.tv_gallery);
        answerGallery(13, photo(Color.RED, Color.BLUE));
        screenshotDialog("g3_cropper");
        click(dialog(), R.id.crop_ok);
        assertRedThenBlue(canvasSeen(main, "g3_canvas", 4 / 3f), true);
    }

    /** A picked photo that can't be read opens an empty cropper, and its OK leaves the background as it was. */
    @Test
    public void unreadableGalleryPhoto() throws Exception {
        MainActivity main = openEditor();
        click(dialog(), R.id.tv_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        idle();
        Dialog cropper = dialog();
        assertTrue(cropper.isShowing());
        click(cropper, R.id.crop_ok);
        assertEquals(CurrImage.TYPE_COLOR, main.usedImage.getType());
        assertColor(main.getResources().getColor(R.color.primary_light), at(canvasPicture(main), 0.5f, 0.5f));
    }

    /** G4: Background tab → Camera: the camera writes the photo through the FileProvider Uri it was given. */
    @Test
    public void cameraPhoto() throws Exception {
        MainActivity main = openEditor();
        dialog().dismiss();
        option(R.id.bgTabButton, R.id.ui_bg_camera);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.MelbeZa.PosterPhotoMaker.provider", output.getAuthority());
        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.GREEN);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        screenshotDialog("g4_cropper");
        click(dialog(), R.id.crop_ok);
        assertColor(Color.GREEN, at(canvasSeen(main, "g4_canvas", 3 / 4f), 0.5f, 0.5f));
    }

    /** G5: Background tab → Transparent: the exported picture is a PNG that is see-through. */
    @Test
    public void transparent() throws Exception {
        MainActivity main = openPhotoEditor();
        option(R.id.bgTabButton, R.id.ui_bg_transparent);
        screenshot(main, "g5_transparent");
        Bitmap exported = export("g5_exported");
        assertEquals(0, Color.alpha(at(exported, 0.5f, 0.5f)));
    }

    /** G6: Background tab → Image size: a preset size gives the canvas its aspect; the photo keeps its halves. */
    @Test
    public void canvasSize() throws Exception {
        MainActivity main = openPhotoEditor();
        option(R.id.bgTabButton, R.id.ui_image_size);
        Dialog size = dialog();
        ((Spinner) size.findViewById(R.id.aspectSpinner)).setSelection(4); // 1280 × 720
        idle();
        screenshotDialog("g6_size_dialog");
        clickButton(size, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1280, main.usedImage.getActualWidth());
        assertEquals(720, main.usedImage.getActualHeight());
        assertRedThenBlue(canvasSeen(main, "g6_canvas", 16 / 9f), true);
    }

    /** G7: Background tab → Crop: the square aspect button, then OK; the canvas is the square middle. */
    @Test
    public void crop() throws Exception {
        MainActivity main = openPhotoEditor();
        option(R.id.bgTabButton, R.id.ui_bg_crop);
        Dialog cropper = dialog();
        click(((ViewGroup) cropper.findViewById(R.id.aspect_buttons_holder)).getChildAt(0)); // 1:1
        screenshotDialog("g7_cropper_square");
        click(cropper, R.id.crop_ok);
        assertRedThenBlue(canvasSeen(main, "g7_canvas", 1f), true);
    }

    /** G8: Effects tab → Rotate: a quarter turn clockwise, the left half ends on top; a new size then crops it on its side. */
    @Test
    public void rotate90() throws Exception {
        MainActivity main = openPhotoEditor();
        option(R.id.effectsTabButton, R.id.ui_bg_rotate);
        assertRedThenBlue(canvasSeen(main, "g8_rotated", 3 / 4f), false);
        option(R.id.bgTabButton, R.id.ui_image_size);
        ((Spinner) dialog().findViewById(R.id.aspectSpinner)).setSelection(4); // 1280 × 720
        idle();
        clickButton(dialog(), AlertDialog.BUTTON_POSITIVE);
        RectF portion = main.usedImage.getBitmapPortion(); // of the 400 x 300 photo, shown on its side
        assertEquals(720 / 1280f, portion.width() * 400 / (portion.height() * 300), 0.01f);
        assertRedThenBlue(canvasSeen(main, "g8_rotated_sized", 16 / 9f), false);
    }

    /** D2's rule: a preview given its photo, turned a quarter, before its first layout crops it once laid out. */
    @Test
    public void cropperImageBeforeLayout() throws Exception {
        ImageCropPreview preview = new ImageCropPreview(app(), null);
        preview.setImage(photo(Color.RED, Color.BLUE), new RectF(0, 0, 50, 100), 90, false);
        preview.layout(0, 0, 600, 800);
        screenshot(preview, "d2_preview_laid_out");
        RectF crop = preview.getCropBounds();
        assertEquals(50, crop.width(), 0.5f);
        assertEquals(100, crop.height(), 0.5f);
    }

    /**
     * D2: the cropper of a new gallery photo; its rotate, circle and whole-image buttons reach the
     * canvas on OK. Opened again it keeps the circle, and Cancel changes nothing.
     */
    @Test
    public void cropperTools() throws Exception {
        MainActivity main = openEditor();
        click(dialog(), R.id.tv_gallery);
        answerGallery(13, photo(Color.RED, Color.BLUE));
        Dialog cropper = dialog();
        click(cropper, R.id.crop_rot_cw);
        click(cropper, R.id.crop_circle);
        click(cropper, R.id.crop_all);
        assertTrue(cropper.findViewById(R.id.crop_circle).isSelected());
        screenshotDialog("d2_cropper_rotated_circle");
        click(cropper, R.id.crop_ok);
        Bitmap canvas = canvasSeen(main, "d2_canvas", 3 / 4f);
        assertRedThenBlue(canvas, false);
        assertEquals(0, Color.alpha(at(canvas, 0.02f, 0.02f))); // outside the circle

        option(R.id.bgTabButton, R.id.ui_bg_crop);
        cropper = dialog();
        assertTrue(cropper.findViewById(R.id.crop_circle).isSelected());
        click(cropper, R.id.crop_lock);
        assertTrue(cropper.findViewById(R.id.crop_lock).isSelected());
        click(cropper, R.id.crop_rot_ccw);
        click(cropper, R.id.crop_cancel);
        assertFalse(cropper.isShowing());
        assertEquals(90, main.usedImage.getRotation());
        assertTrue(main.usedImage.isCircular());
    }
}
