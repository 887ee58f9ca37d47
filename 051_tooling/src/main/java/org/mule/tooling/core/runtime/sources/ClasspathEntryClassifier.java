/*
 * Contract for deciding whether a jar at a given path falls into one category for the given server
 * definition.
 */
package org.mule.tooling.core.runtime.sources;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public interface ClasspathEntryClassifier {

	boolean classifies(IServerDefinition serverDefinition, IPath path);
}
