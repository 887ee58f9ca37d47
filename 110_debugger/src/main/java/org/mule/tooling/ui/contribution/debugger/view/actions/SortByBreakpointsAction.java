/*
 * A toolbar dropdown that groups the breakpoint sort actions. When a sort action matching the
 * stored preference is added, the dropdown runs it at once, so the table starts out sorted.
 * Clicking the tool item pops the menu just below the button and first syncs each item's selection
 * with the preference.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.ui.widgets.action.DropdownAction;

public class SortByBreakpointsAction extends DropdownAction {

    public SortByBreakpointsAction(Control parent) {
        super("Sort by...", DebuggerImages.getDebuggerImages().getImageDescriptor("icons/small/sort-by-16x16.png"), parent);
    }


    /**
     * Each action is stored as its item's data so that runWithEvent can find it again when
     * refreshing selection marks.
     */
    protected MenuItem createMenuItem(Action action) {
        MenuItem menuItem = super.createMenuItem(action, 16);
        menuItem.setData(action);
        return menuItem;
    }

    @Override
    public void addAction(Action action) {
        // The action's run is applied at registration; with the default preference of 0, the
        // "Name" sort runs as soon as it is added.
        super.addAction(action);
        SortBreakpointsAction actionTarget = (SortBreakpointsAction) action;
        if (actionTarget.isCurrentAction()) {
            action.run();
        }
    }

    public void runWithEvent(Event event) {
        Widget widget = event.widget;
        // Events from any widget other than a ToolItem are ignored and no menu opens.
        if (widget instanceof ToolItem) {
            ToolItem item = (ToolItem) widget;
            ToolBar toolBar = item.getParent();

            Rectangle rect = item.getBounds();
            // Takes the item's left edge and its height in toolbar coordinates and converts them
            // to screen coordinates for the menu position.
            Point point = toolBar.toDisplay(new Point(rect.x, rect.height));

            final Menu menu = getMenu();
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
            // Selection marks are refreshed on every open because the stored preference may have
            // changed since the items were created.
            for (MenuItem menuItem : menu.getItems()) {
                if (menuItem.getData() instanceof SortBreakpointsAction) {
                    SortBreakpointsAction actionTarget = (SortBreakpointsAction) menuItem.getData();
                    menuItem.setSelection(actionTarget.isCurrentAction());
                }
            }
        }
    }

}
