package net.sf.renvalix.model.filter;

import java.util.regex.Pattern;

/**
 * Filters elements based on the regular expression matching the fully
 * qualified name of the enclosing type.
 * 
 */
public final class TypeNameRegexpFilter extends TypeNameFilter {

	private final Pattern pattern;

	/**
	 * Constructor.
	 * 
	 * @param regexp
	 *            filter to accept type names that match <code>regexp</code>
	 */
	public TypeNameRegexpFilter(String regexp) {
		// Compiled once here, so an invalid expression fails at construction with
		// PatternSyntaxException.
		this.pattern = Pattern.compile(regexp);
	}

	@Override
	protected boolean acceptNamedType(String containerTypeName) {
		// matches() requires the whole name to match, not a substring.
		return pattern.matcher(containerTypeName).matches();
	}

}
