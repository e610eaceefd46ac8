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
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.constants.AppConstants;
import com.bravilor.form.FAQNouvelleQuestionForm;
import com.bravilor.form.FAQRechercheForm;
import com.bravilor.form.RechercheCollectivitesForm;
import com.bravilor.form.RechercheEcolesFormationsForm;
import com.bravilor.form.RechercheOffresForm;

/**
 * Shows one list of choices, selected by the "liste" and "position" arguments. The tapped label is
 * stored in the matching form of MainActivity, then the fragment goes back.
 */
public class ListeCriteresFragment extends Fragment {

	ListView listCriteres;
	Bundle arguments;
	String[] contentList;
	MainActivity activity;
	String actionBarTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// inflate the layout
		View rootView = inflater.inflate(R.layout.fragment_liste_criteres, container, false);
		listCriteres = (ListView) rootView.findViewById(R.id.listeCriteres);
		activity = (MainActivity) getActivity();
		
		// Get arguments
		arguments = getArguments();
		// Si on vient des offres, on sélectionne la liste des filières possibles
		if (arguments.getString("liste").equalsIgnoreCase("offres")) {
			actionBarTitle = "Filière";
			contentList = AppConstants.LISTE_FILIERES;
		} 
		// Si on vient de la faq, on sélectionne la liste des fonctions publiques (0)
		// ou la liste des catégories (1)
		else if (arguments.getString("liste").equalsIgnoreCase("faq")) {
			// "position" indexes the tab titles, so it must be a valid index of RECHERCHE_FAQ_TAB.
			actionBarTitle = AppConstants.RECHERCHE_FAQ_TAB[arguments.getInt("position")];
			
			if (arguments.getInt("position") == 0) {
				contentList = AppConstants.LISTE_FONCTIONS_PUBLIQUES;
			} else if (arguments.getInt("position") == 1) {
				contentList = AppConstants.LISTE_CATEGORIES_FAQ;
			}
		} 
		// Si on vient de collectivités, on sélectionne la liste des régions
		else if (arguments.getString("liste").equalsIgnoreCase("collectivites")) {
			actionBarTitle = "Région";
			contentList = AppConstants.LISTE_REGIONS;
		}
		// Si on vient de écoles & formation, on sélectionne la liste des
		// types d'établissements (0) ou la liste des durées de formations possibles (1)
		// ou la liste des départements (2) ou la liste public/privé (3)
		else if (arguments.getString("liste").equalsIgnoreCase("ecoles")) {
			// "position" must be a valid index of RECHERCHE_ECOLES_TAB. Only positions 0 to 3
			// choose a list.
			actionBarTitle = AppConstants.RECHERCHE_ECOLES_TAB[arguments.getInt("position")];
			
			if (arguments.getInt("position") == 0) {
				contentList = AppConstants.LISTE_TYPES_ETABLISSEMENTS;
			} else if (arguments.getInt("position") == 1) {
				contentList = AppConstants.LISTE_DUREES_FORMATIONS;
			} else if (arguments.getInt("position") == 2) {
				contentList = AppConstants.LISTE_DEPARTEMENTS;
			} else if (arguments.getInt("position") == 3) {
				contentList = AppConstants.LISTE_PUBLIC_PRIVE;
			}
		} 
		// Si on crée une nouvelle question dans la faq,
		// on sélectionne la liste des fonctions publiques (0)
		// ou la liste des catégories (1)
		else if (arguments.getString("liste").equalsIgnoreCase("nouvellequestion")) {
			actionBarTitle = AppConstants.RECHERCHE_FAQ_TAB[arguments.getInt("position")];
			
			if (arguments.getInt("position") == 0) {
				contentList = AppConstants.LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION;
			} else if (arguments.getInt("position") == 1) {
				contentList = AppConstants.LISTE_CATEGORIES_FAQ_NOUVELLE_QUESTION;
			}
		}
		
		// Set activity title
		activity.getSupportActionBar().setTitle(actionBarTitle);
			
		// Adapt liste
		MyAdapter adapter = new MyAdapter(activity, R.layout.critere_cell, R.id.listeCriteres, contentList);
		// getView below inflates every row itself. The layout and text view ids given to the
		// adapter are therefore not used to build rows.
		listCriteres.setAdapter(adapter);
		
