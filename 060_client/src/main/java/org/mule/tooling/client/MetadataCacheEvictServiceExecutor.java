/*
 * Executor that asks the tooling application's metadata service to evict the cached metadata
 * stored for one component location. The shared template does the setup: it installs the project,
 * writes the edited node into its configuration file and opens a tooling application. It then
 * calls doRunService with that application in the context. A fluent builder adds the location to
 * the common settings.
 */
package org.mule.tooling.client;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.core.MuleCorePlugin;

public class MetadataCacheEvictServiceExecutor extends ToolingApplicationServiceExecutorTemplate<Void> {

    /**
     * Target location for the eviction. Non-emptiness is checked only by an assert in the
     * constructor.
     */
    private final String componentLocation;

    public static class MetadataCacheEvictServiceExecutorBuilder
            extends ToolingApplicationServiceExecutorTemplateBuilder<Void, MetadataCacheEvictServiceExecutorBuilder> {

        String componentLocation;

        @Override
        public MetadataCacheEvictServiceExecutor build() {
            return new MetadataCacheEvictServiceExecutor(this);
        }

        public MetadataCacheEvictServiceExecutorBuilder componentLocation(String componentLocation) {
            this.componentLocation = componentLocation;
            return self();
        }

        @Override
        protected MetadataCacheEvictServiceExecutorBuilder self() {
            return this;
        }
    }

    private MetadataCacheEvictServiceExecutor(MetadataCacheEvictServiceExecutorBuilder builder) {
        super(builder);
        assert StringUtils.isNotEmpty(builder.componentLocation);
        this.componentLocation = builder.componentLocation;
    }

    public static MetadataCacheEvictServiceExecutorBuilder newBuilder() {
        return new MetadataCacheEvictServiceExecutorBuilder();
    }

    /**
     * Exceptions thrown by the metadata service are logged and wrapped as a failure response.
     * Success yields a response with a null payload.
     */
    @Override
    protected ServiceResponse<Void> doRunService(ToolingRequestContext context) {
        MetadataToolingService metadataService = context.getToolingApplication().getMetadataToolingService();
        try {
            metadataService.evictMetadataAt(componentLocation);
            return ServiceResponseFactory.success(null);
        } catch (Exception e) {
            MuleCorePlugin.logError("Datasense metadata types retrieval failed for global element ", e);
            return ServiceResponseFactory.failure(e);
        }
    }

}
