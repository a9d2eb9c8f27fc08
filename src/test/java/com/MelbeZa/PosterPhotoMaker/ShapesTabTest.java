package com.MelbeZa.PosterPhotoMaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.testutil.AppTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w360dp-h640dp")
public class ShapesTabTest extends AppTest {

    /** Home → create poster → colour start → the Shapes tab. */
    private MainActivity openEditor() throws Exception {
        Activity home = launch().get();
        MainActivity editor = (MainActivity) clickAndFollow(home, R.id.rl_create_poster).get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_color).performClick();
        idle();
        editor.findViewById(R.id.shapeTabButton).performClick();
        idle();
        return editor;
    }

    private static View panel(MainActivity editor) {
        Fragment f = editor.getSupportFragmentManager().findFragmentByTag("option_expand");
        assertNotNull("no option panel", f);
        return f.getView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add((T) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    /** Runs main-thread work while background jobs run, until the condition holds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!until.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
        idle();
    }

    /** P1 path: the stickers button, its panel's thumbnails, a tap on the first. */
    private ShapeComponent addSticker(MainActivity editor) throws Exception {
        editor.findViewById(R.id.ui_shape_stickers).performClick();
        idle();
        final RecyclerView grid = find(panel(editor), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        screenshot(editor, "shapes_p1_picker");
        grid.getChildAt(0).findViewById(R.id.addingSpace).performClick();
        idle();
        return editor.textContain.getCurrentShape();
    }

    @Test
    public void stickerAddsLayer() throws Exception {
        MainActivity editor = openEditor();
        ShapeComponent s = addSticker(editor);
        screenshot(editor, "shapes_p1_sticker");
        assertEquals(1, editor.textContain.shapes.size());
    }
}
