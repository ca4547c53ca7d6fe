/*
 * Builds a row of nine push buttons for acting on the graph's nodes: open, incoming and outgoing
 * reference search, removing or keeping the selected nodes or their connected graphs, deleting
 * orphans, and clearing. Each click calls the matching ModelButtonsCB method with no arguments, so
 * the callback works out what is selected. The owner must call selectionChanged whenever the
 * selection or the graph's content changes, because the buttons start enabled and only that method
 * changes their enabled states.
 */
package net.sf.renvalix.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ModelButtons {

    /**
     * The buttons are kept as fields only so that selectionChanged can enable and disable them
     * after construction.
     */
    private final Composite modelCm;
    private final Button gotoBtn;
    private final Button incomingBtn;
    private final Button outgoingBtn;
    private final Button deleteBtn;
    private final Button deleteConnectedBtn;
    private final Button keepBtn;
    private final Button keepConnectedBtn;
    private final Button deleteOrphansBtn;
    private final Button clearBtn;

    public ModelButtons(Composite headCm, final ModelButtonsCB cb) {
	this.modelCm = new Composite(headCm, SWT.NONE);
	GridLayout modelLy = new GridLayout();
	// Nine columns match the nine buttons below, so they all sit on one row; adding a button
	// without raising this count wraps the last button onto a second row.
	modelLy.numColumns = 9;
	modelLy.horizontalSpacing = 2;
	modelLy.marginWidth = 0;
	modelLy.marginHeight = 0;
	modelCm.setLayout(modelLy);

	// The order of creation here fixes the left-to-right order of the buttons in the grid.
	this.gotoBtn = new Button(modelCm, SWT.PUSH);
	gotoBtn.setText("open");
	gotoBtn.setToolTipText("open selected node in the java editor");

	this.incomingBtn = new Button(modelCm, SWT.PUSH);
	incomingBtn.setText("incoming");
	incomingBtn.setToolTipText("find incoming references");

	this.outgoingBtn = new Button(modelCm, SWT.PUSH);
	outgoingBtn.setText("outgoing");
	outgoingBtn.setToolTipText("find outgoing references");

	this.deleteBtn = new Button(modelCm, SWT.PUSH);
	deleteBtn.setText("remove");
	deleteBtn.setToolTipText("remove selected nodes");

	this.deleteConnectedBtn = new Button(modelCm, SWT.PUSH);
	deleteConnectedBtn.setText("remove connected");
	deleteConnectedBtn.setToolTipText("remove connected graphs of selected nodes");

	this.keepBtn = new Button(modelCm, SWT.PUSH);
	keepBtn.setText("keep");
	keepBtn.setToolTipText("keep only selected nodes");

	this.keepConnectedBtn = new Button(modelCm, SWT.PUSH);
	keepConnectedBtn.setText("keep connected");
	keepConnectedBtn.setToolTipText("keep only connected graphs of selected nodes");

	this.deleteOrphansBtn = new Button(modelCm, SWT.PUSH);
	deleteOrphansBtn.setText("delete orphans");
	deleteOrphansBtn.setToolTipText("remove all orphaned nodes");

	this.clearBtn = new Button(modelCm, SWT.PUSH);
	clearBtn.setText("clear");
	clearBtn.setToolTipText("remove all nodes");

	// Each listener only forwards the click; widgetDefaultSelected is left empty because push
	// buttons report clicks through widgetSelected.
	gotoBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.openSelected();
	    }

	});

	incomingBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.incomingSelected();
	    }

	});

	outgoingBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.outgoingSelected();
	    }

	});

	deleteBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.deleteSelected();
	    }

	});

	deleteConnectedBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.deleteConnectedSelected();
	    }

	});

	keepBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.keepSelected();
	    }

	});

	keepConnectedBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.keepConnectedSelected();
	    }

	});

	deleteOrphansBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.deleteOrphans();
	    }

	});

	clearBtn.addSelectionListener(new SelectionListener() {

	    @Override
	    public void widgetDefaultSelected(SelectionEvent ev) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent ev) {
		cb.clear();
	    }

	});

    }

    public Composite getComposite() {
	return modelCm;
    }

    /**
     * Open follows selectedSingle. Incoming, outgoing and keep follow selectedMethods. Remove,
     * remove connected and keep connected follow selectedAny. Delete orphans and clear follow
     * hasAny, so they stay enabled whenever the graph has content, even with nothing selected.
     */
    public void selectionChanged(boolean selectedSingle, boolean selectedAny, boolean selectedMethods, boolean hasAny) {
	gotoBtn.setEnabled(selectedSingle);
        incomingBtn.setEnabled(selectedMethods);
        outgoingBtn.setEnabled(selectedMethods);
        deleteBtn.setEnabled(selectedAny);
        deleteConnectedBtn.setEnabled(selectedAny);
        // Keep follows selectedMethods rather than selectedAny, unlike keep connected on the next
        // line.
        keepBtn.setEnabled(selectedMethods);
        keepConnectedBtn.setEnabled(selectedAny);
        deleteOrphansBtn.setEnabled(hasAny);
        clearBtn.setEnabled(hasAny);
    }

}
