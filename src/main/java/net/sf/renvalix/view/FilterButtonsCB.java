/*
 * Receives filter checkbox toggles, each naming the Hide to add or remove.
 */
package net.sf.renvalix.view;

public interface FilterButtonsCB {

	void addHide(Hide hide);

	void removeHide(Hide hide);

}
