/*
 * Abstraction for obtaining the metadata keys of a component in a project, identified by its
 * component path, returned in a MetadataResult that can hold either the keys or a failure.
 */
package org.mule.tooling.metadata.api.utils;

import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.runtime.tooling.ToolingProject;

public interface MetadataKeysRetriever {
    MetadataResult<MetadataKeysContainer> getMetadataKeys(ToolingProject toolingProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode, String componentPath);
}
