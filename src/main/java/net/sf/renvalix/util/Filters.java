package net.sf.renvalix.util;

import java.util.List;

/**
 * Combines {@link Filter}s.
 */
public final class Filters {

	private Filters() {
	}

	/**
	 * Negates a filter.
	 *
	 * @param filter the filter to negate
	 * @return a filter that accepts what <code>filter</code> rejects
	 */
	public static <VALUE> Filter<VALUE> not(final Filter<VALUE> filter) {
		return new Filter<VALUE>() {
			public boolean accept(VALUE value) {
				return !filter.accept(value);
			}
		};
	}

	/**
	 * Joins filters by "or"; with no filter at all nothing is accepted.
	 *
	 * @param filters the filters to join
	 * @return a filter that accepts what any of <code>filters</code> accepts
	 */
	@SafeVarargs
	public static <VALUE> Filter<VALUE> or(final Filter<VALUE>... filters) {
		return new Filter<VALUE>() {
			public boolean accept(VALUE value) {
				for (Filter<VALUE> filter : filters) {
					if (filter.accept(value)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/**
	 * Turns a list of filters into an array, as taken by {@link #or(Filter...)}.
	 *
	 * @param filters the filters
	 * @return the filters in list order
	 */
	@SuppressWarnings("unchecked")
	public static <VALUE> Filter<VALUE>[] array(List<Filter<VALUE>> filters) {
		return filters.toArray(new Filter[filters.size()]);
	}

}
