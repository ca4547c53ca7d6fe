package net.sf.renvalix.controller;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.renvalix.model.CallModel;
import net.sf.renvalix.model.Location;
import net.sf.renvalix.model.filter.ElementFilterAdapter;
import net.sf.renvalix.model.graph.CallGraphFilterView;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.node.MethodNode;
import net.sf.renvalix.util.Filter;
import net.sf.renvalix.util.Filters;
import net.sf.renvalix.util.Log;
import net.sf.renvalix.view.ErrorDisplay;
import net.sf.renvalix.view.FileRequest;
import net.sf.renvalix.view.Hide;
import net.sf.renvalix.view.ModelButtons;
import net.sf.renvalix.view.ZestView;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Controller of the Model-View-Controller pattern of the UI.
 * 
 */
public final class RenvaLixController
{
	private final Display display;
	private final Shell shell;
	private final ErrorDisplay errorDisplay;
	private final FileRequest fileRequest;
	private final ZestView zestView;
	private final Set<Hide> hides;
	private final ModelButtons modelButtons;
	private final CallModel callModel;
	private final CallGraphFilterView callGraphView;
	
	/**
	 * hides starts empty. The view filter is only rebuilt on the first addHide or removeHide, so
	 * it stays as passed in until then.
	 */
	public RenvaLixController(Display display, Shell shell,
			ErrorDisplay errorDisplay, FileRequest fileRequest,
			ModelButtons modelButtons, ZestView zestView,
			CallModel callModel, CallGraphFilterView callGraphView) {
		this.display = display;
		this.shell = shell;
		this.errorDisplay = errorDisplay;
		this.zestView = zestView;
		this.modelButtons = modelButtons;
		this.fileRequest = fileRequest;
		this.callModel = callModel;
		this.callGraphView = callGraphView;
		this.hides = new HashSet<Hide>();
	}
	
	/**
	 * Each failure (model lookup error, no element, no enclosing method) is reported through
	 * errorDisplay, and no search is started.
	 */
	public void display(IEditorPart targetEditor, ISelection selection,
			boolean incomingNotOutgoing) {
		IJavaElement start;
		try {
			start = elementAtCaret(targetEditor, selection);
		}
		catch (JavaModelException e) {
			errorDisplay.showError(e);
			return;
		}
		if (start == null) {
			errorDisplay.showError("user error", "no element selected");
			return;
		}
		// getAncestor returns the element itself if it is a method, otherwise its enclosing
		// method. A caret on a field or type declaration yields null.
		IMethod method= (IMethod) start.getAncestor(IJavaElement.METHOD);
		if (method == null) {
			errorDisplay.showError("user error", "no method selected");
			return;
		}
		startView(method, incomingNotOutgoing);
	}
	
	/**
	 * The Java element at the caret, used to determine what method the user
	 * wants to examine.
	 * 
	 * @param targetEditor editor which triggered the action
	 * @param selection selection to work on
	 * @return Java element at caret position/selection in editor, or
	 *         <code>null</code> if none could be found
	 * @throws JavaModelException propagated
	 */
	private IJavaElement elementAtCaret(IEditorPart targetEditor, ISelection selection) throws JavaModelException {
		IEditorInput editorInput= targetEditor.getEditorInput();
		IJavaElement javaElement= JavaUI.getEditorInputJavaElement(editorInput);
		// Only compilation units are accepted, so inputs that are not compilation units end in "no
		// element selected".
		if (!(javaElement instanceof ICompilationUnit)) {
			return null;
		}
		ICompilationUnit cunit= (ICompilationUnit) javaElement;
		// Text editors use the highlight range and ignore the selection argument; the selection is
		// only consulted for other editor kinds.
		if (targetEditor instanceof ITextEditor) {
			ITextEditor textEditor= (ITextEditor) targetEditor;
			IRegion highlightRange= textEditor.getHighlightRange();
			IJavaElement ref= cunit.getElementAt(highlightRange.getOffset());
			// Falling back to the unit itself means its ancestor lookup finds no method, giving
			// "no method selected".
			return ref != null ? ref : cunit;
		}
		if (selection instanceof ITextSelection) {
			ITextSelection textSelection= (ITextSelection) selection;
			IJavaElement ref= cunit.getElementAt(textSelection.getOffset());
			return ref != null ? ref : cunit;
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection= (IStructuredSelection) selection;
			// The first IJavaElement in the list wins; later ones are ignored.
			for (Object element : structuredSelection.toList()) {
				if (element instanceof IJavaElement) {
					return (IJavaElement) element;
				}
			}
		}
		return null;
	}

