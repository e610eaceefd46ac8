/*
 * Holds a title, a description and an int image resource id, all fixed at construction and exposed
 * only through getters.
 */
package com.bravilor.objects;

/**
 * Contient les informations nécessaires à l'affichage d'un article
 */
public class ArticleContentData {
	private String titre;
	private String description;
	private int imgResource;
	
	public ArticleContentData(String titre, String description, int imgRes) {
		this.titre = titre;
		this.description = description;
		this.imgResource = imgRes;
	}

	public String getDescription() {
		return description;
	}

	public int getImgResource() {
		return imgResource;
	}

	public String getTitre() {
		return titre;
	}
}
