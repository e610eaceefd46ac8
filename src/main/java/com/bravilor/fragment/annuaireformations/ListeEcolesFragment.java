/*
 * Shows a paged list of schools matching a search form passed in the fragment arguments,
 * downloading one page at a time as the user scrolls. load() builds the page URL from findUrl()
 * and starts a GetXMLTask; the task downloads the body into a shared field, parses it, appends the
 * schools to the list the adapter shows and advances the page counter. The fields pageCount,
 * currentPage, isLoading and currentlyHavingConnexionProblem are shared by load(), the task, the
 * scroll listener and MyAdapter. MyAdapter uses them to add one extra cell after the schools,
 * holding either a spinner or a network error. Tapping a school opens an EcoleFragment for it.
 */
package com.bravilor.fragment.annuaireformations;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.IReloadableList;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.form.RechercheEcolesFormationsForm;
import com.bravilor.objects.Ecole;
import com.bravilor.parser.EcolesFormationsParser;
import com.bravilor.utils.AppUtilities;
import com.bravilor.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ListeEcolesFragment extends Fragment implements IReloadableList {

	/**
	 * Schools gathered from every loaded page. It is null only until the first onCreateView, and
	 * MyAdapter is built on this same list, so addAll followed by notifyDataSetChanged is enough
	 * to show new rows.
	 */
	List<Ecole> ecoles;
	ListView listEcoles;
	/**
	 * stringBuffer holds the body of the latest download; doInBackground writes it and
	 * onPostExecute reads it. urlBuffer holds the URL of the page being requested.
	 */
	StringBuffer stringBuffer, urlBuffer;
	MyAdapter adapter;

	// UI ELEMENTS
	FrameLayout cellLoading;
	LinearLayout layout1;

	// RELATED TO ASYNC TASK
	private int pageCount, currentPage;
	/**
	 * isLoading blocks new requests from scrolling and turns the extra cell into a spinner.
	 * currentlyHavingConnexionProblem turns that cell into an error message. hasLoadedPageCount
	 * ensures pageCount is read from the first response only.
	 */
	private boolean hasLoadedPageCount, isLoading,
			currentlyHavingConnexionProblem;

	// RELATED TO FORM
	MainActivity activity;
	RechercheEcolesFormationsForm form;

	// THE URL BUILT FROM THE FORM
	String urlToLoad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_liste_ecoles,
				container, false);

		// INITIALIZING UI ELEMENTS
		layout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Résultats de recherche");

		// INITIALIZING RELATED TO FORM
		activity = (MainActivity) getActivity();
		form = (RechercheEcolesFormationsForm) getArguments().getSerializable(
				"form");

		// Set the legend colors
		if (form.getPrivePublic()
				.equals(AppConstants.LISTE_PUBLIC_PRIVE[1])) {
			((TextView) rootView.findViewById(R.id.textView2)).setText("");
			((TextView) rootView.findViewById(R.id.textView2))
					.setBackgroundColor(getResources().getColor(
							R.color.blueSelected));
		} else {
			if (form.getPrivePublic().equals(
					AppConstants.LISTE_PUBLIC_PRIVE[2])) {
				((TextView) rootView.findViewById(R.id.textView1))
						.setText("Privé");
				((TextView) rootView.findViewById(R.id.textView2)).setText("");
				((TextView) rootView.findViewById(R.id.textView1))
						.setBackgroundColor(getResources().getColor(
								R.color.red_less_flash));
			}
		}

		listEcoles = (ListView) rootView.findViewById(R.id.listEcoles);
		listEcoles.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Loads the next page when three rows or fewer remain below the visible ones. For
				// example, with 30 items, 10 visible and the first visible at 17, 30 - 10 - 17 =
				// 3, so a load starts. After a network error isLoading is false, so scrolling
				// again retries the load.
				if (!isLoading
						&& (totalItemCount - visibleItemCount) - firstVisibleItem <= 3) {
					// The listener is attached before ecoles is created further down, so this
					// check keeps it from loading too early.
					if (ecoles != null) {
						load();
					}
				}
			}
		});
		listEcoles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position size is the spinner or error cell, and a size of zero means the only
				// cell is the "no school" message; neither of these opens a school.
				if (ecoles.size() > 0 && position != ecoles.size()) {
					EcoleFragment ecoleFragment = new EcoleFragment();
					Bundle args = new Bundle();
					args.putSerializable("ecole", ecoles.get(position));
					ecoleFragment.setArguments(args);
					((MainActivity) getActivity())
							.pushFragments("Ecole", ecoleFragment, true);
				}
			}
		});

		// When the view is rebuilt for the same fragment instance, for example when coming back
		// from a school, ecoles is already filled, so only the adapter is restored and nothing is
		// downloaded again.
		if (ecoles == null) {
			// NOT RETURNING FROM ANOTHER FRAGMENT; CREATE EVERYTHING
			ecoles = new ArrayList<Ecole>();
			// With isLoading true and pageCount 1, getCount returns 1 for the empty list, so the
			// first cell is a spinner.
			isLoading = true;
			currentlyHavingConnexionProblem = false;
			currentPage = 1;
			// This is a placeholder until the first response supplies the real page count.
			pageCount = 1;
			hasLoadedPageCount = false;
			createGUI();
			load();
		} else {
			// RETURNING FROM ANOTHER FRAGMENT
			listEcoles.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			adapter = new MyAdapter(activity, R.layout.liste_offres_cell,
					R.id.listeOffres, ecoles);
			listEcoles.setAdapter(adapter);
		}

		return rootView;
	}

	private String findUrl() {
		// The server returns at most 15 schools per page. Each filter is added only when the form
		// holds a value other than its "any" choice.
		StringBuffer url = new StringBuffer(
				"http://www.jobs-portal.example/esp_candidats/ecoles/get_ecoles.asp?nbMaxToDisplay=15");

		if (!form.getMotsCles().equals("")) {
			url.append("&keywords="
					+ StringUtilities.setWordsInURL(form.getMotsCles()));
		}
		if (!form.getTypeEtablissement().equals("Tous")) {
			try {
				url.append("&ecoEtbKind="
						+ URLEncoder.encode(form.getTypeEtablissement(),
								"UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		if (!form.getDureeFormation().equals("Peu importe")) {
			url.append("&ecoDuration="
					+ AppUtilities.getIndexOfString(
							AppConstants.LISTE_DUREES_FORMATIONS,
							form.getDureeFormation()));
		}
		if (!form.getDepartement().equals("Tous")) {
			// The department is sent as its index in LISTE_DEPARTEMENTS, padded to two digits. For
			// example, index 5 gives "&ecoDep=05" and index 13 gives "&ecoDep=13".
			String str = String.valueOf(AppUtilities.getIndexOfString(
					AppConstants.LISTE_DEPARTEMENTS, form.getDepartement()));
			if (str.length() == 1) {
				url.append("&ecoDep=0" + str);
			} else {
				url.append("&ecoDep=" + str);
			}
		}

		if (form.getPrivePublic().equals(
				AppConstants.LISTE_PUBLIC_PRIVE[1])) {
			url.append("&ecoPublic=publi");
		} else if (form.getPrivePublic().equals(
				AppConstants.LISTE_PUBLIC_PRIVE[2])) {
			url.append("&ecoPublic=priv");
		}
		return url.toString();
	}

	public void createGUI() {
		adapter = new MyAdapter(getActivity(), R.layout.liste_offres_cell,
				R.id.listEcoles, ecoles);
		listEcoles.setAdapter(adapter);
	}

	@Override
	public void load() {
		urlToLoad = findUrl();

		isLoading = true;

		// Past the last known page nothing is requested, and isLoading is cleared so the list
		// settles.
		if (pageCount != -1 && currentPage <= pageCount) {
			// BUILDING BUFFER
			urlBuffer = new StringBuffer();

			// The URL from findUrl already contains "?", so the page is normally appended as
			// "&page=N".
			if (!urlToLoad.contains("page=")) {
				urlBuffer.append(urlToLoad);

				if (urlToLoad.contains("?")) {
					urlBuffer.append("&page=" + currentPage);
				} else {
					urlBuffer.append("?page=" + currentPage);
				}
			} else {
				// This keeps the text up to and including "page=" and puts the current page number
				// after it.
				urlBuffer.append(urlToLoad.substring(0, urlToLoad
						.lastIndexOf("page=") + 5));
				urlBuffer.append(currentPage);
			}
		} else {
			isLoading = false;
			return;
		}

		// With no network, no task is started and the error cell is shown at once.
		if (((MainActivity) getActivity()).isNetworkAvailable()) {
			new GetXMLTask().execute(new String[] { urlBuffer.toString() });
		} else {
			cancelledLoading();
		}
	}

	private void cancelledLoading() {
		currentlyHavingConnexionProblem = true;
		isLoading = false;
		adapter.notifyDataSetChanged();
		// A first page that fails shows the list, with its error cell, in place of the loading cell.
		listEcoles.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
		layout1.setVisibility(View.VISIBLE);
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// A successful download clears any earlier error, so the extra cell goes back to a
			// spinner or disappears.
			currentlyHavingConnexionProblem = false;
			parser.getElements(stringBuffer.toString());
			ecoles.addAll(parser.getEcoles());
			// pageCount is still the placeholder 1 only after the first page, so this runs once.
			if (pageCount == 1 && !hasLoadedPageCount) {
				pageCount = parser.getPageCount();
				hasLoadedPageCount = true;
			}
			currentPage++;
			// isLoading is cleared only while pages remain, or when there is a single page. For
			// example, with 3 pages, after page 3 currentPage is 4, so isLoading stays true and
			// the scroll listener stops calling load(). getCount then sees 4 > 3 and drops the
			// spinner cell.
			if (currentPage <= pageCount
					|| (currentPage == pageCount && !hasLoadedPageCount)
					|| pageCount == 1) {
				isLoading = false;
			}
			adapter.notifyDataSetChanged();

			// The list is hidden only before the first page arrives. It then cross-fades in over
			// one second while the loading cell fades out and is removed.
			if (listEcoles.getVisibility() == View.GONE) {

				cellLoading.animate().alpha(0).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
								cellLoading.setVisibility(View.GONE);
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						});
				listEcoles.animate().alpha(1).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animator) {
								listEcoles.setVisibility(View.VISIBLE);
								layout1.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}

							@Override
							public void onAnimationEnd(Animator animator) {
							}

							@Override
							public void onAnimationCancel(Animator animator) {
							}
						});
			}
			super.onPostExecute(result);
		}

		EcolesFormationsParser parser;

		@Override
		protected void onPreExecute() {
			parser = new EcolesFormationsParser();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// The body goes into a fragment field that onPostExecute reads. Line breaks are added
			// back because readLine strips them. A failed read cancels the task, which then ends in
			// onCancelled.
			stringBuffer = new StringBuffer();

			try {
				URL recherche = new URL(urls[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						recherche.openStream(), "UTF-8"))) {
					String temp;
					while ((temp = in.readLine()) != null) {
						stringBuffer.append(temp + "\n");
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				cancel(false);
			}

			return null;
		}

		@Override
		protected void onCancelled(Void result) {
			cancelledLoading();
		}
	}

	private class MyAdapter extends ArrayAdapter<Ecole> {
		List<Ecole> listeEcoles;

		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<Ecole> objects) {
			super(context, resource, textViewResourceId, objects);
			listeEcoles = objects;
		}

		/**
		 * Builds the view of each cell of the list of schools.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();

			// The spinner check comes before the error check, so the spinner wins while a request
			// is in flight.
			if (isLoading && position == listeEcoles.size()) {
				// INFLATE CELL WITH A SPINNER;
				view = inflater.inflate(R.layout.cell_spinner, parent, false);
			} else {
				if (currentlyHavingConnexionProblem
						&& position == listeEcoles.size()) {
					// INFLATE CELL WITH NETWORK ERROR MESSAGE
					view = inflater.inflate(R.layout.cell_network_error,
							parent, false);
				} else {
					if (listeEcoles.size() > 0) {
						// INFLATE CELL WITH SCHOOL NAME AND CITY
						view = inflater.inflate(R.layout.cell_ecole_in_list,
								parent, false);

						// The colour stripe is shown only when both kinds of school are listed
						// (index 0). Otherwise the filter already tells them apart.
						if (!form.getPrivePublic().equals(
								AppConstants.LISTE_PUBLIC_PRIVE[0])) {
							((TextView) view
									.findViewById(R.id.textViewColorIndice))
									.setVisibility(View.GONE);
						}

						// Private schools get a red stripe; public ones keep the stripe's default
						// colour.
						if (!ecoles.get(position).isPublic()) {
							((TextView) view
									.findViewById(R.id.textViewColorIndice))
									.setBackgroundColor(getResources().getColor(
											R.color.red_less_flash));
						}

						((TextView) view.findViewById(R.id.nom)).setText(ecoles
								.get(position).getNom());
						((TextView) view.findViewById(R.id.city))
								.setText(ecoles.get(position).getCity());
						view.setBackgroundColor(getResources().getColor(
								R.color.white));
					} else {
						// NO CORRESPONDING SCHOOL
						view = inflater.inflate(
								R.layout.cell_no_corresponding_ecole, parent,
								false);
					}
				}
			}

			return view;
		}

		@Override
		public int getCount() {
			// This counts one extra cell for the spinner or the error. For example, with 15
			// schools on page 2 of 3 while loading, the count is 16. With no schools and no
			// pending load, it returns 1 so the "no school" cell can show.
			return isLoading
					&& (currentPage <= pageCount
							|| (currentPage == pageCount && !hasLoadedPageCount))
					|| currentlyHavingConnexionProblem ? listeEcoles
					.size() + 1
					: (listeEcoles.size() == 0 ? 1 : listeEcoles.size());
		}
	}
}
