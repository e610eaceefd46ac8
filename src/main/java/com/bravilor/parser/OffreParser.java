/*
 * Parses an XML job-offer feed into Offre objects and the inherited currentPage, lineMaxCount and
 * pageCount values by scanning characters and dispatching on each closing tag's slash-prefixed
 * name. </id> creates an Offre and resets a title flag, the field tags that follow fill it, and
 * </item> appends it to the list. Only the first </title> after each </id> is used, so later title
 * tags within the same offer leave the title unchanged. Parsed offers stay in a field and
 * accumulate across calls.
 */
package com.bravilor.parser;

import com.bravilor.objects.Offre;

import java.util.ArrayList;

public class OffreParser extends AbstractParser {
	private ArrayList<Offre> offres = new ArrayList<Offre>();
	
	/**
	 * Offer being filled; null from an </item> until the next </id>.
	 */
	private Offre offre = new Offre();
	
	@Override
	public void getElements(String xml) {
		StringBuffer currentElement = new StringBuffer("");
	    StringBuffer currentAttribute = new StringBuffer("");
	    boolean readElement = false;
	    boolean readAttribute = false;
	    boolean lastWasSlash = false;
	    // firstTitle records whether the current offer already has its title; false means the next
	    // </title> is taken.
	    boolean firstTitle = false;
	    for (int i = 0; i<xml.length(); i++) {
	        if (xml.charAt(i) != '<' && xml.charAt(i) != '>') {
	            if (readElement)
	                currentElement.append(xml.charAt(i));
	            if (readAttribute)
	                currentAttribute.append(xml.charAt(i));
	        }
	        if(xml.charAt(i) == '<') {
	            currentElement = new StringBuffer("");
	            // A closing tag starts name collection and stops text collection, so text between
	            // a closing tag and the next opening tag is dropped.
	            if(xml.charAt(i+1) == '/') {
	                readElement = true;
	                readAttribute = false;
	                lastWasSlash = true;
	            }
	            else
	                lastWasSlash = false;
	        }
	        else if(xml.charAt(i) == '>') {
	            if(!lastWasSlash) {
	                readAttribute = true;
	                currentAttribute = new StringBuffer("");
	            }
	            else {
	            	if(currentElement.toString().equals("/currentPage")) {
	            		// The inherited getStrictNumericValue runs on the text first;
	            		// Integer.parseInt throws NumberFormatException if its result is not an
	            		// integer.
	            		currentPage = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/lineMaxCount")) {
			        	lineMaxCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/pageCount")) {
			        	pageCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
					if(currentElement.toString().equals("/id")) {
						offre = new Offre();
						offre.setIdOffre(currentAttribute.toString());
						firstTitle = false;
					}
					if(currentElement.toString().equals("/item")) {
						offres.add(offre);
						offre = null;
					}
					if(currentElement.toString().equals("/title")) {
						if(!firstTitle) {
							// Example: after </id> with "42", a </title> with " Agent d'accueil "
							// sets the title to "Agent d'accueil" after replaceAmps and trim; a
							// second </title> before the next </id> is ignored.
							offre.setTitle(replaceAmps(currentAttribute.toString()).trim());
							firstTitle = true;
						}
					}
					if(currentElement.toString().equals("/description")) {
						offre.setDescription(replaceAmps(currentAttribute.toString()));
					}
					if(currentElement.toString().equals("/pubDate")) {
						offre.setPubDate(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/link")) {
						offre.setLink(currentAttribute.toString());
					}
					// Hyphenated names such as "/contract-type" match because every non-bracket
					// character of a closing tag is collected.
					if(currentElement.toString().equals("/contract-type")) {
						offre.setContractType(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/salary")) {
						offre.setSalary(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/fn-org")) {
						offre.setFnOrg(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/locality")) {
						// Locality is trimmed, like the title; the other fields keep surrounding
						// whitespace.
						offre.setLocality(currentAttribute.toString().trim());
					}
					if(currentElement.toString().equals("/state")) {
						offre.setState(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/filiere")) {
						offre.setFiliere(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/filiere2")) {
						offre.setFiliere2(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/categorie")) {
						offre.setCategorie(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/statut")) {
						offre.setStatut(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/country-name")) {
						offre.setCountryName(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/tag")) {
						offre.setTag(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/familleMetiers")) {
						offre.setFamilleMetiers(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/img")) {
						offre.setUrlImage(currentAttribute.toString());
					}
	            }
	            readElement = false;
	        }
	    }
	}

	public ArrayList<Offre> getOffres() {
		return offres;
	}

	public void setOffres(ArrayList<Offre> offres) {
		this.offres = offres;
	}
	
	public Offre getOffre() {
		return offre;
	}

	public void setOffre(Offre offre) {
		this.offre = offre;
	}
}
