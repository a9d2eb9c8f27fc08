/*
 * A TextView that shows its text with a highlighted selection range and two draggable handle
 * bitmaps under the ends of that range, and keeps typeface intervals that it applies as spans.
 * updateText installs spannable text and selects all of it, then applies fonts after the next
 * layout; updateFonts ends by calling setSelection, which refreshes the highlight span and, in a
 * posted runnable, moves both handles to the layout positions of the selection ends. onTouchEvent
 * grabs a handle on down and on move snaps it to a character edge, rewriting selectionStart or
 * selectionEnd. updateFonts and updateSelection cast getText() to SpannableString, so they expect
 * text set through updateText.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.functions.interval;
import com.MelbeZa.PosterPhotoMaker.controls.functions.spansIntervals;
import com.MelbeZa.PosterPhotoMaker.font.CustomTypefaceSpan;
import com.MelbeZa.PosterPhotoMaker.font.customTypeface;

public class textSelector extends TextView{
	/**
	 * Values stored in dragId; -1 means no handle is being dragged.
	 */
	int DRAG_HANDLE_1 = 2, DRAG_HANDLE_2 = 1;
	
	String currText = "new text";
	
	int dragId = -1;
	public int selectionStart = 0;
	public int selectionEnd = 1;
	ScrollView escapeTouchFor=null;
	
	spansIntervals fontsIds = new spansIntervals();
	
	private boolean frozen = false;
	
	/**
	 * Handle bitmaps are drawn into this 25dp square, and its width and height drive the padding.
	 */
	Rect handle = new Rect(0,0,dpToPixels(25),dpToPixels(25));
	/**
	 * handle1 and handle2 sit at a character edge x and a line bottom y, in the text layout's
	 * coordinates. The F points are probes half a line above them.
	 */
	PointF handle1 = new PointF(0f,0f), handle1F = new PointF(0f,0f);
	PointF handle2 = new PointF(0f,0f), handle2F = new PointF(0f,0f);
	
	Bitmap handleDrawable, handleDrawable1;
	int handleMargin = 0;
	int paddingSides = dpToPixels(4);

	PointF previousPos=null;

	public textSelector(Context context) {
		super(context);
		init(); 
	}

	public textSelector(Context context, AttributeSet attr) {
		super(context,attr);
		init(); 
	}
	public void init(){
		setGravity(Gravity.CENTER);
		// Side padding equals the handle width and bottom padding the handle height, so handles
		// drawn at a line bottom or just outside the text stay inside the view.
		setPadding(handle.width(),0,handle.width(),handle.height()+handleMargin);
				
		Resources res = getResources();
		
		handleDrawable = BitmapFactory.decodeResource(res, R.drawable.handle_blue);
		handleDrawable1 = BitmapFactory.decodeResource(res, R.drawable.handle_r_blue);
	} 
	public void setFontToSelected(String fontName){
		// The new interval covers the current selection; updateFonts then rebuilds every font span
		// from all intervals.
		this.fontsIds.addInterval( new interval(selectionStart,selectionEnd,new customTypeface(fontName, createFontFromPath(fontName))) );  
		updateFonts();
	}
	public spansIntervals getFontsIds() {
		return this.fontsIds; 
	}
	
	public void setParentTouchInterceptor(ScrollView escapeFrom){
		this.escapeTouchFor = escapeFrom;
	}
	private void updateFonts(){
		// Every CustomTypefaceSpan is removed, then one is re-added per interval with its end
		// clamped to the text length. Intervals starting at or past the end are skipped.
		SpannableString s = (SpannableString) this.getText();
		
		CustomTypefaceSpan[] fontSpans=s.getSpans(0, this.getText().length(),
														  	CustomTypefaceSpan.class);
		for(CustomTypefaceSpan i : fontSpans)
			s.removeSpan(i);
		for(interval i : fontsIds.getIntervals()){
			int start = Math.max(  0,i.getStart()),
				end = Math.min(i.getEnd(), this.getText().length());
			if (start < this.getText().length()){
				CustomTypefaceSpan fontSpan = new CustomTypefaceSpan(i.getFont().getTypeface()); 
				s.setSpan(fontSpan, start, end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		
		this.setSelection(this.selectionStart, this.selectionEnd);
	}
	
	/**
	 * Tries the path as an asset first, then as a file. If both throw, Typeface.DEFAULT is
	 * returned.
	 */
	public Typeface createFontFromPath(String path){
		Typeface tf = Typeface.DEFAULT; 
		
		try{
			tf=Typeface.createFromAsset(getContext().getAssets(), path);
		}catch(Exception e){
			try{
				tf=Typeface.createFromFile(path);
			}catch(Exception e2){
				
			}
		} 
		return tf;
	}
	boolean showBackground = false;
	public void setShowBackground(boolean value){
		this.showBackground = value;
	}
	public void updateText(String text){
		this.setText(text,BufferType.SPANNABLE);
		
		updateBackgroundColor();
		
		// New text always starts fully selected; the handles move there once updateFonts calls
		// setSelection.
		selectionStart=0;
		selectionEnd=this.getText().length();
		
		// Fonts are applied from a layout callback because positioning the handles needs
		// getLayout(). Once only: the new spans lay the view out again.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				updateFonts(); 
			} 
		});
		
	}
	public void updateBackgroundColor(){
		// When showBackground is false no drawable is set and the current background stays.
		if (showBackground)
		setBackgroundDrawable(new Drawable() {

			@Override
			public void draw(Canvas canvas) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(dpToPixels(1));
	            paint.setColor(Color.rgb(141,139,141));
	            // The white fill and 1dp grey outline cover the text area plus paddingSides on
	            // each side. The box stops above the bottom padding, where the handles are drawn.
	            RectF r = new RectF(getPaddingLeft()-paddingSides, getPaddingTop()+paint.getStrokeWidth(), 
	            		getWidth()-getPaddingRight()+paddingSides, getHeight()-getPaddingBottom());
                Paint white = new Paint();
                white.setColor(Color.WHITE);
                
                canvas.drawRect(r,white);
	            if (showBackground)
	            	canvas.drawRect(r, paint);
			}

			@Override
			public void setAlpha(int alpha) {
				
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}

			@Override
			public int getOpacity() {
				return PixelFormat.UNKNOWN;
			}
			
		});
	}
	 
	public void setSelection(final int start,final int end){
		// Arguments may come in either order; setSelection(5, 2) selects 2..5.
		selectionStart = Math.min(start, end);
		selectionEnd = Math.max(start, end);
		this.updateSelection();
		// The handle positions need getLayout(), which is posted so it runs after layout. Any
		// exception leaves the handles where they were.
		this.post(new Runnable() {
			@Override
			public void run() {
				try{
				handle2.set(getLayout().getPrimaryHorizontal(selectionEnd),
						getLayout().getLineBottom(getLayout().getLineForOffset(selectionEnd)));
			handle1.set(getLayout().getPrimaryHorizontal(selectionStart),
					getLayout().getLineBottom(getLayout().getLineForOffset(selectionStart)));
			}catch(Exception e){}
				postInvalidate();
			}
		});
		
	}
	
	float dist(PointF p1, PointF p2){
		PointF v = new PointF(p2.x-p1.x , p2.y - p1.y);
		return (float)Math.sqrt(v.x*v.x+v.y*v.y);
	}
	
	/**
	 * The right handle's box starts at the point and the left handle's box ends at it; both boxes
	 * hang down from the point's y.
	 */
	RectF getRectToRight(PointF p){
		RectF r = new RectF(this.handle);
		r.offsetTo(p.x, p.y);
		return r;
	}
	
	RectF getRectToLeft(PointF p){
		RectF r = new RectF(this.handle); 
		r.offsetTo(p.x-handle.width(),p.y);
		return r;
	}
	
	/**
	 * A center and radius. The Rect constructor uses half the rect's diagonal as the radius.
	 * offsetCopy leaves this circle unchanged, while offset moves the stored center in place, and
	 * that point may be the same object that was passed to the constructor.
	 */
	class circle{
		PointF center=new PointF(0f,0f);
		float rad = 0;
		public circle(PointF center_,float radius){
			this.center = center_;
			this.rad = radius;
		}
		public circle(Rect in){
			this.center = new PointF(in.centerX(),	 in.centerY());
			this.rad = rectRad(in);
		}
		
		circle offsetCopy(float x, float y){
			PointF newC = new PointF(center.x,center.y);
			newC.offset(x, y);
			circle ret = new circle(newC, this.rad); 
			return ret;
		}
		
		void offset(float x, float y){ 
			center.offset(x, y);
		}
		public PointF getCenter() {
			return center;
		}
		public void setCenter(PointF center) {
			this.center = center;
		}
		public float getRad() {
			return rad;
		}
		public void setRad(float rad) {
			this.rad = rad;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Moves the touch into handle coordinates, matching the translate by the handle width in
		// onDraw.
		final PointF touchPoint = new PointF(event.getX()-handle.width(),event.getY());
		
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:{
			// touch areas of both handles, widened and extended up over the text line
			RectF touched = getRectToRight(handle2);
			touched.top -= this.getLineHeight();
			touched.right += dpToPixels(10);
			touched.left -= dpToPixels(10);
			RectF touched1 = getRectToLeft(handle1);
			touched1.top -= this.getLineHeight();
			touched1.left -= dpToPixels(10);
			touched1.right += dpToPixels(10);
			if(touched1.contains(touchPoint.x,  touchPoint.y)){
				dragId = DRAG_HANDLE_1;
				previousPos = new PointF(touchPoint.x, touchPoint.y);
				// Stops the ScrollView from intercepting, so a vertical drag moves the handle
				// instead of scrolling.
				if (escapeTouchFor!=null){
					escapeTouchFor.requestDisallowInterceptTouchEvent(true);
				}
			}
			if(touched.contains(touchPoint.x,  touchPoint.y)){
					dragId = DRAG_HANDLE_2;
					previousPos = new PointF(touchPoint.x, touchPoint.y);
					if (escapeTouchFor!=null){
						escapeTouchFor.requestDisallowInterceptTouchEvent(true);
					}
			}
			break;}
		// Only ACTION_UP ends a drag; other actions fall to default and leave dragId unchanged.
		case MotionEvent.ACTION_UP:
			dragId = -1;
			previousPos = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragId==DRAG_HANDLE_1 ){
				// The handle moves by the finger's change since previousPos, not to the finger, so
				// the grab offset is kept.
				PointF diff = new PointF(touchPoint.x-previousPos.x,touchPoint.y-previousPos.y);
				handle1.offset(diff.x,diff.y);

				// handle1 sits at a line bottom, so probing half a line higher lands inside that
				// line's text.
				handle1F = new PointF(handle1.x,handle1.y-handleMargin-this.getLineHeight()/2); 
				
				int line = getLayout().getLineForVertical((int)handle1F.y);
				float height = getLayout().getLineBottom(line)+handleMargin;
				float x = getLayout().getPrimaryHorizontal(getLayout().getOffsetForHorizontal(line, handle1F.x));
				selectionStart = getLayout().getOffsetForHorizontal(line, x);
				// The handles have met or crossed. Start is limited to handle2's line or above and
				// to the smaller x, and is stepped back one character if it still equals end, so
				// at least one character stays selected.
				if (selectionStart>=selectionEnd){
					
					line = Math.min(line,getLayout().getLineForVertical((int)handle2.y-handleMargin-this.getLineHeight()/2));
					height = getLayout().getLineBottom(line)+handleMargin;
					x = Math.min(handle1.x,handle2.x);
					selectionStart = getLayout().getOffsetForHorizontal(line, x);
					if(selectionStart == selectionEnd){
						selectionStart--;
						x = getLayout().getPrimaryHorizontal(selectionStart);
					}

					updateSelection();
					
					// previousPos is shifted by the snap correction. The next diff then lands the
					// handle at its unsnapped position plus the finger's movement, so snapping
					// never builds up drift.
					PointF changed = new PointF(x-handle1.x,height-handle1.y);
					this.handle1.set(x, height);
					previousPos = new PointF(touchPoint.x, touchPoint.y);
					previousPos.offset(changed.x, changed.y);
									}
				else{
					updateSelection();
					
					PointF changed = new PointF(x-handle1.x,height-handle1.y);
					this.handle1.set(x, height);	
					previousPos = new PointF(touchPoint.x, touchPoint.y);
					previousPos.offset(changed.x, changed.y);
				} 
			}
			else if (dragId==DRAG_HANDLE_2){
				try{ 
					PointF diff = new PointF(touchPoint.x-previousPos.x,touchPoint.y-previousPos.y);
					handle2.offset(diff.x,diff.y);
				}
				catch(Exception e){
					e.printStackTrace();
				}  
				handle2F = new PointF(handle2.x,handle2.y-handleMargin-this.getLineHeight()/2);
				int line = getLayout().getLineForVertical((int)handle2F.y);
				float height = getLayout().getLineBottom(line)+handleMargin;
				float x = getLayout().getPrimaryHorizontal(getLayout().getOffsetForHorizontal(line, handle2F.x));				
				selectionEnd = getLayout().getOffsetForHorizontal(line,x );
				// Mirrors the handle 1 case: end is kept on handle1's line or below at the larger
				// x, and stepped forward one character if it still equals start.
				if (selectionEnd<=selectionStart){
					line = Math.max(line,getLayout().getLineForVertical((int)handle1.y-handleMargin-this.getLineHeight()/2));
					height = getLayout().getLineBottom(line)+handleMargin;
					x = Math.max(handle1.x,handle2.x);
					selectionEnd = getLayout().getOffsetForHorizontal(line, x);
					if(selectionEnd == selectionStart){
						selectionEnd++;
						x = getLayout().getPrimaryHorizontal(selectionEnd);
					}

					updateSelection();
					
					PointF changed = new PointF(x-handle2.x,height-handle2.y);
					this.handle2.set(x, height);
					previousPos = new PointF(touchPoint.x, touchPoint.y);
					previousPos.offset(changed.x, changed.y);
				}
				else{
				updateSelection();
				
				PointF changed = new PointF(x-handle2.x,height-handle2.y);
				this.handle2.set(x, height);
				previousPos = new PointF(touchPoint.x, touchPoint.y);
				previousPos.offset(changed.x, changed.y);
				}
			} 
			break;
		default:
			break;
		}
		// Every touch is consumed and triggers a redraw.
		this.invalidate();
		
		return true;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save(); 
			// The layout's x positions start after the left padding, which is one handle width.
			canvas.translate(handle.width(),0);
		Paint p = new Paint();
		p.setDither(true);
		p.setAntiAlias(true);
		p.setFilterBitmap (true);
		// With empty text no handles are drawn.
		if (this.getText().length()!=0)
		{
			canvas.drawBitmap(handleDrawable1, null, getRectToLeft(handle1), p);
			canvas.drawBitmap(handleDrawable, null, getRectToRight(handle2), p);
		}	
		canvas.restore();
	}
	public float rectRad(Rect r){
		// This is half the diagonal; a 30×40 rect gives 50 / 2 = 25.
		return (float)(Math.sqrt((r.width()*r.width()+r.height()*r.height()))/2.0f);
	}
	public void updateSelection(){
		SpannableString s = (SpannableString) this.getText();
		// Only one highlight span exists at a time. Both bounds are clamped to [0, length] and
		// ordered; with length 6, start 3 and end 10 give 3..6.
		BackgroundColorSpan[] spans = s.getSpans(0, this.getText().length(), BackgroundColorSpan.class);
		for(BackgroundColorSpan span : spans)s.removeSpan(span);
		s.setSpan(new BackgroundColorSpan(Color.rgb(156, 206, 255)),
			Math.min(Math.max(selectionStart,0),Math.min(selectionEnd,getText().length())),
			Math.max(Math.max(selectionStart,0),Math.min(selectionEnd,getText().length())),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	public int getCharIndexFromCoordinate(float x, float y){
		// Returns -1 before the first layout.
		if (getLayout()==null)
			return -1;
		int line = getLayout().getLineForVertical((int)y);
		return getLayout().getOffsetForHorizontal(line,x);
	}
	int dpToPixels(int dp){
		Resources r = getResources();
		// Converts dp to pixels by display density; the cast truncates.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()); 
	}
	public void setFonts(spansIntervals spans) {
		// null becomes an empty set. Spans on the current text change only when updateFonts next
		// runs.
		this.fontsIds = spans!=null?spans:new spansIntervals();
	}
	
	public void freezeRedraw(){
		// While frozen, the requestLayout, invalidate and postInvalidate overrides below do
		// nothing, including the redraw that setSelection posts. Unfreezing requests one layout
		// and one redraw.
		this.frozen  = true;
	}
	public void unfreezeRedraw(){
		this.frozen  = false;
		requestLayout();
		invalidate();
	}
	public void requestLayout(){
		if (!frozen) super.requestLayout(); 
	}
	public void postInvalidate (){
		if (!frozen)super.postInvalidate();
	}
	public void postInvalidate (int left, int top, int right, int bottom){
		if (!frozen)super.postInvalidate(left,top,right,bottom);
	}
	public void invalidate(){
		if (!frozen)super.invalidate();
	}
	public void invalidate(Rect dirty){
		if (!frozen)super.invalidate(dirty);
	}
	public void invalidate(int l, int t, int r, int b){
		if (!frozen)super.invalidate(l,t,r,b);
	}
}
