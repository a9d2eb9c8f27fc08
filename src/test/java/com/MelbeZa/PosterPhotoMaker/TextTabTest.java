/*
 * The tests drive the text tab from a fresh colour poster: adding plain and date texts, taking
 * quotes, editing, moving and placing a text, and the style browser. Each checks the live
 * TextComponent, then a saved project's JSON. Quotes travel as activity results. The editor asks
 * with request code 12, and a test either builds quotes_browser from that intent and hands back
 * what it finished with, or answers the intent itself through editorReceives. Custom styles are
 * folders under pixelLabText/textstyles holding data.plab and a thumb, and a "deleted" file marks
 * one as removed.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.quotes_browser;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.scrollableLinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text tab jobs T1-T4, T12 and T13: layers of text, quotes, editing, position and styles. */
public class TextTabTest extends TextEditorTest {

    @Test
    public void addTextAndDateText() throws Exception {
        openTextTab();
        TextComponent text = addText();
        assertEquals("new text", text.returnText());
        assertTrue(text.isShown());

        click(R.id.action_add);
        // The add menu's date item puts a second text in the container and makes it current.
        pressItem(R.string.action_addText_date);
        TextComponent date = editor.textContain.getCurrentText();
        assertNotEquals(text, date);
        // Only checks that the date text holds a digit, since its wording depends on the day.
        assertTrue(date.returnText().matches(".*\\d+.*"));
        screenshot(editor, "text_t1_added");

        JSONObject saved = saveProject("t1");
        // objectsIds lists both texts, and each has its own bundle under its reference.
        assertEquals(2, saved.getJSONArray("objectsIds").length());
        assertEquals("new text", saved(saved, text).getString("textTextString"));
        assertEquals(date.returnText(), saved(saved, date).getString("textTextString"));
    }

    @Test
    public void quoteBecomesNewText() throws Exception {
        openTextTab();
        click(R.id.ui_text_quotes);
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        // The quote browser is asked for with request code 12.
        assertEquals(12, asked.requestCode);

        // The quote screen is started from the very intent the editor sent, as the system would.
        Activity quotes = Robolectric.buildActivity(quotes_browser.class, asked.intent).setup().get();
        screenshot(quotes, "text_t2_quotes");
        View card = quotes.findViewById(R.id.quotes_holder);
        // The first text shown in the holder is read before its first child card is clicked.
        String quote = ((TextView) nth(card, TextView.class, 0)).getText().toString();
        click(((android.view.ViewGroup) card).getChildAt(0));
        // Picking a quote finishes the browser; its result code and intent are then passed back to
        // the editor.
        assertTrue(quotes.isFinishing());
        ShadowActivity shadowQuotes = shadowOf(quotes);
        editorReceives(asked.intent, shadowQuotes.getResultCode(), shadowQuotes.getResultIntent());

        TextComponent text = editor.textContain.getCurrentText();
        assertEquals(quote, text.returnText());
        screenshot(editor, "text_t2_quote");
        assertEquals(quote, saved(saveProject("t2"), text).getString("textTextString"));
    }

    private void editorReceives(Intent asked, int resultCode, Intent data) {
        shadowOf(editor).receiveResult(asked, resultCode, data);
        // Runs what handling the result posted, such as the new text or the replace-or-new dialog.
        idle();
    }

    @Test
    public void editText() throws Exception {
        openTextTab();
        TextComponent text = addText();
        editTextTo("Grand Opening");
        assertEquals("Grand Opening", text.returnText());
        screenshot(editor, "text_t3_edited");
        assertEquals("Grand Opening", saved(saveProject("t3"), text).getString("textTextString"));
    }

    @Test
    public void moveAndPlaceOnCanvas() throws Exception {
        openTextTab();
        TextComponent text = addText();
        // Original position, since the arrows move the text relative to it.
        float x = text.getX(), y = text.getY();
        View move = openPanel(R.id.ui_text_pos);
        // The slider sets how far each arrow press moves, so right then down adds step to both x
        // and y.
        int step = slide(move, 0, 0.5f);
        View arrows = nth(move, scrollableLinearLayout.class, 0);
        click(nth(arrows, ImageButton.class, 1));   // right
        click(nth(arrows, ImageButton.class, 3));   // down
        assertEquals(x + step, text.getX(), 0.01f);
        assertEquals(y + step, text.getY(), 0.01f);
        done();

        View place = openPanel(R.id.ui_text_relative_position);
        // Button 0 puts the text at the left edge, x 0. Button 5 puts it at the bottom, where y is
        // the container height minus the text height, checked within 1.
        click(nth(place, ImageButton.class, 0));  // left edge
        click(nth(place, ImageButton.class, 5));  // bottom edge
        assertEquals(0f, text.getX(), 0.01f);
        assertEquals(editor.textContain.getHeight() - text.textHeight, text.getY(), 1f);
        done();
        screenshot(editor, "text_t12_placed");
        JSONObject saved = saved(saveProject("t12"), text);
        assertEquals(0, saved.getInt("shapeX"));
    }