	/**
	 * Show call graph seeded with a certain method.
	 * 
	 * @param method The method from which to start.
	 * @param incomingNotOutgoing True for incoming calls, false for outgoing calls.
	 */
	private void startView(final IMethod method, final boolean incomingNotOutgoing)
	{
		run(new Task() {
			public void run(SubMonitor monitor) throws Exception {
				// The seed is added before the cancel check, so cancelling at this point leaves an
				// unexamined seed in the model.
				final MethodNode seed= callModel.seed(method);
				if (monitor.isCanceled()) {
					// run(Task) recognises this exception and stays silent instead of showing an
					// error.
					throw new OperationCanceledException("startView");
				}
				if (incomingNotOutgoing)
					callModel.examineIncoming(seed, monitor);
				else
					callModel.examineOutgoing(seed, monitor);
				// The task runs outside the UI thread under busyCursorWhile, so the widget call is
				// posted with syncExec, which blocks until it is done.
				display.syncExec(new Runnable() {
					public void run() {
						zestView.selectAndReveal(seed);
					}
				});
			}
		});
	}
	
	/**
	 * View a Java node's definition in an editor.
	 * 
	 * @param node the node, not <code>null</code>
	 */
	public void viewInEditor(CallGraphNode node) {
		try {
			Location location= node.getLocation();
			ITypeRoot typeRoot= location.getTypeRoot();
			// A null editor is only logged, not shown to the user.
			IEditorPart editor= JavaUI.openInEditor(typeRoot);
			if (editor == null) {
				Log.error("no editor found, typeRoot: " + typeRoot);
				return;
			}
			selectAndReveal(editor, location.offset, location.length);
		}
		catch (CoreException e) {
			errorDisplay.showError(e);
		}
	}

	/**
	 * Selects and reveals a source range in an editor part.
	 * 
	 * @param editorPart not <code>null</code>
	 * @param offset the offset
	 * @param length the length
	 */
	private void selectAndReveal(IEditorPart editorPart, int offset, int length) {
		// selectAndReveal with offsets is available only on text editors.
		if (!(editorPart instanceof ITextEditor)) {
			errorDisplay.showError("type error", "not an ITextEditor: " + editorPart);
			return;
		}
		ITextEditor textEditor= (ITextEditor) editorPart;
		textEditor.selectAndReveal(offset, length);
	}
	
	/**
	 * Adds a hide from the ZestView.
	 * 
	 * @param hide hide to add, or <code>null</code> if none
	 */
	public void addHide(Hide hide) {
		// Every change rebuilds the filter from the whole set. Being a HashSet, adding an equal
		// hide twice changes nothing; null adds none.
		if (hide != null) {
			hides.add(hide);
		}
		updateFilter();
	}

	/**
	 * Removes a hide from the ZestView.
	 * 
	 * @param hide hide to remove, or <code>null</code> if none
	 */
	public void removeHide(Hide hide) {
		hides.remove(hide);
		updateFilter();
	}

	/**
	 * Updates the ZestView filter from relevant hides.
	 */
	private void updateFilter() {
		List<Filter<IJavaElement>> filters= new ArrayList<Filter<IJavaElement>>();
		for (Hide hide: hides) {
			filters.add(hide.filter);
		}
		// With hides A and B, the view keeps only elements that match neither A's nor B's filter.
		callGraphView.setFilter(new ElementFilterAdapter(Filters.not(Filters.or(Filters.array(filters)))));
	}
	
	/**
	 * Examine the methods that invoke a certain method.
	 * 
	 * @param methodNode The callee to examine.
	 */
	public void examineIncoming(final MethodNode methodNode) {
		run(new Task() {
			public void run(SubMonitor monitor) throws Exception {
				callModel.examineIncoming(methodNode, monitor);
			}
		});
	}

	/**
	 * Examine the methods that a certain method invokes.
	 * 
	 * @param methodNode The caller to examine.
	 */
	public void examineOutgoing(final MethodNode methodNode) {
		run(new Task() {
			public void run(SubMonitor monitor) throws Exception {
				callModel.examineOutgoing(methodNode, monitor);
			}
		});
	}

	/**
	 * Deletes a node from the model.
	 * 
	 * @param node the node to delete, or <code>null</code> if none
	 */
	public void delete(CallGraphNode node) {
		callModel.delete(node);
	}
	
