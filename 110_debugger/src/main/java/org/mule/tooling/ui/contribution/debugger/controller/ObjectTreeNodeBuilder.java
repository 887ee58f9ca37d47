/*
 * Turns a definition and its nested inner elements into a JFace TreeNode tree in one recursive
 * pass, linking each child to its parent.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.List;

import org.eclipse.jface.viewers.TreeNode;

/**
 * Builds the tree nodes of field definitions: a node a definition, its inner elements as its children.
 */
public class ObjectTreeNodeBuilder {

    public static TreeNode createTreeNode(ObjectFieldDefinition definition) {
        TreeNode node = new TreeNode(definition);
        List<ObjectFieldDefinition> innerElements = definition.getInnerElements();
        // A definition with a null or empty list stays a leaf with null children, which the
        // content provider reads as not yet built.
        if (innerElements != null && !innerElements.isEmpty()) {
            TreeNode[] children = createTreeNode(innerElements);
            for (TreeNode child : children) {
                child.setParent(node);
            }
            node.setChildren(children);
        }
        return node;
    }

    public static TreeNode[] createTreeNode(List<ObjectFieldDefinition> definitions) {
        // Nodes follow the list's order; the list itself must not be null.
        return definitions.stream().map(ObjectTreeNodeBuilder::createTreeNode).toArray(TreeNode[]::new);
    }
}
