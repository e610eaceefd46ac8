/*
 * Holds the six values of one article, all fixed by the constructor. Five have getters; the author
 * is stored but never read back.
 */
package com.bravilor.objects;

/**
 * The values of an article shown in a row of the article list.
 */
public class ArticleCellData {
	private String date;
	private String type;
	private String auteur;
	private String titre;
	private String theme;
	private String url;

	/**
	 * All six parameters are Strings, so swapping two arguments still compiles; the order must
	 * stay date, type, author, title, theme, url.
	 */
	public ArticleCellData(String date, String type, String auteur, String titre, String theme, String url) {
		this.date = date;
		this.type = type;
		this.auteur = auteur;
		this.titre = titre;
		this.theme = theme;
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getTitre() {
		return titre;
	}

	public String getTheme() {
		return theme;
	}

	public String getUrl() {
		return url;
	}
}
