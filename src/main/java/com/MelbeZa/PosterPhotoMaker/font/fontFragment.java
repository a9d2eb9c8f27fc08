/*
 * Drives one page of the font dialog: a searchable list of fonts for one section (bundled asset
 * fonts, fonts from user folders, or recently used fonts), chosen by the section number in its
 * arguments. newInstance stores the section and the shared textSelector; onCreateView wires the
 * views and a fontListAdapter, and onViewCreated fills the adapter through reloadFonts. A font
 * click comes back through onFontClicked and is passed to the textSelector. On the user-fonts
 * page, extra buttons copy chosen ttf or otf files into the external fonts folder or add a folder
 * to the stored directory list, and each change reloads the list.
 */
package com.MelbeZa.PosterPhotoMaker.font;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.PinnedSectionListView;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.TinyDB;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.filePicker.ExternalStorageNotAvailableException;
import com.MelbeZa.PosterPhotoMaker.controls.filePicker.FileChooserDialog;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;

import java.io.File;
import java.util.ArrayList;

public class fontFragment extends Fragment implements fontListAdapter.AdapterCallback  {

    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String USER_FONT_DIRS = "userFontDirs";
    public static final String LAST_USED_FONT = "last_fonts";
    public static final int SECTION_FONTS = 0;
    public static final int SECTION_USER_FONTS = 1;
    public static final int SECTION_RECENT = 2;
    /**
     * Preview that receives picked fonts; it is set only through newInstance or
     * setReferenceToText, not through the arguments bundle.
     */
    private textSelector referenceToText;

    /**
     * Adapter that holds the fonts of this section
     */
    transient fontListAdapter listAdapter;
    /**
     * List view that displays the fonts with pinned section headers.
     */
    transient PinnedSectionListView listView;

    /**
     * Set on every pause; only the user-fonts page checks it in onResume and reloads once.
     */
    private boolean fontListInvalidated;
    View rootView;
    TextView warningUserFonts;
    TextView warningFonts;
    private View changeDirsButton;
    private View addFontsButton;
    private EditText searchBar;

