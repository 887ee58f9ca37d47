/*
 * Parses MEL expression text from a document range into a ScriptNode tree. parse runs a MELScanner
 * over the range, copies each rich token's text and offset out of the document, and hands the
 * token to a TokenVisitor. The visitor keeps a list of open containers whose last entry receives
 * new nodes, a stack of open brackets, and the most recently added node. Operators reshape the
 * already built children by precedence, and brackets, semicolons and completed operators close
 * containers. The document and range must be set before parse runs, because it reads both.
 */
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
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Keyword;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.KeywordToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.NumberLiteralToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.OperatorToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.RichToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.StringLiteralToken;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode.Type;

public class MELParser {

	private IDocument document;
	private IRegion range;

	/**
	 * Leaves document and range null; setDocument and setRange must be called before parse.
	 */
	public MELParser() {
	}

	public MELParser(String text) {
		this(new Document(text));
	}

	public MELParser(IDocument document) {
		// The default range covers the whole document.
		this(document, new Region(0, document.getLength()));
	}

	public MELParser(IDocument document, IRegion range) {
		this.document = document;
		this.range = range;
	}

	public ScriptNode parse() {
		MELScanner scanner = new MELScanner();
        final MELLocationProvider locationProvider = new MELLocationProvider(scanner, document);
		TokenVisitor visitor = new TokenVisitor(locationProvider);
		// The scanner must have its range before the first nextToken call.
		scanner.setRange(document, range.getOffset(), range.getLength());
		IToken token = scanner.nextToken();
		while (!token.isEOF()) {
			// Tokens that are not RichToken produce no nodes and are skipped.
			if (token instanceof RichToken) {
				RichToken richToken = (RichToken) token;
				// Filling must come before accept, because the visitor reads the token's text.
				fillRichToken(scanner, richToken);
				richToken.accept(visitor);
			}
			token = scanner.nextToken();
		}
		ScriptNode result = visitor.getResult();
		return result;
	}

	private void fillRichToken(MELScanner scanner, RichToken richToken) {
		int tokenOffset = scanner.getTokenOffset();
		int tokenLength = scanner.getTokenLength();
		try {
			String tokenText = document.get(tokenOffset, tokenLength);	
			richToken.setText(tokenText);
			richToken.setOffset(tokenOffset);
		} catch (BadLocationException e) {
			// On a bad location the text and offset stay unset, but the token is still visited.
			e.printStackTrace();
		}
	}

	public class TokenVisitor implements ITokenVisitor {

		/**
		 * Acts as a stack: the root ScriptNode sits first, and the last element is the open node
		 * that receives the next child.
		 */
		private LinkedList<IContainerAwareNode> containers;
		/**
		 * Tracks unmatched opening brackets, so a closing bracket only closes a container when it
		 * matches the top.
		 */
		private Stack<Bracket> bracketStack;
		private ScriptNode result;
		/**
		 * Consulted by bracket handling to decide between a method call, a collection access or a
		 * new group.
		 */
		private IASTNode lastAddedNode;
        private MELLocationProvider locationProvider;

		public TokenVisitor(MELLocationProvider locationProvider) {
            this.locationProvider = locationProvider;
			result = new ScriptNode();
			containers = new LinkedList<IContainerAwareNode>();
			containers.add(result);
			bracketStack = new Stack<Bracket>();
		}

		@Override
		public void visitKeyword(KeywordToken keywordToken) {
			Keyword keyword = keywordToken.getKeyword();
			// `new` becomes a unary operator container, so the tokens after it nest inside it as
			// its operand.
			if (keyword.equals(Keyword.NEW)) {
			    UnaryOperatorNode intanceCreationNode = new UnaryOperatorNode(keyword.toString(), locationProvider.getLocation());
				addChildContainerToLastContainer(intanceCreationNode);
			} else {
				KeywordNode child = new KeywordNode(keywordToken.getText(), locationProvider.getLocation());
				addChildToLastContainer(child);
			}
		}

		@Override
		public void visitComment(CommentToken commentToken) {
			addChildToLastContainer(new CommentNode(commentToken.getText(), locationProvider.getLocation()));
		}

