/*
 * Builds the text tab. onCreateView inflates the layout and keeps a field for each text option. It
 * then wires every option in the unselected and selected panels to MainActivity.doActionFor as
 * text actions. Finally it shows the panel that matches the activity's current text selection.
 * ControlsHolder later calls togglePanels when the selection changes, and
 * getTextStylesButtonRegion to find where the styles button sits on screen.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.undo.History;

public class TextTab extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Uses v without a null check, so onCreateView must have run. The rectangle starts as the
	 * button's own size and is shifted by its window position. For example, a 120×80 button at
	 * window position (40, 900) gives Rect(40, 900, 160, 980).
	 */
	public Rect getTextStylesButtonRegion(){
		View btn = v.findViewById(R.id.ui_text_styles);
		if(null == btn)
			return null;
		int[] loc = {0,0};
		btn.getLocationInWindow(loc);
		Rect btnRect = new Rect(0, 0, btn.getWidth(), btn.getHeight());
		btnRect.offset(loc[0],loc[1]);
		return btnRect;
	}
	/**
	 * Each field holds the option_ui with the same id, looked up in onCreateView. A field is null
	 * if the layout has no such id.
	 */
	option_ui ui_text_add, ui_text_quotes, ui_text_styles, ui_text_edit, ui_text_delete,ui_text_copy,ui_text_to_front,
			ui_text_to_back, ui_text_pos, ui_text_relative_position, ui_text_size,ui_text_color,ui_text_texture,
			ui_text_opacity, ui_text_rotation,ui_text_font;	
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_tab_text, container, false);
		ui_text_add = (option_ui) v.findViewById(R.id.ui_text_add);
		ui_text_quotes = (option_ui) v.findViewById(R.id.ui_text_quotes);
		ui_text_styles=(option_ui) v.findViewById(R.id.ui_text_styles);
		ui_text_edit=(option_ui) v.findViewById(R.id.ui_text_edit);
		ui_text_delete=(option_ui) v.findViewById(R.id.ui_text_delete);
		ui_text_copy=(option_ui) v.findViewById(R.id.ui_text_copy);
		
		ui_text_to_front=(option_ui) v.findViewById(R.id.ui_text_to_front);
		ui_text_to_back=(option_ui) v.findViewById(R.id.ui_text_to_back);
		ui_text_pos=(option_ui) v.findViewById(R.id.ui_text_pos);
		ui_text_relative_position=(option_ui) v.findViewById(R.id.ui_text_relative_position);
		
		ui_text_size=(option_ui) v.findViewById(R.id.ui_text_size);
		ui_text_color=(option_ui) v.findViewById(R.id.ui_text_color);
		
		ui_text_texture=(option_ui) v.findViewById(R.id.ui_text_texture);
		ui_text_opacity=(option_ui) v.findViewById(R.id.ui_text_opacity);
		ui_text_rotation=(option_ui) v.findViewById(R.id.ui_text_rotation);
		ui_text_font=(option_ui) v.findViewById(R.id.ui_text_font);		
		
		
		// These two panels are what togglePanels switches between.
		LinearLayout unselectedControls = v.findViewById(R.id.text_unselected);
		LinearLayout selectedControls = v.findViewById(R.id.text_selected);
		addClickListenersTo(unselectedControls);
		addClickListenersTo(selectedControls);
		// Sets the initial panel from the activity's selection, where curr_id of -1 means no text
		// is selected. The host must be MainActivity.
		togglePanels(((MainActivity)getActivity()).textContain.curr_id!=-1);
		return v;
	}
	
	/**
	 * Scans only the direct children of the panel. Other views are skipped.
	 */
	void addClickListenersTo(LinearLayout panel){
			for(int ch = 0; ch < panel.getChildCount(); ch++){
				View child = panel.getChildAt(ch);
				if(child instanceof option_ui){
					final option_ui childOptionUi = (option_ui)child;
					childOptionUi.setActionEvent(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							MainActivity ma = (MainActivity)getActivity();
							ma.doActionFor(childOptionUi.actionDo, History.ComponentType.text);
						}
					});
				}
				
			}
	}
	
	/**
	 * Does nothing before onCreateView. Afterwards, true shows the selected-text panel and removes
	 * the other from layout, and false does the reverse.
	 */
	public void togglePanels(boolean textSelected){
		if(v==null) return;
		ViewGroup unselectedPanel = v.findViewById(R.id.text_unselected);
		ViewGroup selectedPnale = v.findViewById(R.id.text_selected);
		
		unselectedPanel.setVisibility(textSelected?View.GONE:View.VISIBLE);
		selectedPnale.setVisibility(textSelected?View.VISIBLE:View.GONE);
	}
}
