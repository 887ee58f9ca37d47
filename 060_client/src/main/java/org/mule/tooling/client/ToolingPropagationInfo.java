/*
 * Combines one component's propagation result with its notifications, global and function bindings
 * and a component path. The six metadata getters delegate to the wrapped
 * PropagationComponentResult. isFlow checks the wrapped result's path, while getComponentPath
 * returns the separate path given to the builder, and the two can differ. The builder defaults to
 * the EMPTY component result, immutable empty collections and a null path, and DEFAULT is built
 * from those.
 */
package org.mule.tooling.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.client.metadata.MetadataEvent;

public class ToolingPropagationInfo implements PropagationInfo {

    private final PropagationComponentResult propagation;
    private final List<ComponentDataSenseNotification> notifications;
    private final Map<String, MetadataType> globalBindings;
    private final Map<String, MetadataType> functionBindings;
    /**
     * Set through withComponentPath, apart from the path inside propagation.
     */
    private final IComponentPath componentPath;

    /**
     * Keeps the builder's references as they are, so the info shares the list and maps that were
     * passed to the builder.
     */
    private ToolingPropagationInfo(PropagationInfoBuilder propagationInfoBuilder) {
        this.propagation = propagationInfoBuilder.propagation;
        this.notifications = propagationInfoBuilder.notifications;
        this.globalBindings = propagationInfoBuilder.globalBindings;
        this.functionBindings = propagationInfoBuilder.functionBindings;
        this.componentPath = propagationInfoBuilder.componentPath;
    }

    /**
     * Each metadata getter reads from propagation; passing null to withPropagation would make them
     * throw NullPointerException.
     */
    @Override
    public MetadataEvent getInputMetadataType() {
        return propagation.getInputMetadataType();
    }

    @Override
    public MetadataEvent getOutputMetadataType() {
        return propagation.getOutputMetadataType();
    }

    @Override
    public MetadataEvent getIncomingMetadataType() {
        return propagation.getIncomingMetadataType();
    }

    @Override
    public MetadataEvent getExpectedMetadataType() {
        return propagation.getExpectedMetadataType();
    }

    @Override
    public MetadataEvent getExpectedInputMetadataType() {
        return propagation.getExpectedInputMetadataType();
    }

    @Override
    public MetadataEvent getResultMetadataType() {
        return propagation.getResultMetadataType();
    }

    @Override
    public List<ComponentDataSenseNotification> getNotifcations() {
        return notifications;
    }

    @Override
    public boolean isFlow() {
        // True only when the wrapped result has a path and it is a root; with the EMPTY default
        // the path is null and the answer is false.
        if(propagation.getComponentPath() != null && propagation.getComponentPath().isRoot()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasErrors() {
        // anyMatch on an empty list is false, so DEFAULT and infos without notifications report no
        // errors.
        return notifications.stream().anyMatch(pn -> pn.isError());
    }

    @Override
    public boolean hasErrorsOrWarnings() {
        // True if at least one notification is an error or a warning; for example, a list with a
        // single warning gives false from hasErrors and true here.
        return notifications.stream().anyMatch(pn -> pn.isError() || pn.isWarning());
    }

    @Override
    public Map<String, MetadataType> getGlobalBindings() {
        return globalBindings;
    }

    @Override
    public Map<String, MetadataType> getFunctionBindings() {
        return functionBindings;
    }

    @Override
    public IComponentPath getComponentPath() {
        return componentPath;
    }

    public final static class PropagationInfoBuilder {

        /**
         * Built when the builder class is initialized, from the defaults below, so it wraps
         * ToolingPropagationComponentResult's EMPTY.
         */
        public static final PropagationInfo DEFAULT = new PropagationInfoBuilder().build();

        private PropagationComponentResult propagation = ToolingPropagationComponentResult.PropagationComponentResultBuilder.EMPTY;
        /**
         * The empty defaults are immutable, so adding to what the getters return throws
         * UnsupportedOperationException unless a caller supplied its own collection.
         */
        private List<ComponentDataSenseNotification> notifications = Collections.emptyList();
        private Map<String, MetadataType> globalBindings = Collections.emptyMap();
        private Map<String, MetadataType> functionBindings = Collections.emptyMap();
        private IComponentPath componentPath;

        public PropagationInfo build() {
            return new ToolingPropagationInfo(this);
        }

        public PropagationInfoBuilder withPropagation(PropagationComponentResult propagation) {
            this.propagation = propagation;
            return this;
        }

        public PropagationInfoBuilder withNotifications(List<ComponentDataSenseNotification> notifications) {
            this.notifications = notifications;
            return this;
        }

        public PropagationInfoBuilder withGlobalBindings(Map<String, MetadataType> globalBindings) {
            this.globalBindings = globalBindings;
            return this;
        }

        public PropagationInfoBuilder withFunctionBindings(Map<String, MetadataType> functionBindings) {
            this.functionBindings = functionBindings;
            return this;
        }

        public PropagationInfoBuilder withComponentPath(IComponentPath componentPath) {
            this.componentPath = componentPath;
            return this;
        }

    }
}
