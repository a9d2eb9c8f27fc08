/*
 * Builds the effects tab the same way as the background tab. Each option_ui directly inside
 * effects_controls forwards its actionDo to MainActivity.doActionFor, with ComponentType.bg as the
 * component type.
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

public class EffectsTab extends Fragment {

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
	}
	View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_tab_effects, container, false);
		ViewGroup controls = v.findViewById(R.id.effects_controls);
		addClickListenersTo(controls);
		
		return v;
	}
	
	/**
	 * Walks only the direct children of panel. Any other view type is skipped.
	 */
	void addClickListenersTo(final ViewGroup panel){
			for(int ch = 0; ch < panel.getChildCount(); ch++){
				View child = panel.getChildAt(ch);
				if(child instanceof option_ui){
					final option_ui childOptionUi = (option_ui)child;
					childOptionUi.setActionEvent(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The cast assumes the host is MainActivity. Effects actions are
							// recorded under the background component type.
							MainActivity ma = (MainActivity)getActivity();
							ma.doActionFor(childOptionUi.actionDo, History.ComponentType.bg);
						}
					});
				}
				
			}
	}
	
}
