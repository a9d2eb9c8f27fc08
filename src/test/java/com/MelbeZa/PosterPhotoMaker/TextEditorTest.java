package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** The text tab's tests start here: Home, Create poster, the start dialog's colour, the Text tab. */
public abstract class TextEditorTest extends AppTest {

    protected MainActivity editor;

    protected MainActivity openTextTab() throws Exception {
        Activity home = launch().get();
        editor = AppTest.<MainActivity>clickAndFollow(home, R.id.rl_create_poster).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_color).performClick();
        idle();
        click(R.id.textTabButton);
        return editor;
    }

    protected void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Text tab's Add: the new text is selected. */
    protected TextComponent addText() {
        click(R.id.ui_text_add);
        return editor.textContain.getCurrentText();
    }

    /** E5 from the top bar: names the project, saves it and returns its data.plab. */
    protected JSONObject saveProject(String name) throws Exception {
        click(R.id.save_text);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.nameField)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File data = new File(Environment.getExternalStorageDirectory(), "pixelLabText/presets/" + name + "/data.plab");
        for (int i = 0; i < 100 && !data.exists(); i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(100);
        idle();
        assertTrue(data.exists());
        return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
    }
}
