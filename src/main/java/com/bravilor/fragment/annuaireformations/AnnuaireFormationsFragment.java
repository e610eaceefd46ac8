/*
 * Builds the search screen for the school and training directory: a keyword field, four criteria
 * rows, and search, reset and clear buttons. The state they share is the search form held by
 * MainActivity. The fragment reads that form when the view is created. It writes the keywords back
 * on every text change and before leaving the screen. Tapping a criteria row opens
 * ListeCriteresFragment for that row's position, and the search button either pushes
 * ListeEcolesFragment with the form or shows an error dialog when there is no network.
 */
package com.bravilor.fragment.annuaireformations;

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
import com.bravilor.constants.AppConstants;
import com.bravilor.filter.RechercheEcolesFormationsFilter;
import com.bravilor.form.RechercheEcolesFormationsForm;
import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.fragment.TrackedFragment;
import com.bravilor.objects.OffreCellData;

import java.util.ArrayList;
import java.util.List;

public class AnnuaireFormationsFragment extends TrackedFragment
{
	/**
	 * Cast from getActivity() in onCreateView, so the cast throws if the host is not a
	 * MainActivity; the listeners reuse this cached reference.
	 */
	private MainActivity activity;
	/**
	 * Taken from the activity rather than created here, so the rows and keyword field start from
	 * whatever criteria the activity already holds.
	 */
	private RechercheEcolesFormationsForm form;
	/**
	 * Holds only references to the search button, the reset button and the keyword field, all
	 * filled in below from the inflated layout.
	 */
	private RechercheEcolesFormationsFilter filter;
	ListView listView;
	Button clearButton;

	public AnnuaireFormationsFragment() {	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState
			)
	{
		activity = (MainActivity) getActivity();
		final View rootView = inflater.inflate(R.layout.fragment_ecolesformations,
				container, false);

		activity.getSupportActionBar().setTitle("Annuaire des écoles/formations");

		form = activity.getEcolesFormationsForm();
		filter = new RechercheEcolesFormationsFilter();

		filter.boutonRecherche = (Button) rootView.findViewById(R.id.buttonRecherche);
		filter.boutonRemiseZero = (Button) rootView.findViewById(R.id.buttonRemiseZero);

		filter.motsCles = (EditText) rootView.findViewById(R.id.editText1);
		// The TextWatcher is not attached yet, so the initial visibility of the clear button must
		// be set here from the restored keywords.
		filter.motsCles.setText(form.getMotsCles());

		clearButton = (Button) rootView.findViewById(R.id.clearButton);
		if (form.getMotsCles().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearSearch();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.listView1);

		List<OffreCellData> data = new ArrayList<OffreCellData>();

		// Hides the soft keyboard as soon as the keyword field loses focus.
		filter.motsCles.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				}
			}
		});

		// getView is overridden and inflates its own layout, so the resource id passed here is not
		// used to build rows.
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);

		// Row order matters: positions 0 to 3 choose the form getter in MyAdapter.getView and the
		// tag in RECHERCHE_ECOLES_TAB. The second text of each item is never shown, because the
		// displayed value comes from the form.
		adapter.add(new OffreCellData("Type établissement", "Tous", R.drawable.arrow));
		adapter.add(new OffreCellData("Durée de formation", "Peu importe", R.drawable.arrow));
		adapter.add(new OffreCellData("Département", "Tous", R.drawable.arrow));
		adapter.add(new OffreCellData("Privé/Public", "Peu importe", R.drawable.arrow));

		listView.setAdapter(adapter);

		// Listener sur les éléments de la liste
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// On ouvre le fragment demandé
				form.setMotsCles(filter.motsCles.getText().toString());
				// The keywords are saved before leaving, so they come back when this view is
				// rebuilt from the activity's form.
				activity.setEcolesFormationsForm(form);
				Fragment fragment = new ListeCriteresFragment();
				Bundle args = new Bundle();
				// The criteria fragment gets the list name and the row position, for example
				// position 2 for the department row.
				args.putString("liste", "ecoles");
				args.putInt("position", position);
				fragment.setArguments(args);
				// The position also indexes the tag array, so that array needs at least four
				// entries.
				activity.pushFragments(AppConstants.RECHERCHE_ECOLES_TAB[position], fragment, true);
			}
		});

		filter.boutonRemiseZero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
			}
		});

		filter.boutonRecherche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the typed keywords into the form so the search carries them.
				form.setMotsCles(filter.motsCles.getText().toString());
				((MainActivity)getActivity()).setEcolesFormationsForm(form);

				if(activity.isNetworkAvailable())
				{
					Fragment fragment = new ListeEcolesFragment();
					Bundle args = new Bundle();
					// The results fragment receives the whole form under the key form.
					args.putSerializable("form", form);
					fragment.setArguments(args);
					activity.pushFragments("Résultats de recherche", fragment,
							true);
					activity.updateSearchCount();
				}
				else
				{
					// Without a connection no fragment is pushed, the search count is not updated,
					// and only this alert is shown.
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche.");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			}
		});

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including the setText calls made by reset and clearSearch,
				// so the form's keywords and the clear button always follow the field.
				form.setMotsCles(filter.motsCles.getText().toString());
				if (form.getMotsCles().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		};

		filter.motsCles.addTextChangedListener(textWatcher);

		return rootView;
	}

	/**
	 * Draws the four criteria rows, taking the label from the item and the value from the shared
	 * form by position.
	 */
	public class MyAdapter extends ArrayAdapter<OffreCellData>
	{
		List<OffreCellData> data;

		public MyAdapter(
				Context context,
				int resource,
				List<OffreCellData> objects)
		{
			super(context, resource, objects);

			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// view starts as null, so the branch below always runs: each call inflates a new row
			// and never reuses convertView, and the values are read from the current form every
			// time.
			View view = null;

			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

			if(view == null)
			{
				view = inflater.inflate(R.layout.cell_recherche_offre, parent, false);

				TextView mainText = (TextView) view.findViewById(R.id.mytextview1);
				mainText.setText(data.get(position).getMainText());

				// Any position outside 0 to 3 keeps the value text as it is in the layout.
				switch(position)
				{
				case 0:
					((TextView)view.findViewById(R.id.mytextview2)).setText(form.getTypeEtablissement());
					break;
				case 1:
					((TextView)view.findViewById(R.id.mytextview2)).setText(form.getDureeFormation());
					break;
				case 2:
					((TextView)view.findViewById(R.id.mytextview2)).setText(form.getDepartement());
					break;
				case 3:
					((TextView)view.findViewById(R.id.mytextview2)).setText(form.getPrivePublic());
					break;
				}
			}

			return view;
		}
	}

	/**
	 * Resets the form, then notifyDataSetChanged makes getView read the four values again. Setting
	 * the keyword text fires the TextWatcher, which writes the keywords back and updates the clear
	 * button.
	 */
	public void reset()
	{
		form.reset();
		MyAdapter adapter = (MyAdapter) listView.getAdapter();
		adapter.notifyDataSetChanged();
		filter.motsCles.setText(form.getMotsCles());
		activity.setRechercheEcolesFormationsForm(form);
	}

	/**
	 * Clears only the keywords and leaves the criteria rows unchanged. The setText call fires the
	 * TextWatcher, which hides the clear button.
	 */
	public void clearSearch()
	{
		form.setMotsCles("");
		filter.motsCles.setText(form.getMotsCles());
		activity.setRechercheEcolesFormationsForm(form);
	}
}
