/*
 * Holds the keywords and the region chosen for the local authority search. reset, which the
 * constructor runs, empties the keywords and sets the region back to its catch-all label, so
 * neither field starts null.
 */
package com.bravilor.form;

/**
 * Criteria for the local authority search. region holds a label of LISTE_REGIONS.
 */
public class RechercheCollectivitesForm implements IForm {

	private static final long serialVersionUID = 1L;

	private String motsCles;
	private String region;

	public RechercheCollectivitesForm() {

		reset();

	}

	@Override
	public void reset() {

		setMotsCles("");
		setRegion("Toutes régions");

	}

	public String getMotsCles() {
		return motsCles;
	}

	public void setMotsCles(String motsCles) {
		this.motsCles = motsCles;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}
