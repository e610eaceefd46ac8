/*
 * Holds one local authority's details for CollectiviteFragment. Every field is a String, even
 * numeric ones such as the postal code, the offer count and the population, so nothing is parsed
 * or checked here and each field stays null until its setter runs. The id, the type and the
 * website have setters only. Every other field has both a getter and a setter.
 */
package com.bravilor.objects;

import java.io.Serializable;

/**
 * Objet représentant une collectivité, passé à CollectiviteFragment dans un Bundle
 */
public class Mairie implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idMairie;
	private String name;
	private String city;
	private String cp;
	private String region;
	/**
	 * The offer count is stored as text: any caller that needs a number must parse it, and an
	 * empty or non-numeric value fails at that point.
	 */
	private String nbOffres;
	private String type;
	private String maire;
	private String phone;
	private String fax;
	/**
	 * The two address lines are kept separately and set independently, so either one may still be
	 * null when the other is filled.
	 */
	private String address1;
	private String address2;
	private String website;
	private String email;
	private String departement;
	private String population;
	/**
	 * INSEE and SIREN are French public registry codes, for a commune and a legal unit. Keeping
	 * them as strings preserves any leading zeros, for example in a commune code.
	 */
	private String insee;
	private String siren;

	public void setIdMairie(String idMairie) {
		this.idMairie = idMairie;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getNbOffres() {
		return nbOffres;
	}

	public void setNbOffres(String nbOffres) {
		this.nbOffres = nbOffres;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMaire() {
		return maire;
	}

	public void setMaire(String maire) {
		this.maire = maire;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDepartement() {
		return departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public String getPopulation() {
		return population;
	}

	public void setPopulation(String population) {
		this.population = population;
	}

	public String getInsee() {
		return insee;
	}

	public void setInsee(String insee) {
		this.insee = insee;
	}

	public String getSiren() {
		return siren;
	}

	public void setSiren(String siren) {
		this.siren = siren;
	}
}
