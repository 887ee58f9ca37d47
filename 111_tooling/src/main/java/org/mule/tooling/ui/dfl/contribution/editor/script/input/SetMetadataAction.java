/*
 * "Set Metadata" menu action for an input tree node. It opens the metadata definition wizard for
 * the handler's project and, if the user confirms, runs an UpdateMetadataOperation with the
 * result, the message row type and the node. The row type is decided once in the constructor and
 * gates both isEnabled and run. A node with an unresolved metadata id gets no row type, so the
 * action is disabled and run does nothing.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.util.Optional;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.dfl.ui.datasense.MetadataHelper;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.dfl.contribution.editor.datasense.UpdateMetadataOperation;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class SetMetadataAction extends AbstractMetaDataTreeAction {

  private final TwoWayHandler twoWayHandler;
  private final Optional<MessageRowType> maybeCurrentRowType;

  public SetMetadataAction(TwoWayHandler twoWayHandler, IMetaDataProvider metaDataProvider, GraphicalTreeNode<?> treeNode) {
    super("Set Metadata", treeNode, metaDataProvider);
    this.twoWayHandler = twoWayHandler;
    if (GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(treeNode)) {
      maybeCurrentRowType = Optional.empty();
    } else {
      // A payload node maps to INPUT_PAYLOAD and an attributes node to INPUT_ATTRIBUTES. Any other
      // node takes the row type that MetadataHelper finds from its parent.
      maybeCurrentRowType = Optional.ofNullable(metaDataProvider.isPayload(treeNode.getId()) ? MessageRowType.INPUT_PAYLOAD
          : metaDataProvider.isAttributes(treeNode.getId()) ? MessageRowType.INPUT_ATTRIBUTES
              : MetadataHelper.getCurrentMessageRowType(treeNode.getParent()).get());
    }
  }

  @Override
  public void run() {

    maybeCurrentRowType.ifPresent(currentRowType -> {
      Optional<MetadataResult> result = openMetadataDefinitionWizard();

      if (result.isPresent()) {
        final MetadataResult metadataResult = result.get();
        final UpdateMetadataOperation updateOperation = new UpdateMetadataOperation(twoWayHandler, metadataResult, currentRowType, treeNode);
        updateOperation.update();
      }
    });
  }

  @Override
  public boolean isEnabled() {
    // Both the base class's enablement and a known row type are required.
    if (super.isEnabled() && maybeCurrentRowType.isPresent()) {
       return true;
    }
    return false;
  }

  private Optional<MetadataResult> openMetadataDefinitionWizard() {
    Optional<MetadataResult> result = Optional.empty();
    MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(twoWayHandler.getProject());
    // Uses the shell active on the UI thread as the dialog's parent. Any outcome other than OK
    // yields an empty Optional.
    Shell activeShell = Display.getCurrent().getActiveShell();
    WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
    if (dialog.open() == WizardDialog.OK) {
      result = Optional.of(wizard.getResult());
    }
    return result;
  }
}
