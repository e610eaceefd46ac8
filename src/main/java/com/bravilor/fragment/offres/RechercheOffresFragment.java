package com.bravilor.fragment.offres;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.filter.RechercheOffresFilter;
import com.bravilor.form.RechercheOffresForm;
import com.bravilor.fragment.DatePickerFragment;
import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.fragment.MultipleListeCriteresFragment;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.objects.OffreCellData;
import com.bravilor.utils.AppUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Classe permettant d'afficher le panneau Recherche » Offre. L'utilisateur peut
 * sélectionner les critères de recherche. En cliquant sur "RECHERCHER", les
 * offres correspondant à la recherche sont affichées.
 */
public class RechercheOffresFragment extends TrackedFragment implements
        LocationListener {

	private RechercheOffresForm form;
	private RechercheOffresFilter filter;
	private ListView listView;
	MainActivity activity;
	Double latitude;
	Double longitude;
	LocationManager lm;
	Button clearButton;

	/**
	 * Méthode redéfinie appelée lorsque la localisation est changée.
	 * 
	 * NB: permet d'afficher la région en fonction de la localisation
	 * courante.
	 */
	@Override
	public void onLocationChanged(Location location) {

		latitude = location.getLatitude();
		longitude = location.getLongitude();

		Geocoder geocoder = new Geocoder(activity.getApplicationContext(),
				Locale.getDefault());

		List<Address> addresses;
		try {
			// At most one address is requested. On IOException the form is left unchanged, but the
			// updates below are still removed.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);

			if (addresses.size() > 0 && addresses.get(0).getPostalCode() != null
					&& addresses.get(0).getPostalCode().length() >= 2) {

				// The first two characters of the postal code are taken as the département and
				// mapped to a region code. For example, "75001" gives "75". An address without
				// such a postal code leaves the form unchanged.
				int region = AppUtilities.getRegionCodeFromDep(addresses
						.get(0).getPostalCode().substring(0, 2));

				// The located region replaces any regions already selected, so the criterion holds
				// exactly one entry.
				form.getRegions().clear();
				form.getRegions().add(region);

				// Redraws the criteria cells so the Régions cell shows the new selection.
				MyAdapter adapter = (MyAdapter) listView.getAdapter();
				adapter.notifyDataSetChanged();

			}
		} catch (IOException e) {
		}

		// Unregisters this listener from every provider after the first fix, so one tap on the
		// locate icon gives one region update. The coordinates then go back to null, the state
		// onCreateView starts from.
		if (latitude != null || longitude != null) {
			lm.removeUpdates(RechercheOffresFragment.this);
			latitude = null;
			longitude = null;
		}

	}

	/**
	 * Méthode redéfinie appelée lorsque le statut du gestionnaire est modifié.
	 * 
	 * @param provider
	 *            l'identifiant du fournisseur, tel que : "network" ou "gps".
	 * @param status
	 *            le nouveau statut du fournisseur.
	 * @param extras
	 *            un bundle optionnel qui contient les paramètres.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Méthode redéfinie appelée lorsque le gestionnaire est activé.
	 * 
	 * @param provider
	 *            l'identifiant du fournisseur,tel que : "network" ou "gps".
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * Méthode redéfinie appelée lorsque le gestionnaire est désactivé.
	 * 
	 * @param provider
	 *            l'identifiant du fournisseur,tel que : "network" ou "gps".
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Quitter l'écran avant une localisation arrête les mises à jour demandées.
	 */
	@Override
	public void onDestroyView() {
		lm.removeUpdates(this);
		super.onDestroyView();
	}

	/**
	 * Méthode appelée automatiquement lorsque le fragment est créé. Ce qu'il
	 * s'y passe : . ListView avec les critères de recherche. Cliquer dessus
	 * permet de les modifier. . EditText pour saisir des mots-clés. . Bouton
	 * "RECHERCHER". Cliquer dessus lance la recherche.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_offres, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView1);

		this.filter = new RechercheOffresFilter();

		// The host activity must be a MainActivity, or this cast throws.
		this.activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle("Recherche emploi");

		List<OffreCellData> data = new ArrayList<OffreCellData>();

		lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);

		// Null coordinates mean no location fix has been handled yet.
		latitude = null;
		longitude = null;

		this.form = activity.getRecherchesOffresForm();

		// Initialisation de la barre de recherche
		this.filter.motsCles = (EditText) rootView.findViewById(R.id.editText1);
		filter.motsCles.setText(form.getMotsCles());

		this.filter.boutonRecherche = (Button) rootView
				.findViewById(R.id.buttonRecherche);
		this.filter.boutonRemiseZero = (Button) rootView
				.findViewById(R.id.buttonRemiseZero);
		this.clearButton = (Button) rootView.findViewById(R.id.clearButton);
		// Montre ou non le bouton "clear", selon si le champ est vide ou non
		if (form.getMotsCles().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}

		// Action au clic du clearButton
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearch();
			}

		});

		// Initialisation de l'adapteur de la liste des critères
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);

		// The cell order here is what getView and onItemClick rely on. Only the first string is
		// displayed, because getView reads the second text from the form.
		adapter.add(new OffreCellData("Filière", "Toutes filières",
				R.drawable.arrow));
		adapter.add(new OffreCellData("Régions", "Toutes régions",
				R.drawable.arrow));
		adapter.add(new OffreCellData("Catégories", "Toutes catégories",
				R.drawable.arrow));
		adapter.add(new OffreCellData("Publiées depuis", "Toujours",
				R.drawable.arrow));

		listView.setAdapter(adapter);

		// Utilisation du clavier
		filter.motsCles.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard when the keyword field loses focus.
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				}
			}
		});

		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Copies the field into the form on each change, so the clear button and the saved
				// form follow what is typed.
				form.setMotsCles(filter.motsCles.getText().toString());
				
				//Montre ou non le bouton, selon si le champ est vide ou non
				if (form.getMotsCles().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		this.filter.motsCles.addTextChangedListener(textWatcher);

		listView.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * Méthode appelée automatiquement lorsqu'une case est cliquée dans
			 * la liste des critères. Cela ouvre un fragment permettant de
			 * modifier le critère sélectionné.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle args = new Bundle();

				switch (position) {
				case 0: // filière
					ListeCriteresFragment fragment = new ListeCriteresFragment();
					args = new Bundle();
					args.putString("liste", "offres");
					args.putInt("position", position);
					fragment.setArguments(args);
					activity.pushFragments("Filière", fragment, true);
					break;
				case 1: // Régions
					MultipleListeCriteresFragment fragmentMultiple = new MultipleListeCriteresFragment();
					args = new Bundle();
					args.putString("liste", "offres");
					args.putInt("position", position);
					fragmentMultiple.setArguments(args);
					// Passes the current regions so the picker opens with them already selected.
					fragmentMultiple.setTabIndexes(form.getRegions());
					activity.pushFragments("Régions", fragmentMultiple,
							true);
					break;
				case 2: // Catégories
					MultipleListeCriteresFragment fragmentMultiple2 = new MultipleListeCriteresFragment();
					args = new Bundle();
					args.putString("liste", "offres");
					args.putInt("position", position);
					fragmentMultiple2.setArguments(args);
					// Passes the current categories so the picker opens with them already
					// selected.
					fragmentMultiple2.setTabIndexes(form.getCategories());
					activity.pushFragments("Catégories",
							fragmentMultiple2, true);
					break;
				case 3: // Date
					// Unlike the other cases, the date picker receives no arguments.
					DatePickerFragment datePickerFragment = new DatePickerFragment();
					activity.pushFragments(
							"Offres publiées depuis...",
							datePickerFragment, true);
				}

			}
		});

		filter.boutonRemiseZero.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
			}
		});

		// Action déclenchée au clic du boutonRecherche
		filter.boutonRecherche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Re-reads the field so the saved form holds the text as it was at the moment of
				// the click.
				form.setMotsCles(filter.motsCles.getText().toString());

				// Sauvegarde le formulaire rempli par l'utilisateur
				activity.setRecherchesOffresForm(form);

				// Si l'appareil est connecté, lance la recherche
				if (activity.isNetworkAvailable()) {
					ListeOffresFragment fragment = new ListeOffresFragment();
					Bundle args = new Bundle();
					args.putSerializable("form", form);
					fragment.setArguments(args);
					activity.pushFragments("Résultats de recherche", fragment,
							true);

					// The count increases only when a search is actually launched.
					activity.updateSearchCount();
					// Sinon, informe l'utilisateur que l'appareil n'est pas
					// connecté
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.show();
				}
			}
		});

		return rootView;
	}

	public void clearSearch() {
		form.setMotsCles("");
		// Setting the text fires the TextWatcher, which writes "" to the form again and hides the
		// clear button.
		filter.motsCles.setText(form.getMotsCles());
		activity.setRecherchesOffresForm(form);
	}

	/*
	 * Réinitialise les critères de recherche
	 */
	public void reset() {
		form.reset();
		// Rebuilds the cells from the reset form values.
		MyAdapter adapter = (MyAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
		// The watcher fires here too and re-syncs the form and the clear button.
		filter.motsCles.setText(form.getMotsCles());

		activity.setRecherchesOffresForm(form);
	}

	/**
	 * Classe permettant de gérer l'affichage des cases de la liste des
	 * critères de recherche.
	 */
	public class MyAdapter extends ArrayAdapter<OffreCellData> {

		/**
		 * This is the same list handed to super, so cells added with add can be read back through
		 * data.get(position).
		 */
		List<OffreCellData> data;

		/**
		 * Constructeur de l'adapteur.
		 * 
		 * @param context
		 *            le contexte.
		 * @param resource
		 *            l'identifiant de ressource.
		 * @param objects
		 *            les données associées à chaque cellule.
		 */
		public MyAdapter(Context context, int resource,
				List<OffreCellData> objects) {
			super(context, resource, objects);
			this.data = objects;
		}

		/**
		 * Méthode permettant d'afficher les cellules, lorsque celles-ci sont
		 * créées selon leur type. Chaque cellule est recréée à chaque appel.
		 * 
		 * @param position
		 *            la position de la cellule.
		 * @param convertView
		 *            la cellule réutilisée par Android (non utilisée).
		 * @param parent
		 *            le ViewGroup permettant d'inflater la vue.
		 * 
		 * @return la View de la cellule, avec les widgets initialisés.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			View row = null;
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();

			if (row == null) {
				// The layout is chosen by position. Positions 0 to 3 must match the order of the
				// adapter.add calls in onCreateView and the cases in onItemClick.
				switch (position) {
				case 0: // Filière
					row = inflater.inflate(R.layout.cell_recherche_offre,
							parent, false);
					((TextView) row.findViewById(R.id.mytextview1))
							.setText(data.get(position).getMainText());
					((TextView) row.findViewById(R.id.mytextview2)).setText(form
							.getFiliere());
					break;
				case 1: // Régions

					row = inflater.inflate(R.layout.cell_region, parent, false);

					((TextView) row.findViewById(R.id.mytextview1))
							.setText(data.get(position).getMainText());
					// An empty list means no region restriction.
					if (form.getRegions().size() == 0) {
						((TextView) row.findViewById(R.id.mytextview2))
								.setText("Toutes régions");
					} else {
						StringBuilder buffer = new StringBuilder("");

						// Sorts the form's own list in place, so the stored order also becomes
						// ascending. For example, [5, 2] is stored as [2, 5] and displayed as
						// LISTE_REGIONS[2], LISTE_REGIONS[5].
						Collections.sort(form.getRegions());

						for (int i = 0; i < form.getRegions().size(); i++) {
							Integer regionNumber = form.getRegions().get(i);
							// Region numbers are used directly as indices into LISTE_REGIONS.
							buffer.append(AppConstants.LISTE_REGIONS[regionNumber]);
							// The separator goes only between names, never after the last one.
							if (i != form.getRegions().size() - 1) {
								buffer.append(", ");
							}
						}
						((TextView) row.findViewById(R.id.mytextview2))
								.setText(buffer.toString());
					}

					((ImageView) row.findViewById(R.id.img_cell))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Requests updates from each of the network and GPS providers
									// that appear in getAllProviders, with no minimum time or
									// distance. Whichever fix arrives first runs
									// onLocationChanged, which unregisters from both.
									if (lm.getAllProviders().contains(
											LocationManager.NETWORK_PROVIDER)
											|| lm.getAllProviders()
													.contains(
															LocationManager.GPS_PROVIDER)) {

										if (lm.getAllProviders()
												.contains(
														LocationManager.NETWORK_PROVIDER)) {
											lm.requestLocationUpdates(
													LocationManager.NETWORK_PROVIDER,
													0, 0,
													RechercheOffresFragment.this);
										}

										if (lm.getAllProviders()
												.contains(
														LocationManager.GPS_PROVIDER)) {
											lm.requestLocationUpdates(
													LocationManager.GPS_PROVIDER,
													0,
													0,
													RechercheOffresFragment.this);
										}

									} else {
										AlertDialog.Builder alert = new AlertDialog.Builder(
												activity);
										alert.setTitle("Erreur");
										alert.setMessage("La géolocalisation semble désactivée. Activez-la pour utiliser cette fonctionnalité.");
										alert.setIcon(android.R.drawable.ic_dialog_alert);

										alert.show();
									}

								}
							});

					break;

				case 2: // Catégories
					row = inflater.inflate(R.layout.cell_recherche_offre,
							parent, false);

					((TextView) row.findViewById(R.id.mytextview1))
							.setText(data.get(position).getMainText());

					// An empty list means no category restriction.
					if (form.getCategories().size() == 0) {
						((TextView) row.findViewById(R.id.mytextview2))
								.setText("Toutes catégories");
					} else {
						StringBuilder buffer = new StringBuilder("");

						// Sorting is in place here as well, so stored categories end up ascending.
						Collections.sort(form.getCategories());

						for (int i = 0; i < form.getCategories().size(); i++) {
							Integer categoryNumber = form.getCategories()
									.get(i);
							buffer.append(AppConstants.LISTE_CATEGORIES[categoryNumber]);
							if (i != form.getCategories().size() - 1) {
								buffer.append(", ");
							}
						}
						((TextView) row.findViewById(R.id.mytextview2))
								.setText(buffer.toString());

					}

					break;
				case 3: // Date
					row = inflater.inflate(R.layout.cell_recherche_offre,
							parent, false);
					((TextView) row.findViewById(R.id.mytextview1))
							.setText(data.get(position).getMainText());
					((TextView) row.findViewById(R.id.mytextview2))
							.setText(form.getDateRecherche());
					break;
				}
			}

			return row;
		}
	}
}
