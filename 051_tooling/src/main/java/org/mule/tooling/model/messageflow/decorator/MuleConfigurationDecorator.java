/*
 * Keeps a Mule configuration's flow list and global entry list in step with the XML under its root
 * element, firing a flows or globals change event after edits. Globals that are global elements
 * hand their XML placement to their own global decorator, found through the message flow factory.
 * Other globals and all flows are edited here directly. For moves between containers, the entity
 * is removed and re-added with events suppressed, then one event is fired on each side.
 */
package org.mule.tooling.model.messageflow.decorator;

import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternTemplate;
import org.mule.tooling.model.messageflow.util.MuleConfigurationNamingSupport;

public class MuleConfigurationDecorator extends EntityDecorator<MuleConfiguration> implements ContainerOfMovableEntities {

    /**
     * These are the event names fired when the flow list or the global entries change. Pattern
     * templates also use the flows event.
     */
    public static final String PROP_FLOWS = "flows";
    public static final String PROP_GLOBALS = "globals";

    public MuleConfigurationDecorator(MuleConfiguration entity) {
        super(entity);
    }

    /**
     * Appends the flow both to the end of the flow list and to the end of the root element, then
     * notifies listeners.
     */
    public void addFlow(Container flow) {
        getEntity().getFlows().add(flow);
        getEntity().getDocument().getRootElement().add(flow.getElement());
        fireEvent(PROP_FLOWS);
    }
    
    /**
     * Returns -1 when the flow is not in the list.
     */
    public int getFlowIndex(Container element){
    	return getEntity().getFlows().indexOf(element);
    }
    

    public void removeFlow(Container flow) {
        getEntity().getFlows().remove(flow);
        getEntity().getDocument().getRootElement().removeChild(flow.getElement());
        fireEvent(PROP_FLOWS);
    }

    public List<Container> getFlows() {
        return getEntity().getFlows();
    }

    /**
     * A pattern template at the top of the configuration: its element is appended to the root, like a flow's.
     */
    public void addPatternTemplate(PatternTemplate patternTemplate) {
        getEntity().getDocument().getRootElement().add(patternTemplate.getElement());
        fireEvent(PROP_FLOWS);
    }

    public void removePatternTemplate(PatternTemplate patternTemplate) {
        getEntity().getDocument().getRootElement().removeChild(patternTemplate.getElement());
        fireEvent(PROP_FLOWS);
    }

    
    public void addGlobal(GlobalElement element) {
        addGlobal(element, true);
    }

    /**
     * The flag lets callers such as a move suppress the globals event.
     */
    private void addGlobal(IMessageFlowEntity messageFlowEntity, boolean fireEvent) {
        IMessageFlowEntity entity = messageFlowEntity;
        getEntity().getGlobalEntries().add(entity);
        if (messageFlowEntity instanceof GlobalElement) {
        	// A wrapped entity that does not implement IGlobalDecorator makes this cast throw
        	// ClassCastException.
        	IGlobalDecorator globalWrapper = (IGlobalDecorator) MessageFlowFactory.getWrappedEntity(messageFlowEntity);
        	globalWrapper.addElementToConfiguration(this);
        } else {
            //Globals that are not a GlobalElement are added directly to the configuration element
            getEntity().getElement().add(entity.getElement());
        }
        if (fireEvent){
        	fireEvent(PROP_GLOBALS);
        }
    }
    

    /**
     * Only records the entry and fires the globals event; no element is added to the document
     * here.
     */
    public void addGlobalUnknown(GlobalUnknown element) {
        MessageFlowEntity entity = element;
        getEntity().getGlobalEntries().add(entity);
        fireEvent(PROP_GLOBALS);
    }

    public void removeGlobal(IMessageFlowEntity element) {
    	removeGlobal(element, true);
    }
    