		@Override
		public void visitStringLiteral(StringLiteralToken stringLiteralToken) {
			String text = stringLiteralToken.getText();
			// The quote kind is recorded, and the first and last characters are stripped: the text
			// 'ab' yields ab. This assumes at least two characters.
			boolean hasDoubleQuotes = text.startsWith("\"");
			StringLiteralNode child = new StringLiteralNode(text.substring(1,
					text.length() - 1), hasDoubleQuotes, locationProvider.getLocation());
			addChildToLastContainer(child);
		}

		@Override
		public void visitNumberLiteral(NumberLiteralToken numberLiteral) {
			NumberLiteralNode child = new NumberLiteralNode(numberLiteral
					.getText(), locationProvider.getLocation());
			addChildToLastContainer(child);
		}

		@Override
		public void visitOperator(OperatorToken operatorToken) {
			Operator operator = operatorToken.getOperator();
			IContainerAwareNode lastContainer = containers.getLast();
			switch (operator) {
				// ++ and -- are treated as postfix and take the previous child as their operand;
				// only ! is prefix.
				case INCREMENT:
				case DECREMENT:
				case EXCLAMATION:
					UnaryOperatorNode unaryOperator = new UnaryOperatorNode(
							operator, locationProvider.getLocation());
					addOperator(unaryOperator, lastContainer, isPrefix(operator));
					break;
				case COLON:
					// Inside an inline collection a colon makes it a map and wraps the preceding
					// key in a MapEntryNode. For [a: 1], the a is removed from the collection,
					// becomes the entry's key, and 1 is then added into the entry.
					if (lastContainer instanceof InlineCollectionNode) {
						InlineCollectionNode inlineCollection = (InlineCollectionNode) lastContainer;
						inlineCollection.setType(Type.MAP);
						IOperatorNode mapEntryNode = createMapEntryNode(inlineCollection);
						addChildContainerToLastContainer(mapEntryNode);
					} else {
						BinaryOperatorNode operatorNode = new BinaryOperatorNode(operator, locationProvider.getLocation());
						addOperator(operatorNode, lastContainer);
					}
					break;
				// Commas add nothing; the elements become siblings in the current container.
				case COMMA:
					break;
				case SEMICOLON:
					// A semicolon at the top level is ignored.
					if (containers.getLast() instanceof ScriptNode) {
						return;
					}
					// Close containers up to and including the enclosing statement
					IContainerAwareNode container = containers.removeLast();
					// The loop stops at the first StatementNode or when the list runs out;
					// whatever was popped last is marked closed.
					while (!(container instanceof StatementNode) && !containers.isEmpty()) {
						container = containers.removeLast();
					}
					container.setClosed(true);
					break;
				default:
					BinaryOperatorNode operatorNode = new BinaryOperatorNode(operator, locationProvider.getLocation());
					addOperator(operatorNode, lastContainer);
					break;
			}

		}

		private boolean isPrefix(Operator operator) {
			if (operator == Operator.EXCLAMATION) {
				return true;
			}
			return false;
		}

		/**
		 * With no preceding child the entry's key is null; otherwise the collection's last child
		 * is moved into the entry.
		 */
		private MapEntryNode createMapEntryNode(InlineCollectionNode inlineMap) {
			LinkedList<IASTNode> childrenOfMapNode = inlineMap.getChildren();
			MapEntryNode mapEntry;
			if (childrenOfMapNode.isEmpty()) {
				mapEntry = new MapEntryNode(null);
			} else {
				IASTNode childOfLastContainer = inlineMap.removeLastChild();
				mapEntry = new MapEntryNode(childOfLastContainer);
			}
			return mapEntry;
		}

		private void addOperator(IOperatorNode operator, IContainerAwareNode lastContainer) {
			addOperator(operator, lastContainer, false);
		}

