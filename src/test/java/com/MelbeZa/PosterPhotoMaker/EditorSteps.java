package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps in the editor, shared by its shell and project-file tests. */
@Config(qualifiers = "w360dp-h640dp")
abstract class EditorSteps extends AppTest {

    MainActivity editor;

    /** Home → Create poster: the editor with its start prompt, which is returned. */
    Dialog openEditor() throws Exception {
        Activity home = launch().get();
        editor = AppTest.<MainActivity>clickAndFollow(home, R.id.rl_create_poster).get();
        return ShadowDialog.getLatestDialog();
    }

    /** Home → Create poster → Colour, then the colour panel closed with Back. */
    void openPlainEditor() throws Exception {
        openEditor().findViewById(R.id.tv_color).performClick();
        settle();
        click(R.id.action_back);
    }

    /** Home → Create poster → Gallery: a 400 x 300 photo, red on the left and blue on the right, cropped with OK. */
    void openPhotoEditor() throws Exception {
        openEditor().findViewById(R.id.tv_gallery).performClick();
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_ok).performClick();
        settle();
    }

    /** Lets posted work and short animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds; background jobs post their results there. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            idle();
        }
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    /** The Text tab's Add: a new text, selected. */
    void addText() {
        click(R.id.textTabButton);
        click(R.id.ui_text_add);
    }

    int texts() {
        return editor.textContain.texts.size();
    }

    /** The content of the popup menu shown last. */
    static View popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Presses the option of the quick menu shown last that sends this code. */
    static void pressOption(int code) {
        for (option_ui option : all(popup(), option_ui.class)) {
            if (option.actionDo == code) {
                option.findViewById(R.id.option_ui_icon).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no option " + code);
    }

    /** Presses the item of the popup menu shown last that reads this string. */
    static void pressItem(int text) {
        for (TextView item : all(popup(), TextView.class)) {
            if (item.getText().toString().equals(app().getString(text))) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + app().getString(text));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> into = new ArrayList<>();
        if (type.isInstance(root)) into.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) into.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return into;
    }

    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), "pixelLabText/" + path);
    }

    /** Save project in the top bar: the name typed and Done, the progress dialog dismissed. */
    void saveProject(String name) throws Exception {
        click(R.id.save_text);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.nameField)).setText(name);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        awaitSaved();
    }

    /** Waits until the save in the background has ended and its progress dialog is gone. */
    static void awaitSaved() throws Exception {
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        settle();
    }
}
