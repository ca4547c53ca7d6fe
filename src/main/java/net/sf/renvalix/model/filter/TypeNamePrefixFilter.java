package net.sf.renvalix.model.filter;

/**
 * Filters elements based on the prefix of the fully qualified name of the
 * enclosing type.
 * 
 */
public final class TypeNamePrefixFilter extends TypeNameFilter {

	private final String prefix;

	/**
	 * Constructor.
	 * 
	 * @param prefix
	 *           filter to accept type names that start with <code>prefix</code>
	 */
	public TypeNamePrefixFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected boolean acceptNamedType(String containerTypeName) {
		// Plain case-sensitive text test, so prefix "p.Outer" also accepts "p.OuterX" and
		// "p.Outer$Inner".
		return containerTypeName.startsWith(prefix);
	}

}
