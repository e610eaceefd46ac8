/*
 * Extracts a user's profile and the offers they applied to from an XML string by walking its
 * characters and acting when a closing tag ends. </firstname>, </lastname> and </email> fill one
 * UserInformation. </id>, </titre> and </statut> fill the current Candidature, and </offre>
 * appends it and starts a new one. The first </id> a parser instance sees is skipped, and later
 * ones are taken as application ids.
 */
package com.bravilor.parser;

import com.bravilor.objects.Candidature;
import com.bravilor.objects.UserInformation;
import com.bravilor.utils.HTMLDecoder;

import java.util.ArrayList;

public class InformationsUserParser extends AbstractParser {
	private ArrayList<Candidature> offresPostulees = new ArrayList<Candidature>();
	
	private UserInformation userInformation = new UserInformation();
	
	/**
	 * Never null: after each </offre> a fresh Candidature takes its place, so one empty record
	 * remains after parsing.
	 */
	private Candidature candidature = new Candidature();
	
	/**
	 * A field, not a local, so the first </id> is skipped once per parser instance, not once per
	 * call.
	 */
	private boolean isFirstId = true;
	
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
					// Else-if chain: at most one branch runs per closing tag.
					if(currentElement.toString().equals("/id")) {
						if(!isFirstId)
							candidature.setId(currentAttribute.toString());
						else
							isFirstId = false;
					}
					else if(currentElement.toString().equals("/offre")) {
						offresPostulees.add(candidature);
						candidature = new Candidature();
					}
					else if(currentElement.toString().equals("/titre")) {
						// Only the title is decoded with HTMLDecoder; status and user fields keep
						// the raw text.
						candidature.setTitre(HTMLDecoder.decodeStringFromHTML(currentAttribute.toString()));
					}
					else if(currentElement.toString().equals("/statut")) {
						candidature.setStatut(currentAttribute.toString());
					}
					else if(currentElement.toString().equals("/firstname")) {
						userInformation.setFirstname(currentAttribute.toString());
					}
					else if(currentElement.toString().equals("/lastname")) {
						userInformation.setLastname(currentAttribute.toString());
					}
					else if(currentElement.toString().equals("/email")) {
						userInformation.setMail(currentAttribute.toString());
					}
	            }
	            readElement = false;
	        }
	    }
	}

	public ArrayList<Candidature> getOffresPostulees() {
		return offresPostulees;
	}
	public void setOffresPostulees(ArrayList<Candidature> offresPostulees) {
		this.offresPostulees = offresPostulees;
	}
	
	public void setUserInformation(UserInformation userInformation) {
		this.userInformation = userInformation;
	}

	public UserInformation getUserInformation() {
		return userInformation;
	}
}
