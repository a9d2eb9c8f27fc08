/*
 * Runs the editor shell under Robolectric: each test opens MainActivity through the EditorTest
 * helpers, clicks its buttons, and checks panel containers and started intents. The editor field
 * is the activity under test, and the recreation test replaces it, so every later lookup goes to
 * the new activity. Panels are judged by the child count of their containers, which is 1 while a
 * panel is open and 0 once it closes. pinch and fingers build raw multi-touch MotionEvents for the
 * zoom widget: pinch sets the timing and the finger spread, and fingers turns one moment of that
 * into an event with one or two pointers.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Views.PixelGridView;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's shell (jobs.md §7): the start prompt, tabs and Back, poster templates, undo, the
 * add-new menu, zoom and grid, and the quick actions, each from Home's Create poster.
 */
public class EditorShellTest extends EditorTest {

    /** E1: the start prompt offers Gallery, Camera and Colour; Camera asks the camera for a photo. */
    @Test
    public void e1_startPromptAsksCameraForBackground() throws Exception {
        openEditor();
        Dialog prompt = dialog();
        // Each of the three choices must be visible on the start prompt.
        for (int id : new int[]{R.id.tv_gallery, R.id.tv_camera, R.id.tv_color}) {
            assertTrue(prompt.findViewById(id).isShown());
        }
        screenshotDialog("editor_e1_prompt");
        click(prompt, R.id.tv_camera);
        // Choosing Camera closes the prompt before the camera is started.
        assertFalse(prompt.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        // The camera is started for a result under request code 16, which the result delivered in
        // the recreation test reuses.
        assertEquals(16, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is to be written to a Uri whose authority is the app's package name plus
        // ".provider".
        assertEquals(editor.getPackageName() + ".provider", output.getAuthority());
    }

    /** E2: each tab shows only its page; Back closes the colour panel, the tools panel, the layers, the full view, then the editor. */
    @Test
    public void e2_tabsAndBackInOrder() throws Exception {
        openPlainEditor();
        // Each pair holds a tab button and the page that tab must show.
        int[][] tabs = {{R.id.bgTabButton, R.id.lay_bg_frag}, {R.id.textTabButton, R.id.lay_text_frag},
                {R.id.shapeTabButton, R.id.lay_shapes_frag}, {R.id.effectsTabButton, R.id.lay_effects_frag},
                {R.id.poster_list, R.id.lay_poster_frag}};
        for (int[] tab : tabs) {
            click(tab[0]);
            for (int[] other : tabs) {
                // The pairs are compared by reference, so only the clicked pair's page may be
                // visible and the other four must be hidden.
                assertEquals(other == tab, editor.findViewById(other[1]).getVisibility() == View.VISIBLE);
            }
        }
        ViewGroup colour = editor.findViewById(R.id.ln_color), tools = editor.findViewById(R.id.ln_toolsPanel),
                full = editor.findViewById(R.id.fl_full_view);
        View layers = editor.findViewById(R.id.layers_layout);
        // Layers are opened first so the Back sequence below can show that they outlive the
        // panels.
        click(R.id.action_layers);
        click(R.id.shapeTabButton);
        click(R.id.ui_shape_stickers);
        // Stickers open in the full view container as its only child.
        assertEquals(1, full.getChildCount());
        click(R.id.effectsTabButton);
        click(R.id.ui_effect_vignette);
        // opening a panel closes the one before
        assertEquals(0, full.getChildCount());
        assertEquals(1, tools.getChildCount());
        click(R.id.bgTabButton);
        click(R.id.ui_bg_color);
        // The background colour option fills the colour container.
        assertEquals(1, colour.getChildCount());
        screenshot(editor, "editor_e2_panels");

        // The first Back closes the colour panel and leaves the layers open.
        click(R.id.action_back);
        assertEquals(0, colour.getChildCount());
        assertEquals(View.VISIBLE, layers.getVisibility());
        click(R.id.effectsTabButton);
        // Noise refills the tools panel so that the next Back has it to close.
        click(R.id.ui_effect_noise);
        assertEquals(1, tools.getChildCount());
        click(R.id.action_back);
        assertEquals(0, tools.getChildCount());
        assertEquals(View.VISIBLE, layers.getVisibility());
        // With no panel open, Back closes the layers, and the editor stays open.
        click(R.id.action_back);
        assertEquals(View.GONE, layers.getVisibility());
        assertFalse(editor.isFinishing());
        click(R.id.action_back);
        // Only a Back with nothing left open finishes the activity.
        assertTrue(editor.isFinishing());
    }

    /** E3: a poster template from assets/presets replaces the canvas and clears the history. */
    @Test
    public void e3_posterTemplate() throws Exception {
        openPlainEditor();
        addText();
        addText();
        // Two added texts enable undo, so the button being disabled after the template shows that
        // the history was cleared.
        assertTrue(editor.findViewById(R.id.action_undo).isEnabled());
        click(R.id.poster_list);
        ViewGroup strip = editor.findViewById(R.id.lay_poster_frag);
        // The poster strip is waited on until it has children before they are counted.
        waitFor(() -> strip.getChildCount() > 0);
        // The strip must hold one view for each name listed under assets/presets.
        assertEquals(editor.getAssets().list("presets").length, strip.getChildCount());
        screenshot(editor, "editor_e3_posters");
        click(((preset_ui) strip.getChildAt(0)).findViewById(R.id.preset_clickable));
        assertEquals(1, texts());
        // The first template holds a single text that reads "Poster title".
        assertEquals("Poster title", editor.textContain.texts.get(0).returnText());
        assertFalse(editor.history.hasHistory());
        assertFalse(editor.findViewById(R.id.action_undo).isEnabled());
        screenshot(editor, "editor_e3_template");
    }

    /** E4: undo brings back a deleted text, then removes the added one. */
    @Test
    public void e4_undo() throws Exception {
        openPlainEditor();
        addText();
        // The text's content is kept so the test can show that undoing the delete restores the
        // same text.
        String text = editor.textContain.getCurrentText().returnText();
        click(R.id.ui_text_delete);
        assertEquals(0, texts());
        // The first undo reverses the last step, the delete.
        click(R.id.action_undo);
        assertEquals(1, texts());
        assertEquals(text, editor.textContain.texts.get(0).returnText());
        screenshot(editor, "editor_e4_undone_delete");
        click(R.id.action_undo);
        assertEquals(0, texts());
        // The second undo reverses the add, and with nothing left to undo the button turns off.
        assertFalse(editor.findViewById(R.id.action_undo).isEnabled());
    }

    /** E10: Add offers text, date, sticker, shape, gallery image and drawing, each starting its layer. */
    @Test
    public void e10_addNewMenu() throws Exception {
        openPlainEditor();
        click(R.id.action_add);
        List<String> items = new ArrayList<>();
        // Only the popup's visible labels are collected, and six are expected.
        for (TextView item : shown(popup(), TextView.class)) items.add(item.getText().toString());
        assertEquals(6, items.size());
        assertTrue(items.contains(editor.getString(R.string.action_addText_date)));
        screenshot(popup(), "editor_e10_menu");
        pressItem(R.string.action_addText);
        assertEquals(1, texts());

        click(R.id.action_add);
        pressItem(R.string.action_addSticker);
        // The sticker goes into the shapes list, not the texts, and opens the full view; Back then
        // closes it before the next item.
        assertEquals(1, editor.textContain.shapes.size());
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.fl_full_view)).getChildCount());
        click(R.id.action_back);

