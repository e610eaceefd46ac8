package com.bravilor.objects;

/**
 * Une offre à laquelle l'utilisateur a postulé. The statut is the site's code: "0" or "1" waiting,
 * "2" sent, anything else refused.
 */
public class Candidature {
	private String id;
	private String titre;
	private String statut;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getStatut() {
		return statut;
	}

	public void setStatut(String statut) {
		this.statut = statut;
	}
}
