/*
 * Compound command that asks the multi-page editor to rebuild the flow from source after its child
 * commands run or are undone.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;

public class UpdateFlowCommand extends CompoundCommand {
  MultiPageMessageFlowEditor editor;

  public UpdateFlowCommand(MultiPageMessageFlowEditor editor) {
    this.editor = editor;
  }

  @Override
  public void undo() {
    super.undo();
    // asyncExec queues the refresh to run after this call returns. Display.getCurrent is only
    // non-null on the UI thread, so this must run there.
    Display.getCurrent().asyncExec(() -> editor.updateFlowFromSource());

  }

  @Override
  public void execute() {
    super.execute();
    Display.getCurrent().asyncExec(() -> editor.updateFlowFromSource());

  }
}
