/*
 * Supplies the palette tree's text and icons: categories show their display name and their own
 * image, nodes their name and their definition's icon. Elements of any other type get null text
 * and no image. setServerDefinition switches which module manager later icon lookups use.
 */
package org.mule.tooling.ui.palette.treeviewer;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;

/**
 * Labels and icons for palette categories and nodes. A node's icon is its definition's, looked up
 * by id in the current server definition's module manager.
 */
public class PaletteViewerLabelProvider extends LabelProvider implements IBaseLabelProvider {

    private IServerDefinition serverDefinition;

    public PaletteViewerLabelProvider(IServerDefinition serverDefinition) {
        this.serverDefinition = serverDefinition;
    }

    public void setServerDefinition(IServerDefinition serverDefinition) {
        this.serverDefinition = serverDefinition;
    }

    public Image getImage(Object obj) {
        // The module manager is fetched on every call, categories included, so a server definition
        // must be set before any image is requested.
        IMuleModuleManager moduleManager = this.serverDefinition.getModuleManager();
        if (obj instanceof CategoryDefinition) {
            CategoryDefinition category = (CategoryDefinition) obj;
            return category.getImage();
        } else if (obj instanceof SimpleNodeDefinition) {
            SimpleNodeDefinition nodeDefinition = (SimpleNodeDefinition) obj;
            // The definition is used directly, so a node whose id is unknown to the module manager
            // fails here.
            return moduleManager.getDefinition(nodeDefinition.getId()).getIconImage();
        }
        return null;
    }

    public String getText(Object obj) {
        if (obj instanceof CategoryDefinition) {
            CategoryDefinition category = (CategoryDefinition) obj;
            return category.getName();
        } else if (obj instanceof SimpleNodeDefinition) {
            SimpleNodeDefinition nodeDefinition = (SimpleNodeDefinition) obj;
            return nodeDefinition.getName();
        }
        // With null text, KeywordPatternFilter rejects the element outright.
        return null;
    }

}
