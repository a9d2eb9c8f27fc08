package com.MelbeZa.PosterPhotoMaker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Effects tab's jobs (jobs.md §9, F1-F2), from Home to the exported picture. */
public class EffectsTabTest extends ImageJobs {

    /** Opens an Effects option and slides its first slider to a fraction of its length. */
    void adjust(int optionId, float fraction) {
        option(R.id.effectsTabButton, optionId);
        tap(shown(editor.findViewById(R.id.ln_color), DiscreteSeekBar.class).get(0), fraction, 0.5f);
    }

    /** F1: brightness up, contrast up, saturation to none on a photo; the export is grey, lighter where it was red. */
    @Test
    public void photoAdjustments() throws Exception {
        MainActivity main = openPhotoEditor();
        adjust(R.id.ui_effect_brightness, 0.75f);
        main.findViewById(R.id.option_edit_done).performClick();
        adjust(R.id.ui_effect_contrast, 0.25f);
        adjust(R.id.ui_effect_saturation, 0f); // another option while one is open replaces it
        screenshot(main, "f1_adjusted");
        assertTrue(main.bg_layout.getBrightness() > 30);
        assertTrue(main.bg_layout.getContrast() > 10);
        assertEquals(-100, main.bg_layout.getSaturation());

        Bitmap exported = export("f1_exported");
        int left = at(exported, 0.25f, 0.5f), right = at(exported, 0.75f, 0.5f);
        for (int c : new int[]{left, right}) {
            assertColor(Color.rgb(Color.red(c), Color.red(c), Color.red(c)), c);
        }
        assertTrue(Color.red(left) > Color.red(right) + 40);
        assertTrue(Color.red(right) > 60); // brighter than the blue's own grey
    }

    /** F2: vignette, noise and stripes switched on over a plain canvas; all three are in the export. */
    @Test
    public void overlays() throws Exception {
        MainActivity main = openEditor();
        dialog().dismiss();
        for (int effect : new int[]{R.id.ui_effect_vignette, R.id.ui_effect_noise, R.id.ui_effect_stripes}) {
            option(R.id.effectsTabButton, effect);
            click(shown(main.findViewById(R.id.ln_toolsPanel), CompoundButton.class).get(0));
        }
        screenshot(main, "f2_overlays");
        for (View effect : new View[]{main.vignetteEffect, main.noiseEffect, main.stripesEffect}) {
            assertEquals(View.VISIBLE, effect.getVisibility());
        }

        Bitmap exported = export("f2_exported");
        int centre = at(exported, 0.5f, 0.5f), corner = at(exported, 0.02f, 0.02f);
        assertTrue(Color.red(corner) < Color.red(centre) - 60); // vignette
        Set<Integer> row = new HashSet<>();
        for (int x = 0; x < exported.getWidth() / 4; x++) {
            row.add(exported.getPixel(exported.getWidth() * 3 / 8 + x, exported.getHeight() / 2));
        }
        assertTrue(row.size() > 20); // grain and stripes over a plain colour
    }
}
