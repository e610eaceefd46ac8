/*
 * Contract for the serializable search forms, where reset must restore each form's default values.
 */
package com.bravilor.form;

import java.io.Serializable;

public interface IForm extends Serializable {

	public void reset();
	
}
