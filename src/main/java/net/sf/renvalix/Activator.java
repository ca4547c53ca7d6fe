package net.sf.renvalix;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class: started and stopped by the platform with the bundle, and the access point
 * to the plug-in's log.
 */
public final class Activator extends AbstractUIPlugin {

	/**
	 * The running instance, or <code>null</code> while the bundle is stopped.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the running instance.
	 *
	 * @return the plug-in, or <code>null</code> while it is stopped
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
