/*
 * Shows an editing panel for one property of the poster, chosen by the integer editFor passed in
 * the arguments: background brightness, contrast, saturation, fill color or gradient, or image,
 * and text angle, size, curve, letter spacing, line spacing or color. onCreateView inflates the
 * layout and pushes a history snapshot for the selected shape, text or listed references. It then
 * has addControlsForMessage build controls that write each change live to objects owned by
 * MainActivity, and store a cancelAction that restores the values captured before editing. Done
 * runs positiveAction and then doneEditing. Cancel runs cancelAction, then undoAddLastHistory,
 * then doneEditing. Background image presets load on an AsyncJob worker that polls the volatile
 * cancelled flag and the view field, both changed in onDestroyView.
 */
package com.MelbeZa.PosterPhotoMaker.Fargments;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.CurrImage;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.controls.functions.interval;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.controls.textColorChange;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_label;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.preset_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.presets_holder;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.section_title;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.slider_ui;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.unifiedColor_selector;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import com.MelbeZa.PosterPhotoMaker.undo.History;
import com.MelbeZa.PosterPhotoMaker.undo.HistoryType;
import com.arasthel.asyncjob.AsyncJob;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Create instances through newInstance: onCreateView and addControlsForMessage read editFor, type
 * and references from getArguments() without a null check, so a fragment built without arguments
 * fails in onCreateView.
 */
public class ColorChangeFragment extends Fragment {

