/*
 * Placeholder tree node that keeps only a source location and a settable parent; its accept does
 * nothing, so no visitor method is ever called for it.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class NullNode implements IASTNode {

    private IContainerAwareNode parent;
    private MELLocation location;

    public NullNode(MELLocation location) {
        this.location = location;
    }

    public void accept(ASTNodeVisitor visitor) {

    }

    public IContainerAwareNode getParent() {
        return parent;
    }

    public void setParent(IContainerAwareNode parent) {
        this.parent = parent;
    }

    public MELLocation getLocation() {
        return location;
    }
}
