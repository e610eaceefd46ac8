/*
 * Shows a searchable list of job frames (CadreEmploi) for one of four grids, picked by the
 * "grille" argument, and lets the user expand each frame to show its Grade rows. On first
 * creation, onCreateView starts GetXMLTask, which downloads the grid text off the main thread and
 * parses it into cadreemplois and tableContent; addGUI then builds an adapter from tableContent
 * and fades the list in. Clicking a frame inserts or removes its grades inside tableContent, and
 * clicking a grade opens ListeGradesFragment. Drawing and click handling both use row() to map a
 * filtered adapter position back to a tableContent index.
 */
package com.bravilor.fragment.grillesindiciaires;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.objects.CadreEmploi;
import com.bravilor.objects.Grade;
import com.bravilor.parser.GrilleIndiciaireParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ListeCadreEmploisFragment extends Fragment {
	ListView listCadresEmploi;
	MainActivity activity;
	/**
	 * Holds only the parsed frames, in parser order; getIndexOfCE searches it by name, and each
	 * entry's opened flag decides whether its grades are present in tableContent.
	 */
	ArrayList<CadreEmploi> cadreemplois;
	/**
	 * A flat mix of CadreEmploi and Grade rows, where the grades of an opened frame sit directly
	 * below it; when it is non-null, onCreateView reuses it instead of downloading again.
	 */
	ArrayList<Object> tableContent;
	/**
	 * The grid index from the arguments: 0, 1 and 2 have their own query, and any other value
	 * selects the fourth grid.
	 */
	int selectedGrille;
	String urlGrille;
	EditText editText;
	FrameLayout cellLoading;
	Button buttonOk;
	MyAdapter adapter;
	Button clearButton;
	String titreNavBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.grille_table_fragment, container, false);
		activity = (MainActivity) getActivity();
		selectedGrille = getArguments().getInt("grille");

		listCadresEmploi = (ListView) rootView.findViewById(R.id.listCadresEmploi);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		editText = (EditText) rootView.findViewById(R.id.editText1);
		clearButton = (Button) rootView.findViewById(R.id.clearButton);
		buttonOk = (Button) rootView.findViewById(R.id.buttonOK);
		
		// The clear cross is shown only while there is text to erase; the TextWatcher below keeps
		// it in sync as the user types.
		if(editText.getText().length() > 0){
			clearButton.setVisibility(View.VISIBLE); //croix d'effacement
		}else{
			clearButton.setVisibility(View.GONE); //croix d'effacement
		}
		
		//on supprime tout au clic sur la croix
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				((MyAdapter) listCadresEmploi.getAdapter()).getFilter().filter("");
			}
		});
		
		//on filtre au clic sur ok
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				((MyAdapter)listCadresEmploi.getAdapter()).getFilter().filter(editText.getText().toString());
			}
		});
		
		
		if(selectedGrille==0){
			urlGrille="http://www.jobs-portal.example/esp_candidats/GrilleIndiciaire/get_Grilles.asp?kind=TERR";
		}else if(selectedGrille==1){
			urlGrille="http://www.jobs-portal.example/esp_candidats/GrilleIndiciaire/get_Grilles.asp?kind=HOSP";
		}else if(selectedGrille==2){
			urlGrille="http://www.jobs-portal.example/esp_candidats/GrilleIndiciaire/get_Grilles.asp?kind=ETAT";
		}else{
			urlGrille="http://www.jobs-portal.example/esp_candidats/GrilleIndiciaire/get_Grilles.asp?kind=PARIS";
		}
		
		
				
		activity.getSupportActionBar().setTitle(getArguments().getString("titrenavbar")); //change titre navbar
		
		
		editText.addTextChangedListener(new TextWatcher(){
		      public void afterTextChanged(Editable s) {

		      }
		      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		      }
		      public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	  // Before the download finishes there is no adapter, and the cross is left
		    	  // unchanged.
		    	  if(listCadresEmploi.getAdapter() != null){
						clearButton = (Button) rootView.findViewById(R.id.clearButton);
						   if(editText.getText().length() > 0){
								clearButton.setVisibility(View.VISIBLE); //croix d'effacement
							}else{
								clearButton.setVisibility(View.GONE); //croix d'effacement
							}
					}
		      }
		});
		
		
		// If the fragment instance is reused, its fields still hold the loaded rows, including
		// opened frames, so only a first creation goes to the network.
		if(tableContent==null){
			tableContent=new ArrayList<Object>();
			cadreemplois = new ArrayList<CadreEmploi>();
		
			if(((MainActivity) getActivity()).isNetworkAvailable()){
				new GetXMLTask().execute(urlGrille);
			}else{
				noConnection();
			}
		}else{ //restore instance
			// Builds the same name array as addGUI but shows the views at once, without the
			// fade-in.
			String[] myCellData = new String[tableContent.size()];
			for(int i=0; i<tableContent.size();i++){			
				if(tableContent.get(i).getClass()==CadreEmploi.class){
					myCellData[i]=((CadreEmploi)tableContent.get(i)).getNom();
				}else{
					myCellData[i]=((Grade)tableContent.get(i)).getNom();
				}
			}
		adapter= new MyAdapter(getActivity(),R.layout.cadreemploi_cell,R.id.listCadresEmploi,myCellData);
		listCadresEmploi.setAdapter(adapter);
		listCadresEmploi.setOnItemClickListener(new ListClickHandler());
		
		editText.setVisibility(View.VISIBLE);
		listCadresEmploi.setVisibility(View.VISIBLE);
		buttonOk.setVisibility(View.VISIBLE);
		cellLoading.setVisibility(View.GONE);
		}
		return rootView;
	}
	
	/**
	 * row must be a tableContent index that points at a Grade; its id string is parsed as an int,
	 * so a non-numeric id throws.
	 */
	public int getGradeId(int row){
		Grade grade= (Grade)tableContent.get(row);
		return Integer.parseInt(grade.getIdGrade());
	}
	
	/**
	 * Case-insensitive, and the first match wins when names repeat; -1 means no frame has that
	 * name.
	 */
	public int getIndexOfCE(String ce){
		for(int i=0;i<cadreemplois.size();i++){
			if(cadreemplois.get(i).getNom().equalsIgnoreCase(ce)){
					return i;
				}
			}
		return -1;
	}
	
	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int resource, int textViewResourceId,
				String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			View viewCE;
				// Uses the tableContent row type, not the shown text, to choose the layout; for a
				// frame, the arrow reflects its opened flag.
				if(tableContent.get(row(position)).getClass() == CadreEmploi.class){
				viewCE = inflater.inflate(R.layout.cadreemploi_cell, parent, false);
				((TextView) viewCE.findViewById(R.id.textce)).setText(adapter.getItem(position));
				if(cadreemplois.get(getIndexOfCE(adapter.getItem(position))).isOpened())
					((ImageView)viewCE.findViewById(R.id.imageView1)).setImageResource(R.drawable.arrow_reverse);
				else
					((ImageView)viewCE.findViewById(R.id.imageView1)).setImageResource(R.drawable.arrow);
				}else{
				viewCE = inflater.inflate(R.layout.grade_cell, parent, false);
				((TextView) viewCE.findViewById(R.id.textgrade)).setText(adapter.getItem(position));
				}
				
			return viewCE;
		
		}
		
		@Override
		public Filter getFilter(){
					   return super.getFilter();
		}
		
	}
	
	/**
	 * After the name filter, the list only shows the matching rows: the index in tableContent of
	 * the row shown at this position.
	 */
	public int row(int position){
		// Filtering only removes rows, so a shown row's index is never below its position and the
		// scan can start there. Example: names A, B, C with only C kept gives position 0; the scan
		// checks A, then B, and returns 2. If nothing matches, the position itself is returned.
		for(int i=position;i<tableContent.size();i++){
			Object o=tableContent.get(i);
			if(adapter.getItem(position).equals(o.getClass()==CadreEmploi.class ? ((CadreEmploi)o).getNom() : ((Grade)o).getNom()))
				return i;
		}
		return position;
	}
	
	public void addGUI(){
		// Names keep tableContent order, so positions in the unfiltered adapter equal tableContent
		// indexes; the new adapter also drops any filter that was active.
		String[] myCellData = new String[tableContent.size()];
		for(int i=0; i<tableContent.size();i++){
		
			if(tableContent.get(i).getClass()==CadreEmploi.class){
				myCellData[i]=((CadreEmploi)tableContent.get(i)).getNom();
			}else{
				myCellData[i]=((Grade)tableContent.get(i)).getNom();
			}
		}
		adapter= new MyAdapter(getActivity(),R.layout.cadreemploi_cell,R.id.listCadresEmploi,myCellData);
		listCadresEmploi.setAdapter(adapter);
		
		listCadresEmploi.setOnItemClickListener(new ListClickHandler());
		
		
		// The fade-in runs only the first time, while the list is still hidden; rebuilds after
		// clicks swap the adapter without animating.
		if(listCadresEmploi.getVisibility()==View.GONE){
			cellLoading.animate().alpha(0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						cellLoading.setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			
			// The list and search controls become visible when this fade starts, so they appear
			// while the loading cell fades out.
			listCadresEmploi.animate().alpha(1f).setDuration(1000).setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					editText.setVisibility(View.VISIBLE);
					listCadresEmploi.setVisibility(View.VISIBLE);
					buttonOk.setVisibility(View.VISIBLE);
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
	}
	
	private class GetXMLTask extends AsyncTask<String, Void, Void> {
		GrilleIndiciaireParser parser;
		@Override
		protected Void doInBackground(String... params) {
			URL recherche;
			// The whole response is kept in memory, one "\n" per line, before it is parsed.
			StringBuffer contenu= new StringBuffer("");
			try {
				recherche = new URL(params[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(recherche.openStream(), "UTF-8"))) {
					String temp;
					while ((temp = in.readLine()) != null) {
						contenu.append(temp+"\n");
					}
				}
			} catch (MalformedURLException e) {
				// A malformed URL is only logged; parsing then runs on the empty content.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				cancel(false); // ends in onCancelled, not in an empty list
			}
			// Parsing runs even after cancel(false), but AsyncTask then calls onCancelled instead
			// of onPostExecute, so no list is shown.
			parser = new GrilleIndiciaireParser();
			parser.getElements(contenu.toString());
			cadreemplois = parser.getCadreemplois();
			// This runs on the background thread; the UI reads tableContent only after
			// onPostExecute.
			tableContent.addAll(cadreemplois);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// The download can finish after the fragment has left its activity, and getActivity()
			// would then be unusable.
			if(!isAdded())
				return;
			addGUI();
		}
		
		@Override
		protected void onCancelled(){
			if(!isAdded())
				return;
			noConnection();
		}
	}
	
	/**
	 * Without a connection, or when the download fails: back to the previous screen, and an alert.
	 */
	private void noConnection(){
		((MainActivity) getActivity()).onBackPressed();
		// The dialog is built on the activity itself, so it still shows after the back navigation
		// above.
		AlertDialog.Builder alert = new AlertDialog.Builder((MainActivity)getActivity());
    	alert.setTitle("Erreur");
    	alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
	    alert.setIcon(android.R.drawable.ic_dialog_alert);
	    alert.show();
	}
	
	private class ListClickHandler implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// tableContent is one flat list where each CadreEmploi is followed by its Grade
				// rows while it is opened; row() maps a position of the filtered list to it.
				String str=adapter.getItem(position);
				// The name is read with the adapter position before that position is replaced by
				// its tableContent index.
				position=row(position);
				Class<?> c =tableContent.get(position).getClass();
				if(c==CadreEmploi.class){
					if(cadreemplois.get(getIndexOfCE(str)).isOpened()){
						cadreemplois.get(getIndexOfCE(str)).setOpened(false);
						// Removes one row per grade directly below the frame, which relies on the
						// grades having been inserted there when the frame was opened.
						for(int i=cadreemplois.get(getIndexOfCE(str)).getGrades().size()-1;i>=0;i--){
							tableContent.remove(position+1);
						}
						addGUI();
					}
					else{
						cadreemplois.get(getIndexOfCE(str)).setOpened(true);
						// Grades are inserted backwards, each at position+1, so they end up right
						// below the clicked row in getGrades() order; for a row at 3 with 2 grades
						// they land at 4 and 5.
						for(int i=cadreemplois.get(getIndexOfCE(str)).getGrades().size()-1;i>=0;i--){
							// Grades are inserted from the last one back to the first, each at
							// position+1, so they end up below the frame in getGrades() order.
							tableContent.add(position+1,cadreemplois.get(getIndexOfCE(str)).getGrades().get(i));
						}
						addGUI();
					}
					adapter.notifyDataSetChanged();
					// addGUI has cleared the filter, so the tableContent index is also the list
					// position to scroll to.
					listCadresEmploi.setSelection(position);
				}else{
					Fragment fragment = new ListeGradesFragment();
					Bundle args = new Bundle();
					// The grade's id is added to the grid query as a gradeId parameter.
					args.putString("urlechelon", urlGrille+"&gradeId="+getGradeId(position));
					// Grids 0 and 2 use type 0, and every other grid uses type 1.
					if(selectedGrille==0||selectedGrille==2){
						args.putInt("typegrille", 0);
					}else{
						args.putInt("typegrille", 1);
					}
					args.putString("titre",getArguments().getString("titrenavbar"));
					fragment.setArguments(args);
					((MainActivity)getActivity()).pushFragments(titreNavBar, fragment, true);
				}
			}
	}
}
