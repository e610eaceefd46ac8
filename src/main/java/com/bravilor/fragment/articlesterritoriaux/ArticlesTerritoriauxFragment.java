/*
 * Search screen for territorial articles, with a keyword field, a theme row and buttons for
 * search, reset and most-consulted. Its state lives in a RechercheArticlesTerritoriauxForm owned
 * by MainActivity: the fragment fetches it, edits it as the user types or taps, and hands it back
 * through setRechercheArticlesTerritoriauxForm before navigating or resetting. Search and
 * most-consulted push ListeArticlesFragment with the form under "form", but only when the network
 * is available. Tapping the theme row pushes ListeLoadCriteresFragment, and a TextWatcher keeps
 * the clear button's visibility in step with the keywords.
 */
package com.bravilor.fragment.articlesterritoriaux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.MainActivity;
import com.bravilor.R;
import com.bravilor.filter.RechercheArticlesTerritoriauxFilter;
import com.bravilor.form.RechercheArticlesTerritoriauxForm;
import com.bravilor.fragment.ListeLoadCriteresFragment;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.objects.OffreCellData;

import java.util.ArrayList;
import java.util.List;

public class ArticlesTerritoriauxFragment extends TrackedFragment
{
	ListView listView;
	MainActivity activity;
	
	Button clearButton;
	
	/**
	 * Fetched from the activity in onCreateView; every path that leaves this screen or resets it
	 * writes the form back first, so the keywords and theme survive fragment replacement.
	 */
	RechercheArticlesTerritoriauxForm form;
	/**
	 * Holds only the view references for the search controls, filled in onCreateView.
	 */
	RechercheArticlesTerritoriauxFilter filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// inflate view from XML
		View rootView = inflater.inflate(R.layout.fragment_articles,
				container, false);

		activity = (MainActivity) getActivity();
		activity.getSupportActionBar().setTitle("Articles \"Expert territorial\"");

		List<OffreCellData> data = new ArrayList<OffreCellData>();

		form = activity.getRechercheArticlesTerritoriauxForm();
		
		filter = new RechercheArticlesTerritoriauxFilter();
		filter.boutonRecherche = (Button) rootView
				.findViewById(R.id.buttonRecherche);
		filter.boutonRemiseZero = (Button) rootView
				.findViewById(R.id.buttonRemiseZero);
		filter.buttonPlusConsultes = (Button) rootView
				.findViewById(R.id.buttonPlusConsultes);
		filter.motsCles = (EditText) rootView.findViewById(R.id.editText1);
		// Restored before the TextWatcher is attached further down, so this setText does not fire
		// onTextChanged.
		filter.motsCles.setText(form.getMotsCles());
		
		listView = (ListView) rootView.findViewById(R.id.listView1);
		clearButton = (Button)rootView.findViewById(R.id.clearButton);
		
		// The clear button is shown only for non-empty keywords; onTextChanged repeats this same
		// test on every edit.
		if(form.getMotsCles().length() > 0)
			clearButton.setVisibility(View.VISIBLE);
		else
			clearButton.setVisibility(View.GONE);
		
		clearButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				clearSearch();
			}
		});
		
		// A single row, the theme picker; MyAdapter draws its label from the form, not from this
		// cell data.
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);
		adapter.add(new OffreCellData("Thèmes",
				"Tous les thèmes", R.drawable.arrow));

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{

				Fragment fragment;
				switch (position)
				{
				// Keywords typed so far are saved into the form before leaving for the theme list,
				// so they are restored when this view is recreated on return.
				case 0:
					form.setMotsCles(filter.motsCles
							.getText().toString());					
					activity.setRechercheArticlesTerritoriauxForm(form);
					
					fragment = new ListeLoadCriteresFragment();
					activity.pushFragments("Thèmes courants", fragment,
							true);
					break;
				default:
					break;
				}
			}
		});

		filter.boutonRemiseZero.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reset();
			}
		});

		// Same flow as the search button below, except that "pc"="yes" is added to the arguments
		// passed to ListeArticlesFragment.
		filter.buttonPlusConsultes
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{
						form.setMotsCles(filter.motsCles
								.getText().toString());
						activity.setRechercheArticlesTerritoriauxForm(form);
						if (activity.isNetworkAvailable())
						{
							ListeArticlesFragment fragment = new ListeArticlesFragment();
							Bundle b = new Bundle();
							b.putSerializable("form", form);
							b.putString("pc", "yes");
							fragment.setArguments(b);
							activity.pushFragments(
									"Résultats de recherche", fragment, true);
							activity.updateSearchCount();
						}
						else
						{
							AlertDialog.Builder alert = new AlertDialog.Builder(
									activity);
							alert.setTitle("Erreur");
							alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
						}
					}
				});

		filter.boutonRecherche.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				
				form.setMotsCles(filter.motsCles
						.getText().toString());
				activity.setRechercheArticlesTerritoriauxForm(form);
				// Results are pushed and the search count updated only when the network is
				// available; otherwise an alert is shown and the user stays on this screen.
				if (activity.isNetworkAvailable())
				{
					ListeArticlesFragment fragment = new ListeArticlesFragment();
					Bundle b = new Bundle();
					b.putSerializable("form", form);
					fragment.setArguments(b);
					activity.pushFragments("Résultats de recherche",
							fragment, true);
					activity.updateSearchCount();
				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}
		});
		
		// Hides the soft keyboard whenever the keyword field loses focus, using the root view's
		// window token.
		filter.motsCles.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(!hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
					
				}
			}
		});
		
		
		TextWatcher txtWatcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Every edit is copied into the form at once, but the form is handed back to the
				// activity only by the row, button, reset and clear paths.
				form.setMotsCles(filter.motsCles
						.getText().toString());
				if(form.getMotsCles().length() > 0)
					clearButton.setVisibility(View.VISIBLE);
				else
					clearButton.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			
			@Override
			public void afterTextChanged(Editable s)
			{}
		};
		
		filter.motsCles.addTextChangedListener(txtWatcher);

		
		return rootView;
	}


	/**
	 * form.reset() clears the state, and notifyDataSetChanged redraws the theme row from the reset
	 * form. setText then fires onTextChanged, which syncs the keywords and the clear button, and
	 * the form goes back to the activity last.
	 */
	public void reset()
	{
		form.reset();
		
		MyAdapter adapter = (MyAdapter) listView.getAdapter();
		
		adapter.notifyDataSetChanged();

		filter.motsCles.setText(form.getMotsCles());
		
		activity.setRechercheArticlesTerritoriauxForm(form);
	}
	
	/**
	 * Setting "" fires onTextChanged, which writes "" into the form again and hides the clear
	 * button, so one tap empties the field and the form and hides the button itself.
	 */
	public void clearSearch()
	{
		form.setMotsCles("");
		filter.motsCles.setText(form.getMotsCles());
		activity.setRechercheArticlesTerritoriauxForm(form);
	}
	
	/**
	 * Ignores convertView and the cell's own fields: each call inflates a new row and labels it
	 * with the theme title held in the form.
	 */
	public class MyAdapter extends ArrayAdapter<OffreCellData>
	{
		List<OffreCellData> data;

		public MyAdapter(Context context, int resource, List<OffreCellData> objects)
		{
			super(context, resource, objects);
			this.data = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// getContext() is the MainActivity passed in onCreateView, so the cast to Activity
			// holds.
			View v = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.cell_recherche_theme, parent, false);
			TextView textView = (TextView) v.findViewById(R.id.mytextview1);
			textView.setText(form.getTheme().getTitre());
			return v;
			
		}
		
	}
}
