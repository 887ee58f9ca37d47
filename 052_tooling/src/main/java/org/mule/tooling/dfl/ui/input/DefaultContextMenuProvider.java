/*
 * Builds right-click menus for structured viewers from actions, groups and submenus registered on
 * the provider. createContextMenu attaches a MenuManager that empties itself before each showing
 * and calls menuAboutToShow. That method refills the menu only when the viewer has a selection.
 * The registered lists are kept, so the same items are added again on every showing.
 */
package org.mule.tooling.dfl.ui.input;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.mule.tooling.utils.Pair;

public class DefaultContextMenuProvider implements IMenuListener {

  /**
   * The viewer passed to the factory; its selection decides whether the menu gets filled.
   */
  private ISelectionProvider selection;
  
  /**
   * Extra separator groups; a HashSet, so their order in the menu is not fixed.
   */
  private Set<String> groupsToAdd  = Sets.newHashSet();

  private List<Pair<String,Action>> actionGroupPairs = Lists.newArrayList();
  
  private List<Pair<String,MenuManager>> subMenus = new ArrayList<>();
  
  private DefaultContextMenuProvider(ISelectionProvider selection) {
    this.selection = selection;
  }

  
  /**
   * Places the action in the "additions" group, which fillContextMenu always creates.
   */
  public void addAction(Action action) {
    actionGroupPairs.add(Pair.of("additions", action));
  }

  /**
   * The group must exist when the menu is filled: "additions", a GEF standard group, or one added
   * with addGroup.
   */
  public void addAction(Action action, String group) {
    actionGroupPairs.add(Pair.of(group, action));
  }
  
  public void addGroup(String groupName) {
    groupsToAdd.add(groupName);
  }

  public void addSubMenu(MenuManager manager, String groupName) {
    subMenus.add(Pair.of(groupName, manager));
  }
  
  public void menuAboutToShow(org.eclipse.jface.action.IMenuManager manager) {
    // With an empty selection nothing is added, and since the menu was already cleared it shows
    // empty.
    if (selection.getSelection().isEmpty()) {
      return;
    }

    fillContextMenu(manager);
  }

  /**
   * Adds group markers before any items, because appendToGroup needs the target group to be
   * present in the menu.
   */
  protected void fillContextMenu(IMenuManager contextMenu) {
    contextMenu.add(new GroupMarker("additions"));
    GEFActionConstants.addStandardActionGroups(contextMenu);
    for (String group: groupsToAdd) {
      contextMenu.add(new Separator(group));
    }
    for (Pair<String, Action> pair : actionGroupPairs) {
      Action  action = pair.getRight();
      String group = pair.getLeft();
      // Actions that are not handled are left out of this showing but stay registered for later
      // ones.
      if (action.isHandled()) {
        action.setEnabled(action.isEnabled());
        contextMenu.appendToGroup(group, action);
      }
    }
    // Submenus are appended without the handled check that applies to actions.
    for (Pair<String, MenuManager> pair : subMenus) {
      MenuManager action = pair.getRight();
      String group = pair.getLeft();
      contextMenu.appendToGroup(group, action);
    }
  }

  /**
   * The only way to get a provider, since the constructor is private; callers register actions on
   * the returned object.
   */
  public static DefaultContextMenuProvider createContextMenu(StructuredViewer viewer) {
    final org.eclipse.swt.widgets.Control   control = viewer.getControl();
    MenuManager menuMgr = new MenuManager();
    Menu menu = menuMgr.createContextMenu(control);
    DefaultContextMenuProvider menuProvider = new DefaultContextMenuProvider(viewer);
    menuMgr.addMenuListener(menuProvider);
    // Clearing on every showing lets menuAboutToShow rebuild the menu from the current lists
    // without duplicating items.
    menuMgr.setRemoveAllWhenShown(true);
    control.setMenu(menu);
    return menuProvider;
  }
}
