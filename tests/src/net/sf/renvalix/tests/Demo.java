/*
 * Builds, once per run, a workspace Java project named demo from the source strings here, fully
 * built and indexed, and gives tests lookups of its units, types and methods. The sources cover an
 * override, calling field initializers, a test-named caller, a lambda call, a generic override and
 * a broken unit. Work for the SWT thread goes through syncExec, with its failure rethrown on the
 * caller. Expected dialogs are found by polling open shells, then closed.
 */
package net.sf.renvalix.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The Java project that the tests examine, and ways to work on the SWT thread.
 */
final class Demo {

	static final String PRICING = """
			package demo;
			public class Pricing {
				int price() {
					return 3;
				}
			}
			""";

	/**
	 * Overrides price, so a call on a Pricing may reach either method.
	 */
	static final String SALE_PRICING = """
			package demo;
			public class SalePricing extends Pricing {
				@Override
				int price() {
					return 2;
				}
			}
			""";

	/**
	 * Both field initializers make calls: pricing constructs a SalePricing and base calls
	 * Pricing.price.
	 */
	static final String SHOP = """
			package demo;
			public class Shop {
				private final Pricing pricing = new SalePricing();
				private final int base = new Pricing().price();
				int total(int n) {
					return n * pricing.price() + base;
				}
				void checkout() {
					System.out.println(total(2));
				}
			}
			""";

	static final String SHOP_TEST = """
			package demo;
			public class ShopTest {
				void testTotal() {
					new Shop().total(1);
				}
			}
			""";

	/**
	 * checkout is called only from inside a lambda body.
	 */
	static final String REGISTER = """
			package demo;
			public class Register {
				void open(Shop shop) {
					Runnable later = () -> shop.checkout();
					later.run();
				}
			}
			""";

	static final String BOX = """
			package demo;
			public class Box<T extends Number> {
				void put(T item) {
				}
			}
			""";

	/**
	 * put(Integer) overrides put(T) through the type argument, though the declared parameter types
	 * differ.
	 */
	static final String INT_BOX = """
			package demo;
			public class IntBox extends Box<Integer> {
				@Override
				void put(Integer item) {
				}
			}
			""";

	/**
	 * Does not compile: the type <code>Missing</code> does not exist.
	 */
	static final String TILL = """
			package demo;
			public class Till {
				void scan(Missing item) {
				}
				void close(Shop shop) {
					shop.checkout();
				}
			}
			""";

	/**
	 * Assigned only after setup ends, so later calls reuse the finished project.
	 */
	private static IJavaProject project;

	private Demo() {
	}

	/**
	 * The project <code>demo</code>, built and indexed; made on the first call.
	 */
	static synchronized IJavaProject project() throws Exception {
		// The method is synchronized, so concurrent first calls cannot both create the project.
		if (project != null) {
			return project;
		}
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		p.create(null);
		p.open(null);
		IProjectDescription description = p.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(description, null);
		IFolder src = p.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(p);
		// Sources come from src, the JRE container is the library, and output goes to bin.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) },
				p.getFolder("bin").getFullPath(), null);
		IFolder pkg = src.getFolder("demo");
		pkg.create(true, true, null);
		// Each pair is a type name and its source; the file name must match the public class.
		String[][] files = { { "Pricing", PRICING }, { "SalePricing", SALE_PRICING }, { "Shop", SHOP },
				{ "ShopTest", SHOP_TEST }, { "Register", REGISTER }, { "Box", BOX }, { "IntBox", INT_BOX },
				{ "Till", TILL } };
		for (String[] file : files) {
			pkg.getFile(file[0] + ".java").create(
					new ByteArrayInputStream(file[1].getBytes(StandardCharsets.UTF_8)), true, null);
		}
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// Blocks until the index is ready; the empty requestor drops the result, so this search
		// only serves to wait.
		new SearchEngine().searchAllTypeNames(null, SearchPattern.R_EXACT_MATCH, "Shop".toCharArray(),
				SearchPattern.R_EXACT_MATCH, IJavaSearchConstants.TYPE, SearchEngine.createWorkspaceScope(),
				new TypeNameRequestor() {
				}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		project = javaProject;
		return project;
	}

	static ICompilationUnit unit(String type) throws Exception {
		return type(type).getCompilationUnit();
	}

	static IType type(String type) throws Exception {
		return project().findType("demo." + type);
	}

	/**
	 * A method of a demo type, taken by name: the demo types overload none.
	 */
	static IMethod method(String type, String name) throws Exception {
		for (IMethod method : type(type).getMethods()) {
			if (method.getElementName().equals(name)) {
				return method;
			}
		}
		// Fails the calling test and names the member it could not find.
		throw new AssertionError(type + "." + name);
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Runs on the SWT thread and waits for the result.
	 */
	static <T> T ui(Callable<T> work) throws Exception {
		// One-element arrays carry the result and failure out of the lambda, since captured locals
		// must be effectively final.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		display().syncExec(() -> {
			try {
				result[0] = work.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		// Rethrown on the calling thread, so the test sees the work's own exception.
		if (failure[0] != null) {
			throw failure[0];
		}
		// An unchecked cast: a wrong T surfaces as a ClassCastException where the caller uses the
		// value.
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Waits for an open dialog with the given title and message, closes it and returns whether
	 * one came within ten seconds.
	 */
	static boolean closeDialog(String title, String message) throws Exception {
		// 100 polls with 100 ms sleeps give about ten seconds; the test thread sleeps outside the
		// UI thread, so the dialog stays responsive.
		for (int i = 0; i < 100; i++) {
			Boolean closed = ui(() -> {
				for (Shell shell : display().getShells()) {
					// The message must equal one label's whole text, searched through nested
					// composites.
					if (shell.isVisible() && shell.getText().equals(title) && labels(shell).contains(message)) {
						// Closing the shell ends the blocking dialog call on the UI thread.
						shell.close();
						return true;
					}
				}
				return false;
			});
			if (closed) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * Depth first: each child label comes before the labels inside the next child composite.
	 */
	private static List<String> labels(Composite composite) {
		List<String> out = new ArrayList<String>();
		for (Control child : composite.getChildren()) {
			if (child instanceof Label label) {
				out.add(label.getText());
			}
			if (child instanceof Composite inner) {
				out.addAll(labels(inner));
			}
		}
		return out;
	}

}
