/*
 * Collects four text inputs and a choice between two statuses, then computes a net monthly salary
 * and shows it in a dialog. The values live in a SimulateurSalaireForm obtained from MainActivity.
 * onCreateView fills the fields from it, text watchers copy every edit back into it, and the clear
 * and reset actions hand it back to the activity, so a rebuilt view starts from the stored values.
 * The chosen status, 0 or 1, decides whether the sf field is shown, which hint riSf carries, which
 * row shows the checkmark and which formula calcul applies.
 */
package com.bravilor.fragment.simulateursalaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.bravilor.form.SimulateurSalaireForm;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.fragment.web.WebFragment;
import com.bravilor.objects.OffreCellData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class SimulateurSalaireFragment extends TrackedFragment {
	/**
	 * Set in onCreateView. calcul, reset and the clear methods use it, so they rely on the view
	 * having been created.
	 */
	MainActivity activity;
	SimulateurSalaireForm form;
	ListView listView;
	EditText indiceMajore;
	EditText nbi;
	EditText riSf;
	EditText sf;
	Button buttonCalcul;
	Button buttonRaz;
	Button moreInformation;
	/**
	 * clearButton to clearButton4 belong to indiceMajore, nbi, riSf and sf, in that order. Each is
	 * visible only while its field is non-empty.
	 */
	Button clearButton;
	Button clearButton2;
	Button clearButton3;
	Button clearButton4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_simulateur_salaire, container, false);
		activity = (MainActivity)getActivity();
		activity.getSupportActionBar().setTitle("Calcul du salaire");
		
		form = activity.getSimulateurSalaireForm();
		
		indiceMajore = (EditText)rootView.findViewById(R.id.editTextIndiceMajore);
		nbi = (EditText)rootView.findViewById(R.id.editTextNBI);
		riSf = (EditText)rootView.findViewById(R.id.editTextRISF);
		sf = (EditText)rootView.findViewById(R.id.editTextSF);
		listView = (ListView)rootView.findViewById(R.id.listViewSimulateurSalaire);
		buttonCalcul = (Button)rootView.findViewById(R.id.buttonCalcul);
		buttonRaz = (Button)rootView.findViewById(R.id.buttonRemiseZero);
		moreInformation = (Button)rootView.findViewById(R.id.moreInformation);
		clearButton = (Button)rootView.findViewById(R.id.clearButton);
	    clearButton2 = (Button)rootView.findViewById(R.id.clearButton2);
	    clearButton3 = (Button)rootView.findViewById(R.id.clearButton3);
	    clearButton4 = (Button)rootView.findViewById(R.id.clearButton4);
	    
	    // The buttons are set from the form here because the text watchers are attached only after
	    // the fields are filled below. The setText calls at fill time therefore do not update the
	    // buttons.
	    if(form.getIndiceMajore().length() > 0)
	    	clearButton.setVisibility(View.VISIBLE);
	    else
	    	clearButton.setVisibility(View.GONE);
	    	
	    clearButton.setOnClickListener(new View.OnClickListener() {					
	    	@Override
	    	public void onClick(View v) {
	    		clearSearch();
	    	}
		});
	    
	    if(form.getMontantNbi().length() > 0)
	    	clearButton2.setVisibility(View.VISIBLE);
	    else
	    	clearButton2.setVisibility(View.GONE);
	    
	    clearButton2.setOnClickListener(new View.OnClickListener() {					
	    	@Override
	    	public void onClick(View v) {
	    		clearSearch2();
	    	}
		});
	    
	    if(form.getMontantTotalBrut().length() > 0)
	    	clearButton3.setVisibility(View.VISIBLE);
	    else
	    	clearButton3.setVisibility(View.GONE);
	    
	    clearButton3.setOnClickListener(new View.OnClickListener() {					
	    	@Override
	    	public void onClick(View v) {
	    		clearSearch3();
	    	}
		});
	    
	    if(form.getMontantSf().length() > 0)
	    	clearButton4.setVisibility(View.VISIBLE);
	    else
	    	clearButton4.setVisibility(View.GONE);
	    
	    clearButton4.setOnClickListener(new View.OnClickListener() {					
	    	@Override
	    	public void onClick(View v) {
	    		clearSearch4();
	    	}
		});
		
		// Starts empty. The two rows are added after the adapter is built.
		List<OffreCellData> data = new ArrayList<OffreCellData>();
		
		indiceMajore.setText(form.getIndiceMajore());
		nbi.setText(form.getMontantNbi());
		riSf.setText(form.getMontantTotalBrut());
		sf.setText(form.getMontantSf());
		// Status 0 hides sf and uses the votreRISF hint; any other status shows sf with votreRI.
		// The click listener and reset apply the same rule.
		sf.setVisibility(form.getTitulaire() == 0 ? View.GONE : View.VISIBLE);
		riSf.setHint(getString(form.getTitulaire() == 0 ? R.string.votreRISF : R.string.votreRI));
				
		buttonRaz.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				reset();
			}
		});
		
		buttonCalcul.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				calcul();
			}
		});
		
		moreInformation.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				moreInformation();
			}
		});
		
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);
		
		// Both rows carry empty strings because getView picks each row's text by position. These
		// objects only give the list its two rows, and position 0 stands for status 0.
		adapter.add(new OffreCellData("","",R.drawable.arrow));
		adapter.add(new OffreCellData("","",R.drawable.arrow));
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// A tap on the row already chosen does nothing. Otherwise the status is stored,
				// the sf field and hint are switched, and the adapter is refreshed so getView
				// moves the checkmark.
				if(position!=form.getTitulaire())
				{
					form.setTitulaire(position);
					if(form.getTitulaire() == 0) { // titulaire
						sf.setVisibility(View.GONE);
						riSf.setHint(getString(R.string.votreRISF));
					} else { // non titulaire
						riSf.setHint(getString(R.string.votreRI));
						sf.setVisibility(View.VISIBLE);
					}
					MyAdapter adapter = (MyAdapter)listView.getAdapter();
			        adapter.notifyDataSetChanged();	
				}
			}
		});
		
		indiceMajore.addTextChangedListener(new TextWatcher() {
		
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		// Every change copies the whole text into the form, so the form always matches the
	    		// field. This watcher also fires on the setText calls in the clear methods and in
	    		// reset.
	    		form.setIndiceMajore(s.toString());
	    			    		    		
	    		if(form.getIndiceMajore().length() > 0)
	    	    	clearButton.setVisibility(View.VISIBLE);
	    	    else
	    	    	clearButton.setVisibility(View.GONE);
	    	}
	    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    });
		
		nbi.addTextChangedListener(new TextWatcher() {
			
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		form.setMontantNbi(s.toString());
	    			    		    		
	    		if(form.getMontantNbi().length() > 0)
	    	    	clearButton2.setVisibility(View.VISIBLE);
	    	    else
	    	    	clearButton2.setVisibility(View.GONE);
	    	}
	    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    });
		
		riSf.addTextChangedListener(new TextWatcher() {
			
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		form.setMontantTotalBrut(s.toString());
	    			    		    		
	    		if(form.getMontantTotalBrut().length() > 0)
	    	    	clearButton3.setVisibility(View.VISIBLE);
	    	    else
	    	    	clearButton3.setVisibility(View.GONE);
	    	}
	    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    });
		
		sf.addTextChangedListener(new TextWatcher() {
			
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		form.setMontantSf(s.toString());
	    			    		    		
	    		if(form.getMontantSf().length() > 0)
	    	    	clearButton4.setVisibility(View.VISIBLE);
	    	    else
	    	    	clearButton4.setVisibility(View.GONE);
	    	}
	    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    });
	    
		
		// One listener is shared by all four fields. It hides the soft keyboard on every focus
		// change, whether the field gains or loses focus, using the root view's window token.
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);  
		    }
		};
		
		indiceMajore.setOnFocusChangeListener(listener);
		nbi.setOnFocusChangeListener(listener);
		riSf.setOnFocusChangeListener(listener);
		sf.setOnFocusChangeListener(listener);
		
		return rootView;
	}
	
	/**
	 * The checkmark is not stored in the row data: getView reads form.getTitulaire() each time it
	 * is called, which is why notifyDataSetChanged is enough to move it.
	 */
	public class MyAdapter extends ArrayAdapter<OffreCellData> {
        List<OffreCellData> data;
 
        public MyAdapter(Context context, int resource, List<OffreCellData> objects) {
                super(context, resource, objects);
                this.data = objects;
        }
 
        public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                
                // une nouvelle vue est créée à chaque appel pour refléter la sélection courante
                View rowView = inflater.inflate(R.layout.critere_cell_checkmark, parent, false);

                // Row text depends only on position: 0 gets the first status label, and any other
                // position gets the second.
                if(position == 0)
                	((TextView)rowView.findViewById(R.id.valeur)).setText("Titulaire à temps complet ou non complet de plus de 28h - Régime CNRACL");
                else                   		
                	((TextView)rowView.findViewById(R.id.valeur)).setText("Titulaire à temps non complet ou non titulaire - Régime CNAV-IRCANTEC");
                
                ((TextView)rowView.findViewById(R.id.valeur)).setLines(2);
                
                // Text size follows the screen size bucket: small or undefined stays at 13, normal
                // gets 14, large 20 and xlarge 23. The masked value can match at most one of the
                // checks.
                float textSize = 13;
    		    	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
    		    		textSize = 14;
    		    	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
    		    		textSize = 20;
    		    	if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
    		    		textSize = 23;
    		    	
    		    	((TextView)rowView.findViewById(R.id.valeur)).setTextSize(textSize);
                                       
                // Only the row whose position equals the stored status keeps its checkmark. For
                // example, with status 1, row 0 hides it and row 1 shows it.
                if(position != form.getTitulaire())
                	((ImageView)rowView.findViewById(R.id.test)).setVisibility(View.GONE);
 
                return rowView;
        }
}
	
	/**
	 * The adapter is refreshed so the checkmark follows the reset status, and the sf field and hint
	 * follow it too. Each setText fires the watchers, which write the value back and update the
	 * clear buttons.
	 */
	public void reset() {
		form.reset();
		sf.setVisibility(View.GONE);
		riSf.setHint(getString(R.string.votreRISF));
		
		MyAdapter adapter = (MyAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
        // The form is handed back before the fields are refilled. The refills then pass through
        // the watchers, which update the clear buttons and write the same values into the form.
        activity.setSimulateurSalaireForm(form);
		
		indiceMajore.setText(form.getIndiceMajore());
		nbi.setText(form.getMontantNbi());
		riSf.setText(form.getMontantTotalBrut());
		sf.setText(form.getMontantSf());
	}
	
	/**
	 * Computes the net monthly salary from the entered fields and shows it in a dialog. Both
	 * branches require every field they use to hold a number.
	 */
	public void calcul() {
		// Multiplies indiceMajore to give tbm. For example, 400 gives 1852.12.
		double point = 4.6303;
		
		if(form.getTitulaire() == 0) // titulaire
		{	
			// Worked example with im 400, nbi 0 and tbrisf 100: tbm is 1852.12 and tb is 1952.12.
			// csg is 143.8468, crds is 9.5899, cnracl is 176.6922 and retradd is min(5, 370.424) =
			// 5. This gives snet of 1616.9911 and a displayed salary of 1616.99.
			if(isNumber(form.getMontantNbi()) && isNumber(form.getIndiceMajore()) && isNumber(form.getMontantTotalBrut()))	
			{					
				double im = Double.parseDouble(form.getIndiceMajore());
				double nbi = Double.parseDouble(form.getMontantNbi());
				double tbrisf = Double.parseDouble(form.getMontantTotalBrut());
				double tbm = im * point;
				double tb = tbm + nbi + tbrisf;
				// The base for csg and crds is capped at 12458.10, so above that cap both stay
				// constant. Both are divided by 100 twice; for example, tb 1952.12 gives csg
				// 143.85.
				double csg = 736.875 * Math.min(tb, 12458.10)/100 / 100;
				double crds = 49.125 * Math.min(tb, 12458.10)/100 / 100;
				// cnracl is taken only on tbm plus nbi. retradd is the smaller of 5% of tbrisf and
				// 20% of tbm.
				double cnracl = 9.54 * (tbm+nbi)/100;
				double retradd = Math.min(5 * tbrisf/100, 20 * tbm/100);
				double snet = tb - csg - crds - cnracl - retradd;
				// contribution de solidarité, taux nul
				double solid = 0.0 * (snet > 1483.32 ? Math.min(snet, 12680) : 0);			
				// Math.round returns whole cents as a long, and dividing by 100.0 gives back a
				// double with two decimals. For example, 1616.9911 becomes 161699 and then
				// 1616.99.
				double sal = Math.round((snet-solid)*100) / 100.0;
		
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Salaire");
				
				// The grouping separator is forced to a space, while the decimal separator comes
				// from the default locale. For example, 1616.99 shows as 1 616,99 under a French
				// locale. The pattern always prints two decimals, and 0.5 prints with no leading
				// zero.
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setGroupingSeparator(' ');
				DecimalFormat df = new DecimalFormat("###,###.00", symbols);
				
				alert.setMessage("Votre salaire est de " + df.format(sal) + " €");
				
				alert.setNegativeButton("OK", null);
				alert.show();
			}
			else
			{
				// When any required field fails isNumber, the user gets the same error dialog and
				// nothing is computed.
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Erreur");
				
				alert.setMessage("Merci de vérifier les données saisies.");
				
				alert.setNegativeButton("OK", null);
				alert.show();
			}
		}
		else // non titulaire
		{
			// The non-titulaire branch also requires sf to be numeric, even while the user is
			// still typing the other fields.
			if(isNumber(form.getMontantNbi()) && isNumber(form.getIndiceMajore()) && isNumber(form.getMontantTotalBrut()) && isNumber(form.getMontantSf()))	
			{					
				double im = Double.parseDouble(form.getIndiceMajore());
				double nbi = Double.parseDouble(form.getMontantNbi());
				double tbrisf = Double.parseDouble(form.getMontantTotalBrut());
				double sf = Double.parseDouble(form.getMontantSf());
				double tbm = im * point;
				double tb = tbm + nbi + tbrisf;
				double csg = 736.875 * Math.min(tb, 12458.10)/100 / 100;
				double crds = 49.125 * Math.min(tb, 12458.10)/100 / 100;
				// retdep and cpam (0.75%) are taken on the whole tb, while ret is taken only on
				// tbm.
				double retdep = 24.5625 * tb / 100 / 100;
				double ret = 0.0658 * tbm;
				// retcomp is tiered on tb minus sf: 2.64% up to 3218 and 6.58% above it. For
				// example, 4000 gives 84.9552 + 51.4556 = 136.4108.
				double retcomp = 0.0264 * Math.min(tb-sf, 3218.0) + 0.0658 * Math.max(tb-sf-3218.0, 0.0);
				double cpam = 0.0075 * tb;
				double snet = tb - csg - crds - retdep - ret - retcomp - cpam;
				// contribution de solidarité, taux nul
				double solid = 0.0 * (snet > 1483.32 ? Math.min(snet, 12680) : 0);			
				double sal = Math.round((snet-solid)*100) / 100.0;
		
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Salaire");
				
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				symbols.setGroupingSeparator(' ');
				DecimalFormat df = new DecimalFormat("###,###.00", symbols);
				
				alert.setMessage("Votre salaire est de " + df.format(sal) + " €");
				
				alert.setNegativeButton("OK", null);
				alert.show();
			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Erreur");
				
				alert.setMessage("Merci de vérifier les données saisies.");
				
				alert.setNegativeButton("OK", null);
				alert.show();
			}
		}
	}
	
	/**
	 * Whether parseDouble reads the text: not when it is empty or only a decimal separator.
	 */
	private boolean isNumber(String text) {
		try {
			// parseDouble accepts surrounding whitespace and a dot as the decimal point, but not a
			// comma. So 12,5 returns false and leads to the error dialog.
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public void moreInformation() {
		// Opens a web page in a WebFragment, using the same url and title keys as the other
		// screens. The title is also passed to pushFragments as the tag.
		Fragment fragment = new WebFragment();
		Bundle bundle = new Bundle();
		
		bundle.putString("url", "http://www.site.example/salaire-fonction-publique#elements-salaire");
		bundle.putString("title", "Calcul du salaire");
		fragment.setArguments(bundle);
		((MainActivity) getActivity()).pushFragments("Calcul du salaire", fragment, true);
	}
	
	public void clearSearch()
	{
		// The form is cleared first. setText then fires the watcher, which writes the empty text
		// again and hides clearButton, and the form is then handed back to the activity.
		// clearSearch2 to clearSearch4 repeat this for their own field and button.
		form.setIndiceMajore("");
	    indiceMajore.setText(form.getIndiceMajore());
	    activity.setSimulateurSalaireForm(form);
	}
	
	public void clearSearch2()
	{
		form.setMontantNbi("");
	    nbi.setText(form.getMontantNbi());
	    activity.setSimulateurSalaireForm(form);
	}
	
	public void clearSearch3()
	{
		form.setMontantTotalBrut("");
	    riSf.setText(form.getMontantTotalBrut());
	    activity.setSimulateurSalaireForm(form);
	}
	
	public void clearSearch4()
	{
		form.setMontantSf("");
	    sf.setText(form.getMontantSf());
	    activity.setSimulateurSalaireForm(form);
	}
}
