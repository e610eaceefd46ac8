/*
 * Shows the details of one school, passed in the arguments under the key ecole, as a list of label
 * and value rows. Each optional field becomes a row only when it is neither null nor empty, and
 * rows keep a fixed order. The formations row appears only when the school has at least one
 * formation. The adapter enables only that row, so only its taps reach the click listener, which
 * opens ListeFormationsEcoleFragment with the school's formations and name.
 */
package com.bravilor.fragment.annuaireformations;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.CellCouple;
import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.SerializableFormations;
import com.bravilor.objects.Ecole;

import java.util.ArrayList;
import java.util.List;

public class EcoleFragment extends Fragment {
	/**
	 * Must be supplied under the key ecole; everything on screen is derived from it.
	 */
	private Ecole ecole;
	/**
	 * Recreated on every onCreateView, so rebuilding the view does not add the rows twice.
	 */
	private List<CellCouple> contentCouples;
	private ListView listEcole;

	public EcoleFragment()
	{
		// empty
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState
			)
	{
		View rootView = inflater.inflate(
				R.layout.fragment_ecole, 
				container,
				false);

		Bundle args = getArguments();
		ecole = (Ecole) args.getSerializable("ecole");
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Ecole");

		contentCouples = new ArrayList<CellCouple>();
		listEcole = (ListView) rootView.findViewById(R.id.listEcole);

		// For a public school, textView1 keeps the text and color set in its layout.
		if(!ecole.isPublic())
		{
			((TextView) rootView.findViewById(R.id.textView1)).setBackgroundColor(getResources().getColor(R.color.red_less_flash));
			((TextView) rootView.findViewById(R.id.textView1)).setText("Etablissement privé");
		}
		
		if((ecole.getInfo() != null) && (!ecole.getInfo().equals("")))
		{
			contentCouples.add(new CellCouple("Informations", ecole.getInfo()));
		}
		
		if(ecole.getFormations().size() > 0)
		{
			// The value is fixed link text, not school data; the adapter matches the label to
			// enable, bold and arrow this row.
			contentCouples.add(
					new CellCouple("Formations proposées", "Consulter les formations proposées"));
		}

		if((ecole.getDepartement() != null) && (!ecole.getDepartement().equals("")))
		{
			contentCouples.add(new CellCouple("Département", ecole.getDepartement()));
		}

		if((ecole.getCity() != null) && (!ecole.getCity().equals("")))
		{
			contentCouples.add(new CellCouple("Ville", ecole.getCity()));
		}

		if((ecole.getPhone() != null) && (!ecole.getPhone().equals("")))
		{
			contentCouples.add(new CellCouple("Téléphone", ecole.getPhone()));
		}

		if((ecole.getFax() != null) && (!ecole.getFax().equals("")))
		{
			contentCouples.add(new CellCouple("Fax", ecole.getFax()));
		}

		if((ecole.getEmail() != null) && (!ecole.getEmail().equals("")))
		{
			contentCouples.add(new CellCouple("E-mail", ecole.getEmail()));
		}

		if((ecole.getWebsite() != null) && (!ecole.getWebsite().equals("")))
		{
			contentCouples.add(new CellCouple("Site web", ecole.getWebsite()));
		}

		if((ecole.getAddress() != null) && (!ecole.getAddress().equals("")))
		{
			contentCouples.add(new CellCouple("Adresse", ecole.getAddress()));
		}

		// Both a layout and a text view id are given, but getView is overridden and inflates
		// cell_ecole itself.
		MyAdapter adapter = new MyAdapter(getActivity(), R.layout.cell_ecole, R.id.listEcole, contentCouples);
		listEcole.setAdapter(adapter);
		
		listEcole.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// No position check is needed, because isEnabled keeps every other row from being
				// clicked.
				Fragment fragment = new ListeFormationsEcoleFragment();
				Bundle args = new Bundle();
				
				// Wraps the formations list so it fits in the Bundle as a single Serializable.
				SerializableFormations sf = new SerializableFormations();
				sf.setFormations(ecole.getFormations());
				args.putSerializable("formations", sf);
				args.putString("nom", ecole.getNom());
				
				fragment.setArguments(args);
				((MainActivity)(getActivity())).pushFragments("Formations", fragment, true);
			}
			
		});

		return rootView;
	}

	/**
	 * Row behavior depends on the label strings, so changing a label in onCreateView must be
	 * matched here.
	 */
	private class MyAdapter extends ArrayAdapter<CellCouple>
	{
		List<CellCouple> couples;

		/**
		 * Constructeur
		 */
		public MyAdapter(
				Context context, 
				int resource, 
				int textViewResourceId, 
				List<CellCouple> objects) 
		{
			super(context, resource, textViewResourceId, objects);

			couples = objects;
		}

		@Override
		public int getCount()
		{
			return couples.size();
		}

		/**
		 * For example, with the rows Informations, Formations proposées and Ville, only position 1
		 * is enabled.
		 */
		@Override
		public boolean isEnabled(int position) 
		{
			return (couples.get(position).getLibelle().equals("Formations proposées"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// view starts as null, so a new row is inflated on every call and convertView is never
			// reused.
			View view = null;

			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

			if(view == null)
			{
				view = inflater.inflate(R.layout.cell_ecole, parent, false);

				((TextView)view.findViewById(R.id.libelle)).setText(couples.get(position).getLibelle());
				((TextView)view.findViewById(R.id.valeur)).setText(couples.get(position).getValeur());
				
				// The formations row gets a bold value and keeps its arrow; every other row hides
				// the arrow.
				if(couples.get(position).getLibelle().equals("Formations proposées"))
				{
					((TextView)view.findViewById(R.id.valeur)).setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				if(!couples.get(position).getLibelle().equals("Formations proposées"))
				{
					((ImageView)view.findViewById(R.id.imageFleche)).setVisibility(View.GONE);
				}

				// Odd positions are set to white and even ones keep the layout background, which
				// gives alternating rows. Positions count only the rows that were added, so with
				// only Formations proposées and Ville, Ville at position 1 is white.
				if(position % 2 == 1)
				{
					view.setBackgroundColor(getResources().getColor(R.color.white));
				}
				
				// Linkify makes the phone, e-mail or website value a tappable link that matches
				// the kind of value.
				if(couples.get(position).getLibelle().equals("Téléphone"))
				{
					Linkify.addLinks(((TextView)view.findViewById(R.id.valeur)), Linkify.PHONE_NUMBERS);
				}
				
				if(couples.get(position).getLibelle().equals("E-mail"))
				{
					Linkify.addLinks(((TextView)view.findViewById(R.id.valeur)), Linkify.EMAIL_ADDRESSES);
				}
				
				if(couples.get(position).getLibelle().equals("Site web"))
				{
					Linkify.addLinks(((TextView)view.findViewById(R.id.valeur)), Linkify.WEB_URLS);
				}
			}

			return view;
		}
	}
}