    /**
     * Pixel size of 60dp, computed in onCreateView because dpToPixels needs the fragment's
     * resources, which are only available once it is attached.
     */
    int newShapeSize;
    static final int STICKER_TYPE_STICKER = 1;
    static final int STICKER_TYPE_EMOJI = 2;
    static final int STICKER_TYPE_SHAPE = 3;
    LinearLayout ln_controlsLayout;
    LinearLayout ln_done_cancel;
    /**
     * Set by whichever branch of addControlsForMessage matches editFor, capturing the starting
     * values in final locals. Both cancel paths run it before undoAddLastHistory, so the restore
     * happens first. If no branch matches, it stays null and cancel only touches history and ends
     * editing.
     */
    Runnable cancelAction;
    /**
     * Run by the done button and by the color panels' done listener, but only when it is non-null.
     */
    Runnable positiveAction;
    int currentStickersJob = STICKER_TYPE_STICKER;
    /**
     * Written on the main thread in onDestroyView and read by the DoBgImagesJob worker thread;
     * volatile makes that write visible to the worker without locking.
     */
    volatile boolean cancelled = false;
    /**
     * Component references from the arguments, used only for the multiple type, where a non-empty
     * list makes MainActivity save a state for each entry. The value is null when newInstance was
     * given null.
     */
    ArrayList<String> references;
    TextView cancelAbility;
    TextView done;
    TextView resetAbility;
    /**
     * Root view returned by onCreateView. It is volatile because onDestroyView nulls it on the
     * main thread while the preset worker tests it between steps to know the view is gone.
     */
    volatile View v;
    /**
     * Set in onAttach only when the host is a MainActivity or a subclass of it, and left null for
     * any other host, which is why click handlers test it first.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_color_change, container, false);
        newShapeSize = dpToPixels(60);
        ln_controlsLayout = v.findViewById(R.id.ln_controls_layout);
        ln_done_cancel = v.findViewById(R.id.ln_done_cancel);
        cancelAbility = v.findViewById(R.id.option_edit_cancel);
        done = v.findViewById(R.id.option_edit_done);
        resetAbility = v.findViewById(R.id.option_edit_reset);
        // Bundle.getInt returns 0 for a missing key. No branch in addControlsForMessage handles 0,
        // so the panel would stay empty and the done/cancel row hidden.
        final int editFor = getArguments().getInt("editFor");
        // Inside these listeners the parameter v shadows the field v; the handlers use only the
        // fields they need.
        done.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveAction != null) {
                            positiveAction.run();
                        }
                        if (mainActivity != null) {
                            mainActivity.doneEditing();
                        }
                    }
                }
        );
        // Order matters here: cancelAction restores the captured values first, and only then is
        // undoAddLastHistory called. That call pairs with the addAction or saveStatesForReferences
        // call made below in this method. doneEditing comes last.
        cancelAbility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelAction != null) {
                    cancelAction.run();
                }
                if (mainActivity != null) {
                    mainActivity.undoAddLastHistory();
                    mainActivity.doneEditing();
                }
            }
        });
        // The cast yields null when no type was stored, and then none of the three history
        // branches runs.
        History.ComponentType type = (History.ComponentType) getArguments().getSerializable("type");
        references = getArguments().getStringArrayList("references");
        // The selected shape is serialized with saveToBundle and pushed as a shape_action under
        // its reference before any control exists, so the entry holds the pre-edit state. Without
        // a selected shape, or without mainActivity, the chained call throws. That exception is
        // caught and printed, and setup continues with no history entry.
        if (type == History.ComponentType.shape) {
            try {
                mainActivity.history.addAction(getSelectedShape().saveToBundle(), HistoryType.shape_action, getSelectedShape().reference);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (type == History.ComponentType.text) {
            // Same snapshot for the selected text, stored as a text_action keyed by the text's
            // reference.
            try {
                mainActivity.history.addAction(getSelectedText().saveToBundle(), HistoryType.text_action, getSelectedText().reference);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (type == History.ComponentType.multiple) {
            // For a multi-selection, a state is saved for each reference, but only when the list
            // is non-null and non-empty.
            if (references != null && references.size() > 0) {
                try {
                    mainActivity.saveStatesForReferences(references);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Controls are built only after the snapshot, so slider callbacks cannot change a value
        // before it is recorded.
        addControlsForMessage(editFor);
        return v;
    }

    /**
     * Each subfolder of the asset folder "bg" becomes one preset. Its thumbnail is a file whose
     * name contains "thumb"; if none does, a name containing "1" is used. Every file not
     * containing "thumb" overwrites subBgPath, so the last such name listed becomes the full
     * image. For example, with thumb.jpg and big.jpg, the thumbnail is thumb.jpg and the image is
     * big.jpg. With 1.jpg and 2.jpg, the image is the later-listed one and the thumbnail is 1.jpg.
     * A folder holding only 1.jpg uses that file for both.
     */
    public void DoBgImagesJob(final presets_holder presetsHolder, final int editFor) {
        // Taken here on the main thread: v may be nulled between a check below and its use.
        final Context context = v.getContext();
        final AssetManager assetManager = context.getAssets();
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                // Starts as an empty array so that an IOException from list leaves the loop below
                // with nothing to visit.
                String[] list = new String[0];
                try {
                    // This three-part test is repeated before every slow step so the worker
                    // returns as soon as onDestroyView sets cancelled or nulls v, instead of
                    // touching a destroyed view.
                    if (cancelled || v == null || v.getContext() == null) {
                        return;
                    }
                    // AssetManager.list returns the names of the entries directly under "bg",
                    // without the folder prefix, which is why the prefix is rebuilt below.
                    list = assetManager.list("bg");

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (cancelled || v == null || v.getContext() == null) {
                    return;
                }
                for (String path : list) {
                    if (cancelled || v == null || v.getContext() == null) {
                        return;
                    }
                    String presetFolder = "bg/" + path;
                    String[] innerList = new String[0];
                    try {
                        if (cancelled || v == null || v.getContext() == null) {
                            return;
                        }
                        innerList = assetManager.list(presetFolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    boolean hasThumb = false;
                    String thumbPath = null;
                    String subBgPath = null;
                    // First pass: remembers the last "thumb" name as the thumbnail and the last
                    // other name as the full image.
                    for (String innerPath : innerList) {
                        if (cancelled || v == null || v.getContext() == null) {
                            return;
                        }
                        if (innerPath.contains("thumb")) {
                            hasThumb = true;
                            thumbPath = presetFolder + "/" + innerPath;
                        } else {
                            subBgPath = presetFolder + "/" + innerPath;
                        }
                    }
                    // The fallback pass runs only when no name contains "thumb". A later name
                    // containing "1" replaces an earlier one.
                    if (!hasThumb) {
                        for (String innerPath : innerList) {
                            if (cancelled || v == null || v.getContext() == null) {
                                return;
                            }
                            if (innerPath.contains("1")) {
                                hasThumb = true;
                                thumbPath = presetFolder + "/" + innerPath;
                            }
                        }
                    }
                    // A folder without both a thumbnail and a separate image path is skipped, and
                    // no placeholder is created for it.
                    if (!hasThumb || thumbPath == null || subBgPath == null) {
                        continue;
                    }
                    if (cancelled || v == null || v.getContext() == null) {
                        return;
                    }
                    // The empty preset is added on the main thread before its thumbnail is
                    // decoded. It is filled in later by setContent, or removed if opening the
                    // thumbnail throws an IOException.
                    final preset_ui presetView = new preset_ui(context);
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            if (cancelled || v == null || v.getContext() == null) {
                                return;
                            }
                            presetsHolder.addPreset(presetView);
                        }
                    });
                    Bitmap thumb = null;
                    try {
                        if (cancelled || v == null || v.getContext() == null) {
                            return;
                        }
                        // BitmapFactory.decodeStream returns null for data it cannot decode. In
                        // that case no exception is raised, so the placeholder stays in the holder
                        // without content.
                        InputStream stream = assetManager.open(thumbPath);
                        thumb = BitmapFactory.decodeStream(stream);
                        stream.close();
                    } catch (IOException e) {
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                if (cancelled || v == null || v.getContext() == null) {
                                    return;
                                }
                                presetsHolder.removeView(presetView);
                            }
                        });
                    }
                    if (thumb != null) {
                        thumb.getWidth();
                        thumb.getHeight();
                        // Final copies are needed because the anonymous main-thread job captures
                        // them, and thumb and subBgPath are reassigned per folder.
                        final Bitmap finalThumb = thumb;
                        final String finalSubBgPath = subBgPath;
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                if (cancelled || v == null || v.getContext() == null) {
                                    return;
                                }
                                // A tap loads the full asset image into usedImage and redraws the
                                // background with updateBackground(true). Any exception is printed
                                // and reported with the error_invalid toast.
                                // ColorChangeFragment.this.v is spelled out because the click
                                // parameter v shadows the field.
                                presetView.setContent(finalThumb, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mainActivity != null) {
                                            try {
                                                mainActivity.usedImage.setAsBitmapAssets(ColorChangeFragment.this.v.getContext(), finalSubBgPath);
                                                mainActivity.updateBackground(true);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Toast.makeText(ColorChangeFragment.this.v.getContext(), mainActivity.getString(R.string.error_invalid), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * Stores editFor, type and references under the keys that onCreateView and
     * addControlsForMessage read back. references may be null, and getStringArrayList then returns
     * null, which onCreateView checks for.
     */
    public static ColorChangeFragment newInstance(int editFor, History.ComponentType type, ArrayList<String> references) {
        ColorChangeFragment colorChangeFragment = new ColorChangeFragment();
        // The Bundle constructor argument is only an initial capacity; the Bundle grows to hold
        // all three entries put below.
        Bundle args = new Bundle(2);
        args.putInt("editFor", editFor);
        args.putSerializable("type", type);
        args.putStringArrayList("references", references);
        colorChangeFragment.setArguments(args);
        return colorChangeFragment;
    }

    /**
     * Builds the controls for editFor. The background sliders (53, 54, 56) need bg_layout; the text
     * controls expect a selected text.
     */
    private void addControlsForMessage(int editFor) {
        History.ComponentType type = (History.ComponentType) getArguments().getSerializable("type");
        // Hidden by default. Each slider branch shows it, while branches 33 and 4 leave it hidden
        // and wire the color panel's own done and cancel listeners instead.
        ln_done_cancel.setVisibility(View.GONE);
        // Nothing at all is built when the view or the activity is missing.
        if (v != null && mainActivity != null) {
            // The three background slider branches are reachable only when bg_layout exists. The
            // text and fill branches further down do not depend on it.
            if (mainActivity.bg_layout != null) {
                if (editFor == 53) { // brightness
                    ln_done_cancel.setVisibility(View.VISIBLE);
                    // Captured before the slider exists so that cancelAction can put back exactly
                    // this value. The slider spans -100 to 100, and reset moves it to 0, the
                    // midpoint of that range.
                    final int currBr = mainActivity.bg_layout.getBrightness();
                    final slider_ui slider_ui = new slider_ui(v.getContext(), -100, 100, currBr);
                    final option_label percentLabel = new option_label(v.getContext(), mainActivity.getString(R.string.effect_brightness), true, currBr, 3);
                    // Each progress change is applied to bg_layout immediately and mirrored in the
                    // label, so the background previews the value while dragging.
                    slider_ui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            mainActivity.bg_layout.setBrightness(value);
                            percentLabel.setValue(value);
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });

                    ln_controlsLayout.addView(slider_ui);
                    ln_controlsLayout.addView(percentLabel);
                    cancelAction = new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.bg_layout.setBrightness(currBr);
                        }
                    };
                    // Reset only moves the bar. Unlike cancel, it does not end editing or touch
                    // history.
                    resetAbility.setVisibility(View.VISIBLE);
                    resetAbility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slider_ui.setBarValue(0);
                        }
                    });
                } else if (editFor == 54) { // contrast
                    ln_done_cancel.setVisibility(View.VISIBLE);
                    // Contrast uses 0 to 100, so reset moves the bar to the bottom of the range
                    // rather than to its middle.
                    final int currContrast = mainActivity.bg_layout.getContrast();
                    final slider_ui slider_ui = new slider_ui(v.getContext(), 0, 100, currContrast);
                    final option_label percentLabel = new option_label(v.getContext(), mainActivity.getString(R.string.effect_contrast), true, currContrast, 3);
                    slider_ui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            mainActivity.bg_layout.setContrast(value);
                            percentLabel.setValue(value);
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });

                    ln_controlsLayout.addView(slider_ui);
                    ln_controlsLayout.addView(percentLabel);
                    cancelAction = new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.bg_layout.setContrast(currContrast);
                        }
                    };
                    resetAbility.setVisibility(View.VISIBLE);
                    resetAbility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slider_ui.setBarValue(0);
                        }
                    });
                }
                // This is a separate if rather than an else-if, but since editFor holds a single
                // value, at most one of 53, 54 and 56 matches.
                if (editFor == 56) { // saturation
                    ln_done_cancel.setVisibility(View.VISIBLE);
                    final int currSaturation = mainActivity.bg_layout.getSaturation();
                    final slider_ui slider_ui = new slider_ui(v.getContext(), -100, 100, currSaturation);
                    final option_label percentLabel = new option_label(v.getContext(), mainActivity.getString(R.string.effect_saturation), true, currSaturation, 3);
                    slider_ui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            mainActivity.bg_layout.setSaturation(value);
                            percentLabel.setValue(value);
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });

                    ln_controlsLayout.addView(slider_ui);
                    ln_controlsLayout.addView(percentLabel);
                    cancelAction = new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.bg_layout.setSaturation(currSaturation);
                        }
                    };
                    resetAbility.setVisibility(View.VISIBLE);
                    resetAbility.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slider_ui.setBarValue(0);
                        }
                    });
                }
            }

            if (editFor == 5) { // text angle
                // The float angle is truncated to int for the slider, so an angle of 45.7 starts
                // the bar at 45, and cancel restores 45, not 45.7.
                int currentAngle = (int) getSelectedText().angle;
                final slider_ui slider_ui = new slider_ui(v.getContext(), -180, 180, currentAngle);
                final option_label degreeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_angle), true, currentAngle, 1);
                // getSelectedText is called on every change rather than captured once, so each
                // change applies to whichever text is current at that moment.
                slider_ui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedText().rotateText(slider_ui.getBarValue());
                        degreeLabel.setValue(value);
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
                        getSelectedText().rotateText(currentAngle);
                    }
                };
                ln_done_cancel.setVisibility(View.VISIBLE);
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        slider_ui.setBarValue(0);
                    }
                });
                ln_controlsLayout.addView(slider_ui);
                ln_controlsLayout.addView(degreeLabel);
            } else if (editFor == 6) { // text size
                ln_done_cancel.setVisibility(View.VISIBLE);
                int textSize = (int) getSelectedText().getTextSize();
                // The minimum is 1sp in pixels. The maximum is the larger of 150sp in pixels and
                // the current size, so an already large text stays inside the range. At a scaled
                // density of 3, the range is 3 to 450 for a 100px text, but 3 to 600 for a 600px
                // text.
                final slider_ui slider_ui = new slider_ui(v.getContext(), (int) sp2Pixel(1), Math.max((int) sp2Pixel(150), textSize), textSize);
                final option_label sizeLabel = new option_label(v.getContext(), mainActivity.getString(R.string.controls_size), true, textSize, 3);
                slider_ui.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        sizeLabel.setValue(value);
                        getSelectedText().setTextSize(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(slider_ui);
                ln_controlsLayout.addView(sizeLabel);
                ImageButton button = new ImageButton(v.getContext());
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_style));
                button.setColorFilter(appDefault.blueHighlightColor);
                button.setImageDrawable(getResources().getDrawable(R.drawable.controls_fit_text));
                final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(dpToPixels(50), dpToPixels(50));
                lParams.topMargin = dpToPixels(5);
                lParams.gravity = Gravity.CENTER;

                // The size was truncated to int when captured, so cancel restores the whole-pixel
                // value, for example 42 for 42.8.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedText().setTextSize(textSize);
                    }
                };
            } else if (editFor == 19) { // text curve
                ln_done_cancel.setVisibility(View.VISIBLE);
                TextComponent selectedText = getSelectedText();
                final int textCurve = selectedText.getCurve();
                // The label shows the curve as a percent of 180, and the slider counts steps of 5
                // percent from -20 to 20, which covers -100 to 100 percent.
                final option_label bendingLabel = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_bending), true, toPercent(textCurve, 180), 2);
                final slider_ui bendingCurve = new slider_ui(v.getContext(), -20, 20, toPercent(textCurve, 180) / 5);
                bendingCurve.toggleBubble(false);
                // Worked example: a curve of 90 gives toPercent(90,180) = 50, so the bar starts at
                // 10. Moving the bar to 12 gives 60 percent, toNum(60,180) = 108 as the new curve,
                // and a label of 60. Because both conversions truncate, a curve of 100 starts the
                // bar at 11 (55 / 5), while cancel still restores the exact 100.
                bendingCurve.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedText().setCurve(toNum(value * 5, 180));
                        bendingLabel.setValue(value * 5);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(bendingCurve);
                ln_controlsLayout.addView(bendingLabel);
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedText().setCurve(textCurve);
                    }
                };
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bendingCurve.setBarValue(0);
                    }
                });
            } else if (editFor == 10) { // letter spacing
                ln_done_cancel.setVisibility(View.VISIBLE);
                final int letterSpacing = getSelectedText().getLetterSpacing();
                // Letter spacing runs from -30 to 100. The listener reads seekBar.getProgress()
                // rather than the value parameter.
                final slider_ui spacingVal = new slider_ui(v.getContext(), -30, 100, letterSpacing);
                final option_label spacingText = new option_label(v.getContext(), mainActivity.getString(R.string.option_label_letter_spacing), true, letterSpacing, 3);
                spacingVal.setNotifyButtonAsStopTrack(true);
                spacingVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedText().setLetterSpacing(seekBar.getProgress());
                        spacingText.setValue(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(spacingVal);
                ln_controlsLayout.addView(spacingText);
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedText().setLetterSpacing(letterSpacing);
                    }
                };
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spacingVal.setBarValue(0);
                    }
                });
            } else if (editFor == 20) { // line spacing
                ln_done_cancel.setVisibility(View.VISIBLE);
                final int lineSpacing = getSelectedText().getLineSpacing();
                // The range is ±50dp converted to pixels, for example -131 to 131 at a density of
                // 2.625, so the reachable spacing depends on the screen.
                final slider_ui spacingVal = new slider_ui(v.getContext(), -dpToPixels(50), dpToPixels(50), lineSpacing);
                final option_label spacingText = new option_label(v.getContext(), mainActivity.getString(R.string.controls_line_spacing), true, lineSpacing, 3);
                spacingVal.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        getSelectedText().setLineSpacing(value);
                        spacingText.setValue(value);
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                    }
                });
                ln_controlsLayout.addView(spacingVal);
                ln_controlsLayout.addView(spacingText);
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        getSelectedText().setLineSpacing(lineSpacing);
                    }
                };
                resetAbility.setVisibility(View.VISIBLE);
                resetAbility.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        spacingVal.setBarValue(0);
                    }
                });
            } else if (editFor == 33) { // background color or gradient
                // The fill type, color and gradient are captured before the panel is created, so
                // that cancel can hand all three back to setBgFillOptions.
                final int oldFillType = mainActivity.usedImage.getType();
                final int oldFillColor = mainActivity.usedImage.getCurrColor();
                final GradientMaker.GradientFill oldFillGradient = mainActivity.usedImage.getCurrGradient();
                int validType = oldFillType;
                // The panel accepts only color or gradient. Any other stored type opens it in
                // color mode, while cancel still restores the original type.
                if (!(validType == unifiedColor_selector.TYPE_COLOR || validType == unifiedColor_selector.TYPE_GRADIENT)) {
                    validType = unifiedColor_selector.TYPE_COLOR;
                }
                final textColorChange colorPanel = new textColorChange(v.getContext(), true, validType, oldFillColor, oldFillGradient);
                // text_selector is reached through the class rather than the panel instance. It is
                // hidden here because a background fill has no text range to select.
                textColorChange.text_selector.setVisibility(View.GONE);
                colorPanel.setOnColorChangeListener(new textColorChange.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int value, GradientMaker.GradientFill gradientFill) {
                        if (type == unifiedColor_selector.TYPE_COLOR) {
                            mainActivity.usedImage.setAsColor(value);
                        } else if (type == unifiedColor_selector.TYPE_GRADIENT) {
                            mainActivity.usedImage.setAsGradient(gradientFill);
                        }
                        mainActivity.updateBackground();
                    }
                });
                // These three calls install separate change, done and cancel listeners.
                colorPanel.setOnDoneListener(new textColorChange.onDoneListener() {
                    @Override
                    public void Done() {
                        if (positiveAction != null) {
                            positiveAction.run();
                        }
                        if (mainActivity != null) {
                            mainActivity.doneEditing();
                        }
                    }
                });
                colorPanel.setOnCancelListener(new textColorChange.onCancelListener() {
                    @Override
                    public void Cancel() {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                        if (mainActivity != null) {
                            mainActivity.undoAddLastHistory();
                            mainActivity.doneEditing();
                        }
                    }
                });
                ln_controlsLayout.addView(colorPanel);
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.setBgFillOptions(oldFillType, oldFillColor, oldFillGradient);
                    }
                };
            } else if (editFor == 43) { // background image from assets
                ln_done_cancel.setVisibility(View.VISIBLE);

                // The copy is what cancelAction hands back to setUsedImage, after which the
                // background is redrawn with updateBackground(true).
                final CurrImage oldImage = mainActivity.usedImage.copy();
                oldImage.shouldUnloadBitmap = true;

                presets_holder presetsHolder = new presets_holder(v.getContext());
                ln_controlsLayout.addView(presetsHolder);

                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.setUsedImage(oldImage);
                        mainActivity.updateBackground(true);
                    }
                };
                // Called after the holder is in the layout, so presets appear in it as the worker
                // posts them to the main thread.
                DoBgImagesJob(presetsHolder, editFor);
            }

            getSelectedShape();
            final TextComponent textComponent = getSelectedText();
            // The text color branch below needs a selected text; without one, the method stops
            // here.
            if (textComponent == null) {
                return;
            }

            if (editFor == 4) { // text color
                // The fill type, a copy of the span list, and the gradient are captured for
                // cancelAction. The panel's starting color is the last span's color, or Color.GRAY
                // when there is no span.
                final int oldFillType = textComponent.getFill_type();
                final spansIntervals oldSpans = textComponent.getColors();
                interval lastAttribute = oldSpans.getLastAttr();
                int oldFillColor = lastAttribute != null ? lastAttribute.getColor() : Color.GRAY;
                final GradientMaker.GradientFill oldFillGradient = getSelectedText().getGradientFill();
                final textColorChange colorPanel = new textColorChange(v.getContext(), true, oldFillType, oldFillColor, oldFillGradient);
                section_title title = new section_title(v.getContext(), mainActivity.getString(R.string.selection));
                textColorChange.tv_cancel_color.setVisibility(View.VISIBLE);
                textColorChange.tv_done_color.setVisibility(View.VISIBLE);
                // The selector shows the current text with a background so that a character range
                // can be picked for solid colors.
                textColorChange.text_selector.setShowBackground(true);
                textColorChange.text_selector.updateText(getSelectedText().returnText());
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = dpToPixels(3);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

                colorPanel.setOnColorChangeListener(new textColorChange.onColorChangeListener() {
                    @Override
                    public void colorChanged(int type, int value, GradientMaker.GradientFill gradientFill) {
                        if (type == unifiedColor_selector.TYPE_COLOR) {
                            // A solid color is applied only to the range from selectionStart to
                            // selectionEnd in the selector, while a gradient replaces the fill of
                            // the whole text.
                            getSelectedText().setColorFill(value, textColorChange.text_selector.selectionStart, textColorChange.text_selector.selectionEnd);
                        } else if (type == unifiedColor_selector.TYPE_GRADIENT) {
                            getSelectedText().setGradientFill(gradientFill);
                        }
                    }
                });
                colorPanel.setOnDoneListener(new textColorChange.onDoneListener() {
                    @Override
                    public void Done() {
                        if (positiveAction != null) {
                            positiveAction.run();
                        }
                        if (mainActivity != null) {
                            mainActivity.doneEditing();
                        }
                    }
                });
                colorPanel.setOnCancelListener(new textColorChange.onCancelListener() {
                    @Override
                    public void Cancel() {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                        if (mainActivity != null) {
                            mainActivity.undoAddLastHistory();
                            mainActivity.doneEditing();
                        }
                    }
                });
                ln_controlsLayout.addView(colorPanel);
                // Restores according to the old fill type: color puts the old spans back and then
                // calls updateSpans(false), and gradient reapplies the old gradient. For any other
                // type, nothing is restored.
                cancelAction = new Runnable() {
                    @Override
                    public void run() {
                        if (oldFillType == unifiedColor_selector.TYPE_COLOR) {
                            getSelectedText().setColors(oldSpans);
                            getSelectedText().updateSpans(false);
                        } else if (oldFillType == unifiedColor_selector.TYPE_GRADIENT) {
                            getSelectedText().setGradientFill(oldFillGradient);
                        }
                    }
                };
            }
        }
    }

    /**
     * Sets all four margins of lp to the same pixel value by way of the two helpers below.
     */
    private void setLParamMargin(LinearLayout.LayoutParams lp, int value) {
        setLParamMarginHor(lp, value);
        setLParamMarginVer(lp, value);
    }

    private void setLParamMarginHor(LinearLayout.LayoutParams lp, int value) {
        lp.leftMargin = value;
        lp.rightMargin = value;
    }

    private void setLParamMarginVer(LinearLayout.LayoutParams lp, int value) {
        lp.topMargin = value;
        lp.bottomMargin = value;
    }

    /**
     * Converts a color's alpha channel to a truncated percent; an alpha of 128 gives
     * toPercent(128,255) = 50.
     */
    private int alphaPercentFromColor(int color) {
        return toPercent(Color.alpha(color), 255);
    }

    /**
     * Returns null when there is no activity or no container. The text slider branches dereference
     * the result without checking.
     */
    private TextComponent getSelectedText() {
        if (mainActivity == null || mainActivity.textContain == null) {
            return null;
        }
        return mainActivity.textContain.getCurrentText();
    }

    /**
     * Returns the container's current shape, or null when there is no activity or no container.
     */
    private ShapeComponent getSelectedShape() {
        if (mainActivity == null || mainActivity.textContain == null) {
            return null;
        }
        return mainActivity.textContain.getCurrentShape();
    }

    /**
     * Builds a sticker-type shape with an empty ImageSource, size 2 by 2, and the reference
     * "dummyS". It needs the view's context, so it works only while v is set.
     */
    private ShapeComponent createDummyShape() {
        return new ShapeComponent(v.getContext(), ShapeComponent.SHAPE_TYPE_STICKER, new ImageSource(), 2.0F, 2.0F, "dummyS");
    }

    /**
     * Builds a black text component with the reference "dummyT". Like createDummyShape, it needs
     * v.
     */
    private TextComponent createDummyText() {
        return new TextComponent(v.getContext(), Color.BLACK, "dummyT");
    }

    /**
     * Returns the container only while an activity is attached, and null otherwise.
     */
    private textContainer getTextContainer() {
        if (mainActivity != null) {
            return mainActivity.textContain;
        } else {
            return null;
        }
    }

    /**
     * Divides by scaledDensity and truncates, so 450px at a density of 3 gives 150, and 100px
     * gives 33.
     */
    int pixel2Sp(float pixelValue) {
        Resources r = getResources();
        float density = r.getDisplayMetrics().scaledDensity;
        return (int) (pixelValue / density);
    }

    /**
     * The result is in pixels for a size in sp. 150 at a scaled
     * density of 3 gives 450.
     */
    float sp2Pixel(int sp) {
        Resources r = this.getResources();
        return sp * r.getDisplayMetrics().scaledDensity;
    }

    /**
     * Multiplies dp by the display density and truncates; 50dp at a density of 2.625 is 131.25,
     * which becomes 131.
     */
    int dpToPixels(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Uses integer arithmetic, so 128 maps to 12800 / 255 = 50.
     */
    int colorToPercent(int colors) {
        return colors * 100 / 255;
    }

    /**
     * Also truncates, so 50 maps to 12750 / 100 = 127. A round trip from 128 through 50 therefore
     * ends at 127.
     */
    int percentToColor(int percent) {
        return percent * 255 / 100;
    }

    /**
     * cancelled is set before v is nulled, so a worker that still sees a non-null v stops on the
     * flag anyway. doneEditing is called here as well, so editing ends whenever the view is
     * destroyed, even without done or cancel.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelled = true;

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.doneEditing();
        }
        v = null;
    }

    @Override
    public void onAttach(Context context) {
        // Only an Activity context can be the host checked below. For any other context,
        // mainActivity keeps its earlier value.
        Activity act = null;
        if (context instanceof Activity) {
            act = (Activity) context;
        }
        if (act != null) {
            // isAssignableFrom accepts MainActivity and its subclasses, so any other activity
            // leaves mainActivity null.
            mainActivity = MainActivity.class.isAssignableFrom(act.getClass()) ?
                    (MainActivity) act : null;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns percent of max, truncated toward zero: toNum(60,180) = 108, and toNum(-5,180) = -9.
     */
    public int toNum(int percent, int max) {
        return (int) ((((float) percent) * max) / 100f);
    }

    /**
     * Returns number as a percent of max, truncated toward zero: toPercent(100,180) = 55, and
     * toPercent(-100,180) = -55.
     */
    public int toPercent(int number, int max) {
        return (int) ((((float) number) / max) * 100f);
    }
}
