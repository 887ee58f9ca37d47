package org.mule.tooling.ui.contribution.cors.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.contribution.cors.actions.IObservableAction;

/**
 * {@link ToolbarManager} manages tool bar and its actions
 *
 * This class manage all the manipulations of {@link ToolBarManager} and its {@link IAction}s provides method to change
 * dependencies as well.
 *
 */
public class ToolbarManager {

    private ToolBarManager manager;
    /**
     * Keyed by action id. With a duplicate id only the last action stays here, though every action
     * is still on the toolbar.
     */
    private Map<String, IObservableAction> actions = new HashMap<>();

    /**
     * Create a toolbar manager with tool bar as root.
     *
     * @param bar root {@link Composite}
     * @param action The action to use
     */
    public ToolbarManager(Composite bar, IObservableAction... action) {
        ToolBar toolBar = new ToolBar(bar, SWT.NONE);
        this.manager = new ToolBarManager(toolBar);

        for (IObservableAction anAction : action) {
            // Every action passed in must also be an IAction, and enableActions and disableActions
            // further need it to be an Action.
            manager.add((IAction) anAction);
            actions.put(((IAction) anAction).getId(), anAction);
        }

        // Forces the toolbar items to be created for the actions just added.
        manager.update(true);
    }

    /**
     * Define the writable list where the data go
     *
     * @param writableListInput The whole data list to use.
     */
    public void setInputToActions(WritableList writableListInput) {
        // Only actions held in the map receive the list.
        for (IObservableAction action : actions.values()) {
            action.setWritableList(writableListInput);
        }

    }

    /**
     * Define the viewer where this elements will be added or removed
     *
     * @param methodChildTable {@link TableViewer} to use
     */
    public void setViewer(TableViewer methodChildTable) {
        for (IObservableAction action : actions.values()) {
            action.setTableViewer(methodChildTable);
        }
    }

    /**
     * Enable requires a threshold to trigger if some actions are enabled I.e: Remove action
     */
    public void enableActions() {
        for (IObservableAction observableAction : actions.values()) {

            Action action = (Action) observableAction;

            // Only the ids "Remove" and "Add" are handled. Other actions keep their current state,
            // and a null id throws here.
            if (action.getId().equals("Remove")) {
                WritableList writableList = observableAction.getWritableList();
                // Remove is enabled only when a list is set and holds at least one element.
                action.setEnabled(writableList != null && !writableList.isEmpty());
            }
            else if (action.getId().equals("Add")) {
                action.setEnabled(true);
            }
        }

    }

    public void disableActions() {
        // Disables every action, whatever its id.
        for (IObservableAction observableAction : actions.values()) {
            Action action = (Action) observableAction;
            action.setEnabled(false);
        }
    }
}
