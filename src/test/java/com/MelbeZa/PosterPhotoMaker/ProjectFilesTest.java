package com.MelbeZa.PosterPhotoMaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.MelbeZa.PosterPhotoMaker.Activity.Sharing_Actibity;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's files (jobs.md §7): saved projects, the exported image and the share screen,
 * autosaves and their recovery, and opening a saved project; then the rules they rest on.
 */
public class ProjectFilesTest extends EditorTest {

    /** The autosave folders that carry the "valid" marker, oldest first. */
    static String[] autosaves() {
        String[] names = storage("autosave").list((dir, name) -> new File(dir, name + "/valid").exists());
        Arrays.sort(names);
        return names;
    }

    /** E5: a saved project is a folder with the design, its thumbnail and a copy of the photo it uses. */
    @Test
    public void e5_saveProject() throws Exception {
        openPhotoEditor();
        addText();
        JSONObject data = saveProject("my poster");
        File dir = storage("presets/my poster");
        assertEquals(1, data.getJSONArray("objectsIds").length());
        String photo = data.getJSONObject("bgPhotoSrc").getString("imgSrcPath");
        assertEquals(new File(dir, "res"), new File(photo).getParentFile());
        assertTrue(new File(photo).length() > 0);
        Bitmap thumb = BitmapFactory.decodeFile(new File(dir, "thumb").getPath());
        assertEquals(256, thumb.getWidth());
        assertEquals(4 / 3f, thumb.getWidth() / (float) thumb.getHeight(), 0.02f);
        assertTrue(storage("presets/.nomedia").exists());
    }

    /** The rule of E5: an existing name is overwritten only once the user agrees. */
    @Test
    public void savingOverAnExistingNameAsksFirst() throws Exception {
        openPlainEditor();
        addText();
        saveProject("p");
        addText();
        nameProject("p");
        Dialog ask = dialog();
        assertEquals(editor.getString(R.string.project_exists), shadowOf((AlertDialog) ask).getMessage().toString());
        clickButton(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, json(storage("presets/p/data.plab")).getJSONArray("objectsIds").length());

        nameProject("p");
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitSaved();
        assertEquals(2, json(storage("presets/p/data.plab")).getJSONArray("objectsIds").length());
    }

