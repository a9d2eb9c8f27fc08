/*
 * Robolectric tests of the My Creations album and the share screen. Each test writes PNG files
 * where exports go and registers them through a content provider on the media store authority,
 * backed by an in-memory SQLite table. It then opens the screen from home, waits for Glide
 * thumbnails, drives touches, clicks and dialogs, and checks the list, the table's rows and the
 * started intents. Setup before each test registers a new provider and clears the static selection
 * flag, so no test inherits rows or selection from another.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MyCreationActivity;
import com.MelbeZa.PosterPhotoMaker.Activity.Sharing_Actibity;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Creations (jobs C1-C3) and the share screen (X1), over images that the export wrote. */
public class MyCreationTest extends AppTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. An image aged this much is dated
     * exactly one day back and falls under the "Yesterday" header.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The media store of the device for these tests: the images table that the media scanner
     * fills and MyCreationActivity queries and deletes from.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Created in onCreate; every override below reads or writes its images table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each registration of the provider starts
            // with an empty table.
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore.Images.Media's DATA, DISPLAY_NAME and DATE_TAKEN
            // constants, so the ContentValues built in exported land in these columns unchanged.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, and grouping and having are null; projection, selection,
            // arguments and sort order pass straight through, so SQLite does the activity's
            // filtering and ordering.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table uri with the new row id appended, the form the activity later
            // hands to delete.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id in the uri's last segment and ignores the selection. An item uri
            // ending in /5 removes row 5, while the bare images uri ends in "media", matches no id
            // and returns 0.
            return db.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports the same image type.
            return "image/*";
        }
    }

    @Before
    public void freshProcess() {
        // Registering under MediaStore.AUTHORITY routes the app's resolver calls for media uris to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The selection flag is static: a new process starts without a selection.
        Constant.isItemSelected = false;
    }

    /** Writes an image where the export does, ageMillis old, and lists it in the media store as the scanner does. */
    private static File exported(String name, int color, long ageMillis) throws Exception {
        File file = storage(name);
        // The storage folder may not exist yet in a new test, so it is created before writing.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Example: ageMillis = DAY puts both the file's modification time and datetaken exactly
        // 86,400,000 ms before now.
        long when = System.currentTimeMillis() - ageMillis;
        file.setLastModified(when);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATE_TAKEN, when);
        // The row is written through the app's resolver, so it reaches MediaStoreStandIn.insert
        // like a scanner entry.
        app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private static MyCreationActivity openMyCreations() throws Exception {
        // The screen is reached through the home screen's iv_myCreation button.
        return open(R.id.iv_myCreation);
    }

    private static RecyclerView album(Activity activity) {
        return activity.findViewById(R.id.rv_myalbum);
    }

    /** Waits until Glide has put the thumbnail of every item that the list shows. */
    private static void awaitThumbnails(RecyclerView rv) throws InterruptedException {
        waitFor(() -> thumbnailsShown(rv));
    }

    /**
     * Rows without iv_adapter_hlper, the day headers, are skipped. A list with no children counts
     * as done.
     */
    private static boolean thumbnailsShown(RecyclerView rv) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            ImageView image = rv.getChildAt(i).findViewById(R.id.iv_adapter_hlper);
            if (image != null && !(image.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** A touch on the list's child at this adapter position, held for holdMillis. */
    private static void touch(RecyclerView rv, int position, long holdMillis) {
        // findViewByPosition returns only laid-out children, so the position must be on screen or
        // the next line fails.
        View child = rv.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs for holdMillis between down and up. Holding 1000 ms makes a long press,
        // while 50 ms makes a plain tap.
        runFor(holdMillis);
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and any resulting redraw finish before the next touch or assertion.
        runFor(500);
    }

    private static String headerText(RecyclerView rv, int position) {
        // Only header rows carry the label view.
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.label)).getText().toString();
    }

    private static List<String> listedNames() {
        List<String> names = new ArrayList<>();
        // Reads the provider table directly, so tests see which rows a delete removed.
        try (Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        // Returns an empty list when the table has no rows.
        return names;
    }

    /** C1: the exported PT_ images, newest first, under a header per day; other images stay out. */
    @Test
    public void browseExportsGroupedByDay() throws Exception {
        // The ages are 0 ms, 1000 ms and one day, and the IMG_ file must be left out. The expected
        // adapter is: 0 Today header, 1–2 today's images, 3 Yesterday header, 4 yesterday's image,
        // five items in all.
        exported("PT_20240102_101500.png", 0xFF1E88E5, 0);
        exported("PT_20240102_091500.png", 0xFF43A047, 1000);
        exported("IMG_camera.png", 0xFF000000, 500);
        exported("PT_20240101_120000.png", 0xFFE53935, DAY);
        MyCreationActivity creations = openMyCreations();
        RecyclerView rv = album(creations);

        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Today", headerText(rv, 0));
        assertEquals("Yesterday", headerText(rv, 3));
        // A header row spans the list's full width rather than one grid cell.
        assertEquals(rv.getWidth(), rv.getLayoutManager().findViewByPosition(0).getWidth());
        awaitThumbnails(rv);
        screenshot(creations, "my_creation");
    }

    /** C1, nothing exported yet: the empty view's button closes the screen. */
    @Test
    public void emptyAlbumOffersCreateButton() throws Exception {
        MyCreationActivity creations = openMyCreations();
        // With no PT_ images in the table, the empty view is shown instead of the list.
        assertTrue(creations.findViewById(R.id.ln_no_data_found).isShown());
        screenshot(creations, "my_creation_empty");
        creations.findViewById(R.id.btn_no_data_create_b).performClick();
        assertTrue(creations.isFinishing());
    }

    /** C2 and X1: a tap opens the image on the share screen, whose button shares it through the FileProvider. */
    @Test
    public void openImageAndShareIt() throws Exception {
        File image = exported("PT_20240102_101500.png", 0xFF1E88E5, 0);
        MyCreationActivity creations = openMyCreations();
        RecyclerView rv = album(creations);
        awaitThumbnails(rv);

        // Position 1 is the only image, just below the Today header at position 0.
        rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_adapter_hlper).performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(Sharing_Actibity.class.getName(), open.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), open.getStringExtra("image_path"));

        Sharing_Actibity share = Robolectric.buildActivity(Sharing_Actibity.class, open).setup().get();
        ImageView shown = share.findViewById(R.id.iv_share_image);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        screenshot(share, "share");

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app().getPackageName() + ".provider", stream.getAuthority());
        try (InputStream in = app().getContentResolver().openInputStream(stream)) {
            // Reading through the provider uri yields exactly the file's byte count, so the shared
            // stream is the exported file.
            assertEquals(image.length(), in.readAllBytes().length);
        }
    }

    /** C3: a long press starts selecting, taps add items (not headers), delete removes the chosen images. */
    @Test
    public void selectSeveralByLongPressAndDelete() throws Exception {
        exported("PT_20240102_101500.png", 0xFF1E88E5, 0);
        exported("PT_20240102_091500.png", 0xFF43A047, 1000);
        exported("PT_20240101_120000.png", 0xFFE53935, DAY);
        MyCreationActivity creations = openMyCreations();
        RecyclerView rv = album(creations);
        awaitThumbnails(rv);

        // The long press on position 1 starts selection with the newest image. The tap on 0 hits a
        // header and adds nothing; the tap on 4 adds yesterday's image.
        touch(rv, 1, 1000);
        touch(rv, 0, 50);
        touch(rv, 4, 50);
        View tick = rv.getLayoutManager().findViewByPosition(4).findViewById(R.id.sel_true_image);
        assertEquals(View.VISIBLE, tick.getVisibility());
        screenshot(creations, "my_creation_selected");

        creations.findViewById(R.id.dm_delete).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals(creations.getString(R.string.delete_confirmation),
                ((TextView) confirm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Confirming deletes the two selected rows through the provider; idle lets the deletion
        // and toast finish.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("delete successfully", ShadowToast.getTextOfLatestToast());
        List<String> left = listedNames();
        assertEquals(1, left.size());
        assertEquals("PT_20240102_091500.png", left.get(0));
        // What remains is the Today header and the 09:15 image, two items.
        assertEquals(2, rv.getAdapter().getItemCount());
        // The delete action is hidden only after this wait.
        runFor(1000);
        assertFalse(creations.findViewById(R.id.dm_delete).isShown());
        screenshot(creations, "my_creation_deleted");
    }

    /** Taking back the only selected item ends the selection without deleting anything. */
    @Test
    public void deselectingLastItemEndsSelection() throws Exception {
        exported("PT_20240102_101500.png", 0xFF1E88E5, 0);
        MyCreationActivity creations = openMyCreations();
        RecyclerView rv = album(creations);
        awaitThumbnails(rv);

        touch(rv, 1, 1000);
        assertTrue(creations.findViewById(R.id.dm_delete).isShown());
        // A second tap on the same image takes it back. With nothing selected, the delete action
        // hides and the tick becomes invisible.
        touch(rv, 1, 50);
        assertFalse(creations.findViewById(R.id.dm_delete).isShown());
        assertEquals(View.INVISIBLE, rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.sel_true_image).getVisibility());
        // A later long press starts a new selection, and the single row is still in the table.
        touch(rv, 1, 1000);
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.sel_true_image).getVisibility());
        assertEquals(1, listedNames().size());
    }
}
