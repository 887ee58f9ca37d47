/*
 * When the tool item is selected, shows a drop-down menu of past script entries; choosing one
 * loads its full text into the script editor. The menu is rebuilt on every click from the history
 * in reversed order, and each label is trimmed and quoted for display. dispose removes the
 * selection listener that bind added.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerWidgetsBuilder;
import org.mule.tooling.ui.contribution.debugger.view.impl.ScriptEditorComposite;
import org.mule.tooling.ui.widgets.text.History;

public class ScriptEditorController {

    private ScriptEditorComposite scriptEditorComposite;
    private ToolItem toolItemComposite;
    private History history;
    private SelectionListener toolItemListener;

    public ScriptEditorController(History history, final ToolItem composite, ScriptEditorComposite scriptEditorComposite) {
         this.scriptEditorComposite = scriptEditorComposite;
         this.toolItemComposite = composite;
         this.history = history;
         bind();
    }

    private void bind() {
        // The listener is kept in a field so dispose can remove the same instance.
        toolItemListener = SelectionListener.widgetSelectedAdapter(event -> setHistoryItems(toolItemComposite, event));
        toolItemComposite.addSelectionListener(toolItemListener);
    }

    public void dispose() {
        toolItemComposite.removeSelectionListener(toolItemListener);
    }

    /**
     * The menu shows the title while run loads the untrimmed value, so long scripts come back
     * complete.
     */
    private class HistoryAction extends Action {

        private String value;

        public HistoryAction(String title, String value) {
            super(title, AS_PUSH_BUTTON);
            this.value = value;
        }

        @Override
        public void run() {
            scriptEditorComposite.getEditor().setTextDocument(value);
        }
    }

    private void setHistoryItems(final ToolItem composite, SelectionEvent e) {
        MenuManager menuManager = null;
        if (menuManager == null) {
            // A new MenuManager is built on every selection, so the menu reflects the history at
            // the moment of the click.
            menuManager = new MenuManager();
            for (String item : history.getReversedHistory()) {
                // The label is trimmed, then quoted without changing the full item the action
                // stores.
                String trimmedValue = DebuggerWidgetsBuilder.trimIfNeccesary(item);
                String quotedValue = DebuggerWidgetsBuilder.getQuotedString(trimmedValue, false);
                HistoryAction action = new HistoryAction(quotedValue, item);
                menuManager.add(action);
            }
        }
        // The context menu is parented to the tool bar's shell.
        Menu menu = menuManager.createContextMenu(composite.getParent().getShell());
        ToolItem item= (ToolItem) e.widget;
        Rectangle rect = item.getBounds();
        // Converts the item's top-left corner to display coordinates and adds its height, so the
        // menu opens just below the button; a 22-pixel-high item at display y 100 puts the menu at
        // y 122.
        Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
        menu.setLocation(pt.x, pt.y + rect.height);
        menu.setVisible(true);
    }
}
