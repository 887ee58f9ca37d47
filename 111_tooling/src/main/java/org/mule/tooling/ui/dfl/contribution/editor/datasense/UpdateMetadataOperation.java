/*
 * Stores a chosen metadata result for one message part of the current flow node, then reloads
 * propagation. When that part is the output payload, it also rewrites the script's declared output
 * type inside the editor document's modify unit of work. The node-based constructor resolves the
 * property name the same way MetadataOperations.propertyName does, so both constructors end in the
 * same state. Unlike removal, only propagation is reloaded here; the trees are not rebuilt.
 */
package org.mule.tooling.ui.dfl.contribution.editor.datasense;

import java.util.Optional;

import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class UpdateMetadataOperation {

  private MetadataResult result;
  private MessageRowType rowType;
  private TwoWayHandler twoWayHandler;
  private Optional<String> propertyName;

  public UpdateMetadataOperation(TwoWayHandler twoWayHandler, MetadataResult result, MessageRowType rowType, Optional<String> propertyName) {
    this.twoWayHandler = twoWayHandler;
    this.result = result;
    this.rowType = rowType;
    this.propertyName = propertyName;
  }

  public UpdateMetadataOperation(TwoWayHandler twoWayHandler, MetadataResult result, MessageRowType rowType, GraphicalTreeNode<?> graphicalTreeNode) {
    this(twoWayHandler, result, rowType, MetadataOperations.propertyName(twoWayHandler, rowType, graphicalTreeNode));
  }

  public void update() {
    MetadataHelper.updateMetadata(rowType, twoWayHandler.getMessageFlowNode(), twoWayHandler.getProject(), propertyName, result);
    // Only the payload's type is written into the script header; attributes and variables change
    // metadata alone.
    if (MessageRowType.OUTPUT_PAYLOAD == rowType) {
      refreshHeader(result.getMetadataType());
    }
    MetadataOperations.reloadPropagation(twoWayHandler);
  }

  private void refreshHeader(final MetadataType model) {
    // The document's modify call runs the unit of work against the parsed resource, and the unit
    // returns null to satisfy its Void result.
    twoWayHandler.getEditor().getDocument().modify(new IUnitOfWork<Void, XtextResource>() {

      @Override
      public java.lang.Void exec(XtextResource state) throws Exception {
        MappingUtils.configureOutputType(model, state, twoWayHandler.getProject());
        return null;
      }
    });
  }

}
