package net.sf.renvalix.model;

/**
 * Thrown when an object is of a class the code does not handle.
 */
public final class UnexpectedTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param object
	 *            the object of unexpected class, may be <code>null</code>
	 */
	public UnexpectedTypeException(Object object) {
		super("unexpected type: " + (object == null ? "null" : object.getClass().getName()));
	}

}
