/*
 * Declares one no-argument load() hook, with no result, for list implementers.
 */
package com.bravilor;

public interface IReloadableList {
	void load();
}
