/*
 * Receives the export button's request to write the graph as dot.
 */
package net.sf.renvalix.view;

public interface ExportButtonsCB {

	void exportDot();

}
