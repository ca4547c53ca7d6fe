package net.sf.renvalix.dgraph;

/**
 * The interface of graph event announcers.
 */
public interface DGraphTalker<NODE, EDGE> {
    void addGraphListener(DGraphListener<NODE, EDGE> listener);

    /**
     * Removing a listener that was never added has no effect in DGraphAnnouncer.
     */
    void removeGraphListener(DGraphListener<NODE, EDGE> listener);
}
