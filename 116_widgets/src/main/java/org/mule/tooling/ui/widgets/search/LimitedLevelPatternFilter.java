/*
 * Tree filter that shows an element when it, or a descendant within a fixed depth, matches the
 * pattern. The two-argument check starts at level 0, and each step into children adds one level.
 * An element at or beyond recursionLevel is never shown. For example, with recursionLevel 2, a
 * root can show because a child matches, but its grandchildren are never tested.
 */
package org.mule.tooling.ui.widgets.search;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class LimitedLevelPatternFilter extends PatternFilter {

	private int nodeLevel;
	private int recursionLevel;

	public LimitedLevelPatternFilter(int recursionLevel) {
		this.recursionLevel = recursionLevel;
	}

	/**
	 * Stops at the first visible child; all children are tested one level deeper.
	 */
	private boolean computeAnyVisible(Viewer viewer, Object[ ] elements, int currentLevel) {
		boolean elementFound = false;
		for (int i = 0; i < elements.length && !elementFound; i++) {
			int nextLevel = currentLevel+1;
			Object element = elements[i];
			elementFound = isElementVisible(viewer, element, nextLevel);
		}
	    return elementFound;
	}

	public boolean isElementVisible(Viewer viewer, Object element, int currentLevel) {
		if(currentLevel < recursionLevel) {
			if (isParentMatch(viewer, element, currentLevel) || isLeafMatch(viewer, element)) {
				return true;
			}
		}
        return false;
	}

	public boolean isElementVisible(Viewer viewer, Object element) {
		nodeLevel = 0;
	    return isElementVisible(viewer, element, nodeLevel);
	}

    protected boolean isParentMatch(Viewer viewer, Object element, int currentLevel) {
        // The viewer must be an AbstractTreeViewer with an ITreeContentProvider, or these casts
        // fail.
        Object[] children = ((ITreeContentProvider) ((AbstractTreeViewer) viewer).getContentProvider()).getChildren(element);
        if (children != null && children.length > 0) {
            return computeAnyVisible(viewer, children, currentLevel);
        }
        return false;
    }

}
