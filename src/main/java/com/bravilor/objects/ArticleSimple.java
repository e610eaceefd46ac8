/*
 * Mutable holder for one article's string fields: id, theme name, title, type, author, date and
 * image URL. Every field starts null and is filled through its setter; the parsers shown call
 * these setters as each matching closing tag ends.
 */
package com.bravilor.objects;

/**
 * Classe représentant un simple article
 */
public class ArticleSimple {
	private String idArticle;
	private String themeName;
	private String titre;
	private String typeArticle;
	private String auteur;
	/**
	 * Stores whatever string the setter receives; the parsers shown pass only the part before the
	 * first space of the raw date text.
	 */
	private String dateArticle;
	private String urlImgToLoad;

	public String getIdArticle() {
		return idArticle;
	}

	public void setIdArticle(String idArticle) {
		this.idArticle = idArticle;
	}

	public String getThemeName() {
		return themeName;
	}
	
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	public String getTitre() {
		return titre;
	}
	
	public void setTitre(String titre) {
		this.titre = titre;
	}
	
	public String getTypeArticle() {
		return typeArticle;
	}
	
	public void setTypeArticle(String typeArticle) {
		this.typeArticle = typeArticle;
	}
	
	public String getAuteur() {
		return auteur;
	}
	
	public void setAuteur(String auteur) {
		this.auteur = auteur;
	}
	
	public String getDateArticle() {
		return dateArticle;
	}
	
	public void setDateArticle(String dateArticle) {
		this.dateArticle = dateArticle;
	}

	public String getUrlImgToLoad() {
		return urlImgToLoad;
	}

	public void setUrlImgToLoad(String urlImgToLoad) {
		this.urlImgToLoad = urlImgToLoad;
	}
}
