/*
 * Robolectric tests that drive the poster editor's layers drawer, several-layer actions, canvas
 * gestures and the Text and Shapes tab layer buttons, then check the results through
 * `editor.textContain`, the views' z order, geometry and `editor.history`. Every test starts a
 * fresh editor with openPlainEditor or openPhotoEditor, adds texts and photos, and then acts on
 * them. The private helpers find a layer's drawer row by its reference and turn a row button into
 * a touch point inside that row. They also check rows in selection mode before the drawer's Edit,
 * Delete or Merge is pressed. The drawer must be opened with openLayers before row or tapRow can
 * find anything, because rows are only searched among the shown children of the layers holder.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.slider_ui;
import com.MelbeZa.PosterPhotoMaker.layers.LayerObject;
import com.MelbeZa.PosterPhotoMaker.layers.LayersHolder;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;
import com.MelbeZa.PosterPhotoMaker.undo.History;
import com.MelbeZa.PosterPhotoMaker.undo.HistoryType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The layers drawer, actions on several layers, gestures on the canvas and the layer buttons of
 * the Text and Shapes tabs (jobs.md E11, E12, E13, T4), each from Home's Create poster.
 */
public class LayersTest extends EditorTest {

    /** A row's buttons (a 2 x 2 square at its right end; one check box in selection mode). */
    private static final int LOCK = 0, EDIT = 1, HIDE = 2, DELETE = 3, CHECK = 4;

    //<editor-fold desc="The user's steps">

    private LayersHolder openLayers() {
        // Toggles the drawer through the action bar button and returns the holder that contains
        // one LayerObject row per layer.
        click(R.id.action_layers);
        return editor.findViewById(R.id.layers_holder);
    }

    /** The drawer's row of this text or shape. */
    private LayerObject row(View object) {
        // Any view that is not a TextComponent is cast as a shape, so only texts and shapes may be
        // passed. Matching is by reference string, not by view identity.
        String ref = object instanceof TextComponent ? ((TextComponent) object).reference : ((ShapeComponent) object).reference;
        // Only rows currently shown are searched; if the drawer is closed or no row carries the
        // reference, the method returns null.
        for (LayerObject row : shown(editor.findViewById(R.id.layers_holder), LayerObject.class)) {
            if (ref.equals(row.reference)) return row;
        }
        return null;
    }

    private void tapRow(LayerObject row, int button) {
        // The row's buttons fill a square whose side is the row height less 4 dp, flush with the
        // row's right end. For example, a 100 px row at density 2 with a 500 px width gives side
        // 92 and left 408.
        float side = row.getHeight() - 4 * editor.getResources().getDisplayMetrics().density;
        float left = row.getWidth() - side;
        // Even codes (LOCK, HIDE) hit the left quarter of the square and odd codes (EDIT, DELETE)
        // the right quarter. In the example, EDIT lands at x = 408 + 69 = 477, and CHECK at the
        // centre, 454.
        float x = button == CHECK ? left + side / 2 : left + side * (button % 2 == 0 ? 0.25f : 0.75f);
        // Codes below 2 (LOCK, EDIT) take the top row at side × 0.25, so EDIT lands at y = 23 in
        // the example, while HIDE and DELETE take side × 0.75. CHECK sits at side / 2.
        float y = button == CHECK ? side / 2 : side * (button < 2 ? 0.25f : 0.75f);
        // A drag that starts and ends on the same point acts as a single tap.
        drag(row, x, y, x, y);
    }

    /** Checks these layers' rows in the drawer's selection mode. */
    private void checkRows(View... objects) {
        // Enters the drawer's selection mode; the shown delete button proves the mode is on before
        // any check box is tapped.
        click(R.id.layers_layout_selection);
        assertTrue(editor.findViewById(R.id.layers_layout_delete).isShown());
        for (View o : objects) tapRow(row(o), CHECK);
    }

    /** Checks the layers, then presses this option of the several-layers menu (the drawer's Edit). */
    private void editChecked(int action, View... objects) {
        checkRows(objects);
        // Edit opens the several-layers menu for the checked rows; pressOption then picks the
        // option by the code the test passes in.
        click(R.id.layers_layout_edit);
        pressOption(action);
        // After an option runs, the drawer must have left selection mode, so the next editChecked
        // call has to enter it again.
        assertFalse("selection mode ends", editor.findViewById(R.id.layers_layout_delete).isShown());
    }

