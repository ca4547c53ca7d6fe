/*
 * Immutable pairing of a checkbox label, the element filter it controls, and whether its checkbox
 * starts checked.
 */
package net.sf.renvalix.view;

import net.sf.renvalix.util.Filter;

import org.eclipse.jdt.core.IJavaElement;

public class Hide {

	public final String label;

	public final Filter<IJavaElement> filter;

	public final boolean enabled;

	public Hide(String label, Filter<IJavaElement> filter, boolean enabled) {
		this.label = label;
		this.filter = filter;
		this.enabled = enabled;
	}

}
