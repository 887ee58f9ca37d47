package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The configuration editor's contributor: the workbench's Undo, Redo, Delete, Copy, Paste and Select All act on the
 * active page, through the action registry of the canvas or of the Global Elements page, or the XML page's own text
 * actions.
 */
public class MultiPageMessageFlowEditorContributor extends MultiPageEditorActionBarContributor {

  private static final String[] GLOBAL_ACTIONS = {ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(),
      ActionFactory.DELETE.getId(), ActionFactory.COPY.getId(), ActionFactory.PASTE.getId(),
      ActionFactory.SELECT_ALL.getId()};

  @Override
  public void setActivePage(IEditorPart page) {
    IActionBars bars = getActionBars();
    for (String id : GLOBAL_ACTIONS) {
      bars.setGlobalActionHandler(id, getAction(page, id));
    }
    bars.updateActionBars();
  }

  private IAction getAction(IEditorPart page, String id) {
    if (page instanceof ITextEditor) {
      return ((ITextEditor) page).getAction(id);
    }
    ActionRegistry registry = page == null ? null : (ActionRegistry) page.getAdapter(ActionRegistry.class);
    return registry == null ? null : registry.getAction(id);
  }
}
