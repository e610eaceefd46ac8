package com.bravilor.fragment.offres;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.bravilor.constants.AppConstants;
import com.bravilor.form.RechercheOffresForm;
import com.bravilor.objects.Offre;
import com.bravilor.parser.OffreParser;
import com.bravilor.utils.AppUtilities;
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
import java.util.Locale;

public class ListeOffresFragment extends Fragment implements IReloadableList {

	RechercheOffresForm form;
	StringBuffer stringBuffer, urlBuffer;
	List<Offre> offres ;
	ListView listOffres;
	FrameLayout cellLoading;
	MyAdapter adapter;
	private boolean isLoading, currentlyHavingConnexionProblem;
	String urlToLoad;
	private int currentPage,pageCount;
	private boolean hasLoadedPageCount;
	String loadedUrl;
	MainActivity activity ;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_liste_offres, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Résultats de recherche");

		loadedUrl = "";
		form = (RechercheOffresForm) getArguments().getSerializable("form");

		listOffres = (ListView) rootView.findViewById(R.id.listeOffres);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		activity = (MainActivity) getActivity();
		
		listOffres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// position equal to offres.size() is the extra spinner or network-error cell. With
				// no offers, position 0 is the "no corresponding offer" cell, so neither opens an
				// offer.
				if (offres.size()>0 && position != offres.size()) {
					OffreFragment offreFragment = new OffreFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("offre", offres.get(position));
					offreFragment.setArguments(bundle);

					activity.pushFragments("Offre", offreFragment, true);
				}
			}
		});

		listOffres.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Within three rows of the end (total minus visible minus first visible), fetch
				// the next page. The isLoading check stops a new request for every scroll event.
				if (!isLoading && totalItemCount - visibleItemCount - firstVisibleItem <= 3 && offres != null) {
					load();
				}
			}
		});

		// offres outlives the view, so coming back to this fragment reuses the loaded offers
		// instead of starting again from page 1.
		if (offres==null) {
			offres = new ArrayList<Offre>();
			// Set before createGUI so getCount adds the spinner row from the start.
			isLoading = true;
			currentlyHavingConnexionProblem = false;
			currentPage = 1;
			pageCount = 1;
			hasLoadedPageCount=false;

			createGUI();

			load();
		}
		else {
			listOffres.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			adapter = new MyAdapter(
					activity, 
					R.layout.liste_offres_cell, 
					R.id.listeOffres,
					offres);
			listOffres.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * Créer l'URL 
	 * 
	 */
	private String findUrl() {
		//Je pense qu'il faudrait mettre tout ça dans la classe Form non ?
		StringBuffer url = new StringBuffer("http://www.emploi-collectivites.fr/esp_candidats/offres_emploi/recherche_offres.asp?nbMaxToDisplay=20");

		if (form.getMotsCles() != null && !form.getMotsCles().equals(""))
			url.append("&qu="+StringUtilities.setWordsInURL(form.getMotsCles()));

		if (form.getFiliere() != null && !form.getFiliere().equals("") && !form.getFiliere().equals("Toutes filières")) {

			// A filiere not listed below is sent as secId=0.
			int filiereToSet = 0;
			if (form.getFiliere().equals("Administratif"))
				filiereToSet = 1; 
			else if (form.getFiliere().equals("Culturel"))
				filiereToSet = 2; 
			else if (form.getFiliere().equals("Sapeur Pompier"))
				filiereToSet = 7; 
			else if (form.getFiliere().equals("Technique"))
				filiereToSet = 4; 
			else if (form.getFiliere().equals("Animation"))
				filiereToSet = 5; 
			else if (form.getFiliere().equals("Divers"))
				filiereToSet = 6; 
			else if (form.getFiliere().equals("Police"))
				filiereToSet = 10;
			else if (form.getFiliere().equals("Sportif"))
				filiereToSet = 11;
			else if (form.getFiliere().equals("Multiple"))
				filiereToSet = 12;
			else if (form.getFiliere().equals("Medico-social"))
				filiereToSet = 14;

			url.append("&secId="+filiereToSet);
		}

		if (form.getRegions().size() > 0) {
			url.append("&regId=");

			// Maps the position chosen in the form to the site's regId. Index 0 gives 16 and index
			// 14 gives 1. A position outside 0 to 14 throws.
			for (int i = 0 ; i < form.getRegions().size() ; i++) {
				Integer number = form.getRegions().get(i);
				url.append(AppConstants.INDEX_REGIONS[number]);
				if (i != form.getRegions().size()-1)
					url.append(",");
			}
		}

		if (form.getDateRecherche() != null && !form.getDateRecherche().equals("") && !form.getDateRecherche().equals("Toujours")) {

			StringBuffer dateToAdd = new StringBuffer("&afterdate=");

			String[] tab = form.getDateRecherche().split("/");

			// A value dd/MM/yyyy becomes yyyy-M-d, with leading zeros dropped from the month and
			// day ("03" becomes 3). Fewer than three parts, or a non-numeric day or month, throws.
			dateToAdd.append(tab[2]).append("-").append(Integer.parseInt(tab[1])).append("-").append(Integer.parseInt(tab[0]));

			url.append(dateToAdd);
		}

		return url.toString();
	}

	/**
	 * Sets the adapter on the list of offers
	 */
	public void createGUI() {

		adapter = new MyAdapter(
				activity, 
				R.layout.liste_offres_cell, 
				R.id.listeOffres,
				offres);
		listOffres.setAdapter(adapter);
	}

	@Override
	public void load() {
		
		urlToLoad = findUrl();
		
		//Requête pour récupérer la page suivante, sauf si tout a déjà été chargé
		if (pageCount != -1 && currentPage <= pageCount) {
			isLoading = true; 
			urlBuffer = new StringBuffer();
			if (!urlToLoad.contains("page=")) {
				urlBuffer.append(urlToLoad);
				if(urlToLoad.contains("?"))
				{
					urlBuffer.append("&page="+currentPage);
				}
				else
				{
					urlBuffer.append("?page="+currentPage);
				}
			}
			else {				
				// Keeps everything up to the last "page=" and puts the current page number after
				// it. Any text that followed the old number is dropped.
				urlBuffer.append(urlToLoad.substring(0, urlToLoad.lastIndexOf("page=")+5));
				urlBuffer.append(currentPage);
			}
		}
		else
			return;

		Log.d("DEBUG LOAD", "loading : " + urlBuffer.toString());

		//Si la page n'a pas déjà été demandée, on la demande
		if (loadedUrl.length()==0 || !loadedUrl.equals(urlBuffer.toString())) {
			// When offline, loadedUrl is not updated, so the next scroll retries the same page.
			if (activity.isNetworkAvailable()) {
				loadedUrl = urlBuffer.toString();
				new GetXMLTask().execute(urlBuffer.toString());
			}
			else
				cancelledLoading();
		}
	}
	
	private void cancelledLoading() {
		currentlyHavingConnexionProblem = true;
		isLoading = false;
		adapter.notifyDataSetChanged();
		// A first page that fails shows the list, with its error row, in place of the loading cell.
		listOffres.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void> {

		OffreParser parser ;

		@Override
		protected void onPreExecute() {
			parser = new OffreParser();
		}

		@Override
		protected Void doInBackground(String... urls) {

			// A failed read cancels the task: onCancelled shows the error row, and currentPage stays
			// on the page, which the next scroll asks again.
			stringBuffer = new StringBuffer();

			try {
				URL recherche = new URL(urls[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(recherche.openStream(), "UTF-8"))) {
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
		protected void onPostExecute(Void result) {

			currentlyHavingConnexionProblem = false;

			parser.getElements(stringBuffer.toString());
			offres.addAll(parser.getOffres());
			
			//Si c'est la première page chargée
			if (pageCount==1 && !hasLoadedPageCount) {
				pageCount = parser.getPageCount();
				hasLoadedPageCount = true;
			}

			currentPage++;

			// Cleared only while pages remain. For example, with pageCount 3, after page 3
			// currentPage is 4, so isLoading stays true and scrolling never calls load again.
			if (currentPage <= pageCount || currentPage==pageCount && !hasLoadedPageCount || pageCount==1) {
				isLoading = false;
			}
			
			// The list is hidden only before the first page arrives. Later pages skip the fade-in.
			if (listOffres.getVisibility() == View.GONE) {
				cellLoading.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {		
					@Override
					public void onAnimationStart(Animator arg0) {
	
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						cellLoading.setVisibility(View.GONE);
	
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
						
					}
				});
	
				listOffres.animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						listOffres.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
						
					}
				});
			}
			adapter.notifyDataSetChanged();
			
			super.onPostExecute(result);			
		}
		
		@Override
		protected void onCancelled(Void result) {
			// The error row appears instead of the spinner; the failed page may be asked again.
			loadedUrl = "";
			cancelledLoading();
		};
	}

	private class MyAdapter extends ArrayAdapter<Offre> {	

		List<Offre> listeOffres;
		
		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<Offre> objects) {
			super(context, resource, textViewResourceId, objects);

			// This is the same list object as offres, so addAll followed by notifyDataSetChanged
			// shows the new rows.
			this.listeOffres = objects;
		}
		
		/** 
		 * Displays the following :
		 * 
		 * A loading cell after the last offer while loading
		 * 
		 * OTHERWISE a network error cell after the last offer on a connection problem
		 * 
		 * OTHERWISE an offer cell if there are offers
		 * 
		 * OTHERWISE a no corresponding offer cell
		 *
		 */
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			LayoutInflater vi;
			vi = ((Activity)getContext()).getLayoutInflater();
			
			// The row after the last offer is the spinner while loading, or the error row after a
			// failed load.
			if (isLoading && position == listeOffres.size())
				v = vi.inflate(R.layout.cell_spinner, parent, false);
			
			else if (currentlyHavingConnexionProblem && position == listeOffres.size())
				v = vi.inflate(R.layout.cell_network_error, parent, false);
			
			else if (listeOffres.size() > 0) {			
				v = vi.inflate(R.layout.liste_offres_cell, parent, false);

				((TextView)v.findViewById(R.id.libelle_titre))
						.setText(listeOffres.get(position).getTitle().toUpperCase(Locale.FRENCH));

				((TextView)v.findViewById(R.id.libelle_ville))
						.setText(listeOffres.get(position).getLocality());

				// pubDate is expected as three "-" parts and is shown in reverse order with "/".
				String[] parts = listeOffres.get(position).getPubDate().split("-");

				String dateType;
				String filiere;

				//If the second "filiere" doesn't exist OR Filiere 1 == Filiere 2
				if (listeOffres.get(position).getFiliere2() == null || listeOffres.get(position).getFiliere2().length() == 0 || listeOffres.get(position).getFiliere().equalsIgnoreCase(listeOffres.get(position).getFiliere2())) {
					filiere = listeOffres.get(position).getFiliere();
				} else 
					filiere = listeOffres.get(position).getFiliere() + ", " +listeOffres.get(position).getFiliere2();

				dateType = parts[2] + "/" 
						+ parts[1] + "/" 
						+ parts[0] + " | "
						+ filiere;

				((TextView)v.findViewById(R.id.libelle_date_type)).setText(dateType);

				StringBuffer urlImg = new StringBuffer();
				urlImg.append("http://www.emploi-collectivites.fr/download/logo_recruteurs/");
				
				//Uses the large version of the logo when the offer has one
				if (listeOffres.get(position).getUrlImage() == null || listeOffres.get(position).getUrlImage().length()==0) {
					urlImg.append("nicetry.nothing");
				} else {
					// "logo.png" becomes "logo_big.png". Only the first two dot-separated parts
					// are kept, and a name with no dot throws.
					String[] parts2 = listeOffres.get(position).getUrlImage().split("\\.");
	
					urlImg.append(parts2[0]); 
					urlImg.append("_big.");
					urlImg.append(parts2[1]);
				}	
				
				int imgWidth = 95;

				// The logo is 95, 130 (large screen) or 180 (extra-large screen) pixels square.
				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					imgWidth = 130;
				}

				if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					imgWidth = 180;
				}
			
				Picasso.with(activity)
					.load(AppUtilities.replaceURL(urlImg.toString()))
					.placeholder(R.drawable.littlelogohd)
					.resize(imgWidth, imgWidth)
					.transform(new CropSquareTransformation())
					.into((ImageView) v.findViewById(R.id.imageView));	

			}
			else {
				v = vi.inflate(R.layout.cell_no_corresponding_offer, parent, false);
			}	
			
			return v;
		}

		/**
		 * For example, 20 offers while loading give 21 rows. No offers and not loading give 1 row,
		 * for the "no corresponding offer" cell.
		 */
		@Override
		public int getCount() {
			/**
			 * If the offers are still loading and that the currentPage is less or equal to the page count 
			 * OR currentPage is equal to pageCount AND the hasLoadedPageCount is false
			 * OR connection problem occured 
			 * plus one to add a cell to the page  
			 * 
			 * Else If nothing is displayed return 1 
			 * Else display array size 
			 */
			return (isLoading && (currentPage <= pageCount || 
						currentPage == pageCount && !hasLoadedPageCount) 
						|| currentlyHavingConnexionProblem) 
					?  listeOffres.size() + 1 
							: (listeOffres.size() == 0 ? 1 : listeOffres.size());
		}

	}   

	/**
	 * 
	 * Applies a transformation to Picasso image
	 *
	 */
	public class CropSquareTransformation implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// Centre crop. A 200x100 bitmap gives size 100, x 50 and y 0.
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
			// createBitmap may return the source itself. Picasso expects the source to be recycled
			// only when a different bitmap is returned.
			if (result != source) {
				source.recycle();
			}
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to cache transformed images, so it must change if the
			// transformation changes.
			return "square()";
		}
	}
}
