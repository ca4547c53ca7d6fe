package net.sf.renvalix.model;

/**
 * Listens to changes of a {@link CallModel}.
 */
public interface CallModelListener {

	/**
	 * Called after each change of the model.
	 */
	void changed(CallModelEvent event);

}