		/**
		 * Inserts an operator into the current container. If the container is empty, the operator
		 * becomes a new open container. When `=` follows several children, all of them move into a
		 * VariableDeclarationNode that becomes the operator's first operand. Otherwise the tree is
		 * descended by precedence to find which node the operator takes as its left operand.
		 */
		private void addOperator(IOperatorNode operator, IContainerAwareNode lastContainer, boolean prefixOperator) {
			LinkedList<IASTNode> children = lastContainer.getChildren();
			if (children.isEmpty()) {
				addChildContainerToLastContainer(operator);
			} else {
				if (children.size() > 1 		// We need to differentiate the = operator from the == operator
						&& isAssignmentOperator(operator)) {
					VariableDeclarationNode varDeclaration = new VariableDeclarationNode();
					LinkedList<IASTNode> removedChildren = lastContainer.removeChildren();
					for (IASTNode child : removedChildren) {
						varDeclaration.addChild(child);
					}
					operator.addChild(varDeclaration);
					addChildContainerToLastContainer(operator);
					return;
				}
				// Example: if the last child is x op1 y and op2 has higher precedence, the descent
				// reaches y. op2 then takes y from op1, op1 is pushed back as a container, and op2
				// nests under it.
				IASTNode childOfLastContainer = children.getLast();
				IASTNode toReplace = getChildToReplace(childOfLastContainer,
						operator);
				IContainerAwareNode parent = (IContainerAwareNode) toReplace
						.getParent();
				// A prefix operator takes no left operand, so the existing child stays where it
				// is.
				if (!prefixOperator) {
					operator.addChild(parent.removeLastChild());
				}
				// The parent is re-opened as a container so that the operator is added beneath it
				// rather than at the current level.
				if (parent != lastContainer) {
					containers.add(parent);
				}
				addChildContainerToLastContainer(operator);
			}
		}

		/**
		 * Descends only through operator nodes, because firstHasMorePrecedence is false for
		 * anything else. The comparison is strict, so equal precedence does not descend and a - b
		 * - c groups as (a - b) - c.
		 */
		private IASTNode getChildToReplace(IASTNode node,
				IOperatorNode toInsert) {
			if (firstHasMorePrecedence(toInsert, node)) {
				IASTNode lastChild = (IASTNode) ((IOperatorNode) node)
						.getChildren().getLast();
				return getChildToReplace(lastChild, toInsert);
			}
			return node;
		}

