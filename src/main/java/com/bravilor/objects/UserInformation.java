/*
 * Holds the logged-in user's first name, last name and e-mail as three independent strings. Each
 * stays null until its setter runs, and the mail field is not checked against any format.
 */
package com.bravilor.objects;

/**
 * Identité de l'utilisateur connecté, telle que lue par InformationsUserParser
 */
public class UserInformation {
	private String firstname;
	private String lastname;
	private String mail;

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
