/*
 * Fronts one transformer node of the message-flow model and manages its output targets, the
 * set-payload, set-variable, set-session-variable and set-property elements. It adds and removes
 * targets and announces each change on the event bus. Input lookups and reader configurations are
 * passed on to InputConfiguration. Targets are never cached: every getTargets call rebuilds the
 * wrappers from the node's nested elements, so the removal guard and the declared checks read the
 * current model. A new target gets a default script scaffolded from the supplied metadata.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.output.ReaderConfiguration;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.dfl.contribution.editor.action.TargetScope;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetAddedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetRemovedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputConfiguration.InputType;
import org.mule.tooling.utils.eventbus.EventBus;

public class MessageTransformer {

    /**
     * Tag names of the nested elements treated as targets. Outbound properties use "set-property",
     * and there is no inbound target tag.
     */
    private static final String PAYLOAD_TARGET = "set-payload";
    private static final String OUTBOUND_TARGET = "set-property";
    private static final String FLOW_VAR_TARGET = "set-variable";
    private static final String SESSION_VARIABLE_TARGET = "set-session-variable";

    private IMessageFlowNode messageTransformer;
    private IMuleProject muleProject;
    private EventBus eventBus;

    private static class IsPayloadFilter implements Predicate<TransformationTarget> {

        @Override
        public boolean apply(TransformationTarget input) {
            return input.isPayload();
        }

    }

    /**
     * Matches a non-payload target whose scope and property name both equal the given ones. A null
     * scope or name never matches.
     */
    private static class IsTargetFilter implements Predicate<TransformationTarget> {

        private MetaDataPropertyScope scope;
        private String name;

        public IsTargetFilter(MetaDataPropertyScope scope, String name) {
            this.scope = scope;
            this.name = name;
        }

        @Override
        public boolean apply(TransformationTarget input) {

            if (!input.isPayload() && scope != null && scope.equals(input.getPropertyScope()) && name != null
                && name.equals(input.getPropertyName())) {
                return true;
            }

            return false;
        }

    }

    public MessageTransformer(IMessageFlowNode messageTransformer, IMuleProject muleProject, EventBus eventBus) {
        this.messageTransformer = messageTransformer;
        this.muleProject = muleProject;
        this.eventBus = eventBus;
    }

    public List<TransformationTarget> getTargets() {
        List<TransformationTarget> result = new ArrayList<TransformationTarget>();

        List<PropertyCollection> propertyCollections =
            PropertiesUtils.getNestedElementProperties(messageTransformer, PAYLOAD_TARGET,
                                                       FLOW_VAR_TARGET, SESSION_VARIABLE_TARGET,
                                                       OUTBOUND_TARGET);
        for (PropertyCollection transformationProperties : propertyCollections) {
            result.add(TransformationTarget.wrap(muleProject, transformationProperties));
        }

        return result;
    }

    /**
     * Builds an empty scaffolded document from the metadata and passes its text to the string
     * overload.
     */
    public TransformationTarget newPayloadTransformation(MetaDataModel payload) {
        String content = generateDefaultScript(payload);
        return newPayloadTransformation(content);
    }

    /**
     * The added event is fired only after the target exists in the node, so listeners can read it
     * from getTargets.
     */
    public TransformationTarget newPayloadTransformation(String content) {
        PropertyCollection properties = messageTransformer.getProperties();
        TransformationTarget transformationTarget = TransformationTarget.createPayloadInlineTarget(muleProject, properties, content);
        eventBus.fireEvent(new TransformationTargetAddedEvent(transformationTarget));
        return transformationTarget;
    }

    /**
     * Renders the empty document that ScaffoldingHelper builds for the metadata model into script
     * text.
     */
    private String generateDefaultScript(MetaDataModel metadataModel) {
        Document output = ScaffoldingHelper.buildEmptyDocument(metadataModel);
        return ScaffoldingHelper.toString(output);
    }

    public TransformationTarget newPropertyTransformation(MetaDataPropertyScope metaDataPropertyScope, String propertyName,
                                                          MetaDataModel propertyMetadata) {
        TransformationTarget target =
            TransformationTarget.createPropertyInlineTarget(muleProject, messageTransformer.getProperties(),
                                                            metaDataPropertyScope,
                                                            propertyName, generateDefaultScript(propertyMetadata));
        eventBus.fireEvent(new TransformationTargetAddedEvent(target));
        return target;
    }

    /**
     * Refuses to remove the last target: with one target or none, this does nothing and fires no
     * event. replaceTransformationTarget skips this guard, so it can swap out even the only
     * target.
     */
    public void removeTransformationTarget(TransformationTarget target) {
        if (getTargets().size() > 1) {
            doRemoveTransformationTarget(target);
        }
    }

    private void doRemoveTransformationTarget(TransformationTarget target) {
        // Removes the target's collection from the node's child list. The removed event is fired
        // whether or not that collection was found.
        messageTransformer.getProperties().getPropertyCollections().remove(target.getPropertyCollection());
        eventBus.fireEvent(new TransformationTargetRemovedEvent(target));
    }

    public boolean isPayloadTargetDeclared() {
        return Iterables.tryFind(getTargets(), new IsPayloadFilter()).isPresent();
    }

    public boolean isTargetDeclared(MetaDataPropertyScope scope, String name) {
        return Iterables.tryFind(getTargets(), new IsTargetFilter(scope, name)).isPresent();
    }

    public List<ReaderConfiguration> getReaderConfigurations() {
        return InputConfiguration.getReaderConfigurations(messageTransformer);
    }

    public Optional<InputConfiguration> getInputConfiguration(InputType inputType, String name) {
        Optional<InputConfiguration> inputConfigurationContainer =
            InputConfiguration.getInputConfiguration(messageTransformer, inputType, name);
        return inputConfigurationContainer;
    }

    /**
     * Each call appends a new input element. Calling it twice with one name leaves two elements,
     * and getInputConfiguration returns the first.
     */
    public InputConfiguration newInputConfiguration(InputType inputType, String name) {
        return InputConfiguration.createInputConfiguration(muleProject, inputType, messageTransformer.getProperties(), name);
    }

    /**
     * The old target is removed first, then the new one is created, so listeners see a removed
     * event followed by an added event.
     */
    public TransformationTarget replaceTransformationTarget(TransformationTarget target, TargetScope selectedType,
                                                            String selectedName, MetaDataModel model) {
        doRemoveTransformationTarget(target);
        return createTransformationTarget(selectedType, selectedName, model);
    }

    /**
     * Every scope other than PAYLOAD goes through the property path, using the metadata scope that
     * TargetScope.getScope gives.
     */
    public TransformationTarget createTransformationTarget(TargetScope selectedType, String selectedName, MetaDataModel model) {
        if (selectedType.equals(TargetScope.PAYLOAD)) {
            return newPayloadTransformation(model);
        } else {
            return newPropertyTransformation(selectedType.getScope(), selectedName, model);
        }
    }

}
