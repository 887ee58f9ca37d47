/*
 * Gives the name of a palette tree element: a category's id, a node's name, and the empty string
 * for any other element.
 */
package org.mule.tooling.ui.palette.treeviewer;

import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.widgets.tree.NameProvidingFunction;

public class PaletteNameProvidingFunction implements NameProvidingFunction<Object> {

    @Override
    public String getName(Object element) {
            if (element instanceof CategoryDefinition) {
                    CategoryDefinition category = (CategoryDefinition) element;
                    // Categories are named by id here, while PaletteViewerLabelProvider displays
                    // their getName.
                    return category.getId();
            } else if( element instanceof SimpleNodeDefinition){
                    SimpleNodeDefinition nodeDefinition = (SimpleNodeDefinition) element;
                    return nodeDefinition.getName();
            } else 
                    return "";
    }

}
