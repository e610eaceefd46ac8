/*
 * Scans an XML-like string character by character and fills a single ArticleComplet from the text
 * that precedes each closing tag. An opening tag's '>' starts capturing text, and a closing tag's
 * name is collected up to its '>' and then matched against known names to pick the setter. Once
 * the date tag closes, every later character is also copied raw into a description buffer, which
 * is stored when description closes. The article is kept across calls, so a second getElements
 * call overwrites fields of the same object.
 */
package com.bravilor.parser;

import com.bravilor.objects.ArticleComplet;

/**
 * Parser pour récupérer un article complet.
 */
public class ArticleCompletParser {
	private int currentPage;
	private int lineMaxCount;
	private int pageCount;
	
	private ArticleComplet article = new ArticleComplet();
	
	public void getElements(String content) {
		StringBuffer currentElement = new StringBuffer("");
		StringBuffer currentAttribute = new StringBuffer("");
		StringBuffer description = new StringBuffer("");
		boolean readElement = false;
		boolean readAttribute = false;
		boolean lastWasSlash = false;
		boolean readDescription = false;
		
		for (int i=0; i<content.length(); i++) {
			// Copies every character, markup included, once the date has closed; the stored
			// description is therefore everything after "</date>" up to and including the '>' of
			// "</description>".
			if (readDescription) {
				description.append(content.charAt(i));
			}
			
			if ((content.charAt(i) != '<') && (content.charAt(i) != '>')) {
				if (readElement) {
					currentElement.append(content.charAt(i));
				}
				if (readAttribute) {
					currentAttribute.append(content.charAt(i));
				}
			}
			
			if (content.charAt(i) == '<') {
				currentElement = new StringBuffer("");
				// Reads one character ahead to tell a closing tag from an opening one, so the
				// input must not end on '<'.
				if (content.charAt(i+1) == '/') {
					// Only closing tag names are captured, and the '/' is kept: "</titre>" yields
					// "/titre".
					readElement = true;
					readAttribute = false;
					lastWasSlash = true;
				} else {
					lastWasSlash = false;
				}
			} else if (content.charAt(i) == '>') {
					if (!lastWasSlash) {
						// Text is captured from the last opening tag's '>' until the next closing
						// tag: in "<titre>Bonjour</titre>" the value is "Bonjour".
						readAttribute = true;
						currentAttribute = new StringBuffer("");
					} else {
						if (currentElement.toString().equals("/id"))
							article.setIdArticle(currentAttribute.toString());
						if (currentElement.toString().equals("/themeName"))
							article.setThemeName(currentAttribute.toString());
						if (currentElement.toString().equals("/titre"))
							article.setTitre(currentAttribute.toString());
						if (currentElement.toString().equals("/type"))
							article.setTypeArticle(currentAttribute.toString());
						if (currentElement.toString().equals("/auteur"))
							article.setAuteur(currentAttribute.toString());
						if (currentElement.toString().equals("/date")) {
							// Keeps only the part before the first space, so "jour heure" becomes
							// "jour".
							if (currentAttribute.toString().contains(" "))
								article.setDateArticle(currentAttribute.toString().split(" ")[0]);
							else
								article.setDateArticle(currentAttribute.toString());
							readDescription = true;
						}
						if (currentElement.toString().equals("/description")) 
							article.setDescription(description.toString());
						if (currentElement.toString().equals("/item")) {
							readDescription = false;
						}
						
					}
					// Stops name capture at every '>' so element text is never appended to the
					// name.
					readElement = false;
			}
		}
	}
	
	public String getStrictNumericValue(String value) {
		StringBuilder stb = new StringBuilder("");
		boolean containsNumbers = false;
		
		for (int i=0; i<value.length(); i++) {
			if ((value.charAt(i) >= '0') && (value.charAt(i) <= '9')) {
				stb.append(value.charAt(i));
				containsNumbers = true;
			}
		}
		
		return (containsNumbers) ? stb.toString() : "1";
	}
	
	/* Getters et Setters */
	
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLineMaxCount() {
		return lineMaxCount;
	}

	public void setLineMaxCount(int lineMaxCount) {
		this.lineMaxCount = lineMaxCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArticleComplet getArticle() {
		return article;
	}

	public void setArticle(ArticleComplet article) {
		this.article = article;
	}
}
