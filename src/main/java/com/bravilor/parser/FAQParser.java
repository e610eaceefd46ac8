/*
 * Reads an XML string into FAQQuestion objects and the inherited currentPage, lineMaxCount and
 * pageCount values by scanning characters and dispatching on each closing tag's name. </id> starts
 * a question, </titre>, </category> and </contenu> fill it, and </item> appends it to the list. A
 * local flag splits the </contenu> texts of one question: the first becomes its body, the rest
 * become replies.
 */
package com.bravilor.parser;

import com.bravilor.objects.FAQQuestion;

import java.util.ArrayList;

public class FAQParser extends AbstractParser {
	/**
	 * Questions in document order; getElements only appends, so successive calls accumulate.
	 */
	private ArrayList<FAQQuestion> questions = new ArrayList<FAQQuestion>();
	
	private FAQQuestion question = new FAQQuestion();
	
	public ArrayList<FAQQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(ArrayList<FAQQuestion> questions) {
		this.questions = questions;
	}
	
	public FAQQuestion getQuestion() {
		return question;
	}

	public void setQuestion(FAQQuestion question) {
		this.question = question;
	}

	@Override
	public void getElements(String xml) {
		StringBuffer currentElement = new StringBuffer("");
	    StringBuffer currentAttribute = new StringBuffer("");
	    boolean readElement = false;
	    boolean readAttribute = false;
	    boolean lastWasSlash = false;
	    // True right after </id>; the first </contenu> then turns it off. For id, contenu "Comment
	    // postuler ?", contenu "En ligne", contenu "Par courrier", the body is "Comment postuler
	    // ?" and the replies are ["En ligne", "Par courrier"].
	    boolean isIdFromQuestion = true;
	    for (int i = 0; i<xml.length(); i++) {
	        if (xml.charAt(i) != '<' && xml.charAt(i) != '>') {
	            if (readElement)
	                currentElement.append(xml.charAt(i));
	            if (readAttribute)
	                currentAttribute.append(xml.charAt(i));
	        }
	        if(xml.charAt(i) == '<') {
	            currentElement = new StringBuffer("");
	            // A slash right after '<' marks a closing tag; its name, slash included, is
	            // collected until '>' and compared with "/id", "/titre" and the rest.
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
	                // Drop text seen before this opening tag so only the innermost element's text
	                // reaches the next closing tag.
	                currentAttribute = new StringBuffer("");
	            }
	            else {
	            	if(currentElement.toString().equals("/currentPage")) {
	            		currentPage = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/lineMaxCount")) {
			        	lineMaxCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
			        if(currentElement.toString().equals("/pageCount")) {
			        	pageCount = Integer.parseInt(getStrictNumericValue(currentAttribute.toString()));
			        }
					if(currentElement.toString().equals("/id")) {
						isIdFromQuestion = true;
						question = new FAQQuestion();
						question.setIdQuestion(currentAttribute.toString());
					}
					if(currentElement.toString().equals("/titre")) {
						question.setTitre(currentAttribute.toString().trim());
					}
					if(currentElement.toString().equals("/item")) {
						questions.add(question);
						question = null;
					}
					if(currentElement.toString().equals("/category")) {
						question.setCategory(replaceAmps(currentAttribute.toString()));
					}
					if(currentElement.toString().equals("/contenu")) {
						if(!isIdFromQuestion)
							question.getReponses().add(replaceAmps(currentAttribute.toString()));
						else {
							question.setContenu(replaceAmps(currentAttribute.toString()));
							isIdFromQuestion = false;
						}
					}
	            }
	            readElement = false;
	        }
	    }
	}
}
