/*
 * Contract for restoring a form's saved values into a screen's views.
 */
package com.bravilor.filter;

import android.support.v4.app.FragmentActivity;

import com.bravilor.form.IForm;

public interface IFilter {
	
	void reset(IForm form, FragmentActivity activity);
}
