package com.bravilor.fragment.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravilor.MainActivity;
import com.bravilor.R;

/**
 * Shows the page of the "url" argument, with the "title" argument in the action bar.
 */
public class WebFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_web, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("title"));

		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressingBar);
		WebView webView = (WebView) rootView.findViewById(R.id.webViewWebFragment);

		// The pages followed from this one stay in this screen; the wheel turns until the first is loaded.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getArguments().getString("url"));

		return rootView;
	}
}
