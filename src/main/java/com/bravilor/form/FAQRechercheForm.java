/*
 * Holds the FAQ search criteria as a serializable form: keywords plus a public-service filter and
 * a category filter, both defaulting to "Toutes". The constructor and reset apply the same
 * defaults, so a new form and a reset one hold identical values.
 */
package com.bravilor.form;

public class FAQRechercheForm implements IForm {

	private static final long serialVersionUID = 1L;
	
	private String motsCles;
	private String fonctionPublique;
	private String categorie;
	
	public FAQRechercheForm() {
		
		setMotsCles("");
		setFonctionPublique("Toutes");
		setCategorie("Toutes");
		
	}

	/**
	 * These values repeat the constructor's defaults, so a change to one must be copied to the
	 * other.
	 */
	@Override
	public void reset() {

		setMotsCles("");
		setFonctionPublique("Toutes");
		setCategorie("Toutes");
		
	}

	public String getMotsCles() {
		return motsCles;
	}

	public void setMotsCles(String motsCles) {
		this.motsCles = motsCles;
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
