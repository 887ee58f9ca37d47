/*
 * Declares what an item container offers: listing and creating items, selecting one by index,
 * refreshing items, and a content composite.
 */
package org.mule.tooling.ui.widgets.tab;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.widgets.IItem;

public interface IItemContainer {

	IItem[] getItems();

	Composite getContentContainer();

	IItem createNewItem(int style, int index);

	IItem createNewItem(int imageInput);

	void setSelection(int i);

	void refreshItems();

}
