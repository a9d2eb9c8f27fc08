package com.MelbeZa.PosterPhotoMaker.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import com.MelbeZa.PosterPhotoMaker.undo.History;

import java.util.ArrayList;

public class LayersHolder extends FrameLayout implements LayerObject.OnLayerAction, textContainer.OnLayersListener {

	//<editor-fold desc="Variables">

	/**
	 * Height of layer object
	 */
	public static final int height = commonFuncs.dpToPxInt(74);

	/**
	 * Listener for the layer buttons
	 */
	OnButtonsListener buttonsListener;

	/**
	 * Controls whether the layers is in selection mode
	 */
	private boolean selectionMode = false;

	private boolean Enabled;

	public static final int horizontalMargin = commonFuncs.dpToPxInt(6);
	public static final int verticalMargin = commonFuncs.dpToPxInt(4);
	//</editor-fold>

	//<editor-fold desc="Public Methods">

	/**
	 * Toggle selection mode
	 * and apply it to each
	 * of the LayerObject children.
	 */
	public void toggleSelectionMode() {
		selectionMode = !selectionMode;
		// Only LayerObject children get the new mode.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LayerObject) {
				LayerObject LObj = (LayerObject) getChildAt(i);
				LObj.setSelectionMode(selectionMode);
			}
		}
	}

	/**
	 * Checks to see if currently in selection mode
	 *
	 * @return Whether currently in selection mode
	 */
	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Gets the reference tags stored in each
	 * LayerObject that's checked
	 * @return Reference tags
	 */
	public ArrayList<String> getSelectedReferences() {
		// Results are in child order; the list is empty when nothing is checked.
		ArrayList<String> references = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof LayerObject) {
				LayerObject LObj = (LayerObject) getChildAt(i);
				if (LObj.isChecked()) {
					references.add(LObj.reference);
				}
			}
		}
		return references;
	}

	/**
	 * Set listener for the layer buttons
	 *
	 * @param listener Listener to be set
	 */
	public void setButtonsListener(OnButtonsListener listener) {
		buttonsListener = listener;
	}
	//</editor-fold>

	//<editor-fold desc="LayersHolder Construction">
	public LayersHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//</editor-fold>

	//<editor-fold desc="Overrides">
	@Override
	protected void onDraw(Canvas canvas) {
		// The fill comes before super so children draw on top of the white.
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Returns early in the layout editor, before MainActivity.helperClass is read.
		if (isInEditMode()) {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		ScrollView holderScroll = MainActivity.helperClass.getLayerHolderScroll();
		// The height covers every row plus one extra margin; with 3 layers that is
		// 3*(height+verticalMargin)+verticalMargin. It is never shorter than the scroll viewport,
		// so the white background fills the visible area.
		setMeasuredDimension(
				widthMeasureSpec,
				Math.max(
						//add one vert margin above last layer
						getChildCount() * (height + verticalMargin) + verticalMargin,
						holderScroll != null ? holderScroll.getHeight() : 0
				)
		);
	}
	//</editor-fold>

	//<editor-fold desc="Layer Helpers">

	/**
	 * Populate layers
	 * Called when textcontainer
	 * childCount changes.
	 * Should not need to do optimization
	 * here based off previous childCount
	 */
	void populateLayers() {
		// The list is rebuilt from scratch each time. Only TextComponent and ShapeComponent
		// children get a layer; other children are skipped.
		removeAllViews();
		textContainer textCont = MainActivity.helperClass.getTextContain();
		if (textCont != null) {
			for (int i = 0; i < textCont.getChildCount(); i++) {
				String id = null;
				History.ComponentType type = null;
				if (textCont.getChildAt(i) instanceof TextComponent) {
					id = ((TextComponent) textCont.getChildAt(i)).reference;
					type = History.ComponentType.text;
				} else if (textCont.getChildAt(i) instanceof ShapeComponent) {
					id = ((ShapeComponent) textCont.getChildAt(i)).reference;
					type = History.ComponentType.shape;
				}
				if (id != null) {
					addLayerObject(id, type);
				}
			}
			// New layers all start at y 0, so they are placed at once without animation.
			reArrangeLayers(false);
		}
	}

	/**
	 * Rearranges the layers based of its
	 * textcontainer index for each of the
	 * views LayerObject's referencedText
	 * or referencedShape.
	 * Adds a vertical margin between
	 * the layers.
	 * Called when either textcontainers
	 * children are reordered or populated
	 */
	void reArrangeLayers(boolean anim) {
		textContainer textCont = MainActivity.helperClass.getTextContain();
		// Nothing is moved when the container is missing or has no children.
		if (textCont != null && textCont.getChildCount() != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof LayerObject) {
					LayerObject LObj = ((LayerObject) getChildAt(i));
					if (LObj.referencedText != null) {
						// Rows run opposite to the container's child order: the last (topmost)
						// child gets row 0. With 3 children, child 2 goes to row 0 and child 0 to
						// row 2.
						int index = textCont.getChildCount() - 1 - textCont.indexOfChild(LObj.referencedText);
						if (index >= 0) {
							// Each row is one layer height plus one margin below the top margin.
							// Row 2 sits at 2*(height+verticalMargin)+verticalMargin.
							float y = (height + verticalMargin) * index + verticalMargin;
							// Skips the call when the layer is already in place, so an unchanged
							// layer does not restart an animation.
							if (LObj.getY() != y) {
								if (anim) {
									LObj.animate().y(y).setDuration(200).start();
								} else {
									LObj.setY(y);
								}
							}
						}
					} else if (LObj.referencedShape != null) {
						int index = textCont.getChildCount() - 1 - textCont.indexOfChild(LObj.referencedShape);
						if (index >= 0) {
							float y = (height + verticalMargin) * index + verticalMargin;
							if (LObj.getY() != y) {
								if (anim) {
									LObj.animate().y(y).setDuration(200).start();
								} else {
									LObj.setY(y);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a layer for reference
	 * Only used in populateLayers()
	 *
	 * @param reference The id to be used
	 * @param componentType Type of the referenced component
	 */
	void addLayerObject(String reference, History.ComponentType componentType) {
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		param.gravity = Gravity.CENTER_HORIZONTAL;
		param.leftMargin = param.rightMargin = horizontalMargin;
		// The layer takes the current selectionMode, so a rebuild during selection keeps it.
		LayerObject LObj = new LayerObject(getContext(), reference, componentType, selectionMode);
		LObj.setOnLayerActionListener(this);
		addView(LObj, param);
	}
	//</editor-fold>

	//<editor-fold desc="Layer Callbacks">

	/**
	 * Drag layer finish
	 * Rearranges the textcontainers
	 * children based off the
	 * LayerObject's location
	 *
	 * @param LObj LayerObject to be used
	 */
	@Override
	public void dragLayerFinish(LayerObject LObj) {
		textContainer textCont = MainActivity.helperClass.getTextContain();
		String ref = LObj.reference;
		View view = LObj.referencedText != null ? LObj.referencedText : LObj.referencedShape;
		// This reverses the row formula and rounds to the nearest row. With
		// height+verticalMargin=100 and verticalMargin=10, y=160 gives 1.5, which rounds to row 2;
		// with 5 children that is index 2. Dropping below the last row would give a negative
		// index, so it is clamped to 0 (the bottom).
		int newIndex = Math.max(
				0,
				textCont.getChildCount() - 1 -
						(int) Math.floor(0.5f + ((LObj.getY() - verticalMargin) / (height + verticalMargin)))
		);
		textCont.setObjectIdInLayout(ref, view, newIndex, true);
	}

	/**
	 * Clicked edit button
	 * Forwarded through the
	 * OnButtonsListener interface
	 *
	 * @param LObj LayerObject whose edit button was clicked
	 * @param componentType Type of the referenced component
	 * @param viewRect Rect of the clicked view
	 */
	@Override
	public void clickedEditButton(LayerObject LObj, History.ComponentType componentType, Rect viewRect) {
		if (buttonsListener != null) {
			buttonsListener.clickedQuickEditLayers(LObj, componentType, viewRect);
		}
	}

	/**
	 * Sig object count change
	 * Repopulates the layers when enabled
	 */
	@Override
	public void objectCountChanged() {
		// A disabled holder stays empty; count changes are ignored until enable() repopulates it.
		if (Enabled) populateLayers();
	}

	@Override
	public void objectZChange() {
		reArrangeLayers(true);
	}
	//</editor-fold>

	//<editor-fold desc="Interfaces">

	/**
	 * Layer buttons listener interface
	 */
	public interface OnButtonsListener {
		void clickedQuickEditLayers(View view, History.ComponentType componentType, Rect viewRectInContainer);
	}
	//</editor-fold>

	public void enable() {
		// Layers always come back out of selection mode after enable.
		selectionMode = false;
		Enabled = true;
		populateLayers();
	}

	public void disable() {
		selectionMode = false;
		// Clearing the views here means a later count change is not needed to empty the list.
		this.removeAllViews();
		Enabled = false;
	}

	float dpToPixels(int dp) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics()
		);
	}
}
