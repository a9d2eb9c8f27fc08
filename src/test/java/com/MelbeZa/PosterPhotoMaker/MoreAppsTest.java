package com.MelbeZa.PosterPhotoMaker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MoreAppsActivity;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.MelbeZa.PosterPhotoMaker.Service_call.DB_PosterPixLabText;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More Apps (job M1): the maker's apps from the server stand-in, paged, refreshed, with icons. */
public class MoreAppsTest extends AppTest {

    /**
     * The rows' app names scroll as marquees for ever; with frames driven only by the clock that
     * the tests advance, running the looper ends.
     */
    @Before
    public void framesOnlyWhenTimePasses() {
        ShadowChoreographer.setPaused(true);
    }

    /** Home stores the first page in the database at start; its More Apps button shows them. */
    private static MoreAppsActivity openMoreApps() throws Exception {
        Activity home = launch().get();
        waitFor(() -> new DB_PosterPixLabText(app()).count_moreApp_row() == 20);
        MoreAppsActivity moreApps = AppTest.<MoreAppsActivity>clickAndFollow(home, R.id.iv_more_app).get();
        runFor(50);
        return moreApps;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.aa_lvAssignApp);
    }

    /** The app names the list shows, in order. */
    private static List<String> names(RecyclerView rv) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.rma_tvAppName)).getText().toString());
        }
        return names;
    }

    /** Scrolls the list to its end, as a fling by the user does. */
    private static void scrollToEnd(RecyclerView rv) {
        rv.scrollBy(0, 100000);
        runFor(50);
    }

    /**
     * Pulls the list down from its top far enough to refresh. The spinner then settles by a view
     * animation whose end starts the refresh; the display's clock does not run it here, so the
     * list is drawn once to start it, the animation ended, and the list drawn again.
     */
    private static void pullToRefresh(Activity activity) {
        ViewGroup swipe = activity.findViewById(R.id.swip_r_moreapp);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, 400, 0));
        Canvas display = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        swipe.draw(display);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                swipe.getChildAt(i).getAnimation().cancel();
            }
        }
        swipe.draw(display);
    }

    /** M1: cached apps with Glide icons, the next page on scroll, a pull refetches, a tap opens the store. */
    @Test
    public void browseMakersApps() throws Exception {
        MoreAppsActivity moreApps = openMoreApps();
        RecyclerView rv = list(moreApps);
        assertEquals(20, rv.getAdapter().getItemCount());
        ImageView icon = rv.getChildAt(0).findViewById(R.id.rma_ivAppIcon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && new File(Constent_ServiceCall_Module.more_app_icon_folder_path, "icon_01.png").exists());
        screenshot(moreApps, "more_apps");

        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals("Name Art", names(rv).get(24));

        scrollToTop(rv);
        pullToRefresh(moreApps);
        waitFor(() -> rv.getAdapter().getItemCount() == 19);
        runFor(50);
        // The entry without an icon is stored but not shown.
        assertEquals(20, new DB_PosterPixLabText(app()).count_moreApp_row());
        screenshot(moreApps, "more_apps_refreshed");

        rv.getChildAt(0).findViewById(R.id.raa_CardView).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.apps.collagegrid", store.getDataString());
    }

    private static void scrollToTop(RecyclerView rv) {
        rv.scrollToPosition(0);
        runFor(50);
    }

    /** Paging after a refresh continues after hidden entries, and "no record found" ends it. */
    @Test
    public void pagingSkipsNothingAndStopsAtEnd() throws Exception {
        MoreAppsActivity moreApps = openMoreApps();
        RecyclerView rv = list(moreApps);
        pullToRefresh(moreApps);
        waitFor(() -> rv.getAdapter().getItemCount() == 19);

        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() >= 24);
        List<String> names = names(rv);
        assertEquals(names.toString(), names.size(), new HashSet<>(names).size());
        assertEquals(24, names.size());

        // The progress bar shows while a page is asked for.
        View progress = moreApps.findViewById(R.id.aa_pbAssignAppList);
        rv.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 100000);
        assertEquals("no further page asked for", View.GONE, progress.getVisibility());
        assertEquals(24, rv.getAdapter().getItemCount());
    }

    /** More Apps asks for its pages with this app's package, as Home's own service calls do. */
    @Test
    public void pageRequestsCarryAppPackage() throws Exception {
        RecyclerView rv = list(openMoreApps());
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        List<Map<String, String>> asked = server.pageRequests();
        assertEquals("20", asked.get(asked.size() - 1).get("Ot"));
        assertEquals(app().getPackageName(), asked.get(asked.size() - 1).get("Ap"));
    }

    /** A page request that nobody answers adds no rows; the next scroll asks for the same page again. */
    @Test
    public void unansweredPageAddsNothingAndIsAskedAgain() throws Exception {
        RecyclerView rv = list(openMoreApps());
        String url = Constent_ServiceCall_Module.get_more_app_url;
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Constent_ServiceCall_Module.get_more_app_url = url.replaceFirst(":\\d+/", ":" + closed + "/");
        try {
            scrollToEnd(rv);
        } finally {
            Constent_ServiceCall_Module.get_more_app_url = url;
        }
        int before = server.pageRequests().size();
        waitFor(() -> {
            rv.scrollBy(0, -50);
            scrollToEnd(rv);
            return rv.getAdapter().getItemCount() != 20;
        });
        List<String> names = names(rv);
        assertEquals(names.toString(), 25, new HashSet<>(names).size());
        assertEquals("20", server.pageRequests().get(before).get("Ot"));
    }

    /** A first page that fails, unreadable or unanswered, stops the spinner and lets a pull ask again. */
    @Test
    public void failedFirstPageLeavesRefreshWorking() throws Exception {
        String url = Constent_ServiceCall_Module.get_more_app_url;
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MoreAppsActivity unanswered;
        try {
            // The user service answers "Success", which is no list.
            Constent_ServiceCall_Module.get_more_app_url = url.replace("/more?", "/user?");
            MoreAppsActivity unreadable = open(R.id.iv_more_app);
            waitFor(() -> list(unreadable).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, unreadable.findViewById(R.id.aa_pbAssignAppList).getVisibility());
            Constent_ServiceCall_Module.get_more_app_url = url.replaceFirst(":\\d+/", ":" + closed + "/");
            unanswered = open(R.id.iv_more_app);
            finishServiceCalls();
            runFor(50);
        } finally {
            Constent_ServiceCall_Module.get_more_app_url = url;
        }
        RecyclerView rv = list(unanswered);
        // The pull is taken once the unanswered request has ended.
        waitFor(() -> {
            if (rv.getAdapter() == null) {
                pullToRefresh(unanswered);
            }
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 19;
        });
        runFor(500);
        screenshot(unanswered, "more_apps_refetched");
    }

    /** A row bound to another app before its icon download ends keeps that app's icon. */
    @Test
    public void lateIconStaysOutOfReboundRow() throws Exception {
        RecyclerView rv = list(openMoreApps());
        File folder = new File(Constent_ServiceCall_Module.more_app_icon_folder_path);
        waitFor(() -> new File(folder, "icon_01.png").exists() && new File(folder, "icon_02.png").exists());
        // icon_01 is downloaded again, from an address that no cache holds; icon_02 comes from the folder.
        new File(folder, "icon_01.png").delete();
        String icons = Constent_ServiceCall_Module.get_more_apps_icon_url;
        Constent_ServiceCall_Module.get_more_apps_icon_url = icons.replace("127.0.0.1", "localhost");
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        try {
            rv.getAdapter().bindViewHolder(row, 0);
        } finally {
            Constent_ServiceCall_Module.get_more_apps_icon_url = icons;
        }
        rv.getAdapter().bindViewHolder(row, 1);
        ImageView icon = row.itemView.findViewById(R.id.rma_ivAppIcon);
        Drawable shown = icon.getDrawable();
        waitFor(() -> new File(folder, "icon_01.png").exists());
        runFor(50);
        assertSame(shown, icon.getDrawable());
    }

    /** A permission request that is cancelled delivers no result and counts as a denial. */
    @Test
    public void cancelledPermissionRequestCountsAsDenial() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        int code = shadowOf(moreApps).getLastRequestedPermission().requestCode;
        shadowOf(moreApps).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_CANCELED, null);
        runFor(50);
        assertNotNull(moreApps.findViewById(com.google.android.material.R.id.snackbar_action));
    }

    /** Offline with nothing cached: the no-connection view instead of the list. */
    @Test
    public void offlineWithoutCacheShowsNoConnection() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MoreAppsActivity moreApps = open(R.id.iv_more_app);
        runFor(50);
        assertTrue(moreApps.findViewById(R.id.ln_no_internet).isShown());
        assertEquals(View.GONE, moreApps.findViewById(R.id.swip_r_moreapp).getVisibility());
        screenshot(moreApps, "more_apps_offline");
    }
}
