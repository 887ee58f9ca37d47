/*
 * Adds editing behavior to a bare TextViewer. It installs a 30-level undo manager, undo, redo,
 * clipboard, select-all and content-assist actions, a right-click menu and keyboard shortcuts. The
 * actions are built once into a map keyed by action id, which the menu and the key listener share.
 * Both refresh each action's enabled state before using it. The menu is emptied and refilled each
 * time it opens. It lists undo, redo and the clipboard actions; content assist is reachable only
 * by keyboard. When the text widget is disposed, the key listener is removed and the menu is
 * disposed.
 */
package org.mule.alsp.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.mule.alsp.exception.IllegalCreationException;

/**
 * Widget utility class.
 */
public class WidgetUtils {

  /**
   * Throwing here blocks instantiation, even through reflection.
   */
  private WidgetUtils() {
    throw new IllegalCreationException();
  }

  /**
   * Map key for the content-assist action, which has no text editor action constant.
   */
  private static final String CONTENT_ASSIST = "content.assist";

  public static void addEditionCapabilities(TextViewer textViewer) {
    // 30 is the number of undo levels kept.
    TextViewerUndoManager undoManager = new TextViewerUndoManager(30);
    addEditionCapabilities(textViewer, undoManager);
  }

  private static void addEditionCapabilities(TextViewer textViewer, IUndoManager undoManager) {
    textViewer.setUndoManager(undoManager);
    // Connecting attaches the manager to the viewer, so edits are recorded and can be undone.
    undoManager.connect(textViewer);

    final StyledText textWidget = textViewer.getTextWidget();
    Map<String, IAction> actions = new HashMap<>();
    createUndoAndRedoActions(textViewer, actions);
    createEditActions(textViewer, actions);
    createContentAssistAction(textViewer, actions);
    createContextMenu(textWidget, actions);
    KeyListener keyListener = createKeyListener(actions);

    textWidget.addKeyListener(keyListener);
    // Removing the listener and disposing the menu on widget disposal releases what this method
    // installed.
    textWidget.addDisposeListener(event -> {
      if (textWidget != null) {
        textWidget.removeKeyListener(keyListener);
        textWidget.getMenu().dispose();
      }
    });
  }

  private static void createUndoAndRedoActions(ITextViewer textViewer, Map<String, IAction> actions) {
    // A TextViewerAction runs the given operation on the viewer. Its update() re-checks whether
    // the viewer can perform that operation now.
    TextViewerAction action = new TextViewerAction(textViewer, ITextOperationTarget.UNDO);
    // The character after & is the menu mnemonic.
    action.setText("&Undo");
    actions.put(ITextEditorActionConstants.UNDO, action);

    action = new TextViewerAction(textViewer, ITextOperationTarget.REDO);
    action.setText("&Redo");
    actions.put(ITextEditorActionConstants.REDO, action);
  }

  private static void createEditActions(ITextViewer textViewer, Map<String, IAction> actions) {
    // Copy
    TextViewerAction action = new TextViewerAction(textViewer, ITextOperationTarget.COPY);
    action.setText("&Copy");
    actions.put(ITextEditorActionConstants.COPY, action);

    // Cut
    action = new TextViewerAction(textViewer, ITextOperationTarget.CUT);
    action.setText("Cu&t");
    actions.put(ITextEditorActionConstants.CUT, action);

    // Paste
    action = new TextViewerAction(textViewer, ITextOperationTarget.PASTE);
    action.setText("&Paste");
    actions.put(ITextEditorActionConstants.PASTE, action);

    // Select All
    action = new TextViewerAction(textViewer, ITextOperationTarget.SELECT_ALL);
    action.setText("Select &All");
    actions.put(ITextEditorActionConstants.SELECT_ALL, action);
  }

  private static void createContentAssistAction(ITextViewer textViewer, Map<String, IAction> actions) {
    TextViewerAction action = new TextViewerAction(textViewer, ISourceViewer.CONTENTASSIST_PROPOSALS);
    action.setText("Content Assist Proposals");
    actions.put(CONTENT_ASSIST, action);
  }

