package com.bravilor.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Static helpers for the text shown in the screens and sent in URLs.
 */
public class StringUtilities {

	/**
	 * Upper-cases the first character only: "paris 15e" gives "Paris 15e". "" is returned
	 * as it is.
	 */
	public static String capitalizeFirst(String text) {
		if (text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.FRENCH) + text.substring(1);
	}

	/**
	 * Keywords encoded for a URL query: "agent d'accueil" gives "agent+d%27accueil".
	 */
	public static String setWordsInURL(String words) {
		try {
			return URLEncoder.encode(words, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return words;
		}
	}

	/**
	 * The offer's description comes HTML-escaped from the feed (OffreParser has only turned its
	 * "&amp;" sequences back): its entities are decoded so that it shows as markup in the page.
	 */
	public static String correctDescription(String description) {
		return HTMLDecoder.decodeStringFromHTML(description);
	}
}
