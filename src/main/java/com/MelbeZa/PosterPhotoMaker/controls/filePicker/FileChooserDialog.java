/*
 * Builds a full-screen storage browser entirely in code: a path line, a list fed by ItemsAdapter,
 * and up, cancel and done buttons. The Builder checks that external storage is mounted and copies
 * its settings into a new dialog rooted at the storage directory. showDir is the one place that
 * changes currentDir, refills items and hands them to the adapter. Row clicks come back through
 * onItemClick, onItemCheck and onItemUnCheck, which keep the selected map keyed by absolute path,
 * and shouldCheckItem answers whether a row is ticked. The listener hears about each tapped file
 * at once, but gets the folder and the ticked files only when done is pressed.
 */
package com.MelbeZa.PosterPhotoMaker.controls.filePicker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MelbeZa.PosterPhotoMaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Browses external storage from its root. FILES_CHOOSER lets the user tick files of the given
 * formats, in any folder; DIRECTORY_CHOOSER shows them without boxes. The done button hands the
 * folder on show and the ticked files to ChooserListener.onSelectFiles and closes the dialog.
 */
public class FileChooserDialog extends DialogFragment implements ItemHolder.OnItemClickListener {

    public enum ChooserType { FILES_CHOOSER, DIRECTORY_CHOOSER }

    public interface ChooserListener {
        void onSelectFiles(String dir, ArrayList<File> files);

        void onFileSelected(File file);
    }

    private ChooserType type;
    private ChooserListener listener;
    private @DrawableRes int fileIcon;
    private String doneText;
    private String[] fileFormats;

    private File root;
    private File currentDir;
    /**
     * Keyed by absolute path, so ticking the same file twice keeps one entry, and a re-put leaves
     * the first insertion order in place. showDir never clears it, so ticks made in one folder
     * survive moving to another.
     */
    private final Map<String, File> selected = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    private ItemsAdapter adapter;
    private TextView pathView;
    private Button upButton;

    public static class Builder {
        private final ChooserType type;
        private final ChooserListener listener;
        private @DrawableRes int fileIcon;
        private String doneText;
        private String[] fileFormats;

        public Builder(ChooserType type, ChooserListener listener) {
            this.type = type;
            this.listener = listener;
        }

        public Builder setFileIcon(@DrawableRes int fileIcon) {
            this.fileIcon = fileIcon;
            return this;
        }

        public Builder setDoneText(String doneText) {
            this.doneText = doneText;
            return this;
        }

        /**
         * Extensions without the dot, compared without regard to case.
         */
        public Builder setFileFormats(String[] fileFormats) {
            this.fileFormats = fileFormats;
            return this;
        }

        /**
         * Throws before any dialog exists when storage isn't mounted, so callers must catch
         * ExternalStorageNotAvailableException; setters that were never called leave their fields
         * at Java defaults.
         */
        public FileChooserDialog build() throws ExternalStorageNotAvailableException {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                throw new ExternalStorageNotAvailableException();
            }
            FileChooserDialog dialog = new FileChooserDialog();
            dialog.type = type;
            dialog.listener = listener;
            dialog.fileIcon = fileIcon;
            dialog.doneText = doneText;
            dialog.fileFormats = fileFormats;
            dialog.root = Environment.getExternalStorageDirectory();
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives only in this instance; a dialog recreated by the system has none.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);

        pathView = new TextView(inflater.getContext());
        // 12dp converted by hand from the display density; at density 3 this is 36px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, pad, pad, pad);
        layout.addView(pathView);

        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ItemsAdapter(this, this);
        list.setAdapter(adapter);
        // Height 0 with weight 1 gives the list all the space between the path line and the button
        // row, so the buttons stay on screen however long the list is.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.END);
        upButton = new Button(inflater.getContext());
        upButton.setText(R.string.file_chooser_up);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable below the root, because showDir disables this button at the root.
                showDir(currentDir.getParentFile());
            }
        });
        Button cancel = new Button(inflater.getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button done = new Button(inflater.getContext());
        done.setText(doneText);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over a new list of the selected files, not the map's own values view; the
                // folder reported is whichever one is on show when done is tapped, not necessarily
                // where the files were ticked.
                listener.onSelectFiles(currentDir.getAbsolutePath(), new ArrayList<>(selected.values()));
                dismiss();
            }
        });
        buttons.addView(upButton);
        buttons.addView(cancel);
        buttons.addView(done);
        layout.addView(buttons);

        // When the view is built again for the same instance, the browser reopens in the last
        // folder shown instead of the root.
        showDir(currentDir != null ? currentDir : root);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so the full-screen size is set here.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Lists dir: folders first, then files of the wanted formats, each group by name. Hidden
     * entries are left out.
     */
    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        // Paths, not equals: an Item's compareTo makes every folder "equal" to the root.
        upButton.setEnabled(!dir.getAbsolutePath().equals(root.getAbsolutePath()));
        items.clear();
        // listFiles gives null when the folder can't be listed; the list is then shown empty.
        File[] files = dir.listFiles();
        if (files != null) {
            // File ordering is by path; Collections.sort below is stable, so items that Item's
            // ordering ranks equal keep this path order.
            Arrays.sort(files);
            // One drawable is fetched per listing and shared by every file row of this folder.
            Drawable icon = ContextCompat.getDrawable(requireContext(), fileIcon);
            for (File f : files) {
                if (f.getName().startsWith(".")) continue;
                if (f.isDirectory()) {
                    items.add(new Item(f.getPath(), null, false));
                } else if (hasFormat(f)) {
                    items.add(new Item(f.getPath(), icon, type == ChooserType.FILES_CHOOSER));
                }
            }
        }
        Collections.sort(items);
        adapter.setItems(items);
    }

    private boolean hasFormat(File f) {
        // Both sides are lowercased with Locale.ROOT so matching doesn't depend on the device
        // language; for example "PHOTO.JPG" matches the format "jpg".
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String format : fileFormats) {
            if (name.endsWith("." + format.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    boolean shouldCheckItem(Item item) {
        // Looks up by path, so a fresh Item built for the same file after returning to its folder
        // still shows as ticked.
        return selected.containsKey(item.getAbsolutePath());
    }

    @Override
    public void onItemClick(Item item) {
        if (item.isDirectory()) {
            showDir(item);
            return;
        }
        // Reported for every file tap, checkable or not, before its tick changes.
        listener.onFileSelected(item);
        // A tap on a checkable row ticks or unticks it, as its box does.
        if (item.isCheckable()) {
            if (shouldCheckItem(item)) onItemUnCheck(item);
            else onItemCheck(item);
            // indexOf finds the tapped row's position in items so only that row is redrawn with
            // its new tick state.
            adapter.notifyItemChanged(items.indexOf(item));
        }
    }

    @Override
    public void onItemCheck(Item item) {
        // A plain File built from the path is stored rather than the Item itself.
        selected.put(item.getAbsolutePath(), new File(item.getAbsolutePath()));
    }

    @Override
    public void onItemUnCheck(Item item) {
        selected.remove(item.getAbsolutePath());
    }
}
