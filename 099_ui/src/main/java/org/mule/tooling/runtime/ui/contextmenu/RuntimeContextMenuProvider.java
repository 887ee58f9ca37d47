/*
 * Adds run, debug or stop entries to the message flow canvas context menu, but only when the
 * active editor is exactly MultiPageMessageFlowEditor. It asks RuntimeUtils whether a server is
 * already running this project: if not, Run and Debug are offered, otherwise Stop. Entries go to
 * the top of a non-empty menu or are appended to an empty one. A CoreException from these checks
 * is logged rather than thrown, so the menu keeps whatever entries were added before it.
 */
package org.mule.tooling.runtime.ui.contextmenu;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.IContextMenuProvider;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.runtime.launch.RuntimeUtils;

public class RuntimeContextMenuProvider implements IContextMenuProvider<MessageFlowNode> {


  @Override
  public void addActions(IMenuManager manager, IMuleProject project, Optional<MessageFlowNode> maybeSelectedElement) {
    try {
      doAddActions(manager, project);
    } catch (CoreException e) {
      MuleCorePlugin.logError("There was a problem creating the run/debug actions for the canvas' context menu", e);
    }
  }

  private void doAddActions(IMenuManager manager, IMuleProject project) throws CoreException {
    if (isProperEditor()) {
      IContributionItem[] items = manager.getItems();
      if (items.length > 0) {
        String firstId = items[0].getId();
        if (!RuntimeUtils.isServerAlreadyRunningThisApp(project)) {
          // Debug goes before the old first item, then Run before Debug, giving Run, Debug, then
          // the original entries.
          manager.insertBefore(firstId, new DebugProjectAction(project));
          manager.insertBefore(DebugProjectAction.ID, new RunProjectAction(project));
        } else {
          manager.insertBefore(firstId, new StopProjectAction(project));
        }
      } else {
        if (!RuntimeUtils.isServerAlreadyRunningThisApp(project)) {
          manager.add(new RunProjectAction(project));
          manager.add(new DebugProjectAction(project));
        } else {
          manager.add(new StopProjectAction(project));
        }
      }
    }
  }

  private boolean isProperEditor() {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IEditorPart editor = activePage.getActiveEditor();
    // This compares classes exactly rather than using instanceof, so subclasses of the editor get
    // no entries.
    if (editor != null && editor.getClass() == MultiPageMessageFlowEditor.class) {
      return true;
    }
    return false;
  }


}
