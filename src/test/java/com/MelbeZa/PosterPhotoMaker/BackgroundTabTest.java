package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.colorButton;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTabTest extends AppTest {

    static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root) && root.isShown()) into.add(type.cast(root));
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void explore() throws Exception {
        Activity home = launch().get();
        MainActivity main = (MainActivity) clickAndFollow(home, R.id.rl_create_poster).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_color).performClick();
        idle();
        View panel = main.findViewById(R.id.ln_color);
        List<colorButton> swatches = find(panel, colorButton.class, new ArrayList<colorButton>());
        System.out.println("SWATCHES " + swatches.size());
        swatches.get(0).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.color_picker_view);
        System.out.println("WHEEL " + wheel.getWidth() + "x" + wheel.getHeight());
        touch(wheel, wheel.getWidth() * 0.9f, wheel.getHeight() / 2f);
        View sat = picker.findViewById(R.id.value_control);
        touch(sat, sat.getWidth() * 0.7f, sat.getHeight() / 2f);
        screenshotDialog("x_picker");
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        screenshot(main, "x_g1_color");
        System.out.println("BG " + Integer.toHexString(main.usedImage.getCurrColor()) + " type " + main.usedImage.getType());
        List<RadioButton> radios = find(panel, RadioButton.class, new ArrayList<RadioButton>());
        radios.get(1).performClick();
        idle();
        screenshot(main, "x_g1_gradient");
        System.out.println("BG type " + main.usedImage.getType());
    }
}
