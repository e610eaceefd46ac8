/*
 * Lets the user pick the start date for the job offer search and stores it in the
 * RechercheOffresForm held by MainActivity. The form is fetched from the activity when the view is
 * created. Either button updates it, writes it back to the activity, then leaves through
 * onBackPressed. "Toujours" restores the form's default value, and OK stores the picker's date as
 * "dd/MM/yyyy".
 */
package com.bravilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.form.RechercheOffresForm;

import java.util.Date;

public class DatePickerFragment extends Fragment {
	
	MainActivity activity;
	DatePicker datePicker;
	Button buttonOk;
	Button buttonToujours;
	RechercheOffresForm form;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_date_picker, container, false);
		activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle("Offres publiées depuis...");
		
		buttonOk = (Button) rootView.findViewById(R.id.buttonOK);
		buttonToujours = (Button) rootView.findViewById(R.id.buttonToujours);
		
		// On récupère le formulaire de recherche d'offres
		form = activity.getRecherchesOffresForm();
		
		datePicker = (DatePicker) rootView.findViewById(R.id.date);
		// Sets the picker's maximum to the current moment so that no future date can be chosen.
		datePicker.setMaxDate(new Date().getTime());
		
		buttonToujours.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// On stocke le choix de l'utilisateur
				form.setDateRecherche("Toujours");
				activity.setRecherchesOffresForm(form);
				
				// On revient en arrière
				activity.onBackPressed();
					
			}
		});
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// On stocke le choix de l'utilisateur
				int day = datePicker.getDayOfMonth();
				// Pads days below 10 with a leading zero, so day 5 becomes "05".
				StringBuffer strDay = new StringBuffer("");
				if (day < 10) {
					strDay.append("0");
				}
				strDay.append(day);
				
				// DatePicker months start at 0, so 1 is added: month index 2 becomes 3, stored as
				// "03".
				int month = datePicker.getMonth() + 1;
				StringBuffer strMonth = new StringBuffer("");
				if (month < 10) {
					strMonth.append("0");
				}
				strMonth.append(month);
				
				// Day 5 with month index 2 gives "05/03/" followed by the four-digit year.
				form.setDateRecherche(strDay + "/" + strMonth + "/" + datePicker.getYear());
				activity.setRecherchesOffresForm(form);
				
				// On revient en arrière
				activity.onBackPressed();
					
			}
		});
		
		return rootView;
		
	}

}
