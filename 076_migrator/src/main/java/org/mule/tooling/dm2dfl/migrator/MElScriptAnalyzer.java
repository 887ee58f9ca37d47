/*
 * Parses a MEL mapping script once and finds the right-hand side assigned to a given output field.
 * The search walks the parse tree in order, descends into statement nodes, and matches assignments
 * whose target is output.<field name>, written either directly or inside a variable declaration.
 * The first match wins.
 */
package org.mule.tooling.dm2dfl.migrator;

import com.tordarel.gui.model.FieldMetadata;
import com.google.common.base.Optional;

import java.util.LinkedList;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IContainerAwareNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MELParser;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

public class MElScriptAnalyzer
{

    private IContainerAwareNode script;

    public MElScriptAnalyzer(String scriptCode)
    {

        MELParser melParser = new MELParser(scriptCode);
        this.script = melParser.parse();

    }

    public Optional<IASTNode> lookupAssignmentFor(FieldMetadata field)
    {
        return this.lookupAssignmentFor(field, this.script);

    }

    /**
     * Only StatementNode children are searched recursively; other container nodes are not entered.
     * A match in a nested statement returns at once, so an earlier statement shadows later
     * assignments to the same field.
     */
    protected Optional<IASTNode> lookupAssignmentFor(FieldMetadata field, IContainerAwareNode script)
    {

        LinkedList<IASTNode> children = script.getChildren();
        for (IASTNode child : children)
        {
            if (child instanceof StatementNode)
            {
                Optional<IASTNode> lookupAssignmentFor = this.lookupAssignmentFor(field, (IContainerAwareNode) child);
                if (lookupAssignmentFor.isPresent())
                {
                    return lookupAssignmentFor;
                }
            }
            else if (child instanceof BinaryOperatorNode)
            {
                BinaryOperatorNode binaryOperatorNode = (BinaryOperatorNode) child;

                // Only the EQUAL operator counts. When the left side is a declaration, each binary
                // child of that declaration is tried as the target.
                if (binaryOperatorNode.getOperator() == Operator.EQUAL)
                {
                    IASTNode leftAssigment = binaryOperatorNode.getLeft();
                    IASTNode rightAssigment = binaryOperatorNode.getRight();

                    if (leftAssigment instanceof VariableDeclarationNode)
                    {
                        LinkedList<IASTNode> variableDeclaration = ((VariableDeclarationNode) leftAssigment).getChildren();

                        for (IASTNode node : variableDeclaration)
                        {
                            if (node instanceof BinaryOperatorNode)
                            {
                                BinaryOperatorNode dotNode = (BinaryOperatorNode) node;
                                Optional<IASTNode> assignmentScript = getAssignmentScript(field, rightAssigment, dotNode);
                                if (assignmentScript.isPresent())
                                {
                                    return assignmentScript;
                                }
                            }
                        }

                    }
                    else if (leftAssigment instanceof BinaryOperatorNode)
                    {
                        // A plain assignment such as output.total = price * 2 has the dot
                        // expression itself as its left side.
                        BinaryOperatorNode dotNode = (BinaryOperatorNode) leftAssigment;
                        Optional<IASTNode> assignmentScript = getAssignmentScript(field, rightAssigment, dotNode);
                        if (assignmentScript.isPresent())
                        {
                            return assignmentScript;
                        }
                    }
                }
            }

        }

        return Optional.<IASTNode>absent();
    }

    /**
     * Matches only a DOT whose two sides are identifiers: the left exactly "output" and the right
     * equal to the field's name. A deeper path such as output.a.b has a dot node on its left and
     * does not match. For output.total = price * 2 and a field named total, the node for price * 2
     * is returned.
     */
    private Optional<IASTNode> getAssignmentScript(FieldMetadata metadata, IASTNode rightAssigment, BinaryOperatorNode dotNode)
    {
        if (dotNode.getOperator() == Operator.DOT)
        {
            IASTNode from = dotNode.getLeft();
            IASTNode to = dotNode.getRight();

            if (from instanceof IdentifierNode && to instanceof IdentifierNode && ((IdentifierNode) from).getContent().equals("output")
                    && ((IdentifierNode) to).getContent().equals(metadata.getName()))
            {
                // fromNullable turns a missing right-hand side into absent, so callers never
                // receive null.
                return Optional.fromNullable(rightAssigment);
            }
        }
        return Optional.<IASTNode>absent();
    }
}
