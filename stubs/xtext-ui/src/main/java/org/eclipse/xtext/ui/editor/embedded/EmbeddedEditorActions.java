// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorActions: the text actions of an embedded
// editor (undo, redo, clipboard, select all, content assist, shift), kept by id, shown in its context menu and
// bound to their commands while its text has the focus.
package org.eclipse.xtext.ui.editor.embedded;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.IUpdate;

import com.google.inject.Inject;

public class EmbeddedEditorActions {

  protected final ISourceViewer viewer;
  protected final IWorkbench workbench;
  protected final Map<String, IAction> allActions = new HashMap<>();

  public EmbeddedEditorActions(ISourceViewer viewer, IWorkbench workbench) {
    this.viewer = viewer;
    this.workbench = workbench;
    initialize();
  }

  protected void initialize() {
    createActions();
    StyledText text = viewer.getTextWidget();
    text.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        // In real Xtext, gaining focus also activates handlers for the actions' commands through
        // the workbench's handler service. This stub only refreshes the actions' enabled state, so
        // no command or key binding reaches them.
        allActions.keySet().forEach(EmbeddedEditorActions.this::updateAction);
      }

      @Override
      public void focusLost(FocusEvent e) {}
    });
  }

  protected void createActions() {
    EmbeddedEditorMessages.getBundleForConstructedKeys();
    setAction(ITextEditorActionConstants.UNDO, operation("Editor.Undo.", ITextOperationTarget.UNDO,
        ITextEditorActionDefinitionIds.UNDO));
    setAction(ITextEditorActionConstants.REDO, operation("Editor.Redo.", ITextOperationTarget.REDO,
        ITextEditorActionDefinitionIds.REDO));
    setAction(ITextEditorActionConstants.CUT, operation("Editor.Cut.", ITextOperationTarget.CUT,
        ITextEditorActionDefinitionIds.CUT));
    setAction(ITextEditorActionConstants.COPY, operation("Editor.Copy.", ITextOperationTarget.COPY,
        ITextEditorActionDefinitionIds.COPY));
    setAction(ITextEditorActionConstants.PASTE, operation("Editor.Paste.", ITextOperationTarget.PASTE,
        ITextEditorActionDefinitionIds.PASTE));
    setAction(ITextEditorActionConstants.SELECT_ALL, operation("Editor.SelectAll.", ITextOperationTarget.SELECT_ALL,
        ITextEditorActionDefinitionIds.SELECT_ALL));
    setAction(ITextEditorActionConstants.SHIFT_RIGHT_TAB, operation("Editor.ShiftRight.", ITextOperationTarget.SHIFT_RIGHT,
        ITextEditorActionDefinitionIds.SHIFT_RIGHT));
    setAction(ITextEditorActionConstants.SHIFT_LEFT, operation("Editor.ShiftLeft.", ITextOperationTarget.SHIFT_LEFT,
        ITextEditorActionDefinitionIds.SHIFT_LEFT));
    setAction(ITextEditorActionConstants.CONTENT_ASSIST, operation("Editor.ContentAssistProposal.",
        ISourceViewer.CONTENTASSIST_PROPOSALS, ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS));
  }

  private IAction operation(String prefix, int code, String definitionId) {
    TextViewerOperationAction action =
        new TextViewerOperationAction(EmbeddedEditorMessages.getBundleForConstructedKeys(), prefix, viewer, code);
    action.setActionDefinitionId(definitionId);
    return action;
  }

  protected void fillContextMenu(IMenuManager menu) {
    menu.add(new Separator("group.undo"));
    menu.add(new Separator("group.copy"));
    menu.add(new Separator("group.edit"));
    menu.add(new Separator("group.generate"));
    menu.add(new Separator("additions"));
    menu.appendToGroup("group.undo", allActions.get(ITextEditorActionConstants.UNDO));
    menu.appendToGroup("group.undo", allActions.get(ITextEditorActionConstants.REDO));
    menu.appendToGroup("group.copy", allActions.get(ITextEditorActionConstants.CUT));
    menu.appendToGroup("group.copy", allActions.get(ITextEditorActionConstants.COPY));
    menu.appendToGroup("group.copy", allActions.get(ITextEditorActionConstants.PASTE));
    menu.appendToGroup("group.edit", allActions.get(ITextEditorActionConstants.SELECT_ALL));
    menu.appendToGroup("group.edit", allActions.get(ITextEditorActionConstants.CONTENT_ASSIST));
  }

  protected void setAction(String actionId, IAction action) {
    if (action == null) {
      allActions.remove(actionId);
    } else {
      allActions.put(actionId, action);
    }
  }

  protected void setActionActivationCode(List<ActionActivationCode> activationCodes, String actionId,
                                         char activationCharacter, int activationKeyCode, int activationStateMask) {
    ActionActivationCode code = new ActionActivationCode(actionId);
    code.fCharacter = activationCharacter;
    code.fKeyCode = activationKeyCode;
    code.fStateMask = activationStateMask;
    activationCodes.add(code);
  }

  protected IAction get(String actionId) {
    return allActions.get(actionId);
  }

  public void updateAction(String actionId) {
    IAction action = allActions.get(actionId);
    if (action instanceof IUpdate) {
      ((IUpdate) action).update();
    }
  }

  public static class Factory {

    @Inject
    protected IWorkbench workbench;

    protected EmbeddedEditorActions createActions(ISourceViewer viewer) {
      return new EmbeddedEditorActions(viewer, workbench);
    }
  }
}
