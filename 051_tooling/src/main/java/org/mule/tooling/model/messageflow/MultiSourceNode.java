/*
 * A message-flow node that keeps its compartment lane entries in an observable list, and sends
 * visitors to visitMultiSourceNode.
 */
package org.mule.tooling.model.messageflow;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class MultiSourceNode extends MessageFlowNode {

    protected List<IMessageFlowEntity> compartmentLaneEntries;

    public MultiSourceNode() {
        super(new DefaultNodeNameProvider());
    }

    public List<IMessageFlowEntity> getCompartmentLaneEntries() {
        // The list is created on the first call to the getter, so a subclass reading the protected
        // field directly may find null.
        if (compartmentLaneEntries == null) {
            this.compartmentLaneEntries = new ObservableListDecorator<IMessageFlowEntity>(new ArrayList<IMessageFlowEntity>());
        }
        return compartmentLaneEntries;
    }

    @Override
    public void accept(MessageFlowEntityVisitor visitor) {
        visitor.visitMultiSourceNode(this);
    }

}
