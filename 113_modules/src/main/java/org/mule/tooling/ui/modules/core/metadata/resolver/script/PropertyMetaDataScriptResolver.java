/*
 * Resolves names in a MEL expression against a map of property models and decides which resolver
 * takes over next. An identifier looks up its text and stores the hit without naming a successor.
 * A string literal that hits chains to a FieldAccessScriptResolver over the found model. A dot
 * operator picks the successor: another property resolver over the same map if nothing has
 * resolved yet, otherwise field access over the current result. Every other node kind is ignored.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.Map;

import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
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

public class PropertyMetaDataScriptResolver implements IMetaDataScriptResolver
{

    /**
     * Lookups use the node content exactly as the parser returns it, with no trimming or case
     * folding here.
     */
    private Map<String, MetaDataModel> properties;
    /**
     * Each lookup overwrites this, so a miss after a hit sets it back to null.
     */
    private MetaDataModel result;
    /**
     * Set only by a successful literal lookup or a dot operator, and never cleared. A later miss
     * therefore leaves an earlier successor in place.
     */
    private IMetaDataScriptResolver next;
    private IMuleProject project;

    public PropertyMetaDataScriptResolver(Map<String, MetaDataModel> properties, IMuleProject project)
    {
        this.properties = properties;
        this.project = project;
    }

    @Override
    public MetaDataModel getMetaDataModel()
    {
        return result;
    }

    @Override
    public void visitIdentifier(IdentifierNode expression)
    {
        String content = expression.getContent();
        // For example, with properties {"foo": M}, "foo" gives M and "bar" gives null. The
        // successor is left unchanged either way.
        result = properties.get(content);
    }

    @Override
    public void visitMethodCall(MethodCallNode expression)
    {

    }

    @Override
    public void visitStringLiteral(StringLiteralNode expression)
    {
        result = properties.get(expression.getContent());
        // Only a hit chains forward. On a miss the successor stays as it was, and the result is
        // now null.
        if (result != null)
        {
            next = new FieldAccessScriptResolver(result, project);
        }
    }

    @Override
    public void visitMapEntry(MapEntryNode mapEntryNode)
    {

    }

    @Override
    public void visitOperator(BinaryOperatorNode expression)
    {
        // Operators other than DOT change nothing.
        if(expression.getOperator() == Operator.DOT)
        {
            // With nothing resolved yet, the name after the dot is looked up again as a property.
            // With a model in hand, it becomes a field of that model.
            if (result == null)
            {
                next = new PropertyMetaDataScriptResolver(properties, project);
            }
            else
            {
                next = new FieldAccessScriptResolver(result, project);
            }
        }
    }

    @Override
    public void visitScriptExpression(ScriptNode expression)
    {

    }

    @Override
    public void visitKeyword(KeywordNode keywordExpression)
    {

    }

    @Override
    public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode)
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
    public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration)
    {

    }

    @Override
    public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode)
    {

    }

    @Override
    public IMetaDataScriptResolver getNextResolver()
    {
        return next;
    }

    @Override
    public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode)
    {

    }
}
