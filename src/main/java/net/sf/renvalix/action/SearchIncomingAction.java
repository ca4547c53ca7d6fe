package net.sf.renvalix.action;

import net.sf.renvalix.view.RenvaLixView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Works on a method by searching for the methods that invoke it.
 */
public final class SearchIncomingAction extends RenvaLixAction
{
	/**
	 * Searches for the methods that invoke the method under the caret/selection.
	 * 
	 * @see RenvaLixAction#work(RenvaLixView, IEditorPart, ISelection)
	 */
	@Override
	protected void work(RenvaLixView view, IEditorPart targetEditor, ISelection selection)
	{
		// true selects the incoming search: the callers of the method at the caret.
		view.getController().display(targetEditor, selection, true);
	}
}
