/*
 * Extends a graphical mapping with a refresh call and getters for a left and a right tree item.
 */
package org.mule.tooling.dfl.ui.graphical.model;

import org.mule.tooling.dfl.ui.graphical.util.GraphicalTreeItem;

public interface ITreeGraphicalMapping extends IGraphicalMapping {

    void refresh();

    GraphicalTreeItem getLeftItem();

    GraphicalTreeItem getRightItem();

}
