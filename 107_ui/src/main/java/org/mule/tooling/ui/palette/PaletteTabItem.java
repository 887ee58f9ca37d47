/*
 * Adapts a palette category into a tab item that shows only the category's image, uses its name as
 * the tooltip, and has no label, selection or indent.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.widgets.tab.ITabItem;

public class PaletteTabItem implements ITabItem {

    private CategoryDefinition categoryDefinition;

    private Image image;

    /**
     * Caches the category's image at construction, so a null category fails here.
     */
    public PaletteTabItem(CategoryDefinition categoryDefinition) {
        this.image = categoryDefinition.getImage();
        this.categoryDefinition = categoryDefinition;
    }

    /**
     * Leaves both fields null, so getImage returns null, the tooltip is empty and getId throws.
     */
    public PaletteTabItem() {}

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isIndented() {
        return false;
    }

    public CategoryDefinition getCategoryDefinition() {
        return categoryDefinition;
    }

    @Override
    public String getToolTip() {
        if (categoryDefinition != null) {
            return categoryDefinition.getName();
        } else {
            return "";
        }
    }

    /**
     * Unlike getToolTip, this has no null guard.
     */
    @Override
    public String getId() {
        return getCategoryDefinition().getId();
    }

}
