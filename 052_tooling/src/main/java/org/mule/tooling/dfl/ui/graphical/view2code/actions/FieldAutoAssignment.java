/*
 * Auto-maps fields: each direct child of the source node is paired with each direct child of the
 * target node that has an equal qualified name, and the mapping is applied for every such pair.
 * The tree nodes come from the node property on the last segment of each mapping node's reference.
 * Each pair is applied by finding targets in the script and handing the first one to a mapping
 * applier. If the script has no target, its body is first replaced with an empty object. The
 * result is true only if every pair applied, and subclasses change how a pair is applied by
 * overriding apply.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.metadata.api.model.AttributeFieldType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.properties.NodeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingApplier;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

/**
 * This action maps each direct child field of the source node to the direct child field of the target node that has the same
 * qualified name.
 */
public class FieldAutoAssignment implements ITargetAction {

    /**
     * The four fields below hold the top-level pair and the providers handed to every per-field
     * mapping.
     */
    protected MappingNode sourceMappingNode;

    protected MappingNode targetMappingNode;

    protected IMetaDataProvider inputMetadataProvider;

    protected IMetaDataProvider outputMetadataProvider;

    public FieldAutoAssignment(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider,
                               IMetaDataProvider outputMetadataProvider) {
        this.sourceMappingNode = sourceMappingNode;
        this.targetMappingNode = targetMappingNode;
        this.inputMetadataProvider = inputMetadataProvider;
        this.outputMetadataProvider = outputMetadataProvider;

    }


    @Override
    public boolean execute(XtextResource state) throws Exception {
        boolean result = true;
        // The last segment of each reference is expected to carry a NodeSegmentProperty;
        // Optional.get throws if it does not.
        Optional<NodeSegmentProperty> sourceSegmentProperty = ((ISegment) sourceMappingNode.getReference().getSegments().getLast()).getProperty(NodeSegmentProperty.class);
        Optional<NodeSegmentProperty> targetSegmentProperty = ((ISegment) targetMappingNode.getReference().getSegments().getLast()).getProperty(NodeSegmentProperty.class);
        NodeSegmentProperty sourceNodeSegmentProperty = sourceSegmentProperty.get();
        NodeSegmentProperty targetNodeSegmentProperty = targetSegmentProperty.get();
        GraphicalTreeNode<?> sourceNode = sourceNodeSegmentProperty.getNode();
        GraphicalTreeNode<?> targetNode = targetNodeSegmentProperty.getNode();
        // Children are requested one level below each node's own level, which is how only the
        // direct children are taken.
        GraphicalTreeNode<?>[] sourceChildren = sourceNode.getChildren(sourceNode.getLevel()+1);
        GraphicalTreeNode<?>[] targetChildren = targetNode.getChildren(targetNode.getLevel()+1);
        // Every source child is checked against every target child. For example, source children a
        // and b with target children b and c give only the pair b to b. A source child whose name
        // occurs twice among the targets is mapped to both.
        for (GraphicalTreeNode<?> sourceElement : sourceChildren) {
            for (GraphicalTreeNode<?> targetElement : targetChildren) {
                QName sourceQName = getQName(sourceElement.getModel());
                QName targetQName= getQName(targetElement.getModel());
                // getQName can return null for models that are neither object nor attribute
                // fields, and this call is made on the source name.
                if (sourceQName.equals(targetQName)) {
                    MappingNode newSourceMappingNode = new MappingNode(sourceElement);
                    MappingNode newTargetMappingNode = new MappingNode(targetElement);
                    // Stays true when no names match, so an action with nothing to assign still
                    // reports success.
                    result &= apply(state, newSourceMappingNode, newTargetMappingNode, inputMetadataProvider, outputMetadataProvider);
                }

            }
        }
        return result;


    }

    /**
     * Only object fields and attribute fields get a qualified name; any other model gives null.
     */
    protected QName getQName(Object sourceModel) {
        QName sourceQName = null;
        if (sourceModel instanceof ObjectFieldType) {
            ObjectFieldType objectField = (ObjectFieldType) sourceModel;
            sourceQName = MetadataTypeHelper.toQName(objectField);

        } else if (sourceModel instanceof AttributeFieldType) {
            AttributeFieldType attributeField = (AttributeFieldType) sourceModel;
            sourceQName = MetadataTypeHelper.toQName(attributeField);
        }
        return sourceQName;
    }

    /**
     * Each pair is applied on its own: targets are searched for with the current state, so
     * mappings applied earlier in the loop are already part of it.
     */
    protected boolean apply(XtextResource state, MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider,
                            IMetaDataProvider outputMetadataProvider) throws Exception {
        //TODO: remove duplication with {@link ViewToCodeUnitOfWork}
        MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(sourceMappingNode, targetMappingNode);
        List<TargetInformation> targets = mappingTargetFinder.find(state);
        MappingApplier mappingApplier =
                new MappingApplier(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);

        if(targets.isEmpty()) {
            // No target found: replace the body with an empty object and search again
            Document document = (Document) state.getContents().get(0);
            Content content = document.getBody().getContent();
            // The whole body content is replaced, so whatever expression was there is dropped
            // before the second search.
            content.setElement(DFLFactory.eINSTANCE.createMultipleKeyValuePairObj());
            targets = mappingTargetFinder.find(state);
        }

        // Only the first target is used; unlike the unit of work, the user is not asked to choose.
        TargetInformation newTargetInformation = targets.get(0);

        return mappingApplier.apply(state,newTargetInformation);

    }

    @Override
    public String getDescription() {
        return "Auto-assign each inner field excluding nested objects";
    }
}
