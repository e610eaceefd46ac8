/*
 * Holds the e-mail and password typed at login. The constructor calls reset, so both start as
 * empty strings, not null, and reset can clear them again after use.
 */
package com.bravilor.form;

/**
 * E-mail and password typed in the login screen.
 */
public class LoginForm implements IForm {

	private static final long serialVersionUID = 1L;

	private String mail;
	private String mdp;

	public LoginForm() {

		reset();

	}

	@Override
	public void reset() {

		setMail("");
		setMdp("");

	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMdp() {
		return mdp;
	}

	public void setMdp(String mdp) {
		this.mdp = mdp;
	}

}
