package net.sf.renvalix.model.find;

import java.util.Set;

/**
 * Result of a {@link Find}.
 * 
 */
public final class FindResult {

	/**
	 * Calls found.
	 */
	public final Set<Message> messages;

	/**
	 * Overrides found.
	 */
	public final Set<Declaration> declarations;

	/**
	 * Constructor.
	 * 
	 * @param messages calls found
	 * @param declarations overrides found
	 */
	public FindResult(Set<Message> messages, Set<Declaration> declarations) {
		this.messages = messages;
		this.declarations = declarations;
	}

}
