package com.bravilor.objects;

/**
 * Classe représentant un simple article complet
 */
public class ArticleComplet extends ArticleSimple {
	/**
	 * Filled by ArticleCompletParser with every character after the closing date tag, up to and
	 * including the closing description tag. Markup is kept.
	 */
	String description;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
