/*
 * Base model entity that is both observable and an observer, so changes pass upward through a tree
 * of entities. Setters use different to skip unchanged values and then call notifyChanged, which
 * marks the entity changed and sends an Event naming the property. Subclasses route observed
 * changes through doUpdateWithProperties or doUpdate. These start observing children added to a
 * watched collection, stop observing removed ones, and pass each event on unchanged.
 */
package org.mule.tooling.model.messageflow;

import java.util.Observable;
import java.util.Observer;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class MessageFlowEntity extends Observable implements IMessageFlowEntity, Observer {

    public static final String NAME_PROPERTY = "name";
    public static final String PROPERTIES = "properties";

    protected String entityId;
    protected IElementWrapper element;

    public MessageFlowEntity(IElementWrapper element) {
        this.element = element;
    }

    public void setElement(IElementWrapper element) {
        this.element = element;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String value) {
        if (different(entityId, value)) {
            this.entityId = value;
            notifyChanged("entityId");
        }
    }

    public IElementWrapper getElement() {
        return element;
    }

    @Override
    public void accept(MessageFlowEntityVisitor visitor) {
        // Does nothing by default
    }

    @Override
    public void notifyChanged(String propertyName) {
        // Observable ignores notifyObservers unless setChanged has been called first.
        setChanged();
        notifyObservers(Event.create(this, propertyName));
    }

    /**
     * Ignores all updates; only the doUpdate helpers forward anything.
     */
    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * A change coming from the entity's own property collection is reported as a "properties"
     * change; anything else goes through doUpdate.
     */
    protected void doUpdateWithProperties(Observable o, Object ownChangeSource, Object arg, PropertyCollection properties) {
        if (o == properties) {
            notifyChanged(PROPERTIES);
        } else {
            doUpdate(o, ownChangeSource, arg);
        }
    }

    protected void doUpdate(Observable o, Object ownChangeSource, Object arg) {
        // notify listeners if observing any entity property
        if (arg instanceof Event) {
            Event event = (Event) arg;
            // Observer wiring only happens for events from the watched source. For example, an
            // "add" event makes this entity observe the new child, so the child's later changes
            // reach this entity's observers.
            if (o == ownChangeSource) {
                if ("add".equals(event.getEventType())) {
                    event.getSource().addObserver(this);
                } else if ("addAll".equals(event.getEventType())) {
                    for (MessageFlowEntity source : event.<MessageFlowEntity> getSourceAsList()) {
                        source.addObserver(this);
                    }
                }
                if ("remove".equals(event.getEventType())) {
                    event.getSource().deleteObserver(this);
                }
            }

            // Forwarded for every Event, whatever its source, so events travel up through each
            // observing ancestor.
            notifyChangedEvent(event);
        }
    }

    /**
     * Null-safe comparison: two nulls are equal, a null and a value differ, and otherwise equals
     * decides.
     */
    public static boolean different(Object value1, Object value2) {
        if (value1 != null && value2 != null) {
            return !value1.equals(value2);
        } else if (value1 != value2) {
            return true;
        }

        return false;
    }

    /**
     * Notify changed event
     * 
     * @param event
     */
    private void notifyChangedEvent(Object event) {
        setChanged();
        notifyObservers(event);
    }

}
