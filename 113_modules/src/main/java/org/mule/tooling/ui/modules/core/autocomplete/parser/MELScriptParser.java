package org.mule.tooling.ui.modules.core.autocomplete.parser;

import java.util.LinkedList;
import java.util.Stack;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.IToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.ITokenVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.MELScanner;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.BracketToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.BracketToken.Bracket;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.CommentToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.IdentifierToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.KeywordToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.NumberLiteralToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.OperatorToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.RichToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.StringLiteralToken;

/**
 * Implementation of MEL parser
 *
 */
public class MELScriptParser {

    private IDocument document;
    private IRegion range;

    public MELScriptParser() {

    }

    public MELScriptParser(String text) {
        this(new Document(text));
    }

    public MELScriptParser(IDocument document) {
        // By default the parser covers the whole document, from offset 0 to its length.
        this(document, new Region(0, document.getLength()));
    }

    public MELScriptParser(IDocument document, IRegion range) {
        this.document = document;
        this.range = range;
    }

    /**
     * Each call starts a new visitor and so builds a new tree. Only RichToken tokens reach the
     * visitor; all other tokens are skipped.
     */
    public ScriptNode parse() {
        TokenVisitor visitor = new TokenVisitor();

        MELScanner scanner = new MELScanner();
        scanner.setRange(document, range.getOffset(), range.getLength());
        IToken token = scanner.nextToken();

        while (!token.isEOF()) {
            if (token instanceof RichToken) {
                RichToken richToken = (RichToken) token;
                fillRichToken(scanner, richToken);
                richToken.accept(visitor);
            }

            token = scanner.nextToken();
        }

        ScriptNode result = visitor.getResult();

        return result;

    }

