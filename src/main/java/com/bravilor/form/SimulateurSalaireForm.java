/*
 * Holds the salary simulator fields as strings, plus an int titulaire value. reset empties each
 * string field and sets titulaire to 0, and the constructor calls reset, so a new form and a reset
 * form start from the same state.
 */
package com.bravilor.form;

public class SimulateurSalaireForm implements IForm {

	private static final long serialVersionUID = 1L;

	private String indiceMajore;
	private String montantNbi;
	private String montantSf;
	private String montantTotalBrut;
	private int titulaire;
	
	public SimulateurSalaireForm() {
		
		reset();
		
	}

	/**
	 * Because the constructor calls this method, any field added here gets its default both on
	 * creation and on every reset.
	 */
	public void reset() {

		indiceMajore = "";
		montantNbi = "";
		montantTotalBrut = "";
		montantSf = "";
		titulaire = 0;
		
	}

	public String getIndiceMajore() {
		return indiceMajore;
	}

	public void setIndiceMajore(String indiceMajore) {
		this.indiceMajore = indiceMajore;
	}

	public String getMontantNbi() {
		return montantNbi;
	}

	public void setMontantNbi(String montantNbi) {
		this.montantNbi = montantNbi;
	}

	public String getMontantTotalBrut() {
		return montantTotalBrut;
	}

	public void setMontantTotalBrut(String montantTotalBrut) {
		this.montantTotalBrut = montantTotalBrut;
	}

	public int getTitulaire() {
		return titulaire;
	}

	public void setTitulaire(int titulaire) {
		this.titulaire = titulaire;
	}

	public String getMontantSf() {
		return montantSf;
	}

	public void setMontantSf(String montantSf) {
		this.montantSf = montantSf;
	}
	
}
