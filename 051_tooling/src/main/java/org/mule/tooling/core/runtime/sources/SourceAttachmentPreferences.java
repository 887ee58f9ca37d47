/*
 * Stores source attachment locations in the source_attachments child of the instance-scope node
 * org.mule.tooling.core. Whole-runtime attachments are keyed by server id directly in that node.
 * Third-party library attachments live in its thirdparty child node, keyed by the jar's file name.
 * Changes reach the backing store only when save is called.
 */
package org.mule.tooling.core.runtime.sources;

import java.util.Optional;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class SourceAttachmentPreferences {
	
	

	private static final String THIRDPARTY_ATTACHMENTS_KEY = "thirdparty";

	private static final String SOURCE_ATTACHMENTS_KEY = "source_attachments";

	private Preferences preferenceStore;
	
	/**
	 * Each call builds a new wrapper, but every one points at the same preference node, so values
	 * put through one are visible through another.
	 */
	public static SourceAttachmentPreferences get() {
		return new SourceAttachmentPreferences();
		
	}
	
	private SourceAttachmentPreferences() {
		this(InstanceScope.INSTANCE.getNode("org.mule.tooling.core").node(SOURCE_ATTACHMENTS_KEY));
	}

	public SourceAttachmentPreferences(Preferences node) {
		this.preferenceStore = node;
	}

	/**
	 * A missing key and a stored empty string both yield an empty Optional.
	 */
	public Optional<String> getSourceAttachment(String serverId) {
		String attachment = preferenceStore.get(serverId, "");
		return attachment.isEmpty() ? Optional.empty() : Optional.of(attachment);
	}
	
	public void setSourceAttachment(IServerDefinition server, IPath path) {
		preferenceStore.put(server.getId(), path.toOSString());
	}

	/**
	 * The server argument is not used. The key is only the last path segment, so two libraries
	 * with the same jar file name share one attachment.
	 */
	public void setSourceAttachment(IServerDefinition server, IPath libraryFullPath, IPath sourceAttachmentPath) {
		getThirdPartyLibrariesNode().put(getKeyForPreferences(libraryFullPath), sourceAttachmentPath.toOSString());
	}

	private Preferences getThirdPartyLibrariesNode() {
		return preferenceStore.node(THIRDPARTY_ATTACHMENTS_KEY);
	}

	public String getSourceAttachment(IServerDefinition server, IPath libraryFullPath) {
		// When nothing is stored for the jar name, the OS string of Path.EMPTY is returned.
		return getThirdPartyLibrariesNode().get(getKeyForPreferences(libraryFullPath), Path.EMPTY.toOSString());
	}

	private String getKeyForPreferences(IPath libraryFullPath) {
		return libraryFullPath.lastSegment();
	}
	
	/**
	 * Flushes the node to its backing store; a BackingStoreException is logged and reported as
	 * false rather than thrown.
	 */
	public boolean save() {
		try {
			preferenceStore.flush();
			return true;
		} catch (BackingStoreException e) {
			MuleCorePlugin.logError("There was a problem saving source attachment preferences", e);
			return false;
		}
	}

}