    /**
     * This must run before accept, because the visitor builds nodes from the token text. If the
     * location is bad, the token keeps its previous text and offset.
     */
    private void fillRichToken(MELScanner scanner, RichToken richToken) {
        int tokenOffset = scanner.getTokenOffset();
        int tokenLength = scanner.getTokenLength();

        try {
        	//full token text
            String tokenText = document.get(tokenOffset, tokenLength);

            richToken.setText(tokenText);
            richToken.setOffset(tokenOffset);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

    /**
     * The last entry of containers is where new children go, and the root ScriptNode is the first
     * entry. bracketStack holds the unmatched opening brackets, so a closing bracket with no
     * opener is ignored.
     */
    public class TokenVisitor implements ITokenVisitor {

        private LinkedList<IContainerAwareNode> containers;
        private Stack<Bracket> bracketStack;
        private ScriptNode result;
        private IASTNode lastAddedNode;

        public TokenVisitor() {
            result = new ScriptNode();
            containers = new LinkedList<IContainerAwareNode>();
            containers.add(result);
            bracketStack = new Stack<Bracket>();
        }

        @Override
        public void visitKeyword(KeywordToken keywordToken) {
            KeywordNode child = new KeywordNode(keywordToken.getText());
            addChildToLastContainer(child);
        }

        @Override
        public void visitComment(CommentToken commentToken) {
            addChildToLastContainer(new CommentNode(commentToken.getText()));
        }

        @Override
        public void visitStringLiteral(StringLiteralToken stringLiteralToken) {
            String text = stringLiteralToken.getText();
            boolean hasDoubleQuotes = text.startsWith("\"");
            // The token text is assumed to include both its opening and its closing quote.
            StringLiteralNode child = new StringLiteralNode(text.substring(1, text.length() - 1), hasDoubleQuotes);//without quotes
            addChildToLastContainer(child);
        }

        @Override
        public void visitNumberLiteral(NumberLiteralToken numberLiteral) {
            NumberLiteralNode child = new NumberLiteralNode(numberLiteral.getText());
            addChildToLastContainer(child);
        }

        @Override
        public void visitOperator(OperatorToken operatorToken) {
            Operator operator = operatorToken.getOperator();

            switch (operator) {
                case COMMA:
                    // A comma only closes an open colon pair, as in [a : 1, b : 2]. It never
                    // becomes a node itself.
                    if (isColonOperator(containers.getLast())) {
                        //close colon operator
                        endCurrentStatement();
                    }
                    break;
                case SEMICOLON:
                    // An open operator is closed first, and then the enclosing statement is
                    // closed. Without an open operator, only the statement is closed.
                    if (containers.getLast() instanceof OperatorNode) {
                        //make sure that if there is an open operator, we close it before the statement.
                        endCurrentStatement();
                    }
                    endCurrentStatement();
                    break;
                // There is no break here on purpose: after the collection is marked as a map, the
                // colon still becomes an operator node in default.
                case COLON:
                    if (containers.getLast() instanceof InlineCollectionNode) {
                        //since it's a colon operator, it means we are in the presence of a map, so we set the type of the inline collection node to its proper type.
                        InlineCollectionNode inlineCollection = (InlineCollectionNode) containers.getLast();
                        inlineCollection.setType(InlineCollectionNode.Type.MAP);
                    }
                default:
                    // The operator takes its left operand from the current container and then
                    // becomes the open container for its right side.
                    OperatorNode operatorNode = createOperatorNode(operator, containers.getLast());

                    addChildContainerToLastContainer(operatorNode);
                    break;
            }
        }

        /**
         * Creates operator node
         */
        private OperatorNode createOperatorNode(Operator operator, IContainerAwareNode lastContainer) {
            // With no earlier sibling, the left operand is null. An assignment takes every child
            // of the container as its left side, while other operators take only the last child
            // and leave earlier siblings in place.
            OperatorNode operatorNode;

            LinkedList<IASTNode> childrenOfLastContainer = lastContainer.getChildren();

            if (childrenOfLastContainer.isEmpty()) {
                operatorNode = new OperatorNode(operator, null);
            } else {
                if (operator.equals(Operator.EQUAL)) {
                    //the last operator is an assignment operator, so everything that comes before is in the same statement
                    StatementNode statement = new StatementNode();
                    LinkedList<IASTNode> removedChildren = lastContainer.removeChildren();
                    
                    for (IASTNode child : removedChildren) {
                        statement.addChild(child);
                    }

                    operatorNode = new OperatorNode(operator, statement);
                } else {
                    IASTNode childOfLastContainer = lastContainer.removeLastChild();//get the last one, we don't need the other elements.
                    operatorNode = new OperatorNode(operator, childOfLastContainer);                    
                }
            }
            return operatorNode;
        }

        @Override
        public void visitBracket(BracketToken bracketToken) {
            Bracket bracket = bracketToken.getBracket();

            switch (bracket) {
                case PARENTHESIS_OPEN:
                    // If the last added node to the tree was an identifier, it means that we are invoking a method call, and want to group the method parameters.
                    if (lastAddedNode instanceof IdentifierNode) {
                    	//get the parent of the last added node
                        IContainerAwareNode parentOfLastAdded = lastAddedNode.getParent();
                        //remove the identifier node from the parent
                        IdentifierNode identifier = (IdentifierNode) parentOfLastAdded.removeLastChild();
                        MethodCallNode methodCallExpression = new MethodCallNode(identifier.getContent());
                        
                        //add the just created MethodCallNode to the parent container
                        doAddChild(parentOfLastAdded, methodCallExpression);

                        containers.add(methodCallExpression);

                    } else {
                        // A plain parenthesis groups its contents in a new StatementNode.
                        addChildContainerToLastContainer(new StatementNode());
                    }

                    bracketStack.push(bracket);
                    break;
                case PARENTHESIS_CLOSE:
                    // A closing parenthesis with no matching opener is ignored.
                    if (lastBracketIs(Bracket.PARENTHESIS_OPEN)) {
                        bracketStack.pop();
                        endCurrentStatement();
                    }
                    break;
                case BRACKET_OPEN:
                	//if last container has children, and accepts a collection as next, it means we are using a CollectionAccessNode
                    IContainerAwareNode lastContainer = containers.getLast();
					LinkedList<IASTNode> childrenOfLastContainer = lastContainer.getChildren();
					// Indexing applies when the last added node or the last sibling is an
					// identifier, a method call or a collection access, as in a[0], f()[0] or
					// a[0][1]. Otherwise the bracket starts an inline collection.
					boolean acceptsCollAccessNode = acceptsCollectionAccessNodeNext(lastAddedNode, childrenOfLastContainer);
					
                    if (CollectionUtils.isNotEmpty(childrenOfLastContainer) && acceptsCollAccessNode) {

                        IASTNode childOfLastContainer = lastContainer.removeLastChild();

                        CollectionAccessNode collectionAccessNode = new CollectionAccessNode(childOfLastContainer);
                        
                        addChildContainerToLastContainer(collectionAccessNode);

                        bracketStack.push(bracket);
                    } else {
                    	//else we are creating a inline collection node
                        addChildContainerToLastContainer(new InlineCollectionNode());
                        bracketStack.push(bracket);
                    }
                    break;
                case BRACKET_CLOSE:
                    if (lastBracketIs(Bracket.BRACKET_OPEN)) {
                        bracketStack.pop();

                        // For [a : 1], the colon pair must be closed before the collection that
                        // holds it.
                        if (isColonOperator(containers.getLast())) {
                            // we first close the colon operator and then the current statement
                            endCurrentStatement();
                        }

                        endCurrentStatement();

                        // In a[0] the index sits in a StatementNode inside the
                        // CollectionAccessNode. Closing that statement leaves the access node
                        // open, so it is closed here as well.
                        if (requiresStatement(containers.getLast())) {
                        	// also close the enclosing container when it requires a statement
                            endCurrentStatement();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

        /**
         * Only these node kinds can be followed by an index.
         */
        private boolean acceptsCollectionAccessNodeNext(IASTNode node){
    
        	if(node instanceof IdentifierNode || node instanceof MethodCallNode || node instanceof CollectionAccessNode){
        		return true;
        	}
        	
        	return false;
        }
        
        private boolean acceptsCollectionAccessNodeNext(IASTNode lastAdded, LinkedList<IASTNode> childrenOfLastContainer){
        	boolean lastBrotherAccepts = false;
        	
        	if(!childrenOfLastContainer.isEmpty()){
        		lastBrotherAccepts = acceptsCollectionAccessNodeNext(childrenOfLastContainer.getLast());
        	}
        	
        	boolean lastAddedNodeAccepts = acceptsCollectionAccessNodeNext(lastAdded);
        	
        	if(lastAddedNodeAccepts || lastBrotherAccepts){
        		return true;
        	}
        	
        	return false;
        	
        }

        @Override
        public void visitIdentifier(IdentifierToken identifierToken) {
            IdentifierNode child = new IdentifierNode(identifierToken.getText());
            addChildToLastContainer(child);
        }

        /**
         * Checks if last added bracket matches with the one given as parameter
         */
        private boolean lastBracketIs(Bracket bracket) {
            // An empty stack means there is no opener to match.
            if (bracketStack.isEmpty() || !bracketStack.peek().equals(bracket)) {
                return false;
            }
            return true;
        }

        /**
         * Adds given parameter to the last container, and sets it as the last container
         */
        private void addChildContainerToLastContainer(IContainerAwareNode child) {
            addChildToLastContainer(child);
            containers.add(child);
        }

        /**
         * Adds given parameter as a child of the last container
         */
        private void addChildToLastContainer(IASTNode child) {
            // This prevents a container from being added as its own child.
            if (child == containers.getLast()) {
                throw new IllegalArgumentException("Failed to add child to last container, as the child is the last container");
            }

            // if the last container is closed, we drop it, so the child is added as its sibling and not as its child.
            if (containers.getLast().isClosed()) {
                containers.removeLast();
            }

            if (requiresStatement(containers.getLast())) {
                //if the last container always requires a sub-statement (such as for example, the first node, which is the ScriptNode), we add a statement to hold the child.
                StatementNode statement = new StatementNode();
                containers.getLast().addChild(statement);
                containers.add(statement);
            }

            doAddChild(containers.getLast(), child);
           
            // Assignments and colon pairs are excluded here. They are closed only by ';', ',' or a
            // closing bracket.
            if (isClosedBinaryNode(containers.getLast()) && ! isAssignmentOperator(containers.getLast())) {
                // a closed non-assignment binary node ends the current statement.
                endCurrentStatement();
            }
        }

        private boolean isColonOperator(IASTNode node) {
            if (node instanceof OperatorNode) {
                OperatorNode operatorNode = (OperatorNode) node;
                return operatorNode.getOperator().equals(Operator.COLON);
            }
            return false;
        }
        
        /**
         * A colon counts as an assignment because it binds a map key to its value.
         */
        private boolean isAssignmentOperator(IASTNode node){
        	if(node instanceof OperatorNode){
        		OperatorNode operatorNode = (OperatorNode) node;
        		Operator operator = operatorNode.getOperator();
        		if(operator.equals(Operator.EQUAL) || operator.equals(Operator.COLON)){
        			return true;
        		}
        	}
        	
	        return false;
        }

        private boolean isClosedBinaryNode(IContainerAwareNode container) {
            if (container instanceof BinaryNode && container.isClosed()) {
                return true;
            }
            return false;
        }

        /**
         * Checks if container always requires a sub-statement
         */
        private boolean requiresStatement(IContainerAwareNode container) {
            // Children of the root, of an '=' operator, and of a collection access with a left
            // side are each wrapped in a new StatementNode.
            if (container instanceof ScriptNode) {
                return true;
            }

            if (container instanceof OperatorNode) {
                OperatorNode operatorNode = (OperatorNode) container;
                if (operatorNode.getOperator().equals(Operator.EQUAL)) {
                    return true;
                }
            }
            
            if (container instanceof CollectionAccessNode) {
            	CollectionAccessNode collAccessNode = (CollectionAccessNode) container;
            	boolean hasLeft = collAccessNode.getLeft() != null;
                return hasLeft;
            }

            return false;
        }

        /**
         * Adds child to container and sets it as last added current node
         */
        private void doAddChild(IContainerAwareNode container, IASTNode child) {
            container.addChild(child);
            // lastAddedNode is updated even when the container is not the last one, as in the
            // method call case. This is how 'identifier(' and indexing are detected.
            lastAddedNode = child;
        }

        /**
         * Ends current statement
         */
        private void endCurrentStatement() {
            // Later children go to the container beneath this one.
            IContainerAwareNode container = containers.removeLast();
            container.setClosed(true);
        }

        public ScriptNode getResult() {
            return result;
        }

    }

    public void setDocument(Document newDocument) {
        this.document = newDocument;
    }

    public void setRange(Region newRange) {
        this.range = newRange;
    }

}
