// Small stand-in for the Zest graph widgets, written for this plug-in because no reachable
// registry serves Zest. Only the members the plug-in calls are provided.
package org.eclipse.zest.core.widgets;

/**
 * Style constants for {@link Graph}.
 */
public final class ZestStyles {
	/** Connection style: connections are drawn with an arrowhead at their destination. */
	public static final int CONNECTIONS_DIRECTED = 1 << 1;

	private ZestStyles() {
	}
}