        click(R.id.action_add);
        pressItem(R.string.sticker_shapes);
        // Shapes opens the tools panel instead of adding a layer.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.ln_toolsPanel)).getChildCount());
        click(R.id.action_back);

        click(R.id.action_add);
        pressItem(R.string.action_addGallery);
        // The gallery item starts a picker for a result under request code 20.
        assertEquals(20, shadowOf(editor).getNextStartedActivityForResult().requestCode);

        click(R.id.action_add);
        pressItem(R.string.action_addDraw);
        assertEquals(View.VISIBLE, editor.drawingPanel.getVisibility());
    }

    /** E14: Zoom, a pinch that enlarges the canvas, 1:1 back; the grid over the canvas on and off. */
    @Test
    public void e14_zoomAndGrid() throws Exception {
        openPlainEditor();
        addText();
        LinearLayout zoomButton = editor.findViewById(R.id.zoom_button);
        // The zoom button's first child starts zooming; its second child, shown only while zoomed,
        // sets the scale back to 1.
        zoomButton.getChildAt(0).performClick();
        View area = editor.findViewById(R.id.fl_workingArea);
        // Spreading the fingers from 200 to 500 pixels is a 2.5 times stretch, and the check asks
        // only for more than 1.5.
        pinch(editor.zoomWidget, 200, 500);
        assertTrue("zoom " + editor.zoomWidget.getZoomFactor(), editor.zoomWidget.getZoomFactor() > 1.5f);
        // The working area's scale must follow the widget's zoom factor.
        assertEquals(editor.zoomWidget.getZoomFactor(), area.getScaleX(), 0.001f);
        assertTrue(zoomButton.getChildAt(1).isShown());
        screenshot(editor, "editor_e14_zoomed");
        zoomButton.getChildAt(1).performClick();
        assertEquals(1f, area.getScaleX(), 0.001f);
        assertFalse(zoomButton.getChildAt(1).isShown());

        click(R.id.action_grid);
        ViewGroup main = editor.findViewById(R.id.fl_main_Image);
        // Turning the grid on puts a PixelGridView as the first child of the main image frame, and
        // turning it off leaves the frame empty.
        assertTrue(main.getChildAt(0) instanceof PixelGridView);
        screenshot(editor, "editor_e14_grid");
        click(R.id.action_grid);
        assertEquals(0, main.getChildCount());
    }

    /** Two fingers put down on the view's centre line, spread from gap0 to gap1 pixels apart and lifted. */
    void pinch(View view, float gap0, float gap1) {
        // Both fingers stay centred on (cx, cy), so the pinch only spreads and never pans.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone, because a gap of 1 gives fingers only one pointer.
        view.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, cx, cy, 1));
        // Pointer index 1 shifted into the action marks the second finger as the one going down;
        // the pair is placed at cy − gap0/2 and cy + gap0/2.
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - gap0 / 2, gap0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart widen the gap in equal steps: from 200 to 500, step 5 has a
            // gap of 350, with the fingers at cy − 175 and cy + 175.
            view.dispatchTouchEvent(fingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx, cy - (gap0 + (gap1 - gap0) * i / 10) / 2, gap0 + (gap1 - gap0) * i / 10));
        }
        // The second finger lifts at t + 250, after the last move at t + 210, so event times keep
        // increasing.
        view.dispatchTouchEvent(fingers(t, t + 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - gap1 / 2, gap1));
        // A gap of 0 makes the final up a single-pointer event.
        view.dispatchTouchEvent(fingers(t, t + 260, MotionEvent.ACTION_UP, cx, cy - gap1 / 2, 0));
        settle();
    }

    /** A touch event of one finger at (x, y), or of two fingers gap pixels apart vertically. */
    static MotionEvent fingers(long down, long at, int action, float x, float y, float gap) {
        // A gap above 1 pixel means two pointers, and 1 or less means one.
        int count = gap > 1 ? 2 : 1;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 equal their indexes, so the index in a POINTER_DOWN or
            // POINTER_UP action names the right finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            // The second finger sits gap pixels below the first, at the same x.
            coords[i].y = y + gap * i;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time and event time come from the caller; meta state, button state, device,
        // edge flags, source and flags are 0, and the x and y precision are 1.
        return MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** E15: Delete asks first; Edit opens the menu of the selected kind, whose options send their codes. */
    @Test
    public void e15_quickActions() throws Exception {
        openPlainEditor();
        addText();
        click(R.id.quick_delete_action);
        // Delete asks first, and the negative answer keeps the text.
        clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, texts());
        click(R.id.quick_delete_action);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, texts());

        addText();
        click(R.id.quick_edit_action);
        screenshot(popup(), "editor_e15_text_menu");
        pressOption(14); // copy
        // Copying the selected text adds a second text.
        assertEquals(2, texts());

        click(R.id.action_add);
        pressItem(R.string.action_addSticker);
        click(R.id.action_back);
        // With the new sticker selected, Edit opens the shape menu, whose copy code differs from
        // the text menu's.
        click(R.id.quick_edit_action);
        pressOption(24); // copy
        assertEquals(2, editor.textContain.shapes.size());
        // Copying a shape must leave the texts at two.
        assertEquals(2, texts());
    }

    /** E16: the phone turned while the camera is open makes a new editor, with the design, its undo and the camera's photo. */
    @Test
    public void e16_recreatedEditorKeepsItsWork() throws Exception {
        openPlainEditor();
        String text = addText().returnText();
        click(R.id.bgTabButton);
        click(R.id.ui_bg_camera);
        // The output Uri is read before the turn, because the camera's result arrives at the new
        // activity.
        Uri output = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        // The turn is played out by saving the state into a bundle and building a new MainActivity
        // from the same intent with setup(state); the editor field then points to the new
        // activity.
        editor.onSaveInstanceState(state);
        editor = Robolectric.buildActivity(MainActivity.class, editor.getIntent()).setup(state).get();
        settle();
        assertEquals(1, texts());
        assertEquals(text, editor.textContain.texts.get(0).returnText());
        // Undo stays enabled, so the history survives recreation.
        assertTrue(editor.findViewById(R.id.action_undo).isEnabled());
        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GREEN);
        // A green 300 × 400 PNG is written to the Uri, as the camera would write its photo.
        try (OutputStream out = editor.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the new editor has to find the photo through the Uri kept
        // from before the turn.
        shadowOf(editor).callOnActivityResult(16, Activity.RESULT_OK, null);
        settle();
        // The photo then passes through a crop dialog whose OK sets it as the background.
        click(dialog(), R.id.crop_ok);
        assertTrue(editor.hasBitmapBg());
        screenshot(editor, "editor_e16_recreated");
    }
}
