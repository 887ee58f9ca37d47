/*
 * Leaf for a quoted string in the script. It remembers which quote was used so it can print as
 * written. The visitor reaches it through visitStringLiteral.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A string literal; the content is the text between the quotes.
 */
public class StringLiteralNode extends ContentNode {

    /**
     * Used only by toString; equals from ContentNode ignores it, so 'a' and "a" compare equal.
     */
    private final boolean doubleQuoted;

    public StringLiteralNode(String content, boolean doubleQuoted, MELLocation location) {
        super(content, location);
        this.doubleQuoted = doubleQuoted;
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitStringLiteral(this);
    }

    @Override
    public String toString() {
        char quote = doubleQuoted ? '"' : '\'';
        // Example: content abc with single quotes prints StringLiteral( 'abc' ).
        return "StringLiteral( " + quote + getContent() + quote + " )";
    }
}
