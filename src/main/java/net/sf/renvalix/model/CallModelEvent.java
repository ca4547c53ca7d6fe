package net.sf.renvalix.model;

/**
 * Tells that a {@link CallModel} has changed.
 */
public final class CallModelEvent {
}
