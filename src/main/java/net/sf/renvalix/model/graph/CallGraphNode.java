package net.sf.renvalix.model.graph;

import net.sf.renvalix.model.Location;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;

/**
 * A node of the call graph.
 */
public abstract class CallGraphNode {

	/**
	 * Short readable name, without double quotes.
	 */
	public abstract String getLabel();

	/**
	 * Where the node is in the source.
	 */
	public abstract Location getLocation();

	/**
	 * The Java element that holds the node.
	 */
	public abstract IJavaElement getOwner();

	/**
	 * The resource of the owner or, for a library member, of its Java project.
	 */
	public IResource getOwnerResource() {
		IJavaElement owner = getOwner();
		IResource resource = owner.getResource();
		if (resource == null) {
			return owner.getJavaProject().getProject();
		}
		return resource;
	}

}
