package com.bravilor.objects;

import android.support.v4.app.Fragment;

/**
 * A screen pushed by MainActivity with the title shown in the action bar.
 */
public class FragmentTitle {
	private String title;
	private Fragment fragment;

	public FragmentTitle(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
