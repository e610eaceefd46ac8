/*
 * Shows the details of one town hall from the arguments as a list of label and value rows, and
 * lets the user open its job offers. onCreateView builds the rows in display order through
 * tryMairieDetail and gives them to MyAdapter, which styles each row by its label. The offers row
 * is added last. The adapter and the click listener treat it as a link only when it is the last
 * row, has the offers label and its value is not "0".
 */
package com.bravilor.fragment.annuairecollectivites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.CellCouple;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.form.RechercheOffresForm;
import com.bravilor.fragment.offres.ListeOffresFragment;
import com.bravilor.objects.Mairie;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CollectiviteFragment extends Fragment {

	private ListView listMairie;
	private Mairie mairie;
	MainActivity activity;
	/**
	 * Rows in display order. The adapter and the click listener both read this list, and the
	 * offers checks rely on that row being the last one added.
	 */
	private List<CellCouple> cellCouples ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_collectivite, container, false);
		// The caller must put a Mairie under "collectivite". The title is its name in French upper
		// case.
		mairie = (Mairie)getArguments().getSerializable("collectivite");
		((MainActivity) getActivity()).getSupportActionBar().setTitle(mairie.getName().toUpperCase(Locale.FRENCH));
		
		listMairie = (ListView) rootView.findViewById(R.id.listMairie);
		
		cellCouples = new ArrayList<CellCouple>();
		
		activity = (MainActivity) getActivity();
		
		tryMairieDetail("Nom", mairie.getName());
		tryMairieDetail("Maire",mairie.getMaire());
		// Phone and fax go through formatPhoneNumber before the empty check, so a 10-character
		// number appears in pairs.
		tryMairieDetail("Téléphone",formatPhoneNumber(mairie.getPhone()));
		tryMairieDetail("Fax",formatPhoneNumber(mairie.getFax()));
		// At most one address row is added: address1 when it is longer than five characters,
		// otherwise address2 under the same rule. It reads "Mairie de <city>", then the street,
		// then "<cp> <city>" on three lines.
		if(!mairie.getAddress1().equals("") && mairie.getAddress1().length() > 5){
			cellCouples.add(new CellCouple("Adresse","Mairie de "+mairie.getCity()+"\n"+mairie.getAddress1()+"\n"+mairie.getCp()+" "+mairie.getCity()));
		}
		else if(!mairie.getAddress2().equals("") && mairie.getAddress2().length() > 5){
			cellCouples.add(new CellCouple("Adresse","Mairie de "+mairie.getCity()+"\n"+mairie.getAddress2()+"\n"+mairie.getCp()+" "+mairie.getCity()));
		}
		tryMairieDetail("E-mail",mairie.getEmail());
		tryMairieDetail("Région",mairie.getRegion());
		tryMairieDetail("Département",mairie.getDepartement());
		tryMairieDetail("Population",mairie.getPopulation());
		tryMairieDetail("Code INSEE",mairie.getInsee());
		tryMairieDetail("Code SIREN",mairie.getSiren());
		// Added last so the click listener and getView find it at size()-1. When nbOffres is null
		// or empty there is no offers row.
		tryMairieDetail("Offres d'emploi en cours",mairie.getNbOffres());
		
		MyAdapter adapter = new MyAdapter(activity, R.layout.mairie_detail_cell,R.id.listMairie, cellCouples);
		listMairie.setAdapter(adapter);
		
		listMairie.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// All three tests are needed: without an offers row the last row is another
				// detail, and a count of "0" is not clickable.
				if(position == cellCouples.size()-1 && cellCouples.get(cellCouples.size()-1).getLibelle().equals("Offres d'emploi en cours") && !cellCouples.get(cellCouples.size()-1).getValeur().equals("0")){
					if(activity.isNetworkAvailable()){
						// The activity's search form gets the town hall name as its keywords and
						// is passed as "form" to the results screen.
						RechercheOffresForm rechercheOffresForm = activity.getRecherchesOffresForm();
						rechercheOffresForm.setMotsCles(mairie.getName());
						Fragment fragment = new ListeOffresFragment();
						Bundle args = new Bundle();
						args.putSerializable("form",rechercheOffresForm);
						fragment.setArguments(args);
						activity.pushFragments("Résultats de recherche", fragment, true);
					}
					else{
						AlertDialog.Builder alert = new AlertDialog.Builder(activity);
						alert.setTitle("Erreur");
						alert.setMessage("Une connexion Internet est nécessaire pour accéder aux offres.");
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.show();
					}
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Null and empty values produce no row.
	 */
	private void tryMairieDetail(String libelle, String value){
		if(value != null && !value.equals("")){
			cellCouples.add(new CellCouple(libelle, value));
		}
	}
	
	/**
	 * Builds each row from its CellCouple and styles it by label. It uses the same last-row rule
	 * as the click listener, so the clickable row is the one shown in bold with " (consulter)".
	 */
	private class MyAdapter extends ArrayAdapter<CellCouple>{

		List<CellCouple> cellContent;
		
		public MyAdapter(Context context, int resource, int textViewResourceId,List<CellCouple> objects) {
			super(context, resource, textViewResourceId, objects);
			cellContent = objects;
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
		{
	        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
	        View view = null;
	        
	        // view was just set to null, so a new cell is inflated on every call.
	        if (view == null) 
	        {
	            view = inflater.inflate(R.layout.mairie_detail_cell, parent, false);
	            
	            ((TextView)view.findViewById(R.id.libelle)).setText(cellContent.get(position).getLibelle());
		        ((TextView)view.findViewById(R.id.valeur)).setText(cellContent.get(position).getValeur());

		        // Odd positions get the gray background.
		        if(position%2 == 1){
		        	view.setBackgroundColor(getResources().getColor(R.color.grayBackground));
		        }
		        // Only the phone row is made dialable; fax stays plain text.
		        if(cellContent.get(position).getLibelle().equals("Téléphone")){
				        Linkify.addLinks((TextView)view.findViewById(R.id.valeur), Linkify.PHONE_NUMBERS);
		        }
		        if(cellContent.get(position).getLibelle().equals("E-mail")){
			        Linkify.addLinks((TextView)view.findViewById(R.id.valeur), Linkify.EMAIL_ADDRESSES);
		        }
		        if(cellContent.get(position).getLibelle().equals("Population")){
			        ((TextView)view.findViewById(R.id.valeur)).setText(cellContent.get(position).getValeur()+" hab.");
		        }
		        if(position == cellContent.size() -1 && cellContent.get(cellContent.size() -1).getLibelle().equals("Offres d'emploi en cours") && !cellContent.get(cellContent.size() -1).getValeur().equals("0")){
		        	((TextView)view.findViewById(R.id.valeur)).setTypeface(null, Typeface.BOLD);
		        	((TextView)view.findViewById(R.id.valeur)).setText(cellContent.get(position).getValeur()+" (consulter)");
		        }
	        }
	        
	        return view;
		}
	}
	
	// Groups a 10-digit number in pairs separated by spaces
	private String formatPhoneNumber(String initial){
		// initial must not be null, since length() is called on it. Other lengths are returned
		// unchanged. A space follows every second character, including the last, so "0102030405"
		// becomes "01 02 03 04 05 " with a trailing space.
		if(initial.length()==10)
		{
		    int x = 2;
		    StringBuffer res = new StringBuffer("");
		    for(int i = 0 ; i<initial.length() ; i++)
		    {
		    	x--;
		        res.append(initial.charAt(i));
		        if (x == 0)
		        {
		            x = 2;
		            res.append(" ");
		        }
		    }
		    initial = res.toString();
		}
		return initial;
	}
}