		// Action au clic sur un élément de la liste
		listCriteres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// "position" is an index into contentList, the same array the adapter shows, so
			// contentList[position] is the tapped label.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				
				// On stocke le choix de l'utilisateur dans le formulaire concerné
				if (arguments.getString("liste").equalsIgnoreCase("offres")) {
					RechercheOffresForm form = activity.getRecherchesOffresForm();
					
					// For offres, only position 0 stores a value. The form is written back in
					// every case.
					if (arguments.getInt("position") == 0) {
						form.setFiliere(contentList[position]);
					}
					
					activity.setRecherchesOffresForm(form);
				} 
				else if (arguments.getString("liste").equalsIgnoreCase("faq")) {
					FAQRechercheForm form = activity.getRechercheFAQForm();
					
					if (arguments.getInt("position") == 0) {
						form.setFonctionPublique(contentList[position]);
					} else if (arguments.getInt("position") == 1) {
						form.setCategorie(contentList[position]);
					}
					
					activity.setRechercheFAQForm(form);
				}
				else if (arguments.getString("liste").equalsIgnoreCase("collectivites")) {
					RechercheCollectivitesForm form = activity.getRechercheCollectivitesForm();
					
					// This branch never reads "position", because collectivités has a single list.
					form.setRegion(contentList[position]);
					
					activity.setRechercheCollectivitesForm(form);
				} 
				else if (arguments.getString("liste").equalsIgnoreCase("ecoles")) {
					RechercheEcolesFormationsForm form = activity.getRechercheEcolesFormationsForm();
					
					if (arguments.getInt("position") == 0) {
						form.setTypeEtablissement(contentList[position]);
					} else if (arguments.getInt("position") == 1) {
						form.setDureeFormation(contentList[position]);
					} else if (arguments.getInt("position") == 2) {
						form.setDepartement(contentList[position]);
					} else if (arguments.getInt("position") == 3) {
						form.setPrivePublic(contentList[position]);
					}
					
					activity.setRechercheEcolesFormationsForm(form);
				} 
				else if (arguments.getString("liste").equalsIgnoreCase("nouvellequestion")) {
					FAQNouvelleQuestionForm form = activity.getNouvelleQuestionFAQForm();
					
					if (arguments.getInt("position") == 0) {
						form.setFonctionPublique(contentList[position]);
					} else if (arguments.getInt("position") == 1) {
						form.setCategorie(contentList[position]);
					}
					
					activity.setNouvelleQuestionFAQForm(form);
				}
				
				// On revient en arrière
				activity.onBackPressed();
				
			}
		});
		
		return rootView;
		
	}
	
	/**
	 * Inner class, because it reads the enclosing fragment's arguments to choose the row layout
	 * and the department numbers.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		
		String[] data;

	    public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
	        super(context, resource, textViewResourceId, objects);
	        
	        data = objects;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	// Le layout "critere_cell_departement" n'est utilisé que pour la liste des départements
	    	
	        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	        
	        // ok is false only for the department list (ecoles, position 2). That list uses a
	        // layout with a number column.
	        boolean ok = true;
	        if ((arguments.getString("liste").equalsIgnoreCase("ecoles"))
            		&& (arguments.getInt("position") == 2)) {
            	ok = false;
            }
	 
	        View row;
	        if (ok) {
	        	row = inflater.inflate(R.layout.critere_cell, parent, false);
	        } else {
	        	row = inflater.inflate(R.layout.critere_cell_departement, parent, false);
	        }
	        
	        // L'élément 20 de la liste des départements est grisé (il n'est pas cliquable)
	        if ((arguments.getString("liste").equalsIgnoreCase("ecoles"))
	        		&& (arguments.getInt("position") == 2)
	        		&& (position == 20)) {
	        	
	        		// The grey row matches isEnabled(), which makes row 20 unclickable.
	        		// convertView is never reused, so the grey cannot carry over to another row.
	        		row.setBackgroundColor(getResources().getColor(R.color.grayBackground));
	        	
	        }
	 
	        TextView tv = (TextView) row.findViewById(R.id.valeur);
	        tv.setText(data[position]);
	        
	        // Si la liste sélectionnée est la liste des départements, on remplit le numéro du département
	        if (!ok) {
	        	
	        	// The number comes from the row index. 1 to 9 get a leading zero, so 5 becomes
	        	// "05". 0 and 20 show "-". Other rows up to 95 show the index itself. 96 to 102
	        	// map to the codes below.
	        	String numDep = position + "";
	        	if (position == 0) {
	        		numDep = "-";
	        	}
	        	if ((position > 0) && (position < 10)) {
	        		numDep = "0" + position;
	        	}
	        	if (position == 20) {
	        		numDep = "-";
	        	}
	        	if (position == 96) {
	        		numDep = "2A";
	        	}
	        	if (position == 97) {
	        		numDep = "2B";
	        	}
	        	if (position == 98) {
	        		numDep = "971";
	        	}
	        	if (position == 99) {
	        		numDep = "972";
	        	}
	        	if (position == 100) {
	        		numDep = "973";
	        	}
	        	if (position == 101) {
	        		numDep = "974";
	        	}
	        	if (position == 102) {
	        		numDep = "976";
	        	}
	        	
	        	TextView td = (TextView) row.findViewById(R.id.numDep);
	            td.setText(numDep);
	            
	        }
	 
	        return row;
	        
	    }
	    
	    /**
	     * L'élément 20 de la liste des départements est désactivé
	     */
	    @Override
	    public boolean isEnabled(int position) {
	    	
	    	// This must stay in step with the grey row in getView. In every other list all rows
	    	// are enabled.
	    	if ((arguments.getString("liste").equalsIgnoreCase("ecoles"))
	            		&& (arguments.getInt("position") == 2)
	            		&& (position == 20)) {
	    		
	    		return false;
	    		
	    	}
	        return true;
	        
	    }
	    
	}

}
