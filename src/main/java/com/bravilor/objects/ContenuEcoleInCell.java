package com.bravilor.objects;

public class ContenuEcoleInCell {
	private String libelle;
	private String valeur;
	
	/**
	 * A label/value pair fixed at construction, with no setters.
	 */
	public ContenuEcoleInCell(String libelle, String val) {
		this.libelle = libelle;
		this.valeur = val;
	}

	public String getLibelle() {
		return libelle;
	}
	
	public String getValeur() {
		return valeur;
	}
}
