/*
 * Translates an XPath expression into calls on a script migrator by parsing it and walking the
 * syntax tree as a visitor. Most visit methods open a scope on the migrator, such as a selector,
 * filter, index or operator. They then visit the child nodes that fill that scope and close it, so
 * push and pop calls must stay balanced within each method. A stack of input contexts supplies the
 * variable name that bare names and attributes are selected from, and a non-numeric filter
 * predicate runs under a temporary "$" context. Namespace prefixes are resolved through the
 * provider, and constructs with no counterpart are reported as warnings.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.google.common.base.Optional;

import java.util.List;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.mule.tooling.dm.migrator.IScriptMigrator;
import org.mule.tooling.dm.migrator.MigrationDataType;
import org.mule.tooling.dm.migrator.MigrationMessageHandler;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.XPathParser;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.XPathSelector;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.IXPathNodeVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathFilterNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathFunctionNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathIdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathNumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathSelectorNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathStatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.xpath.ast.XPathStringLiteralNode;

public class XPathMigrator implements IXPathNodeVisitor {

    /**
     * The top entry's name is the variable that identifier and attribute selections read from. The
     * constructor's context stays at the bottom, and acceptFilter pushes and pops its own entry
     * around a predicate.
     */
    private Stack<InputContext> context = new Stack<InputContext>();

    private IScriptMigrator     scriptMigrator;

    private MigrationMessageHandler messageHandler;

    private NameSpaceProvider   nameSpaceProvider;

    /**
     * Data type given to selectors built from bare names and attribute selectors; selectors built
     * under a children selector, index selectors and filters use UNKNOWN instead.
     */
    private MigrationDataType   returnType;

    public XPathMigrator(final InputContext inputContext, final IScriptMigrator scriptMigrator,
            final MigrationMessageHandler messageHandler, final NameSpaceProvider nameSpaceProvider,
            final MigrationDataType returnType) {
        this.context.push(inputContext);
        this.scriptMigrator = scriptMigrator;
        this.messageHandler = messageHandler;
        this.nameSpaceProvider = nameSpaceProvider;
        this.returnType = returnType;
    }
    
    /**
     * Returns nothing: the result is the sequence of calls made on the script migrator while the
     * parsed tree is visited from its root.
     */
    public void migrate(final String expression) {
        final XPathParser parser = new XPathParser( expression );
        final XPathNode parsedExpression = parser.parse();
        parsedExpression.accept( this );
    }

    @Override
    public void acceptFilter(final XPathFilterNode filter) {
    	// The predicate's last child decides the form: a number literal becomes an index selector,
    	// and anything else becomes a filter. The emitted index is one less than the XPath
    	// position, so "[3]" emits index "2". A literal that is not an integer, such as "1.5",
    	// makes Integer.parseInt throw NumberFormatException.
    	final XPathNode rightNode = filter.getFilter().getLastChild();
		if ( rightNode instanceof XPathNumberLiteralNode ) {
    		final String indexLiteral = ((XPathNumberLiteralNode)rightNode).getLiteralValue();
			this.scriptMigrator.pushIndexSelector( Integer.toString(Integer.parseInt(indexLiteral) - 1), MigrationDataType.UNKNOWN );
    		// The filtered node is visited inside the open scope, so it becomes what the index
    		// selector applies to. getLeft() must be present, since Guava's Optional.get throws on
    		// an absent value.
    		filter.getLeft().get().accept(this);
    		this.scriptMigrator.popScope();
    	} else {
    		this.scriptMigrator.pushFilterSelector( MigrationDataType.UNKNOWN );
    		filter.getLeft().get().accept(this);
    		// While the condition is visited, names resolve against "$" rather than the outer
    		// variable. Popping afterwards restores the enclosing name for nodes visited later.
    		this.context.push( new InputContext( null, "$" ) );
    		rightNode.accept(this);
    		this.context.pop();
    		this.scriptMigrator.popScope();
    	}
    }

    @Override
    public void acceptFunction(final XPathFunctionNode functionNode) {
        // text() becomes a reference to "value" and position() a reference to "index", the same
        // index name that XmlStructureMigrator passes to pushMap and pushFilter. Any other
        // function is kept as a marked string literal with a warning, so the output still holds an
        // expression at that point.
        final String functionName = functionNode.getName().getIdentifier();
		if ( functionName.equals( "text" ) )  {
            scriptMigrator.variableReference( "value" );
        } else if ( functionName.equals( "position" ) ) {
        	scriptMigrator.variableReference( "index" );
        } else {
            messageHandler.addWarningMessage( "Unable to migrate xpath expression with function name : "
                    + functionName + "." );
            scriptMigrator.stringLiteral(">>>> '" + functionName + "' " + "<<<<" );
        }
    }

    @Override
    public void acceptIdentifier(final XPathIdentifierNode identifier) {
        // A bare name selects that child from the current context variable, so inside a filter
        // predicate "price" becomes the price selector applied to "$".
        final QName name = getQName( identifier, false );
        this.scriptMigrator.pushValueSelector( this.returnType, name );
        this.scriptMigrator.variableReference( this.context.peek().getName() );
        this.scriptMigrator.popScope();
    }

    private QName getQName(final XPathIdentifierNode identifier, boolean isAttribute) {    	
        final Optional<String> nameSpace = this.nameSpaceProvider.getNameSpace( identifier.getPrefix() );
        QName name = null; 
        String localPart = isAttribute ? "@" + identifier.getLocalPart() : identifier.getLocalPart(); 
        if (nameSpace.isPresent()) {
        	name = new QName(nameSpace.get(), localPart, identifier.getPrefix());
        } else {
        	name = new QName(localPart);
        }
        
        return name;
    }

    @Override
    public void acceptNumber(final XPathNumberLiteralNode numberNode) {
        final String numberLiteral = numberNode.getLiteralValue();
        // A number whose parent has no parent sits at the top of the tree and is emitted as a
        // position test, so "2" becomes index == 1. Numbers deeper in the tree, such as comparison
        // operands, are copied as written.
        if ( numberNode.getParent().getParent() == null ) {
			this.scriptMigrator.pushEquals();
			this.scriptMigrator.variableReference( "index" );
			this.scriptMigrator.numberLiteral(Integer.toString(Integer.parseInt( numberLiteral ) - 1));
			this.scriptMigrator.popScope();
        } else {
        	this.scriptMigrator.numberLiteral( numberLiteral );
        }
    }

    @Override
    public void acceptOperator(final XPathOperatorNode operator) {
        // Each listed operator opens its scope, visits the left operand before the right so their
        // order is kept, and then closes the scope.
        switch ( operator.getOperator() ) {
            case BIGGER_EQUALS:
                this.scriptMigrator.pushGreaterEqual();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case LESS_EQUALS:
                this.scriptMigrator.pushLessEqual();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case BIGGER:
                this.scriptMigrator.pushGreaterThan();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case EQ:
                this.scriptMigrator.pushEquals();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case NOT_EQ:
                // != is written as not(equals(left, right)), so two scopes are opened and then
                // closed in reverse order.
                this.scriptMigrator.pushNot();
                this.scriptMigrator.pushEquals();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                this.scriptMigrator.popScope();
                break;
            case LESS:
                this.scriptMigrator.pushLessThan();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case AND:
                this.scriptMigrator.pushAnd();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case OR:
                this.scriptMigrator.pushOr();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case MULTI:
                this.scriptMigrator.pushMultiplication();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case DIV:
                this.scriptMigrator.pushDivision();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case MINUS:
                this.scriptMigrator.pushMinus();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            case PLUS:
                this.scriptMigrator.pushAdd();
                processLeft( operator );
                processRight( operator );
                this.scriptMigrator.popScope();
                break;
            // Operators not listed produce no output and no warning.
            default:
                break;
        }

    }

    /**
     * An absent right operand is skipped, leaving the operator scope with only what the left side
     * emitted.
     */
    private void processRight(final XPathOperatorNode operator) {
        final Optional<XPathNode> right = operator.getRight();
        if ( right.isPresent() ) {
            right.get().accept( this );
        }
    }

    /**
     * An absent left operand is skipped in the same way.
     */
    private void processLeft(final XPathOperatorNode operator) {
        final Optional<XPathNode> left = operator.getLeft();
        if ( left.isPresent() ) {
            left.get().accept( this );
        }
    }

    @Override
    public void acceptSelector(final XPathSelectorNode selector) {
        final Optional<XPathNode> left = selector.getLeft();
        final Optional<XPathNode> right = selector.getRight();
        switch ( selector.getSelector() ) {
            case ATTRIBUTE_SELECTOR:
                // variable reference will be either input or previous pushValueSelector
                if( left.isPresent() ) {
                	final XPathNode leftNode = left.get();
                    if (leftNode instanceof XPathIdentifierNode) {
                    	// Only an identifier on the left opens a selector, and its name is built
                    	// with the "@" prefix.
                    	this.scriptMigrator.pushValueSelector(returnType, getQName((XPathIdentifierNode) leftNode, true));
                    }
                    this.scriptMigrator.variableReference( this.context.peek().getName() );
                    this.scriptMigrator.popScope();
                }
                break;
            case PARENT_SELECTOR:
                // After the warning only the left side is migrated, so the parent step is dropped
                // from the result.
                this.messageHandler.addWarningMessage( "Data Weave does not support parent selector." );
                if ( left.isPresent() ) {
                	XPathNode leftNode = left.get();
                	leftNode.accept( this );
                }
                break;
            case CHILDDREN_SELECTOR:
                // For a/b the selector for b is opened first and a is visited inside it, where a
                // itself becomes a selector on the context variable. The result is b selected from
                // (a selected from the context).
                if ( left.isPresent() && right.isPresent() ) {
                	XPathNode leftNode = left.get();
					XPathNode rightNode = right.get();
					if( rightNode instanceof XPathIdentifierNode) {
						this.scriptMigrator.pushValueSelector( MigrationDataType.UNKNOWN, getQName((XPathIdentifierNode)rightNode, false) );
						leftNode.accept( this );
						this.scriptMigrator.popScope();
					} else if (isAttributeSelector(rightNode)) {
						XPathSelectorNode attrSelector = ((XPathSelectorNode)rightNode);
						this.scriptMigrator.pushValueSelector( MigrationDataType.UNKNOWN, getQName((XPathIdentifierNode)attrSelector.getLeft().get(), true));
						leftNode.accept( this );
						this.scriptMigrator.popScope();
					} else if(rightNode instanceof XPathFunctionNode ) {
						final String functionName = ((XPathFunctionNode) rightNode).getName().getIdentifier();
						if( functionName.equals( "text" ) ) {
							rightNode.accept( this );
						} else {
							this.messageHandler.addWarningMessage( functionName + " is not supported." );
		                    rightNode.accept( this );
						}
					} else {
		                // Any other right-hand step is reported and discarded, and only the left
		                // side is migrated.
		                this.messageHandler.addWarningMessage( "Unable to migrate " + right.get() + " ." );
		                leftNode.accept( this );
		            }
                } else if ( left.isPresent() ) {
                	XPathNode leftNode = left.get();
                	leftNode.accept( this );
                } 
                break;
            default:
                break;
        }
    }
    
    private boolean isAttributeSelector(final XPathNode rightNode) {
    	if( rightNode instanceof XPathSelectorNode && ((XPathSelectorNode)rightNode).getSelector() == XPathSelector.ATTRIBUTE_SELECTOR) { 
    		return true;
    	}
    	return false;
	}

	@Override
    public void acceptStatement(final XPathStatementNode statementNode) {
        // Children are visited in order, each emitting its own calls with nothing added between
        // them.
        final List<XPathNode> children = statementNode.getChildren();
        for ( final XPathNode node : children ) {
            node.accept( this );
        }
    }

    @Override
    public void acceptString(final XPathStringLiteralNode stringNode) {
        this.scriptMigrator.stringLiteral( stringNode.getLiteralValue() );
    }
}
