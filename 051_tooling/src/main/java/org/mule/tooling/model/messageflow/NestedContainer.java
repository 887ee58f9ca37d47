/*
 * Model node for a nested container: a compartment lane that is also a message-flow node with its
 * own property collection, description, type and definition. Its name is delegated to an
 * INodeNameProvider, and replacing the properties, renaming or retyping is announced through
 * notifyChanged. When the node already has an XML element, property and description changes are
 * pushed into it through MuleConfigurationXmlGenerator's generator lookup and documentation
 * helper. It observes its property collection and forwards those notifications to
 * doUpdateWithProperties.
 */
package org.mule.tooling.model.messageflow;

import java.util.Observable;
import java.util.Observer;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * Represents a containment of other elements, such as Routes
 */
public class NestedContainer extends CompartmentLane implements Observer, IMessageFlowNode {

	/**
	 * Change key passed to notifyChanged when the property collection is replaced.
	 */
	public static final String PROPERTIES = "properties";
	
	protected PropertyCollection properties;
	protected String description;
	protected INodeNameProvider nameProvider;
	protected String type;
	private boolean showsResponse;

	private NodeDefinition nestedDefinition;


	public NestedContainer(INodeNameProvider nameProvider) {
	    this(nameProvider, null);
    }

    public NestedContainer(INodeNameProvider nameProvider, IElementWrapper element) {
        super(element);
		this.nameProvider = nameProvider;
		this.properties = new PropertyCollection();
    }

	@Override
	public void accept(MessageFlowEntityVisitor visitor) {
		visitor.visitNestedContainer(this);
	}

    /**
     * Creates an empty collection when none is set, and returns a new read-only view on each call
     * that reads through to the live collection.
     */
    public IReadOnlyPropertyCollection getProperties() {
        if (properties == null) {
            properties = new PropertyCollection();
        }
        return new ReadOnlyPropertyCollection(properties);
    }
    
    /**
     * Returns the root collection for a null element or the node's own element; otherwise the
     * collection finds the editable sub-collection for that element.
     */
    public PropertyCollection getPropertiesForEdit(IElementWrapper element) {
		if (element == null || element.equals(getElement())) {
			return properties;
		}
		return properties.getPropertyCollectionForEdit(element);
	}
    
    /**
     * Order matters: stop observing the old collection, swap it in, regenerate the XML through the
     * node's generator if an element exists, then observe the new one and notify. The generator
     * lookup throws when the node has no definition.
     */
    public void setProperties(PropertyCollection value) {
	    if (different(properties, value)) {
	        if (properties != null) {
	            properties.deleteObserver(this);
	        }
		    properties = value;
		    if (getElement() != null) {
			    INodeXmlGenerator generator = MuleConfigurationXmlGenerator.getGeneratorForNode(this);
			    generator.update(this);
		    }
		    if (properties != null) {
		        properties.addObserver(this);
		    }
		    notifyChanged(PROPERTIES);
		}
	}
    
    public String getDescription() {
		return description;
	}
	
	/**
	 * Updates only the documentation description attribute; no change notification is fired,
	 * unlike setName and setType.
	 */
	public void setDescription(String value) {
		if (different(description, value)) {
			description = value;
			if (getElement() != null) {
				QName qName = element.getQName();
				if (qName != null && MuleConfigurationXmlGenerator.supportsDocNS(qName, this)) {
					MuleConfigurationXmlGenerator.processDocDesc(element, this);
				}
			}
		}
	}

	public String getName() {
		return nameProvider.getDisplayName(this);
	}
	

	/**
	 * Compares against the provider's current name and fires "name" only when the value changes.
	 */
	public void setName(String value) {
		if (different(getName(), value)) {
			nameProvider.setDisplayName(this, value);
			notifyChanged("name");
		}
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Passes the observed notification, together with the lane entries and the property
	 * collection, to the inherited doUpdateWithProperties.
	 */
	public void update(Observable o, Object arg) {
		doUpdateWithProperties(o, laneEntries, arg, properties);
		
	}
	
	public void setType(String value) {
		if (different(type, value)) {
			type = value;
			notifyChanged("type");
		}
	}

    public boolean isShowsResponse() {
        return showsResponse;
    }

    /**
     * Plain flag with no change notification.
     */
    public void setShowsResponse(boolean showsResponse) {
        this.showsResponse = showsResponse;
    }
    
    public String toString() {
    	return getName();
    }

	public NodeDefinition getDefinition() {
		return nestedDefinition;
	}
	
	public void setDefinition(NodeDefinition definition) {
		nestedDefinition = definition;
	}
	
}
