package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

/**
 * Gives every IMetaDataScriptResolver visit method an empty body and a null successor, so a
 * subclass overrides only the node kinds it cares about. Because getNextResolver returns null,
 * MetaDataModelScriptResolver.doVisit keeps a subclass as the current resolver until the subclass
 * overrides it to name a successor. getMetaDataModel is not implemented here and is left to each
 * subclass, which is why the class is abstract.
 */
public abstract class MetaDataScriptResolverAdapter implements IMetaDataScriptResolver
{

    @Override
    public void visitIdentifier(IdentifierNode expression)
    {

    }

    @Override
    public void visitMethodCall(MethodCallNode expression)
    {

    }

    @Override
    public void visitStringLiteral(StringLiteralNode expression)
    {

    }

    @Override
    public void visitOperator(BinaryOperatorNode expression)
    {

    }

    /**
     * Ignoring a node here does not stop the walk, because the walking visitor recurses into
     * children on its own.
     */
    @Override
    public void visitScriptExpression(ScriptNode expression)
    {

    }

    @Override
    public void visitKeyword(KeywordNode keywordExpression)
    {

    }

    @Override
    public void visitComment(CommentNode commentExpression)
    {

    }

    @Override
    public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression)
    {

    }

    @Override
    public void visitStatement(StatementNode statementNode)
    {

    }

    @Override
    public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode)
    {

    }

    @Override
    public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode)
    {

    }

    @Override
    public IMetaDataScriptResolver getNextResolver()
    {
        // Null tells the walker to keep this resolver current for the following nodes.
        return null;
    }

    @Override
    public void visitMapEntry(MapEntryNode mapEntryNode)
    {

    }

    @Override
    public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration)
    {

    }

    @Override
    public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode)
    {

    }
}
