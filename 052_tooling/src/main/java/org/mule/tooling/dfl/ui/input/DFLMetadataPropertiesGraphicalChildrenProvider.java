/*
 * Turns a metadata properties object into one tree node per field, each identified by the field's
 * name. XML fields get an extra root level: the field's node is labeled "<name> : Xml" and its
 * single child is the field itself. Other fields map straight to a node whose children come from a
 * recursion-guarded provider. For POJO fields, that guard is seeded with the class name.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultStructuredMetadataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataFieldFactory;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLMetadataPropertiesGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetaDataProperties> {

  public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetaDataProperties> parent) {

    List<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>();
    final MetaDataProperties actualProperties = parent.getModel();
    Set<MetaDataField> actualFields = actualProperties.getFields();
    // Node order follows the iteration order of the returned set.
    for (MetaDataField actualField : actualFields) {

      // A new guard per field keeps one field's recursion history from affecting its siblings.
      SafeRecursion safeRecursion = new SafeRecursionImpl();
      final MetaDataModel propertyModel = actualField.getMetaDataModel();
      // XML is a special case here. We want to show its root as the current node and
      // the field as its only child

      if (propertyModel instanceof XmlMetaDataModel) {

        // The structured XML model wraps the field so its own field list holds just that field.
        // For example, a field "body" with an XML model becomes node "body : Xml" with id "body",
        // and expanding it shows one node for "body".
        DefaultStructuredMetadataModel rootModel = new DefaultStructuredMetadataModel(DataType.XML, new DefaultMetaDataFieldFactory(actualField));
        GraphicalTreeNode<MetaDataModel> rootNode = new GraphicalTreeNode<MetaDataModel>(parent, actualField.getName() + " : Xml", MetadataModelHelper.getFieldDescription(actualField),
                                                                                         rootModel, new XMLRootChildrenProvider(actualField)).id(actualField.getName());
        result.add(rootNode);

      } else {
        if (propertyModel instanceof DefaultPojoMetaDataModel) {
          DefaultPojoMetaDataModel defaultPojoMetaDataModel = (DefaultPojoMetaDataModel) propertyModel;
          String className = defaultPojoMetaDataModel.getClassName();
          // The POJO's class name is pushed onto the guard before the guard is handed to this
          // field's children provider.
          safeRecursion.push(new JavaRecursionField(className));
        }
        // Unlike the XML branch, the label comes from the field-label helper, and the node's model
        // is the field's own metadata model.
        result.add(new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper.getFieldLabel(actualField), MetadataModelHelper.getFieldDescription(actualField), actualField.getMetaDataModel(),
                                                        new MetaDataModelSafeRecursionChildrenProvider(safeRecursion))
            .id(actualField.getName()));
      }
    }
    return result;
  }

  /**
   * Field factory that returns a new single-element list holding the wrapped field on each
   * createFields call.
   */
  private static final class DefaultMetaDataFieldFactory implements MetaDataFieldFactory {

    private final MetaDataField actualField;

    private DefaultMetaDataFieldFactory(MetaDataField actualField) {
      this.actualField = actualField;
    }

    @Override
    public List<MetaDataField> createFields() {
      List<MetaDataField> fields = new ArrayList<MetaDataField>();
      fields.add(actualField);
      return fields;
    }
  }

  /**
   * Children provider for the XML root node: it always yields exactly one node, for the field
   * given at construction, with a fresh recursion guard.
   */
  private static final class XMLRootChildrenProvider implements IGraphicalChildrenProvider<MetaDataModel> {

    private MetaDataField metaDataField;

    public XMLRootChildrenProvider(MetaDataField metaDataField) {
      this.metaDataField = metaDataField;
    }

    @Override
    public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetaDataModel> parent) {
      List<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>();

      final GraphicalTreeNode<MetaDataModel> rootNode =
          new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper.getFieldLabel(metaDataField), MetadataModelHelper.getFieldDescription(metaDataField), metaDataField.getMetaDataModel(),
                                               new MetaDataModelSafeRecursionChildrenProvider(new SafeRecursionImpl()));
      result.add(rootNode);
      return result;
    }
  }
}
