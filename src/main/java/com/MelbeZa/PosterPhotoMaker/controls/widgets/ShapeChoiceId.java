/*
 * Shows a clickable square swatch with the chosen shape, plus a small downward triangle to its
 * right. Tapping opens shapesPickerDialog, and a pick changes the drawn shape, tells the listener
 * and repaints. onSizeChanged works out all the geometry from the view size: the square, the inner
 * drawing box, the gradient and the triangle. onDraw only paints those stored objects, so it
 * relies on a size pass having run first.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.Dialog.shapesPickerDialog;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.boundedShape;

public class ShapeChoiceId extends View
{
	public static interface shapeChangeEvent
	{
		public void onShapeChanged(int id);
	}
	/**
	 * Optional; it may be null and is checked before each notification.
	 */
	shapeChangeEvent changeListener;
	
	////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES

    float shapeAreaPadding = dpToPixels(2);
	int shapeId = 0;
	boundedShape currentShape;
	
	Path indicatorPath;

	RectF shapeArea, innerShapeArea;
	RectF indicatorArea;

	Paint shapeAreaPaint;
	Paint indicatorPaint;
	Paint shapePaint;

	////////////////////////////////////////////////////////////////////////////////////
	// CONSTRCUTORS

	public ShapeChoiceId(final Context context, int shapeId, final shapeChangeEvent changeListener)
	{
		super(context);
		this.changeListener = changeListener;
		this.shapeId = shapeId;

		shapeArea = new RectF();
        innerShapeArea = new RectF();
		indicatorArea = new RectF();

		// shape area
		shapeAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// indicator
		indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		indicatorPaint.setColor(Color.parseColor("#00574B"));
		
		// shape
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setColor(Color.parseColor("#D81B60"));
		shapePaint.setAlpha(190);
		
		indicatorPath = new Path();
		
		currentShape = new boundedShape(shapeId, true);

		setClickable(true);
		
		setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choice_bg));
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A new dialog is made per tap; its callback changes the shared currentShape in
				// place rather than replacing it.
				new shapesPickerDialog(context, new shapesPickerDialog.shapePickEvent() {
					
					@Override
					public void onShapePicked(int id) {
						// shape is selected
						
						currentShape.setShape(id);
						
						// notify listeners
						if (changeListener!=null)
							changeListener.onShapeChanged(id);						
						
						// Asks for a repaint so onDraw fetches the new path from currentShape.
						invalidate();
					}
				}).show();
			
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////////
	// DRAW

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);		

		// shape area
		if (shapeArea != null) 		
			canvas.drawRect(shapeArea, shapeAreaPaint);
		
		// indicator
		if (indicatorArea!=null && indicatorArea.width()>0)
			canvas.drawPath(indicatorPath, indicatorPaint);

		// draw shape
		canvas.drawPath(currentShape.getPath(innerShapeArea), shapePaint);
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// RESIZE

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// shape area
		shapeArea.set(0, 0, getHeight(), getHeight());
		shapeArea.inset(shapeAreaPadding,shapeAreaPadding);
		// The radius is the distance from the square's centre to the view origin, so the outer
		// colour is reached near the corners; for centre (40,40) that is about 56.6 px.
		shapeAreaPaint.setShader(new RadialGradient(shapeArea.centerX(), shapeArea.centerY(), dist(shapeArea.centerX(), shapeArea.centerY(), 0, 0), Color.parseColor("#f0f0f0"), Color.parseColor("#d2d2d2"), Shader.TileMode.CLAMP));
		
		innerShapeArea.set(shapeArea);
		// The horizontal inset is three paddings and the vertical inset two, so with 4 px padding
		// the square 4..76 becomes 16..64 wide by 12..68 high.
		innerShapeArea.inset(shapeAreaPadding*3,shapeAreaPadding*2);		

		// indicator area
		indicatorArea.set(shapeArea.right, 0, getWidth(), getHeight());		
		
		// indicator path
		indicatorPath.reset();
		// The base is 3/5 of the indicator width and the height 3/4 of the base; a width of 124
		// gives a base of 74.4 and a height of 55.8.
		float triangleBase = indicatorArea.width()/5*3;
		float triangleHeight = triangleBase / 4 *3;
		// The triangle is built at the origin pointing down, then shifted so its bounding box is
		// centred in the indicator area.
		indicatorPath.moveTo(0, 0);
		indicatorPath.lineTo(triangleBase, 0);
		indicatorPath.lineTo(triangleBase/2, triangleHeight);
		indicatorPath.close();		
		indicatorPath.offset(indicatorArea.centerX()-triangleBase/2, indicatorArea.centerY()-triangleHeight/2);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// UTILITIES
	
	float dist(float x1, float y1, float x2, float y2)
	{
	    return (float)Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
	}	

	float dpToPixels(int dp)
	{
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}	
    
}