    /**
     * Scans all entries and keeps the last one equal to the argument. It then removes that stored
     * instance and asks its decorator to take its XML out. When nothing matches, nothing changes
     * and no event fires.
     */
    private void removeGlobal(IMessageFlowEntity entity, boolean fireEvent) {
    	IMessageFlowEntity toDelete = null;
    	for(IMessageFlowEntity current : getEntity().getGlobalEntries()){
    		if(current.equals(entity)){
    			toDelete = current;
    		}
    	}
    	
    	if(toDelete != null){
    		getEntity().getGlobalEntries().remove(toDelete);
    		IGlobalDecorator globalDecorator = (IGlobalDecorator) MessageFlowFactory.getWrappedEntity(toDelete);
    		globalDecorator.removeElementFromConfiguration(this);
    		if(fireEvent){
    			fireEvent(PROP_GLOBALS);
    		}
    	}
        
    }

	/**
	 * Routes non-containers to the globals and containers to the flow list at the given index. It
	 * then inserts the element into the root at index plus the global entry count, taken after the
	 * add. For example, index 1 with three globals gives root position 4.
	 */
	@Override
	public void addEntity(int index, IMessageFlowEntity messageFlowEntity,
			boolean fireEvent) {
		if(!(messageFlowEntity instanceof Container)){
			addGlobal(messageFlowEntity, fireEvent);
		} else {
			addFlow(index, (Container)messageFlowEntity, fireEvent);
		}
		IElementWrapper element = messageFlowEntity.getElement();
		getEntity().getDocument().getRootElement().add(index + getEntity().getGlobalEntries().size() , element);
	}

	/**
	 * Updates only the flow list; the caller places the element in the root.
	 */
	private void addFlow(int index, Container messageFlowEntity, boolean fireEvent) {
		getEntity().getFlows().add(index, (Container)messageFlowEntity);
		if(fireEvent){
			 fireEvent(PROP_FLOWS);
		}
	}

	/**
	 * Both the removal and the add run with events off, so listeners see one flows event here and
	 * one entities event on the target. The target must be an EntityDecorator or the cast throws.
	 */
	@Override
	public void moveMessageFlowEntityTo(IMessageFlowEntity entity,
			ContainerOfMovableEntities target, int targetIndex,
			boolean hasLastEntityToMove) {
		removeEntity(entity, false);
		target.addEntity(targetIndex, entity, false);
		fireEvent(PROP_FLOWS);
		((EntityDecorator)target).fireEvent("entities");
		
		
	}

	/**
	 * Searches only the flows, by equals, so a global or null gives -1.
	 */
	@Override
	public int findEntityIndex(IMessageFlowEntity entity) {
		if(entity == null){
			return -1;
		}
		int index = 0;
		for(Container current : getEntity().getFlows()){
			if(current.equals(entity)){
				return index;
			}
			++index;
		}
		return -1;
	}

	@Override
	public void addEntity(int index, IMessageFlowEntity messageFlowEntity) {
		addEntity(index, messageFlowEntity, true);
	}

    @Override
    public void removeEntity(IMessageFlowEntity entity, boolean fireEvent) {
        if(!(entity instanceof Container)){
            removeGlobal(entity, fireEvent);
        } else {
            removeFlow((Container) entity, fireEvent);
        }
    }

    /**
     * Like removeGlobal, it keeps the last equal flow, and it does nothing and fires no event when
     * none matches.
     */
    private void removeFlow(Container messageFlowEntity, boolean fireEvent) {
        Container toDelete = null;
        for(Container current : getEntity().getFlows()){
            if(current.equals(messageFlowEntity)){
                toDelete = current;
            }
        }
        
        if(toDelete != null){
            getEntity().getFlows().remove(toDelete);
            getEntity().getDocument().getRootElement().removeChild(toDelete.getElement());
            if(fireEvent){
                fireEvent(PROP_FLOWS);
            }
        }
    }

	/**
	 * Returns the last flow, or null when there are none; globals are never considered.
	 */
	@Override
	public IMessageFlowEntity getLastEntity() {
		 if(!getEntity().getFlows().isEmpty()){
             return (IMessageFlowEntity) getEntity().getFlows().get(getEntity().getFlows().size() -1);
         }
         return null;
	}

	/**
	 * Without an entity, the requested name comes back unchanged.
	 */
	@Override
	public String getAvailableName(String name){
		if(getEntity() != null){
			MuleConfigurationNamingSupport naming = new MuleConfigurationNamingSupport(getEntity());
			return naming.getAvailableName(name);
		}
		return name;
	}
	
}
