/*
 * Keeps one MuleClassLoader per pair of resolved runtime id and parent class loader, creating it
 * on first request from that runtime's server class path. A requested runtime that is not
 * available is replaced by the default runtime with a warning, so every unavailable id shares the
 * default's entries. This class has no removal path, so cached loaders stay as long as the cache
 * does.
 */
package org.mule.tooling.core.classloader;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaModelException;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;

public class MuleClassLoaderCache {

	private Table<String, ClassLoader, MuleClassLoader> classloaderCache = HashBasedTable.create();

	public MuleClassLoader get(IMuleProject muleProject, ClassLoader parentClassLoader) {
		String requestedRuntimeId = muleProject.getRuntimeId();
		return get(requestedRuntimeId, parentClassLoader);
	}

	private MuleClassLoader get(String requestedRuntimeId, ClassLoader parentClassLoader) {
		String actualRuntimeId = getRuntimeId(requestedRuntimeId);

		if (!classloaderCache.contains(actualRuntimeId, parentClassLoader)) {
			classloaderCache.put(actualRuntimeId, parentClassLoader,
					MuleClassLoaderUtils.createMuleClassLoader(getServerClassPath(actualRuntimeId), parentClassLoader));
		}

		return classloaderCache.get(actualRuntimeId, parentClassLoader);
	}

	private String getRuntimeId(String requestedRuntimeId) {
		String actualRuntimeId = "";
		if (CoreUtils.isServerAvailable(requestedRuntimeId)) {
			actualRuntimeId = requestedRuntimeId;
		} else {
			actualRuntimeId = CoreUtils.getDefaultServerRuntimeId();
			MuleCorePlugin.logWarning("Server version: " + requestedRuntimeId + " not found. Default Server version " + actualRuntimeId + " used.", null);
		}
		return actualRuntimeId;
	}

	/**
	 * Checked exceptions from building the class path are rethrown unchecked. The exception
	 * propagates out of get before put runs, so nothing is cached for that key.
	 */
	private URL[] getServerClassPath(String runtimeId) {
		try {
			Set<URL> serverClassPath = new ProjectClassPathProvider().getServerClassPath(runtimeId);
			return serverClassPath.toArray(new URL[serverClassPath.size()]);
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

}
