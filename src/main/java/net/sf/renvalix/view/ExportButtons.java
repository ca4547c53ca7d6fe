/*
 * Builds a one-column composite holding a single push button labelled dot, and forwards each click
 * to the exportDot method of the callback given to the constructor. The caller places and colours
 * the composite it gets from getComposite.
 */
package net.sf.renvalix.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class ExportButtons {

	private final Composite exportCm;

	public ExportButtons(Composite headCm, final ExportButtonsCB cb) {

		this.exportCm = new Composite(headCm, SWT.NONE);
		GridLayout exportLy = new GridLayout();
		exportLy.numColumns = 1;
		exportLy.horizontalSpacing = 2;
		exportLy.marginWidth = 0;
		exportLy.marginHeight = 0;
		exportCm.setLayout(exportLy);

		final Button dotBtn = new Button(exportCm, SWT.PUSH);
		dotBtn.setText("dot");
		dotBtn.setToolTipText("export the graph as dot file for graphvis");
		dotBtn.addSelectionListener(new SelectionListener() {

			// Push buttons report clicks through widgetSelected, so this stays empty.
			@Override
			public void widgetDefaultSelected(SelectionEvent ev) {
			}

			@Override
			public void widgetSelected(SelectionEvent ev) {
				cb.exportDot();
			}

		});

	}

	public Composite getComposite() {
		return exportCm;
	}

}
