/*
 * Lists the town halls that match a search form, fetched page by page from a web service and
 * appended as the user scrolls. load builds the page URL from findUrl and currentPage, then starts
 * a GetXMLTask. On success, onPostExecute parses the response, appends the results to
 * collectivites, takes pageCount from the first response and advances currentPage. A failed read
 * goes to cancelledLoading instead. The paging flags are shared by the scroll listener, which
 * starts the next load, and by MyAdapter, which adds a spinner, error or empty-result row. Tapping
 * a result pushes a CollectiviteFragment.
 */
package com.bravilor.fragment.annuairecollectivites;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.IReloadableList;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.form.RechercheCollectivitesForm;
import com.bravilor.objects.Mairie;
import com.bravilor.parser.CollectivitesParser;
import com.bravilor.utils.AppUtilities;
import com.bravilor.utils.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListeCollectivitesFragment extends Fragment implements IReloadableList {

	ListView listCollectivites;

	MyAdapter adapter;
	MainActivity activity;
	FrameLayout cellLoading;
	
	List<Mairie> collectivites; 
	RechercheCollectivitesForm form;

	/**
	 * currentPage is the next page to request and pageCount is the total. isLoading blocks a
	 * second request while one is pending.
	 */
	private boolean currentlyHavingConnexionProblem, isLoading, hasLoadedPageCount;
	private int currentPage,pageCount;
	
	StringBuffer urlBuffer;
	String urlToLoad;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_liste_collectivites, container, false);
		activity = ((MainActivity)getActivity());
		
		activity.getSupportActionBar().setTitle("Résultats de recherche");
		
		cellLoading = (FrameLayout)rootView.findViewById(R.id.cell_loading);
		
		form = (RechercheCollectivitesForm)getArguments().getSerializable("form");
		
		listCollectivites = (ListView)rootView.findViewById(R.id.listeCollectivites);
		
		listCollectivites.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(!isLoading){
					// Loads when three rows or fewer remain below the visible ones. For example,
					// with 21 rows, first 10 and 8 visible, 3 remain and a load starts. On first
					// creation this listener is set before collectivites exists, which the null
					// check covers.
					if ((totalItemCount - visibleItemCount - firstVisibleItem) <= 3 && collectivites != null){
						load();
					}
				}
			}
		});
		
		listCollectivites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// These guards keep the empty-result row (position 0 of an empty list) and the
				// footer at position size() from opening a detail screen.
				if(collectivites.size() > 0 && position != collectivites.size()){
					Fragment fragment = new CollectiviteFragment();
					Bundle args = new Bundle();
					args.putSerializable("collectivite", collectivites.get(position));
					fragment.setArguments(args);
					activity.pushFragments(collectivites.get(position).getName().toUpperCase(Locale.FRENCH), fragment, true);
				}
			}
		});

		// collectivites is null only the first time the view is created. When the view is rebuilt
		// for the same fragment instance, the loaded list is shown at once without a new request.
		if(collectivites == null){
			collectivites = new ArrayList<Mairie>();

			isLoading = true;
			currentlyHavingConnexionProblem = false;
			currentPage = 1;
			pageCount = 1;
			hasLoadedPageCount = false;

			createGUI();
			load();
		}
		else{
			listCollectivites.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			adapter = new MyAdapter(activity, R.layout.liste_offres_cell, R.id.listeOffres, collectivites);
			listCollectivites.setAdapter(adapter);
		}
		return rootView;
	}
	
	private String findUrl(){
		// The base query carries nbMaxToDisplay=20. Keywords are encoded with
		// StringUtilities.setWordsInURL. A region other than "Toutes régions" becomes its id
		// through the matching index in AppConstants.INDEX_REGIONS.
		StringBuffer url = new StringBuffer("http://www.jobs-directory.example/esp_entreprises/annuaire_entreprises/get_collectivites.asp?nbMaxToDisplay=20");
		if(!form.getMotsCles().equals("")){
			url.append("&motclef="+StringUtilities.setWordsInURL(form.getMotsCles()));
		}
		if(!form.getRegion().equals("Toutes régions")){
			url.append("&regId="+AppConstants.INDEX_REGIONS[AppUtilities.getIndexOfString(AppConstants.LISTE_REGIONS,form.getRegion())]);
		}
		return url.toString();
	}
	
	/**
	 * Holds the same list object as collectivites, so addAll in onPostExecute followed by
	 * notifyDataSetChanged shows the new rows.
	 */
	private class MyAdapter extends ArrayAdapter<Mairie>{

		List<Mairie> listeCollectivites;
		
		public MyAdapter(Context context, int resource, int textViewResourceId,List<Mairie> objects) {
			super(context, resource, textViewResourceId, objects);
			listeCollectivites = objects;
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
		{
	        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	        View view;
	        
	        // Position size() exists only when getCount adds a footer. It shows the spinner while
	        // a load is pending, and otherwise the network error cell.
	        if(isLoading && position == listeCollectivites.size()){
	        	view = inflater.inflate(R.layout.cell_spinner, parent, false);
	        }
	        else if(currentlyHavingConnexionProblem && (position == listeCollectivites.size())){
	        	view = inflater.inflate(R.layout.cell_network_error, parent, false);
	        }
	        else if(listeCollectivites.size() > 0){
	        	 view = inflater.inflate(R.layout.mairie_cell, parent, false);
	        	 ((TextView)view.findViewById(R.id.textView1)).setText(listeCollectivites.get(position).getName().toUpperCase(Locale.FRENCH));
		        ((TextView)view.findViewById(R.id.textView2)).setText(StringUtilities.capitalizeFirst(listeCollectivites.get(position).getRegion()));
		        ((TextView)view.findViewById(R.id.textView3)).setText(listeCollectivites.get(position).getCp());
		        ((TextView)view.findViewById(R.id.textView4)).setText(listeCollectivites.get(position).getNbOffres()+" offre(s)");

		        if(!listeCollectivites.get(position).getNbOffres().equals("0")){
		        	((TextView)view.findViewById(R.id.textView4)).setTypeface(null, Typeface.BOLD);
		        }
		        
		        // Even positions get the gray background.
		        if(position%2 == 0){
		        	view.setBackgroundColor(getResources().getColor(R.color.grayBackground));
		        }
	        }
	        else{
	        	view = inflater.inflate(R.layout.cell_no_corresponding_collectivite, parent, false);
	        }
	        
	        return view;
		}
		
		// One extra row for the spinner or the network error cell, one row for the empty message
		@Override
		public int getCount() {
			// On the first request (isLoading true, currentPage 1, pageCount 1), an empty list
			// counts 1 row, the spinner. With 40 rows loaded, isLoading false and no error, the
			// count is 40. After a failed request it is 41, with the error row.
			return isLoading && ((currentPage <= pageCount) || ((currentPage == pageCount) && hasLoadedPageCount == false)) || currentlyHavingConnexionProblem?(listeCollectivites.size() + 1):(listeCollectivites.size() == 0?1:listeCollectivites.size());
		}
	}
	
	/**
	 * Must run before load, because cancelledLoading and onPostExecute call
	 * adapter.notifyDataSetChanged.
	 */
	public void createGUI(){
		adapter = new MyAdapter(activity, R.layout.mairie_cell, R.id.listeCollectivites, collectivites);
		listCollectivites.setAdapter(adapter);
	}

	
	@Override
	public void load(){
	urlToLoad = findUrl();
	isLoading = true;
	
	// A pageCount of -1, or a page past the last one, leaves nothing to fetch, so isLoading is
	// cleared again and no request is made.
	if(pageCount == -1 || currentPage > pageCount){
		isLoading = false;
		return;
	}
	else{
		urlBuffer = new StringBuffer();
		// findUrl always contains "?", so page 2 gives "...nbMaxToDisplay=20&page=2". If the URL
		// already contains "page=", everything after its last occurrence is replaced by the page
		// number.
		if(!urlToLoad.contains("page=")){
			urlBuffer.append(urlToLoad);
			if(urlToLoad.contains("?")){
				urlBuffer.append("&page="+currentPage);
			}
			else{
				urlBuffer.append("?page="+currentPage);
			}
		}
		else{
			urlBuffer.append(urlToLoad.substring(0, urlToLoad.lastIndexOf("page=")+5));
			urlBuffer.append(currentPage);
		}
	}
	
	// Without a network no task starts and the error row appears at once. currentPage is
	// unchanged, so a later scroll retries the same page.
	if(activity.isNetworkAvailable()){
		new GetXMLTask().execute(urlBuffer.toString());
	}
	else{
		cancelledLoading();
	}
}

	

	/**
	 * Clearing isLoading and setting the error flag lets getCount add the error footer and lets
	 * the scroll listener call load again.
	 */
	private void cancelledLoading(){
		currentlyHavingConnexionProblem = true;
		isLoading = false;
		adapter.notifyDataSetChanged();
		// A first page that fails shows the list, with its error row, in place of the loading cell.
		listCollectivites.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
	}
	
	StringBuffer stringBuffer;
	
	private class GetXMLTask extends AsyncTask<String, Void, Void> {
		
		CollectivitesParser parser;
		
        @Override
        protected void onPreExecute() {
			// Each task creates its own parser on the main thread before the download.
			parser = new CollectivitesParser();
        }

        @Override
        protected Void doInBackground(String... urls) {

        	// This buffer is a fragment field. It is filled here in the background and read in
        	// onPostExecute. A failed read cancels the task, which then ends in onCancelled.
        	stringBuffer = new StringBuffer();
            try {

            	URL recherche = new URL(urls[0]);
            	// Reads the response as UTF-8 line by line and puts each line break back.
            	try (BufferedReader in = new BufferedReader(new InputStreamReader(recherche.openStream(),"UTF-8"))) {
            		String temp;
            		while((temp = in.readLine())!=null) 
            		{ 
            			stringBuffer.append(temp+"\n"); 
            		} 
            	}
            } catch (MalformedURLException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            	// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute once
            	// this method returns.
            	cancel(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// A successful response removes any earlier error footer.
        	currentlyHavingConnexionProblem = false;
        	
        	parser.getElements(stringBuffer.toString());
        	collectivites.addAll(parser.getMairies());
        	
        	// Only the first response sets pageCount. For example, a total of 3 pages leaves
        	// pageCount 3 and currentPage 2 after page 1.
        	if(pageCount == 1 && !hasLoadedPageCount){
        		pageCount = parser.getPageCount();
        		hasLoadedPageCount = true;
        	}
        	currentPage++;
        	
        	// Once every page is fetched, isLoading stays true unless pageCount is 1, which stops
        	// further scroll loads (with pageCount 1, load() then returns without a request). With
        	// pageCount 3, after page 3 currentPage is 4 and no footer row is counted.
        	if((currentPage <= pageCount) || (currentPage == pageCount && !hasLoadedPageCount) || pageCount == 1){
        		isLoading = false;
        	}
        	adapter.notifyDataSetChanged();
        	// While the list is still GONE, it fades in over one second as the loading cell fades
        	// out. The loading cell is set GONE when its animation ends.
        	if(listCollectivites.getVisibility() == View.GONE){
				cellLoading.animate().alpha(0.0f).setDuration(1000)
				.setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						cellLoading.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
				
				listCollectivites.animate().alpha(1.0f).setDuration(1000)
				.setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						listCollectivites.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
			}
			super.onPostExecute(result);
        }

        /**
         * Reached after cancel(false) in doInBackground. Whatever was read is discarded.
         */
        @Override
        protected void onCancelled(Void result) {
        	cancelledLoading();
        }
	}
}
