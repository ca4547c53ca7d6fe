/*
 * Finds override relations through JDT declaration searches limited to the hierarchy of each
 * method's declaring type. incomingReferences looks for declarations matching each method
 * regardless of return type and keeps only those declared in a supertype, pairing each as
 * declarator then method. outgoingReferences runs a search with the IMPLEMENTORS limit in the same
 * scope and pairs each hit as method then implementor, without any supertype test. Both drop
 * Javadoc and inaccurate matches, non-method elements and the method itself. Both throw
 * OperationCanceledException once the monitor is cancelled.
 */
package net.sf.renvalix.model.find;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.MethodDeclarationMatch;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * Searches method declarations within the type hierarchy.
 *
 * @see Find
 * 
 */
public final class FindSimilar {

	/**
	 * Finds our incoming references.
	 * 
	 * @param methods
	 *            methods for which to find incoming references.
	 * 
	 * @return
	 * 		overrides.
	 */
	public Set<Declaration> incomingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		Set<Declaration> declarations = new HashSet<Declaration>();
		SearchEngine searchEngine = new SearchEngine();
		SearchParticipant[] participants = { SearchEngine
				.getDefaultSearchParticipant() };
		for (IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindSimilar#incomingReferences");
			}
			// IGNORE_RETURN_TYPE lets a declaration with the same name and parameters match even
			// when its return type differs.
			SearchPattern pattern = SearchPattern.createPattern(method,
					IJavaSearchConstants.DECLARATIONS | IJavaSearchConstants.IGNORE_RETURN_TYPE);
			IType containerType =
				(IType) method.getAncestor(IJavaElement.TYPE);
			// search within the hierarchy of the declaring type
			IJavaSearchScope scope =
				SearchEngine.createHierarchyScope(containerType);
			// the scope holds subtypes too, but only supertypes declare what the method overrides
			ITypeHierarchy supertypes = containerType.newSupertypeHierarchy(monitor);
			SearchMatchGatherer requestor = new SearchMatchGatherer();
			searchEngine.search(pattern, participants, scope, requestor, monitor);
			for (SearchMatch match : requestor.matches) {
				if(monitor.isCanceled()) {
					throw new OperationCanceledException(
							"FindSimilar#incomingReferences");
				}
				if (!(match instanceof MethodDeclarationMatch)) {
					// not interesting
					continue;
				}
				MethodDeclarationMatch methodMatch =
					(MethodDeclarationMatch) match;
				if (methodMatch.isInsideDocComment()
						|| methodMatch.getAccuracy() == SearchMatch.A_INACCURATE) {
					continue;
				}
				IJavaElement element =
					(IJavaElement) methodMatch.getElement();
				if (!(element instanceof IMember)) {
					// not interesting
					continue;
				}
				// The search also finds the method's own declaration, which would otherwise be
				// reported as overriding itself.
				if (method.equals(element)) {
					// don't report the method itself
					continue;
				}
				// Members that are not methods, such as fields or types, cannot be declarators, so
				// they are skipped.
				if (!(element instanceof IMethod)) {
					// not interesting
					continue;
				}
				IMethod declarator = (IMethod) element;
				// Overriding methods in subclasses match the same pattern inside the hierarchy
				// scope. This test discards them because their declaring type lies outside the
				// supertype hierarchy.
				if (!supertypes.contains(declarator.getDeclaringType())) {
					continue;
				}
				// The supertype's method comes first and the searched method second, the same
				// order FindHierarchy uses for incoming results.
				Declaration declaration = new Declaration(declarator, method);
				declarations.add(declaration);
			}
			
		}
		return declarations;
	}

	/**
	 * Finds all outgoing references.
	 * 
	 * @param methods
	 *            methods for which find outgoing references.
	 * 
	 * @return
	 * 		declarations with the implementors
	 */
	public Set<Declaration> outgoingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		Set<Declaration> declarations = new HashSet<Declaration>();
		SearchEngine searchEngine = new SearchEngine();
		SearchParticipant[] participants = { SearchEngine
				.getDefaultSearchParticipant() };
		for (IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindSimilar#outgoingReferences");
			}
			// IGNORE_RETURN_TYPE again lets implementations whose return types differ still match.
			SearchPattern pattern = SearchPattern.createPattern(method,
					IJavaSearchConstants.IMPLEMENTORS | IJavaSearchConstants.IGNORE_RETURN_TYPE);
			IType containerType =
				(IType) method.getAncestor(IJavaElement.TYPE);
			// search within the hierarchy of the declaring type
			IJavaSearchScope scope =
				SearchEngine.createHierarchyScope(containerType);
			SearchMatchGatherer requestor = new SearchMatchGatherer();
			searchEngine.search(pattern, participants, scope, requestor, monitor);
			for (SearchMatch match : requestor.matches) {
				if(monitor.isCanceled()) {
					throw new OperationCanceledException(
							"FindSimilar#outgoingReferences");
				}
				if (!(match instanceof MethodDeclarationMatch)) {
					// not interesting
					continue;
				}
				MethodDeclarationMatch methodMatch =
					(MethodDeclarationMatch) match;
				if (methodMatch.isInsideDocComment()
						|| methodMatch.getAccuracy() == SearchMatch.A_INACCURATE) {
					continue;
				}
				IJavaElement element =
					(IJavaElement) methodMatch.getElement();
				if (!(element instanceof IMember)) {
					// not interesting
					continue;
				}
				// As in incomingReferences, the searched method's own declaration is excluded.
				if (method.equals(element)) {
					// ignore this match
					continue;
				}
				if (!(element instanceof IMethod)) {
					// not interesting
					continue;
				}
				// Unlike incomingReferences, no supertype or subtype test applies here. Any
				// remaining method match in the hierarchy scope is recorded with the searched
				// method first.
				IMethod implementor = (IMethod) element;
				Declaration declaration = new Declaration(method, implementor);
				declarations.add(declaration);
			}
		}
		return declarations;
	}

}
