/*
 * Holds one CV of the account as strings. The file name can be set but has no getter, so only the
 * id, title and date are ever read back.
 */
package com.bravilor.objects;

/**
 * Un CV du compte, tel que lu par CVLMParser
 */
public class CV {
	private String idCV;
	private String title;
	private String date;
	private String nomFichier;

	public String getIdCV() {
		return idCV;
	}

	public void setIdCV(String idCV) {
		this.idCV = idCV;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNomFichier(String nomFichier) {
		this.nomFichier = nomFichier;
	}
}
