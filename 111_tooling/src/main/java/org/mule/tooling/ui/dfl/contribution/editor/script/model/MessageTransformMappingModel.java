/*
 * Implements the mapping model for a message transform node over a property collection. Targets
 * are not cached: each query rebuilds the list from newPropertyCollection through
 * MessageTransformTransformationTarget.findTargets. Creation and update methods scaffold a default
 * script from a metadata type, build an inline target on the node's document or old target, then
 * fire TransformationTargetAddedEvent on the shared event bus. Removal marks the target's property
 * collection erased and fires TransformationTargetRemovedEvent. Output metadata changes are
 * written to the node and then the provider reloads propagation.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.ui.dfl.contribution.editor.action.TargetScope;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetAddedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.TransformationTargetRemovedEvent;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.utils.eventbus.EventBus;

public class MessageTransformMappingModel implements IMappingModel {

    /**
     * Every add, update and remove is announced on this bus, after the property collection has
     * been changed.
     */
    private EventBus eventBus;
    private PatternNode patternNode;
    private IMuleProject muleProject;
    /**
     * All target creation, update and lookup use this collection, so the target list reflects its
     * current state.
     */
    private PropertyCollection newPropertyCollection;

    public MessageTransformMappingModel(IMuleProject muleProject, PatternNode patternNode, EventBus eventBus,
            PropertyCollection newPropertyCollection) {
        this.eventBus = eventBus;
        this.muleProject = muleProject;
        this.patternNode = patternNode;
        this.newPropertyCollection = newPropertyCollection;
    }

    @Override
    public IMuleProject getMuleProject() {
        return muleProject;
    }

    @Override
    public PatternNode getNode() {
        return patternNode;
    }

    @Override
    public List<ITransformationTarget> getTargets() {
        // Rebuilt on every call, so the declared checks below always scan the current collection.
        return MessageTransformTransformationTarget.findTargets(muleProject, newPropertyCollection);
    }

    private ITransformationTarget newAttributesTransformation(MetadataType model) {
        String content = generateDefaultScript(model);
        return newAttributesTransformation(content);
    }

    private ITransformationTarget newAttributesTransformation(String content) {
        ITransformationTarget transformationTarget = MessageTransformTransformationTarget.createAttributesInlineTarget(muleProject,
                getDocument(), newPropertyCollection, content);
        eventBus.fireEvent(new TransformationTargetAddedEvent(transformationTarget));
        return transformationTarget;
    }

    @Override
    public ITransformationTarget newPayloadTransformation(MetadataType payloadType) {
        String content = generateDefaultScript(payloadType);
        return newPayloadTransformation(content);
    }

    public ITransformationTarget newPayloadTransformation(String content) {
        ITransformationTarget transformationTarget = MessageTransformTransformationTarget.createPayloadInlineTarget(muleProject,
                getDocument(), newPropertyCollection, content);
        eventBus.fireEvent(new TransformationTargetAddedEvent(transformationTarget));
        return transformationTarget;

    }

    /**
     * Passes the old target to the factory instead of the node's document, yet still fires an
     * added event rather than a separate update event.
     */
    public ITransformationTarget updateAttributesTransformation(String content, ITransformationTarget oldTarget) {
        ITransformationTarget transformationTarget = MessageTransformTransformationTarget.updateAttributesInlineTarget(muleProject,
                newPropertyCollection, (MessageTransformTransformationTarget) oldTarget, content);
        eventBus.fireEvent(new TransformationTargetAddedEvent(transformationTarget));
        return transformationTarget;

    }

    private String generateDefaultScript(MetadataType payloadType) {
        // Builds an empty script document shaped by the given type and serializes it to text as
        // the new target's starting content.
        Document output = ScaffoldingHelper.buildEmptyDocument(payloadType);
        String content = ScaffoldingHelper.toString(output);
        return content;
    }

    public ITransformationTarget newVariableTransformation(String variableName, MetadataType propertyMetadata) {
        ITransformationTarget target = MessageTransformTransformationTarget.createVariableInlineTarget(muleProject,
                getDocument(), newPropertyCollection, variableName, generateDefaultScript(propertyMetadata));
        eventBus.fireEvent(new TransformationTargetAddedEvent(target));
        return target;
    }

    public ITransformationTarget updateVariableTransformation(String variableName, MetadataType propertyMetadata,
            ITransformationTarget oldTarget) {
        // oldTarget is cast, so it must be a MessageTransformTransformationTarget or a
        // ClassCastException results.
        ITransformationTarget target = MessageTransformTransformationTarget.updateVariableInlineTarget(muleProject,
                newPropertyCollection, variableName, generateDefaultScript(propertyMetadata),
                (MessageTransformTransformationTarget) oldTarget);
        eventBus.fireEvent(new TransformationTargetAddedEvent(target));
        return target;
    }

    @Override
    public void removeTransformationTarget(ITransformationTarget target) {
        // A request is ignored when only one target exists, so this method never removes the last
        // one. For example, with [payload] nothing happens, while with [payload, vars x] removing
        // x marks it erased and fires a removed event.
        if (getTargets().size() > 1) {
            doRemoveTransformationTarget(target);
        }
    }

    private void doRemoveTransformationTarget(ITransformationTarget target) {
        ((MessageTransformTransformationTarget) target).getPropertyCollection().setErased(true);
        eventBus.fireEvent(new TransformationTargetRemovedEvent(target));
    }

    @Override
    public boolean isPayloadTargetDeclared() {
        return getTargets().stream().filter(new IsPayloadFilter()).findAny().isPresent();
    }

    @Override
    public boolean isAttributesTargetDeclared() {
        // Counts any target that is neither payload nor variable as an attributes target.
        return getTargets().stream().anyMatch(target -> !target.isPayload() && !target.isVariable());
    }
    
    @Override
    public boolean isTargetDeclared(String category, String name) {
        // Only variable targets can match, so a "payload" or "attributes" category always gives
        // false.
        return getTargets().stream().filter(new IsTargetFilter(category, name)).findAny().isPresent();
    }


    @Override
    public ITransformationTarget replaceTransformationTarget(ITransformationTarget target, TargetScope selectedType,
            String selectedName, MetadataType model) {
        // Skips the more-than-one guard, so even a sole target can be replaced; the removed event
        // is fired before the added event.
        doRemoveTransformationTarget(target);
        return createTransformationTarget(selectedType, selectedName, model);
    }

    @Override
    public ITransformationTarget createTransformationTarget(TargetScope selectedType, String selectedName, MetadataType model) {
        // Any scope other than PAYLOAD or ATTRIBUTES becomes a variable target named selectedName;
        // a null scope throws NullPointerException from the switch.
        switch (selectedType) {
        case PAYLOAD:
            return newPayloadTransformation(model);
        case ATTRIBUTES:
            return newAttributesTransformation(model);
        default:
            return newVariableTransformation(selectedName, model);
        }
    }

    private IDocumentWrapper getDocument() {
        // New inline targets are attached to the document that holds this node's element.
        return patternNode.getElement().getDocument();
    }

    private static class IsPayloadFilter implements Predicate<ITransformationTarget> {

        @Override
        public boolean test(ITransformationTarget t) {
            return t.isPayload();
        }
    }
    
    private static class IsTargetFilter implements Predicate<ITransformationTarget> {

        private String category;
        private String name;

        public IsTargetFilter(String category, String name) {
            this.category = category;
            this.name = name;
        }

        @Override
        public boolean test(ITransformationTarget t) {
            // All conditions must hold: for example ("vars", "x") matches a variable target whose
            // category is "vars" and whose variable name is "x"; a null category or name never
            // matches.
            if (t.isVariable() && category != null && category.equals(t.getCategory()) && name != null && name.equals(t.getVariableName())) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean supportsMultipleTargets() {
        return true;
    }

    @Override
    public boolean supportsUpdateOutputHeader() {
        return true;
    }

    @Override
    public void setOuputMetadata(MessageRowType rowType, Optional<String> variableName, MetadataResult result, IPropagationInfoProvider provider) {
        // Writes the result onto this node for the given row and optional variable, then reloads
        // propagation so other nodes see the new type.
        MetadataHelper.updateMetadata(rowType, getNode(), getMuleProject(), variableName, result);
        provider.reloadPropagation();
        
    }

    @Override
    public void clearOutputMetadata(MessageRowType rowType, Optional<String> variableName, IPropagationInfoProvider provider) {
        // Clearing writes an empty MetadataResult through the same path instead of removing the
        // entry.
        MetadataHelper.updateMetadata(rowType, getNode(), getMuleProject(), variableName, MetadataResult.createEmpty());
        provider.reloadPropagation();
        
    }

}
