// Stand-in for the unavailable Google Analytics library: only what the app calls. The hits sent
// by its trackers are kept in memory, in the order sent, so that a test can read them.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}
}
