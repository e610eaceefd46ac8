/*
 * Shows the echelons of one grade as an expandable list, downloaded from the URL passed in the
 * arguments. GetXMLTask reads the whole document off the main thread, and EchelonsParser turns it
 * into Echelon objects and two header texts. onPostExecute then hands them to addGUI, which
 * rebuilds the adapter and fades the list in. tableContent holds the displayed rows in order,
 * mixing Echelon headers with String detail rows; the click handler inserts or removes detail rows
 * there, and getLibelle and MyAdapter read them back by position. The fields outlive the view, so
 * a recreated view redraws from them without downloading again.
 */
package com.bravilor.fragment.grillesindiciaires;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.objects.Echelon;
import com.bravilor.parser.EchelonsParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ListeGradesFragment extends Fragment {

	ListView listEchelons;
	/**
	 * Rows in display order: an Echelon for each header row, followed by its String values while
	 * that echelon is open. Detail rows are only ever inserted right after their header, and
	 * getLibelle relies on that.
	 */
	ArrayList<Object> tableContent;
	String urlEchelon;
	/**
	 * Parsed echelons. They carry the opened flag and are looked up by displayed name through
	 * getIndexOfEchelon.
	 */
	ArrayList<Echelon> echelons;
	MyAdapter adapter;
	TextView ce, ce_sub;
	/**
	 * Header texts kept from the parser, so a recreated view can set them again without running
	 * the task.
	 */
	String strCE, strCESub;
	FrameLayout cellLoading;
	String titreNavBar;
	// even values show min/max rows, odd values show the average duration row
	int typeGrille;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.echelon_fragment, container,
				false);
		listEchelons = (ListView) rootView.findViewById(R.id.listEchelons);
		cellLoading = (FrameLayout) rootView.findViewById(R.id.cell_loading);
		titreNavBar = this.getArguments().getString("titre");
		((MainActivity) getActivity()).getSupportActionBar().setTitle(titreNavBar);
		urlEchelon = this.getArguments().getString("urlechelon");
		ce = (TextView) rootView.findViewById(R.id.CE);
		ce_sub = (TextView) rootView.findViewById(R.id.CE_sub);
		typeGrille = this.getArguments().getInt("typegrille");
		// A null list means nothing has been downloaded for this fragment instance yet. Otherwise
		// the rows, including any opened details, are redrawn from memory with no fade animation.
		if (tableContent == null) {
			tableContent = new ArrayList<Object>();
			echelons = new ArrayList<Echelon>();
			if(((MainActivity) getActivity()).isNetworkAvailable()){
			new GetXMLTask().execute(urlEchelon);
			} else {
				noConnection();
			}
		} else {
			String[] myCellData = new String[tableContent.size()];
			for (int i = 0; i < tableContent.size(); i++) {
				if (tableContent.get(i).getClass() == Echelon.class)
					myCellData[i] = ((Echelon) tableContent.get(i)).getEchelon();
				else
					myCellData[i] = (String) tableContent.get(i);
			}
			adapter = new MyAdapter(((MainActivity) getActivity()),
					R.layout.cadreemploi_cell, R.id.listEchelons, myCellData);
			listEchelons.setAdapter(adapter);
			listEchelons.setOnItemClickListener(new ListClickHandler());
			listEchelons.setVisibility(View.VISIBLE);
			ce_sub.setVisibility(View.VISIBLE);
			ce.setVisibility(View.VISIBLE);
			cellLoading.setVisibility(View.GONE);
			ce.setText(strCE);
			ce_sub.setText(strCESub);
		}
		return rootView;
	}

	private class GetXMLTask extends AsyncTask<String, Void, Void> {

		EchelonsParser parser;

		@Override
		protected Void doInBackground(String... params) {
			// If the read fails, the task ends in onCancelled instead of showing what was read
			// before the failure.
			StringBuffer contenu = new StringBuffer("");
			try {
				URL recherche = new URL(params[0]);
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						recherche.openStream(), "UTF-8"))) {
					String temp;
					while ((temp = in.readLine()) != null) {
						contenu.append(temp + "\n");
					}
				}

			} catch (MalformedURLException e) {

				// A malformed URL is only logged and the task is not cancelled, so the empty
				// content is parsed and onPostExecute runs with whatever the parser returns.
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, but the
				// parsing below still runs and still fills tableContent.
				cancel(false);
			}
			parser = new EchelonsParser();
			parser.getElements(contenu.toString());
			echelons = parser.getEchelons();
			// addAll adds the same Echelon objects that echelons holds, so an opened flag set
			// through one list is seen through the other.
			tableContent.addAll(echelons);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Stored before the isAdded check so that, if the fragment is detached when the task
			// ends, a later onCreateView can still restore the header texts.
			strCE = parser.getCadreEmploi();
			strCESub = parser.getGrade();
			if (!isAdded())
				return;
			ce.setText(parser.getCadreEmploi());
			ce_sub.setText(parser.getGrade());
			addGUI();
		}

		@Override
		protected void onCancelled() {
			// noConnection needs the hosting activity, which a detached fragment no longer has.
			if (!isAdded())
				return;
			noConnection();
		}
	}

	/**
	 * Without a connection, or when the download fails: back to the previous screen, and an alert.
	 */
	private void noConnection() {
		((MainActivity) getActivity()).onBackPressed();
		// Built after going back, so the alert appears over the previous screen.
		AlertDialog.Builder alert = new AlertDialog.Builder(((MainActivity) getActivity()));
		alert.setTitle("Erreur");
		alert.setMessage("Une connexion Internet est nécessaire pour consulter les grilles indiciaires.");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}

	private class ListClickHandler implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Only header rows react to a tap; taps on detail rows change nothing.
			Class c = tableContent.get(position).getClass();
			if (c == Echelon.class) {
				String str = adapter.getItem(position);
				// Names are matched ignoring case and the first match wins, so each echelon name
				// is expected to be distinct.
				if (echelons.get(getIndexOfEchelon(str)).isOpened()) {
					echelons.get(getIndexOfEchelon(str)).setOpened(false);
					// Closing removes exactly as many rows as opening inserted: five for an even
					// typeGrille, four for an odd one. These counts must stay in step with the
					// inserts below and with getLibelle. Each removal at position + 1 pulls the
					// next row up, so the rows directly under the header are the ones removed.
					if (typeGrille%2 == 0) {
					for (int i = 0; i < 5; i++) {
						tableContent.remove(position + 1);
					}
					} else {
						for (int i = 0; i < 4; i++) {
							tableContent.remove(position + 1);
						}
					}
				} else {
					echelons.get(getIndexOfEchelon(str)).setOpened(true);
					// Even grids insert, in order, indice brut, indice majoré, minimum, maximum
					// and salaire brut. An empty minimum or maximum is shown as "-".
					if (typeGrille%2 == 0) {
					tableContent.add(position + 1, echelons.get(
							getIndexOfEchelon(str)).getIndiceBrut());
					tableContent.add(position + 2, echelons.get(
							getIndexOfEchelon(str)).getIndiceMajore());
					if( echelons.get(getIndexOfEchelon(str)).getMini().equals(""))
						tableContent.add(position + 3, "-");
					else
						tableContent.add(position + 3, echelons.get(
								getIndexOfEchelon(str)).getMini());
					if( echelons.get(getIndexOfEchelon(str)).getMaxi().equals(""))
						tableContent.add(position + 4, "-");
					else
						tableContent.add(position + 4, echelons.get(
							getIndexOfEchelon(str)).getMaxi());
					tableContent.add(position + 5, echelons.get(
							getIndexOfEchelon(str)).getSalaireBrut());
					} else {
						tableContent.add(position + 1, echelons.get(
								getIndexOfEchelon(str)).getIndiceBrut());
						tableContent.add(position + 2, echelons.get(
								getIndexOfEchelon(str)).getIndiceMajore());
						if( echelons.get(getIndexOfEchelon(str)).getMoy().equals(""))
							tableContent.add(position + 3, "-");
						else {
							// The months are shown in years and months: 30 gives "2 ans 6 mois",
							// 18 gives "1 an 6 mois", 12 gives "1 an".
							int nbMois = Integer.parseInt(echelons.get(getIndexOfEchelon(str)).getMoy());
							// Below 12 months the year part is empty and trim drops the leading
							// space, so 6 gives "6 mois"; 24 gives "2 ans" with no month part.
							String duree = nbMois < 12 ? "" : (nbMois < 24 ? "1 an" : nbMois/12 + " ans");
							if (nbMois%12 != 0)
								duree = (duree + " " + nbMois%12 + " mois").trim();
							tableContent.add(position + 3, duree);
						}
						tableContent.add(position + 4, echelons.get(
								getIndexOfEchelon(str)).getSalaireBrut());
					}
				}
				// The adapter's array is built once from tableContent, so it is rebuilt here.
				// Setting a new adapter resets the list position, and setSelection brings the
				// tapped header back into view.
				addGUI();
				adapter.notifyDataSetChanged();
				listEchelons.setSelection(position);
			}

		}

	}

	/**
	 * Names a detail row by its distance from the nearest Echelon above it, matching the insert
	 * order in the click handler. Example: with a header at 3 and row 6, the distance is 6 - 3 =
	 * 3, which gives "Minimum" in an even grid and "Durée moyenne" in an odd one. row must be a
	 * detail row with a header above it.
	 */
	public String getLibelle(int row) {
		String s;
		if (typeGrille%2 == 0) {
		int i = row;
		while(tableContent.get(i).getClass() != Echelon.class) {
			i--;
		}
		if (row - i == 1)
			s = "Indice brut";
		else if (row - i == 2)
			s = "Indice majoré";
		else if (row - i == 3)
			s = "Minimum";
		else if (row - i == 4)
			s = "Maximum";
		else
			s = "Salaire brut";
		}
		else {
			int i = row;
			while(tableContent.get(i).getClass() != Echelon.class) {
				i--;
			}
			if (row - i == 1)
				s = "Indice brut";
			else if (row - i == 2)
				s = "Indice majoré";
			else if (row - i == 3)
				s = "Durée moyenne";
			else
				s = "Salaire brut";
		}
		return s;
	}

	/**
	 * Linear search by name, ignoring case; returns -1 when no echelon matches.
	 */
	public int getIndexOfEchelon(String echelon) {
		for (int i = 0; i < echelons.size(); i++) {
			if (echelons.get(i).getEchelon().equalsIgnoreCase(echelon))
				return i;
		}
		return -1;
	}

	/**
	 * Converts tableContent into display strings and installs a fresh adapter and click handler.
	 * It fades the loading cell out and the list in only while the list is still GONE, which is
	 * the case for the first fill after a download; later calls just swap the adapter.
	 */
	public void addGUI() {
		String[] myCellData = new String[tableContent.size()];
		for (int i = 0; i < tableContent.size(); i++) {
			if (tableContent.get(i).getClass() == Echelon.class)
				myCellData[i] = ((Echelon) tableContent.get(i)).getEchelon();
			else
				myCellData[i] = (String) tableContent.get(i);
		}
		adapter = new MyAdapter(((MainActivity) getActivity()),
				R.layout.cadreemploi_cell, R.id.listEchelons, myCellData);
		listEchelons.setAdapter(adapter);
		listEchelons.setOnItemClickListener(new ListClickHandler());

		if (listEchelons.getVisibility() == View.GONE) {
			cellLoading.animate().alpha(0.0f).setDuration(1000)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Hidden once the fade ends, so the transparent cell no longer takes
							// up space.
							cellLoading.setVisibility(View.GONE);

						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
			listEchelons.animate().alpha(1.0f).setDuration(1000)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The list and both header texts become visible only when the fade-in
							// has finished.
							listEchelons.setVisibility(View.VISIBLE);
							ce_sub.setVisibility(View.VISIBLE);
							ce.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
		}

	}

	private class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (((Activity) getContext())
					.getLayoutInflater());

			View viewCE;
			
			String txt;
			// Header rows and detail rows use different layouts, so every call inflates a new view
			// for its row kind.
			if (tableContent.get(position).getClass() == Echelon.class) {
				viewCE = inflater.inflate(R.layout.cadreemploi_cell, parent,
						false);
				// Adds the "Echelon " prefix unless the name already contains lowercase "echelon".
				// The check is case-sensitive.
				if (!adapter.getItem(position).contains("echelon"))
					txt = "Echelon " + adapter.getItem(position);
				else
					txt = adapter.getItem(position);
				TextView txtCE = (TextView) viewCE.findViewById(R.id.textce);
				txtCE.setText(txt);
				// The arrow reflects the opened flag, so it flips when the click handler rebuilds
				// the adapter.
				if (echelons.get(getIndexOfEchelon(adapter.getItem(position)))
						.isOpened()) {
					ImageView img = (ImageView) viewCE
							.findViewById(R.id.imageView1);
					img.setImageResource(R.drawable.arrow_reverse);
				} else {
					ImageView img = (ImageView) viewCE
							.findViewById(R.id.imageView1);
					img.setImageResource(R.drawable.arrow);
				}

			} else {
				viewCE = inflater.inflate(R.layout.subechelon_cell, parent,
						false);
				TextView t = (TextView) viewCE.findViewById(R.id.libelle);
				// The label comes from the row's position relative to its header, and the value is
				// the row's own string.
				t.setText(getLibelle(position));
				TextView t2 = (TextView) viewCE.findViewById(R.id.valeur);
				t2.setText(adapter.getItem(position));
				viewCE.setEnabled(false);
			}

			return viewCE;

		}

	}

}
