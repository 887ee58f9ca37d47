package org.mule.tooling.ui.widgets.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A tool bar button with a drop-down menu of actions: one menu item an action, in the order they were added.
 */
public class DropdownAction extends Action implements IMenuCreator {

    private final Control parent;
    private final ArrayList<Action> actions = new ArrayList<>();
    private Menu menu;

    public DropdownAction(String text, ImageDescriptor image, Control parent) {
        super(text, IAction.AS_DROP_DOWN_MENU);
        setImageDescriptor(image);
        setToolTipText(text);
        this.parent = parent;
        setMenuCreator(this);
    }

    public DropdownAction(String text, Control parent) {
        this(text, null, parent);
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    /**
     * Makes a new, empty menu on the control; the menu items are then added with createMenuItem.
     */
    public Menu createMenu(Control control) {
        menu = new Menu(control);
        return menu;
    }

    public void addAction(Action action) {
        actions.add(action);
        dispose();
    }

    public void addAll(Collection<? extends Action> actions) {
        actions.forEach(this::addAction);
    }

    /**
     * The menu of the actions, made on the parent control the first time it is asked for.
     */
    public Menu getMenu() {
        return getMenu(parent);
    }

    @Override
    public Menu getMenu(Control control) {
        if (menu == null || menu.isDisposed()) {
            menu = new Menu(control);
            for (Action action : actions) {
                createMenuItem(action);
            }
        }
        return menu;
    }

    @Override
    public Menu getMenu(Menu parentMenu) {
        return null;
    }

    protected MenuItem createMenuItem(Action action) {
        return createMenuItem(action, SWT.PUSH);
    }

    protected MenuItem createMenuItem(Action action, int style) {
        MenuItem item = new MenuItem(menu, style);
        item.setText(action.getText());
        if (action.getImageDescriptor() != null) {
            item.setImage(action.getImageDescriptor().createImage());
            item.addDisposeListener(e -> item.getImage().dispose());
        }
        item.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
        return item;
    }

    /**
     * Pressing the button itself opens the menu under the parent control.
     */
    @Override
    public void run() {
        Menu shown = getMenu();
        shown.setLocation(parent.toDisplay(0, parent.getSize().y));
        shown.setVisible(true);
    }

    @Override
    public void dispose() {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = null;
    }
}
