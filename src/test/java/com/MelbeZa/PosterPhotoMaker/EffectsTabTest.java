package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class EffectsTabTest extends ImageJobs {

    static void dump(View v, String ind) {
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " shown=" + v.isShown() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        final MainActivity main = openEditor();
        lastDialog().findViewById(R.id.tv_gallery).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeJpeg(photo(), bytes);
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.toByteArray()));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        lastDialog().findViewById(R.id.crop_ok).performClick();
        idle();

        option(main, R.id.effectsTabButton, R.id.ui_effect_brightness);
        screenshot(main, "x_f1_panel");
        DiscreteSeekBar bar = find(main.findViewById(R.id.ln_color), DiscreteSeekBar.class).get(0);
        tap(bar, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        screenshot(main, "x_f1_bright");
        System.out.println("BRIGHT " + main.bg_layout.getBrightness());
        main.findViewById(R.id.option_edit_done).performClick();
        idle();
        option(main, R.id.effectsTabButton, R.id.ui_effect_contrast);
        screenshot(main, "x_f1_contrast_open");
        System.out.println("FRAG " + main.getSupportFragmentManager().getFragments());
        bar = find(main.findViewById(R.id.ln_color), DiscreteSeekBar.class).get(0);
        tap(bar, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        screenshot(main, "x_f1_contrast");
        option(main, R.id.effectsTabButton, R.id.ui_effect_saturation);
        screenshot(main, "x_f1_sat_open");
        System.out.println("FRAG2 " + main.getSupportFragmentManager().getFragments());
        dump(main.findViewById(R.id.ln_color), "");
        bar = find(main.findViewById(R.id.ln_color), DiscreteSeekBar.class).get(0);
        tap(bar, bar.getWidth() * 0.05f, bar.getHeight() / 2f);
        screenshot(main, "x_f1_saturation");
        System.out.println("FX " + main.bg_layout.getBrightness() + " " + main.bg_layout.getContrast() + " " + main.bg_layout.getSaturation());

        option(main, R.id.effectsTabButton, R.id.ui_effect_vignette);
        screenshot(main, "x_f2_vignette");
        option(main, R.id.effectsTabButton, R.id.ui_effect_noise);
        screenshot(main, "x_f2_noise");
        System.out.println("FRAG3 " + main.getSupportFragmentManager().getFragments());
        option(main, R.id.effectsTabButton, R.id.ui_effect_stripes);
        screenshot(main, "x_f2_stripes");

        main.findViewById(R.id.action_save).performClick();
        idle();
        screenshotDialog("x_export_dialog");
        lastDialog().findViewById(R.id.saveToGallery).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "pixelLabText");
        waitFor(() -> shadowOf(main).getNextStartedActivity() != null || main.isFinishing());
        System.out.println("FILES " + Arrays.toString(dir.listFiles()));
    }
}
