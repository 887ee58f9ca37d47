package org.mule.tooling.messageflow.editor;

import java.util.EventObject;
import java.util.Iterator;

import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Keeps the editor's actions enabled as they apply: each action of the registry that can update itself does so when the
 * command stack changes (undo, redo, a new command) and when the selection changes.
 */
public class MessageFlowActionManager implements CommandStackListener, ISelectionListener {

  private final ActionRegistry actionRegistry;

  public MessageFlowActionManager(ActionRegistry actionRegistry) {
    this.actionRegistry = actionRegistry;
  }

  @Override
  public void commandStackChanged(EventObject event) {
    updateActions();
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    updateActions();
  }

  private void updateActions() {
    for (Iterator<?> actions = actionRegistry.getActions(); actions.hasNext();) {
      Object action = actions.next();
      if (action instanceof UpdateAction) {
        ((UpdateAction) action).update();
      }
    }
  }
}
