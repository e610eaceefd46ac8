/*
 * Builds a list of Echelon rows from an XML string by scanning it one character at a time, with no
 * XML library. Text is kept from an opening tag's '>' to the next '<'. When a closing tag ends,
 * its name, read with the leading slash, picks the field that receives that text. Within each
 * line, </echelon> must close before </brut>, </majore>, </mini>, </max>, </moy> and </salaire>,
 * since it creates the row they fill, and </ligne> then appends the row. The list and strings live
 * in fields, so a second call adds to earlier results.
 */
package com.bravilor.parser;

import com.bravilor.objects.Echelon;

import java.util.ArrayList;

public class EchelonsParser {
	/**
	 * Row being filled: replaced at each </echelon> and set to null once </ligne> hands it to the
	 * list.
	 */
	private Echelon echelon = new Echelon();
	private ArrayList<Echelon> echelons = new ArrayList<Echelon>();
	
	/**
	 * Texts of the last </cadredemploi> and </nom> seen; a later tag of the same name overwrites
	 * the value.
	 */
	private String cadreEmploi;
	private String grade;
	
	public void getElements(String xml) {
		StringBuffer currentElement = new StringBuffer("");
	    StringBuffer currentAttribute = new StringBuffer("");
	    // readElement is on only inside a closing tag, so opening tag names are never recorded.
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
	            // The slash is appended on the next iteration, which is why every name compared
	            // below starts with '/'.
	            if(xml.charAt(i+1) == '/') {
	                readElement = true;
	                readAttribute = false;
	                lastWasSlash = true;
	            }
	            else
	                lastWasSlash = false;
	        }
	        else if(xml.charAt(i) == '>') {
	            // Opening tag: restart the text buffer. For "<brut>347</brut>" the buffer holds
	            // "347" when "/brut" closes, and setIndiceBrut receives it.
	            if(!lastWasSlash) {
	                readAttribute = true;
	                currentAttribute = new StringBuffer("");
	            }
	            else {
	            	if(currentElement.toString().equals("/cadredemploi")) {
	            		cadreEmploi = currentAttribute.toString();
	            	}
	            	if(currentElement.toString().equals("/nom")) {
	            		grade = currentAttribute.toString();
	            	}
	            	if(currentElement.toString().equals("/ligne")) {
	            		echelons.add(echelon);
	            		echelon = null;
	            	}
	            	if(currentElement.toString().equals("/echelon")) {
	            		echelon = new Echelon();
	            		echelon.setEchelon(currentAttribute.toString());
	            	}
		        	if(currentElement.toString().equals("/brut")) {
		        		echelon.setIndiceBrut(currentAttribute.toString());
		        	}
		        	if(currentElement.toString().equals("/majore")) {
		        		echelon.setIndiceMajore(currentAttribute.toString());
		        	}
		        	if(currentElement.toString().equals("/mini")) {
		        		echelon.setMini(currentAttribute.toString());
		        	}
		        	if(currentElement.toString().equals("/max")) {
		        		echelon.setMaxi(currentAttribute.toString());
		        	}
		        	if(currentElement.toString().equals("/moy")) {
		        		echelon.setMoy(currentAttribute.toString());
		        	}
		        	if(currentElement.toString().equals("/salaire")) {
		        		echelon.setSalaireBrut(currentAttribute.toString());
		        	}
	            }
	            readElement = false;
	        }
	    }
	}

	public Echelon getEchelon() {
		return echelon;
	}

	public void setEchelon(Echelon echelon) {
		this.echelon = echelon;
	}

	public ArrayList<Echelon> getEchelons() {
		return echelons;
	}

	public void setEchelons(ArrayList<Echelon> echelons) {
		this.echelons = echelons;
	}

	public String getCadreEmploi() {
		return cadreEmploi;
	}

	public void setCadreEmploi(String cadreEmploi) {
		this.cadreEmploi = cadreEmploi;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
