package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.MoreAppsActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.MyCreationActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.SettingsActivity;
import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.Service_call.DB_PosterPixLabText;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home screen's jobs (H1-H8): its buttons, the promo dialog, the rate prompt and the exit dialog. */
public class HomeTest extends AppTest {

    /** Home as it opens once an earlier start has stored the maker's apps. */
    static Activity homeWithApps() throws Exception {
        launch();
        finishServiceCalls();
        ShadowDialog.reset();
        return launch().get();
    }

    // H1: Edit Photo opens the editor without the poster templates.
    @Test
    public void editPhotoOpensEditorWithoutPosters() throws Exception {
        Activity editor = open(R.id.iv_selectImage);
        assertTrue(editor instanceof MainActivity);
        assertEquals(Constant.KEY_HOME, editor.getIntent().getStringExtra(Constant.KEY_INTENT_ACTION));
        assertEquals(View.GONE, editor.findViewById(R.id.fl_poster).getVisibility());
        screenshot(editor, "home_edit_photo");
    }

    // H2: Create Poster opens the editor with the poster templates.
    @Test
    public void createPosterOpensEditorWithPosters() throws Exception {
        Activity editor = open(R.id.rl_create_poster);
        assertEquals(Constant.KEY_POSTER, editor.getIntent().getStringExtra(Constant.KEY_INTENT_ACTION));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fl_poster).getVisibility());
        screenshot(editor, "home_create_poster");
    }

    // H3: My Creations.
    @Test
    public void myCreationsOpens() throws Exception {
        Activity creations = open(R.id.iv_myCreation);
        assertTrue(creations instanceof MyCreationActivity);
        screenshot(creations, "home_my_creations");
    }

    // H4: Settings opens once the (absent) interstitial has completed.
    @Test
    public void settingsOpensAfterAd() throws Exception {
        Activity settings = open(R.id.rl_Settings);
        assertTrue(settings instanceof SettingsActivity);
        screenshot(settings, "home_settings");
    }

    // H5: More Apps.
    @Test
    public void moreAppsOpens() throws Exception {
        Activity home = launch().get();
        assertTrue(home.findViewById(R.id.iv_more_app).isShown());
        ShadowChoreographer.setPaused(true);
        Activity more = clickAndFollow(home, R.id.iv_more_app).get();
        assertTrue(more instanceof MoreAppsActivity);
        RecyclerView list = more.findViewById(R.id.aa_lvAssignApp);
        waitFor(() -> list.getChildCount() > 0);
        screenshot(more, "home_more_apps");
    }

    // H6: Home offers one of the stored apps; Install Now opens its store page.
    @Test
    public void promoDialogOffersStoredApp() throws Exception {
        Activity home = homeWithApps();
        List<Dialog> promo = dialogsWith(R.id.tv_install_now);
        assertEquals(1, promo.size());
        Dialog dialog = promo.get(0);
        String name = ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString();
        MoreAppsModel offered = null;
        for (MoreAppsModel m : new DB_PosterPixLabText(app()).getAll_moreApp_Detail()) {
            offered = m.getAssignAppName().equals(name) ? m : offered;
        }
        assertNotNull(offered);
        screenshot(dialog.getWindow().getDecorView(), "home_promo_dialog");
        dialog.findViewById(R.id.tv_install_now).performClick();
        assertEquals(STORE + offered.getAssignAppPackage(), shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    // H7: after three starts over two days Home asks for a rating; once rated it asks no more.
    @Test
    public void ratePromptAfterThreeStartsOverTwoDays() throws Exception {
        launch();
        launch();
        launch();
        assertTrue(rateDialogs().isEmpty());
        // Two days pass.
        app().getSharedPreferences("easy_rating_dialog", 0).edit()
                .putLong("first_launch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        Activity home = launch().get();
        List<AlertDialog> rate = rateDialogs();
        assertEquals(1, rate.size());
        screenshot(rate.get(0).getWindow().getDecorView(), "home_rate_prompt");
        rate.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE + AppStartTest.PKG, shadowOf(home).getNextStartedActivity().getDataString());

        ShadowDialog.reset();
        launch();
        assertTrue(rateDialogs().isEmpty());
    }

    static Bitmap firstIcon(RecyclerView apps) {
        ImageView icon = apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rma_ivAppIcon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    static List<AlertDialog> rateDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "Rate now".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    // H8: Back shows the exit dialog with six of the maker's apps; a tile opens its store page, Exit closes Home.
    @Test
    public void backShowsExitDialog() throws Exception {
        Activity home = homeWithApps();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        ShadowChoreographer.setPaused(true);
        home.onBackPressed();
        waitFor(() -> !dialogsWith(R.id.rv_more_app).isEmpty());
        Dialog exit = dialogsWith(R.id.rv_more_app).get(0);
        RecyclerView apps = exit.findViewById(R.id.rv_more_app);
        assertEquals(6, apps.getAdapter().getItemCount());
        // The icons come from the stand-in through Glide, in place of the layout's placeholder.
        Bitmap placeholder = ((BitmapDrawable) home.getResources().getDrawable(R.drawable.app_icon_placeholder)).getBitmap();
        waitFor(() -> apps.findViewHolderForAdapterPosition(0) != null && !placeholder.sameAs(firstIcon(apps)));
        screenshot(exit.getWindow().getDecorView(), "home_exit_dialog");
        assertFalse(placeholder.sameAs(firstIcon(apps)));

        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.raa_CardView).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // The last six of the 20 stored apps stay; the first tile is the 15th.
        assertEquals(STORE + "com.example.apps.festivalframes", store.getDataString());
        assertNull(shadowOf(home).getNextStartedActivity());

        exit.findViewById(R.id.tv_exit).performClick();
        assertTrue(home.isFinishing());
    }
}
