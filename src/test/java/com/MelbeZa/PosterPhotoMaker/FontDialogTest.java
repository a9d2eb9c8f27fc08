/*
 * Exercises the font dialog opened from the text tab: picking a bundled font, finding it again on
 * the recent page, and importing a font file through the file chooser. The dialog holds a
 * ViewPager whose pages are fragments, so the helpers look up the current page's fragment view to
 * search its rows, and change pages by clicking titles in the title strip. The font a text ends up
 * with is read from its last font interval. Saved projects are checked through the font path in
 * their JSON.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.functions.interval;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** T5: the font dialog's three pages (bundled, user and recent fonts) and its result on the text. */
public class FontDialogTest extends TextEditorTest {

    private Dialog openFontDialog() {
        click(R.id.ui_text_font);
        return dialog();
    }

    /** Taps the row of the font with this name on the pager's current page. */
    private void tapFont(Dialog dialog, String name) {
        // The font name is a label inside a row, so the loop climbs to the view whose parent is
        // the ListView, which is the row, and clicks that. With no ListView above the label, the
        // loop reaches a null parent and throws.
        View label = withText(currentPage(dialog), name);
        View row = label;
        for (ViewParent p = label.getParent(); !(p instanceof ListView); p = p.getParent()) {
            row = (View) p;
        }
        click(row);
    }

    private static View currentPage(Dialog dialog) {
        ViewPager pager = dialog.findViewById(R.id.fonts_pager);
        // Asking the adapter to instantiate the current index returns that page's fragment, whose
        // view is the root to search.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Taps a title tab and lets the pager scroll to its page. */
    private void tab(Dialog dialog, int title) {
        click(withText(dialog.findViewById(R.id.fonts_titleStrip), dialog.getContext().getString(title)));
        // One second of run time is given for the scroll before the page is read.
        runFor(1000);
    }

    private static String fontOf(TextComponent text) {
        // Only the last interval of the text's font attributes is read, and its font's path is
        // what the tests compare.
        interval last = text.getFonts().getLastAttr();
        return last.getFont().getPath();
    }

    @Test
    public void bundledFontAndRecentList() throws Exception {
        openTextTab();
        TextComponent text = addText();
        Dialog dialog = openFontDialog();
        // The dialog opens on the first page, whose title is selected.
        assertTrue(withText(dialog.findViewById(R.id.fonts_titleStrip), editor.getString(R.string.title_section1)).isSelected());
        tapFont(dialog, "DejaVuSerif");
        screenshotDialog("text_t5_fonts");
        click(dialog.findViewById(R.id.font_dialog_ok));
        assertEquals("fonts/Serif/DejaVuSerif.ttf", fontOf(text));
        screenshot(editor, "text_t5_font");

        dialog = openFontDialog();
        tab(dialog, R.string.title_section3);
        // Recent is the third title, so the pager must be at index 2, and the font used a moment
        // ago must be listed there.
        assertEquals(2, ((ViewPager) dialog.findViewById(R.id.fonts_pager)).getCurrentItem());
        assertTrue(withText(dialog.findViewById(R.id.fonts_titleStrip), editor.getString(R.string.title_section3)).isSelected());
        tapFont(dialog, "DejaVuSerif");
        screenshotDialog("text_t5_recent");
        click(dialog.findViewById(R.id.font_dialog_ok));
        JSONObject fonts = saved(saveProject("t5"), text).getJSONObject("textTextFont");
        // In the saved JSON, interval "0" of textTextFont carries the font path.
        assertEquals("fonts/Serif/DejaVuSerif.ttf", fonts.getJSONObject("0").getString("textsIntervalsFont"));
    }

    @Test
    public void importedUserFontIsUsedAndSavedWithProject() throws Exception {
        // A bundled font is copied under a new name into external storage so the chooser has a
        // file to import; its folder must exist before the copy.
        File picked = new File(Environment.getExternalStorageDirectory(), "myfonts/Handmade.ttf");
        picked.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/assets/fonts/Mono/DejaVuSansMono.ttf"), picked.toPath());
        openTextTab();
        TextComponent text = addText();
        Dialog dialog = openFontDialog();
        tab(dialog, R.string.title_section2);
        click(currentPage(dialog).findViewById(R.id.addFonts));
        Dialog chooser = dialog();
        View chooserView = chooser.getWindow().getDecorView();
        // The folder is entered, left with Up and entered again, which also checks Up.
        click(rowOf(withText(chooserView, "myfonts")));
        click(withText(chooserView, editor.getString(R.string.file_chooser_up)));
        click(rowOf(withText(chooserView, "myfonts")));
        click(rowOf(withText(chooserView, "Handmade.ttf")));
        screenshotDialog("text_t5_import");
        click(withText(chooserView, editor.getString(R.string.add_selected)));
        // Adding the selected file copies it into a fonts folder at the storage root.
        File imported = new File(Environment.getExternalStorageDirectory(), "fonts/Handmade.ttf");
        assertTrue(imported.exists());

        // The user page lists the imported font under its name without the extension.
        tapFont(dialog, "Handmade");
        screenshot(dialog.getWindow().getDecorView(), "text_t5_user_fonts");
        click(dialog.findViewById(R.id.font_dialog_ok));
        assertEquals(imported.getPath(), fontOf(text));
        String saved = saved(saveProject("t5u"), text).getJSONObject("textTextFont").getJSONObject("0").getString("textsIntervalsFont");
        // Saving the project stores a copy of the font in the project's res folder and the JSON
        // points there; the equal length shows the whole file was copied.
        assertTrue(saved, saved.contains("/presets/t5u/res/"));
        assertEquals(imported.length(), new File(saved).length());
    }

    private static View rowOf(View label) {
        // In the chooser, a label's parent is its row.
        return (View) label.getParent();
    }
}
