/*
 * Base for palette entries backed by one node definition, whose id, name and description fill the
 * base entry, plus a connector id supplied by the caller.
 */
package org.mule.tooling.ui.palette.core;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.model.module.NodeDefinition;

public abstract class NodeDefinitionPaletteEntry extends PaletteEntry {
    private String connectorId;
    private final NodeDefinition nodeDefinition;
    
    public NodeDefinitionPaletteEntry(NodeDefinition nodeDefinition, Supplier<Image> icon, boolean isDeprecated, String connectorId) {
        super(nodeDefinition.getId(), nodeDefinition.getName(), nodeDefinition.getDescription(), icon, isDeprecated);
        this.connectorId = connectorId;
        this.nodeDefinition = nodeDefinition;
    }

    /**
     * An entry read back from a stored profile, which keeps no definition.
     */
    protected NodeDefinitionPaletteEntry(String id, String name) {
        // Leaves the icon and description null and connectorId unset, so both getNodeDefinition
        // and getConnectorId return null for such entries.
        super(id, name, null, null, false);
        this.nodeDefinition = null;
    }

    public NodeDefinition getNodeDefinition() {
        return nodeDefinition;
    }
    public String getConnectorId() {
        return connectorId;
    }

}
