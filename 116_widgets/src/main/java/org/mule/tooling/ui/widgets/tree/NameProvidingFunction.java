package org.mule.tooling.ui.widgets.tree;

/**
 * Names a tree element; the names, joined by a separator, form the paths of a SelectAllFilteredTree.
 */
public interface NameProvidingFunction<T> {

    String getName(T element);
}
