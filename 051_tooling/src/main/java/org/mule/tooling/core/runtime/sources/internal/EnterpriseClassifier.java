package org.mule.tooling.core.runtime.sources.internal;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.runtime.sources.ClasspathEntryClassifier;

/**
 * To be able to know if a jar file corresponds to an enterprise runtime library.
 */
public class EnterpriseClassifier extends JarFileEntryClassifier implements ClasspathEntryClassifier {
	private static final String ENTERPRISE_GROUPID = "com.garletia";

	private static class EnterpriseClassifierHolder {
		private static final EnterpriseClassifier INSTANCE = new EnterpriseClassifier();
	}

	private EnterpriseClassifier() {

	}

	public static EnterpriseClassifier getInstance() {
		return EnterpriseClassifierHolder.INSTANCE;
	}

	/**
	 * On a non-enterprise runtime this is always false. A com.garletia jar that is not also
	 * community therefore counts as third-party there.
	 */
	@Override
	public boolean doClassifies(IServerDefinition definition, IPath entry, String groupId) {
		if (definition.isEnterpriseRuntime()) {
			return groupId.startsWith(ENTERPRISE_GROUPID);
		}
		return false;
	}

}
