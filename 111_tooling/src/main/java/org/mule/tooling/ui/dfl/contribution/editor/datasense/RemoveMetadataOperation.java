/*
 * Clears the metadata defined for one message part of the current flow node by writing an empty
 * metadata result, then reloads propagation and rebuilds the editor trees and markers. The
 * affected property is resolved the same way as for updates: the node's id, or the current
 * target's variable name for output variables.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Optional;

import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class RemoveMetadataOperation {

  private MessageRowType rowType;
  private TwoWayHandler twoWayHandler;
  private GraphicalTreeNode<?> graphicalTreeNode;
  private IMappingModel messageTransformer;

  public RemoveMetadataOperation(TwoWayHandler twoWayHandler, MessageRowType rowType, GraphicalTreeNode<?> graphicalTreeNode, IMappingModel messageTransformer) {
    this.rowType = rowType;
    this.graphicalTreeNode = graphicalTreeNode;
    this.twoWayHandler = twoWayHandler;
    this.messageTransformer = messageTransformer;
  }

  public void remove() {
    final Optional<String> propertyName = MetadataOperations.propertyName(twoWayHandler, rowType, graphicalTreeNode);
    MetadataHelper.updateMetadata(rowType, twoWayHandler.getMessageFlowNode(), twoWayHandler.getProject(), propertyName, MetadataResult.createEmpty());
    MetadataOperations.reloadPropagationAndEditorMarkers(twoWayHandler);
  }
}
