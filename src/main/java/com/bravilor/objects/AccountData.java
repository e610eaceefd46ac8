/*
 * Holds the logged-in user's identity and three lists: CVs, cover letters and applications. The
 * getters return the lists themselves, not copies, so a caller that adds to a returned list
 * changes this object. The setters replace a list as a whole.
 */
package com.bravilor.objects;

import java.util.ArrayList;

/**
 * Données du compte connecté, gardées par MainActivity. The lists start empty, since the screens
 * read their sizes before any login.
 */
public class AccountData {
	private String mail;
	private String prenom;
	private String nom;
	/**
	 * The empty start holds only until a setter runs: passing null to setCvs, setLms or
	 * setCandidatures makes the matching getter return null.
	 */
	private ArrayList<CV> cvs = new ArrayList<CV>();
	private ArrayList<LM> lms = new ArrayList<LM>();
	private ArrayList<Candidature> candidatures = new ArrayList<Candidature>();

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPrenom() {
		return prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public ArrayList<CV> getCvs() {
		return cvs;
	}

	public void setCvs(ArrayList<CV> cvs) {
		this.cvs = cvs;
	}

	public ArrayList<LM> getLms() {
		return lms;
	}

	public void setLms(ArrayList<LM> lms) {
		this.lms = lms;
	}

	public ArrayList<Candidature> getCandidatures() {
		return candidatures;
	}

	public void setCandidatures(ArrayList<Candidature> candidatures) {
		this.candidatures = candidatures;
	}
}
