/*
 * Holds the job offer search criteria: a sector, keywords, lists of category and region ids, and a
 * date filter. DatePickerFragment writes the date filter as "dd/MM/yyyy" or "Toujours". The
 * constructor leaves all defaults to reset.
 */
package com.bravilor.form;

import java.util.ArrayList;

public class RechercheOffresForm implements IForm {
	
	private static final long serialVersionUID = 1L;
	private String filiere;
	private String motsCles;
	private ArrayList<Integer> categories;
	private ArrayList<Integer> regions;
	private String dateRecherche;
	
	
	public RechercheOffresForm() {
		
		// These nulls are overwritten at once by reset(), which sets every field.
		filiere = null;
		motsCles = null;
		dateRecherche = null;
		
		reset();
		
	}
	
	@Override
	public void reset() {
		
		setFiliere("Toutes filières");
		setMotsCles("");
		// Each reset creates new lists, so any list returned by getCategories or getRegions before
		// the reset no longer reflects the form.
		setCategories(new ArrayList<Integer>());
		setRegions(new ArrayList<Integer>());
		setDateRecherche("Toujours");
		
	}


	public String getFiliere() {
		return filiere;
	}


	public void setFiliere(String filiere) {
		this.filiere = filiere;
	}


	public String getMotsCles() {
		return motsCles;
	}


	public void setMotsCles(String motsCles) {
		this.motsCles = motsCles;
	}

	public ArrayList<Integer> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Integer> categories) {
		this.categories = categories;
	}

	public ArrayList<Integer> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<Integer> regions) {
		this.regions = regions;
	}

	public String getDateRecherche() {
		return dateRecherche;
	}

	public void setDateRecherche(String dateRecherche) {
		this.dateRecherche = dateRecherche;
	}
	
}
