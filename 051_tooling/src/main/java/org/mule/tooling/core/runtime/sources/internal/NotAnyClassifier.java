/*
 * Accepts an entry exactly when none of the wrapped classifiers accepts it.
 */
package org.mule.tooling.core.runtime.sources.internal;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryClassifier;

public class NotAnyClassifier implements ClasspathEntryClassifier {

	private ClasspathEntryClassifier[] classifiers;
	
	public NotAnyClassifier(ClasspathEntryClassifier ...classifiers) {
		this.classifiers = classifiers;
	}

	@Override
	public boolean classifies(IServerDefinition serverDefiniton, IPath entry) {
		for (ClasspathEntryClassifier classifier : classifiers) {
			// Stops at the first classifier that accepts; with no classifiers, every entry is
			// accepted.
			if (classifier.classifies(serverDefiniton, entry)) {
				return false;
			}
		}
		return true;
	}

}
