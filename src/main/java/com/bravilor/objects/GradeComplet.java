/*
 * Adds to Grade a list of Echelon steps that starts empty; setEchelons replaces the list reference
 * outright.
 */
package com.bravilor.objects;

import java.util.ArrayList;

/**
 * Objet représentant un grade complet
 */
public class GradeComplet extends Grade {
	private ArrayList<Echelon> echelons = new ArrayList<>();

	public ArrayList<Echelon> getEchelons() {
		return echelons;
	}

	public void setEchelons(ArrayList<Echelon> echelons) {
		this.echelons = echelons;
	}
}
