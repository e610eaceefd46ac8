/*
 * Lists the training courses of one school below the school's name, both taken from the fragment
 * arguments. onCreateView puts the name first and the courses after it in one list of strings.
 * MyAdapter shows the name in bold at position 0 and each course in a plain cell, with white
 * backgrounds on even rows.
 */
package com.bravilor.fragment.annuaireformations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.SerializableFormations;

import java.util.ArrayList;
import java.util.List;

public class ListeFormationsEcoleFragment extends Fragment {

	private ListView listFormations;
	private SerializableFormations formations;
	private ArrayList<String> content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_formations,
				container, false);

		// Getting the school name and formations from the previous fragment
		content = new ArrayList<String>();
		// The name goes in first, so the courses start at index 1 and the adapter can tell the
		// header cell by its position.
		content.add(getArguments().getString("nom"));
		formations = (SerializableFormations) getArguments().getSerializable(
				"formations");
		for (String s : formations.getFormations()) {
			content.add(s);
		}

		// INITIALIZING AND TWEAKING THE UI ELEMENTS
		listFormations = (ListView) rootView.findViewById(R.id.listFormations);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("Formations");

		// CREATING ADAPTER AND SETTING IT ON THE LIST
		MyAdapter adapter = new MyAdapter((MainActivity) getActivity(),
				R.layout.cell_ecole, R.id.listFormations, content);
		listFormations.setAdapter(adapter);

		return rootView;
	}

	private class MyAdapter extends ArrayAdapter<String> {
		List<String> contenu;

		public MyAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			contenu = objects;
		}

		/**
		 * Builds the view of each cell; the first cell holds the school name
		 * in bold.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			// Only position 0, the school name, uses the bold layout.
			if (position == 0) {
				view = inflater.inflate(R.layout.cell_basic_bold, parent, false);
			} else {
				view = inflater.inflate(R.layout.cell_basic, parent, false);
			}

			((TextView) view.findViewById(R.id.texte)).setText(contenu.get(
					position).trim());

			// Even positions get a white background; odd positions keep the background set in
			// their layout, which gives alternating rows.
			if (position % 2 == 0) {
				view.setBackgroundColor(getResources()
						.getColor(R.color.white));
			}
			return view;
		}
	}
}
