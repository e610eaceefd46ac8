/*
 * Converts an XML-like list of local authorities into Mairie objects and paging numbers, using a
 * closing-tag scan in which captured text is assigned when each closing tag ends. A closing id
 * creates a new Mairie, and later field tags fill it with trimmed text. A closing item adds the
 * Mairie only when isOkNom accepts its name, then clears the current reference. Paging tags set
 * the inherited page fields through getStrictNumericValue. The list accumulates across calls and
 * is never cleared here.
 */
package com.bravilor.parser;

import com.bravilor.objects.Mairie;

import java.util.ArrayList;

/**
 * Parser pour l'analyse du flux XML contenant la liste des collectivités.
 * Etend le parser abstrait.
 * 
 * @extends AbstractParser
 */
public class CollectivitesParser extends AbstractParser {
	
	/**
	 * Replaced at each "</id>" and nulled at each "</item>", so field tags must lie between an id
	 * and the end of its item. Fields seen before the first id go to this initial object, which
	 * the first "</id>" discards.
	 */
	private Mairie mairie = new Mairie();
	private ArrayList<Mairie> mairies = new ArrayList<Mairie>();
	
	/**
	 * @return ArrayList<Mairie>
	 */
	public ArrayList<Mairie> getMairies() {
		return mairies;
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
				// Reads the next character to detect a closing tag, so the input must not end on
				// '<'.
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
							mairie = new Mairie();
							mairie.setIdMairie(currentAttribute.toString());
						}
						if (currentElement.toString().equals("/item")) {
							// Each item needs a name tag before its end, since isOkNom calls
							// length() on the name.
							if (isOkNom(mairie.getName()))
								mairies.add(mairie);
							mairie = null;
						}
						if (currentElement.toString().equals("/name"))
							mairie.setName(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/city"))
							mairie.setCity(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/cp"))
							mairie.setCp(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/region"))
							mairie.setRegion(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/nboffres"))
							mairie.setNbOffres(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/type"))
							mairie.setType(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/maire"))
							mairie.setMaire(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/phone"))
							mairie.setPhone(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/fax"))
							mairie.setFax(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/address1"))
							mairie.setAddress1(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/address2"))
							mairie.setAddress2(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/website"))
							mairie.setWebsite(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/email"))
							mairie.setEmail(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/departement"))
							mairie.setDepartement(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/population"))
							mairie.setPopulation(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/insee"))
							mairie.setInsee(currentAttribute.toString().trim());
						if (currentElement.toString().equals("/siren"))
							mairie.setSiren(currentAttribute.toString().trim());
					}
					readElement = false;
			}
		}
	}
	
	/**
	 * Test la longueur du nom de la collectivité pour ne garder que les collectivités avec
	 * nom lisible.
	 * 
	 * @param nom
	 * @return boolean
	 */
	private boolean isOkNom(String nom) {
		// Accepts names of three characters or more: "Eze" passes, while "Y" or an empty name is
		// skipped.
		return (nom.length() > 2);
	}
}
