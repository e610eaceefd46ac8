/*
 * Turns an XML-like article list into ArticleSimple objects plus paging numbers, using a character
 * scan in which text after an opening tag is assigned when the next closing tag ends. A closing id
 * starts a new article, and the following field tags fill it. A closing item appends the article
 * to the list and clears the current reference. Paging tags set the inherited currentPage,
 * lineMaxCount and pageCount. The list grows across calls and is never cleared here.
 */
package com.bravilor.parser;

import com.bravilor.objects.ArticleSimple;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Parseur XML pour la liste des articles
 */
public class ArticlesTerritoriauxParser extends AbstractParser {
	/**
	 * Current article being filled; replaced at each "</id>" and set to null at each "</item>", so
	 * field tags must lie between an id and the end of its item.
	 */
	private ArticleSimple article = new ArticleSimple();
	private ArrayList<ArticleSimple> articles = new ArrayList<ArticleSimple>();
	
	/**
	 * @return ArrayList<ArticleSimple>
	 */
	public ArrayList<ArticleSimple> getArticles() {
		return articles;
	}

	@Override
	public void getElements(String content) {
		StringBuffer currentElement = new StringBuffer("");
		StringBuffer currentAttribute = new StringBuffer("");
		boolean readElement = false;
		boolean readAttribute = false;
		boolean lastWasSlash = false;
		
		for (int i=0; i<content.length(); i++) {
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
				// Looks one character ahead, so the input must not end on '<'.
				if (content.charAt(i+1) == '/') {
					readElement = true;
					readAttribute = false;
					lastWasSlash = true;
				} else {
					lastWasSlash = false;
				}
			} else if (content.charAt(i) == '>') {
					if (!lastWasSlash) {
						readAttribute = true;
						currentAttribute = new StringBuffer("");
					} else {
						if (currentElement.toString().equals("/currentPage"))
							currentPage = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
						if (currentElement.toString().equals("/lineMaxCount"))
							lineMaxCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
						if (currentElement.toString().equals("/pageCount"))
							pageCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
						if (currentElement.toString().equals("/id")) {
							article = new ArticleSimple();
							article.setIdArticle(currentAttribute.toString());
						}
						if (currentElement.toString().equals("/item")) {
							// Each list entry is a distinct object because the next "</id>"
							// creates a fresh article instead of reusing this one.
							articles.add(article);
							article = null;
						}
						if (currentElement.toString().equals("/image")) {
							// Used only when UTF-8 encoding throws; otherwise it is overwritten by
							// the rebuilt path.
							String urlImage= "http://www.placeholder.example/images/articles/territorial-cap.jpg";
							// Only the last segment is encoded so the slashes stay intact. For
							// example, "img/mon image.jpg" becomes "img/mon%20image.jpg". split
							// drops trailing empty parts, so "a/b/" gives "a/b". An empty value
							// gives an empty URL, not the fallback.
							String[] parts = currentAttribute.toString().split("/");
							StringBuffer buffer = new StringBuffer();
							for (int j=0; j<parts.length - 1; j++) {
								buffer.append(parts[j] + "/");
							}
							try {
								// URLEncoder writes spaces as '+' and a literal '+' as "%2B", so
								// this replace turns only spaces into "%20".
								buffer.append(URLEncoder.encode(parts[parts.length - 1], "UTF-8").replace("+", "%20"));
								urlImage = buffer.toString();
							} catch (UnsupportedEncodingException e) {
							}
							
							article.setUrlImgToLoad(urlImage);
						}
						if (currentElement.toString().equals("/themeName"))
							article.setThemeName(currentAttribute.toString());
						if (currentElement.toString().equals("/titre"))
							article.setTitre(currentAttribute.toString());
						if (currentElement.toString().equals("/type"))
							article.setTypeArticle(currentAttribute.toString());
						if (currentElement.toString().equals("/auteur"))
							article.setAuteur(currentAttribute.toString());
						// Keeps only the text before the first space, so "jour heure" is stored as
						// "jour".
						if (currentElement.toString().equals("/date"))
							if (currentAttribute.toString().contains(" "))
								article.setDateArticle(currentAttribute.toString().split(" ")[0]);
							else
								article.setDateArticle(currentAttribute.toString());
					}
					// Ends name capture at every '>' so element text never joins the tag name.
					readElement = false;
			}
		}
	}
}
