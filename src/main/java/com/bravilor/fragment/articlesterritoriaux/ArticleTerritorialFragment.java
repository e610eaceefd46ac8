/*
 * Fetches one article by id from a remote service on a background task, parses it and shows it in
 * a WebView as a generated HTML page. onCreateView inflates the layout and starts GetXMLTask with
 * the id from the fragment arguments. onPreExecute swaps the WebView for a progress bar,
 * doInBackground reads and parses the response into the shared article field, and onPostExecute
 * builds the page from it. If the read fails the task is cancelled, so onCancelled shows an alert
 * and navigates back instead.
 */
package com.bravilor.fragment.articlesterritoriaux;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.objects.ArticleComplet;
import com.bravilor.parser.ArticleCompletParser;
import com.bravilor.utils.HTMLDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class ArticleTerritorialFragment extends Fragment
{

	private WebView webView;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread;
	 * AsyncTask runs the latter only after the former returns, so no locking is used.
	 */
	private ArticleComplet article;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.fragment_web, container,
				false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Article");

		webView = (WebView) rootView.findViewById(R.id.webViewWebFragment);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressingBar);

		// The fragment must be created with an "id" string argument, appended as the debId query
		// parameter; each view creation starts a new task, so recreating the view fetches the
		// article again.
		new GetXMLTask()
				.execute("http://www.jobs-portal.example"
						+ "/esp_divers/debats/get_articles.asp?qu=0&debId="
						+ getArguments().getString("id"));

		return rootView;
	}

	/**
	 * Entity-encodes any value for the page; String.valueOf turns a null field into the text
	 * "null" instead of throwing.
	 */
	private static String escape(Object value)
	{
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void>
	{
		ArticleCompletParser parser;

		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params)
		{

			URL recherche = null;
			StringBuffer contenu = new StringBuffer("");
			String temp = null;

			try
			{
				Log.d("url", params[0]);
				recherche = new URL(params[0]);

				// Lines are rejoined with "\n", so the parser gets the whole body as one string;
				// try-with-resources closes the stream even when a read fails.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						recherche.openStream(),"UTF-8")))
				{
					while ((temp = in.readLine()) != null)
					{
						contenu.append(temp + "\n");
					}
				}

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Ends in onCancelled, with no article to show
				cancel(false);
			}

			// Runs after both catch paths; a malformed URL leaves contenu empty and, unlike an I/O
			// failure, does not cancel the task, so onPostExecute still runs.
			parser = new ArticleCompletParser();
			parser.getElements(contenu.toString());
			article = parser.getArticle();

			return null;
		}

		protected void onPostExecute(Void result)
		{
			// The task can finish after the fragment is detached; getResources and the views would
			// then fail, so the result is dropped.
			if(!isAdded())
				return;

			progressBar.setVisibility(View.GONE);
			progressBar.setActivated(false);

			String typeArticle;
			if(article.getTypeArticle() == null)
			{
				Log.d("type is null","type is null");
			}
			// Calling equals on the literal lets a null type fall through to the press-release
			// label; only "A" selects the expert label.
			if("A".equals(article.getTypeArticle()))
				typeArticle = "Avis d'expert";
			else
				typeArticle = "Communiqué de presse";
			
			// Font size depends on the screen size category
			int size = 37;
			// Each test masks out the screen size bits; normal screens match none and keep 37 px,
			// while small gets 14, large 25 and xlarge 30.
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_SMALL)
		        size = 14;
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_LARGE)
		        size = 25;
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
		            Configuration.SCREENLAYOUT_SIZE_XLARGE)
		        size = 30;
			
			// Metadata fields go through escape so characters like < show as text; the description
			// goes through HTMLDecoder instead and is inserted without escaping.
			String html = "<html><body><div style='padding:3px;'><span style='font-style:normal;font-family:arial,serif;font-size:"+size+"px;'>Sujet : <b>" + escape(article.getTitre())+"</b>"+
									"<br/>Date : <b>" + escape(article.getDateArticle())+"</b>"+
									"<br/>Auteur : <b>"+ escape(article.getAuteur())+"</b>"+
									"<br/>Thème : <b>"+ escape(article.getThemeName())+"</b></span>"+
									"<span style='font-style:normal;font-family:arial,serif;font-size:"+size+"px;'>"+
									"<hr/><span style='color:#192e5b;'><b>"+ typeArticle +"</b></span>"+
									"<br/>" + escape(article.getTitre())+"</span>" +
									"<span style='font-style:normal;font-family:arial,serif;font-size:"+size+"px;'>"+
									"<hr/>" + HTMLDecoder.decodeStringFromHTML(article.getDescription())+"</span></div></body></html>";
			
			String mime = "text/html";
			String encoding = "utf-8";
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.loadDataWithBaseURL(null, html, mime, encoding,
					null);
			// Asks for a 70 percent starting zoom, which the user can change with the built-in
			// zoom controls enabled above.
			webView.setInitialScale(70);
			
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled()
		{
			// Same detach guard as onPostExecute: without an attached activity there is no context
			// for the dialog or for back navigation.
			if(!isAdded())
				return;
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle("Erreur");
			alert.setMessage("Une connexion Internet est nécessaire pour consulter cet article.");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
			// Back to the list, where the article can be tapped again
			getActivity().onBackPressed();
		}
	}

}
