package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A name: a variable, a field or, before '(', a method.
 */
public class IdentifierNode extends ContentNode {

    public IdentifierNode(String content, MELLocation location) {
        super(content, location);
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitIdentifier(this);
    }
}
