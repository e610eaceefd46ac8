package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilor.form.IForm;
import com.bravilor.form.RechercheEcolesFormationsForm;

/**
 * Holds the school and training search views and refills them from a
 * RechercheEcolesFormationsForm.
 */
public class RechercheEcolesFormationsFilter implements IFilter {

	/**Ce filtre nous permet de rassembler toutes les variables liées aux textView
	 * directement liées à l'interface lorsqu'on opère une recherche.*/

	// Layout pour les recherches
	public LinearLayout layoutTypeEtablissement;
	public LinearLayout layoutDureeDeFormation;
	public LinearLayout layoutDepartement;
	public LinearLayout layoutPrivePublic;

	// Visualisation des recherches
	public TextView viewTypeEtablissement;
	public TextView viewDureeDeFormation;
	public TextView viewDepartement;
	public TextView viewPrivePublic;

	// EditText
	public EditText motsCles;

	// Button
	public Button boutonRecherche;
	public Button boutonRemiseZero;

	public void reset(IForm form, FragmentActivity activity) {
		// Any other form type passed here throws ClassCastException.
		RechercheEcolesFormationsForm refForm = (RechercheEcolesFormationsForm) form;

		// A null or empty value shows the hint. Otherwise the stored keywords are restored.
		if (refForm.getMotsCles() == null || refForm.getMotsCles().length() == 0) {
			motsCles.setHint("Mot(s)-clé(s)");
			motsCles.setText("");
		} else {
			motsCles.setText(refForm.getMotsCles());
		}

		// The four selection labels are displayed as stored, with no fallback text.
		viewTypeEtablissement.setText(refForm.getTypeEtablissement());
		viewDureeDeFormation.setText(refForm.getDureeFormation());
		viewDepartement.setText(refForm.getDepartement());
		viewPrivePublic.setText(refForm.getPrivePublic());
	}
}
