/*
 * Holds a job framework's name, its grades and an open flag. The id, filière and catégorie can be
 * set but have no getter. getGrades returns the list itself, so grades are added through it, and
 * it is never null unless replaced.
 */
package com.bravilor.objects;

import java.util.ArrayList;

/**
 * Objet représentant un cadre d'emplois et ses grades. It starts closed, with no grade.
 */
public class CadreEmploi {
	private String nom;
	private String idCadre;
	private String filiere;
	private String categorie;
	private ArrayList<Grade> grades = new ArrayList<Grade>();
	private boolean isOpened = false;

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public void setIdCadre(String idCadre) {
		this.idCadre = idCadre;
	}

	public void setFiliere(String filiere) {
		this.filiere = filiere;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public ArrayList<Grade> getGrades() {
		return grades;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean opened) {
		isOpened = opened;
	}
}
