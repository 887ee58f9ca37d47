/*
 * Describes one tab: its image, label and id, and whether it is selected or indented.
 */
package org.mule.tooling.ui.widgets.tab;

import org.eclipse.swt.graphics.Image;

public interface ITabItem {

    public Image getImage();

    public String getText();

    public boolean isSelected();

    public boolean isIndented();

    public String getId();
}
