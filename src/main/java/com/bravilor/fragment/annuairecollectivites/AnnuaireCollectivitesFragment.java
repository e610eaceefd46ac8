package com.bravilor.fragment.annuairecollectivites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.filter.RechercheCollectivitesFilter;
import com.bravilor.form.RechercheCollectivitesForm;
import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.objects.OffreCellData;
import com.bravilor.utils.AppUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search screen for the local authority directory. It has one "Régions" row, a keyword field and
 * search/reset buttons. It also listens for location updates so the region can be filled in from
 * the current position.
 */
public class AnnuaireCollectivitesFragment extends TrackedFragment implements LocationListener{

	MainActivity activity;
	
	// Le formulaire de recherche de collectivités
	private RechercheCollectivitesForm form;
	private RechercheCollectivitesFilter filter;
	ListView listView;	
		
	Double latitude, longitude;
	LocationManager lm;

	Button clearButton;
	
	@Override
	public void onLocationChanged(Location location) {
		
		// A single fix is turned into a region. The fix is reverse geocoded to one address, and
		// the first two characters of its postal code are mapped to a region code. For example,
		// postal code "69003" gives "69".
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		
		Geocoder geocoder = new Geocoder(activity.getApplicationContext(), Locale.getDefault());
		 try {
	            // The Geocoder throws IOException when no lookup is possible. That is caught below
	            // and only logged, leaving the form unchanged.
	            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

	            if (addresses.size() > 0) {
	            	// Récupérer le code postal de la localisation courante
	            	String codePostal = addresses.get(0).getPostalCode();
	            	int region = 0;
	            	// A null postal code or one shorter than two characters keeps region at 0.
	            	// Only a code above 0 updates the form, and it is used as an index into
	            	// LISTE_REGIONS.
	            	if (codePostal != null && codePostal.length() >= 2) {
	            		region = AppUtilities.getRegionCodeFromDep(codePostal.substring(0, 2));
	            	}
	            		            	
	            	if (region > 0) {
	            		form.setRegion(AppConstants.LISTE_REGIONS[region]);
	            	}
	            	
	            	// On met à jour le label de localisation courante
					MyAdapter adapter = (MyAdapter) listView.getAdapter();
					// Redraws row 0, whose value label reads form.getRegion().
					adapter.notifyDataSetChanged();
	            }
	        } catch (IOException ex) {
	        	Log.e("Error", ex.getLocalizedMessage());
	        }
		
		// latitude and longitude were just assigned from the fix, so this always runs. Updates
		// stop after the first fix for every provider using this listener, and another fix needs
		// another tap on the icon.
		if (latitude != null || longitude != null) {
			lm.removeUpdates(this);
			latitude = null;
			longitude = null;
		}
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	// Leaving the screen before a fix stops the updates the icon asked for.
	@Override
	public void onDestroyView() {
		lm.removeUpdates(this);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_collectivites, container, false);
	
		// On récupère la ref sur le Main
		activity = (MainActivity) getActivity();
		
		// On met à jour le titre
		activity.getSupportActionBar().setTitle("Annuaire des collectivités");
	
		// La liste d'items
		List<OffreCellData> data = new ArrayList<OffreCellData>();
	
		filter = new RechercheCollectivitesFilter();
		
		// Récupérer le formulaire de recherche de collectivités courant
		form = activity.getRechercheCollectivitesForm();
		
		filter.boutonRecherche = (Button) rootView.findViewById(R.id.buttonRecherche);
		filter.boutonRemiseZero = (Button) rootView.findViewById(R.id.buttonRemiseZero);
		
		// Mots clés
		filter.motsCles = (EditText) rootView.findViewById(R.id.editText1);
		filter.motsCles.setText(form.getMotsCles());
		
		listView = (ListView) rootView.findViewById(R.id.listView1);
		clearButton = (Button) rootView.findViewById(R.id.clearButton);
		
		// getMotsCles() must not return null here. The clear button shows only when keywords are
		// present.
		if (form.getMotsCles().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		
		// Pour la géolocalisation
		lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		
		// Listener appelé lorsqu'on clique sur le bouton pour effacer les critères
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearch();
			}
		});
		
		// The list holds a single row, so position 0 is always the region criterion.
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);
		adapter.add(new OffreCellData("Régions", "Toutes régions", R.drawable.arrow));
		listView.setAdapter(adapter);
		
		// Listener appelé lorsqu'on clique sur une cellule
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
				   
			@Override
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){

				Bundle arguments = new Bundle();

				// Only row 0 opens a sub-list: the region list, with "liste" set to
				// "collectivites" and "position" set to 0.
				switch(position) {
				case 0:
					// Création du nouveau fragment à empiler
					ListeCriteresFragment fragment = new ListeCriteresFragment();

					arguments = new Bundle();
					arguments.putString("liste", "collectivites");
					arguments.putInt("position", position);
					fragment.setArguments(arguments);

					activity.pushFragments("Région", fragment, true);
					break;

				default:
					break;
				}
			}

		});
		
		// Listener appelé lorsqu'on clique sur le bouton de remise à zéro
		filter.boutonRemiseZero.setOnClickListener(new View.OnClickListener() {	
				   
			@Override
			
			public void onClick(View v){
				
				// Remettre à zéro les critères
				reset();
				
			}

		});
		
		// Listener appelé lorsqu'on clique sur le bouton de recherche
		filter.boutonRecherche.setOnClickListener(new View.OnClickListener() {	
				   
			@Override
			
			public void onClick(View v){
				
				// Mettre à jour les mots clés du formulaire avec ceux indiqués par le user
				form.setMotsCles(filter.motsCles.getText().toString());
				
				// Sauvegarder le filtre modifié
				activity.setRechercheCollectivitesForm(form);
				
				// The results screen is pushed, and the search count updated, only when the
				// network is available. Otherwise only an alert is shown.
				if (activity.isNetworkAvailable()) {
					// Créer un nouveau fragment pour montrer la liste des collectivités
					Fragment fragment = new ListeCollectivitesFragment();
	
					Bundle arguments = new Bundle();
					arguments.putSerializable("form", form);
					fragment.setArguments(arguments);
	
					activity.pushFragments("Résultats de recherche", fragment, true);
	
					// Mettre à jour le nombre de recherches effectuées
					activity.updateSearchCount();
				} else {
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
					
				}
			}
	
		});
		
		/********************************************************/
		/*** LISTENER APPELE QUAND LA CHAMP DE TEXTE EST QUITTE */
		/********************************************************/
		
		filter.motsCles.setOnFocusChangeListener(new View.OnFocusChangeListener() {   
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {            
		        
		    	//hide keyboard
		        if (!hasFocus) {
		            // Hides the soft keyboard once the keyword field loses focus.
		            InputMethodManager imm =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0); 
		        } 
		    }
		});
		
		/*****************************************************/
		/*** LISTENER APPELE QUAND UNE SAISIE EST ENTREE */
		/*****************************************************/
		
		TextWatcher textWatcher = new TextWatcher() {

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		  
		    	// Every edit goes straight into the form, so the keywords are kept even if no
		    	// search is run. This includes setText calls from reset() and clearSearch().
		    	form.setMotsCles(filter.motsCles.getText().toString());
		    	
		    	if (form.getMotsCles().length() > 0) {
		    		clearButton.setVisibility(View.VISIBLE);
		    	} else {
		    		clearButton.setVisibility(View.GONE);
		    	}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        
		    }
		};
		filter.motsCles.addTextChangedListener(textWatcher);
		
		return rootView;
	}
	
	public class MyAdapter extends ArrayAdapter<OffreCellData> {

		List<OffreCellData> data;
		
		public MyAdapter(Context context, int resource,
				List<OffreCellData> objects) {
			super(context, resource, objects);
			data = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
	
			View view = null;
			
			if (view == null) {
				
				view = inflater.inflate(R.layout.cell_region, parent, false);
				
				
				TextView key = (TextView) view.findViewById(R.id.mytextview1);
				key.setText(data.get(position).getMainText());
				
				// Mettre à jour le label de chaque cellule selectionnée
				switch(position) {
				
				// L'option "Région"
				case 0:
					TextView value = (TextView) view.findViewById(R.id.mytextview2);
					// The label is read from the form on every redraw, so notifyDataSetChanged()
					// is enough to show a new region.
					value.setText(form.getRegion());
					break;
					
				default:
					break;
				
				}
				
				ImageView img = (ImageView) view.findViewById(R.id.img_cell);
				// Tapping the row's image starts geolocation. Results arrive in onLocationChanged
				// on this fragment.
				img.setOnClickListener(new View.OnClickListener() {	
					   
					@Override
					
					public void onClick(View v){
						
						// Tester si un fournisseur de localisation est disponible avant de lancer la géoloc 
						if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
								|| lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
							
							// Both providers are requested when present, with no minimum time or
							// distance. The first fix from either one removes the listener from
							// both.
							if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
								lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, AnnuaireCollectivitesFragment.this);
							}
							
							if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
								lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, AnnuaireCollectivitesFragment.this);
							} 
							
						} else {
							
							AlertDialog.Builder alert = new AlertDialog.Builder(activity);
							
							alert.setTitle("Erreur");
							alert.setMessage("La géolocalisation semble désactivée. Activez-la pour utiliser cette fonctionnalité.");
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
						}
						
					}
		
				});
			}
			
		return view;

		}
		
	}
	
	/***************************************/
	/** REMISE A ZERO DES CRITERES **/
	/**************************************/
	public void reset() {
		
		// Clears every criterion. The region row is refreshed, and the keyword field is reloaded
		// from the form, which also fires the TextWatcher.
		form.reset();

		// Mettre à jour la liste
		MyAdapter adapter = (MyAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
		
		// Mettre à jour les mots clés
		filter.motsCles.setText(form.getMotsCles());
		
		// Sauvegarde le formulaire dans le MainActivity
		activity.setRechercheCollectivitesForm(form);
	}
	
	/**************************************************/
	/** REMISE A ZERO JUSTE DES MOTS CLES DES CRITERES **/
	/*************************************************/
	public void clearSearch() {
		
		// Remettre à vide le champ Mots clés 
		form.setMotsCles("");
		// setText fires the TextWatcher. That writes the empty string back into the form and hides
		// the clear button.
		filter.motsCles.setText(form.getMotsCles());

		// Sauvegarde le formulaire dans le MainActivity
		activity.setRechercheCollectivitesForm(form);
		
	}
	
	
}
