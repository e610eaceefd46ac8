/*
 * Search form for the FAQ, with a keyword field and two criteria rows for function and category
 * whose values come from the FAQRechercheForm held by MainActivity. Tapping a criteria row pushes
 * a ListeCriteresFragment with "liste"="faq" and the row position. The rows read the form's values
 * each time they are drawn. Each keyword edit is written into the form and shows or hides the
 * clear button. reset and clearSearch change the form and store it back in the activity, and the
 * search button, when online, pushes FAQListeQuestionsFragment with the form as its argument.
 */
package com.bravilor.fragment.faq;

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
import com.bravilor.filter.FAQRechercheFilter;
import com.bravilor.form.FAQRechercheForm;
import com.bravilor.fragment.ListeCriteresFragment;
import com.bravilor.objects.OffreCellData;

import java.util.ArrayList;
import java.util.List;

public class FAQRechercheFragment extends Fragment {

	MainActivity activity;
	Button clearButton;
	FAQRechercheFilter filter;
	FAQRechercheForm form;
	ListView listView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_recherche_faq, container, false);

		// Initialiser l'activité, le titre et le formulaire
		activity = (MainActivity)getActivity();
		activity.getSupportActionBar().setTitle("FAQ - Recherche");
		// The form object comes from the activity, so values stored there show up here whenever
		// the screen is rebuilt; changes are written back with setRechercheFAQForm.
		form = activity.getRechercheFAQForm();
		
		filter = new FAQRechercheFilter();
		filter.boutonRecherche = (Button)rootView.findViewById(R.id.buttonRecherche);
		filter.boutonRemiseZero = (Button)rootView.findViewById(R.id.buttonRemiseZero);
		listView = (ListView)rootView.findViewById(R.id.listView1);
		filter.viewFonctionPublique = (TextView)rootView.findViewById(R.id.valeurFonctionPublique);
		filter.motsCles = (EditText)rootView.findViewById(R.id.editText1);
		clearButton = (Button)rootView.findViewById(R.id.clearButton);

		// Champ d'édition de texte
		if (form.getMotsCles().length()>0) {
			// The clear button starts visible only for non-empty stored keywords; the watcher
			// added below keeps it in step afterwards.
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSearch();
			}
		});
		// Empty keywords show a hint instead of text. This setText runs before the watcher is
		// attached, so it writes nothing back to the form.
		if (form.getMotsCles() == null || form.getMotsCles().length()==0) {
			filter.motsCles.setHint("Mot(s)-clé(s) ...");
		} else {
			filter.motsCles.setText(form.getMotsCles());
		}

		// Création de la liste
		List<OffreCellData> data = new ArrayList<OffreCellData>();
		// When the keyword field loses focus, the soft keyboard is hidden for the root view's
		// window.
		filter.motsCles.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm =  (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
            }
        });
		// MyAdapter keeps a reference to data, so the rows added below are what data.get(position)
		// returns in getView.
		MyAdapter adapter = new MyAdapter(activity, R.id.listView1, data);

		// The "Toutes" second text is never displayed; getView writes the form's current values in
		// its place.
		adapter.add(new OffreCellData("Fonction", "Toutes", R.drawable.arrow));
		adapter.add(new OffreCellData("Catégorie", "Toutes", R.drawable.arrow));
		listView.setAdapter(adapter);

		// Démarrer menu critere lors d'un clic
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Both cases build the same arguments and the same "Fonction" tag; only the
				// position argument, 0 or 1, differs.
				switch(position) {
				case 0:
					ListeCriteresFragment fragment = new ListeCriteresFragment();
					Bundle args = new Bundle();
					args.putString("liste", "faq");
					args.putInt("position", position);
					fragment.setArguments(args);
					activity.pushFragments("Fonction", fragment, true);
					break;
				case 1:
					ListeCriteresFragment fragment2 = new ListeCriteresFragment();
					Bundle args2 = new Bundle();
					args2.putString("liste", "faq");
					args2.putInt("position", position);
					fragment2.setArguments(args2);

					activity.pushFragments("Fonction", fragment2, true);
					break;
				}

			}});



		// Boutons
		filter.boutonRemiseZero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
			}
		});

		filter.boutonRecherche.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keywords are stored before the network check, so they are kept even when the
				// search cannot run.
				form.setMotsCles(filter.motsCles.getText().toString());
				activity.setRechercheFAQForm(form);
				if (activity.isNetworkAvailable()) {
					FAQListeQuestionsFragment fragment = new FAQListeQuestionsFragment();
					Bundle args = new Bundle();
					// The form is passed as a Serializable argument to the results screen.
					args.putSerializable("form", form);
					args.putString("actionbartitle", "FAQ - Recherche");
					fragment.setArguments(args);
					activity.pushFragments("FAQ - Recherche", fragment, true);

				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle("Erreur");
					alert.setMessage("Une connexion Internet est nécessaire pour effectuer la recherche."); 
					alert.setIcon(android.R.drawable.ic_dialog_alert);

					alert.show();
				}

			}
		});

		// Le texte de la zone de texte a été mis à jour
		TextWatcher textWatcher = new TextWatcher() {
			// This also fires on the setText calls in reset and clearSearch, so the form and the
			// clear button stay in sync there too.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				form.setMotsCles(filter.motsCles.getText().toString());
				if (form.getMotsCles().length()>0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		filter.motsCles.addTextChangedListener(textWatcher);

		return rootView;
	}



	/** 
	 * Remet à zéro le formulaire de recherche
	 */
	public void reset() {
		// notifyDataSetChanged redraws both rows from the reset form, and setText then fires the
		// watcher, which hides or shows the clear button.
		form.reset();

		MyAdapter adapter = (MyAdapter)listView.getAdapter();
		adapter.notifyDataSetChanged();

		filter.motsCles.setText(form.getMotsCles());

		activity.setRechercheFAQForm(form);
	}

	/** 
	 * Annule la recherche courante des mots-clés
	 */
	public void clearSearch() {

		// Setting the field to "" fires the watcher, which hides the clear button.
		form.setMotsCles("");
		filter.motsCles.setText(form.getMotsCles());

		activity.setRechercheFAQForm(form);
	}

	// Adaptateur de liste
	public class MyAdapter extends ArrayAdapter<OffreCellData> {
		List<OffreCellData> data;
		public MyAdapter(Context context, int resource, List<OffreCellData> objects) {
			super(context, resource, objects);
			// Shares the caller's list, so rows added through add() appear here.
			data = objects;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int section = position;
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

			View view = null;
			if (view==null) {
				view = inflater.inflate(R.layout.cell_recherche_offre, parent, false);
				((TextView) view.findViewById(R.id.mytextview1)).setText(data.get(position).getMainText());

				// Position 0 shows form.getFonctionPublique() and position 1 shows
				// form.getCategorie().
				switch(section) {
				case 0:
					((TextView) view.findViewById(R.id.mytextview2)).setText(form.getFonctionPublique());
					break;
				case 1:
					((TextView) view.findViewById(R.id.mytextview2)).setText(form.getCategorie());
					break;
				}

			}

			return view;
		}
	}
}
