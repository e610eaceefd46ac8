/*
 * Holds the school and training search criteria: keywords plus four string filters for
 * establishment type, training length, department and private or public status.
 * ListeCriteresFragment sets these filters from list positions 0 to 3 in that order. The
 * constructor and reset apply the same defaults, "Tous" or "Peu importe" depending on the filter.
 */
package com.bravilor.form;

public class RechercheEcolesFormationsForm implements IForm {

	private static final long serialVersionUID = 1L;
	
	private String motsCles;
	private String typeEtablissement;
	private String dureeFormation;
	private String departement;
	private String privePublic;
	
	public RechercheEcolesFormationsForm() {
		
		setMotsCles("");
		setTypeEtablissement("Tous");
		setDureeFormation("Peu importe");
		setDepartement("Tous");
		setPrivePublic("Peu importe");
		
	}

	/**
	 * Repeats the constructor's defaults, so the two sets of values must stay identical or a reset
	 * form will differ from a new one.
	 */
	@Override
	public void reset() {

		setMotsCles("");
		setTypeEtablissement("Tous");
		setDureeFormation("Peu importe");
		setDepartement("Tous");
		setPrivePublic("Peu importe");
		
	}

	public String getMotsCles() {
		return motsCles;
	}

	public void setMotsCles(String motsCles) {
		this.motsCles = motsCles;
	}

	public String getTypeEtablissement() {
		return typeEtablissement;
	}

	public void setTypeEtablissement(String typeEtablissement) {
		this.typeEtablissement = typeEtablissement;
	}

	public String getDureeFormation() {
		return dureeFormation;
	}

	public void setDureeFormation(String dureeFormation) {
		this.dureeFormation = dureeFormation;
	}

	public String getDepartement() {
		return departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public String getPrivePublic() {
		return privePublic;
	}

	public void setPrivePublic(String privePublic) {
		this.privePublic = privePublic;
	}
	
}
