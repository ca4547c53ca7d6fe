package net.sf.renvalix.model.find;

import java.util.Set;

import net.sf.renvalix.util.SetUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IMethod;

/**
 * Override-enabled call-graph searcher. Searches
 * include both explicit references and references inferred from the type
 * hierarchy.
 * 
 */
public final class Find {

	/**
	 * Searches for incoming references.
	 * 
	 * @param methods
	 *            methods for which find references.
	 * 
	 * @return
	 * 		result of the find.
	 */
	public FindResult incomingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		// A fresh FindHierarchy is made on each call, so its hierarchy caches last for one search
		// only.
		FindCall findCall = new FindCall();
		FindHierarchy findHierarchy = new FindHierarchy();
		FindSimilar findSimilar = new FindSimilar();
		Set<Message> foundCall = findCall.incomingReferences(methods, monitor);
		Set<Declaration> foundHierarchy = findHierarchy.incomingReferences(methods,
				monitor);
		Set<Declaration> foundSimilar = findSimilar.incomingReferences(methods,
				monitor);
		// Call-site messages stay separate. Override declarations from the hierarchy and
		// similarity searches are merged into one set.
		return new FindResult(foundCall, SetUtil.union(foundHierarchy, foundSimilar));
	}

	/**
	 * Searches for outgoing references.
	 * 
	 * @param methods
	 *            methods for which find references.
	 * 
	 * @return
	 * 		result of the find.
	 */
	public FindResult outgoingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		// Same composition as incomingReferences, in the outgoing direction.
		FindCall findCall = new FindCall();
		FindHierarchy findHierarchy = new FindHierarchy();
		FindSimilar findSimilar = new FindSimilar();
		Set<Message> foundCall = findCall.outgoingReferences(methods, monitor);
		Set<Declaration> foundHierarchy = findHierarchy
				.outgoingReferences(methods, monitor);
		Set<Declaration> foundSimilar = findSimilar.outgoingReferences(methods,
				monitor);
		return new FindResult(foundCall, SetUtil.union(foundHierarchy, foundSimilar));
	}

}
