package net.sf.renvalix.action;

import net.sf.renvalix.util.Log;
import net.sf.renvalix.view.RenvaLixView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Base class for Java editor actions
 * ({@link org.eclipse.ui.IEditorActionDelegate}) that work on the renvalix view.
 * 
 * @see SearchIncomingAction The search incoming action
 * @see SearchOutgoingAction The search outgoing action
 */
public abstract class RenvaLixAction implements IEditorActionDelegate
{
	/**
	 * Id of the renvalix view.
	 */
	private static final String VIEW_ID= "renvalix.renvalixView";
	
	/**
	 * Editor which triggered the latest {@link #setActiveEditor(IAction, IEditorPart)}.
	 */
	private IEditorPart targetEditor;
	
	/**
	 * Selection which triggered the latest {@link #selectionChanged(IAction, ISelection)}.
	 */
	private ISelection selection;
	
	/**
	 * Runs the action.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action)
	{
		// showView returns null when the view could not be shown; the failure is already logged,
		// so the action just does nothing.
		RenvaLixView view= showView();
		if (view == null)
			return;
		work(view, targetEditor, selection);
	}

	/**
	 * Notifies of a selection change.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Stored as given, possibly null; it is only read later by run.
		this.selection = selection;
	}
	
	/**
	 * Sets the active editor part.
	 * 
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		this.targetEditor= targetEditor;
	}
	
	/**
	 * Works on an already shown view.
	 * 
	 * @param view the view, not <code>null</code>
	 * @param targetEditor the target editor it is associated with
	 * @param selection the selection to work on
	 */
	protected abstract void work(RenvaLixView view, IEditorPart targetEditor,
			ISelection selection);

	/**
	 * Shows the view and returns its instance.
	 * 
	 * @return the view instance, may be <code>null</code>
	 */
	private RenvaLixView showView()
	{
		try {
			// targetEditor stays null until setActiveEditor has been called. The resulting
			// NullPointerException is caught below, so run then does nothing.
			IWorkbenchPage page= targetEditor.getSite().getPage();
			// If another view is registered under VIEW_ID, the cast throws ClassCastException,
			// which is also caught and logged.
			return (RenvaLixView)page.showView(VIEW_ID);
		}
		catch (Exception e) {
			Log.error(e);
			return null;
		}
	}
}
