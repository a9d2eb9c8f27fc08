/*
 * A LinearLayout panel inflated from a layout, with a texture label, select and delete buttons,
 * and an appearance section built in code. That section holds a maintain-ratio toggle and a scale
 * slider, added under contentGoesHere. setImagePath sets the label from the source's validity and
 * shows or hides the delete controls and the section together. Toggle and slider changes go to the
 * textureSelectorInterface listener, while the caller wires the select and delete clicks.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.functions.uniformScale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class textureSelector extends LinearLayout{
	TextView textureName;
	ImageButton textureSelect, textureDelete;
	textureSelectorInterface selectorInterface = null; 
	
	LinearLayout addHere;
	
	public textureSelector(final Context context,ImageSource selectedPath, boolean resize,final int sizeIn,final textureSelectorInterface listener) {
		super(context);
		inflate(getContext(), R.layout.texture_selector, this);
		
		// The incoming size is scaled by ten for display, so 5 shows as 50. The slider works in
		// the inverse space that uniformScale maps to, over positions 1 to 17.
		final int size = sizeIn*10;
		final int sizeInverse = uniformScale.textureSizeInverse(size);
		
		// addHere must exist before setImagePath, because toggleDeleteButton changes its
		// visibility.
		addHere = new LinearLayout(this.getContext());
		addHere.setOrientation(LinearLayout.VERTICAL);
		
		textureName = this.findViewById(R.id.textureName);
		textureSelect = this.findViewById(R.id.textureSelect);
		textureDelete = this.findViewById(R.id.textureDelete);

		
		selectorInterface = listener;
		
		// Tapping the label acts like the select button, so it reaches whatever listener
		// setNewTextureOnClick installed.
		textureName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textureSelect.performClick();
			}
		});
		
		setImagePath(selectedPath);
		
		
		section_title section = new section_title
				(this.getContext(),this.getContext().getString(R.string.option_title_appearance));
		
		option_label maintainRatioLabel = 
				new option_label(this.getContext(),this.getContext().getString(R.string.option_label_maintain_ratio), false, 0, 3);
		
		option_toggle maintainRatioToggle = new option_toggle(this.getContext(), resize, new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener!=null)
					listener.maintainChanged(isChecked);
			}
		});
 
		
		final option_label scaleLabel = new option_label(this.getContext(),this.getContext().getString(R.string.action_resize), true,size, 2);
		slider_ui scaleSlider = new slider_ui(this.getContext(), 1, 17, sizeInverse);
		scaleSlider.toggleBubble(false);
		
		addHere.addView(section);
		addHere.addView(maintainRatioLabel);
		addHere.addView(maintainRatioToggle);
		addHere.addView(scaleLabel);
		addHere.addView(scaleSlider);
		((LinearLayout)findViewById(R.id.contentGoesHere)).addView(addHere);
		
		scaleSlider.setNotifyValueChange(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {  
			}
			
			@Override  
			public void onProgressChanged(DiscreteSeekBar seekBar, int value,
					boolean fromUser) {
				// The label shows the mapped value, and the listener gets it divided by ten, with
				// integer truncation.
				int inv = uniformScale.textureSize(value);  
				scaleLabel.setValue(inv);
				listener.scaleChanged(inv/10);
			}
			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
			}
		});
	}
	public void setNewTextureOnClick(OnClickListener listener){
		textureSelect.setOnClickListener(listener);
	}
	public void setDeleteTextureOnClick(OnClickListener listener){
		textureDelete.setOnClickListener(listener);
	}
	/**
	 * The separator, the delete button and the appearance options are shown or hidden together.
	 */
	public void toggleDeleteButton(boolean show){
		this.findViewById(R.id.textureDeleteSeparator).setVisibility(show?VISIBLE:GONE);
		this.textureDelete.setVisibility(show?VISIBLE:GONE);
		addHere.setVisibility(show?VISIBLE:GONE);
	}
	public void setImagePath(ImageSource path){
		// path must not be null; checkValid picks the label text and whether the delete controls
		// show.
		String text = this.getContext().getString(R.string.texture_no_texture);
		if (path.checkValid()){
			text = this.getContext().getString(R.string.texture_selected);
		}
		textureName.setText(text);
		toggleDeleteButton(path.checkValid());
	}
	public interface textureSelectorInterface{
		public void maintainChanged(boolean value);
		public void scaleChanged(int value);
	}
}
