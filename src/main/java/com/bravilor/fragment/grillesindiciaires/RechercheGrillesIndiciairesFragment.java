/*
 * Offers four pay-scale grids as buttons, each opening ListeCadreEmploisFragment once a network
 * check passes. The four listeners follow the same steps and differ only in the grille value (0 to
 * 3) and the title. That title is passed both as the titrenavbar argument and as the first
 * argument to pushFragments. With no network, no fragment is created and an error alert is shown
 * instead.
 */
package com.bravilor.fragment.grillesindiciaires;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.fragment.TrackedFragment;

public class RechercheGrillesIndiciairesFragment extends TrackedFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_grilles, container, false);
		
		Button buttonTerritorial = (Button) rootView
				.findViewById(R.id.buttonTerritorial);
		Button buttonHospitalier = (Button) rootView
				.findViewById(R.id.buttonHospitalier);
		Button buttonEtat = (Button) rootView
				.findViewById(R.id.buttonEtat);
		Button buttonVilleParis = (Button) rootView
				.findViewById(R.id.buttonVilleParis);

		buttonTerritorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network is checked on each tap, so a connection lost after this screen
				// opened still leads to the alert.
				if(((MainActivity) getActivity()).isNetworkAvailable()){
					Fragment f = new ListeCadreEmploisFragment();
					Bundle args = new Bundle();
					// Each button passes its own grille number with a matching title: 0
					// territorial, 1 hospital, 2 State, 3 Ville de Paris.
					args.putInt("grille", 0);
					args.putString("titrenavbar", "Grille territoriale");
					f.setArguments(args);
					((MainActivity) getActivity()).pushFragments(
							"Grille territoriale", f,
							true);
					((MainActivity) getActivity()).updateSearchCount();
				} else {
					// Same wording as the alert that ListeGradesFragment shows when it has no
					// connection.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}

		});

		buttonHospitalier.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((MainActivity) getActivity()).isNetworkAvailable()){
					Fragment f = new ListeCadreEmploisFragment();
					Bundle args = new Bundle();
					// Hospital grid, number 1; otherwise identical to the territorial button.
					args.putInt("grille", 1);
					args.putString("titrenavbar", "Grille hospitalière");
					f.setArguments(args);
					((MainActivity) getActivity()).pushFragments(
							"Grille hospitalière", f,
							true);
					((MainActivity) getActivity()).updateSearchCount();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}

		});

		buttonEtat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((MainActivity) getActivity()).isNetworkAvailable()){
					Fragment f = new ListeCadreEmploisFragment();
					Bundle args = new Bundle();
					// State grid, number 2; otherwise identical to the territorial button.
					args.putInt("grille", 2);
					args.putString("titrenavbar", "Grille d'Etat");
					f.setArguments(args);
					((MainActivity) getActivity()).pushFragments(
							"Grille d'Etat", f,
							true);
					((MainActivity) getActivity()).updateSearchCount();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}

		});
		
		buttonVilleParis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((MainActivity) getActivity()).isNetworkAvailable()){
					Fragment f = new ListeCadreEmploisFragment();
					Bundle args = new Bundle();
					// Ville de Paris grid, number 3; otherwise identical to the territorial
					// button.
					args.putInt("grille", 3);
					args.putString("titrenavbar", "Grille Ville de Paris");
					f.setArguments(args);
					((MainActivity) getActivity()).pushFragments(
							"Grille Ville de Paris", f,
							true);
					((MainActivity) getActivity()).updateSearchCount();
				} else {
					// Without a network this button stays on the current screen and only shows the
					// alert.
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}

		});

		return rootView;
	}
}
