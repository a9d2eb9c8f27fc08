/*
 * Carries a photo crop (a percentage portion, a rotation and a circular flag) through an Android
 * Bundle, storing each portion edge as an int scaled by 1000.
 */
package com.MelbeZa.PosterPhotoMaker.Image;

import android.graphics.RectF;
import android.os.Bundle;

public class CropInfo {
	RectF 	portion;
	int 	rot;
	boolean circular;
	
	/**
	 * The scaling keeps three decimals: 12.3456 is stored as 12345 and read back as 12.345,
	 * because the int cast truncates.
	 */
	static final int floatPrecision = 1000;
	static final float floatInvPrecision = 1f/floatPrecision;

	
	/**
	 * Defaults to the full image, no rotation and no circle, and these defaults stay if reading
	 * the bundle throws.
	 */
	public CropInfo(Bundle bundle){
		circular = false;
		portion = new RectF(0, 0, 100, 100);
		rot = 0;
		
		try{
			portion.set(floatInvPrecision*bundle.getInt("cropInfoPorLeft"), 
						floatInvPrecision*bundle.getInt("cropInfoPorTop"), 
						floatInvPrecision*bundle.getInt("cropInfoPorRight"), 
						floatInvPrecision*bundle.getInt("cropInfoPorBottom"));
						
			rot = bundle.getInt("cropInfRot");
			
			circular = bundle.getBoolean("cropInfCirc");
		} catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	public RectF getPortion() {
		return portion;
	}

	public int getRot() {
		return rot;
	}

	public boolean isCircular() {
		return circular;
	}
	
	public static Bundle makeBundle(RectF newPortion, int newRot, boolean newCircular){
		Bundle bundle = new Bundle();
		
		bundle.putInt("cropInfoPorLeft", 	(int)(floatPrecision*newPortion.left));
		bundle.putInt("cropInfoPorTop", 	(int)(floatPrecision*newPortion.top));
		bundle.putInt("cropInfoPorRight", 	(int)(floatPrecision*newPortion.right));
		bundle.putInt("cropInfoPorBottom", (int)(floatPrecision*newPortion.bottom));
		
		bundle.putInt("cropInfRot", newRot);
		
		bundle.putBoolean("cropInfCirc", newCircular);
		return bundle;
		
	}
	
	

}
