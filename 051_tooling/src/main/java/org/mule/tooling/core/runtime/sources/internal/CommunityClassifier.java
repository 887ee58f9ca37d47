/*
 * Marks jars whose Maven group id starts with org.mule as community entries for any server
 * definition. The jar reading and group-id lookup come from JarFileEntryClassifier, and one shared
 * instance is held lazily.
 */
package org.mule.tooling.core.runtime.sources.internal;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class CommunityClassifier extends JarFileEntryClassifier {

	private static final String COMMUNITY_GROUPID = "org.mule";
	
	private static class CommunityClassifierHolder {
		private static final CommunityClassifier INSTANCE = new CommunityClassifier();
	}

	private CommunityClassifier() {
		
	}
	
	public static CommunityClassifier getInstance() {
		return CommunityClassifierHolder.INSTANCE;
	}
	
	@Override
	public boolean doClassifies(IServerDefinition definition, IPath entry, String groupId) {
		// Plain prefix test: org.mule.modules matches, and so does org.mulex, since no dot is
		// required after the prefix.
		return groupId.startsWith(COMMUNITY_GROUPID);
	}

}
