/*
 * Single-method predicate deciding whether a value passes, used for element filtering.
 */
package net.sf.renvalix.util;

public interface Filter<VALUE> {

	boolean accept(VALUE value);

}
