/*
 * Container node for a statement: it uses the inherited child list and closed flag, dispatches to
 * visitStatement, and prints its children with an open or closed marker.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class StatementNode extends AbstractContainerNode {

    public StatementNode() {
    }
    
    /**
     * Starts empty, then adds the one child through the inherited addChild.
     */
    public StatementNode(IASTNode child) {
        this();
        addChild(child);
    }

    @Override
    public void accept(ASTNodeVisitor visitor) {
        visitor.visitStatement(this);
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Reads the inherited innerElements directly, so the output follows that list's current
        // order.
        for(int i=0;i<innerElements.size();i++) {
            IASTNode child = innerElements.get(i);
            stringBuffer.append(child.toString());
            if(i < innerElements.size()-1) {
                stringBuffer.append(", ");
            }
        }
        String closedStr = closed?"(Closed)":"(Open)";
        return "Statement"+closedStr+"{ "+stringBuffer +" }";
    }
}
