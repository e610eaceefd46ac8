/*
 * Holds one cover letter of the account as strings. The file name can be set but has no getter, so
 * only the id, title and date are ever read back.
 */
package com.bravilor.objects;

/**
 * Une lettre de motivation du compte, telle que lue par CVLMParser
 */
public class LM {
	private String idLM;
	private String title;
	private String date;
	private String nomFichier;

	public String getIdLM() {
		return idLM;
	}

	public void setIdLM(String idLM) {
		this.idLM = idLM;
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
