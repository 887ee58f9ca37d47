/*
 * Exercises TreeModel's check propagation and path handling on a four-node tree whose names are
 * the elements themselves. Checking a node checks its subtree and can complete its parent,
 * unchecking a node clears its ancestors, and paths are names joined by the given separator.
 */
package org.mule.tooling.ui.widgets.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The check model behind SelectAllFilteredTree: root "a" with children "b" and "c", and "d" under "c".
 */
class TreeModelTest {

    private TreeModel<String> model;

    @BeforeEach
    void buildTree() {
        // The name function is the identity, so each path segment is the element string itself.
        model = new TreeModel<>(element -> element);
        model.addRootNode("a");
        model.addNode("b", "a");
        model.addNode("c", "a");
        model.addNode("d", "c");
    }

    @Test
    void selectedPathsAreTheShortestPathsToFullyCheckedBranches() {
        model.nodeStateChanged("b", true);
        // Only b is checked, so a is incomplete and the selected path stops at b, the highest
        // fully checked node.
        assertEquals(List.of("a/b"), model.getSelectedPaths("/"));
        assertFalse(model.isChecked("a"));

        model.nodeStateChanged("c", true);
        assertTrue(model.isChecked("d"), "checking a node checks its subtree");
        assertTrue(model.isChecked("a"), "a parent whose children are all checked is checked");
        // With b and c checked, and d checked through c, a is complete and its single path
        // replaces both a/b and a/c.
        assertEquals(List.of("a"), model.getSelectedPaths("/"));
        assertTrue(model.areAllItemsSelected());
    }

    @Test
    void uncheckingALeafUnchecksEveryAncestor() {
        model.setAllChecked(true);
        // Unchecking d clears c and a, but the sibling b stays checked, so only a/b remains
        // selected.
        model.nodeStateChanged("d", false);
        assertFalse(model.isChecked("c"));
        assertFalse(model.isChecked("a"));
        assertTrue(model.isChecked("b"));
        assertEquals(List.of("a/b"), model.getSelectedPaths("/"));
    }

    @Test
    void pathsAreMatchedByNameAndUnknownPathsIgnored() {
        // "/a//c" still reaches c despite its leading and doubled separators, while "a/x" and "z"
        // name no node and change nothing.
        model.setSelectedPaths(Arrays.asList("/a//c", "a/x", "z"), "/");
        assertTrue(model.isChecked("c"));
        assertTrue(model.isChecked("d"));
        assertFalse(model.isChecked("b"));
        // getSelectedElements reports the topmost fully checked node, c, and not its descendant d.
        assertEquals(List.of("c"), model.getSelectedElements());
    }

    @Test
    void checkedAndUncheckedLeavesBringTheirAncestors() {
        model.nodeStateChanged("b", true);
        // The ancestors of a checked leaf count as selected and those of an unchecked leaf as
        // unselected, so a appears in both sets.
        Set<String> selected = model.getAllSelectedElements();
        Set<String> unselected = model.getAllUnselectedElements();
        assertEquals(Set.of("a", "b"), selected);
        assertEquals(Set.of("a", "c", "d"), unselected);
    }
}
