package com.MelbeZa.PosterPhotoMaker.Activity;

import android.Manifest;
import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.BundleJSONConverter;
import com.MelbeZa.PosterPhotoMaker.ColorPicker;
import com.MelbeZa.PosterPhotoMaker.Dialog.export_image_dialog;
import com.MelbeZa.PosterPhotoMaker.Dialog.imageSizeDialog;
import com.MelbeZa.PosterPhotoMaker.Fargments.ColorChangeFragment;
import com.MelbeZa.PosterPhotoMaker.Fargments.optionExpand;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.Image.BackgroundImageHolder;
import com.MelbeZa.PosterPhotoMaker.Image.CropInfo;
import com.MelbeZa.PosterPhotoMaker.Image.ImageCropperDialog;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.CurrImage;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.displayInfo;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.BmpPathMasks;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ColorPickerTool;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.DrawingPanel;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.PerspectiveTool;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapesCreator;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.TinyDB;
import com.MelbeZa.PosterPhotoMaker.Utilize.Constant;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;
import com.MelbeZa.PosterPhotoMaker.Views.PixelGridView;
import com.MelbeZa.PosterPhotoMaker.Views.TextColorEditText;
import com.MelbeZa.PosterPhotoMaker.ZoomWidget;
import com.MelbeZa.PosterPhotoMaker.adclass.AdConfig;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.controls.ControlsHolder;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.CustomTextMenu;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.EraseBitmapDialog;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.ZoomButton;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;
import com.MelbeZa.PosterPhotoMaker.effects.noise_bg;
import com.MelbeZa.PosterPhotoMaker.effects.stripes_bg;
import com.MelbeZa.PosterPhotoMaker.effects.vignette_fg;
import com.MelbeZa.PosterPhotoMaker.font.fontDialogFragment;
import com.MelbeZa.PosterPhotoMaker.layers.LayersHolder;
import com.MelbeZa.PosterPhotoMaker.stylesBrowser;
import com.MelbeZa.PosterPhotoMaker.tedpermission.PermissionListener;
import com.MelbeZa.PosterPhotoMaker.tedpermission.TedPermission;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import com.MelbeZa.PosterPhotoMaker.undo.History;
import com.MelbeZa.PosterPhotoMaker.undo.HistoryType;
import com.MelbeZa.PosterPhotoMaker.undo.UndoOperation;
import com.arasthel.asyncjob.AsyncJob;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements LayersHolder.OnButtonsListener,
        History.OnHistoryListener,
        textContainer.OnSelectionChangedListener,
        View.OnClickListener {
    /**
     * TinyDB key for the exitedByUser flag; Declaration reads it with a default of true, and
     * onActivityResult writes true when a result arrives while fragments are on the back stack.
     */
    private static final String EXITED_BY_USER = "exitedByUser";
    /**
     * REQ_GALLERY and REQ_CAMERA are action codes that the background gallery and camera buttons
     * pass to doActionFor, not request codes: the gallery pick is started with TAG_SAVE and the
     * camera capture with request code 16.
     */
    private static final int REQ_GALLERY = 31;
    private static final int REQ_CAMERA = 32;
    /**
     * TAG_SAVE has two roles. It is the request code for the background gallery pick, which
     * activityResultLogic turns into a background crop, and it is also the SELECTED_TAG value that
     * tells ChangeFragment to run the export after the ad step.
     */
    private static final int TAG_SAVE = 13;
    String TAG = "_main_activity_";
    export_image_dialog exporter;
    /**
     * Created in Initialization around fl_workingArea and zoomWidget; its container width and
     * height are used here to normalise move and resize values for history and to size new gallery
     * shapes, quotes and export bitmaps.
     */
    public static displayInfo helperClass;
    public ShapesCreator shapesCreatorTool;
    public ColorPickerTool colorPickerTool;
    public PerspectiveTool perspectiveTool;
    public textContainer textContain;
    public ZoomWidget zoomWidget;
    public ZoomButton zoomButton;
    public CurrImage usedImage;
    public DrawingPanel drawingPanel;
    public vignette_fg vignetteEffect;
    public noise_bg noiseEffect;
    public stripes_bg stripesEffect;
    /**
     * Stays false until the runnable posted in onCreate has run; until then onSaveInstanceState
     * does not read the half-built screen and marks the bundle as invalid instead.
     */
    boolean loadedContent = false;
    FragmentManager fragmentManager;
    /**
     * Target file of the camera capture, made by createImageFile. It is saved under "currPath" so
     * the path is still known if the activity is recreated while the camera app is in front, and
     * onActivityResult reads it for request 16.
     */
    File mCurrentPhotoFile;
    FragmentTransaction fragmentTransaction;
    optionExpand expandFrag;
    ColorChangeFragment colorChangeFragment;
    LinearLayout content, ln_color, ln_toolsPanel, lay_poster_frag;
    FrameLayout fl_workingArea;
    public BackgroundImageHolder bg_layout;
    File whereToSave;
    String str_ActivityIntent;
    Utils utils;
    CustomTextMenu addNewMenu = null;
    PopupWindow quickMultipleMenu = null;
    PopupWindow quickShapeMenu = null;
    PopupWindow quickTextMenu = null;
    TextView effectsButton, shapeButton, textButton, bgButton, poster_list;
    boolean upperCased = false;
    RelativeLayout rl_previewPanel, lay_effects_frag, lay_text_frag, lay_shapes_frag, lay_bg_frag;
    ImageButton quickDelete, quickEdit, action_back, action_grid;
    FrameLayout fl_previewContainer, fl_main_Image, fl_full_view, fl_poster;
    option_ui ui_text_add, ui_text_quotes, ui_text_styles, ui_text_edit, ui_text_delete, ui_text_copy,
            ui_text_to_front, ui_text_to_back, ui_text_pos, ui_text_relative_position, ui_text_size,
            ui_text_color, ui_text_texture, ui_text_opacity, ui_text_rotation, ui_text_font, ui_text_style,
            ui_text_curve, ui_text_bg, ui_text_align, ui_text_letter_spacing, ui_text_line_spacing,
            ui_text_stroke, ui_text_shadow, ui_text_shadow_inner, ui_text_emboss, ui_text_3d_rotate,
            ui_text_3d_text, ui_text_3d_shadow, ui_text_reflection, ui_text_mask, ui_text_3d_shape;
    option_ui ui_bg_color, ui_bg_transparent, ui_image_size, ui_bg_crop, ui_bg_image, ui_bg_galley,
            ui_bg_camera, ui_bg_crop_shape, ui_bg_rotate;
    option_ui ui_shape_stickers, ui_shape_gallery, ui_shape_draw, ui_shape_shapes, ui_shape_reselect,
            ui_shape_delete, ui_shape_copy, ui_shape_front, ui_shape_to_back, ui_shape_pos,
            ui_shape_relative_position, ui_shape_relative_size, ui_shape_overlay, ui_shape_opacity,
            ui_shape_stroke, ui_shape_eraser, ui_shape_remove_bg, ui_shape_rotate, ui_shape_3d_rotate,
            ui_shape_perspective, ui_shape_shadow, ui_shape_inner_shadow, ui_shape_emboss;
    option_ui ui_effect_vignette, ui_effect_noise, ui_effect_stripes, ui_effect_brightness,
            ui_effect_contrast, ui_effect_saturation;
    /**
     * True while no grid overlay is shown; the grid button flips it each time it adds or clears
     * the grid.
     */
    boolean gridHidden = true;
    int displayHeight = 0;
    int displayWidth = 0;
    Uri final_path_uri;
    CustomTextMenu mainMenu = null;
    PopupWindow textStylesMenu = null;
    AlertDialog selector_Dailog, textaddDialog;
    /**
     * Autosave loop on autoSaveHandler, started by startAutoSave in onStart and removed in onStop.
     * Each run reposts itself, so a single pending callback keeps the loop going.
     */
    Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int factor = 1;
                // Nothing to save when there is no history or History says no save is due; the
                // next check then comes after one interval.
                if (!history.hasHistory() || !history.shouldAutoSave()) {
                    factor = 1;
                } else {
                    // The save itself writes files, so it runs on an AsyncJob background thread,
                    // and autoSaveDone is reported only after autoSave returned without throwing.
                    AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                        @Override
                        public void doOnBackground() {
                            try {
                                autoSave();
                                history.autoSaveDone();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // skip the next run while a save is in progress
                    factor = 2;
                }
                // With the default interval of 6000 ms the next check comes after 6000 ms, or
                // after 12000 ms when a save has just been started.
                autoSaveHandler.postDelayed(autoSaveRunnable, autoSaveInterval * factor);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // On an Error (Throwable that is not an Exception) the loop is still rescheduled
                // after one interval.
                autoSaveHandler.postDelayed(autoSaveRunnable, autoSaveInterval * 1);
            }
        }
    };
    boolean openedQuotes = false;
    ImageButton save_text;
    ImageButton layersHandle;
    boolean validApp = true;
    LinearLayout layersLayout, ln_selected_layout, ln_unselected_layout, shape_unselected, shape_selected;
    /**
     * Placeholder width in pixels until Initialization reads the real value from the
     * layers_layout_width dimension; the drag limits and slide animations of the layers panel are
     * computed from it.
     */
    private float layersLayoutWidth = 10.0f;
    LayersHolder layersHolder;
    private boolean doubleBackToExitPressedOnce;
    /**
     * Set by minimizeLayers when an option panel pushes the layers panel aside, so doneEditing
     * knows to slide it back; dragging the handle also restores full alpha while it is set.
     */
    private boolean minimizedLayersForAction;
    private Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    /**
     * Holds a valid saved bundle from onCreate until the first layout has restored it. While it is
     * non-null, onSaveInstanceState copies it through unchanged, because the screen has not yet
     * been rebuilt from it.
     */
    Bundle instanceState = null;
    /**
     * Weak references to every option fragment added by expandOptionFor, so recycleFragments can
     * remove them all without keeping finished fragments alive.
     */
    private List<WeakReference<Fragment>> mFragments = new ArrayList<>();
    /**
     * Lets the user drag the layers panel horizontally by its handle; positions use raw screen X
     * so the panel's own movement does not skew the deltas.
     */
    private View.OnTouchListener layerHandleListener = new View.OnTouchListener() {

        float dX = 0, previousX = 0, minX = -10;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final float x = event.getRawX();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    previousX = x;
                    dX = 0;
                    // The panel may slide left until only the handle shows. For a 300 px panel
                    // with a 40 px handle, minX is -260, so X stays in the range -260 to 0.
                    minX = (layersLayoutWidth - layersHandle.getWidth()) * -1;
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta since the last event is added to the current X and clamped; moving
                    // right past 0 or left past minX stops at the bound.
                    dX = x - previousX;
                    previousX = x;
                    layersLayout.setX(
                            Math.max(minX, Math.min(0, layersLayout.getX() + dX)));
                    // A panel minimised for an option action is half transparent; dragging it
                    // brings it back to full alpha.
                    if (layersLayout.getAlpha() != 1 && minimizedLayersForAction) {
                        layersLayout.setAlpha(1);
                    }
                    break;
            }
            // Returning true for every action, including DOWN, keeps the later MOVE events coming
            // to this listener.
            return true;
        }
    };
    CustomTextMenu saveMenu = null;
    /**
     * Autosave period in milliseconds.
     */
    private long autoSaveInterval = 6000;
    private boolean exitedByUser = true;
    private Handler autoSaveHandler;
    /**
     * History reports its remaining item count back through countChange, which enables or disables
     * the undo button.
     */
    public History history = new History(this);
    /**
     * Pending action after the ad step; ChangeFragment acts only when it equals TAG_SAVE and then
     * resets it to 0.
     */
    int SELECTED_TAG;
    TinyDB tinydb;
    /**
     * Side length in pixels of a new sticker shape, set to 60 dp in Declaration.
     */
    int newShapeSize;
    TextColorEditText edt_fontText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Declaration must run first: Initialization attaches listeners to the views it looks up
        // and reads fields it creates, such as utils, tinydb and the quick-action buttons.
        Declaration();
        Initialization();
        // A saved design waits in instanceState until the first layout, when its canvas can be
        // sized. From then on onSaveInstanceState saves the design.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("invalidBundle")) {
            instanceState = savedInstanceState;
        }
        // Posted so it runs after the first layout pass, when rl_previewPanel has a real size;
        // setScreenContent divides that size by the background dimensions to fit the canvas.
        fl_workingArea.post(new Runnable() {
            @Override
            public void run() {
                if (instanceState != null) {
                    setScreenContent(instanceState);
                    updateBackground();
                    // History is restored after the objects exist, so its entries refer to objects
                    // already on screen.
                    history.fromBundle(instanceState.getBundle("historyUndo"));
                    // Cleared so later onSaveInstanceState calls save the live design instead of
                    // copying the old bundle.
                    instanceState = null;
                }
                loadedContent = true;
            }
        });
    }

    /**
     * Fills the given row with one preset_ui per folder under assets/presets, using each folder's
     * "thumb" image; tapping a thumbnail loads that preset. Listing and decoding run in the
     * background and each view is added on the main thread.
     */
    private void updateAssetPresets(final LinearLayout linearLayout, final LinearLayout.LayoutParams layoutParams) {
        // Cleared first because this runs on each tap of the poster list; without it the row would
        // get a second set of thumbnails.
        linearLayout.removeAllViews();
        final AssetManager assets = this.getAssets();
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    for (final String preset : assets.list("presets")) {
                        final preset_ui aPreset = new preset_ui(MainActivity.this);
                        try {
                            // A preset whose thumbnail cannot be opened throws IOException and is
                            // left out of the row; the other presets still load.
                            final Bitmap thumb = BitmapFactory.decodeStream(assets.open("presets/" + preset + "/thumb"));

                            // Views may only be added on the main thread, so each finished
                            // thumbnail is handed over there one by one, in listing order.
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    aPreset.setContent(thumb, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadPresetFromAsset("presets/" + preset);
                                        }
                                    });
                                    linearLayout.addView(aPreset, layoutParams);
                                }
                            });
                        } catch (IOException e) {

                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Looks up every view of activity_main, reads the saved exit flag, sets up the initial
     * background, and shows the background chooser dialog that opens with the screen.
     */
    private void Declaration() {
        utils = new Utils(this);
        fragmentManager = getSupportFragmentManager();
        quickDelete = findViewById(R.id.quick_delete_action);
        quickEdit = findViewById(R.id.quick_edit_action);
        content = findViewById(R.id.content);
        fl_workingArea = findViewById(R.id.fl_workingArea);
        rl_previewPanel = findViewById(R.id.rl_previewPanel);
        fl_previewContainer = findViewById(R.id.fl_preview);
        bg_layout = this.findViewById(R.id.bg_holder);
        zoomWidget = findViewById(R.id.zoom_widget);
        layersLayout = findViewById(R.id.layers_layout);
        layersHandle = findViewById(R.id.layers_layout_handle);
        noiseEffect = findViewById(R.id.noise);
        stripesEffect = findViewById(R.id.stripes);
        zoomButton = findViewById(R.id.zoom_button);
        layersHolder = findViewById(R.id.layers_holder);

        bgButton = findViewById(R.id.bgTabButton);
        textButton = findViewById(R.id.textTabButton);
        shapeButton = findViewById(R.id.shapeTabButton);
        effectsButton = findViewById(R.id.effectsTabButton);
        poster_list = findViewById(R.id.poster_list);
        lay_poster_frag = findViewById(R.id.lay_poster_frag);

        action_back = findViewById(R.id.action_back);
        ln_color = findViewById(R.id.ln_color);
        ln_toolsPanel = findViewById(R.id.ln_toolsPanel);
        fl_main_Image = findViewById(R.id.fl_main_Image);
        fl_full_view = findViewById(R.id.fl_full_view);
        action_grid = findViewById(R.id.action_grid);
        fl_poster = findViewById(R.id.fl_poster);
        save_text = findViewById(R.id.save_text);

        lay_bg_frag = findViewById(R.id.lay_bg_frag);
        lay_text_frag = findViewById(R.id.lay_text_frag);
        lay_shapes_frag = findViewById(R.id.lay_shapes_frag);
        lay_effects_frag = findViewById(R.id.lay_effects_frag);

        ln_unselected_layout = findViewById(R.id.text_unselected);
        ln_selected_layout = findViewById(R.id.text_selected);

        ui_text_add = findViewById(R.id.ui_text_add);
        ui_text_quotes = findViewById(R.id.ui_text_quotes);
        ui_text_styles = findViewById(R.id.ui_text_styles);
        ui_text_edit = findViewById(R.id.ui_text_edit);
        ui_text_delete = findViewById(R.id.ui_text_delete);
        ui_text_copy = findViewById(R.id.ui_text_copy);
        ui_text_to_front = findViewById(R.id.ui_text_to_front);
        ui_text_to_back = findViewById(R.id.ui_text_to_back);
        ui_text_pos = findViewById(R.id.ui_text_pos);
        ui_text_relative_position = findViewById(R.id.ui_text_relative_position);
        ui_text_size = findViewById(R.id.ui_text_size);
        ui_text_color = findViewById(R.id.ui_text_color);
        ui_text_texture = findViewById(R.id.ui_text_texture);
        ui_text_opacity = findViewById(R.id.ui_text_opacity);
        ui_text_rotation = findViewById(R.id.ui_text_rotation);
        ui_text_font = findViewById(R.id.ui_text_font);
        ui_text_style = findViewById(R.id.ui_text_style);
        ui_text_curve = findViewById(R.id.ui_text_curve);
        ui_text_bg = findViewById(R.id.ui_text_bg);
        ui_text_align = findViewById(R.id.ui_text_align);
        ui_text_letter_spacing = findViewById(R.id.ui_text_letter_spacing);
        ui_text_line_spacing = findViewById(R.id.ui_text_line_spacing);
        ui_text_stroke = findViewById(R.id.ui_text_stroke);
        ui_text_shadow = findViewById(R.id.ui_text_shadow);
        ui_text_shadow_inner = findViewById(R.id.ui_text_shadow_inner);
        ui_text_emboss = findViewById(R.id.ui_text_emboss);

        ui_text_3d_rotate = findViewById(R.id.ui_text_3d_rotate);
        ui_text_3d_text = findViewById(R.id.ui_text_3d_text);
        ui_text_3d_shadow = findViewById(R.id.ui_text_3d_shadow);
        ui_text_reflection = findViewById(R.id.ui_text_reflection);
        ui_text_mask = findViewById(R.id.ui_text_mask);

        // background
        ui_bg_color = findViewById(R.id.ui_bg_color);
        ui_bg_transparent = findViewById(R.id.ui_bg_transparent);
        ui_image_size = findViewById(R.id.ui_image_size);
        ui_bg_crop = findViewById(R.id.ui_bg_crop);
        ui_bg_image = findViewById(R.id.ui_bg_image);
        ui_bg_galley = findViewById(R.id.ui_bg_galley);
        ui_bg_camera = findViewById(R.id.ui_bg_camera);

        //shapes
        shape_unselected = findViewById(R.id.shape_unselected);
        shape_selected = findViewById(R.id.shape_selected);

        ui_shape_stickers = findViewById(R.id.ui_shape_stickers);
        ui_shape_gallery = findViewById(R.id.ui_shape_gallery);
        ui_shape_draw = findViewById(R.id.ui_shape_draw);
        ui_shape_shapes = findViewById(R.id.ui_shape_shapes);
        ui_shape_reselect = findViewById(R.id.ui_shape_reselect);
        ui_shape_delete = findViewById(R.id.ui_shape_delete);
        ui_bg_crop_shape = findViewById(R.id.ui_bg_crop_shape);
        ui_shape_copy = findViewById(R.id.ui_shape_copy);
        ui_shape_front = findViewById(R.id.ui_shape_front);
        ui_shape_to_back = findViewById(R.id.ui_shape_to_back);
        ui_shape_pos = findViewById(R.id.ui_shape_pos);
        ui_shape_relative_position = findViewById(R.id.ui_shape_relative_position);
        ui_shape_relative_size = findViewById(R.id.ui_shape_relative_size);
        ui_shape_overlay = findViewById(R.id.ui_shape_overlay);
        ui_shape_opacity = findViewById(R.id.ui_shape_opacity);
        ui_shape_stroke = findViewById(R.id.ui_shape_stroke);
        ui_shape_eraser = findViewById(R.id.ui_shape_eraser);
        ui_shape_remove_bg = findViewById(R.id.ui_shape_remove_bg);
        ui_shape_rotate = findViewById(R.id.ui_shape_rotate);
        ui_shape_3d_rotate = findViewById(R.id.ui_shape_3d_rotate);
        ui_text_3d_shape = findViewById(R.id.ui_text_3d_shape);
        ui_shape_perspective = findViewById(R.id.ui_shape_perspective);
        ui_shape_shadow = findViewById(R.id.ui_shape_shadow);
        ui_shape_inner_shadow = findViewById(R.id.ui_shape_inner_shadow);
        ui_shape_emboss = findViewById(R.id.ui_shape_emboss);

        //effects
        ui_bg_rotate = findViewById(R.id.ui_bg_rotate);
        ui_effect_vignette = findViewById(R.id.ui_effect_vignette);
        ui_effect_noise = findViewById(R.id.ui_effect_noise);
        ui_effect_stripes = findViewById(R.id.ui_effect_stripes);
        ui_effect_brightness = findViewById(R.id.ui_effect_brightness);
        ui_effect_contrast = findViewById(R.id.ui_effect_contrast);
        ui_effect_saturation = findViewById(R.id.ui_effect_saturation);

        // 60 dp in pixels; on a screen with density 2 this is 120 px.
        newShapeSize = dpToPixels(60);

        tinydb = new TinyDB(getApplicationContext());
        exitedByUser = tinydb.getBoolean(EXITED_BY_USER, true);
        quickDelete.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        quickEdit.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        usedImage = new CurrImage();
        int primaryLight = this.getResources().getColor(R.color.primary_light);
        // A 1 by 1 size gives a square aspect, so setScreenContent fits a square canvas of the
        // smaller panel side until a photo or size is chosen.
        usedImage = new CurrImage(1, 1, primaryLight);
        bg_layout.setUsedImage(usedImage);

        String intentAction = getIntent().getStringExtra(Constant.KEY_INTENT_ACTION);
        str_ActivityIntent = intentAction;
        // Opening from the home screen hides the poster section; any other intent action shows it.
        if (intentAction.equals(Constant.KEY_HOME)) {
            fl_poster.setVisibility(View.GONE);
        } else {
            fl_poster.setVisibility(View.VISIBLE);
        }
        // Background chooser offered at startup: gallery, camera or plain color.
        selector_Dailog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Translucent).create();
        selector_Dailog.setView(getLayoutInflater().inflate(R.layout.dialog_set_image, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog is shown before its child views are looked up, because an AlertDialog's
        // content views only exist once it has been shown.
        selector_Dailog.show();
        TextView tv_gallery = selector_Dailog.findViewById(R.id.tv_gallery);
        TextView tv_camera = selector_Dailog.findViewById(R.id.tv_camera);
        TextView tv_color = selector_Dailog.findViewById(R.id.tv_color);

        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TAG_SAVE as request code routes the picked image to the background crop in
                // activityResultLogic.
                MainActivity.this.pickGalleryImage(TAG_SAVE);
                selector_Dailog.dismiss();
            }
        });

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.takeCameraImage();
                selector_Dailog.dismiss();
            }
        });

        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 33 opens the color panel for the background, the same as the background
                // color button.
                MainActivity.this.expandOptionFor(33, History.ComponentType.bg, null);
                selector_Dailog.dismiss();
            }
        });

        textContain = new textContainer(getApplicationContext());
        if (this.zoomWidget != null) {
            this.zoomWidget.setChild(fl_workingArea);
        }

        this.updateUndoButtonEnabled(false);
        // Lets the zoom button track zoom changes made by gestures on the widget.
        this.zoomWidget.setNotifyOnChange(zoomButton);

        action_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new 4 by 4 grid view is built on each tap, but only added when no grid is
                // shown.
                PixelGridView pixelGridView = new PixelGridView(MainActivity.this);
                pixelGridView.setNumColumns(4);
                pixelGridView.setNumRows(4);
                // gridHidden true means no grid is shown. Removing the grid clears every child of
                // fl_main_Image.
                if (gridHidden) {
                    fl_main_Image.addView(pixelGridView);
                    gridHidden = false;
                } else {
                    fl_main_Image.removeAllViews();
                    gridHidden = true;
                }
            }
        });
    }

    /**
     * Routes every option button to onClick, builds the quick-edit popups, wires the tab and quick
     * buttons, and stacks the editing overlays on the canvas in their drawing order.
     */
    private void Initialization() {

        ui_text_add.setOnClickListener(this);
        ui_text_quotes.setOnClickListener(this);
        ui_text_styles.setOnClickListener(this);
        ui_text_edit.setOnClickListener(this);
        ui_text_delete.setOnClickListener(this);
        ui_text_copy.setOnClickListener(this);
        ui_text_to_front.setOnClickListener(this);
        ui_text_to_back.setOnClickListener(this);
        ui_text_pos.setOnClickListener(this);
        ui_text_relative_position.setOnClickListener(this);
        ui_text_size.setOnClickListener(this);
        ui_text_color.setOnClickListener(this);
        ui_text_texture.setOnClickListener(this);
        ui_text_opacity.setOnClickListener(this);
        ui_text_rotation.setOnClickListener(this);
        ui_text_font.setOnClickListener(this);
        ui_text_style.setOnClickListener(this);
        ui_text_curve.setOnClickListener(this);
        ui_text_bg.setOnClickListener(this);
        ui_text_align.setOnClickListener(this);
        ui_text_letter_spacing.setOnClickListener(this);
        ui_text_line_spacing.setOnClickListener(this);
        ui_text_stroke.setOnClickListener(this);
        ui_text_shadow.setOnClickListener(this);
        ui_text_shadow_inner.setOnClickListener(this);
        ui_text_emboss.setOnClickListener(this);

        ui_text_3d_rotate.setOnClickListener(this);
        ui_text_3d_text.setOnClickListener(this);
        ui_text_3d_shadow.setOnClickListener(this);
        ui_text_reflection.setOnClickListener(this);
        ui_text_mask.setOnClickListener(this);

        //BackGround Actions

        ui_bg_color.setOnClickListener(this);
        ui_bg_transparent.setOnClickListener(this);
        ui_image_size.setOnClickListener(this);
        ui_bg_crop.setOnClickListener(this);
        ui_bg_image.setOnClickListener(this);
        ui_bg_galley.setOnClickListener(this);
        ui_bg_camera.setOnClickListener(this);

        //shape click Action;

        ui_shape_stickers.setOnClickListener(this);
        ui_shape_gallery.setOnClickListener(this);
        ui_shape_draw.setOnClickListener(this);
        ui_shape_shapes.setOnClickListener(this);
        ui_shape_reselect.setOnClickListener(this);
        ui_shape_delete.setOnClickListener(this);
        ui_bg_crop_shape.setOnClickListener(this);
        ui_shape_copy.setOnClickListener(this);
        ui_shape_front.setOnClickListener(this);
        ui_shape_to_back.setOnClickListener(this);
        ui_shape_pos.setOnClickListener(this);
        ui_shape_relative_position.setOnClickListener(this);
        ui_shape_relative_size.setOnClickListener(this);
        ui_shape_overlay.setOnClickListener(this);
        ui_shape_opacity.setOnClickListener(this);
        ui_shape_stroke.setOnClickListener(this);
        ui_shape_eraser.setOnClickListener(this);
        ui_shape_remove_bg.setOnClickListener(this);
        ui_shape_rotate.setOnClickListener(this);
        ui_shape_3d_rotate.setOnClickListener(this);
        ui_text_3d_shape.setOnClickListener(this);
        ui_shape_perspective.setOnClickListener(this);
        ui_shape_shadow.setOnClickListener(this);
        ui_shape_inner_shadow.setOnClickListener(this);
        ui_shape_emboss.setOnClickListener(this);

        //bg_effect
        ui_bg_rotate.setOnClickListener(this);
        ui_effect_vignette.setOnClickListener(this);
        ui_effect_noise.setOnClickListener(this);
        ui_effect_stripes.setOnClickListener(this);
        ui_effect_brightness.setOnClickListener(this);
        ui_effect_contrast.setOnClickListener(this);
        ui_effect_saturation.setOnClickListener(this);
        // The quick menus must exist before the quick edit button can show them.
        loadQuickMenus();
        doNecessaryMaintenance();

        quickDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCurrObject();
            }
        });
        quickEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quick edit button opens the popup that matches the type of the current
                // selection; with nothing selected it does nothing.
                History.ComponentType currType = textContain.getCurrentSelectedType();
                if (currType != null) {
                    if (currType == History.ComponentType.text && quickTextMenu != null) {
                        quickTextMenu.showAsDropDown(view);
                    } else if (currType == History.ComponentType.shape && quickShapeMenu != null) {
                        quickShapeMenu.showAsDropDown(view);
                    }
                }
            }
        });
        zoomButton.setZoomListener(new ZoomButton.OnZoomEvent() {
            @Override
            public void zoomToggle(boolean zoomIn) {
                zoomWidget.toggleZoom(zoomIn);
            }

            @Override
            public void zoomReset() {
                zoomWidget.resetZoom(false);
            }
        });
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab first clears the open panel and hides every tab section, so one section
                // shows at a time.
                hideViews();
                lay_bg_frag.setVisibility(View.VISIBLE);
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViews();
                lay_text_frag.setVisibility(View.VISIBLE);
            }
        });
        shapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViews();
                lay_shapes_frag.setVisibility(View.VISIBLE);
            }
        });
        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViews();
                lay_effects_frag.setVisibility(View.VISIBLE);
            }
        });

        poster_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViews();
                lay_poster_frag.setVisibility(View.VISIBLE);
                // Thumbnails get 3 dp of margin on each side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = dpToPixels(3);
                layoutParams.leftMargin = dpToPixels(3);
                // The preset list is reloaded from assets on every tap.
                updateAssetPresets(lay_poster_frag, layoutParams);
            }
        });

        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // helperClass is built only here, after zoomWidget and fl_workingArea are known; the code
        // above that reads it runs later, from user actions.
        helperClass = new displayInfo(fl_workingArea, zoomWidget);
        helperClass.setLayerHolderScroll(findViewById(R.id.layers_holder_scroll));
        helperClass.setTextContain(textContain);
        helperClass.setBgLayout(bg_layout);
        this.layersHolder.setButtonsListener(this);
        // textContain reports layer changes straight to the layers panel.
        this.textContain.setLayersListener(layersHolder);

        if (this.layersHandle != null) {
            this.layersHandle.setOnTouchListener(layerHandleListener);
        }
        // Real panel width in pixels, replacing the placeholder used by the drag and slide code.
        this.layersLayoutWidth = this.getResources().getDimension(R.dimen.layers_layout_width);
        this.drawingPanel = new DrawingPanel(getApplicationContext(), Color.BLACK, 10);
        this.perspectiveTool = new PerspectiveTool(getApplicationContext());
        this.colorPickerTool = new ColorPickerTool(getApplicationContext());
        this.shapesCreatorTool = new ShapesCreator(getApplicationContext());

        // The drawing, shape, perspective and color picker tools start hidden or disabled; option
        // panels turn them on and doneEditing turns them off again.
        this.drawingPanel.setVisibility(View.GONE);
        this.shapesCreatorTool.setVisibility(View.GONE);
        this.perspectiveTool.disable();
        this.colorPickerTool.disable();

        // Add order sets the z-order: objects at the bottom, then the drawing panel, the shape
        // creator, the perspective and color picker tools, and the vignette on top, the same order
        // exportImage uses when it draws the vignette after the objects.
        fl_workingArea.addView(textContain, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fl_workingArea.addView(drawingPanel);
        fl_workingArea.addView(this.shapesCreatorTool);
        fl_workingArea.addView(this.perspectiveTool);
        fl_workingArea.addView(this.colorPickerTool);

        this.vignetteEffect = new vignette_fg(getApplicationContext());
        this.vignetteEffect.setVisibility(View.GONE);
        // The autosave handler is created here, before onStart calls startAutoSave, which uses it.
        this.autoSaveHandler = new Handler();
        fl_workingArea.addView(this.vignetteEffect, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textContain.setSelectionListener(this);
        // Requests storage permission once at startup with no follow-up action; later actions ask
        // again through the same method before touching files.
        this.checkPermissionsAndDo(null);

        save_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.promptSaveProject();
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Maps each option button to an action code and a component type for doActionFor. Some
        // codes are shared across types: 36 and 37 go out for both text and shapes, and
        // doActionFor acts on whichever kind of object is selected.
        switch (v.getId()) {
            case R.id.ui_text_add:
                doActionFor(1, History.ComponentType.text);
                break;
            case R.id.ui_text_quotes:
                doActionFor(2, History.ComponentType.text);
                break;
            case R.id.ui_text_styles:
                doActionFor(78, History.ComponentType.text);
                break;
            case R.id.ui_text_edit:
                doActionFor(3, History.ComponentType.text);
                break;
            case R.id.ui_text_delete:
                doActionFor(0, History.ComponentType.text);
                break;
            case R.id.ui_text_copy:
                doActionFor(14, History.ComponentType.text);
                break;
            case R.id.ui_text_to_front:
                doActionFor(26, History.ComponentType.text);
                break;
            case R.id.ui_text_to_back:
                doActionFor(44, History.ComponentType.text);
                break;
            case R.id.ui_text_pos:
                doActionFor(36, History.ComponentType.text);
                break;
            case R.id.ui_text_relative_position:
                doActionFor(37, History.ComponentType.text);
                break;
            case R.id.ui_text_size:
                doActionFor(6, History.ComponentType.text);
                break;
            case R.id.ui_text_color:
                doActionFor(4, History.ComponentType.text);
                break;
            case R.id.ui_text_texture:
                doActionFor(49, History.ComponentType.text);
                break;
            case R.id.ui_text_opacity:
                doActionFor(50, History.ComponentType.text);
                break;
            case R.id.ui_text_rotation:
                doActionFor(5, History.ComponentType.text);
                break;
            case R.id.ui_text_font:
                doActionFor(8, History.ComponentType.text);
                break;
            case R.id.ui_text_style:
                doActionFor(18, History.ComponentType.text);
                break;
            case R.id.ui_text_curve:
                doActionFor(19, History.ComponentType.text);
                break;
            case R.id.ui_text_bg:
                doActionFor(7, History.ComponentType.text);
                break;
            case R.id.ui_text_align:
                doActionFor(9, History.ComponentType.text);
                break;
            case R.id.ui_text_letter_spacing:
                doActionFor(10, History.ComponentType.text);
                break;
            case R.id.ui_text_line_spacing:
                doActionFor(20, History.ComponentType.text);
                break;
            case R.id.ui_text_stroke:
                doActionFor(11, History.ComponentType.text);
                break;
            case R.id.ui_text_shadow:
                doActionFor(12, History.ComponentType.text);
                break;
            case R.id.ui_text_shadow_inner:
                doActionFor(13, History.ComponentType.text);
                break;
            case R.id.ui_text_emboss:
                doActionFor(47, History.ComponentType.text);
                break;
            case R.id.ui_text_3d_rotate:
                doActionFor(15, History.ComponentType.text);
                break;
            case R.id.ui_text_3d_text:
                doActionFor(48, History.ComponentType.text);
                break;
            case R.id.ui_text_3d_shadow:
                doActionFor(64, History.ComponentType.text);
                break;
            case R.id.ui_text_reflection:
                doActionFor(17, History.ComponentType.text);
                break;
            case R.id.ui_text_mask:
                doActionFor(16, History.ComponentType.text);
                break;
//  background action;
            case R.id.ui_bg_color:
                doActionFor(33, History.ComponentType.bg);
                break;
            case R.id.ui_bg_transparent:
                doActionFor(58, History.ComponentType.bg);
                break;
            case R.id.ui_image_size:
                doActionFor(65, History.ComponentType.bg);

                break;
            case R.id.ui_bg_crop:
                doActionFor(66, History.ComponentType.bg);

                break;
            case R.id.ui_bg_image:
                doActionFor(43, History.ComponentType.bg);
                break;
            case R.id.ui_bg_galley:
                Log.d(TAG, "onClick: " + ui_bg_galley + REQ_GALLERY);
                // REQ_GALLERY is 31 here, which doActionFor turns into a gallery pick with request
                // code TAG_SAVE.
                doActionFor(REQ_GALLERY, History.ComponentType.bg);
                break;
            case R.id.ui_bg_camera:

                Log.d(TAG, "onClick: " + ui_bg_camera + REQ_CAMERA);
                doActionFor(REQ_CAMERA, History.ComponentType.bg);
                break;
//  shapes action;

            case R.id.ui_shape_stickers:
                doActionFor(21, History.ComponentType.shape);
                break;
            case R.id.ui_shape_gallery:
                doActionFor(29, History.ComponentType.shape);
                break;
            case R.id.ui_shape_draw:
                doActionFor(30, History.ComponentType.shape);
                break;
            case R.id.ui_shape_shapes:
                doActionFor(60, History.ComponentType.shape);
                break;
            case R.id.ui_shape_reselect:
                doActionFor(22, History.ComponentType.shape);
                break;
            case R.id.ui_shape_delete:
                doActionFor(23, History.ComponentType.shape);
                break;
            case R.id.ui_bg_crop_shape:
                doActionFor(67, History.ComponentType.shape);
                break;
            case R.id.ui_shape_copy:
                doActionFor(24, History.ComponentType.shape);
                break;
            case R.id.ui_shape_front:
                doActionFor(28, History.ComponentType.shape);
                break;
            case R.id.ui_shape_to_back:
                doActionFor(45, History.ComponentType.shape);
                break;
            case R.id.ui_shape_pos:
                doActionFor(36, History.ComponentType.shape);
                break;
            case R.id.ui_shape_relative_position:
                doActionFor(37, History.ComponentType.shape);
                break;
            case R.id.ui_shape_relative_size:
                doActionFor(38, History.ComponentType.shape);
                break;
            case R.id.ui_shape_overlay:
                doActionFor(35, History.ComponentType.shape);
                break;
            case R.id.ui_shape_opacity:
                doActionFor(57, History.ComponentType.shape);
                break;
            case R.id.ui_shape_stroke:
                doActionFor(59, History.ComponentType.shape);
                break;
            case R.id.ui_shape_eraser:
                doActionFor(81, History.ComponentType.shape);
                break;
            case R.id.ui_shape_remove_bg:
                doActionFor(52, History.ComponentType.shape);
                break;
            case R.id.ui_shape_rotate:
                doActionFor(25, History.ComponentType.shape);
                break;
            case R.id.ui_shape_3d_rotate:
                doActionFor(46, History.ComponentType.shape);
                break;
            case R.id.ui_text_3d_shape:
                doActionFor(63, History.ComponentType.shape);
                break;
            case R.id.ui_shape_perspective:
                doActionFor(51, History.ComponentType.shape);
                break;
            case R.id.ui_shape_shadow:
                doActionFor(27, History.ComponentType.shape);
                break;
            case R.id.ui_shape_inner_shadow:
                doActionFor(62, History.ComponentType.shape);
                break;
            case R.id.ui_shape_emboss:
                doActionFor(61, History.ComponentType.shape);
                break;
//    bg Effect;
            case R.id.ui_bg_rotate:
                doActionFor(39, History.ComponentType.bg);
                break;
            case R.id.ui_effect_vignette:
                doActionFor(40, History.ComponentType.bg);
                break;
            case R.id.ui_effect_noise:
                doActionFor(41, History.ComponentType.bg);
                break;
            case R.id.ui_effect_stripes:
                doActionFor(42, History.ComponentType.bg);
                break;
            case R.id.ui_effect_brightness:
                doActionFor(53, History.ComponentType.bg);
                break;
            case R.id.ui_effect_contrast:
                doActionFor(54, History.ComponentType.bg);
                break;
            case R.id.ui_effect_saturation:
                doActionFor(56, History.ComponentType.bg);
                break;

            default:
                break;
        }
    }

    public void undoAddLastHistory() {
        history.undoAddLastStep();
    }

    /**
     * Back closes one layer at a time: first the color panel, then the tools panel, then the
     * layers panel, then the full view; only when all are empty does the default back handling
     * finish the screen.
     */
    @Override
    public void onBackPressed() {
        if (ln_color.getChildCount() != 0) {
            ln_color.removeAllViews();
        } else if (ln_toolsPanel.getChildCount() != 0) {
            ln_toolsPanel.removeAllViews();
        } else if (layersLayout.getVisibility() == View.VISIBLE) {
            layersLayout.setVisibility(View.GONE);
        } else if (fl_full_view.getChildCount() != 0) {
            fl_full_view.removeAllViews();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key clicks the action_menu view when the layout has one; the key is
        // consumed either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                View view = findViewById(R.id.action_menu);
                if (view != null)
                    view.performClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for external storage write access and runs doOnGranted only once it is granted. With a
     * null runnable it only checks; on denial the user sees a toast and the action does not run.
     */
    void checkPermissionsAndDo(final Runnable doOnGranted) {
        new TedPermission(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        if (doOnGranted != null) {
                            doOnGranted.run();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Toast.makeText(MainActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    }
                })
                .setDeniedMessage(R.string.denied_message)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * True only when the back stack is not empty and a fragment tagged "option_expand" exists.
     */
    public boolean isOptionExpandOpen() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() != 0) {
            Fragment optionExpand = fragmentManager.findFragmentByTag("option_expand");
            return optionExpand != null;
        }
        return false;
    }

    /**
     * Asks the open option fragment, if any, to run its own cancel action.
     */
    public void optionExpandCancelAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        optionExpand optionExpandFragment = (optionExpand) fragmentManager.findFragmentByTag("option_expand");
        if (optionExpandFragment != null) {
            optionExpandFragment.doCancelAction();
        }
    }

    /**
     * Cross-fades the hint text and the quick edit/delete buttons: with a selection the buttons
     * fade in and become clickable, without one they fade out and are disabled. If any of the four
     * views is missing, nothing changes.
     */
    private void toggleQuickActions(boolean showEdit) {
        View lilTextShow = findViewById(R.id.quick_tools_text);
        View lilActions = findViewById(R.id.quick_tools_actions);
        View quickEdit = findViewById(R.id.quick_edit_action);
        View quickDelete = findViewById(R.id.quick_delete_action);

        if (showEdit && lilTextShow != null && lilActions != null && quickEdit != null && quickDelete != null) {
            lilTextShow.animate().alpha(0).scaleY(0.5f).setDuration(250).start();
            lilActions.animate().alpha(1).scaleY(1f).setDuration(150).start();
            quickEdit.setEnabled(true);
            quickDelete.setEnabled(true);
        } else if (lilTextShow != null && lilActions != null && quickEdit != null && quickDelete != null) {
            lilActions.animate().alpha(0).scaleY(0.5f).setDuration(250).start();
            lilTextShow.animate().alpha(1).scaleY(1f).setDuration(150).start();
            quickEdit.setEnabled(false);
            quickDelete.setEnabled(false);
        }
    }

    private void startAutoSave() {
        // Removing first leaves exactly one pending autosave callback, even when onStart runs more
        // than once.
        stopAutoSave();
        this.autoSaveHandler.postDelayed(this.autoSaveRunnable, this.autoSaveInterval);
    }

    private void stopAutoSave() {
        this.autoSaveHandler.removeCallbacks(this.autoSaveRunnable);
    }

    /**
     * Joins the items with "-": {"a", "b", "c"} gives "a-b-c", a single item gives itself, and an
     * empty array gives "".
     */
    private String arrayToStr(String[] array) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            result.append(array[i] + (i < array.length - 1 ? "-" : ""));
        }
        return result.toString();
    }

    /**
     * Runs on a background thread from autoSaveRunnable. Each save goes into its own folder named
     * after the current epoch second, holding data.plab and, on success, an empty "valid" marker.
     */
    private void autoSave() {
        String thisDirectory = Long.toString(System.currentTimeMillis() / 1000);
        String baseAutoSaveDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/autosave";
        String nomediaDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/autosave";
        File autosaveDirFile = new File(baseAutoSaveDir);
        File autoSaveDirectoryFile = new File(nomediaDir + "/" + thisDirectory);

        // Only folders count as saves; the .nomedia entry is excluded by name.
        String[] subdirectories = autosaveDirFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return current.isDirectory() && !name.equals(".nomedia");
            }
        });

        // keep only the 10 most recent autosaves
        int toDeleteCount = subdirectories != null ? subdirectories.length - 10 : 0;
        // Folder names are epoch seconds of the same length, so sorting them as strings sorts them
        // by time. With 13 saves, toDeleteCount is 3 and the three oldest folders are removed
        // before the new save is written.
        if (toDeleteCount > 0) {
            Arrays.sort(subdirectories);
            for (int i = 0; i < toDeleteCount; i++) {
                deleteDir(new File(autosaveDirFile, subdirectories[i]));
            }
        }

        File autoSaveTarget = new File(baseAutoSaveDir + "/" + thisDirectory + "/data.plab");
        boolean rDone = false;
        try {
            Bundle mBundle = new Bundle();
            // Same design and background keys that onSaveInstanceState writes, without the undo
            // history.
            putStateInBundle(mBundle);
            putUiStateInBundle(mBundle);

            autoSaveDirectoryFile.mkdirs();
            // A .nomedia marker in the autosave root keeps these files out of media scans.
            commonFuncs.putNoMediaHere(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/autosave"));
            JSONObject jBundle = BundleJSONConverter.convertToJSON(mBundle);
            if (jBundle != null) {
                String mData = jBundle.toString();
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(autoSaveTarget))) {
                    bw.write(mData);
                }
            }
            rDone = true;
        } catch (Exception e) {
        }
        // openAutoSaveDialog lists only folders holding the "valid" marker, so a save that failed
        // halfway is deleted and never offered.
        if (rDone)
            commonFuncs.putEmptyFileHere(autoSaveDirectoryFile, "valid");
        else
            deleteDir(autoSaveDirectoryFile);
    }

    /**
     * Asks for confirmation before deleting the selected text or shape.
     */
    private void deleteCurrObject() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.operation_confirmation));
        builder.setMessage(getString(R.string.confirmation_delete));
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeObject();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Removes every tracked option fragment that still exists and empties the list.
     * commitAllowingStateLoss is used because this also runs from onSaveInstanceState through
     * doneEditing, after state may already have been saved.
     */
    private void recycleFragments() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (WeakReference<Fragment> fragmentHolder : mFragments) {
            Fragment fragment = fragmentHolder.get();
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // ignored
        }
        mFragments.clear();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Closes any open option panel and editing tool before the state is captured.
        doneEditing();
        // Three cases: a restore still pending passes the old bundle through, a loaded screen
        // saves its full state, and anything else is flagged invalid so onCreate ignores it.
        if (instanceState != null) {
            outState.putAll(instanceState);
        } else if (loadedContent) {
            putStateInBundle(outState);
            putUiStateInBundle(outState);
            outState.putSerializable("currPath", mCurrentPhotoFile);
            // Undo history goes in its own sub-bundle, which onCreate hands to history.fromBundle
            // after the objects are rebuilt.
            outState.putBundle("historyUndo", history.saveToBundle());
        } else {
            outState.putBoolean("invalidBundle", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target path so a capture that finishes after recreation can still
        // find its file.
        mCurrentPhotoFile = (File) savedInstanceState.getSerializable("currPath");

    }

    /**
     * Writes the background and effect settings under fixed keys; recreatePreviewBg reads the same
     * keys, so names must stay in step.
     */
    private void putUiStateInBundle(Bundle outState) {
        outState.putInt("bgType", this.usedImage.getType());
        outState.putInt("bgWidth", this.usedImage.getWidth());
        outState.putInt("bgHeight", this.usedImage.getHeight());
        outState.putInt("bgColor", this.usedImage.getCurrColor());
        outState.putInt("bgActualWidth", this.usedImage.getActualWidth());
        outState.putInt("bgActualHeight", this.usedImage.getActualHeight());
        outState.putBoolean("bgPhotoForcedDim", this.usedImage.forcedDims);
        outState.putBundle("bgPhotoCrop", CropInfo.makeBundle(this.usedImage.getBitmapPortion(), this.usedImage.getRotation(), this.usedImage.isCircular()));
        outState.putBundle("bgPhotoSrc", this.usedImage.getImageSource().toBundle());
        // Marks the newer format with an image source and crop bundle; recreatePreviewBg takes its
        // legacy path when this flag is missing.
        outState.putBoolean("bgPhotoV2", true);
        outState.putString("bgGradientV2", this.usedImage.getCurrGradient().convertToStringV2());
        outState.putInt("bgRotation", this.usedImage.getRotation());
        outState.putBoolean("effectVignetteEnabled", vignetteEffect.getVisibility() == View.VISIBLE);
        outState.putInt("effectVignetteColor", vignetteEffect.getVignetteColor());
        outState.putInt("effectVignetteAlpha", vignetteEffect.getVignetteColorAlpha());
        outState.putBoolean("effectNoiseEnabled", noiseEffect.getVisibility() == View.VISIBLE);
        outState.putInt("effectNoiseVal2", this.noiseEffect.getNumberToRepeat());
        outState.putInt("effectNoiseAlpha", this.noiseEffect.getEffectAlpha());
        outState.putBoolean("effectStripesEnabled", stripesEffect.getVisibility() == View.VISIBLE);
        outState.putInt("effectStripesAlpha", this.stripesEffect.getEffectAlpha());
        outState.putInt("effectStripesVal2", this.stripesEffect.getNumberToRepeat());
        outState.putInt("effectBrightnessVal", this.bg_layout.getBrightness());
        outState.putInt("effectContrastVal", this.bg_layout.getContrast());
        outState.putInt("effectHueVal", this.bg_layout.getHue());
        outState.putInt("effectSaturationVal", this.bg_layout.getSaturation());
        // The open controls tab defaults to 0 when the tools fragment is missing or reading it
        // throws.
        int currTab = 0;
        try {
            ControlsHolder controlsHolder = (ControlsHolder) getSupportFragmentManager().findFragmentByTag("fragment_tools");
            if (controlsHolder != null) {
                currTab = controlsHolder.getTab();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        outState.putInt("currTab", currTab);
    }

    /**
     * Saves all text and shape objects plus the reference of the selected one; recreatePreview
     * reads both back.
     */
    public void putStateInBundle(Bundle outState) {
        this.textContain.bundleObjects(outState);
        outState.putString("objectsSelectedReference", this.textContain.getSelectedReference());
    }

    public void doActionFor(int doWhat) {
        doActionFor(doWhat, History.ComponentType.unspecified);
    }

    public void doActionFor(final int doWhat, final History.ComponentType componentType) {
        doActionFor(doWhat, componentType, null);
    }

    /**
     * Main action dispatcher. The steps run in order and are not exclusive: background snapshot,
     * project actions, multi-selection, general add and background actions, shape actions only
     * when a shape is selected, and text actions only when a text is selected, so one code can
     * fire in more than one step.
     */
    public void doActionFor(final int doWhat, final History.ComponentType componentType, final ArrayList<String> references) {
        Log.d(TAG, "doActionFor: " + doWhat);
        // do bg save early on
        if (componentType == History.ComponentType.bg) {
            // The background is saved to history before any background action, so undo returns to
            // the state before the panel or dialog changed it; this happens even if the user then
            // changes nothing.
            saveCurrBgState();
        }
        // do action now
        if (doWhat == 77) {
            // 77 lists autosaves, 75 opens the project browser, and 76 asks for storage permission
            // before the save prompt.
            this.openAutoSaveDialog();
        } else if (doWhat == 75) {
            this.showProjectBrowser(false);
        } else if (doWhat == 76) {
            this.checkPermissionsAndDo(new Runnable() {
                @Override
                public void run() {

                    MainActivity.this.promptSaveProject();
                }
            });
        }

        // For several selected layers, 71 and 72 act on the given references at once; any other
        // code opens an option panel for the group.
        if (componentType == History.ComponentType.multiple) {
            if (doWhat == 71) {
                // lock selected objects
                this.textContain.hideLockObjects(references, false);
            } else if (doWhat == 72) {
                // hide selected objects
                this.textContain.hideLockObjects(references, true);
            } else {
                this.expandOptionFor(doWhat, componentType, references);
            }
            // we'll use simpler operation to toggle selection mode off
            findViewById(R.id.layers_layout_selection).performClick();
        }

        if (doWhat == 1) {
            // New text gets the background's contrast color so it is readable on the current fill.
            this.textContain.addNewText(this.bg_layout.getContrastColor());
        } else if (doWhat == 40 || doWhat == 41 || doWhat == 42 || doWhat == 53
                || doWhat == 54 || doWhat == 55 || doWhat == 56) {
            this.expandOptionFor(doWhat, componentType, references);
        } else if (doWhat == 39) {
            // Rotating changes the canvas aspect, so the background is updated with resized set,
            // which refits the working area.
            this.usedImage.rotate90();
            this.updateBackground(true);
        } else if (doWhat == 66) {
            // The cropper opens on the current image and crop so the user edits the existing crop
            // rather than starting over.
            ImageCropperDialog imgCropper = new ImageCropperDialog(this, this.usedImage.getImageSource(),
                    this.usedImage.getBitmapPortion(true),
                    this.usedImage.getRotation(),
                    this.usedImage.isCircular(),
                    true);
            // A fixed output size must keep its aspect, so the crop frame is locked.
            if (this.usedImage.forcedDims) {
                imgCropper.lockAspect(true);
            }
            imgCropper.setCropListener(new ImageCropperDialog.OnCropEventListener() {
                @Override
                public void cropDone(RectF portion, int rotation, boolean circular) {
                    MainActivity.this.usedImage.setCircular(circular);
                    MainActivity.this.usedImage.updateBitmapPortion(portion, rotation, MainActivity.this.getApplicationContext());
                    MainActivity.this.updateBackground(true);
                }
            });
            imgCropper.show();
        } else if (doWhat == 33 || doWhat == 43) {
            this.expandOptionFor(doWhat, componentType, references);
        } else if (doWhat == 58) {
            // A transparent fill only repaints; the canvas size does not change.
            this.usedImage.setAsColor(Color.TRANSPARENT);
            this.updateBackground();
        } else if (doWhat == REQ_GALLERY) {
            Log.d(TAG, "doActionFor: 31");

            pickGalleryImage(TAG_SAVE);
        } else if (doWhat == 65) {
            // The size dialog starts from the forced size if there is one; otherwise it shows the
            // size the background would render at, with the longer side at DIM_PRESET_DEFAULT. For
            // a 400 by 300 image that gives DIM_PRESET_DEFAULT by three quarters of it.
            int currWidth = this.usedImage.getActualWidth(), currHeight = this.usedImage.getActualHeight();
            if (!this.usedImage.forcedDims) {
                int imgWidth = this.usedImage.getWidth();
                int imgHeight = this.usedImage.getHeight();
                // change dims to what the background will use: "full sized"
                currWidth = (int) ((float) (appDefault.DIM_PRESET_DEFAULT * imgWidth) / Math.max(imgWidth, imgHeight));
                currHeight = (int) ((float) (appDefault.DIM_PRESET_DEFAULT * imgHeight) / Math.max(imgWidth, imgHeight));
            }
            // The dialog is told whether the background has a bitmap; the picked size is stored as
            // forced dimensions and the canvas is refitted.
            imageSizeDialog sizeDialog = new imageSizeDialog(this, helperClass.getUsedBitmapBg() != null, currWidth, currHeight, new imageSizeDialog.imageSizeListener() {
                @Override
                public void onSizePicked(int actualWidth, int actualHeight, boolean shouldKeepProportions) {
                    MainActivity.this.usedImage.setForcedDims(actualWidth, actualHeight, shouldKeepProportions, getApplicationContext());
                    MainActivity.this.updateBackground(true);
                }
            });
            sizeDialog.show();
        } else if (doWhat == REQ_CAMERA) {
            Log.d(TAG, "doActionFor: 32");

            checkPermissionsAndDo(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.takeCameraImage();
                }
            });

        } else if (doWhat == 2) {
            Intent intent = new Intent(this, quotes_browser.class);
            // The quote comes back through activityResultLogic when the result code is
            // RESULT_QUOTE; request code 12 itself is not checked there.
            this.startActivityForResult(intent, 12);
            quoteOpened();
        } else if (doWhat == 21) {
            // trigger stickers
            ImageSource newSource = new ImageSource();
            // A sticker is created at once with an empty placeholder image and the sticker picker
            // opens for it; the picker then supplies the real image.
            newSource.setAssetsPath("misc/empty", true);
            this.textContain.addNewShape(ShapeComponent.SHAPE_TYPE_STICKER, newSource, true, 0, 0, this.newShapeSize, this.newShapeSize);
            this.expandOptionFor(doWhat, componentType, references);
        } else if (doWhat == 29) {
            //Select Image From Gallery
            pickGalleryImage(20);
        } else if (doWhat == 30 || doWhat == 60) {
            // 30 and 60 open their own panels without needing a selection.
            this.expandOptionFor(doWhat, componentType, references);
        }
        // shapes
        if (this.textContain.curr_id_shape != -1) {
            // These shape codes open an option panel. Code 22 (reselect) opens the sticker picker
            // for a sticker; for a gallery shape the next branch starts a new gallery pick
            // instead.
            if (doWhat == 38
                    || doWhat == 25
                    || doWhat == 46
                    || doWhat == 63
                    || doWhat == 61
                    || doWhat == 27
                    || doWhat == 62
                    || doWhat == 35
                    || doWhat == 52
                    || doWhat == 36
                    || doWhat == 57
                    || doWhat == 59
                    || doWhat == 37
                    || (doWhat == 22 && this.textContain.shapes.get(this.textContain.curr_id_shape).getShapeType() == ShapeComponent.SHAPE_TYPE_STICKER)
                    ) {
                this.expandOptionFor(doWhat, componentType, references);
            } else if (doWhat == 51) {
                this.expandOptionFor(doWhat, componentType, references);
            } else if (doWhat == 22 && this.textContain.shapes.get(this.textContain.curr_id_shape).getShapeType() == ShapeComponent.SHAPE_TYPE_GALLERY) {
                // Request 21 replaces the image of the selected gallery shape in
                // activityResultLogic.
                this.pickGalleryImage(21);
            } else if (doWhat == 67) {
                this.showCropForCurrentShape();
            } else if (doWhat == 23) {
                this.removeObject();
            } else if (doWhat == 24) {
                this.textContain.copyCurrentShape();
            } else if (doWhat == 28) {
                this.textContain.moveCurrShapeToFront();
            } else if (doWhat == 45) {
                this.textContain.moveCurrShapeToBack();
            } else if (doWhat == 81) {
                // The eraser works on the shape's current masks and bitmap. History is saved and
                // the new masks applied only when erasing is confirmed and a shape is still
                // selected.
                new EraseBitmapDialog(this, this.textContain.getCurrentShape().getBmpPathMasks(),
                        this.textContain.getCurrentShape().getCurrBitmap(), new EraseBitmapDialog.EraseBitmapInterface() {
                    @Override
                    public void OnDoneErase(BmpPathMasks data) {
                        if (MainActivity.this.textContain.getCurrentShape() != null) {
                            MainActivity.this.saveCurrShapeState(MainActivity.this.textContain.getCurrentShape());
                            MainActivity.this.textContain.getCurrentShape().setBmpPathMasks(data);
                        }
                    }
                }).show();
            }
        }
        // Everything below needs a selected text; with none, the method ends here, after the shape
        // branch has already run.
        if (this.textContain.curr_id == -1) {
            return;
        }
        // texts
        if (doWhat == 3) {
            EditText();
        } else if (doWhat == 0) {
            removeObject();
        } else if (doWhat == 8) {
            // The dialog gets a copy of the font intervals; the text changes only in onOkButton,
            // after history is saved.
            fontDialogFragment mDialog = new fontDialogFragment();
            mDialog.setStyle(R.style.Theme_AppCompat_Translucent, R.style.Theme_AppCompat_Translucent);
            mDialog.setInitParams(this.textContain.texts.get(this.textContain.curr_id).returnText(),
                    this.textContain.texts.get(this.textContain.curr_id).getFonts().copy());
            mDialog.setInterface(new fontDialogFragment.fontDialogInterface() {
                @Override
                public void onOkButton(spansIntervals fonts) {
                    // The selection may change while the dialog is open, so it is checked again
                    // before the font is applied.
                    if (MainActivity.this.textContain.curr_id != -1) {
                        MainActivity.this.saveCurrTextState(MainActivity.this.textContain.getCurrentText());
                        textContain.texts.get(MainActivity.this.textContain.curr_id).setTextFont(fonts);
                        MainActivity.this.fontApplied();
                    }
                }
            });
            mDialog.show(getSupportFragmentManager(), "item_font_dialog");
        } else if (doWhat == 14) {
            this.textContain.copyCurrentText();
        } else if (doWhat == 26) {
            this.textContain.moveCurrTextToFront();
        } else if (doWhat == 44) {
            this.textContain.moveCurrTextToBack();
        } else if (doWhat == 5
                || doWhat == 6
                || doWhat == 4
                || doWhat == 49
                || doWhat == 50
                || doWhat == 7
                || doWhat == 9
                || doWhat == 10
                || doWhat == 20
                || doWhat == 11
                || doWhat == 12
                || doWhat == 13
                || doWhat == 47
                || doWhat == 48
                || doWhat == 64
                || doWhat == 15
                || doWhat == 16
                || doWhat == 17
                || doWhat == 18
                || doWhat == 19
                || doWhat == 36
                || doWhat == 37
                ) {
            // Text codes that open an option panel; 36 and 37 are also in the shape list above and
            // open the panel for the selected text here.
            this.expandOptionFor(doWhat, componentType, references);
        } else if (doWhat == 78) {
            // 78 and 79 open the same styles browser; picking applies a style to the selected
            // text, and removing marks a stored style for deletion.
            new stylesBrowser(this, new stylesBrowser.stylePickEvent() {
                @Override
                public void loadStyle(String folderPath, boolean isAsset) {
                    MainActivity.this.applyStyle(folderPath, isAsset);
                }

                @Override
                public void removeStyle(String folderPath) {
                    MainActivity.this.removePreset(folderPath);
                }
            }).show();
        } else if (doWhat == 79) {
            new stylesBrowser(this, new stylesBrowser.stylePickEvent() {
                @Override
                public void loadStyle(String folderPath, boolean isAsset) {
                    MainActivity.this.applyStyle(folderPath, isAsset);
                }

                @Override
                public void removeStyle(String folderPath) {
                    MainActivity.this.removePreset(folderPath);
                }
            }).show();
        } else if (doWhat == 80) {
            // save current as a style
            saveCurrentTextAsStyle();
        }
    }

    /**
     * Gives the camera a content URI for a fresh file through the app's FileProvider; the photo is
     * written to that file, so the result Intent may carry no data and onActivityResult reads
     * mCurrentPhotoFile for request 16.
     */
    private void takeCameraImage() {
        Uri file = FileProvider.getUriForFile(this.getApplication().getApplicationContext(), this.getPackageName() + ".provider", createImageFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 16);
    }

    /**
     * Uses one fixed temp file, on external storage when it is mounted and in the app files folder
     * otherwise. Any old file is deleted and recreated, so a failed capture does not reuse an
     * earlier photo.
     */
    private File createImageFile() {
        File photoFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoFile = new File(Environment.getExternalStorageDirectory(), ".temp_photo.jpg");
        } else {
            photoFile = new File(getFilesDir(), ".temp_photo.jpg");
        }
        this.mCurrentPhotoFile = photoFile;
        try {
            if (!this.mCurrentPhotoFile.exists()) {
                this.mCurrentPhotoFile.createNewFile();
            } else {
                this.mCurrentPhotoFile.delete();
                this.mCurrentPhotoFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoFile;
    }

    /**
     * Name prompt for saving the whole design as a project. Names of existing project folders,
     * other than .nomedia, are offered as suggestions.
     */
    private void promptSaveProject() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View saveNameLayout = getLayoutInflater().inflate(R.layout.preset_name_prompt, null);
        final AutoCompleteTextView nameField = saveNameLayout.findViewById(R.id.nameField);
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/");
        String[] dirFiles = fileDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !filename.equals(".nomedia");
            }
        });
        if (dirFiles != null && dirFiles.length > 0) {
            nameField.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, dirFiles));
        }
        builder.setView(saveNameLayout);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = nameField.getText().toString();
                // An empty name is refused with a toast; a taken name is confirmed inside
                // saveCurrentAsPreset.
                if (text.isEmpty()) {
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.invalid_name), Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.this.saveCurrentAsPreset(text);
                }
            }
        });
        builder.setNegativeButton("cancel", null);
        builder.show();
    }

    /**
     * Saves the selected text's look as a style folder, named after the current epoch second, with
     * data.plab, copied resources and a thumbnail. Nothing happens without a selected text.
     */
    void saveCurrentTextAsStyle() {
        final TextComponent text = this.textContain.getCurrentText();
        if (text != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm_operation);
            builder.setMessage(R.string.save_text_style);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String thisDirectory = Long.toString(System.currentTimeMillis() / 1000);
                    final File whereToSaveStyleDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/textstyles" + "/" + thisDirectory);
                    final File whereToSaveStyleData = new File(whereToSaveStyleDir, "data.plab");
                    final File whereToSaveStyleRes = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/textstyles" + "/" + thisDirectory + "/res");
                    whereToSaveStyleData.delete();
                    // The bundle is taken on the main thread before the background job, so later
                    // edits do not leak into the saved style.
                    final Bundle bundleSave = text.saveToBundle();
                    final ProgressDialog pr = new ProgressDialog(MainActivity.this);
                    pr.setMessage(MainActivity.this.getString(R.string.pending_saving));
                    pr.show();
                    AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                        @Override
                        public void doOnBackground() {
                            boolean dataDone = false;
                            try {
                                // Copies local images and non-bundled fonts into the style's res
                                // folder and rewrites their paths in the bundle; copyDirectory
                                // creates the folders it needs.
                                MainActivity.this.doOpOnBundleRes(bundleSave, whereToSaveStyleDir.getAbsolutePath(), MainActivity.ResOp.persist);
                                whereToSaveStyleDir.mkdirs();
                                commonFuncs.putNoMediaHere(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/textstyles"));
                                JSONObject jBundle = BundleJSONConverter.convertToJSON(bundleSave);
                                if (jBundle != null) {
                                    String mData = jBundle.toString();
                                    BufferedWriter bw = new BufferedWriter(new FileWriter(whereToSaveStyleData));
                                    bw.write(mData);
                                    bw.close();
                                }
                                dataDone = true;
                            } catch (Exception e) {
                                // ignored
                            }
                            // The thumbnail is drawn on the main thread, from a fresh bundle of
                            // the text, at 25 dp.
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    try {
                                        FileOutputStream fo = new FileOutputStream(new File(whereToSaveStyleDir, "thumb"));
                                        try (fo) {
                                            TextComponent.renderPreview(text.saveToBundle(), MainActivity.this, commonFuncs.dpToPxInt(25)).compress(Bitmap.CompressFormat.PNG, 100, fo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // A style whose data could not be written has its folder removed.
                            if (!dataDone)
                                MainActivity.deleteDir(whereToSaveStyleDir);
                            boolean finalDataDone = dataDone;
                            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                @Override
                                public void doInUIThread() {
                                    // The result toast and closing the progress dialog both happen
                                    // on the main thread.
                                    if (MainActivity.this.getApplicationContext() != null) {
                                        if (finalDataDone)
                                            MainActivity.this.msg(R.string.info_saving_done);
                                        else
                                            MainActivity.this.msg(R.string.error_saving);
                                        if (pr != null && pr.isShowing()) {
                                            try {
                                                pr.dismiss();
                                            } catch (Exception e) {
                                                // ignored
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
            builder.show();
        }
    }

    /**
     * Returns null when the tools fragment is not attached.
     */
    Rect getTextStylesButtonRegion() {
        ControlsHolder controlsHolder = (ControlsHolder) getSupportFragmentManager().findFragmentByTag("fragment_tools");
        if (controlsHolder != null) {
            return controlsHolder.getTextStylesButtonRegion();
        } else {
            return null;
        }
    }

    /**
     * Records a shape's state before it changes, keyed by its reference, so undo can put it back;
     * call this before changing the shape.
     */
    void saveCurrShapeState(ShapeComponent shape) {
        if (shape != null) {
            Bundle mState = shape.saveToBundle();
            this.history.addAction(mState, HistoryType.shape_action, shape.reference);
        }
    }

    /**
     * Same as saveCurrShapeState for a text; callers invoke it before they change the text.
     */
    void saveCurrTextState(TextComponent text) {
        if (text != null) {
            Bundle mState = text.saveToBundle();
            this.history.addAction(mState, HistoryType.text_action, text.reference);
        }
    }

    /**
     * Records the background and effect settings with an empty reference, since there is only one
     * background.
     */
    public void saveCurrBgState() {
        Bundle mState = new Bundle();
        putUiStateInBundle(mState);
        this.history.addAction(mState, HistoryType.bg_action, "");
    }

    /**
     * Saves several objects as one group, so a single undo restores them all. References that
     * match neither a text nor a shape are skipped.
     */
    public void saveStatesForReferences(ArrayList<String> refs) {
        history.startGrouping();
        TextComponent txt;
        ShapeComponent shape;
        View v;
        for (String ref : refs) {
            v = textContain.getObjectByRef(ref);
            if (v instanceof TextComponent) {
                txt = (TextComponent) v;
                this.history.addAction(txt.saveToBundle(), HistoryType.text_action, txt.reference);
            } else if (v instanceof ShapeComponent) {
                shape = (ShapeComponent) v;
                this.history.addAction(shape.saveToBundle(), HistoryType.shape_action, shape.reference);
            }
        }
        history.endGrouping();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or camera leaves the design untouched.
        if (resultCode == RESULT_CANCELED)
            return;
        // The camera result may come with null data because the photo was written to
        // mCurrentPhotoFile; any other request needs data.
        if (data != null || (this.mCurrentPhotoFile != null && requestCode == 16)) {

            // An open option fragment is closed first, through onBackPressed.
            if (this.getSupportFragmentManager().getBackStackEntryCount() != 0) {
                tinydb.putBoolean(EXITED_BY_USER, true);
                onBackPressed();
            }
            // Posted to the object container so the result is handled after pending view work,
            // such as closing the panel above.
            textContain.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        activityResultLogic(requestCode, resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Routes each result by code: the quote result, then request 19 (text texture), 20 (new
     * gallery shape), 21 (replace the shape image), 16 (camera background) and TAG_SAVE (gallery
     * background).
     */
    void activityResultLogic(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == quotes_browser.RESULT_QUOTE) {
            final Runnable quoteAdd = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because a new text may or may not have
                    // been selected by then.
                    if (MainActivity.this.textContain.curr_id == -1) {
                        return;
                    }
                    final TextComponent quoteText = MainActivity.this.textContain.texts.get(MainActivity.this.textContain.curr_id);
                    MainActivity.this.saveCurrTextState(quoteText);

                    quoteText.setText(data.getExtras().getString("quoteExported"), false);
                    // The quote wraps at three quarters of the canvas width: 600 px on an 800 px
                    // canvas.
                    quoteText.setMax((int) (MainActivity.helperClass.getContainerWidth() * 0.75f));
                    quoteText.setTextAlign(Gravity.CENTER);
                    // Centering waits for the next frame, when the text has measured its width and
                    // height. On an 800 by 600 canvas, a 400 by 100 text goes to X 200 and Y 250.
                    quoteText.post(new Runnable() {
                        @Override
                        public void run() {
                            quoteText.setX(MainActivity.helperClass.getContainerWidth() / 2f - quoteText.textWidth / 2f);
                            quoteText.setY(MainActivity.helperClass.getContainerHeight() / 2f - quoteText.textHeight / 2f);
                        }
                    });
                }
            };
            // With no text selected a new one is created for the quote; otherwise the user chooses
            // between replacing the selected text and adding a new one.
            if (this.textContain.curr_id == -1) {
                doActionFor(1);
                quoteAdd.run();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.add_quote_title));
                builder.setMessage(getString(R.string.question_use_text));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quoteAdd.run();
                    }
                });
                builder.setNegativeButton(getString(R.string.create_new), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doActionFor(1);
                        quoteAdd.run();
                    }
                });
                builder.show();
            }
        }
        if (requestCode == 19) {
            // The picked image is copied to a local cache file first, and that path is what the
            // texture keeps.
            final String path = saveUriToFile(data.getData());
            ImageCropperDialog imgCropper = new ImageCropperDialog(this, new ImageSource(path), new RectF(0, 0, 100, 100), 0, false, true);
            // Textures use rectangular crops only.
            imgCropper.setCircularSupported(false);
            imgCropper.setCropListener(new ImageCropperDialog.OnCropEventListener() {
                @Override
                public void cropDone(RectF portion, int rotation, boolean circular) {
                    if (MainActivity.this.textContain.curr_id != -1) {
                        MainActivity.this.saveCurrTextState(MainActivity.this.textContain.getCurrentText());
                        MainActivity.this.textContain.texts.get(MainActivity.this.textContain.curr_id).setNewTextureSrc(new ImageSource(path), rotation, portion);
                        // Opening the texture panel again shows the new texture's options.
                        MainActivity.this.doActionFor(49);
                    }
                }
            });
            imgCropper.show();
        } else if (requestCode == 20) {
            //Custom Action For Gallery Set as Sticker

            String savePath = null;
            // Copy failures leave savePath null; getDimensionsFromPath then fails and the user
            // sees the invalid-image message.
            try {
                savePath = saveUriToFile(data.getData());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            //  custom Image Source
            ImageSource newSource = new ImageSource();
            newSource.setLocalFilePath(savePath);
            try {
                int[] imgDims = commonFuncs.getDimensionsFromPath(savePath);
                // The new shape fits inside a square of three quarters of the larger canvas side,
                // keeping its aspect. On an 800 by 600 canvas the box is 600; a 1200 by 400 image
                // gets ratio 0.5 and becomes 600 by 200.
                float newBoxDim = (int) (Math.max(helperClass.getContainerWidth(), helperClass.getContainerHeight()) * 0.75f);
                float relRatio = Math.min(newBoxDim / imgDims[0], newBoxDim / imgDims[1]);
                this.textContain.addNewShape(ShapeComponent.SHAPE_TYPE_GALLERY, newSource, true, 0, 0, (int) (imgDims[0] * relRatio), (int) (imgDims[1] * relRatio));
                // The crop dialog opens right away for the new shape.
                this.showCropForCurrentShape();
            } catch (Exception e) {
                msg(R.string.error_invalid);
            }

        } else if (requestCode == 21) {
            //Custom Action For Gallery replacing the current shape image

            String savePath = saveUriToFile(data.getData());
            //  custom Image Source
            ImageSource newSource = new ImageSource();
            newSource.setLocalFilePath(saveUriToFile(data.getData()));
            try {
                int[] imgDims = commonFuncs.getDimensionsFromPath(savePath);
                float newBoxDim = (int) (Math.max(helperClass.getContainerWidth(), helperClass.getContainerHeight()) * 0.75f);
                float relRatio = Math.min(newBoxDim / imgDims[0], newBoxDim / imgDims[1]);
                // History is saved before the image is replaced, so undo restores the old image.
                saveCurrShapeState(textContain.getCurrentShape());
                textContain.editCurrShape(ShapeComponent.SHAPE_TYPE_GALLERY, newSource, true, (int) (imgDims[0] * relRatio), (int) (imgDims[1] * relRatio));
                this.showCropForCurrentShape();
            } catch (Exception e) {
                msg(R.string.error_invalid);
            }

        } else if (requestCode == 16) {

            // The photo is read back from the camera target file, not from the result Intent.
            String path = mCurrentPhotoFile.getPath();
            final ImageSource tempSrc = new ImageSource();
            tempSrc.setLocalFilePath(path);
            final ImageCropperDialog imgCropper = new ImageCropperDialog(this, tempSrc, null, 0, false, false);
            // With a forced canvas size the crop is locked to the background's aspect, so the
            // photo fills the canvas without distortion.
            if (this.usedImage.forcedDims) {
                imgCropper.setAspectAndLock(this.usedImage.getWidth(), this.usedImage.getHeight());
            }
            imgCropper.setCropListener(new ImageCropperDialog.OnCropEventListener() {
                @Override
                public void cropDone(RectF portion, int rotation, boolean circular) {
                    MainActivity.this.usedImage.setCircular(circular);
                    MainActivity.this.usedImage.setAsBitmap(MainActivity.this.getApplicationContext(), path, portion, rotation);
                    MainActivity.this.updateBackground(true);
                }
            });
            imgCropper.show();
        } else if (requestCode == TAG_SAVE) {
            // Same crop flow as the camera, starting from a copy of the picked gallery image.
            String path = saveUriToFile(data.getData());
            final ImageSource tempSrc = new ImageSource();
            tempSrc.setLocalFilePath(path);
            final ImageCropperDialog imgCropper = new ImageCropperDialog(this, tempSrc, null, 0, false, false);
            if (this.usedImage.forcedDims) {
                imgCropper.setAspectAndLock(this.usedImage.getWidth(), this.usedImage.getHeight());
            }
            imgCropper.setCropListener(new ImageCropperDialog.OnCropEventListener() {
                @Override
                public void cropDone(RectF portion, int rotation, boolean circular) {
                    MainActivity.this.usedImage.setCircular(circular);
                    MainActivity.this.usedImage.setAsBitmap(MainActivity.this.getApplicationContext(), path, portion, rotation);
                    MainActivity.this.updateBackground(true);
                }
            });
            imgCropper.show();
        }
    }

    /**
     * Opens the cropper for the selected shape's image. The shape id is captured at open time and
     * the shape is looked up again when the crop is done.
     */
    private void showCropForCurrentShape() {
        if (this.textContain.curr_id_shape == -1)
            return;
        final int selectedShapeId = this.textContain.curr_id_shape;
        final ShapeComponent srcShape = this.textContain.shapes.get(selectedShapeId);
        ImageCropperDialog imgCropper = new ImageCropperDialog(this, srcShape.getImageSource(), srcShape.getBitmapPortion(true),
                srcShape.getBitmapInRotation(),
                srcShape.isBitmapCircularCrop(),
                true);
        imgCropper.setCropListener(new ImageCropperDialog.OnCropEventListener() {
            @Override
            public void cropDone(RectF portion, int rotation, boolean circular) {
                ShapeComponent selectShape = textContain.shapes.get(selectedShapeId);
                if (selectShape != null) {
                    // History is saved and the crop applied only when it differs from the current
                    // crop, so an unchanged crop adds no undo step.
                    if (!selectShape.compareCrop(portion, rotation, circular)) {
                        MainActivity.this.saveCurrShapeState(selectShape);
                        selectShape.setCrop(portion, rotation, circular);
                    }
                }
            }
        });
        imgCropper.show();
    }

    /**
     * Copies a content URI into a newly named cache file and returns its path, or null when the
     * stream cannot be opened, read, written or closed.
     */
    String saveUriToFile(Uri from) {
        InputStream in = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        Context mContext = this.getApplicationContext();
        File whereTo = commonFuncs.getCacheFile(commonFuncs.generateName("imported"));
        try {
            in = mContext.getContentResolver().openInputStream(from);
            if (in != null) {
                bis = new BufferedInputStream(in);
            }
            bos = new BufferedOutputStream(new FileOutputStream(whereTo,
                    false));
            // Copies in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            if (bis != null) {
                int read;
                while ((read = bis.read(buf)) != -1) {
                    bos.write(buf, 0, read);
                }
            } else {
                whereTo = null;
            }
        } catch (Exception e) {
            whereTo = null;
        } finally {
            try {
                if (bis != null)
                    bis.close();
                bos.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
                whereTo = null;
            }
        }
        if (whereTo != null)
            return whereTo.getPath();
        else return null;
    }

    /**
     * Housekeeping: deletes every preset and style folder that has a "deleted" marker (set by
     * removePreset), then the whole cache folder and all autosaves.
     */
    public static void trimCache() {
        try {
            String appStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String presetsDir = appStorageDir + "/pixelLabText/presets";
            final String stylesDir = appStorageDir + "/pixelLabText/textstyles";
            File cacheDir = new File(appStorageDir + "/" + "pixelLabText/.cache");
            File presetsDirFile = new File(presetsDir);
            File stylesDirFile = new File(stylesDir);
            File autosaveDir = new File(appStorageDir + "/" + "pixelLabText/autosave");
            // ensure delete files
            String[] presetsDelete = presetsDirFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return new File(presetsDir + File.separator + name, "deleted").exists();
                }
            });
            if (presetsDelete != null) {
                for (String aPresetsDelete : presetsDelete) {
                    deleteDir(new File(presetsDir + File.separator + aPresetsDelete));
                }
            }
            String[] textstylesDelete = stylesDirFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return new File(stylesDir + File.separator + name, "deleted").exists();
                }
            });
            if (textstylesDelete != null) {
                for (String aTextstylesDelete : textstylesDelete) {
                    deleteDir(new File(stylesDir + File.separator + aTextstylesDelete));
                }
            }
            // delete cache
            deleteDir(cacheDir);
            deleteDir(autosaveDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats epoch milliseconds as a medium date and time in the device locale.
     */
    private String getDate(long timeStamp) {
        DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        Date netDate = (new Date(timeStamp));
        return sdf.format(netDate);
    }

    /**
     * Lists autosaves whose folders hold the "valid" marker, newest first, labelled with their
     * save time, and loads the chosen one after a confirmation.
     */
    void openAutoSaveDialog() {
        final String autoSavePath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/autosave";

        final String[] autoSaves = new File(autoSavePath).list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return current.isDirectory() && new File(autoSavePath + File.separator + name, "valid").exists();
            }
        });
        if (autoSaves != null && autoSaves.length != 0) {
            // Reverse order of the epoch-second names puts the newest save at the top.
            Arrays.sort(autoSaves, Collections.reverseOrder());
            String[] autoSaveNames = new String[autoSaves.length];
            for (int i = 0; i < autoSaves.length; i++) {
                // Folder names are epoch seconds; ×1000 gives the milliseconds getDate expects.
                autoSaveNames[i] = getDate(Long.parseLong(autoSaves[i]) * 1000L); // to milis
            }
            // show alert dialog
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
            mBuilder.setTitle(R.string.available_autosaves);
            mBuilder.setItems(autoSaveNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int item) {
                    android.app.AlertDialog.Builder confirmBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
                    confirmBuilder.setTitle(R.string.confirm_operation);
                    confirmBuilder.setMessage(R.string.confirm_recover);
                    confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No second confirmation is asked for. The path contains "/autosave/",
                            // so doOpOnBundleRes leaves its resource paths as they are.
                            loadPresetFromFile(autoSavePath + File.separator + autoSaves[item], false);
                        }
                    });
                    confirmBuilder.setNegativeButton("No", null);
                    confirmBuilder.show();
                }
            });

            final android.app.AlertDialog savesDialog = mBuilder.create();
            savesDialog.show();
        } else {
            msg(getString(R.string.no_autosave));
        }
    }

    /**
     * Deletes a file or folder tree depth first. It returns false when the target is null or
     * missing, or as soon as one child fails, which stops the walk and leaves the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.exists()) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }

            // The directory is now empty so delete it
            if (dir != null) {
                return dir.delete();
            }
        }
        return false;
    }

    /**
     * Repaints the background and sets the preview surround to dark grey or near-white, following
     * whether the background's contrast color is dark.
     */
    public void updateBackground() {
        try {
            this.bg_layout.invalidate();
            this.fl_previewContainer.setBackgroundColor(Color.parseColor(bg_layout.contrastColorIsDark() ? "#212121" : "#fafafa"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches background and objects into or out of render mode at the given scale, then requests
     * garbage collection.
     */
    public void setRenderMode(boolean enable, float scale) {
        this.bg_layout.setRenderMode(enable, scale);
        this.textContain.setRenderMode(enable, scale);
        cleanMemory();
    }

    public void cleanMemory() {
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * A resize flags the objects to rescale and reruns setScreenContent with no bundle, which
     * refits the working area without recreating objects.
     */
    public void updateBackground(boolean resized) {
        if (resized) {
            this.textContain.willResize = true;
            this.setScreenContent(null);
        }
        this.updateBackground();
    }

    /**
     * Rebuilds the background and effects from the keys written by putUiStateInBundle; missing
     * keys fall back to defaults, and a null bundle changes nothing.
     */
    public void recreatePreviewBg(Bundle bundle) {

        if (bundle != null) {
            int bgType = bundle.getInt("bgType", CurrImage.TYPE_COLOR);
            int bgWidth = bundle.getInt("bgWidth", 1);
            int bgHeight = bundle.getInt("bgHeight", 1);
            int solidColor = bundle.getInt("bgColor", Color.WHITE);
            GradientMaker.GradientFill fillGradient = null;
            String fillGradientStr = bundle.getString("bgGradientV2");
            // Bundles without the V2 gradient string fall back to the older separate type, start
            // and end color keys.
            if (fillGradientStr == null) {
                fillGradient = new GradientMaker.GradientFill(
                        bundle.getInt("bgGradientType", 1),
                        bundle.getInt("bgGradientStart", Color.LTGRAY),
                        bundle.getInt("bgGradientEnd", Color.DKGRAY));
            } else {
                fillGradient = new GradientMaker.GradientFill(fillGradientStr);
            }
            int bgRotation = bundle.getInt("bgRotation", 0);
            // combined
            if (bundle.getBoolean("bgPhotoV2")) {
                // get an image source from bundle
                ImageSource imgSrc = new ImageSource(bundle.getBundle("bgPhotoSrc"));
                // and a crop
                CropInfo mCrop = new CropInfo(bundle.getBundle("bgPhotoCrop"));
                //set image as usual
                this.usedImage.setOptions(imgSrc, solidColor, fillGradient,
                        bgType, bgWidth, bgHeight,
                        bundle.getInt("bgActualWidth"), bundle.getInt("bgActualHeight"),
                        bundle.getBoolean("bgPhotoForcedDim"),
                        bgRotation,
                        mCrop.getPortion(), mCrop.isCircular());
            } else {
                // legacy
                this.usedImage.setOptions(bundle.getString("bgPhotoPath"),
                        solidColor, fillGradient,
                        bgType, bgWidth, bgHeight,
                        bgRotation);
            }
            this.vignetteEffect.setVignetteColor(bundle.getInt("effectVignetteColor", Color.BLACK));
            this.vignetteEffect.setVignetteAlpha(bundle.getInt("effectVignetteAlpha", 170));
            this.noiseEffect.setNumberToRepeat(bundle.getInt("effectNoiseVal2", 7));
            this.noiseEffect.setEffectAlpha(bundle.getInt("effectNoiseAlpha", 50));
            this.stripesEffect.setEffectAlpha(bundle.getInt("effectStripesAlpha", 90));
            this.stripesEffect.setNumberToRepeat(bundle.getInt("effectStripesVal2", 10));
            boolean vignetteEnabled = bundle.getBoolean("effectVignetteEnabled", false);
            boolean noiseEnabled = bundle.getBoolean("effectNoiseEnabled", false);
            boolean stripesEnabled = bundle.getBoolean("effectStripesEnabled", false);
            this.vignetteEffect.setVisibility(vignetteEnabled ? View.VISIBLE : View.GONE);
            this.noiseEffect.setVisibility(noiseEnabled ? View.VISIBLE : View.GONE);
            this.stripesEffect.setVisibility(stripesEnabled ? View.VISIBLE : View.GONE);
            // Arguments go in the order brightness, contrast, saturation, hue, even though the
            // keys are written in another order.
            this.bg_layout.setEffectsNoUpdate(bundle.getInt("effectBrightnessVal", 0), bundle.getInt("effectContrastVal", 0), bundle.getInt("effectSaturationVal", 0), bundle.getInt("effectHueVal", 0));

        }
    }


    /**
     * Applies the bundle's background, then fits the working area inside the preview panel at the
     * background's aspect. For a 1000 by 800 panel and a 2000 by 1000 background, relRatio is
     * min(0.5, 0.8) = 0.5, so the canvas becomes 1000 by 500.
     */
    public void setScreenContent(final Bundle savedInstanceState) {
        recreatePreviewBg(savedInstanceState);
        float containerHeight = this.rl_previewPanel != null ? this.rl_previewPanel.getHeight() : 1,
                containerWidth = this.rl_previewPanel != null ? this.rl_previewPanel.getWidth() : 1;
        float relRatio = Math.min(containerWidth / this.usedImage.getWidth(), containerHeight / this.usedImage.getHeight());
        containerHeight = relRatio * this.usedImage.getHeight();
        containerWidth = relRatio * this.usedImage.getWidth();
        this.fl_workingArea.getLayoutParams().height = (int) containerHeight;
        this.fl_workingArea.getLayoutParams().width = (int) containerWidth;
        this.displayHeight = (int) containerHeight;
        this.displayWidth = (int) containerWidth;
        this.fl_workingArea.requestLayout();
        // Objects are recreated only after the new size has been laid out, because their positions
        // depend on the container size.
        this.fl_workingArea.post(new Runnable() {
            @Override
            public void run() {

                if (savedInstanceState != null) {
                    recreatePreview(savedInstanceState);
                }
            }
        });

    }

    /**
     * Converts dp to pixels at the screen density: 3 dp at density 2 is 6 px.
     */
    int dpToPixels(int input) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, input, getResources().getDisplayMetrics());
    }

    /**
     * Recreates the text and shape objects, then restores the selection. Bundles without a
     * reference use the old numeric ids, where 0 and 0 mean nothing was selected; a reference of
     * "0" also means no selection.
     */
    public void recreatePreview(final Bundle savedInstanceState) {

        try {
            this.textContain.recreateObjects(savedInstanceState.getBundle("objectsBundle"), savedInstanceState.getStringArrayList("objectsIds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ref = savedInstanceState.getString("objectsSelectedReference");
        if (ref == null) {
            int currShape = savedInstanceState.getInt("shapesSelectedId"),
                    currText = savedInstanceState.getInt("textsSelectedId");
            if (currShape == 0 && currText == 0) {
                // old: nothing selected
                this.textContain.selectShapeId(-1);
                this.textContain.selectTextId(-1);
            } else {
                this.textContain.selectShapeId(currShape);
                this.textContain.selectTextId(currText);
            }
        } else {
            if (ref.equals("0")) {
                this.textContain.selectShapeId(-1);
                this.textContain.selectTextId(-1);
            } else {
                this.textContain.selectByReference(ref);
            }
        }
        // The quick edit and delete buttons follow whether a text or a shape ended up selected.
        toggleQuickActions(this.textContain.curr_id != -1 || this.textContain.curr_id_shape != -1);
    }

    public void msg(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }

    public void msg(int id) {
        Toast.makeText(getApplicationContext(), id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Slides the visible layers panel left until only its handle shows and dims it to half alpha,
     * for example to X -260 for a 300 px panel with a 40 px handle.
     */
    public void minimizeLayers() {
        if (this.layersLayout.getVisibility() == View.VISIBLE) {
            this.layersLayout.animate().x((this.layersLayoutWidth - this.layersHandle.getWidth()) * -1.0f)
                    .setDuration(200).alpha(0.5f).setListener(null).start();
            this.minimizedLayersForAction = true;
        }
    }

    /**
     * Slides the panel back to X 0 at full alpha if it is visible.
     */
    void maximizeLayers() {
        this.minimizedLayersForAction = false;
        if (this.layersLayout.getVisibility() == View.VISIBLE) {
            this.layersLayout.animate().x(0).alpha(1).setDuration(200).setListener(null).start();
        }
    }

    void hideLayers() {
        // Slides the panel fully off screen. Only when the animation ends is it set INVISIBLE and
        // disabled, and toggleLayers treats INVISIBLE as closed.
        this.layersLayout.animate().x(-1 * this.layersLayoutWidth).setDuration(200).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MainActivity.this.layersLayout.setVisibility(View.INVISIBLE);
                MainActivity.this.layersHolder.disable();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Resets the selection-mode buttons, then either places the panel off screen at zero alpha and
     * slides it in, or hides it.
     */
    void enableLayers(boolean enable) {
        findViewById(R.id.action_layers).setSelected(enable);
        this.findViewById(R.id.layers_layout_delete).setVisibility(View.GONE);
        this.findViewById(R.id.layers_layout_edit).setVisibility(View.GONE);
        this.findViewById(R.id.layers_layout_merge).setVisibility(View.GONE);
        ((ImageButton) this.findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_start);
        if (enable) {
            // prepare for slide-in
            this.layersLayout.setX(-1 * this.layersLayoutWidth);
            this.layersLayout.setAlpha(0);
            this.layersLayout.setVisibility(View.VISIBLE);
            this.layersHolder.enable();
            this.maximizeLayers();
        } else {
            this.hideLayers();
        }
    }

    void toggleLayers() {
        if (this.layersLayout.getVisibility() != View.VISIBLE) {
            enableLayers(true);
        } else {
            enableLayers(false);
        }
    }

    private void removeObject() {
        textContain.removeCurrentObject();
    }

    /**
     * True when there is an active network and it is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Draws the design off screen into one bitmap, saves it at the requested size and format, then
     * opens the sharing screen and ends this one. The working area is hidden during rendering and
     * restored afterwards, whether the export succeeds or fails.
     */
    public void exportImage(final int exportWidth, final int exportHeight, final Bitmap.CompressFormat exportFormat, final export_image_dialog exportDialog,
                            final boolean animating, final String path) {
        int boxWidth = helperClass.getContainerWidth(), boxHeight = helperClass.getContainerHeight();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        // actual rendering may be larger than width / height
        float sizeRatio = Math.max(1.0f, Math.max(exportWidth / (float) boxWidth, exportHeight / (float) boxHeight));
        fl_workingArea.setVisibility(View.INVISIBLE); // prevent early rendering in front of user
        this.setRenderMode(true, 1.0f);
        Bitmap bmp = null;
        try {
            // The bitmap is the canvas size times sizeRatio. For a 500 by 500 canvas and a 2000 by
            // 1000 export, sizeRatio is max(1, max(4, 2)) = 4, so a 2000 by 2000 bitmap is drawn
            // and later scaled to 2000 by 1000.
            bmp = Bitmap.createBitmap((int) (boxWidth * sizeRatio), (int) (boxHeight * sizeRatio), conf); // this creates a MUTABLE bitmap
        } catch (Throwable e) {

        }
        // A null bitmap means the allocation failed; the user is told the size is too large and
        // the normal view is restored.
        if (bmp == null) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.error_render_size))
                    .setPositiveButton("Done", null)
                    .show();
            this.setRenderMode(false, 1.0f);
            fl_workingArea.setVisibility(View.VISIBLE);
            this.updateBackground();
            this.textContain.redrawAll();
            return;
        }
        final Bitmap rendered = bmp;
        final Canvas canvas = new Canvas(rendered);
        // Scaling the canvas lets each view draw at its on-screen coordinates while filling the
        // larger bitmap.
        canvas.scale(sizeRatio, sizeRatio); // set default scale for canvas

        final ProgressDialog pr = new ProgressDialog(this);
        pr.setMessage(this.getString(R.string.image_render));
        pr.setCancelable(false);
        pr.show();
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // Draws in the on-screen order: background, noise, stripes, objects, and the
                    // vignette last.
                    bg_layout.draw(canvas);
                    if (noiseEffect.getVisibility() == View.VISIBLE) {
                        noiseEffect.draw(canvas);
                    }
                    if (stripesEffect.getVisibility() == View.VISIBLE) {
                        stripesEffect.draw(canvas);
                    }

                    textContain.draw(canvas);

                    if (vignetteEffect.getVisibility() == View.VISIBLE) {
                        vignetteEffect.draw(canvas);
                    }
                    // The progress message changes on the main thread once drawing is done and
                    // saving starts.
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            setProgressMessage(pr, getString(R.string.background_saving_image));
                        }
                    });

                    // where to save
                    whereToSave = getWhereToSave();
                    // Only the file write decides between the success and the error message; a
                    // failure while drawing is handled by the outer catch.
                    boolean savingDone = true;
                    try {
                        saveBitmapToStorage(rendered, whereToSave);
                    } catch (Throwable e) {
                        savingDone = false;
                    }
                    final boolean finalSavingDone = savingDone;
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            // The view is restored before the result is shown, on success as well
                            // as on failure.
                            doAfterDone();
                            if (finalSavingDone) {
                                dismissExportDialog(exportDialog);
                                msg(getString(R.string.image_saved));
                                // Media scanning makes the new image visible to gallery apps.
                                MediaScannerConnection.scanFile(MainActivity.this, new String[]{whereToSave.getAbsolutePath()}, new String[]{"image/*"}, null);
                                Intent shareIntent = new Intent(MainActivity.this, Sharing_Actibity.class);
                                shareIntent.putExtra("image_path", whereToSave.getAbsolutePath());
                                startActivity(shareIntent);
                                // On success the editor is finished after the sharing screen
                                // opens.
                                finish();
                            } else {
                                msg(getString(R.string.error_save_image));
                            }
                        }
                    });
                } catch (final Throwable e) {
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            msg(getString(R.string.rendering_problem_dims));
                            doAfterDone();
                        }
                    });
                }
            }

            private void doAfterDone() {
                dismissProgressDialog(pr);
                setRenderMode(false, 1.0f);
                fl_workingArea.setVisibility(View.VISIBLE);
                updateBackground();
                textContain.redrawAll();
            }

            // Names the file PT_ plus a timestamp, with .png for PNG and .jpg for any other
            // format, in the app folder on external storage, creating the folder if needed.
            private File getWhereToSave() {
                String imageName = "PT_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ((exportFormat == Bitmap.CompressFormat.PNG) ? ".png" : ".jpg");
                File dir = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append(File.separator).append("pixelLabText").toString());
                dir.mkdirs();
                return new File(dir, imageName);
            }

            // Scales the render to the requested size and writes it at quality 100. If scaling or
            // writing fails, the unscaled render is written instead, and a second failure is
            // thrown to the caller.
            private void saveBitmapToStorage(Bitmap whatPartToRender, File whereTo) throws Throwable {
                try {
                    Bitmap scaled = Bitmap.createScaledBitmap(whatPartToRender, exportWidth, exportHeight, true);
                    try (FileOutputStream out = new FileOutputStream(whereTo)) {
                        scaled.compress(exportFormat, 100, out);
                    }
                } catch (Throwable e) {
                    try (FileOutputStream out = new FileOutputStream(whereTo)) {
                        whatPartToRender.compress(exportFormat, 100, out);
                    }
                }
            }
        });

    }

    /**
     * Closes the export dialog if it is still showing; errors from a window that is already gone
     * are ignored.
     */
    private void dismissExportDialog(export_image_dialog exportCheck) {
        if (exportCheck != null && exportCheck.isShowing()) {
            try {
                exportCheck.dismiss();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void setProgressMessage(ProgressDialog forProgress, String message) {
        if (forProgress != null) {
            try {
                forProgress.setMessage(message);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void dismissProgressDialog(ProgressDialog pr) {
        if (pr != null) {
            try {
                pr.dismiss();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Opens the system chooser for any image. forRequest decides what the result does: 13
     * background, 19 text texture, 20 new gallery shape, 21 replaced shape image.
     */
    void doPickGalleryImage(int forRequest) {
        Log.d(TAG, "doPickGalleryImage: ");
        Intent picker = new Intent();
        picker.setType("image/*");
        picker.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(picker, "Select Picture"), forRequest);
    }

    /**
     * Starts the picker only after storage permission is granted.
     */
    void pickGalleryImage(final int forRequest) {
        checkPermissionsAndDo(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.doPickGalleryImage(forRequest);
            }
        });
    }

    /**
     * Tells the tools fragment, if attached, to reload its list of presets.
     */
    public void presetsChanged() {
        ControlsHolder controlsHolder = (ControlsHolder) getSupportFragmentManager().findFragmentByTag("fragment_tools");
        if (controlsHolder != null) {
            controlsHolder.informPresetsChanged();
        }
    }

    /**
     * Loads a bundled preset and replaces the whole design: layers panel closed, objects cleared,
     * history emptied, then the preset's content and background applied and zoom reset. It runs on
     * the caller's thread and asks for no confirmation.
     */
    public void loadPresetFromAsset(final String pathToPreset) {
        new Runnable() {
            @Override
            public void run() {
                JSONObject mBundleJson = null;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(MainActivity.this.getAssets().open(pathToPreset + "/data.plab")))) {
                    // do reading, usually loop until end of file reading
                    StringBuffer sb = new StringBuffer();
                    char[] buffer = new char[1024];
                    int read;
                    while ((read = reader.read(buffer)) > 0) {
                        sb.append(buffer, 0, read);
                    }
                    mBundleJson = new JSONObject(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Bundle mBundle = BundleJSONConverter.convertToBundle(mBundleJson);
                    if (mBundle != null) {
                        // objects
                        MainActivity.this.layersHolder.disable();
                        MainActivity.this.enableLayers(false);
                        MainActivity.this.textContain.resetAll();
                        clearHistory();
                        MainActivity.this.setScreenContent(mBundle);
                        MainActivity.this.updateBackground(false);
                        // reset zoom
                        if (MainActivity.this.zoomWidget != null) {
                            MainActivity.this.zoomWidget.resetZoom(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.run();
    }

    private void clearHistory() {
        this.history.clearHistory();
    }

    public void pickNewTexture() {
        this.pickGalleryImage(19);
    }

    /**
     * Reads a whole asset as text in 1024-char chunks and converts the JSON to a Bundle; read or
     * parse failures give null.
     */
    Bundle assetJsonToBundle(String path) {
        JSONObject mBundleJson = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(path)))) {
            // do reading, usually loop until end of file reading
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
            mBundleJson = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return BundleJSONConverter.convertToBundle(mBundleJson);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as assetJsonToBundle, for a file on storage.
     */
    Bundle fileJsonToBundle(String path) {
        JSONObject mBundleJson = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)))) {
            // do reading, usually loop until end of file reading
            StringBuffer sb = new StringBuffer();
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, read);
            }
            mBundleJson = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return BundleJSONConverter.convertToBundle(mBundleJson);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Applies a stored style to the selected text after saving its state for undo. Bundled styles
     * are used as they are; styles on storage first get their res paths pointed at the style's own
     * folder. Without a selected text nothing happens.
     */
    public void applyStyle(String styleFolder, boolean isAsset) {
        TextComponent curr = textContain.getCurrentText();
        if (curr != null) {
            Bundle mBundle;
            if (isAsset) {
                mBundle = assetJsonToBundle(styleFolder + "/data.plab");
            } else {
                mBundle = doOpOnBundleRes(fileJsonToBundle(styleFolder + "/data.plab"), styleFolder, ResOp.fixAbsolute);
            }
            if (mBundle != null) {
                saveCurrTextState(curr);
                curr.applyBundle(mBundle, false, true);
            }
        }
    }

    /**
     * Loads a project or autosave folder, fixing its resource paths to that folder, and replaces
     * the design the same way loadPresetFromAsset does. Confirmation is asked only when there is
     * undo history and wantsConfirm is set.
     */
    public void loadPresetFromFile(final String presetFolder, boolean wantsConfirm) {
        final Runnable doAction = new Runnable() {
            @Override
            public void run() {
                Bundle mParsed = MainActivity.this.fileJsonToBundle(presetFolder + "/data.plab");
                // fix paths
                Bundle mBundle = doOpOnBundleRes(mParsed, presetFolder, ResOp.fixAbsolute);
                if (mBundle != null) {
                    // objects
                    MainActivity.this.layersHolder.disable();
                    MainActivity.this.enableLayers(false);
                    MainActivity.this.textContain.resetAll();
                    clearHistory();
                    MainActivity.this.setScreenContent(mBundle);
                    MainActivity.this.updateBackground(false);
                    // reset zoom
                    if (MainActivity.this.zoomWidget != null) {
                        MainActivity.this.zoomWidget.resetZoom(true);
                    }
                }
            }
        };
        // Confirmation is skipped when the history is empty, since there are no edits to lose.
        if (this.doneSomething() && wantsConfirm) { // wants confirm
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.operation_confirmation));
            builder.setMessage(getString(R.string.confirmation_apply_preset));
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doAction.run();
                }
            });
            builder.setNegativeButton("Cancel", null);
            builder.show();
        } else {
            doAction.run();
        }
    }

    /**
     * The design counts as edited when the undo history is not empty.
     */
    private boolean doneSomething() {
        return this.history.hasHistory();
    }

    /**
     * Writes the design as a project under the given name, replacing any older data.plab. The
     * bundle is taken on the main thread, the JSON is written in the background, and the thumbnail
     * is drawn back on the main thread.
     */
    private void saveCurrentAsPresetOverwrite(final String savedName) {
        // preset dir
        final File whereToSavePresetDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName);
        final File whereToSavePresetData = new File(whereToSavePresetDir, "data.plab");
        whereToSavePresetData.delete();
        final Bundle bundleSave = new Bundle();
        putStateInBundle(bundleSave);
        putUiStateInBundle(bundleSave);

        final ProgressDialog pr = new ProgressDialog(this);
        pr.setMessage(this.getString(R.string.pending_saving));
        pr.show();
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                boolean dataDone = false;
                try {
                    saveJson(bundleSave, savedName);
                    dataDone = true;
                } catch (Exception e) {
                    // ignored
                }

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // The container is invalidated before the preview is drawn from it.
                        textContain.invalidate();
                        try (FileOutputStream fo = new FileOutputStream(new File(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName), "thumb"))) {
                            Bitmap thumb = saveAPreview();
                            thumb.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // When the data could not be written, the whole project folder is removed.
                if (!dataDone)
                    MainActivity.deleteDir(whereToSavePresetDir);
                final boolean finalDataDone = dataDone;
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        if (MainActivity.this.getApplicationContext() != null) {
                            if (finalDataDone)
                                Toast.makeText(MainActivity.this.getApplicationContext(),
                                        MainActivity.this.getString(R.string.info_saving_done), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MainActivity.this.getApplicationContext(),
                                        MainActivity.this.getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
                            // After the result toast the presets list is refreshed and the objects
                            // are redrawn on the next frame.
                            presetsChanged();
                            fl_workingArea.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.textContain.redrawAll();
                                }
                            });
                            if (pr != null && pr.isShowing()) {
                                try {
                                    pr.dismiss();
                                } catch (Exception e) {
                                    // ignored
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks before overwriting when a project folder with this name already exists.
     */
    public void saveCurrentAsPreset(final String savedName) {
        File checkIfExists = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName);
        if (checkIfExists.exists()) {
            // ask before overwriting
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.confirm_operation);
            builder.setMessage(R.string.project_exists);
            builder.setNegativeButton("cancel", null);
            builder.setPositiveButton("done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveCurrentAsPresetOverwrite(savedName);
                }
            });
            builder.show();
        } else {
            saveCurrentAsPresetOverwrite(savedName);
        }
    }

    /**
     * The steps run in order: create the folder, mark the presets root with .nomedia, copy local
     * resources into res (rewriting their paths), then write the JSON. A JSON file that cannot be
     * opened or written throws, so the caller reports the failure.
     */
    public void saveJson(Bundle bundleSave, String savedName) throws Exception {
        final File whereToSavePresetDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName);
        final File whereToSavePresetData = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName + "/data.plab");
        final File whereToSavePresetRes = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets/" + savedName + "/res");

        whereToSavePresetDir.mkdirs();
        commonFuncs.putNoMediaHere(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets"));
        // Resources are copied and the paths rewritten inside bundleSave itself before it is
        // turned into JSON, so the file points at the copies under res.
        Bundle savePersistData = doOpOnBundleRes(bundleSave, whereToSavePresetDir.getAbsolutePath(), ResOp.persist);
        JSONObject jBundle = BundleJSONConverter.convertToJSON(savePersistData);
        if (jBundle != null) {
            String mData = jBundle.toString();
            FileWriter writer;
            try {
                writer = new FileWriter(whereToSavePresetData);
            } catch (IOException e) {
                e.printStackTrace();
                // The exception is rethrown so the caller deletes the folder and reports the
                // failure.
                throw e;
            }
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(writer);
                bw.write(mData);
                bw.close();
            } catch (IOException e) {
                writer.close();
                throw e;
            }
        }
    }

    /**
     * persist copies local resources into a folder's res and stores the new absolute paths;
     * fixAbsolute rewrites stored res paths to point into a given folder.
     */
    enum ResOp {persist, fixAbsolute}

    // fixes resources hierarchy - caution: modifies root Bundle while executing
    Bundle doOpOnBundleRes(Bundle root, String baseDir, ResOp op) {
        // Walks the bundle and all nested bundles, changing only "imgSrcPath" and
        // "textsIntervalsFont" values. A null bundle gives null, and folders under autosave are
        // returned untouched because their paths are still absolute and in place.
        if (root == null) {
            return null;
        }
        // ignore paths from autosave
        if (baseDir.contains("/autosave/")) {
            return root;
        }
        for (String key : root.keySet()) {
            Object curr = root.get(key);
            if (curr instanceof Bundle) {
                doOpOnBundleRes((Bundle) curr, baseDir, op
                );
            } else if (key.equals("imgSrcPath") || key.equals("textsIntervalsFont")) {
                // Empty or missing paths are left as they are.
                String prop = root.getString(key);
                if (prop == null || prop.isEmpty()) {
                    continue;
                }
                String resFragment = File.separator + "res" + File.separator;

                // persist copies an image only when the sibling "imgSrcSourceType" key says
                // local_file, and a font only when its path does not start with "fonts".
                // fixAbsolute touches only paths containing /res/.
                if ((key.equals("imgSrcPath") && (
                        // whenever we persist local file images
                        (op == ResOp.persist && ImageSource.SourceType.local_file.name().equals(root.getString("imgSrcSourceType")))
                                // or if we absolute local file images, whose local path contains /res/
                                || (op == ResOp.fixAbsolute && prop.contains(resFragment))))
                                // font was already in res
                                || (key.equals("textsIntervalsFont") && ((op == ResOp.fixAbsolute && prop.contains(resFragment) ||
                                // font wasn't a system font
                                (op == ResOp.persist && !prop.startsWith("fonts")))))) {
                    File file = new File(prop);
                    try {
                        // For fixAbsolute only the file name is kept: ".../old/res/ab12" in folder
                        // "/p/x" becomes "/p/x/res/ab12". For persist the file is copied to a
                        // newly named file in res and the copy's path is stored. A failed copy
                        // keeps the old path.
                        root.putString(key, op == ResOp.persist ? copyDirectory(file, new File(baseDir + File.separator + "res" + File.separator, commonFuncs.generateName(""))).getAbsolutePath() : baseDir + File.separator + "res" + File.separator + file.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return root;
    }

    /**
     * Copies a file or a whole folder tree to the target and returns the target. Missing parent
     * folders are created, and a folder that cannot be created throws IOException.
     */
    public static File copyDirectory(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.exists()) {
                if (!to.mkdirs()) {
                    throw new IOException(
                            "Cannot create dir " + to.getAbsolutePath());
                }
            }
            String[] children = from.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(from, children[i]),
                        new File(to, children[i]));
            }
            return to;
        } else {

            File parent = to.getParentFile();

            if (parent != null) {
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        throw new IOException(
                                "Cannot create dir " + parent.getAbsolutePath());
                    }
                }
            }
            // if file, then copy it
            // Use bytes stream to support all file types
            try (InputStream in = new FileInputStream(from);
                 OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[1024];
                int length;
                // copy the file content in bytes
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            }
            return to;
        }
    }

    // Draw View hierarchy to a bitmap
    public Bitmap saveAPreview() {
        if (!helperClass.safetyCheck()) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }
        Bitmap bitmap = Bitmap.createBitmap(helperClass.getContainerWidth(), helperClass.getContainerHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        fl_workingArea.draw(canvas);
        // scale
        float scale = Math.min(256f / bitmap.getWidth(), 256f / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
    }


    /**
     * Only drops a "deleted" marker into the folder; trimCache removes marked folders later.
     */
    public void removePreset(String presetFolder) {
        commonFuncs.putEmptyFileHere(new File(presetFolder), "deleted");
    }

    /**
     * Builds a text of maker, model, Android codename and SDK level, and screen size in pixels.
     */
    public String getDeviceName() {
        return Build.MANUFACTURER + " | " + Build.MODEL + " |  , Android " + Build.VERSION.CODENAME
                + Build.VERSION.SDK_INT + ", Screen : " + Resources.getSystem().getDisplayMetrics().widthPixels + "x"
                + Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Upper-cases only the first character: "hello" gives "Hello", "Hello" is returned as is, and
     * null or "" gives "".
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autosave runs only while the screen is started; onStop removes the pending callback.
        this.startAutoSave();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopAutoSave();
    }

    @Override
    public void countChange(int remainingItems) {
        // Undo is enabled while history holds at least one item.
        this.updateUndoButtonEnabled(remainingItems > 0);
    }

    public boolean hasBitmapBg() {
        return this.usedImage.getType() == CurrImage.TYPE_PHOTO;
    }

    /**
     * Sets the fill type, color and gradient without the image's own update, then repaints once.
     */
    public void setBgFillOptions(int type, int color, GradientMaker.GradientFill fillGradient) {
        this.usedImage.setFillOptionsNoUpdate(type, color, fillGradient);
        this.updateBackground();
    }

    public void setUsedImage(CurrImage img) {
        img.shouldUnloadBitmap = true; // make sure it is discarded even if not null
        this.usedImage = img;
        this.bg_layout.setUsedImage(img);
    }

    /**
     * Builds the three quick-edit popups for text, shapes and multiple layers. Each option inside
     * sends its action code to doActionFor with the popup's component type.
     */
    void loadQuickMenus() {
        createAddNewMenu();
        // quick text
        ViewGroup mGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.quick_edit_text, null);
        addClickListenersTo(mGroup, History.ComponentType.text);
        quickTextMenu = new PopupWindow(this);
        quickTextMenu.setContentView(mGroup);
        quickTextMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickTextMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickTextMenu.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.quick_edit_bg));
        // Focusable so the popup takes input while shown.
        quickTextMenu.setFocusable(true);
        //quick shape
        mGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.quick_edit_shape, null);
        addClickListenersTo(mGroup, History.ComponentType.shape);
        quickShapeMenu = new PopupWindow(this);
        quickShapeMenu.setContentView(mGroup);
        quickShapeMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickShapeMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickShapeMenu.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.quick_edit_bg));
        quickShapeMenu.setFocusable(true);
        //quick multiple
        mGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.quick_edit_multiple, null);
        addClickListenersTo(mGroup, History.ComponentType.multiple);
        quickMultipleMenu = new PopupWindow(this);
        quickMultipleMenu.setContentView(mGroup);
        quickMultipleMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickMultipleMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        quickMultipleMenu.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.quick_edit_bg));
        quickMultipleMenu.setFocusable(true);
    }

    /**
     * Builds the add menu; each item sends an action code to doActionFor.
     */
    void createAddNewMenu() {
        addNewMenu = new CustomTextMenu(this);
        addNewMenu.addItem(R.string.action_addText, new Runnable() {
            @Override
            public void run() {
                doActionFor(1);
            }
        });
        addNewMenu.addItem(R.string.action_addText_date, new Runnable() {
            @Override
            public void run() {
                // The date item relies on doActionFor(1) leaving the new text selected, then sets
                // that text to today's date in the device's short format.
                doActionFor(1);
                String dateStr = android.text.format.DateFormat.getDateFormat(MainActivity.this.getApplicationContext()).format(new Date());
                MainActivity.this.textContain.texts.get(MainActivity.this.textContain.curr_id).setText(dateStr, true);
            }
        });
        addNewMenu.addItem(R.string.action_addSticker, new Runnable() {
            @Override
            public void run() {
                doActionFor(21);
            }
        });
        addNewMenu.addItem(R.string.sticker_shapes, new Runnable() {
            @Override
            public void run() {
                doActionFor(60);
            }
        });
        addNewMenu.addItem(R.string.action_addGallery, new Runnable() {
            @Override
            public void run() {
                doActionFor(29);
            }
        });
        addNewMenu.addItem(R.string.action_addDraw, new Runnable() {
            @Override
            public void run() {
                doActionFor(30);
            }
        });
        addNewMenu.done();
    }

    /**
     * Wires only the direct option_ui children of the group. A tap closes all quick popups and the
     * styles menu, then runs the option's action code; for the multiple type it passes the
     * references currently selected in the layers panel.
     */
    void addClickListenersTo(ViewGroup parent, final History.ComponentType whatType) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof option_ui) {
                final option_ui option = (option_ui) child;
                option.setActionEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hide everything
                        if (quickTextMenu != null && quickTextMenu.isShowing()) {
                            quickTextMenu.dismiss();
                        }
                        if (quickShapeMenu != null && quickShapeMenu.isShowing()) {
                            quickShapeMenu.dismiss();
                        }
                        if (quickMultipleMenu != null && quickMultipleMenu.isShowing()) {
                            quickMultipleMenu.dismiss();
                        }
                        if (textStylesMenu != null && textStylesMenu.isShowing()) {
                            textStylesMenu.dismiss();
                        }
                        ArrayList<String> refs = null;
                        // get references
                        if (whatType == History.ComponentType.multiple) {
                            refs = MainActivity.this.layersHolder.getSelectedReferences();
                        }
                        // perform action
                        MainActivity.this.doActionFor(option.actionDo, whatType, refs);
                    }
                });
            }
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the content's natural height before the popup is
     * shown.
     */
    int getHeightFromMenu(PopupWindow menu) {
        menu.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return menu.getContentView().getMeasuredHeight();
    }

    /**
     * Places the popup below the given area when it fits on screen, otherwise above it. With a 400
     * px menu on an 1800 px screen and an area whose bottom is 1500, 1900 > 1800, so Y becomes top
     * minus 400. A null area is treated as an empty one at the origin.
     */
    int[] getMenuOffsetForLocation(PopupWindow menu, Rect loc) {
        if (loc == null) {
            loc = new Rect();
        }
        int[] offset = new int[]{loc.left, 0};
        int mHeight = getHeightFromMenu(menu);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (loc.bottom + mHeight <= metrics.heightPixels) {
            // fits bottom: good
            offset[1] = loc.bottom;
        } else {
            // show at top
            offset[1] = loc.top - mHeight;
        }
        return offset;
    }

    @Override
    public void clickedQuickEditLayers(View from, History.ComponentType type, Rect location) {
        if (type == History.ComponentType.text) {
            if (quickTextMenu != null) {
                int[] offsetArr = getMenuOffsetForLocation(quickTextMenu, location);
                quickTextMenu.showAtLocation(from, Gravity.NO_GRAVITY, offsetArr[0], offsetArr[1]);
            }
        }
        if (type == History.ComponentType.shape) {
            if (quickShapeMenu != null) {
                int[] offsetArr = getMenuOffsetForLocation(quickShapeMenu, location);
                quickShapeMenu.showAtLocation(from, Gravity.NO_GRAVITY, offsetArr[0], offsetArr[1]);
            }
        }
    }

    /**
     * The selection button toggles multi-select mode and shows or hides the delete, edit and merge
     * buttons with it. The other buttons act on the selected layers and need at least one.
     */
    public void layersSelectClick(View from) {
        if (from.getId() == R.id.layers_layout_selection) {
            // change selection mode
            this.layersHolder.toggleSelectionMode();
            if (this.layersHolder.isSelectionMode()) {
                this.findViewById(R.id.layers_layout_delete).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layers_layout_edit).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layers_layout_merge).setVisibility(View.VISIBLE);
                ((ImageButton) this.findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_done);
            } else {
                this.findViewById(R.id.layers_layout_delete).setVisibility(View.GONE);
                this.findViewById(R.id.layers_layout_edit).setVisibility(View.GONE);
                this.findViewById(R.id.layers_layout_merge).setVisibility(View.GONE);
                ((ImageButton) this.findViewById(R.id.layers_layout_selection)).setImageResource(R.drawable.layers_select_start);
            }
            return;
        }
        final ArrayList<String> selectedLayers = layersHolder.getSelectedReferences();
        if (selectedLayers.size() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.no_selection, Toast.LENGTH_SHORT).show();
        } else {
            switch (from.getId()) {
                case R.id.layers_layout_delete:
                    // Grouping turns the deletion of many layers into one undo step.
                    this.history.startGrouping();
                    this.textContain.removeObjectsByReferences(selectedLayers);
                    this.history.endGrouping();
                    break;
                case R.id.layers_layout_edit:
                    int[] offsetArr = new int[]{0, 0};
                    from.getLocationInWindow(offsetArr);
                    // The multi-layer popup opens above the tapped button, raised by its measured
                    // height.
                    quickMultipleMenu.showAtLocation(from, Gravity.NO_GRAVITY, offsetArr[0], offsetArr[1] - getHeightFromMenu(quickMultipleMenu));
                    break;
                case R.id.layers_layout_merge:
                    // Merging needs at least two layers; it is confirmed first and recorded as one
                    // undo step.
                    if (selectedLayers.size() > 1) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.confirm_operation));
                        builder.setMessage(getString(R.string.merge_layers));
                        builder.setNegativeButton("No", null);
                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.history.startGrouping();
                                MainActivity.this.textContain.mergeObjects(selectedLayers);
                                MainActivity.this.history.endGrouping();
                            }
                        });
                        builder.show();
                    } else {
                        msg(getString(R.string.merge_one_object));
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches the top bar buttons by view id.
     */
    public void actionButtonClicked(View from) {
        int id = from.getId();
        switch (id) {
            case R.id.action_layers:
                toggleLayers();
                break;
            case R.id.action_add:
                addNewMenu.showAsDropDown(from);
                break;
            case R.id.action_save:
                showExportDialog();
                break;
            case R.id.action_undo:
                UndoOperation.undo(this);
                break;
            case R.id.action_quotes:
                Intent intent = new Intent(this, quotes_browser.class);
                this.startActivityForResult(intent, 12);
                quoteOpened();
                break;
        }
    }

    void quoteOpened() {
        // Each opening of the quote browser flips the flag.
        this.openedQuotes = !this.openedQuotes; // toggle quotes
    }

    /**
     * A disabled undo button is shown at half alpha.
     */
    void updateUndoButtonEnabled(Boolean enabled) {
        View undoButton = this.findViewById(R.id.action_undo);
        if (enabled) {
            undoButton.setEnabled(true);
            undoButton.animate().alpha(1).setDuration(100).start();
        } else {
            undoButton.setEnabled(false);
            undoButton.animate().alpha(0.5f).setDuration(100).start();
        }
    }

    private void doNecessaryMaintenance() {
        // Stores in validApp the result of ColorPicker's check.
        this.validApp = ColorPicker.checkValidApp(getApplicationContext());
    }

    /**
     * Opens the export dialog with the canvas size and any forced size. Its gallery button goes
     * through ShowAd with TAG_SAVE, which leads to exportImage with the values typed in the
     * dialog.
     */
    void showExportDialog() {
        exporter = new export_image_dialog(this,
                this.usedImage.getWidth(), this.usedImage.getHeight(), this.usedImage.forcedDims,
                this.usedImage.getActualWidth(), this.usedImage.getActualHeight(), this.bg_layout.hasTransparency());
        exporter.setOnGalleryButtonClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAd(TAG_SAVE);
            }
        });

        exporter.show();
    }

    /**
     * Text editing dialog for the selected text; doActionFor calls it only after checking that a
     * text is selected. The keyboard is shown on open and hidden on every way out.
     */
    private void EditText() {

        textaddDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Translucent).create();
        textaddDialog.setView(getLayoutInflater().inflate(R.layout.dialog_text_editor, null));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        textaddDialog.show();
        edt_fontText = textaddDialog.findViewById(R.id.text_editor_dialog);
        TextView cancel = textaddDialog.findViewById(R.id.tv_text_Cancel);
        TextView save = textaddDialog.findViewById(R.id.tv_text_Ok);
        ImageView smallcap = textaddDialog.findViewById(R.id.iv_text_switch);
        ImageView clear = textaddDialog.findViewById(R.id.iv_text_Clear);

        edt_fontText.setFocusable(true);
        edt_fontText.setText(this.textContain.texts.get(this.textContain.curr_id).returnText());
        edt_fontText.requestFocus();
        edt_fontText.setKeyImeChangeListener(new TextColorEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The back key from the keyboard closes the whole dialog, not only the keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_fontText.getWindowToken(), 0);
                    textaddDialog.dismiss();
                }
            }
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edt_fontText, 0);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // An empty text is not applied; otherwise history is saved before the edit, so
                // undo restores the old text.
                if (!edt_fontText.getText().toString().isEmpty()) {
                    saveCurrTextState(MainActivity.this.textContain.getCurrentText());
                    MainActivity.this.textContain.editCurrentText(edt_fontText.getText().toString());
                }
                textaddDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                textaddDialog.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_fontText.getText().clear();
                // upperCased is a field, so the case toggle keeps its state across dialogs;
                // clearing resets it so the next tap upper-cases.
                upperCased = false;
            }
        });

        smallcap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle rewrites the whole text in one case and puts the caret back where it
                // was.
                if (upperCased) {
                    int startSelection = edt_fontText.getSelectionStart();
                    edt_fontText.setText(edt_fontText.getText().toString().toLowerCase());
                    edt_fontText.setSelection(startSelection);
                    upperCased = false;
                } else {
                    int startSelection = edt_fontText.getSelectionStart();
                    edt_fontText.setText(edt_fontText.getText().toString().toUpperCase());
                    edt_fontText.setSelection(startSelection);
                    upperCased = true;
                }

            }
        });

    }

    /**
     * Clears the color panel, or if it is empty the tools panel, then hides every tab section.
     */
    public void hideViews() {
        if (ln_color.getChildCount() != 0) {
            ln_color.removeAllViews();
        } else if (ln_toolsPanel.getChildCount() != 0) {
            ln_toolsPanel.removeAllViews();
        }
        lay_bg_frag.setVisibility(View.GONE);
        lay_text_frag.setVisibility(View.GONE);
        lay_shapes_frag.setVisibility(View.GONE);
        lay_effects_frag.setVisibility(View.GONE);
        lay_poster_frag.setVisibility(View.GONE);
    }


    /**
     * Export is triggered after an ad when online; offline, or without the application instance,
     * it runs at once.
     */
    public void ShowAd(int tag) {
        SELECTED_TAG = tag;
        Log.d(TAG, "ShowAd: ");
        if (!utils.isConnectingToInternet()) {
            ChangeFragment();
            return;
        }
        if (MyApplication.Get() != null) {
            MyApplication.Get().GetAdConfig().ShowAd(this, new AdConfig.AdListenerInterface() {
                @Override
                public void OnAdComplete() {
                    Log.d(TAG, "OnAdComplete: ");
                    ChangeFragment();
                }
            });
        } else
            ChangeFragment();
    }

    /**
     * Reads width and height from the export dialog, using 1 when a field is not a number, and
     * clears SELECTED_TAG so a second call does nothing.
     */
    private void ChangeFragment() {
        Log.d(TAG, "ChangeFragment: ");
        if (SELECTED_TAG == TAG_SAVE) {
            exportImage(commonFuncs.strToInt(exporter.widthVal.getText().toString(), 1),
                    commonFuncs.strToInt(exporter.heightVal.getText().toString(), 1),
                    exporter.getSelectedFormat(),
                    exporter, false, null);
            SELECTED_TAG = 0;
        }
    }

    void donePressed() {

    }

    void fontApplied() {

    }

    /**
     * Ends the current edit: hides the text mask, clears and hides the drawing and shape tools,
     * turns off the perspective and color picker, pops the back stack, shows the tools fragment
     * again, removes tracked option fragments and brings back the layers panel if an action had
     * minimised it.
     */
    public void doneEditing() {
        if (this.textContain.curr_id != -1) {
            this.textContain.texts.get(this.textContain.curr_id).showMask(false);
        }
        this.drawingPanel.setVisibility(View.GONE);
        this.drawingPanel.clearMe();
        this.shapesCreatorTool.setVisibility(View.GONE);
        this.shapesCreatorTool.clearMe();
        this.perspectiveTool.disable();
        this.colorPickerTool.disable();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        try {
            // popBackStackImmediate may throw when state was already saved; the rest of the
            // cleanup still runs.
            manager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ControlsHolder controlsHolder = (ControlsHolder) manager.findFragmentByTag("fragment_tools");
        if (controlsHolder != null) {
            transaction.show(controlsHolder);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.recycleFragments();
        if (this.minimizedLayersForAction) {
            this.maximizeLayers();
        }
    }

    /**
     * Opens the option fragment for an action code, replacing any open one. Color and slider
     * options go into the color panel with the tools still visible; others hide the tools and open
     * in the tools panel, or in the full view for the sticker pickers.
     */
    private void expandOptionFor(int doWhat, History.ComponentType componentType, ArrayList<String> references) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.popenter, R.anim.popexit);
        if (fragmentManager.findFragmentByTag("option_expand") != null) {
            // The open fragment is closed and its removal carried out at once, so the new one is
            // never added beside it under the same tag.
            doneEditing();
            fragmentManager.executePendingTransactions();
        }
        ControlsHolder controlsHolder = (ControlsHolder) fragmentManager.findFragmentByTag("fragment_tools");
        // color and slider options open in the color panel, the rest in the tools panel
        if (doWhat == 33 || doWhat == 4 || doWhat == 43 || doWhat == 6 || doWhat == 5 || doWhat == 19
                || doWhat == 10 || doWhat == 20 || doWhat == 53 || doWhat == 54 || doWhat == 56) {
            colorChangeFragment = ColorChangeFragment.newInstance(doWhat, componentType, references);
            mFragments.add(new WeakReference<Fragment>(colorChangeFragment));
            fragmentTransaction.add(R.id.ln_color, colorChangeFragment, "option_expand");
        } else {
            if (controlsHolder != null) {
                fragmentTransaction.hide(controlsHolder);
            }
            expandFrag = optionExpand.newInstance(doWhat, componentType, references);
            mFragments.add(new WeakReference<Fragment>(expandFrag));
            if (doWhat == 21 || doWhat == 22) {
                // sticker pickers use the full view
                fragmentTransaction.add(R.id.fl_full_view, expandFrag, "option_expand");
            } else {
                fragmentTransaction.add(R.id.ln_toolsPanel, expandFrag, "option_expand");
            }
        }
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The layers panel slides aside so the option panel has room; doneEditing brings it back.
        minimizeLayers();
    }

    @Override
    public void onTextSelectionChanged(boolean hasSelected) {
        doneEditing();
        toggleQuickActions(hasSelected);
        if (hasSelected) {
            this.ln_unselected_layout.setVisibility(View.GONE);
            this.ln_selected_layout.setVisibility(View.VISIBLE);
        } else {
            this.ln_unselected_layout.setVisibility(View.VISIBLE);
            this.ln_selected_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShapeSelectionChanged(boolean hasSelected, int shapeType) {
        // Same for shapes, switching between the shape option sets.
        doneEditing();
        toggleQuickActions(hasSelected);
        if (hasSelected) {
            this.shape_unselected.setVisibility(View.GONE);
            this.shape_selected.setVisibility(View.VISIBLE);
        } else {
            this.shape_unselected.setVisibility(View.VISIBLE);
            this.shape_selected.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShapeMoveResize(float x, float y, float width, float height, boolean moveOnly, String reference) {
        this.history.addShapeMoveResize(x / helperClass.getContainerWidth(),
                y / helperClass.getContainerHeight(),
                width / helperClass.getContainerWidth(),
                height / helperClass.getContainerHeight(), moveOnly, reference);
    }

    @Override
    public void onShapeCreate(String reference) {
        // Creation is recorded by reference, so undo can remove the new shape.
        this.history.addObjectCreation(reference, History.ComponentType.shape);
    }

    @Override
    public void onShapeDelete(Bundle shapeData, int atZIndex, String reference) {
        // Deletion keeps the shape's full bundle and its z-index, so undo can put it back at the
        // same depth.
        this.history.addObjectDeletion(shapeData, atZIndex, reference, History.ComponentType.shape);
    }

    @Override
    public void onTextMove(float x, float y, float max, boolean moveOnly, String reference) {
        // The wrap width is stored as a fraction of the canvas width, like X.
        this.history.addTextMoveMax(x / helperClass.getContainerWidth(), y / helperClass.getContainerHeight(), max / helperClass.getContainerWidth(),
                moveOnly, reference);
    }

    @Override
    public void onTextCreate(String reference) {
        this.history.addObjectCreation(reference, History.ComponentType.text);
    }

    @Override
    public void onTextDelete(Bundle textData, int atZIndex, String reference) {
        this.history.addObjectDeletion(textData, atZIndex, reference, History.ComponentType.text);
    }

    @Override
    public void onObjectZChanged(String ref, int change) {
    }

    @Override
    public void objectTouch() {
    }


    /**
     * Lists the projects saved under pixelLabText/presets (folders holding data.plab), sorted by
     * name, and loads the picked one.
     */
    void showProjectBrowser(boolean isLoad) {
        final String presetsPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pixelLabText/presets";
        final String[] projects = new File(presetsPath).list(new FilenameFilter() {
            @Override
            public boolean accept(File current, String name) {
                return new File(current, name + File.separator + "data.plab").exists();
            }
        });
        if (projects != null && projects.length != 0) {
            Arrays.sort(projects);
            android.app.AlertDialog.Builder mBuilder = new android.app.AlertDialog.Builder(this);
            mBuilder.setTitle(R.string.saved_projects);
            mBuilder.setItems(projects, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Loading a project asks first when there are unsaved edits.
                    loadPresetFromFile(presetsPath + File.separator + projects[item], true);
                }
            });
            mBuilder.show();
        } else {
            msg(getString(R.string.no_saved_project));
        }
    }
}
