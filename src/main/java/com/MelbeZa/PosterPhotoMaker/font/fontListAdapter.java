/*
 * Builds and shows the rows of one font list: section headers and font rows, each a fontItem, with
 * the headers pinned by PinnedSectionListView. generateContentFor fills the adapter for one
 * section from a different source: folder listings for user fonts, the bundled assets under fonts/
 * for the default set, and a stored history for recent fonts. It records which section it built so
 * that getView can decide whether a click adds to the history. Clicks are reported through
 * AdapterCallback, and hasActualItems tells the fragment whether any font row was added since the
 * last clear.
 */
package com.MelbeZa.PosterPhotoMaker.font;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.MelbeZa.PosterPhotoMaker.PinnedSectionListView;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.TinyDB;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

class fontListAdapter extends ArrayAdapter<fontItem> implements PinnedSectionListView.PinnedSectionListAdapter, Filterable {
    /**
     * Section last built by generateContentFor; it starts at 0, which equals SECTION_FONTS.
     */
    private int adapter_section;
    private AdapterCallback mAdapterCallback;
    OnContentChangeListener changeListener;
    /**
     * Becomes true once any font row is added; clear resets it, and headers alone never set it.
     */
    boolean hasActualItems = false;

    public fontListAdapter(Context context, int resource, AdapterCallback callback, OnContentChangeListener changeListener) {
        super(context, resource);
        this.mAdapterCallback = callback;
        this.changeListener = changeListener;
    }

