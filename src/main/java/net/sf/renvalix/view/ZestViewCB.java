/*
 * Callbacks through which ZestView hands jumps to the editor, call examination, deletion and
 * selection changes to its owner.
 */
package net.sf.renvalix.view;

import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.node.MethodNode;

public interface ZestViewCB {
    void viewInEditor(CallGraphNode node);
    void examineIncoming(MethodNode node);
    void examineOutgoing(MethodNode node);
    void delete(CallGraphNode node);
    void selectionChanged();
}
