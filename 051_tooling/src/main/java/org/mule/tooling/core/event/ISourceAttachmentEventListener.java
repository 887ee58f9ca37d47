/*
 * Called when the enterprise sources bundle attached for a server definition changes, passing that
 * server's home path.
 */
package org.mule.tooling.core.event;

import org.eclipse.core.runtime.IPath;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.utils.eventbus.IEventHandler;

public interface ISourceAttachmentEventListener extends IEventHandler {

	void enterpriseSourcesBundleAttachmentChanged(IServerDefinition serverDefinition, IPath serverHome);

}
