/*
 * Tracks which nodes are expanded in a left and a right tree viewer and tells whether a
 * reference's path sits under one of them. As a tree listener, it retakes snapshots of both
 * viewers' expanded nodes, as TreeReference paths, on each expand or collapse. The check methods
 * compare every segment of a reference except the last one, by QName, against the entries in one
 * snapshot. The constructor takes the first snapshot, so the checks work before any event arrives.
 */
package org.mule.tooling.dfl.ui.graphical.listener;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.mule.tooling.dfl.ui.graphical.references.AbstractReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.TreeReference;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ExpanderCollapserHandler implements ITreeViewerListener {

    private TreeViewer leftViewer;
    private TreeViewer rightViewer;
    /**
     * The snapshot lists are replaced with new lists by storeExpandedPaths rather than updated in
     * place.
     */
    private List<TreeReference> leftReferences;
    private List<TreeReference> rightReferences;

    public ExpanderCollapserHandler(TreeViewer leftViewer, TreeViewer rightViewer) {
        this.leftViewer = leftViewer;
        this.rightViewer = rightViewer;
        // Without this first snapshot both lists would be null, and the check methods would throw
        // until the first tree event.
        storeExpandedPaths();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        // Retakes both snapshots, then adds the newly expanded element to the snapshot of the
        // viewer that fired. This way the element is counted even if the viewer does not yet
        // report it as expanded.
        storeExpandedPaths();
        // Viewers are matched by identity. An event from any other viewer only refreshes the
        // snapshots.
        if (leftViewer == event.getTreeViewer()) {
            leftReferences.add(TreeReference.of((GraphicalTreeNode) event.getElement()));
        } else if (rightViewer == event.getTreeViewer()) {
            rightReferences.add(TreeReference.of((GraphicalTreeNode) event.getElement()));
        }
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        // A collapse is handled only by retaking both snapshots.
        storeExpandedPaths();
    }

    /**
     * Every expanded element must be a GraphicalTreeNode, or the cast throws ClassCastException. A
     * viewer with nothing expanded yields an empty list, and the checks on that side then return
     * false.
     */
    public void storeExpandedPaths() {
        Object[] expandedTreePaths = leftViewer.getExpandedElements();
        leftReferences = Lists.newArrayListWithExpectedSize(expandedTreePaths.length);
        for (Object object : expandedTreePaths) {
            leftReferences.add(TreeReference.of((GraphicalTreeNode) object));
        }

        expandedTreePaths = rightViewer.getExpandedElements();
        rightReferences = Lists.newArrayListWithExpectedSize(expandedTreePaths.length);
        for (Object object : expandedTreePaths) {
            rightReferences.add(TreeReference.of((GraphicalTreeNode) object));
        }
    }

    /**
     * Returns true when some left entry's segments equal all but the last segment of the
     * reference. For example, expanded [a, b] matches reference [a, b, c]. An absent reference or
     * an empty snapshot gives false, and the loop stops at the first match.
     */
    public boolean checkLeftItemAvailability(Optional<AbstractReference> optionalReference) {
        boolean isAvailable = false;
        if (optionalReference.isPresent()) {
            AbstractReference abstractReference = optionalReference.get();
            for (int i = 0; i < leftReferences.size(); i++) {
                TreeReference treeReference = leftReferences.get(i);
                LinkedList<ISegment> treeSegments = treeReference.getSegments();
                LinkedList<ISegment> segments = abstractReference.getSegments();

                boolean partialComparisonResult = partialSegmentsComparison(treeSegments, segments);
                if (partialComparisonResult) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * Same check as on the left, except that each expanded node's first segment is dropped first:
     * expanded [r, a] becomes [a] and so matches reference [a, x].
     */
    public boolean checkRightItemAvailability(Optional<AbstractReference> optionalReference) {
        boolean isAvailable = false;
        if (optionalReference.isPresent()) {
            AbstractReference abstractReference = optionalReference.get();
            for (int i = 0; i < rightReferences.size(); i++) {
                TreeReference treeReference = rightReferences.get(i);
                LinkedList<ISegment> treeSegments = treeReference.getSegments();
                LinkedList<ISegment> segments = abstractReference.getSegments();

                // The first tree segment is left out of the comparison
                treeSegments.removeFirst();
                boolean partialComparisonResult = partialSegmentsComparison(treeSegments, segments);
                if (partialComparisonResult) {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }

    /**
     * True only when the first list is exactly one shorter than the second and each of its
     * segments has an equal QName at the same index; the second list's last segment is never
     * compared. Sizes 2 and 2 return false at once. An empty first list against a one-element
     * second list returns true.
     */
    private boolean partialSegmentsComparison(List<ISegment> firstSegments, List<ISegment> secondSegments) {
        if (firstSegments.size() != secondSegments.size() - 1) {
            return false;
        }
        boolean equals = true;
        for (int segmentIndex = 0; segmentIndex < firstSegments.size(); segmentIndex++) {
            // Stops at the index after the first mismatch, and the result then stays false.
            if (!equals) {
                break;
            }
            ISegment variableSegment = firstSegments.get(segmentIndex);
            ISegment canonicalSegment = secondSegments.get(segmentIndex);

            if (!variableSegment.getQName().equals(canonicalSegment.getQName())) {
                equals = false;
            }

        }
        return equals;
    }
}
