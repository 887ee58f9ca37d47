/*
 * Runs a caller's task with a newly built MuleClassLoader as the thread's context class loader,
 * then restores the previous loader and disposes the new one. The project variant builds the
 * loader directly on the given parent and sets native library paths. The full variant puts the
 * project's URLs on top of a cached runtime-server loader. init records the current default
 * Authenticator, which dispose restores if the task replaced it, and on the first call it
 * schedules JDK singleton warm-up on the SWT display thread.
 */
package org.mule.tooling.core.classloader;

import java.awt.Toolkit;
import java.net.Authenticator;
import java.net.URL;
import java.sql.DriverManager;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.utils.SilentRunner;

public class MuleClassLoaderUtils {

	/**
	 * Overwritten on every init call, so dispose restores the authenticator that was present when
	 * the latest run began.
	 */
	private static Authenticator STUDIO_AUTHENTICATOR;
	
	private static final AtomicBoolean initialized = new AtomicBoolean(false);

	public static void init() {
		STUDIO_AUTHENTICATOR = CoreUtils.getCurrentAuthenticator();
		
		// Only the first caller schedules warm-up. asyncExec queues it, so it may run after the
		// first task.
		if (initialized.compareAndSet(false, true)) {
			scheduleInit();
		}
		
	}
	
	private static void scheduleInit() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				doInit();
			}
		});
		
	}
	
	private static void doInit() {
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try {

			// Initialize JDK singletons while the system class loader is the context class loader
			Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

			// Touching these now makes the JDK singletons capture the system loader, not a loader
			// that dispose later discards.
			DriverManager.getDrivers();
			Toolkit.getDefaultToolkit();
			ImageIO.getCacheDirectory();

		} finally {
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}

	private MuleClassLoaderUtils() {
	}

	public static MuleClassLoader createMuleClassLoader(URL[] urls, ClassLoader parent) {
		return new MuleClassLoader(urls, parent);
	}

	public static <T> T runWithProjectClassPath(final Callable<T> callable, final IMuleProject muleProject, final ClassLoader parentClassloader) {
		init();
		return SilentRunner.run(new Callable<T>() {

			@Override
			public T call() throws Exception {
				ProjectClassPath classPath = new ProjectClassPathProvider().getClassPath(muleProject);
				MuleClassLoader createMuleClassLoader = createMuleClassLoader(classPath.getUrls(), parentClassloader);

				// Only this variant sets library paths; the full variant's loader relies on
				// super.findLibrary alone.
				createMuleClassLoader.setLibraryPaths(classPath.getNativeLibraryPaths());

				final Thread currentThread = Thread.currentThread();
				final ClassLoader old = currentThread.getContextClassLoader();
				currentThread.setContextClassLoader(createMuleClassLoader);

				try {
					return callable.call();
				} finally {
					// The context loader is restored before dispose, and both steps run even when
					// the task throws.
					Thread.currentThread().setContextClassLoader(old);
					dispose(createMuleClassLoader);
				}
			}
		}, null);
	}

	public static <T> T runWithFullClassPath(final Callable<T> callable, final IMuleProject muleProject, final ClassLoader parentClassloader) {
		return runWithFullClassPath(callable, muleProject, parentClassloader, null);
	}

	public static <T> T runWithFullClassPath(final Callable<T> callable, final IMuleProject muleProject, final ClassLoader parentClassloader, T defaultValue) {
		init();
		return SilentRunner.run(new Callable<T>() {

			@Override
			public T call() throws Exception {

				ProjectClassPathProvider projectClassPathProvider = new ProjectClassPathProvider();
				// The runtime-server loader comes from the shared cache and is never disposed
				// here. Only the per-call project loader is shut down, so its leak prevention
				// matches only objects tied to that loader.
				MuleClassLoader runtimeServer = MuleCorePlugin.getInstance().getMuleRuntimeClassloaderCache().get(muleProject, parentClassloader);
				URL[] urls = projectClassPathProvider.getClassPath(muleProject).getUrls();

				MuleClassLoader createMuleClassLoader = createMuleClassLoader(urls, runtimeServer);

				final Thread currentThread = Thread.currentThread();
				final ClassLoader old = currentThread.getContextClassLoader();
				currentThread.setContextClassLoader(createMuleClassLoader);

				try {
					return callable.call();
				} finally {
					Thread.currentThread().setContextClassLoader(old);
					dispose(createMuleClassLoader);

				}
			}
		}, defaultValue);
	}

	/**
	 * Throwable is caught because dispose runs in finally blocks, where an escaping error would
	 * replace the task's result or exception.
	 */
	public static void dispose(ClassLoader classLoader) {
		try {
			if (classLoader instanceof MuleClassLoader) {
				((MuleClassLoader) classLoader).shutdown();
			}
			
			//restore the default authenticator if it was changed
			Authenticator currentAuthenticator = CoreUtils.getCurrentAuthenticator();
			if (currentAuthenticator != STUDIO_AUTHENTICATOR) {
				MuleCorePlugin.logWarning("Authenticator was changed to "+ (currentAuthenticator != null ? currentAuthenticator.getClass() : "null") + ". Restoring default authenticator to " + (STUDIO_AUTHENTICATOR != null ? STUDIO_AUTHENTICATOR.getClass() : "null"));
				Authenticator.setDefault(STUDIO_AUTHENTICATOR);
			}
		} catch (Throwable t) {
			MuleCorePlugin.logWarning("There were problems disposing the Mule Classloader", t);	
		}
	}

}
