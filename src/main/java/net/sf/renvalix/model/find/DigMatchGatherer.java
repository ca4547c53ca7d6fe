package net.sf.renvalix.model.find;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Searches an AST for call-invocation matches.
 * 
 */
public final class DigMatchGatherer extends ASTVisitor {

	/**
	 * Result of visiting one or more compilation units.
	 */
	public final Set<DigMatch> matches;

	/**
	 * Methods of interest.
	 */
	private Set<IMethod> interesting;

	/**
	 * Stack of currently visited methods.
	 */
	private Stack<IMethod> scopes;

	/**
	 * Constructor.
	 * 
	 * @param interesting subset of methods that are interesting.
	 */
	public DigMatchGatherer(Set<IMethod> interesting) {
		// One gatherer may be fed several compilation units, and matches accumulate across all of
		// them.
		this.interesting = interesting;
		matches = new HashSet<DigMatch>();
		scopes = new Stack<IMethod>();
		// outside of any method declaration nothing is collected
		scopes.push(null);
	}

	/**
	 * Pushes the method only if it is in the interesting set, otherwise null, so calls in
	 * uninteresting methods, and in declarations whose binding cannot be resolved, are not
	 * recorded. Every push is popped in endVisit.
	 */
	@Override
	public boolean visit(MethodDeclaration node) {
		IMethodBinding binding = node.resolveBinding();
		IMethod method = binding == null ? null : (IMethod) binding.getJavaElement();
		if(interesting.contains(method)) {
			scopes.push(method);
		} else {
			scopes.push(null);
		}
		return true;
	}
	@Override
	public void endVisit(MethodDeclaration node) {
		scopes.pop();
	}

	/**
	 * A null scope leaves calls in the anonymous class body unrecorded when they are outside its
	 * own method declarations, e.g. in field initializers. Its methods push their own scope.
	 */
	@Override
	public boolean visit(AnonymousClassDeclaration node) {
		scopes.push(null);
		return true;
	}
	@Override
	public void endVisit(AnonymousClassDeclaration node) {
		scopes.pop();
	}

	@Override
	public boolean visit(ClassInstanceCreation node) {
		maybeAdd(node, node.resolveConstructorBinding());
		return true;
	}
	@Override
	public boolean visit(ConstructorInvocation node) {
		maybeAdd(node, node.resolveConstructorBinding());
		return true;
	}
	@Override
	public boolean visit(MethodInvocation node) {
		maybeAdd(node, node.resolveMethodBinding());
		return true;
	}
	@Override
	public boolean visit(SuperConstructorInvocation node) {
		maybeAdd(node, node.resolveConstructorBinding());
		return true;
	}
	@Override
	public boolean visit(SuperMethodInvocation node) {
		maybeAdd(node, node.resolveMethodBinding());
		return true;
	}
	
	
	/**
	 * The innermost scope decides. Null means the call is outside any interesting method.
	 */
	private void maybeAdd(ASTNode node, IMethodBinding binding) {
		IMethod source = scopes.peek();
		if(source == null) {
			// nothing to do
			return;
		}
		matches.add(new DigMatch(source, node, binding));
	}

}
