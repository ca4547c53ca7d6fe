package net.sf.renvalix.model.filter;

/**
 * Filters elements based on the suffix of the fully qualified name of the
 * enclosing type.
 * 
 */
public final class TypeNameSuffixFilter extends TypeNameFilter {

	private final String suffix;

	/**
	 * Constructor.
	 * 
	 * @param suffix
	 *           filter to accept type names that end with <code>suffix</code>
	 */
	public TypeNameSuffixFilter(String suffix) {
		this.suffix = suffix;
	}

	@Override
	protected boolean acceptNamedType(String containerTypeName) {
		// Plain case-sensitive text test, so suffix "Test" also accepts "p.Outer$UnitTest".
		return containerTypeName.endsWith(suffix);
	}

}
