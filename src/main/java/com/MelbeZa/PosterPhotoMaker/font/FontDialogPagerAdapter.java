/*
 * Supplies the three pages of the font dialog's pager, one fontFragment per section, and gives
 * every page the same textSelector so a font picked on any page reaches the same preview. Page
 * titles come from string resources, looked up by the fontFragment section constants.
 */
package com.MelbeZa.PosterPhotoMaker.font;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.controls.widgets.textSelector;

public class FontDialogPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private final textSelector refToText;
    FontDialogPagerAdapter(FragmentManager fm, Context context, textSelector refToText) {
        super(fm);
        this.context = context;
        this.refToText = refToText;
    }

    @Override
    public Fragment getItem(int i) {
        // Every position falls to default, so position 0, 1 or 2 is passed straight through as the
        // section number.
        switch (i) {
            default: return fontFragment.newInstance(i, refToText);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case fontFragment.SECTION_FONTS:
                return context.getString(R.string.title_section1);
            case fontFragment.SECTION_USER_FONTS:
                return context.getString(R.string.title_section2);
            case fontFragment.SECTION_RECENT:
                return context.getString(R.string.title_section3);
        }
        return "null";
    }

    @Override
    public int getCount() {
        // getItem passes the position as the section: bundled, user and recent fonts.
        return  3;
    }
}
