/*
 * Keeps a list of listeners and relays each of the four graph events to every listener registered
 * at the moment of the call. Because it is both a listener and a talker, an owner can call the
 * event methods directly to broadcast a change. Each broadcast loops over a fresh copy of the
 * list, so a callback may add or remove listeners without disturbing the loop in progress; such
 * changes take effect from the next event.
 */
package net.sf.renvalix.dgraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that implements a dynamic events announcer.
 */
public final class DGraphAnnouncer<NODE, EDGE> implements DGraphListener<NODE, EDGE>, DGraphTalker<NODE, EDGE> {
    /**
     * Registration order is kept. A listener added twice is notified twice, and a single remove
     * drops only its first occurrence.
     */
    private final List<DGraphListener<NODE, EDGE>> listeners;

    public DGraphAnnouncer() {
        listeners = new ArrayList<DGraphListener<NODE, EDGE>>();
    }

    @Override
    public void addGraphListener(DGraphListener<NODE, EDGE> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeGraphListener(DGraphListener<NODE, EDGE> listener) {
        listeners.remove(listener);
    }

    @Override
    public void nodeAdded(NODE node) {
        for (DGraphListener<NODE, EDGE> listener : cloneListeners()) {
            listener.nodeAdded(node);
        }
    }

    @Override
    public void nodeRemoved(NODE node) {
        for (DGraphListener<NODE, EDGE> listener : cloneListeners()) {
            listener.nodeRemoved(node);
        }
    }

    @Override
    public void edgeAdded(EDGE edge, NODE source, NODE target) {
        for (DGraphListener<NODE, EDGE> listener : cloneListeners()) {
            listener.edgeAdded(edge, source, target);
        }
    }

    @Override
    public void edgeRemoved(EDGE edge, NODE source, NODE target) {
        for (DGraphListener<NODE, EDGE> listener : cloneListeners()) {
            listener.edgeRemoved(edge, source, target);
        }
    }

    /**
     * Snapshot of the listener list at the start of a broadcast, so changes made by callbacks
     * cannot break the iteration.
     */
    private List<DGraphListener<NODE, EDGE>> cloneListeners() {
        return new ArrayList<DGraphListener<NODE, EDGE>>(listeners);
    }
}
