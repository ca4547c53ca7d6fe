package net.sf.renvalix.util;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Gives each object an identifier that is valid in the Graphviz DOT language: the same object
 * always gets the same identifier, different objects different ones.
 */
public final class ObjectIdGenerator {

	private final Map<Object, String> ids = new IdentityHashMap<Object, String>();

	/**
	 * Returns the identifier of an object, making a new one on its first request.
	 *
	 * @param object the object
	 * @return the identifier, such as <code>n0</code>
	 */
	public String id(Object object) {
		String id = ids.get(object);
		if (id == null) {
			id = "n" + ids.size();
			ids.put(object, id);
		}
		return id;
	}

}
