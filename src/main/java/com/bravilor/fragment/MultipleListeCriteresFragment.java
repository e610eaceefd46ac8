package com.bravilor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.form.RechercheOffresForm;

import java.util.ArrayList;

/**
 * Multi-selection list of regions (position 1) or categories (position 2) for the job offer
 * search. The selected row indexes are written into the search form after every tap.
 */
public class MultipleListeCriteresFragment extends Fragment {

	ListView listCriteres;
	MainActivity activity;
	String[] contentList;
	String actionBarTitle;
	Bundle arguments;
	Button buttonOk;
	private ArrayList<Integer> tabIndexes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_liste_criteres_multiple, container, false);
		listCriteres = (ListView) rootView.findViewById(R.id.listeCriteres);

		activity = (MainActivity) getActivity();

		arguments = this.getArguments();
		
		RechercheOffresForm form = activity.getRecherchesOffresForm();
		
		// On récupère une référence aux différents index (cas où le bundle
		// contient une liste d'index)
		if (arguments.getInt("position") == 1) {
			// This is a plain if, not else if. Any position other than 1 or 2 leaves tabIndexes
			// null.
			tabIndexes = form.getRegions();
		} if (arguments.getInt("position") == 2) {
			tabIndexes = form.getCategories();
		} 
		
		buttonOk = (Button) rootView.findViewById(R.id.buttonOK);
		
		// Listener pour le bouton OK ("enregistrement")
		buttonOk.setOnClickListener(new View.OnClickListener() {
			
			// Nothing is saved here, because each tap has already written the selection into the
			// form.
			@Override
			public void onClick(View v) {
				// On ne traite pas directement dans la liste
				activity.onBackPressed();
			}
		});

		// Switcher le type d'action demandée selon le bouton sélectionné
		if (arguments.getString("liste").equalsIgnoreCase("offres")) { // Recherche
																		// d'offres

			actionBarTitle = AppConstants.RECHERCHE_OFFRES_TAB[arguments
					.getInt("position")];

			// contentList is set only when "liste" is "offres" and position is 1 or 2. The title
			// is RECHERCHE_OFFRES_TAB indexed by the same position.
			if (arguments.getInt("position") == 1) {
				contentList = AppConstants.LISTE_REGIONS; // On charge la liste
															// des régions
			} else if (arguments.getInt("position") == 2) {
				contentList = AppConstants.LISTE_CATEGORIES; // On charge la
																// liste des
																// catégories
			}

		}

		// Mettre à jour le titre de la barre d'action
		activity.getSupportActionBar().setTitle(actionBarTitle);

		MyAdapter adapter = new MyAdapter(activity,
				R.layout.critere_cell, R.id.listeCriteres, contentList);
		listCriteres.setAdapter(adapter);

		listCriteres
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Si le user a cliqué sur "Toutes...", tout désélectionner
						if (position == 0) {
							// Row 0 means "all". An empty index list stands for no filter, so 0
							// itself is never stored.
							tabIndexes.clear();
						} else {
							// Si l'index n'est pas encore présent dans la liste, l'ajouter
							if (!tabIndexes.contains(position)) {
								// Each tap on a row toggles its index in or out of the list.
								tabIndexes.add(Integer.valueOf(position));
							} 
							// Sinon, le retirer de la liste
							else {
								// Integer.valueOf makes this remove(Object), which removes the
								// value. With a plain int, remove(int) would drop the element at
								// that index; for example, position 5 in a list [2, 5] would be
								// out of range.
								tabIndexes.remove(Integer.valueOf(position));
							}
						}

						// Mettre à jour le formulaire de recherche
						RechercheOffresForm form = activity.getRecherchesOffresForm();

						// Writes the updated list back into the matching form field, using the
						// same position mapping as above.
						if (arguments.getInt("position") == 1) {
							form.setRegions(tabIndexes);
						}
						if (arguments.getInt("position") == 2) {
							form.setCategories(tabIndexes);
						}

						// Mettre à jour la vue pour changer les icônes de sélection
						MyAdapter adapter = (MyAdapter) listCriteres
								.getAdapter();
						// Rows are redrawn so the checkmark layout follows tabIndexes.
						adapter.notifyDataSetChanged();

					}

				});

		return rootView;
	}

	public class MyAdapter extends ArrayAdapter<String> {

		String[] data;

		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			data = objects;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();

			View view = null;

			if (view == null) {

				// Row 0 is checked only when no index is selected. Any other row is checked when
				// its own position is in tabIndexes.
				if (position == 0) { // La première valeur ("Toutes...") est
														// cochée quand aucun
														// index n'est
														// sélectionné
					if (tabIndexes.size() == 0) {
						view = inflater.inflate(
								R.layout.critere_cell_checkmark, parent,
								false);
					} else {
						view = inflater.inflate(R.layout.critere_cell,
								parent, false);
					}
					
				}

				// Tester si cet index est dans la liste ou pas
				else {
					if (tabIndexes.contains(position)) {  
						view = inflater.inflate(
								R.layout.critere_cell_checkmark, parent,
								false);
					} else {
						view = inflater.inflate(R.layout.critere_cell,
								parent, false);
					}
				}

				TextView text = (TextView) view.findViewById(R.id.valeur);
				text.setText(data[position]);

			}

			return view;

		}

	}

	public ArrayList<Integer> getTabIndexes() {
		return tabIndexes;
	}

	public void setTabIndexes(ArrayList<Integer> tabIndexes) {
		this.tabIndexes = tabIndexes;
	}

}
