package com.MelbeZa.PosterPhotoMaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.controls.textColorChange;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_toggle;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.slider_ui;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/** One-off: saves a real text style through code 80 and copies it into assets/textstyles. */
public class GenStyleTest extends TextEditorTest {
    @Test
    public void gen() throws Exception {
        openTextTab();
        TextComponent text = addText();
        View p = openPanel(R.id.ui_text_color);
        pickColor(nth(p, colorButton.class, 1), 255, 152, 0);
        click(textColorChange.tv_done_color);
        p = openPanel(R.id.ui_text_stroke);
        click(nth(p, option_toggle.class, 0).findViewById(R.id.toggle_handle));
        pickColor(nth(p, colorButton.class, 1), 0, 0, 0);
        System.out.println("STROKE " + slide(nth(p, slider_ui.class, 0), 0.25f));
        done();
        p = openPanel(R.id.ui_text_shadow);
        click(nth(p, option_toggle.class, 0).findViewById(R.id.toggle_handle));
        done();
        screenshot(editor, "gen_style");
        click(R.id.quick_edit_action);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        for (option_ui option : all(menu.getContentView(), option_ui.class)) {
            if (all(option, TextView.class).get(0).getText().toString().equals("Save style")) {
                click(option.findViewById(R.id.option_ui_icon));
            }
        }
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "pixelLabText/textstyles").listFiles(File::isDirectory);
        readJson(new File(saved[0], "data.plab"));
        File out = new File("/work/main/src/main/assets/textstyles/outline_shadow");
        Files.copy(new File(saved[0], "data.plab").toPath(), new File(out, "data.plab").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(saved[0], "thumb").toPath(), new File(out, "thumb").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File(saved[0], "thumb").toPath(), new File("/work/main/target-texttab/screens/gen_thumb.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
