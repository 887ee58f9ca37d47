/*
 * Holds the metadata events computed for one component path: input, output, incoming, expected,
 * expected input and result. Instances are built through the nested builder, which starts every
 * event at MetadataEvent.UNKNOWN_EVENT and the path at null, so an unset event reads as
 * UNKNOWN_EVENT instead of null. The shared EMPTY instance comes from a builder with nothing set
 * and is the default propagation in PropagationInfoBuilder. The fields have no setters, so a built
 * result keeps the values it was given.
 */
package org.mule.tooling.client;

import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationComponentResult;
import org.mule.tooling.client.metadata.MetadataEvent;

public class ToolingPropagationComponentResult implements PropagationComponentResult {

    private IComponentPath componentPath;
    private MetadataEvent input;
    private MetadataEvent output;
    private MetadataEvent incoming;
    private MetadataEvent expected;
    private MetadataEvent expectedInput;
    private MetadataEvent result;

    /**
     * Stores each argument as given, without null checks; the builder is the usual way in and
     * supplies UNKNOWN_EVENT defaults.
     */
    public ToolingPropagationComponentResult(IComponentPath componentPath,
                                             MetadataEvent input,
                                             MetadataEvent output,
                                             MetadataEvent incoming,
                                             MetadataEvent expected,
                                             MetadataEvent expectedInput,
                                             MetadataEvent result) {
        this.componentPath = componentPath;
        this.input = input;
        this.output = output;
        this.incoming = incoming;
        this.expected = expected;
        this.expectedInput = expectedInput;
        this.result = result;
    }

    @Override
    public IComponentPath getComponentPath() {
        return componentPath;
    }

    @Override
    public MetadataEvent getInputMetadataType() {
        return input;
    }

    @Override
    public MetadataEvent getOutputMetadataType() {
        return output;
    }

    @Override
    public MetadataEvent getIncomingMetadataType() {
        return incoming;
    }

    @Override
    public MetadataEvent getExpectedMetadataType() {
        return expected;
    }

    @Override
    public MetadataEvent getExpectedInputMetadataType() {
        return expectedInput;
    }

    @Override
    public MetadataEvent getResultMetadataType() {
        return result;
    }

    /**
     * Each build call creates a new result from the builder's current values, so one builder can
     * produce several results.
     */
    public final static class PropagationComponentResultBuilder {

        /**
         * Null component path with all six events UNKNOWN_EVENT; it is built when the builder
         * class is initialized.
         */
        public static final PropagationComponentResult EMPTY = new PropagationComponentResultBuilder().build();

        private IComponentPath componentPath;
        /**
         * An event stays UNKNOWN_EVENT unless a with-method replaces it; passing null there makes
         * the getter return null.
         */
        private MetadataEvent input = MetadataEvent.UNKNOWN_EVENT;
        private MetadataEvent output = MetadataEvent.UNKNOWN_EVENT;
        private MetadataEvent incoming = MetadataEvent.UNKNOWN_EVENT;
        private MetadataEvent expected = MetadataEvent.UNKNOWN_EVENT;
        private MetadataEvent expectedInput = MetadataEvent.UNKNOWN_EVENT;
        private MetadataEvent result = MetadataEvent.UNKNOWN_EVENT;

        /**
         * Sets the component path that getComponentPath later returns.
         */
        public PropagationComponentResultBuilder withLocation(IComponentPath componentPath) {
            this.componentPath = componentPath;
            return this;
        }

        public PropagationComponentResultBuilder withInput(MetadataEvent input) {
            this.input = input;
            return this;
        }

        public PropagationComponentResultBuilder withOutput(MetadataEvent output) {
            this.output = output;
            return this;
        }

        public PropagationComponentResultBuilder withIncoming(MetadataEvent incoming) {
            this.incoming = incoming;
            return this;
        }

        public PropagationComponentResultBuilder withExpected(MetadataEvent expected) {
            this.expected = expected;
            return this;
        }

        public PropagationComponentResultBuilder withExpectedInput(MetadataEvent expectedInput) {
            this.expectedInput = expectedInput;
            return this;
        }

        public PropagationComponentResultBuilder withResult(MetadataEvent result) {
            this.result = result;
            return this;
        }

        public PropagationComponentResult build() {
            return new ToolingPropagationComponentResult(componentPath, input, output, incoming, expected, expectedInput, result);
        }

    }
}
