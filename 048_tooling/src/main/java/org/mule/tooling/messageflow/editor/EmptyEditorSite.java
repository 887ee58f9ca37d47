/*
 * Stands in as the IEditorSite of a disposed editor part. Every getter returns null, hasService
 * returns false, and every register or set call is ignored. The class has no fields, so it holds
 * no state, and one instance could serve any number of parts.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The site a disposed editor part keeps, so that it holds on to nothing of the workbench: it names no part, page or
 * window, offers no services and registers nothing.
 */
public class EmptyEditorSite implements IEditorSite {

  @Override
  public String getId() {
    return null;
  }

  @Override
  public String getPluginId() {
    return null;
  }

  @Override
  public String getRegisteredName() {
    return null;
  }

  /**
   * Each registerContextMenu variant ignores its menu manager and selection provider, so no menu
   * contribution is kept alive through this site.
   */
  @Override
  public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {}

  @Override
  public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {}

  @Override
  public IKeyBindingService getKeyBindingService() {
    return null;
  }

  @Override
  public IWorkbenchPart getPart() {
    return null;
  }

  @Override
  public IWorkbenchPage getPage() {
    return null;
  }

  /**
   * Code still running against the part gets null here rather than the old provider, since
   * setSelectionProvider below stores nothing.
   */
  @Override
  public ISelectionProvider getSelectionProvider() {
    return null;
  }

  @Override
  public Shell getShell() {
    return null;
  }

  @Override
  public IWorkbenchWindow getWorkbenchWindow() {
    return null;
  }

  @Override
  public void setSelectionProvider(ISelectionProvider provider) {}

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    return null;
  }

  /**
   * Matches hasService: no service is offered, so getService yields null for any api.
   */
  @Override
  public <T> T getService(Class<T> api) {
    return null;
  }

  @Override
  public boolean hasService(Class<?> api) {
    return false;
  }

  @Override
  public IEditorActionBarContributor getActionBarContributor() {
    return null;
  }

  @Override
  public IActionBars getActionBars() {
    return null;
  }

  @Override
  public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider,
      boolean includeEditorInput) {}

  @Override
  public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider,
      boolean includeEditorInput) {}
}