  private static void createContextMenu(Control control, Map<String, IAction> actions) {
    MenuManager manager = new MenuManager(null, null);
    // The menu is emptied before each showing, and the listener refills it with freshly updated
    // actions.
    manager.setRemoveAllWhenShown(true);
    manager.addMenuListener(menuManager -> {
      updateActions(actions);
      fillContextMenu(menuManager, actions);
    });
    Menu menu = manager.createContextMenu(control);
    control.setMenu(menu);
    // The manager lives exactly as long as the control.
    control.addDisposeListener(event -> manager.dispose());
  }

  private static void fillContextMenu(IMenuManager menu, Map<String, IAction> actions) {
    // The undo group is a marker with no line. The Separator draws a line between the undo group
    // and the edit group.
    menu.add(new GroupMarker("group.undo"));
    menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.UNDO));
    menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.REDO));
    menu.add(new Separator("group.edit"));
    menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.CUT));
    menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.COPY));
    menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.PASTE));
    menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.SELECT_ALL));
  }

  private static void updateActions(Map<String, IAction> actions) {
    for (IAction action : actions.values()) {
      // Only actions implementing IUpdate are refreshed, which includes every TextViewerAction
      // built here.
      if (action instanceof IUpdate) {
        ((IUpdate) action).update();
      }
    }
  }

  private static KeyListener createKeyListener(Map<String, IAction> actions) {
    // The operating system is checked once, when the listener is created.
    final boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");

    return new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        // Refreshing first means runAction sees current enablement, such as undo being disabled
        // when the history is empty.
        updateActions(actions);
        if (isUndoKeyPress(e)) {
          runAction(ITextEditorActionConstants.UNDO, actions);
        } else if (isRedoKeyPress(e)) {
          runAction(ITextEditorActionConstants.REDO, actions);
        } else if (isContentAssistKeyPress(e)) {
          runAction(CONTENT_ASSIST, actions);
        }
      }

      private void runAction(String actionID, Map<String, IAction> actions) {
        IAction action = actions.get(actionID);
        // Disabled actions are skipped, so a shortcut that has nothing to do has no effect.
        if (action.isEnabled()) {
          action.run();
        }
        // Refreshing again keeps enablement current after the action changed the text.
        updateActions(actions);
      }

      private boolean isRedoKeyPress(KeyEvent e) {
        if (!isMac) {
          // Off Mac, redo is MOD1+Y. MOD1 is Ctrl there, and Command on Mac.
          if ((e.stateMask & SWT.MOD1) > 0 && (e.keyCode == 'y' || e.keyCode == 'Y')) {
            return true;
          } else {
            return false;
          }
        } else if (e.keyCode == 'z' && (e.stateMask & SWT.MOD1) != 0 && (e.stateMask & SWT.SHIFT) != 0) {
          return true;
        }
        return false;
      }

      private boolean isUndoKeyPress(KeyEvent e) {
        if (!isMac) {
          // Off Mac, Shift is not checked and undo is tested first, so Ctrl+Shift+Z undoes rather
          // than redoes.
          if ((e.stateMask & SWT.MOD1) > 0 && (e.keyCode == 'z' || e.keyCode == 'Z')) {
            return true;
          } else {
            return false;
          }
        } else if (e.keyCode == 'z' && (e.stateMask & SWT.MOD1) != 0 && (e.stateMask & SWT.SHIFT) == 0) {
          return true;
        }
        return false;
      }

      private boolean isContentAssistKeyPress(KeyEvent e) {
        // Uses SWT.CONTROL, not MOD1, so content assist is Control+Space on every platform,
        // including Mac.
        if (e.keyCode == ' ' && (e.stateMask & SWT.CONTROL) != 0) {
          return true;
        }
        return false;
      }

    };
  }

}
