/*
 * AttributeCategory keeps an ordered set of attribute groups, keyed by caption, and passes each
 * call on to them in that order. To build XML, generate creates an element named by the primary
 * namespace and local name. It wraps the node's properties once, narrows the groups by version
 * against the transform context, and lets each remaining group fill the element, all sharing one
 * set of handled names. getNamespaces starts from the category's own namespaces and lets every
 * helper add its own. merge and copy combine or duplicate categories group by group.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.osgi.framework.Version;

public class AttributeCategory extends MetaDescriptionEntry implements
        IModelGenerator, INodeXmlGenerator {
    /**
     * Keyed by group caption, and the LinkedHashMap's insertion order is the order groups are
     * read, generated and listed in. Putting a group whose caption already exists replaces it but
     * keeps the original position.
     */
    private LinkedHashMap<String, AttributeGroup> groups = new LinkedHashMap<String, AttributeGroup>();
    protected final List<Namespace> nameSpace = new ArrayList<Namespace>();
    protected final Namespace primary;
    protected String localName;

    protected VersionRange range;

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public AttributeCategory(String localName, Namespace primaryNamespace,
            Namespace... namespaces) {
        // The primary namespace goes in before the varargs, so it sits at index 0 of the list and
        // leads every list getNamespaces returns.
        nameSpace.add(primaryNamespace);
        this.primary = primaryNamespace;
        this.localName = localName;
        nameSpace.addAll(Arrays.asList(namespaces));
    }

    public AttributeGroup newGroup(String caption) {
        AttributeGroup as = new AttributeGroup(caption);
        addGroup(as);
        return as;
    }

    public void addGroup(AttributeGroup as) {
        groups.put(as.getCaption(), as);
    }

    /**
     * This is get-or-create, so it never returns null. An unknown caption creates an empty group
     * and registers it, so a lookup of "Advanced" on a category without it adds an "Advanced"
     * group at the end.
     */
    public AttributeGroup getGroup(String caption) {
        if (groups.containsKey(caption)) {
            return groups.get(caption);
        }
        return newGroup(caption);
    }

    public Collection<AttributeGroup> getGroups() {
        return groups.values();
    }

    protected void fromElementToProperties(
            org.mule.tooling.core.dom.IElementWrapper element,
            PropertyCollectionMap map) {
        for (AttributeGroup g : getGroups()) {
            g.fromElementToProperties(element, map);
        }
    }

    @Override
    public void generate(IElementWrapper element,
            MessageFlowEntity messageFlowEntity) {
        for (AttributeGroup g : getGroups()) {
            g.generate(element, messageFlowEntity);
        }
    }

    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        // The helpers add into a copy, so the nameSpace field itself never grows here; duplicates
        // are not removed.
        ArrayList<Namespace> namespaces = new ArrayList<Namespace>(nameSpace);
        for (AttributeGroup attributeGroup : groups.values()) {
            for (AttributeHelper attributeHelper : attributeGroup.elements()) {
                attributeHelper.addNamespaces(namespaces, entity);
            }
        }
        return namespaces;
    }

    public IElementWrapper generate(MessageFlowEntity entity,
            IFlowTransformerContext context) {
        QName qname = new QName(primary.getURI(), localName,
                primary.getPrefix());
        IElementWrapper el = context.getDocumentWrapper().createElement(qname);
        // fill with attributes
        IMessageFlowNode node = (IMessageFlowNode) entity;
        IReadOnlyPropertyCollection properties = node.getProperties();
        PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(properties);
        // One set is passed to every group's fillElement, so whatever an earlier group records is
        // visible to the groups after it.
        HashSet<String> handledElements = new HashSet<String>();
        Collection<AttributeGroup> attributeGroups = getGroups();
        // filter groups
        Collection<AttributeGroup> filteredAttributeGroups = VersionFilter.getInstance().filter(attributeGroups, context);
        for (AttributeGroup group : filteredAttributeGroups) {
            group.fillElement(el, node, propertyCollectionMap, context,
                    properties, handledElements);
        }
        return el;
    }

    public void update(IMessageFlowNode node) {
    }

    /**
     * The merged order puts the incoming captions first, in their order, then own captions the
     * incoming side lacks. When both sides share a caption, the own group instance is kept and
     * merged with the incoming one. Example: own {A,B} merged with incoming {B,C} gives {B(own,
     * merged), C(incoming instance), A}.
     */
    public void merge(AttributeCategory attributes) {
        LinkedHashMap<String, AttributeGroup> newMap = new LinkedHashMap<String, AttributeGroup>();
        for (String key : attributes.groups.keySet()) {
            if (groups.containsKey(key)) {
                AttributeGroup t = groups.get(key);
                t.merge(attributes.groups.get(key));
                newMap.put(key, t);
            } else {
                newMap.put(key, attributes.groups.get(key));
            }
        }
        for (String s : groups.keySet()) {
            if (!newMap.containsKey(s)) {
                newMap.put(s, groups.get(s));
            }
        }
        groups = newMap;
    }

    /**
     * Groups are duplicated through AttributeGroup.copy, which shares their helper instances.
     * Caption, anchors, version range and EE flag are carried over.
     */
    public AttributeCategory copy() {
        AttributeCategory result = new AttributeCategory(localName, primary,
                nameSpace.toArray(new Namespace[nameSpace.size()]));
        for (String key : groups.keySet()) {
            result.groups.put(key, groups.get(key).copy());
        }
        result.caption = caption;
        result.setTopAnchor(getTopAnchor());
        result.setBottomAnchor(getBottomAnchor());
        result.setRange(getRange());
        result.setEEOnly(isEEOnly());

        return result;
    }

    /**
     * True when no group holds any helper, including when there are no groups at all. Groups that
     * exist but are empty do not count as content.
     */
    public boolean isEmpty() {
        boolean hasContents = false;
        for (AttributeGroup s : groups.values()) {
            if (s.elements().iterator().hasNext()) {
                hasContents = true;
            }
        }
        return !hasContents;
    }

    /**
     * 
     * This method iterates the different groups and checks whether any
     * declaration is aware of the provided attribute
     * 
     * @param attribute
     *            The XML attribute in the Mule Message Flow file.
     */
    public boolean isWellKnownAttribute(IAttributeWrapper attribute) {

        for (AttributeGroup group : getGroups()) {
            if (group.isWellKnownAttribute(attribute)) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method iterates the different groups and checks whether any
     * declaration is aware of the provided property
     * 
     * @param p
     *            The property of the message flow node.
     */
    public boolean isWellKnownProperty(
            IReadOnlyProperty p, Version muleVersion) {

        for (AttributeGroup group : getGroups()) {
            if (group.isWellKnownProperty(p, muleVersion)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Return all the attributes that should be available considering current Mule version 
     */
	public List<AttributeHelper> getAttributes(Version currentVersion) {
		// Helpers are concatenated in group order, each group contributing only the helpers its
		// own version filter keeps.
		List<AttributeHelper> attributes = new ArrayList<AttributeHelper>();
		for (AttributeGroup modelAttributeGroup : getGroups()) {
			attributes.addAll(modelAttributeGroup.getAttributes(currentVersion));
		}
		return attributes;
    }

}
