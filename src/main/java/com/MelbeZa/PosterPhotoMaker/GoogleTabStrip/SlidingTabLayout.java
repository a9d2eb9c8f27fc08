/*
 * Fills a horizontal scroll view with one equally weighted text tab per pager page. Tab clicks
 * drive the pager, and pager changes drive the tab selection. setViewPager needs the pager to have
 * its adapter already. selectTab then marks one tab selected, so the colour state list paints it
 * highlighted, and scrolls the strip to it.
 */
package com.MelbeZa.PosterPhotoMaker.GoogleTabStrip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.MelbeZa.PosterPhotoMaker.appDefault;

/**
 * The tab strip above the font dialog's pager (font_dialog, fonts_titleStrip): one title tab per
 * page of the pager. A tapped tab selects its page, and the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the weighted tabs stretch across the whole width when their content
        // is narrower than the view.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds a tab for each page title of the pager's adapter and keeps them in step. */
    public void setViewPager(final ViewPager viewPager) {
        // Clearing first keeps a repeated call from stacking a second set of tabs.
        tabStrip.removeAllViews();
        // A selected tab takes the highlight colour; every other state falls through to the empty
        // state set and gets grey.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{appDefault.blueHighlightColor, 0xFF757575});
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setTextColor(colors);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the strip equally; with three pages, each tab gets a
            // third.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the starting page, since onPageSelected fires only on later changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // Scrolls so that the selected tab's left edge sits at the start of the view; position
        // must be a valid tab index.
        smoothScrollTo(tabStrip.getChildAt(position).getLeft(), 0);
    }
}