    @Override public void clear() {
        super.clear();
        hasActualItems = false;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        final fontItem item = getItem(position);

        // Headers and font rows inflate the same font_item layout; only font rows fill it below.
        if (convertView == null) {
            if (item.type == fontItem.SECTION) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.font_item, parent, false);
            } else if (item.type == fontItem.ITEM) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.font_item, parent, false);
            }
        }

        // Section headers get no content of their own
        if (item.type == fontItem.ITEM) {
            TextView text = convertView.findViewById(R.id.tvName);
            text.setSingleLine(true);
            text.setText(item.font_name);

            // Bundled fonts load from the assets, user fonts from the file system
            try {
            // createFromAsset throws for a path that is not in the assets, which sends user font
            // paths on to createFromFile; if both fail, the row keeps its current typeface.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), item.font_path);
            text.setTypeface(tf);} catch (Exception e) {
                try {
                Typeface tf = Typeface.createFromFile(item.font_path);
                 text.setTypeface(tf);}catch (Exception ex) {  }
            }
            // Only rows built from user folders show a delete button.
            if (item.user) {
                ImageButton button = convertView.findViewById(R.id.delete_item);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getContext().getString(R.string.operation_confirmation));
                        builder.setMessage(R.string.question_delete_font);
                        builder.setPositiveButton(R.string.delete_font, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                // Deletes the font file itself; on success only this row leaves
                                // the list, without a reload, so its section header stays.
                                Boolean result = new File(item.font_path).delete();
                                if (result) {
                                    Toast.makeText(getContext(), R.string.font_deleted, Toast.LENGTH_SHORT).show();
                                    remove(item);
                                    notifyDataSetChanged();
                                } else Toast.makeText(getContext(), R.string.font_delete_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }
                });
            }

            // Clicks on bundled fonts move the path to the front of the LAST_USED_FONT history;
            // fonts picked on the user or recent pages are not recorded.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (adapter_section == fontFragment.SECTION_FONTS) {
                        TinyDB db = new TinyDB(getContext());
                        ArrayList<String> fonts = db.getList(fontFragment.LAST_USED_FONT);
                        fonts.remove(item.font_path);
                        fonts.add(0, item.font_path);
                        // Caps the history at 10 entries: with 10 stored paths and a new one
                        // inserted at the front, the list grows to 11 and the last one is dropped.
                        while (fonts.size() > 10) {
                            fonts.remove(fonts.size() - 1);
                        }
                        db.putList(fontFragment.LAST_USED_FONT, fonts);
                    }
                    // fontFragment forwards the path to its textSelector.
                    if (mAdapterCallback != null)  mAdapterCallback.onFontClicked(item.font_path);
                }
            });
        }
        return convertView;
    }

    private void removeSection(final fontItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // After confirmation, removes this header's folder from the stored list and asks the
        // fragment to reload through changeListener; for user sections, category_name holds the
        // folder path.
        builder.setMessage(getContext().getString(R.string.confirm_removal) + item.category_name);
        builder.setTitle(R.string.confirm_operation);
        builder.setNegativeButton("Cancel",null);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                TinyDB db = new TinyDB(getContext());
                ArrayList<String> list = db.getList(fontFragment.USER_FONT_DIRS);
                list.remove(item.category_name);
                db.putList(fontFragment.USER_FONT_DIRS, list, true);
                changeListener.contentInvalidated();
            }
        }).show();
    }

    /**
     * Seeds the folder list with the public Downloads folder and the app's main font folder, in
     * that order.
     */
    static void putDefaultCustomFontDirs(Context context) {
        TinyDB db = new TinyDB(context);
        ArrayList<String> dirs = new ArrayList<>();
        dirs.add(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        dirs.add(appDefault.mainFontDir);
        db.putList(fontFragment.USER_FONT_DIRS, dirs, true);
    }

    /**
     * An empty stored list is seeded with the defaults and read again, so the first call returns
     * the Downloads and main font folders.
     */
    static ArrayList<String> getDirsImportFonts(Context context) {
        TinyDB db = new TinyDB(context);
        ArrayList<String> result =  db.getList(fontFragment.USER_FONT_DIRS);
        if (result.size() == 0) {
            putDefaultCustomFontDirs(context);
            result =  db.getList(fontFragment.USER_FONT_DIRS);
        }
        return result;
    }

    void generateContentFor(int forSection) {
        if (forSection == fontFragment.SECTION_USER_FONTS) {
            adapter_section = forSection;

            // Each stored folder becomes a section titled by its path; a folder that does not
            // exist is created first.
            ArrayList<String> directoryFonts = getDirsImportFonts(getContext());
            for (String fontDir : directoryFonts) {
                File folder = new File(fontDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // listFiles returns null when the folder cannot be listed; that case is treated
                // like an empty folder.
                File files[] = folder.listFiles();
                fontItem section = new fontItem(fontItem.SECTION, fontDir, null, null, true);
                // For user folders every entry gets sectionPosition 0, and listPosition restarts
                // in each folder: header 0, then fonts 1, 2, 3.
                section.sectionPosition = 0;
                section.listPosition = 0;
                int j = 1;
                boolean added = false;
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        String extension = commonFuncs.getFileExtension(file);
                        String name = commonFuncs.getFileNameNoExtension(file);
                        // A file needs a non-empty name and extension, and then only ttf or otf
                        // pass: Roboto.ttf is kept, while notes.txt is skipped.
                        if (name.length() > 0 && extension.length() > 0) {
                            if (!(extension.equals("ttf") || extension.equals("otf"))) continue;

                            fontItem item = new fontItem(fontItem.ITEM, null, name, file.getPath(), true);
                            item.sectionPosition = 0;
                            item.listPosition = j;
                            ++j;
                            // The section header is only added once the directory has a font
                            if (!added) {
                                add(section);
                                added = true;
                            }
                            add(item);
                            hasActualItems = true;
                        }
                    }
                }
            }
        } else if (forSection == fontFragment.SECTION_FONTS) {
            adapter_section = forSection;
            AssetManager assetsFonts = getContext().getAssets();
            try {
                 // Only the last line of the list holds the categories
                 String[] categories=null;
                 // Categories are separated by semicolons: a last line of Serif;Sans yields the
                 // asset folders fonts/Serif and fonts/Sans.
                 BufferedReader r = new BufferedReader(new InputStreamReader(assetsFonts.open("fonts/list")));
                 for (String line = r.readLine();line != null;line = r.readLine()) {
                     categories=line.split(";");
                 }
                 r.close();
                // j numbers rows across the whole list and i numbers sections: with two categories
                // of two fonts each, the headers get listPosition 0 and 3, the fonts 1, 2, 4 and
                // 5, and sectionPosition is 0 or 1.
                int j = 0;
                int i = 0;
                if (categories != null) {
                        for (String category : categories) {
                            String path = "fonts/" + category;
                            String fonts[] = assetsFonts.list(path);

                            // A header is added for every category, even one whose folder holds no
                            // fonts; a list with only such headers leaves hasActualItems false.
                            fontItem section = new fontItem(fontItem.SECTION, category, null, null, false);
                            section.listPosition = j;
                            section.sectionPosition = i;
                            add(section);
                            ++j;
                         for (String f : fonts) {
                             // The display name drops everything from the last dot on, so
                             // Bold.Face.ttf shows as Bold.Face.
                             String no_ext = f.substring(0, f.lastIndexOf("."));
                             fontItem item = new fontItem(fontItem.ITEM, null, no_ext, path + "/" + f, false);
                             item.sectionPosition = i;
                             item.listPosition = j;
                             add(item);
                             hasActualItems = true;
                             ++j;
                         }
                         ++i;
                     }
                 }
             } catch (IOException e) {e.printStackTrace();}
        } else if (forSection == fontFragment.SECTION_RECENT) {
            adapter_section = forSection;
            TinyDB db = new TinyDB(getContext());
            ArrayList<String> historyFonts = db.getList(fontFragment.LAST_USED_FONT);
            if (!historyFonts.isEmpty()) {
                int index = 0;
                for (String path: historyFonts) {
                    // The name is the text between the last slash and the last dot:
                    // fonts/Serif/Lora.ttf gives Lora.
                    String name = path.substring( path.lastIndexOf( "/" ) + 1, path.lastIndexOf( "." ) );
                    // History rows are marked as not user fonts, so they get no delete button, and
                    // clicks on them are not recorded again because adapter_section is
                    // SECTION_RECENT.
                    fontItem item = new fontItem(fontItem.ITEM, null, name, path, false);
                    item.sectionPosition = 0;
                    item.listPosition = index;
                    add(item);
                    hasActualItems = true;
                    index++;
                }
            }
        }
    }

    @Override public int getItemViewType(int position) {
        fontItem item = getItem(position);
        // The view type is the item's type constant, 0 for fonts and 1 for headers, which fits the
        // count of 2 below.
        return item.type;
    }
    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Tells PinnedSectionListView to pin header rows only.
        return viewType == fontItem.SECTION;
    }

    protected void prepareSections(int sectionsNumber) {

    }
    protected void onSectionAdded(fontItem section, int sectionPosition) {
    }

    /**
     * Implemented by fontFragment to receive the path of a clicked font.
     */
    interface AdapterCallback {
        void onFontClicked(String name);
    }

    /**
     * Implemented by fontFragment, which reloads the list when it is told the content is invalid.
     */
    public interface OnContentChangeListener {
        void contentInvalidated();
    }
}
