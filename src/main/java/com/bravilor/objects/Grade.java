/*
 * Mutable pair of a grade id and a name, both strings that stay null until set.
 */
package com.bravilor.objects;

/**
 * Objet représentant un simple grade
 */
public class Grade {
	private String idGrade;
	private String nom;
	
	public String getIdGrade() {
		return idGrade;
	}
	public void setIdGrade(String idGrade) {
		this.idGrade = idGrade;
	}
	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
}