    /**
     * Returns a new instance of this fragment for the given section number.
     * This fragment will handle the content loading of the dialog
     * @param sectionNumber a code constant defined in this class that represents what group to display
     * @return a viable fragment instance
     */
    public static fontFragment newInstance(int sectionNumber, textSelector referenceToText) {
        // The section goes into the arguments bundle so that onCreateView, reloadFonts and
        // onResume can read it back.
        fontFragment fragment = new fontFragment();
        fragment.setReferenceToText(referenceToText);
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    private View clearSearch;
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_font_select, container, false);
        listView = rootView.findViewById(R.id.font_listView);
        warningUserFonts = rootView.findViewById(R.id.textview_warning_no_user_fonts);
        warningFonts = rootView.findViewById(R.id.textview_warning_no_fonts);
        searchBar = rootView.findViewById(R.id.searchFontsText);
        changeDirsButton = rootView.findViewById(R.id.changeFontDirs);
        addFontsButton = rootView.findViewById(R.id.addFonts);
        addFontsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    // Multi-file picker limited to ttf and otf; the selected files arrive in
                    // onSelectFiles and go to copyFontsToStorage, which then reloads the list.
                    FileChooserDialog dialogImport = new FileChooserDialog.Builder(FileChooserDialog.ChooserType.FILES_CHOOSER,
                            new FileChooserDialog.ChooserListener() {
                        @Override
                        public void onSelectFiles(String dir, ArrayList<File> filesInvolved) {
                            copyFontsToStorage(filesInvolved);
                        }

                        @Override
                        public void onFileSelected(File file) {
                        }
                    })
                            .setFileIcon(R.drawable.file_picker_font)
                            .setDoneText(getString(R.string.add_selected))
                            .setFileFormats(new String[]{"ttf", "otf"})
                            .build();
                    dialogImport.show(getActivity().getSupportFragmentManager(), null);
                } catch (ExternalStorageNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        changeDirsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FileChooserDialog dialogImport = null;
                try {
                    // Directory picker: the chosen folder moves to the front of the stored
                    // USER_FONT_DIRS list, so after the reload it shows as the first section.
                    dialogImport = new FileChooserDialog.Builder(FileChooserDialog.ChooserType.DIRECTORY_CHOOSER,
                            new FileChooserDialog.ChooserListener() {
                                @Override
                                public void onSelectFiles(String dir, ArrayList<File> filesInvolved) {
                                    // Choosing the app's main font folder changes nothing.
                                    if (!dir.equals(appDefault.mainFontDir)) {
                                        TinyDB db = new TinyDB(getContext());
                                        ArrayList<String> dirList = db.getList(USER_FONT_DIRS);
                                        // Removing the folder before inserting it keeps each
                                        // folder once: choosing B from [A, B] gives [B, A], not
                                        // [B, A, B].
                                        dirList.remove(dir);
                                        dirList.add(0, dir);
                                        db.putList(USER_FONT_DIRS, dirList, true);
                                        reloadFonts();
                                    }
                                }

                                @Override
                                public void onFileSelected(File file) {

                                }
                            })
                            .setFileIcon(R.drawable.file_picker_font)
                            .setDoneText(getString(R.string.add_directory))
                            .setFileFormats(new String[]{"ttf", "otf"})
                            .build();



                    dialogImport.show(getActivity().getSupportFragmentManager(), null);
                } catch (ExternalStorageNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        clearSearch = rootView.findViewById(R.id.clearSearchFont);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Clearing the text fires the watcher below, which filters with an empty string
                // and hides this button.
                searchBar.getText().clear();
                hideKeyboardFrom(getActivity(), searchBar);
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's built-in filter compares the query with each item's toString,
                // which is the font name for font rows.
                listAdapter.getFilter().filter(s);
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void afterTextChanged(Editable s) {
                if (s.length() > 0) clearSearch.setVisibility(View.VISIBLE);
                else clearSearch.setVisibility(View.GONE);
            }
        });

        // The custom font options block is visible only on the user-fonts page; the other sections
        // hide it.
        rootView.findViewById(R.id.custom_fonts_options).setVisibility(getArguments().getInt(ARG_SECTION_NUMBER, SECTION_FONTS)  == SECTION_USER_FONTS? View.VISIBLE : View.GONE);
        // getView inflates font_item itself, so the resource passed here is 0; the change listener
        // lets the adapter ask this fragment to rebuild the list.
        listAdapter = new fontListAdapter(getActivity(), 0, this, new fontListAdapter.OnContentChangeListener() {
            @Override
            public void contentInvalidated() {
                reloadFonts();
            }
        } );
        listView.setAdapter(listAdapter);
        return rootView;
    }

    private void copyFontsToStorage(ArrayList<File> filesInvolved) {
        // Fonts are copied into a fonts folder at the root of external storage and keep their file
        // names; a file that fails is logged and the rest are still copied.
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fontDir =  externalDir + "/fonts";
        for (File file : filesInvolved) {
            try {
                File destination = new File(fontDir, file.getName());
                MainActivity.copyDirectory(file, destination);
            } catch (Exception e) { e.printStackTrace(); }
        }
        // The list reloads once, after all copies, whether or not any of them worked.
        reloadFonts();
    }

    /**
     * Static helper; the view only supplies the window token needed to hide the soft keyboard.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is first filled here, after onCreateView has created listAdapter and the
        // warning views that reloadFonts uses.
        reloadFonts();
    }

    void reloadFonts() {
        // clear also resets hasActualItems, so the warnings below reflect only the content
        // generated in this call.
        listAdapter.clear();
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);;
        if (sectionNumber == SECTION_FONTS) {
            listAdapter.generateContentFor(SECTION_FONTS);
            // A list that holds only section headers counts as empty, so the warning shows then as
            // well.
            if (listAdapter.isEmpty() || !listAdapter.hasActualItems) {
                warningFonts.setVisibility(View.VISIBLE);
            } else warningFonts.setVisibility(View.GONE);
        } else if (sectionNumber == SECTION_USER_FONTS) {
            listAdapter.generateContentFor(SECTION_USER_FONTS);
            if (listAdapter.isEmpty() || !listAdapter.hasActualItems) {
                // The warning names each searched folder on its own line as -path;
                // getDirsImportFonts stores the default folders first if the list is empty.
                ArrayList<String> dirs = fontListAdapter.getDirsImportFonts(getActivity());
                warningUserFonts.setText(R.string.warning_no_user_fonts_text);
                for (String dir : dirs) {
                    warningUserFonts.append("\n");
                    warningUserFonts.append("-");
                    warningUserFonts.append(dir);
                }
                warningUserFonts.setVisibility(View.VISIBLE);
            } else warningUserFonts.setVisibility(View.GONE);
        } else if (sectionNumber == SECTION_RECENT) {
            listAdapter.generateContentFor(SECTION_RECENT);
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Marks the list as stale whenever the page leaves the foreground, so files added or
        // removed in the meantime are picked up on return.
        fontListInvalidated = true;
    }

    @Override public void onResume() {
        super.onResume();
        // Only the user-fonts page reloads on resume, because its content comes from folders that
        // can change outside the dialog.
        if ((getArguments().getInt(ARG_SECTION_NUMBER) == SECTION_USER_FONTS)) {
            if (fontListInvalidated) {
                reloadFonts();
                fontListInvalidated = false;
            }
        }
    }

    @Override public void onFontClicked(String fontPath) {
        referenceToText.setFontToSelected(fontPath);
    }

    public void setReferenceToText(textSelector referenceToText) {
        this.referenceToText = referenceToText;
    }
}
