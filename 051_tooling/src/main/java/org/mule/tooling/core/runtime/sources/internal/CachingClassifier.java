/*
 * Memoizes another classifier's answer per entry path in a map guarded by its own lock.
 */
package org.mule.tooling.core.runtime.sources.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryClassifier;

public class CachingClassifier implements ClasspathEntryClassifier {
	private ClasspathEntryClassifier decorated;
	/**
	 * Keyed by path alone, so the answer computed for the first server definition is reused for
	 * every later server asking about the same path.
	 */
	private Map<IPath, Boolean> resultsMap = new HashMap<>(400);

	public CachingClassifier(ClasspathEntryClassifier decorated) {
		this.decorated = decorated;
	}
	@Override
	public boolean classifies(IServerDefinition serverDefinition, 	IPath entryPath) {
		synchronized (resultsMap) {
			// The decorated classifier runs while the lock is held, so concurrent calls on this
			// instance are serialized.
			return resultsMap.computeIfAbsent(entryPath, entry -> decorated.classifies(serverDefinition, entry)).booleanValue();
		}
	}
}
