/*
 * Immutable value provider request carrying a location, a provider name and a timeout. The
 * constructor is private, so instances come only from builder(), whose builder has a private
 * constructor as well. Fields left unset in the builder reach the request as null for the strings
 * and 0 for the timeout.
 */
package org.mule.tooling.client;

import org.mule.tooling.client.api.ValueProviderExecutionRequest;

/**
 * Value provider request used to call value providers within the tooling.
 */
public class ToolingValueProviderExecutionRequest implements ValueProviderExecutionRequest {

    private final String location;
    private final String providerName;
    private final long timeout;

    /**
     * Stores the values unchecked; the builder performs no validation before calling this.
     */
    private ToolingValueProviderExecutionRequest(String location, String providerName, long timeout) {
        this.location = location;
        this.providerName = providerName;
        this.timeout = timeout;
    }


    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }

    /**
     * The only way to get a builder, since its constructor is private.
     */
    public static ToolingValueProviderExecutionRequestBuilder builder() {
        return new ToolingValueProviderExecutionRequestBuilder();
    }

    public static class ToolingValueProviderExecutionRequestBuilder {

        private String location;
        private String providerName;
        /**
         * Stays 0 unless withTimeout is called.
         */
        private long timeout;

        private ToolingValueProviderExecutionRequestBuilder() {
        }

        public ToolingValueProviderExecutionRequestBuilder withLocation(String location) {
            this.location = location;
            return this;
        }

        public ToolingValueProviderExecutionRequestBuilder withProviderName(String providerName) {
            this.providerName = providerName;
            return this;
        }

        public ToolingValueProviderExecutionRequestBuilder withTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Each call creates a new request from the current values, so the builder can be reused
         * for requests that differ in one field.
         */
        public ToolingValueProviderExecutionRequest build() {
            return new ToolingValueProviderExecutionRequest(location, providerName, timeout);
        }

    }
}
