package org.mule.tooling.ui.widgets.menu;

import java.util.Optional;

import org.eclipse.jface.action.IMenuManager;

/**
 * Provider interface for plugging in context menu contributions.
 */
public interface IContextMenuProvider<E> {

  /**
   * The Optional lets implementations handle the no-element case without null.
   */
  public void addActions(IMenuManager menu, Optional<E> selectedElement);

}
