/*
 * Container node whose children live in AbstractContainerNode; it dispatches to
 * visitScriptExpression and prints its children comma-separated inside a ScriptNode[ ] wrapper.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class ScriptNode extends AbstractContainerNode  {
    
    /**
     * Parent link read and written only by getParent and setParent below.
     */
    private IContainerAwareNode parent;

    public void accept(ASTNodeVisitor visitor) {
        visitor.visitScriptExpression(this);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0;i<getChildren().size();i++) {
            IASTNode child = getChildren().get(i);
            stringBuffer.append(child.toString());
            // A separator follows every child but the last, so a single child prints with no
            // comma.
            if(i < getChildren().size() -1) {
                stringBuffer.append(", ");
            }
        }
        return "ScriptNode[ "+stringBuffer+" ]";
    }

    public IContainerAwareNode getParent() {
        return parent;
    }

    public void setParent(IContainerAwareNode parent) {
        this.parent =parent;
    }
}
