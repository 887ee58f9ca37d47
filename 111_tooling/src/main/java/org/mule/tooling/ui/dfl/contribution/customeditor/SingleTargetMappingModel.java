/*
 * Describes a mapping with exactly one payload target whose script lives in memory, used to edit a
 * single component property. Every operation that would add, replace or remove targets throws a
 * RuntimeException, and only the payload is reported as declared. Setting or clearing output
 * metadata does not touch a message row. Instead it edits the input-parameter entry named by
 * propertyName in the types manager's enricher for the node, persists the types, and asks the
 * propagation provider to reload data sense.
 */
package org.mule.tooling.ui.dfl.contribution.customeditor;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.enricher.InputParameterEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.dfl.contribution.editor.action.TargetScope;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;

public class SingleTargetMappingModel implements IMappingModel {

    private IMuleProject muleProject;
    private IMessageFlowNode node;
    /**
     * Created once in the constructor and reused for the whole life of the model.
     */
    private SingleTransformationTarget target;
    private String propertyName;

    public SingleTargetMappingModel(IMuleProject muleProject, IMessageFlowNode node, String content, String propertyName) {
        this.muleProject = muleProject;
        this.node = node;
        this.propertyName = propertyName;
        this.target = new SingleTransformationTarget(muleProject, content, propertyName);
    }

    @Override
    public IMuleProject getMuleProject() {
        return muleProject;
    }

    @Override
    public IMessageFlowNode getNode() {
        return node;
    }

    @Override
    public List<ITransformationTarget> getTargets() {
        // Each call builds a new fixed-size list around the same target instance, so callers
        // cannot add to it.
        return Arrays.asList(target);
    }

    @Override
    public ITransformationTarget newPayloadTransformation(MetadataType payloadType) {
        throw new RuntimeException("newPayloadTransformation is not supported");
    }

    @Override
    public void removeTransformationTarget(ITransformationTarget target) {
        throw new RuntimeException("removeTransformationTarget is not supported");
    }

    @Override
    public boolean isPayloadTargetDeclared() {
        // Fixed to true so the single target counts as the payload; no other category or name is
        // ever declared.
        return true;
    }

    @Override
    public boolean isAttributesTargetDeclared() {
        return false;
    }

    @Override
    public boolean isTargetDeclared(String category, String name) {
        return false;
    }

    @Override
    public ITransformationTarget replaceTransformationTarget(ITransformationTarget target, TargetScope selectedType, String selectedName,
                                                             MetadataType model) {
        throw new RuntimeException("replaceTransformationTarget is not supported");
    }

    @Override
    public ITransformationTarget createTransformationTarget(TargetScope selectedType, String selectedName, MetadataType model) {
        throw new RuntimeException("createTransformationTarget is not supported");
    }

    @Override
    public boolean supportsMultipleTargets() {
        return false;
    }

    @Override
    public boolean supportsUpdateOutputHeader() {
        return false;
    }

    /**
     * rowType and variableName are not read. The result's key, module and collection flag become a
     * MetadataTypeRef for the property.
     */
    @Override
    public void setOuputMetadata(MessageRowType rowType, Optional<String> variableName, MetadataResult result,
                                 IPropagationInfoProvider provider) {
        MetadataTypeRef typeRef =
                MetadataTypeRef.builder().withKey(result.getKey())
                                         .withModule(result.getModule()) 
                                         .withCollection(result.isCollection())
                                         .build();
        
        ComponentId componentId = ComponentId.getOrCreate(getNode());
        ITypesManager typesManager = MetadataHelper.getTypesManager(getMuleProject());
        // Uses the node's existing enricher if there is one; otherwise it uses a new one that
        // reaches the manager only through enrich below.
        MetadataEnricher metadataEnricher =
                (MetadataEnricher) typesManager.getEnricher(componentId)
                                               .orElse(new MetadataEnricher(componentId));
        List<InputParameterEnricher> inputs = metadataEnricher.getOrCreateOperationEnricher().getInputs();

        // Entries are matched by name, so a second call for the same property overwrites the type
        // of the first match instead of adding another entry.
        Optional<InputParameterEnricher> findFirst =
                inputs.stream().filter(inputParam -> inputParam.getName().equals(propertyName))
                               .findFirst();
        
        if (findFirst.isPresent()) {
            findFirst.get().setTypeRef(typeRef);
        }else {
            inputs.add(new InputParameterEnricher(propertyName, typeRef));
        }
        // The updated enricher is registered and written out before the provider reloads data
        // sense.
        typesManager.enrich(metadataEnricher);
        typesManager.persist();
        provider.reloadComponentDataSense();
    }

    @Override
    public void clearOutputMetadata(MessageRowType rowType, Optional<String> variableName,
                                    IPropagationInfoProvider provider) {
        ComponentId componentId = ComponentId.getOrCreate(getNode());
        ITypesManager typesManager = MetadataHelper.getTypesManager(getMuleProject());
        Optional<MetadataEnricher> maybeEnricher = typesManager.getEnricher(componentId);
        // When the node has no enricher nothing happens at all, not even a reload.
        maybeEnricher.ifPresent(metadataEnricher -> {
            List<InputParameterEnricher> inputs = metadataEnricher.getOrCreateOperationEnricher().getInputs();
            // Finds an index rather than an element so that remove(int) deletes by position. For
            // example, with inputs named a and x and propertyName x, index 1 is removed and a
            // stays.
            OptionalInt findFirst =
                    IntStream.range(0, inputs.size())
                             .filter(index -> inputs.get(index).getName().equals(propertyName))
                    .findFirst();
            if (findFirst.isPresent()) {
                inputs.remove(findFirst.getAsInt());
            }
            // These steps run even when no entry matched, so the unchanged enricher is stored
            // again and data sense is reloaded.
            typesManager.enrich(metadataEnricher);
            typesManager.persist();
            provider.reloadComponentDataSense();
        });
    }

}
