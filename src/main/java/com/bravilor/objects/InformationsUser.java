/*
 * Bundles a user's applied offers, as a list of Candidature, with that user's UserInformation. The
 * constructor sets both, and each can later be replaced through its setter.
 */
package com.bravilor.objects;

import java.util.List;

public class InformationsUser {
	private List<Candidature> offresPostulees;
	private UserInformation userInformation;

	/**
	 * Keeps the list reference it receives rather than a copy.
	 */
	public InformationsUser(List<Candidature> offres, UserInformation userInfo) {
		this.offresPostulees = offres;
		this.userInformation = userInfo;
	}

	public List<Candidature> getOffresPostulees() {
		return offresPostulees;
	}

	public UserInformation getUserInformation() {
		return userInformation;
	}

	public void setOffresPostulees(List<Candidature> offresPostulees) {
		this.offresPostulees = offresPostulees;
	}

	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
	}
}
