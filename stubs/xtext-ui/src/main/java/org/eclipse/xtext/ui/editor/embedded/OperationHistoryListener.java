// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.OperationHistoryListener: updates undo and redo when
// the history of one undo context changes.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IUpdate;

public class OperationHistoryListener implements IOperationHistoryListener {

  private final IUndoContext context;
  private final IUpdate update;

  public OperationHistoryListener(IUndoContext context, IUpdate update) {
    this.context = context;
    this.update = update;
  }

  @Override
  public void historyNotification(OperationHistoryEvent event) {
    // Any event type counts; Xtext's listener takes only undone, redone, added, changed, removed
    // and not-ok events.
    if (event.getOperation().hasContext(context)) {
      Display display = Display.getDefault();
      if (display.getThread() == Thread.currentThread()) {
        update.update();
      } else {
        display.asyncExec(update::update);
      }
    }
  }
}
