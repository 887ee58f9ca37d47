/*
 * Process-wide memo of the Maven dependency found for each jar path, shared by all callers.
 */
package org.mule.tooling.core.runtime.sources.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.m2.dependency.MavenDependency;

public class DependencyCache {
	
	private DependencyCache() {}

	private static final Map<IPath, MavenDependency> MAVEN_DEP_BY_PATH = new HashMap<>(400);

	public static Optional<MavenDependency> getOrComputeMavenDependency(IPath path, Function<? super IPath, ? extends MavenDependency> mappingFunction) {
		synchronized (MAVEN_DEP_BY_PATH) {
			// A null from the mapping function stores nothing, so a failed lookup comes back as an
			// empty Optional and is retried on the next call. Entries are never removed.
			return Optional.ofNullable(MAVEN_DEP_BY_PATH.computeIfAbsent(path, mappingFunction));
		}
	}

}
