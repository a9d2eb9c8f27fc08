/*
 * Shows a dialog where the user picks a text style from one of two sources: styles bundled in the
 * app assets under "textstyles", or style folders under "pixelLabText/textstyles" on external
 * storage. Each style becomes a thumbnail tile in one of two grids, and two tab buttons switch
 * which grid is visible. Picking a tile reports the style's path and source to the stylePickEvent
 * listener and closes the dialog. Each grid is filled only once per dialog instance, and an empty
 * grid is replaced by a warning view. Custom tiles can also be deleted after a confirmation
 * prompt.
 */
package com.MelbeZa.PosterPhotoMaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class stylesBrowser extends AlertDialog{

    /**
     * Tiles go into the two grids, while the holder views wrapping them are what the tab switch
     * shows and hides.
     */
    GridLayout defaultSpace;
    GridLayout customSpace;
    View defaultHolder;
    View customHolder;
    View warningText;
    View contentView;

    /**
     * Once set, these flags stop a second tab switch from adding the same tiles again, so later
     * switches only change visibility.
     */
    boolean loadedCustom = false;
    boolean loadedDefault = false;

    /**
     * loadStyle gets "textstyles/<name>" with isDefault true for an asset style, or an absolute
     * folder path with false for a custom one. removeStyle gets a custom folder's absolute path,
     * and this dialog deletes no files itself.
     */
    public interface stylePickEvent{
        public void loadStyle(String style, boolean isDefault);
        public void removeStyle(String style);
    }

    stylePickEvent styleEvent;

    Button loadDefault;
    Button loadCustom;

    public stylesBrowser(Context context, stylePickEvent event) {
        super(context);
        styleEvent = event;
    }

    /**
     * Returns only subdirectories, sorted by File's natural path order. It returns an empty list
     * when listFiles gives null, for example when the folder does not exist.
     */
    private List<File> getDirLists(File f, boolean customsOnly)
    {
        List<File> dirs = new ArrayList<File>();
        File[] files =  f.listFiles();
        if(files != null){
            Arrays.sort(files);
            for(int i = 0; i < files.length; ++i)
            {
                File file = files[i];
                if(file.isDirectory())
                    dirs.add(file);
            }
        }

        return dirs;
    }

    /**
     * A single LayoutParams instance with 5dp margins is passed for every tile in both grids. It
     * is built in onCreate, before either load method can run.
     */
    FrameLayout.LayoutParams param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wrap-content sizing and a transparent window background let the inflated layout alone
        // set the dialog's size and look.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        contentView = inflater.inflate(R.layout.text_styles_browser, null);
        setContentView(contentView);

        defaultSpace = contentView.findViewById(R.id.insertDefaultStyles);
        customSpace = contentView.findViewById(R.id.insertCustomStyles);
        defaultHolder = contentView.findViewById(R.id.default_styles_holder);
        customHolder = contentView.findViewById(R.id.custom_styles_holder);
        warningText = contentView.findViewById(R.id.text_styles_warning);

        View styles_ok = contentView.findViewById(R.id.styles_ok);

        styles_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stylesBrowser.this.dismiss();
            }
        });

        param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        // The chained assignment gives all four margins the same value.
        param.bottomMargin = param.topMargin = param.rightMargin = param.leftMargin = commonFuncs.dpToPxInt(5);

        loadDefault = contentView.findViewById(R.id.styles_load_default);

        loadDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefaultStyles();
            }
        });

        loadCustom = contentView.findViewById(R.id.styles_load_custom);
        loadCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCustomStyles();
            }
        });

        // The default tab is shown first whenever the dialog opens.
        loadDefaultStyles();
    }

    private void loadDefaultStyles(){
        loadDefault.setSelected(true);
        loadCustom.setSelected(false);

        warningText.setVisibility(View.GONE);
        customHolder.setVisibility(View.GONE);
        defaultHolder.setVisibility(View.VISIBLE);

        if(!loadedDefault){

            AssetManager mgr = contentView.getContext().getAssets();
            String[] presetFiles = new String[]{};
            try {
                // Each entry directly under the "textstyles" asset folder is treated as one style
                // folder holding a "thumb" image. If listing throws, the empty array skips the
                // loop.
                presetFiles = mgr.list("textstyles");
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(presetFiles.length > 0){
                Arrays.sort(presetFiles);

                for(final String style : presetFiles){
                    preset_ui aSpot = new preset_ui(getContext(),commonFuncs.dpToPxInt(100),commonFuncs.dpToPxInt(40),commonFuncs.dpToPxInt(6),false);
                    aSpot.ForStyle();

                    defaultSpace.addView(aSpot, param);
                    InputStream stream = null;
                    try {
                        // A missing thumb only prints the exception. The tile is still added, and
                        // its click still loads the style.
                        stream = mgr.open("textstyles/" + style + "/thumb");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The click passes the asset-relative path rather than a file path, flagged as
                    // default, and then closes the dialog.
                    aSpot.setContent(BitmapFactory.decodeStream(stream), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //do actions to load the style
                            styleEvent.loadStyle("textstyles/" + style,true);
                            dismiss();
                        }
                    });
                    try {
                        // Closing is safe here because decodeStream has already read the stream
                        // before this line runs.
                        if (stream != null) stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // The flag is set even when nothing was found, so the assets are listed only once. The
        // emptiness check below runs on every call. For example, with zero assets the child count
        // is 0, so both holders are hidden and the warning is shown each time this tab is chosen.
        loadedDefault = true;
        if(defaultSpace.getChildCount() < 1){
            customHolder.setVisibility(View.GONE);
            defaultHolder.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
        }

    }

    private void loadCustomStyles(){
        loadDefault.setSelected(false);
        loadCustom.setSelected(true);
        warningText.setVisibility(View.GONE);
        defaultHolder.setVisibility(View.GONE);
        customHolder.setVisibility(View.VISIBLE);

        if(!loadedCustom){
            // The folder is resolved under the external storage root, and it may not exist, in
            // which case getDirLists returns an empty list.
            File stylesFolder = new File(Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() + "/pixelLabText/textstyles");

            List<File> presets = getDirLists(stylesFolder,false);

            int filesCount = presets.size();

            // Walking the ascending list backwards shows the tiles in descending name order, so
            // folders a, b, c appear as c, b, a.
            for(int j = filesCount - 1; j >= 0; --j){
                final File style = presets.get(j);

                if(!style.isDirectory())
                    continue;

                // A folder holding a "deleted" marker file is hidden, and so is any folder without
                // a data.plab file.
                if(new File(style,"deleted").exists())
                    continue;

                if(!(new File(style,"data.plab").exists())){
                    continue;
                }

                final preset_ui aSpot = new preset_ui(getContext(),commonFuncs.dpToPxInt(100),commonFuncs.dpToPxInt(40),commonFuncs.dpToPxInt(6),false);
                aSpot.ForStyle();

                customSpace.addView(aSpot, param);
                // If the thumb file is missing or cannot be decoded, decodeFile yields null and
                // the tile is still shown.
                aSpot.setContent(BitmapFactory.decodeFile(new File(style, "thumb").getAbsolutePath()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do actions to load the style
                        styleEvent.loadStyle(style.getAbsolutePath(), false);
                        dismiss();
                    }
                });

                // Deletion goes through a confirmation dialog. Only its positive button acts, and
                // "No" simply closes the prompt.
                aSpot.setDeleteAction(new Runnable() {
                    @Override
                    public void run() {
                        String str = getContext().getString(R.string.preset_delete_confirm);
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                        alertDialog.setTitle(getContext().getString(R.string.confirmation_preset_deletion));
                        alertDialog.setMessage(str);

                        alertDialog.setNegativeButton("No", null);

                        alertDialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The listener handles the actual removal, while this dialog drops
                                // the tile from the grid. Removing the last tile switches to the
                                // warning, just like an empty folder does below.
                                styleEvent.removeStyle(style.getAbsolutePath());
                                customSpace.removeView(aSpot);

                                if(customSpace.getChildCount() == 0){
                                    customHolder.setVisibility(View.GONE);
                                    defaultHolder.setVisibility(View.GONE);
                                    warningText.setVisibility(View.VISIBLE);
                                }

                            }
                        });

                        alertDialog.show();
                    }
                });

            }
        }

        // This follows the same pattern as the default tab: the folder is scanned once, but the
        // empty-grid warning is checked on every switch.
        loadedCustom = true;
        if(customSpace.getChildCount() < 1){
            customHolder.setVisibility(View.GONE);
            defaultHolder.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
        }
    }


}
