/*
 * Builds the option panel that edits one property of the background, an overlay effect, a drawing
 * tool, several selected objects, or the selected shape or text, picked by the integer "editFor"
 * argument. onCreateView reads the arguments, records an undo snapshot for shape, text and
 * multi-object edits, and then calls addControlsForMessage. That method adds sliders, toggles,
 * colour selectors and buttons to ln_controlsLayout, and their listeners write straight to the
 * live component reached through MainActivity. Most handlers keep the values found at open in
 * cancelAction, and a few set positiveAction. Done runs positiveAction, Cancel runs cancelAction
 * and drops the snapshot from open, and both then call doneEditing. Sticker thumbnails are listed
 * and decoded from the app's assets on an AsyncJob background thread and shown in a five-column
 * grid through StickerAdapter.
 */
package com.MelbeZa.PosterPhotoMaker.Fargments;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;
import com.MelbeZa.PosterPhotoMaker.undo.History;
import com.MelbeZa.PosterPhotoMaker.undo.HistoryType;
import com.arasthel.asyncjob.AsyncJob;
import java.io.IOException;
import java.util.ArrayList;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanel;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanelRenderer;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.PerspectiveTool;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapesCreatorRenderer;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.controls.functions.uniformScale;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.SeekArc;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.ShapeChoiceId;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_label;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_toggle;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.removeColorTools;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.scrollableLinearLayout;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.section_title;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.seekArc_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.slider_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textureSelector;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.unifiedColor_selector;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import info.hoang8f.android.segmented.SegmentedGroup;
import java.io.File;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;

/**
 * A Fragment that expects to be created through newInstance, so its arguments bundle holds
 * "editFor", "type" and "references", and to be attached to a MainActivity. When it is not
 * attached to one, onAttach leaves mainActivity null and addControlsForMessage builds no controls.
 * The component being edited is never stored in a field. Every listener and cancel action calls
 * getSelectedShape, getSelectedText or getTextContainer at the moment it runs, so it acts on
 * whatever the activity's textContainer reports as current at that time.
 */
public class optionExpand extends Fragment {

    /**
     * The sticker kinds passed to DoStickersJob. The value picks the asset folder to list. Only
     * the sticker and emoji values have folders of their own. Any other value, including
     * STICKER_TYPE_SHAPE, falls back to the "shapes" folder. The same value is stamped into
     * currentStickersJob so that a running job can tell it has been replaced.
     */
    static final int STICKER_TYPE_EMOJI = 2;
    static final int STICKER_TYPE_STICKER = 1;
    static final int STICKER_TYPE_SHAPE = 3;

    /**
     * The root view inflated in onCreateView. onDestroyView sets it to null, and the background
     * sticker job tests it for null, and tests its context, before each step, so no work continues
     * after the view is gone. Controls are built against v.getContext(), so addControlsForMessage
     * returns before building anything if this is null.
     */
    View v;

    /**
     * Set in onAttach only when the host activity is a MainActivity. Every handler reaches the
     * canvas components through it: bg_layout, the effect views, the perspective, shape and
     * drawing tools, the colour picker, textContain and history. addControlsForMessage builds
     * nothing when it is null, and Done and Cancel then only run their actions.
     */
    private MainActivity mainActivity;

    //cancellable and resetable tools
    TextView resetAbility, cancelAbility;

    /**
     * The Done button. Its click runs positiveAction, if one was set, and then asks the activity
     * to finish editing. It does not touch the undo history, so the entry recorded at open stays
     * in place.
     */
    TextView done;

    /**
     * The sticker kind of the most recent DoStickersJob call. Background and main-thread steps of
     * every job compare their own kind with this value and stop adding results once they differ.
     * Switching the segmented buttons from stickers to emojis therefore stops the stickers job
     * from filling the grid.
     */
    int currentStickersJob = STICKER_TYPE_STICKER;

    /**
     * Set to true in onDestroyView and never reset. The sticker job checks it before listing
     * folders, before decoding a thumbnail and again on the main thread before appending or
     * setting an adapter. Once it is true, the remaining work of a running job is skipped.
     */
    boolean cancelled = false;

    /**
     * The thumbnail bitmaps of the most recent sticker job. DoStickersJob replaces this list, and
     * path_array with it, on every call. Items are appended on the main thread in the same step as
     * their folder paths, so index i in both lists always refers to the same sticker.
     */
    ArrayList<Bitmap> thumb_array;
    /**
     * The asset folder paths matching thumb_array one for one, such as a sub-folder of "stickers".
     * The adapter passes the entry at the tapped position to ImageSource when a sticker is placed.
     */
    ArrayList<String> path_array;
    /**
     * Component references passed in for a multi-object edit. The align, move, scale and rotate
     * handlers pass this list unchanged to the textContainer methods. At open, a non-empty list is
     * handed to saveStatesForReferences so the multi-object edit has a snapshot to undo. It may be
     * null when newInstance was given null.
     */
    ArrayList<String> references;

    /** Whether a history entry was recorded for this panel's open, the one Cancel removes. */
    boolean savedAtOpen;

    /**
     * Work that Done runs before doneEditing, which a sticker tap in the grid also runs. Only the
     * shape-creator, drawing and sticker handlers assign it. Because the builders are separate if
     * blocks, the last assignment made while building is the one kept. When it stays null, Done
     * only closes the panel.
     */
    Runnable positiveAction;
    /**
     * Puts back the values read when the handler was built. Most handlers set it, and Cancel runs
     * it before the history entry from open is removed. It looks up the current shape or text at
     * the moment it runs. A handler that sets none, such as texture or the multi-object tools,
     * leaves Cancel with only the history step.
     */
    Runnable cancelAction;

    /**
     * Inflates the panel, wires Done and Cancel, records the undo snapshot for the component kind,
     * and then builds the controls for "editFor". The snapshot is taken before
     * addControlsForMessage, and that order matters: some builders change the component as they
     * open, so the mask preview is switched on and the perspective tool is attached to the shape.
     * Saving later would store those changed values as the state that undo returns to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself. This is the usual Fragment pattern and avoids adding the view twice.
        v = inflater.inflate(R.layout.fragment_option_expand, container, false);
        // The longest side, in pixels, of a sticker placed from the grid. It is worked out once
        // here because dpToPixels needs the fragment's resources. At a density of 3 it is 180
        // pixels.
        newShapeSize = dpToPixels(60);
        ln_controlsLayout = v.findViewById(R.id.ln_controls_layout);

        cancelAbility = v.findViewById(R.id.option_edit_cancel);
        resetAbility = v.findViewById(R.id.option_edit_reset);
        done = v.findViewById(R.id.option_edit_done);

        // Throws if the fragment has no arguments bundle, which is why newInstance is the way to
        // create it. A missing key reads as 0, and no builder matches 0, so the panel then holds
        // only its buttons.
        int valForEdit = getArguments().getInt("editFor");

        // The Done handler. positiveAction runs first, so a drawing or created shape is saved and
        // added to the canvas while the tools still hold it, and only then does the activity close
        // the editing state. Each step is skipped when its object is null.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveAction != null) {
                    positiveAction.run();
                }
                if (mainActivity != null) {
                    mainActivity.doneEditing();
                }
            }
        });

        // The Cancel handler. cancelAction runs first and looks up the current shape or text at
        // that moment, not the one selected at open. The undo entry is then removed, and
        // doneEditing closes the panel. When mainActivity is null, only cancelAction runs.
        cancelAbility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelAction != null) {
                    cancelAction.run();
                }
                if (mainActivity != null) {

                    // Drops the history entry recorded at open, after cancelAction has run, so
                    // the component returns to its state at open. Without one, none is dropped.
                    if (savedAtOpen) mainActivity.undoAddLastHistory();
                    // Closes the editing state after both restore steps. Calling it earlier could
                    // change what getSelectedShape or getSelectedText return before cancelAction
                    // has used them.
                    mainActivity.doneEditing();

                }
            }
        });

        // Empty placeholders until the first sticker job replaces them. Nothing reads these lists
        // unless DoStickersJob runs, which happens only for the sticker options.
        thumb_array = new ArrayList<>();
        path_array = new ArrayList<>();

        // The component kind passed to newInstance. It is null when the argument is missing. In
        // that case none of the comparisons below match, savedAtOpen stays false, and Cancel
        // removes nothing from the history.
        History.ComponentType type = (History.ComponentType) getArguments().getSerializable("type");
        references = getArguments().getStringArrayList("references");

        // The current state is saved before any change is made, so the entry Cancel removes is the
        // pre-edit snapshot. A failure is only printed and the panel still opens, with nothing for
        // Cancel to remove. For the other types the activity records the entry before opening.
        savedAtOpen = type == History.ComponentType.bg || type == History.ComponentType.unspecified;
        // getSelectedShape is called twice here. When no shape is selected, or mainActivity is
        // null, the first call throws inside the try. The failure is only printed, savedAtOpen
        // stays false, and the panel still opens.
        if (type == History.ComponentType.shape) {
            try {
                mainActivity.history.addAction(getSelectedShape().saveToBundle(), HistoryType.shape_action, getSelectedShape().reference);
                savedAtOpen = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == History.ComponentType.text) {
            // The same steps as the shape branch, but for the current text. The reference is read
            // after the bundle is saved. A null text throws inside the try and leaves savedAtOpen
            // false.
            try {
                mainActivity.history.addAction(getSelectedText().saveToBundle(), HistoryType.text_action, getSelectedText().reference);
                savedAtOpen = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == History.ComponentType.multiple) {

            // A null or empty reference list records nothing, so Cancel on a multi-object edit has
            // no entry to remove. The multi-object handlers hide Cancel anyway, so this only
            // matters if doCancelAction is called from outside.
            if (references != null && references.size() > 0) {

                try {
                    mainActivity.saveStatesForReferences(references);
                    savedAtOpen = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        // The controls are built last, after the history entry exists. Each builder then reads its
        // cancel values from the same state the entry holds.
        addControlsForMessage(valForEdit);

        return v;
    }

    /**
     * The container that every handler adds its controls to, in the order they appear on screen.
     * Several handlers check whether its parent is a ScrollView and give that parent to arc and
     * text selectors, so those controls can keep their drags.
     */
    LinearLayout ln_controlsLayout;

    /**
     * Assigned once in onCreateView before any control is built. StickerAdapter reads it to scale
     * a newly placed sticker.
     */
    int newShapeSize;

