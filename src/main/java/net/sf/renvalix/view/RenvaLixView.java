/*
 * Eclipse view that assembles the call graph UI. It creates the call model with its examine filter
 * and wraps the model's graph view in a filter view. It then builds a header row of model, filter
 * and export buttons above a Zest graph pane. Last, it creates the controller that receives every
 * user action. The button and graph callbacks are anonymous adapters that forward to the
 * controller field, which is assigned at the end. setFocus depends on createPartControl having set
 * graphGr.
 */
package net.sf.renvalix.view;

import net.sf.renvalix.controller.RenvaLixController;
import net.sf.renvalix.model.CallModel;
import net.sf.renvalix.model.filter.TypeNamePrefixFilter;
import net.sf.renvalix.model.filter.TypeNameSuffixFilter;
import net.sf.renvalix.model.graph.CallGraphFilterView;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.node.MethodNode;
import net.sf.renvalix.util.Filter;
import net.sf.renvalix.util.Filters;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.zest.core.widgets.Graph;

public class RenvaLixView extends ViewPart {

    /**
     * Or-combines type-name prefix filters for the platform and common library packages and
     * negates the result; the model receives it as its examine filter.
     */
    public static final Filter<IJavaElement> EXAMINE_FILTER =
	Filters.not(Filters.or(new TypeNamePrefixFilter("java."),
		new TypeNamePrefixFilter("javax."), new TypeNamePrefixFilter("org.ietf.jgss."), new TypeNamePrefixFilter("org.w3c.dom."),
		new TypeNamePrefixFilter("org.xml.sax."), new TypeNamePrefixFilter("org.apache.")));

	/**
	 * Checkbox filters shown in the header; every one starts checked, and each matches types by
	 * name suffix.
	 */
	public static final Hide[] HIDES = {
		new Hide("*Test", new TypeNameSuffixFilter("Test"), true),
		new Hide("*Bean", new TypeNameSuffixFilter("Bean"), true),
		new Hide("*Util", new TypeNameSuffixFilter("Util"), true),
		new Hide("*Exception", new TypeNameSuffixFilter("Exception"), true)
	};

	private Display display;

	private Shell shell;

	private ErrorDisplay errorDisplay;

	private CallModel callModel;

	private CallGraphFilterView callGraphView;

	private RenvaLixController controller;

	private Graph graphGr;

	public void createPartControl(Composite parent) {

		this.display = parent.getDisplay();
		this.shell = parent.getShell();
		this.errorDisplay = new ErrorDisplay(shell);

		this.callModel = new CallModel();
		this.callModel.setExamineFilter(EXAMINE_FILTER);

		// The filter view wraps the model's own graph view, and both are handed to ZestView and to
		// the controller.
		this.callGraphView = new CallGraphFilterView(callModel.getCallGraphView());

		final FileRequest fileRequest = new FileRequest(shell);

		// This colour is shared by the header and its three button groups, and it is disposed
		// together with the parent below.
		Color backgroundColor = new Color(display, 240, 240, 240);

		GridLayout shellLy = new GridLayout();
		shellLy.numColumns = 1;
		shellLy.verticalSpacing = 0;
		shellLy.marginWidth = 0;
		shellLy.marginHeight = 0;
		parent.setLayout(shellLy);

		Composite headCm = new Composite(parent, SWT.NONE);
		headCm.setBackground(backgroundColor);
		headCm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout headLy = new GridLayout();
		// Three columns hold the model, filter and export groups, which are created in that order.
		headLy.numColumns = 3;
		headLy.horizontalSpacing = 10;
		headLy.marginWidth = 0;
		headLy.marginHeight = 0;
		headCm.setLayout(headLy);

		// create buttons

		ModelButtonsCB modelButtonsCB = new ModelButtonsCB() {

			@Override
			public void openSelected() {
				// The controller field is read when a button is clicked, not when the callback is
				// built, so this callback can exist before the field is assigned near the end of
				// this method.
				controller.openSelected();
			}

			@Override
			public void incomingSelected() {
				controller.incomingSelected();
			}

			@Override
			public void outgoingSelected() {
				controller.outgoingSelected();
			}

			@Override
			public void deleteSelected() {
				controller.deleteSelected();
			}

			@Override
			public void deleteConnectedSelected() {
				controller.deleteConnectedSelected();
			}

			@Override
			public void keepSelected() {
				controller.keepSelected();
			}

			@Override
			public void keepConnectedSelected() {
				controller.keepConnectedSelected();
			}

			@Override
			public void deleteOrphans() {
				controller.deleteOrphans();
			}

			@Override
			public void clear() {
				controller.clear();
			}

		};

		final ModelButtons modelButtons = new ModelButtons(headCm, modelButtonsCB);
		Composite modelCm = modelButtons.getComposite();
		modelCm.setBackground(backgroundColor);
		modelCm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		FilterButtonsCB filterButtonsCB = new FilterButtonsCB() {

			@Override
			public void addHide(Hide hide) {
				controller.addHide(hide);
			}

			@Override
			public void removeHide(Hide hide) {
				controller.removeHide(hide);
			}

		};

		FilterButtons filterButtons = new FilterButtons(headCm, HIDES, filterButtonsCB);
		Composite filterCm = filterButtons.getComposite();
		filterCm.setBackground(backgroundColor);
		filterCm.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		final ExportButtonsCB exportButtonsCB = new ExportButtonsCB() {

			@Override
			public void exportDot() {
				controller.exportDot();
			}

		};
		final ExportButtons exportButtons = new ExportButtons(headCm, exportButtonsCB);
		Composite exportCm = exportButtons.getComposite();
		exportCm.setBackground(backgroundColor);
		// The export group is pushed to the right end of the header, while the filter group stays
		// left-aligned.
		exportCm.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		// create main graph pane

		ZestViewCB viewCB = new ZestViewCB() {

			@Override
			public void viewInEditor(CallGraphNode node) {
				controller.viewInEditor(node);
			}

			@Override
			public void examineIncoming(MethodNode methodNode) {
				controller.examineIncoming(methodNode);
			}

			@Override
			public void examineOutgoing(MethodNode methodNode) {
				controller.examineOutgoing(methodNode);
			}

			@Override
			public void delete(CallGraphNode methodNode) {
				controller.delete(methodNode);
			}

			@Override
			public void selectionChanged() {
				controller.selectionChanged();
			}

		};

		// The graph pane is added to parent after the header, so it fills the space below the
		// header.
		ZestView zestView = new ZestView(parent, display, errorDisplay, callModel, callGraphView, viewCB);
		graphGr = zestView.getGraphGr();
		graphGr.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The graph and the background colour are released with the view's controls.
		parent.addDisposeListener(event -> {
			zestView.dispose();
			backgroundColor.dispose();
		});

		// Created last because it needs the buttons, the graph pane, the model and the filter view
		// built above.
		controller = new RenvaLixController(display, shell, errorDisplay, fileRequest, modelButtons, zestView, callModel, callGraphView);

		// An initial call so the model buttons get enabled states before any user selection.
		controller.selectionChanged();

	}

	public void setFocus() {
		// Needs createPartControl to have run, since graphGr is assigned only there.
		graphGr.setFocus();
	}

	public RenvaLixController getController() {
		return controller;
	}

}
