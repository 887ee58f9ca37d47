/*
 * Binary operator node of the MEL syntax tree, holding an Operator with the left and right
 * operands kept by BinaryNode. The parser passes as the left operand the last child of the
 * enclosing container, or a statement of all its children for EQUAL, or null when the container is
 * empty. Its content is the operator's text, and setContent ignores its argument.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;

public class OperatorNode extends BinaryNode implements IContentAwareNode {

    private Operator operator;

    public OperatorNode(Operator operator, IASTNode leftOperand) {
        super(leftOperand);
        this.operator = operator;

        setLeft(leftOperand);
    }

    public OperatorNode(String operatorStr, IASTNode leftOperand) {
        this(Operator.fromString(operatorStr), leftOperand);
    }

    /**
     * No left operand is passed here, so both operands keep the BinaryNode defaults.
     */
    public OperatorNode(String operatorStr) {
        this.operator = Operator.fromString(operatorStr);
    }

    @Override
    public void setContent(String name) {

    }

    public Operator getOperator() {
        return operator;
    }

    @Override
    public String getContent() {
        return operator.toString();
    }

    @Override
    public String toString() {
        // Produces Operator( 'op', left={...}, right={...} ), and a missing operand prints as
        // null.
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("Operator(").append(" ");
        stringBuffer.append("'").append(operator).append("'");
        stringBuffer.append(", left={").append(getLeft()).append("}, ");
        stringBuffer.append("right={").append(getRight());
        stringBuffer.append("}").append(" )");

        return stringBuffer.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Adds the operator to the BinaryNode hash with factor 31, and a null operator counts as
        // 0.
        result = prime * result + (operator == null ? 0 : operator.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        OperatorNode other = (OperatorNode) obj;
        // Reference comparison is enough because Operator constants are enum values.
        if (operator != other.operator)
            return false;
        return true;
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        // Double dispatch lets the visitor handle operator nodes through their own overload.
        visitor.visitOperator(this);
    }

}
