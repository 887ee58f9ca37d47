package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A number as written in the script.
 */
public class NumberLiteralNode extends ContentNode {

    public NumberLiteralNode(String content, MELLocation location) {
        super(content, location);
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitNumberLiteral(this);
    }
}
