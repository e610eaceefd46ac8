/*
 * Holds the keywords and the selected Theme for an article search. The default theme is a new
 * Theme titled "Tous les thèmes" with id "0". Both the constructor and reset build that default,
 * so a reset replaces the theme object rather than editing the one already held.
 */
package com.bravilor.form;

import com.bravilor.objects.Theme;

public class RechercheArticlesTerritoriauxForm implements IForm {

	private static final long serialVersionUID = 1L;
	
	private String motsCles;
	private Theme theme;
	
	public RechercheArticlesTerritoriauxForm() {
		
		setMotsCles("");
		theme = new Theme();
		theme.setTitre("Tous les thèmes");
		theme.setIdTheme("0");
		
	}

	@Override
	public void reset() {

		setMotsCles("");
		theme = new Theme();
		theme.setTitre("Tous les thèmes");
		theme.setIdTheme("0");
		
	}

	public String getMotsCles() {
		return motsCles;
	}

	public void setMotsCles(String motsCles) {
		this.motsCles = motsCles;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}
	
}
