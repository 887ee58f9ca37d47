/*
 * Immutable holder that groups the message-flow node, project file and tooling application that
 * belong to one tooling request; it stores the three references unchecked and only exposes them.
 */
package org.mule.tooling.client;

import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.runtime.tooling.ToolingProjectFile;

/**
 * Final class with final fields, so a context cannot change once created.
 */
public final class ToolingRequestContext {

    private final IMessageFlowNode messageFlowNode;
    private final ToolingProjectFile projectFile;
    private final ToolingApplication toolingApplication;

    public ToolingRequestContext(IMessageFlowNode messageFlowNode, ToolingProjectFile projectFile, ToolingApplication toolingApplication) {
        this.messageFlowNode = messageFlowNode;
        this.projectFile = projectFile;
        this.toolingApplication = toolingApplication;
    }

    public IMessageFlowNode getMessageFlowNode() {
        return messageFlowNode;
    }

    public ToolingProjectFile getProjectFile() {
        return projectFile;
    }

    public ToolingApplication getToolingApplication() {
        return toolingApplication;
    }
}
