/*
 * Leaf for a comment token that dispatches itself to the visitor's comment callback; its content,
 * location and equality come from ContentNode.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A comment, with its delimiters.
 */
public class CommentNode extends ContentNode {

    public CommentNode(String content, MELLocation location) {
        super(content, location);
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitComment(this);
    }
}
