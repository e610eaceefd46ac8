/*
 * Holds the fixed label lists shown by the search screens' pickers and the account menus, plus two
 * integer tables kept beside them. In most lists index 0 is the catch-all choice, such as "Toutes"
 * or "Peu importe", so a stored index of 0 means no restriction. RechercheOffresFilter.reset turns
 * a form's selected indices back into text by indexing LISTE_CATEGORIES and LISTE_REGIONS, so the
 * size of those two arrays bounds the indices a form may hold.
 */
package com.bravilor.constants;

/**
 * Classe dans laquelle on va définir les constantes de l'application
 */
public class AppConstants {
	
	// Recherche offres
	public static final String[] RECHERCHE_OFFRES_TAB = {"Filière", "Régions", "Catégories"};
	/**
	 * Eleven sectors; index 0 is the all-sectors choice.
	 */
	public static final String[] LISTE_FILIERES = {"Toutes filières","Administratif", "Animation", "Culturel", "Divers", "Medico-social", "Multiple", "Police", "Sapeur Pompier", "Sportif", "Technique"};
	/**
	 * Fifteen entries, valid indices 0 to 14; RechercheOffresFilter.reset reads selected regions
	 * from here, so a stored index of 15 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] LISTE_REGIONS = {"Toutes régions", "Alsace-Champagne-Ardenne-Lorraine", "Aquitaine-Limousin-Poitou-Charentes", "Auvergne-Rhône-Alpes", "Bourgogne-Franche-Comté", "Bretagne", "Centre-Val de Loire", "Corse", "DOM-TOM", "Ile-de-France", "Languedoc-Roussillon-Midi-Pyrénées", "Nord-Pas-de-Calais-Picardie", "Normandie", "Pays de la Loire", "Provence-Alpes-Côte-d'Azur"};
	/**
	 * Five entries read by RechercheOffresFilter.reset; a sorted selection of [1, 3] is shown as
	 * "A, C", and an empty or null selection shows "Toutes catégories" without reading this array.
	 */
	public static final String[] LISTE_CATEGORIES = {"Toutes catégories", "A", "B", "C", "Autre"};	
	/**
	 * Fifteen numbers, the same length as LISTE_REGIONS, so every position valid in that list is
	 * also valid here.
	 */
	public static final int[] INDEX_REGIONS = {16, 7, 4, 2, 5, 12, 6, 13, 14, 8, 3, 9, 11, 10, 1};
	
	/**
	 * Sixteen numbers, the same length as LISTE_CATEGORIES_FAQ; unlike the arrays around it this
	 * field is not final, so the array reference itself can be reassigned at runtime.
	 */
	public static int[] CATEGORIES_NUMBERS = {-1, 14, 5, 11, 10, 7, 1, 9, 3, 8, 12, 17, 2, 13, 16, 15};
	
	// Recherche FAQ
	public static final String[] RECHERCHE_FAQ_TAB = {"Fonction publique", "Catégorie"};
	/**
	 * Index 0 "Toutes" is the catch-all choice for the FAQ search.
	 */
	public static final String[] LISTE_FONCTIONS_PUBLIQUES = {"Toutes", "Territoriale", "Hospitalière", "Etat"};
	/**
	 * Same list without the leading "Toutes", so index i here matches index i + 1 in
	 * LISTE_FONCTIONS_PUBLIQUES: index 1 "Hospitalière" here is index 2 there.
	 */
	public static final String[] LISTE_FONCTIONS_PUBLIQUES_NOUVELLE_QUESTION = {"Territoriale", "Hospitalière", "Etat"};
	/**
	 * Sixteen themes with the catch-all "Toutes" first.
	 */
	public static final String[] LISTE_CATEGORIES_FAQ = {"Toutes", "Autre", "Carrière", "Congés", "Détachement", "Equivalence", "Formation", "Mise à disposition", "Mobilité", "Mutation", "Mutuelle", "Recrutement", "Rémunération", "Retraite", "Santé", "Temps de travail"};
	/**
	 * LISTE_CATEGORIES_FAQ minus its first entry, so index 0 "Autre" here is index 1 there;
	 * editing one list without the other breaks that offset of one.
	 */
	public static final String[] LISTE_CATEGORIES_FAQ_NOUVELLE_QUESTION = {"Autre", "Carrière", "Congés", "Détachement", "Equivalence", "Formation", "Mise à disposition", "Mobilité", "Mutation", "Mutuelle", "Recrutement", "Rémunération", "Retraite", "Santé", "Temps de travail"};
	
