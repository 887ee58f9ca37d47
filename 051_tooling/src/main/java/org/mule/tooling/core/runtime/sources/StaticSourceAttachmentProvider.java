/*
 * Picks a source attachment for a jar by asking the classpath entry kinds in turn. Community jars
 * get the server's source file path, enterprise jars its enterprise source path, and third-party
 * jars whatever path was saved in SourceAttachmentPreferences.
 */
package org.mule.tooling.core.runtime.sources;

import com.google.common.base.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.mule.tooling.core.runtime.server.IServerDefinition;

public class StaticSourceAttachmentProvider implements SourceAttachmentProvider {

	
	
	@Override
	public Optional<IPath> getSourceAttachment(IPath path, IServerDefinition server) {
		IPath sourceAttachmentPath = null;
		// Community is checked before enterprise, so a jar matching both gets the community
		// sources.
		if (ClasspathEntryKind.COMMUNITY.classifies(server, path)) {
			sourceAttachmentPath = server.getSourceFilePath();
		} else if (ClasspathEntryKind.ENTERPRISE.classifies(server, path)) {
			sourceAttachmentPath = server.getEnterpriseSourceFilePath();
		} else if (ClasspathEntryKind.THIRDPARTY.classifies(server, path)) {
			String sourceAttachment = SourceAttachmentPreferences.get().getSourceAttachment(server, path);
			// An empty stored string becomes null, which Optional.fromNullable turns into absent;
			// absent is also the result when no kind matches.
			sourceAttachmentPath = !sourceAttachment.isEmpty() ? Path.fromOSString(sourceAttachment) : null;
		}
		return Optional.fromNullable(sourceAttachmentPath);
	}


}
