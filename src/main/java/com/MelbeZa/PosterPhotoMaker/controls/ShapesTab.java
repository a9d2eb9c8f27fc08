/*
 * Builds the shapes tab, which has two panels: one for when no shape is selected and one for a
 * selected shape. Options in both panels forward their actionDo to MainActivity.doActionFor as
 * shape actions. ControlsHolder calls togglePanels with the selection state and the shape's type
 * to decide which panel shows and whether the reselect option appears.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.undo.History;

public class ShapesTab extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
	}
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both panels are wired at creation whatever their visibility, so a hidden panel's options
		// already work once togglePanels reveals it.
		v = inflater.inflate(R.layout.fragment_tab_shapes, container, false);
		ViewGroup unselectedControls = v.findViewById(R.id.shape_unselected);
		ViewGroup selectedControls = v.findViewById(R.id.shape_selected);
		addClickListenersTo(unselectedControls);
		addClickListenersTo(selectedControls);
		
		return v;
	}
	
	/**
	 * Only direct children of the panel are scanned. Nested option_ui views get no listener.
	 */
	void addClickListenersTo(final ViewGroup panel){
			for(int ch = 0; ch < panel.getChildCount(); ch++){
				View child = panel.getChildAt(ch);
				if(child instanceof option_ui){
					final option_ui childOptionUi = (option_ui)child;
					childOptionUi.setActionEvent(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							MainActivity ma = (MainActivity)getActivity();
							ma.doActionFor(childOptionUi.actionDo, History.ComponentType.shape);
						}
					});
				}
				
			}
	}
	
	/**
	 * shapeSelected is what the holder passes as curr_id_shape != -1. Before
	 * onCreateView this does nothing. Afterwards exactly one panel is visible.
	 */
	public void togglePanels(boolean shapeSelected, int shapeType){
		if(v == null) return; 
		LinearLayout unselectedPanel = v.findViewById(R.id.shape_unselected);
		LinearLayout selectedPnale = v.findViewById(R.id.shape_selected);
		// The reselect option follows shapeType alone, independent of the selection flag. Any type
		// other than SHAPE_TYPE_DRAWING shows it.
		if(shapeType == ShapeComponent.SHAPE_TYPE_DRAWING) {
			//hide reselect shape for drawing
			option_ui reselectShapeButton = (option_ui) v.findViewById(R.id.ui_shape_reselect);
			reselectShapeButton.setVisibility(View.GONE);
		} else {
			//show reselect shape for everything besides drawing
			option_ui reselectShapeButton = (option_ui) v.findViewById(R.id.ui_shape_reselect);
			reselectShapeButton.setVisibility(View.VISIBLE);			
		}
		// GONE rather than INVISIBLE, so the hidden panel takes no layout space and the visible
		// one occupies the area.
		unselectedPanel.setVisibility(shapeSelected?View.GONE:View.VISIBLE);
		selectedPnale.setVisibility(shapeSelected?View.VISIBLE:View.GONE);
	}
}
