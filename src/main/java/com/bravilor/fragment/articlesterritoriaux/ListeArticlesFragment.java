/*
 * Shows the results of an article search as a list that fetches further pages as the user scrolls.
 * onCreateView builds the list and calls load, which turns the form from the arguments into a page
 * URL and runs GetXMLTask. Its onPostExecute appends the parsed articles, takes the page count
 * from the first response and rebuilds MyAdapter. The flags isLoading and
 * currentlyHavingConnexionProblem are shared by the scroll listener, load and MyAdapter, and
 * decide whether the list ends with a spinner row, a network error row or neither.
 */
package com.bravilor.fragment.articlesterritoriaux;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.IReloadableList;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.form.RechercheArticlesTerritoriauxForm;
import com.bravilor.objects.ArticleCellData;
import com.bravilor.objects.ArticleSimple;
import com.bravilor.parser.ArticlesTerritoriauxParser;
import com.bravilor.utils.StringUtilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ListeArticlesFragment extends Fragment implements IReloadableList {
	RechercheArticlesTerritoriauxForm form;
	List<ArticleSimple> articles;
	MainActivity activity;
	ListView listArticles;
	MyAdapter adapter;

	FrameLayout cellLoading;

	StringBuffer stringBuffer;
	StringBuffer urlBuffer;
	/**
	 * currentPage is the next page to fetch, starting at 1 and raised after each successful
	 * response.
	 */
	private int currentPage;
	/**
	 * pageCount stays at 1 until the first response replaces it with the parser's count. A value
	 * of -1 makes load stop.
	 */
	private int pageCount;

	/**
	 * Makes the page count be read only from the first response, so later pages cannot change it.
	 */
	private boolean hasLoadedPageCount;

	/**
	 * While true, the scroll listener starts no new load and getCount adds a spinner row below the
	 * articles.
	 */
	private boolean isLoading;
	private boolean currentlyHavingConnexionProblem;
	String urlToLoad;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_liste_articles, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Résultats de recherche");
		activity = ((MainActivity) getActivity());
		form = (RechercheArticlesTerritoriauxForm) getArguments()
				.getSerializable("form");
		listArticles = (ListView) rootView.findViewById(R.id.listeArticles);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		listArticles
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Loads the next page when three or fewer rows remain below the visible
						// ones. For example, with 20 rows in all, 8 visible and the first visible
						// at 10, 2 rows remain, so load runs. The null check stops a load before
						// onCreateView has created the list.
						if (!isLoading
								&& totalItemCount - visibleItemCount
										- firstVisibleItem <= 3 && articles != null) {
							load();
						}
					}
				});
		listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first test skips the lone "no article" row of an empty list. The second
				// skips the footer row, whose position equals the article count.
				if (articles.size() > 0 && position != articles.size()) {
					if (activity.isNetworkAvailable()) {
						ArticleTerritorialFragment subFrag = new ArticleTerritorialFragment();
						Bundle bundle = new Bundle();
						bundle.putString("id",
								articles.get(position).getIdArticle());
						subFrag.setArguments(bundle);
						activity.pushFragments("Article", subFrag, true);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								activity);

						alert.setTitle("Erreur");
						alert.setMessage("Une connexion Internet est nécessaire pour consulter cet article.");
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.show();
					}
				}
			}
		});
		// The list is null only the first time. When the view is rebuilt, for example on returning
		// from an article, the articles already fetched are shown at once without fetching again.
		if (articles == null) {
			articles = new ArrayList<ArticleSimple>();
			isLoading = true;
			currentlyHavingConnexionProblem = false;
			currentPage = 1;
			pageCount = 1;
			hasLoadedPageCount = false;
			createGUI();
			load();
		} else {
			listArticles.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			List<ArticleCellData> cellData = new ArrayList<ArticleCellData>();
			for (ArticleSimple article : articles)
				cellData.add(new ArticleCellData(article.getDateArticle(),
						article.getTypeArticle(), article.getAuteur(), article
								.getTitre(), article.getThemeName(), article
								.getUrlImgToLoad()));
			adapter = new MyAdapter(activity, R.layout.liste_offres_cell,
					R.id.listeOffres, cellData);
			listArticles.setAdapter(adapter);
		}
		return rootView;
	}

	/**
	 * Picks one query parameter by priority: the "pc" argument first, then a theme other than
	 * "Tous les thèmes", then non-empty keywords, and "qu=0" when none of these apply.
	 */
	private String findUrl() {
		StringBuffer url = new StringBuffer(
				"http://www.jobs-portal.example/esp_divers/debats/get_articles.asp");
		if (getArguments().getString("pc") != null) {
			url.append("?debreading=1");
		} else if (!form.getTheme().getTitre().equals("Tous les thèmes")) {
			url.append("?theId=" + form.getTheme().getIdTheme());
		} else if (!form.getMotsCles().equals("")) {
			url.append("?qu=" + StringUtilities.setWordsInURL(form.getMotsCles()));
		} else {
			url.append("?qu=0");
		}
		return url.toString();
	}

	public void createGUI() {
		List<ArticleCellData> cellData = new ArrayList<ArticleCellData>();
		for (ArticleSimple article : articles)
			cellData.add(new ArticleCellData(article.getDateArticle(), article
					.getTypeArticle(), article.getAuteur(), article.getTitre(),
					article.getThemeName(), article.getUrlImgToLoad()));
		adapter = new MyAdapter(activity, R.layout.cell_blog,
				R.id.listeArticles, cellData);
		listArticles.setAdapter(adapter);
	}

	@Override
	public void load() {
		urlToLoad = findUrl();
		// Once currentPage passes pageCount, no request is made and the flags stay as they are.
		if (pageCount != -1 && currentPage <= pageCount) {
			isLoading = true;
			urlBuffer = new StringBuffer();
			// A URL without "page=" gets the page number appended, after "&" if it already has a
			// query. For example "...?qu=0" becomes "...?qu=0&page=2". Otherwise everything after
			// the last "page=" is cut and replaced by the current page.
			if (!urlToLoad.contains("page=")) {
				urlBuffer.append(urlToLoad);
				if (urlToLoad.contains("?"))
					urlBuffer.append("&page=" + currentPage);
				else
					urlBuffer.append("?page=" + currentPage);
			} else {
				urlBuffer.append(urlToLoad.substring(0,
						urlToLoad.lastIndexOf("page=") + 5));
				urlBuffer.append(currentPage);
			}
		} else
			return; // plus aucune page à charger
		// With no network nothing is requested; the error row appears instead, and a later scroll
		// near the end calls load again.
		if (activity.isNetworkAvailable()) {
			new GetXMLTask().execute(urlBuffer.toString());
		} else
			cancelledLoading();
	}

	/**
	 * These flags make getCount add a footer row and getView draw it as the network error cell. A
	 * first page that failed shows it in place of the loading cell.
	 */
	private void cancelledLoading() {
		currentlyHavingConnexionProblem = true;
		isLoading = false;
		adapter.notifyDataSetChanged();
		listArticles.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
	}

	public class MyAdapter extends ArrayAdapter<ArticleCellData> {
		List<ArticleCellData> listeArticles;

		public MyAdapter(final Context context, final int resource,
				final int textViewResourceId, final List<ArticleCellData> objects) {
			super(context, resource, textViewResourceId, objects);
			listeArticles = objects;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			View view;
			// Position listeArticles.size() is the extra row that getCount adds. It shows a
			// spinner while loading and the error cell after a failure. The spinner is checked
			// first, so it wins if both flags are set.
			if (isLoading && position == listeArticles.size()) {
				view = inflater.inflate(R.layout.cell_spinner, parent, false);
			} else if (currentlyHavingConnexionProblem
					&& position == listeArticles.size()) {
				view = inflater.inflate(R.layout.cell_network_error, parent,
						false);
			} else if (listeArticles.size() > 0) {
				view = inflater.inflate(R.layout.liste_offres_cell, parent,
						false);
				// Only the text before the first space of the date is shown. Type "A" is labelled
				// as expert opinion, and any other type as a press release.
				final String[] parts = listeArticles.get(position).getDate()
						.split(" ");
				final String dateEtType = !listeArticles.get(position).getType()
						.equals("A") ? parts[0]
						+ " | Communiqué de presse" : parts[0]
						+ " | Avis d\'expert";
				((TextView) view.findViewById(R.id.libelle_titre))
						.setText(listeArticles.get(position).getTitre());
				((TextView) view.findViewById(R.id.libelle_ville))
						.setText(dateEtType);
				((TextView) view.findViewById(R.id.libelle_date_type))
						.setText(listeArticles.get(position).getTheme());

				// Picasso rejects an empty path, so a missing image URL is replaced by a non-empty
				// name. When that fails to load, the placeholder drawable stays in view.
				StringBuffer urlImg = new StringBuffer("");
				if (listeArticles.get(position).getUrl() == null
						|| listeArticles.get(position).getUrl().length() == 0) {
					urlImg.append("nicetry.nothing");
				} else {
					urlImg.append(listeArticles.get(position).getUrl());
				}
				Picasso.with(activity).load(urlImg.toString())
						.placeholder(R.drawable.littlelogohd).resize(95, 95)
						.transform(new CropSquareTransformation())
						.into((ImageView) view.findViewById(R.id.imageView));
			} else {
				view = inflater.inflate(R.layout.cell_no_corresponding_article,
						parent, false);
			}
			return view;
		}

		@Override
		public int getCount() {
			// Adds one row for the spinner while pages remain to load, or for the error cell.
			// Otherwise the count is the number of articles, or 1 when there are none, so that the
			// "no article" cell can be shown.
			return isLoading
					&& (currentPage <= pageCount || (currentPage == pageCount && !hasLoadedPageCount))
					|| currentlyHavingConnexionProblem ? listeArticles.size() + 1
					: listeArticles.size() == 0 ? 1 : listeArticles.size();
		}
	}

	// utilisé pour rogner les images afin qu'elles soient carrées
	public class CropSquareTransformation implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// Crops the centred square of the image. For example, a 200×100 bitmap gives size 100,
			// x 50 and y 0.
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap result = Bitmap
					.createBitmap(source, x, y, size, size);
			// createBitmap can return the source itself when the crop covers the whole image, so
			// the source is recycled only when a new bitmap was made.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key in its cache key for transformed images, so it must change if
			// the transformation changes.
			return "square()";
		}
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void> {
		ArticlesTerritoriauxParser parser;

		@Override
		protected void onPreExecute() {
			parser = new ArticlesTerritoriauxParser();
		}

		@Override
		protected Void doInBackground(final String... urls) {
			URL recherche;
			// The whole response is gathered in the fragment's field, which onPostExecute then
			// passes to the parser. Each line is read as UTF-8 and ends with a newline.
			stringBuffer = new StringBuffer();
			try {
				recherche = new URL(urls[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						recherche.openStream(), "UTF-8"))) {
					String temp;
					while ((temp = in.readLine()) != null) {
						stringBuffer.append(temp + '\n');
					}
				}
			} catch (MalformedURLException e) {
				// A malformed URL does not cancel the task, so onPostExecute still runs and parses
				// whatever text was gathered, possibly none.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Ends in onCancelled: the network error row instead of an empty page.
				cancel(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			currentlyHavingConnexionProblem = false;
			parser.getElements(stringBuffer.toString());
			articles.addAll(parser.getArticles());
			// Only the first successful response sets the real page count, since the flag is set
			// right away.
			if (pageCount == 1 && !hasLoadedPageCount) {
				pageCount = parser.getPageCount();
				hasLoadedPageCount = true;
			}
			++currentPage;
			Log.d("test", currentPage + " " + pageCount + " "
					+ hasLoadedPageCount);
			// Clears isLoading while pages remain, or when the count is 1. For example, with
			// pageCount 3, after page 3 currentPage is 4, so isLoading stays true. The scroll
			// listener then never loads again, and getCount drops the spinner row because 4 is not
			// at most 3.
			if (currentPage <= pageCount
					|| (currentPage == pageCount && !hasLoadedPageCount)
					|| pageCount == 1)
				isLoading = false;
			List<ArticleCellData> cellData = new ArrayList<ArticleCellData>();
			for (ArticleSimple article : articles)
				cellData.add(new ArticleCellData(article.getDateArticle(),
						article.getTypeArticle(), article.getAuteur(), article
								.getTitre(), article.getThemeName(), article
								.getUrlImgToLoad()));
			// The adapter is rebuilt from all the articles fetched so far, so that getCount and
			// getView see the new list and the new flags.
			adapter = new MyAdapter(activity, R.layout.cell_blog,
					R.id.listeArticles, cellData);
			listArticles.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The list is hidden only before the first results arrive, so the fade from the
			// loading cell to the list runs once.
			if (listArticles.getVisibility() == View.GONE) {
				cellLoading.animate().alpha(0).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(final Animator arg) {
							}

							@Override
							public void onAnimationRepeat(final Animator arg) {
							}

							@Override
							public void onAnimationEnd(final Animator arg) {
								cellLoading.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(final Animator arg) {
							}
						});
				listArticles.animate().alpha(1).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(final Animator arg) {
								listArticles.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(final Animator arg) {
							}

							@Override
							public void onAnimationEnd(final Animator arg) {
							}

							@Override
							public void onAnimationCancel(final Animator arg) {
							}
						});
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(final Void result) {
			// The footer shows the network error cell.
			cancelledLoading();
		}
	}
}
