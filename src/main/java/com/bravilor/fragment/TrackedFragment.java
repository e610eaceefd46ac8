package com.bravilor.fragment;

import android.support.v4.app.Fragment;

import com.bravilor.MainActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of the screens whose views are reported to the analytics tracker, under the screen's class
 * name.
 */
public class TrackedFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();

		// getTracker gives null when analytics could not start: the view is then not reported.
		Tracker tracker = ((MainActivity) getActivity()).getTracker();
		if (tracker != null) {
			tracker.setScreenName(getClass().getSimpleName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
