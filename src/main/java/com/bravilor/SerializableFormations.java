package com.bravilor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries a school's formations in a Bundle as one Serializable.
 */
public class SerializableFormations implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> formations;

	public ArrayList<String> getFormations() {
		return formations;
	}

	public void setFormations(ArrayList<String> formations) {
		this.formations = formations;
	}
}
