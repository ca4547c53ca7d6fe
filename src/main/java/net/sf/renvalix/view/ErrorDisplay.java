package net.sf.renvalix.view;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows errors to the user as dialogs on a shell.
 */
public final class ErrorDisplay {

	private final Shell shell;

	public ErrorDisplay(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Shows a failure, titled by its class, with its message.
	 *
	 * @param e the failure, not <code>null</code>
	 */
	public void showError(Throwable e) {
		showError(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
	}

	/**
	 * Shows an error dialog and waits until the user closes it.
	 *
	 * @param title the dialog title
	 * @param message the message
	 */
	public void showError(String title, String message) {
		MessageDialog.openError(shell, title, message);
	}

}
