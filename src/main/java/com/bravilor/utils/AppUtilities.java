/*
 * Static string-to-value helpers with no shared state: each takes a string, matches it against a
 * given array or against fixed values written in the code, and returns a derived int or string.
 * When nothing matches, each method falls back to a set value: 0, "NC" or the input string itself.
 * None calls another, so they can be used alone and in any order. String arguments are
 * dereferenced without null checks, so a null argument ends in an exception rather than a
 * fallback.
 */
package com.bravilor.utils;

import java.util.Locale;

/**
 * All members are static, so callers reach them through the class name without creating an
 * instance.
 */
public class AppUtilities {

	/**
	 * Returns the index of the given string among the parameters values
	 * (case insensitive)
	 * @return index, 0 if not found
	 */
	public static int getIndexOfString(String[] tab, String value) {
		int ret = 0;

		// The first match wins. A null element in tab, or a null value, throws NullPointerException.
		for (int i = 0; i < tab.length; i++) {
			// Both the element and the searched value are lowercased with French locale rules
			// before comparing, so searching {"Paris","LYON"} for "lyon" breaks at i = 1 and
			// returns 1.
			String tabParameterComp = tab[i].toLowerCase(Locale.FRENCH);
			if (tabParameterComp.equals(value.toLowerCase(Locale.FRENCH))) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Turns a year-month-day string into day, French month name and year, for example "2015-03-07"
	 * becomes "07 mars 2015". The input must hold exactly two hyphens so that all three slots of
	 * tab get filled; the day and year parts are copied as written, with no padding or range
	 * check.
	 */
	public static String setDateForm(String pubDate){
		
		String[] tab = new String[3];
		int cptTab=0;
		// Collects the characters of the segment currently being read, between two hyphens or
		// before the first one.
		StringBuffer temp = new StringBuffer("");
		
		for(int i=0;i<pubDate.length();i++){
			
			// Each hyphen closes the collected segment into the next slot of tab and starts a
			// fresh buffer; the hyphen itself is never copied, so "2015-03-07" fills tab[0] with
			// "2015" and tab[1] with "03".
			if(pubDate.charAt(i) == '-'){
				
				tab[cptTab] = temp.toString();
				cptTab++;
				temp = new StringBuffer("");
				
			}else{
				
				temp.append(pubDate.charAt(i));
				
			}
		}
		
		// The text after the last hyphen has no hyphen to close it, so it is stored here once the
		// loop ends and becomes the day.
		tab[2] = temp.toString();
		String mois;
		// Only the exact two-digit forms "01" to "12" are recognised, so a month written as "3" or
		// "13" ends in "NC" instead of a formatted date.
		if(tab[1].equals("01")){
			mois = new String("janvier");
		}else if(tab[1].equals("02")){
			mois = new String("février");
		}else if(tab[1].equals("03")){
			mois = new String("mars");
		}else if(tab[1].equals("04")){
			mois = new String("avril");
		}else if(tab[1].equals("05")){
			mois = new String("mai");
		}else if(tab[1].equals("06")){
			mois = new String("juin");
		}else if(tab[1].equals("07")){
			mois = new String("juillet");
		}else if(tab[1].equals("08")){
			mois = new String("août");
		}else if(tab[1].equals("09")){
			mois = new String("septembre");
		}else if(tab[1].equals("10")){
			mois = new String("octobre");
		}else if(tab[1].equals("11")){
			mois = new String("novembre");
		}else if(tab[1].equals("12")){
			mois = new String("décembre");
		}else{
			return "NC";
		}
		
		// Reverses the input order to day, month name, year, separated by single spaces.
		return tab[2]+" "+mois+" "+tab[0];
		
	}
	
	/**
	 * Maps a department code string to the int region code assigned below; for example "75" gives
	 * 9, "2A" gives 7 and "13" gives 14. Comparison is exact and case-sensitive, so "2a", a code
	 * not listed such as "96", or an empty string leaves the result at 0.
	 */
	public static int getRegionCodeFromDep(String dep){
		
		// Returned unchanged when no test below matches, so 0 means the code was not recognised.
		int region = 0;
		
		// Every test runs even after a match, but no code appears twice in the chain, so at most
		// one assignment takes effect and the order of the lines does not change the result.
		if (dep.equals("01")){ region = 3;} //Ain
		if (dep.equals("02")){ region = 11;} //Aisne
		if (dep.equals("03")){ region = 3;} //Allier
		if (dep.equals("04")){ region = 14;} //Alpes de Haute Provence
		if (dep.equals("05")){ region = 14;} //Hautes Alpes
		if (dep.equals("06")){ region = 14;} //Alpes Maritimes 
		if (dep.equals("07")){ region = 3;} //Ardèche 
		if (dep.equals("08")){ region = 1;} //Ardennes 
		if (dep.equals("09")){ region = 10;} //Ariège 
		if (dep.equals("10")){ region = 1;} //Aube 
		if (dep.equals("11")){ region = 10;} //Aude
		if (dep.equals("12")){ region = 10;} //Aveyron
		if (dep.equals("13")){ region = 14;} //Bouches du Rhone
		if (dep.equals("14")){ region = 12;} //Calvados
		if (dep.equals("15")){ region = 3;} //Cantal
		if (dep.equals("16")){ region = 2;} //Charente
		if (dep.equals("17")){ region = 2;} //Charente Maritime
		if (dep.equals("18")){ region = 6;} //Cher
		if (dep.equals("19")){ region = 2;} //Corrèze
		if (dep.equals("20")){ region = 7;} //Corse
		if (dep.equals("2A")){ region = 7;} //Corse du Sud
		if (dep.equals("2B")){ region = 7;} //Haute Corse
		if (dep.equals("21")){ region = 4;} //Côte d'Or
		if (dep.equals("22")){ region = 5;} //Côtes d'Armor
		if (dep.equals("23")){ region = 2;} //Creuse
		if (dep.equals("24")){ region = 2;} //Dordogne
		if (dep.equals("25")){ region = 4;} //Doubs
		if (dep.equals("26")){ region = 3;} //Drôme
		if (dep.equals("27")){ region = 12;} //Eure
		if (dep.equals("28")){ region = 6;} //Eure et Loir
		if (dep.equals("29")){ region = 5;} //Finistère
		if (dep.equals("30")){ region = 10;} //Gard
		if (dep.equals("31")){ region = 10;} //Haute Garonne
		if (dep.equals("32")){ region = 10;} //Gers
		if (dep.equals("33")){ region = 2;} //Gironde
		if (dep.equals("34")){ region = 10;} //Herault
		if (dep.equals("35")){ region = 5;} //Ille et Vilaine
		if (dep.equals("36")){ region = 6;} //Indre
		if (dep.equals("37")){ region = 6;} //Indre et Loire
		if (dep.equals("38")){ region = 3;} //Isère
		if (dep.equals("39")){ region = 4;} //Jura
		if (dep.equals("40")){ region = 2;} //Landes
		if (dep.equals("41")){ region = 6;} //Loir et Cher
		if (dep.equals("42")){ region = 3;} //Loire
		if (dep.equals("43")){ region = 3;} //Haute Loire
		if (dep.equals("44")){ region = 13;}//Loire Atlantique
		if (dep.equals("45")){ region = 6;} //Loiret
		if (dep.equals("46")){ region = 10;}//Lot
		if (dep.equals("47")){ region = 2;} //Lot et Garonne
		if (dep.equals("48")){ region = 10;}//Lozère
		if (dep.equals("49")){ region = 13;}//Maine et Loire
		if (dep.equals("50")){ region = 12;}//Manche
		if (dep.equals("51")){ region = 1;} //Marne
		if (dep.equals("52")){ region = 1;} //Haute Marne
		if (dep.equals("53")){ region = 13;}//Mayenne
		if (dep.equals("54")){ region = 1;} //Meurthe et Moselle
		if (dep.equals("55")){ region = 1;} //Meuse
		if (dep.equals("56")){ region = 5;} //Morbihan
		if (dep.equals("57")){ region = 1;} //Moselle
		if (dep.equals("58")){ region = 4;} //Nievre
		if (dep.equals("59")){ region = 11;}//Nord
		if (dep.equals("60")){ region = 11;}//Oise
		if (dep.equals("61")){ region = 12;}//Orne
		if (dep.equals("62")){ region = 11;}//Pas de Calais
		if (dep.equals("63")){ region = 3;} //Puy de Dome
		if (dep.equals("64")){ region = 2;} //Pyrénées Atlantiques
		if (dep.equals("65")){ region = 10;}//Hautes Pyrénées
		if (dep.equals("66")){ region = 10;}//Pyrénées Orientales
		if (dep.equals("67")){ region = 1;} //Bas Rhin
		if (dep.equals("68")){ region = 1;} //Haut Rhin
		if (dep.equals("69")){ region = 3;} //Rhône
		if (dep.equals("70")){ region = 4;} //Haute Saône
		if (dep.equals("71")){ region = 4;} //Saône et Loire
		if (dep.equals("72")){ region = 13;}//Sarthe
		if (dep.equals("73")){ region = 3;} //Savoie 
		if (dep.equals("74")){ region = 3;} //Haute Savoie
		if (dep.equals("75")){ region = 9;} //Paris
		if (dep.equals("76")){ region = 12;}//Seine Maritime
		if (dep.equals("77")){ region = 9;} //Seine et Marne
		if (dep.equals("78")){ region = 9;} //Yvelines
		if (dep.equals("79")){ region = 2;} //Deux Sevres
		if (dep.equals("80")){ region = 11;}//Somme
		if (dep.equals("81")){ region = 10;}//Tarn
		if (dep.equals("82")){ region = 10;}//Tarn et Garonne
		if (dep.equals("83")){ region = 14;}//Var
		if (dep.equals("84")){ region = 14;}//Vaucluse
		if (dep.equals("85")){ region = 13;}//Vendee
		if (dep.equals("86")){ region = 2;} //Vienne
		if (dep.equals("87")){ region = 2;} //Haute Vienne
		if (dep.equals("88")){ region = 1;} //Vosges
		if (dep.equals("89")){ region = 4;} //Yonne
		if (dep.equals("90")){ region = 4;} //Territoire de Belfort
		if (dep.equals("91")){ region = 9;} //Essonne
		if (dep.equals("92")){ region = 9;} //Hauts de Seine
		if (dep.equals("93")){ region = 9;} //Seine Saint Denis
		if (dep.equals("94")){ region = 9;} //Val de Marne
		if (dep.equals("95")){ region = 9;} //Val d'Oise
		// Both "97" and "98" give 8; longer codes such as "971" match nothing here, because equals
		// compares the whole string.
		if (dep.equals("97")){ region = 8;} //DOM-TOM
		if (dep.equals("98")){ region = 8;} //DOM-TOM
		
		return region;
	}

	/**
	 * Returns a fixed image address when a known button identifier appears anywhere in baseURL,
	 * otherwise baseURL itself. Tests run top to bottom and the first hit returns, and because
	 * contains matches substrings, a URL holding "Bouton_96370" would already be caught by the
	 * "Bouton_9637" test.
	 */
	public static String replaceURL(String baseURL) {
		// Every replacement is this prefix followed by a file name, so changing it moves all
		// returned addresses at once.
		String urlPrefix = "http://app-images.example/ecimgs/";
		if (baseURL.contains("Bouton_22284")) {
			return urlPrefix + "sartrouville.png";
		}
		if (baseURL.contains("Bouton_9637")) {
			return urlPrefix + "logo_ville_rosny.jpg";
		}
		if (baseURL.contains("Bouton_21457")) {
			return urlPrefix + "la-celle-saint-cloud.png";
		}
		if (baseURL.contains("Bouton_21583")) {
			return urlPrefix + "63477.jpg";
		}
		if (baseURL.contains("Bouton_21476")) {
			return urlPrefix + "logo_ville.jpg";
		}
		if (baseURL.contains("Bouton_21823")) {
			return urlPrefix + "01_logomontpellier.jpg";
		}
		if (baseURL.contains("Bouton_21621")) {
			return urlPrefix + "levallois.jpg";
		}
		if (baseURL.contains("Bouton_9437")) {
			return urlPrefix + "logo_sceaux.jpg";
		}
		if (baseURL.contains("Bouton_20795")) {
			return urlPrefix + "asnieres-sur-seine.png";
		}
		if (baseURL.contains("Bouton_9515")) {
			return urlPrefix + "emploi-collectivites-df91c4-w192.png";
		}
		if (baseURL.contains("Bouton_22761")) {
			return urlPrefix + "logo-Villiers1.jpg";
		}
		if (baseURL.contains("Bouton_21778")) {
			return urlPrefix + "logo_4.png";
		}
		if (baseURL.contains("Bouton_22557")) {
			return urlPrefix + "saint-mande.png";
		}
		if (baseURL.contains("Bouton_21542")) {
			return urlPrefix + "logo_bm_logo_rvb.jpg";
		}
		if (baseURL.contains("Bouton_21882")) {
			return urlPrefix + "noisy-le-grand.png";
		}
		if (baseURL.contains("Bouton_22428")) {
			return urlPrefix + "vannes.png";
		}
		if (baseURL.contains("Bouton_21796")) {
			return urlPrefix + "icone_331.jpg";
		}
		if (baseURL.contains("Bouton_21045")) {
			return urlPrefix + "Logo-Champigny.gif";
		}
		if (baseURL.contains("Bouton_21826")) {
			return urlPrefix + "Logo_montreuil_2010couleur.jpg";
		}
		if (baseURL.contains("Bouton_20686")) {
			return urlPrefix + "logo_Conseil_Departemental_du_Loiret.jpg";
		}
		if (baseURL.contains("Bouton_9796")) {
			return urlPrefix + "logo-garges-2013.jpg";
		}
		if (baseURL.contains("Bouton_21215")) {
			return urlPrefix + "logo-eaubonne.jpg";
		}
		if (baseURL.contains("Bouton_22495")) {
			return urlPrefix + "logo_villepinte.jpg";
		}
		// Six-digit identifiers are matched the same way as the shorter ones; only the text after
		// the underscore differs.
		if (baseURL.contains("Bouton_156183")) {
			return urlPrefix + "dreux.jpg";
		}
		if (baseURL.contains("Bouton_20476")) {
			return urlPrefix + "LogoAmiensMetropole.png";
		}
		if (baseURL.contains("Bouton_20037")) {
			return urlPrefix + "neubourg.png";
		}
		if (baseURL.contains("Bouton_22368")) {
			return urlPrefix + "thonon.jpg";
		}
		if (baseURL.contains("Bouton_9619")) {
			return urlPrefix + "logo_kb.jpg";
		}
		if (baseURL.contains("Bouton_9629")) {
			return urlPrefix + "cachan.jpg";
		}
		if (baseURL.contains("Bouton_21692")) {
			return urlPrefix + "lyon.jpeg";
		}
		if (baseURL.contains("Bouton_20632")) {
			return urlPrefix + "hg.jpg";
		}
		if (baseURL.contains("Bouton_20685")) {
			return urlPrefix + "loircher.jpg";
		}
		if (baseURL.contains("Bouton_9293")) {
			return urlPrefix + "logo-bagneux.gif";
		}
		if (baseURL.contains("Bouton_156396")) {
			return urlPrefix + "thillay.png";
		}
		if (baseURL.contains("Bouton_22245")) {
			return urlPrefix + "sq.jpg";
		}
		if (baseURL.contains("Bouton_21080")) {
			return urlPrefix + "chatou.png";
		}
		if (baseURL.contains("Bouton_156408")) {
			return urlPrefix + "chrutours.jpg";
		}
		if (baseURL.contains("Bouton_9878")) {
			return urlPrefix + "stcloud.png";
		}
		if (baseURL.contains("Bouton_21869")) {
			return urlPrefix + "nice.png";
		}
		if (baseURL.contains("Bouton_20614")) {
			return urlPrefix + "depherault.png";
		}
		if (baseURL.contains("Bouton_156407")) {
			return urlPrefix + "ENSCachan.jpg";
		}
		if (baseURL.contains("Bouton_156379")) {
			return urlPrefix + "valparisis.jpg";
		}
		if (baseURL.contains("Bouton_9640")) {
			return urlPrefix + "Fresnes.jpg";
		}
		if (baseURL.contains("Bouton_20889")) {
			return urlPrefix + "beziers.png";
		}
		if (baseURL.contains("Bouton_20035")) {
			return urlPrefix + "grandevreux.png";
		}
		if (baseURL.contains("Bouton_156422")) {
			return urlPrefix + "ardenne_metropole.jpg";
		}
		if (baseURL.contains("Bouton_156418")) {
			return urlPrefix + "logo_vistre-12.jpg";
		}
		if (baseURL.contains("Bouton_20464")) {
			return urlPrefix + "sgbds.png";
		}
		if (baseURL.contains("Bouton_9686")) {
			return urlPrefix + "logo-BLR-cmjn.jpg";
		}
		// No listed identifier was found, so the caller gets back exactly the string it passed in.
		return baseURL;
	}

}