    @Test
    public void applySaveAndDeleteStyles() throws Exception {
        openTextTab();
        TextComponent text = addText();
        // The style browser opens on its default tab.
        click(R.id.ui_text_styles);
        AlertDialog browser = (AlertDialog) dialog();
        assertTrue(browser.findViewById(R.id.styles_load_default).isSelected());
        screenshotDialog("text_t13_styles");
        // The first default tile turns on outline and outer shadow but leaves the words alone.
        click(nth(browser.findViewById(R.id.insertDefaultStyles), preset_ui.class, 0).findViewById(R.id.preset_clickable));
        assertTrue(text.getStrokeEnabled());
        assertTrue(text.getOuterShadowEnabled());
        assertEquals("new text", text.returnText());
        screenshot(editor, "text_t13_applied");

        // code 80 from the quick menu saves the style, code 79 opens the browser on its tab
        click(R.id.quick_edit_action);
        pressOption(80);
        // Confirms the save dialog; the folder is read only after awaitSaved returns.
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        awaitSaved();
        File[] saved = storage("textstyles").listFiles(File::isDirectory);
        // One folder per saved style, holding the style's data.plab and a non-empty thumb.
        assertEquals(1, saved.length);
        assertTrue(json(new File(saved[0], "data.plab")).getBoolean("textStrokeEnabled"));
        assertTrue(new File(saved[0], "thumb").length() > 0);

        click(R.id.quick_edit_action);
        pressOption(79);
        browser = (AlertDialog) dialog();
        click(browser.findViewById(R.id.styles_load_custom));
        assertTrue(browser.findViewById(R.id.styles_load_custom).isSelected());
        preset_ui custom = nth(browser.findViewById(R.id.insertCustomStyles), preset_ui.class, 0);
        screenshotDialog("text_t13_custom");
        // Deleting keeps the folder and adds a "deleted" file to it; with its only custom style
        // gone, the browser shows its warning.
        click(custom.findViewById(R.id.preset_delete));
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(saved[0], "deleted").exists());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.text_styles_warning).getVisibility());

        // Deleting the saved style does not take it off the text that already wears it.
        assertTrue(saved(saveProject("t13"), text).getBoolean("textStrokeEnabled"));
    }

    /** A quote over a selected text: back changes nothing, Ok replaces the text, "create new" adds one. */
    @Test
    public void quoteOverSelectedTextAsksReplaceOrNew() throws Exception {
        openTextTab();
        TextComponent text = addText();
        click(R.id.action_quotes);
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A cancelled result with no data leaves the text as it was.
        editorReceives(asked, Activity.RESULT_CANCELED, null);
        assertEquals("new text", text.returnText());

        Intent quote = new Intent().putExtra("quoteExported", "Well begun is half done.");
        // A quote that arrives while a text is selected asks first; the positive button replaces
        // the current text in place, so the count stays 1.
        editorReceives(asked, 12, quote);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Well begun is half done.", text.returnText());
        assertEquals(1, editor.textContain.texts.size());

        // The same intent is reused with a new quote; the negative button adds it as a second,
        // current text and leaves the first untouched.
        editorReceives(asked, 12, quote.putExtra("quoteExported", "Practice makes perfect."));
        clickButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, editor.textContain.texts.size());
        assertEquals("Practice makes perfect.", editor.textContain.getCurrentText().returnText());
        assertEquals("Well begun is half done.", text.returnText());
    }

    /** The custom tab lists only folders with data.plab and no "deleted" mark; a tile applies its file style. */
    @Test
    public void customStylesListOnlyCompleteUndeletedFolders() throws Exception {
        // Three folders each get a thumb. Folder 100 also gets data.plab, 200 gets data.plab and a
        // "deleted" mark, and 300 gets neither, so only 100 may be listed.
        File root = storage("textstyles");
        for (String name : new String[]{"100", "200", "300"}) {
            new File(root, name).mkdirs();
            Files.copy(Paths.get("src/main/assets/textstyles/outline_shadow/thumb"), new File(root, name + "/thumb").toPath());
        }
        Files.copy(Paths.get("src/main/assets/textstyles/outline_shadow/data.plab"), new File(root, "100/data.plab").toPath());
        Files.copy(Paths.get("src/main/assets/textstyles/outline_shadow/data.plab"), new File(root, "200/data.plab").toPath());
        new File(root, "200/deleted").createNewFile();
        // The folders exist before the browser first opens, so its listing sees them.
        openTextTab();
        TextComponent text = addText();
        click(R.id.ui_text_styles);
        AlertDialog browser = (AlertDialog) dialog();
        click(browser.findViewById(R.id.styles_load_custom));
        assertEquals(1, shown(browser.findViewById(R.id.insertCustomStyles), preset_ui.class).size());
        // Applying the file style turns on the outline and keeps the text's words.
        click(nth(browser.findViewById(R.id.insertCustomStyles), preset_ui.class, 0).findViewById(R.id.preset_clickable));
        assertTrue(text.getStrokeEnabled());
        assertEquals("new text", text.returnText());
    }
}
