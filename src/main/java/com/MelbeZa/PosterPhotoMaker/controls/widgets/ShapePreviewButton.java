/*
 * Draws one fixed shape as a clickable button, inset 10dp from the view edges. A grey copy,
 * shifted 3dp down, sits under it as a drop shadow. onSizeChanged sets the drawing box, and onDraw
 * turns it into the shape path each time it paints.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.boundedShape;

public class ShapePreviewButton extends View
{
	////////////////////////////////////////////////////////////////////////////////////
	// VARIABLES

	int shapeId = 0;
	/**
	 * Built once from the constructor id; no method here changes it.
	 */
	boundedShape currentShape;	
	
	RectF area;

	Paint shadowPaint;
	Paint shapePaint;

	////////////////////////////////////////////////////////////////////////////////////
	// CONSTRCUTORS

	public ShapePreviewButton(Context context, int shapeId)
	{
		super(context);

		setBackgroundDrawable(getResources().getDrawable(R.drawable.lgrey_flat_button_style));
		setClickable(true);
		
		this.shapeId = shapeId;

		// shadow
		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setColor(Color.parseColor("#c7c7c8"));
		
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setColor(Color.parseColor("#37a56f"));
		
		area = new RectF();
		
		currentShape = new boundedShape(shapeId, true);
	}

	////////////////////////////////////////////////////////////////////////////////////
	// DRAW

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);		

		// draw shape area
		Path p = currentShape.getPath(area);
		
		// save and restore keep the downward shift to the shadow only, so the coloured shape is
		// drawn at its normal position on top.
		canvas.save();
		canvas.translate(0, dpToPixels(3));
		canvas.drawPath(p, shadowPaint);
		canvas.restore();
		
		canvas.drawPath(p, shapePaint);		
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// RESIZE

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// shape area
		area.set(0, 0, w, h);
		// On a screen where 1dp is 2 px, a 100x100 view gives a drawing box from 20 to 80 on each
		// axis.
		area.inset(dpToPixels(10), dpToPixels(10));		
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// UTILITIES

	float dpToPixels(int dp)
	{
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}	
    
}
