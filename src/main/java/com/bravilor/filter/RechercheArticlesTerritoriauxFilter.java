package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilor.form.IForm;
import com.bravilor.form.RechercheArticlesTerritoriauxForm;

/**
 * Holds the article search views and refills them from a RechercheArticlesTerritoriauxForm.
 */
public class RechercheArticlesTerritoriauxFilter implements IFilter {

	/**Ce filtre nous permet de rassembler toutes les variables liées aux textView
	 * directement liées à l'interface lorsqu'on opère une recherche.*/

	//Layout
	public LinearLayout layoutArticles;

	//TextView recherche
	public TextView libelle;
	public TextView viewArticles;

	//EditText
	public EditText motsCles;

	//Button
	public Button boutonRecherche;
	public Button boutonRemiseZero;
	public Button buttonPlusConsultes;

	public void reset(IForm form, FragmentActivity activity) {
		// Any other form type passed here throws ClassCastException.
		RechercheArticlesTerritoriauxForm ratForm = (RechercheArticlesTerritoriauxForm) form;

		if (ratForm.getMotsCles() == null || ratForm.getMotsCles().length() == 0) {
			motsCles.setHint("Mot(s)-clé(s)");
			motsCles.setText("");
		} else {
			motsCles.setText(ratForm.getMotsCles());
		}

		// getTheme() must not be null here, since its title is read directly.
		viewArticles.setText(ratForm.getTheme().getTitre());

		// The label is always cleared on reset, whatever the form holds.
		libelle.setText("");


	}
}