	/**
	 * Shows the definition of the selected node in editor.
	 * 
	 * @see #viewInEditor(CallGraphNode)
	 */
	public void openSelected() {
		// Needs at least one selected node, since next() throws NoSuchElementException on an empty
		// set. With several selected, an arbitrary one is opened.
		viewInEditor(singleSelectedNode());
	}

	public void incomingSelected() {
		// Each method runs as its own task, so a failure or cancel in one is reported separately
		// and the rest still run.
		for (MethodNode methodNode: selectedMethods()) {
			examineIncoming(methodNode);
		}
	}

	public void outgoingSelected() {
		for (MethodNode methodNode: selectedMethods()) {
			examineOutgoing(methodNode);
		}
	}

	public void deleteSelected() {
		callModel.deleteMultiple(zestView.getSelectedNodes());
	}

	public void deleteConnectedSelected() {
		// Deletes every node in the subgraphs that contain a selected node, not just the selected
		// nodes themselves.
		callModel.deleteMultiple(callModel.findNodesInSubgraphs(zestView.getSelectedNodes()));
	}

	public void keepSelected() {
		callModel.deleteMultiple(callModel.findAllNodesExcept(zestView.getSelectedNodes()));
	}

	public void keepConnectedSelected() {
		// The inverse of deleteConnectedSelected: removes everything outside the subgraphs touched
		// by the selection.
		callModel.deleteMultiple(callModel.findAllNodesExcept(callModel.findNodesInSubgraphs(zestView.getSelectedNodes())));
	}

	public void deleteOrphans() {
		callModel.deleteMultiple(callModel.findOrphanNodes());
	}

	public void clear() {
		callModel.clear();
	}

	private CallGraphNode singleSelectedNode() {
		return zestView.getSelectedNodes().iterator().next();
	}
	
	private Set<MethodNode> selectedMethods() {
		return filterMethodNodes(zestView.getSelectedNodes());
	}

	private Set<MethodNode> filterMethodNodes(Set<CallGraphNode> nodes) {
		Set<MethodNode> out= new HashSet<MethodNode>();
		for (CallGraphNode node: nodes) {
			if (!(node instanceof MethodNode))
				continue;
			MethodNode methodNode= (MethodNode) node;
			out.add(methodNode);
		}
		return out;
	}

	public void exportDot() {
		try {
			String savePath= fileRequest.requestSavePath("dot");
			// A null path means no file was chosen, so the export is skipped silently.
			if (savePath == null)
				return;
			new ExportDot(errorDisplay).exportDot(callGraphView, savePath);
		}
		catch (Exception e) {
			errorDisplay.showError(e);
		}
	}

	public void selectionChanged() {
		Set<CallGraphNode> selectedNodes= zestView.getSelectedNodes();
		Set<MethodNode> methodNodes= callModel.filterByClass(MethodNode.class, selectedNodes);
		Set<CallGraphNode> allNodes= callModel.getCallGraphView().allNodes();
		// Flags in order: exactly one node selected, any node selected, any method node selected,
		// graph not empty.
		modelButtons.selectionChanged(
				selectedNodes.size() == 1,
				!selectedNodes.isEmpty(),
				!methodNodes.isEmpty(),
				!allNodes.isEmpty());
	}

	/**
	 * A job that runs through the progress reporting mechanism.
	 */
	private interface Task {
		/**
		 * Runs the task.
		 * 
		 * @param monitor the progress reporting monitor, not <code>null</code>
		 * @throws Exception on failure
		 */
		void run(SubMonitor monitor) throws Exception;
	}

	/**
	 * Runs a task, handling errors.
	 * 
	 * @param task to run, not <code>null</code>
	 */
	private void run(final Task task) {
		IProgressService progressService= PlatformUI.getWorkbench().getProgressService();
		try {
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					// Tasks get a SubMonitor so they can split progress among their steps.
					SubMonitor subMonitor= SubMonitor.convert(monitor);
					try {
						task.run(subMonitor);
					}
					catch (Exception e) {
						// run may only throw InvocationTargetException, so every task failure is
						// wrapped here and unwrapped below.
						throw new InvocationTargetException(e);
					}
				}
			});
		}
		catch (InvocationTargetException e) {
			Throwable targetException= e.getTargetException();
			// Cancellation is an expected outcome and is not shown as an error.
			if (targetException instanceof OperationCanceledException)
				return;
			errorDisplay.showError(targetException);
		}
		catch (Exception e) {
			errorDisplay.showError(e);
		}
	}
}
