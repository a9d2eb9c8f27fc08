/*
 * Drives the editor's Shapes tab end to end on a fixed 360×800 dp screen, so pixel offsets in
 * screenshots land in the same places each run. Each test reaches the tab through openShapesTab,
 * adds a layer (sticker, gallery photo, drawing or geometric shape), then opens a tool, changes it
 * through the shared panel helpers (click, slide, toggle, done) and checks both the
 * ShapeComponent's state and screenshot pixels. The pixel and near helpers turn layer-relative or
 * view-relative points into window coordinates of the screenshot bitmap. The last two tests call
 * static drawing helpers directly, with no UI.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanelRenderer;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.boundedShape;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
public class ShapesTabTest extends EditorTest {

    /**
     * Exact ARGB values compared against screenshot pixels: RED and GREEN are what stickers 0 and
     * 1 draw, BG is the bare canvas, so any rendering change must keep these colours exact.
     */
    private static final int RED = 0xFFE53935, GREEN = 0xFF43A047, BG = 0xFFECEFF1;

    // ---------------------------------------------------------------- how the user gets there

    /** Home → create poster → the start dialog's colour choice → the Shapes tab. */
    private void openShapesTab() throws Exception {
        startWithColour();
        click(R.id.shapeTabButton);
    }

    /** The colour on screen at this fraction of the layer's box (unturned). */
    private static int pixel(Bitmap screen, ShapeComponent layer, float fx, float fy) {
        // Adds the parent's window position to the layer's offset inside it, then a fraction of
        // the shape's size: fx = 0.5 is the centre, and values outside 0 to 1 sample beyond the
        // box, as -0.2 does in p8 (20 px above the top for a 100 px tall layer).
        int[] at = new int[2];
        ((View) layer.getParent()).getLocationInWindow(at);
        // The casts truncate, so a fraction lands on the pixel at or left of/above the exact
        // point; rotation is ignored, which p7 relies on to sample a corner the turned square no
        // longer covers.
        return screen.getPixel(at[0] + (int) (layer.getX() + fx * layer.getShapeWidth()), at[1] + (int) (layer.getY() + fy * layer.getShapeHeight()));
    }

    /** Whether the colour is on screen within 3 px of this point of the view. */
    private static boolean near(Bitmap screen, View view, float x, float y, int color) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Scans a 7 × 7 square (49 pixels) to absorb rounding and antialiasing; a point within 3
        // px of the screenshot's edge makes getPixel throw rather than return false.
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++)
                if (screen.getPixel(at[0] + (int) x + dx, at[1] + (int) y + dy) == color) return true;
        return false;
    }

    /** The sticker picker that is open: waits for its thumbnails and taps the n-th. */
    private ShapeComponent pickSticker(int segment, int n, String shot) throws Exception {
        // The first shown RecyclerView in the open panel is the thumbnail grid, and its adapter is
        // kept so a segment switch can be told apart from the adapter already there.
        final RecyclerView grid = shown(panel(), RecyclerView.class).get(0);
        final RecyclerView.Adapter<?> old = grid.getAdapter();
        if (segment != 0) click(panel().findViewById(segment));
        // Waits until the adapter is new (when a segment was tapped) and exactly three items are
        // both counted and laid out, so findViewHolderForAdapterPosition(n) has a holder for n
        // from 0 to 2.
        waitFor(() -> grid.getAdapter() != null && (segment == 0 || grid.getAdapter() != old)
                && grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        if (shot != null) screenshot(editor, shot);
        // Returns the editor's current shape after the tap, which is a new layer on the add path
        // and the same, re-sourced layer on the replace path.
        click(grid.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.addingSpace));
        return editor.textContain.getCurrentShape();
    }

    /** P1's path: the stickers button, then the n-th sticker (0 red circle, 1 green square). */
    private ShapeComponent addSticker(int n) throws Exception {
        click(R.id.ui_shape_stickers);
        return pickSticker(0, n, null);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void p1_stickerAndEmojiBecomeLayers() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_stickers);
        // Passing 0 keeps the picker's opening segment, stickers; index 0 is the red one.
        ShapeComponent sticker = pickSticker(0, 0, "shapes_p1_picker");
        assertEquals(ShapeComponent.SHAPE_TYPE_STICKER, sticker.getShapeType());
        assertEquals("stickers/sticker_a", sticker.getImageSource().getPath());
        // The picker panel closes once a sticker is tapped.
        assertNull(panel());
        assertEquals(RED, pixel(screenshot(editor, "shapes_p1_sticker"), sticker, 0.5f, 0.5f));

        click(R.id.ui_shape_stickers);
        // Switching to the emoji segment swaps the adapter; index 2 maps to emoji_c, and the
        // second pick adds a layer instead of replacing the first.
        ShapeComponent emoji = pickSticker(R.id.emoji_rButton, 2, null);
        assertEquals("emojis/emoji_c", emoji.getImageSource().getPath());
        assertEquals(2, editor.textContain.shapes.size());
        screenshot(editor, "shapes_p1_emoji");
    }

    @Test
    public void p2_galleryPhotoBecomesLayer() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_gallery);
        // Request code 20 answers the add-photo pick; replacing a photo uses 21 (p5 and the
        // routing test).
        answerGallery(20, photo(Color.BLUE, Color.BLUE));
        screenshotDialog("shapes_p2_cropper");
        click(dialog().findViewById(R.id.crop_ok));
        ShapeComponent photo = editor.textContain.getCurrentShape();
        assertEquals(ShapeComponent.SHAPE_TYPE_GALLERY, photo.getShapeType());
        // After the cropper's OK, the layer keeps a 4:3 width-to-height ratio within 0.05.
        assertEquals(4 / 3f, photo.getShapeWidth() / (float) photo.getShapeHeight(), 0.05f);
        assertEquals(Color.BLUE, pixel(screenshot(editor, "shapes_p2_photo"), photo, 0.5f, 0.5f));
    }

    @Test
    public void p3_drawingBecomesCroppedLayer() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_draw);
        View pad = editor.drawingPanel;
        assertTrue(pad.isShown());
        // Above the panel that covers the lower part of the canvas.
        float w = pad.getWidth();
        // Drag from (0.2w, 30) through (0.4w, 80) to (0.6w, 120): the stroke spans 0.4w across and
        // 90 px down, which the size checks below use.
        drag(pad, 0.2f * w, 30, 0.4f * w, 80, 0.6f * w, 120);
        screenshot(editor, "shapes_p3_drawing");
        done();
        ShapeComponent drawing = editor.textContain.getCurrentShape();
        assertEquals(ShapeComponent.SHAPE_TYPE_DRAWING, drawing.getShapeType());
        // Cropped to the stroke and the pen's width.
        assertEquals(0.4f * w + 5, drawing.getShapeWidth(), 3);
        assertEquals(90 + 5, drawing.getShapeHeight(), 3);
        // near, not pixel, because the stroke's middle point may be a few pixels off after
        // cropping and placement.
        assertTrue(near(screenshot(editor, "shapes_p3_layer"), pad, 0.4f * w, 80, Color.BLACK));
    }

    @Test
    public void p4_geometricShapeBecomesLayer() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_shapes);
        assertTrue(editor.shapesCreatorTool.isShown());
        View choice = shown(panel(), com.MelbeZa.PosterPhotoMaker.controls.widgets.ShapeChoiceId.class).get(0);
        click(choice);
        screenshotDialog("shapes_p4_picker");
        ViewGroup grid = dialog().findViewById(R.id.insertShapes);
        // Child 1 of the picker dialog's shape grid is tapped; the creator then shows it until
        // done() turns it into a layer.
        click(grid.getChildAt(1));
        screenshot(editor, "shapes_p4_creator");
        done();
        ShapeComponent shape = editor.textContain.getCurrentShape();
        // Geometric shapes are stored with the drawing type, the same as freehand drawings.
        assertEquals(ShapeComponent.SHAPE_TYPE_DRAWING, shape.getShapeType());
        assertEquals(Color.WHITE, pixel(screenshot(editor, "shapes_p4_layer"), shape, 0.5f, 0.5f));
    }

    /** P4 with gradient fill and stroke, each set to half opacity and back to full: the new layer is opaque. */
    @Test
    public void p4_gradientsBackAtFullOpacity() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_shapes);
        List<RadioButton> modes = shown(panel(), RadioButton.class);
        // Radio buttons 1 and 3 switch fill and stroke to gradients; each opacity slider is then
        // dropped to half and raised back to full.
        click(modes.get(1));
        click(modes.get(3));
        slide(panel(), 1, 1f);
        for (int n : new int[]{0, 2}) {
            slide(panel(), n, 0.5f);
            slide(panel(), n, 1f);
        }
        screenshot(editor, "shapes_p4_gradients");
        done();
        // Reads the layer's saved file rather than the screenshot, so alpha is measured on the
        // bitmap itself and not blended with the canvas.
        Bitmap drawn = BitmapFactory.decodeFile(editor.textContain.getCurrentShape().getImageSource().getPath());
        assertEquals(255, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        // A second point 4 px below the top edge also has to be opaque, not only the centre.
        assertEquals(255, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, 4)));
    }

    @Test
    public void p5_replacesPhotoOfLayer() throws Exception {
        openShapesTab();
        ShapeComponent photo = addPhoto(Color.BLUE);
        String before = photo.getImageSource().getPath();
        click(R.id.ui_shape_reselect);
        answerGallery(21, photo(Color.YELLOW, Color.YELLOW));
        click(dialog().findViewById(R.id.crop_ok));
        assertEquals(1, editor.textContain.shapes.size());
        // Replacing changes the image path of the same layer object, and the layer count stays 1.
        assertNotEquals(before, photo.getImageSource().getPath());
        assertEquals(Color.YELLOW, pixel(screenshot(editor, "shapes_p5_replaced"), photo, 0.5f, 0.5f));
    }

    @Test
    public void p6_cropsLayerToCircle() throws Exception {
        openShapesTab();
        ShapeComponent photo = addPhoto(Color.BLUE);
        // Through the quick menu this time: its crop item sends the tab button's code, 67.
        click(R.id.quick_edit_action);
        screenshot(popup(), "shapes_p6_quick_menu");
        Dialog photoCropper = dialog();
        pressOption(67);
        // The dialog captured before the quick-menu option is compared with the one after, proving
        // option 67 opened a new dialog.
        assertNotSame(photoCropper, dialog());
        click(dialog().findViewById(R.id.crop_circle));
        screenshotDialog("shapes_p6_cropper");
        click(dialog().findViewById(R.id.crop_ok));
        assertTrue(photo.isBitmapCircularCrop());
        Bitmap screen = screenshot(editor, "shapes_p6_circle");
        assertEquals(Color.BLUE, pixel(screen, photo, 0.5f, 0.5f));
        // For a square box, (0.25, 0.05) is 0.515 of the side from the centre, beyond the circle's
        // radius of 0.5, so the crop must have cleared it.
        assertNotEquals(Color.BLUE, pixel(screen, photo, 0.25f, 0.05f));
    }

    @Test
    public void p7_sizeAndRotationPanels() throws Exception {
        openShapesTab();
        ShapeComponent square = addSticker(1);
        int height = square.getShapeHeight();
        click(R.id.ui_shape_relative_size);
        int percent = slide(panel(), 0, 0.5f);
        done();
        // Width follows the slider's percent of the container width, e.g. 50 of a 1000 px
        // container gives 500 px, within 1 px.
        assertEquals(MainActivity.helperClass.getContainerWidth() * percent / 100f, square.getShapeWidth(), 1);
        assertTrue(square.getShapeHeight() > height);

        click(R.id.ui_shape_rotate);
        // The assertion below pins this slider position: the fraction 0.625 has to land on 45°.
        slide(panel(), 0, 0.625f);
        done();
        assertEquals(45, square.angle, 1);
        Bitmap screen = screenshot(editor, "shapes_p7_sized_rotated");
        // Turned by 45°, the box's corner shows the canvas.
        assertEquals(GREEN, pixel(screen, square, 0.5f, 0.5f));
        // Sampling 3% in from the unturned top-left corner falls outside the square once it is
        // turned 45° about its centre.
        assertEquals(BG, pixel(screen, square, 0.03f, 0.03f));

        // 3D turn: Robolectric's Camera draws nothing of it, so only the value is seen.
        click(R.id.ui_shape_3d_rotate);
        int degrees = slide(panel(), 0, 0.75f);
        done();
        // The 3D turn is kept in the rotation-X value; the nonzero check keeps the equality from
        // passing at the default.
        assertEquals(degrees, square.getTextRotationX());
        assertNotEquals(0, degrees);
    }

    @Test
    public void p8_strokeOverlayAndOpacity() throws Exception {
        openShapesTab();
        ShapeComponent square = addSticker(1);
        click(R.id.ui_shape_stroke);
        toggle(panel(), 0);
        // With the stroke switched on and the width slider at full, a point 0.2 of the height
        // above the top must lie within the stroke, so the layer can be no taller than 150 px for
        // this to hold.
        slide(panel(), 0, 1f);
        done();
        // A white stroke 30 px wide around the square.
        assertEquals(Color.WHITE, pixel(screenshot(editor, "shapes_p8_stroke"), square, 0.5f, -0.2f));

        click(R.id.ui_shape_overlay);
        toggle(panel(), 0);
        done();
        // Color.RED is pure 0xFFFF0000, unlike the RED constant, so this tells the overlay apart
        // from the sticker colours.
        assertEquals(Color.RED, pixel(screenshot(editor, "shapes_p8_overlay"), square, 0.5f, 0.5f));

        click(R.id.ui_shape_opacity);
        slide(panel(), 0, 0.3f);
        done();
        int faded = pixel(screenshot(editor, "shapes_p8_opacity"), square, 0.5f, 0.5f);
        // The red overlay is still on, so at 30% opacity over BG the pixel is about 0.3 × 255 +
        // 0.7 × 236 ≈ 242 red and 0.7 × 239 ≈ 167 green, clearing both thresholds.
        assertTrue(Color.red(faded) > 200 && Color.green(faded) > 120);
    }

    @Test
    public void p9_eraserCutsLayer() throws Exception {
        openShapesTab();
        ShapeComponent square = addSticker(1);
        click(R.id.ui_shape_eraser);
        ViewGroup content = dialog().findViewById(R.id.erase_bmp_content);
        View eraser = content.getChildAt(1);
        screenshotDialog("shapes_p9_eraser");
        View radius = dialog().findViewById(R.id.erase_radius);
        drag(radius, radius.getWidth() - 1, radius.getHeight() / 2f);
        float cy = eraser.getHeight() / 2f;
        // Child 1 of the eraser's content is the surface drawn on; the radius was set to its
        // maximum first, and this drag crosses its full width at mid-height.
        drag(eraser, 0, cy, eraser.getWidth() / 2f, cy, eraser.getWidth(), cy);
        screenshotDialog("shapes_p9_erasing");
        click(dialog().findViewById(R.id.erase_bmp_ok));
        assertNotNull(square.getBmpPathMasks());
        Bitmap screen = screenshot(editor, "shapes_p9_erased");
        // The band through the middle is erased while a point 15% from the top keeps the square's
        // green.
        assertNotEquals(GREEN, pixel(screen, square, 0.5f, 0.5f));
        assertEquals(GREEN, pixel(screen, square, 0.5f, 0.15f));
    }

    @Test
    public void p10_removesPickedColour() throws Exception {
        openShapesTab();
        ShapeComponent circle = addSticker(0);
        click(R.id.ui_shape_remove_bg);
        toggle(panel(), 0);
        click(panel().findViewById(R.id.remCol_pick));
        screenshot(editor, "shapes_p10_pick");
        click(panel().findViewById(R.id.buttonColorPickerOk));
        done();
        assertTrue(circle.isRemoveColorEnabled());
        // The eyedropper's default pick at the circle removes its red, and the remove-colour flag
        // stays on after done().
        assertNotEquals(RED, pixel(screenshot(editor, "shapes_p10_removed"), circle, 0.5f, 0.5f));
    }

    @Test
    public void p11_perspectiveHandlesDeformLayer() throws Exception {
        openShapesTab();
        ShapeComponent square = addSticker(1);
        click(R.id.ui_shape_perspective);
        toggle(panel(), 0);
        View tool = editor.perspectiveTool;
        float right = square.getX() + square.getShapeWidth(), top = square.getY();
        // Pulls the top-right handle 25 px diagonally inward in two steps.
        drag(tool, right, top, right - 10, top + 10, right - 25, top + 25);
        screenshot(editor, "shapes_p11_handles");
        done();
        assertTrue(square.isPerspectiveEnabled());
        // The check treats 1 as the unmoved x of the dragged handle.
        assertNotEquals(1f, square.perspectivePoint2.x, 0.01f);
        Bitmap screen = screenshot(editor, "shapes_p11_perspective");
        // The untouched top-left stays green, while the pulled-in top-right corner now shows
        // something else.
        assertEquals(GREEN, pixel(screen, square, 0.1f, 0.1f));
        assertNotEquals(GREEN, pixel(screen, square, 0.95f, 0.05f));
    }

    @Test
    public void p12_shadowInnerShadowEmbossAnd3d() throws Exception {
        openShapesTab();
        ShapeComponent square = addSticker(1);
        click(R.id.ui_shape_shadow);
        toggle(panel(), 0);
        slide(panel(), 1, 1f);
        slide(panel(), 2, 1f);
        done();
        assertTrue(square.getShadowEnabled());
        click(R.id.ui_shape_inner_shadow);
        toggle(panel(), 0);
        done();
        assertTrue(square.getInnerShadowEnabled());
        click(R.id.ui_shape_emboss);
        toggle(panel(), 0);
        done();
        assertTrue(square.isEmbossEnabled());
        click(R.id.ui_text_3d_shape);
        toggle(panel(), 0);
        click(panel().findViewById(R.id.oblique_rButton));
        done();
        assertTrue(square.isThreeDEnabled());
        Bitmap screen = screenshot(editor, "shapes_p12_effects");
        // The shadow lies 70 px right of and below the square, the 3D side to its right.
        float shadow = 0.5f + 70f / square.getShapeWidth();
        assertTrue(Color.red(pixel(screen, square, shadow, shadow)) < 40);
        int side = pixel(screen, square, 1.05f, 0.3f);
        // Just right of the box, the 3D side must be clearly greener than red or blue, being built
        // from the green square.
        assertTrue(Color.green(side) > Color.red(side) + 30 && Color.green(side) > Color.blue(side) + 30);

        // A copy is made from the layer's saved bundle and keeps all four.
        click(R.id.ui_shape_copy);
        // ui_shape_copy makes a new object from the layer's saved bundle; oblique 3D is stored as
        // view type 3.
        ShapeComponent copy = editor.textContain.getCurrentShape();
        assertNotSame(square, copy);
        assertTrue(copy.getShadowEnabled() && copy.getInnerShadowEnabled() && copy.isEmbossEnabled() && copy.isThreeDEnabled());
        assertEquals(3, copy.getThreeDViewType());
        screenshot(editor, "shapes_p12_copied");

        // A stroke on the 3D copy is drawn into its depth too.
        click(R.id.ui_shape_stroke);
        toggle(panel(), 0);
        slide(panel(), 0, 1f);
        // Sampling at 1 + 38 / width is 38 px right of the copy's edge.
        done();
        // 38 px right of the square: past its 30 px stroke, within the stroke's depth.
        assertEquals(Color.WHITE, pixel(screenshot(editor, "shapes_p12_3d_stroke"), copy, 1f + 38f / copy.getShapeWidth(), 0.5f));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void replaceRoutesStickerToPickerAndPhotoToGallery() throws Exception {
        openShapesTab();
        ShapeComponent sticker = addSticker(0);
        click(R.id.ui_shape_reselect);
        // A sticker's replace starts no activity but opens the sticker picker inside fl_full_view.
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertNotNull(editor.findViewById(R.id.fl_full_view).findViewById(R.id.segmented_types));
        pickSticker(R.id.emoji_rButton, 0, null);
        assertEquals("emojis/emoji_a", sticker.getImageSource().getPath());

        addPhoto(Color.BLUE);
        click(R.id.ui_shape_reselect);
        assertNull(panel());
        // A photo's replace skips the panel and starts the gallery with request code 21.
        assertEquals(21, shadowOf(editor).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leftEmptyStickerIsRemoved() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_stickers);
        // Opening the sticker picker adds an empty layer at once; cancel removes it, and done()
        // with no pick removes it too.
        assertEquals(1, editor.textContain.shapes.size());
        click(panel().findViewById(R.id.option_edit_cancel));
        assertEquals(0, editor.textContain.shapes.size());
        click(R.id.ui_shape_stickers);
        done();
        assertEquals(0, editor.textContain.shapes.size());
    }

    @Test
    public void cancelRestoresShape() throws Exception {
        openShapesTab();
        ShapeComponent circle = addSticker(0);
        click(R.id.ui_shape_opacity);
        slide(panel(), 0, 0.2f);
        assertEquals(20, circle.getShapeOpacity());
        click(panel().findViewById(R.id.option_edit_cancel));
        // Cancel puts back the opacity the layer had when the tool opened, here 100 from 20.
        assertEquals(100, circle.getShapeOpacity());
        assertEquals(RED, pixel(screenshot(editor, "shapes_cancelled"), circle, 0.5f, 0.5f));
    }

    /**
     * P10's colour tools: the first colour's badge reads 1, as it does when the user steps back to
     * it; the eyedropper's Cancel and OK each leave the tools and the smooth-edge slider as they
     * were before the pick.
     */
    @Test
    public void removeColourToolsAfterBadgeAndEyedropper() throws Exception {
        openShapesTab();
        addSticker(0);
        click(R.id.ui_shape_remove_bg);
        toggle(panel(), 0);
        View badge = ((ViewGroup) panel().findViewById(R.id.remCol_cHolder)).getChildAt(0);
        Bitmap first = screenshot(badge, "shapes_remove_colour_badge");
        click(panel().findViewById(R.id.remCol_add));
        click(panel().findViewById(R.id.remCol_prev));
        // Compares bitmaps of the same badge view before adding a colour and after stepping back
        // to it.
        assertTrue("first colour's badge", first.sameAs(screenshot(badge, "shapes_remove_colour_badge_back")));

        View tools = panel().findViewById(R.id.remCol_pick), prompt = panel().findViewById(R.id.buttonColorPickerOk);
        int sliders = shown(panel(), DiscreteSeekBar.class).size();
        // Both eyedropper exits must hide the prompt, show the tools again and keep the same
        // number of sliders.
        for (int button : new int[]{R.id.buttonColorPickerCancel, R.id.buttonColorPickerOk}) {
            click(tools);
            assertTrue(prompt.isShown());
            click(panel().findViewById(button));
            assertFalse(prompt.isShown());
            assertTrue(tools.isShown());
            assertEquals(sliders, shown(panel(), DiscreteSeekBar.class).size());
        }
        screenshot(editor, "shapes_remove_colour_after_pick");
    }

    /** On a phone screen the shape creator's panel keeps its height cap: the new shape shows above it and a drag moves it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shapeCreatorStaysAbovePanelAndDrags() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_shapes);
        View creator = editor.shapesCreatorTool;
        int[] at = new int[2], panelAt = new int[2];
        creator.getLocationInWindow(at);
        panel().getLocationInWindow(panelAt);
        // A new shape starts in the middle of the canvas.
        float cx = creator.getWidth() / 2f, cy = creator.getHeight() / 2f;
        screenshot(editor, "shapes_creator_phone");
        // The message names both window y values so a failure shows how far the shape sits into
        // the panel.
        assertTrue(at[1] + cy + " above " + panelAt[1], at[1] + cy < panelAt[1]);
        drag(creator, cx, cy, cx, cy - 40);
        done();
        ShapeComponent shape = editor.textContain.getCurrentShape();
        int[] layerAt = new int[2];
        ((View) shape.getParent()).getLocationInWindow(layerAt);
        // After a 40 px upward drag, the layer's centre in window coordinates is the start point
        // minus 40, within 3 px.
        assertEquals(at[1] + cy - 40, layerAt[1] + shape.getY() + shape.getShapeHeight() / 2f, 3);
    }

    @Test
    public void drawingOfOnlyEraserStrokesAddsNoLayer() throws Exception {
        openShapesTab();
        click(R.id.ui_shape_draw);
        done();
        assertEquals(editor.getString(R.string.error_no_draw), ShadowToast.getTextOfLatestToast());
        click(R.id.ui_shape_draw);
        // Image button 2 is the pen that erases, so this drag leaves only eraser strokes.
        click(shown(panel(), ImageButton.class).get(2));
        drag(editor.drawingPanel, 100, 30, 200, 80);
        assertFalse(editor.drawingPanel.drawingsEmpty());
        // The toast is reset so the next assertion proves done() shows the message again rather
        // than reading the first one.
        ShadowToast.reset();
        done();
        assertEquals(editor.getString(R.string.error_no_draw), ShadowToast.getTextOfLatestToast());
        assertEquals(0, editor.textContain.shapes.size());
    }

    @Test
    public void autoCropBoundIsExclusiveAndMinusOneWhenEmpty() {
        Bitmap bitmap = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // An all-transparent bitmap yields a rect of -1 on every side.
        assertEquals(new Rect(-1, -1, -1, -1), DrawingPanelRenderer.getAutoCropBound(bitmap));
        bitmap.setPixel(3, 4, Color.BLACK);
        // One pixel at (3, 4) gives right 4 and bottom 5: the right and bottom bounds are
        // exclusive.
        assertEquals(new Rect(3, 4, 4, 5), DrawingPanelRenderer.getAutoCropBound(bitmap));
        // A pixel with alpha 1 counts as drawn, so the bound grows to the whole 10 × 8 bitmap with
        // (9, 0) and (0, 7).
        bitmap.setPixel(0, 7, 0x01000000);
        bitmap.setPixel(9, 0, Color.RED);
        assertEquals(new Rect(0, 0, 10, 8), DrawingPanelRenderer.getAutoCropBound(bitmap));
        // Cropping to the full bound keeps the width of 10.
        assertEquals(10, DrawingPanelRenderer.autoCropBitmap(bitmap, new Rect(0, 0, 10, 8)).getWidth());
    }

    /** Both tag shapes point right from the same upper edge: it stops where the point starts. */
    @Test
    public void tagShapesShareTheirPoint() {
        for (int id : new int[]{21, 22}) {
            Region tag = new Region();
            // Each tag path is clipped to its 300 × 100 box to build a region.
            tag.setPath(new boundedShape(id, false).getPath(new RectF(0, 0, 300, 100)), new Region(0, 0, 300, 100));
            assertTrue(tag.contains(240, 5));
            // At y = 5 the edge is filled at x = 240 but not at 280, where the point's slope has
            // begun.
            assertFalse(id + " upper edge", tag.contains(280, 5));
        }
    }
}
