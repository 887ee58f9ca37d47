/*
 * Left-side view of the mappings: the connector end is each mapping's left item and the mirror end
 * is its right item. The selection, hover and context tests are all made against the left tree.
 * The mapping list is stored as given and not copied, so the caller's later changes to it show up
 * here.
 */
package org.mule.tooling.dfl.ui.graphical.providers;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;

public class LeftConnectorProvider implements IConnectorProvider {
	
	private FilteredTree filteredTree;
	private List<ITreeGraphicalMapping> mappings;

	public LeftConnectorProvider(FilteredTree filteredTree, List<ITreeGraphicalMapping> mappings) {
		this.mappings = mappings;
		this.filteredTree = filteredTree;
	}

	@Override
	public FilteredTree getFilteredTree() {
		return filteredTree;
	}

	@Override
	public TreeItem[] getItems() {
		return filteredTree.getViewer().getTree().getItems();
	}

	@Override
	public List<ITreeGraphicalMapping> getMappings() {
		return mappings;
	}

	@Override
	public TreeItem getConnectorItem(ITreeGraphicalMapping mapping) {
		return mapping.getLeftItem().getTreeItem();
	}

	@Override
	public TreeItem getMirrorConnectorItem(ITreeGraphicalMapping mapping) {
		return mapping.getRightItem().getTreeItem();
	}
	
	@Override
	public boolean isSelected(ITreeGraphicalMapping mapping) {
		// A mapping is selected when its left tree item appears in the tree's current selection,
		// checked with ArrayUtils.contains.
		TreeItem[] selection = filteredTree.getViewer().getTree().getSelection();
		TreeItem treeItem = mapping.getLeftItem().getTreeItem();
		return ArrayUtils.contains(selection, treeItem);
	}

	@Override
	public TreeItem[] getSelection() {
		return getFilteredTree().getViewer().getTree().getSelection();
	}

	@Override
	public boolean isMappingInsideContext(Optional<TreeItem> rootOfSelectedContext, ITreeGraphicalMapping mapping) {
		// With no context root, nothing counts as inside; otherwise TreeViewerHelper decides
		// whether the left end lies under that root.
		boolean isMappingInsideContext = false;
		if (rootOfSelectedContext.isPresent()) {
			isMappingInsideContext = TreeViewerHelper.isContained(rootOfSelectedContext.get(), getConnectorItem(mapping));
		}
		return isMappingInsideContext;
	}

	@Override
	public boolean isHover(ITreeGraphicalMapping mapping, TreeItem hoverItem) {
		// Matches by identity, so only the exact left TreeItem counts; a null hover item never
		// matches.
		if (hoverItem != null && mapping.getLeftItem().getTreeItem() == hoverItem) {
			return true;
		}
		return false;
	}

}
