/*
 * Loads classes and native libraries for a project run from a given set of URLs, and on shutdown
 * removes JVM-wide references that would keep the loader alive. Native lookups use the parent's
 * answer first and fall back to the configured library paths, returning a temporary copy whose
 * path is recorded. shutdown deletes those copies and drops the library paths. It then runs the
 * leak-prevention steps in a fixed order: commons-logging release, platform MBeans, JDBC drivers
 * and named threads, the HTTP keep-alive timer, and resource-bundle cache entries. The steps
 * swallow or only log reflective failures, so one failing step does not stop the next.
 */
package org.mule.tooling.core.classloader;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.io.FileUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.StudioFileUtils;

public class MuleClassLoader extends URLClassLoader {

	private String[] libraryPaths = null;
	/**
	 * Absolute paths of the temporary native-library copies handed out by findLibrary. It is a
	 * synchronized Vector, so concurrent lookups can append to it, and shutdown sets it to null.
	 */
	private Collection<String> loadedTempNativeLibries = null;
	/**
	 * Directory for the temporary copies. The constructor replaces a null result with an empty
	 * path, so getTemporaryLibraryLocation always has a parent File.
	 */
	private File tempDir = StudioFileUtils.getTempDirectory();

	public MuleClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
		this.loadedTempNativeLibries = new Vector<String>();

