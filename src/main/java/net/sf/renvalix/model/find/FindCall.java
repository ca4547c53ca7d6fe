/*
 * Finds call sites between methods in both directions. incomingReferences runs a JDT reference
 * search for each method within that method's project. Each exact, non-Javadoc, non-super
 * reference becomes a Message from the enclosing member to the searched method. outgoingReferences
 * parses the compilation units of the given methods with bindings resolved and lets one
 * DigMatchGatherer collect call nodes inside those methods. Each resolved call becomes a Message
 * from the containing method to the called method. Both poll the monitor and throw
 * OperationCanceledException once it is cancelled.
 */
package net.sf.renvalix.model.find;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.renvalix.model.Location;
import net.sf.renvalix.util.Log;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.MethodReferenceMatch;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * Searches method references only.
 *
 * @see Find
 * 
 */
public class FindCall {

	/**
	 * Finds our incoming references.
	 * 
	 * @param methods
	 *            methods for which to find incoming references.
	 * 
	 * @return messages with the results of the call-site search.
	 */
	public Set<Message> incomingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		Set<Message> messages = new HashSet<Message>();
		SearchEngine searchEngine = new SearchEngine();
		// One participant array and one engine serve the searches for every method in the set.
		SearchParticipant[] participants = { SearchEngine.getDefaultSearchParticipant() };
		for (IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException("FindCall#incomingReferences");
			}
			SearchPattern pattern = SearchPattern.createPattern(
					method, IJavaSearchConstants.REFERENCES);
			// The scope is built from the project holding the searched method, so the search
			// reaches that project and what it references, not projects that depend on it.
			IJavaProject project =
				(IJavaProject) method.getAncestor(IJavaElement.JAVA_PROJECT);
			IJavaElement[] scopeEls = { project };
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(scopeEls);
			SearchMatchGatherer requestor = new SearchMatchGatherer();
			searchEngine.search(pattern, participants, scope, requestor, monitor);
			for (SearchMatch match : requestor.matches) {
				if(monitor.isCanceled()) {
					throw new OperationCanceledException("FindCall#incomingReferences");
				}
				if (!(match instanceof MethodReferenceMatch)) {
					// not interesting
					continue;
				}
				MethodReferenceMatch methodMatch = (MethodReferenceMatch) match;
				// Javadoc mentions, super calls and matches the engine marks inaccurate are
				// dropped, so only exact ordinary references become messages.
				if (methodMatch.isInsideDocComment() || methodMatch.isSuperInvocation()
						|| methodMatch.getAccuracy() == SearchMatch.A_INACCURATE) {
					continue;
				}
				IJavaElement element = (IJavaElement) methodMatch.getElement();
				// A Location needs a member to anchor its offset, so matches whose enclosing
				// element is not a member are skipped.
				if (!(element instanceof IMember)) {
					// not interesting
					continue;
				}
				IMember member = (IMember) element;
				// The location covers the matched reference text inside the calling member, and
				// the message links that caller to the searched method.
				Location location = new Location(member, methodMatch
						.getOffset(), methodMatch.getLength());
				Message message = new Message(location, method);
				messages.add(message);
			}
		}
		return messages;
	}

	/**
	 * Finds all outgoing references.
	 * 
	 * @param methods
	 *            methods for which find outgoing references.
	 * 
	 * @return
	 * 		messages with the call-sites
	 */
	public Set<Message> outgoingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) {
		Set<Message> messages = new HashSet<Message>();
		List<ICompilationUnit> cunits = new ArrayList<ICompilationUnit>();
		for (IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindCall#outgoingReferences");
			}
			// Methods from class files have no compilation unit, so they are skipped and yield no
			// outgoing calls.
			ICompilationUnit cunit =
				(ICompilationUnit) method.getAncestor(IJavaElement.COMPILATION_UNIT);
			if (cunit == null) {
				continue;
			}
			cunits.add(cunit);
		}
		// The gatherer receives the whole method set, so even though entire units are parsed, only
		// calls lying inside these methods are kept.
		DigMatchGatherer gatherer = new DigMatchGatherer(methods);
		// Copying into a HashSet removes repeats, so a unit holding several of the methods is
		// parsed and visited once.
		for(ICompilationUnit cunit : new HashSet<ICompilationUnit>(cunits)) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindCall#outgoingReferences");
			}
			ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
			// Statement recovery keeps nodes for malformed statements, and resolved bindings are
			// needed for the gatherer's resolve calls to return anything.
			parser.setStatementsRecovery(true);
			parser.setKind(ASTParser.K_COMPILATION_UNIT);
			parser.setSource(cunit);
			parser.setResolveBindings(true);
			CompilationUnit unit = (CompilationUnit) parser.createAST(monitor);
			// The same gatherer accumulates matches across all units before any are turned into
			// messages.
			unit.accept(gatherer);
		}
		for (DigMatch match : gatherer.matches) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindCall#outgoingReferences");
			}
			IMethod source = match.source;
			ASTNode node = match.node;
			IMethodBinding binding = match.binding;
			// A call whose binding could not be resolved has no known target, so it is logged and
			// skipped.
			if(binding == null) {
				Log.debug("correct? DigMatch.binding is null for ASTNode: " + node);
				continue;
			}
			IMethod target = (IMethod) binding.getJavaElement();
			// A binding with no Java element behind it gives no target method and is skipped.
			if(target == null) {
				continue;
			}
			int start, length;
			if(node instanceof MethodInvocation) {
				// can jump right to the name
				SimpleName name = (SimpleName) node.getStructuralProperty(
						MethodInvocation.NAME_PROPERTY);
				// For example, a call "foo.bar(x)" at offset 100 with length 10, whose name "bar"
				// is at 104, gives start 104 and length 100 + 10 - 104 = 6. That covers "bar(x)"
				// and leaves out the receiver.
				start = name.getStartPosition();
				length = node.getStartPosition() + node.getLength() -
					name.getStartPosition();
			} else {
				// hopefully correct
				start = node.getStartPosition();
				length = node.getLength(); 
			}
			Location location = new Location(source, start, length);
			Message message = new Message(location, target);
			messages.add(message);
		}
		return messages;
	}

}
