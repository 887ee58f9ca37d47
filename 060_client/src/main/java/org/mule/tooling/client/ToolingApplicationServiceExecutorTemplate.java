/*
 * Base for executors that run one request against a temporary tooling application built from the
 * project. runServiceRequest installs the project into the tooling workspace and looks up the file
 * for the chosen configuration. It then saves the edited node into that file, creates a tooling
 * client and application, and passes them to the subclass's doRunService inside a request context.
 * The installed project and the application are closed when the call ends. Subclasses supply
 * doRunService and a builder whose build method returns them. The nested builder collects the
 * shared settings.
 */
package org.mule.tooling.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.ServiceResponseFactory;
import org.mule.tooling.client.api.ToolingApplication;
import org.mule.tooling.client.api.ToolingClient;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.runtime.controller.IMuleInstance;
import org.mule.tooling.runtime.tooling.ToolingProject;
import org.mule.tooling.runtime.tooling.ToolingProjectFile;
import org.mule.tooling.runtime.tooling.ToolingWorkspace;

public abstract class ToolingApplicationServiceExecutorTemplate<T> {

    /**
     * Fixed texts for the failure returned when the configuration has no file in the installed
     * project.
     */
    private static final String NO_STACK_TRACE_MESSAGE = "(No stack trace available)";
    private static final String INVALID_CONFIG_MESSAGE =
            "The current configuration is not part of the project's deployable set of configurations";

    protected final IMuleProject project;
    protected final MuleConfiguration muleConfiguration;
    protected final ToolingWorkspace toolingWorkspace;
    protected final IMuleInstance muleInstance;
    protected final String generalErrorMessage;
    protected final IMessageFlowNode messageFlowNode;
    /**
     * Both functions are passed unchanged to projectFile.saveElement together with
     * messageFlowNode. This class never calls them directly.
     */
    protected final Supplier<IMessageFlowNode> newMessageFlowNodeSupplier;
    protected final Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider;

    /**
     * Every builder setting except the error message must be non-null and is checked here. The
     * error message is checked for blankness only by an assert.
     */
    protected ToolingApplicationServiceExecutorTemplate(ToolingApplicationServiceExecutorTemplateBuilder<?, ?> builder) {
        Objects.requireNonNull(builder.toolingWorkspace);
        Objects.requireNonNull(builder.muleInstance);
        Objects.requireNonNull(builder.project);
        Objects.requireNonNull(builder.muleConfiguration);
        Objects.requireNonNull(builder.messageFlowNode);
        Objects.requireNonNull(builder.newMessageFlowNodeSupplier);
        Objects.requireNonNull(builder.updatedPropertiesProvider);
        assert StringUtils.isNotBlank(builder.generalErrorMessage);

        this.toolingWorkspace = builder.toolingWorkspace;
        this.muleInstance = builder.muleInstance;
        this.project = builder.project;
        this.muleConfiguration = builder.muleConfiguration;
        this.generalErrorMessage = builder.generalErrorMessage;
        this.messageFlowNode = builder.messageFlowNode;
        this.newMessageFlowNodeSupplier = builder.newMessageFlowNodeSupplier;
        this.updatedPropertiesProvider = builder.updatedPropertiesProvider;
    }

    /**
     * Never throws. A configuration with no matching project file gives the fixed
     * invalid-configuration failure. Any exception, including one raised while closing the
     * installed project, is logged with generalErrorMessage and wrapped as a failure.
     */
    public ServiceResponse<T> runServiceRequest() {
        try (ToolingProject toolingProject = toolingWorkspace.install(project);) {
            Optional<ToolingProjectFile> maybeToolingProjectFile = toolingProject.getProjectFile(muleConfiguration);
            if (maybeToolingProjectFile.isPresent()) {
                ToolingProjectFile projectFile = maybeToolingProjectFile.get();
                return runOnToolingApplication(toolingProject, projectFile);
            } else {
                return ServiceResponseFactory.failure(INVALID_CONFIG_MESSAGE, NO_STACK_TRACE_MESSAGE);
            }
        } catch (Exception e) {
            MuleCorePlugin.logError(generalErrorMessage, e);
            return ServiceResponseFactory.failure(e);
        }
    }

    /**
     * The node is saved before the tooling application is opened. The saved node, not the
     * builder's original, goes into the context.
     */
    private ServiceResponse<T> runOnToolingApplication(ToolingProject toolingProject, ToolingProjectFile projectFile)
            throws Exception, IOException, MalformedURLException {
        ToolingClient toolingClient = ToolingClientFactory.buildToolingClient(muleInstance, project);
        IMessageFlowNode messageFlowNode = getUpdatedMessageFlowNode(projectFile);

        // The application is closed as soon as doRunService returns, so a subclass must finish all
        // work with it inside that call.
        try (ToolingApplication toolingApplication = toolingClient.newToolingApplication(toolingProject)) {
            ToolingRequestContext context = new ToolingRequestContext(messageFlowNode, projectFile, toolingApplication);
            return doRunService(context);
        }
    }

    /**
     * Protected, so a subclass can change how the node is saved before the service runs.
     */
    protected IMessageFlowNode getUpdatedMessageFlowNode(ToolingProjectFile projectFile) throws Exception {
        return projectFile.saveElement(messageFlowNode, newMessageFlowNodeSupplier, updatedPropertiesProvider);
    }

    protected abstract ServiceResponse<T> doRunService(ToolingRequestContext context);

    /**
     * R is the concrete builder type. Shared setters return it through self, so they chain with
     * subclass setters such as componentLocation.
     */
    public static abstract class ToolingApplicationServiceExecutorTemplateBuilder<T, R extends ToolingApplicationServiceExecutorTemplateBuilder<T, R>> {

        protected IMuleProject project;
        protected MuleConfiguration muleConfiguration;
        protected ToolingWorkspace toolingWorkspace;
        protected IMuleInstance muleInstance;
        protected String generalErrorMessage;
        protected IMessageFlowNode messageFlowNode;
        protected Supplier<IMessageFlowNode> newMessageFlowNodeSupplier;
        protected Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider;

        public R project(IMuleProject project) {
            this.project = project;
            return self();
        }

        public R muleConfiguration(MuleConfiguration muleConfiguration) {
            this.muleConfiguration = muleConfiguration;
            return self();
        }

        public R toolingWorkspace(ToolingWorkspace toolingWorkspace) {
            this.toolingWorkspace = toolingWorkspace;
            return self();
        }

        public R muleInstance(IMuleInstance muleInstance) {
            this.muleInstance = muleInstance;
            return self();
        }

        public R generalErrorMessage(String generalErrorMessage) {
            this.generalErrorMessage = generalErrorMessage;
            return self();
        }

        public R messageFlowNode(IMessageFlowNode messageFlowNode) {
            this.messageFlowNode = messageFlowNode;
            return self();
        }

        public R newMessageFlowNodeSupplier(Supplier<IMessageFlowNode> newMessageFlowNodeSupplier) {
            this.newMessageFlowNodeSupplier = newMessageFlowNodeSupplier;
            return self();
        }

        public R updatedPropertiesProvider(Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider) {
            this.updatedPropertiesProvider = updatedPropertiesProvider;
            return self();
        }

        /**
         * Each concrete builder returns its own executor, whose constructor runs the shared checks
         * above.
         */
        public abstract ToolingApplicationServiceExecutorTemplate<T> build();

        protected abstract R self();
    }
}
