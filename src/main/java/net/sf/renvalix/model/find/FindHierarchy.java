package net.sf.renvalix.model.find;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Utility to find overrides between {@link IMethod}s.
 * 
 */
public final class FindHierarchy {

	/**
	 * Finds all incoming references (i.e. parent classes) in
	 * a hierarchical context.
	 *  
	 * @param methods
	 *           methods for which to find incoming references
	 * @param monitor
	 *           cancellation indicator
	 * @return
	 * 		incoming references
	 */
	public Set<Declaration> incomingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		// Each result pairs a supertype declaration with the searched method.
		Set<Declaration> declarations = new HashSet<Declaration>();
		for(IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindHierarchy#incomingReferences");
			}
			Set<IMethod> declarators = findDeclarators(method, monitor);
			for(IMethod declarator : declarators) {
				Declaration declaration = new Declaration(declarator, method);
				declarations.add(declaration);
			}
		}
		return declarations;
	}

	/**
	 * Finds all outgoing references (i.e. child classes) in
	 * a hierarchical context.
	 *  
	 * @param methods
	 *           methods for which to find outgoing references
	 * @param monitor
	 *           cancellation indicator
	 * @return
	 * 		outgoing references
	 */
	public Set<Declaration> outgoingReferences(Set<IMethod> methods,
			IProgressMonitor monitor) throws CoreException {
		// Each result pairs the searched method with a subtype implementation.
		Set<Declaration> declarations = new HashSet<Declaration>();
		for(IMethod method : methods) {
			if(monitor.isCanceled()) {
				throw new OperationCanceledException(
						"FindHierarchy#outgoingReferences");
			}
			Set<IMethod> implementors = findImplementors(method, monitor);
			for(IMethod implementor : implementors) {
				Declaration declaration = new Declaration(method, implementor);
				declarations.add(declaration);
			}
		}
		return declarations;
	}

	
	/**
	 * Cache of nominal hierarchies.
	 */
	private Map<IType, ITypeHierarchy> typeHierarchies =
		new HashMap<IType, ITypeHierarchy>();
	/**
	 * Cache of super-type hierarchies.
	 */
	private Map<IType, ITypeHierarchy> supertypeHierarchies =
		new HashMap<IType, ITypeHierarchy>();
	
	/**
	 * Searches parent types for declarations of method that
	 * approximate the specified <code>originalMethod</code>.
	 * 
	 * @param originalMethod
	 *            method.
	 * 
	 * @return
	 * 		methods.
	 */
	private Set<IMethod> findDeclarators(IMethod originalMethod,
			IProgressMonitor monitor) throws JavaModelException {
		// Going up needs only supertypes, so the supertype hierarchy is enough.
		IType originalType = originalMethod.getDeclaringType();
		ITypeHierarchy typeHierarchy = supertypeHierarchy(originalType, monitor);
		Set<IMethod> out = new HashSet<IMethod>();
		findDeclarators(typeHierarchy, originalMethod, originalType, out);
		return out;
	}

	/**
	 * Walks up each supertype branch and stops at the first type declaring a similar method. With
	 * C extends B extends A, where A and B both declare foo(String), only B.foo is reported for
	 * C.foo. Types reached along several paths, such as shared interfaces, are examined again, and
	 * the set drops the repeats.
	 */
	private void findDeclarators(ITypeHierarchy typeHierarchy,
			IMethod originalMethod, IType type, Set<IMethod> out)
			throws JavaModelException {
		// iterate through all super types examining methods
		// if there is a matching method (name and parameters), then add
		// it and do not iterate back further
		IType[] derivedTypes = typeHierarchy.getSupertypes(type);
		for (IType derivedType : derivedTypes) {
			List<IMethod> derivedMethods = findMethods(originalMethod, derivedType);
			if(!derivedMethods.isEmpty()) {
				out.addAll(derivedMethods);
			} else {
				findDeclarators(typeHierarchy, originalMethod, derivedType, out);
			}
		}
	}
	
	/**
	 * Searches subclasses for implementations of the specified
	 * <code>method</code>.
	 * 
	 * @param originalMethod
	 *            used to search for implementations.
	 * 
	 * @return set of implementations.
	 */
	private Set<IMethod> findImplementors(IMethod originalMethod,
			IProgressMonitor monitor) throws JavaModelException {
		// Going down needs subtypes, which only the full type hierarchy holds.
		IType originalType = originalMethod.getDeclaringType();
		ITypeHierarchy typeHierarchy = typeHierarchy(originalType, monitor);
		Set<IMethod> out = new HashSet<IMethod>();
		findImplementors(typeHierarchy, originalMethod, originalType, out);
		return out;
	}
	
	/**
	 * Mirror of findDeclarators: in each subtype branch only the nearest type with a similar
	 * method is reported, not further overrides below it.
	 */
	private void findImplementors(ITypeHierarchy typeHierarchy,
			IMethod originalMethod, IType type, Set<IMethod> out)
			throws JavaModelException {
		IType[] derivedTypes = typeHierarchy.getSubtypes(type);
		for (IType derivedType : derivedTypes) {
			List<IMethod> derivedMethods = findMethods(originalMethod, derivedType);
			if(!derivedMethods.isEmpty()) {
				out.addAll(derivedMethods);
			} else {
				findImplementors(typeHierarchy, originalMethod, derivedType, out);
			}
		}
	}	
	
	/**
	 * Retrieves a cached hierarchies only created if they don't already
	 * exist.
	 * 
	 * @param type
	 *            root type.
	 * @param monitor
	 *            cancellation indicator.
	 * 
	 * @return
	 * 		cached hierarchy.
	 */
	private ITypeHierarchy typeHierarchy(IType type,
			IProgressMonitor monitor) throws JavaModelException {
		// Hierarchies are cached per root type for the life of this object and never rebuilt. The
		// monitor only affects the first build for a type.
		ITypeHierarchy hierarchy = typeHierarchies.get(type);
		if(hierarchy == null) {
			hierarchy = type.newTypeHierarchy(monitor);
			typeHierarchies.put(type, hierarchy);
		}
		return hierarchy;
	}

	/**
	 * Retrieves a cached hierarchies only created if they don't already
	 * exist.
	 * 
	 * @param type
	 *            root type.
	 * @param monitor
	 *            cancellation indicator.
	 * 
	 * @return
	 * 		cached hierarchy.
	 */
	private ITypeHierarchy supertypeHierarchy(IType type,
			IProgressMonitor monitor) throws JavaModelException {
		// Same caching as typeHierarchy, kept in a separate map because a type's supertype
		// hierarchy is not its full hierarchy.
		ITypeHierarchy hierarchy = supertypeHierarchies.get(type);
		if(hierarchy == null) {
			hierarchy = type.newSupertypeHierarchy(monitor);
			supertypeHierarchies.put(type, hierarchy);
		}
		return hierarchy;
	}
	
	/**
	 * Looks at the methods of the sub-type to see if
	 * there are any that are similar to the originally
	 * specified <code>method</code>.
	 * 
	 * @param originalMethod
	 *            to match.
	 * @param derivedType
	 *            subtype of originalMethod's declaring type.
	 * 
	 * @return list of methods in the derived type matching
	 *         originalMethod.
	 */
	private List<IMethod> findMethods(IMethod originalMethod,
			IType derivedType) throws JavaModelException {
		// Every method of the type is checked, so more than one may match, e.g. when their
		// parameters differ only in type-variable positions.
		List<IMethod> out = new ArrayList<IMethod>();
		// consider methods in the subtype
		IMethod[] derivedMethods = derivedType.getMethods();
		for(IMethod derivedMethod : derivedMethods) {
			if (areSimilarMethods(originalMethod, derivedMethod)) {
				out.add(derivedMethod);
			}
		}
		return out;
	}

	/**
	 * Determines whether two methods are similar.
	 * 
	 * @param method1
	 *            to match.
	 * @param method2
	 *            to match.
	 * 
	 * @return
	 * 		<code>true</code> if two methods are the same or <code>false</code>.
	 */
	private boolean areSimilarMethods(IMethod method1, IMethod method2)
			throws JavaModelException {
		// Only the name, the arity and the erased simple names of parameter types are compared.
		// Return types, modifiers and package qualifiers play no part.
		String name1 = method1.getElementName();
		String name2 = method2.getElementName();
		if (!name1.equals(name2)) {
			return false;
		}
		// check parameters
		String[] params1 = method1.getParameterTypes();
		String[] params2 = method2.getParameterTypes();
		if (params1.length != params2.length) {
			// cannot be same, parameters lengthes differ
			return false;
		}
		// consider all the parameters, skipping those whose type is
		// a type parameter of either declaring type
		Set<String> ignore1 = ignore(method1);
		Set<String> ignore2 = ignore(method2);
		// A parameter is skipped when either side's type is a type variable of its declaring type,
		// so Box<T>.set(T) matches StringBox.set(String).
		for (int i = 0; i < params1.length; i++) {
			String simpleName1 = simpleName(params1[i]);
			String simpleName2 = simpleName(params2[i]);
			if(ignore1.contains(simpleName1) || ignore2.contains(simpleName2)) {
				continue;
			}
			if (!simpleName1.equals(simpleName2)) {
				// signatures differ
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the type parameter names of the type declaring the
	 * specified <code>method</code>; parameters of these types
	 * are ignored when comparing.
	 * 
	 * @param method
	 *            to examine.
	 * 
	 * @return names to ignore.
	 */
	private Set<String> ignore(IMethod method) throws JavaModelException {
		// Only the declaring type's type parameters are collected, not the method's own.
		String[] signatures = method.getDeclaringType().getTypeParameterSignatures();
		Set<String> ignore = new HashSet<String>();
		for (String signature : signatures) {
			// The name without its bounds: "T:QNumber;" gives "T".
			String simpleName = Signature.getTypeVariable(signature);
			ignore.add(simpleName);
		}
		return ignore;
	}

	/**
	 * Converts <code>signature</code> to a readable type-string.
	 * 
	 * @param signature
	 *            to convert.
	 * 
	 * @return simple name.
	 */
	private String simpleName(String signature) {
		// Erasure drops the type arguments, then the qualifier is removed:
		// "Ljava.util.List<Ljava.lang.String;>;" becomes "Ljava.util.List;", then
		// "java.util.List", then "List".
		return Signature.getSimpleName(Signature.toString(Signature
						.getTypeErasure(signature)));
	}

}
