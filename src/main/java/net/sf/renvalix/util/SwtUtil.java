package net.sf.renvalix.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;

/**
 * Helpers for working with SWT from other threads.
 */
public final class SwtUtil {

	private final Display display;

	public SwtUtil(Display display) {
		this.display = display;
	}

	/**
	 * Wraps an object so that each call of an interface method runs on the display's thread,
	 * through {@link Display#syncExec(Runnable)}; the caller waits for the call to finish.
	 *
	 * @param type the interface to wrap
	 * @param target the object that does the work
	 * @return a <code>type</code> that hands each call to <code>target</code> on the SWT thread
	 */
	public <T> T syncExecd(Class<T> type, final T target) {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
				// A wrapper equals only itself, so that it can be removed again where it was added.
				if (method.getDeclaringClass() == Object.class && method.getName().equals("equals")) {
					return proxy == args[0];
				}
				final Object[] result = new Object[1];
				final Throwable[] failure = new Throwable[1];
				display.syncExec(new Runnable() {
					public void run() {
						try {
							result[0] = method.invoke(target, args);
						}
						catch (InvocationTargetException e) {
							failure[0] = e.getTargetException();
						}
						catch (IllegalAccessException e) {
							failure[0] = e;
						}
					}
				});
				if (failure[0] != null) {
					throw failure[0];
				}
				return result[0];
			}
		};
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

}
