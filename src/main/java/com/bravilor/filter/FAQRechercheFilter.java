/*
 * Holds the views of the FAQ search screen; reset writes a form's keywords and two chosen labels
 * back into them, showing a hint when the keywords are null or empty.
 */
package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilor.form.FAQRechercheForm;
import com.bravilor.form.IForm;

public class FAQRechercheFilter implements IFilter {

	// Layout pour les recherches
	public LinearLayout layoutFonctionPublique;
	
	// Visualisation des recherches
	public TextView viewFonctionPublique;
	public TextView viewCategorie;
	
	// EditText
	public EditText motsCles;
	
	// Button
	public Button boutonRecherche;
	public Button boutonRemiseZero;
	
	@Override
	public void reset(IForm form, FragmentActivity activity) {
		
		// Throws ClassCastException unless the form is a FAQRechercheForm.
		FAQRechercheForm faqForm = (FAQRechercheForm) form;
		
		if (faqForm.getMotsCles() == null || faqForm.getMotsCles().length() == 0) {
			motsCles.setHint("Mot(s)-clé(s)");
			// Empty text lets the hint show instead of old keywords.
			motsCles.setText("");
		} else {
			motsCles.setText(faqForm.getMotsCles());
		}
		
		viewFonctionPublique.setText(faqForm.getFonctionPublique());
		viewCategorie.setText(faqForm.getCategorie());
	}

}