	//Recherche écoles/formations
	public static final String[] RECHERCHE_ECOLES_TAB = {"Type établissement", "Durée de formation", "Département", "Privé/Public"};
	/**
	 * Index 0 "Tous" means any department; the Corse entry in alphabetical position only points to
	 * Corse-du-Sud and Haute-Corse, which follow the mainland list just before the overseas
	 * entries.
	 */
	public static final String[] LISTE_DEPARTEMENTS = {"Tous", "Ain", "Aisne", "Allier", "Alpes-de-Haute-Provence", "Hautes-Alpes", "Alpes-Maritimes", "Ardèche", "Ardennes", "Ariège", "Aube", "Aude", "Aveyron", "Bouches-du-Rhône", "Calvados", "Cantal", "Charente", "Charente-Maritime", "Cher", "Corrèze", "Corse : voir en fin de liste", "Côte-d'Or", "Côtes-d'Armor", "Creuse", "Dordogne", "Doubs", "Drôme", "Eure", "Eure-et-Loir", "Finistère", "Gard", "Haute-Garonne", "Gers", "Gironde", "Hérault", "Ille-et-Vilaine", "Indre", "Indre-et-Loire", "Isère", "Jura", "Landes", "Loir-et-Cher", "Loire", "Haute-Loire", "Loire-Atlantique", "Loiret", "Lot", "Lot-et-Garonne", "Lozère", "Maine-et-Loire", "Manche", "Marne", "Haute-Marne", "Mayenne", "Meurthe-et-Moselle", "Meuse", "Morbihan", "Moselle", "Nièvre", "Nord", "Oise", "Orne", "Pas-de-Calais", "Puy-de-Dôme", "Pyrénées-Atlantiques", "Hautes-Pyrénées", "Pyrénées-Orientales", "Bas-Rhin", "Haut-Rhin", "Rhône", "Haute-Saône", "Saône-et-Loire", "Sarthe", "Savoie", "Haute-Savoie", "Paris", "Seine-Maritime", "Seine-et-Marne", "Yvelines", "Deux-Sèvres", "Somme", "Tarn", "Tarn-et-Garonne", "Var", "Vaucluse", "Vendée", "Vienne", "Haute-Vienne", "Vosges", "Yonne", "Territoire de Belfort", "Essonne", "Hauts-de-Seine", "Seine-Saint-Denis", "Val-de-Marne", "Val-d'Oise", "Corse-du-Sud", "Haute-Corse", "Guadeloupe", "Martinique", "Guyane", "La Réunion", "Mayotte"};
	/**
	 * Index 0 "Tous" places no limit on the establishment type.
	 */
	public static final String[] LISTE_TYPES_ETABLISSEMENTS = {"Tous", "Collège", "Lycée", "IUT", "IUP", "Ecole d'ingénieur", "Ecole de commerce", "Université"};	
	/**
	 * Index 0 "Peu importe" places no limit on the course length.
	 */
	public static final String[] LISTE_DUREES_FORMATIONS = {"Peu importe", "Moins d'un an", "1 an", "2 ans", "3 ans", "4 ans", "5 ans ou plus"};
	/**
	 * Index 0 "Peu importe" accepts both public and private establishments.
	 */
	public static final String[] LISTE_PUBLIC_PRIVE = {"Peu importe", "Public", "Privé"};
	
	//Recherche articles colectivités
	public static final String[] LISTE_THEMES = {"Tous", "Ecologie, Urbanisme et Développement durable", "Economie et travail", "Education, Recherche et Enseignement", "Evènements", "Fonction Publique", "La vie des collectivités territoriales", "Nouvelles technologies et Ingénierie", "Politique", "Santé et Sécurité", "Union Européenne"};
	
	//Libellés des menus de connexion et de déconnexion
	public static final String[] BOUTONS_CONNEXION = {"Connexion", "Mot de passe oublié", "Créer compte"};
	/**
	 * Two labels for the disconnection menu, against three in BOUTONS_CONNEXION.
	 */
	public static final String[] BOUTONS_DECONNEXION = {"Consulter informations", "Déconnexion"};

}
