package net.sf.renvalix.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Operations on sets.
 */
public final class SetUtil {

	private SetUtil() {
	}

	/**
	 * Returns a new set holding the elements of both sets.
	 */
	public static <T> Set<T> union(Set<? extends T> a, Set<? extends T> b) {
		Set<T> out = new HashSet<T>(a);
		out.addAll(b);
		return out;
	}

}
