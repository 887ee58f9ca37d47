/*
 * Fetches the metadata keys of one component by building a tooling client for the project against
 * the shared tooling instance. It then opens a tooling application and asks that application's
 * metadata service for the keys at the component path. Any Exception raised along the way is
 * logged and turned into a failure MetadataResult instead of propagating, so callers handle
 * success and failure through the same return value.
 */
package org.mule.tooling.metadata.api.impl;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.mule.tooling.client.ToolingClientFactory;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.startup.ToolingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.metadata.api.utils.MetadataKeysRetriever;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;

public class DefaultMetadataKeysRetriever implements MetadataKeysRetriever {

    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeys(ToolingProject toolingProject, MuleConfiguration muleConfiguration, IMessageFlowNode messageFlowNode, String componentPath) {
        try {
            final IMuleInstance toolingInstance = ToolingManager.getInstance().getToolingInstance();
            ToolingClient client = ToolingClientFactory.buildToolingClient(toolingInstance, toolingProject.getProject());
            // Try-with-resources closes the application after getMetadataKeys returns, and also
            // when it throws, before control reaches the catch block.
            try (ToolingApplication application = client.newToolingApplication(toolingProject)) {
                final MetadataToolingService metadataToolingService = application.getMetadataToolingService();
                return metadataToolingService.getMetadataKeys(componentPath);
            }
        } catch (Exception e) {
            MuleCorePlugin.logError("Datasense metadata types retrieval failed for global element ", e);
            // The message comes from the cause when there is one, otherwise from the exception
            // itself; for example, a wrapper whose cause says "timeout" reports "timeout". The
            // full stack trace becomes the reason, and the failure code is always UNKNOWN.
            return MetadataResult.failure(MetadataFailure.Builder.newFailure().withMessage(e.getCause() != null ? e.getCause().getMessage() : e.getMessage())
                    .withFailureCode(new FailureCode("UNKNOWN")).withReason(ExceptionUtils.getStackTrace(e)).onComponent());
        }
    }


}
