/*
 * Builds a list of CadreEmploi entries, each with its Grade list, from an XML string scanned
 * character by character. Text gathered after an opening tag is handed over when the next closing
 * tag ends, and that tag's slash-prefixed name selects the action. </cadredemploi> creates a
 * CadreEmploi that </cadreId>, </filieres> and </categ> fill. </gradeId> creates a Grade that
 * </nom> names and </grade> attaches to the current CadreEmploi, and </item> appends the
 * CadreEmploi to the list. Within an item, a creating tag must close before the tags that write
 * into its object.
 */
package com.bravilor.parser;

import com.bravilor.objects.CadreEmploi;
import com.bravilor.objects.Grade;

import java.util.ArrayList;

public class GrilleIndiciaireParser {
	private ArrayList<CadreEmploi> cadreemplois = new ArrayList<CadreEmploi>();
	
	/**
	 * Both current objects are set to null after being handed over and are recreated by their
	 * creating tag.
	 */
	private CadreEmploi cadreEmploi = new CadreEmploi();
	private Grade grade = new Grade();
	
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
	            	// Each closing tag matches at most one name, so the order of these tests does
	            	// not change the result.
	            	if(currentElement.toString().equals("/item")) {
	        			cadreemplois.add(cadreEmploi);
	        			cadreEmploi = null;
	        		}
	            	if(currentElement.toString().equals("/cadredemploi")) {
	        			cadreEmploi = new CadreEmploi();
	        			cadreEmploi.setNom(currentAttribute.toString());
	        		}
	            	if(currentElement.toString().equals("/cadreId")) {
	        			cadreEmploi.setIdCadre(currentAttribute.toString());
	        		}
	            	if(currentElement.toString().equals("/filieres")) {
	        			cadreEmploi.setFiliere(currentAttribute.toString());
	        		}
	            	if(currentElement.toString().equals("/categ")) {
	        			cadreEmploi.setCategorie(currentAttribute.toString());
	        		}
	        		if(currentElement.toString().equals("/gradeId")) {
	        			grade = new Grade();
	        			grade.setIdGrade(currentAttribute.toString());
	        		}
	        		if(currentElement.toString().equals("/nom")) {
	        			grade.setNom(currentAttribute.toString());
	        		}
	        		if(currentElement.toString().equals("/grade")) {
	        			// Example: "<grade><gradeId>12</gradeId><nom>Attaché</nom></grade>" adds a
	        			// Grade with id "12" and name "Attaché" to the current CadreEmploi.
	        			cadreEmploi.getGrades().add(grade);
	        			grade = null;
	        		}
	            }
	            readElement = false;
	        }
	    }
	}
	
	public CadreEmploi getCadreEmploi() {
		return cadreEmploi;
	}

	public void setCadreEmploi(CadreEmploi cadreEmploi) {
		this.cadreEmploi = cadreEmploi;
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}
	
	public ArrayList<CadreEmploi> getCadreemplois() {
		return cadreemplois;
	}

	public void setCadreemplois(ArrayList<CadreEmploi> cadreemplois) {
		this.cadreemplois = cadreemplois;
	}
}
