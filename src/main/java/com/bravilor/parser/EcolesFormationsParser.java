/*
 * Turns an XML string into a list of Ecole records and the inherited currentPage, lineMaxCount and
 * pageCount values by walking the characters and reacting to closing tags. Each opening tag's '>'
 * starts a fresh text buffer, and the next closing tag's name, slash included, decides which
 * setter gets that text. Within an item, </id> must close before the other fields, since it
 * creates the Ecole they write into, and </item> appends that Ecole to the list. Results
 * accumulate in fields across calls.
 */
package com.bravilor.parser;

import com.bravilor.objects.Ecole;

import java.util.ArrayList;

public class EcolesFormationsParser extends AbstractParser {
	/**
	 * Schools in document order; getElements appends and never clears.
	 */
	private ArrayList<Ecole> ecoles = new ArrayList<Ecole>();

	/**
	 * Record under construction; null between an </item> and the next </id>.
	 */
	private Ecole ecole = new Ecole();

	public ArrayList<Ecole> getEcoles() {
		return ecoles;
	}

	@Override
	public void getElements(String xml) {
		StringBuffer currentElement = new StringBuffer("");
	    StringBuffer currentAttribute = new StringBuffer("");
	    boolean readElement = false;
	    boolean readAttribute = false;
	    boolean lastWasSlash = false;
	    for (int i = 0; i<xml.length(); i++) {
	        if (xml.charAt(i) != '<' && xml.charAt(i) != '>') {
	            if (readElement)
	                currentElement.append(xml.charAt(i));
	            if (readAttribute)
	                currentAttribute.append(xml.charAt(i));
	        }
	        if(xml.charAt(i) == '<') {
	            currentElement = new StringBuffer("");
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
	            		// The text goes through the inherited getStrictNumericValue before
	            		// Integer.parseInt, which throws NumberFormatException if the result is
	            		// not an integer.
	            		currentPage = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/lineMaxCount")) {
			        	lineMaxCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/pageCount")) {
			        	pageCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
					if(currentElement.toString().equals("/id")) {
						ecole = new Ecole();
						ecole.setId(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/item")) {
						ecoles.add(ecole);
						ecole = null;
					}
					if(currentElement.toString().equals("/nom")) {
						ecole.setNom(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/departement")) {
						ecole.setDepartement(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/city")) {
						ecole.setCity(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/info")) {
						ecole.setInfo(currentAttribute.toString());
						// The info text also sets the public flag: "Lycée privé" gives false, and
						// any text without "privé" or "Privé" gives true.
						ecole.setPublic(checkPublic(currentAttribute.toString()));
					}
					if(currentElement.toString().equals("/formation")) {
						// Each </formation> adds one entry, so a school with three formation tags
						// ends with three strings.
						ecole.getFormations().add(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/phone")) {
						ecole.setPhone(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/fax")) {
						ecole.setFax(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/email")) {
						ecole.setEmail(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/website")) {
						ecole.setWebsite(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/address")) {
						ecole.setAddress(currentAttribute.toString());
					}
	            }
	            readElement = false;
	        }
	    }
	}

	/**
	 * Plain substring test on exactly two spellings; no lower-casing is applied first.
	 */
	private boolean checkPublic(String infos) {
		return !(infos.contains("privé") || infos.contains("Privé"));
	}
}
