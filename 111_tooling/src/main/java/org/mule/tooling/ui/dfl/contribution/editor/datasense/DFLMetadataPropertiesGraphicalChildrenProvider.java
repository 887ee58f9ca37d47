/*
 * Expands an object-typed tree node, such as the variables of a metadata event, into one child
 * node per field. Each child gets its own SafeRecursion guard, seeded with the field's Java class
 * when its format is JAVA. It also gets a live-data provider looked up from the shared input
 * manager by the field's local name, used as a variable name. Deeper expansion is delegated to
 * MetaDataModelSafeRecursionChildrenProvider.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.dfl.ui.graphical.livedata.ITreeLiveDataProvider;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputTreeLiveDataProviderManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLMetadataPropertiesGraphicalChildrenProvider implements IGraphicalChildrenProvider<ObjectType> {
    private InputTreeLiveDataProviderManager inputLiveDataProvider;

    public DFLMetadataPropertiesGraphicalChildrenProvider(InputTreeLiveDataProviderManager inputLiveDataProvider) {
        this.inputLiveDataProvider = inputLiveDataProvider;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<ObjectType> parent) {
        List<GraphicalTreeNode<?>> result = new ArrayList<>();
        final ObjectType actualProperties = parent.getModel();
        final Collection<ObjectFieldType> actualFields = actualProperties.getFields();
        for (ObjectFieldType actualField : actualFields) {
            // A fresh guard per field keeps one variable's recursion tracking from affecting its
            // siblings.
            final SafeRecursion safeRecursion = new SafeRecursionImpl();
            final MetadataType propertyModel = actualField.getValue();
            if (MetadataFormat.JAVA.equals(propertyModel.getMetadataFormat())) {
                MetadataType defaultPojoMetaDataModel = propertyModel;
                // Without a TypeIdAnnotation the class name falls back to java.lang.Object.
                final String className = ((Optional<TypeIdAnnotation>) defaultPojoMetaDataModel.getAnnotation(TypeIdAnnotation.class))
                        .map(TypeIdAnnotation::getValue)
                        .orElse(Object.class.getCanonicalName());

                safeRecursion.push(new JavaRecursionField(className));
            }
            // The key's local part serves as the variable name for live data and as the node id,
            // e.g. a variable orderId gets id "orderId".
            String varName = actualField.getKey().getName().getLocalPart();
            ITreeLiveDataProvider varLiveData = inputLiveDataProvider.getLiveDataProvider(IMetadataEventSelector.variable(varName));
            MetaDataModelSafeRecursionChildrenProvider factory = new MetaDataModelSafeRecursionChildrenProvider(safeRecursion, varLiveData);
            result.add(new WeaveGraphicalTreeNode<>(parent, MetadataTypeHelper.getFieldLabel(actualField), MetadataTypeHelper.getFieldDescription(actualField), actualField.getValue(), factory).id(varName));
        }
        return result;
    }
}
