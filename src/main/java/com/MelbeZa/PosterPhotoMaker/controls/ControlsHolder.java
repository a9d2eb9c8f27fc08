/*
 * Hosts the editor's four tool tabs (background, text, shapes, effects) in a ViewPager, with a row
 * of four ImageButtons. The button list and the fragment list share one order, so an index names
 * the same tab in both. A button click moves the pager. A page change tints the buttons and
 * refreshes the new tab from the MainActivity's textContain state. The inform methods let the
 * activity push selection and background changes into whichever tab fragments exist.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.appDefault;
import com.MelbeZa.PosterPhotoMaker.textContainer;

import java.util.ArrayList;
import java.util.List;

public class ControlsHolder extends Fragment implements View.OnClickListener {
	TabsAdapter pageAdapter;
	ViewPager pager;
	BgTab bgtab;
	TextTab texttab;
	ShapesTab shapestab;
	ArrayList<ImageButton> buttonArrayList;
	/**
	 * The current tab's button is tinted with selectedColor and every other button with the grey
	 * unselectedColor; see underLineTab.
	 */
	int selectedColor=appDefault.blueHighlightColor;
	int unselectedColor=Color.parseColor("#b6b6b6");
	ImageButton bgButton, shapeButton, textButton, effectsButton;
	/**
	 * Ignored when the text tab has not been created yet.
	 */
	public void informTextSelectionChanged(boolean selected){
		if(texttab!=null){
			texttab.togglePanels(selected);
		}
	}
	/**
	 * Returns null when there is no text tab. Otherwise it returns the styles button's rectangle
	 * in window coordinates.
	 */
	public Rect getTextStylesButtonRegion(){
		return texttab!=null?texttab.getTextStylesButtonRegion():null;	
	}
	public void informShapeSelectionChanged(boolean selected, int shapeType) {
		if(shapestab != null) {
			shapestab.togglePanels(selected, shapeType);
		}
	}
	public void informPresetsChanged() {
	}
	public void informBgTypeChanged(boolean bitmapBgEnabled) {
		if(bgtab != null) {
			bgtab.toggleCropButton(bitmapBgEnabled);
		}
	}
	/**
	 * Reads pager, which is only set once onCreateView has run.
	 */
	public int getTab() {
		return pager.getCurrentItem();
	}

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The fragment expects an arguments bundle. A missing currTab key falls back to 0, the
		// background tab.
		final int currTab =  this.getArguments().getInt("currTab", 0);
		View v = inflater.inflate(R.layout.fragment_controls_holder, parent, false);

		// getFragments also stores the tab instances in bgtab, texttab and shapestab, so the
		// inform methods reach the pages the pager shows.
		pageAdapter = new TabsAdapter(getChildFragmentManager(), getFragments());
		pager = v.findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);
		// currTab indexes both lists. For example, 1 opens the text page and tints textButton.
		pager.setCurrentItem(currTab);
		
		bgButton = v.findViewById(R.id.bgTabButton);
		textButton = v.findViewById(R.id.textTabButton);
		shapeButton = v.findViewById(R.id.shapeTabButton);
		effectsButton = v.findViewById(R.id.effectsTabButton);
		// Order bg, text, shape, effects must match getFragments, because onClick and
		// onPageSelected convert between button and page by index.
		buttonArrayList = new ArrayList<ImageButton>();	
		buttonArrayList.add(bgButton);
		buttonArrayList.add(textButton);
		buttonArrayList.add(shapeButton);
		buttonArrayList.add(effectsButton);
		
		initTabsLogic(v);
		//underline the default tab
		underLineTab(buttonArrayList.get(currTab));	
		return v;
	}
	
	
	private void initTabsLogic(View v){
		textButton.setOnClickListener(this);
		shapeButton.setOnClickListener(this);
		bgButton.setOnClickListener(this);
		effectsButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				//underline the selected tab
				underLineTab(buttonArrayList.get(position));
				// Pages are identified through indexOf, so the shape page is index 2 in this
				// order.
				if(position == buttonArrayList.indexOf(shapeButton)) {
					if(shapestab != null) {
						// Runs only when a shape is selected, so the flag passed is then true.
						// With no shape selected, the shape panels are left as they were.
						if(getSelectedShape() != null && getTextContainer() != null)
							shapestab.togglePanels(getTextContainer().curr_id_shape != -1, getSelectedShape().getShapeType());
					}
				} else if(position == buttonArrayList.indexOf(textButton)) {
					if(texttab != null) {
						// A text item counts as selected when curr_id is not -1.
						if(getTextContainer() != null)
							texttab.togglePanels(getTextContainer().curr_id != -1);
					}
				} else if(position == buttonArrayList.indexOf(bgButton)) {
					if(bgtab != null) {
						// The crop option is enabled only when the activity reports a bitmap
						// background.
						if(mainActivity != null)
							bgtab.toggleCropButton(mainActivity.hasBitmapBg());
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//do nothing
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				//do nothing
				
			}
		});
		
	}
	/**
	 * Each button is checked separately, so exactly one is highlighted when tab is one of the
	 * four, and all turn grey otherwise.
	 */
	public void underLineTab(ImageButton tab){
		
		if(tab.equals(textButton)){
			textButton.setColorFilter(selectedColor);
		}else{
			textButton.setColorFilter(unselectedColor);
		}
		if(tab.equals(shapeButton)){
			shapeButton.setColorFilter(selectedColor);
		}else{
			shapeButton.setColorFilter(unselectedColor);
		}
		if(tab.equals(bgButton)){
			bgButton.setColorFilter(selectedColor);
		}else{
			bgButton.setColorFilter(unselectedColor);
		}
		if(tab.equals(effectsButton)){
			effectsButton.setColorFilter(selectedColor);
		}else{
			effectsButton.setColorFilter(unselectedColor);
		}
		
	}
	
	
	/**
	 * Creates new tab instances on every call and replaces the stored references.
	 */
	private List<Fragment> getFragments(){
		List<Fragment> fList = new ArrayList<Fragment>();		
		texttab= new TextTab();
		shapestab= new ShapesTab();
		bgtab=new BgTab();
		fList.add(bgtab);
		fList.add(texttab);
		fList.add(shapestab);
		fList.add(new EffectsTab());
		return fList;
	}
	@Override
	public void onClick(View v) {
		// The clicked button's position in buttonArrayList is the page to show.
		pager.setCurrentItem(buttonArrayList.indexOf(v));
	}
	/**
	 * Set in onAttach and cleared in onDetach. The helpers below return null while it is absent.
	 */
	private MainActivity mainActivity;
	
	@Override
	public void onAttach(Activity activity) {
		// isAssignableFrom also accepts subclasses of MainActivity. Any other host leaves the
		// field null.
		mainActivity = MainActivity.class.isAssignableFrom(activity.getClass()) ? (MainActivity)activity : null;
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		mainActivity = null;
		super.onDetach();
	}
	
	private ShapeComponent getSelectedShape(){
		// curr_id_shape is an index into shapes, with -1 meaning no shape is selected.
		return mainActivity != null && mainActivity.textContain.curr_id_shape != -1 ? mainActivity.textContain.shapes.get(mainActivity.textContain.curr_id_shape) : null;
	}
	private textContainer getTextContainer(){
		return mainActivity != null ? mainActivity.textContain : null;
	}
}
