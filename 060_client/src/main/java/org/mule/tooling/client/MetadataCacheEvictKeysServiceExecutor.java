/*
 * Executor that asks the tooling application's metadata service to drop the cached metadata keys
 * for one component location. It plugs into the template's request flow. The template installs the
 * project, saves the edited node and opens the tooling application, then calls doRunService here
 * with that application in the context. A fluent builder adds the component location to the shared
 * template settings.
 */
package org.mule.tooling.client;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.core.MuleCorePlugin;

public class MetadataCacheEvictKeysServiceExecutor extends ToolingApplicationServiceExecutorTemplate<Void> {

    /**
     * Location handed to the metadata service. The constructor asserts it is non-empty, but only
     * when assertions are enabled.
     */
    private final String componentLocation;

    public static class MetadataCacheEvictKeysServiceExecutorBuilder
            extends ToolingApplicationServiceExecutorTemplateBuilder<Void, MetadataCacheEvictKeysServiceExecutorBuilder> {

        String componentLocation;

        @Override
        public MetadataCacheEvictKeysServiceExecutor build() {
            return new MetadataCacheEvictKeysServiceExecutor(this);
        }

        public MetadataCacheEvictKeysServiceExecutorBuilder componentLocation(String componentLocation) {
            this.componentLocation = componentLocation;
            // Returns the same builder through self, so this setter chains with the inherited
            // template setters.
            return self();
        }

        @Override
        protected MetadataCacheEvictKeysServiceExecutorBuilder self() {
            return this;
        }
    }

    private MetadataCacheEvictKeysServiceExecutor(MetadataCacheEvictKeysServiceExecutorBuilder builder) {
        super(builder);
        assert StringUtils.isNotEmpty(builder.componentLocation);
        this.componentLocation = builder.componentLocation;
    }

    public static MetadataCacheEvictKeysServiceExecutorBuilder newBuilder() {
        return new MetadataCacheEvictKeysServiceExecutorBuilder();
    }

    /**
     * Any exception from the eviction is logged and turned into a failure response instead of
     * propagating. On success the response carries a null payload, since there is nothing to
     * return.
     */
    @Override
    protected ServiceResponse<Void> doRunService(ToolingRequestContext context) {
        MetadataToolingService metadataService = context.getToolingApplication().getMetadataToolingService();
        try {
            metadataService.evictMetadataKeysAt(componentLocation);
            return ServiceResponseFactory.success(null);
        } catch (Exception e) {
            MuleCorePlugin.logError("Datasense metadata types retrieval failed for global element ", e);
            return ServiceResponseFactory.failure(e);
        }
    }

}
