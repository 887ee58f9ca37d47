/*
 * Provides stateless helpers for the tree viewers of the graphical mapping editor. They read the
 * current selection and compute item pixel positions and the height of expanded subtrees. They
 * also find the lambda mapping that encloses a selection, test XML metadata, and work out item
 * visibility and containment. All methods work on SWT tree items directly. Every method is static,
 * and the private constructor blocks instantiation.
 */
package org.mule.tooling.dfl.ui.graphical.util;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.model.containers.LambdaMappingInfo;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public final class TreeViewerHelper {


    private TreeViewerHelper() {

    }

    public static Optional<GraphicalTreeNode<?>> getSelectedNode(ISelectionProvider viewer) {
        // The viewer's selection is cast to IStructuredSelection, so a provider returning any
        // other selection type makes this throw.
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        if (selection.getFirstElement() instanceof GraphicalTreeNode) {
            GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) selection.getFirstElement();
            return Optional.of(node);
        }
        return Optional.empty();
    }

    public static int getInitialYAxisFromItem(TreeViewer treeViewer, TreeItem treeItem, Rectangle treeClientArea) {
        Tree tree = treeViewer.getTree();
        // Uses the first column's bounds. For example, an item at y 40, a client area at y 0 and a
        // 20 pixel header give 60.
        return treeItem.getBounds(0).y - treeClientArea.y + tree.getHeaderHeight();

    }

    public static int getMiddleYAxisFromItem(TreeViewer treeViewer, TreeItem treeItem, int treeItemHeight, Rectangle treeClientArea) {
        Tree tree = treeViewer.getTree();
        // Adds half the item height and two grid line widths, then truncates. For example, 60 +
        // 18*0.5 + 2*1 gives 71.
        return (int) (getInitialYAxisFromItem(treeViewer, treeItem, treeClientArea) + treeItemHeight * 0.5 + 2 * tree.getGridLineWidth());
    }

    /**
     * Collapsed children are not counted. For example, an expanded item with two collapsed
     * children at 20 pixels each gives 60.
     */
    public static int calculateHeight(TreeItem item, int itemHeight) {
        int contextSize = itemHeight;
        if (item.getExpanded()) {
            for (TreeItem child : item.getItems()) {
                contextSize += calculateHeight(child, itemHeight);
            }
            return contextSize;
        }
        return contextSize;
    }

    public static TreeItem[] resolvePayloadItems(TreeItem payloadItem) {
        return payloadItem.getItems();
    }

    /**
     * Among mappings whose source is a LambdaMappingInfo, returns the left item that is the
     * closest ancestor of the first selected item, or that item itself. Distance is counted in
     * parent steps, and ties keep the earlier mapping.
     */
    public static Optional<TreeItem> findSelectedContext(TreeItem[] selection, List<ITreeGraphicalMapping> mappingsList) {
        TreeItem shortestItem = null;
        int shortestPath = Integer.MAX_VALUE;
        for (ITreeGraphicalMapping mapping : mappingsList) {
            if (mapping.getSourceElement() instanceof LambdaMappingInfo) {
                TreeItem item = mapping.getLeftItem().getTreeItem();
                int currentPath = 0;
                if (selection == null || selection.length == 0) {
                    continue;
                }
                TreeItem currentItem = selection[0];
                // The walk stops at the root with currentItem null when the lambda item is not an
                // ancestor, and that case is rejected below.
                while (currentItem != null && !currentItem.equals(item)) {
                    currentItem = currentItem.getParentItem();
                    currentPath++;
                }
                if (shortestPath > currentPath && currentItem != null && currentItem.equals(item)) {
                    shortestItem = item;
                    shortestPath = currentPath;
                }
            }

        }
        return Optional.ofNullable(shortestItem);
    }

    public static boolean checkXMLType(TreeItem item) {
        boolean isXML = false;
        if (item != null && item.getData() instanceof GraphicalTreeNode<?>) {
            GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) item.getData();
            if (MetadataUtils.isXmlMetadata(node.getModel())) {
                isXML = true;
            }
        }
        return isXML;
    }

    /**
     * Gives 1 for an item whose node holds XML metadata, and 0 otherwise, including for null items
     * or non-node data.
     */
    public static int calculateInitialSegment(TreeItem item) {
        int initialSegment = 0;

        if (item != null && item.getData() instanceof GraphicalTreeNode<?>) {
            GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) item.getData();
            if (MetadataUtils.isXmlMetadata(node.getModel())) {
                initialSegment = 1;
            }
        }
        return initialSegment;
    }

    public static boolean isVisible(TreeItem item) {
        // Only the direct parent is checked, so an item under a collapsed grandparent still counts
        // as visible.
        if (item.getParentItem() != null && !item.getParentItem().getExpanded()) {
            return false;
        }
        return true;
    }
    
    /**
     * Every subtree is searched even after a match, since the results are combined with OR instead
     * of returning early.
     */
    public static boolean isContained(TreeItem root, TreeItem item) {
        boolean result = false;
        if (root != null) {
            result = root.equals(item);
            for (TreeItem currentItem : root.getItems()) {
                result |= isContained(currentItem, item);
            }
            return result;
        }
        return result;
    }

    /**
     * The new Font is built on the current thread's Display, which is null outside the UI thread.
     * Per SWT rules the caller must dispose the font.
     */
    public static Font getFont(Tree tree, int style) {
        Display display = Display.getCurrent();
        FontDescriptor fontDescriptor = FontDescriptor.createFrom(tree.getFont());
        return fontDescriptor.setStyle(style).createFont(display);
    }

    public static TreeItem getNearestVisibleParentItem(TreeItem treeItem) {
        TreeItem candidate = treeItem;
        // The walk goes all the way to the root, so the result is the outermost collapsed
        // ancestor. If no ancestor is collapsed, the item itself is returned.
        for (TreeItem currentItem = treeItem; currentItem.getParentItem() != null; currentItem=currentItem.getParentItem()) {
            if (!currentItem.getParentItem().getExpanded()) {
                candidate=currentItem.getParentItem();
            }
        }
        return candidate;
    }
}