    /** E6: Export at the Low size as PNG writes the picture, opens the share screen with it and closes the editor. */
    @Test
    public void e6_exportThenShare() throws Exception {
        openPhotoEditor();
        addText();
        click(R.id.action_save);
        Dialog export = dialog();
        ((Spinner) export.findViewById(R.id.qualiySpinner)).setSelection(2);
        ((Spinner) export.findViewById(R.id.formatSpinner)).setSelection(1);
        settle();
        String size = ((EditText) export.findViewById(R.id.width_val)).getText() + "x" + ((EditText) export.findViewById(R.id.height_val)).getText();
        screenshotDialog("editor_e6_export");
        export.findViewById(R.id.saveToGallery).performClick();
        waitFor(editor::isFinishing);

        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Sharing_Actibity.class.getName(), next.getComponent().getClassName());
        File image = new File(next.getStringExtra("image_path"));
        assertEquals(storage(""), image.getParentFile());
        assertTrue(image.getName().matches("PT_\\d{8}_\\d{6}\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(image.getPath());
        assertEquals(size, picture.getWidth() + "x" + picture.getHeight());
        assertEquals(720, picture.getWidth());
        int y = picture.getHeight() / 2, text = 0;
        assertEquals(Color.RED, picture.getPixel(20, y));
        assertEquals(Color.BLUE, picture.getPixel(700, y));
        for (int x = 0; x < 720; x++) {
            if (picture.getPixel(x, y) != Color.RED && picture.getPixel(x, y) != Color.BLUE) text++;
        }
        assertTrue("the text is drawn", text > 20);

        Sharing_Actibity share = Robolectric.buildActivity(Sharing_Actibity.class, next).setup().get();
        ImageView shown = share.findViewById(R.id.iv_share_image);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        screenshot(share, "editor_e6_share");
    }

    /** The error path of E6: an image that can't be written is reported, and the editor stays with the export dialog. */
    @Test
    public void exportThatCannotBeWrittenKeepsTheEditor() throws Exception {
        assertTrue(storage("").getParentFile().mkdirs() | storage("").getParentFile().isDirectory());
        assertTrue(storage("").createNewFile()); // a file where the folder should be
        openPlainEditor();
        click(R.id.action_save);
        Dialog export = dialog();
        export.findViewById(R.id.saveToGallery).performClick();
        waitFor(() -> editor.getString(R.string.error_save_image).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(export.isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_workingArea).getVisibility());
    }

    /** The rule of E6: each size preset sets the longer side and keeps the canvas's shape; Custom shows the fields. */
    @Test
    public void exportSizePresets() throws Exception {
        openPhotoEditor();
        click(R.id.bgTabButton);
        click(R.id.ui_bg_rotate);
        click(R.id.action_save);
        Dialog export = dialog();
        Spinner sizes = export.findViewById(R.id.qualiySpinner);
        EditText width = export.findViewById(R.id.width_val), height = export.findViewById(R.id.height_val);
        int[] longer = {1080, -1, 720, 1080, 1440, 2160, 2880};
        for (int i = longer.length - 1; i >= 0; i--) {
            sizes.setSelection(i);
            settle();
            assertEquals(i == 1, export.findViewById(R.id.dimensions_panel).isShown());
            if (i != 1) {
                int w = Integer.parseInt(width.getText().toString()), h = Integer.parseInt(height.getText().toString());
                assertEquals(longer[i], h);
                assertEquals(0.75f, w / (float) h, 0.01f);
            }
        }
    }

    /** E7: six seconds after a change the design is autosaved once; with no new change nothing more is written. */
    @Test
    public void e7_autosave() throws Exception {
        openPlainEditor();
        runFor(7000);
        assertFalse(storage("autosave").exists());
        addText();
        runFor(6000);
        waitFor(() -> storage("autosave").exists() && autosaves().length == 1);
        JSONObject saved = json(storage("autosave/" + autosaves()[0] + "/data.plab"));
        assertEquals(1, saved.getJSONArray("objectsIds").length());
        runFor(30000);
        Thread.sleep(200);
        assertEquals(1, storage("autosave").list((dir, name) -> !name.startsWith(".")).length);
    }

    /** The rule of E7: before it writes, an autosave removes the oldest ones beyond ten. */
    @Test
    public void autosaveKeepsTheNewestTen() throws Exception {
        String[] old = new String[12];
        for (int i = 0; i < old.length; i++) {
            old[i] = String.valueOf(1600000000 + i);
            assertTrue(new File(storage("autosave/" + old[i]), "valid").mkdirs());
        }
        openPlainEditor();
        addText();
        runFor(6000);
        waitFor(() -> {
            String[] saves = autosaves();
            return saves.length == 11 && !saves[10].startsWith("16");
        });
        assertArrayEquals(Arrays.copyOfRange(old, 2, 12), Arrays.copyOf(autosaves(), 10));
    }

    /** E8: Autosaves in the quick menu lists the complete autosaves, newest first; the picked one replaces the design. */
    @Test
    public void e8_recoverAutosave() throws Exception {
        openPlainEditor();
        addText();
        runFor(6000);
        waitFor(() -> storage("autosave").exists() && autosaves().length == 1);
        // a later save that was cut off before its marker
        assertTrue(storage("autosave/9999999999").mkdirs());
        addText();
        addText();
        click(R.id.quick_edit_action);
        pressOption(77);
        ListView list = ((AlertDialog) dialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        screenshotDialog("editor_e8_autosaves");
        pickItem(0);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, texts());
        assertFalse(editor.history.hasHistory());
    }

    /** E9: Open in the quick menu lists the saved projects; the picked one, once confirmed, replaces the design. */
    @Test
    public void e9_openSavedProject() throws Exception {
        openPhotoEditor();
        addText();
        saveProject("alpha");
        assertTrue(storage("presets/not a project").mkdirs());
        click(R.id.bgTabButton);
        click(R.id.ui_bg_transparent);
        addText();
        click(R.id.quick_edit_action);
        pressOption(75);
        ListView list = ((AlertDialog) dialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alpha", list.getAdapter().getItem(0));
        pickItem(0);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(1, texts());
        assertEquals(storage("presets/alpha/res"), new File(editor.usedImage.getImageSource().getPath()).getParentFile());
        screenshot(editor, "editor_e9_opened");
    }
}
