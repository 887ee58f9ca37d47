/*
 * Fetches the metadata keys available at one component location and turns the metadata result into
 * a service response. The template supplies the open tooling application through the request
 * context. This class only queries the application's metadata service and maps success or failure
 * onto the response fields. A fluent builder adds the location to the shared executor settings.
 */
package org.mule.tooling.client;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataFailure;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.core.MuleCorePlugin;

public class MetadataKeysServiceExecutor extends ToolingApplicationServiceExecutorTemplate<MetadataKeysContainer> {

    /**
     * Component location whose keys are requested. The constructor asserts it is non-empty when
     * assertions are enabled.
     */
    private final String componentLocation;

    public static class MetadataKeysExecutorBuilder
            extends ToolingApplicationServiceExecutorTemplateBuilder<MetadataKeysContainer, MetadataKeysExecutorBuilder> {

        String componentLocation;

        @Override
        public MetadataKeysServiceExecutor build() {
            return new MetadataKeysServiceExecutor(this);
        }

        public MetadataKeysExecutorBuilder componentLocation(String componentLocation) {
            this.componentLocation = componentLocation;
            return self();
        }

        @Override
        protected MetadataKeysExecutorBuilder self() {
            return this;
        }
    }

    private MetadataKeysServiceExecutor(MetadataKeysExecutorBuilder builder) {
        super(builder);
        assert StringUtils.isNotEmpty(builder.componentLocation);
        this.componentLocation = builder.componentLocation;
    }

    public static MetadataKeysExecutorBuilder newBuilder() {
        return new MetadataKeysExecutorBuilder();
    }

    /**
     * Maps three outcomes, and any thrown exception is logged and returned as a failure response.
     */
    @Override
    protected ServiceResponse<MetadataKeysContainer> doRunService(ToolingRequestContext context) {
        MetadataToolingService metadataService = context.getToolingApplication().getMetadataToolingService();
        try {
            MetadataResult<MetadataKeysContainer> result = metadataService.getMetadataKeys(componentLocation);
            // On success, the key container is passed through with an empty message and an empty
            // reason.
            if (result.isSuccess()) {
                return ServiceResponseFactory.from(result.isSuccess(), "", "", result.get());
            }
            List<MetadataFailure> failure = result.getFailures();
            // Only the first failure is reported. Its failure code value becomes the message and
            // its reason becomes the detail. For example, with two failures listed, only the first
            // one's code and reason appear in the response.
            if (!failure.isEmpty()) {
                MetadataFailure metadataFailure = failure.get(0);
                FailureCode failureCode = metadataFailure.getFailureCode();
                String message = failureCode.getValue();
                return ServiceResponseFactory.from(result.isSuccess(), message, metadataFailure.getReason(), result.get());

            } else {
                // A failed result that lists no failures still yields a response, with a generic
                // message and UNKNOWN as the reason.
                return ServiceResponseFactory.from(result.isSuccess(), "Unexpected error", "UNKNOWN", result.get());
            }
        } catch (Exception e) {
            MuleCorePlugin.logError("Datasense metadata types retrieval failed for global element ", e);
            return ServiceResponseFactory.failure(e);
        }
    }

}
