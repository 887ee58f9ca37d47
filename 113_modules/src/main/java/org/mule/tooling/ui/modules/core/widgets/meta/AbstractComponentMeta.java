/*
 * Describes one palette component for the flow editor: it holds the component's attribute
 * categories and uses them to convert between XML elements and flow-model nodes in both
 * directions. The categories are merged lazily with those of the definitions this one extends,
 * then reordered by their anchors. Reading goes through generate(element, entity), which lets each
 * category fill the node and keeps unrecognised attributes as plain properties. Writing goes
 * through generate(entity, context) and createElement, which write the known helpers in XML order
 * and then copy the unknown properties back. initInheritanceIfNeeded must run before the category
 * map is read, and most public entry points call it first. Further queries report allowed,
 * required and repeatable child elements, supported runtime versions, and the namespaces, global
 * references and flow references a node uses.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Comment;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.tree.DefaultText;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.builder.messageflow.ICanMatchNested;
import org.mule.tooling.core.builder.messageflow.IQNameMeta;
import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.builder.messageflow.ModelGeneratorUtils;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IConfigurableElement;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.ISplitterModelGenerator;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.core.generator.MuleNamespaces;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.ICanEvalGlobalRefs;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.IRequirementsProvider;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.SplitterDefinition;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.modules.core.widgets.editors.TransientAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.RequirementsHelper;
import org.osgi.framework.Version;

/**
 * Base class for all elements (both patters and regular elements) that have
 * distinct values to show up in the UI, and require special modeling support.
 * 
 */
