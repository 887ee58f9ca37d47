/*
 * Right-side view of the mappings: the connector end is each mapping's right item and the mirror
 * end is its left item. It keeps its own tree and the mirror tree. Single-mapping selection uses
 * its own tree, while getSelection reads the mirror tree and the context test checks the left end.
 */
package org.mule.tooling.dfl.ui.graphical.providers;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.util.TreeViewerHelper;

public class RightConnectorProvider implements IConnectorProvider {

	private FilteredTree filteredTree;
	/**
	 * Second tree supplied by the caller; getSelection reads its selection instead of
	 * filteredTree's.
	 */
	private FilteredTree mirrorFilteredTree;
	private List<ITreeGraphicalMapping> mappings;

	public RightConnectorProvider(FilteredTree filteredTree, FilteredTree mirrorFilteredTree, List<ITreeGraphicalMapping> mappings) {
		this.mappings = mappings;
		this.filteredTree = filteredTree;
		this.mirrorFilteredTree = mirrorFilteredTree;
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
		return mapping.getRightItem().getTreeItem();
	}

	@Override
	public TreeItem getMirrorConnectorItem(ITreeGraphicalMapping mapping) {
		return mapping.getLeftItem().getTreeItem();
	}

	@Override
	public boolean isSelected(ITreeGraphicalMapping mapping) {
		TreeItem[] selection = filteredTree.getViewer().getTree().getSelection();
		// A mapping is selected when its right item is in this side's tree selection.
		TreeItem treeItem = mapping.getRightItem().getTreeItem();
		return ArrayUtils.contains(selection, treeItem);
	}
	
	@Override
	public TreeItem[] getSelection() {
		return mirrorFilteredTree.getViewer().getTree().getSelection();
	}

	@Override
	public boolean isMappingInsideContext(Optional<TreeItem> rootOfSelectedContext, ITreeGraphicalMapping mapping) {
		boolean isMappingInsideContext = false;
		if (rootOfSelectedContext.isPresent()) {
			// Unlike the left provider, this tests the mapping's left end against the root, so the
			// root must come from the tree that holds the left items.
			isMappingInsideContext = TreeViewerHelper.isContained(rootOfSelectedContext.get(), getMirrorConnectorItem(mapping));
		}
		return isMappingInsideContext;
	}

	@Override
	public boolean isHover(ITreeGraphicalMapping mapping, TreeItem hoverItem) {
		// Matches the mapping's left item by identity; a null hover item never matches.
		if (hoverItem != null && mapping.getLeftItem().getTreeItem() == hoverItem) {
			return true;
		}
		return false;
	}

}
