/*
 * Container node for a variable declaration: children come from AbstractContainerNode, visits go
 * to visitVariableDeclaration, and toString joins the children with commas.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import org.apache.commons.lang.StringUtils;

public class VariableDeclarationNode extends AbstractContainerNode {

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitVariableDeclaration(this);
    }

    @Override
    public String toString() {
        String childrenStr = StringUtils.join(getChildren(), ", ");
        return "VariableDeclaration(" + childrenStr + ")";
    }
}
