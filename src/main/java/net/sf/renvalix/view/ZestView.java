/*
 * Shows the call graph in a Zest graph widget and keeps it in step with a CallGraphView. Each
 * model node and edge gets one widget item, linked both ways by an identity map and a "VISUALIZES"
 * data entry. Graph-listener callbacks add or remove items and then call the Updater, whose step
 * reruns layout. Layout copies visible nodes and edges into a draw2d DirectedGraph, writes the
 * computed positions back and shifts the drawing to the top-left corner. Mouse and selection
 * events become ZestViewCB calls, and dispose detaches the listeners and frees cached colours.
 */
package net.sf.renvalix.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.renvalix.model.CallModel;
import net.sf.renvalix.model.CallModelEvent;
import net.sf.renvalix.model.CallModelListener;
import net.sf.renvalix.model.UnexpectedTypeException;
import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.CallGraphListener;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.CallGraphView;
import net.sf.renvalix.model.graph.edge.CallsEdge;
import net.sf.renvalix.model.graph.edge.ContainsEdge;
import net.sf.renvalix.model.graph.edge.DeclaresEdge;
import net.sf.renvalix.model.graph.node.AbstractMethodNode;
import net.sf.renvalix.model.graph.node.CallSiteNode;
import net.sf.renvalix.model.graph.node.ConcreteMethodNode;
import net.sf.renvalix.model.graph.node.FieldNode;
import net.sf.renvalix.model.graph.node.InitializerNode;
import net.sf.renvalix.model.graph.node.MethodNode;
import net.sf.renvalix.model.graph.node.TypeNode;
import net.sf.renvalix.util.Log;
import net.sf.renvalix.util.SwtUtil;
import net.sf.renvalix.util.Updater;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.ZestStyles;

public final class ZestView implements IDisposable {
    /**
     * Delay passed to the Updater that triggers relayout after graph changes.
     */
    private static final long UPDATER_DELAY = 250;

    private final Display display;
    private final ErrorDisplay errorDisplay;
    private final CallModel callModel;

    private final CallGraphView callGraphView;

    private final ZestViewCB cb;

    private final Graph graphGr;
    private final CallGraphListener graphListener;
    private final CallModelListener modelListener;
    /**
     * Keyed by RGB value, so each distinct colour is created once per view and freed in dispose.
     */
    private final Map<RGB, Color> colorCache = new HashMap<RGB, Color>();

