/*
 * Handles drops of palette templates onto the flow diagram. A template that implements
 * Interruptible can cancel the drop, and a factory argument failure becomes a logged error with no
 * command.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.exception.NullFactoryArgumentException;

public class MessageFlowDropTargetListener extends TemplateTransferDropTargetListener {

  public MessageFlowDropTargetListener(EditPartViewer viewer) {
    super(viewer);
    // With enablement tied to the command, the drop is refused whenever getCommand yields null or
    // a command that cannot execute.
    this.setEnablementDeterminedByCommand(true);
  }

  @Override
  protected void handleDrop() {

    Object transfer = getTransfer();
    boolean perform = true;
    if (transfer instanceof TemplateTransfer &&
        ((TemplateTransfer) transfer).getTemplate() instanceof Interruptible) {
      Interruptible interruptible = (Interruptible) ((TemplateTransfer) transfer).getTemplate();
      // proceed() is asked only at drop time; false skips the command entirely.
      perform = interruptible.proceed();
    }
    if (perform) {
      super.handleDrop();
    } else {
      // DROP_NONE tells the drag source that nothing was dropped, so no move or copy completes.
      getCurrentEvent().detail = DND.DROP_NONE;
    }
  }

  @Override
  protected Command getCommand() {
    try {
      return super.getCommand();
    } catch (NullFactoryArgumentException nfae) {
      // The failure is logged, and the null command returned then makes the drop disabled.
      MuleCorePlugin.logError(nfae.getMessage(), nfae);
      return null;
    }
  }

}
