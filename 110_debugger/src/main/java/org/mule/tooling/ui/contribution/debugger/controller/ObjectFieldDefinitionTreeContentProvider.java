/*
 * Content provider for the debugger's field trees that builds a node's children lazily from its
 * definition's inner elements when the node has none yet. Every node's value must be an
 * ObjectFieldDefinition, and children built once are stored on the node and reused.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;

/**
 * Tree of field definitions. A node whose children were dropped (a watch evaluated again) gets them anew from its
 * definition's inner elements.
 */
public class ObjectFieldDefinitionTreeContentProvider extends TreeNodeContentProvider {

    @Override
    public Object[] getChildren(Object parentElement) {
        TreeNode node = (TreeNode) parentElement;
        // Null children means not built yet; a leaf with no inner elements keeps null and is
        // checked again on each call.
        if (node.getChildren() == null) {
            List<ObjectFieldDefinition> innerElements = ((ObjectFieldDefinition) node.getValue()).getInnerElements();
            if (innerElements == null || innerElements.isEmpty()) {
                return new Object[0];
            }
            TreeNode[] children = ObjectTreeNodeBuilder.createTreeNode(innerElements);
            for (TreeNode child : children) {
                child.setParent(node);
            }
            node.setChildren(children);
        }
        return node.getChildren();
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
