package com.MelbeZa.PosterPhotoMaker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.testutil.EditorTest;

import org.json.JSONObject;
import org.robolectric.annotation.Config;

/**
 * The text tab's tests start as the user does: Home, Create poster, the start dialog's Colour,
 * then the editor's Text tab. Helpers work the panels by touch and read the saved project (E5).
 */
@Config(qualifiers = "w360dp-h720dp")
public abstract class TextEditorTest extends EditorTest {

    protected void openTextTab() throws Exception {
        startWithColour();
        click(R.id.textTabButton);
    }

    /** Text tab's Edit: the editor dialog with new text, then OK. */
    protected void editTextTo(String newText) {
        click(R.id.ui_text_edit);
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.text_editor_dialog)).setText(newText);
        click(dialog, R.id.tv_text_Ok);
    }

    /** Opens the panel of a text-tab button and returns it. */
    protected View openPanel(int buttonId) {
        click(buttonId);
        return panel();
    }

    protected static <T extends View> T nth(View root, Class<T> type, int n) {
        return shown(root, type).get(n);
    }

    /** The view showing this text, under root. */
    protected static TextView withText(View root, String text) {
        for (TextView t : shown(root, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                return t;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** A colour swatch: the colour dialog, its RGB page, Set, then Done. */
    protected void pickColor(View swatch, int r, int g, int b) {
        click(swatch);
        Dialog wheel = dialog();
        click(wheel, R.id.color_advanced);
        Dialog rgb = dialog();
        ((EditText) rgb.findViewById(R.id.rValue)).setText(String.valueOf(r));
        ((EditText) rgb.findViewById(R.id.gValue)).setText(String.valueOf(g));
        ((EditText) rgb.findViewById(R.id.bValue)).setText(String.valueOf(b));
        clickButton(rgb, DialogInterface.BUTTON_POSITIVE);
        clickButton(wheel, DialogInterface.BUTTON_POSITIVE);
    }

    /** The saved bundle of this text in a project's data.plab. */
    protected static JSONObject saved(JSONObject project, TextComponent text) throws Exception {
        return project.getJSONObject("objectsBundle").getJSONObject(text.reference);
    }
}
