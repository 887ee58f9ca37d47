/*
 * Supplies the single root node of the expected-output tree for one output metadata type. Each
 * call to getChildren builds a fresh recursion tracker, seeds it with the type's id when the type
 * is in Java format, and hands the tracker and the live data provider to the children factory that
 * the root node uses to produce its own children.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Arrays;
import java.util.List;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.output.JavaRecursionField;
import org.mule.tooling.dfl.ui.output.MetaDataModelSafeRecursionChildrenProvider;
import org.mule.tooling.dfl.ui.output.SafeRecursion;
import org.mule.tooling.dfl.ui.output.SafeRecursionImpl;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.OutputTreeLiveDataProvider;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class DFLRootOutputChildrenProvider implements IGraphicalChildrenProvider<MetadataType> {

  /**
   * The type whose label, format and id shape the root node; the same instance backs every call to
   * getChildren.
   */
  private MetadataType outputMetadata;
  private OutputTreeLiveDataProvider outputTreeLiveDataProviderManager;

  public DFLRootOutputChildrenProvider(MetadataType outputMetadata, OutputTreeLiveDataProvider outputTreeLiveDataProviderManager) {
    this.outputMetadata = outputMetadata;
    this.outputTreeLiveDataProviderManager = outputTreeLiveDataProviderManager;
  }

  @Override
  public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataType> parent) {
    final String rootLabel = MetadataTypeHelper.getLabel(outputMetadata);
    // A new tracker is made on each call, so recursion state from one tree build is not carried
    // into the next.
    final SafeRecursion safeRecursion = new SafeRecursionImpl();

    // Only Java-format types seed the tracker with their type id; if the annotation is absent or
    // the format is any other, the tracker starts empty.
    if (MetadataFormat.JAVA.equals(outputMetadata.getMetadataFormat())) {
      outputMetadata.getAnnotation(TypeIdAnnotation.class)
          .ifPresent(annotation -> safeRecursion.push(new JavaRecursionField(annotation.getValue())));
    }
    final MetaDataModelSafeRecursionChildrenProvider factory = new MetaDataModelSafeRecursionChildrenProvider(safeRecursion, outputTreeLiveDataProviderManager);
    GraphicalTreeNode<MetadataType> rootNode = new WeaveGraphicalTreeNode(rootLabel, "Expected Output", outputMetadata, factory);
    // The parent argument is not read, and the returned list always holds exactly one root node.
    return Arrays.<GraphicalTreeNode<?>> asList(rootNode);
  }
}
