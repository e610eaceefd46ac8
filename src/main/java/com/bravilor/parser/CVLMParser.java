/*
 * Reads an XML-like list of CVs followed by cover letters (LM) into two lists, using a closing-tag
 * scan in which captured text is assigned when each closing tag ends. While isReadingCVs is true
 * each field tag fills the current CV, and afterwards it fills the current LM; the switch happens
 * once, at the closing CVs tag. A closing item stores the current object and starts a fresh one.
 * State persists across calls, so a second call stays in LM mode.
 */
package com.bravilor.parser;

import com.bravilor.objects.CV;
import com.bravilor.objects.LM;

import java.util.ArrayList;

public class CVLMParser extends AbstractParser {
	private CV cv = new CV();
	private LM lm = new LM();
	
	private ArrayList<CV> cvs = new ArrayList<>();
	private ArrayList<LM> lms = new ArrayList<>();
	
	/**
	 * Never set back to true, so all CVs must come before "</CVs>" in the first document parsed.
	 */
	private boolean isReadingCVs = true;
	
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
				// Reads the next character, so the input must not end on '<'.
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
						if (currentElement.toString().equals("/id"))
							if (isReadingCVs)
								cv.setIdCV(currentAttribute.toString());
							else
								lm.setIdLM(currentAttribute.toString());
						if (currentElement.toString().equals("/title")){
							// Title and file name are trimmed, while id and date keep any
							// surrounding whitespace.
							String trimmed = currentAttribute.toString().trim();
							
							if (isReadingCVs)
								cv.setTitle(trimmed);
							else
								lm.setTitle(trimmed);
						}
						if (currentElement.toString().equals("/date"))
							if (isReadingCVs)
								cv.setDate(currentAttribute.toString());
							else
								lm.setDate(currentAttribute.toString());
						if (currentElement.toString().equals("/Fichier")){
							String trimmed = currentAttribute.toString().trim();
							
							if (isReadingCVs)
								cv.setNomFichier(trimmed);
							else
								lm.setNomFichier(trimmed);
						}
						if (currentElement.toString().equals("/item")) {
							if (isReadingCVs) {
								// A new object follows each add, so list entries never share an
								// instance.
								cvs.add(cv);
								cv = new CV();
							} else {
								lms.add(lm);
								lm = new LM();
							}
						}
						if (currentElement.toString().equals("/CVs"))
							this.isReadingCVs = false;
					}
					readElement = false;
			}
		}
	}
	
	public ArrayList<CV> getCVs() {
		return cvs;
	}
	
	public ArrayList<LM> getLettresMotivation() {
		return lms;
	}
}
