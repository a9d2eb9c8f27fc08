package com.MelbeZa.PosterPhotoMaker.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.commonFuncs;

public class CustomTextMenu extends PopupWindow 
{
	/**
	 * horPadding, verPadding and maxWidth are in pixels and set once, when the menu is built.
	 */
	private final int horPadding = commonFuncs.dpToPxInt(13); 
	private final int verPadding = commonFuncs.dpToPxInt(3);
	private final int maxWidth = commonFuncs.dpToPxInt(300);
	/**
	 * Items are never narrower than 30 dp. The width grows in addItem and is capped at maxWidth in
	 * done().
	 */
	private int largestChildWidth = commonFuncs.dpToPxInt(30);
	LinearLayout.LayoutParams lParamsText;
	LinearLayout.LayoutParams lParamsSep;

	private ScrollView popupView;
	private LinearLayout itemsContainer;
	private Context currContext;

	public CustomTextMenu(Context context) {
		super(context);

		currContext = context;
		popupView = new ScrollView(context);
		itemsContainer = new LinearLayout(context);
		itemsContainer.setOrientation(LinearLayout.VERTICAL);
		
		lParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		// Each item gets 2 dp above and below it.
		lParamsText.bottomMargin = lParamsText.topMargin = commonFuncs.dpToPxInt(2);
		
		popupView.addView(itemsContainer);
		setContentView(popupView);

		// Default properties of the PopupWindow
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.quick_edit_bg));
		setFocusable(true);
		
		// Separators are 1 dp tall and inset 1 dp on each side. They stay MATCH_PARENT, so they
		// follow the menu's width.
		lParamsSep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, commonFuncs.dpToPxInt(1));
		lParamsSep.leftMargin = lParamsSep.rightMargin = commonFuncs.dpToPxInt(1);
	}

	/**
	 * Given a string resource ID and an action to perform when it is pressed, return the view for this item.
	 */
	private TextView createItem(final int strId, final Runnable onClick) {
		final TextView item = new TextView(currContext);
		item.setText(strId);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action runs before the menu closes.
				onClick.run();
				dismiss(); // Dismiss the menu after clicking on an item
			}
		});
		defaultTextSettings(item);

		return item;
	}

	private void defaultTextSettings(TextView textView) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.parseColor("#535353"));
		textView.setMaxLines(1);
		textView.setSingleLine(true);
		// maxWidth limits the measured width in addItem too. The single line is ellipsized at the
		// end instead of wrapping.
		textView.setMaxWidth(maxWidth);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setPadding(horPadding, verPadding, 
				horPadding, verPadding);
		textView.setBackgroundDrawable(ContextCompat.getDrawable(currContext, R.drawable.menu_item_bg));
	}

	/**
	 * Add a separator line below an item. Whenever an item is added, a separator is added too.
	 */
	private void addSeparator() {
		final View separator = new View(currContext);
		separator.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e5e5e5")));
		itemsContainer.addView(separator, lParamsSep);
	}

	/**
	 * Call this function when done adding items.
	 */
	public void done() {
		// Remove the separator below the last child
		final View separator = itemsContainer.getChildAt(itemsContainer.getChildCount() - 1);
		// An empty menu has no child, so nothing is removed. If the last child is already an item,
		// nothing is removed either, so a second call does no harm.
		if (separator != null && !(separator instanceof TextView)) {
			itemsContainer.removeView(separator);
		}
		// Grow the items to be the size of the largest child
		largestChildWidth = Math.min(largestChildWidth, maxWidth);
		// Only TextView items are resized. Items added after this call keep the old width and
		// leave a trailing separator.
		for (int i = 0; i < itemsContainer.getChildCount(); i++) {
			final View child = itemsContainer.getChildAt(i);
			if (child instanceof TextView) {
				child.getLayoutParams().width = largestChildWidth;
				child.requestLayout();
			}
		}
	}

	public void addItem(final int strId, final Runnable onClick) {
		final TextView item = createItem(strId, onClick);

		// Measure each item to find the largest
		item.measure(0, 0);
		final int childWidth = item.getMeasuredWidth();
		if (childWidth > largestChildWidth) {
			largestChildWidth = childWidth;
		}

		itemsContainer.addView(item, lParamsText);
		// Every item is followed by a separator, and done() removes the last one.
		addSeparator();
	}
}
