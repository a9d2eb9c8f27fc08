/*
 * Draws a poster background from the CurrImage passed to setUsedImage, which must be set before
 * the first draw. The background is a solid color, a gradient shader, or a photo that is cropped
 * by a percentage portion, rotated and optionally cut to an oval. Brightness, contrast, saturation
 * and hue share one color filter on the drawing paints. The photo bitmap is cached in currBitmap
 * and loaded lazily. It is dropped when the type changes, when CurrImage flags an unload, or after
 * each draw in render mode.
 */
package com.MelbeZa.PosterPhotoMaker.Image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.MelbeZa.PosterPhotoMaker.ImageInfo.CurrImage;
import com.MelbeZa.PosterPhotoMaker.ImageInfo.ImageSource;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.effects.ColorFilterGenerator;

public class BackgroundImageHolder extends ImageView {

	
	
	public BackgroundImageHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Drawing goes through a software layer, and the circular crop in onDraw erases this
		// layer's pixels with the CLEAR transfer mode.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		pntColor = new Paint();
		
		pntGradient = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntGradient.setDither(true);
        
        pntImage = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntImage.setFilterBitmap(true);
        
        pntImageCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        pntImageCircle.setFilterBitmap(true);
        
        
	}
	
	Paint pntColor, pntGradient, pntImage, pntImageCircle;
	
	/**
	 * This is a 100 by 100 placeholder until onSizeChanged sets it to the view size, and every
	 * draw fills this rectangle.
	 */
	Rect bounds = new Rect(0, 0, 100, 100);
	
	
	int brightness = 0;
    int contrast = 0;
    private CurrImage usedImage;
    
	private Bitmap currBitmap = null;
	int hue = 0;
	boolean renderMode = false;
	float renderScaleF = 1f;
	int saturation = 0;
	
	
	/**
	 * Clearing the cached bitmap makes the next draw reload it at the new target size and crop
	 * rule.
	 */
	public void setRenderMode(boolean newRender, float newRenderScaleF){
		renderMode = newRender;
		renderScaleF = newRenderScaleF;
		
		currBitmap = null;
		
	}
	
	float getRenderScaleF(){
		return (renderMode) ? renderScaleF : 1f;
	}
	
	
	public int getBrightness() {
	    return brightness;
	}
	
	public void setBrightness(int brightness)
	{
	    this.brightness = brightness;
	    applyEffects();
	}
	
	public int getContrast() {
	    return contrast;
	}
	
	public void setContrast(int contrast)
	{
	    this.contrast = contrast;
	    applyEffects();
	}
	
	public int getHue() {
	    return hue;
	}
	
	public void setHue(int hue) {
	    this.hue = hue;
	    applyEffects();
	}
	public int getSaturation() {
	    return saturation;
	}
	public void setSaturation(int saturation) {
	    this.saturation = saturation;
	    applyEffects();
	}
	
	public void setEffectsNoUpdate(int brightness, int contrast, int saturation, int hue)
	{
	    this.brightness = brightness;
	    this.contrast = contrast;
	    this.saturation = saturation;
	    this.hue = hue;
		applyEffects(false);
	    
	}
	
	public void applyEffects()
	{
		applyEffects(true);
	}
	/**
	 * Any nonzero adjustment builds one filter from ColorFilterGenerator. When all four are 0 the
	 * filter is null, which removes any earlier filter from the paints.
	 */
	public void applyEffects(Boolean update)
	{
		ColorFilter filter = null;
		if(brightness!=0||contrast!=0||saturation!=0||hue!=0)
        {
             filter = ColorFilterGenerator.adjustColor(brightness, contrast, saturation, hue);
            
        }
        
        pntColor.setColorFilter(filter);
        pntGradient.setColorFilter(filter);
        pntImage.setColorFilter(filter);
        invalidate();
	}
	
	
	public void setUsedImage(CurrImage newUsedImage){
		usedImage = newUsedImage;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(this.isInEditMode()){
			return;
		}
		
		// CurrImage can ask for the cached bitmap to be dropped, and the flag is reset here so the
		// reload happens once.
		if(usedImage.shouldUnloadBitmap){
			currBitmap = null;
			usedImage.shouldUnloadBitmap = false;
		}
		
		// Color and gradient modes discard any photo bitmap, so switching back to a photo reloads
		// it.
		if(usedImage.getType() == CurrImage.TYPE_COLOR){
			
			currBitmap = null;
			
			pntColor.setColor(usedImage.getCurrColor());
			canvas.drawRect(bounds, pntColor);
			
			
		} else if (usedImage.getType() == CurrImage.TYPE_GRADIENT){
			currBitmap = null;
			
			pntGradient.setShader(usedImage.getCurrGradient().getShader(bounds));
			canvas.drawRect(bounds, pntGradient);
			
		} else if (usedImage.getType() == CurrImage.TYPE_PHOTO){
			if(currBitmap == null) loadBitmap();
			
	        
			if(currBitmap == null) return;
			
			
			canvas.save();
			// The canvas turns about the view center, and the photo is drawn into the bounds
			// rotated by the same angle. For a 200 by 100 view at 90 degrees that box is left 50,
			// top -50, right 150, bottom 150, which the canvas rotation lays back over the view.
			canvas.rotate(usedImage.getRotation(), bounds.exactCenterX(), bounds.exactCenterY());
			
			
			canvas.drawBitmap(currBitmap, absolutePortion(usedImage.getBitmapPortion(), currBitmap.getWidth(), currBitmap.getHeight()), rotateRect(bounds, usedImage.getRotation()), pntImage);
			
			//round image if requested
			
			pntImageCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));    
						
			if(usedImage.isCircular()){
				canvas.drawPath(getOvalPath(rotateRect(bounds, usedImage.getRotation())) , pntImageCircle);
			}
			
			canvas.restore();
			
			
	        
			
		}
		
		if(renderMode){
			//image has been placed, drop the bitmap
			currBitmap = null;
		}
	}
	
	/**
	 * The rectangle winds clockwise and the oval counterclockwise, so under the default winding
	 * fill only the corners outside the oval are covered. The oval is shrunk to whole pixels, so
	 * edges at 10.4 and 89.6 become 11 and 89.
	 */
	Path getOvalPath(RectF r) 
	{
	    Path path = new Path();
	    path.addRect(r, Path.Direction.CW);

	    RectF innerOval = new RectF((int)Math.ceil(r.left), (int)Math.ceil(r.top), (int)Math.floor(r.right), (int)Math.floor(r.bottom));

	    path.addOval(innerOval, Path.Direction.CCW);

	    return path;
	}
	
	
	/**
	 * Portion values are percentages of the bitmap. Portion (10, 20, 60, 80) on a 1000 by 500
	 * bitmap gives (100, 100, 600, 400), with fractions truncated.
	 */
	Rect absolutePortion(RectF portion, int bitmapWidth, int bitmapHeight){
		return new Rect((int)(bitmapWidth * (portion.left/100f)),
			      (int)(bitmapHeight * (portion.top/100f)),
			      (int)(bitmapWidth * (portion.right/100f)),
      			  (int)(bitmapHeight * (portion.bottom/100f)));
        
	}
	
	/**
	 * Returns the axis-aligned box that encloses the rectangle after rotating it about its own
	 * center.
	 */
	RectF rotateRect(Rect r, int degrees)
	{

	  RectF rf = new RectF(r);

	  Matrix m = new Matrix();
	  m.setRotate(degrees, r.exactCenterX(), r.exactCenterY());

	  m.mapRect(rf);

	  return rf;
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds.set(0, 0, w, h);
	}
	
	/**
	 * Red, green and blue are weighted 0.299, 0.587 and 0.114, and a result above 186 counts as
	 * light. White scores 255 and is light, while gray 128 is not. A fully transparent color is
	 * judged as black.
	 */
	private boolean isLightColor(int contrColor){
		if(Color.alpha(contrColor) == 0){
			contrColor = Color.rgb(0,0,0);
		}
		return (Color.red(contrColor) * 0.299f + Color.green(contrColor) * 0.587f + Color.blue(contrColor) * 0.114f) > 186f;
	}
	/**
	 * True means the background is light, so a dark contrast color is used. A gradient is judged
	 * by its top-left color, or black if reading it fails. A photo is judged by its top-left
	 * pixel, and an unloadable or unreadable photo counts as not light.
	 */
	public boolean contrastColorIsDark(){
		if(usedImage.getType() == CurrImage.TYPE_GRADIENT){
			int topLeftColor = Color.BLACK;
			
			try{
				topLeftColor = usedImage.getCurrGradient().getColorAtTopLeft();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return isLightColor(topLeftColor);
		}else if( usedImage.getType() == CurrImage.TYPE_PHOTO){
			if(currBitmap == null) loadBitmap();
			if(currBitmap == null) return false;
			try{
				return isLightColor(currBitmap.getPixel(0, 0));
			}catch(Exception e){
				return false;
			}
			
		}else{
			return isLightColor(usedImage.getCurrColor());
		}
	}
	public int getContrastColor(){
		return contrastColorIsDark() ? Color.DKGRAY : Color.WHITE;
	}
	
	/**
	 * Nothing is loaded for an invalid source or a source that is neither a local file nor an
	 * asset. The sample size compares the source size against the view size times the render
	 * scale. In render mode only the cropped portion counts, so a 4000 pixel wide image with a 50
	 * percent portion is measured as 2000.
	 */
	public void loadBitmap(){
		try{
			
			if(!usedImage.getImageSource().checkValid()) return;
			
			boolean shouldFillImage = renderMode;
			
			int targetWidth = (int)(this.getWidth()*getRenderScaleF());
			int targetHeight = (int)(this.getHeight()*getRenderScaleF());
			
			
			if(usedImage.getImageSource().getSourceType() == ImageSource.SourceType.local_file){
				
				int[] imageDimensions = commonFuncs.getDimensionsFromPath(usedImage.getImageSource().getPath());
        		
        		
        		currBitmap = commonFuncs.getBitmapFromPath(usedImage.getImageSource().getPath(),
        													commonFuncs.getInSampleSize((int)((shouldFillImage ? usedImage.getBitmapPortion().width()/100f : 1f)*imageDimensions[0]),
        																				(int)((shouldFillImage ? usedImage.getBitmapPortion().height()/100f : 1f)*imageDimensions[1]),
        																				targetWidth, targetHeight));
				
			} else if (usedImage.getImageSource().getSourceType() == ImageSource.SourceType.assets){
				int[] imageDimensions = commonFuncs.getDimensionsFromAssets(usedImage.getImageSource().getPath(), getContext());
        		
        		currBitmap = commonFuncs.loadBitmapFromAsset(getContext(), usedImage.getImageSource().getPath(),
					commonFuncs.getInSampleSize((int)((shouldFillImage ? usedImage.getBitmapPortion().width()/100f : 1f)*imageDimensions[0]),
												(int)((shouldFillImage ? usedImage.getBitmapPortion().height()/100f : 1f)*imageDimensions[1]),
												targetWidth, targetHeight));
				
			}
		}catch(Exception e){
			currBitmap = null;
			e.printStackTrace();
		}
		
	}
	
	
	
	private void unloadImage(){
		currBitmap = null;
	}
	
	/**
	 * A color has transparency unless its alpha is 255. A circular photo always has it, because
	 * its corners are erased. A non-circular photo reports false until its bitmap is loaded.
	 */
	public boolean hasTransparency(){
		if(usedImage.getType() == CurrImage.TYPE_COLOR){
			return (Color.alpha(usedImage.getCurrColor()) == 255) ? false : true;
		}else if(usedImage.getType() == CurrImage.TYPE_GRADIENT){
			return usedImage.getCurrGradient().hasAlpha();
		}else if(usedImage.getType() == CurrImage.TYPE_PHOTO){
			//if it's not a circular photo, only a loaded bitmap can tell
			if(!usedImage.isCircular()){
				if(currBitmap == null) return false;
				return (currBitmap.hasAlpha());
			}
			
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only a loaded photo bitmap with positive width and height is returned.
	 */
	public Bitmap getCurrentBitmap(){
		if(usedImage.getType() == CurrImage.TYPE_PHOTO){
			if(currBitmap != null && currBitmap.getWidth() > 0 && currBitmap.getHeight() > 0)	{
				return currBitmap;
			}else{
				return null;
			}
		} else{
			return null;
		}
	}
	
	

}
