/*
 * Shows a full-screen dialog in which the user erases parts of a bitmap or cuts it by selection,
 * through an ImageEraseView placed in a zoomable content area. The constructor inflates the
 * layout, builds the erase view and wires every control to it. The erase view reports back through
 * OnMaskChange, and those callbacks keep the undo button and the selection buttons in step with
 * its state. Stroke radius and blur flow the other way, from the seek bars into the view. When OK
 * is tapped, the view's masks go to the caller's EraseBitmapInterface and the dialog closes.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.BmpPathMasks;
import com.MelbeZa.PosterPhotoMaker.ZoomWidget;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

/**
 * One onClick handles every image button and dispatches on the view id; the OK button and the undo
 * long-press have their own listeners.
 */
public class EraseBitmapDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * Called once when OK is tapped, with the masks the erase view holds at that moment.
	 */
	public interface EraseBitmapInterface
	{
		public void OnDoneErase(BmpPathMasks maskPaths);
	}

	LinearLayout SelectMode_Panel;
	LinearLayout EraseMode_Panel;
	View dialogLayout;

	ImageButton undoButton;
	ImageButton selTypeFree;
	ImageButton selTypeSquare;
	ImageButton selTypeCircle;
	ImageButton selDelL;
	ImageButton remSelectionButton ;
	ImageButton remInvertButton ;
	ImageEraseView eraseView;
	ZoomWidget zoomWidget;
	ZoomButton zoomButton;
	SeekBar eraserStrokeSeeker;
	SeekBar eraserBlurSeeker;
	ImageButton eraserButton;
	ImageButton selectButton;

	EraseBitmapInterface OnEraseBitmapDone;
	@SuppressWarnings("deprecation")
	public EraseBitmapDialog(Context context, BmpPathMasks masks, Bitmap bitMap,EraseBitmapInterface _OnEraseBitmapDone) {
		super(context);
		dialogLayout = getLayoutInflater ().inflate(R.layout.erase_bmp, null);
		OnEraseBitmapDone = _OnEraseBitmapDone;

		setView(dialogLayout, 0, 0, 0, 0);

		undoButton = dialogLayout.findViewById(R.id.erase_bmp_undo);

		// Undo starts disabled and half transparent when there is nothing to undo;
		// masksCountChanged enables it again once the view reports any masks.
		if(masks == null||masks.isEmpty())
		{
			undoButton.setEnabled(false);
			undoButton.setAlpha(0.5f);
		}

		selTypeFree = dialogLayout.findViewById(R.id.sel_type_free );
		selTypeSquare = dialogLayout.findViewById(R.id.sel_type_square);
		selTypeCircle = dialogLayout.findViewById(R.id.sel_type_circle);

		selTypeFree.setSelected(true);
		selDelL = dialogLayout.findViewById(R.id.sel_free_delL);
		remSelectionButton = dialogLayout.findViewById(R.id.sel_remove_selection);
		remInvertButton = dialogLayout.findViewById(R.id.sel_remove_invert);

		// Each callback from the erase view updates only dialog controls: the checkered background
		// bounds, the undo state and the selection buttons.
		eraseView = new ImageEraseView(context,bitMap,new ImageEraseView.OnMaskChange (){
			@Override
			public void imgAreaUpdated(Rect newBounds) {
				((CheckeredBgProvider)dialogLayout.findViewById(R.id.erase_bmp_checkered)).setBounds(newBounds);
			}

			@Override
			public void masksCountChanged(int maskCount) {
				// Any nonzero count enables undo and fades it to full opacity over 200 ms; zero
				// disables it and fades it back to 0.5.
				if(maskCount!=0)
				{
					undoButton.setEnabled(true);
					undoButton.animate().alpha(1).setDuration(200).start();
				}
				else
				{
					undoButton.setEnabled(false);
					undoButton.animate().alpha(0.5f).setDuration(200).start();
				}
			}

			@Override
			public void selTypeChanged(ImageEraseView.SelectionShape type) {
				selTypeFree.setSelected(type == ImageEraseView.SelectionShape.free);
				selTypeSquare.setSelected(type == ImageEraseView.SelectionShape.square);
				selTypeCircle.setSelected(type == ImageEraseView.SelectionShape.circle);

				// Delete-last is hidden on every shape change; freeSelCountChanged shows it again
				// only in free mode.
				selDelL.setVisibility(View.GONE);

				// Square and circle shapes always offer remove and invert, while free mode shows
				// them only as selections accumulate.
				if(type==ImageEraseView.SelectionShape.square || type == ImageEraseView.SelectionShape.circle)
				{
					remSelectionButton.setVisibility(View.VISIBLE);
					remInvertButton.setVisibility(View.VISIBLE);
				}
				else
				{
					remSelectionButton.setVisibility(View.GONE);
					remInvertButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void freeSelCountChanged(int lastSelectionCount) {
				// Ignored unless the current shape is free. For example, a count of 1 shows
				// delete-last but hides remove and invert, and a count of 2 shows all three.
				if(eraseView.currSelectionShape == ImageEraseView.SelectionShape.free)
				{
					selDelL.setVisibility(lastSelectionCount>0?View.VISIBLE:View.GONE);
					remSelectionButton.setVisibility((lastSelectionCount>1)?View.VISIBLE:View.GONE);
					remInvertButton.setVisibility((lastSelectionCount>1)?View.VISIBLE:View.GONE);
				}
			}
		});
		ViewGroup vg = dialogLayout.findViewById(R.id.erase_bmp_content);
		// Inserted at child index 1, so it draws above the child at index 0 and below any later
		// children.
		vg.addView(eraseView,1);

		dialogLayout.findViewById(R.id.erase_bmp_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_OnEraseBitmapDone.OnDoneErase(eraseView.masks);
				dismiss();
			}
		});

		zoomWidget = dialogLayout.findViewById(R.id.erase_zoomWidget);
		zoomButton = dialogLayout.findViewById(R.id.erase_zoomButton);
		// The zoom widget scales the whole content group, erase view included, and reports zoom
		// changes to the zoom button so the button can reflect the state.
		zoomWidget.setChild(dialogLayout.findViewById(R.id.erase_bmp_content));
		zoomWidget.setNotifyOnChange(zoomButton);

		zoomButton.setZoomListener(new ZoomButton.OnZoomEvent() {

			@Override
			public void zoomToggle(boolean zoomed) {
				zoomWidget.toggleZoom(zoomed);
			}

			@Override
			public void zoomReset() {
				zoomWidget.resetZoom(false);
			}
		});

		SelectMode_Panel = dialogLayout.findViewById(R.id.erase_sel_panel);
		EraseMode_Panel = dialogLayout.findViewById(R.id.erase_panel);
		// The dialog opens in erase mode, matching eraserButton being marked selected further
		// down.
		EraseMode_Panel.setVisibility(View.VISIBLE);
		SelectMode_Panel.setVisibility(View.GONE);

		eraserStrokeSeeker = dialogLayout.findViewById(R.id.erase_radius);
		eraserBlurSeeker = dialogLayout.findViewById(R.id.erase_blur);

		((RadiusIndicator)dialogLayout.findViewById(R.id.erase_radius_ind)).setRadius(eraseView.getCurrentEraserWidth()*0.5f);
		((RadiusIndicator)dialogLayout.findViewById(R.id.erase_radius_ind)).setBlur(eraseView.currStrokeBlur);

		// The stroke seek bar works in radius, half the stroke width, so its maximum is half of 40
		// dp in pixels; if dpToPx(40) returned 80, the maximum would be 40.
		eraserStrokeSeeker.setMax((int)(commonFuncs.dpToPx(40)/2.0f));
		eraserBlurSeeker.setProgress(eraseView.currStrokeBlur);
		// Stroke width is halved here so the bar shows a radius, the same unit its listener
		// converts back from.
		eraserStrokeSeeker.setProgress((int)(eraseView.currStrokeWidth*0.5f));

		eraserBlurSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
									   boolean fromUser) {
				eraseView.setCurrStrokeBlur(progress);
				((RadiusIndicator)dialogLayout.findViewById(R.id.erase_radius_ind)).setBlur(progress);
			}
		});

		
		eraserStrokeSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Radius is clamped to at least 1 so the eraser width never becomes 0: progress 0
				// gives width 2, and progress 15 gives width 30.
				int radius = (progress>0)?progress:1;
				((RadiusIndicator)dialogLayout.findViewById(R.id.erase_radius_ind)).setRadius(radius);
				eraseView.setCurrentEraserWidth(radius*2);
			}
		});
		
		eraserButton = dialogLayout.findViewById(R.id.erase_erase);
		selectButton = dialogLayout.findViewById(R.id.erase_sel);
		
		selDelL.setOnClickListener(this);
		selTypeFree.setOnClickListener(this);
		selTypeSquare.setOnClickListener(this);
		selTypeCircle.setOnClickListener(this);
		
		eraserButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		
		remSelectionButton.setOnClickListener(this);
		remInvertButton.setOnClickListener(this);
		
		undoButton.setOnClickListener(this);
		// A long press asks for confirmation and then clears all operations; returning true
		// consumes the press, so the plain undo click does not also run.
		undoButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(dialogLayout.getContext());
				alert.setMessage(R.string.reset_image);
				alert.setNegativeButton("No", null);
				alert.setPositiveButton("Ok",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						eraseView.undoAll();
					}
				});
				alert.show();
				return true;
			}
		});
		
		// Erase mode starts highlighted, matching the visible erase panel.
		eraserButton.setSelected(true);
		
		// The incoming masks are handed to the view only after all controls and listeners are in
		// place.
		eraseView.setMasks(masks);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.erase_bmp_undo:
			eraseView.undoOp();
			break;
		case R.id.erase_erase:
			// The mode switches do nothing if the view is already in that mode; otherwise they
			// swap the highlighted button, the view mode and the visible panel together.
			if(eraseView.currEraserMode != ImageEraseView.EraserMode.erase)
			{
				eraserButton.setSelected(true);
				selectButton.setSelected(false);				
				eraseView.setMode(ImageEraseView.EraserMode.erase);
				
				SelectMode_Panel.setVisibility(View.GONE);
				EraseMode_Panel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.erase_sel:
			if(eraseView.currEraserMode != ImageEraseView.EraserMode.select)
			{
				eraserButton.setSelected(false);
				selectButton.setSelected(true);	
				
				// Entering select mode highlights the free shape button and clears the other two.
				selTypeFree.setSelected(true);
				selTypeSquare.setSelected(false);
				selTypeCircle.setSelected(false);				
				
				eraseView.setMode(ImageEraseView.EraserMode.select);
				
				SelectMode_Panel.setVisibility(View.VISIBLE);
				EraseMode_Panel.setVisibility(View.GONE);
			}
			break;
		case R.id.sel_type_square:
			eraseView.setSelectionType(ImageEraseView.SelectionShape.square);
			break;
		case R.id.sel_type_circle:
			eraseView.setSelectionType(ImageEraseView.SelectionShape.circle);
			break;			
		case R.id.sel_type_free:
			eraseView.setSelectionType(ImageEraseView.SelectionShape.free);
			break;
		// Removes the most recent free selection; the view then reports the new count through
		// freeSelCountChanged.
		case R.id.sel_free_delL:
			eraseView.delLastFreeSelection();
			break;
		case R.id.sel_remove_selection:
			// The remove and invert buttons call the same method, told apart only by this flag.
			eraseView.removeFreeSelection(false);
			break;
		case R.id.sel_remove_invert:
			eraseView.removeFreeSelection(true);
			break;
		}		
	}

	/**
	 * Each time the dialog starts, its window is stretched to fill the screen and flagged
	 * fullscreen; without a window there is nothing to resize.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("InlinedApi")
	public void onStart () { 
	    super.onStart(); 
	    if (this.getWindow() != null) { 
	        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    } 
	}
}
