/*
 * Callback for IMuleConfigurationManager.process, handed a file, its MuleConfiguration and one
 * MessageFlowEntity, and returning a boolean.
 */
package org.mule.tooling.core.model;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMuleConfigurationVisitor {
	boolean accept(IFile iFile, MuleConfiguration configuration, MessageFlowEntity entity);
}
