/*
 * Mutable pair of a theme title and id, both strings that stay null until set.
 */
package com.bravilor.objects;

/**
 * Objet représentant un thème
 */
public class Theme {
	private String titre;
	private String idTheme;
	
	public String getTitre() {
		return titre;
	}
	
	public String getIdTheme() {
		return idTheme;
	}
	
	public void setTitre(String titre) {
		this.titre = titre;
	}
	
	public void setIdTheme(String idTheme) {
		this.idTheme = idTheme;
	}
}
