package com.bravilor.parser;

import java.util.ArrayList;

/**
 * Parser abstrait contenant des méthodes utiles pour les Parsers XML
 */
public abstract class AbstractParser {
	protected int currentPage;
	protected int lineMaxCount;
	protected int pageCount;

	/**
	 * The default does nothing. Subclasses override it to fill their own results and page fields.
	 */
	public void getElements(String content) {}

	/**
	 * Keeps only ASCII digits, so "p. 12" gives "12". Input with no digits gives "1", so page
	 * counts parsed from it fall back to 1.
	 */
	public String getStrictNumericValue(String value) {
		StringBuilder stb = new StringBuilder("");
		boolean containsNumbers = false;
		
		for (int i=0; i<value.length(); i++) {
			if ((value.charAt(i) >= '0') && (value.charAt(i) <= '9')) {
				stb.append(value.charAt(i));
				containsNumbers = true;
			}
		}
		
		return (containsNumbers) ? stb.toString() : "1";
	}
	
	/**
	 * Each "&amp;#...;" sequence becomes a bullet, and every other "&amp;" becomes "&". For
	 * example, "x&amp;#39;y&amp;z" gives "x•y&z".
	 */
	public String replaceAmps(String initial) {
		ArrayList<String> amps = new ArrayList<String>();
		String res = initial;
		
		int index = initial.indexOf("&amp;#");
		
		while (index >= 0) {
			StringBuilder stb = new StringBuilder("&amp;");
			
			if (index + 5 < initial.length() && initial.charAt(index + 5) == '#') {
				for (int i=index+5; initial.charAt(i) != ';'; i++) {
					stb.append(initial.charAt(i));
				}
			}
			
			stb.append(";");
			
			if (!amps.contains(stb.toString())) {
				amps.add(stb.toString());
			}
			
			index = initial.indexOf("&amp;", index+1);
		}
		
		// The bullet replacements must run before the final pass; otherwise "&amp;#39;" would
		// first turn into "&#39;" and no longer match.
		for (String amp : amps) {
			res = res.replace(amp, "•");
		}
		
		return res.replace("&amp;", "&");
	}
	
	/* Getters et Setters */
	
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLineMaxCount() {
		return lineMaxCount;
	}

	public void setLineMaxCount(int lineMaxCount) {
		this.lineMaxCount = lineMaxCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
