/*
 * Builds a lookup from tree references to graphical mappings once, in the constructor, and answers
 * getMapping from it. For each mapping, getConnectorItem supplies a TreeItem, and the key is
 * TreeReference.of applied to the GraphicalTreeNode held as that item's data.
 */
package org.mule.tooling.dfl.ui.graphical.providers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.references.TreeReference;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

abstract class BaseConnectorProvider implements IConnectorProvider {

    protected final Map<TreeReference, ITreeGraphicalMapping> mappingsByTreeReference;

    protected BaseConnectorProvider(List<ITreeGraphicalMapping> mappings) {
        this.mappingsByTreeReference = initializeMapingsByTreeReference(mappings);
    }


    protected Map<TreeReference, ITreeGraphicalMapping> initializeMapingsByTreeReference(List<ITreeGraphicalMapping> mappings) {
        Map<TreeReference, ITreeGraphicalMapping> mappingsByTreeItem = new HashMap<>(mappings.size());
        for (ITreeGraphicalMapping mapping : mappings) {
            TreeItem connectorItem = getConnectorItem(mapping);
            // Mappings whose connector item is null or holds other data get no key, so getMapping
            // returns null for them. If two mappings yield equal references, the later one in the
            // list replaces the earlier one.
            if (connectorItem != null && connectorItem.getData() instanceof GraphicalTreeNode) {
                GraphicalTreeNode<?> graphicalTreeNode = (GraphicalTreeNode<?>) connectorItem.getData();
                TreeReference reference = TreeReference.of(graphicalTreeNode);
                mappingsByTreeItem.put(reference, mapping);
            }
        }
        return mappingsByTreeItem;
    }

    @Override
    public ITreeGraphicalMapping getMapping(TreeReference item) {
        return mappingsByTreeReference.get(item);
    }
}
