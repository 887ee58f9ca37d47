/*
 * Adapts an SWT CTabFolder to IItemContainer by wrapping each CTabItem in a TabItemItemAdaptor,
 * with the folder itself serving as the content parent. refreshItems does nothing here.
 */
package org.mule.tooling.messageflow.dialog;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.IItem;
import org.mule.tooling.ui.widgets.tab.IItemContainer;

public class TabFolderItemContainerAdaptor implements IItemContainer {

  private CTabFolder folder;

  public TabFolderItemContainerAdaptor(CTabFolder folder) {
    this.folder = folder;
  }

  @Override
  public IItem[] getItems() {
    CTabItem[] items = folder.getItems();
    // Each call builds a new array of new wrappers, so disposing tabs while looping over the
    // result does not change the array.
    final IItem[] result = new IItem[items.length];
    int i = 0;

    for (CTabItem tabItem : items) {
      result[i] = new TabItemItemAdaptor(tabItem);
      i++;
    }

    return result;
  }

  @Override
  public Composite getContentContainer() {
    return folder;
  }

  @Override
  public IItem createNewItem(int style, int index) {
    return new TabItemItemAdaptor(new CTabItem(folder, style, index));
  }

  public IItem createNewItem(int style) {
    // Appends at the end, because the index equals the current number of tabs.
    return new TabItemItemAdaptor(new CTabItem(folder, style, folder.getItems().length));
  }

  public void setSelection(int i) {
    folder.setSelection(i);
  }

  @Override
  public void refreshItems() {
  }

}
