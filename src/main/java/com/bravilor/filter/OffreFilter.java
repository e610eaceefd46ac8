package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import com.bravilor.form.IForm;

/**
 * Groups the offer screen buttons. There is no search value to restore, so reset has no effect.
 */
public class OffreFilter implements IFilter {

	
	/**Ce filtre nous permet de rassembler toutes les variables liées aux boutons
	 * directement liés à l'interface d'une offre.*/
	
	//Boutons
	public Button buttonTransmettre;
	public Button buttonPostuler;
	public Button buttonVersionWeb;
	
	
	/**
	 * Must exist to satisfy IFilter, but changes nothing.
	 */
	public void reset(IForm form, FragmentActivity activity) {
		// ne sert a rien
		
	}
}
