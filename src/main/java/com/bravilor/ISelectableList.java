/*
 * Declares one selectView(int position) hook, with no result, for selectable-list implementers.
 */
package com.bravilor;

public interface ISelectableList {
	void selectView(int position);
}
