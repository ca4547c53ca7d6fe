package net.sf.renvalix.action;

import net.sf.renvalix.view.RenvaLixView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Works on a method by searching for the methods that it invokes.
 */
public final class SearchOutgoingAction extends RenvaLixAction
{
	/**
	 * Searches for the methods that are invoked by the method under the caret/selection.
	 * 
	 * @see RenvaLixAction#work(RenvaLixView, IEditorPart, ISelection)
	 */
	@Override
	protected void work(RenvaLixView view, IEditorPart targetEditor, ISelection selection)
	{
		// false selects the outgoing search: the methods called by the method at the caret.
		view.getController().display(targetEditor, selection, false);
	}
}
