/*
 * Builds the background tab. onCreateView inflates the tab layout and gives each option_ui
 * directly inside bg_controls a click listener. The listener forwards that option's actionDo to
 * the hosting MainActivity's doActionFor, tagged as a background action. ControlsHolder later
 * calls toggleCropButton to switch the crop option.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.option_ui;
import com.MelbeZa.PosterPhotoMaker.undo.History;

public class BgTab extends Fragment {

	/**
	 * Root view set in onCreateView. It stays null until then, so toggleCropButton can tell
	 * whether the layout exists yet.
	 */
	View v;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_tab_bg, parent, false);
		ViewGroup controls = v.findViewById(R.id.bg_controls);
		addClickListenersTo(controls);
		
		return v;
	}	
	
	void addClickListenersTo(final ViewGroup panel){
			// Only direct children are scanned, so an option_ui nested inside a sub-group gets no
			// listener here.
			for(int ch = 0; ch < panel.getChildCount(); ch++){
				View child = panel.getChildAt(ch);
				if(child instanceof option_ui){
					final option_ui childOptionUi = (option_ui)child;
					childOptionUi.setActionEvent(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The cast assumes the host activity is MainActivity.
							MainActivity ma = (MainActivity)getActivity();
							ma.doActionFor(childOptionUi.actionDo, History.ComponentType.bg);
						}
					});
				}
				
			}
	}

	public void toggleCropButton(boolean show) {
		// A call made before onCreateView is ignored, and the crop state is not remembered for
		// later.
		if(v == null) return;
		option_ui cropUi = (option_ui)v.findViewById(R.id.ui_bg_crop);
		if(cropUi == null) return; 
		cropUi.setClickEnabled(show);
	}
	
}
