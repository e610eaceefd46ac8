/*
 * Fetches a list of current themes over HTTP and lets the user pick one for the
 * territorial-articles search form. onCreateView builds the views, starts LoadDataTask and wires
 * row clicks. The task reads the response text in the background. onPostExecute then parses it
 * into the shared themes list, attaches MyAdapter and fades the loading cell out and the list in.
 * Picking a row stores that theme in the activity's form and returns to the previous screen.
 */
package com.bravilor.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.form.RechercheArticlesTerritoriauxForm;
import com.bravilor.objects.Theme;
import com.bravilor.parser.ThemesParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ListeLoadCriteresFragment extends Fragment {

	private ListView listCriteres;
	/**
	 * Filled only in onPostExecute; the adapter wraps this same list, so row positions index
	 * straight into it.
	 */
	private ArrayList<Theme> themes;
	MainActivity activity;
	FrameLayout cellLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_reloadable_liste_criteres, container, false);

		listCriteres = (ListView) rootView.findViewById(R.id.listeCriteres);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);

		activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle("Thèmes courants");

		// A fresh list per view creation keeps addAll from stacking themes from an earlier view.
		themes = new ArrayList<Theme>();

		// On lance la tâche de chargement
		new LoadDataTask().execute();
		
		listCriteres
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Mettre à jour le formulaire de recherche
						RechercheArticlesTerritoriauxForm form = activity
								.getRechercheArticlesTerritoriauxForm();
						// Rows follow the list order, so tapping row 2 sets the third parsed
						// theme.
						form.setTheme(themes.get(position));
						activity.setRechercheArticlesTerritoriauxForm(form);

						// On repart sur le fragment précédent
						activity.onBackPressed();
					}

				});

		return rootView;
	}
	
	private class MyAdapter extends ArrayAdapter<Theme> {

		List<Theme> listThemes;
		/**
		 * Runs after the super constructor, so getContext is the activity passed in.
		 */
		LayoutInflater inflater = ((Activity) getContext())
				.getLayoutInflater();

		public MyAdapter(Context context, int resource,
				int textViewResourceId, List<Theme> objects) {
			super(context, resource, textViewResourceId, objects);
			listThemes = objects;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused: every call inflates a new cell.
			View view = null;

			if (view == null) {
				view = inflater.inflate(R.layout.cell_theme_courant,
						parent, false);
				view.setBackgroundColor(getResources().getColor(
						R.color.white));
				
				TextView text = (TextView) view.findViewById(R.id.texte);
				text.setText(listThemes.get(position).getTitre());
			
			}

			return view;
		}

	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs strictly after
		 * it.
		 */
		StringBuffer stringBuffer;
		ThemesParser parser;

		@Override
		protected void onPreExecute() {
			parser = new ThemesParser();
			// Offline, the task ends in onCancelled: its alert, then back to the search form.
			if (!activity.isNetworkAvailable())
				cancel(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// If opening or reading the stream fails, the task is cancelled and ends in onCancelled,
			// like an offline start.
			stringBuffer = new StringBuffer();

			try {
				URL recherche = new URL("http://www.jobboard.example/esp_divers/debats/get_articles_themes.asp");

				try (BufferedReader in = new BufferedReader(
						new InputStreamReader(recherche.openStream(), "UTF-8"))) {
					String temp;

					// Lecture du contenu de la réponse
					while ((temp = in.readLine()) != null) {
						// readLine drops line terminators, so one newline is put back per line:
						// lines "a" and "b" give "a\nb\n".
						stringBuffer.append(temp + "\n");
					}
				}
			} catch (MalformedURLException e) {
				// A malformed URL is only logged, so onPostExecute still runs and parses an empty
				// buffer.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// With the task cancelled, onPostExecute is skipped and onCancelled runs instead.
				cancel(false);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The parser keeps what it parsed; getThemes then returns those themes.
			parser.getElements(stringBuffer.toString());
			themes.addAll(parser.getThemes());

			MyAdapter adapter = new MyAdapter(activity,
					R.layout.cell_theme_courant, R.id.listeCriteres, themes);
			listCriteres.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// The fade runs only while the list is still GONE, so a list that is already shown is
			// not animated again.
			if (listCriteres.getVisibility() == View.GONE) {

				// Both fades last 1000 ms and run together.
				cellLoading.animate().alpha(0).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Once faded, the loading cell is removed from layout so it no
								// longer takes space.
								cellLoading.setVisibility(View.GONE);

							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

						});

				listCriteres.animate().alpha(1).setDuration(1000)
						.setListener(new Animator.AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
								// The list is made visible as its fade starts, so its alpha rises
								// while it is on screen.
								listCriteres.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}

							@Override
							public void onAnimationEnd(Animator animation) {

							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

						});
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A read that fails after the user has left leaves the screens as they are.
			if (!isAdded())
				return;

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle("Erreur");
			alert.setMessage("Une connexion Internet est nécessaire pour obtenir les thèmes courants. Merci de réessayer.");
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();

			activity.onBackPressed();
		}
	}
}
