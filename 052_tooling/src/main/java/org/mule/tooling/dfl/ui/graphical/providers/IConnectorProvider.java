/*
 * Gives connector drawing one side's view of the mappings between two filtered trees: this side's
 * end of each mapping, the opposite end, and whether the mapping is selected, hovered or inside a
 * selected context.
 */
package org.mule.tooling.dfl.ui.graphical.providers;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;

public interface IConnectorProvider {

	FilteredTree getFilteredTree();

	TreeItem[] getItems();

	List<ITreeGraphicalMapping> getMappings();

	TreeItem getConnectorItem(ITreeGraphicalMapping mapping);

	TreeItem getMirrorConnectorItem(ITreeGraphicalMapping mapping);

	boolean isSelected(ITreeGraphicalMapping mapping);

	TreeItem[] getSelection();

	boolean isMappingInsideContext(Optional<TreeItem> rootOfSelectedContext, ITreeGraphicalMapping mapping);

	boolean isHover(ITreeGraphicalMapping mapping, TreeItem hoverItem);
}
