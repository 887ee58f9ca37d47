/*
 * Builds an expression tree from XPath text, in the whole document or in one region of it, to
 * support autocompletion. parse() runs an XPathScanner over the region, copies each token's text
 * out of the document and sends the token to a private visitor. The visitor places each new node
 * in the tree by comparing node precedences. It keeps a stack of open bracket scopes so that
 * tokens inside brackets stay under the right statement node. The tree's root is returned once the
 * scanner reaches EOF.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath;

import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.IToken;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathFilterNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathFunctionNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathIdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathNumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathSelectorNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathStatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathStringLiteralNode;

public class XPathParser
{

    private IDocument document;
    /**
     * Offset and length that the scanner is limited to; the one-argument constructors cover the
     * whole document.
     */
    private IRegion range;

    public XPathParser(String text)
    {
        this(new Document(text));
    }

    public XPathParser(IDocument document)
    {
        this(document, new Region(0, document.getLength()));
    }

    public XPathParser(IDocument document, IRegion range)
    {
        this.document = document;
        this.range = range;
    }

    /**
     * Makes a new scanner and visitor on each call, so parse() can be run more than once on the
     * same parser.
     */
    public XPathNode parse()
    {
        XPathScanner scanner = new XPathScanner();
        scanner.setRange(document, range.getOffset(), range.getLength());

        XPathNodeVistor visitor = new XPathNodeVistor();
        IToken token = scanner.nextToken();
        while (!token.isEOF())
        {
            // Whitespace and text that no rule matches come back as plain tokens rather than
            // XPathToken, so they add nothing to the tree.
            if (token instanceof XPathToken)
            {
                XPathToken richToken = (XPathToken) token;
                int tokenOffset = scanner.getTokenOffset();
                int tokenLength = scanner.getTokenLength();
                try
                {
                    // The text is set before accept() because the handlers read it through
                    // getTokenText().
                    String tokenText = document.get(tokenOffset, tokenLength);
                    richToken.setTokenText(tokenText);
                }
                catch (BadLocationException e)
                {
                    // won't happen
                }
                richToken.accept(visitor);
            }
            token = scanner.nextToken();
        }

        return visitor.getResult();
    }

    /**
     * Builds the tree one token at a time; lastNode is where the next node is placed, and each
     * scope is the statement node of a bracket that is still open.
     */
    private class XPathNodeVistor implements XPathTokenVisitor
    {

        /**
         * Starts as an empty statement, so the first token has a parent and getResult() has a root
         * even for empty input.
         */
        private XPathNode lastNode = new XPathStatementNode();
        private Stack<XPathStatementNode> scopes = new Stack<XPathStatementNode>();

        @Override
        public void acceptBracketToken(final XPathBracketToken token)
        {
            switch (token.getBracket())
            {
                // The filter's statement node becomes the scope and the insertion point, so tokens
                // up to the matching ']' are placed inside the filter.
                case OPEN_SQUARE_BRACKET:
                    XPathFilterNode filterNode = new XPathFilterNode();
                    addNode(filterNode);
                    XPathStatementNode filter = filterNode.getFilter();
                    scopes.push(filter);
                    lastNode = filter;
                    break;
                case CLOSE_SQUARE_BRACKET:
                    // Returns to the filter node that owns the closed scope. A ']' or ')' with no
                    // open scope makes Stack.pop() throw EmptyStackException.
                    lastNode = scopes.pop().getParent();
                    break;
                case OPEN_PAREN:
                    // An identifier just before '(' is the function's name, as in count(...).
                    if (lastNode instanceof XPathIdentifierNode)
                    {
                        XPathNode name = lastNode;
                        // lastNode is moved before removeChild, because removeChild clears the
                        // identifier's parent link; addNode then puts the function node where the
                        // name was.
                        lastNode = name.getParent();
                        name.getParent().removeChild(name);
                        XPathFunctionNode functionNode = new XPathFunctionNode((XPathIdentifierNode) name);
                        addNode(functionNode);
                        XPathStatementNode arguments = functionNode.getArguments();
                        scopes.push(arguments);
                        lastNode = arguments;
                    }
                    else
                    {
                        // A '(' after anything else opens a grouping statement, and addNode makes
                        // that statement the insertion point.
                        XPathStatementNode statement = new XPathStatementNode();
                        addNode(statement);
                        scopes.push(statement);
                    }
                    break;
                case CLOSE_PAREN:
                    lastNode = scopes.pop().getParent();
                    break;
            }
        }

        public XPathNode getResult()
        {
            // Climbs from the current insertion point, which may be deep inside a scope, to the
            // top of the tree.
            return lastNode.getRoot();
        }

        @Override
        public void acceptNumberToken(final XPathNumberToken token)
        {
            addNode(new XPathNumberLiteralNode(token.getTokenText()));
        }

        /**
         * Places a node by precedence. If lastNode ranks lower, the node becomes its child.
         * Otherwise the code climbs to the first ancestor that ranks lower and takes that
         * ancestor's last child as the node's first child. For example, parent P has last child A,
         * and an operator O arrives that ranks no higher than A. The climb goes from A up to P, A
         * moves under O, and O joins P, so A becomes O's left operand.
         */
        private void addNode(XPathNode node)
        {
            XPathNode parent = lastNode;
            if (parent == null || (parent.getPrecedence() < node.getPrecedence()))
            {
                lastNode.addChild(node);
            }
            else
            {
                while (parent != null && (parent.getPrecedence() >= node.getPrecedence()))
                {
                    parent = parent.getParent();
                }
                if (parent != null)
                {
                    XPathNode lastChild = parent.getLastChild();
                    if (lastChild != null)
                    {
                        parent.removeChild(lastChild);
                        node.addChild(lastChild);
                    }

                    parent.addChild(node);
                }
                else
                {
                    // No ancestor ranks lower, so the whole tree becomes the new node's first
                    // child, and the new node becomes the root.
                    node.addChild(lastNode.getRoot());
                }
            }

            lastNode = node;
        }

        @Override
        public void acceptStringToken(XPathStringToken token)
        {
            String tokenText = token.getTokenText();
            // The token text keeps both quote characters, so 'abc' is stored as abc.
            addNode(new XPathStringLiteralNode(tokenText.substring(1, tokenText.length() - 1)));
        }

        @Override
        public void acceptOperatorToken(final XPathOperatorToken token)
        {
            addNode(new XPathOperatorNode(token.getOperator()));
        }

        @Override
        public void acceptIdentifierToken(XPathIdentifierToken xPathIdentifierToken)
        {
            addNode(new XPathIdentifierNode(xPathIdentifierToken.getTokenText()));
        }

        @Override
        public void acceptSelectorToken(XPathSelectorToken xPathSelectorToken)
        {
            addNode(new XPathSelectorNode(xPathSelectorToken.getSelector()));
        }
    }
}
