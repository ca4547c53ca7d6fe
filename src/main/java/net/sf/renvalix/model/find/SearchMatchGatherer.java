package net.sf.renvalix.model.find;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * Collects the matches of a search.
 * 
 */
public final class SearchMatchGatherer extends SearchRequestor {

	/**
	 * Matches, in the order the search reported them.
	 */
	public final List<SearchMatch> matches = new ArrayList<SearchMatch>();

	@Override
	public void acceptSearchMatch(SearchMatch match) {
		matches.add(match);
	}

}