public abstract class AbstractComponentMeta implements IModelGenerator, INodeXmlGenerator, ICanMatchElement, IKnowsVersionRange,
        ISplitterXmlGenerator, ISplitterModelGenerator, ICanMatchNested, IQNameMeta, ICanEvalGlobalRefs, IXmlOrder, IRequirementsProvider {

    protected String returnType;
    protected List<String> categoryNames;
    protected String connectivityTesting;
    protected String connectivityTestingLabel;
    protected String metadataStatus;
    protected boolean usesMetadataTypes;
    protected String forceMetadataRefreshAtrributes;
    
    /**
     * Attribute categories in display order. The map starts with the common categories passed to
     * the constructor; initInheritanceIfNeeded replaces it with a map keyed by each category's
     * caption, with inherited categories first.
     */
    protected LinkedHashMap<String, AttributeCategory> attrs = new LinkedHashMap<>();
    /**
     * Group requirements added through addGroupAlternativeRequirement; each one is bound back to
     * this meta before it is stored.
     */
    protected ArrayList<AttributeGroupRequirement> alternatives = new ArrayList<AttributeGroupRequirement>();

    /**
     * Runtime versions this component supports; null means every version. When null, the
     * inheritance merge takes the range of an extended definition that has one.
     */
    protected VersionRange range;
    /**
     * Versions in which isDeprecatedIn reports the component as deprecated.
     */
    protected VersionRange deprecatedRange;

    protected String metadataKeyDisplay = null;
    protected AttributeCategory wrapAttributes; 
    protected String wrapIn;
    protected boolean isEE;
    protected AttributesPersistenceTransformer persistenceTransformer;
    protected IComponentValidator componentValidator;
    
    /**
     * Set once the category map has been merged with the extended definitions and reordered by
     * anchors, so that work happens at most once per instance.
     */
    protected boolean inheritanceInited;
    protected final NodeDefinition definition;
    protected final Namespace namespace;
    /**
     * Names removed from every group of an inherited category copy, so the extended definition's
     * attributes with these names do not reach this component.
     */
    protected final HashSet<String> doNotInherit;
    /**
     * When true, isAllowedChild accepts any nested definition without consulting the
     * allowed-children table.
     */
    protected boolean allowAny;
	/**
	 * Extra namespaces from addExtraNamespace; getNamespaces adds them to every node it is asked
	 * about.
	 */
	protected Set<Namespace> additional = new HashSet<Namespace>();
	private boolean supportsUserDefinedMetadata;

    public AbstractComponentMeta(Namespace ns, NodeDefinition def, LinkedHashMap<String, AttributeCategory> loadCommonProperties,
            HashSet<String> doNotInherit) {
        this.definition = def;
        // Only the entries are copied into this instance's own map; the category objects
        // themselves stay shared with the caller's map.
        this.attrs.putAll(loadCommonProperties);
        this.namespace = ns;
        // Kept by reference, so later changes to the caller's set affect which names are stripped
        // during the merge.
        this.doNotInherit = doNotInherit;
    }

    /**
     * Determine if this node has a child element matching this QName
     */
    public boolean allowed(QName qName) {
        // The allowed-children table is rebuilt on each call. Abstract definitions and definitions
        // hidden from XML never count, so only a concrete, visible nested definition that matches
        // the QName returns true.
        for (NestedDefinition nestedDefinition : getAllowedChidren().keySet()) {
            if (!nestedDefinition.isAbstract()) {
                if (nestedDefinition.isHiddenFromXML())
                    continue;

                if (nestedDefinition.matches(qName))
                    return true;
            }
        }

        return false;
    }

    public List<String> getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(List<String> categoryNames) {
        this.categoryNames = categoryNames;
    }
    
    public String getConnectivityTesting() {
		return connectivityTesting;
	}
    
    public void setConnectivityTesting(String connectivityTesting) {
		this.connectivityTesting = connectivityTesting;
	}

    public String getMetadataStatus() {
		return metadataStatus;
	}
    
    public void setMetadataStatus(String metadataStatus) {
		this.metadataStatus = metadataStatus;
	}

    public String getReturnType() {
		return returnType;
	}

    public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

    public String getForceMetadataRefreshAttributes() {
		return forceMetadataRefreshAtrributes;
	}

    public void setForceMetadataRefreshAttributes(String forceMetadataRefreshAttributes) {
		this.forceMetadataRefreshAtrributes = forceMetadataRefreshAttributes;
	}

    /**
     * The attribute that switches the node between the definitions of its modes; null when it has
     * none.
     */
    public ModeAttribute getModeAttribute() {
        // getAllAttributes runs the inheritance merge first, so an inherited mode attribute is
        // found too; the first one in category order wins.
        for (AttributeHelper attribute : getAllAttributes()) {
            if (attribute instanceof ModeAttribute) {
                return (ModeAttribute) attribute;
            }
        }
        return null;
    }

    public boolean isUsesMetadataTypes() {
		return usesMetadataTypes;
	}
    
    public void setUsesMetadataTypes(boolean usesMetadataTypes) {
		this.usesMetadataTypes = usesMetadataTypes;
	}
    
    public boolean isEE() {
        return isEE;
    }
    
    public void setEE(boolean isEE) {
        this.isEE = isEE;
    }
    
    public IComponentValidator getComponentValidator() {
		return componentValidator;
	}
    
    public void setComponentValidator(IComponentValidator componentValidator) {
		this.componentValidator = componentValidator;
	}

    public String getWrapIn() {
        return wrapIn;
    }

    public void setWrapIn(String wrapIn) {
        this.wrapIn = wrapIn;
    }
    
    public AttributeCategory getWrapAttributes() {
        return wrapAttributes;
    }
    
    public void setWrapAttributes(AttributeCategory wrapAttributes) {
        this.wrapAttributes = wrapAttributes;
    }
    
    public VersionRange getRange() {
        return range;
    }

    public void setRange(VersionRange range) {
        this.range = range;
    }
    
    public VersionRange getDeprecatedRange() {
        return deprecatedRange;
    }
    
    public void setDeprecatedRange(VersionRange range) {
        this.deprecatedRange = range;
    }
    
    @Override
    public boolean supported(String version) {
       return AbstractComponentMeta.supported(range, this.isEE, version);
    }
    
    /**
     * A null version means supported. An EE-only component is unsupported on a non-EE runtime
     * whatever its range, and a null range accepts any remaining version.
     */
    public static boolean supported(VersionRange range, boolean isEE, String version) {
        
        boolean ee = false;
        if (version == null)
            return true;
        
        // Anything after the first ';' marks an EE runtime and is cut off before parsing. For
        // example, "3.9.0;x" is read as EE version 3.9.0, while "3.9.0" is read as non-EE.
        int eeSeparator = version.indexOf(';');
        if (eeSeparator != -1){
            ee = true;
            version = version.substring(0, eeSeparator);
        }
        
        // The EE check comes before the range check, so an EE-only component fails on a non-EE
        // runtime even when the version lies inside its range.
        if (isEE){
            if (!ee){//Pattern is ee only
                return false;
            }
        }
        
        if (version == null || range == null)
            return true;
        
        // Version parsing throws IllegalArgumentException for a string not in the
        // major.minor.micro.qualifier form.
        return range.isIncluded(new Version(version));
    }

    
    public boolean isDeprecatedIn(String version) {
       return CoreUtils.isDeprecated(deprecatedRange, version);
    }


    public int matches(IElementWrapper element) {
        // -1 rules out abstract definitions; every concrete definition scores 0 here.
        if (definition.isAbstract())
            return -1;
        return 0;
    }

    public NodeDefinition getDefinition() {
        return definition;
    }

    public boolean isAllowAny() {
        return allowAny;
    }

    public void setAllowAny(boolean allowAny) {
        this.allowAny = allowAny;
    }

    public void addGroupAlternativeRequirement(AttributeGroupRequirement req) {
        // The requirement is bound to this meta before it joins the list, so it can look up this
        // component's attributes.
        req.setMeta(this);
        this.alternatives.add(req);
    }
    
    public List<AttributeGroupRequirement> getAttributeGroupRequirements() {
        return this.alternatives;
    }

    public Map<String, AttributeCategory> getAttributeCategoryMap() {
        // Returns the live map after the merge, so changes a caller makes to it change this
        // component.
        this.initInheritanceIfNeeded();
        return this.attrs;
    }

    protected void initInheritanceIfNeeded() {
        if (!this.inheritanceInited) {
            // After this call attrs holds the inherited categories first, followed by those only
            // this component defines.
            mergeNodeAttributesWithParentTypeAttributes();

            // We need to add anchored attributes after the attributes that are depending they.
            ArrayList<AttributeCategory> anchoredCategories = new ArrayList<AttributeCategory>();
            ArrayList<AttributeCategory> toAdd = new ArrayList<AttributeCategory>(attrs.values());
            // The list named anchoredCategories collects the categories without a top anchor, in
            // map order, and becomes the base ordering that anchored categories are slotted into.
            for (AttributeCategory attributeCategory : attrs.values())
            {
                if (attributeCategory.getTopAnchor() == null)
                {
                    anchoredCategories.add(attributeCategory);                    
                }
                else
                {
                    toAdd.add(attributeCategory);
                }
            }
                                    
            // Each category with a top anchor is inserted right after every category whose caption
            // equals that anchor. For example, base [General, Advanced] plus Security anchored to
            // General gives [General, Security, Advanced]. Looping over a snapshot avoids a
            // ConcurrentModificationException while inserting.
            for (AttributeCategory added : toAdd)
            {
                String topAnchor = added.getTopAnchor();
        
                for(AttributeCategory anchored : new ArrayList<>(anchoredCategories))
                {
                    if (anchored.getCaption().equals(topAnchor))
                        anchoredCategories.add(anchoredCategories.indexOf(anchored) + 1, added);                    
                }
            }
            // The map is rebuilt keyed by caption. A category inserted more than once keeps the
            // position of its first occurrence, because a LinkedHashMap keeps insertion order when
            // a key is put again. A category whose anchor matches no caption does not end up in
            // the map.
            this.attrs = new LinkedHashMap<>();
            for (AttributeCategory category : anchoredCategories) {
                this.attrs.put(category.getCaption(), category);
            }

            this.inheritanceInited = true;
        }
    }

    protected void mergeNodeAttributesWithParentTypeAttributes() {

        // The module manager supplies the definitions this one extends. With several of them, each
        // pass puts that definition's categories before everything gathered so far.
        List<? extends NodeDefinition> superElements = getSuperElements();

        for (NodeDefinition nodeDefinition  : superElements) {
            // Definitions that have no component meta contribute nothing.
            AbstractComponentMeta service = nodeDefinition.getService(AbstractComponentMeta.class);
            if (service != null) {
                // Only an unset range is filled, and only by the first extended definition that
                // has one, so a component's own range always takes precedence.
                if (this.range == null && service.range != null)
                    this.range = service.range;
                // The parent is initialised first, so its own chain of extended definitions is
                // already merged before its categories are copied here.
                service.initInheritanceIfNeeded();
                LinkedHashMap<String, AttributeCategory> newMap = new LinkedHashMap<String, AttributeCategory>();
                
                // First parent attributes to preserve that order.
                for (String key : service.attrs.keySet()) {
                    if (this.attrs.containsKey(key)) {
                        AttributeCategory currentElement = this.attrs.get(key);
                        // When both sides have the same key, a copy of the parent's category,
                        // stripped of the doNotInherit names, is merged into this component's
                        // category. That merged category takes the parent's position in the order.
                        AttributeCategory attributes = service.attrs.get(key).copy();
                        removeNotInherited(attributes);
                        currentElement.merge(attributes);
                        newMap.put(key, currentElement);
                    }
                    else
                    {
                        // Working on a copy keeps removeNotInherited from altering the parent's
                        // categories, which other components may also inherit.
                        AttributeCategory copy = service.attrs.get(key).copy();
                        removeNotInherited(copy);
                        newMap.put(key, copy);
                    }
                }     
                
                // Categories that only this component defines follow all parent categories. For
                // example, own {Advanced, Extra} with parent {General, Advanced} gives {General,
                // Advanced (merged), Extra}.
                for (java.util.Map.Entry<String, AttributeCategory> entry : this.attrs.entrySet()) {
					if (!newMap.containsKey(entry.getKey())) {
						newMap.put(entry.getKey(), entry.getValue());
					}
				}
                
                this.attrs = newMap;

            }
        }
    }

    protected List<? extends NodeDefinition> getSuperElements() {
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
        List<? extends NodeDefinition> superElements = moduleManager.getExtendedDefinitions(this.definition);
        return superElements;
    }

    private void removeNotInherited(AttributeCategory copy) {
        for (AttributeGroup g : copy.getGroups()) {
            // Drops the inherited attributes whose names appear in doNotInherit from this group.
            g.removeAll(this.doNotInherit);
        }
    }

    @Override
    public void generate(IElementWrapper element, MessageFlowEntity messageFlowEntity) {
        this.initInheritanceIfNeeded();
        for (AttributeCategory attribute : this.attrs.values()) {
            attribute.generate(element, messageFlowEntity);
        }

        // Only nodes receive the leftover attributes, which keeps them through a later write via
        // fillUnknownAttributes.
        if (messageFlowEntity instanceof IMessageFlowNode) {
            IMessageFlowNode node = (IMessageFlowNode) messageFlowEntity;
            PropertyCollection properties = node.getPropertiesForEdit(element);

            // need to create properties for all attributes in element that we do not know
            IAttributeListWrapper attributes = element.getAttributes();
            for(IAttributeWrapper attribute : attributes) {
                // Attributes that no category recognises, and that are neither internal nor
                // documentation attributes, are kept as plain name and value properties.
                if(isUnknownAttribute(attribute)) {
                    properties.addProperty(new Property(attribute.getTagName(), attribute.getText()));
                }
            }
        }
    }

    /**
     * Writes the node's current properties back onto its existing element instead of building a
     * new one.
     */
    public void update(IMessageFlowNode node) 
    {
        this.initInheritanceIfNeeded();
        IElementWrapper element = node.getElement();
        
        HashSet<String> handledElements = new HashSet<>();
        HashSet<String> handledAttributes = new HashSet<>();
        IReadOnlyPropertyCollection properties = node.getProperties();
        PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(properties);

        // The transformer context is built from the project open in the editor, whose server
        // version decides which helpers apply.
        IFlowTransformerContext context = NewFlowTransformerContext.create(MuleCorePlugin.getDesignContext().getMuleProject(), element.getDocument());
        
        // Known helpers are written first; the unknown-property pass afterwards only adds or
        // rewrites attributes that no category claims.
        this.fillAttributes(context, handledElements, handledAttributes, node, properties, propertyCollectionMap, element);
                        
        fillUnknownAttributes(context, element, properties);
    }

    /**
     * An attribute is unknown only if no category recognises it and it is not an internal or
     * documentation attribute.
     */
    private boolean isUnknownAttribute(IAttributeWrapper attribute) {
        for (AttributeCategory modelAttribute : this.attrs.values()) {
            if (modelAttribute.isWellKnownAttribute(attribute)) {
                return false;
            }
        }

        String name = attribute.getTagName();

        // regard this property as a 'known' one if it is an internal one
        boolean isKnown = PropertiesUtils.isInternalProperty(name) || PropertiesUtils.isWellKnownDocAttribute(name);
        return !isKnown;
    }
    
    /**
     * Same test on the model side. The version is passed to each category so that
     * version-dependent helpers can claim a property, and "exchange-pattern" also counts as known.
     */
    protected boolean isUnknownProperty(IReadOnlyPropertyCollection properties, IReadOnlyProperty property, Version currentVersion) {
        for (AttributeCategory modelAttribute : this.attrs.values()) {
            if (modelAttribute.isWellKnownProperty(property, currentVersion)) {
                return false;
            }
        }
        String name = property.getName();

        // regard this property as a 'known' one if it is an internal one
        boolean isKnown = PropertiesUtils.isInternalProperty(name) || PropertiesUtils.isWellKnownDocAttribute(name) || "exchange-pattern".equals(name);
        return !isKnown;
    }

    /**
     * Reads the element's values into an editable property map, category by category, in merged
     * category order.
     */
    public void generate(IElementWrapper element, PropertyCollectionMap propertyCollectionMap) {
        this.initInheritanceIfNeeded();
        Collection<AttributeCategory> categories = this.attrs.values();

        Set<String> childAttributes = new HashSet<String>();
        for (AttributeCategory category : categories) //some times there are repeated element attributes if there are alternative definitions. So I put every child attribute in a set before
        {
            Collection<AttributeGroup> groups = category.getGroups();

            
            for (AttributeGroup g : groups) {
                Iterable<AttributeHelper> elements = g.elements();
                for (AttributeHelper helper : elements)
                {
                    String id = helper.getId();
                    childAttributes.add(id);
                }
            }

        }

        for (AttributeCategory category : categories) {                
            category.fromElementToProperties(element, propertyCollectionMap);
        }
    }

    /**
     * The entity must be an IMessageFlowNode; the cast throws ClassCastException for any other
     * entity.
     */
    public List<Namespace> getNamespaces(MessageFlowEntity entity) {
        this.initInheritanceIfNeeded();
        Set<Namespace> result;

        IMessageFlowNode node = (IMessageFlowNode) entity;
        IReadOnlyPropertyCollection properties = node.getProperties();
        PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(properties);
        // A LinkedHashSet removes duplicate namespaces and keeps them in first-seen order.
        result = new LinkedHashSet<>();
        
        for (AttributeCategory category : this.attrs.values()) {
            for (AttributeGroup g : category.getGroups()) {
                for (AttributeHelper h : g.elements()) {
                    String id = h.getId();
                    // enable-default-events adds the tracking namespace only when its value parses
                    // as true, which parseBoolean matches without regard to case. transaction-id
                    // adds it for any non-null value.
                    if (id.equals("tracking:enable-default-events")) {
                        String value = propertyCollectionMap.getProperty(id, null);
                        if (value != null && Boolean.parseBoolean(value)) {
                            result.add(new Namespace("tracking", "http://www.garletia.org/schema/mule/ee/tracking"));
                        }
                    } else if (id.equals("tracking:transaction-id")) {
                        String value = propertyCollectionMap.getProperty(id, null);
                        if (value != null) {
                            result.add(new Namespace("tracking", "http://www.garletia.org/schema/mule/ee/tracking"));
                        }
                    }
                }
            }
        }
        for (AttributeCategory a : this.attrs.values()) {
            List<Namespace> namespaces = a.getNamespaces(entity);
            result.addAll(namespaces);
        }
        
        result.add(this.namespace);
        // Drops a null that this.namespace or a category may have put into the set.
        result.remove(null);
        result.addAll(this.getAdditionalNamespaces());
        
        // The meta object that MetadataHelpers returns for the node also contributes its extra
        // namespaces.
        AbstractComponentMeta parentMetaObject = MetadataHelpers.getMetaObjectFrom(node);
        if (parentMetaObject != null){
        	result.addAll(parentMetaObject.getAdditionalNamespaces());
        }
        
        return new ArrayList<>(result);
    }

    /**
     * Builds a new XML element from a model entity. The two handled sets start empty and record
     * what fillAttributes wrote.
     */
    public IElementWrapper generate(MessageFlowEntity entity, IFlowTransformerContext context) {
        this.initInheritanceIfNeeded();
        HashSet<String> handledElements = new HashSet<>();
        HashSet<String> handledAttributes = new HashSet<>();
        IMessageFlowNode node = (IMessageFlowNode) entity;
        IReadOnlyPropertyCollection properties = node.getProperties();
        PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(properties);
        // internalDoHandle is the hook that subclasses override; by default it delegates to
        // createElement.
        return internalDoHandle(entity, context, handledElements, handledAttributes, node, properties, propertyCollectionMap);
    }

    protected IElementWrapper internalDoHandle(MessageFlowEntity entity, IFlowTransformerContext context, HashSet<String> handledElements, HashSet<String> handledAttributes, IMessageFlowNode node, IReadOnlyPropertyCollection properties, PropertyCollectionMap propertyCollectionMap) {
        return this.createElement(entity, context, handledElements, handledAttributes, node, properties, propertyCollectionMap);
    }

    /**
     * Saved raw DOM content per node that preserveChildNodes re-attaches. Weak keys let an entry
     * go once its node is no longer referenced, and clearPreserve removes one explicitly.
     */
    private static WeakHashMap<IMessageFlowNode, List<?>> elements = new WeakHashMap<IMessageFlowNode, List<?>>();

    public static void clearPreserve(IMessageFlowNode node) {
        elements.remove(node);
    }

    protected IElementWrapper createElement(MessageFlowEntity entity, IFlowTransformerContext context, HashSet<String> handledElements, HashSet<String> handledAttributes, IMessageFlowNode node, IReadOnlyPropertyCollection properties, PropertyCollectionMap propertyCollectionMap) {
        // The element name comes from getQName for this entity, and the element is created in the
        // context's document.
        QName name = this.getQName(entity);
        IElementWrapper element = context.getDocumentWrapper().createElement(name);
        fillAttributes(context, handledElements, handledAttributes, node, properties, propertyCollectionMap, element);

        // we need to copy not well known 'doc:attributes'. Eg protocol stuff.
        fillUnknownAttributes(context, element, properties);
        return element;
    }

    /**
     * The server version is needed because whether a property counts as known can depend on the
     * runtime version.
     */
    protected void fillUnknownAttributes(IFlowTransformerContext context, IElementWrapper element, IReadOnlyPropertyCollection properties) {
        IServerDefinition serverDefinition = CoreUtils.getServerDefinition(context);
         String versionStr = serverDefinition.getVersion();
        final Version currentVersion = new Version(versionStr);
        
        List<IReadOnlyProperty> propertyList = properties.getProperties();
        for (IReadOnlyProperty property : propertyList) {
            if (isUnknownProperty(properties, property, currentVersion)) {
                // Properties with an empty name are skipped, because they cannot become XML
                // attributes.
                if (!StringUtils.isEmpty(property.getName())) {
                    IAttributeWrapper elementAttribute = element.getAttribute(property.getName());
                    if (elementAttribute != null) {
                        String elementAttributeValue = elementAttribute.getText();
                        // An attribute that already exists is rewritten only when its text differs
                        // from the property value; a missing one is added.
                        if (!elementAttributeValue.equals(property.getValue())) {
                            element.addAttribute(property.getName(), property.getValue());
                        }
                    } else {
                        element.addAttribute(property.getName(), property.getValue());
                    }
                }
            }
        }
    }

    /**
     * Writes every helper that applies to the project's server version onto the element, recording
     * each helper's id in handledAttributes for later preservation checks.
     */
    public void fillAttributes(IFlowTransformerContext context, HashSet<String> handledElements, HashSet<String> handledAttributes, IMessageFlowNode node, IReadOnlyPropertyCollection properties, PropertyCollectionMap propertyCollectionMap, IElementWrapper element) {
        List<AttributeHelper> attributes = new ArrayList<AttributeHelper>();
        final Version currentVersion = new Version(context.getMuleProject().getServerDefinition().getVersion());
        for (AttributeCategory modelAttribute : this.getAttributeCategoryMap().values()) {
            attributes.addAll(modelAttribute.getAttributes(currentVersion));
        }
        // Sorting by XML order puts attributes and child elements in the sequence their schema
        // expects, whatever the category order is.
        Collections.sort(attributes, new XmlOrderComparator());
        for (AttributeHelper helper : attributes) {
            // canExecute lets subclasses skip helpers per node; skipped helpers are also left out
            // of handledAttributes.
            if (canExecute(helper, node)) {
                handledAttributes.add(helper.getId());
                helper.fillElement(element, node, propertyCollectionMap, context, properties, handledElements);
            }
        }
    }

    /**
     * Default hook that lets every helper run.
     */
    protected boolean canExecute(AttributeHelper helper, IMessageFlowNode node)
    {
        return true;
    }

    public IElementWrapper contributeRouteStart(CompartmentLane entity, IFlowTransformerContext context) {
        // getRouteToCreate casts the top of the context's entity stack to SplitterNode, so the
        // enclosing splitter must be on top of that stack when this is called.
        Optional<QName> routeQName = getRouteToCreate(entity, context);
    
        if(routeQName.isPresent()) {
            return createRouteElementWrapper(entity, routeQName.get(), context);
        }
        else {
            // just return the splitter element wrapper itself
            SplitterNode splitter = (SplitterNode) context.getEntityStack().peek(); 
            return splitter.getElement();
        }
    }

    private Optional<QName> getRouteToCreate(CompartmentLane lane, IFlowTransformerContext context) {
        SplitterNode splitter = (SplitterNode) context.getEntityStack().peek();
        NodeDefinition splitterDef = splitter.getDefinition();
        
        // A splitter with a SplitterDefinition wraps each Route lane in the element that the
        // route's definition names. A legacy splitter always uses the default "route" element, and
        // any other splitter gets no wrapper.
        if(splitterDef instanceof SplitterDefinition && lane instanceof Route) {            
            RouteDefinition routeDefinition = ((Route) lane).getDefinition();
            return Optional.of(routeDefinition.getMuleElement());
        }
        if(isLegacySplitter(splitterDef)) {
            return Optional.of(MuleNamespaces.getMuleDefault("route"));
        }
        return Optional.empty();
    }

    private IElementWrapper createRouteElementWrapper(CompartmentLane entity, QName routeQName, IFlowTransformerContext context) {
        IElementWrapper routeElement = context.getDocumentWrapper().createElement(routeQName);
        
        if(routeElement instanceof IConfigurableElement) {            
            IConfigurableElement configurable = (IConfigurableElement) routeElement;
            // Asks the route element to show at least one child element.
            configurable.setMinimumChildElementsToShow(1);
        }
        
        // Lane attributes are written only when the lane itself is a node with properties.
        if(entity instanceof IMessageFlowNode) {                
            IMessageFlowNode node = (IMessageFlowNode) entity;
            IReadOnlyPropertyCollection properties = node.getProperties();
            PropertyCollectionMap propertiesMap = new PropertyCollectionMap(properties);
            fillAttributes(context, new HashSet<String>(), new HashSet<String>(), node, properties, propertiesMap, routeElement);
            fillUnknownAttributes(context, routeElement, properties);
        }
        
        return routeElement;
    }

    /**
     * A pattern definition counts as a legacy splitter only when it is marked as causing a split.
     */
    private boolean isLegacySplitter(NodeDefinition definition) {        
        if(definition instanceof PatternDefinition) {
            if (((PatternDefinition)definition).isCausesSplit()) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Re-attaches saved DOM content that the regeneration did not produce. Containers, nested
     * containers and global elements of the exceptions category are never given preserved content.
     */
    protected void preserveChildNodes(MessageFlowEntity entity, HashSet<String> handledElements, HashSet<String> handledAttributes, Element parent) {
        List<Object> list = (List<Object>) elements.get(entity);
        if (entity instanceof Container || entity instanceof NestedContainer) {
            return;
        }
        if (entity instanceof GlobalElement) {
            GlobalElement globalElement = (GlobalElement) entity;
            GlobalDefinition globalDefinition = (GlobalDefinition) globalElement.getDefinition();
            if (globalDefinition.getCategoryId().equals(Category.EXCEPTIONS.getCategoryString())) {
                return;
            }
        }
        if (list != null) {
            for (Object child : list) {

                if (child instanceof Attribute) {
                    Attribute attribute = (Attribute) child;
                    // Each node is detached first, since dom4j refuses to add a node that still
                    // has a parent.
                    attribute.setParent(null);
                    // Saved attributes that a helper already wrote are not re-added, so the
                    // regenerated value takes precedence.
                    if (!handledAttributes.contains(attribute.getName())) {
                        parent.add(attribute);
                    }
                } else if (child instanceof CDATA) {
                    // Saved CDATA is dropped when CDATA was handled, when a handled helper writes
                    // CDATA, or when the new element already holds text, so the body is not
                    // written twice.
                    if (handledElements.contains("CDATA") || (hasCDataAttribute(handledAttributes) || containsText(parent))) {
                        // pass
                    } else {
                        CDATA cdata = (CDATA) child;
                        cdata.setParent(null);
                        parent.add(cdata);
                    }
                } else if (child instanceof Comment) {
                    Comment comment = (Comment) child;
                    comment.setParent(null);
                    parent.add(comment);
                } else if (child instanceof Element) {
                    Element childElement = (Element) child;
                    // A saved child is skipped when it was handled under its qualified name, under
                    // "core:" plus that name, or under "scripting:" plus its local name. For
                    // example, handledElements holding "core:set-payload" suppresses a saved
                    // set-payload element.
                    if (!handledElements.contains(childElement.getQualifiedName()) && !handledElements.contains("core:" + childElement.getQualifiedName()) && !handledElements.contains("scripting:" + childElement.getName())) {
                        childElement.setParent(null);
                        parent.add(childElement);
                    }
                } else if (child instanceof Namespace) {
                    // Saved namespace declarations are always re-added.
                    Namespace ns = (Namespace) child;
                    parent.add(ns);
                }

            }
        }

    }

    /**
     * Looks up each handled id with getAttribute and reports whether any of those helpers writes
     * CDATA.
     */
    private boolean hasCDataAttribute(HashSet<String> handledAttributes) {
        for (String attributeName : handledAttributes) {
            AttributeHelper attribute = getAttribute(attributeName);
            if (attribute != null) {
                if (attribute.isCData()) {
                    return true;
                }
            }

        }
        return false;
    }

    private boolean containsText(Element element) {
        // Counts only DefaultText nodes; CDATA, comments and elements do not make this true.
        List<?> content = element.content();
        for (Object object : content) {
            if (object instanceof DefaultText) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllowedChild(NestedDefinition nd) {
        // allowAny short-circuits the table lookup and the nested-tag-name rule alike.
        if (this.allowAny) {
            return true;
        }
        return isExplicitlyAllowed(nd);
    }

    /**
     * A definition is offered for completion if it, or one of its alternative ids, is in the
     * allowed-children table. Unlike isExplicitlyAllowed, it does not apply the nested-tag-name
     * rule.
     */
    public boolean isAllowedChildCompletion(NestedDefinition nd) {
        this.initInheritanceIfNeeded();
        boolean containsKey = getAllowedChidren().containsKey(nd);
        if (containsKey) {
            return true;
        }

        List<NodeDefinition> alternativeIds = nd.getAlternativeIds();
        for (NodeDefinition d : alternativeIds) {
            if (getAllowedChidren().containsKey(d)) {
                return true;
            }
        }
        return false;

    }

    public boolean allowMultiple(NestedDefinition nd) {
        this.initInheritanceIfNeeded();
        // The helper that allows the definition decides whether it may repeat.
        ChildElementAttributeHelper childElementAttributeHelper = getAllowedChidren().get(nd);
        if (childElementAttributeHelper != null) {
            return childElementAttributeHelper.multiple;
        }
        return true;//Fail Safe;
    }

    /**
     * Maps each allowable nested definition to the helper that admits it. When two helpers allow
     * the same definition, the later one in category order overwrites the earlier.
     */
    private HashMap<NestedDefinition, ChildElementAttributeHelper> getAllowedChidren() {
        HashMap<NestedDefinition, ChildElementAttributeHelper> allowed = new HashMap<NestedDefinition, ChildElementAttributeHelper>();
        for (AttributeCategory category : this.attrs.values()) {
            for (AttributeGroup g : category.getGroups()) {
                for (AttributeHelper h : g.elements()) {
                    if (h instanceof ChildElementAttributeHelper) {
                        ChildElementAttributeHelper elementHelper = (ChildElementAttributeHelper) h;
                        List<NestedDefinition> allowedDefinitions = elementHelper.getAllowedDefinitions();
                        for (NestedDefinition n : allowedDefinitions) {
                            allowed.put(n, elementHelper);
                        }
                    } else if (h instanceof MultiWayHelper) {
                        MultiWayHelper multiWayHelper = (MultiWayHelper) h;
                        // A multi-way helper that needs a wrapper allows only the wrapper element,
                        // under a new helper built from the wrapper name.
                        if (multiWayHelper.needsWrapper()){
                            NestedDefinition wrapperDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(multiWayHelper.getWrapIn());
                            ChildElementAttributeHelper wrapperHelper =
                                new ChildElementAttributeHelper(multiWayHelper.getWrapIn(), true);
                            allowed.put(wrapperDefinition, wrapperHelper);
                        }else {
                            List<NestedDefinition> allowedDefinitions = multiWayHelper.getAllowedDefinitions();
                            for (NestedDefinition d : allowedDefinitions) {
                                // Otherwise each definition is mapped to the multi-way helper's
                                // own child helper, and only if that child is a
                                // ChildElementAttributeHelper.
                                AttributeHelper childHelper = multiWayHelper.getChildHelperFor(d.getId());
                                if (childHelper instanceof ChildElementAttributeHelper) {
                                    allowed.put(d, (ChildElementAttributeHelper) childHelper);
                                }
                            }
                        }
                        
                    }
                }
            }
        }
        return allowed;
    }

    /**
     * Collects required child-element helpers, plus required helpers of other kinds that are not
     * written as plain attributes; multi-way helpers are never included.
     */
    public HashSet<AttributeHelper> getRequiredChildren() {
        HashSet<AttributeHelper> required = new HashSet<AttributeHelper>();
        for (AttributeCategory category : this.attrs.values()) {
            for (AttributeGroup g : category.getGroups()) {
                for (AttributeHelper h : g.elements()) {
                    if (h instanceof ChildElementAttributeHelper) {
                        ChildElementAttributeHelper childHelper = (ChildElementAttributeHelper) h;
                        if (childHelper.isRequired()) {
                            required.add(childHelper);
                        }
                    } else if (h instanceof MultiWayHelper) {
                        // pass
                    } else if (h instanceof AttributeHelper && !h.isAttribute() && h.isRequired()) {
                        required.add(h);
                    }
                }
            }
        }
        return required;
    }

    /**
     * Reads the element's documentation meta (its doc:description) into the node.
     */
    public static void addMeta(IMessageFlowNode node, IElementWrapper element) {
        // Copies the element's description from the element into the node.
        ModelGeneratorUtils.addDescription(element, node);
    }

    public static void addMeta(IMessageFlowNode node, Element element) {
        // Wraps the dom4j element so that both overloads share one implementation.
        addMeta(node, DOMFactory.from(element));
    }

    public HashSet<MultiWayHelper> getMultiwayHelpers() {
        // Only top-level helpers are checked, so a multi-way helper nested inside a composite
        // helper is not returned.
        HashSet<MultiWayHelper> helpers = new HashSet<MultiWayHelper>();
        for (AttributeHelper helper : getAllAttributes()) {
            if(helper instanceof MultiWayHelper) {
                helpers.add((MultiWayHelper) helper);
            } 
        }
        return helpers;
    }

    /**
     * Top-level plain helpers match on either their id or their saveAs name. Helpers inside
     * HCompositeHelper and GroupTabsAttributeHelper are searched recursively and match on id only;
     * the first match in category order wins.
     */
    public AttributeHelper getAttribute(String name) {
        this.initInheritanceIfNeeded();
        for (AttributeCategory category : this.attrs.values()) {
            for (AttributeGroup g : category.getGroups()) {
                for (AttributeHelper h : g.elements()) {
                    if (h instanceof HCompositeHelper) {
                        AttributeHelper found = findInComposite(name, (HCompositeHelper) h);
                        if (found != null) {
                            return found;
                        }
                    } else if (h instanceof GroupTabsAttributeHelper) {
                        AttributeHelper found = findInComposite(name, (GroupTabsAttributeHelper) h);
                        if (found != null) {
                            return found;
                        }
                    } else {
                        if (name.equals(h.getId()) || name.equals(h.getSaveAs())) {
                            return h;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int getXmlOrder(String childDefinition) {
        
        // -1 is returned when no helper has the given id.
        int xmlOrder = -1;
        
        AttributeHelper attribute = getAttribute(childDefinition);
        if(attribute != null) {
            xmlOrder = attribute.getXmlOrder();
        }
        
        return xmlOrder;
    }

    /**
     * Depth-first search through nested composites, comparing ids only; the first match found
     * wins.
     */
    private AttributeHelper findInComposite(String name, AbstractCompositeAttributeHelper attrHelper) {
        for (AttributeHelper h : attrHelper.getChildren()) {
            if (h instanceof AbstractCompositeAttributeHelper) {
                AttributeHelper found = findInComposite(name, (AbstractCompositeAttributeHelper) h);
                if (found != null) {
                    return found;
                }
            } else {
                if (h.getId().equals(name)) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Only legacy splitters have their routes rebuilt here: each child element tagged "route"
     * becomes a lane. Every other splitter returns an empty list.
     */
    public List<CompartmentLane> generateRoutes(IElementWrapper element, SplitterNode splitterNode, String runtimeVersion) {
        List<CompartmentLane> routes = new ArrayList<CompartmentLane>();
        INodeListWrapper<IElementWrapper> childElements = element.getChildElements();
                        
        NodeDefinition splitterDef = splitterNode.getDefinition();
        if(isLegacySplitter(splitterDef)) {
            for (IElementWrapper child : childElements) {
                String qualifiedName = child.getTagName();
                if(qualifiedName.equals("route")) {                
                    routes.add(MessageFlowFactory.createCompartmentLane(child));
                }
            }
            return routes;
        }
        else {
            return routes;
        }
    }

    protected boolean nodeMatches(IElementWrapper node, Namespace namespace, String name) {

        // An empty name matches any node. Otherwise both the namespace URI and the local name must
        // agree; for example, name "foo" matches only a node named foo in this namespace's URI.
        if (((node.getNamespaceURI().equals(namespace.getURI()) && name.equals(node.getName())) || name.length() == 0))
            return true;
        return false;
    }

    public String getPrefix() {
        return this.namespace.getPrefix();
    }

    /**
     * Flattens every helper of every group in merged category order; composite helpers appear as
     * single entries and are not expanded.
     */
    public List<AttributeHelper> getAllAttributes() {
        this.initInheritanceIfNeeded();
        List<AttributeHelper> result = new ArrayList<AttributeHelper>();
        
        for (AttributeCategory category : this.attrs.values())
        {
            for (AttributeGroup group : category.getGroups())
            {            
                for (AttributeHelper attribute : group.elements())
                {
                    result.add(attribute);
                }
            }
        }
        
        return result;
    }

    public AttributeHelper[] editableDirectAttributes() {
        this.initInheritanceIfNeeded();
        ArrayList<AttributeHelper> result = new ArrayList<AttributeHelper>();
        for (AttributeCategory category : this.attrs.values()) {
            for (AttributeGroup g : category.getGroups()) {
                for (AttributeHelper h : g.elements()) {
                    // Transient helpers, child-element helpers, CDATA helpers and helpers written
                    // as nested tags are excluded, leaving only plain attributes a user can edit
                    // directly.
                    if (h instanceof TransientAttributeHelper || h instanceof ChildElementAttributeHelper || h.isCData() || h.getNestedTagName() != null) {
                        continue;
                    }
                    result.add(h);
                }
            }
        }
        return result.toArray(new AttributeHelper[result.size()]);
    }

    public ChildElementAttributeHelper[] getChildElements() {
        ArrayList<AttributeHelper> result = new ArrayList<AttributeHelper>();
        this.initInheritanceIfNeeded();
        for (AttributeCategory categories : this.attrs.values()) {
            for (AttributeGroup groups : categories.getGroups()) {
                for (AttributeHelper helpers : groups.elements()) {
                    if (helpers instanceof ChildElementAttributeHelper) {
                        result.add(helpers);
                    }
                }
            }
        }
        return result.toArray(new ChildElementAttributeHelper[result.size()]);
    }
   
    public void addExtraNamespace(Namespace ns) {
        this.additional.add(ns);
    }
    
    public Collection<Namespace> getAdditionalNamespaces() {
        return this.additional;
    }
    
    /**
     * The definition or one of its alternative ids must be in the allowed-children table. A helper
     * with a nested tag name also allows any definition whose id ends with "/" followed by that
     * tag name.
     */
    public boolean isExplicitlyAllowed(NestedDefinition nd) {
        this.initInheritanceIfNeeded();
        boolean containsKey = getAllowedChidren().containsKey(nd);
        if (!containsKey) {
            List<NodeDefinition> alternativeIds = nd.getAlternativeIds();
            for (NodeDefinition alternative : alternativeIds) {
                if (getAllowedChidren().containsKey(alternative)) {
                    containsKey = true;
                    break;
                }
            }
        }

        List<AttributeHelper> allAttributes = this.getAllAttributes();
        for (AttributeHelper helper : allAttributes) {
            String nestedTagName = helper.getNestedTagName();
            if (StringUtils.isNotBlank(nestedTagName)) {
                // For example, nested tag name "header" allows a definition with the id
                // "ns/header".
                if (nd.getId().endsWith("/" + nestedTagName)) {
                    return true;
                }
            }
        }
        return containsKey;
    }

    /**
     * This method evaluates all the attributes that are global ref for this flow element (that is make reference to another element 
     * in the configuration of the same type). It returns a map in which the key is the id of the attribute and the value is the
     * name of the attribute.   
     */
    public Map<String, String> evalGlobalRefs()
    {
        // Maps each global-reference helper's id to its attribute name; a repeated id keeps the
        // last helper's name.
        Collection<AttributeHelper> allAttributes = getAllAttributes();
        Map<String, String> globalRefs = new HashMap<>();
        for (AttributeHelper attributeHelper : allAttributes) {
            if (attributeHelper instanceof GlobalRefAttributeHelper) {
                GlobalRefAttributeHelper globalRefAttributeHelper = (GlobalRefAttributeHelper) attributeHelper;
                globalRefs.put(globalRefAttributeHelper.getId(), globalRefAttributeHelper.getAttrName());
            }
        }
        return globalRefs;
    }
    
    
    /**
     * This method receives a {@link IMessageFlowNode} and returns the references contained in its properties
     * @param node the node whose properties are evaluated
     * @return a map with the names of the referenced elements and the names of the attribute that make the reference
     */
    public Map<String, String> getGlobalRefsNames(IMessageFlowNode node){
        // Keyed by the referenced element's name, so when two attributes reference the same
        // element only one entry survives. Unset and empty values are skipped.
        Map<String, String> globalRefsNames = new HashMap<>(); 
        IReadOnlyPropertyCollection properties = node.getProperties();
        for (Map.Entry<String, String> globalRef: this.evalGlobalRefs().entrySet()){
            IReadOnlyProperty property = properties.getProperty(globalRef.getKey());
            if (property != null){
                String propertyValue = property.getValue();
                if (propertyValue != null && !propertyValue.isEmpty()){
                    globalRefsNames.put(propertyValue, globalRef.getValue());
                }
            }
        }
        return globalRefsNames;
    }
    

    public List<String> evalFlowRefs() {
        Collection<AttributeHelper> allAttributes = this.getAllAttributes();
        List<String> flowRefs = new ArrayList<>();
        for (AttributeHelper attributeHelper : allAttributes) {
            if (attributeHelper instanceof FlowAttributeHelper) {
                flowRefs.add(attributeHelper.getId());
            }
        }
        return flowRefs;
    }
    
    /**
     * Unlike getGlobalRefsNames, values are added as they are, including empty or null ones, in
     * attribute order.
     */
    public List<String> getFlowRefsNames(IMessageFlowNode node) {
        List<String> flowRefsNames = new ArrayList<>();
        IReadOnlyPropertyCollection properties = node.getProperties();
        
        for (String flowRef : this.evalFlowRefs()) {
            IReadOnlyProperty property = properties.getProperty(flowRef);
            if (property != null) {
                flowRefsNames.add(property.getValue());
            }
        }
        return flowRefsNames;
    }
    

	/**
	 * Copies properties that no category claims into the target, but only where the target has no
	 * property of that name yet, so existing target values are never overwritten.
	 */
	public void copyUnknownAttributeProperties(IReadOnlyPropertyCollection source, PropertyCollectionMap target, Version currentVersion)
	{		
		List<IReadOnlyProperty> properties = source.getProperties();
		for (IReadOnlyProperty property : properties)
		{
			if (isUnknownProperty(source, property, currentVersion) && !target.getPropertyOpt(property.getName()).isPresent())				
			{
				target.addProperty(PropertiesUtils.toWritableProperty(property));
			}
		}
	}

	public String getMetadataKeyDisplay() 
	{
		return this.metadataKeyDisplay;
	}

	public void setMetadataKeyDisplay(String metadataKeyDisplay) 
	{
		this.metadataKeyDisplay = metadataKeyDisplay;
	}
	
	public String getConnectivityTestingLabel() {
		return connectivityTestingLabel;
	}
	
	public void setConnectivityTestingLabel(String connectivityTestingLabel) {
		this.connectivityTestingLabel = connectivityTestingLabel;
	}
	
	public void setSupportsUserDefinedMetaData(boolean isTrue){
	    this.supportsUserDefinedMetadata = isTrue;
	}
	
	/**
	 * The boolean field is returned boxed and is never null.
	 */
	public Boolean supportsUserDefinedMetadata(){
	    return this.supportsUserDefinedMetadata;
	}
	
	public boolean hasHelper(Class<? extends AttributeHelper> helperClass) {
		// Matches against the flattened top-level helper list, so subclasses of the given helper
		// class also count.
		return this.getAllAttributes().stream().anyMatch(helperClass::isInstance);
	}
    
    public boolean hasPersistenceTransformer() {
        if (this.persistenceTransformer != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public AttributesPersistenceTransformer getPersistenceTransformer() {
        return this.persistenceTransformer;
    }
    public void setPersistenceTransformer(String persistenceTransformer) {
        // The transformer is built from its name by AttributeHelper's factory;
        // hasPersistenceTransformer reports whether that produced a non-null result.
        this.persistenceTransformer = AttributeHelper.createPersistenceTransformer(persistenceTransformer);
    }

    @Override
    public Collection<Requirement> getRequirements() {
        // Joins the requirements of every top-level RequirementsHelper, in merged attribute order.
        return getAllAttributes().stream()                                                
                .filter(RequirementsHelper.class::isInstance)
                .map(RequirementsHelper.class::cast)                
                .flatMap(x->x.getRequirements().stream())
                .collect(Collectors.toList());
    }

}
