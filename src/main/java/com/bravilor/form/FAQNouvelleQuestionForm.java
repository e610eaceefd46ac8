/*
 * Holds the fields of the FAQ's new-question form as plain strings, set one at a time through
 * setters. reset empties the four text fields and puts both lists back on their first entry. The
 * constructor runs reset, so a fresh form holds empty strings and two list entries rather than
 * nulls.
 */
package com.bravilor.form;

import com.bravilor.constants.AppConstants;

/**
 * A new FAQ question. Its two lists start on their first entries, since a new question has no
 * "Toutes" choice.
 */
public class FAQNouvelleQuestionForm implements IForm {

	private static final long serialVersionUID = 1L;

	private String titre;
	private String description;
	private String mail;
	private String capcha;
	private String fonctionPublique;
	private String categorie;

	public FAQNouvelleQuestionForm() {

		// Without this call, all six fields would start null instead of empty text or a first list
		// entry.
		reset();

	}

	@Override
	public void reset() {

		setTitre("");
		setDescription("");
		setMail("");
		setCapcha("");
		// Index 0 needs both AppConstants arrays to be non-empty: with an empty array, this line
		// throws ArrayIndexOutOfBoundsException, and so does the constructor that calls it.
		setFonctionPublique(AppConstants.LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION[0]);
		setCategorie(AppConstants.LISTE_CATEGORIES_FAQ_NOUVELLE_QUESTION[0]);

	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getCapcha() {
		return capcha;
	}

	public void setCapcha(String capcha) {
		this.capcha = capcha;
	}

	public String getFonctionPublique() {
		return fonctionPublique;
	}

	public void setFonctionPublique(String fonctionPublique) {
		this.fonctionPublique = fonctionPublique;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

}
