/*
 * Picks one code-generation action for a single mapping from a source node to a target node and
 * applies it to the Xtext resource. The choice depends on whether the target is an attribute,
 * whether it is the root, whether source and target are lists, whether the target format is XML,
 * and whether a key-value pair already exists for the target. Each call builds a new action
 * instance and hands it the same resource and mapping information.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.generation;

import java.util.Optional;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingInformation;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;

public final class ActionHandler {
    public static void handle(XtextResource state, MappingInformation mappingInformation) {
        MappingNode sourceMappingNode = mappingInformation.getSourceMappingNode();
        MappingNode targetMappingNode = mappingInformation.getTargetMappingNode();
        TargetInformation targetInformation = mappingInformation.getTargetInformation();

        boolean sourceIsTextElement = sourceMappingNode.isTextElement();
        boolean targetIsXml = targetMappingNode.matchRoot(MetadataFormat.XML);
        Optional<KeyValuePairContainer> existingKeyValuePairContainer = targetInformation.getExistingKeyValuePair();

        Optional<ISegment> attributeSegment = targetMappingNode.getReference().getAttributeSegment();

        // Branch order matters: attribute targets are handled before any list or root checks, and
        // root targets before non-root list cases, so an attribute on a list target never reaches
        // the map actions.
        if (attributeSegment.isPresent() && !existingKeyValuePairContainer.isPresent()) {
            new FirstAttributeAssignmentAction().apply(state, mappingInformation);
        } else if (attributeSegment.isPresent()) {
            new AddAttributeAssignmentAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && targetMappingNode.isList() && targetMappingNode.isRoot()) {
            new RootMapAction().apply(state, mappingInformation);
        } else if (targetMappingNode.isRoot()) {
            new RootAssignmentAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && targetMappingNode.isList() && targetIsXml && !existingKeyValuePairContainer.isPresent()) {
            new XMLMapAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && targetMappingNode.isList() && !existingKeyValuePairContainer.isPresent()) {
            new MapAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && targetMappingNode.isList() && targetIsXml) {
            new XMLMapAppendAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && targetMappingNode.isList()) {
            new MapAppendAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && !targetMappingNode.isList() && !sourceIsTextElement && !existingKeyValuePairContainer.isPresent()) {
            new ArrayAccessorAction().apply(state, mappingInformation);
        } else if (sourceMappingNode.isList() && !targetMappingNode.isList() && !sourceIsTextElement) {
            new ArrayAccessorAppendAction().apply(state, mappingInformation);
        } else if (!existingKeyValuePairContainer.isPresent()) {
            new AssignmentAction().apply(state, mappingInformation);
        } else {
            new AssignmentAppendAction().apply(state, mappingInformation);
        }
    }
}
