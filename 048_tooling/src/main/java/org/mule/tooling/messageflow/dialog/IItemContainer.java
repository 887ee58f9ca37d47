/*
 * Holds IItem entries: lists them, exposes the content composite, creates items by index and
 * style, selects by index.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.widgets.Composite;

public interface IItemContainer {

  public IItem[] getItems();

  public Composite getContentContainer();

  public IItem createNewItem(int cSTabIndex, int style);

  public IItem createNewItem(int cSTabIndex);

  public void setSelection(int i);
}