    /** The panel's own buttons (not its done button nor its slider's steps). */
    private List<ImageButton> panelButtons() {
        // Collects every shown ImageButton inside the open panel, including the done button and
        // the slider's step buttons, which are then filtered out.
        List<ImageButton> buttons = shown(panel(), ImageButton.class);
        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be visited.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            // A button with an id, or one inside a slider_ui, is dropped; what remains are the
            // panel's unnamed option buttons, in layout order.
            if (buttons.get(i).getId() != View.NO_ID || buttons.get(i).getParent() instanceof slider_ui) buttons.remove(i);
        }
        return buttons;
    }

    private HistoryType lastStep() {
        // Reads the type stored under History.HISTORY_TYPE in the newest history entry, so that a
        // test can tell which kind of step a gesture recorded.
        return (HistoryType) editor.history.getLast().getSerializable(History.HISTORY_TYPE);
    }
    //</editor-fold>

    @Test
    public void e11_layerRowsSelectHideLockReorderEditAndDelete() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        ShapeComponent photo = addPhoto(Color.BLUE);
        LayersHolder rows = openLayers();
        // One row per layer: one text and one photo give two rows.
        assertEquals(2, rows.getChildCount());
        LayerObject textRow = row(text), photoRow = row(photo);
        assertTrue("the top layer's row comes first", photoRow.getY() < textRow.getY());

        // A tap at 40 % of the row's width, left of the button square, selects the layer itself
        // and makes the text current on the canvas.
        drag(textRow, textRow.getWidth() * 0.4f, 20, textRow.getWidth() * 0.4f, 20);
        assertSame(text, editor.textContain.getCurrentText());
        // HIDE and LOCK are tapped on different rows so that the test can prove each flag reaches
        // only its own layer. The second pair of taps below toggles both flags back.
        tapRow(textRow, HIDE);
        tapRow(photoRow, LOCK);
        assertTrue(text.isHidden() && photo.isLocked());
        assertFalse(text.isLocked() || photo.isHidden());
        screenshot(editor, "layers_e11_hide_lock");
        tapRow(textRow, HIDE);
        tapRow(photoRow, LOCK);
        assertFalse(text.isHidden() || photo.isLocked());

        // The text's row dragged by its dots above the photo's: the text goes on top.
        float dots = textRow.getWidth() * 0.05f;
        // The drag starts on the grip at 5 % of the width and moves up by the gap between the two
        // rows, dropping the text's row where the photo's row was. With two layers, z 1 is the
        // top.
        drag(textRow, dots, 20, dots, 20 - (textRow.getY() - photoRow.getY()));
        assertEquals(1, z(text));
        assertTrue(row(text).getY() < row(photo).getY());
        screenshot(editor, "layers_e11_reordered");

        // Edit opens the text's quick menu; its Copy adds a text.
        tapRow(row(text), EDIT);
        // Passing 14 picks the Copy option; the copy is a new layer, so the drawer now has three
        // rows.
        pressOption(14);
        assertEquals(2, editor.textContain.texts.size());
        assertEquals(3, rows.getChildCount());

        tapRow(row(photo), DELETE);
        assertEquals(0, editor.textContain.shapes.size());
        assertEquals(2, rows.getChildCount());
        screenshot(editor, "layers_e11_deleted");

        // The handle slides the drawer aside until only the handle shows; Layers closes it.
        View drawer = editor.findViewById(R.id.layers_layout), handle = editor.findViewById(R.id.layers_layout_handle);
        // The handle is dragged a full drawer width to the left. The drawer stops with only the
        // handle visible, so its X is handle width minus drawer width: with a 600 px drawer and a
        // 40 px handle, it stops at -560.
        drag(handle, handle.getWidth() / 2f, handle.getHeight() / 2f, -drawer.getWidth(), handle.getHeight() / 2f);
        assertEquals(handle.getWidth() - drawer.getWidth(), drawer.getX(), 1);
        screenshot(editor, "layers_e11_slid_aside");
        click(R.id.action_layers);
        assertFalse(drawer.isShown());
    }

    @Test
    public void e12_checkedLayersDeletedAsOneUndoStep() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        ShapeComponent photo = addPhoto(Color.BLUE);
        TextComponent top = addText();
        // The history count taken after the three layers are added is the baseline that a single
        // undo must restore.
        int steps = editor.history.getCount();
        openLayers();
        click(R.id.layers_layout_selection);
        // Delete with nothing checked only shows the no_selection toast; all three layers stay.
        click(R.id.layers_layout_delete);
        assertEquals(editor.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        assertEquals(3, editor.textContain.getChildCount());
        // This click leaves selection mode, because checkRows enters it again itself and asserts
        // that it is on.
        click(R.id.layers_layout_selection);
        checkRows(text, photo);
        screenshot(editor, "layers_e12_checked");
        click(R.id.layers_layout_delete);
        assertEquals(1, editor.textContain.getChildCount());
        assertSame(top, editor.textContain.getChildAt(0));

        // One undo brings back both deleted layers at their former z positions, 0 and 1, under the
        // untouched top text. The history count returning to the baseline shows the two deletions
        // were recorded as one step.
        click(R.id.action_undo);
        assertEquals(steps, editor.history.getCount());
        assertEquals(0, z(editor.textContain.getTextByRef(text.reference)));
        assertEquals(1, z(editor.textContain.getShapeByRef(photo.reference)));
        assertEquals(2, z(top));
        // The next undo goes on past the group, to the last text's creation.
        click(R.id.action_undo);
        assertNull(editor.textContain.getTextByRef(top.reference));
        assertEquals(2, editor.textContain.getChildCount());
    }

    @Test
    public void e12_mergeReplacesCheckedLayersWithOneInPlace() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        ShapeComponent photo = addPhoto(Color.BLUE);
        TextComponent top = addText();
        openLayers();
        checkRows(text, photo);
        click(R.id.layers_layout_merge);
        // Confirms the merge dialog's positive button; the two checked layers become one drawing
        // shape.
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, editor.textContain.shapes.size());
        ShapeComponent merged = editor.textContain.shapes.get(0);
        assertEquals(ShapeComponent.SHAPE_TYPE_DRAWING, merged.getShapeType());
        // The merged shape takes the z position of the lowest checked layer, 0, so the unchecked
        // top text keeps its place above it at z 1.
        assertEquals(0, z(merged));
        assertEquals(1, z(top));
        // The merged bounds start at the photo's X and keep its width within 2 px, so the photo
        // sets the merged layer's horizontal extent here.
        assertEquals(photo.getX(), merged.getX(), 1);
        assertEquals(photo.width_d, merged.width_d, 2);
        Bitmap shot = screenshot(editor, "layers_e12_merged");
        int[] at = new int[2];
        merged.getLocationInWindow(at);
        // A screen pixel 10 px inside the merged layer's right edge, at mid-height, must still
        // show the photo's blue, which proves the photo was drawn into the merge at that spot.
        assertEquals(Color.BLUE, shot.getPixel(at[0] + (int) merged.width_d - 10, at[1] + (int) merged.height_d / 2));

        // Undo removes the merged shape and restores the photo by its reference at z 1, with all
        // three layers present again.
        click(R.id.action_undo);
        assertEquals(1, editor.textContain.shapes.size());
        assertNull(editor.textContain.getShapeByRef(merged.reference));
        assertEquals(1, z(editor.textContain.getShapeByRef(photo.reference)));
        assertEquals(3, editor.textContain.getChildCount());
    }

    /** Merged at twice its size, a 3D photo keeps its side, that of its right half. */
    @Test
    public void e12_mergeKeepsThreeDSide() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        click(R.id.shapeTabButton);
        click(R.id.ui_shape_gallery);
        // The picked photo has a red part and a blue part; it is cropped and then becomes the
        // current shape.
        answerGallery(20, photo(Color.RED, Color.BLUE));
        click(dialog(), R.id.crop_ok);
        ShapeComponent photo = editor.textContain.getCurrentShape();
        // Turns on the 3D option in the panel and chooses the oblique mode before closing the
        // panel.
        click(R.id.ui_text_3d_shape);
        toggle(panel(), 0);
        click(panel().findViewById(R.id.oblique_rButton));
        done();
        openLayers();
        checkRows(text, photo);
        click(R.id.layers_layout_merge);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        screenshot(editor, "layers_e12_merged_3d");
        // The merged layer is checked through the image file it saved, decoded back, rather than
        // through the screen.
        Bitmap drawn = BitmapFactory.decodeFile(editor.textContain.shapes.get(0).getImageSource().getPath());
        int side = drawn.getPixel(drawn.getWidth() - 3, drawn.getHeight() / 2);
        // The pixel 3 px in from the right edge, at mid-height, must be clearly blue (blue at
        // least 30 above red), which means the side drawn is the photo's right half.
        assertTrue(Integer.toHexString(side), Color.blue(side) > Color.red(side) + 30);
    }

    /** A row held against the top edge of the scrolled drawer scrolls it up to its first row. */
    @Test
    public void e11_rowHeldAtTopEdgeScrollsDrawer() throws Exception {
        openPlainEditor();
        TextComponent first = addText();
        // Nine texts make the drawer taller than its scroll view, so it can be scrolled.
        for (int i = 0; i < 8; i++) addText();
        LayersHolder rows = openLayers();
        ScrollView scroll = MainActivity.helperClass.getLayerHolderScroll();
        // Scrolling by the full holder height is clamped to the furthest possible scroll; the test
        // only needs it to be above 0.
        scroll.scrollTo(0, rows.getHeight());
        settle();
        assertTrue(scroll.getScrollY() > 0);
        LayerObject row = row(first);
        int[] at = new int[2];
        // The events go to the root view, so the row's position in the window converts the touch
        // point to window coordinates, on the grip at 5 % of the width.
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() * 0.05f, y = at[1] + 20;
        View root = row.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A small first move starts the drag; the second move holds the row at the window's top
        // edge.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 0, 0));
        // The finger is held for three seconds of run time so the drawer can keep scrolling up
        // until it reaches its first row (scroll 0). The finger is lifted only afterwards.
        runFor(3000);
        assertEquals(0, scroll.getScrollY());
        screenshot(editor, "layers_e11_scrolled_up");
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 0, 0));
        settle();
    }

    @Test
    public void e12_quickEditOnCheckedLayers() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        ShapeComponent photo = addPhoto(Color.BLUE);
        openLayers();

        // Passing 71 locks both checked layers.
        editChecked(71, text, photo);
        assertTrue(text.isLocked() && photo.isLocked());
        // Hide on a hidden and a shown layer hides both; on two hidden ones it shows them (at the end).
        tapRow(row(text), HIDE);
        editChecked(72, text, photo);
        assertTrue(text.isHidden() && photo.isHidden());

        editChecked(74, text, photo);
        screenshot(editor, "layers_e12_align_panel");
        // Passing 74 opens a panel with six unnamed buttons; the first and last buttons together
        // move both layers to X 0 and onto the canvas's bottom edge.
        List<ImageButton> align = panelButtons();
        assertEquals(6, align.size());
        align.get(0).performClick();
        align.get(5).performClick();
        float h = editor.textContain.getHeight();
        assertEquals(0, text.getX(), 0.5f);
        assertEquals(0, photo.getX(), 0.5f);
        // Bottom alignment is checked with each layer's own height: textHeight for the text and
        // height_d for the photo.
        assertEquals(h - text.textHeight, text.getY(), 0.5f);
        assertEquals(h - photo.height_d, photo.getY(), 0.5f);
        done();

        editChecked(73, text, photo);
        // The second button of option 73's panel gives both layers the same X, greater than 0.
        panelButtons().get(1).performClick();
        assertTrue(text.getX() > 0 && text.getX() == photo.getX());
        done();

        double width = photo.width_d;
        float size = text.getTextSize();
        editChecked(70, text, photo);
        // Option 70's slider, moved to 80 %, enlarges both layers together: the photo's width_d
        // and the text's size.
        slide(panel(), 0, 0.8f);
        assertTrue(photo.width_d > width && text.getTextSize() > size);
        done();

        editChecked(68, text, photo);
        // Option 68's slider, moved to 75 %, turns both layers to 90 degrees.
        slide(panel(), 0, 0.75f);
        assertEquals(90, text.angle, 1);
        assertEquals(90, photo.angle, 1);
        done();
        editChecked(72, text, photo);
        assertFalse(text.isHidden() || photo.isHidden());
        screenshot(editor, "layers_e12_quick_edit");
    }

    @Test
    public void e13_canvasSelectDragResizeThenUndo() throws Exception {
        openPlainEditor();
        TextComponent text = addText();
        float y0 = text.getY(), width0 = text.textWidth, height0 = text.textHeight;
        // A tap at 5 px from the container's corner, where no layer lies, clears the current text.
        drag(editor.textContain, 5, 5, 5, 5);
        assertNull(editor.textContain.getCurrentText());
        drag(text, width0 / 2, height0 / 2, width0 / 2, height0 / 2);
        assertSame(text, editor.textContain.getCurrentText());
        // Dragging the text's middle up by 120 px moves it by exactly that much, and the move is
        // recorded as a text_move_max step.
        drag(text, width0 / 2, height0 / 2, width0 / 2, height0 / 2 - 120);
        assertEquals(y0 - 120, text.getY(), 1);
        assertEquals(HistoryType.text_move_max, lastStep());
        // The width handle, at the middle of the right edge, narrowed: the text wraps.
        drag(text, width0, height0 / 2, width0 * 0.6f, height0 / 2);
        assertTrue(text.textWidth < width0 && text.textHeight > height0 * 1.5f);
        screenshot(editor, "layers_e13_text");
        // Undo steps back one gesture at a time: the first restores the width and keeps the move,
        // and the second restores the original Y.
        click(R.id.action_undo);
        assertEquals(width0, text.textWidth, 1);
        assertEquals(y0 - 120, text.getY(), 1);
        click(R.id.action_undo);
        assertEquals(y0, text.getY(), 1);

        ShapeComponent photo = addPhoto(Color.BLUE);
        float px = photo.getX(), py = photo.getY();
        double w0 = photo.width_d, h0 = photo.height_d;
        // The corner handle keeps the aspect; the side handles change one side.
        drag(photo, (float) w0, (float) h0, (float) w0 * 0.5f, (float) h0 * 0.6f);
        assertEquals(w0 * 0.5, photo.width_d, 2);
        assertEquals(w0 / h0, photo.width_d / photo.height_d, 0.02);
        double w1 = photo.width_d, h1 = photo.height_d;
        // The right-edge handle at mid-height scales only the width, by 1.5; the height stays h1.
        drag(photo, (float) w1, (float) h1 / 2, (float) w1 * 1.5f, (float) h1 / 2);
        assertEquals(w1 * 1.5, photo.width_d, 2);
        assertEquals(h1, photo.height_d, 0.5);
        // The bottom-edge handle at mid-width scales only the height, by 1.5, and leaves the new
        // width alone.
        drag(photo, (float) photo.width_d / 2, (float) h1, (float) photo.width_d / 2, (float) h1 * 1.5f);
        assertEquals(h1 * 1.5, photo.height_d, 2);
        assertEquals(w1 * 1.5, photo.width_d, 2);
        // A drag inside the shape away from the handles moves it by the finger's offset, +40 and
        // +80.
        drag(photo, 20, 20, 60, 100);
        assertEquals(px + 40, photo.getX(), 1);
        assertEquals(py + 80, photo.getY(), 1);
        screenshot(editor, "layers_e13_shape");
        click(R.id.action_undo);
        assertEquals(px, photo.getX(), 1);
        assertEquals(w1 * 1.5, photo.width_d, 2);
        // The three resizes in a row are one undo step.
        click(R.id.action_undo);
        assertEquals(w0, photo.width_d, 2);
        assertEquals(h0, photo.height_d, 2);
        assertSame(photo, editor.textContain.getShapeByRef(photo.reference));
    }

    @Test
    public void t4_textAndShapeButtonsCopyReorderDeleteAndUndo() throws Exception {
        openPlainEditor();
        ShapeComponent photo = addPhoto(Color.RED);
        TextComponent text = addText();
        click(R.id.ui_text_copy);
        TextComponent copy = editor.textContain.getCurrentText();
        assertEquals(2, editor.textContain.texts.size());
        assertEquals(2, z(copy));
        // The copy sits 10 dp to the right of the original and goes on top at z 2, above the photo
        // (0) and the text (1).
        assertEquals(text.getX() + 10 * editor.getResources().getDisplayMetrics().density, copy.getX(), 1);
        click(R.id.ui_text_to_back);
        assertEquals(0, z(copy));
        click(R.id.ui_text_to_front);
        assertEquals(2, z(copy));

        drag(photo, 10, 10, 10, 10);
        assertSame(photo, editor.textContain.getCurrentShape());
        click(R.id.ui_shape_copy);
        ShapeComponent photo2 = editor.textContain.getCurrentShape();
        assertEquals(2, editor.textContain.shapes.size());
        // The shape copy goes on top of all four layers, at z 3; to-back and to-front move it to
        // the ends of the stacking order.
        assertEquals(3, z(photo2));
        click(R.id.ui_shape_to_back);
        assertEquals(0, z(photo2));
        click(R.id.ui_shape_front);
        assertEquals(3, z(photo2));
        click(R.id.ui_shape_delete);
        assertEquals(1, editor.textContain.shapes.size());
        screenshot(editor, "layers_t4_copies");

        // The lower text, touched where the copy doesn't cover it, deleted and brought back by undo.
        drag(text, 3, 3, 3, 3);
        assertSame(text, editor.textContain.getCurrentText());
        click(R.id.textTabButton);
        click(R.id.ui_text_delete);
        assertNull(editor.textContain.getTextByRef(text.reference));
        // Deleting the original text moves the copy down to z 1. Undo returns the text by its
        // reference, at z 1 with the same X and content, and pushes the copy back to z 2.
        assertEquals(1, z(copy));
        click(R.id.action_undo);
        TextComponent back = editor.textContain.getTextByRef(text.reference);
        assertEquals(1, z(back));
        assertEquals(2, z(copy));
        assertEquals(text.getX(), back.getX(), 1);
        assertEquals("new text", back.returnText());
    }

    /**
     * Saved on one screen and opened on a larger one, the layers keep their relative places and
     * sizes (the bundles carry their container's size).
     */
    @Test
    public void savedProjectReopensScaledToAnotherCanvasSize() throws Exception {
        openPlainEditor();
        ShapeComponent photo = addPhoto(Color.GREEN);
        TextComponent text = addText();
        drag(text, 10, 10, -50, -60);
        float w = editor.textContain.getWidth(), h = editor.textContain.getHeight();
        // Position and text size are kept as fractions of the container's width and height, so
        // they can be compared after the canvas size changes.
        float relX = text.getX() / w, relY = text.getY() / h, relSize = text.getTextSize() / w;
        double relWidth = photo.width_d / w;
        saveProject("scaled");

        // A larger screen configuration makes the reopened canvas wider; the later check that the
        // width grew by more than 20 % proves the new size took effect.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        openPlainEditor();
        addText();
        click(R.id.quick_edit_action);
        // Passing 75, picking the first item and confirming reopens the saved project, whose text
        // is then read as texts.get(0).
        pressOption(75);
        pickItem(0);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        float w2 = editor.textContain.getWidth(), h2 = editor.textContain.getHeight();
        assertTrue(w2 > w * 1.2f);
        TextComponent back = editor.textContain.texts.get(0);
        assertEquals(relX, back.getX() / w2, 0.01f);
        assertEquals(relY, back.getY() / h2, 0.01f);
        assertEquals(relSize, back.getTextSize() / w2, 0.001f);
        assertEquals(relWidth, editor.textContain.shapes.get(0).width_d / w2, 0.01f);
        screenshot(editor, "layers_reopened_scaled");
    }

    /** A canvas turned a quarter (the Background tab's Rotate) keeps each layer at its relative place. */
    @Test
    public void layersKeepTheirRelativePlaceWhenTheCanvasTurns() throws Exception {
        openPhotoEditor();
        TextComponent text = addText();
        drag(text, 10, 10, -60, -40);
        float w = editor.textContain.getWidth(), h = editor.textContain.getHeight();
        float relX = text.getX() / w, relY = text.getY() / h;
        click(R.id.bgTabButton);
        // Rotate turns a landscape canvas into a portrait one. The text's place, measured as a
        // fraction of the new width and height, stays the same within 1 %.
        click(R.id.ui_bg_rotate);
        float w2 = editor.textContain.getWidth(), h2 = editor.textContain.getHeight();
        assertTrue(w2 / h2 < 1 && w / h > 1);
        assertEquals(relX, text.getX() / w2, 0.01f);
        assertEquals(relY, text.getY() / h2, 0.01f);
        screenshot(editor, "layers_canvas_turned");
    }
}
