/*
 * Holds the outcome of a propagation run: per-component results keyed by IComponentPath, plus
 * messages, notifications and global and function bindings. The getters return the stored
 * references directly. The nested builder starts messages, notifications and bindings as immutable
 * empty collections and the result map as a new HashMap, and EMPTY is built from a builder with
 * nothing set.
 */
package org.mule.tooling.client;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.ComponentDataSenseNotification;
import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.api.PropagationResult;

public class ToolingPropagationResult implements PropagationResult {

    private List<String> messages;
    private List<ComponentDataSenseNotification> notifications;
    /**
     * Lookups rely on IComponentPath's equals and hashCode.
     */
    private Map<IComponentPath, PropagationComponentResult> result;
    private Map<String, MetadataType> globalBindings;
    private Map<String, MetadataType> functionBindings;

    /**
     * Takes every argument by reference, with no copy or null check.
     */
    public ToolingPropagationResult(Map<IComponentPath, PropagationComponentResult> result, List<String> messages, List<ComponentDataSenseNotification> notifications, Map<String, MetadataType> globalBindings, Map<String, MetadataType> functionBindings) {
        this.result = result;
        this.messages = messages;
        this.notifications = notifications;
        this.globalBindings = globalBindings;
        this.functionBindings = functionBindings;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public List<ComponentDataSenseNotification> getNotifcations() {
        return notifications;
    }

    @Override
    public Map<IComponentPath, PropagationComponentResult> getPropagationByComponentPath() {
        return result;
    }

    @Override
    public Map<String, MetadataType> getGlobalBindings() {
        return globalBindings;
    }

    @Override
    public Map<String, MetadataType> getFunctionBindings() {
        return functionBindings;
    }

    public final static class PropagationResultBuilder {

        /**
         * Built once, when the builder class is initialized, with no messages, notifications or
         * bindings and an empty result map.
         */
        public static final PropagationResult EMPTY = new PropagationResultBuilder().build();

        private List<String> messages = Collections.emptyList();
        private List<ComponentDataSenseNotification> notifications = Collections.emptyList();
        /**
         * Unlike the other defaults, this one is a mutable HashMap created for each builder.
         */
        private Map<IComponentPath, PropagationComponentResult> result = new HashMap<>();
        private Map<String, MetadataType> globalBindings = Collections.emptyMap();
        private Map<String, MetadataType> functionBindings = Collections.emptyMap();

        public PropagationResult build() {
            return new ToolingPropagationResult(result, messages, notifications, globalBindings, functionBindings);
        }

        /**
         * Replaces the default map rather than merging into it.
         */
        public PropagationResultBuilder withResult(Map<IComponentPath, PropagationComponentResult> result) {
            this.result = result;
            return this;
        }

        public PropagationResultBuilder withMessages(List<String> messages) {
            this.messages = messages;
            return this;
        }

        public PropagationResultBuilder withNotifications(List<ComponentDataSenseNotification> notifications) {
            this.notifications = notifications;
            return this;
        }

        public PropagationResultBuilder withGlobalBindings(Map<String, MetadataType> globalBindings) {
            this.globalBindings = globalBindings;
            return this;
        }

        public PropagationResultBuilder withFunctionBindings(Map<String, MetadataType> functionBindings) {
            this.functionBindings = functionBindings;
            return this;
        }
    }
}
