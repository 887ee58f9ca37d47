/*
 * Builds the tree for one named property of a metadata properties object. When the property
 * exists, it becomes a single root node described as "Expected Output", with a recursion guard
 * seeded by the class name for POJO models. When it is missing, a placeholder node with an unknown
 * model is shown under the parent instead.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultPojoMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLMetadataPropertyGraphicalChildrenProvider implements IGraphicalChildrenProvider<MetaDataProperties> {

  private String propertyName;

  public DFLMetadataPropertyGraphicalChildrenProvider(String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetaDataProperties> parent) {

    List<GraphicalTreeNode<?>> result = new ArrayList<GraphicalTreeNode<?>>();
    final MetaDataProperties actualProperties = parent.getModel();
    // propertyName is looked up as given; null here selects the placeholder branch.
    MetaDataField root = actualProperties.getFieldByName(propertyName);
    if (root != null) {
      SafeRecursion safeRecursion = new SafeRecursionImpl();
      MetaDataModel propertyModel = root.getMetaDataModel();
      if (propertyModel instanceof DefaultPojoMetaDataModel) {
        DefaultPojoMetaDataModel defaultPojoMetaDataModel = (DefaultPojoMetaDataModel) propertyModel;
        String className = defaultPojoMetaDataModel.getClassName();
        safeRecursion.push(new JavaRecursionField(className));
      }
      // This node is built without the parent and without an id, unlike the placeholder node
      // below.
      GraphicalTreeNode<MetaDataModel> rootNode =
          new GraphicalTreeNode<MetaDataModel>(MetadataModelHelper.getFieldLabel(root), "Expected Output", root.getMetaDataModel(), new MetaDataModelSafeRecursionChildrenProvider(safeRecursion));

      // Arrays.asList returns a fixed-size list, so callers cannot add to this result.
      return Arrays.<GraphicalTreeNode<?>> asList(rootNode);
    } else {
      // Property not found: show it with an unknown model

      root = new DefaultMetaDataField(propertyName, new DefaultUnknownMetaDataModel());

      // For example, a missing property "total" yields one node labeled from a field named
      // "total", with id "total".
      result.add(new GraphicalTreeNode<MetaDataModel>(parent, MetadataModelHelper.getFieldLabel(root), MetadataModelHelper.getFieldDescription(root), root.getMetaDataModel(),
                                                      new MetaDataModelSafeRecursionChildrenProvider(new SafeRecursionImpl())).id(root.getName()));
      return result;
    }
  }

}
