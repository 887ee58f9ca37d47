/*
 * Shared base for the parser's single-token leaves. Each subclass supplies only accept, choosing
 * its visitor callback. The parser can rewrite the token's text through setContent and attach the
 * node to a container through setParent. The location is fixed at construction.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

/**
 * A leaf holding the text of one token. Equal leaves have the same class and content; parent and
 * location are not compared.
 */
abstract class ContentNode implements IContentAwareNode {

    private String content;
    private final MELLocation location;
    private IContainerAwareNode parent;

    ContentNode(String content, MELLocation location) {
        this.content = content;
        this.location = location;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        // Content feeds hashCode, so changing it while the node sits in a hash-based set or map
        // leaves it under its old hash bucket.
        this.content = content;
    }

    @Override
    public IContainerAwareNode getParent() {
        return parent;
    }

    @Override
    public void setParent(IContainerAwareNode parent) {
        this.parent = parent;
    }

    @Override
    public MELLocation getLocation() {
        return location;
    }

    @Override
    public int hashCode() {
        // Hashes only the content, matching equals, which also ignores parent and location.
        return content == null ? 0 : content.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The exact-class check keeps different token kinds apart: IdentifierNode("a") and
        // KeywordNode("a") are unequal even though their text matches.
        if (obj == null || getClass() != obj.getClass())
            return false;
        String otherContent = ((ContentNode) obj).content;
        return content == null ? otherContent == null : content.equals(otherContent);
    }

    @Override
    public String toString() {
        // The class name without "Node" is used as a label, so an IdentifierNode holding x prints
        // as Identifier( 'x' ).
        return getClass().getSimpleName().replace("Node", "") + "( '" + content + "' )";
    }
}
