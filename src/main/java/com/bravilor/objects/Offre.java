/*
 * Holds one job offer as strings, filled field by field through setters, and passed whole in a
 * Bundle as a Serializable. Beside the data, indexOfFiliere turns the offer's filière name into
 * the numeric id the site uses, through the fixed FILIERES_SITE table and
 * AppUtilities.getIndexOfString. countryName, tag and familleMetiers have setters only and are
 * never read in this class.
 */
package com.bravilor.objects;

import com.bravilor.utils.AppUtilities;

import java.io.Serializable;

/**
 * Objet représentant une offre d'emploi, passé à OffreFragment dans un Bundle
 */
public class Offre implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filières of the site, each at the index of its id there (the secId the offer search sends).
	 */
	private static final String[] FILIERES_SITE = {"", "Administratif", "Culturel", "", "Technique", "Animation", "Divers", "Sapeur Pompier", "", "", "Police", "Sportif", "Multiple", "", "Medico-social"};

	private String idOffre;
	private String title;
	private String description;
	private String pubDate;
	private String link;
	private String contractType;
	private String salary;
	private String fnOrg;
	private String locality;
	private String state;
	/**
	 * This is the filière that indexOfFiliere looks up. filiere2 is stored beside it but never
	 * mapped to an id.
	 */
	private String filiere;
	private String filiere2;
	private String categorie;
	private String statut;
	private String countryName;
	private String tag;
	private String familleMetiers;
	private String urlImage;

	/**
	 * The site's id of the offer's filière, 0 when it is not listed.
	 */
	public static int indexOfFiliere(Offre offre) {
		// In FILIERES_SITE, "Technique" sits at index 4 and "Police" at index 10, so those are the
		// ids for offers with those filières. The entries carry no accents ("Medico-social"), so a
		// filière spelled otherwise finds no slot. The empty slots are ids with no filière, which
		// is why 0 can stand for "not listed". Only filiere is passed in; filiere2 never affects
		// the result.
		return AppUtilities.getIndexOfString(FILIERES_SITE, offre.getFiliere());
	}

	public String getIdOffre() {
		return idOffre;
	}

	public void setIdOffre(String idOffre) {
		this.idOffre = idOffre;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContractType() {
		return contractType;
	}

	public void setContractType(String contractType) {
		this.contractType = contractType;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getFnOrg() {
		return fnOrg;
	}

	public void setFnOrg(String fnOrg) {
		this.fnOrg = fnOrg;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFiliere() {
		return filiere;
	}

	public void setFiliere(String filiere) {
		this.filiere = filiere;
	}

	public String getFiliere2() {
		return filiere2;
	}

	public void setFiliere2(String filiere2) {
		this.filiere2 = filiere2;
	}

	public String getCategorie() {
		return categorie;
	}

	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}

	public String getStatut() {
		return statut;
	}

	public void setStatut(String statut) {
		this.statut = statut;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setFamilleMetiers(String familleMetiers) {
		this.familleMetiers = familleMetiers;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
}
