/*
 * Immutable pair of a label string and a value string, set once by the constructor and read back
 * through getters.
 */
package com.bravilor;

public class CellCouple {
	private String libelle;
	private String valeur;
	
	public CellCouple(String libelle, String val) {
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
