/*
 * Hides the workbench's import and export entries from a menu once that menu turns out to contain
 * an import-resources action. fill looks through the SWT items for the first one backed by
 * ImportResourcesAction. It then removes the contributions with ids "import" and "export" from the
 * parent MenuManager and refreshes that manager and its own parent. A listener registered on the
 * manager repeats the removal each time the menu is about to show, but only while the tooling
 * perspective is active.
 */
package org.mule.tooling.ui.muleimports;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.actions.ImportResourcesAction;
import org.mule.tooling.core.utils.CoreUtils;

public class ImportItemsDeleter extends ContributionItem {

    @Override
    public void fill(final Menu menu, int index) {
        for (MenuItem menuItem : menu.getItems()) {
            if (isImportItem(menuItem)) {
                removeItem(menuItem);
                // Only the first matching item triggers the removal and the listener registration.
                break;
            }
        }
    }

    private void removeItem(final MenuItem menuItem) {
        // Assumes this item's parent is a MenuManager; any other parent type throws
        // ClassCastException.
        final MenuManager menuManager = (MenuManager) getParent();
        hideItemFromMenu(menuManager, menuItem);
        menuManager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                if (CoreUtils.isToolingPerspective())
                    hideItemFromMenu(menuManager, menuItem);
            }
        });
    }

    private void hideItemFromMenu(final MenuManager menuManager, final MenuItem menuItem) {
        for (String itemName : new String[] { "import", "export" }) {
            IContributionItem remove = menuManager.remove(itemName);
            if (remove != null)
                remove.setVisible(false);
        }
        // update(true) forces a rebuild of the manager and then of its parent, so the removed
        // entries disappear from the menu already rendered.
        menuManager.update(true);
        IContributionManager parent = menuManager.getParent();
        if (parent != null)
            parent.update(true);
    }

    private boolean isImportItem(MenuItem menuItem) {
        Object data = menuItem.getData();
        // Items whose data is not an ActionContributionItem are never matched.
        if (data instanceof ActionContributionItem) {
            ActionContributionItem contribution = (ActionContributionItem) data;
            IAction action = contribution.getAction();
            return action != null && action instanceof ImportResourcesAction;
        }
        return false;
    }

}
