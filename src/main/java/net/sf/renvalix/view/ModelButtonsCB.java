/*
 * Receives the model toolbar's clicks, one method per button, none taking arguments.
 */
package net.sf.renvalix.view;

public interface ModelButtonsCB {

	void openSelected();

	void incomingSelected();

	void outgoingSelected();

	void deleteSelected();

	void deleteConnectedSelected();

	void keepSelected();

	void keepConnectedSelected();

	void deleteOrphans();

	void clear();
}
