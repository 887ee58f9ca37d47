/*
 * Defines the model behind a transformation editor for one flow node. It lists the node's
 * transformation targets and creates, replaces and removes them. It answers whether a payload,
 * attributes or named target is already declared and reports what the node supports. It also
 * writes or clears the node's output metadata through a propagation provider.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.model;

import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.dfl.contribution.editor.action.TargetScope;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;

public interface IMappingModel {

    IMuleProject getMuleProject();

    IMessageFlowNode getNode();

    List<ITransformationTarget> getTargets();

    ITransformationTarget newPayloadTransformation(MetadataType payloadType);

    void removeTransformationTarget(ITransformationTarget target);

    /**
     * Swaps an existing target for a new one of the chosen scope, name and type in a single call.
     */
    ITransformationTarget replaceTransformationTarget(ITransformationTarget target, TargetScope selectedType,
            String selectedName, MetadataType model);

    ITransformationTarget createTransformationTarget(TargetScope selectedType, String selectedName, MetadataType model);

    boolean isPayloadTargetDeclared();

    boolean isAttributesTargetDeclared();
    
    boolean isTargetDeclared(String category, String name);

    boolean supportsMultipleTargets();
    
    boolean supportsUpdateOutputHeader();
    
    /**
     * variableName is empty for non-variable rows; the provider is passed so the implementation
     * can refresh propagation after the change.
     */
    void setOuputMetadata(MessageRowType rowType, Optional<String> variableName, MetadataResult result, IPropagationInfoProvider provider);

    void clearOutputMetadata(MessageRowType rowType, Optional<String> variableName, IPropagationInfoProvider provider);
}
