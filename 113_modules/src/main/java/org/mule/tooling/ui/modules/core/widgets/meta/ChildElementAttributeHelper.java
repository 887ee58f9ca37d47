/*
 * Maps the nested XML child elements of a component to named property collections and back.
 * fromElementToProperties and generate read the matching children into collections named from
 * their definition id plus a counter. fillElement writes sorted collections back as child
 * elements, creating, removing or replacing them as needed, and addNamespaces walks the same
 * collections recursively to gather namespaces. The definitions that apply come from the module
 * manager through id, subtypes and allowedSubtypes, so those settings must be in place before
 * these methods run. Names of the form "@definition;suffix" tie each collection to its definition
 * and fix its order.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class ChildElementAttributeHelper extends AttributeHelper {

    private static final class PropertyCollectionComparator implements Comparator<IPropertyCollectionReadCapability<?, ?>> {

        @Override
        public int compare(IPropertyCollectionReadCapability<?, ?> o1, IPropertyCollectionReadCapability<?, ?> o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }
            if (o1 != null && o2 == null) {
                return 1;
            }
            if (o1 == null) {
                return -1;
            }

            if (o1.getName() == null && o2.getName() == null) {
                return 0;
            }
            if (o1.getName() == null) {
                return -1;
            }
            if (o2.getName() == null) {
                return 1;
            }

            int first = subName(o1.getName()).compareTo(subName(o2.getName()));
            if (first != 0) {
                return first;
            }
            // Suffixes that are not integers, such as the UID that createNew appends, count as -1.
            // Such collections tie with each other, and the stable Collections.sort keeps them in
            // their list order.
            return subNumber(o1.getName()) - subNumber(o2.getName());
        }

        /**
         * Returns the text before the first ';', or "" when there is none. Names without ';'
         * therefore group together ahead of any name with a non-empty prefix.
         */
        String subName(String name) {
            int end = name.indexOf(';');
            if (end == -1) {
                return "";
            }
            return name.substring(0, end);
        }

        /**
         * Parses everything after the first ';' as an int; a missing ';' or a non-numeric rest
         * gives -1.
         */
        int subNumber(String name) {
            int start = name.indexOf(';');
            if (start == -1) {
                return -1;
            }
            String sub = name.substring(start + 1);
            try {
                return Integer.parseInt(sub);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private String valuePersistenceRequires = null;

    /**
     * Registers the helper with Object as its value type. The id is also the key for looking up
     * nested definitions in the module manager.
     */
    public ChildElementAttributeHelper(String id, boolean required) {
        super(id, Object.class, required);
    }

    /**
     * Read in fillElement: when it is set and multiple is false, an empty child element may be
     * dropped instead of attached.
     */
    protected boolean inplace;

    public boolean isTableUI() {
        return tableUI;
    }

    public void setTableUI(boolean tableUI) {
        this.tableUI = tableUI;
    }

    public boolean isInplace() {
        return inplace;
    }

    public void setInplace(boolean inplace) {
        this.inplace = inplace;
    }

    protected boolean multiple;
    /**
     * Like removeBorder and treeUI, this flag is only stored and exposed here; nothing in this
     * class reads it to shape output.
     */
    protected boolean tableUI;
    private boolean removeBorder;
    protected boolean treeUI;

    public void setTreeUI(boolean treeUI) {
        this.treeUI = treeUI;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * When set, getAllowedDefinitions offers only these definition ids, trimmed, instead of the
     * definitions derived from id.
     */
    private String[] allowedSubtypes;
    protected boolean subtypes;
    /**
     * Compared with the tag in getNestedHelper to pick one child helper among several.
     */
    protected String structure;

    public boolean isSubtypes() {
        return subtypes;
    }

    public void setSubtypes(boolean subtypes) {
        this.subtypes = subtypes;
    }

    public String[] getAllowedSubtypes() {
        return allowedSubtypes;
    }

    /**
     * Also switches subtypes on. getAllowedDefinitions checks allowedSubtypes first, but
     * getNestedElementDefinitions and addNamespaces read only subtypes, so they then use all
     * nested definitions for id.
     */
    public void setAllowedSubtypes(String... subtypes) {
        this.allowedSubtypes = subtypes;
        this.setSubtypes(true);
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    /**
     * Builds a collection for the first allowed definition, with one property per entry of attrs.
     * The name gets a fresh UID suffix, so repeated calls give distinct names. At least one
     * allowed definition must exist, because get(0) on an empty list throws
     * IndexOutOfBoundsException. Property order follows HashMap iteration and is unspecified.
     */
    public PropertyCollection createNew(HashMap<String, String> attrs) {
        List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
        NestedDefinition definition = nestedElementsFor.get(0);
        String collectionId = PropertiesUtils.createCollectionIdWithSuffix(definition.getId(), new UID().toString());
        PropertyCollection cl = new PropertyCollection();
        cl.setName(collectionId);
        for (String s : attrs.keySet()) {
            Property property = new Property();
            property.setName(s);
            property.setValue(attrs.get(s));
            cl.getProperties().add(property);
        }
        return cl;
    }

    public PropertyCollection createChild(HashMap<String, String> attrs) {
        return createChild(attrs, null);
    }

    /**
     * Uses the helper that getNestedHelper picks for the tag, so the new collection is named from
     * that helper's first allowed definition rather than this one's.
     */
    public PropertyCollection createChild(HashMap<String, String> attrs, String tag) {
        ChildElementAttributeHelper nestedHelper = getNestedHelper(tag);
        return nestedHelper.createNew(attrs);
    }

    public ChildElementAttributeHelper getNestedHelper() {
        return getNestedHelper("");
    }

    /**
     * Looks only at the service of the first allowed definition. A single child helper is returned
     * whatever the tag is. With several, the first whose structure equals the tag wins, with null
     * treated as "". The result is null when there are no helpers or none match. Example:
     * structures "a" and "b" with tag null compare against "", match neither and return null.
     */
    public ChildElementAttributeHelper getNestedHelper(String tag) {
        tag = (tag == null) ? "" : tag;
        List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
        NestedDefinition d = nestedElementsFor.get(0);
        AbstractComponentMeta service = (AbstractComponentMeta) d.getService(AbstractComponentMeta.class);
        ChildElementAttributeHelper[] childElements = service.getChildElements();
        if (childElements.length == 1) {
            return childElements[0];
        } else if (childElements.length > 0) {
            for (ChildElementAttributeHelper helper : childElements) {
                if (helper.getStructure() != null && helper.getStructure().equals(tag)) {
                    return helper;
                }
            }
        }
        return null;
    }

    @Override
    public void fromElementToProperties(IElementWrapper muleModel, PropertyCollectionMap collectionMap) {
        List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
        INodeListWrapper<IElementWrapper> childElements = muleModel.getChildElements();
        int num = 0;
        for (IElementWrapper element : childElements) {
            for (NestedDefinition definition : nestedElementsFor) {
                if (definition.matches(element.getQName())) {
                    AbstractComponentMeta service = (AbstractComponentMeta) definition.getService(AbstractComponentMeta.class);
                    PropertyCollectionMap map = new PropertyCollectionMap(element);
                    service.generate(element, map);
                    String id = definition.getId();
                    num++;
                    collectionMap.addPropertyCollection(PropertiesUtils.createCollectionIdWithSuffix(id, num), map);
                    MessageFlowUtils.setElementXmlOrder(element, getXmlOrder());
                }
            }
        }
    }

    @Override
    public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {
        // In "inbound" mode outbound endpoints produce nothing, and in "outbound" mode inbound
        // ones produce nothing. A null direction or any other mode goes on to generation.
        if (this.mode != null && messageFlowEntity instanceof EndpointNode) {
            EndpointDirection direction = ((EndpointNode) messageFlowEntity).getDirection();
            if (direction != null) {
                if ((direction == EndpointDirection.OUTBOUND && "inbound".equals(this.mode))
                        || (direction == EndpointDirection.INBOUND && "outbound".equals(this.mode))) {
                    return;
                }
            }
        }
        // Works like fromElementToProperties, but collections go into the node's editable
        // properties and the counter starts at 0, so the first match is suffixed 0. The service
        // must be a NestedComponentMeta, or the cast throws ClassCastException.
        if (messageFlowEntity instanceof MessageFlowNode) {
            MessageFlowNode node = (MessageFlowNode) messageFlowEntity;
            PropertyCollection nodeProperties = node.getPropertiesForEdit(element);
            List<NestedDefinition> nestedElementsFor = getAllowedDefinitions();
            INodeListWrapper<IElementWrapper> childElements = element.getChildElements();
            int num = 0;
            for (IElementWrapper childElement : childElements) {
                for (NestedDefinition definition : nestedElementsFor) {
                    if (definition.matches(childElement.getQName())) {
                        NestedComponentMeta service = (NestedComponentMeta) definition.getService(AbstractComponentMeta.class);
                        PropertyCollectionMap map = new PropertyCollectionMap(childElement);
                        service.generate(childElement, map);
                        PropertyCollection asPropertyCollection = map.asPropertyCollection();
                        String value = PropertiesUtils.createCollectionIdWithSuffix(definition.getId(), num);
                        asPropertyCollection.setName(value);
                        num++;
                        nodeProperties.addPropertyCollection(asPropertyCollection);
                        MessageFlowUtils.setElementXmlOrder(childElement, getXmlOrder());
                    }
                }
            }
        } else {
            // Reached for any entity that is not a MessageFlowNode and that the mode check above
            // did not already skip.
            throw new IllegalStateException("should only be used with:" + MessageFlowNode.class.getName() + " instances");
        }
    }

    /**
     * Without allowedSubtypes, subtypes selects every nested definition registered for id;
     * otherwise only the definition named id is returned, or an empty list. With allowedSubtypes,
     * each trimmed name is looked up and unknown names are silently dropped, so the result can be
     * empty.
     */
    public List<NestedDefinition> getAllowedDefinitions() {
        List<NestedDefinition> nestedElementsFor = null;
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
        if (allowedSubtypes == null) {
            if (subtypes) {
                nestedElementsFor = moduleManager.getNestedDefinitionFor(id);
            } else {
                NestedDefinition nestedElement = moduleManager.getNestedDefinition(id);
                if (nestedElement == null) {
                    return Collections.emptyList();
                } else {
                    nestedElementsFor = Collections.singletonList(nestedElement);
                }
            }
            return nestedElementsFor;
        } else {
            List<NestedDefinition> definitions = new ArrayList<NestedDefinition>();
            for (String subType : allowedSubtypes) {
                NestedDefinition nestedElement = moduleManager.getNestedDefinition(subType.trim());
                if (nestedElement != null) {
                    definitions.add(nestedElement);
                }
            }
            return definitions;
        }
    }

    @SuppressWarnings("unchecked")
    public static void sortNestedProperties(PropertyCollection properties) {
        if (properties != null) {
            List<PropertyCollection> propertyCollections = properties.getPropertyCollections();
            sortPropertyCollections(propertyCollections);
        }
    }

    private static void sortPropertyCollections(List<PropertyCollection> list) {
        // Compared through the read-only view, whose names the comparator reads.
        Collections.sort(list, Comparator.comparing(ReadOnlyPropertyCollection::new, new PropertyCollectionComparator()));
    }

    @Override
    public void fillElement(IElementWrapper parentElement, IMessageFlowNode node, PropertyCollectionMap propertyCollectionMap,
            IFlowTransformerContext context, IReadOnlyPropertyCollection collection, HashSet<String> handledElements) {
        // A null collection leaves both the element and handledElements untouched.
        if (collection == null) {
            return;
        }

        // Sorting a copy leaves the collection's own list order as it was, while children are
        // still written in name order.
        List<IReadOnlyPropertyCollection> sortedPropertyCollections = new ArrayList<IReadOnlyPropertyCollection>(
                collection.getPropertyCollections());

        Collections.sort(sortedPropertyCollections, new PropertyCollectionComparator());
        // Every nested element name is marked as handled up front, even for definitions that have
        // no collection here.
        Map<String, NestedDefinition> nestedElementsFor = getNestedElementDefinitions();
        for (NestedDefinition nestedDefinition : nestedElementsFor.values()) {
            handledElements.add(QNameUtils.toQualifiedName(nestedDefinition.getMuleElement()));
        }

        // ids ensures that only the first collection with a given name, after sorting, is written.
        // rebuilt records definition ids whose old children were already cleared, so clearing
        // happens once per id.
        HashSet<String> ids = new HashSet<String>();
        HashSet<String> rebuilt = new HashSet<String>();
        for (IReadOnlyPropertyCollection nestedPropertyCollection : sortedPropertyCollections) {
            String nestedPropertyCollectionName = nestedPropertyCollection.getName();
            if (ids.add(nestedPropertyCollectionName)) {
                // Only names like "@item;3" are processed, and the id is the text between '@' and
                // the first ';' ("item"). A '@' name without ';' makes substring throw
                // StringIndexOutOfBoundsException.
                if (nestedPropertyCollectionName != null && nestedPropertyCollectionName.length() > 0
                        && nestedPropertyCollectionName.charAt(0) == '@') {
                    nestedPropertyCollectionName = nestedPropertyCollectionName.substring(1,
                            nestedPropertyCollectionName.indexOf(';'));
                    NestedDefinition nestedDefinition = nestedElementsFor.get(nestedPropertyCollectionName);
                    if (nestedDefinition != null) {
                        boolean doAdd = true;
                        // A transient helper still fills the element but never attaches it to the
                        // parent when it has none.
                        if (isTransient()) {
                            doAdd = false;
                        }
                        IElementWrapper element = nestedPropertyCollection.getElement();
                        if (element == null) {
                            // A collection that an editor made anew (a custom editor that rebuilds its
                            // children) gets its element here; when none of the collections of its
                            // definition keeps an element, the rebuilt set replaces the children of
                            // that name, which leave the XML.
                            element = MessageFlowUtils.createElement(parentElement.getDocument(), nestedDefinition, getXmlOrder());
                            // Example: "@item;1" and "@item;2" both lack an element. The first
                            // clears every existing child with the item QName, and the second only
                            // creates its own element. If any item collection still holds an
                            // element, nothing is cleared.
                            if (rebuilt.add(nestedPropertyCollectionName) && !keepsElements(sortedPropertyCollections, nestedPropertyCollectionName)) {
                                // The child list is copied first so that removing children does
                                // not change the list being iterated.
                                for (IElementWrapper old : toList(parentElement.getChildElements(element.getQName()))) {
                                    parentElement.removeChild(old);
                                }
                            }
                        }
                        // An erased collection takes its element out of the XML. A newly created
                        // element has no parent, so it is simply not written.
                        if (nestedPropertyCollection.isErased()) {
                            if (element.getParent() != null) {
                                element.getParent().removeChild(element);
                            }
                            continue;
                        }
                        MessageFlowUtils.setElementXmlOrder(element, getXmlOrder());
                        AbstractComponentMeta service = (AbstractComponentMeta) nestedDefinition
                                .getService(AbstractComponentMeta.class);

                        // The helpers are filtered by context and sorted by XmlOrderComparator, so
                        // nested attributes and elements are written in XML order. Each helper
                        // writes into the child from the nested collection, and otherElems
                        // collects what they handle at that level, apart from this method's
                        // handledElements.
                        HashSet<String> otherElems = new HashSet<String>();
                        List<AttributeHelper> helpers = new ArrayList<AttributeHelper>();
                        for (AttributeCategory category : service.getAttributeCategoryMap().values()) {
                            for (AttributeGroup group : category.getGroups()) {
                                helpers.addAll(group.getFilteredHelpers(context));
                            }
                        }
                        Collections.sort(helpers, new XmlOrderComparator());
                        for (AttributeHelper helper : helpers) {
                            helper.fillElement(element, node, new PropertyCollectionMap(nestedPropertyCollection), context,
                                    nestedPropertyCollection, otherElems);
                        }

                        handledElements.add(element.getTagName());
                        // For a single in-place child, an element with no attributes, blank text
                        // and no content is removed unless createEmpty is set. In every other case
                        // the element is attached only when doAdd holds and it has no parent yet,
                        // so existing elements keep their position.
                        if (inplace && !isMultiple()) {
                            if (!isCreateEmpty() && element.getAttributes().isEmpty() && element.getText().trim().isEmpty()
                                    && element.isEmpty()) {
                                if (element.getParent() != null) {
                                    element.getParent().removeChild(element);
                                }
                            } else {
                                if (doAdd && element.getParent() == null) {
                                    parentElement.add(element);
                                }
                            }
                        } else {
                            if (doAdd && element.getParent() == null) {
                                parentElement.add(element);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when any collection named "@" + definitionId + ";" still carries an element;
     * fillElement then edits the existing children rather than replacing them.
     */
    private static boolean keepsElements(List<IReadOnlyPropertyCollection> collections, String definitionId) {
        for (IReadOnlyPropertyCollection collection : collections) {
            String name = collection.getName();
            if (name != null && name.startsWith("@" + definitionId + ";") && collection.getElement() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a snapshot of the live node list so callers can remove children while looping.
     */
    private static List<IElementWrapper> toList(INodeListWrapper<IElementWrapper> elements) {
        List<IElementWrapper> list = new ArrayList<IElementWrapper>();
        for (IElementWrapper element : elements) {
            list.add(element);
        }
        return list;
    }

    /**
     * Maps each definition id to its definition. Unlike getAllowedDefinitions it ignores
     * allowedSubtypes, and without subtypes the single definition is keyed by this helper's id,
     * which "@" names must then use. The map is empty when nothing is found.
     */
    private Map<String, NestedDefinition> getNestedElementDefinitions() {
        Map<String, NestedDefinition> nestedElementsFor = new HashMap<String, NestedDefinition>();
        if (subtypes) {
            List<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNestedDefinitionFor(id);
            for (NestedDefinition def : nested) {
                nestedElementsFor.put(def.getId(), def);
            }
            return nestedElementsFor;
        } else {
            NestedDefinition nestedElement = MuleCorePlugin.getModuleManager().getNestedDefinition(id);
            if (nestedElement != null)
                nestedElementsFor.put(id, nestedElement);
            return nestedElementsFor;
        }
    }

    /**
     * Read by fillElement: when true, an empty in-place child is kept instead of removed.
     */
    private boolean createEmpty = false;

    public boolean isCreateEmpty() {
        return createEmpty;
    }

    public void setCreateEmpty(boolean createEmpty) {
        this.createEmpty = createEmpty;
    }

    @Override
    public void addNamespaces(Collection<Namespace> namespaces, MessageFlowEntity entity) {
        // The entity must be a MessageFlowNode, or the cast throws ClassCastException.
        MessageFlowNode node = (MessageFlowNode) entity;
        IReadOnlyPropertyCollection collection = node.getProperties();
        addNamespaces(namespaces, node, collection);
    }

    /**
     * For each "@" collection with a known definition, adds the namespace of the service's QName
     * for the node plus its additional namespaces. It then recurses into nested
     * ChildElementAttributeHelpers with that nested collection, so namespaces of deeper children
     * are gathered too. Unlike fillElement, it uses every helper of each group rather than the
     * context-filtered ones.
     */
    private void addNamespaces(Collection<Namespace> namespaces, MessageFlowNode node, IReadOnlyPropertyCollection collection) {
        HashMap<String, NestedDefinition> nestedElementsFor = new HashMap<String, NestedDefinition>();
        if (subtypes) {
            List<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNestedDefinitionFor(id);
            for (NestedDefinition def : nested) {
                nestedElementsFor.put(def.getId(), def);
            }
        } else {
            // Without subtypes the stored value can be null when no definition exists; the lookup
            // below then returns null and the collection is skipped.
            nestedElementsFor.put(id, MuleCorePlugin.getModuleManager().getNestedDefinition(id));
        }
        if (collection != null) {
            List<IReadOnlyPropertyCollection> propertyCollections = collection.getPropertyCollections();
            if (propertyCollections != null) {
                for (IReadOnlyPropertyCollection propertyCollection : propertyCollections) {
                    String nestedName = propertyCollection.getName();
                    if (nestedName != null && nestedName.length() > 0 && nestedName.charAt(0) == '@') {
                        // Same parsing as in fillElement, so a '@' name here must also contain
                        // ';'.
                        nestedName = nestedName.substring(1, nestedName.indexOf(';'));
                        NestedDefinition nestedDefinition = nestedElementsFor.get(nestedName);
                        if (nestedDefinition != null) {
                            AbstractComponentMeta service = (AbstractComponentMeta) nestedDefinition
                                    .getService(AbstractComponentMeta.class);
                            QName qName = service.getQName(node);
                            namespaces.add(Namespace.get(qName.getPrefix(), qName.getNamespaceURI()));
                            namespaces.addAll(service.getAdditionalNamespaces());
                            for (AttributeCategory ac : service.getAttributeCategoryMap().values()) {
                                for (AttributeGroup ag : ac.getGroups()) {
                                    for (AttributeHelper ah : ag.elements()) {
                                        if (ah instanceof ChildElementAttributeHelper) {
                                            ((ChildElementAttributeHelper) ah).addNamespaces(namespaces, node, propertyCollection);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Membership depends on NestedDefinition's equals and hashCode, and the full allowed list is
     * rebuilt on every call.
     */
    public boolean isAllowed(NodeDefinition def) {
        HashSet<NestedDefinition> allowedDefinitions = new HashSet<NestedDefinition>(getAllowedDefinitions());
        return allowedDefinitions.contains(def);
    }

    public void setRemoveBorder(boolean removeBorder) {
        this.removeBorder = removeBorder;
    }

    public boolean isRemoveBorder() {
        return removeBorder;
    }

    /**
     * Only stored and returned here; no method in this class invokes it.
     */
    private IAddNewChildActionHandler addCommand = null;

    public void setAddCommand(IAddNewChildActionHandler addCommand) {
        this.addCommand = addCommand;
    }

    public IAddNewChildActionHandler getAddCommand() {
        return addCommand;
    }

    public String getValuePersistenceRequires() {
        return valuePersistenceRequires;
    }

    public void setValuePersistenceRequires(String valuePersistenceRequires) {
        this.valuePersistenceRequires = valuePersistenceRequires;
    }
}
