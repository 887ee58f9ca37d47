/*
 * Tests the connection of the configuration element being edited and returns the connection
 * service's response unchanged. The component id is the name property of the node the template
 * saved before opening the tooling application. The timeout comes from the builder.
 */
package org.mule.tooling.client;

import java.util.Objects;

import org.mule.tooling.client.api.ConnectionToolingService;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.core.utils.CoreUtils;

public class TestConnectionExecutor extends ToolingApplicationServiceExecutorTemplate<Boolean> {

    /**
     * Timeout in milliseconds passed to the connection test. It stays 0 if the builder setter is
     * never called.
     */
    private final int timeOutInMilliseconds;

    public static class TestConnectionExecutorBuilder
            extends ToolingApplicationServiceExecutorTemplateBuilder<Boolean, TestConnectionExecutorBuilder> {

        int timeOutInMilliseconds;

        @Override
        public TestConnectionExecutor build() {
            return new TestConnectionExecutor(this);
        }

        public TestConnectionExecutorBuilder timeOutInMilliseconds(int timeOutInMilliseconds) {
            this.timeOutInMilliseconds = timeOutInMilliseconds;
            return self();
        }

        @Override
        protected TestConnectionExecutorBuilder self() {
            return this;
        }
    }

    protected TestConnectionExecutor(TestConnectionExecutorBuilder builder) {
        super(builder);
        this.timeOutInMilliseconds = builder.timeOutInMilliseconds;
    }

    @Override
    protected ServiceResponse<Boolean> doRunService(ToolingRequestContext context) {
        ConnectionToolingService connectionToolingService = context.getToolingApplication().getConnectionToolingService();
        // The node in the context is the one returned by the template's save step, not the
        // builder's original node.
        String componentId = CoreUtils.getNameProperty(context.getMessageFlowNode());

        // A node without a name raises NullPointerException here. runServiceRequest catches it and
        // logs it, then returns a failure response.
        Objects.requireNonNull(componentId);

        return connectionToolingService.testConnection(componentId, timeOutInMilliseconds);
    }

}
