/*
 * Parses a MEL expression and walks its tree with this visitor to find the metadata model that the
 * expression points at. Each node is handed to a current IMetaDataScriptResolver, and that
 * resolver is replaced by whatever getNextResolver returns, so resolvers form a chain as the walk
 * goes on. Map entries, binary operators and script nodes are only recursed into. Statements and
 * variable declarations recurse first and then reach the resolver themselves. The answer is the
 * model held by whichever resolver is current when the walk ends, and each resolve call restarts
 * the chain from a fresh root.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IContainerAwareNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MELParser;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

/**
 * Visits the MEL AST tree to resolve the metadata that matches the current selected object, node, field, etc.
 */
public class MetaDataModelScriptResolver implements ASTNodeVisitor
{

    /**
     * The resolver that receives the next node. It is reset by resolve and advanced by doVisit
     * whenever the current one names a successor.
     */
    private IMetaDataScriptResolver scriptResolver;
    private IMuleProject muleProject;

    public MetaDataModelScriptResolver(IMuleProject muleProject)
    {
        this.muleProject = muleProject;
    }

    public MetaDataModel resolve(MetaData metaData, String script)
    {
        String expression = script;
        // When ScriptUtils reports a script wrapper, only its content is parsed. Otherwise the raw
        // text goes straight to MELParser.
        if (ScriptUtils.isScript(script))
        {
            expression = ScriptUtils.getScriptContent(script);
        }
        MELParser melScriptParser = new MELParser(expression);
        ScriptNode parse = melScriptParser.parse();
        return resolve(metaData, parse);
    }

    public MetaDataModel resolve(MetaData metaData, IASTNode parse)
    {
        // Starts a new chain from a root resolver over the given metadata, so nothing from an
        // earlier call carries over.
        scriptResolver = new RootMetaDataScriptResolver(metaData, muleProject);

        parse.accept(this);

        // This is the model of the last resolver in the chain, not of the root, unless no node
        // ever produced a successor.
        return scriptResolver.getMetaDataModel();
    }

    private void visitChildren(IContainerAwareNode node)
    {
        for (IASTNode child : node.getChildren())
        {
            child.accept(this);
        }
    }

    @Override
    public void visitIdentifier(IdentifierNode expression)
    {
        doVisit(expression);
    }

    /**
     * The node is visited by the current resolver, not by this walker. A null successor keeps the
     * same resolver current, so it keeps receiving nodes until it names another one.
     */
    protected void doVisit(IASTNode node)
    {
        node.accept(getScriptResolver());
        if (getScriptResolver().getNextResolver() != null)
        {
            setScriptResolver(getScriptResolver().getNextResolver());
        }
    }

    @Override
    public void visitMethodCall(MethodCallNode expression)
    {
        doVisit(expression);
    }

    @Override
    public void visitStringLiteral(StringLiteralNode expression)
    {
        doVisit(expression);
    }

    @Override
    public void visitMapEntry(MapEntryNode mapEntryNode)
    {
        // The entry node itself never reaches the resolver, only its children do.
        visitChildren(mapEntryNode);
    }

    @Override
    public void visitOperator(BinaryOperatorNode operatorNode)
    {
        // The operator node itself is not passed to the resolver. Only its operands are walked,
        // left to right in child order.
        visitChildren(operatorNode);
    }

    @Override
    public void visitScriptExpression(ScriptNode expression)
    {
        visitChildren(expression);
    }

    @Override
    public void visitKeyword(KeywordNode keywordExpression)
    {
        doVisit(keywordExpression);
    }

    @Override
    public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode)
    {
        doVisit(unaryOperatorNode);
    }

    @Override
    public void visitComment(CommentNode commentExpression)
    {
        doVisit(commentExpression);
    }

    @Override
    public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression)
    {
        doVisit(numberLiteralExpression);
    }

    @Override
    public void visitStatement(StatementNode statementNode)
    {
        // Children go first, so the resolver sees the statement only after everything inside it.
        visitChildren(statementNode);
        doVisit(statementNode);
    }

    @Override
    public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration)
    {
        visitChildren(variableDeclaration);
        doVisit(variableDeclaration);
    }

    @Override
    public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode)
    {
        // An access node with no children skips straight to doVisit. Only the first two children
        // are considered. For children [x, y] the order is x, then the access node, then y. With
        // one child it is x, then the access node.
        if (!collectionAccessNode.getChildren().isEmpty())
        {
            collectionAccessNode.getChildren().get(0).accept(this);
        }
        doVisit(collectionAccessNode);
        if (collectionAccessNode.getChildren().size() == 2)
        {
            collectionAccessNode.getChildren().get(1).accept(this);
        }

    }

    public IMetaDataScriptResolver getScriptResolver()
    {
        return scriptResolver;
    }

    public void setScriptResolver(IMetaDataScriptResolver scriptResolver)
    {
        this.scriptResolver = scriptResolver;
    }

    @Override
    public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode)
    {
        doVisit(inlineCollectionNode);
    }



}
