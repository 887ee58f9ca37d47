/*
 * A lane that holds an ordered list of message flow entities, plus an index, a choice-otherwise
 * flag and a hadOnlyOneElement flag. getCompartmentLaneEntries builds the entries list lazily as
 * an observable decorator that this lane observes, and update passes that list to doUpdate. Each
 * setter writes its field and calls notifyChanged with the property name only when different
 * reports a change, so setting the same value again fires nothing.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Observable;

import org.apache.commons.collections.CollectionUtils;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public class CompartmentLane extends MessageFlowEntity {

    public static final String LANE_ENTRIES_PROPERTY = "laneEntry";

    public CompartmentLane() {
        this(null);
    }

    public CompartmentLane(IElementWrapper element) {
        super(element);
    }

    protected List<IMessageFlowEntity> laneEntries;
    protected boolean hadOnlyOneElement;
    protected int index;
   /**
    * Whether this lane is the otherwise lane of a choice.
    */
    protected boolean isChoiceOtherwiseLane;

    /**
     * Returns absent when the entries list was never created, is empty, or has no element at this
     * index. For example, with two entries, index 1 gives the second entry and index 2 gives
     * absent.
     */
    public Optional<IMessageFlowEntity> getEntry(int index) {
        if (!isEmpty() && laneEntries.size() > index)
            return Optional.of(laneEntries.get(index));
        else
            return Optional.absent();
    }

    /**
     * Also true while laneEntries is still null, before getCompartmentLaneEntries has created it.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(laneEntries);
    }

    public List<IMessageFlowEntity> getCompartmentLaneEntries() {

        if (laneEntries == null) {
            ObservableListDecorator<IMessageFlowEntity> listDecorator = ObservableListDecorator.create();
            listDecorator.addObserver(this);
            laneEntries = listDecorator;
        }
        return laneEntries;
    }

    public void setHadOnlyOneElement(boolean onlyOne) {
        if (different(hadOnlyOneElement, onlyOne)) {
            hadOnlyOneElement = onlyOne;
            notifyChanged("hadOnlyOneElement");
        }
    }

    public boolean getHadOnlyOneElement() {
        return hadOnlyOneElement;
    }
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        if (different(this.index, index)) {
            this.index = index;
            notifyChanged("index");
        }
    }
    
    public boolean isChoiceOtherwiseLane() {
		return isChoiceOtherwiseLane;
	}

	public void setChoiceOtherwiseLane(boolean isChoiceOtherwiseLane) {
		if (different(this.isChoiceOtherwiseLane, isChoiceOtherwiseLane)) {
			this.isChoiceOtherwiseLane = isChoiceOtherwiseLane;
			notifyChanged("isChoiceOtherwiseLane");
		}
	}
	
    @Override
    public void accept(MessageFlowEntityVisitor visitor) {
        visitor.visitCompartmentLane(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        doUpdate(o, laneEntries, arg);
    }
}
