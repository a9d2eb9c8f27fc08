package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanelRenderer;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Shapes tab's jobs (jobs.md §11, P1-P12), each from Home through the tab's buttons and panels. */
@Config(qualifiers = "w360dp-h800dp")
public class ShapesTabTest extends AppTest {

    private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BG = 0xFFECEFF1;

    // ---------------------------------------------------------------- how the user gets there

    private static MainActivity current;

    /** Home → create poster → the start dialog's colour choice → the Shapes tab. */
    private static MainActivity openEditor() throws Exception {
        Activity home = launch().get();
        MainActivity editor = current = (MainActivity) clickAndFollow(home, R.id.rl_create_poster).get();
        while (shadowOf(editor).getNextStartedActivityForResult() != null) ;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_color).performClick();
        frame();
        tap(editor, R.id.shapeTabButton);
        return editor;
    }

    /** Runs what is due and lets a frame pass: views are laid out and the editor drawn, as on a device. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = current.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void tap(View view) {
        view.performClick();
        frame();
    }

    private static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    private static View panel(MainActivity editor) {
        Fragment f = editor.getSupportFragmentManager().findFragmentByTag("option_expand");
        return f == null ? null : f.getView();
    }

    /** The shown views of this type under root, in layout order. */
    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> into = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) into.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) into.addAll(shown(((ViewGroup) root).getChildAt(i), type));
        }
        return into;
    }

    /**
     * A finger down on the first point of the view, moved through the others, lifted on the last;
     * the window delivers it to whatever lies on top there.
     */
    private static void drag(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int p = Math.min(i, xy.length - 2);
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, at[0] + xy[p], at[1] + xy[p + 1], 0);
            view.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        frame();
    }

    /** Touches the panel's n-th shown slider at this fraction of its track; returns its value. */
    private static int slide(MainActivity editor, int n, float fraction) {
        DiscreteSeekBar bar = shown(panel(editor), DiscreteSeekBar.class).get(n);
        float thumb = 8 * editor.getResources().getDisplayMetrics().density;
        float x = thumb + fraction * (bar.getWidth() - 2 * thumb);
        drag(bar, x, bar.getHeight() / 2f);
        return bar.getProgress();
    }

    private static void toggle(MainActivity editor, int n) {
        tap(shown(panel(editor), SwitchCompat.class).get(n));
    }

    private static void done(MainActivity editor) {
        tap(panel(editor).findViewById(R.id.option_edit_done));
    }

    /** The colour on screen at this fraction of the layer's box (unturned). */
    private static int pixel(Bitmap screen, ShapeComponent layer, float fx, float fy) {
        int[] at = new int[2];
        ((View) layer.getParent()).getLocationInWindow(at);
        return screen.getPixel(at[0] + (int) (layer.getX() + fx * layer.getShapeWidth()), at[1] + (int) (layer.getY() + fy * layer.getShapeHeight()));
    }

    /** Whether the colour is on screen within 3 px of this point of the view. */
    private static boolean near(Bitmap screen, View view, float x, float y, int color) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                if (screen.getPixel(at[0] + (int) x + dx, at[1] + (int) y + dy) == color) return true;
        return false;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs main-thread work while background jobs run, until the condition holds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!until.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frame();
            Thread.sleep(5);
        }
        frame();
    }

    /** The sticker picker that is open: waits for its thumbnails and taps the n-th. */
    private static ShapeComponent pickSticker(MainActivity editor, int segment, int n, String shot) throws Exception {
        final RecyclerView grid = shown(panel(editor), RecyclerView.class).get(0);
        final RecyclerView.Adapter<?> old = grid.getAdapter();
        if (segment != 0) tap(panel(editor).findViewById(segment));
        waitFor(() -> grid.getAdapter() != null && (segment == 0 || grid.getAdapter() != old)
                && grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        if (shot != null) screenshot(editor, shot);
        tap(grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.addingSpace));
        return editor.textContain.getCurrentShape();
    }

    /** P1's path: the stickers button, then the n-th sticker (0 red circle, 1 green square). */
    private static ShapeComponent addSticker(MainActivity editor, int n) throws Exception {
        tap(editor, R.id.ui_shape_stickers);
        return pickSticker(editor, 0, n, null);
    }

    /** A photo as a gallery would hand it over: a content uri whose stream is a PNG. */
    private static void answerGallery(MainActivity editor, int request, int color) {
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(request, pick.requestCode);
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + request + color);
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        frame();
    }

    /** P2's path: the photo button, a picked photo, OK in the cropper. */
    private static ShapeComponent addPhoto(MainActivity editor, int color) throws Exception {
        tap(editor, R.id.ui_shape_gallery);
        answerGallery(editor, 20, color);
        tap(dialog().findViewById(R.id.crop_ok));
        return editor.textContain.getCurrentShape();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void p1_stickerAndEmojiBecomeLayers() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_stickers);
        ShapeComponent sticker = pickSticker(editor, 0, 0, "shapes_p1_picker");
        assertEquals(ShapeComponent.SHAPE_TYPE_STICKER, sticker.getShapeType());
        assertEquals("stickers/sticker_a", sticker.getImageSource().getPath());
        assertNull(panel(editor));
        assertEquals(RED, pixel(screenshot(editor, "shapes_p1_sticker"), sticker, 0.5f, 0.5f));

        tap(editor, R.id.ui_shape_stickers);
        ShapeComponent emoji = pickSticker(editor, R.id.emoji_rButton, 2, null);
        assertEquals("emojis/emoji_c", emoji.getImageSource().getPath());
        assertEquals(2, editor.textContain.shapes.size());
        screenshot(editor, "shapes_p1_emoji");
    }

    @Test
    public void p2_galleryPhotoBecomesLayer() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_gallery);
        answerGallery(editor, 20, Color.BLUE);
        screenshotDialog("shapes_p2_cropper");
        tap(dialog().findViewById(R.id.crop_ok));
        ShapeComponent photo = editor.textContain.getCurrentShape();
        assertEquals(ShapeComponent.SHAPE_TYPE_GALLERY, photo.getShapeType());
        assertEquals(4 / 3f, photo.getShapeWidth() / (float) photo.getShapeHeight(), 0.05f);
        assertEquals(Color.BLUE, pixel(screenshot(editor, "shapes_p2_photo"), photo, 0.5f, 0.5f));
    }

    @Test
    public void p3_drawingBecomesCroppedLayer() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_draw);
        View pad = editor.drawingPanel;
        assertTrue(pad.isShown());
        // Above the panel that covers the lower part of the canvas.
        float w = pad.getWidth();
        drag(pad, 0.2f * w, 30, 0.4f * w, 80, 0.6f * w, 120);
        screenshot(editor, "shapes_p3_drawing");
        done(editor);
        ShapeComponent drawing = editor.textContain.getCurrentShape();
        assertEquals(ShapeComponent.SHAPE_TYPE_DRAWING, drawing.getShapeType());
        // Cropped to the stroke and the pen's width.
        assertEquals(0.4f * w + 5, drawing.getShapeWidth(), 3);
        assertEquals(90 + 5, drawing.getShapeHeight(), 3);
        assertTrue(near(screenshot(editor, "shapes_p3_layer"), pad, 0.4f * w, 80, Color.BLACK));
    }

    @Test
    public void p4_geometricShapeBecomesLayer() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_shapes);
        assertTrue(editor.shapesCreatorTool.isShown());
        View choice = shown(panel(editor), com.MelbeZa.PosterPhotoMaker.controls.widgets.ShapeChoiceId.class).get(0);
        tap(choice);
        screenshotDialog("shapes_p4_picker");
        ViewGroup grid = dialog().findViewById(R.id.insertShapes);
        tap(grid.getChildAt(1));
        screenshot(editor, "shapes_p4_creator");
        done(editor);
        ShapeComponent shape = editor.textContain.getCurrentShape();
        assertEquals(ShapeComponent.SHAPE_TYPE_DRAWING, shape.getShapeType());
        assertEquals(Color.WHITE, pixel(screenshot(editor, "shapes_p4_layer"), shape, 0.5f, 0.5f));
    }

    @Test
    public void p5_replacesPhotoOfLayer() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent photo = addPhoto(editor, Color.BLUE);
        String before = photo.getImageSource().getPath();
        tap(editor, R.id.ui_shape_reselect);
        answerGallery(editor, 21, Color.YELLOW);
        tap(dialog().findViewById(R.id.crop_ok));
        assertEquals(1, editor.textContain.shapes.size());
        assertNotEquals(before, photo.getImageSource().getPath());
        assertEquals(Color.YELLOW, pixel(screenshot(editor, "shapes_p5_replaced"), photo, 0.5f, 0.5f));
    }

    @Test
    public void p6_cropsLayerToCircle() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent photo = addPhoto(editor, Color.BLUE);
        // Through the quick menu this time: its crop item sends the tab button's code, 67.
        tap(editor, R.id.quick_edit_action);
        PopupWindow quick = shadowOf(app()).getLatestPopupWindow();
        assertTrue(quick.isShowing());
        screenshot(quick.getContentView(), "shapes_p6_quick_menu");
        Dialog photoCropper = dialog();
        for (option_ui item : shown(quick.getContentView(), option_ui.class)) {
            if (item.actionDo == 67) tap(item.findViewById(R.id.option_ui_icon));
        }
        assertNotSame(photoCropper, dialog());
        tap(dialog().findViewById(R.id.crop_circle));
        screenshotDialog("shapes_p6_cropper");
        tap(dialog().findViewById(R.id.crop_ok));
        assertTrue(photo.isBitmapCircularCrop());
        Bitmap screen = screenshot(editor, "shapes_p6_circle");
        assertEquals(Color.BLUE, pixel(screen, photo, 0.5f, 0.5f));
        assertNotEquals(Color.BLUE, pixel(screen, photo, 0.25f, 0.05f));
    }

    @Test
    public void p7_sizeAndRotationPanels() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent square = addSticker(editor, 1);
        int height = square.getShapeHeight();
        tap(editor, R.id.ui_shape_relative_size);
        int percent = slide(editor, 0, 0.5f);
        done(editor);
        assertEquals(MainActivity.helperClass.getContainerWidth() * percent / 100f, square.getShapeWidth(), 1);
        assertTrue(square.getShapeHeight() > height);

        tap(editor, R.id.ui_shape_rotate);
        slide(editor, 0, 0.625f);
        done(editor);
        assertEquals(45, square.angle, 1);
        Bitmap screen = screenshot(editor, "shapes_p7_sized_rotated");
        // Turned by 45°, the box's corner shows the canvas.
        assertEquals(GREEN, pixel(screen, square, 0.5f, 0.5f));
        assertEquals(BG, pixel(screen, square, 0.03f, 0.03f));

        // 3D turn: Robolectric's Camera draws nothing of it, so only the value is seen.
        tap(editor, R.id.ui_shape_3d_rotate);
        int degrees = slide(editor, 0, 0.75f);
        done(editor);
        assertEquals(degrees, square.getTextRotationX());
        assertNotEquals(0, degrees);
    }

    @Test
    public void p8_strokeOverlayAndOpacity() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent square = addSticker(editor, 1);
        tap(editor, R.id.ui_shape_stroke);
        toggle(editor, 0);
        slide(editor, 0, 1f);
        done(editor);
        // A white stroke 30 px wide around the square.
        assertEquals(Color.WHITE, pixel(screenshot(editor, "shapes_p8_stroke"), square, 0.5f, -0.2f));

        tap(editor, R.id.ui_shape_overlay);
        toggle(editor, 0);
        done(editor);
        assertEquals(Color.RED, pixel(screenshot(editor, "shapes_p8_overlay"), square, 0.5f, 0.5f));

        tap(editor, R.id.ui_shape_opacity);
        slide(editor, 0, 0.3f);
        done(editor);
        int faded = pixel(screenshot(editor, "shapes_p8_opacity"), square, 0.5f, 0.5f);
        assertTrue(Color.red(faded) > 200 && Color.green(faded) > 120);
    }

    @Test
    public void p9_eraserCutsLayer() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent square = addSticker(editor, 1);
        tap(editor, R.id.ui_shape_eraser);
        ViewGroup content = dialog().findViewById(R.id.erase_bmp_content);
        View eraser = content.getChildAt(1);
        screenshotDialog("shapes_p9_eraser");
        View radius = dialog().findViewById(R.id.erase_radius);
        drag(radius, radius.getWidth() - 1, radius.getHeight() / 2f);
        float cy = eraser.getHeight() / 2f;
        drag(eraser, 0, cy, eraser.getWidth() / 2f, cy, eraser.getWidth(), cy);
        screenshotDialog("shapes_p9_erasing");
        tap(dialog().findViewById(R.id.erase_bmp_ok));
        assertNotNull(square.getBmpPathMasks());
        Bitmap screen = screenshot(editor, "shapes_p9_erased");
        assertNotEquals(GREEN, pixel(screen, square, 0.5f, 0.5f));
        assertEquals(GREEN, pixel(screen, square, 0.5f, 0.15f));
    }

    @Test
    public void p10_removesPickedColour() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent circle = addSticker(editor, 0);
        tap(editor, R.id.ui_shape_remove_bg);
        toggle(editor, 0);
        tap(panel(editor).findViewById(R.id.remCol_pick));
        screenshot(editor, "shapes_p10_pick");
        tap(panel(editor).findViewById(R.id.buttonColorPickerOk));
        done(editor);
        assertTrue(circle.isRemoveColorEnabled());
        assertNotEquals(RED, pixel(screenshot(editor, "shapes_p10_removed"), circle, 0.5f, 0.5f));
    }

    @Test
    public void p11_perspectiveHandlesDeformLayer() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent square = addSticker(editor, 1);
        tap(editor, R.id.ui_shape_perspective);
        toggle(editor, 0);
        View tool = editor.perspectiveTool;
        float right = square.getX() + square.getShapeWidth(), top = square.getY();
        drag(tool, right, top, right - 10, top + 10, right - 25, top + 25);
        screenshot(editor, "shapes_p11_handles");
        done(editor);
        assertTrue(square.isPerspectiveEnabled());
        assertNotEquals(1f, square.perspectivePoint2.x, 0.01f);
        Bitmap screen = screenshot(editor, "shapes_p11_perspective");
        assertEquals(GREEN, pixel(screen, square, 0.1f, 0.1f));
        assertNotEquals(GREEN, pixel(screen, square, 0.95f, 0.05f));
    }

    @Test
    public void p12_shadowInnerShadowEmbossAnd3d() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent square = addSticker(editor, 1);
        tap(editor, R.id.ui_shape_shadow);
        toggle(editor, 0);
        slide(editor, 1, 1f);
        slide(editor, 2, 1f);
        done(editor);
        assertTrue(square.getShadowEnabled());
        tap(editor, R.id.ui_shape_inner_shadow);
        toggle(editor, 0);
        done(editor);
        assertTrue(square.getInnerShadowEnabled());
        tap(editor, R.id.ui_shape_emboss);
        toggle(editor, 0);
        done(editor);
        assertTrue(square.isEmbossEnabled());
        tap(editor, R.id.ui_text_3d_shape);
        toggle(editor, 0);
        tap(panel(editor).findViewById(R.id.oblique_rButton));
        done(editor);
        assertTrue(square.isThreeDEnabled());
        Bitmap screen = screenshot(editor, "shapes_p12_effects");
        // The shadow lies 70 px right of and below the square, the 3D side to its right.
        float shadow = 0.5f + 70f / square.getShapeWidth();
        assertTrue(Color.red(pixel(screen, square, shadow, shadow)) < 40);
        int side = pixel(screen, square, 1.05f, 0.3f);
        assertTrue(Color.green(side) > Color.red(side) + 30 && Color.green(side) > Color.blue(side) + 30);

        // A copy is made from the layer's saved bundle and keeps all four.
        tap(editor, R.id.ui_shape_copy);
        ShapeComponent copy = editor.textContain.getCurrentShape();
        assertNotSame(square, copy);
        assertTrue(copy.getShadowEnabled() && copy.getInnerShadowEnabled() && copy.isEmbossEnabled() && copy.isThreeDEnabled());
        assertEquals(3, copy.getThreeDViewType());
        screenshot(editor, "shapes_p12_copied");
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void replaceRoutesStickerToPickerAndPhotoToGallery() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent sticker = addSticker(editor, 0);
        tap(editor, R.id.ui_shape_reselect);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertNotNull(editor.findViewById(R.id.fl_full_view).findViewById(R.id.segmented_types));
        pickSticker(editor, R.id.emoji_rButton, 0, null);
        assertEquals("emojis/emoji_a", sticker.getImageSource().getPath());

        addPhoto(editor, Color.BLUE);
        tap(editor, R.id.ui_shape_reselect);
        assertNull(panel(editor));
        assertEquals(21, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leftEmptyStickerIsRemoved() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_stickers);
        assertEquals(1, editor.textContain.shapes.size());
        tap(panel(editor).findViewById(R.id.option_edit_cancel));
        assertEquals(0, editor.textContain.shapes.size());
        tap(editor, R.id.ui_shape_stickers);
        done(editor);
        assertEquals(0, editor.textContain.shapes.size());
    }

    @Test
    public void cancelRestoresShape() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent circle = addSticker(editor, 0);
        tap(editor, R.id.ui_shape_opacity);
        slide(editor, 0, 0.2f);
        assertEquals(20, circle.getShapeOpacity());
        tap(panel(editor).findViewById(R.id.option_edit_cancel));
        assertEquals(100, circle.getShapeOpacity());
        assertEquals(RED, pixel(screenshot(editor, "shapes_cancelled"), circle, 0.5f, 0.5f));
    }

    @Test
    public void drawingOfOnlyEraserStrokesAddsNoLayer() throws Exception {
        MainActivity editor = openEditor();
        tap(editor, R.id.ui_shape_draw);
        done(editor);
        assertEquals(editor.getString(R.string.error_no_draw), ShadowToast.getTextOfLatestToast());
        tap(editor, R.id.ui_shape_draw);
        tap(shown(panel(editor), ImageButton.class).get(2));
        drag(editor.drawingPanel, 100, 30, 200, 80);
        assertFalse(editor.drawingPanel.drawingsEmpty());
        ShadowToast.reset();
        done(editor);
        assertEquals(editor.getString(R.string.error_no_draw), ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.textContain.shapes.size());
    }

    @Test
    public void autoCropBoundIsExclusiveAndMinusOneWhenEmpty() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        assertEquals(new Rect(-1, -1, -1, -1), DrawingPanelRenderer.getAutoCropBound(bitmap));
        bitmap.setPixel(3, 4, Color.BLACK);
        assertEquals(new Rect(3, 4, 4, 5), DrawingPanelRenderer.getAutoCropBound(bitmap));
        bitmap.setPixel(0, 7, 0x01000000);
        bitmap.setPixel(9, 0, Color.RED);
        assertEquals(new Rect(0, 0, 10, 8), DrawingPanelRenderer.getAutoCropBound(bitmap));
        assertEquals(10, DrawingPanelRenderer.autoCropBitmap(bitmap, new Rect(0, 0, 10, 8)).getWidth());
    }
}