    /**
     * Packs the three values that onCreateView and addControlsForMessage read back: the option
     * number, the component kind (a Serializable enum value) and the reference list. The list may
     * be null, and the multi-object code checks for that before saving. The 2 given to Bundle is
     * only a starting capacity, so the third entry still fits.
     */
    public static optionExpand newInstance(int editFor, History.ComponentType type, ArrayList<String> references) {
        optionExpand fragment = new optionExpand();
        Bundle args = new Bundle(2);
        args.putInt("editFor", editFor);
        args.putSerializable("type", type);
        args.putStringArrayList("references", references);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compares a string with the text GradientFill.makeString builds from arr. With fullLength
     * set, the two must be equal. Otherwise str1 only has to contain that text. A null str1 is
     * treated as a match and returns true without arr being converted.
     */
    public static boolean checkString(String str1, int[] arr, boolean fullLength) {

        if (str1 != null) {
            String toCheck = GradientMaker.GradientFill.makeString(arr);
            if (fullLength) {
                if (!str1.equals(toCheck)) {
                    return false;
                }
            } else {
                if (!str1.contains(toCheck)) {
                    return false;
                }
            }
        }

        return true;

    }

    /**
     * Lists the asset folder for stickerType on an AsyncJob background thread. For each sub-folder
     * it picks one thumbnail file, decodes it there, and posts the bitmap to the main thread. On
     * the main thread the bitmap and its folder path are appended to this call's own lists, and a
     * new StickerAdapter over those lists is set on stickerParent. Each step first checks that the
     * fragment is alive and that stickerType is still the most recent kind.
     */
    public void DoStickersJob(RecyclerView stickerParent, int index, int stickerType) {

        // Stamped before any work starts. From here on, a job started earlier for a different kind
        // fails its checks and stops adding thumbnails to the grid.
        currentStickersJob = stickerType;

        // New lists for every call, and the job keeps its own, so results from an earlier type
        // still running are not mixed in.
        thumb_array = new ArrayList<>();
        path_array = new ArrayList<>();
        final ArrayList<Bitmap> jobThumbs = thumb_array;
        final ArrayList<String> jobPaths = path_array;

        // The starting value is replaced by every branch below. Stickers read "stickers", emojis
        // read "emojis", and every other value, STICKER_TYPE_SHAPE included, reads "shapes".
        String folderPath = "stickers";

        if (stickerType == STICKER_TYPE_STICKER) {
            folderPath = "stickers";
        } else if (stickerType == STICKER_TYPE_EMOJI) {
            folderPath = "emojis";
        } else {
            folderPath = "shapes";
        }

        // folderPath is assigned in more than one place, so it cannot be captured by the anonymous
        // job. This final copy can be.
        String finalFolderPath = folderPath;
        // Taken on the calling thread while v is still set. The background job keeps its own
        // reference and does not need v to reach the assets.
        AssetManager assetManager = v.getContext().getAssets();

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Starts as an empty array, so a failed listing or a failed check leaves the loop
                // below with nothing to do instead of a null to step through.
                String[] stickers = new String[0];
                try {
                    // This check appears before every costly step because onDestroyView or a newer
                    // DoStickersJob call can happen at any point while the job runs. The listing
                    // is skipped once the fragment is gone or the kind has changed.
                    if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob)
                        stickers = assetManager.list(finalFolderPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The outer guard stops the whole loop when the job is already stale. The
                // per-entry check below covers the case where it becomes stale part way through.
                if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob)
                    for (String sticker :

                            stickers) {

                        // continue rather than break. Once the check fails, every remaining entry
                        // fails it too and is skipped without any asset access.
                        if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                            continue;

                        // Each top-level entry is treated as a folder, and its own files are
                        // listed next. An entry named "a" under "stickers" gives "stickers/a".
                        String specificStickerPath = finalFolderPath + "/" + sticker;

                        // An empty default again, so a folder that cannot be listed falls through
                        // with found false and is skipped.
                        String[] stickerFiles = new String[0];
                        try {
                            if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {
                                stickerFiles = assetManager.list(specificStickerPath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // found and thumbPath together record the chosen file. Both loops only set
                        // them while found is still false, so the first match is kept.
                        boolean found = false;

                        String thumbPath = "";

                        // Prefer a file named "thumb", otherwise fall back to one containing "1"
                        for (String testPath : stickerFiles) {
                            if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                                continue;
                            // The first file whose name contains "thumb" wins. Later names that
                            // also contain it are passed over because found is already true.
                            if (!found) if (testPath.contains("thumb")) {
                                found = true;
                                thumbPath = specificStickerPath + "/" + testPath;
                            }
                        }

                        // The second pass runs only when no name contains "thumb". It takes the
                        // first name containing the character 1. Given b.png, c12.png and d1.png
                        // it picks c12.png. With neither kind of name, the folder adds nothing.
                        if (!found) {
                            for (String testPath : stickerFiles) {
                                if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                                    continue;
                                if (!found) if (testPath.contains("1")) {
                                    found = true;
                                    thumbPath = specificStickerPath + "/" + testPath;
                                }
                            }
                        }

                        if (found) {
                            // thumbPath is always non-empty once found is true, because it is
                            // built from the folder path, a slash and a file name. This check
                            // never rejects a found file.
                            if (!thumbPath.isEmpty()) {

                                // The kind is not checked here, only whether the fragment is
                                // alive. The main-thread step below checks the kind before
                                // anything reaches the grid.
                                if (!cancelled && v != null && v.getContext() != null) {
                                    new preset_ui(v.getContext(), dpToPixels(55), dpToPixels(55), dpToPixels(3), true);

                                    Bitmap decoded = null;
                                    try {
                                        // Decoded here, so that it is set when it is read below; the
                                        // bitmap and its folder path are appended to the job's lists
                                        // together on the main thread, so they stay matched.
                                        decoded = BitmapFactory.decodeStream(assetManager.open(thumbPath));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    final Bitmap thumb = decoded;
                                    // The bitmap is appended on the main thread, after the checks
                                    // are repeated there. The fragment may have been destroyed, or
                                    // the kind changed, between decoding and this post running. A
                                    // null bitmap is never appended, so the two lists keep the
                                    // same length.
                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                        @Override
                                        public void doInUIThread() {
                                            if (thumb != null && !cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {
                                                jobThumbs.add(thumb);
                                                jobPaths.add(specificStickerPath);
                                            }
                                        }
                                    });

                                    // Only a successful decode posts an adapter update. The
                                    // adapter is built over this job's own lists, so it shows
                                    // every thumbnail appended to them so far.
                                    if (decoded != null) {

                                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                            @Override
                                            public void doInUIThread() {


                                                if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {

                                                    // A fresh adapter is made and set for each
                                                    // thumbnail, which makes the grid rebind with the
                                                    // longer lists. specificStickerPath becomes the
                                                    // adapter's folderPath, and StickerAdapter does not
                                                    // read that field when a tile is tapped.
                                                    StickerAdapter adapter = new StickerAdapter(jobThumbs, jobPaths, specificStickerPath);

                                                    stickerParent.setAdapter(adapter);

                                                }

                                            }

                                        });

                                    }

                                }

                            }
                        }
                    }
            }
        });

    }

    /**
     * Runs the same path as a tap on Cancel. That includes running cancelAction, removing the
     * history entry from open when one was recorded, and calling doneEditing.
     */
    public void doCancelAction() {
        cancelAbility.performClick();
    }

    /**
     * Adds the controls for optionType in sections: multi-object tools, background adjustments,
     * overlay effects, perspective, the shape creator, the drawing panel, the selected shape and
     * the selected text. The sections are separate if statements, so a number handled in more than
     * one of them runs every section whose conditions hold, and the last cancelAction or
     * positiveAction assigned is the one kept. 36 and 37, for example, appear for both shapes and
     * texts. The text section returns early when no text is selected.
     */
    private void addControlsForMessage(int optionType) {
        //getting the current selection
        History.ComponentType currCompType = (History.ComponentType) getArguments().getSerializable("type");

        // Without a view or an activity nothing is built. The panel then shows only its Done and
        // Cancel buttons, which check mainActivity themselves.
        if(v == null || mainActivity == null)
            return;


        // Hides Cancel for every multi-object option. None of the four multi-object handlers below
        // sets a cancelAction, and every change they make goes straight to the referenced objects
        // through textContainer.
        if(currCompType == History.ComponentType.multiple)
        {
            cancelAbility.setVisibility(View.GONE);

            //align to screen
            if(optionType == 74)
            {
                final scrollableLinearLayout ln1 = new scrollableLinearLayout(v.getContext());
                final scrollableLinearLayout ln2 = new scrollableLinearLayout(v.getContext());

                // lparam holds the 5 dp side margins for each button inside a row. param_buttons
                // sizes each of the two rows to 50 by 50 dp and centres it with a 7 dp top margin.
                // The margins and gravity are filled in after the listeners are set, but before
                // add and addView read them.
                final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50),dpToPixels(50));

                ImageButton ib_left =new ImageButton(v.getContext());
                ImageButton ib_right =new ImageButton(v.getContext());
                ImageButton ib_top =new ImageButton(v.getContext());
                ImageButton ib_bottom =new ImageButton(v.getContext());
                ImageButton ib_hcenter = new ImageButton(v.getContext());
                ImageButton ib_vcenter = new ImageButton(v.getContext());


                // The same round background, blue tint and icon are applied to each button in
                // turn. Only the icon and the floatObject value in the listener differ between the
                // six.
                ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_hcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_vcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


                ib_left.setColorFilter(appDefault.blueHighlightColor);
                ib_right.setColorFilter(appDefault.blueHighlightColor);
                ib_top.setColorFilter(appDefault.blueHighlightColor);
                ib_bottom.setColorFilter(appDefault.blueHighlightColor);
                ib_hcenter.setColorFilter(appDefault.blueHighlightColor);
                ib_vcenter.setColorFilter(appDefault.blueHighlightColor);

                ib_left.setImageDrawable(getResources().getDrawable(R.drawable.align_left_controls));
                ib_right.setImageDrawable(getResources().getDrawable(R.drawable.align_right_controls));
                ib_top.setImageDrawable(getResources().getDrawable(R.drawable.align_top_controls));
                ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.align_bottom_controls));
                ib_hcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_horizontal_center));
                ib_vcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_vertical_center));

                // The listener's parameter v shadows the fragment's v field inside the listener.
                // These listeners use neither, and they call getTextContainer afresh on each tap.
                ib_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // relativePosObjects receives the whole reference list on each tap. How
                        // the objects are placed is decided inside textContainer.
                        getTextContainer().relativePosObjects(references, textContainer.floatObject.left);
                    }
                });
                ib_hcenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().relativePosObjects(references, textContainer.floatObject.center_hor);
                    }
                });
                ib_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().relativePosObjects(references, textContainer.floatObject.right);
                    }
                });
                ib_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().relativePosObjects(references, textContainer.floatObject.top);
                    }
                });
                ib_vcenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().relativePosObjects(references, textContainer.floatObject.center_ver);
                    }
                });
                ib_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().relativePosObjects(references, textContainer.floatObject.bottom);
                    }
                });




                // These settings change the two params objects after the buttons are made but
                // before they are used below, so every add and addView call sees the finished
                // margins and gravity.
                lparam.rightMargin = dpToPixels(5);
                lparam.leftMargin = dpToPixels(5);
                param_buttons.gravity = Gravity.CENTER;
                param_buttons.topMargin = dpToPixels(7);

                ln1.add(ib_left,lparam);
                ln1.add(ib_hcenter,lparam);
                ln1.add(ib_right,lparam);

                ln2.add(ib_top,lparam);
                ln2.add(ib_vcenter,lparam);
                ln2.add(ib_bottom,lparam);

                ln_controlsLayout.addView(ln1,param_buttons);
                ln_controlsLayout.addView(ln2,param_buttons);
            }
            //size of multiple objects
            else if(optionType == 70)
            {
                // The slider runs from 6 to 70 and starts at 20. Its raw value goes through
                // uniformScale.scaleObjects to a display value, which the label shows, and that
                // value over 100 becomes the scale factor.
                final slider_ui sldui = new slider_ui(v.getContext(), 6, 70, 20);
                final option_label valueDisp = new option_label(v.getContext(),mainActivity.getString(R.string.controls_size), true, 100, 2);
                sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    // The factor already applied to the objects. Each change scales by the new
                    // factor over the old one, so the product of the applied ratios always equals
                    // the latest factor. Moving to a display value of 150 and then 120 applies 1.5
                    // and then 0.8, which multiply to 1.2.
                    float oldFactor = 1.0f;
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        float displayVal = uniformScale.scaleObjects(value);
                        valueDisp.setValue((int) displayVal);

                        float newFactor = displayVal / 100.0f;
                        // Only the ratio is sent, not the absolute factor, so repeated callbacks
                        // do not compound. oldFactor must be updated after the call; updating it
                        // before would make the ratio 1.
                        getTextContainer().scaleObjects(references, newFactor / oldFactor);
                        oldFactor = newFactor;
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    }
                });

                // The label goes above the slider. Both are added straight to the panel, with no
                // toggle or sub-panel around them.
                ln_controlsLayout.addView(valueDisp);
                ln_controlsLayout.addView(sldui);
            }
            //move multiple objects
            else if(optionType == 73)
            {
                final scrollableLinearLayout ln1 = new scrollableLinearLayout(v.getContext());


                final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50),dpToPixels(50));

                ImageButton ib_left =new ImageButton(v.getContext());
                ImageButton ib_right =new ImageButton(v.getContext());
                ImageButton ib_top =new ImageButton(v.getContext());
                ImageButton ib_bottom =new ImageButton(v.getContext());



                ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


                ib_left.setColorFilter(appDefault.blueHighlightColor);
                ib_right.setColorFilter(appDefault.blueHighlightColor);
                ib_top.setColorFilter(appDefault.blueHighlightColor);
                ib_bottom.setColorFilter(appDefault.blueHighlightColor);

                ib_left.setImageDrawable(getResources().getDrawable(R.drawable.controls_left));
                ib_right.setImageDrawable(getResources().getDrawable(R.drawable.controls_right));
                ib_top.setImageDrawable(getResources().getDrawable(R.drawable.controls_top));
                ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.controls_bottom));



                // The step is in pixels. At a density of 3 the slider runs from 1 to 30 and starts
                // at 9, and the label starts at the same 9.
                final option_label moveByLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_move_by), true, dpToPixels(3), 5);

                // The slider only updates the label. The direction buttons read its current value
                // with getBarValue when they are tapped.
                final slider_ui moveByVal = new slider_ui(v.getContext(),1,dpToPixels(10), dpToPixels(3));
                moveByVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        moveByLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                ib_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each button moves every referenced object by one step along one axis.
                        // Left and up pass the step negated, so a step of 9 sends (-9, 0) for left
                        // and (0, -9) for up.
                        getTextContainer().positionObjects(references,-moveByVal.getBarValue(),0.0f);
                    }
                });
                ib_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().positionObjects(references, moveByVal.getBarValue(),0.0f);
                    }
                });
                ib_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().positionObjects(references, 0.0f,-moveByVal.getBarValue());
                    }
                });
                ib_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getTextContainer().positionObjects(references, 0.0f,moveByVal.getBarValue());

                    }
                });



                lparam.rightMargin = dpToPixels(5);
                lparam.leftMargin = dpToPixels(5);
                param_buttons.gravity = Gravity.CENTER;
                param_buttons.topMargin = dpToPixels(7);

                // All four direction buttons go in one scrollable row, sized and centred by
                // param_buttons, below the step label and slider.
                ln1.add(ib_left,lparam);
                ln1.add(ib_right,lparam);
                ln1.add(ib_top,lparam);
                ln1.add(ib_bottom,lparam);

                ln_controlsLayout.addView(moveByLabel);
                ln_controlsLayout.addView(moveByVal);
                ln_controlsLayout.addView(ln1,param_buttons);
            }
            //rotate multiple objects
            else if(optionType == 68)
            {
                // The slider runs from -180 to 180 and starts at 0. The label shows the slider's
                // angle, while the objects receive only the change since the last callback.
                final slider_ui sldui = new slider_ui(v.getContext(), -180, 180, 0);
                final option_label valueDisp = new option_label(v.getContext(),mainActivity.getString(R.string.option_angle), true, 0, 1);


                sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    // The last value seen, starting at the slider's own starting 0. Moving from 30
                    // to 45 sends 15, so the changes sent over a session add up to the slider's
                    // current value.
                    int oldVal = 0;
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // The difference is worked out before oldVal is updated; reversing these
                        // steps would always send 0.
                        getTextContainer().rotateObjects(references, value - oldVal);
                        valueDisp.setValue(value);
                        oldVal = value;
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                ln_controlsLayout.addView(valueDisp);
                ln_controlsLayout.addView(sldui);
            }
        }

        //if photo enhance exists, load up controls corresponding to it
        if(mainActivity.bg_layout != null)
        {
            if(optionType == 53)
            {
                // The brightness at open is the slider's starting value, the label's first value
                // and what cancelAction restores. The slider runs from -100 to 100.
                final int oldBrightness = mainActivity.bg_layout.getBrightness();

                final slider_ui sldui = new slider_ui(v.getContext(), -100, 100, oldBrightness);
                final option_label label = new option_label(v.getContext(),mainActivity.getString(R.string.effect_brightness), true, oldBrightness,3);
                sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Each move writes straight to bg_layout, so the background updates while
                        // the slider is dragged. There is no apply step.
                        mainActivity.bg_layout.setBrightness(value);

                        label.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(label);
                ln_controlsLayout.addView(sldui);

                // Restores only brightness. The history entry from open is removed separately by
                // the Cancel handler after this runs.
                cancelAction =  new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.bg_layout.setBrightness(oldBrightness);
                    }
                };

                // Reset is shown only for handlers that wire it. It moves the slider to 0 instead
                // of calling setBrightness itself, so the value the layout receives is whatever
                // the slider then reports.
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sldui.setBarValue(0);
                    }
                });
            }
            else if(optionType == 54)
            {
                // Contrast runs from 0 to 100. Reset's 0 is therefore the slider's lowest value,
                // whereas brightness and saturation put 0 in the middle of their ranges.
                final int oldContrast = mainActivity.bg_layout.getContrast();

                final slider_ui sldui = new slider_ui(v.getContext(), 0, 100,oldContrast);

                final option_label  label = new option_label (v.getContext(),mainActivity.getString(R.string.effect_contrast), true, oldContrast,3);
                sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        mainActivity.bg_layout.setContrast(value);
                        label.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(label);
                ln_controlsLayout.addView(sldui);


                // Restores only the contrast value read at open.
                cancelAction =  new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.bg_layout.setContrast(oldContrast);
                    }
                };
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sldui.setBarValue(0);
                    }
                });
            }
            // A plain if rather than else if. optionType cannot equal 53 or 54 as well as 56, so
            // the outcome is the same as a chained branch.
            if(optionType == 56)
            {
                // Saturation runs from -100 to 100, starting at the current value. Reset moves the
                // slider to 0, the centre of that range.
                final int oldSaturation =  mainActivity.bg_layout.getSaturation();

                final slider_ui sldui = new slider_ui(v.getContext(), -100, 100, oldSaturation);
                final option_label  label = new option_label(v.getContext(),mainActivity.getString(R.string.effect_saturation), true, oldSaturation,3);
                sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        mainActivity.bg_layout.setSaturation(value);
                        label.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(label);
                ln_controlsLayout.addView(sldui);


                cancelAction =  new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.bg_layout.setSaturation(oldSaturation);
                    }
                };

                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sldui.setBarValue(0);
                    }
                });

            }

        }

        if(optionType == 55 && mainActivity.bg_layout != null)
        {
            // Hue is handled outside the bg_layout block but with the same null check inside its
            // condition. The slider runs from -180 to 180 and starts at the current hue, and Reset
            // moves it to 0.
            final int oldHue = mainActivity.bg_layout.getHue();
            final slider_ui sldui = new slider_ui(v.getContext(), -180, 180, oldHue);
            final option_label  label = new option_label(v.getContext(),mainActivity.getString(R.string.effect_hue), true, oldHue,3);


            sldui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    mainActivity.bg_layout.setHue(value);
                    label.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            ln_controlsLayout.addView(label);
            ln_controlsLayout.addView(sldui);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    mainActivity.bg_layout.setHue(oldHue);
                }
            };
            resetAbility.setVisibility(View.VISIBLE);
            resetAbility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sldui.setBarValue(0);
                }
            });
        }


        //vignette controls
        if(optionType == 40)
        {
            // The visibility, colour and alpha at open are kept for cancelAction. enabled decides
            // whether the effect's controls start shown, and the toggle starts in the same state.
            final int oldVisibility = mainActivity.vignetteEffect.getVisibility();
            boolean enabled = mainActivity.vignetteEffect.getVisibility() == View.VISIBLE;
            final int oldVignetteColor = mainActivity.vignetteEffect.getVignetteColor();
            final int oldVignetteAlpha = mainActivity.vignetteEffect.getVignetteColorAlpha();

            // A plain vertical LinearLayout, despite its name. It holds the colour and alpha
            // controls, and it is hidden whenever the effect is off.
            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());
            scrollablelinearlayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            final unifiedColor_selector color_selector = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldVignetteColor, null);
            // Switching the toggle shows or hides both the controls and the vignette view. The
            // colour and alpha are left as they are, so turning the effect back on shows the same
            // look.
            option_toggle option_toggle = new option_toggle(v.getContext(), enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mainActivity.vignetteEffect.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
            color_selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    // Only a solid colour is used here. The selector was built without gradient
                    // support, and the type and gradient arguments are ignored.
                    mainActivity.vignetteEffect.setVignetteColor(color);

                }
            });
            final option_label alphaVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_alpha), true, oldVignetteAlpha, 3);
            // Alpha runs from 30 to 255 and starts at the alpha read at open.
            final slider_ui alphaSlider = new slider_ui(v.getContext(), 30, 255, oldVignetteAlpha);
            alphaSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    alphaVal.setValue(value);
                    mainActivity.vignetteEffect.setVignetteAlpha(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            ln_controlsLayout.addView(option_toggle);
            // The container fills the panel's width and sits 7 dp below the toggle.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = dpToPixels(7);
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            scrollablelinearlayout.addView(color_selector);
            scrollablelinearlayout.addView(alphaVal);
            scrollablelinearlayout.addView(alphaSlider);

            // Puts back all three values read at open, including a visibility the toggle may have
            // changed.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    mainActivity.vignetteEffect.setVignetteAlpha(oldVignetteAlpha);
                    mainActivity.vignetteEffect.setVignetteColor(oldVignetteColor);
                    mainActivity.vignetteEffect.setVisibility(oldVisibility);
                }
            };
        }

        //quote effect
        else if(optionType == 41)
        {
            // The same layout as the vignette, but for noiseEffect. There is an alpha from 30 to
            // 100 and a repeat count from 2 to 15, both starting at the values read at open.
            final int oldVisibility = mainActivity.noiseEffect.getVisibility();
            boolean enabled = mainActivity.noiseEffect.getVisibility() == View.VISIBLE;
            final int oldEffectAlpha = mainActivity.noiseEffect.getEffectAlpha();
            final int oldRepeat = mainActivity.noiseEffect.getNumberToRepeat();

            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());
            scrollablelinearlayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            // Shows or hides both the sub-panel and the noise view. The alpha and repeat values
            // are left untouched.
            option_toggle option_toggle = new option_toggle(v.getContext(), enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mainActivity.noiseEffect.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });

            final option_label alphaVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_alpha), true, oldEffectAlpha, 3);
            // The repeat label is titled with the "enhance" string resource and shows the repeat
            // count.
            final option_label repeatVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_enhance), true, oldRepeat, 3);
            final slider_ui alphaSlider = new slider_ui(v.getContext(), 30, 100, oldEffectAlpha);
            alphaSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    alphaVal.setValue(value);
                    mainActivity.noiseEffect.setEffectAlpha(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            // Only its listener and the panel need this slider; no other code reads it, so it is
            // not declared final.
            slider_ui repeatSlider = new slider_ui(v.getContext(), 2, 15, oldRepeat);
            repeatSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    repeatVal.setValue(value);
                    mainActivity.noiseEffect.setNumberToRepeat(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = dpToPixels(7);
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            scrollablelinearlayout.addView(alphaVal);
            scrollablelinearlayout.addView(alphaSlider);

            scrollablelinearlayout.addView(repeatVal);
            scrollablelinearlayout.addView(repeatSlider);

            // Restores alpha, repeat count and visibility as they were at open.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    mainActivity.noiseEffect.setEffectAlpha(oldEffectAlpha);
                    mainActivity.noiseEffect.setNumberToRepeat(oldRepeat);
                    mainActivity.noiseEffect.setVisibility(oldVisibility);
                }
            };

        }


        else if(optionType == 42)
        {

            // The same layout as the noise effect, but for stripesEffect. Alpha runs from 5 to 255
            // and the repeat count from 2 to 15.
            final int oldVisibility = mainActivity.stripesEffect.getVisibility();
            boolean enabled = mainActivity.stripesEffect.getVisibility() == View.VISIBLE;
            final int oldEffectAlpha = mainActivity.stripesEffect.getEffectAlpha();
            final int oldRepeat = mainActivity.stripesEffect.getNumberToRepeat();

            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());
            scrollablelinearlayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            // Shows or hides both the sub-panel and the stripes view.
            option_toggle option_toggle = new option_toggle(v.getContext(), enabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    mainActivity.stripesEffect.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
            final option_label alphaVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_alpha), true, oldEffectAlpha, 3);
            final option_label repeatVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_repeat), true, oldRepeat, 3);
            final slider_ui alphaSlider = new slider_ui(v.getContext(), 5, 255, oldEffectAlpha);
            alphaSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    alphaVal.setValue(value);
                    mainActivity.stripesEffect.setEffectAlpha(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            slider_ui repeatSlider = new slider_ui(v.getContext(), 2, 15, oldRepeat);
            repeatSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    repeatVal.setValue(value);
                    mainActivity.stripesEffect.setNumberToRepeat(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.topMargin = dpToPixels(7);
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            scrollablelinearlayout.addView(alphaVal);
            scrollablelinearlayout.addView(alphaSlider);

            scrollablelinearlayout.addView(repeatVal);
            scrollablelinearlayout.addView(repeatSlider);

            // Restores alpha, repeat count and visibility from open.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    mainActivity.stripesEffect.setEffectAlpha(oldEffectAlpha);
                    mainActivity.stripesEffect.setNumberToRepeat(oldRepeat);
                    mainActivity.stripesEffect.setVisibility(oldVisibility);
                }
            };
        }

        // Needs both a perspective tool and a selected shape. Inside, each listener calls
        // getSelectedShape again, so it acts on whichever shape is current when it fires.
        if (mainActivity.perspectiveTool != null && getSelectedShape() != null) {
            //perspective deformation
            if (optionType == 51) {

                // Each point is copied into a new PointF at open, so the values used by cancel are
                // separate objects from the shape's perspective points.
                final PointF ptcl_init_pos1 = new PointF(getSelectedShape().perspectivePoint1.x, getSelectedShape().perspectivePoint1.y);
                final PointF ptcl_init_pos2 = new PointF(getSelectedShape().perspectivePoint2.x, getSelectedShape().perspectivePoint2.y);
                final PointF ptcl_init_pos3 = new PointF(getSelectedShape().perspectivePoint3.x, getSelectedShape().perspectivePoint3.y);
                final PointF ptcl_init_pos4 = new PointF(getSelectedShape().perspectivePoint4.x, getSelectedShape().perspectivePoint4.y);
                final boolean oldPerspectiveEnabled = getSelectedShape().isPerspectiveEnabled();


                // The tool is given the shape and made visible. Its drag callback then writes all
                // four handle positions back to the shape on every move.
                mainActivity.perspectiveTool.setShapeReference(getSelectedShape());
                mainActivity.perspectiveTool.setVisibility(View.VISIBLE);
                mainActivity.perspectiveTool.setPerspectiveToolInterface(new PerspectiveTool.PerspectiveToolInterface() {
                    @Override
                    public void handlesDragged(PointF newP1, PointF newP2, PointF newP3, PointF newP4) {
                        getSelectedShape().setPerspectivePoints(newP1, newP2, newP3, newP4);
                    }
                });
                // The handles start at the shape's current points within its bounding rectangle. A
                // 200 by 100 shape at (50, 40) gives the rectangle from (50, 40) to (250, 140).
                mainActivity.perspectiveTool.setHandles(getSelectedShape().perspectivePoint1, getSelectedShape().perspectivePoint2, getSelectedShape().perspectivePoint3, getSelectedShape().perspectivePoint4, new RectF(getSelectedShape().getX(), getSelectedShape().getY(), getSelectedShape().getX() + getSelectedShape().getShapeWidth(), getSelectedShape().getY() + getSelectedShape().getShapeHeight()));



                // The toggle starts at the shape's enabled state from open and only switches that
                // flag. The points stay as they are.
                option_toggle option_toggle = new option_toggle(v.getContext(), oldPerspectiveEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        getSelectedShape().setPerspectiveEnabled(isChecked);
                    }
                });

                final ImageButton reset = new ImageButton(v.getContext());
                reset.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                reset.setColorFilter(appDefault.blueHighlightColor);
                reset.setImageDrawable(getResources().getDrawable(R.drawable.controls_clear));
                // restorePerspectivePoints resets the shape first. The handles are then moved to
                // the shape's new points with the four-argument setHandles, so the tool and the
                // shape agree.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSelectedShape().restorePerspectivePoints();
                        mainActivity.perspectiveTool.setHandles(getSelectedShape().perspectivePoint1, getSelectedShape().perspectivePoint2, getSelectedShape().perspectivePoint3, getSelectedShape().perspectivePoint4);
                    }
                });


                // The reset button is 50 dp square and centred horizontally under the toggle.
                final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));
                param.gravity = Gravity.CENTER_HORIZONTAL;
                ln_controlsLayout.addView(option_toggle);
                ln_controlsLayout.addView(reset, param);

                // Restores the enabled flag and the four points copied at open. The tool's own
                // handles and visibility are not changed here.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setPerspectiveEnabled(oldPerspectiveEnabled);
                        getSelectedShape().setPerspectivePoints(ptcl_init_pos1, ptcl_init_pos2, ptcl_init_pos3, ptcl_init_pos4);
                    }
                };

            }



        }
        //shape choice
        if (mainActivity.shapesCreatorTool != null && optionType == 60) {
            mainActivity.shapesCreatorTool.setVisibility(View.VISIBLE);
            mainActivity.shapesCreatorTool.setShape(0, true);

            ShapeChoiceId sc = new ShapeChoiceId(v.getContext(), 0, new ShapeChoiceId.shapeChangeEvent() {
                @Override
                public void onShapeChanged(int type) {
                    // The chosen shape goes to the tool with false as the second argument, unlike
                    // the true used at open.
                    mainActivity.shapesCreatorTool.setShape(type, false);
                    // The invalidate is posted, so the redraw runs on a later pass of the main
                    // thread, after setShape has returned.
                    mainActivity.shapesCreatorTool.post(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.shapesCreatorTool.invalidate();
                        }
                    });
                }
            });

            //fill part
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPixels(70), dpToPixels(55));
            param.gravity = Gravity.CENTER;

            final option_label fill_opacity_label = new option_label(v.getContext(), mainActivity.getString(R.string.controls_opacity), true, 100, 2);
            // Fill opacity runs from 0 to 100 and starts at 100, matching its label.
            slider_ui fill_opacity_slider = new slider_ui(v.getContext(), 0, 100, 100);
            fill_opacity_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    fill_opacity_label.setValue(value);
                    mainActivity.shapesCreatorTool.setOpacity(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            // The fill selector starts white and also offers gradients, with an empty GradientFill
            // to begin with. Its listener sends either a solid colour or a gradient, depending on
            // the type it reports, and then refreshes the background.
            unifiedColor_selector fill_color_selector = new unifiedColor_selector(v.getContext(), true, unifiedColor_selector.TYPE_COLOR, Color.WHITE, new GradientMaker.GradientFill());
            fill_color_selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    // A type that is neither colour nor gradient sets nothing on the tool, but
                    // updateBackground still runs.
                    if (type == unifiedColor_selector.TYPE_COLOR)
                        mainActivity.shapesCreatorTool.setFillColor(color);
                    else if (type == unifiedColor_selector.TYPE_GRADIENT)
                        mainActivity.shapesCreatorTool.setFillGradient(gradientFill);

                    mainActivity.updateBackground();
                }
            });


            final option_label stroke_width_label = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_stroke_width), true, 0, 3);
            // Stroke width runs from 0 to 20 dp in pixels and starts at 0, so a new shape has no
            // stroke until the slider moves.
            slider_ui stroke_width_slider = new slider_ui(v.getContext(), 0, dpToPixels(20), 0);
            stroke_width_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    stroke_width_label.setValue(value);
                    mainActivity.shapesCreatorTool.setStroke_width(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            final option_label stroke_opacity_label = new option_label(v.getContext(), mainActivity.getString(R.string.controls_opacity), true, 100, 2);
            // Stroke opacity runs from 0 to 100 and starts at 100.
            final slider_ui stroke_opacity_slider = new slider_ui(v.getContext(), 0, 100, 100);
            stroke_opacity_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    stroke_opacity_label.setValue(value);
                    mainActivity.shapesCreatorTool.setStroke_alpha(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            // Built like the fill selector: white, with gradients allowed. Its listener sends the
            // stroke colour or stroke gradient by type and then refreshes the background.
            unifiedColor_selector stroke_color_selector = new unifiedColor_selector(v.getContext(), true, unifiedColor_selector.TYPE_COLOR, Color.WHITE, new GradientMaker.GradientFill());
            stroke_color_selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    if (type == unifiedColor_selector.TYPE_COLOR)
                        mainActivity.shapesCreatorTool.setStroke_colorFill(color);
                    else if (type == unifiedColor_selector.TYPE_GRADIENT)
                        mainActivity.shapesCreatorTool.setStroke_gradientFill(gradientFill);

                    mainActivity.updateBackground();
                }
            });

            //stroke blur control
            final option_label stroke_blur_label = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_blur_radius), true, 0, 3);
            // Stroke blur runs from 0 to 25 and starts at 0.
            slider_ui stroke_blur = new slider_ui(v.getContext(), 0, 25, 0);
            stroke_blur.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    stroke_blur_label.setValue(value);
                    mainActivity.shapesCreatorTool.setStroke_blur(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            // The order of the addView calls below is the order on screen: the shape chooser, then
            // the fill section, then the stroke section, each headed by a section_title.
            ln_controlsLayout.addView(sc, param);

            ln_controlsLayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.fill_fill)));
            ln_controlsLayout.addView(fill_opacity_label);
            ln_controlsLayout.addView(fill_opacity_slider);
            ln_controlsLayout.addView(new option_label(v.getContext(), mainActivity.getString(R.string.fill_color), false, 0, 3));
            ln_controlsLayout.addView(fill_color_selector);

            ln_controlsLayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.fill_stroke)));
            ln_controlsLayout.addView(stroke_width_label);
            ln_controlsLayout.addView(stroke_width_slider);
            ln_controlsLayout.addView(stroke_opacity_label);
            ln_controlsLayout.addView(stroke_opacity_slider);
            ln_controlsLayout.addView(new option_label(v.getContext(), mainActivity.getString(R.string.stroke_fill_color), false, 0, 3));
            ln_controlsLayout.addView(stroke_color_selector);
            ln_controlsLayout.addView(stroke_blur_label);
            ln_controlsLayout.addView(stroke_blur);

            // On Done, only a valid bounding box is rendered. Otherwise a toast appears and
            // nothing is added. The rendered bitmap is saved to a cache file with a generated
            // name, and the file is added to the canvas as a drawing shape at the box's left and
            // top, with its width and height.
            positiveAction = new Runnable() {
                @Override
                public void run() {
                    Rect shapeRect = mainActivity.shapesCreatorTool.getBoundingBox();
                    if (commonFuncs.isValidRect(shapeRect)) {
                        //create bitmap of full size and cut shape there
                        Bitmap sticker = ShapesCreatorRenderer.getBitmapFromShape(mainActivity.shapesCreatorTool, 2, shapeRect);

                        File shapeFile = commonFuncs.getCacheFile(commonFuncs.generateName("drawingShape"));
                        commonFuncs.saveFile(sticker, shapeFile, 1);

                        //add shape
                        getTextContainer().addNewShape(ShapeComponent.SHAPE_TYPE_DRAWING, new ImageSource(shapeFile.getPath()), false, shapeRect.left, shapeRect.top, shapeRect.width(), shapeRect.height());
                    } else
                        Toast.makeText(v.getContext(), mainActivity.getString(R.string.error_save_image), Toast.LENGTH_SHORT).show();
                }
            };

        }

        //drawing panel
        if (mainActivity.drawingPanel != null && optionType == 30) {

            mainActivity.drawingPanel.setVisibility(View.VISIBLE);

            mainActivity.drawingPanel.restoreOptions();
            mainActivity.drawingPanel.setCurrColor(Color.BLACK);
            mainActivity.drawingPanel.setCurrStrokeWidth(dpToPixels(5));
            mainActivity.drawingPanel.setCurrBlur(0);
            mainActivity.drawingPanel.setCurrFill(false);
            mainActivity.drawingPanel.setCurrNeon(false);
            mainActivity.drawingPanel.setCurrDashed(false);


            // The first row holds undo, clear and erase. It is centred horizontally and is 50 dp
            // tall across the full width.
            LinearLayout ln_firstRow = new LinearLayout(v.getContext());
            ln_firstRow.setOrientation(LinearLayout.HORIZONTAL);
            ln_firstRow.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams param_outer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(50));

            ImageButton undo = new ImageButton(v.getContext());
            ImageButton clear = new ImageButton(v.getContext());
            ImageButton erase = new ImageButton(v.getContext());

            undo.setBackgroundDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.round_button_style));
            clear.setBackgroundDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.round_button_style));
            erase.setBackgroundDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.round_button_style));

            undo.setColorFilter(appDefault.blueHighlightColor);
            clear.setColorFilter(appDefault.blueHighlightColor);
            erase.setColorFilter(appDefault.blueHighlightColor);


            undo.setImageDrawable(getResources().getDrawable(R.drawable.controls_undo));
            clear.setImageDrawable(getResources().getDrawable(R.drawable.controls_clear));
            erase.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.draw_erase));

            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo and clear act only on the drawing panel's strokes. They do not touch
                    // the app's history.
                    mainActivity.drawingPanel.undo();
                }
            });
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.drawingPanel.clearMe();
                }
            });


            // Declared before the erase listener because that listener hides and shows it.
            final unifiedColor_selector penColorSelector = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, Color.BLACK, null);
            erase.setOnClickListener(new View.OnClickListener() {

                // The erase listener keeps its own on or off flag, starting off and flipped on
                // each tap. It is the only record of the erase state; the panel's pen type is set
                // from it.
                boolean enabled = false;

                @Override
                public void onClick(View v) {
                    // When erasing is on, the button shows as selected, the pen switches to the
                    // eraser and the colour selector is hidden. Turning it off restores the
                    // default pen and shows the selector again.
                    v.setSelected(enabled = !enabled);
                    mainActivity.drawingPanel.setCurrPenType(enabled ? DrawingPanel.PenType.eraser : DrawingPanel.PenType.default_pen);
                    penColorSelector.setVisibility(enabled ? View.GONE : View.VISIBLE);
                }
            });


            lp.rightMargin = dpToPixels(5);
            lp.leftMargin = dpToPixels(5);
            param_outer.gravity = Gravity.CENTER;

            ln_firstRow.addView(undo, lp);
            ln_firstRow.addView(clear, lp);
            ln_firstRow.addView(erase, lp);
            ln_controlsLayout.addView(ln_firstRow, param_outer);


            // Colour changes go straight to the panel's current colour. The type and gradient
            // arguments are ignored, and the selector was built without gradient support.
            penColorSelector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    mainActivity.drawingPanel.setCurrColor(color);
                }
            });

            //advanced part
            option_label penSizeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_pen_size), true, dpToPixels(5), 3);
            // Smoothness is not reset at open. Its label and slider both start from the panel's
            // current value, unlike the pen options above.
            option_label strokeSmoothness = new option_label(v.getContext(), getString(R.string.smoothness), true, mainActivity.drawingPanel.getSmoothness(), 2);
            // Pen size runs from 1 to 40 dp in pixels. It starts at the stroke width set a moment
            // earlier, so 5 dp, or 15 pixels at a density of 3.
            slider_ui penSizeSlider = new slider_ui(v.getContext(), 1, dpToPixels(40), mainActivity.drawingPanel.getCurrStrokeWidth());
            slider_ui smoothnessSlider = new slider_ui(v.getContext(), 0, 100, mainActivity.drawingPanel.getSmoothness());

            smoothnessSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    mainActivity.drawingPanel.setSmoothness(value);
                    strokeSmoothness.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            //blur control
            final option_label blurRadius = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_blur_radius), true, 0, 3);
            // Blur runs from 0 to 25 and starts at 0, matching the setCurrBlur(0) call made at
            // open.
            slider_ui blur = new slider_ui(v.getContext(), 0, 25, 0);
            // Both toggles are made without a listener and given one afterwards. The fill toggle's
            // listener refers to the dashed toggle and the dashed toggle's listener refers to the
            // fill toggle, so both must exist before either listener is written.
            final option_toggle dashed = new option_toggle(v.getContext(), false, null);
            final option_toggle fill = new option_toggle(v.getContext(), false, null);
            fill.setOnCheckedChange(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Fill and dashed exclude each other. Turning one on while the other is on
                    // turns the other off before the panel is updated.
                    if (dashed.getState() && isChecked)
                        dashed.toggle(false);

                    mainActivity.drawingPanel.setCurrFill(isChecked);
                }
            });
            dashed.setOnCheckedChange(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (fill.getState() && isChecked) {
                        fill.toggle(false);
                    }

                    mainActivity.drawingPanel.setCurrDashed(isChecked);
                }
            });
            // The neon toggle is independent of fill and dashed. It only switches the panel's neon
            // option.
            option_toggle neon = new option_toggle(v.getContext(), false, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mainActivity.drawingPanel.setCurrNeon(isChecked);
                }
            });
            fill.setToggleLabel(mainActivity.getString(R.string.drawing_fill));
            dashed.setToggleLabel(mainActivity.getString(R.string.drawing_dashed));
            neon.setToggleLabel(mainActivity.getString(R.string.drawing_neon));

            penSizeSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    mainActivity.drawingPanel.setCurrStrokeWidth(value);
                    penSizeLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            blur.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    mainActivity.drawingPanel.setCurrBlur(value);
                    blurRadius.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            // The colour selector comes first, then the three style toggles, then the size,
            // smoothness and blur labels, each followed by its slider.
            ln_controlsLayout.addView(penColorSelector);
            ln_controlsLayout.addView(fill);
            ln_controlsLayout.addView(dashed);
            ln_controlsLayout.addView(neon);

            ln_controlsLayout.addView(penSizeLabel);
            ln_controlsLayout.addView(penSizeSlider);
            ln_controlsLayout.addView(strokeSmoothness);
            ln_controlsLayout.addView(smoothnessSlider);
            ln_controlsLayout.addView(blurRadius);
            ln_controlsLayout.addView(blur);

            // On Done, an empty panel stops with a toast before any rendering. A drawing whose
            // render holds no visible pixels is caught by the crop check that follows.
            positiveAction = new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.drawingPanel.drawingsEmpty()) {
                        Toast.makeText(v.getContext(), mainActivity.getString(R.string.error_no_draw), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //auto crop bitmap
                    Bitmap drawing = DrawingPanelRenderer.getBitmapFromDrawing(mainActivity.drawingPanel, 2);
                    Rect bounds = DrawingPanelRenderer.getAutoCropBound(drawing);
                    // Any edge equal to -1 is treated as nothing drawn. A toast is shown and
                    // nothing is saved.
                    if(bounds.right == -1 || bounds.left == - 1 || bounds.top == - 1 || bounds.bottom == -1)
                    {
                        Toast.makeText(v.getContext(), mainActivity.getString(R.string.error_no_draw), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    drawing = DrawingPanelRenderer.autoCropBitmap(drawing, bounds);

                    // All four values are halved, the same factor 2 given to getBitmapFromDrawing.
                    // The division is on integers before the float conversion, so a left edge of
                    // 101 gives x = 50.0, not 50.5.
                    float x = bounds.left / 2;
                    float y = bounds.top / 2;
                    float width = bounds.width() / 2;
                    float height = bounds.height() / 2;

                    //save to cache
                    File drawingFile = commonFuncs.getCacheFile(commonFuncs.generateName("drawing"));
                    commonFuncs.saveFile(drawing, drawingFile, 1);


                    //add a single sticker of type sticker drawing
                    getTextContainer().addNewShape(ShapeComponent.SHAPE_TYPE_DRAWING, new ImageSource(drawingFile.getPath()), false, x, y, width, height);
                }
            };

        }



        //shape controls
        if(getSelectedShape() != null) {
            //sticker re-edit
            if ((optionType == 21 || optionType == 22) && getSelectedShape().getShapeType() == ShapeComponent.SHAPE_TYPE_STICKER) {
                // The image at open. cancelAction on 22 puts it back if a different sticker was
                // picked.
                final ImageSource imageSource = getSelectedShape().getImageSource();

                RecyclerView recycler = new RecyclerView(v.getContext());
                // A five-column grid. StickerAdapter sizes each cell to a fifth of the screen
                // width.
                recycler.setLayoutManager(new GridLayoutManager(v.getContext(), 5));

                LinearLayout ln_restStickerType = new LinearLayout(v.getContext());

                // The segmented type picker is inflated into its own LinearLayout, so it can be
                // added to the panel with MATCH_PARENT width.
                View rest = View.inflate(v.getContext(), R.layout.sticker_type, ln_restStickerType);
                SegmentedGroup sg = rest.findViewById(R.id.segmented_types);
                sg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                sg.setTintColor(mainActivity.getResources().getColor(R.color.colorPrimaryDark), Color.WHITE);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.gravity = Gravity.CENTER_HORIZONTAL;

                // Switching between stickers, emojis and shapes starts a new job. That job
                // replaces the lists and marks any earlier job stale.
                sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        int DoJobFortype;
                        // Any checked id other than the sticker and emoji buttons is treated as
                        // shapes.
                        if (checkedId == R.id.sticker_rButton)
                            DoJobFortype = STICKER_TYPE_STICKER;
                        else if (checkedId == R.id.emoji_rButton)
                            DoJobFortype = STICKER_TYPE_EMOJI;
                        else
                            DoJobFortype = STICKER_TYPE_SHAPE;

                        DoStickersJob(recycler, optionType, DoJobFortype);
                    }
                });
                // The grid starts with the stickers folder.
                DoStickersJob(recycler, optionType, STICKER_TYPE_STICKER);


                ln_controlsLayout.addView(ln_restStickerType, param);
                ln_controlsLayout.addView(recycler);

                // For 21, Cancel removes the current object. For 22, it gives the shape back the
                // image source read at open, through editCurrShape with a false flag and a size of
                // 0 by 0.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        if (optionType == 21)
                            getTextContainer().removeCurrentObject();
                        else if (optionType == 22)
                            getTextContainer().editCurrShape(ShapeComponent.SHAPE_TYPE_STICKER, imageSource, false, 0, 0);
                    }
                };
                // On 21, Done removes the shape only if it is still an empty sticker. Picking a
                // sticker in the grid runs this same action before closing, so a sticker that has
                // been filled is kept.
                positiveAction = new Runnable() {
                    @Override
                    public void run() {
                        if (optionType == 21 && getSelectedShape().isEmptySticker())
                            getTextContainer().removeCurrentObject();
                    }
                };
            }

            //for a shape only, dimension change
            else if (optionType == 38) {
                // The sliders show each dimension as a percentage of the container, never below 1.
                // A width of 250 in a 1000-wide container gives 25, and a width of 3 gives 1, not
                // 0.
                final double oldShapeWidth = getSelectedShape().width_d;
                final double oldShapeHeight = getSelectedShape().height_d;

                final int val_width = Math.max(1, (int) (100.0d * (oldShapeWidth / (float) MainActivity.helperClass.getContainerWidth())));
                final int val_height = Math.max(1, (int) (100.0d * (oldShapeHeight / (float) MainActivity.helperClass.getContainerHeight())));


                // A label with no value, used as the title above the link toggle.
                final option_label maintain_ratio = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_maintain_ratio), false, 0, 3);
                final option_label width = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_width), true, val_width, 2);
                final option_label height = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_height), true, val_height, 2);
                // Its listener does nothing. The two sliders read getState each time they move, so
                // turning the link on or off only changes later moves.
                final option_toggle link_width_height = new option_toggle(v.getContext(), true, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    }
                });
                final slider_ui slider_width = new slider_ui(v.getContext(), 1, 100, val_width);
                final slider_ui slider_height = new slider_ui(v.getContext(), 1, 100, val_height);

                ln_controlsLayout.addView(maintain_ratio);
                ln_controlsLayout.addView(link_width_height);
                ln_controlsLayout.addView(width);
                ln_controlsLayout.addView(slider_width);
                ln_controlsLayout.addView(height);
                ln_controlsLayout.addView(slider_height);

                slider_width.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Only moves made by the user resize the shape. The other slider is
                        // updated with setBarValue, and a callback for that update that reports
                        // fromUser as false does nothing here.
                        if (fromUser) {
                            final double old_width = getSelectedShape().width_d;
                            final double old_height = getSelectedShape().height_d;

                            //convert slider value to width
                            final double newWidth = value / 100.0f * MainActivity.helperClass.getContainerWidth();
                            final double newHeight = newWidth / old_width * old_height;

                            // Unlinked, the height stays as it was and only the width changes.
                            getSelectedShape().setDims(newWidth, link_width_height.getState() ? newHeight : old_height);

                            width.setValue(Math.max(1, (int) (100.0d * (newWidth / (float) MainActivity.helperClass.getContainerWidth()))));
                            if (link_width_height.getState()) {
                                int val = Math.max(1, (int) (100.0d * (newHeight / (float) MainActivity.helperClass.getContainerHeight())));
                                slider_height.setBarValue(val);
                                height.setValue(val);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                slider_height.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                        if (fromUser) {

                            final double old_width = getSelectedShape().width_d;
                            // The mirror of the width handler. The height comes from the slider,
                            // and a linked width keeps the ratio. Raising the height of a 250 by
                            // 100 shape to 150 gives a width of 375.
                            final double newHeight = value / 100.0f * MainActivity.helperClass.getContainerHeight();
                            final double old_height = getSelectedShape().height_d;
                            final double newWidth = newHeight / old_height * old_width;

                            getSelectedShape().setDims(link_width_height.getState() ? newWidth : old_width, newHeight);
                            height.setValue(Math.max(1, (int) (100.0d * (newHeight / (float) MainActivity.helperClass.getContainerHeight()))));
                            if (link_width_height.getState()) {
                                int val = Math.max(1, (int) (100.0d * (newWidth / (float) MainActivity.helperClass.getContainerWidth())));
                                slider_width.setBarValue(val);
                                width.setValue(val);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                // Puts back both the width and the height read at open as doubles, so any
                // truncation in the percentage display does not affect the restore.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setDims(oldShapeWidth, oldShapeHeight);
                    }
                };

            }

            //movement
            else if (optionType == 36) {
                // The position at open, which cancelAction restores. Each button moves the shape
                // by the step slider's value in pixels.
                final float oldX = getSelectedShape().getX();
                final float oldY = getSelectedShape().getY();

                final scrollableLinearLayout ln1 = new scrollableLinearLayout(v.getContext());


                final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));

                ImageButton ib_left = new ImageButton(v.getContext());
                ImageButton ib_right = new ImageButton(v.getContext());
                ImageButton ib_top = new ImageButton(v.getContext());
                ImageButton ib_bottom = new ImageButton(v.getContext());


                ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


                ib_left.setColorFilter(appDefault.blueHighlightColor);
                ib_right.setColorFilter(appDefault.blueHighlightColor);
                ib_top.setColorFilter(appDefault.blueHighlightColor);
                ib_bottom.setColorFilter(appDefault.blueHighlightColor);

                ib_left.setImageDrawable(getResources().getDrawable(R.drawable.controls_left));
                ib_right.setImageDrawable(getResources().getDrawable(R.drawable.controls_right));
                ib_top.setImageDrawable(getResources().getDrawable(R.drawable.controls_top));
                ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.controls_bottom));


                final option_label moveByLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_move_by), true, dpToPixels(3), 5);

                final slider_ui moveByVal = new slider_ui(v.getContext(), 1, dpToPixels(10), dpToPixels(3));
                moveByVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        moveByLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                ib_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the current position on every tap, so repeated taps add up. Three
                        // taps left with a step of 9 move the shape 27 pixels.
                        getSelectedShape().setX(getSelectedShape().getX() - moveByVal.getBarValue());
                    }
                });
                ib_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setX(getSelectedShape().getX() + moveByVal.getBarValue());
                    }
                });
                ib_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setY(getSelectedShape().getY() - moveByVal.getBarValue());
                    }
                });
                ib_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setY(getSelectedShape().getY() + moveByVal.getBarValue());
                    }
                });


                // Each button is 50 dp with 5 dp side margins. The row fills the width, is centred
                // and sits 7 dp below the slider.
                param_buttons.rightMargin = dpToPixels(5);
                param_buttons.leftMargin = dpToPixels(5);
                lparam.gravity = Gravity.CENTER;
                lparam.topMargin = dpToPixels(7);

                ln1.add(ib_left, param_buttons);
                ln1.add(ib_right, param_buttons);
                ln1.add(ib_top, param_buttons);
                ln1.add(ib_bottom, param_buttons);

                ln_controlsLayout.addView(moveByLabel);
                ln_controlsLayout.addView(moveByVal);
                ln_controlsLayout.addView(ln1, lparam);


                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setX(oldX);
                        getSelectedShape().setY(oldY);
                    }
                };
            } else if (optionType == 37) {
                // Aligns the shape to the container. Left and top set 0. The centre buttons set
                // half the container minus half the shape. Right and bottom set the container size
                // minus the shape size. A 300-wide shape in a 1000-wide container gets x = 350 for
                // centre and 700 for right.
                final float oldX = getSelectedShape().getX();
                final float oldY = getSelectedShape().getY();

                final scrollableLinearLayout ln1 = new scrollableLinearLayout(v.getContext());
                final scrollableLinearLayout ln2 = new scrollableLinearLayout(v.getContext());

                final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));

                ImageButton ib_left = new ImageButton(v.getContext());
                ImageButton ib_right = new ImageButton(v.getContext());
                ImageButton ib_top = new ImageButton(v.getContext());
                ImageButton ib_bottom = new ImageButton(v.getContext());
                ImageButton ib_hcenter = new ImageButton(v.getContext());
                ImageButton ib_vcenter = new ImageButton(v.getContext());


                ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_hcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                ib_vcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


                ib_left.setColorFilter(appDefault.blueHighlightColor);
                ib_right.setColorFilter(appDefault.blueHighlightColor);
                ib_top.setColorFilter(appDefault.blueHighlightColor);
                ib_bottom.setColorFilter(appDefault.blueHighlightColor);
                ib_hcenter.setColorFilter(appDefault.blueHighlightColor);
                ib_vcenter.setColorFilter(appDefault.blueHighlightColor);

                ib_left.setImageDrawable(getResources().getDrawable(R.drawable.align_left_controls));
                ib_right.setImageDrawable(getResources().getDrawable(R.drawable.align_right_controls));
                ib_top.setImageDrawable(getResources().getDrawable(R.drawable.align_top_controls));
                ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.align_bottom_controls));
                ib_hcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_horizontal_center));
                ib_vcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_vertical_center));

                ib_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setX(0.0f);
                    }
                });
                ib_hcenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // width_d is a double, so the sum is cast back to float for setX. Odd
                        // sizes can give half-pixel positions.
                        getSelectedShape().setX((float) (MainActivity.helperClass.getContainerWidth() / 2.0f - getSelectedShape().width_d / 2.0));
                    }
                });
                ib_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setX((float) (MainActivity.helperClass.getContainerWidth() - getSelectedShape().width_d));
                    }
                });
                ib_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setY(0.0f);
                    }
                });
                ib_vcenter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setY((float) (MainActivity.helperClass.getContainerHeight() / 2.0f - getSelectedShape().height_d / 2.0));
                    }
                });
                ib_bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        getSelectedShape().setY((float) (MainActivity.helperClass.getContainerHeight() - getSelectedShape().height_d));
                    }
                });


                param_buttons.rightMargin = dpToPixels(5);
                param_buttons.leftMargin = dpToPixels(5);
                lparam.gravity = Gravity.CENTER;
                lparam.topMargin = dpToPixels(7);

                ln1.add(ib_left, param_buttons);
                ln1.add(ib_hcenter, param_buttons);
                ln1.add(ib_right, param_buttons);

                ln2.add(ib_top, param_buttons);
                ln2.add(ib_vcenter, param_buttons);
                ln2.add(ib_bottom, param_buttons);

                ln_controlsLayout.addView(ln1, lparam);
                ln_controlsLayout.addView(ln2, lparam);


                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setX(oldX);
                        getSelectedShape().setY(oldY);
                    }
                };
            }
            //emboss

            else if (optionType == 61) {
                // The six emboss values at open, kept for cancelAction. Every control calls
                // setEmboss with all six: its own new value plus the other five read back from the
                // shape, so a change from one control does not undo another.
                final Boolean oldEmbossEnabled = getSelectedShape().isEmbossEnabled();
                final int oldLightAngle = getSelectedShape().getEmbossLightAngle();
                final int oldIntensity = getSelectedShape().getEmbossIntensity();
                final int oldAmbient = getSelectedShape().getEmbossAmbient();
                final int oldHardness = getSelectedShape().getEmbossHardness();
                final int oldBevel = getSelectedShape().getEmbossBevel();

                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

                // The controls start shown only if emboss was on at open. The toggle hides and
                // shows them afterwards.
                scrollablelinearlayout.setVisibility(oldEmbossEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

                option_toggle option_toggle = new option_toggle(v.getContext(), oldEmbossEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // Switching the toggle keeps the current angle, intensity, ambient,
                        // hardness and bevel, and changes only the enabled flag.
                        getSelectedShape().setEmboss(isChecked, getSelectedShape().getEmbossLightAngle(), getSelectedShape().getEmbossIntensity(), getSelectedShape().getEmbossAmbient(), getSelectedShape().getEmbossHardness(), getSelectedShape().getEmbossBevel());
                    }
                });
                final option_label angleIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_light_direction), true, oldLightAngle, 1);
                final seekArc_ui seekArc = new seekArc_ui(v.getContext(), oldLightAngle, new SeekArc.OnSeekArcChangeListener() {
                    @Override
                    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), progress, getSelectedShape().getEmbossIntensity(), getSelectedShape().getEmbossAmbient(), getSelectedShape().getEmbossHardness(), getSelectedShape().getEmbossBevel());
                        angleIndicator.setValue(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekArc seekArc) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekArc seekArc) {

                    }
                });
                // When the controls sit inside a ScrollView, that view is passed to the arc
                // through ignoreInterceptTouchFor, so drags on the arc are not taken as scrolls.
                if (ln_controlsLayout.getParent() instanceof ScrollView)
                    seekArc.ignoreInterceptTouchFor(((ScrollView) ln_controlsLayout.getParent()));
                final option_label intensity = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_intensity), true, oldIntensity, 3);
                final slider_ui intensity_slider = new slider_ui(v.getContext(), 0, 100, oldIntensity);
                final option_label ambient = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_ambient_light), true, oldAmbient, 3);
                final slider_ui ambient_slider = new slider_ui(v.getContext(), 0, 100, oldAmbient);
                final option_label hardness = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_specular_hardness), true, oldHardness, 3);
                final slider_ui hardness_slider = new slider_ui(v.getContext(), 0, 100, oldHardness);
                final option_label bevel_size = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_bevel), true, oldBevel, 3);
                // Bevel starts at 1. Intensity, ambient and hardness start at 0, and all four end
                // at 100.
                final slider_ui bevel_slider = new slider_ui(v.getContext(), 1, 100, oldBevel);
                intensity_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), getSelectedShape().getEmbossLightAngle(), value, getSelectedShape().getEmbossAmbient(), getSelectedShape().getEmbossHardness(), getSelectedShape().getEmbossBevel());
                        intensity.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ambient_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), getSelectedShape().getEmbossLightAngle(), getSelectedShape().getEmbossIntensity(), value, getSelectedShape().getEmbossHardness(), getSelectedShape().getEmbossBevel());
                        ambient.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                hardness_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), getSelectedShape().getEmbossLightAngle(), getSelectedShape().getEmbossIntensity(), getSelectedShape().getEmbossAmbient(), value, getSelectedShape().getEmbossBevel());
                        hardness.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                bevel_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), getSelectedShape().getEmbossLightAngle(), getSelectedShape().getEmbossIntensity(), getSelectedShape().getEmbossAmbient(), getSelectedShape().getEmbossHardness(), value);
                        bevel_size.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                scrollablelinearlayout.addView(angleIndicator);
                scrollablelinearlayout.addView(seekArc);
                scrollablelinearlayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.advanced)));
                scrollablelinearlayout.addView(intensity);
                scrollablelinearlayout.addView(intensity_slider);
                scrollablelinearlayout.addView(ambient);
                scrollablelinearlayout.addView(ambient_slider);
                scrollablelinearlayout.addView(hardness);
                scrollablelinearlayout.addView(hardness_slider);
                scrollablelinearlayout.addView(bevel_size);
                scrollablelinearlayout.addView(bevel_slider);

                ln_controlsLayout.addView(option_toggle);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ln_controlsLayout.addView(scrollablelinearlayout, param);

                // Restores all six values in one setEmboss call, including the enabled flag.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setEmboss(oldEmbossEnabled, oldLightAngle, oldIntensity, oldAmbient, oldHardness, oldBevel);
                    }
                };

            }


            //3d effects
            else if (optionType == 63) {
                // The largest oblique depth is 0.6 times the container's diagonal. A 1000 by 750
                // container has a diagonal of 1250, which gives 750.
                final int obliqueDepthMax = (int) (Math.sqrt(Math.pow(MainActivity.helperClass.getContainerHeight(), 2) + Math.pow(MainActivity.helperClass.getContainerWidth(), 2)) * 0.6f);
                // The largest perspective depth is 120 dp, or 360 pixels at a density of 3.
                final int depthMaxPerspective = dpToPixels(120);

                final boolean oldThreeDEnabled = getSelectedShape().isThreeDEnabled();
                final int threeDViewType = getSelectedShape().getThreeDViewType();
                final int oldDepth = getSelectedShape().getThreeDDepth();
                final int oldDepthFillType = getSelectedShape().getThreeDDepthFillType();
                final int oldDepthColorFill = getSelectedShape().getThreeDDepthColorFill();
                final GradientMaker.GradientFill oldDepthGradientFill = getSelectedShape().getThreeDDepthGradientFill();
                final boolean oldDepthColorAutomatic = getSelectedShape().isThreeDDepthColorAutomatic();
                final int oldDepthDarken = getSelectedShape().getThreeDDepthDarken();
                final boolean oldStrokeInclude = getSelectedShape().isThreeDStokeInclude();
                final int oldXRot = getSelectedShape().getTextRotationX();
                final int oldYRot = getSelectedShape().getTextRotationY();

                // The angle is truncated to an int, so 45.7 degrees is saved and restored as 45.
                final int oldZRot = (int) getSelectedShape().angle;
                final int oldObliqueAngle = getSelectedShape().getThreeDObliqueAngle();
                final boolean oldLightingEnabled = getSelectedShape().isThreeDLightingEnabled();

                // The emboss light angle is used as the 3D lighting angle here as well. Every
                // set3dLighting call in this branch passes getEmbossLightAngle.
                final int oldLightAngle = getSelectedShape().getEmbossLightAngle();
                final int oldLightingIntensity = getSelectedShape().getThreeDLightingIntensity();
                final int oldLightingShadow = getSelectedShape().getThreeDLightingShadow();
                final int oldLightingSpecularHardness = getSelectedShape().getThreeDLightingSpecularHardness();

                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

                // The 3D controls start shown only if 3D was on at open. The toggle shows them and
                // switches the 3D effect on or off.
                scrollablelinearlayout.setVisibility(oldThreeDEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

                option_toggle option_toggle = new option_toggle(v.getContext(), oldThreeDEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        getSelectedShape().set3dEnabled(isChecked);
                    }
                });
                LinearLayout type_presets = new LinearLayout(v.getContext());
                type_presets.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(45)));
                View rest = View.inflate(v.getContext(), R.layout.type_preset, type_presets);
                final SegmentedGroup sg = rest.findViewById(R.id.segmented_types);
                sg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                sg.setTintColor(mainActivity.getResources().getColor(R.color.colorPrimaryDark), Color.WHITE);
                sg.setGravity(Gravity.CENTER_HORIZONTAL);

                final RadioButton perspective = sg.findViewById(R.id.perspective_rButton);
                final RadioButton oblique = sg.findViewById(R.id.oblique_rButton);

                // The depth is shown as a percentage of the largest depth for the view type at
                // open. A depth of 150 with an oblique maximum of 750 shows 20. The slider starts
                // at the same value and runs from 1 to 100.
                final option_label typeIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.depth1), true, toPercent(oldDepth, threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective), 3);
                final slider_ui typeSlider = new slider_ui(v.getContext(), 1, 100, toPercent(oldDepth, threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective));
                final option_label depthColor = new option_label(v.getContext(), mainActivity.getString(R.string.depth_color), false, 0, 3);
                // The depth fill starts from the fill type, colour and gradient at open.
                // setIsAutomatic and setShowAutomatic carry the automatic flag into the selector.
                final unifiedColor_selector depth_fill = new unifiedColor_selector(v.getContext(), true, oldDepthFillType, oldDepthColorFill, oldDepthGradientFill);
                depth_fill.setIsAutomatic(oldDepthColorAutomatic);
                depth_fill.setShowAutomatic(true, oldDepthColorAutomatic);
                final option_label darken_label = new option_label(v.getContext(), mainActivity.getString(R.string.darken), true, oldDepthDarken, 2);
                final slider_ui darken_slider = new slider_ui(v.getContext(), 0, 100, oldDepthDarken);
                final option_label extrudeStrokeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.extrude_stroke), false, 0, 3);
                // Switching the toggle keeps depth, darken and quality, and changes only whether
                // the stroke is extruded.
                final option_toggle includeStroke = new option_toggle(v.getContext(), oldStrokeInclude, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        getSelectedShape().set3dDepth(getSelectedShape().getThreeDDepth(), getSelectedShape().getThreeDDepthDarken(), getSelectedShape().getThreeDQuality(), isChecked);
                    }
                });
                final option_label xRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.x_rot), true, oldXRot, 1);
                // The x and y rotation sliders run from -80 to 80. z runs from -180 to 180.
                final slider_ui xRot = new slider_ui(v.getContext(), -80, 80, oldXRot);
                final option_label yRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.y_rot), true, oldYRot, 1);
                final slider_ui yRot = new slider_ui(v.getContext(), -80, 80, oldYRot);
                final option_label zRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.z_rot), true, oldZRot, 1);
                final slider_ui zRot = new slider_ui(v.getContext(), -180, 180, oldZRot);
                final option_label oblique_angle = new option_label(v.getContext(), "oblique angle", true, oldObliqueAngle, 1);
                final seekArc_ui seekArc = new seekArc_ui(v.getContext(), oldObliqueAngle, new SeekArc.OnSeekArcChangeListener() {
                    @Override
                    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                        getSelectedShape().set3dObliqueAngle(progress);
                        oblique_angle.setValue(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekArc seekArc) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekArc seekArc) {

                    }
                });
                if (ln_controlsLayout.getParent() instanceof ScrollView)
                    seekArc.ignoreInterceptTouchFor(((ScrollView) ln_controlsLayout.getParent()));

                // The rotation controls are split by view type: x and y sliders for perspective,
                // an angle arc for oblique. The view-type selection decides which panel is
                // visible.
                final LinearLayout toggleablePanel_nonOblique = new LinearLayout(v.getContext());
                final LinearLayout toggleablePanel_oblique = new LinearLayout(v.getContext());

                toggleablePanel_nonOblique.setOrientation(LinearLayout.VERTICAL);
                toggleablePanel_oblique.setOrientation(LinearLayout.VERTICAL);


                toggleablePanel_nonOblique.addView(xRotationLabel);
                toggleablePanel_nonOblique.addView(xRot);
                toggleablePanel_nonOblique.addView(yRotationLabel);
                toggleablePanel_nonOblique.addView(yRot);

                toggleablePanel_oblique.addView(oblique_angle);
                toggleablePanel_oblique.addView(seekArc);

                LinearLayout toggleablePanel_lighting = new LinearLayout(v.getContext());
                toggleablePanel_lighting.setOrientation(LinearLayout.VERTICAL);

                // Switching lighting passes the current light angle, intensity, shadow and
                // hardness, and shows or hides their controls.
                option_toggle simulate_emboss = new option_toggle(v.getContext(), oldLightingEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        toggleablePanel_lighting.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        getSelectedShape().set3dLighting(isChecked, getSelectedShape().getEmbossLightAngle(), getSelectedShape().getThreeDLightingIntensity(), getSelectedShape().getThreeDLightingShadow(), getSelectedShape().getThreeDLightingSpecularHardness());
                    }
                });
                final option_label angleIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_light_direction), true, oldLightAngle, 1);
                // This arc sets the emboss light angle through setEmboss. The lighting calls read
                // the same angle, so moving it affects both effects.
                final seekArc_ui seekArcEmboss = new seekArc_ui(v.getContext(), oldLightAngle, new SeekArc.OnSeekArcChangeListener() {
                    @Override
                    public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                        getSelectedShape().setEmboss(getSelectedShape().isEmbossEnabled(), progress, getSelectedShape().getEmbossIntensity(), getSelectedShape().getEmbossAmbient(), getSelectedShape().getEmbossHardness(), getSelectedShape().getEmbossBevel());
                        angleIndicator.setValue(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekArc seekArc) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekArc seekArc) {

                    }
                });
                if (ln_controlsLayout.getParent() instanceof ScrollView)
                    seekArcEmboss.ignoreInterceptTouchFor(((ScrollView) ln_controlsLayout.getParent()));
                final option_label intensity_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_intensity), true, oldLightingIntensity, 3);
                final slider_ui simulate_intensity = new slider_ui(v.getContext(), 0, 100, oldLightingIntensity);
                final option_label shadow_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.shadow), true, oldLightingShadow, 3);
                final slider_ui simulate_shadow = new slider_ui(v.getContext(), 0, 100, oldLightingShadow);
                final option_label spec_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_specular_hardness), true, oldLightingSpecularHardness, 3);
                final slider_ui simulate_spec = new slider_ui(v.getContext(), 0, 100, oldLightingSpecularHardness);

                toggleablePanel_lighting.addView(angleIndicator);
                toggleablePanel_lighting.addView(seekArcEmboss);
                toggleablePanel_lighting.addView(intensity_ind_simulate);
                toggleablePanel_lighting.addView(simulate_intensity);
                toggleablePanel_lighting.addView(shadow_ind_simulate);
                toggleablePanel_lighting.addView(simulate_shadow);
                toggleablePanel_lighting.addView(spec_ind_simulate);
                toggleablePanel_lighting.addView(simulate_spec);


                //1: perspective view, 3: oblique view
                if (threeDViewType == ShapeComponent.threeD_TYPE_PERSPECTIVE) {
                    perspective.setChecked(true);
                    toggleablePanel_nonOblique.setVisibility(View.VISIBLE);
                    toggleablePanel_oblique.setVisibility(View.GONE);
                } else if (threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE) {
                    oblique.setChecked(true);
                    toggleablePanel_nonOblique.setVisibility(View.GONE);
                    toggleablePanel_oblique.setVisibility(View.VISIBLE);
                }
                // Changing the view type does not rescale the current depth. The next move of the
                // depth slider converts its percentage with the new type's maximum.
                sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if (checkedId == R.id.oblique_rButton) {
                            getSelectedShape().set3dViewType(ShapeComponent.threeD_TYPE_OBLIQUE);
                            toggleablePanel_nonOblique.setVisibility(View.GONE);
                            toggleablePanel_oblique.setVisibility(View.VISIBLE);
                        } else if (checkedId == R.id.perspective_rButton) {
                            getSelectedShape().set3dViewType(ShapeComponent.threeD_TYPE_PERSPECTIVE);
                            toggleablePanel_nonOblique.setVisibility(View.VISIBLE);
                            toggleablePanel_oblique.setVisibility(View.GONE);
                        }
                    }
                });


                //depth part controls
                DiscreteSeekBar.OnProgressChangeListener depthChangeL = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // The percentage is turned back into a depth for the current view type.
                        // With an oblique maximum of 750, 20 gives 150. In perspective at a
                        // density of 3 the maximum is 360, and 20 gives 72.
                        getSelectedShape().set3dDepth(toNum(value, getSelectedShape().getThreeDViewType() == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective), getSelectedShape().getThreeDDepthDarken(), getSelectedShape().getThreeDQuality(), getSelectedShape().isThreeDStokeInclude());
                        typeIndicator.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                typeSlider.setNotifyValueChange(depthChangeL);

                //3d part
                depth_fill.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                        // The automatic flag is read from the selector at the moment of the
                        // change, along with the type, colour and gradient it reports.
                        getSelectedShape().set3dDepthColor(type, color, gradientFill, depth_fill.isAutomatic());
                    }
                });

                DiscreteSeekBar.OnProgressChangeListener darken_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Only the darken value changes. Depth, quality and stroke extrusion are
                        // read back from the shape.
                        getSelectedShape().set3dDepth(getSelectedShape().getThreeDDepth(), value, getSelectedShape().getThreeDQuality(), getSelectedShape().isThreeDStokeInclude());
                        darken_label.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                darken_slider.setNotifyValueChange(darken_sliderListener);

                //controls for x, y, z rotation

                xRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // x comes from this slider and y is read back from the shape, so moving x
                        // leaves y where it is.
                        getSelectedShape().rotate3d(value, getSelectedShape().getTextRotationY());
                        xRotationLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                yRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().rotate3d(getSelectedShape().getTextRotationX(), value);
                        yRotationLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                zRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // z rotation sets the shape's angle to the slider's value. It is not a
                        // step added to the current angle.
                        getSelectedShape().rotateShape(value);
                        zRotationLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                simulate_intensity.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Each lighting slider passes its own value and reads the enabled flag,
                        // the shared light angle and the other two values from the shape.
                        getSelectedShape().set3dLighting(getSelectedShape().isThreeDLightingEnabled(), getSelectedShape().getEmbossLightAngle(), value, getSelectedShape().getThreeDLightingShadow(), getSelectedShape().getThreeDLightingSpecularHardness());
                        intensity_ind_simulate.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                simulate_shadow.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().set3dLighting(getSelectedShape().isThreeDLightingEnabled(), getSelectedShape().getEmbossLightAngle(), getSelectedShape().getThreeDLightingIntensity(), value, getSelectedShape().getThreeDLightingSpecularHardness());
                        shadow_ind_simulate.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                simulate_spec.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().set3dLighting(getSelectedShape().isThreeDLightingEnabled(), getSelectedShape().getEmbossLightAngle(), getSelectedShape().getThreeDLightingIntensity(), getSelectedShape().getThreeDLightingShadow(), value);
                        spec_ind_simulate.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                final option_label viewtype_label = new option_label(v.getContext(), mainActivity.getString(R.string.view_type), false, 0, 3);
                scrollablelinearlayout.addView(viewtype_label);
                scrollablelinearlayout.addView(type_presets);
                scrollablelinearlayout.addView(typeIndicator);
                scrollablelinearlayout.addView(typeSlider);
                scrollablelinearlayout.addView(depthColor);
                scrollablelinearlayout.addView(depth_fill);
                scrollablelinearlayout.addView(darken_label);
                scrollablelinearlayout.addView(darken_slider);
                // The stroke extrusion toggle is offered only when the shape has a stroke at open.
                if (getSelectedShape().getStrokeEnabled()) {
                    scrollablelinearlayout.addView(extrudeStrokeLabel);
                    scrollablelinearlayout.addView(includeStroke);
                }
                scrollablelinearlayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.rotation_3d)));
                scrollablelinearlayout.addView(toggleablePanel_nonOblique);
                scrollablelinearlayout.addView(toggleablePanel_oblique);
                scrollablelinearlayout.addView(zRotationLabel);
                scrollablelinearlayout.addView(zRot);

                scrollablelinearlayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.simulate_lighting)));
                scrollablelinearlayout.addView(simulate_emboss);
                scrollablelinearlayout.addView(toggleablePanel_lighting);

                ln_controlsLayout.addView(option_toggle);
                ln_controlsLayout.addView(scrollablelinearlayout);

                // Every value from open is restored between freezeFullRedraw and
                // UnFreezeFullRedraw. The z rotation is applied only after the unfreeze. The
                // quality value is read from the shape rather than saved.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().freezeFullRedraw();
                        getSelectedShape().set3dEnabled(oldThreeDEnabled);
                        getSelectedShape().set3dViewType(threeDViewType);
                        getSelectedShape().set3dDepth(oldDepth, oldDepthDarken, getSelectedShape().getThreeDQuality(), oldStrokeInclude);
                        getSelectedShape().set3dDepthColor(oldDepthFillType, oldDepthColorFill, oldDepthGradientFill, oldDepthColorAutomatic);
                        getSelectedShape().set3dLighting(oldLightingEnabled, oldLightAngle, oldLightingIntensity, oldLightingShadow, oldLightingSpecularHardness);
                        getSelectedShape().set3dObliqueAngle(oldObliqueAngle);
                        getSelectedShape().rotate3d(oldXRot, oldYRot);
                        getSelectedShape().UnFreezeFullRedraw();
                        getSelectedShape().rotateShape(oldZRot);

                    }
                };
            }

            else if (optionType == 46) {

                // The x and y rotation at open. Both sliders run from -180 to 180, wider than the
                // ±80 of the 3D panel.
                final int oldRotX = getSelectedShape().getTextRotationX();
                final int oldRotY = getSelectedShape().getTextRotationY();

                final slider_ui xRotation = new slider_ui(v.getContext(), -180, 180, oldRotX);
                final option_label xRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_x_axis), true, oldRotX, 1);
                final slider_ui yRot = new slider_ui(v.getContext(), -180, 180, oldRotY);
                final option_label yRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_y_axis), true, oldRotY, 1);

                xRotation.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Both values are read from the sliders on every change, so rotate3d
                        // always receives the pair shown on screen.
                        getSelectedShape().rotate3d(xRotation.getBarValue(), yRot.getBarValue());
                        xRotationLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                yRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().rotate3d(xRotation.getBarValue(), yRot.getBarValue());
                        yRotationLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });


                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().rotate3d(oldRotX, oldRotY);
                    }
                };
                // Reset moves both sliders to 0. The shape is updated only through whatever the
                // sliders report for that change.
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        xRotation.setBarValue(0);
                        yRot.setBarValue(0);
                    }
                });
                ln_controlsLayout.addView(xRotationLabel);
                ln_controlsLayout.addView(xRotation);
                ln_controlsLayout.addView(yRotationLabel);
                ln_controlsLayout.addView(yRot);
            }

            //shape angle change
            else if (optionType == 25) {
                // The angle at open, truncated to an int, is the slider's start and what
                // cancelAction restores.
                final int oldAngle = (int) getSelectedShape().angle;

                final slider_ui rotVal = new slider_ui(v.getContext(), -180, 180, oldAngle);
                final option_label angVal = new option_label(v.getContext(), mainActivity.getString(R.string.option_angle), true, oldAngle, 1);
                rotVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // rotateShape receives the slider's value read through getBarValue, which
                        // is the same angle the label shows.
                        getSelectedShape().rotateShape(rotVal.getBarValue());

                        angVal.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().rotateShape(oldAngle);
                    }
                };
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rotVal.setBarValue(0);
                    }
                });
                ln_controlsLayout.addView(angVal);
                ln_controlsLayout.addView(rotVal);

            }

            //stroke effect

            else if (optionType == 59) {
                // The stroke on/off state, colour and radius at open. Every control calls
                // setStroke with all three, reading the other two from the toggle, the slider and
                // the colour selector.
                final boolean oldStrokeEnabled = getSelectedShape().getStrokeEnabled();
                final int oldStrokeColor = getSelectedShape().getStrokeColor();
                final int oldStrokeRadius = getSelectedShape().getStrokeRadius();


                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());
                scrollablelinearlayout.setVisibility(oldStrokeEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

                final unifiedColor_selector col_selector = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldStrokeColor, null);
                final option_label col_rad_label = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_stroke_width), true, oldStrokeRadius, 3);
                // Stroke width runs from 1 to 30, so a visible stroke is never zero width.
                final slider_ui stroke_width_slider = new slider_ui(v.getContext(), 1, 30, oldStrokeRadius);
                final option_toggle option_toggle = new option_toggle(v.getContext(), oldStrokeEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // Switching the toggle sends the current slider width and selector colour
                        // along with the new on/off state.
                        getSelectedShape().setStroke(isChecked, stroke_width_slider.getBarValue(), col_selector.getCurrColor());
                    }
                });

                stroke_width_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setStroke(option_toggle.getState(), value, col_selector.getCurrColor());
                        col_rad_label.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });


                col_selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                        getSelectedShape().setStroke(option_toggle.getState(), stroke_width_slider.getBarValue(), color);
                    }
                });

                scrollablelinearlayout.addView(col_selector);
                scrollablelinearlayout.addView(col_rad_label);

                // The toggle is added straight to the panel. The colour, label and slider sit
                // inside the hideable container added after it.
                ln_controlsLayout.addView(option_toggle);
                scrollablelinearlayout.addView(stroke_width_slider);

                LinearLayout.LayoutParams linear_outer_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ln_controlsLayout.addView(scrollablelinearlayout,linear_outer_param);

                // Restores the on/off state, radius and colour from open in one call.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setStroke(oldStrokeEnabled, oldStrokeRadius, oldStrokeColor);
                    }
                };
            }

            //opacity effect
            else if (optionType == 57) {

                // The opacity at open and whether it applies to the shadow. Opacity runs from 0 to
                // 100.
                final int oldOpacity = getSelectedShape().getShapeOpacity();
                final boolean oldShadowInclude = getSelectedShape().isShapeOpacityShadowInclude();

                final option_label opacity_label = new option_label(v.getContext(), mainActivity.getString(R.string.controls_opacity), true, oldOpacity, 2);
                final slider_ui opacvals = new slider_ui(v.getContext(), 0, 100, oldOpacity);
                final option_label shadow_indicator = new option_label(v.getContext(), mainActivity.getString(R.string.option_affect_shadow), false, 0, 3);
                // Only switches whether opacity also applies to the shadow. The opacity value is
                // not sent again.
                final option_toggle shadow_include = new option_toggle(v.getContext(), oldShadowInclude, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        getSelectedShape().setShapeOpacityShadowInclude(isChecked);
                    }
                });
                opacvals.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        opacity_label.setValue(value);
                        getSelectedShape().setShapeOpacity(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                ln_controlsLayout.addView(opacity_label);
                ln_controlsLayout.addView(opacvals);

                ln_controlsLayout.addView(shadow_indicator);
                ln_controlsLayout.addView(shadow_include);

                // Restores both the opacity value and the shadow flag.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setShapeOpacity(oldOpacity);
                        getSelectedShape().setShapeOpacityShadowInclude(oldShadowInclude);
                    }
                };
            }

            //remove color

            else if (optionType == 52) {

                // Two lists are read: the one passed with true is handed back on cancel, and the
                // one passed with false is the list the controls edit entry by entry. The enabled
                // flag and edge blur at open are kept for cancelAction.
                final ArrayList<ShapeComponent.ColorTolerance> oldTolerancesMain = getSelectedShape().getRemoveColorsTolerances(true);
                final ArrayList<ShapeComponent.ColorTolerance> tolerances = getSelectedShape().getRemoveColorsTolerances(false);
                final boolean oldRemoveEnabled = getSelectedShape().isRemoveColorEnabled();
                final int oldRemoveBlur = getSelectedShape().getRemoveColorBlur();


                // Needs the view's context to be an Activity so its inflater can be used.
                // Otherwise the cast throws.
                LayoutInflater inflater = ((Activity) v.getContext()).getLayoutInflater();

                // The colour-picker prompt starts hidden. pickColor shows it, and its OK and
                // cancel buttons hide it again.
                View prompt_layout = inflater.inflate(R.layout.pick_color_prompt, null);
                prompt_layout.setVisibility(View.GONE);
                ImageButton okButton = prompt_layout.findViewById(R.id.buttonColorPickerOk);
                ImageButton cancelButton = prompt_layout.findViewById(R.id.buttonColorPickerCancel);


                okButton.setColorFilter(appDefault.blueHighlightColor);
                cancelButton.setColorFilter(appDefault.blueHighlightColor);

                final LinearLayout outerLinear = new LinearLayout(v.getContext());
                final LinearLayout cont_final_linearLayout = new LinearLayout(v.getContext());


                // The tolerance card starts shown only if colour removal was on at open. The
                // toggle and both prompt buttons show or hide it.
                outerLinear.setVisibility(oldRemoveEnabled ? View.VISIBLE : View.GONE);
                outerLinear.setOrientation(LinearLayout.VERTICAL);
                cont_final_linearLayout.setOrientation(LinearLayout.VERTICAL);

                final option_toggle remove_toggle = new option_toggle(v.getContext(), oldRemoveEnabled,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                outerLinear.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                getSelectedShape().setRemoveColorEnabled(isChecked);
                            }
                        }
                );

                LinearLayout.LayoutParams paramIB = new LinearLayout.LayoutParams(dpToPixels(35), dpToPixels(35));
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));
                paramIB.bottomMargin = dpToPixels(5);
                paramIB.topMargin = dpToPixels(5);
                paramIB.leftMargin = dpToPixels(5);
                paramIB.rightMargin = dpToPixels(5);


                paramIB.gravity = Gravity.CENTER;
                param.bottomMargin = dpToPixels(5);
                param.topMargin = dpToPixels(5);
                param.leftMargin = dpToPixels(5);
                param.rightMargin = dpToPixels(5);


                param.gravity = Gravity.CENTER;

                // Expects at least one tolerance entry; an empty list throws here. The tools start
                // on the first entry's colour.
                final removeColorTools removeColorTools = new removeColorTools(v.getContext(), tolerances.get(0).color);
                final option_label smoothLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_smooth_edge), true, oldRemoveBlur, 3);
                final slider_ui smoothSlider = new slider_ui(v.getContext(), 0, 20, oldRemoveBlur);

                // Leaving the picker with cancel restores the layout and turns the picker off. The
                // colour being edited stays as it was.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        outerLinear.setVisibility(remove_toggle.getState() ? View.VISIBLE : View.GONE);
                        remove_toggle.setVisibility(View.VISIBLE);
                        prompt_layout.setVisibility(View.GONE);
                        smoothSlider.setVisibility(View.VISIBLE);
                        smoothLabel.setVisibility(View.VISIBLE);

                        mainActivity.colorPickerTool.disable();
                    }
                });
                // OK hands the picked colour to the tools, restores the layout and turns the
                // picker off. The card is shown again only if colour removal is still switched on.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeColorTools.setCurrColor(mainActivity.colorPickerTool.getPickedColor());
                        outerLinear.setVisibility(remove_toggle.getState() ? View.VISIBLE : View.GONE);
                        remove_toggle.setVisibility(View.VISIBLE);
                        prompt_layout.setVisibility(View.GONE);
                        smoothSlider.setVisibility(View.VISIBLE);
                        smoothLabel.setVisibility(View.VISIBLE);

                        mainActivity.colorPickerTool.disable();
                    }
                });

                // Tolerances are stored in tens, and the label divides by ten with integer
                // division: 100 shows 10 and 95 shows 9. The slider position comes from
                // uniformScale.removeColorToleranceInverse applied to that same value.
                final option_label tolerance1 = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_tolerance), true, tolerances.get(0).tolerance / 10, 3);
                final slider_ui col_tol_slider = new slider_ui(v.getContext(), 0, 100, uniformScale.removeColorToleranceInverse(tolerances.get(0).tolerance / 10));


                removeColorTools.setListener(new removeColorTools.OnRemoveColorToolsAction() {
                    // Moves the slider to the current entry's stored tolerance, after the same
                    // division by ten and inverse scaling used at open.
                    void updateDisplayedTolerance() {
                        col_tol_slider.setBarValue(uniformScale.removeColorToleranceInverse(tolerances.get(removeColorTools.getCurrIndex()).tolerance / 10));
                    }

                    @Override
                    public void changedColor(int col) {
                        // The current entry's colour is changed in the working list, and the shape
                        // is fully redrawn to apply it.
                        removeColorTools.modifyCurrentColor(tolerances, col);
                        getSelectedShape().fullRedraw();

                        removeColorTools.setCurrColor(col);
                    }

                    // Does nothing when there is no colour picker. Otherwise it hides the
                    // edge-smoothing controls, shows the OK and cancel prompt, and enables the
                    // picker over the shape's bounds.
                    @Override
                    public void pickColor() {
                        if (mainActivity.colorPickerTool != null) {
                            smoothSlider.setVisibility(View.GONE);
                            smoothLabel.setVisibility(View.GONE);
                            prompt_layout.setVisibility(View.VISIBLE);

                            mainActivity.colorPickerTool.enable(new RectF(getSelectedShape().getX(), getSelectedShape().getY(), getSelectedShape().getX() + getSelectedShape().getShapeWidth(), getSelectedShape().getY() + getSelectedShape().getShapeHeight()), getSelectedShape());
                        }
                    }

                    @Override
                    public void requestAdd() {
                        // A new entry is white with a stored tolerance of 100, which shows as 10.
                        // It becomes the current entry, and the slider moves to its tolerance.
                        tolerances.add(new ShapeComponent.ColorTolerance(Color.WHITE, 100));
                        getSelectedShape().fullRedraw();

                        removeColorTools.setCurrIndex(tolerances, tolerances.size() - 1);

                        updateDisplayedTolerance();
                    }

                    @Override
                    public void requestRemove() {
                        // At least one entry always remains, and the index must be in range.
                        // Removing index 2 of three entries leaves two entries and makes index 1
                        // current. Removing index 0 keeps index 0.
                        if (tolerances.size() > 1 && removeColorTools.getCurrIndex() < tolerances.size()) {
                            //remove the current tolerance
                            tolerances.remove(removeColorTools.getCurrIndex());
                            getSelectedShape().fullRedraw();

                            removeColorTools.setCurrIndex(tolerances, Math.max(removeColorTools.getCurrIndex() - 1, 0));
                            updateDisplayedTolerance();
                        }
                    }

                    @Override
                    public void requestNext() {
                        // Next and previous stop at the ends of the list. They do nothing when
                        // there is no entry beyond the current one.
                        if (removeColorTools.getCurrIndex() + 1 < tolerances.size()) {
                            removeColorTools.setCurrIndex(tolerances, removeColorTools.getCurrIndex() + 1);
                            updateDisplayedTolerance();
                        }

                    }

                    @Override
                    public void requestPrev() {
                        if (removeColorTools.getCurrIndex() - 1 >= 0) {
                            removeColorTools.setCurrIndex(tolerances, removeColorTools.getCurrIndex() - 1);
                            updateDisplayedTolerance();
                        }
                    }
                });

                // The slider's value bubble is turned off. The label above shows the converted
                // tolerance instead.
                col_tol_slider.toggleBubble(false);
                col_tol_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // The slider position is turned into a tolerance step by
                        // uniformScale.removeColorTolerance. The label shows that step, and the
                        // list stores it times ten.
                        int ndxTolerance = uniformScale.removeColorTolerance(value);
                        tolerance1.setValue(ndxTolerance);

                        removeColorTools.modifyCurrentTolerance(tolerances, ndxTolerance * 10);

                        Log.d("RemoveColor", "slider val : " + value + ", sent : " + ndxTolerance * 10);


                        // Each change triggers a full redraw of the shape, so the result updates
                        // while the slider is dragged.
                        getSelectedShape().fullRedraw();

                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                // Edge smoothing runs from 0 to 20 and applies to the whole colour removal, not to
                // one entry.
                smoothSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setRemoveColorBlur(value);
                        smoothLabel.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });

                LinearLayout.LayoutParams param_inner_linear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams param_layout4copy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The card gets 4 dp margins at the sides and 8 dp at top and bottom. The content
                // inside the card gets 8 dp at the sides and 3 dp at top and bottom.
                setLParamMarginHor(param_inner_linear, dpToPixels(4));
                setLParamMarginVer(param_inner_linear, dpToPixels(8));
                setLParamMarginHor(param_layout4copy, dpToPixels(8));
                setLParamMarginVer(param_layout4copy, dpToPixels(3));


                LinearLayout layout4copy = new LinearLayout(v.getContext());
                layout4copy.setBackgroundDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.card_bg));
                outerLinear.addView(removeColorTools);

                outerLinear.addView(tolerance1);
                outerLinear.addView(col_tol_slider);


                // The tools, tolerance label and slider sit inside a card-backed layout. The
                // smoothing controls sit below the card, outside it.
                layout4copy.addView(outerLinear, param_layout4copy);
                cont_final_linearLayout.addView(layout4copy, param_inner_linear);

                cont_final_linearLayout.addView(smoothLabel);
                cont_final_linearLayout.addView(smoothSlider);

                // From top to bottom: the toggle, the hidden picker prompt, then the card and the
                // smoothing controls.
                ln_controlsLayout.addView(remove_toggle);
                ln_controlsLayout.addView(prompt_layout);
                ln_controlsLayout.addView(cont_final_linearLayout);

                // Restores the enabled flag, the edge blur and the tolerance list read with true,
                // in one call.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setRemoveColorOptions(oldRemoveEnabled, oldRemoveBlur, oldTolerancesMain);
                    }
                };

            }

            //color overlay

            else if (optionType == 35) {
                // The overlay on/off state and colour at open. The controls start shown only if
                // the overlay was on.
                final boolean oldOverlayEnabled = getSelectedShape().isColorOverlayEnabled();
                final int oldOverlayColor = getSelectedShape().getColorOverlayColor();
                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

                scrollablelinearlayout.setVisibility(oldOverlayEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

                final unifiedColor_selector overlay_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldOverlayColor, null);
                option_toggle option_toggle = new option_toggle(v.getContext(), oldOverlayEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // Switching sends the selector's current colour along with the new state.
                        getSelectedShape().setColorOverlay(isChecked, overlay_col.getCurrColor());
                    }
                });
                overlay_col.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                        // Keeps the shape's enabled state and changes only the colour.
                        getSelectedShape().setColorOverlay(getSelectedShape().isColorOverlayEnabled(), color);
                    }
                });

                ln_controlsLayout.addView(option_toggle);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.topMargin = dpToPixels(7);
                ln_controlsLayout.addView(scrollablelinearlayout, param);

                scrollablelinearlayout.addView(overlay_col);


                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setColorOverlay(oldOverlayEnabled, oldOverlayColor);
                    }
                };

            }

            //shadow effect
            else if (optionType == 27) {
                // The shadow state at open. Every control calls setShadow with all five values,
                // reading the others from the toggle, the sliders and the colour selector, so the
                // shape always matches the controls.
                final boolean oldshadowEnabled = getSelectedShape().getShadowEnabled();
                final int oldShadowColor = getSelectedShape().getShadowColor();
                final int oldShadowRadius = getSelectedShape().getShadow_radius();
                final int oldShadowDx = getSelectedShape().getShadow_dx();
                final int oldShadowDy = getSelectedShape().getShadow_dy();

                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

                scrollablelinearlayout.setVisibility(oldshadowEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
                final unifiedColor_selector shadow_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldShadowColor, null);


                final option_label shadow_radius = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_blur_radius), true, oldShadowRadius, 3);
                final slider_ui shadow_slider = new slider_ui(v.getContext(), 0, 25, oldShadowRadius);

                final option_label shadow_dx = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_x), true, oldShadowDx, 3);
                // The offsets run from -70 to 70 dp in pixels, or ±140 pixels at a density of 2.
                // Blur runs from 0 to 25.
                final slider_ui shadow_dx_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDx);

                final option_label shadow_dy = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_y), true, oldShadowDy, 3);
                final slider_ui shadow_dy_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDy);

                final option_toggle option_toggle = new option_toggle(v.getContext(), oldshadowEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        // Switching on sends the current blur, offsets and colour, so the shadow
                        // appears as the controls show it.
                        getSelectedShape().setShadow(isChecked, shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());

                    }
                });

                DiscreteSeekBar.OnProgressChangeListener shadow_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setShadow(option_toggle.getState(), value, shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                        shadow_radius.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_slider.setNotifyValueChange(shadow_sliderListener);


                DiscreteSeekBar.OnProgressChangeListener shadow_dx_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setShadow(option_toggle.getState(), shadow_slider.getBarValue(), value, shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                        shadow_dx.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_dx_slider.setNotifyValueChange(shadow_dx_sliderListener);


                DiscreteSeekBar.OnProgressChangeListener shadow_dy_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), value, shadow_col.getCurrColor());
                        shadow_dy.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_dy_slider.setNotifyValueChange(shadow_dy_sliderListener);

                unifiedColor_selector.onColorChangeListener shadow_col_listener = new unifiedColor_selector.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                        getSelectedShape().setShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), color);
                    }
                };
                shadow_col.setOnColorChangeListener(shadow_col_listener);


                scrollablelinearlayout.addView(shadow_col);
                scrollablelinearlayout.addView(shadow_radius);
                scrollablelinearlayout.addView(shadow_slider);
                scrollablelinearlayout.addView(shadow_dx);
                scrollablelinearlayout.addView(shadow_dx_slider);
                scrollablelinearlayout.addView(shadow_dy);
                scrollablelinearlayout.addView(shadow_dy_slider);

                ln_controlsLayout.addView(option_toggle);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ln_controlsLayout.addView(scrollablelinearlayout, param);


                // Restores all five values from open in one call.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setShadow(oldshadowEnabled, oldShadowRadius, oldShadowDx, oldShadowDy, oldShadowColor);
                    }
                };
            }

            //inner shadow
            else if (optionType == 62) {
                // The same layout as the drop shadow, but for the inner shadow, with the same
                // ranges and the five-value setInnerShadow call.
                final boolean oldShadowEnabled = getSelectedShape().getInnerShadowEnabled();
                final int oldShadowColor = getSelectedShape().getInnerShadowColor();
                final int oldShadowRadius = getSelectedShape().getInnerShadow_radius();
                final int oldShadowDx = getSelectedShape().getInnerShadow_dx();
                final int oldShadowDy = getSelectedShape().getInnerShadow_dy();

                final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());


                scrollablelinearlayout.setVisibility(oldShadowEnabled ? View.VISIBLE : View.GONE);
                scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
                final unifiedColor_selector shadow_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldShadowColor, null);


                final option_label shadow_radius = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_blur_radius), true, oldShadowRadius, 3);
                final slider_ui shadow_slider = new slider_ui(v.getContext(), 0, 25, oldShadowRadius);

                final option_label shadow_dx = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_x), true, oldShadowDx, 3);
                final slider_ui shadow_dx_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDx);

                final option_label shadow_dy = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_y), true, oldShadowDy, 3);
                final slider_ui shadow_dy_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDy);

                final option_toggle option_toggle = new option_toggle(v.getContext(), oldShadowEnabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        getSelectedShape().setInnerShadow(isChecked, shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());

                    }
                });

                DiscreteSeekBar.OnProgressChangeListener shadow_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setInnerShadow(option_toggle.getState(), value, shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                        shadow_radius.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_slider.setNotifyValueChange(shadow_sliderListener);


                DiscreteSeekBar.OnProgressChangeListener shadow_dx_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), value, shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                        shadow_dx.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_dx_slider.setNotifyValueChange(shadow_dx_sliderListener);


                DiscreteSeekBar.OnProgressChangeListener shadow_dy_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedShape().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), value, shadow_col.getCurrColor());
                        shadow_dy.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                };
                shadow_dy_slider.setNotifyValueChange(shadow_dy_sliderListener);

                unifiedColor_selector.onColorChangeListener shadow_col_listener = new unifiedColor_selector.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                        getSelectedShape().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), color);
                    }
                };
                shadow_col.setOnColorChangeListener(shadow_col_listener);


                scrollablelinearlayout.addView(shadow_col);
                scrollablelinearlayout.addView(shadow_radius);
                scrollablelinearlayout.addView(shadow_slider);
                scrollablelinearlayout.addView(shadow_dx);
                scrollablelinearlayout.addView(shadow_dx_slider);
                scrollablelinearlayout.addView(shadow_dy);
                scrollablelinearlayout.addView(shadow_dy_slider);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ln_controlsLayout.addView(option_toggle);
                ln_controlsLayout.addView(scrollablelinearlayout, param);


                // Restores all five inner-shadow values read at open.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedShape().setInnerShadow(oldShadowEnabled, oldShadowRadius, oldShadowDx, oldShadowDy, oldShadowColor);
                    }
                };
            }

        }

        //text controls, only when a text is selected
        if(getSelectedText() == null)
            return;



        //move text
        if(optionType == 36)
        {
            // The text's position at open, which cancelAction restores. Each button moves the text
            // by the step slider's value in pixels.
            final float oldX = getSelectedText().getX();
            final float oldY = getSelectedText().getY();

            final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50),dpToPixels(50));


            scrollableLinearLayout ln_firstRow = new scrollableLinearLayout(v.getContext());

            // These params are replaced by the lparam passed to addView below, so the row ends up
            // filling the panel.
            ln_firstRow.setLayoutParams(param_buttons);


            ImageButton ib_left =new ImageButton(v.getContext());
            ImageButton ib_right =new ImageButton(v.getContext());
            ImageButton ib_top =new ImageButton(v.getContext());
            ImageButton ib_bottom =new ImageButton(v.getContext());


            ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


            ib_left.setColorFilter(appDefault.blueHighlightColor);
            ib_right.setColorFilter(appDefault.blueHighlightColor);
            ib_top.setColorFilter(appDefault.blueHighlightColor);
            ib_bottom.setColorFilter(appDefault.blueHighlightColor);

            ib_left.setImageDrawable(getResources().getDrawable(R.drawable.controls_left));
            ib_right.setImageDrawable(getResources().getDrawable(R.drawable.controls_right));
            ib_top.setImageDrawable(getResources().getDrawable(R.drawable.controls_top));
            ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.controls_bottom));



            final option_label moveByLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_move_by), true, dpToPixels(3), 5);

            final slider_ui moveByVal = new slider_ui(v.getContext(),1,dpToPixels(10), dpToPixels(3));
            moveByVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    moveByLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            ib_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the current position on every tap, so repeated taps add up.
                    getSelectedText().setX(getSelectedText().getX() - moveByVal.getBarValue());
                }
            });
            ib_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setX(getSelectedText().getX() + moveByVal.getBarValue());
                }
            });
            ib_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setY(getSelectedText().getY() - moveByVal.getBarValue());
                }
            });
            ib_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setY(getSelectedText().getY() + moveByVal.getBarValue());
                }
            });


            param_buttons.rightMargin = dpToPixels(5);
            param_buttons.leftMargin = dpToPixels(5);
            lparam.gravity = Gravity.CENTER;
            lparam.topMargin = dpToPixels(7);

            ln_firstRow.add(ib_left,param_buttons);
            ln_firstRow.add(ib_right,param_buttons);
            ln_firstRow.add(ib_top,param_buttons);
            ln_firstRow.add(ib_bottom,param_buttons);

            ln_controlsLayout.addView(moveByLabel);
            ln_controlsLayout.addView(moveByVal);
            ln_controlsLayout.addView(ln_firstRow,lparam);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setX(oldX);
                    getSelectedText().setY(oldY);
                }
            };

        }

        //align text to screen
        else if(optionType == 37)
        {
            // Aligns the text to the container using textWidth and textHeight. The centre buttons
            // set half the container minus half the text, and right and bottom set the container
            // size minus the text size.
            final float oldX = getSelectedText().getX();
            final float oldY = getSelectedText().getY();

            final scrollableLinearLayout ln1 = new scrollableLinearLayout(v.getContext());
            final scrollableLinearLayout ln2 = new scrollableLinearLayout(v.getContext());

            final LinearLayout.LayoutParams lparam = (new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams param_buttons = new LinearLayout.LayoutParams(dpToPixels(50),dpToPixels(50));

            ImageButton ib_left =new ImageButton(v.getContext());
            ImageButton ib_right =new ImageButton(v.getContext());
            ImageButton ib_top =new ImageButton(v.getContext());
            ImageButton ib_bottom =new ImageButton(v.getContext());
            ImageButton ib_hcenter = new ImageButton(v.getContext());
            ImageButton ib_vcenter = new ImageButton(v.getContext());


            ib_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_top.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_bottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_hcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            ib_vcenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));


            ib_left.setColorFilter(appDefault.blueHighlightColor);
            ib_right.setColorFilter(appDefault.blueHighlightColor);
            ib_top.setColorFilter(appDefault.blueHighlightColor);
            ib_bottom.setColorFilter(appDefault.blueHighlightColor);
            ib_hcenter.setColorFilter(appDefault.blueHighlightColor);
            ib_vcenter.setColorFilter(appDefault.blueHighlightColor);

            ib_left.setImageDrawable(getResources().getDrawable(R.drawable.align_left_controls));
            ib_right.setImageDrawable(getResources().getDrawable(R.drawable.align_right_controls));
            ib_top.setImageDrawable(getResources().getDrawable(R.drawable.align_top_controls));
            ib_bottom.setImageDrawable(getResources().getDrawable(R.drawable.align_bottom_controls));
            ib_hcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_horizontal_center));
            ib_vcenter.setImageDrawable(getResources().getDrawable(R.drawable.align_vertical_center));

            ib_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setX(0.0f);
                }
            });
            ib_hcenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A 200-wide text in a 1000-wide container gets x = 400 for centre and 800 for
                    // right.
                    getSelectedText().setX(MainActivity.helperClass.getContainerWidth() / 2.0f - getSelectedText().textWidth / 2.0f);
                }
            });
            ib_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setX(MainActivity.helperClass.getContainerWidth() - getSelectedText().textWidth);
                }
            });
            ib_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setY(0.0f);
                }
            });
            ib_vcenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setY(MainActivity.helperClass.getContainerHeight() / 2.0f - getSelectedText().textHeight / 2.0f);
                }
            });
            ib_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setY(MainActivity.helperClass.getContainerHeight() - getSelectedText().textHeight);
                }
            });


            param_buttons.rightMargin = dpToPixels(5);
            param_buttons.leftMargin = dpToPixels(5);
            lparam.gravity = Gravity.CENTER;
            lparam.topMargin = dpToPixels(7);

            ln1.add(ib_left,param_buttons);
            ln1.add(ib_hcenter,param_buttons);
            ln1.add(ib_right,param_buttons);

            ln2.add(ib_top,param_buttons);
            ln2.add(ib_vcenter,param_buttons);
            ln2.add(ib_bottom,param_buttons);

            ln_controlsLayout.addView(ln1,lparam);
            ln_controlsLayout.addView(ln2,lparam);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setX(oldX);
                    getSelectedText().setY(oldY);
                }
            };
        }

        //texture mode
        else if(optionType == 49)
        {
            // The texture selector starts from the text's source, aspect flag and scale. Scale and
            // aspect changes are written to the text straight away.
            final textureSelector tSelector = new textureSelector(v.getContext(), getSelectedText().getTextureSrc(),getSelectedText().isTextureMaintainAspect(), getSelectedText().getTextureScale(), new textureSelector.textureSelectorInterface() {
                @Override
                public void scaleChanged(int scale) {
                    getSelectedText().setTextureScale(scale);
                }

                @Override
                public void maintainChanged(boolean maintain) {
                    getSelectedText().setTextureMaintainAspect(maintain);
                }


            });
            // Picking a new texture hands over to the activity and closes the panel at once.
            tSelector.setNewTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainActivity.pickNewTexture();
                    if(mainActivity!= null)
                        mainActivity.doneEditing();
                }
            });

            // Deleting removes the texture, clears the selector's preview with an empty
            // ImageSource and closes the panel.
            tSelector.setDeleteTextureOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().removeTexture();
                    tSelector.setImagePath(new ImageSource());
                    if(mainActivity!= null)
                        mainActivity.doneEditing();
                }
            });


            // Added only when nothing else has been built for this option. Cancel is then hidden,
            // and this branch sets no cancelAction.
            if(ln_controlsLayout.getChildCount() == 0)
            {
                ln_controlsLayout.addView(tSelector);
                cancelAbility.setVisibility(View.GONE);
            }


        }
        else if(optionType == 9)
        {
            // The justify flag and alignment at open, both restored by cancelAction.
            final boolean oldJustify = getSelectedText().getTextJustify();
            final int oldAlign = getSelectedText().getTextAlign();


            final scrollableLinearLayout align_buttons_cont = new scrollableLinearLayout(v.getContext());

            // Each alignment button fills its share of the row with 10 dp side margins. The row
            // itself is 40 dp tall and centred.
            LinearLayout.LayoutParams paramA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(40));

            ImageButton leftButton = new ImageButton(v.getContext());
            ImageButton centerButton = new ImageButton(v.getContext());
            ImageButton rightButton = new ImageButton(v.getContext());


            leftButton.setPadding(2,2,2,2);
            centerButton.setPadding(2,2,2,2);
            rightButton.setPadding(2,2,2,2);

            leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            centerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            rightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));

            leftButton.setColorFilter(appDefault.blueHighlightColor);
            centerButton.setColorFilter(appDefault.blueHighlightColor);
            rightButton.setColorFilter(appDefault.blueHighlightColor);


            leftButton.setImageDrawable(getResources().getDrawable(R.drawable.controls_align_left));
            rightButton.setImageDrawable(getResources().getDrawable(R.drawable.controls_align_right));
            centerButton.setImageDrawable(getResources().getDrawable(R.drawable.controls_align_center));

            // The justify toggle only changes the justify flag. The alignment buttons set
            // alignment separately.
            final option_toggle justifyToggle = new option_toggle(v.getContext(), oldJustify, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    getSelectedText().setJustify(isChecked);
                }
            });
            justifyToggle.setToggleLabel(getString(R.string.justify));


            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The alignment is given as a Gravity constant: LEFT, CENTER or RIGHT.
                    getSelectedText().setTextAlign(Gravity.LEFT);
                }
            });
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setTextAlign(Gravity.CENTER);
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setTextAlign(Gravity.RIGHT);
                }
            });


            paramA.rightMargin = dpToPixels(10);
            paramA.leftMargin = dpToPixels(10);
            param.gravity = Gravity.CENTER;

            align_buttons_cont.add(leftButton,paramA);
            align_buttons_cont.add(centerButton,paramA);
            align_buttons_cont.add(rightButton,paramA);

            ln_controlsLayout.addView(align_buttons_cont,param);
            ln_controlsLayout.addView(justifyToggle);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setTextAlign(oldAlign);
                    getSelectedText().setJustify(oldJustify);
                }
            };
        }
        //opacity of layout
        else if(optionType == 50)
        {
            // Text opacity at open, from 0 to 100, and whether it applies to the shadow. Both are
            // restored by cancelAction.
            final int oldOpacity = getSelectedText().getTextOpacity();
            final boolean oldShadowInclude = getSelectedText().isTextOpacityShadowInclude();

            final option_label opacity_label = new option_label(v.getContext(),mainActivity.getString(R.string.controls_opacity), true, oldOpacity, 2);
            final slider_ui opacvals = new slider_ui(v.getContext(), 0,100, oldOpacity);
            final option_label shadow_indicator = new option_label(v.getContext(),mainActivity.getString(R.string.option_affect_shadow), false, 0, 3);
            final option_toggle shadow_include = new option_toggle(v.getContext(), oldShadowInclude, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    getSelectedText().setTextOpacityShadowInclude(isChecked);
                }
            });
            opacvals.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    opacity_label.setValue(value);
                    getSelectedText().setTextOpacity(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            ln_controlsLayout.addView(opacity_label);
            ln_controlsLayout.addView(opacvals);

            ln_controlsLayout.addView(shadow_indicator);
            ln_controlsLayout.addView(shadow_include);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setTextOpacity(oldOpacity);
                    getSelectedText().setTextOpacityShadowInclude(oldShadowInclude);
                }
            };
        }
        //background color
        else if(optionType == 7)
        {
            // The background state at open: enabled, fill type, colour, gradient, the four
            // paddings and the corner radius. Every control calls updateBackground with all nine
            // values, taking its own value and reading the rest from the other controls.
            final boolean oldBgEnabled = getSelectedText().getBackground_enabled();
            final int oldBgType = getSelectedText().getBackground_usedType();
            final int oldBgColor = getSelectedText().getBackground_color();
            final GradientMaker.GradientFill oldBgGradient = getSelectedText().getBackground_usedGradient();
            final float oldBGL = getSelectedText().getBackground_addHorizontalL();
            final float oldBGR = getSelectedText().getBackground_addHorizontalR();
            final float oldBGT = getSelectedText().getBackground_addVerticalT();
            final float oldBGB = getSelectedText().getBackground_addVerticalB();
            final int oldBGRadius = getSelectedText().getBackground_border_radius();


            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldBgEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
            final unifiedColor_selector buttonColorSelector = new unifiedColor_selector(v.getContext(), true, oldBgType, oldBgColor, oldBgGradient);


            // Padding can grow to half the container and shrink to three quarters of the text.
            // With a 1000-wide container and a 200-wide text, the horizontal sliders run from -150
            // to 500.
            final int maxPaddingH = (int)Math.ceil(MainActivity.helperClass.getContainerWidth() * 0.5f);
            final int maxPaddingV = (int)Math.ceil(MainActivity.helperClass.getContainerHeight() * 0.5f);

            final int maxShrinkH = (int)Math.ceil(getSelectedText().textWidth * 0.75f);
            final int maxShrinkV = (int)Math.ceil(getSelectedText().textHeight * 0.75f);

            // The paddings are floats truncated to ints for the labels and sliders, while
            // cancelAction restores the float values themselves.
            int padding = (int) (oldBGL);
            final option_label pad_left = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_padding_left), true, padding, 3);
            final slider_ui slp = new slider_ui(v.getContext(), -maxShrinkH, maxPaddingH, padding);
            padding = (int) (oldBGR);
            final option_label pad_right = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_padding_right), true, padding, 3);
            final slider_ui srp = new slider_ui(v.getContext(), -maxShrinkH, maxPaddingH, padding);
            padding = (int) (oldBGT);
            final option_label pad_top = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_padding_top), true, padding, 3);
            final slider_ui stp = new slider_ui(v.getContext(), -maxShrinkV, maxPaddingV, padding);
            padding = (int) (oldBGB);
            final option_label pad_bottom = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_padding_bottom), true, padding, 3);
            final slider_ui sbp1 = new slider_ui(v.getContext(), -maxShrinkV, maxPaddingV, padding);

            final option_label borderLabel = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_radius), true, oldBGRadius, 3);
            // Corner radius runs from 0 to 50 dp in pixels.
            final slider_ui bordersSlider = new slider_ui(v.getContext(), 0, dpToPixels(50), oldBGRadius);


            option_toggle toggle = new option_toggle(v.getContext(), oldBgEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    // Switching sends the current fill and all five slider values, so the
                    // background matches the controls as soon as it is shown.
                    getSelectedText().updateBackground(
                            isChecked,
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            slp.getBarValue(),
                            srp.getBarValue(),
                            stp.getBarValue(),
                            sbp1.getBarValue(),
                            bordersSlider.getBarValue());
                }
            });


            slp.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().updateBackground(
                            toggle.getState(),
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            value,
                            srp.getBarValue(),
                            stp.getBarValue(),
                            sbp1.getBarValue(),
                            bordersSlider.getBarValue());

                    pad_left.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            srp.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().updateBackground(
                            toggle.getState(),
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            slp.getBarValue(),
                            value,
                            stp.getBarValue(),
                            sbp1.getBarValue(),
                            bordersSlider.getBarValue());

                    pad_right.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            stp.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().updateBackground(
                            toggle.getState(),
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            slp.getBarValue(),
                            srp.getBarValue(),
                            value,
                            sbp1.getBarValue(),
                            bordersSlider.getBarValue());

                    pad_top.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            sbp1.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().updateBackground(
                            toggle.getState(),
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            slp.getBarValue(),
                            srp.getBarValue(),
                            stp.getBarValue(),
                            value,
                            bordersSlider.getBarValue());

                    pad_bottom.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            bordersSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().updateBackground(
                            toggle.getState(),
                            buttonColorSelector.getFillType(),
                            buttonColorSelector.getCurrColor(),
                            buttonColorSelector.getCurrGradient(),
                            slp.getBarValue(),
                            srp.getBarValue(),
                            stp.getBarValue(),
                            sbp1.getBarValue(),
                            value);

                    borderLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });



            // The colour callback passes the type, colour and gradient it reports, rather than
            // reading them back from the selector.
            buttonColorSelector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    getSelectedText().updateBackground(
                            toggle.getState(),
                            type,
                            color,
                            gradientFill,
                            slp.getBarValue(),
                            srp.getBarValue(),
                            stp.getBarValue(),
                            sbp1.getBarValue(),
                            bordersSlider.getBarValue());
                }
            });

            scrollablelinearlayout.addView(buttonColorSelector);
            scrollablelinearlayout.addView(pad_left);
            scrollablelinearlayout.addView(slp);
            scrollablelinearlayout.addView(pad_right);
            scrollablelinearlayout.addView(srp);
            scrollablelinearlayout.addView(pad_top);
            scrollablelinearlayout.addView(stp);
            scrollablelinearlayout.addView(pad_bottom);
            scrollablelinearlayout.addView(sbp1);
            scrollablelinearlayout.addView(borderLabel);
            scrollablelinearlayout.addView(bordersSlider);

            ln_controlsLayout.addView(toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The container fills the panel in both directions below the toggle.
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            // Restores all nine values read at open, with the paddings as the original floats.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().updateBackground(
                            oldBgEnabled,
                            oldBgType,
                            oldBgColor,
                            oldBgGradient,
                            oldBGL,
                            oldBGR,
                            oldBGT,
                            oldBGB,
                            oldBGRadius);
                }
            };
        }
        //bold, italic, under options
        else if(optionType == 18)
        {
            // The bold, italic and underline intervals at open. cancelAction sets them back and
            // then calls updateSpans(true).
            final spansIntervals bolds = getSelectedText().getBolds();
            final spansIntervals italics = getSelectedText().getItalics();
            final spansIntervals unders = getSelectedText().getUnders();

            final scrollableLinearLayout ln = new scrollableLinearLayout(v.getContext());

            LinearLayout.LayoutParams paramA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));
            // A 1 by 40 dp divider, centred vertically, with 3 dp margins, placed before the clear
            // button.
            LinearLayout.LayoutParams param_thin_line = new LinearLayout.LayoutParams(dpToPixels(1), dpToPixels(40));
            param.gravity = Gravity.RELATIVE_LAYOUT_DIRECTION;


            ImageButton boldButton = new ImageButton(v.getContext());
            ImageButton italicButton = new ImageButton(v.getContext());
            ImageButton underButton = new ImageButton(v.getContext());
            ImageButton clearButton = new ImageButton(v.getContext());


            boldButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            italicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            underButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
            clearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));

            boldButton.setColorFilter(appDefault.blueHighlightColor);
            italicButton.setColorFilter(appDefault.blueHighlightColor);
            underButton.setColorFilter(appDefault.blueHighlightColor);
            clearButton.setColorFilter(appDefault.blueHighlightColor);


            boldButton.setImageDrawable(getResources().getDrawable(R.drawable.style_bold_white));
            italicButton.setImageDrawable(getResources().getDrawable(R.drawable.style_italic_white));
            underButton.setImageDrawable(getResources().getDrawable(R.drawable.style_under_white));
            clearButton.setImageDrawable(getResources().getDrawable(R.drawable.style_clear_white));

            LinearLayout separator = new LinearLayout(v.getContext());
            // A light grey background fills the divider.
            separator.setBackgroundColor(Color.parseColor("#FFD8D8D8"));


            section_title label_selection = new section_title(v.getContext(), mainActivity.getString(R.string.selection));

            LinearLayout.LayoutParams param_selection = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param_selection.bottomMargin = dpToPixels(5);
            param_selection.gravity = Gravity.CENTER_HORIZONTAL;

            // The selector shows the text at 16 dp in pixels, with a background. It is given the
            // parent ScrollView when there is one, so text selection is not taken as scrolling.
            final textSelector tSelector = new textSelector(v.getContext());
            tSelector.setTextSize(dpToPixels(16));
            tSelector.setShowBackground(true);

            if(ln_controlsLayout.getParent() instanceof ScrollView)
                tSelector.setParentTouchInterceptor(((ScrollView)ln_controlsLayout.getParent()));

            tSelector.updateText(getSelectedText().returnText());

            boldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each style button applies to the selector's current start and end at the
                    // moment of the tap.
                    getSelectedText().setBold(tSelector.selectionStart, tSelector.selectionEnd);

                }
            });
            italicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setItalic(tSelector.selectionStart, tSelector.selectionEnd);

                }
            });
            underButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().setUnderline(tSelector.selectionStart, tSelector.selectionEnd);

                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getSelectedText().clearStyles(tSelector.selectionStart,tSelector.selectionEnd);

                }
            });



            param.rightMargin = dpToPixels(5);
            param.leftMargin = dpToPixels(5);
            param_thin_line.rightMargin = dpToPixels(3);
            param_thin_line.leftMargin = dpToPixels(3);

            param_thin_line.gravity = Gravity.CENTER_VERTICAL;
            paramA.gravity = Gravity.CENTER;
            paramA.topMargin = dpToPixels(7);

            ln.add(boldButton, param);
            ln.add(italicButton, param);
            ln.add(underButton, param);
            ln.add(separator,param_thin_line);
            ln.add(clearButton, param);

            ln_controlsLayout.addView(ln, paramA);
            ln_controlsLayout.addView(label_selection);
            ln_controlsLayout.addView(tSelector,param_selection);

            //restore the previous styles
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    // Puts back the three interval sets from open, then refreshes the spans.
                    getSelectedText().setBolds(bolds);
                    getSelectedText().setItalics(italics);
                    getSelectedText().setUnders(unders);
                    getSelectedText().updateSpans(true);
                }
            };
        }
        //mask feature
        else if(optionType == 16)
        {
            // The mask flag at open. showMask(true) runs on every open, whatever the flag, and
            // cancelAction puts back only the enabled state.
            final boolean oldMaskEnabled = getSelectedText().maskEnabled;
            getSelectedText().showMask(true);

            option_toggle toggle = new option_toggle(v.getContext(), oldMaskEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // The toggle only turns the mask on or off.
                    getSelectedText().enableMask(isChecked);
                }
            });


            ln_controlsLayout.addView(new option_label(v.getContext(),mainActivity.getString(R.string.controls_mask), false, 0, 3));
            ln_controlsLayout.addView(toggle);


            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().enableMask(oldMaskEnabled);
                }
            };
        }
        //shadow3D

        else if(optionType == 64)
        {
            // The 3D shadow state at open. Each control sets one property through its own setter,
            // and cancelAction restores all five.
            final boolean oldShadow3dEnabled = getSelectedText().isShadow_3d_enabled();
            final int oldShadow3dColor = getSelectedText().getShadow_3d_color();
            final int oldShadow3dTransparency = getSelectedText().getShadow_3d_transparency();
            final int oldShadow3dRadius = getSelectedText().getShadow_3d_radius();
            final int oldShadow3dExpand = getSelectedText().getShadow_3d_expand();

            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldShadow3dEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
            final unifiedColor_selector shadow_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldShadow3dColor, null);


            final option_label _ind_shadow_trans = new option_label(v.getContext(),mainActivity.getString(R.string.controls_opacity), true, oldShadow3dTransparency, 2 );
            // Opacity runs from 0 to 100, blur from 0 to 25 and expand from 0 to 40, each starting
            // at its value at open.
            final slider_ui shadow_3d_trans = new slider_ui(v.getContext(), 0, 100, oldShadow3dTransparency);

            final option_label _ind_shadow_blur = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_blur_radius), true, oldShadow3dRadius, 3);
            final slider_ui shadow_3d_blur = new slider_ui(v.getContext(), 0, 25, oldShadow3dRadius);


            final option_label _ind_shadow_expand = new option_label(v.getContext(),mainActivity.getString(R.string.controls_label_expand), true, oldShadow3dExpand, 3);
            final slider_ui shadow_3d_expand = new slider_ui(v.getContext(), 0, 40, oldShadow3dExpand);

            final option_toggle option_toggle = new option_toggle(v.getContext(), oldShadow3dEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Only the enabled flag changes. The other properties keep their values.
                    getSelectedText().setShadow_3d_enabled(isChecked);
                }
            });

            shadow_3d_trans.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().setShadow_3d_transparency(value);
                    _ind_shadow_trans.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            shadow_3d_blur.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().setShadow_3d_radius(value);
                    _ind_shadow_blur.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            shadow_3d_expand.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().setShadow_3d_expand(value);
                    _ind_shadow_expand.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            shadow_col.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    getSelectedText().setShadow_3d_color(color);
                }
            });
            scrollablelinearlayout.addView(shadow_col);
            scrollablelinearlayout.addView(_ind_shadow_trans);
            scrollablelinearlayout.addView(shadow_3d_trans);
            scrollablelinearlayout.addView(_ind_shadow_blur);
            scrollablelinearlayout.addView(shadow_3d_blur);
            scrollablelinearlayout.addView(_ind_shadow_expand);
            scrollablelinearlayout.addView(shadow_3d_expand);

            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

            ln_controlsLayout.addView(scrollablelinearlayout, param);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setShadow_3d_enabled(oldShadow3dEnabled);
                    getSelectedText().setShadow_3d_color(oldShadow3dColor);
                    getSelectedText().setShadow_3d_transparency(oldShadow3dTransparency);
                    getSelectedText().setShadow_3d_radius(oldShadow3dRadius);
                    getSelectedText().setShadow_3d_expand(oldShadow3dExpand);
                }
            };

        }

        //outer shadow
        else if(optionType == 12)
        {
            // The outer shadow state at open. The colour's alpha is shown as a percentage in its
            // own slider, separate from the colour selector.
            final boolean oldOuterEnabled = getSelectedText().getOuterShadowEnabled();
            final int oldOuterColor = getSelectedText().getOuterShadowColor();
            // An alpha of 128 shows as 50, because 128 / 255 × 100 = 50.2 is truncated.
            final int alpha_transparency = alphaPercentFromColor(oldOuterColor);
            final int oldOuterRadius = (int)getSelectedText().getOuter_shadow_radius();
            final int oldOuterDx = getSelectedText().getOuter_shadow_dx();
            final int oldOuterDy = getSelectedText().getOuter_shadow_dy();
            final boolean oldOuterGlowEnabled = getSelectedText().getOuterGlowEnabled();



            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldOuterEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
            final unifiedColor_selector outer_shadow_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldOuterColor, null);
            final option_label _ind_outer_transparency = new option_label(v.getContext(),mainActivity.getString(R.string.controls_opacity), true, alpha_transparency, 2);
            final slider_ui transparency_slider = new slider_ui(v.getContext(), 0, 100, alpha_transparency);

            final option_label _ind_outer_blur = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_blur_radius), true, oldOuterRadius, 3);
            final slider_ui blurRadius = new slider_ui(v.getContext(), 0, 50, oldOuterRadius);

            final option_label _ind_outer_glow = new option_label(v.getContext(),mainActivity.getString(R.string.outer_glow), false, 0, 3);

            final option_label _ind_outer_dx = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_offset_x), true, oldOuterDx, 3);
            final slider_ui shadow_outer_dx = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldOuterDx);

            final option_label _ind_outer_dy = new option_label(v.getContext(),mainActivity.getString(R.string.option_label_offset_y), true, oldOuterDy, 3);
            final slider_ui shadow_outer_dy = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldOuterDy);

            // Made without a listener and given one later, because that listener refers to the
            // main toggle declared after it.
            final option_toggle glow_toggle = new option_toggle(v.getContext(), oldOuterGlowEnabled, null);

            final option_toggle option_toggle = new option_toggle(v.getContext(), oldOuterEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Every setOuterShadow call passes the text's stored colour, so the alpha set
                    // by the opacity slider is kept.
                    getSelectedText().setOuterShadow(isChecked, glow_toggle.getState(),  blurRadius.getBarValue(), shadow_outer_dx.getBarValue(), shadow_outer_dy.getBarValue(), getSelectedText().getOuterShadowColor());
                }
            });
            glow_toggle.setOnCheckedChange(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    getSelectedText().setOuterShadow(option_toggle.getState(), isChecked, blurRadius.getBarValue(), shadow_outer_dx.getBarValue(), shadow_outer_dy.getBarValue(), getSelectedText().getOuterShadowColor());
                }
            });

            transparency_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    _ind_outer_transparency.setValue(value);
                    // Only moves made by the user rewrite the colour. When the colour listener
                    // sets the slider with setBarValue, a callback reporting fromUser as false
                    // updates the label only.
                    if(fromUser)
                    {
                        int currColor = outer_shadow_col.getCurrColor();
                        // The red, green and blue come from the selector, and the alpha from the
                        // slider: 50% gives alpha 127. So 128 read at open becomes 127 after one
                        // round trip.
                        getSelectedText().setOuterShadowColor(
                                Color.argb(toNum(value, 255), Color.red(currColor), Color.green(currColor), Color.blue(currColor))
                        );
                    }

                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            DiscreteSeekBar.OnProgressChangeListener  blur_slider_listener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setOuterShadow(option_toggle.getState(), glow_toggle.getState(), value, shadow_outer_dx.getBarValue(), shadow_outer_dy.getBarValue(), getSelectedText().getOuterShadowColor());
                    _ind_outer_blur.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            blurRadius.setNotifyValueChange(blur_slider_listener);

            DiscreteSeekBar.OnProgressChangeListener  dx_slider_listener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().setOuterShadow(option_toggle.getState(), glow_toggle.getState(), blurRadius.getBarValue(), value, shadow_outer_dy.getBarValue(), getSelectedText().getOuterShadowColor());
                    _ind_outer_dx.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            shadow_outer_dx.setNotifyValueChange(dx_slider_listener);

            DiscreteSeekBar.OnProgressChangeListener  dy_slider_listener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().setOuterShadow(option_toggle.getState(), glow_toggle.getState(), blurRadius.getBarValue(), shadow_outer_dx.getBarValue(), value, getSelectedText().getOuterShadowColor());
                    _ind_outer_dy.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            shadow_outer_dy.setNotifyValueChange(dy_slider_listener);

            outer_shadow_col.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {

                    // A new colour moves the opacity slider to that colour's alpha, then replaces
                    // the text's colour, alpha included.
                    transparency_slider.setBarValue(toPercent(Color.alpha(color), 255));
                    getSelectedText().setOuterShadowColor(color);
                }
            });



            scrollablelinearlayout.addView(outer_shadow_col);
            scrollablelinearlayout.addView(_ind_outer_transparency);
            scrollablelinearlayout.addView(transparency_slider);
            scrollablelinearlayout.addView(_ind_outer_blur);
            scrollablelinearlayout.addView(blurRadius);
            scrollablelinearlayout.addView(_ind_outer_glow);
            scrollablelinearlayout.addView(glow_toggle);
            scrollablelinearlayout.addView(_ind_outer_dx);
            scrollablelinearlayout.addView(shadow_outer_dx);
            scrollablelinearlayout.addView(_ind_outer_dy);
            scrollablelinearlayout.addView(shadow_outer_dy);



            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );

            ln_controlsLayout.addView(scrollablelinearlayout, param);


            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    // Restores every outer-shadow value, glow included, with the full colour from
                    // open.
                    getSelectedText().setOuterShadow(oldOuterEnabled, oldOuterGlowEnabled, oldOuterRadius, oldOuterDx, oldOuterDy, oldOuterColor);
                }
            };

        }
        //3d effects
        else if(optionType == 48)
        {
            // The same limits and layout as the shape's 3D panel, but applied to the selected
            // text.
            final int obliqueDepthMax = (int)(Math.sqrt(Math.pow(MainActivity.helperClass.getContainerHeight(),2) + Math.pow(MainActivity.helperClass.getContainerWidth(),2)) * 0.6f);
            final int depthMaxPerspective = dpToPixels(120);

            final boolean oldThreeDEnabled = getSelectedText().isThreeDEnabled();
            final int threeDViewType = getSelectedText().getThreeDViewType();
            final int oldDepth = getSelectedText().getThreeDDepth();
            final int oldDepthFillType = getSelectedText().getThreeDDepthFillType();
            final int oldDepthColorFill = getSelectedText().getThreeDDepthColorFill();
            final GradientMaker.GradientFill oldDepthGradientFill = getSelectedText().getThreeDDepthGradientFill();
            final boolean oldDepthColorAutomatic = getSelectedText().isThreeDDepthColorAutomatic();
            final int oldDepthDarken = getSelectedText().getThreeDDepthDarken();
            final boolean oldStrokeInclude = getSelectedText().isThreeDStokeInclude();
            final int oldXRot = getSelectedText().getTextRotationX();
            final int oldYRot = getSelectedText().getTextRotationY();

            // The angle at open, truncated to an int, which is restored last by cancelAction.
            final int oldZRot = (int)getSelectedText().angle;
            final int oldObliqueAngle = getSelectedText().getThreeDObliqueAngle();
            final boolean oldLightingEnabled = getSelectedText().isThreeDLightingEnabled();

            final int oldLightAngle = getSelectedText().getEmbossLightAngle();
            final int oldLightingIntensity = getSelectedText().getThreeDLightingIntensity();
            final int oldLightingShadow = getSelectedText().getThreeDLightingShadow();
            final int oldLightingSpecularHardness = getSelectedText().getThreeDLightingSpecularHardness();

            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldThreeDEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            option_toggle threeD_toggle = new option_toggle(v.getContext(), oldThreeDEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    getSelectedText().set3dEnabled(isChecked);
                }
            });
            LinearLayout ln_type_preset = new LinearLayout(v.getContext());
            ln_type_preset.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(45)));
            View rest = View.inflate(v.getContext(), R.layout.type_preset, ln_type_preset);
            final SegmentedGroup sg = rest.findViewById(R.id.segmented_types);
            sg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            sg.setTintColor(mainActivity.getResources().getColor(R.color.colorPrimaryDark), Color.WHITE);
            sg.setGravity(Gravity.CENTER_HORIZONTAL);

            final RadioButton perspective = sg.findViewById(R.id.perspective_rButton);
            final RadioButton oblique = sg.findViewById(R.id.oblique_rButton);



            // The depth is shown as a percentage of the maximum for the view type at open, as in
            // the shape panel.
            final option_label label_depth = new option_label(v.getContext(), mainActivity.getString(R.string.depth1), true, toPercent(oldDepth, threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective), 3);
            final slider_ui depth_slider = new slider_ui(v.getContext(), 1, 100, toPercent(oldDepth, threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective));
            final option_label label_col = new option_label(v.getContext(), mainActivity.getString(R.string.depth_color), false, 0, 3);
            final unifiedColor_selector depth_fill = new unifiedColor_selector(v.getContext(), true,  oldDepthFillType, oldDepthColorFill, oldDepthGradientFill);
            depth_fill.setIsAutomatic(oldDepthColorAutomatic);
            depth_fill.setShowAutomatic(true, oldDepthColorAutomatic);

            final option_label darken_sliderIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.darken), true, oldDepthDarken, 2);
            final slider_ui darken_slider = new slider_ui(v.getContext(), 0, 100, oldDepthDarken);
            final option_label extrudeStrokeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.extrude_stroke), false, 0, 3);
            final option_toggle includeStroke = new option_toggle(v.getContext(), oldStrokeInclude, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    getSelectedText().set3dDepth(getSelectedText().getThreeDDepth(), getSelectedText().getThreeDDepthDarken(), getSelectedText().getThreeDQuality(), isChecked);
                }
            });
            final option_label xRotation = new option_label(v.getContext(), mainActivity.getString(R.string.x_rot), true, oldXRot, 1);
            final slider_ui xRot = new slider_ui(v.getContext(), -80, 80, oldXRot);
            final option_label yRotation = new option_label(v.getContext(), mainActivity.getString(R.string.y_rot), true, oldYRot, 1);
            final slider_ui yRot = new slider_ui(v.getContext(), -80, 80, oldYRot);
            final option_label zRotation = new option_label(v.getContext(), mainActivity.getString(R.string.z_rot), true, oldZRot, 1);
            final slider_ui zRot = new slider_ui(v.getContext(), -180, 180, oldZRot);
            final option_label oblique_angle = new option_label(v.getContext(), "oblique angle", true, oldObliqueAngle, 1);
            final seekArc_ui seekArc = new seekArc_ui(v.getContext(),oldObliqueAngle, new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    getSelectedText().set3dObliqueAngle(progress);
                    oblique_angle.setValue(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {

                }
            });
            if(ln_controlsLayout.getParent() instanceof ScrollView)
                seekArc.ignoreInterceptTouchFor(((ScrollView)ln_controlsLayout.getParent()));

            final LinearLayout toggleablePanel_nonOblique = new LinearLayout(v.getContext());
            final LinearLayout toggleablePanel_oblique = new LinearLayout(v.getContext());

            toggleablePanel_nonOblique.setOrientation(LinearLayout.VERTICAL);
            toggleablePanel_oblique.setOrientation(LinearLayout.VERTICAL);


            toggleablePanel_nonOblique.addView(xRotation);
            toggleablePanel_nonOblique.addView(xRot);
            toggleablePanel_nonOblique.addView(yRotation);
            toggleablePanel_nonOblique.addView(yRot);

            toggleablePanel_oblique.addView(oblique_angle);
            toggleablePanel_oblique.addView(seekArc);

            LinearLayout toggleablePanel_lighting = new LinearLayout(v.getContext());
            toggleablePanel_lighting.setOrientation(LinearLayout.VERTICAL);

            // The lighting calls pass the emboss light angle, and the arc below changes that angle
            // through setEmboss.
            option_toggle simulate_emboss = new option_toggle(v.getContext(), oldLightingEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    toggleablePanel_lighting.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    getSelectedText().set3dLighting(isChecked, getSelectedText().getEmbossLightAngle(), getSelectedText().getThreeDLightingIntensity(), getSelectedText().getThreeDLightingShadow(), getSelectedText().getThreeDLightingSpecularHardness());
                }
            });
            final option_label angleIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_light_direction), true,oldLightAngle, 1);
            final seekArc_ui seekArcEmboss = new seekArc_ui(v.getContext(),oldLightAngle, new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), progress, getSelectedText().getEmbossIntensity(), getSelectedText().getEmbossAmbient(), getSelectedText().getEmbossHardness(), getSelectedText().getEmbossBevel());
                    angleIndicator.setValue(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {

                }
            });
            if(ln_controlsLayout.getParent() instanceof ScrollView)
                seekArcEmboss.ignoreInterceptTouchFor(((ScrollView)ln_controlsLayout.getParent()));
            final option_label intensity_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_intensity), true, oldLightingIntensity, 3);
            final slider_ui simulate_intensity = new slider_ui(v.getContext(), 0, 100,oldLightingIntensity);
            final option_label shadow_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.shadow), true, oldLightingShadow, 3);
            final slider_ui simulate_shadow = new slider_ui(v.getContext(), 0, 100, oldLightingShadow);
            final option_label spec_ind_simulate = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_specular_hardness), true, oldLightingSpecularHardness, 3);
            final slider_ui simulate_spec = new slider_ui(v.getContext(), 0, 100, oldLightingSpecularHardness);

            toggleablePanel_lighting.addView(seekArcEmboss);
            toggleablePanel_lighting.addView(angleIndicator);
            toggleablePanel_lighting.addView(intensity_ind_simulate);
            toggleablePanel_lighting.addView(simulate_intensity);
            toggleablePanel_lighting.addView(shadow_ind_simulate);
            toggleablePanel_lighting.addView(simulate_shadow);
            toggleablePanel_lighting.addView(spec_ind_simulate);
            toggleablePanel_lighting.addView(simulate_spec);


            //1: perspective view, 3: oblique view
            if(threeDViewType == ShapeComponent.threeD_TYPE_PERSPECTIVE)
            {
                perspective.setChecked(true);
                toggleablePanel_nonOblique.setVisibility(View.VISIBLE);
                toggleablePanel_oblique.setVisibility(View.GONE);
            }
            else if(threeDViewType == ShapeComponent.threeD_TYPE_OBLIQUE)
            {
                oblique.setChecked(true);
                toggleablePanel_nonOblique.setVisibility(View.GONE);
                toggleablePanel_oblique.setVisibility(View.VISIBLE);
            }
            sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.oblique_rButton)
                    {
                        getSelectedText().set3dViewType(ShapeComponent.threeD_TYPE_OBLIQUE);
                        toggleablePanel_nonOblique.setVisibility(View.GONE);
                        toggleablePanel_oblique.setVisibility(View.VISIBLE);
                    }
                    else if (checkedId == R.id.perspective_rButton)
                    {
                        getSelectedText().set3dViewType(ShapeComponent.threeD_TYPE_PERSPECTIVE);
                        toggleablePanel_nonOblique.setVisibility(View.VISIBLE);
                        toggleablePanel_oblique.setVisibility(View.GONE);
                    }
                }
            });


            //depth part controls
            DiscreteSeekBar.OnProgressChangeListener actualSlider_depth = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    // The depth slider's percentage is turned into a depth with the maximum for
                    // the view type current at the time of the move.
                    getSelectedText().set3dDepth(toNum(value, getSelectedText().getThreeDViewType() == ShapeComponent.threeD_TYPE_OBLIQUE ? obliqueDepthMax : depthMaxPerspective), getSelectedText().getThreeDDepthDarken(), getSelectedText().getThreeDQuality(), getSelectedText().isThreeDStokeInclude());
                    label_depth.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            depth_slider.setNotifyValueChange(actualSlider_depth);

            //3d part
            depth_fill.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    getSelectedText().set3dDepthColor(type, color, gradientFill, depth_fill.isAutomatic());
                }
            });

            DiscreteSeekBar.OnProgressChangeListener slider_3d_darken = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().set3dDepth(getSelectedText().getThreeDDepth(), value, getSelectedText().getThreeDQuality(), getSelectedText().isThreeDStokeInclude());
                    darken_sliderIndicator.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            darken_slider.setNotifyValueChange(slider_3d_darken);

            //controls for x, y, z rotation

            xRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().rotate3d(value, getSelectedText().getTextRotationY());
                    xRotation.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            yRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().rotate3d(getSelectedText().getTextRotationX(), value);
                    yRotation.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            zRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // The z slider sets the text's rotation to its value. It is not a step added
                    // to the current angle.
                    getSelectedText().rotateText(value);
                    zRotation.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            simulate_intensity.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().set3dLighting(getSelectedText().isThreeDLightingEnabled(), getSelectedText().getEmbossLightAngle(), value, getSelectedText().getThreeDLightingShadow(), getSelectedText().getThreeDLightingSpecularHardness());
                    intensity_ind_simulate.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            simulate_shadow.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().set3dLighting(getSelectedText().isThreeDLightingEnabled(), getSelectedText().getEmbossLightAngle(), getSelectedText().getThreeDLightingIntensity(), value, getSelectedText().getThreeDLightingSpecularHardness());
                    shadow_ind_simulate.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            simulate_spec.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                    getSelectedText().set3dLighting(getSelectedText().isThreeDLightingEnabled(), getSelectedText().getEmbossLightAngle(), getSelectedText().getThreeDLightingIntensity(), getSelectedText().getThreeDLightingShadow(), value);
                    spec_ind_simulate.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            scrollablelinearlayout.addView(ln_type_preset);
            scrollablelinearlayout.addView(label_depth);
            scrollablelinearlayout.addView(depth_slider);
            scrollablelinearlayout.addView(label_col);
            scrollablelinearlayout.addView(depth_fill);
            scrollablelinearlayout.addView(darken_sliderIndicator);
            scrollablelinearlayout.addView(darken_slider);

            // The stroke extrusion toggle appears only when the text has a stroke.
            if(getSelectedText().getStrokeEnabled()) {
                scrollablelinearlayout.addView(includeStroke);
                scrollablelinearlayout.addView(extrudeStrokeLabel);
            }
            scrollablelinearlayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.rotation_3d)));
            scrollablelinearlayout.addView(toggleablePanel_nonOblique);
            scrollablelinearlayout.addView(toggleablePanel_oblique);
            scrollablelinearlayout.addView(zRotation);
            scrollablelinearlayout.addView(zRot);

            scrollablelinearlayout.addView(new section_title(v.getContext(),mainActivity.getString(R.string.simulate_lighting)));
            scrollablelinearlayout.addView(simulate_emboss);
            scrollablelinearlayout.addView(toggleablePanel_lighting);

            ln_controlsLayout.addView(threeD_toggle);
            ln_controlsLayout.addView(scrollablelinearlayout);

            // Restores every 3D value between freezeFullRedraw and UnFreezeFullRedraw, with the z
            // rotation applied after the unfreeze, as in the shape handler.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().freezeFullRedraw();
                    getSelectedText().set3dEnabled(oldThreeDEnabled);
                    getSelectedText().set3dViewType(threeDViewType);
                    getSelectedText().set3dDepth(oldDepth, oldDepthDarken, getSelectedText().getThreeDQuality(), oldStrokeInclude);
                    getSelectedText().set3dDepthColor(oldDepthFillType, oldDepthColorFill, oldDepthGradientFill, oldDepthColorAutomatic);
                    getSelectedText().set3dLighting(oldLightingEnabled, oldLightAngle, oldLightingIntensity, oldLightingShadow, oldLightingSpecularHardness);
                    getSelectedText().set3dObliqueAngle(oldObliqueAngle);
                    getSelectedText().rotate3d(oldXRot, oldYRot);
                    getSelectedText().UnFreezeFullRedraw();
                    getSelectedText().rotateText(oldZRot);

                }
            };
        }
        else if(optionType == 15)
        {
            // The text's x and y rotation at open. Both sliders run from -180 to 180 and read each
            // other on every change.
            final int oldRotX = getSelectedText().getTextRotationX();
            final int oldRotY = getSelectedText().getTextRotationY();

            final slider_ui xRotation = new slider_ui(v.getContext(), -180, 180, oldRotX);
            final option_label xRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_x_axis), true, oldRotX, 1);
            final slider_ui yRot = new slider_ui(v.getContext(), -180, 180, oldRotY);
            final option_label yRotationLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_y_axis), true, oldRotY, 1);

            xRotation.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().rotate3d(xRotation.getBarValue(), yRot.getBarValue());
                    xRotationLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            yRot.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().rotate3d(xRotation.getBarValue(), yRot.getBarValue());
                    yRotationLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });



            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().rotate3d(oldRotX, oldRotY);
                }
            };
            // Reset moves both sliders to 0.
            resetAbility.setVisibility(View.VISIBLE);
            resetAbility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    xRotation.setBarValue(0);
                    yRot.setBarValue(0);
                }
            });
            ln_controlsLayout.addView(xRotationLabel);
            ln_controlsLayout.addView(xRotation);
            ln_controlsLayout.addView(yRotationLabel);
            ln_controlsLayout.addView(yRot);
        }
        //inner edge
        else if(optionType == 47)
        {
            // The emboss values at open plus the include-stroke flag. Every control calls
            // setEmboss with all six values, taking its own value and reading the others from the
            // text.
            final Boolean oldEmbossEnabled = getSelectedText().isEmbossEnabled();
            final int oldLightAngle = getSelectedText().getEmbossLightAngle();
            final int oldIntensity = getSelectedText().getEmbossIntensity();
            final int oldAmbient = getSelectedText().getEmbossAmbient();
            final int oldHardness = getSelectedText().getEmbossHardness();
            final int oldBevel = getSelectedText().getEmbossBevel();
            final boolean OldEmbossIncludeStroke = getSelectedText().isEmbossIncludeStroke();


            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldEmbossEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            option_toggle option_toggle = new option_toggle(v.getContext(), oldEmbossEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    getSelectedText().setEmboss(isChecked, getSelectedText().getEmbossLightAngle(), getSelectedText().getEmbossIntensity(), getSelectedText().getEmbossAmbient(), getSelectedText().getEmbossHardness(), getSelectedText().getEmbossBevel());
                }
            });
            final option_label angleIndicator = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_light_direction), true,oldLightAngle, 1);
            final seekArc_ui seekArc = new seekArc_ui(v.getContext(),oldLightAngle, new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), progress, getSelectedText().getEmbossIntensity(), getSelectedText().getEmbossAmbient(), getSelectedText().getEmbossHardness(), getSelectedText().getEmbossBevel());
                    angleIndicator.setValue(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {

                }
            });
            if(ln_controlsLayout.getParent() instanceof ScrollView)
                seekArc.ignoreInterceptTouchFor(((ScrollView)ln_controlsLayout.getParent()));
            final option_label intensity = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_intensity), true, oldIntensity, 3);
            final slider_ui intensity_slider = new slider_ui(v.getContext(), 0, 100,oldIntensity);
            final option_label ambient = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_ambient_light), true, oldAmbient, 3);
            final slider_ui ambient_slider = new slider_ui(v.getContext(), 0, 100,oldAmbient);
            final option_label hardness = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_specular_hardness), true, oldHardness, 3);
            final slider_ui hardness_slider = new slider_ui(v.getContext(), 0, 100,oldHardness);
            final option_label bevel_size = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_bevel), true, oldBevel, 3);
            final slider_ui bevel_slider = new slider_ui(v.getContext(), 1, 100,oldBevel);
            intensity_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), getSelectedText().getEmbossLightAngle(), value, getSelectedText().getEmbossAmbient(), getSelectedText().getEmbossHardness(), getSelectedText().getEmbossBevel());
                    intensity.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            ambient_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), getSelectedText().getEmbossLightAngle(), getSelectedText().getEmbossIntensity(), value, getSelectedText().getEmbossHardness(), getSelectedText().getEmbossBevel());
                    ambient.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            hardness_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), getSelectedText().getEmbossLightAngle(), getSelectedText().getEmbossIntensity(), getSelectedText().getEmbossAmbient(), value, getSelectedText().getEmbossBevel());
                    hardness.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
            bevel_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setEmboss(getSelectedText().isEmbossEnabled(), getSelectedText().getEmbossLightAngle(), getSelectedText().getEmbossIntensity(), getSelectedText().getEmbossAmbient(), getSelectedText().getEmbossHardness(), value);
                    bevel_size.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            scrollablelinearlayout.addView(angleIndicator);
            scrollablelinearlayout.addView(seekArc);
            scrollablelinearlayout.addView(new section_title(v.getContext(), mainActivity.getString(R.string.advanced)));
            scrollablelinearlayout.addView(intensity);
            scrollablelinearlayout.addView(intensity_slider);
            scrollablelinearlayout.addView(ambient);
            scrollablelinearlayout.addView(ambient_slider);
            scrollablelinearlayout.addView(hardness);
            scrollablelinearlayout.addView(hardness_slider);
            scrollablelinearlayout.addView(bevel_size);
            scrollablelinearlayout.addView(bevel_slider);


            //include stroke
            if(getSelectedText().getStrokeEnabled())
            {
                final option_label includeStrokeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.include_stroke), false, 0, 3);
                final option_toggle includeStroke = new option_toggle(v.getContext(), OldEmbossIncludeStroke, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        getSelectedText().setEmbossIncludeStroke(isChecked);
                    }
                });
                scrollablelinearlayout.addView(includeStroke);
                scrollablelinearlayout.addView(includeStrokeLabel);
            }

            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            // Restores the six emboss values and then the include-stroke flag.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setEmboss(oldEmbossEnabled, oldLightAngle, oldIntensity, oldAmbient, oldHardness, oldBevel);
                    getSelectedText().setEmbossIncludeStroke(OldEmbossIncludeStroke);
                }
            };

        }
        //inner shadow
        else if(optionType == 13)
        {
            // The inner shadow state at open. Every control sends all five values, reading the
            // others from the toggle, the sliders and the colour selector.
            final boolean oldShadowEnabled = getSelectedText().getInnerEnabled();
            final int oldShadowColor = getSelectedText().getInnerColor();
            final int oldShadowRadius = getSelectedText().getInnerRadius();
            final int oldShadowDx = getSelectedText().getInnerDx();
            final int oldShadowDy = getSelectedText().getInnerDy();


            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldShadowEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);
            final unifiedColor_selector shadow_col = new unifiedColor_selector(v.getContext(), false, unifiedColor_selector.TYPE_COLOR, oldShadowColor, null);


            final option_label shadow_radius = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_blur_radius), true, oldShadowRadius, 3);
            final slider_ui shadow_slider = new slider_ui(v.getContext(), 0, 25, oldShadowRadius);

            final option_label shadow_dx = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_x), true, oldShadowDx, 3);
            final slider_ui shadow_dx_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDx);

            final option_label shadow_dy = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_y), true, oldShadowDy, 3);
            final slider_ui shadow_dy_slider = new slider_ui(v.getContext(), -dpToPixels(70), dpToPixels(70), oldShadowDy);

            final option_toggle option_toggle = new option_toggle(v.getContext(), oldShadowEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    getSelectedText().setInnerShadow(isChecked, shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());

                }
            });

            DiscreteSeekBar.OnProgressChangeListener shadow_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setInnerShadow(option_toggle.getState(), value, shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                    shadow_radius.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            shadow_slider.setNotifyValueChange(shadow_sliderListener);


            DiscreteSeekBar.OnProgressChangeListener shadow_dx_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), value, shadow_dy_slider.getBarValue(), shadow_col.getCurrColor());
                    shadow_dx.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            shadow_dx_slider.setNotifyValueChange(shadow_dx_sliderListener);


            DiscreteSeekBar.OnProgressChangeListener shadow_dy_sliderListener = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), value, shadow_col.getCurrColor());
                    shadow_dy.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            shadow_dy_slider.setNotifyValueChange(shadow_dy_sliderListener);

            unifiedColor_selector.onColorChangeListener shadow_col_listener = new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    getSelectedText().setInnerShadow(option_toggle.getState(), shadow_slider.getBarValue(), shadow_dx_slider.getBarValue(), shadow_dy_slider.getBarValue(), color);
                }
            };
            shadow_col.setOnColorChangeListener(shadow_col_listener);



            scrollablelinearlayout.addView(shadow_col);
            scrollablelinearlayout.addView(shadow_radius);
            scrollablelinearlayout.addView(shadow_slider);
            scrollablelinearlayout.addView(shadow_dx);
            scrollablelinearlayout.addView(shadow_dx_slider);
            scrollablelinearlayout.addView(shadow_dy);
            scrollablelinearlayout.addView(shadow_dy_slider);

            ln_controlsLayout.addView(option_toggle);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ln_controlsLayout.addView(scrollablelinearlayout, param);


            // Restores all five inner-shadow values from open.
            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    getSelectedText().setInnerShadow(oldShadowEnabled, oldShadowRadius, oldShadowDx, oldShadowDy, oldShadowColor);
                }
            };
        }
        //stroke
        else if(optionType == 11)
        {
            // The stroke state at open, including fill type and gradient. Every control calls
            // setStroke with all five, reading the others from the toggle, the slider and the
            // selector.
            final boolean oldStrokeEnabled = getSelectedText().getStrokeEnabled();
            final int oldStrokeColor = getSelectedText().getStrokeColor();
            final int oldStrokeRadius = getSelectedText().getStrokeRadius();
            final int oldStrokeFillType = getSelectedText().getStrokeFillType();
            final GradientMaker.GradientFill oldStrokeGradient = getSelectedText().getStrokeGradient();


            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldStrokeEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);

            final unifiedColor_selector col_selector = new unifiedColor_selector(v.getContext(), true, oldStrokeFillType, oldStrokeColor, oldStrokeGradient);
            final option_label col_rad_label = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_stroke_width), true, oldStrokeRadius, 3);
            // Stroke width runs from 0 to 25 dp in pixels. A width of 0 is allowed while the
            // stroke is on.
            final slider_ui stroke_width_slider = new slider_ui(v.getContext(),0, dpToPixels(25), oldStrokeRadius);
            final option_toggle option_toggle = new option_toggle(v.getContext(), oldStrokeEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    getSelectedText().setStroke(isChecked, stroke_width_slider.getBarValue(), col_selector.getFillType(), col_selector.getCurrColor(), col_selector.getCurrGradient());
                }
            });

            stroke_width_slider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setStroke(option_toggle.getState(), value, col_selector.getFillType(), col_selector.getCurrColor(), col_selector.getCurrGradient());
                    col_rad_label.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            col_selector.setOnColorChangeListener(new unifiedColor_selector.onColorChangeListener() {
                @Override
                public void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill) {
                    // The type, colour and gradient come from the callback itself, not from the
                    // selector.
                    getSelectedText().setStroke(option_toggle.getState(), stroke_width_slider.getBarValue(), type, color, gradientFill);
                }
            });

            scrollablelinearlayout.addView(col_selector);
            scrollablelinearlayout.addView(col_rad_label);

            ln_controlsLayout.addView(option_toggle);
            scrollablelinearlayout.addView(stroke_width_slider);

            LinearLayout.LayoutParams linear_outer_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            ln_controlsLayout.addView(scrollablelinearlayout,linear_outer_param);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    // Restores all five stroke values read at open.
                    getSelectedText().setStroke(oldStrokeEnabled, oldStrokeRadius, oldStrokeFillType, oldStrokeColor, oldStrokeGradient);
                }
            };
        }
        //reflection
        else if(optionType == 17)
        {

            // The reflection on/off state and vertical offset at open. The offset runs from -30 to
            // 30 dp in pixels.
            final boolean oldReflectionEnabled = getSelectedText().reflectionEnabled;
            final int oldReflectionDy = getSelectedText().reflection_dy;

            final LinearLayout scrollablelinearlayout = new LinearLayout(v.getContext());

            scrollablelinearlayout.setVisibility(oldReflectionEnabled ? View.VISIBLE : View.GONE);
            scrollablelinearlayout.setOrientation(LinearLayout.VERTICAL);


            final option_label offsetLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_offset_vertical), true, oldReflectionDy, 3);
            final slider_ui offsetVal = new slider_ui(v.getContext(), -dpToPixels(30), dpToPixels(30), oldReflectionDy);

            final option_toggle reflectionSwitch = new option_toggle(v.getContext(), oldReflectionEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    scrollablelinearlayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Switching sends the slider's current offset along with the new state.
                    getSelectedText().setReflection(isChecked, offsetVal.getBarValue());
                }
            });


            offsetVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    getSelectedText().setReflection(reflectionSwitch.getState(), value);
                    offsetLabel.setValue(value);
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            scrollablelinearlayout.addView(offsetLabel);
            scrollablelinearlayout.addView(offsetVal);

            ln_controlsLayout.addView(reflectionSwitch);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ln_controlsLayout.addView(scrollablelinearlayout, param);

            cancelAction =  new Runnable() {
                @Override
                public void run() {
                    // Restores both reflection values in one call.
                    getSelectedText().setReflection(oldReflectionEnabled, oldReflectionDy);
                }
            };
        }
    }

    /**
     * Sets equal left and right margins on the given params.
     */
    private void setLParamMarginHor(LinearLayout.LayoutParams params, int value) {
        params.leftMargin = value;
        params.rightMargin = value;
    }

    /**
     * Sets equal top and bottom margins on the given params.
     */
    private void setLParamMarginVer(LinearLayout.LayoutParams params, int value) {
        params.topMargin = value;
        params.bottomMargin = value;
    }

    /**
     * The alpha of an ARGB colour as a truncated percentage. Alpha 255 gives 100 and alpha 128
     * gives 50.
     */
    private int alphaPercentFromColor(int color) {
        return toPercent(Color.alpha(color), 255);
    }

    /**
     * The reverse of toPercent up to truncation, so a round trip can lose one unit: 128 gives 50,
     * and 50 gives 127. A percentage above 100 gives more than max.
     */
    public int toNum(int percent, int max) {
        // Truncates, e.g. toNum(50, 255) gives 127.
        return (int) ((float) percent * max / 100f);
    }

    /**
     * Truncates toward zero: 127 of 255 gives 49. A whole of 0 makes the float division produce
     * infinity, which the cast turns into Integer.MAX_VALUE, or NaN when part is also 0, which the
     * cast turns into 0.
     */
    public int toPercent(int part, int whole) {
        return (int) ((float) part / whole * 100f);
    }

    /**
     * The current text from the activity's textContainer, or null when there is no activity or
     * container. The text section and every text listener call this at the moment they run.
     */
    private TextComponent getSelectedText() {
        return mainActivity!=null&&mainActivity.textContain!=null?
                (mainActivity.textContain.getCurrentText()):
                null;
    }

    /**
     * The current shape, looked up the same way. Null when the activity or container is missing.
     */
    private ShapeComponent getSelectedShape() {
        return mainActivity!=null&&mainActivity.textContain!=null?
                (mainActivity.textContain.getCurrentShape()):
                null;
    }

    /**
     * The activity's textContainer, or null without an activity. The multi-object and sticker code
     * calls methods on the result.
     */
    private textContainer getTextContainer() {
        return mainActivity != null ? mainActivity.textContain : null;
    }

    /**
     * Converts dp to pixels with the fragment's display metrics and truncates. At a density of
     * 2.625, 5 dp gives 13.
     */
    int dpToPixels(int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Marks the fragment as cancelled so a running sticker job stops, closes the editing state in
     * the activity, and clears v. The job's null check on v then fails as well.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        optionExpand.this.cancelled=true;
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.doneEditing();
        }
        v = null;
    }

    /**
     * Stores the host only when it is a MainActivity. A context that is not an Activity leaves
     * mainActivity as it was, which is null on the first attach.
     */
    @Override
    public void onAttach(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity != null) {
            if (MainActivity.class.isAssignableFrom(activity.getClass())) {
                mainActivity = (MainActivity) activity;
            } else {
                mainActivity = null;
            }
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the decoded thumbnails in a grid. A tap replaces the current sticker shape's image
     * with the tapped folder path, runs positiveAction and closes the panel.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
        ArrayList<Bitmap> bitmaps;
        ArrayList<String> path_array;

        String folderPath;
        /**
         * Keeps the lists it is given, not copies of them. Items the sticker job appends later are
         * included the next time the grid binds.
         */
        public StickerAdapter(ArrayList<Bitmap> bitmaps, ArrayList<String> path_array, String folderPath) {
            this.bitmaps = bitmaps;
            this.path_array = path_array;
            this.folderPath = folderPath;
        }


        /**
         * Each cell is inflated without being attached, then set to fill the row's width. The
         * padding is 5 raw pixels on every side, not dp.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_adapter_helper, viewGroup, false);

            // fill the row width, height follows the content
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            v.setPadding(5, 5, 5, 5);
            return new ViewHolder(v);
        }

        /**
         * The position is captured in the click listener, so a tap reads the bitmap and path at
         * the index this view was bound to.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.addingSpace.setImageBitmap(bitmaps.get(position));
            holder.addingSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getTextContainer()!=null) {
                        // Scales the sticker so its longer side equals newShapeSize and the aspect
                        // ratio of its own thumb is kept, e.g. newShapeSize 300 with a 200x100 thumb
                        // gives 300x150.
                        float thumbWidth = bitmaps.get(position).getWidth(), thumbHeight = bitmaps.get(position).getHeight();
                        // The sticker gets its own folder path, a true flag and a size scaled from
                        // the thumbnail.
                        getTextContainer().editCurrShape(ShapeComponent.SHAPE_TYPE_STICKER, new ImageSource(path_array.get(position),true), true,
                                (int)(newShapeSize*thumbWidth/Math.max(thumbWidth,thumbHeight)),(int)(newShapeSize*thumbHeight/Math.max(thumbWidth,thumbHeight)));
                        // Runs the sticker handler's Done action before closing, so a tap behaves
                        // like choosing and then pressing Done.
                        if (positiveAction != null) positiveAction.run();
                        if (mainActivity != null) {
                            mainActivity.doneEditing();
                        }
                    }
                }
            });
            // Each cell is a fifth of the screen width: 1080 pixels gives 216-pixel squares, one
            // per column of the five-column grid. This needs mainActivity to be set when a row is
            // bound.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int cellSize = displayMetrics.widthPixels / 5;

            holder.fl_sticker_main.getLayoutParams().width = cellSize;
            holder.fl_sticker_main.getLayoutParams().height = cellSize;
        }


        /**
         * The count follows the bitmap list. The path list always has the same length because both
         * are appended in the same main-thread step.
         */
        @Override
        public int getItemCount() {
            return bitmaps.size();
        }

        /**
         * Holds the cell's frame, which is resized to the cell size, and the image view that shows
         * the thumbnail and takes the tap.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView addingSpace;
            FrameLayout fl_sticker_main;
            public ViewHolder(View itemView) {
                super(itemView);
                fl_sticker_main = itemView.findViewById(R.id.fl_sticker_main);
                addingSpace = itemView.findViewById(R.id.addingSpace);
            }
        }
    }
}
