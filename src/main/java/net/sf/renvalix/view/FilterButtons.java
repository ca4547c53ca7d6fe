/*
 * Lays out one checkbox per Hide on a single row and reports each toggle to a FilterButtonsCB.
 * Each box starts checked when its Hide is enabled. Checking a box calls removeHide and unchecking
 * it calls addHide, so the checked state is the inverse of whether that Hide has been added.
 */
package net.sf.renvalix.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class FilterButtons {

    private final Composite filterCm;
    private final FilterButtonsCB cb;

    public FilterButtons(Composite headCm, Hide[] hides, FilterButtonsCB cb) {
	this.cb = cb;

	this.filterCm = new Composite(headCm, SWT.NONE);
	GridLayout filterLy = new GridLayout();
	// One column per Hide keeps every checkbox on a single row; for example, four hides give four
	// columns.
	filterLy.numColumns = hides.length;
	filterLy.horizontalSpacing = 2;
	filterLy.marginWidth = 0;
	filterLy.marginHeight = 0;
	filterCm.setLayout(filterLy);

	for (Hide hide: hides) {
	    createHideButton(filterCm, hide);
	}
    }

    public Composite getComposite() {
	return filterCm;
    }

    private void createHideButton(Composite filterCm, final Hide hide) {
	final Button button = new Button(filterCm, SWT.CHECK);
	button.setText(hide.label);
	button.setSelection(hide.enabled);
	button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

	button.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		// The state is read after the click, so it already holds the new value.
		boolean selected = button.getSelection();
		if (selected) {
		    cb.removeHide(hide);
		} else {
		    cb.addHide(hide);
		}
	    }

	});
    }

}
