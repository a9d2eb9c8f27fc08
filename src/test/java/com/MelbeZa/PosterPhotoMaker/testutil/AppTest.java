package com.MelbeZa.PosterPhotoMaker.testutil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.MakerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs under Robolectric with real graphics, starts the maker-server
 * stand-in of stubs/server once, grants the storage permissions the app asks for, and
 * opens screens the way the user does, from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowAssetList.class)
public abstract class AppTest {

    protected static final String STORE = "https://play.google.com/store/apps/details?id=";

    protected static MakerServer server;

    /** Before the application starts, since MyApplication looks up its address at once. */
    @BeforeClass
    public static void startStandIns() throws IOException {
        if (server == null) {
            server = MakerServer.startFromSettings();
        }
    }

    /**
     * Storage as on a phone: mounted, the permissions granted. FileProvider keeps the folders of
     * the first test it served, and each test has folders of its own, so it forgets them.
     */
    @Before
    public void prepareStorage() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void forgetCrashHandler() {
        // HomeActivity installs the app's ExceptionHandler, which ends the process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest as the home screen would, and shows it. */
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<Activity> launcher = (Class<Activity>) Class.forName(info.activityInfo.name);
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /**
     * Clicks the view with this id in the activity and starts the activity that the click asked
     * for, as the system would; null when the click started none.
     */
    protected static <T extends Activity> ActivityController<T> clickAndFollow(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<T> target = (Class<T>) Class.forName(next.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(target, next).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home's button with this id, clicked: the screen it opens. */
    protected static <T extends Activity> T open(int homeButton) throws ClassNotFoundException {
        return AppTest.<T>clickAndFollow(launch().get(), homeButton).get();
    }

    /** Runs what is posted to the main looper now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by this time, running what falls due. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and its clock until the condition holds; background jobs post their results there. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            runFor(20);
        }
    }

    /** Lets the service calls that Home started (one background queue) finish, then delivers their replies. */
    protected static void finishServiceCalls() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(60, TimeUnit.SECONDS);
        idle();
    }

    /** A time this many days ago, as the service calls store the dates they ran. */
    protected static String daysAgo(int days) {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000));
    }

    /** The dialog shown last. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialogs showing that hold a view with this id. */
    protected static List<Dialog> dialogsWith(int viewId) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                found.add(d);
            }
        }
        return found;
    }

    /** A file or folder of the app's storage folder, pixelLabText. */
    protected static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), "pixelLabText/" + path);
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the picture. */
    protected static Bitmap screenshot(Activity activity, String name) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws the dialog shown last (it has a window of its own) into target/screens/NAME.png. */
    protected static Bitmap screenshotDialog(String name) throws IOException {
        return screenshot(dialog().getWindow().getDecorView(), name);
    }

    /** Draws the view into target/screens/NAME.png and returns the picture. */
    protected static Bitmap screenshot(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
