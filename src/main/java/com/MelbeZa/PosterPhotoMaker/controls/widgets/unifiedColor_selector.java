/*
 * Keeps three pieces of state: fillType, currColor and currGradient. The controls are built once
 * in the constructor. showFill is the one place that brings the swatches and the visible controls
 * in line with that state. Every user action first updates the state, then calls showFill, then
 * calls notifyChange, which sends the fill type, the colour and a copy of the gradient. The colour
 * and the gradient are both kept whatever the mode, so switching modes brings back the last
 * values. The gradient controls exist only when gradients are allowed.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.MelbeZa.PosterPhotoMaker.Dialog.colorPickerDialog;
import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

/**
 * The colour-or-gradient row of the option panels. A swatch opens the colour picker; with
 * gradients allowed, a Colour/Gradient switch shows the gradient's start and end swatches and its
 * direction. It can also offer an "automatic" check box, which hides the colour controls while
 * checked. Every change the user makes is reported to the listener; the constructor and the
 * setters report nothing.
 */
public class unifiedColor_selector extends LinearLayout {
    /**
     * colorButton uses the same two values for what it draws.
     */
    public static final int TYPE_COLOR = 1, TYPE_GRADIENT = 2;

    public interface onColorChangeListener {
        void colorChanged(int type, int color, GradientMaker.GradientFill gradientFill);
    }

    /**
     * Always TYPE_COLOR or TYPE_GRADIENT, and TYPE_GRADIENT only when gradients were allowed.
     */
    int fillType;
    int currColor;
    /**
     * This class replaces it with new objects and never changes it in place.
     */
    GradientMaker.GradientFill currGradient;
    /**
     * Hides the colour controls only while the check box is also visible; see showFill.
     */
    boolean automatic = false;
    onColorChangeListener listener;

    colorButton swatch, startSwatch, endSwatch;
    Spinner gradientType;
    RadioGroup modeGroup;
    CheckBox automaticBox;
    LinearLayout editRow;

