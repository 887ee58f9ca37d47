/*
 * A statement node groups child expressions: the whole input, a filter body, function arguments or
 * a parenthesized group. Its precedence of 0 ends the parser's upward climb for any node that
 * ranks higher.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

public class XPathStatementNode extends XPathNode
{

    @Override
    public int getPrecedence()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return getChildren().isEmpty() ? "" : " [\n" + getChildren() + "\n]";
    }

    @Override
    public void accept(IXPathNodeVisitor visitor)
    {
        visitor.acceptStatement(this);
    }

}
