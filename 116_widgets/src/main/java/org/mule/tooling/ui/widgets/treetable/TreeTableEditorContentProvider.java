/*
 * Feeds a tree viewer with TreeTableElement items: the viewer's input list gives the top-level
 * rows, and each element reports its own children and parent. getElements returns an empty array
 * until inputChanged has stored a list.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeTableEditorContentProvider implements ITreeContentProvider {

    private List<TreeTableElement> input;

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        this.input = (List<TreeTableElement>) newInput;

    }

    /**
     * Uses the list stored by inputChanged rather than the argument, and returns an empty array
     * when no input is set.
     */
    public Object[] getElements(Object inputElement) {
        if (input != null) {
            return input.toArray();
        } else {
            return Collections.emptyList().toArray();
        }
    }

    public Object[] getChildren(Object parentElement) {
        TreeTableElement parent = (TreeTableElement) parentElement;
        return parent.getChildren();
    }

    public Object getParent(Object element) {
        TreeTableElement child = (TreeTableElement) element;
        return child.getParent();
    }

    public boolean hasChildren(Object element) {
        TreeTableElement parent = (TreeTableElement) element;

        // An element is shown as expandable only when its children array is non-empty.
        if (parent.getChildren().length > 0) {
            return true;
        }
        return false;
    }

}
