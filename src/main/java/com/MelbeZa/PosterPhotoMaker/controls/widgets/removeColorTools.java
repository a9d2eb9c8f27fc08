/*
 * A toolbar for editing a caller-owned list of ShapeComponent.ColorTolerance entries, one at a
 * time. The widget keeps only an index, and the list is passed in on each call, so callers must
 * hand the same list to setCurrIndex and the modify methods. The pick, add, remove, next and
 * previous buttons only forward to the listener. The owner then calls setCurrIndex to move the
 * display.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.Dialog.colorPickerDialog;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;

import java.util.ArrayList;

public class removeColorTools extends LinearLayout {
    /**
     * Embedded button that shows the current entry's color and its one-based number.
     */
    colorButton currColor;

    /**
     * Callbacks for the owner; every press and color change is forwarded only when a listener is
     * set, otherwise it is dropped.
     */
    public static interface OnRemoveColorToolsAction{
        void pickColor();
        void requestAdd();
        void requestRemove();
        void requestNext();
        void requestPrev();
        void changedColor(int toColor);
    }

    public int getCurrIndex() {
        return currIndex;
    }

    /**
     * The shown number is one-based, so index 0 shows 1. The color is only refreshed when the
     * index is below the list size, so an index equal to the size, e.g. 3 in a three-entry list,
     * updates the number but keeps the previous color.
     */
    public void setCurrIndex(ArrayList<ShapeComponent.ColorTolerance> colorTolerancesToRemove ,int currIndex) {
        this.currIndex = currIndex;
        if(currColor!=null){
            currColor.setNumberToView(currIndex+1);
        }
        if(currIndex<colorTolerancesToRemove.size()){
            setCurrColor(colorTolerancesToRemove.get(currIndex).color);
        }
    }

    /**
     * Position in the caller's list; starts at the first entry.
     */
    int currIndex = 0;

    public void setListener(OnRemoveColorToolsAction listener) {
        this.listener = listener;
    }

    private OnRemoveColorToolsAction listener = null;

    public removeColorTools(Context context,int colorFrom){
        super(context);

        inflate(getContext(),R.layout.remove_color_tools,this);

        //remove image color
        currColor = new colorButton(getContext(),unifiedColor_selector.TYPE_COLOR,colorFrom,null,false);
        currColor.toggleNumberView(true);

        ViewGroup cHolder = findViewById(R.id.remCol_cHolder);
        cHolder.addView(currColor,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // Passes each color the button reports to the listener; nothing is written into the list
        // here, the owner can do that with modifyCurrentColor.
        currColor.setOnColorNotifyChange(new colorButton.colorChangeNotify() {
            @Override
            public void colorDisplayChanged(int toColor) {
                if(listener!=null){
                    listener.changedColor(toColor);
                }
            }
        });

        // Opens a picker seeded with the button's current color; the chosen color is applied to
        // the button only.
        currColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new colorPickerDialog(v.getContext(),currColor.getDisplayColor(), new colorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int toColor) {
                        currColor.setDisplayColor(toColor);
                    }
                }).show();
            }
        });


        findViewById(R.id.remCol_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.pickColor();
                }
            }
        });

        findViewById(R.id.remCol_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.requestAdd();
                }
            }
        });

        findViewById(R.id.remCol_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.requestRemove();
                }
            }
        });

        findViewById(R.id.remCol_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.requestNext();
                }
            }
        });

        findViewById(R.id.remCol_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.requestPrev();
                }
            }
        });
    }
    /**
     * Skips setDisplayColor when the same color is already shown.
     */
    public void setCurrColor(int toColor){
        if(currColor.getDisplayColor()!=toColor){
            currColor.setDisplayColor(toColor);
        }
    }
    /**
     * Writes into the entry at the current index; an index outside 0 to size-1 leaves the list
     * unchanged.
     */
    public void modifyCurrentColor(ArrayList<ShapeComponent.ColorTolerance> colorToleranceArrayList,int toColor){
        if(currIndex>=0&&currIndex<colorToleranceArrayList.size()){
            colorToleranceArrayList.get(currIndex).color =toColor;
        }
    }

    /**
     * Same bounds check as modifyCurrentColor, but sets the entry's tolerance.
     */
    public void modifyCurrentTolerance(ArrayList<ShapeComponent.ColorTolerance> colorToleranceArrayList,int toTolerance){
        if(currIndex>=0&&currIndex<colorToleranceArrayList.size()){
            colorToleranceArrayList.get(currIndex).tolerance =toTolerance;
        }
    }

}
