/*
 * Hands out opened jar files through a per-thread Guava loading cache, so repeated requests for
 * the same File on one thread reuse one CachingJarFile instead of reopening the archive. The
 * single instance comes from a lazy holder class, and load failures are rethrown as IOException.
 */
package org.mule.tooling.core.runtime.sources;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.sources.internal.CachingJarFile;

public class JarFileCache {

	private static final int CACHE_SIZE_PER_RT_RATIO = 300;
	private static final int EVICTION_TIME_FROM_FIRST_REQUEST = 30;
	/**
	 * Each thread builds its own cache on first use. It holds 300 entries per server definition
	 * known at that moment, so 3 servers give 900, and drops an entry 30 seconds after its last
	 * access.
	 */
	private ThreadLocal<LoadingCache<File, JarFile>> mapCache = ThreadLocal.withInitial(() -> {
		int serverCount = MuleCorePlugin.getServerManager().getServerDefinitions().size();
		return CacheBuilder.newBuilder()
					.expireAfterAccess(EVICTION_TIME_FROM_FIRST_REQUEST, TimeUnit.SECONDS)
					.maximumSize(serverCount * CACHE_SIZE_PER_RT_RATIO)
					.build(new CacheLoader<File, JarFile>() {
						@Override
						public JarFile load(File key) throws Exception {
							return new CachingJarFile(key);
						}
					});
	});
	
	private JarFileCache() {
		
	}
	
	
	private static class Singleton {
		private final static JarFileCache instance = new JarFileCache();
	}

	public static JarFileCache instance() {
		return Singleton.instance;
	}
	
	public JarFile getJarFile(File file) throws IOException {
		try {
			return getMapCache().get(file);
		} catch (ExecutionException e) {
			throw handle(e);
		}
	}

	/**
	 * Unwraps the loader's failure: an IOException cause is returned as is, any other cause is
	 * wrapped, and the ExecutionException itself is wrapped when it has no cause.
	 */
	private IOException handle(ExecutionException e) {
		Throwable cause = e.getCause();
		if (cause instanceof IOException) {
			return (IOException) cause;
		}
		return new IOException(cause != null ? cause : e);
	}

	/**
	 * Clears only the calling thread's cache; other threads keep their entries.
	 */
	public void invalidateAll() {
		this.getMapCache().invalidateAll();
	}

	private LoadingCache<File, JarFile> getMapCache() {
		return mapCache.get();
	}
	

}