    /**
     * Kept in a field so setShowAutomatic can detach it and attach it again.
     */
    final CompoundButton.OnCheckedChangeListener automaticListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            automatic = isChecked;
            showFill();
            notifyChange();
        }
    };

    /**
     * @param allowGradient false gives a plain colour swatch; the gradient may then be null
     * @param type          TYPE_COLOR or TYPE_GRADIENT; any other value opens in colour mode
     */
    public unifiedColor_selector(Context context, boolean allowGradient, int type, int color, GradientMaker.GradientFill gradient) {
        super(context);
        setOrientation(VERTICAL);
        // For example, allowGradient false with TYPE_GRADIENT gives TYPE_COLOR.
        fillType = allowGradient && type == TYPE_GRADIENT ? TYPE_GRADIENT : TYPE_COLOR;
        currColor = color;
        // Copied so the caller's object is not shared; a null gradient becomes a default
        // GradientFill.
        currGradient = gradient != null ? gradient.copy() : new GradientMaker.GradientFill();

        LinearLayout modeRow = new LinearLayout(context);
        modeRow.setGravity(Gravity.CENTER_VERTICAL);
        editRow = new LinearLayout(context);
        editRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams swatchParams = new LayoutParams(commonFuncs.dpToPxInt(40), commonFuncs.dpToPxInt(40));
        int margin = commonFuncs.dpToPxInt(3);
        swatchParams.setMargins(margin, margin, margin, margin);

        // The centre swatch shows the colour or the whole gradient, depending on the mode.
        swatch = new colorButton(context, fillType, currColor, currGradient, false);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In gradient mode this swatch only previews the gradient; the start and end
                // swatches are used to edit it.
                if (fillType != TYPE_COLOR) {
                    return;
                }
                pickColor(currColor, new colorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // State first, then the display, then the listener, so a listener that
                        // reads getCurrColor sees the new colour.
                        currColor = color;
                        swatch.setDisplayColor(color);
                        notifyChange();
                    }
                });
            }
        });

        if (allowGradient) {
            modeGroup = new RadioGroup(context);
            modeGroup.setOrientation(HORIZONTAL);
            final RadioButton colorMode = new RadioButton(context);
            colorMode.setText(R.string.fill_mode_color);
            // Generated ids let check and the change listener tell the two buttons apart.
            colorMode.setId(View.generateViewId());
            final RadioButton gradientMode = new RadioButton(context);
            gradientMode.setText(R.string.fill_mode_gradient);
            gradientMode.setId(View.generateViewId());
            modeGroup.addView(colorMode);
            modeGroup.addView(gradientMode);
            // Checked before the change listener is attached, so the initial selection reports
            // nothing.
            modeGroup.check(fillType == TYPE_GRADIENT ? gradientMode.getId() : colorMode.getId());
            modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any id other than the gradient button's means colour mode.
                    fillType = checkedId == gradientMode.getId() ? TYPE_GRADIENT : TYPE_COLOR;
                    showFill();
                    notifyChange();
                }
            });
            modeRow.addView(modeGroup);

            startSwatch = gradientSwatch(context, true);
            endSwatch = gradientSwatch(context, false);

            // Position i is gradient type i + 1 (vertical, horizontal).
            gradientType = new Spinner(context);
            ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(context, R.array.gradient_types, android.R.layout.simple_spinner_item);
            types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gradientType.setAdapter(types);
            // Clamps the type to the list: a type of 0 or less selects position 0, and type 5 with
            // two entries selects position 1.
            gradientType.setSelection(Math.max(0, Math.min(types.getCount() - 1, currGradient.getType() - 1)));
            gradientType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports its first selection after layout; only a new
                    // type is a change.
                    if (position + 1 != currGradient.getType()) {
                        // Only the type changes; the start and end colours are kept, and
                        // setGradient notifies the listener.
                        setGradient(new GradientMaker.GradientFill(position + 1, currGradient.getStartColor(), currGradient.getEndColor()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Each swatch gets its own copy of the params, and the order on screen is start,
            // centre, end.
            editRow.addView(startSwatch, new LayoutParams(swatchParams));
            editRow.addView(swatch, new LayoutParams(swatchParams));
            editRow.addView(endSwatch, new LayoutParams(swatchParams));
            editRow.addView(gradientType);
        } else {
            // Only one view uses swatchParams here, so no copy is needed.
            editRow.addView(swatch, swatchParams);
        }

        automaticBox = new CheckBox(context);
        automaticBox.setText(R.string.fill_automatic);
        // Stays hidden until setShowAutomatic shows it.
        automaticBox.setVisibility(GONE);
        automaticBox.setOnCheckedChangeListener(automaticListener);
        modeRow.addView(automaticBox);

        addView(modeRow);
        addView(editRow);
        // Only syncs the display; notifyChange is not called, so the listener hears nothing.
        showFill();
    }

    public void setOnColorChangeListener(onColorChangeListener listener) {
        this.listener = listener;
    }

    public int getFillType() {
        return fillType;
    }

    public int getCurrColor() {
        return currColor;
    }

    /** A copy, so callers may keep it. */
    public GradientMaker.GradientFill getCurrGradient() {
        return currGradient.copy();
    }

    public boolean isAutomatic() {
        return automatic;
    }

    public void setIsAutomatic(boolean automatic) {
        this.automatic = automatic;
        showFill();
    }

    /** Shows or hides the "automatic" check box and sets it, without calling the listener. */
    public void setShowAutomatic(boolean show, boolean checked) {
        // The listener is detached so setChecked does not reach notifyChange.
        automatic = checked;
        automaticBox.setOnCheckedChangeListener(null);
        automaticBox.setChecked(checked);
        automaticBox.setOnCheckedChangeListener(automaticListener);
        automaticBox.setVisibility(show ? VISIBLE : GONE);
        showFill();
    }

    /** A swatch for the gradient's start or end colour that opens the picker. */
    colorButton gradientSwatch(Context context, final boolean start) {
        // The transparent placeholder is replaced by showFill whenever gradient mode is shown.
        colorButton button = new colorButton(context, TYPE_COLOR, Color.TRANSPARENT, null, false);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current colour of this end; the result builds a new
                // gradient that keeps the type and the other end.
                pickColor(start ? currGradient.getStartColor() : currGradient.getEndColor(), new colorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        setGradient(new GradientMaker.GradientFill(currGradient.getType(),
                                start ? color : currGradient.getStartColor(), start ? currGradient.getEndColor() : color));
                    }
                });
            }
        });
        return button;
    }

    /**
     * Stored without a copy; the callers here always pass a newly built gradient.
     */
    void setGradient(GradientMaker.GradientFill gradient) {
        currGradient = gradient;
        showFill();
        notifyChange();
    }

    /** Brings the swatches and the visible controls in line with the current state. */
    void showFill() {
        // Automatic alone does not hide anything: after setIsAutomatic(true) with the box hidden,
        // the edit row stays visible.
        boolean editable = !(automatic && automaticBox.getVisibility() == VISIBLE);
        editRow.setVisibility(editable ? VISIBLE : GONE);
        // Null when gradients are not allowed.
        if (modeGroup != null) {
            modeGroup.setVisibility(editable ? VISIBLE : GONE);
        }
        boolean gradient = fillType == TYPE_GRADIENT;
        if (gradient) {
            // fillType is TYPE_GRADIENT only when gradients are allowed, so the start and end
            // swatches exist here.
            swatch.setDisplayGradient(currGradient);
            startSwatch.setDisplayColor(currGradient.getStartColor());
            endSwatch.setDisplayColor(currGradient.getEndColor());
        } else {
            swatch.setDisplayColor(currColor);
        }
        // Null when gradients are not allowed, and then there are no gradient controls to show or
        // hide.
        if (startSwatch != null) {
            startSwatch.setVisibility(gradient ? VISIBLE : GONE);
            endSwatch.setVisibility(gradient ? VISIBLE : GONE);
            gradientType.setVisibility(gradient ? VISIBLE : GONE);
        }
    }

    void pickColor(int initial, colorPickerDialog.OnColorSelectedListener onPicked) {
        // Each call shows a new dialog starting at initial, and onPicked receives the chosen
        // colour.
        new colorPickerDialog(getContext(), initial, onPicked).show();
    }

    void notifyChange() {
        // Sends a copy so the listener may keep it; the listener must be set before the first user
        // change.
        listener.colorChanged(fillType, currColor, currGradient.copy());
    }
}