		if (this.tempDir == null) {
			this.tempDir = new File("");
		}
	}

	/**
	 * The array is kept as given, not copied, and shutdown nulls its elements, so the caller's
	 * array is emptied too. Leaving it null limits native lookups to the parent's resolution.
	 */
	public void setLibraryPaths(String[] libraryPaths) {
		this.libraryPaths = libraryPaths;
	}

	private File getTemporaryLibraryLocation(String nativeLibName) {
		// Prefixing the current time in milliseconds keeps successive copies of one library apart,
		// e.g. libfoo.so is copied as <millis>-libfoo.so.
		String tempNativeLibName = System.currentTimeMillis() + "-" + nativeLibName;
		return new File(this.tempDir, tempNativeLibName);
	}

	/**
	 * Public entry point to the protected findLibrary, with the same fallback and copying.
	 */
	public String findNativeLibrary(String name) {
		return this.findLibrary(name);
	}

	@Override
	protected String findLibrary(String name) {
		// The parent's answer wins; the library paths are searched only when it returns null.
		String parentResolvedPath = super.findLibrary(name);

		if (parentResolvedPath == null) {
			if (this.libraryPaths != null) {
				for (String libraryPath : libraryPaths) {
					// mapLibraryName gives the platform file name, e.g. "foo" becomes libfoo.so on
					// Linux and libfoo.dylib on macOS. Paths are tried in array order, and the
					// first existing file ends the search.
					String nativeLibName = System.mapLibraryName(name);
					File library = new File(libraryPath, nativeLibName);

					// A missing libfoo.dylib is retried as libfoo.jnilib in the same directory,
					// the other JNI suffix used on macOS.
					if (!library.exists() && nativeLibName.endsWith(".dylib")) {
						nativeLibName = nativeLibName.replace("dylib", "jnilib");
						library = new File(libraryPath, nativeLibName);
					}

					if (library.exists()) {
						// The JVM lets a native library file be loaded by only one class loader at
						// a time. Each lookup therefore returns a fresh copy rather than the
						// original, so successive MuleClassLoaders can load the same library.
						File tempLibrary = getTemporaryLibraryLocation(nativeLibName);

						try {
							FileUtils.copyFile(library, tempLibrary);
							// The path is recorded so shutdown can delete the copy. The list is
							// null after shutdown, so lookups are expected only before it.
							this.loadedTempNativeLibries.add(tempLibrary.getAbsolutePath());
							parentResolvedPath = tempLibrary.getAbsolutePath();
						} catch (Exception ex) {
							MuleCorePlugin.logWarning("Cannot copy native library " + this.fileToString(library) + " to " + this.fileToString(tempLibrary), ex);
							// If copying fails, the original file's path is returned instead of
							// null, so loading can still go ahead.
							parentResolvedPath = library.getAbsolutePath();
						}

						return parentResolvedPath;
					}
				}
			}
		}

		return parentResolvedPath;
	}

	private String fileToString(File f) {
		if (f != null) {
			return f.getAbsolutePath();
		} else {
			return "null";
		}
	}

	public void shutdown() {
		if (this.loadedTempNativeLibries != null) {
			for (String tempNativeLib : this.loadedTempNativeLibries) {
				File toDeleteLib = new File(tempNativeLib);
				// The delete result is ignored; a copy that cannot be removed stays in the
				// temporary directory.
				toDeleteLib.delete();
			}

			this.loadedTempNativeLibries.clear();
			this.loadedTempNativeLibries = null;
		}

		if (this.libraryPaths != null) {
			for (int i = 0; i < this.libraryPaths.length; i++) {
				this.libraryPaths[i] = null;
			}

			this.libraryPaths = null;
		}

		leakPreventionForMule();
		leakPreventionForMBeans();
		leakPreventionForJdbc();
		leakPreventionForHttpClient();
		leakPreventionForResourceBundles();
	}

	private void leakPreventionForMule() {
		try {
			Class<?> logFactory;
			try {
				// findClass searches only this loader's own URLs, not the parent.
				// LogFactory.release(ClassLoader) is therefore called only when commons-logging is
				// on this loader's class path, and it drops the factories cached for this loader.
				// VerifyError is caught alongside exceptions, so an incompatible logging jar
				// cannot abort shutdown.
				logFactory = this.findClass("org.apache.commons.logging.LogFactory");
			} catch (Exception ex) {
				logFactory = null;
			}

			if (logFactory != null) {
				Method releaseMethod = logFactory.getMethod("release", ClassLoader.class);
				releaseMethod.invoke(null, this);
			}
		} catch (Exception ex) {
		} catch (VerifyError e) {
		}

	}

	private void leakPreventionForJdbc() {
		// Each name is matched as a substring, and only against threads whose context class loader
		// is this loader.
		Set<String> maliciousThreads = new HashSet<String>();
		maliciousThreads.add("Abandoned connection cleanup thread");
		maliciousThreads.add("Mule.log.slf4j.ref.handler");
		maliciousThreads.add("Mule.log.clogging.ref.handler");
		maliciousThreads.add("MuleServer.01");

		// Drivers are handled before threads, so the MySQL cleanup thread is asked to shut down
		// before the name-based stop.
		this.leakPreventionForJdbcDrivers();
		this.leakPreventionForMySQL();

		for (String threadName : maliciousThreads) {
			this.leakPreventionForThreads(threadName);
		}
	}

	private void leakPreventionForMySQL() {
		try {
			Class<?> cleanupThreadClass;

			try {
				// Passing false finds the class without running its static initializer. A driver
				// that is absent leaves the class null, and the step is skipped.
				cleanupThreadClass = Class.forName("com.mysql.jdbc.AbandonedConnectionCleanupThread", false, this);
			} catch (Exception ex) {
				cleanupThreadClass = null;
			}

			if (cleanupThreadClass != null && hasDeclaredMethod(cleanupThreadClass, "shutdown")) {
				Method shutdownMethod = cleanupThreadClass.getDeclaredMethod("shutdown");
				shutdownMethod.invoke((Object) null);
			}
		} catch (Exception ex) {
			;
		}

		try {
			Class<?> connectionImplClass;

			try {
				connectionImplClass = Class.forName("com.mysql.jdbc.ConnectionImpl", false, this);
			} catch (Exception ex) {
				connectionImplClass = null;
			}

			if (connectionImplClass != null && hasDeclaredField(connectionImplClass, "cancelTimer")) {
				Field cancelTimerField = connectionImplClass.getDeclaredField("cancelTimer");
				// The field is read with get(null), which only works for a static field.
				// Cancelling the timer ends its background thread.
				if (Modifier.isStatic(cancelTimerField.getModifiers())) {
					cancelTimerField.setAccessible(true);
					Timer timer = (Timer) cancelTimerField.get((Object) null);
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		} catch (Exception ex) {
			;
		}

	}

	private void leakPreventionForJdbcDrivers() {
		// Deregisters each driver that DriverManager returns to this call. A failure is logged for
		// that driver and the loop continues.
		Enumeration<Driver> drivers = DriverManager.getDrivers();

		while (drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();

			try {
				DriverManager.deregisterDriver(driver);
			} catch (SQLException ex) {
				MuleCorePlugin.logWarning(String.format("Error deregistering driver %s", new Object[] { driver }), ex);
			}
		}

		try {
			Class<?> driverManagerClass = Class.forName("java.sql.DriverManager", false, this);

			// Each known internal field name is checked and cleared only if this JDK's
			// DriverManager declares it: writeDrivers and readDrivers as Vectors,
			// registeredDrivers as a CopyOnWriteArrayList. Any reflective failure ends the step
			// silently.
			if (hasDeclaredField(driverManagerClass, "writeDrivers")) {
				Field writeDrivers = driverManagerClass.getDeclaredField("writeDrivers");
				writeDrivers.setAccessible(true);
				Object vector = writeDrivers.get(null);
				((Vector<Driver>) vector).clear();
				vector = null;
			}
			if (hasDeclaredField(driverManagerClass, "readDrivers")) {
				Field readDrivers = driverManagerClass.getDeclaredField("readDrivers");
				readDrivers.setAccessible(true);
				Object vector = readDrivers.get(null);
				((Vector<Driver>) vector).clear();
				vector = null;
			}
			if (hasDeclaredField(driverManagerClass, "registeredDrivers")) {
				Field registeredDrivers = driverManagerClass.getDeclaredField("registeredDrivers");
				registeredDrivers.setAccessible(true);
				Object list = registeredDrivers.get(null);
				((CopyOnWriteArrayList<Driver>) list).clear();
				list = null;
			}

		} catch (Exception e) {
			// Ignore
		}

	}

	/**
	 * Returns true only when clazz itself declares a method with this name and these parameter
	 * types; inherited methods count as absent.
	 */
	private boolean hasDeclaredMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		try {
			if (clazz.getDeclaredMethod(methodName, parameterTypes) != null) {
				return true;
			}

			return false;
		} catch (NoSuchMethodException ex) {
			return false;
		}
	}

	/**
	 * Returns true only when clazz itself declares the field; inherited fields count as absent.
	 */
	private boolean hasDeclaredField(Class<?> clazz, String fieldName) {
		try {
			if (clazz.getDeclaredField(fieldName) != null) {
				return true;
			}

			return false;
		} catch (NoSuchFieldException ex) {
			return false;
		}
	}

	/**
	 * Unregisters each platform MBean whose class loader is this loader; the pattern "*:*" matches
	 * every name. A failure on one bean is swallowed, and the loop moves on to the next.
	 */
	protected void leakPreventionForMBeans() {
		try {
			MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
			Set<ObjectName> allMBeanNames = mBeanServer.queryNames(new ObjectName("*:*"), null);
			Iterator iterator = allMBeanNames.iterator();

			while (iterator.hasNext()) {
				ObjectName mBeanName = (ObjectName) iterator.next();

				try {
					ClassLoader mBeanClassLoader = mBeanServer.getClassLoaderFor(mBeanName);
					if (mBeanClassLoader == this) {
						mBeanServer.unregisterMBean(mBeanName);
					}
				} catch (Exception ex) {
					;
				}
			}
		} catch (Exception ex) {
			;
		}

	}

	private void leakPreventionForThreads(String threadName) {
		try {
			Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
			Set<Thread> threadSet = stackTraces.keySet();
			Iterator iterator = threadSet.iterator();

			while (iterator.hasNext()) {
				Thread t = (Thread) iterator.next();
				// A thread is stopped only when both conditions hold: its context loader is this
				// loader and its name contains threadName. Its context loader is cleared first, so
				// the stopped Thread object no longer references this loader.
				if (t != null && this == t.getContextClassLoader() && t.getName().contains(threadName)) {
					synchronized (t) {
						t.setContextClassLoader((ClassLoader) null);
						t.stop();
					}
				}
			}
		} catch (Exception ex) {
			MuleCorePlugin.logWarning("Potential Class Loader leak. Not able to free classloader GC roots.", ex);
		}

	}

	private void leakPreventionForHttpClient() {
		try {
			// Reads the static keep-alive cache of the JDK's internal HTTP client, then that
			// cache's timer thread. Interrupting the thread and nulling the field removes the
			// reference. A JVM without these classes ends the step quietly; other failures are
			// logged.
			Class<?> httpClientClass = Class.forName("sun.net.www.http.HttpClient");
			Class<?> keepAliveTimerClass = Class.forName("sun.net.www.http.KeepAliveCache");
			if (httpClientClass != null && keepAliveTimerClass != null) {
				Field kac = httpClientClass.getDeclaredField("kac");
				kac.setAccessible(true);
				Field keepAliveTimer = keepAliveTimerClass.getDeclaredField("keepAliveTimer");
				keepAliveTimer.setAccessible(true);
				Object keepAliveCacheInstance = kac.get((Object) null);
				Thread t = (Thread) keepAliveTimer.get(keepAliveCacheInstance);
				if (t != null) {
					t.interrupt();
					keepAliveTimer.set(keepAliveCacheInstance, (Object) null);
				}
			}
		} catch (ClassNotFoundException e) {
			;
		} catch (Exception ex) {
			MuleCorePlugin.logWarning("Potential Class Loader leak. Not able to free classloader GC roots.", ex);
		}

	}

	private void leakPreventionForResourceBundles() {
		try {
			Field cacheListField = ResourceBundle.class.getDeclaredField("cacheList");
			cacheListField.setAccessible(true);
			Map<?, ?> cacheList = (Map<?, ?>) cacheListField.get(null);
			Set<?> keys = cacheList.keySet();
			Field loaderRefField = null;
			Iterator<?> keysIter = keys.iterator();

			// Remove every cache entry whose loader is this class loader or one of its children
			keyLoop: while (true) {
				ClassLoader loader;
				do {
					if (!keysIter.hasNext()) {
						break keyLoop;
					}

					Object key = keysIter.next();
					if (loaderRefField == null) {
						// Looked up once, from the first key, and reused for all later keys.
						loaderRefField = key.getClass().getDeclaredField("loaderRef");
						loaderRefField.setAccessible(true);
					}

					WeakReference<?> loaderRef = (WeakReference<?>) loaderRefField.get(key);
					loader = (ClassLoader) loaderRef.get();
					// Climbs the parent chain. A bundle loaded by a child C of this loader reaches
					// this and is removed. One loaded by the system loader, or whose weak
					// reference was cleared, climbs to null and is kept.
					while (loader != null && loader != this) {
						loader = loader.getParent();
					}
				} while (loader == null);

				keysIter.remove();
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Adds nothing to the inherited finalizer; deleting native copies and leak prevention happen
	 * only through shutdown.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}
}
