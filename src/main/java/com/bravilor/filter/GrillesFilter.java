package com.bravilor.filter;

import android.widget.Button;

/**
 * Plain holder for the grid screen buttons. It does not implement IFilter.
 */
public class GrillesFilter {
		
	/**Ce filtre nous permet de rassembler toutes les variables liées aux boutons
	 * directement liés à l'interface des grilles.*/
	
	//Boutons
	public Button boutonTerritorial;
	public Button boutonHospitalier;
	public Button boutonVilleParis;
	public Button boutonEtat;
	
	
}
