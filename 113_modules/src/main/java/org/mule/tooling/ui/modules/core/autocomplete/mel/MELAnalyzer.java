/*
 * Produces completion proposals for a MEL expression. It parses the given document range and walks
 * the syntax tree with a visitor that carries one current FieldResolver. The visitor starts at a
 * MELRootFieldResolver and replaces it as it meets identifiers, dots, closed method calls and some
 * literals. After the walk, the resolver stands for whatever the text before the caret evaluates
 * to. analyze then asks that resolver for fields and methods that match the last word. Comparison,
 * logical and assignment operators reset the resolver to the root so their right operand is
 * resolved from scratch.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.ClassInstanceFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.ScriptAnalyzer;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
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
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;

public class MELAnalyzer implements ScriptAnalyzer {

    /**
     * Passed to each visitor's root resolver and to the String resolver used for string literals.
     */
    private IObjectRef<EvaluatorExtensionConfiguration> configurationParams;

    public MELAnalyzer(IObjectRef<EvaluatorExtensionConfiguration> configurationParams) {
        this.configurationParams = configurationParams;
    }

    @Override
    public List<ICompletionProposal> analyze(IDocument document, IRegion parserRange, IRegion replacementRange, String lastWord) {
        List<ICompletionProposal> result = new ArrayList<>();
        // Only parserRange is parsed; replacementRange is handed to the resolver so proposals
        // replace the typed word.
        ScriptNode parseExpressions = new MELParser(document, parserRange).parse();
        // A new visitor for each call keeps resolver state from leaking between completion
        // requests.
        MELNodeVisitor visitor = new MELNodeVisitor();
        parseExpressions.accept(visitor);

        FieldResolver fieldResolver = visitor.getFieldResolver();
        List<ComparableCompletionProposal> fields = fieldResolver.getFields(replacementRange, lastWord);
        // Fields and methods are sorted separately, so all fields come before all methods whatever
        // their sort order.
        Collections.sort(fields);
        result.addAll(fields);
        List<ComparableCompletionProposal> methods = fieldResolver.getMethods(replacementRange, lastWord);
        Collections.sort(methods);
        result.addAll(methods);
        return result;
    }

    private final class MELNodeVisitor implements ASTNodeVisitor {

        private FieldResolver fieldResolver;
        /**
         * Created once for each visitor and reused both for resets after operators and as the
         * fallback when a resolver step returns null.
         */
        private MELRootFieldResolver defaultFieldResolver;

        public MELNodeVisitor() {
            defaultFieldResolver = new MELRootFieldResolver(configurationParams);
            setFieldResolver(defaultFieldResolver);
        }

        @Override
        public void visitStringLiteral(StringLiteralNode expression) {
            // Inside vars or payload resolvers, a string literal's content is used as a key to
            // step into. Anywhere else the literal becomes a String instance, so String methods
            // are proposed after it.
            if (getFieldResolver() instanceof VariablesFieldResolver || getFieldResolver() instanceof MulePayloadFieldResolver) {
                setFieldResolver(getFieldResolver().getFieldResolver(expression.getContent()));
            } else {
                // treat as a String type instance
                setFieldResolver(new ClassInstanceFieldResolver(configurationParams, String.class.getName()));
            }
        }

        @Override
        public void visitScriptExpression(ScriptNode expression) {
            visitChildren(expression);
        }

        @Override
        public void visitMapEntry(MapEntryNode mapEntryNode) {
            visitChildren(mapEntryNode);
        }

        @Override
        public void visitOperator(BinaryOperatorNode operatorNode) {
            Operator operator = operatorNode.getOperator();
            switch (operator) {
                case DOT:
                case QUESTION_MARK_DOT:
                    // The current resolver is first asked for ".", and the children are then
                    // visited left to right, each stepping on from the resolver the previous one
                    // left.
                    setFieldResolver(getFieldResolver().getFieldResolver("."));
                    visitChildren(operatorNode);
                    break;
                case EXCLAMATION:
                case LESS_THAN:
                case GREATER_THAN:
                case LESS_EQUALS:
                case GREAT_EQUALS:
                case EQUAL_EQUAL:
                case DIFFERENT:
                case AND:
                case OR:
                case EQUAL:
                    // The left operand is resolved with the current resolver, then the root is
                    // restored so the right side does not continue from the left's type. The right
                    // operand may be null while it is still being typed, as in "a == ".
                    operatorNode.getLeft().accept(this);
                    setFieldResolver(defaultFieldResolver);
                    IASTNode right = operatorNode.getRight();
                    if (right != null) {
                        right.accept(this);
                    }
                    break;
                default:
                    // Other operators walk their children in order with no reset.
                    visitChildren(operatorNode);
                    break;
            }
        }

        @Override
        public void visitMethodCall(MethodCallNode methodCallNode) {
            // An open call means the caret is inside its arguments, so the arguments are visited
            // and completed. A closed call replaces the resolver with one for the method's result.
            if (!methodCallNode.isClosed()) {
                visitChildren(methodCallNode);
            } else {
                setFieldResolver(getFieldResolver().getMethodResolver(methodCallNode.getContent(), methodCallNode));
            }
        }

        @Override
        public void visitIdentifier(IdentifierNode expression) {
            String value = expression.getContent();
            // Each identifier moves one name deeper from the current resolver.
            setFieldResolver(getFieldResolver().getFieldResolver(value));
        }

        /**
         * Keywords leave the current resolver unchanged.
         */
        @Override
        public void visitKeyword(KeywordNode keywordExpression) {

        }

        /**
         * The operand of a unary operator is not visited, so the resolver stays as it was.
         */
        @Override
        public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {

        }

        /**
         * Comments have no effect on resolution.
         */
        @Override
        public void visitComment(CommentNode commentExpression) {

        }

        @Override
        public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
            // Number literals act as an index only for metadata or payload resolvers, as in
            // list[0]; elsewhere they are ignored.
            if (getFieldResolver() instanceof MetadataModelFieldResolver || getFieldResolver() instanceof MulePayloadFieldResolver) {
                setFieldResolver(getFieldResolver().getFieldResolver(numberLiteralExpression.getContent()));
            }

        }

        @Override
        public void visitStatement(StatementNode statementNode) {
            visitChildren(statementNode);
        }

        @Override
        public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {
            visitChildren(variableDeclaration);
        }

        /**
         * Children are visited in order, and each one sees the resolver left by the one before it.
         */
        private void visitChildren(IContainerAwareNode node) {
            for (IASTNode child : node.getChildren()) {
                child.accept(this);
            }
        }

        public FieldResolver getFieldResolver() {
            return fieldResolver;
        }

        public void setFieldResolver(FieldResolver fieldResolver) {
            // A null from any resolver step becomes the root resolver, so getFieldResolver never
            // returns null and analyze can use it without a check.
            this.fieldResolver = fieldResolver == null ? defaultFieldResolver : fieldResolver;
        }

        @Override
        public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {
            // Unlike comparison operators there is no reset, so the index is resolved against the
            // collection's resolver. The right side is null while the index is still being typed.
            collectionAccessNode.getLeft().accept(this);
            IASTNode right = collectionAccessNode.getRight();
            if (right != null) {
                right.accept(this);
            }
        }

        @Override
        public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
            // Elements of an inline collection are visited in order with no reset between them.
            visitChildren(inlineCollectionNode);
        }

    }

}
