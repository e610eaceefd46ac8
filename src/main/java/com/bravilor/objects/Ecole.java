/*
 * Holds one school's details as strings, along with a public flag and its list of formations.
 * Because the whole object goes into a Bundle as a Serializable, every field must stay
 * serializable; Strings, a boolean and an ArrayList of Strings all are. The id can be set but not
 * read. formations has only a getter, which returns the list itself, so callers add entries
 * through it.
 */
package com.bravilor.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Objet représentant une école, passé à EcoleFragment dans un Bundle. Formations start as an empty
 * list that the parser fills.
 */
public class Ecole implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String nom;
	private String departement;
	private String city;
	private String info;
	/**
	 * Read through isPublic and written through setPublic, the usual naming for a boolean
	 * property.
	 */
	private boolean isPublic;
	private ArrayList<String> formations = new ArrayList<String>();
	private String phone;
	private String fax;
	private String email;
	private String website;
	private String address;

	public void setId(String id) {
		this.id = id;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getDepartement() {
		return departement;
	}

	public void setDepartement(String departement) {
		this.departement = departement;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public ArrayList<String> getFormations() {
		return formations;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
