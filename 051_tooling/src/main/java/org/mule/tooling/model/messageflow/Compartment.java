/*
 * A message flow node that keeps its lanes in a lazily created observable list, with this node
 * registered as the list's observer. Notifications go to update, which passes the lanes and the
 * node's properties to doUpdateWithProperties. Visitors are dispatched to visitCompartment.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import java.util.List;
import java.util.Observable;

import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class Compartment extends MessageFlowNode {

    protected List<CompartmentLane> lanes;

    public Compartment() {
        // Default constructor
        super(new DefaultNodeNameProvider());
    }

    public Compartment(INodeNameProvider nameProvider) {
        super(nameProvider);
    }

    public Compartment(IElementWrapper element) {
        this(new DefaultNodeNameProvider(), element);
    }

    public Compartment(INodeNameProvider nameProvider, IElementWrapper element) {
        super(nameProvider, element);
    }

    /**
     * The field stays null until the first call, so code that reads lanes directly, such as
     * update, can see null before this has run.
     */
    public List<CompartmentLane> getLanes() {
        if (lanes == null) {
            ObservableListDecorator<CompartmentLane> listDecorator = ObservableListDecorator.create();
            listDecorator.addObserver(this);
            lanes = listDecorator;
        }
        return lanes;
    }

    @Override
    public void accept(MessageFlowEntityVisitor visitor) {
        visitor.visitCompartment(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        doUpdateWithProperties(o, lanes, arg, properties);
    }

}
