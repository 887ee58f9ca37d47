/*
 * Builds the three top-level nodes of an input tree from the parent's metadata event: payload,
 * variables and attributes, in that order, with ids payload, vars and attributes. Payload and
 * attributes each get a SafeRecursion guard, seeded with their Java class when the type is a POJO,
 * plus a live-data provider chosen by event selector. Variables are expanded by
 * DFLMetadataPropertiesGraphicalChildrenProvider using the same input manager. Without an input
 * manager, payload and attributes fall back to an empty live-data provider.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.dfl.ui.graphical.livedata.EmptyTreeLiveDataProvider;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.dfl.ui.utils.DwMetadataUtils;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputTreeLiveDataProviderManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLRootInputDirectiveChildrenProvider implements IGraphicalChildrenProvider<IMetaDataProvider> {

    private InputTreeLiveDataProviderManager inputLiveDataProvider;

    public DFLRootInputDirectiveChildrenProvider(InputTreeLiveDataProviderManager inputLiveDataProvider) {
        this.inputLiveDataProvider = inputLiveDataProvider;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<IMetaDataProvider> parent) {
        MetadataEvent metadata = parent.getModel().getMetadata();

        final MetadataType payloadModel = metadata.getMessage().getPayload();
        // The label is the fixed prefix followed by the type label that MetadataTypeHelper reports
        // for the payload type.
        String payloadLabel = "Payload : " + MetadataTypeHelper.getTypeLabel(payloadModel);

        final SafeRecursion safeRecursion = new SafeRecursionImpl();
        // Only a POJO payload carrying a type id seeds the guard; any other payload starts with an
        // empty guard.
        if (DwMetadataUtils.isPojo(payloadModel)) {
            ((Optional<TypeIdAnnotation>) payloadModel.getAnnotation(TypeIdAnnotation.class)).ifPresent(annotation -> safeRecursion.push(new JavaRecursionField(annotation.getValue())));
        }

        MetaDataModelSafeRecursionChildrenProvider payloadSafeRecursive = new MetaDataModelSafeRecursionChildrenProvider(safeRecursion, getTreeLiveDataProvider(IMetadataEventSelector.payload()));
        GraphicalTreeNode<MetadataType> payload = new WeaveGraphicalTreeNode<>(payloadLabel, "The most important part of the Mule message because it contains the data your Mule application processes.", payloadModel, payloadSafeRecursive).id("payload");
        // The variables node's model is the event's variables object, so each variable becomes a
        // child with live data looked up by its name.
        DFLMetadataPropertiesGraphicalChildrenProvider propertiesChildFactory = new DFLMetadataPropertiesGraphicalChildrenProvider(inputLiveDataProvider);
        GraphicalTreeNode<ObjectType> variables = new WeaveGraphicalTreeNode<>("Variables", "Variables\u00a0available to this component", metadata.getVariables(), propertiesChildFactory).id("vars");

        GraphicalTreeNode<MetadataType> attributes = createAttributesGraphicalTreeNode(metadata).id("attributes");
        return Arrays.asList(payload, variables, attributes);
    }

    /**
     * A null manager yields an empty provider instead of a lookup, so the payload and attributes
     * nodes still build without live data.
     */
    private ITreeLiveDataProvider getTreeLiveDataProvider(IMetadataEventSelector selector) {
        if (inputLiveDataProvider == null) {
            return new EmptyTreeLiveDataProvider();
        }
        return inputLiveDataProvider.getLiveDataProvider(selector);
    }

    /**
     * Protected and non-final, so a subclass can override how the attributes node is built;
     * getChildren sets its id afterwards.
     */
    protected GraphicalTreeNode<MetadataType> createAttributesGraphicalTreeNode(MetadataEvent metadata) {
        MetadataType attributes = metadata.getMessage().getAttributes();
        final String attributesLabel = "Attributes : " + MetadataTypeHelper.getTypeLabel(attributes);
        final SafeRecursion safeRecursion = new SafeRecursionImpl();
        // Same as the payload: a POJO attributes type with a type id seeds the guard with that
        // class name.
        if (DwMetadataUtils.isPojo(attributes)) {
            ((Optional<TypeIdAnnotation>) attributes.getAnnotation(TypeIdAnnotation.class)).ifPresent(annotation -> safeRecursion.push(new JavaRecursionField(annotation.getValue())));

        }
        return new WeaveGraphicalTreeNode<>(attributesLabel, "Are immutable, are automatically generated by the message source and cannot be set or manipulated by the user.", attributes, new MetaDataModelSafeRecursionChildrenProvider(safeRecursion, getTreeLiveDataProvider(IMetadataEventSelector.attribute())));
    }

}