    public ZestView(
        final Composite parent, 
        final Display display, 
        final ErrorDisplay errorDisplay,
        final CallModel callModel, 
        final CallGraphView callGraphView,
        final ZestViewCB cb) {
        
        this.display = display;
        this.errorDisplay = errorDisplay;
        this.callModel = callModel;
        this.callGraphView = callGraphView;
        this.cb = cb;

        graphGr = new Graph(parent, SWT.NONE);
        graphGr.setConnectionStyle(ZestStyles.CONNECTIONS_DIRECTED);
        graphGr.addMouseListener(new MouseListener() {
            @Override
            public void mouseDown(MouseEvent ev) {}
            
            // Acts only when exactly one node is selected. The middle button (2) deletes it. The
            // right button (3) examines incoming calls when the click is in the node's upper half
            // or on its middle line, and outgoing calls otherwise.
            @Override
            public void mouseUp(MouseEvent ev) {
                final GraphNode nodeGr = singleSelectedNodeGr();
                if (nodeGr == null) return;
                
                if (ev.button == 2) {
                    doDelete(nodeGr);
                }
                if (ev.button == 3) {
                    final Point location = nodeGr.getLocation();
                    final Dimension size = nodeGr.getSize();
                    // The node position is in content coordinates and ev.y is relative to the
                    // widget, so the viewport's scroll offset is added. Example: a node at y 100
                    // with height 40 gives midY 120; scrolled by 50, a click at ev.y 60 gives
                    // clickY 110, which is at most 120, so incoming is examined.
                    final int midY = location.y + size.height / 2;
                    final Viewport viewport = graphGr.getViewport();
                    final Rectangle clientArea = viewport.getClientArea(new Rectangle());
                    final int clickY = ev.y + clientArea.y;
                    
                    if (clickY <= midY) { 
                        doExamineIncoming(nodeGr);
                    } else {
                        doExamineOutgoing(nodeGr);
                    }
                }
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent ev) {
                final GraphNode nodeGr = singleSelectedNodeGr();
                if (nodeGr == null) return;
                
                if (ev.button == 1) {
                    doJump(nodeGr);
                }
            }
        });
        graphGr.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent ev) {
                cb.selectionChanged();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent ev) {}
        });

        final SwtUtil swtUtil = new SwtUtil(display);
        // Relays out the graph, moves it to the top-left, re-centres on a single selected node if
        // there is one, then notifies the callback of the selection.
        final Runnable update = swtUtil.syncExecd(Runnable.class, new Runnable() {
            @Override
            public void run() {
                directedGraphLayout();
                alignTopLeft();
                final GraphNode nodeGr = singleSelectedNodeGr();
                if (nodeGr != null) centerViewAround(nodeGr);
                cb.selectionChanged();
            }
        });
        // Every graph-listener callback below calls updater.update() after changing widget items,
        // so layout is driven by this Updater rather than run inside each callback.
        final Updater updater = new Updater(UPDATER_DELAY, update);

        // Items are created or destroyed at once in each callback. edgeAdded relies on both end
        // nodes already having widget items, because addEdge looks them up.
        graphListener = swtUtil.syncExecd(CallGraphListener.class, new CallGraphListener() {
            @Override
            public void nodeAdded(final CallGraphNode node) {
                addNode(node);
                updater.update();
            }

            @Override
            public void nodeRemoved(final CallGraphNode node) {
                removeNode(node);
                updater.update();
            }

            @Override
            public void edgeAdded(final CallGraphEdge edge, final CallGraphNode source, final CallGraphNode target) {
                addEdge(edge);
                updater.update();
            }

            @Override
            public void edgeRemoved(final CallGraphEdge edge, final CallGraphNode source, final CallGraphNode target) {
                removeEdge(edge);
                updater.update();
            }
        });
        callGraphView.addGraphListener(graphListener);

        modelListener = swtUtil.syncExecd(CallModelListener.class, new CallModelListener() {
            @Override
            public void changed(final CallModelEvent event) {}
        });
        callModel.addCallModelListener(modelListener);

        // The first fill and layout run directly rather than through the Updater, so the graph
        // already holds laid-out items when construction returns.
        initItems();
        directedGraphLayout();
        alignTopLeft();
    }
    
    /**
     * Stops listening to the graph view and the model, then releases every cached Color and the
     * graph widget.
     */
    public void dispose() {
        // Listeners are removed first so later graph or model events no longer reach the widget or
        // colours being disposed.
        callGraphView.removeGraphListener(graphListener);
        callModel.removeCallModelListener(modelListener);
        for (final Color color : colorCache.values()) color.dispose();
        graphGr.dispose();
    }
    
    public Graph getGraphGr() {
        return graphGr;
    }
    
    /**
     * Selects the node's item and scrolls it to the centre; a node with no item clears the
     * selection instead. The callback hears of the selection change in both cases.
     */
    public void selectAndReveal(final CallGraphNode node) {
        final GraphNode nodeGr = modelToView(node);
        if (nodeGr != null) {
            graphGr.setSelection(new GraphItem[] { nodeGr });
            centerViewAround(nodeGr);
        } else {
            graphGr.setSelection(new GraphItem[0]);
        }
        cb.selectionChanged();
    }
    
    /**
     * Disposed items are skipped; an empty selection gives an empty set.
     */
    public Set<CallGraphNode> getSelectedNodes() {
        final List<GraphNode> selectedNodeGrs = allSelectedNodeGr();
        final Set<CallGraphNode> result = new HashSet<CallGraphNode>();
        for (final GraphNode nodeGr : selectedNodeGrs) {
            if (nodeGr.isDisposed()) continue;
            result.add(viewToModel(nodeGr));
        }
        return result;
    }
    
    private void doJump(final GraphNode nodeGr) {
        final CallGraphNode node = viewToModel(nodeGr);
        cb.viewInEditor(node);
    }
    
    /**
     * After the callback's delete, the remaining nodes are shifted back to the top-left corner.
     */
    private void doDelete(final GraphNode nodeGr) {
        cb.delete(viewToModel(nodeGr));
        alignTopLeft();
    }
    
    private void doExamineIncoming(final GraphNode nodeGr) {
        final CallGraphNode node = viewToModel(nodeGr);
        // Only method nodes can be examined; any other node type shows an error and no callback is
        // made.
        if (!(node instanceof final MethodNode methodNode)) {
            errorDisplay.showError("type mismatch", "only MethodNodes can be examined atm");
            return;
        }
        cb.examineIncoming(methodNode);
    }
    
    private void doExamineOutgoing(final GraphNode nodeGr) {
        final CallGraphNode node = viewToModel(nodeGr);
        if (!(node instanceof final MethodNode methodNode)) {
            errorDisplay.showError("type mismatch", "only MethodNodes can be examined atm");
            return;
        }
        cb.examineOutgoing(methodNode);
    }

    /**
     * Scrolls so the node's centre lands at the centre of the visible area. Example: a node at
     * (200, 100) of size 80×40 has centre (240, 120); client area (0, 0, 400, 300) has centre
     * (200, 150), so the view moves to (40, -30).
     */
    private void centerViewAround(final GraphNode nodeGr) {
        final Point nodeLocation = nodeGr.getLocation();
        final Dimension nodeSize = nodeGr.getSize();
        final int nodeMidX = nodeLocation.x + nodeSize.width / 2;
        final int nodeMidY = nodeLocation.y + nodeSize.height / 2;
        
        final Viewport viewport = graphGr.getViewport();
        final Rectangle clientArea = viewport.getClientArea(new Rectangle());
        final int scrollMidX = clientArea.x + clientArea.width / 2;
        final int scrollMidY = clientArea.y + clientArea.height / 2;
        
        final int moveX = nodeMidX - scrollMidX;
        final int moveY = nodeMidY - scrollMidY;
        final int newX = clientArea.x + moveX;
        final int newY = clientArea.y + moveY;
        viewport.setViewLocation(newX, newY);
    }

    /**
     * Moves every visible node by the same amount so the drawing's leftmost and topmost edges land
     * 3 pixels from the origin; invisible nodes neither count toward the minimum nor move.
     */
    private void alignTopLeft() {
        final int offset = 3;
        final List<GraphNode> nodes = graphGrNodes();

        final org.eclipse.swt.graphics.Point min = new org.eclipse.swt.graphics.Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        for (final GraphNode node : nodes) {
            if (!node.isVisible()) {
                continue;
            }
            final Point loc = node.getLocation();
            min.x = Math.min(loc.x, min.x);
            min.y = Math.min(loc.y, min.y);
        }

        for (final GraphNode node : nodes) {
            if (!node.isVisible()) {
                continue;
            }
            final Point loc = node.getLocation();
            if (min.x != Integer.MAX_VALUE) {
                // Equals loc.x - min.x + 3; with minimum x 40, a node at x 100 moves to 63 and the
                // leftmost node to 3.
                loc.x -= min.x - offset;
            }
            if (min.y != Integer.MAX_VALUE) {
                loc.y -= min.y - offset;
            }
            node.setLocation(loc.x, loc.y);
        }
    }

    /**
     * Builds a DirectedGraph from visible items only, runs DirectedGraphLayout on it and copies
     * each computed x, y back to its widget node. Node sizes come from the widget nodes, so the
     * layout leaves room for their labels.
     */
    private void directedGraphLayout() {
        final DirectedGraph dg = new DirectedGraph();
        // Insets are top, left, bottom, right: 16 pixels above and below each node and 8 at the
        // sides.
        dg.setDefaultPadding(new Insets(16, 8, 16, 8));

        // Resolves edge ends below; holds only visible nodes.
        final Map<GraphNode, Node> map = new IdentityHashMap<GraphNode, Node>();

        final List<GraphNode> nodes = graphGrNodes();
        for (final GraphNode grNode : nodes) {
            if (!grNode.isVisible()) {
                continue;
            }

            final Node dgNode = new Node(grNode);
            dgNode.setSize(grNode.getSize());
            map.put(grNode, dgNode);
            dg.nodes.add(dgNode);
        }

        final List<GraphConnection> connections = graphGrEdges();
        for (final GraphConnection grEdge : connections) {
            // Keeping only edges whose two ends are visible ensures both map lookups below find a
            // layout node.
            if (!grEdge.getSource().isVisible() || !grEdge.getDestination().isVisible()) {
                continue;
            }
            final Edge dgEdge = new Edge(grEdge, map.get(grEdge.getSource()), map.get(grEdge.getDestination()));
            // Layout weights are integers, so the connection's weight is scaled: 0.2 becomes 200
            // and 1.0 becomes 1000.
            dgEdge.weight = (int) (grEdge.getWeightInLayout() * 1000.0);
            dg.edges.add(dgEdge);
        }

        new DirectedGraphLayout().visit(dg);

        final List<Node> dgNodes = dg.nodes;
        for (final Node dgNode : dgNodes) {
            // The widget node was stored as the layout node's data when it was created above.
            final GraphNode nodeGr = (GraphNode) dgNode.data;
            nodeGr.setLocation(dgNode.x, dgNode.y);
        }
    }

    /*
     * Methods for dealing with the mapping between model objects and corresponding
     * widget items.
     */
    
    private final Map<CallGraphNode, GraphNode> modelToViewNode = new IdentityHashMap<CallGraphNode, GraphNode>();
    
    /**
     * Model-to-widget lookups use the identity map, and widget-to-model lookups read the
     * "VISUALIZES" data entry; registerItem and unregisterItem update both together so they stay
     * in step.
     */
    private GraphNode modelToView(final CallGraphNode model) {
        return modelToViewNode.get(model);
    }
    
    private CallGraphNode viewToModel(final GraphNode view) {
        return (CallGraphNode) view.getData("VISUALIZES");
    }
    
    private void registerItem(final CallGraphNode model, final GraphNode view) {
        modelToViewNode.put(model, view);
        view.setData("VISUALIZES", model);
    }

    private void unregisterItem(final CallGraphNode model, final GraphNode view) {
        modelToViewNode.remove(model);
        view.setData("VISUALIZES", null);
    }
    
    /**
     * Same two-way scheme for edges, again keyed by identity.
     */
    private final Map<CallGraphEdge, GraphConnection> modelToViewEdge = new IdentityHashMap<CallGraphEdge, GraphConnection>();
    
    private GraphConnection modelToView(final CallGraphEdge model) {
        return modelToViewEdge.get(model);
    }
    
    private CallGraphEdge viewToModel(final GraphConnection view) {
        return (CallGraphEdge) view.getData("VISUALIZES");
    }
    
    private void registerItem(final CallGraphEdge model, final GraphConnection view) {
        modelToViewEdge.put(model, view);
        view.setData("VISUALIZES", model);
    }

    private void unregisterItem(final CallGraphEdge model, final GraphConnection view) {
        modelToViewEdge.remove(model);
        view.setData("VISUALIZES", null);
    }

    /**
     * Returns null when no node or more than one node is selected; selected connections are
     * ignored.
     */
    private GraphNode singleSelectedNodeGr() {
        final List<GraphNode> selectedNodeGrs = allSelectedNodeGr();
        if (selectedNodeGrs.size() != 1) return null;
        return selectedNodeGrs.get(0);
    }
    
    private List<GraphNode> allSelectedNodeGr() {
        final List<GraphItem> selectedItems = selectedGraphItems();
        final List<GraphNode> selectedNodeGrs = new ArrayList<GraphNode>();
        for (final Object item : selectedItems) {
            if (!(item instanceof GraphNode)) continue;
            selectedNodeGrs.add((GraphNode)item);
        }
        return selectedNodeGrs;
    }
    
    private List<GraphNode> graphGrNodes() {
        return graphGr.getNodes();
    }
    
    private List<GraphConnection> graphGrEdges() {
        return graphGr.getConnections();
    }
    
    private List<GraphItem> selectedGraphItems() {
        return graphGr.getSelection();
    }
    
    /**
     * All nodes are added before any edge because addEdge finds its end items through the node
     * map.
     */
    private void initItems() {
        for (final CallGraphNode node : callGraphView.allNodes()) addNode(node);
        for (final CallGraphEdge edge : callGraphView.allEdges()) addEdge(edge);
    }

    private void addNode(final CallGraphNode node) {
        if (node == null) throw new RuntimeException("### addNode: null");
        
        // Colours and tooltip are set right after registering, so the item is fully styled before
        // the next layout pass.
        final GraphNode nodeGr = new GraphNode(graphGr, SWT.NONE, node.getLabel());
        registerItem(node, nodeGr);
        nodeGr.setBackgroundColor(nodeBackgroundColor(node));
        nodeGr.setForegroundColor(nodeForegroundColor(node));
        nodeGr.setTooltip(nodeTooltip(node));
    }

    private void removeNode(final CallGraphNode node) {
        if (node == null) throw new RuntimeException("### removeNode: null");
        
        final GraphNode nodeGr = modelToView(node);
        // The item is unlinked from the model and unhighlighted before it is disposed.
        unregisterItem(node, nodeGr);
        nodeGr.unhighlight();
        nodeGr.dispose();
    }

    private void addEdge(final CallGraphEdge edge) {
        final GraphConnection edgeGr = new GraphConnection(graphGr, SWT.NONE,
                modelToView(callGraphView.sourceNode(edge)), modelToView(callGraphView.targetNode(edge)));
        registerItem(edge, edgeGr);
        edgeGr.setWeight(edgeWeight(edge));
        edgeGr.setLineStyle(edgeLineStyle(edge));
    }

    private void removeEdge(final CallGraphEdge edge) {
        final GraphConnection edgeGr = modelToView(edge);
        unregisterItem(edge, edgeGr);
        edgeGr.unhighlight();
        edgeGr.dispose();
    }

    /**
     * If the owner's Java model cannot be read, the error is logged and an empty Label serves as
     * the tooltip.
     */
    private IFigure nodeTooltip(final CallGraphNode node) {
        try {
            return new NodeTooltip(display, node);
        } catch (final JavaModelException e) {
            Log.error(e);
            return new Label();
        }
    }
    
    private Color nodeForegroundColor(final CallGraphNode node) {
        return color(new RGB(0, 0, 0));
    }

    /**
     * Compares the exact runtime class, so a subclass of a listed node type is not matched and
     * reaches the exception. Each listed type maps to one fixed colour taken from the cache.
     */
    private Color nodeBackgroundColor(final CallGraphNode node) {
        final Class<? extends CallGraphNode> clazz = node.getClass();
        if (clazz == TypeNode.class) {
            return color(new RGB(255, 255, 192));
        } else if (clazz == InitializerNode.class) {
            return color(new RGB(255, 192, 255));
        } else if (clazz == FieldNode.class) {
            return color(new RGB(192, 255, 255));
        } else if (clazz == AbstractMethodNode.class) {
            return color(new RGB(192, 192, 255));
        } else if (clazz == ConcreteMethodNode.class) {
            return color(new RGB(255, 192, 192));
        } else if (clazz == CallSiteNode.class) {
            return color(new RGB(192, 255, 192));
        } else {
            throw new UnexpectedTypeException(node);
        }
    }

    /**
     * Calls edges weigh least (0.2) and contains edges most (1.0). Classes are matched exactly, as
     * for node colours, so any other edge class throws.
     */
    private double edgeWeight(final CallGraphEdge edge) {
        final Class<?> clazz = edge.getClass();
        if (clazz == CallsEdge.class) {
            return 0.2;
        } else if (clazz == DeclaresEdge.class) {
            return 0.8;
        } else if (clazz == ContainsEdge.class) {
            return 1.0;
        } else {
            throw new UnexpectedTypeException(edge);
        }
    }

    /**
     * Solid for calls, dotted for declares, dashed for contains; any other exact class throws.
     */
    private int edgeLineStyle(final CallGraphEdge edge) {
        final Class<?> clazz = edge.getClass();
        if (clazz == CallsEdge.class) {
            return SWT.LINE_SOLID;
        } else if (clazz == DeclaresEdge.class) {
            return SWT.LINE_DOT;
        } else if (clazz == ContainsEdge.class) {
            return SWT.LINE_DASH;
        } else {
            throw new UnexpectedTypeException(edge);
        }
    }

    /**
     * RGB compares by value, so repeated requests for the same colour return the one cached Color.
     */
    private Color color(final RGB rgb) {
        Color color = colorCache.get(rgb);
        if (color == null) {
            color = new Color(display, rgb);
            colorCache.put(rgb, color);
        }
        return color;
    }
}
