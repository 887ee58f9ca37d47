package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A MEL keyword other than 'new', such as 'null', 'true' or 'def'.
 */
public class KeywordNode extends ContentNode {

    public KeywordNode(String content, MELLocation location) {
        super(content, location);
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitKeyword(this);
    }
}