		private boolean firstHasMorePrecedence(IASTNode first, IASTNode second) {
			if (first instanceof IOperatorNode
					&& second instanceof IOperatorNode) {
				IOperatorNode firstOp = (IOperatorNode) first;
				IOperatorNode secondOp = (IOperatorNode) second;
				if (firstOp.getPrecedence() > secondOp.getPrecedence()) {
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public void visitBracket(BracketToken bracketToken) {
			Bracket bracket = bracketToken.getBracket();
			switch (bracket) {
				case PARENTHESIS_OPEN:
					// An identifier directly followed by ( is replaced in its parent by a
					// MethodCallNode with the same name and location. That node is pushed as a
					// container so the arguments nest inside it. Any other ( opens a grouping
					// StatementNode.
					if (lastAddedNode instanceof IdentifierNode) {
						IContainerAwareNode parentOfLastAdded = (IContainerAwareNode) lastAddedNode.getParent();
						IdentifierNode identifier = (IdentifierNode) parentOfLastAdded.removeLastChild();
                        MethodCallNode methodCallExpression = new MethodCallNode(identifier
								.getContent(), identifier.getLocation());
						doAddChild(parentOfLastAdded, methodCallExpression);

						containers.add(methodCallExpression);
					} else {
						addChildContainerToLastContainer(new StatementNode());
					}
					bracketStack.push(bracket);
					break;
				case PARENTHESIS_CLOSE:
					// An unmatched closing parenthesis is ignored; a matched one pops and closes
					// whatever container is last.
					if (lastBracketIs(Bracket.PARENTHESIS_OPEN)) {
						bracketStack.pop();
						endCurrentStatement();
					}
					break;
				case BRACKET_OPEN:
					IContainerAwareNode lastContainer = containers.getLast();
					LinkedList<IASTNode> childrenOfLastContainer = lastContainer
							.getChildren();
					boolean acceptsCollAccessNode = acceptsCollectionAccessNodeNext(
							lastAddedNode, childrenOfLastContainer);
					// [ after an identifier, method call or collection access becomes an access
					// operator, as in a[0]. Otherwise it starts an inline collection literal, as
					// in [1, 2].
					if (CollectionUtils.isNotEmpty(childrenOfLastContainer)
							&& acceptsCollAccessNode) {
						CollectionAccessNode collectionAccessNode = new CollectionAccessNode(locationProvider.getLocation());
						addOperator(collectionAccessNode, lastContainer);
						bracketStack.push(bracket);
					} else {
						addChildContainerToLastContainer(new InlineCollectionNode(locationProvider.getLocation()));
						bracketStack.push(bracket);
					}
					break;
				case BRACKET_CLOSE:
					if (lastBracketIs(Bracket.BRACKET_OPEN)) {
						bracketStack.pop();
						endCurrentStatement();
					}
					break;
				default:
					break;
			}
		}

		private boolean acceptsCollectionAccessNodeNext(IASTNode node) {
			if (node instanceof IdentifierNode
					|| node instanceof MethodCallNode
					|| node instanceof CollectionAccessNode) {
				return true;
			}
			return false;
		}

		/**
		 * Accepts when either the last added node or the container's last child is accessible.
		 */
		private boolean acceptsCollectionAccessNodeNext(IASTNode lastAdded,
				LinkedList<IASTNode> childrenOfLastContainer) {
			boolean lastBrotherAccepts = false;
			if (!childrenOfLastContainer.isEmpty()) {
				lastBrotherAccepts = acceptsCollectionAccessNodeNext(childrenOfLastContainer
						.getLast());
			}

			boolean lastAddedNodeAccepts = acceptsCollectionAccessNodeNext(lastAdded);

			if (!lastAddedNodeAccepts && !lastBrotherAccepts) {
				return false;
			} 
			return true;
		}

		@Override
		public void visitIdentifier(IdentifierToken identifierToken) {
			IdentifierNode child = new IdentifierNode(identifierToken.getText(), locationProvider.getLocation());
			addChildToLastContainer(child);
		}

		private boolean lastBracketIs(Bracket bracket) {
			if (!bracketStack.isEmpty() && bracketStack.peek().equals(bracket)) {
				return true;
			}
			return false;
		}

		/**
		 * Closed children are added but never become the current container.
		 */
		private void addChildContainerToLastContainer(IContainerAwareNode child) {
			addChildToLastContainer(child);
			if (!child.isClosed()) {
				containers.add(child);
			}
		}

		private void addChildToLastContainer(IASTNode child) {
			// Prevents a node from being added to itself.
			if (child == containers.getLast()) {
				throw new IllegalArgumentException("Failed to add child to last container, as the child is the last container");
			}

			// Only one closed container is dropped, so the child goes to that container's parent.
			if (containers.getLast().isClosed()) {
				containers.removeLast();
			}

			// Top-level children are always wrapped in a fresh StatementNode.
			if (requiresStatement(containers.getLast())) {
				StatementNode statement = new StatementNode();
				containers.getLast().addChild(statement);
				containers.add(statement);
			}

			doAddChild(containers.getLast(), child);

			// An operator closed by this child is popped, except `=`, which stays open so that the
			// right-hand side keeps nesting under it.
			if (isClosedOperatorNode(containers.getLast())
					&& !isAssignmentOperator(containers.getLast())) {
				endCurrentStatement();
			}
		}

		/**
		 * Only Operator.EQUAL counts as assignment here.
		 */
		private boolean isAssignmentOperator(IASTNode node) {
			if (node instanceof BinaryOperatorNode) {
				BinaryOperatorNode operatorNode = (BinaryOperatorNode) node;
				Operator operator = operatorNode.getOperator();
				return operator.equals(Operator.EQUAL);
			}
			return false;
		}

		private boolean isClosedOperatorNode(IContainerAwareNode container) {
			if (container instanceof IOperatorNode && container.isClosed()) {
				return true;
			}
			return false;
		}

		private boolean requiresStatement(IContainerAwareNode container) {
			if (container instanceof ScriptNode) {
				return true;
			}
			return false;
		}

		/**
		 * Additions made through this method update lastAddedNode; the direct addChild calls
		 * elsewhere do not.
		 */
		private void doAddChild(IContainerAwareNode container, IASTNode child) {
			container.addChild(child);
			lastAddedNode = child;
		}

		/**
		 * Pops the current container and marks it closed, whatever its kind.
		 */
		private void endCurrentStatement() {
			IContainerAwareNode container = containers.removeLast();
			container.setClosed(true);
		}

		public ScriptNode getResult() {
			return result;
		}

	}

	/**
	 * Together with setRange, supplies the state that parse reads when the no-argument constructor
	 * was used.
	 */
	public void setDocument(Document newDocument) {
		this.document = newDocument;
	}

	public void setRange(Region newRange) {
		this.range = newRange;
	}
}
