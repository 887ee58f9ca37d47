/*
 * Expands an object-typed node into a single child for one named property, shown as an expected
 * output with live data from an output provider. When the property exists, its type becomes a root
 * node whose deeper children come from a recursion-guarded metadata provider. When it is missing,
 * a placeholder field of undefined type is built under the same name, so the tree still shows the
 * property.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.ObjectFieldTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.OutputTreeLiveDataProvider;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLMetadataPropertyGraphicalChildrenProvider implements IGraphicalChildrenProvider<ObjectType> {
    private String propertyName;
    private OutputTreeLiveDataProvider outputTreeLiveDataProvider;

    public DFLMetadataPropertyGraphicalChildrenProvider(String propertyName, OutputTreeLiveDataProvider outputTreeLiveDataProvider) {
        this.propertyName = propertyName;
        this.outputTreeLiveDataProvider = outputTreeLiveDataProvider;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<ObjectType> parent) {
        List<GraphicalTreeNode<?>> result = new ArrayList<>();
        final ObjectType actualProperties = parent.getModel();
        // Lookup uses only the configured property name; the object's other fields are ignored.
        final Optional<ObjectFieldType> root = actualProperties.getFieldByName(propertyName);
        if (root.isPresent()) {
            final SafeRecursion safeRecursion = new SafeRecursionImpl();
            final MetadataType propertyModel = root.get().getValue();
            if (MetadataFormat.JAVA.equals(propertyModel.getMetadataFormat())) {
                MetadataType defaultPojoMetaDataModel = propertyModel;
                // A JAVA-format property seeds the recursion guard with its type id, or
                // java.lang.Object when it has none.
                final String className = ((Optional<TypeIdAnnotation>) defaultPojoMetaDataModel.getAnnotation(TypeIdAnnotation.class))
                        .map(TypeIdAnnotation::getValue)
                        .orElse(Object.class.getCanonicalName());
                safeRecursion.push(new JavaRecursionField(className));
            }
            // This node is built through the constructor without a parent argument, with the fixed
            // description "Expected Output" and no id, unlike the orphan node below.
            GraphicalTreeNode<MetadataType> rootNode = new WeaveGraphicalTreeNode<>(MetadataTypeHelper.getFieldLabel(root.get()), "Expected Output", root.get().getValue(), new MetaDataModelSafeRecursionChildrenProvider(safeRecursion, outputTreeLiveDataProvider));
            return Arrays.asList(rootNode);
        } else {
            //Orphan
            ObjectFieldTypeBuilder builder = new ObjectFieldTypeBuilder(actualProperties.getMetadataFormat());
            builder.key(propertyName);
            builder.value(MetadataFactory.undefined());
            ObjectFieldType newRoot = builder.build();
            result.add(new WeaveGraphicalTreeNode<>(parent, MetadataTypeHelper.getFieldLabel(newRoot), MetadataTypeHelper.getFieldDescription(newRoot), newRoot.getValue(), new MetaDataModelSafeRecursionChildrenProvider(new SafeRecursionImpl(), outputTreeLiveDataProvider)).id(propertyName));
        }

        // Reached only in the orphan branch, so the list then holds exactly the placeholder node.
        return result;
    }

}
