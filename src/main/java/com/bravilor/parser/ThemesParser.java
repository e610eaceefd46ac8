/*
 * Builds the theme list from an XML string by scanning characters and acting on closing tags, with
 * a fixed catch-all theme in first position. </id> creates a Theme, </title> gives it a title
 * whose first letter is capitalised and stripped of its accent, and </item> appends it.
 */
package com.bravilor.parser;

import com.bravilor.objects.Theme;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class ThemesParser {
	private ArrayList<Theme> themes = new ArrayList<Theme>();
	
	private Theme currentTheme = new Theme();
	
	/**
	 * Seeds the list with "Tous les thèmes" under id "0", so parsed themes start at index 1 unless
	 * setThemes replaces the list.
	 */
	public ThemesParser() {
		Theme theme = new Theme();
		theme.setTitre("Tous les thèmes");
		theme.setIdTheme("0");
		
		themes.add(theme);
	}
	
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
					// Hands the theme to the list and clears the reference; the next </id> creates
					// the following one.
					if(currentElement.toString().equals("/item")) {
						themes.add(currentTheme);
						currentTheme = null;
					}
					if(currentElement.toString().equals("/title")) {
						// Upper-case the first letter and strip its accent
						StringBuffer temp = new StringBuffer("");
						// For example, "école" upper-cases to "ÉCOLE" and NFD splits 'É' into 'E'
						// plus a combining accent. The filter drops the accent, and the rest of
						// the original text is appended, giving "Ecole". An empty title stays empty.
						String firstChar = currentAttribute.toString().toUpperCase(Locale.FRENCH).substring(0, Math.min(1, currentAttribute.length()));
						// Every non-ASCII character left after decomposition is removed, so only
						// the base letter of an accented Latin capital survives.
						firstChar = Normalizer.normalize(firstChar, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

						temp.append(firstChar);
						// Math.min keeps both substring calls in range when the title is empty.
						temp.append(currentAttribute.toString().substring(Math.min(1, currentAttribute.length())));

						currentTheme.setTitre(temp.toString().trim());
					}
					if(currentElement.toString().equals("/id")) {
						currentTheme = new Theme();
						currentTheme.setIdTheme(currentAttribute.toString());
					}
	            }
	            readElement = false;
	        }
	    }
	}
	
	/**
	 * Returns the theme being built; this is null between an </item> and the next </id>.
	 */
	public Theme getThemeArticle() {
		return currentTheme;
	}

	public void setThemeArticle(Theme themeArticle) {
		this.currentTheme = themeArticle;
	}

	public ArrayList<Theme> getThemes() {
		return themes;
	}

	public void setThemes(ArrayList<Theme> themes) {
		this.themes = themes;
	}
}
