/*
 * Shows one row of a layers list for a single text or shape component of the poster and lets the
 * user reorder and control it. The constructor looks the component up by its reference in the
 * shared text container and registers this view as its listener, so the component's change
 * callbacks trigger redraws. onSizeChanged must run before drawing or touch handling, because it
 * builds every rectangle: a drag handle on the left, a content preview in the middle, and a square
 * of four buttons on the right (lock top-left, edit top-right, hide bottom-left, delete
 * bottom-right), or a single checkbox in selection mode. Touches are sorted into a TouchMode on
 * press. Dragging moves the row vertically inside the layers ScrollView and auto-scrolls at its
 * edges. A button acts only if the release lands in the same region as the press.
 */
package com.MelbeZa.PosterPhotoMaker.layers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.MelbeZa.PosterPhotoMaker.Activity.MainActivity;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.ShapeObject.ShapeComponent;
import com.MelbeZa.PosterPhotoMaker.TextObject.TextComponent;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;
import com.MelbeZa.PosterPhotoMaker.textContainer;
import com.MelbeZa.PosterPhotoMaker.undo.History;

public class LayerObject extends View
implements TextComponent.OnTextNotifyLayers,
ShapeComponent.OnShapeNotifyLayers
{
	/**
	 * Auto-scroll speed in pixels per second, built from 150 dp; durationFromDistance divides
	 * distances by it.
	 */
	static final float autoScrollVelocity = commonFuncs.dpToPxInt(150);

	Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint bmpBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The active filter tints the hide and lock icons while the component is hidden or locked;
	 * otherwise they get the plain filter.
	 */
	ColorFilter buttonsActiveColorFilter = new PorterDuffColorFilter(Color.parseColor("#e37b7b"), PorterDuff.Mode.SRC_ATOP);
	ColorFilter buttonsColorFilter = new PorterDuffColorFilter(Color.parseColor("#68768a"), PorterDuff.Mode.SRC_ATOP);

	/// click to select mode - checkmark
	Path checkMarkPath = new Path();
	RectF checkMarkBounds;
	/**
	 * State of the selection-mode checkbox; toggled by clickSelect and cleared whenever
	 * setSelectionMode is called.
	 */
	boolean checked = false;

	/**
	 * Dot radius for the drag handle, recomputed in onSizeChanged as one eighteenth of the drag
	 * area height.
	 */
	private float dragCirclesRadii = 1;

	public interface OnLayerAction
	{
		public void dragLayerFinish(LayerObject lObj);

		public void clickedEditButton(LayerObject lObj, History.ComponentType type, Rect bounds);
	}

	private enum TouchMode
	{
		none,
		drag,
		click_all,    // selects the object
		click_delete,
		click_hide,
		click_edit,
		click_lock,
		click_select // toggles the checkmark
	}

	TextView textView;
	/**
	 * Drag tracking in raw screen Y: previousY is the last finger position and dY the step since
	 * then.
	 */
	float dY;
	float previousY;

	Drawable deleteDrawable, lockDrawable, hideDrawable, editDrawable;
	RectF bounds, contentArea, dragArea, editButton, deleteButton, lockButton, hideButton;
	RectF buttonsArea;
	/**
	 * One 30 dp square shared by all four icons; setDrawableBounds re-centres it on each button in
	 * turn before copying it into that drawable.
	 */
	RectF drawableBounds = new RectF(0, 0, commonFuncs.dpToPxInt(30), commonFuncs.dpToPxInt(30));

	Paint pntBg = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pntButtonsBg = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pntDrag = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pntSeparator = new Paint(Paint.ANTI_ALIAS_FLAG);

	/// click to select mode
	RectF selectButton;
	PointF selectButtonCenter;
	float selectButtonRadius;
	Paint pntSelectBg = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pntSelectBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint pntSelectCheck = new Paint(Paint.ANTI_ALIAS_FLAG);


	/**
	 * padding insets the drag handle; paddingBg is trimmed off the bottom of bounds, which leaves
	 * a strip where the selection colour shows.
	 */
	int padding = commonFuncs.dpToPxInt(3);
	int paddingBg = commonFuncs.dpToPxInt(4);
	Drawable checkers;

	public String reference = null;
	ShapeComponent referencedShape = null;
	TextComponent referencedText = null;
	boolean selectionMode = false;  // click to select mode
	OnLayerAction OnLayerActionListener;
	/**
	 * Set by textChanged so the next draw rebuilds the TextView with the current text.
	 */
	boolean textViewNeedsRedraw = true;
	/**
	 * Region hit by the current gesture; set on press and reset to none after every release or
	 * cancel.
	 */
	TouchMode touchMode = TouchMode.none;
	/**
	 * Running auto-scroll of the ScrollView; cancelled before each new clamp and when a drag ends.
	 */
	AnimatorSet scrollAnimation;

	History.ComponentType type = null;

	/**
	 * componentType decides which of referencedShape or referencedText is filled; the other stays
	 * null. checkMode starts the row in selection mode.
	 */
	public LayerObject(Context context, String lRef, History.ComponentType componentType, boolean checkMode)
	{
		super(context);

		reference = lRef;
		type = componentType;
		selectionMode = checkMode;

		// The component is only looked up when the container exists; it is found by lRef and told
		// to notify this row of changes.
		textContainer txtContainer = MainActivity.helperClass.getTextContain();
		if (txtContainer != null) {
			if (type == History.ComponentType.shape) {
				referencedShape = txtContainer.getShapeByRef(lRef);
				referencedShape.setLayersListener(this);
			} else if (type == History.ComponentType.text) {
				referencedText = txtContainer.getTextByRef(lRef);
				referencedText.setLayersListener(this);
			}
		}

		bmpPaint.setFilterBitmap(true);
		bmpPaint.setDither(true);
		// 0xe6 is 230 of 255, so previews are drawn slightly see-through.
		bmpPaint.setAlpha(0xe6);

		bmpBorderPaint.setColor(Color.parseColor("#aa000000"));
		bmpBorderPaint.setStyle(Paint.Style.STROKE);
		bmpBorderPaint.setStrokeWidth(commonFuncs.dpToPx(1));

		checkers = ContextCompat.getDrawable(getContext(), R.drawable.checkered_bg);
		editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.layers_edit);
		deleteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.layers_delete);
		hideDrawable = ContextCompat.getDrawable(getContext(), R.drawable.layers_hide);
		lockDrawable = ContextCompat.getDrawable(getContext(), R.drawable.layers_lock);

		// Edit and delete keep one fixed tint; the hide and lock tints are chosen on every draw
		// from the component state.
		editDrawable.setColorFilter(buttonsColorFilter);
		deleteDrawable.setColorFilter(buttonsColorFilter);

		pntBg.setColor(Color.parseColor("#f4f4f4"));
		pntButtonsBg.setColor(Color.parseColor("#cfcfcf"));

		pntDrag.setColor(Color.parseColor("#918d91"));
		pntSeparator.setColor(Color.parseColor("#d1d1d1"));
		pntSeparator.setStrokeWidth(commonFuncs.dpToPx(1));

		// click to select mode
		pntSelectBorder.setStrokeWidth(commonFuncs.dpToPx(3));
		pntSelectBorder.setColor(Color.parseColor("#6d6d6d"));
		pntSelectBorder.setStyle(Paint.Style.STROKE);

		pntSelectBg.setColor(Color.parseColor("#dddddd"));
		pntSelectCheck.setColor(Color.parseColor("#2d939c"));
		pntSelectCheck.setStrokeWidth(commonFuncs.dpToPx(3));
		pntSelectCheck.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void textChanged()
	{
		// postInvalidate is used so the notification can come from any thread.
		textViewNeedsRedraw = true;
		postInvalidate();
	}

	/**
	 * Builds the preview TextView only when the text changed or none exists yet. It reads
	 * contentArea, so it must run after onSizeChanged. The view is capped at two lines with an end
	 * ellipsis.
	 */
	void initTextView()
	{
		if (textViewNeedsRedraw || textView == null) {
			textView = new TextView(getContext());
			String txt = "empty";

			if (referencedText != null) {
				txt = referencedText.returnText();
			}

			textView.setText(txt);

			if (contentArea != null) {
				textView.setMaxWidth((int) contentArea.width());
			}

			textView.setMaxLines(2);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			textView.layout(0, 0, (int) contentArea.width(), (int) contentArea.height());
			// measure(0, 0) passes UNSPECIFIED specs, so the measured height is the text's natural
			// height, which onDraw uses for vertical centring.
			textView.measure(0, 0);

			textViewNeedsRedraw = false;
		}
	}

	@Override
	public void selectionChanged(boolean selected)
	{
		// The flag is not used; onDraw reads the selection state from the component itself.
		postInvalidate();
	}

	@Override
	public void imageChanged(boolean renderMode)
	{
		// When renderMode is true the change is ignored here and no redraw is posted.
		if (!renderMode) {
			postInvalidate();
		}
	}

	/**
	 * Switching mode always clears the checkbox, so a new selection session starts empty.
	 */
	public void setSelectionMode(boolean enabled)
	{
		checked = false;
		selectionMode = enabled;
		invalidate();
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setOnLayerActionListener(OnLayerAction listener)
	{
		OnLayerActionListener = listener;
	}

	/**
	 * Divides by the system display density and truncates, so at density 2 a value of 45 px gives
	 * 22.
	 */
	public static int pxToDp(float px)
	{
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (px / displayMetrics.density);
	}

	/**
	 * Turns a scroll distance into an animation time. Below 2 px it returns 0. Otherwise the time
	 * is truncated to whole seconds and raised to at least 200 ms. Example at 300 px/s: 450 px
	 * gives 1.5, truncated to 1 s, so 1000 ms; 250 px gives 0 s, so 200 ms.
	 */
	long durationFromDistance(int distPx)
	{
		long resp;

		if (distPx < 2) {
			resp = 0;
		} else {
			long sec = (long) (distPx / autoScrollVelocity);
			long durMs = sec * 1000;
			resp = Math.max(200, durMs); // min for not being too fast
		}

		return resp;
	}

	/**
	 * Returns false when type is neither text nor shape; isObjectLocked and isObjectHidden follow
	 * the same pattern.
	 */
	boolean isObjectSelected()
	{
		boolean isFocused = false;

		if (type == History.ComponentType.text) {
			isFocused = referencedText.isSelected();
		} else if (type == History.ComponentType.shape) {
			isFocused = referencedShape.isSelected();
		}

		return isFocused;
	}

	boolean isObjectLocked()
	{
		boolean isLocked = false;

		if (type == History.ComponentType.text) {
			isLocked = referencedText.isLocked();
		} else if (type == History.ComponentType.shape) {
			isLocked = referencedShape.isLocked();
		}

		return isLocked;
	}

	boolean isObjectHidden()
	{
		boolean isHidden = false;

		if (type == History.ComponentType.text) {
			isHidden = referencedText.isHidden();
		} else if (type == History.ComponentType.shape) {
			isHidden = referencedShape.isHidden();
		}

		return isHidden;
	}

	void drawDrawable(Drawable drawable, Canvas canvas)
	{
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// bounds is null until onSizeChanged has run, and every other rectangle is null then as
		// well.
		if (bounds == null) {
			return;
		}

		boolean isFocused;

		isFocused = isObjectSelected();

		if (isFocused) {
			// The whole view is filled first and bounds is painted over it, so only the bottom
			// paddingBg strip keeps this colour as the selection mark.
			canvas.drawColor(Color.parseColor("#2196f3"));
		}

		canvas.drawRect(bounds, pntBg);

		drawDragArea(canvas);

		if (selectionMode) {
			// Checkbox corners are rounded at 20% of its width. The pressed circle is drawn only
			// while a press on the buttons area is in progress.
			float cr = selectButton.width() * 0.2f;
			if (touchMode == TouchMode.click_select) {
				canvas.drawCircle(selectButtonCenter.x, selectButtonCenter.y, selectButtonRadius, pntSelectBg);
			}
			canvas.drawRoundRect(selectButton, cr, cr, pntSelectBorder);

			if (checked) {
				canvas.drawPath(checkMarkPath, pntSelectCheck);
			}
		} else {
			// Only the button under the current press gets a background, giving pressed feedback.
			switch (touchMode) {
			case click_edit:
				canvas.drawRect(editButton, pntButtonsBg);
				break;

			case click_delete:
				canvas.drawRect(deleteButton, pntButtonsBg);
				break;

			case click_hide:
				canvas.drawRect(hideButton, pntButtonsBg);
				break;

			case click_lock:
				canvas.drawRect(lockButton, pntButtonsBg);
				break;
			}

			drawDrawable(editDrawable, canvas);
			drawDrawable(deleteDrawable, canvas);

			// Tints are set right before drawing, so the icons always reflect the component's
			// current hidden and locked state.
			if (isObjectHidden()) {
				hideDrawable.setColorFilter(buttonsActiveColorFilter);
			} else {
				hideDrawable.setColorFilter(buttonsColorFilter);
			}
			if (isObjectLocked()) {
				lockDrawable.setColorFilter(buttonsActiveColorFilter);
			} else {
				lockDrawable.setColorFilter(buttonsColorFilter);
			}

			drawDrawable(hideDrawable, canvas);
			drawDrawable(lockDrawable, canvas);
		}

		drawSeparator(canvas);

		// Shapes preview their current bitmap if one exists. Text previews the TextView,
		// translated to the content area's left edge and shifted up by half its height so it is
		// vertically centred.
		if (type == History.ComponentType.shape) {
			if (referencedShape.getCurrBitmap() != null) {
				drawShapeBmp(canvas, referencedShape.getCurrBitmap(), contentArea);
			}
		} else if (type == History.ComponentType.text) {
			initTextView();

			float txtMargin = textView.getMeasuredHeight() * 0.5f;

			canvas.save();
			canvas.translate(contentArea.left, contentArea.centerY() - txtMargin);

			textView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Scales a contW x contH rectangle to fit inside layerContent, keeping its aspect ratio.
	 *
	 * @param centeredX Whether the result is centered horizontally, otherwise aligned left
	 * @param centeredY Whether the result is centered vertically, otherwise aligned top
	 * @return the fitted rectangle
	 */
	RectF fitRect(int contW, int contH, RectF layerContent, boolean centeredX, boolean centeredY)
	{
		// The smaller ratio keeps the whole rectangle inside. Example: a 400×100 bitmap in a
		// 200×100 area gives scale min(0.5, 1) = 0.5, so the result is 200×50.
		float scale = Math.min(layerContent.width() / contW, layerContent.height() / contH);

		RectF res = new RectF(0, 0, contW * scale, contH * scale);

		float dX;
		if (centeredX) {
			dX = layerContent.centerX() - res.centerX();
		} else {
			dX = layerContent.left - res.left;
		}

		float dY;
		if (centeredY) {
			dY = layerContent.centerY() - res.centerY();
		} else {
			dY = layerContent.top - res.top;
		}

		res.offset(dX, dY);

		return res;
	}

	void drawShapeBmp(Canvas canvas, Bitmap bmp, RectF layerContent)
	{
		// Fits the bitmap left-aligned and vertically centred. For bitmaps with alpha, a checkered
		// backdrop is drawn underneath first, then a 1 dp frame on top.
		RectF bmpBounds = fitRect(bmp.getWidth(), bmp.getHeight(), layerContent, false, true);

		if (bmp.hasAlpha()) {
			// Bounds are rounded inward (ceil at the start, floor at the end) so the checkers
			// never spill past the fitted bitmap.
			checkers.setBounds(
				(int) Math.ceil(bmpBounds.left),
				(int) Math.ceil(bmpBounds.top),
				(int) Math.floor(bmpBounds.right),
				(int) Math.floor(bmpBounds.bottom)
			);
			checkers.draw(canvas);
		}
		canvas.drawBitmap(bmp, null, bmpBounds, bmpPaint);
		canvas.drawRect(bmpBounds, bmpBorderPaint);
	}

	private void drawDragArea(Canvas canvas)
	{
		// Rows sit at top+r, top+3r, …, and dots are drawn only on every second row, at 25% and
		// 75% of the width. With r = height/18 there are 9 rows (r to 17r), so 4 rows of two dots.
		float y = dragArea.top + dragCirclesRadii;
		boolean doubleCol = false;
		while (y < dragArea.bottom) {
			float l = dragArea.left + dragArea.width() * 0.25f;
			if (doubleCol) {
				canvas.drawCircle(l, y, dragCirclesRadii / 1.5f, pntDrag);
			}

			float r = dragArea.left + dragArea.width() * 0.75f;
			if (doubleCol) {
				canvas.drawCircle(r, y, dragCirclesRadii / 1.5f, pntDrag);
			}

			y += dragCirclesRadii * 2;
			doubleCol = !doubleCol;
		}
	}

	/**
	 * In selection mode only the line at the left of the buttons area is drawn. Otherwise a
	 * vertical and a horizontal line through its centre split it into the four button quadrants.
	 */
	private void drawSeparator(Canvas canvas)
	{
		// left
		canvas.drawLine(buttonsArea.left,
			bounds.top + bounds.height() * 0,
			buttonsArea.left,
			bounds.top + bounds.height() * 1,
			pntSeparator);

		if (!selectionMode) {
			// middle of the buttons area, vertical
			canvas.drawLine(buttonsArea.centerX(),
				bounds.top + bounds.height() * 0,
				buttonsArea.centerX(),
				bounds.top + bounds.height() * 1,
				pntSeparator);

			// horizontal through the buttons area center
			canvas.drawLine(buttonsArea.left,
				buttonsArea.centerY(),
				bounds.right,
				buttonsArea.centerY(),
				pntSeparator);
		}
	}

	/**
	 * Creates each rectangle once, so later size changes reuse the same objects instead of
	 * allocating new ones.
	 */
	void initializeRect()
	{
		if (bounds == null) {
			bounds = new RectF();
		}

		if (dragArea == null) {
			dragArea = new RectF();
		}

		if (contentArea == null) {
			contentArea = new RectF();
		}

		if (buttonsArea == null) {
			buttonsArea = new RectF();
		}

		if (editButton == null) {
			editButton = new RectF();
		}

		if (deleteButton == null) {
			deleteButton = new RectF();
		}

		if (hideButton == null) {
			hideButton = new RectF();
		}

		if (lockButton == null) {
			lockButton = new RectF();
		}

		if (selectButton == null) {
			selectButton = new RectF();
		}

		if (checkMarkBounds == null) {
			checkMarkBounds = new RectF();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		initializeRect();

		bounds.set(0, 0, w, h);
		bounds.bottom -= paddingBg;

		buttonsArea.set(bounds);
		// The buttons area is a square whose side equals the row height, placed at the right edge.
		// Example: w = 500 with height 100 gives 400..500.
		buttonsArea.left = bounds.left + (bounds.width() - bounds.height());

		contentArea.set(bounds);
		contentArea.right = buttonsArea.left;
		// The content starts at 12% of the width and ends at the buttons area. The drag handle
		// takes the remaining left strip, 0..60 in the example.
		contentArea.left = bounds.left + bounds.width() * 0.12f;

		dragArea.set(bounds);
		// The drag area is taken from contentArea.left before contentArea is inset below, so that
		// inset does not widen the handle.
		dragArea.right = contentArea.left;

		editButton.set(buttonsArea);
		deleteButton.set(buttonsArea);
		lockButton.set(buttonsArea);
		hideButton.set(buttonsArea);

		// Lock is halved to the top-left quadrant and delete to the bottom-right; edit and hide
		// are then cut from the corners those two leave.
		lockButton.right = lockButton.left + lockButton.width() * 0.5f;
		lockButton.bottom = lockButton.top + lockButton.height() * 0.5f;

		deleteButton.left = deleteButton.right - deleteButton.width() * 0.5f;
		deleteButton.top = deleteButton.bottom - deleteButton.height() * 0.5f;

		// click to select mode
		float percMargin = 0.35f;
		// The checkbox is the middle 30% of the buttons area, with 35% margins. For a 100 px area
		// it is 30 px wide, and the press circle radius is 33 px.
		selectButton.set(buttonsArea.left + buttonsArea.width() * percMargin, buttonsArea.top + buttonsArea.height() * percMargin,
			buttonsArea.left + buttonsArea.width() * (1 - percMargin), buttonsArea.top + buttonsArea.height() * (1 - percMargin));
		selectButtonCenter = new PointF(selectButton.centerX(), selectButton.centerY());
		selectButtonRadius = selectButton.width() * 1.1f;

		editButton.left = lockButton.right;
		editButton.bottom = deleteButton.top;

		hideButton.right = deleteButton.left;
		hideButton.top = lockButton.bottom;

		// Each icon is centred on its button; positions depend on the final button rectangles set
		// just above.
		setDrawableBounds(editDrawable, editButton);
		setDrawableBounds(hideDrawable, hideButton);
		setDrawableBounds(lockDrawable, lockButton);
		setDrawableBounds(deleteDrawable, deleteButton);

		dragArea.inset(padding, padding);

		dragCirclesRadii = dragArea.height() / 18f;

		// click to select mode
		checkMarkBounds.set(selectButton);
		checkMarkBounds.inset(commonFuncs.dpToPx(2), commonFuncs.dpToPx(2));

		// Rebuilt on every size change as a two-segment tick inside the checkbox, inset by 2 dp.
		checkMarkPath.reset();
		checkMarkPath.moveTo(checkMarkBounds.left + checkMarkBounds.width() * 0.136f, checkMarkBounds.top + checkMarkBounds.height() * 0.421f);
		checkMarkPath.lineTo(checkMarkBounds.left + checkMarkBounds.width() * 0.415f, checkMarkBounds.top + checkMarkBounds.height() * 0.694f);
		checkMarkPath.lineTo(checkMarkBounds.left + checkMarkBounds.width() * 0.847f, checkMarkBounds.top + checkMarkBounds.height() * 0.263f);

		contentArea.inset(commonFuncs.dpToPx(5), commonFuncs.dpToPx(5));
	}

	void setDrawableBounds(Drawable drawable, RectF r)
	{
		if (drawable != null && r != null) {
			// The offset is relative to wherever the shared square was left by the previous call,
			// so each call centres it correctly regardless of order. The int casts truncate
			// fractional edges.
			float dX = r.centerX() - drawableBounds.centerX();
			float dY = r.centerY() - drawableBounds.centerY();
			drawableBounds.offset(dX, dY);
			drawable.setBounds((int) drawableBounds.left, (int) drawableBounds.top, (int) drawableBounds.right, (int) drawableBounds.bottom);
		}
	}

	boolean updateTouchMode(MotionEvent ev)
	{
		TouchMode tPrev = touchMode;

		// Checks are ordered: outside bounds first, then the drag handle, then each button. A
		// point on a shared edge goes to the earlier check.
		if (!bounds.contains(ev.getX(), ev.getY())) {
			touchMode = TouchMode.none;
		} else if (selectionMode) {
			if (dragArea != null && dragArea.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.drag;
			} else if (buttonsArea.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.click_select;
			} else {
				touchMode = TouchMode.click_all;
			}
		} else {
			if (dragArea != null && dragArea.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.drag;
			} else if (deleteButton.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.click_delete;
			} else if (hideButton.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.click_hide;
			} else if (lockButton.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.click_lock;
			} else if (editButton.contains(ev.getX(), ev.getY())) {
				touchMode = TouchMode.click_edit;
			} else {
				touchMode = TouchMode.click_all;
			}
		}

		// True means the touch mode did not change; callers rely on the true-when-unchanged
		// meaning.
		return tPrev == touchMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw screen Y is used because setY moves this view during a drag, which would shift
		// view-relative coordinates under the finger.
		float y = event.getRawY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			updateTouchMode(event);

			if (touchMode == TouchMode.drag) {
				// Dragging brings the row in front of its siblings, resets the tracking and starts
				// the shrink-and-fade animation.
				bringToFront();
				previousY = y;
				dY = 0;
				setExplosionAnimation();
			}

			// Presses other than click_all only redraw to show pressed feedback and wait for the
			// release.
			if (touchMode != TouchMode.click_all) {
				invalidate();
				break;
			}

		/* click_all continues into the release handling */
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setRecoverAnimation();

			// Ending a drag stops any auto-scroll and reports the row to the listener.
			if (touchMode == TouchMode.drag) {
				cancelAnimation();
				if (OnLayerActionListener != null) {
					OnLayerActionListener.dragLayerFinish(this);
				}
			}
			// An action runs only when the release lands in the same region as the press, so
			// sliding off a button cancels it. After the fall-through from a click_all press, this
			// check sees the same event and calls clickAll at once.
			if (updateTouchMode(event)) {
				if (touchMode == TouchMode.click_delete) {
					clickDelete();
				} else if (touchMode == TouchMode.click_hide) {
					clickHide();
				} else if (touchMode == TouchMode.click_lock) {
					clickLock();
				} else if (touchMode == TouchMode.click_edit) {
					clickEdit();
				} else if (touchMode == TouchMode.click_select) {
					clickSelect();
				} else if (touchMode == TouchMode.click_all) {
					clickAll();
				}
			}

			invalidate();
			// Resetting here means the later UP of a click_all press finds a changed mode and does
			// not select a second time.
			touchMode = TouchMode.none;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == TouchMode.drag) {
				// Stops the parent ScrollView from taking the gesture, then moves the row by the
				// finger's raw delta within the confined range.
				requestNoIntercept();
				dY = y - previousY;

				setConfinedY(getY() + dY);
				previousY = y;
			}
			break;
		}

		return true;
	}

	private void setRecoverAnimation()
	{
		this.animate().alpha(1f).scaleY(1f).setDuration(300).setListener(null).start();
	}

	private void setExplosionAnimation()
	{
		this.animate().alpha(0.7f).setDuration(200).scaleY(0.75f).setListener(null).start();
	}

	private void clickEdit()
	{
		clickAll();
		if (OnLayerActionListener != null) {
			Rect r = new Rect();
			int[] loc = new int[]{0, 0};
			// Selects the component, then converts the edit button's rectangle to window
			// coordinates for the listener.
			getLocationInWindow(loc);

			editButton.round(r);
			r.offset(loc[0], loc[1]);

			OnLayerActionListener.clickedEditButton(this, type, r);
		}
	}

	private void clickHide()
	{
		// Flips the component's hidden flag; clickLock flips its locked flag the same way.
		if (type == History.ComponentType.text) {
			referencedText.setHidden(!referencedText.isHidden());
		} else if (type == History.ComponentType.shape) {
			referencedShape.setHidden(!referencedShape.isHidden());
		}

		invalidate();
	}

	private void clickLock()
	{
		if (type == History.ComponentType.text) {
			referencedText.setLocked(!referencedText.isLocked());
		} else if (type == History.ComponentType.shape) {
			referencedShape.setLocked(!referencedShape.isLocked());
		}

		invalidate();
	}

	private void clickDelete()
	{
		// Fades the row out over 250 ms. The component is removed only in onAnimationEnd, by type
		// and reference; a cancelled fade removes nothing.
		this.animate().alpha(0).setDuration(250).setListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				textContainer txtContainer = MainActivity.helperClass.getTextContain();
				if (txtContainer != null) {
					txtContainer.removeObjectByReference(type, reference);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		}).start();
	}

	private void clickAll()
	{
		if (type == History.ComponentType.text) {
			referencedText.selectMe();
		} else if (type == History.ComponentType.shape) {
			referencedShape.selectMe();
		}
	}

	private void clickSelect()
	{
		// Only flips the local checkbox; the component itself is not changed.
		checked = !checked;
		invalidate();
	}

	void cancelAnimation()
	{
		if (scrollAnimation != null) {
			scrollAnimation.cancel();
		}
	}

	void setConfinedY(float y)
	{
		// Clamps a requested Y to the visible part of the ScrollView, given as scroll offsets plus
		// margins and LayersHolder.height. At an edge it pins the row and scrolls toward that end.
		// Each call cancels the previous scroll, so the scroll restarts on every move event with a
		// duration for the distance still left.
		cancelAnimation();

		ScrollView scrollView = MainActivity.helperClass.getLayerHolderScroll();

		int topBound = scrollView.getScrollY() + LayersHolder.verticalMargin;
		int bottomBound = scrollView.getScrollY() + scrollView.getHeight() - LayersHolder.height - LayersHolder.verticalMargin;

		int targY = 0;
		// Example: with scrollY 300, a Y at or above 300 plus the margin pins the row there and
		// animates scrollY from 300 to 0 with durationFromDistance(300).
		if (y <= topBound) {
			setY(topBound);

			targY = 0;

			ObjectAnimator scroll = ObjectAnimator.ofInt(scrollView, "scrollY", targY)
				.setDuration(durationFromDistance(Math.max(0, scrollView.getScrollY() - targY)));
			scroll.setInterpolator(new LinearInterpolator());

			scrollAnimation = new AnimatorSet();
			scrollAnimation.play(scroll);
			scrollAnimation.start();
		} else if (y >= bottomBound) {
			setY(bottomBound);

			// The target is the holder's height minus the viewport height, the largest scroll
			// offset, so the list scrolls to its end.
			targY = ((LayersHolder) getParent()).getHeight() - scrollView.getHeight();

			ObjectAnimator scroll = ObjectAnimator.ofInt(scrollView, "scrollY", targY)
				.setDuration(durationFromDistance(Math.max(0, targY - scrollView.getScrollY())));
			scroll.setInterpolator(new LinearInterpolator());

			scrollAnimation = new AnimatorSet();
			scrollAnimation.play(scroll);
			scrollAnimation.start();
		} else {
			setY(y);
		}
	}

	private void requestNoIntercept()
	{
		// The ScrollView is looked up each time and used only if it exists.
		if (MainActivity.helperClass.getLayerHolderScroll() != null) {
			MainActivity.helperClass.getLayerHolderScroll().requestDisallowInterceptTouchEvent(true);
		}
	}
}
