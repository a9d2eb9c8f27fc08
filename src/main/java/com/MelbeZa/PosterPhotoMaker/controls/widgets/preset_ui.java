/*
 * A preset tile made from an inflated layout with an image, a clickable overlay, a hidden label
 * and a hidden delete control, which callers fill through setContent, setLabel and
 * setDeleteAction. The view records its own size in onSizeChanged. ForStyle uses that size to
 * paint a horizontal two-colour gradient behind the image.
 */
package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.MelbeZa.PosterPhotoMaker.GradientMaker;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class preset_ui extends LinearLayout {
    ImageView imageDisplay;
    ImageButton clickableArea;
    TextView labelView;

    /**
     * Hold 1 until the first onSizeChanged call supplies the measured size.
     */
    private int currHeight=1,currWidth=1;

    public preset_ui(Context src)
    {
        super(src);

        init(0,0,0,false);
    }

    public preset_ui(Context src,int cWidth,int cHeight,int DeleteAreaSize,boolean asStyle)
    {
        super(src);

        init(cWidth,cHeight,DeleteAreaSize,asStyle);
    }

    void init(int cWidth,int cHeight,int DeleteAreaSize,boolean asStyle)
    {
        inflate(getContext(), R.layout.preset_ui, this);

        imageDisplay=findViewById(R.id.preset_imageShow);
        clickableArea=findViewById(R.id.preset_clickable);
        clickableArea.setClickable(true);
        labelView=findViewById(R.id.preset_label);

        // Both sizes must be non-zero; if either is 0, the holder keeps its layout size.
        if(cWidth!=0 && cHeight!=0)
        {
            findViewById(R.id.preset_image_holder).getLayoutParams().width=cWidth;
            findViewById(R.id.preset_image_holder).getLayoutParams().height=cHeight;
        }

        // Insets the image equally on all four sides by this many pixels.
        if(DeleteAreaSize >0)
            imageDisplay.setPadding(DeleteAreaSize,DeleteAreaSize,DeleteAreaSize,DeleteAreaSize);
    }

    public void setContent(Bitmap currSrc, View.OnClickListener onClick)
    {
        // A null bitmap leaves the current image in place. The click listener is set either way,
        // so passing null clears it.
        if(currSrc !=null)
            imageDisplay.setImageBitmap(currSrc);

        clickableArea.setOnClickListener(onClick);
    }

    /**
     * The delete control stays hidden until an action is given here.
     */
    public void setDeleteAction(final Runnable action)
    {
        findViewById(R.id.preset_delete).setVisibility(View.VISIBLE);

        findViewById(R.id.preset_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
    }

    public void setLabel(String currLabel)
    {
        labelView.setVisibility(View.VISIBLE);
        labelView.setText(currLabel);
    }

    public void ForStyle() {
        imageDisplay.setBackgroundDrawable(new Drawable() {
            GradientMaker.GradientFill bgGrad=new GradientMaker.GradientFill(GradientMaker.GradientFill.TYPE_HORIZONTAL, commonFuncs.fromHex("#FFF7AF50"), commonFuncs.fromHex("#FF3B8FFC"));
            Paint pnt=new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                // Both ends sit at mid-height, so the gradient runs left to right only; on a 200
                // by 100 view it goes from (0,50) to (200,50).
                float startY=1f/2 * currHeight,endY=1f/2 * currHeight;

                pnt.setShader(bgGrad.getShader(0,startY,currWidth,endY));
                // The rectangle uses this tile's size, not the image view's.
                canvas.drawRect(0,0,currWidth,currHeight,pnt);
            }

            // Alpha and colour filters are ignored, and getOpacity always reports the drawable as
            // opaque.
            @Override
            public void setAlpha(int i) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        });

        findViewById(R.id.preset_highlight_holder).setBackgroundDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.preset_bg_inshadow1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The ForStyle gradient reads these sizes each time it draws.
        super.onSizeChanged(w, h, oldw, oldh);

        currWidth=w;
        currHeight=h;
    }
}
