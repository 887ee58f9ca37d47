/*
 * Runs a value-provider lookup against a tooling application. A fluent builder collects the
 * component location, provider name and timeout, and the constructor copies them into final
 * fields. The inherited template then calls doRunService with a request context, which fetches the
 * application's value-provider service and returns its response of values unchanged.
 */
package org.mule.tooling.client;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ValueProviderExecutionRequest;
import org.mule.tooling.client.api.ValueProviderToolingService;
import org.mule.tooling.client.api.value.Value;

public class ValueProviderExecutor extends ToolingApplicationServiceExecutorTemplate<Set<Value>> {

    private final int timeOutInMilliseconds;
    private final String componentLocation;
    private final String providerName;

    /**
     * Each setter stores its value and returns self(), so calls chain with this subtype rather
     * than the parent builder type. A timeout that is never set stays at the int default of zero.
     */
    public static class ValueProviderExecutorBuilder extends ToolingApplicationServiceExecutorTemplate.ToolingApplicationServiceExecutorTemplateBuilder<Set<Value>, ValueProviderExecutorBuilder> {

        int timeOutInMilliseconds;
        String componentLocation;
        String providerName;

        @Override
        public ValueProviderExecutor build() {
            return new ValueProviderExecutor(this);
        }

        public ValueProviderExecutorBuilder timeOutInMilliseconds(int timeOutInMilliseconds) {
            this.timeOutInMilliseconds = timeOutInMilliseconds;
            return self();
        }

        public ValueProviderExecutorBuilder componentLocation(String componentLocation) {
            this.componentLocation = componentLocation;
            return self();
        }

        public ValueProviderExecutorBuilder providerName(String providerName) {
            this.providerName = providerName;
            return self();
        }

        @Override
        protected ValueProviderExecutorBuilder self() {
            return this;
        }
    }

    public ValueProviderExecutor(ValueProviderExecutorBuilder builder) {
        super(builder);
        // These checks run only when the JVM has assertions enabled; otherwise an empty or null
        // location or provider name passes straight into the request.
        assert StringUtils.isNotEmpty(builder.componentLocation);
        assert StringUtils.isNotEmpty(builder.providerName);
        this.timeOutInMilliseconds = builder.timeOutInMilliseconds;
        this.componentLocation = builder.componentLocation;
        this.providerName = builder.providerName;
    }

    @Override
    protected ServiceResponse<Set<Value>> doRunService(ToolingRequestContext context) {
        // The service is looked up from the context on every run instead of being kept by this
        // executor, so each call uses whatever application the context supplies.
        ValueProviderToolingService valueProviderToolingService = context.getToolingApplication().getValueProviderToolingService();
        ValueProviderExecutionRequest providerRequest = ToolingValueProviderExecutionRequest.builder()
                .withLocation(componentLocation)
                .withProviderName(providerName)
                .withTimeout(timeOutInMilliseconds)
                .build();
        ServiceResponse<Set<Value>> setServiceResponse = valueProviderToolingService.retrieveValues(providerRequest);
        return setServiceResponse;
    }
}
