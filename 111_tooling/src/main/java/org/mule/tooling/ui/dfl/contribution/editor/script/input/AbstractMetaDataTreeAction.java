/*
 * Base for context-menu actions that work on one metadata tree node. Each constructor stores the
 * node, cast to a MetadataType-typed node, and keeps the provider used to classify it. Subclasses
 * read the node's type through getMetadataType and its role through getInputType. They inherit an
 * isEnabled that turns the action off for unresolved-metadata nodes.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputType;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public abstract class AbstractMetaDataTreeAction extends Action {

  /**
   * The cast is unchecked, so callers must pass nodes whose model really is a MetadataType;
   * otherwise getModel fails with ClassCastException where its value is used.
   */
  protected final GraphicalTreeNode<? extends MetadataType> treeNode;
  private IMetaDataProvider metaDataProvider;

  @SuppressWarnings("unchecked")
  public AbstractMetaDataTreeAction(String text, GraphicalTreeNode<?> treeNode, IMetaDataProvider metaDataProvider) {
    super(text);
    this.treeNode = asMetaDataTreeNode(treeNode);
    this.metaDataProvider = metaDataProvider;
  }

  public AbstractMetaDataTreeAction(String text, ImageDescriptor image, GraphicalTreeNode<?> treeNode, IMetaDataProvider metaDataProvider) {
    super(text, image);
    this.treeNode = asMetaDataTreeNode(treeNode);
    this.metaDataProvider = metaDataProvider;
  }

  public AbstractMetaDataTreeAction(String text, int style, GraphicalTreeNode<?> treeNode, IMetaDataProvider metaDataProvider) {
    super(text, style);
    this.treeNode = asMetaDataTreeNode(treeNode);
    this.metaDataProvider = metaDataProvider;
  }

  protected MetadataType getMetadataType() {
    return this.treeNode.getModel();
  }

  /**
   * The checks run in order: the provider's payload test, then its attributes test, then any node
   * that has a parent counts as a variable. A top-level node that is neither payload nor
   * attributes throws IllegalStateException.
   */
  protected InputType getInputType() {
    if (metaDataProvider.isPayload(treeNode.getId())) {
      return InputType.PAYLOAD;
    }
    if (metaDataProvider.isAttributes(treeNode.getId())) {
      return InputType.ATTRIBUTES;
    }
    if(treeNode.getParent() != null) {
      return InputType.VARIABLES;
    }
    throw new IllegalStateException("Cannot determine the InputType for the current tree node");
  }

  @Override
  public boolean isEnabled() {
    return !GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(this.treeNode);
  }

  private GraphicalTreeNode<? extends MetadataType> asMetaDataTreeNode(GraphicalTreeNode<?> treeNode) {
    return (GraphicalTreeNode<? extends MetadataType>) treeNode;
  }

}
