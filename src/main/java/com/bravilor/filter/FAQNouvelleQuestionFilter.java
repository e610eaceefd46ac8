/*
 * Holds the views of the new-question FAQ form and, in reset, copies a form's saved values back
 * into them. Each text field whose value is null or empty is cleared and shown a hint instead; the
 * two picker labels take the form's values as they are.
 */
package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravilor.form.FAQNouvelleQuestionForm;
import com.bravilor.form.IForm;

public class FAQNouvelleQuestionFilter implements IFilter {

	// Layout pour les recherches
	public LinearLayout layoutFonctionPublique;
	public LinearLayout layoutCategorie;
	
	// Visualisation des recherches
	public TextView viewFonctionPublique;
	public TextView viewCategorie;
	
	// EditText
	public EditText titre;
	public EditText description;
	public EditText mail;
	public EditText capcha;
	
	// Button
	public Button button;
	
	@Override
	public void reset(IForm form, FragmentActivity activity) {
				
		// The caller must pass a FAQNouvelleQuestionForm, or this cast throws ClassCastException;
		// every view field used below must be set first.
		FAQNouvelleQuestionForm faqForm = (FAQNouvelleQuestionForm) form;
		
		if (faqForm.getTitre() == null || faqForm.getTitre().length() == 0) {
			titre.setHint("Titre");
			// Clearing drops text left from an earlier entry, so the hint becomes visible.
			titre.setText("");
		} else {
			titre.setText(faqForm.getTitre());
		}
		
		if (faqForm.getDescription() == null || faqForm.getDescription().length() == 0) {
			description.setHint("Décrivez votre cas");
			description.setText("");
		} else {
			description.setText(faqForm.getDescription());
		}
		
		if (faqForm.getMail() == null || faqForm.getMail().length() == 0) {
			mail.setHint("Votre e-mail (ne s'affichera pas sur le site)");
			mail.setText("");
		} else {
			mail.setText(faqForm.getMail());
		}
		
		viewCategorie.setText(faqForm.getCategorie());
		viewFonctionPublique.setText(faqForm.getFonctionPublique());
	}

}
