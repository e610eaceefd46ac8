package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilor.form.IForm;
import com.bravilor.form.RechercheCollectivitesForm;

/**Ce filtre nous permet de rassembler toutes les variables liées aux textView
 * directement liées à l'interface lorsqu'on opère une recherche.*/
public class RechercheCollectivitesFilter implements IFilter {

	//Layout
	public LinearLayout layoutRegion;

	//TextView
	public TextView viewRegion;

	//EditText
	public EditText motsCles;

	//Button
	public Button boutonRecherche;
	public Button boutonRemiseZero;

	public void reset(IForm form, FragmentActivity activity) {
		// Any other form type passed here throws ClassCastException.
		RechercheCollectivitesForm rcForm = (RechercheCollectivitesForm) form;

		// A null or empty value clears the field and shows the hint. Otherwise the stored keywords
		// are restored.
		if (rcForm.getMotsCles() == null || rcForm.getMotsCles().length() == 0) {
			motsCles.setHint("Mot(s)-clé(s)");
			motsCles.setText("");
		} else {
			motsCles.setText(rcForm.getMotsCles());
		}

		// The stored region label is shown as is, with no "all" fallback.
		viewRegion.setText(rcForm.getRegion());

	}
}
