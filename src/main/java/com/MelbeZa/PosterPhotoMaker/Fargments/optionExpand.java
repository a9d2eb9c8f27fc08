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

/**
 * Editing panel opened for one component or a group of them. On open it records a history entry,
 * which Cancel undoes and Done keeps.
 */
public class optionExpand extends Fragment {

    static final int STICKER_TYPE_EMOJI = 2;
    static final int STICKER_TYPE_STICKER = 1;
    static final int STICKER_TYPE_SHAPE = 3;

    View v;

    private MainActivity mainActivity;

    TextView resetAbility, cancelAbility;

    TextView done;

    /**
     * Sticker type of the most recent DoStickersJob call. Running jobs compare their own type with
     * it and stop adding work once a newer call has changed it.
     */
    int currentStickersJob = 1;

    /**
     * Read by background and main-thread sticker work, which both stop producing results once this
     * is true.
     */
    boolean cancelled = false;

    ArrayList<Bitmap> arrayList_preset_ui;
    ArrayList<String> path_array;
    ArrayList<String> references;

    Bitmap d = null;

    Runnable positiveAction;
    Runnable cancelAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_option_expand, container, false);
        newShapeSize = dpToPixels(60);
        ln_controlsLayout = v.findViewById(R.id.ln_controls_layout);

        cancelAbility = v.findViewById(R.id.option_edit_cancel);
        resetAbility = v.findViewById(R.id.option_edit_reset);
        done = v.findViewById(R.id.option_edit_done);

        // Expects the arguments set by newInstance; a fragment built any other way has no
        // "editFor" or "type".
        int valForEdit = getArguments().getInt("editFor");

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

        cancelAbility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelAction != null) {
                    cancelAction.run();
                }
                if (mainActivity != null) {

                    // Drops the history entry recorded in onCreateView, after cancelAction has
                    // run, so the component returns to its state at open.
                    mainActivity.undoAddLastHistory();
                    mainActivity.doneEditing();

                }
            }
        });

        arrayList_preset_ui = new ArrayList<>();
        path_array = new ArrayList<>();

        History.ComponentType type = (History.ComponentType) getArguments().getSerializable("type");
        references = getArguments().getStringArrayList("references");

        // The current state is saved before any change is made, so the entry Cancel removes is the
        // pre-edit snapshot. A failure is only printed and the panel still opens.
        if (type == History.ComponentType.shape) {
            try {
                mainActivity.history.addAction(getSelectedShape().saveToBundle(), HistoryType.shape_action, getSelectedShape().reference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == History.ComponentType.text) {
            try {
                mainActivity.history.addAction(getSelectedText().saveToBundle(), HistoryType.text_action, getSelectedText().reference);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == History.ComponentType.multiple) {

            // With null or empty references, a multiple edit records nothing.
            if (references != null && references.size() > 0) {

                try {
                    mainActivity.saveStatesForReferences(references);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }


        addControlsForMessage(valForEdit);

        return v;
    }

    LinearLayout ln_controlsLayout;

    int newShapeSize;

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
     * Returns true when str1 is null. Otherwise it needs an exact match with the string built from
     * arr when fullLength is set, or only a substring match when it is not.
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
     * Lists asset subfolders for the given type in the background and builds thumbnails. Type 1
     * reads "stickers", 2 reads "emojis", and any other value reads "shapes".
     */
    public void DoStickersJob(RecyclerView stickerParent, int index, int stickerType) {

        currentStickersJob = stickerType;

        // New lists for every call, so results from an earlier type are not mixed in.
        arrayList_preset_ui = new ArrayList<>();
        path_array = new ArrayList<>();

        String folderPath = "stickers";

        if (stickerType == STICKER_TYPE_STICKER) {
            folderPath = "stickers";
        } else if (stickerType == STICKER_TYPE_EMOJI) {
            folderPath = "emojis";
        } else {
            folderPath = "shapes";
        }

        String finalFolderPath = folderPath;
        AssetManager assetManager = v.getContext().getAssets();

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Stays empty when the job is already stale or listing fails, so the loop below
                // does nothing.
                String[] stickers = new String[0];
                try {
                    if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob)
                        stickers = assetManager.list(finalFolderPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob)
                    for (String sticker :

                            stickers) {

                        // Skips the remaining folders rather than breaking, with the same result.
                        if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                            continue;

                        String specificStickerPath = finalFolderPath + "/" + sticker;

                        String[] arr = new String[0];
                        try {
                            if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {
                                arr = assetManager.list(specificStickerPath);
                                // Every listed folder path is added, even one with no usable
                                // thumbnail.
                                path_array.add(specificStickerPath);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        boolean found = false;

                        String thumbPath = "";

                        // Prefer a file named "thumb", otherwise fall back to one containing "1"
                        for (String testPath : arr) {
                            if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                                continue;
                            if (!found) if (testPath.contains("thumb")) {
                                found = true;
                                thumbPath = specificStickerPath + "/" + testPath;
                            }
                        }

                        // Fallback when no file name contains "thumb". For files "a1.png" and
                        // "b2.png", "a1.png" is picked. A folder with neither match gets no
                        // thumbnail.
                        if (!found) {
                            for (String testPath : arr) {
                                if (cancelled || v == null || v.getContext() == null || stickerType != currentStickersJob)
                                    continue;
                                if (!found) if (testPath.contains("1")) {
                                    found = true;
                                    thumbPath = specificStickerPath + "/" + testPath;
                                }
                            }
                        }

                        if (found) {
                            if (!thumbPath.isEmpty()) {

                                if (!cancelled && v != null && v.getContext() != null) {
                                    new preset_ui(v.getContext(), dpToPixels(55), dpToPixels(55), dpToPixels(3), true);

                                    String finalThumbPath = thumbPath;
                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                        @Override
                                        public void doInUIThread() {
                                            if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {
                                                try {
                                                    // Decoding runs on the main thread, and the bitmap
                                                    // is appended to the shared list there.
                                                    d = BitmapFactory.decodeStream(assetManager.open(finalThumbPath));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                arrayList_preset_ui.add(d);
                                            }
                                        }
                                    });

                                    if (d != null) {

                                        float width = d.getWidth();
                                        float height = d.getHeight();

                                        Bitmap bmp = d;

                                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                            @Override
                                            public void doInUIThread() {


                                                if (!cancelled && v != null && v.getContext() != null && stickerType == currentStickersJob) {

                                                    // The adapter gets the shared lists, so each one
                                                    // built here sees every thumbnail and path gathered
                                                    // so far. It is replaced once for each folder that
                                                    // yields a bitmap.
                                                    StickerAdapter adapter = new StickerAdapter(arrayList_preset_ui, path_array, specificStickerPath, width, height);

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
     * Goes through the Cancel button, so it also undoes the open-time history entry and ends
     * editing.
     */
    public void doCancelAction() {
        cancelAbility.performClick();
    }


}
