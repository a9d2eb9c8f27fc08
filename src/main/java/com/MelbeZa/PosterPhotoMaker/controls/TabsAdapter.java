package com.MelbeZa.PosterPhotoMaker.controls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of tab fragments; it hands out the very instances it was given.
 */
public class TabsAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public TabsAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
