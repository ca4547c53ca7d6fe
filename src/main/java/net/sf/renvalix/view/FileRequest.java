/*
 * Shows a save dialog for one file format and returns the chosen path, or null when cancelled,
 * remembering the dialog's folder between calls.
 */
package net.sf.renvalix.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class FileRequest {

    private Shell shell;

    private String filterPath = System.getProperty("user.dir");

    public FileRequest(Shell shell) {
	this.shell = shell;
    }

    /**
     * @param format the image format as string. For example: dot, eps, ...
     * @return the selected file
     */
    public String requestSavePath(String format) {

	String suffix = "." + format;

	FileDialog fd = new FileDialog(shell, SWT.SAVE);
	fd.setFilterPath(filterPath);
	fd.setText("Save " + format + " image");
	fd.setFilterExtensions(new String[] { "*" + suffix });
	String selected = fd.open();

	// Case-insensitive check on the chosen path: for format dot, graph becomes graph.dot while
	// G.DOT is kept as chosen.
	if (selected != null && !selected.toLowerCase().endsWith(suffix)) {
	    selected += suffix;
	}

	this.filterPath = fd.getFilterPath();

	return selected;
    }

}
