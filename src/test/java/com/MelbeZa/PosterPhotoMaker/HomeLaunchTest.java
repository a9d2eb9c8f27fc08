package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;

import com.MelbeZa.PosterPhotoMaker.Activity.HomeActivity;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher intent opens Home with its buttons (also README's start command). */
public class HomeLaunchTest extends AppTest {

    @Test
    public void launcherIntentOpensHome() throws Exception {
        Activity home = launch().get();
        assertTrue(home instanceof HomeActivity);
        for (int id : new int[]{R.id.iv_selectImage, R.id.rl_create_poster, R.id.iv_myCreation, R.id.rl_Settings}) {
            assertTrue(home.findViewById(id).isShown());
        }
        screenshot(home, "home");
    }
}
