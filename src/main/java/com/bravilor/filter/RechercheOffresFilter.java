package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravilor.constants.AppConstants;
import com.bravilor.form.IForm;
import com.bravilor.form.RechercheOffresForm;

import java.util.Collections;

/**
 * Holds the job-offer search views and refills them from a RechercheOffresForm.
 */
public class RechercheOffresFilter implements IFilter {

	/**Ce filtre nous permet de rassembler toutes les variables liées aux textView
	 * directement liées à l'interface lorsqu'on opère une recherche.*/

	//TextView recherche
	public TextView viewDate;
	public TextView viewFiliere;
	public TextView viewCategories;
	public TextView viewRegions;

	//EditText
	public EditText motsCles;

	//Button
	public Button boutonRecherche;
	public Button boutonRemiseZero;

	public void reset(IForm form, FragmentActivity activity) {
		RechercheOffresForm roForm = (RechercheOffresForm) form;

		if(roForm.getMotsCles() == null || roForm.getMotsCles().length() == 0) {
			motsCles.setHint("Mot(s)-clé(s)");
			motsCles.setText("");
		} else {
			motsCles.setText(roForm.getMotsCles());
		}

		viewFiliere.setText(roForm.getFiliere());

		StringBuffer buffer = new StringBuffer("");

		// A null or empty list shows "Toutes catégories" instead of joined labels.
		if(roForm.getCategories() == null || roForm.getCategories().size() == 0) {
			viewCategories.setText("Toutes catégories");
		} else {
			// On tri les catégories & on les met à jour dans la vue
			Collections.sort(roForm.getCategories());
			// Labels come out in ascending index order, e.g. [3, 1] gives "A, C".
			for (int i = 0; i < roForm.getCategories().size(); i++) {
				// Each stored value is an index into LISTE_CATEGORIES. Any value above 4 throws
				// ArrayIndexOutOfBoundsException.
				buffer.append(AppConstants.LISTE_CATEGORIES[roForm.getCategories().get(i)]);

				// Separator goes between items only, never after the last one.
				if (i != roForm.getCategories().size() - 1) {
					buffer.append(", ");
				}
			}
			viewCategories.setText(buffer.toString());
		}

		// A fresh buffer, so region labels are not appended to the category text.
		buffer = new StringBuffer("");

		if(roForm.getRegions() == null || roForm.getRegions().size() == 0) {
			viewRegions.setText("Toutes régions");
		} else {
			// On tri les regions & on les met à jour dans la vue
			Collections.sort(roForm.getRegions());
			for (int i = 0; i < roForm.getRegions().size(); i++) {
				// Values index LISTE_REGIONS (0 to 14), e.g. [5, 1] gives
				// "Alsace-Champagne-Ardenne-Lorraine, Bretagne".
				buffer.append(AppConstants.LISTE_REGIONS[roForm.getRegions().get(i)]);

				if (i != roForm.getRegions().size() - 1) {
					buffer.append(", ");
				}
			}
			viewRegions.setText(buffer.toString());
		}

		// Only null shows "Toujours". An empty string is displayed as blank.
		if (roForm.getDateRecherche() == null) {
			viewDate.setText("Toujours");
		} else {
			viewDate.setText(roForm.getDateRecherche());
		}
	}
}
