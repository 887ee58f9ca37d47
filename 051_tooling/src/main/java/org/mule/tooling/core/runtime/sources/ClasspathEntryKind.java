/*
 * Names the three categories of runtime classpath entries and binds each constant to a shared
 * caching classifier from ClassifierFactory, to which classifies simply delegates. THIRDPARTY
 * holds for a path only when neither the enterprise nor the community classifier claims it.
 */
package org.mule.tooling.core.runtime.sources;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.internal.ClassifierFactory;

public enum ClasspathEntryKind {
	ENTERPRISE(ClassifierFactory.getEnterpriseClassifier()), 
	COMMUNITY(ClassifierFactory.getComunityClassifier()), 
	THIRDPARTY(ClassifierFactory.getThirdpartyClassifier());
	private ClasspathEntryClassifier classifier;
	
	private ClasspathEntryKind(ClasspathEntryClassifier classifier) {
		this.classifier = classifier;
	}
	public boolean classifies(IServerDefinition serverDefinition, IPath path) {
		return classifier.classifies(serverDefinition, path);
	}
}
