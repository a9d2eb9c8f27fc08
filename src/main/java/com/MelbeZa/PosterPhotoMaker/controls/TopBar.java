/*
 * LinearLayout that inflates the top_bar layout into itself on construction. Both constructors
 * call init, so it works whether created in code or from XML.
 */
package com.MelbeZa.PosterPhotoMaker.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.MelbeZa.PosterPhotoMaker.R;

public class TopBar extends LinearLayout {
	void init(){
		inflate(this.getContext(), R.layout.top_bar, this);
	}
	public TopBar(Context context) {
		super(context);
		init();
	}
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

}
