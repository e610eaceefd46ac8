package com.bravilor.objects;

/**
 * E-mail and password given to the account tasks.
 */
public class LoginCouple {
	private String mailLogin;
	private String password;

	public LoginCouple(String mailLogin, String password) {
		this.mailLogin = mailLogin;
		this.password = password;
	}

	public String getMailLogin() {
		return mailLogin;
	}

	public String getPassword() {
		return password;
	}
}
