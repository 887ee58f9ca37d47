/*
 * Converts between an XML element subtree and a nested PropertyCollection tree for a dynamic
 * structure attribute. generate reads XML into the model: it takes the element itself, or its
 * child named by the id when isToParent is false, and stores the converted tree on the node's
 * editable properties. fillElement goes the other way. It rebuilds elements from the stored
 * collection whose name is the id or starts with the id plus "!", and with isToParent it copies
 * only the rebuilt children into the target. DynamicStructureEditor reads the click handler from
 * here.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.dstructure.IStructureProvider;

public class DynamicStructureHelper extends AttributeHelper {
	
	/**
	 * Property name that DynamicStructureElement.existing looks for.
	 */
	static final String INDEX = "!index";
	
	protected IStructureProvider provider;
	protected IDynamicStructureClickHandler handler;
	protected IStructureProvider structureProvider;

	public IStructureProvider getStructureProvider() {
		return structureProvider;
	}

	public void setStructureProvider(IStructureProvider structureProvider) {
		this.structureProvider = structureProvider;
	}

	public IDynamicStructureClickHandler getHandler() {
		return handler;
	}

	public void setHandler(IDynamicStructureClickHandler handler) {
		this.handler = handler;
	}

	public DynamicStructureHelper(String id, Class<?> type, boolean required) {
		super(id, type, required);
	}

	@Override
	public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {
		try {
			// When isToParent is set, the element itself replaces the child lookup, so the whole
			// element is stored.
			IElementWrapper childElement = element.getElement(id);
			if (isToParent){
				childElement = element;
			}
			if (childElement != null){
				MessageFlowNode node = (MessageFlowNode) messageFlowEntity;
				// The entity is cast to MessageFlowNode; any exception, including a failed cast,
				// is only printed.
				PropertyCollection propertyCollection = node.getPropertiesForEdit(element);
				propertyCollection.addPropertyCollection(to(childElement));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to true, in which case generate stores the whole element and fillElement adds only
	 * its children.
	 */
	boolean isToParent=true;
	
	
	
	public boolean isToParent() {
		return isToParent;
	}

	public void setToParent(boolean isToParent) {
		this.isToParent = isToParent;
	}

	@Override
	public void fillElement(IElementWrapper el, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap, IFlowTransformerContext context, IReadOnlyPropertyCollection collection, HashSet<String> handledElements) {
		IReadOnlyPropertyCollection tempPropertyCollectionMap=null;
		// When several collections match, the last one wins.
		for (IReadOnlyPropertyCollection innerPropertyCollection : collection.getPropertyCollections()) {
			String innerPropertyCollectionName = innerPropertyCollection.getName();
	        if (innerPropertyCollectionName!=null){
	        	if (innerPropertyCollectionName.startsWith(id + "!")) {
	        		tempPropertyCollectionMap=innerPropertyCollection;
	        	}
	        	if (innerPropertyCollectionName.equals(id)) {
	               tempPropertyCollectionMap=innerPropertyCollection;
	        	}
			}
		}
		if (tempPropertyCollectionMap!=null){
		IReadOnlyPropertyCollection tempPropertyCollection = tempPropertyCollectionMap;
		 IElementWrapper from = from(context, id, tempPropertyCollection, handledElements);
		if (from!=null){
			if (isToParent){
				// Copies of the rebuilt children go into el and the rebuilt wrapper is dropped,
				// matching generate storing the whole element.
				INodeListWrapper<IElementWrapper> elements = from.getChildElements();
				for (IElementWrapper element:elements){
					IElementWrapper createCopy = element.createCopy();
					el.add(createCopy);
				}
				return;
			}
			el.add(from);
		}
		
		
		}
		

		
	}

	private IElementWrapper from(IFlowTransformerContext context, String name, IReadOnlyPropertyCollection readOnlyPropertyCollection, HashSet<String> handledElements) {
		// Strips the unique suffix, so "conn!1a2b" becomes an element named "conn". Nested
		// collections recurse with their own stored names.
		int indexOf = name.indexOf('!');
		if (indexOf > 0) {
			name = name.substring(0, indexOf);
		}
		IElementWrapper element = context.getDocumentWrapper().createElement(new QName(name));
		List<IReadOnlyProperty> properties = readOnlyPropertyCollection.getProperties();
		for (IReadOnlyProperty p : properties) {
			element.addAttribute(p.getName(), p.getValue());
		}
		List<IReadOnlyPropertyCollection> propertyCollections = new ArrayList<IReadOnlyPropertyCollection>();
		propertyCollections.addAll(readOnlyPropertyCollection.getPropertyCollections());
		// Every rebuilt element name is recorded in handledElements, nested ones included.
		handledElements.add(name);
		// Children are all built first and attached afterwards, keeping the stored order.
		List<IElementWrapper> mm = new ArrayList<IElementWrapper>();
		for (IReadOnlyPropertyCollection innerPropertyCollection : propertyCollections) {
			IElementWrapper from = from(context, innerPropertyCollection.getName(), innerPropertyCollection, handledElements);
			mm.add(from);
		}
		for (IElementWrapper e : mm) {
			
			element.add(e);
		}
		return element;
	}

	private PropertyCollection to(IElementWrapper element) {
		PropertyCollection cc = new PropertyCollection();
		// Every collection, nested ones included, is named from the helper id plus a fresh UID.
		cc.setName(getId() + "!" + new UID().toString());
		IAttributeListWrapper attributes = element.getAttributes();
		for (IAttributeWrapper attribute : attributes) {
			Property property = new Property();
			property.setName(attribute.getName());
			property.setValue(attribute.getText());
			// Each attribute becomes one property, with the attribute text as its value.
			cc.getProperties().add(property);
		}
		Property property = new Property();
		cc.getProperties().add(property);
		// The recursion mirrors the child element tree into nested collections in document order.
		for (IElementWrapper child : element.getChildElements()) {
			cc.getPropertyCollections().add(to(child));
		}
		return cc;
	}
}
