/*
 * Static helpers for reading, comparing, copying and pruning message-flow property trees, in which
 * a property collection holds named string properties and nested collections whose names follow
 * the form "@type;suffix". Lookups go by exact name over plain lists, or through a node's
 * getProperties(), and return null instead of throwing when the node or collection is null. Names
 * starting with "auxiliary;" mark editor-side entries: the comparison helpers skip them and the
 * effective-collection builder drops them. Copy helpers rebuild read-only views as writable
 * PropertyCollection trees, and the node-writing helpers append into the collection returned by
 * getPropertiesForEdit(null). The class keeps no mutable state, only constants and one compiled
 * pattern.
 */
package org.mule.tooling.model.messageflow.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Cannot be instantiated because its only constructor is private, so every member is used
 * statically.
 */
public final class PropertiesUtils
{

    public static final String ID_PREFIX = "@";
    public static final String ID_SEPARATOR = ";";
    private static final Pattern PROPERTY_COLLECTION_KEY_PATTERN = Pattern.compile("@([^;]+);.*");

    public static final String DOC_PREFIX = "doc:";
    public static final String DOC_COMPONENT_ID = DOC_PREFIX + "id";
    public static final String DOC_NAME_ATTRIBUTE_ID = DOC_PREFIX + "name";

    /**
     * Ends with ";", so every auxiliary name also counts as internal under isInternalProperty.
     */
    public static final String AUXILIARY_PREFIX = "auxiliary;";
    /**
     * Prefixed to a bare name with no separator: "color" becomes "auxiliary;metacolor".
     */
    public static final String AUXILIARY_META = AUXILIARY_PREFIX + "meta";
    public static final String AUXILIARY_INDEX = AUXILIARY_PREFIX + "index";
    /**
     * A property named this prefix plus an attribute name marks that attribute as deleted in
     * getEffectivePropertyCollection. For example, "auxiliary;erased;doc:name" hides "doc:name".
     */
    public static final String AUXILIARY_ERASED = AUXILIARY_PREFIX + "erased;";
    public static final String AUXILIARY_MOVED_FROM = AUXILIARY_PREFIX + "moved-from";
    /**
     * Equals AUXILIARY_META + "useMetaData", so createAuxiliary("useMetaData") produces a property
     * with exactly this name.
     */
    public static final String AUXILIARY_METADATA = AUXILIARY_PREFIX + "metauseMetaData";
    
    /**
     * The one regular attribute name that getEffectivePropertyCollection always strips out.
     */
    public static final String EXCHANGE_PATTERN = "exchange-pattern";
    /**
     * Marker a generator leaves on a property collection it has written; the trailing space is part
     * of the name. The dom4j generation path removes it once a node is written.
     */
    public static final String IS_PROCESSED = "isProcessed$$$$ ";

    private PropertiesUtils()
    {
    }
    
    /**
     * Search deeply for properties in {@link IMessageFlowNode#getProperties()}
     * @param messageProcessor
     * @param property
     * @return
     */
    public static IReadOnlyProperty getProperty(IMessageFlowNode messageProcessor, String property){
        // Throws if messageProcessor itself is null, unlike findPropertyByName. The search depth
        // is whatever the collection's own getProperty does.
        return messageProcessor.getProperties() != null ? messageProcessor.getProperties().getProperty(property) : null;
    }
    
    /**
     * Search deeply for properties in {@link IMessageFlowNode#getProperties()}
     * @param node
     * @param name
     * @return
     */
    public static IReadOnlyProperty findPropertyByName(IMessageFlowNode node, String name)
    {
        // A null node yields null, so callers can chain lookups without a separate check.
        if (node == null)
        {
            return null;
        }

        return findPropertyByName(node.getProperties(), name);
    }
    
    /**
     * Search for properties in {@link IPropertyCollectionReadCapability}
     * @param node
     * @param name
     * @return
     */
    public static IReadOnlyProperty findAuxiliaryPropertyByName(IMessageFlowNode node, String name){
        // The node must not be null here, because node.getProperties() is called directly.
        return findPropertyByName(node.getProperties(), AUXILIARY_META + name);
    }

    public static <PC,P extends IReadOnlyProperty> IReadOnlyProperty findAuxiliaryPropertyByName(IPropertyCollectionReadCapability<PC, P> props, String name)
    {
        return findPropertyByName(props, AUXILIARY_META + name);
    }


    /**
     * Delegates to the collection's own getProperty. Only a null collection is handled here.
     */
    public static <PC,P extends IReadOnlyProperty> IReadOnlyProperty findPropertyByName(IPropertyCollectionReadCapability<PC, P> props, String name)
    {
        if (props == null)
        {
            return null;
        }

        return props.getProperty(name);
    }// findPropertyByname

    /**
     * The check runs one way only: every non-auxiliary source property must appear in target with
     * an equal value, and extra target properties are ignored. Two null lists match, but exactly
     * one null list fails.
     */
    public static boolean checkAllPropertiesArePresentIn(List<? extends IReadOnlyProperty> source, List<? extends IReadOnlyProperty> target)
    {
        if (source == null || target == null)
        {
            if ((source == null) && (target == null))
            {
                return true;
            }

            return false;
        }
        for (IReadOnlyProperty property : source)
        {
            if (!isAuxiliary(property))
            {
                // This returns the first target property with that name, so later duplicates in
                // target are never compared.
                IReadOnlyProperty findPropertyByName = findPropertyReadOnlyByName(target, property.getName());
                if (findPropertyByName == null)
                {
                    return false;
                }
                
                // With the next check this gives null-safe equality: null matches only null. A
                // null target value against "x" fails, and a "x" target value against a null
                // source value fails through equals.
                if (findPropertyByName.getValue() == null && property.getValue() != null)
                {
                    return false;
                }
                
                if (findPropertyByName.getValue() != null)
                {
                    if (!findPropertyByName.getValue().equals(property.getValue()))
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }// checkAllPropertiesArePresentIn

    /**
     * Each non-erased source collection must have a target collection with the exact same name,
     * compared through PropertyCollection.equals. Erased source collections are skipped, and extra
     * target collections are ignored.
     */
    public static boolean checkAllPropertyCollectionsPresentIn(List<? extends PropertyCollection> source, List<? extends PropertyCollection> target)
    {
        if (source == null || target == null)
        {
            if ((source == null) && (target == null))
            {
                return true;
            }

            return false;
        }

        for (PropertyCollection propertyCollection : source)
        {
            if (!propertyCollection.isErased())
            {
                PropertyCollection findPropertyByName = findPropertyCollectionByName(target, propertyCollection.getName());

                if (!propertyCollection.equals(findPropertyByName))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Adds to propertiesToMerge the properties and property collections of sourceProperties it doesn't have yet.
     * @param sourceProperties
     * @param propertiesToMerge
     * @return
     */
    public static PropertyCollection mergeProperties(IReadOnlyPropertyCollection sourceProperties, PropertyCollection propertiesToMerge)
    {
        // The target's existing properties and values are never overwritten. The same instance
        // passed in is returned.
        List<IReadOnlyProperty> propertiesPromProjectList = sourceProperties.getProperties();
        List<IReadOnlyPropertyCollection> propertyCollectionsFromProject = sourceProperties.getPropertyCollections();

        propertiesPromProjectList.forEach((p) -> 
        {
            // The lookup reads the target's current list, so a name repeated in the source is
            // added only once, with its first value.
            if(PropertiesUtils.findPropertyByName(propertiesToMerge.getProperties(), p.getName()) == null){
                propertiesToMerge.addProperty(p.getName(), p.getValue());
            }
        });

        propertyCollectionsFromProject.forEach((pc) -> {
            // Collections match only on the part before the first ";". If the target already has
            // "@foo;0", a source "@foo;1" counts as present and is not added.
            if(PropertiesUtils.findPropertyCollection(propertiesToMerge.getPropertyCollections(), pc.getName()) == null){
                // The source collection is converted through its map form before adding, so the
                // target receives a PropertyCollection built from it.
                propertiesToMerge.addPropertyCollection(pc.toPropertyCollectionMap().asPropertyCollection());
            }
        });

        return propertiesToMerge;
    }

    private static boolean isAuxiliary(IReadOnlyProperty property)
    {
        // Every auxiliary name, including meta, index, erased and moved-from entries, starts with
        // this prefix.
        return property.getName().startsWith(AUXILIARY_PREFIX);
    }

    /**
     * Scans in order and returns the first property whose name equals name exactly, or null when
     * none does. The list itself must not be null.
     */
    public static IReadOnlyProperty findPropertyReadOnlyByName(List<? extends IReadOnlyProperty> props, String name)
    {
        for (IReadOnlyProperty prop : props)
        {
            if (prop.getName().equals(name))
            {
                return prop;
            }
        }
        return null;
    }

    public static PropertyCollection findPropertyCollectionByName(List<? extends PropertyCollection> props, String name)
    {
        for (PropertyCollection prop : props)
        {
            if (prop.getName().equals(name))
            {
                return prop;
            }
        }
        return null;
    }

    /**
     * Overload for mutable Property lists. Calls passing a List<Property> resolve here and get a
     * writable Property back.
     */
    public static Property findPropertyByName(List<Property> props, String name)
    {
        for (Property prop : props)
        {
            if (prop.getName().equals(name))
            {
                return prop;
            }
        }
        return null;
    }

    /**
     * Find a property collection based on its name
     * @param propertiesCollection
     * @param name
     * @return
     */
    public static PropertyCollection findPropertyCollection(List<? extends PropertyCollection> propertiesCollection, String name)
    {
        // Both names are reduced to their first ";"-separated token before comparing. For example,
        // "@set-payload;0" matches "@set-payload;7". The first such collection is returned.
        for (PropertyCollection property : propertiesCollection)
        {
        	String currentPropertyCollectionName = extractPropertyCollectionName(property.getName());
        	
        	// The same name is parsed again on every pass. The result is the same each time.
        	String propertyCollectionName = extractPropertyCollectionName(name);
        	
        	// A null or empty name reduces to null and therefore never matches.
        	if(propertyCollectionName != null && currentPropertyCollectionName != null && 
        			propertyCollectionName.equals(currentPropertyCollectionName)){
        		return property;
        	}
        }
        return null;
    }

    /**
     * Extract the property collection id like configuration-ref or base-attributes based on the unique name that contains the name of the xml element
     * @param completeName
     * @return
     */
	private static String extractPropertyCollectionName(String completeName) {
		// StringUtils.split merges adjacent separators and drops empty tokens, so ";;@a;b" gives
		// "@a". A null input gives null, and an empty input gives an empty array.
		String[] name = StringUtils.split(completeName, ';');
		if(name != null && name.length >0){
			return name[0];
		}else{
			return null;
		}
	}

    /**
     * @param collection
     * @return
     */
    public static PropertyCollection removeAllInternalAttribues(IReadOnlyPropertyCollection collection)
    {
        // Builds new collections recursively and copies only the non-internal properties. Every
        // nested collection is kept, whatever its name, and the copies get no name, element or
        // erased flag from the originals.
        PropertyCollection newCollection = new PropertyCollection();

        for (IReadOnlyProperty property : collection.getProperties())
        {
            if (!isInternalProperty(property.getName()))
            {
                newCollection.addProperty(toWritableProperty(property));
            }
        }

        for (IReadOnlyPropertyCollection propertyCollection : collection.getPropertyCollections())
        {
            newCollection.addPropertyCollection(removeAllInternalAttribues(propertyCollection));
        }

        return newCollection;
    }

    public static boolean isInternalProperty(String attributeName)
    {
        // Any name containing ";" is internal. This covers all auxiliary names. For example,
        // "doc:name" is not internal but "auxiliary;meta x" is.
        if (attributeName.contains(";") || attributeName.startsWith("org.mule.tooling."))
        {
            return true;
        }
        return false;
    }

    public static boolean isWellKnownDocAttribute(String attributeName)
    {
        // "doc:name" returns true, "doc:id" returns false because it is the component id, and
        // "name" returns false because it has no doc prefix.
        if (attributeName.startsWith(DOC_PREFIX))
        {
            return !attributeName.equals(DOC_COMPONENT_ID);
        }
        return false;
    }
    
    /**
     * Search deeply for properties in {@link IMessageFlowNode#getProperties()}
     * @param node
     * @param name
     * @return
     */
    public static String getPropertyValue(IMessageFlowNode node, String name)
    {
        // A null node yields null rather than an exception.
        if (node == null)
        {
            return null;
        }

        return getPropertyValue(node.getProperties(), name);
    }
    
    /**
     * Search for properties in {@link IPropertyCollectionReadCapability}
     * @param node
     * @param name
     * @return
     */
    public static String getAuxiliaryPropertyValue(IMessageFlowNode node, String name){
        if (node == null)
        {
            return null;
        }
        // The name gets the meta prefix, so asking for "x" reads the property "auxiliary;metax".
        return getPropertyValue(node.getProperties(), AUXILIARY_META + name);
    }

    public static <PC,P extends IReadOnlyProperty> String getPropertyValue(IPropertyCollectionReadCapability<PC, P> props, String name)
    {
        if (props == null)
        {
            return null;
        }
        // Scans the collection's top-level property list directly rather than calling its
        // getProperty, so only direct properties are seen.
        return getPropertyValue(props.getProperties(), name);
    }

    /**
     * Returns null both when the property is absent and when it exists with a null value, so
     * callers cannot tell the two apart.
     */
    public static String getPropertyValue(List<? extends IReadOnlyProperty> props, String name)
    {
        IReadOnlyProperty prop = findPropertyReadOnlyByName(props, name);
        if (prop == null)
        {
            return null;
        }
        return prop.getValue();
    }

    /**
     * Return the value of the property named <b>name</b>, or defaultValue if it is missing or empty
     * @param props
     * @param name
     * @return
     */
    public static <PC,P extends IReadOnlyProperty> String getPropertyValue(IPropertyCollectionReadCapability<PC, P> props, String name, String defaultValue)
    {
        IReadOnlyProperty prop = findPropertyByName(props, name);
        // A missing property, a null value and "" all give defaultValue. Only a non-empty value is
        // returned as is.
        if (isEmpty(prop))
        {
            return defaultValue;
        }
        return prop.getValue();
    }
    
    public static boolean isEmpty(IReadOnlyProperty property){
        // Unlike isEmptyProperty, the literal text "null" counts as a real value here.
        if(property == null || StringUtils.isEmpty(property.getValue())){
            return true;
        }
        return false;
    }

    public static boolean isEmpty(IReadOnlyPropertyCollection propertyCollection, String propertyName){
        // propertyCollection must not be null. Only a missing property or an empty value is
        // handled.
        return isEmpty(propertyCollection.getProperty(propertyName));
    }

    /**
     * Removes only the first property with the given name and reports whether one was found. The
     * list must support remove.
     */
    public static boolean removePropertyWithName(List<Property> props, String name)
    {
        Property propertyToDelete = null;
        for (Property prop : props)
        {
            if (prop.getName().equals(name))
            {
              propertyToDelete = prop;
              break;
            }
        }

        boolean found = propertyToDelete != null;
        
        if(found){
            props.remove(propertyToDelete);
        }
        
        return found;
    }

    public static void removeAll(List<Property> props, String name)
    {
        // Each call rescans from the start, so removing n matches takes n+1 scans. The loop stops
        // once no property of that name is left.
        while (removePropertyWithName(props, name))
            ;
    }

    public static void removeAll(PropertyCollection props, String name)
    {
        // A null collection is a no-op.
        if (props != null)
        {
            removeAll(props.getProperties(), name);
        }
    }
    
    public static Property createAuxiliary(String name, String value){
        // The name gets the meta prefix with no separator, so ("x","1") creates "auxiliary;metax"
        // = "1".
        return create(AUXILIARY_META + name, value);
    }

    public static Property create(String name, String value)
    {
        Property prop = new Property();
        prop.setName(name);
        prop.setValue(value);
        return prop;
    }

    public static void addProperty(IMessageFlowNode element, String name, String value)
    {
        addProperty(element, create(name, value));
    }
    
    /**
     * The property is wrapped in a one-element collection and appended to the node's editable
     * properties through copyPropertyCollection. Nothing here removes an existing property with
     * the same name.
     */
    public static void addProperty(IMessageFlowNode element, Property property){
        PropertyCollection properties = new PropertyCollection();
        properties.addProperty(property);
        PropertiesUtils.copyPropertyCollection(element, new ReadOnlyPropertyCollection(properties));
    }


    /**
     * A property is kept when select returns true.
     */
    public static interface Filter
    {
        public boolean select(Property p);
    }

    private final static class DefaultFilter implements Filter
    {
        /**
         * Keeps a property with any non-null value, including "". Only null properties and null
         * values are dropped.
         */
        public boolean select(Property p)
        {
            if ((p != null) && (p.getValue() != null))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a new list in the input's iteration order. The input collection is left unchanged.
     */
    public static ArrayList<Property> filter(Collection<Property> ps, Filter filter)
    {
        ArrayList<Property> result = new ArrayList<Property>();

        for (Property p : ps)
        {
            if (filter.select(p))
            {
                result.add(p);
            }
        }

        return result;
    }        
    
    public static boolean isEmptyProperty(IReadOnlyProperty property){
        // Treats a missing property, a null value, "" and the literal "null" as empty.
        if(property == null || StringUtils.isEmpty(property.getValue()) || property.getValue().equals("null")){
            return true;
        }
        return false;
    }
    
    /**
     * Creates a new property collection of the given type and adds it to the parent, using the first index not yet taken.
     * @param parent the element the new property collection is added to
     * @param type the type of the collection to create
     * @return the new PropertyCollection object.
     */
    public static PropertyCollection newPropertyCollection(PropertyCollection parent, String type) {

        // Tries "@type;0", then "@type;1", and so on until the parent has no collection with that
        // id. If 0 and 1 are taken, the new collection gets "@type;2". It is added to the parent
        // before being returned.
        int index = 0;
        String collectionId = createCollectionIdWithSuffix(type, index);

        while (parent.getPropertyCollection(collectionId) != null) {
            collectionId = createCollectionIdWithSuffix(type, ++index);
        }

        PropertyCollection propertyCollection = new PropertyCollection();
        propertyCollection.setName(collectionId);

        parent.addPropertyCollection(propertyCollection);

        return propertyCollection;
    }

    /**
     * Same id search as the overload above, but the new collection is bound to the given element.
     */
    public static PropertyCollection newPropertyCollection(PropertyCollection parent, String type, IElementWrapper element) {

        int index = 0;
        String collectionId = createCollectionIdWithSuffix(type, index);

        while (parent.getPropertyCollection(collectionId) != null) {
            collectionId = createCollectionIdWithSuffix(type, ++index);
        }

        PropertyCollection propertyCollection = new PropertyCollection(element);
        propertyCollection.setName(collectionId);

        parent.addPropertyCollection(propertyCollection);

        return propertyCollection;
    }
    
    public static ArrayList<Property> excludeEmptyProperties(Collection<Property> properties){
        // Drops null properties and null values but keeps "".
        return filter(properties, new DefaultFilter());
    }
    
    /**
     * Only the top-level properties are filtered. The nested collections are added as the same
     * instances, and the result gets no name or element.
     */
    public static PropertyCollection excludeEmptyProperties(PropertyCollection orig){
        PropertyCollection result = new PropertyCollection();
        
        result.getPropertyCollections().addAll(orig.getPropertyCollections());
        
        result.getProperties().addAll(excludeEmptyProperties(orig.getProperties()));
        
        return result;
    }
    
    /**
     * Returns the first key with the prefix in the key set's iteration order, which depends on the
     * map implementation. Returns null when no key matches.
     */
    public static String findCollectionKey(PropertyCollectionMap map, String prefix){
        Map<String, PropertyCollectionMap> collections = map.getPropertyCollections();
        Set<String> keySet = collections.keySet();
        for( String key : keySet){
            if(key.startsWith(prefix)){
                return key;
            }
        }
        return null;
    }

    /**
     * Collects every key starting with prefix. The list is empty, never null, when none match.
     */
    public static List<String> findCollectionKeys(PropertyCollectionMap map, String prefix){
        Map<String, PropertyCollectionMap> collections = map.getPropertyCollections();
        Set<String> keySet = collections.keySet();
        
        List<String> keysFound = new ArrayList<String>();
        
        for( String key : keySet){
            if(key.startsWith(prefix)){
                keysFound.add(key);
            }
        }
        return keysFound;
    }

    /**
     * Returns the value of the property named name in the first property collection that has it, or defaultValue
     * @param propertyCollections
     * @param name
     * @param defaultValue
     * @return
     */
    public static String getPropertyValue(List<IReadOnlyPropertyCollection> propertyCollections, final String name, String defaultValue){
        // Iterables.find with a null default stops at the first collection where the property
        // exists.
        IReadOnlyPropertyCollection propertyCollection = Iterables.find(propertyCollections, new Predicate<IReadOnlyPropertyCollection>()
        {
            @Override
            public boolean apply(IReadOnlyPropertyCollection propertyCollection)
            {
               if(propertyCollection.getProperty(name) != null){
                   return true;
               }
               return false;
            }
        }, null);
        
        if(propertyCollection == null){
            return defaultValue;
        }else{
            // If the found property's value is null, null is returned instead of defaultValue.
            return propertyCollection.getProperty(name).getValue();
        }
    }
    
    /**
     * Returns a mutable Property collection with all the properties that are not in the list of properties to filter
     * @param propertyCollection
     * @param propertyNames
     * @return
     */
    public static PropertyCollection copyOf(IReadOnlyPropertyCollection propertyCollection, final List<String> propertyNames){
        // A null or empty exclusion list keeps every property. Only top-level properties are
        // copied, as new Property objects, and nested collections are not.
        List<IReadOnlyProperty> properties = Lists.newArrayList(Collections2.filter(propertyCollection.getProperties(), new Predicate<IReadOnlyProperty>()
        {
            @Override
            public boolean apply(IReadOnlyProperty property)
            {
                if(propertyNames == null || propertyNames.isEmpty()){
                    return true;
                }
                return !propertyNames.contains(property.getName());
            }
        }));
        
        PropertyCollection result = new PropertyCollection();
        for (IReadOnlyProperty readOnlyProperty : properties)
        {
            result.getProperties().add(toWritableProperty(readOnlyProperty));
        }
        
        return result;
    }
    
    public static Iterable<PropertyCollection> getPropertiesCollectionsWithType(PropertyCollection propertyCollection, final String definitionId){
        return Iterables.filter(propertyCollection.getPropertyCollections(), new Predicate<PropertyCollection>(){

            @Override
            public boolean apply(PropertyCollection input)
            {
                return input.getName().startsWith(ID_PREFIX + definitionId);
            }});
    }

    public static IReadOnlyPropertyCollection getFirstNestedElementProperty(IMessageFlowNode messageFlowNode, String nestedElementId)
    {
        if(messageFlowNode.getProperties() == null){
            return null;
        }
        
        List<IReadOnlyPropertyCollection> propertyCollections = messageFlowNode.getProperties().getPropertyCollections();
        for(IReadOnlyPropertyCollection propertyCollection : propertyCollections){
            if(propertyCollection.getName().contains(nestedElementId + ID_SEPARATOR)){
                return propertyCollection;
            }
        }
        return null;
    }

    /**
     * Unlike the single-result variant, this assumes getProperties() is non-null. A collection
     * matching two of the given ids is added twice.
     */
    public static List<IReadOnlyPropertyCollection> getNestedElementProperties(IMessageFlowNode messageFlowNode, String ... nestedElementIds)
    {
        List<IReadOnlyPropertyCollection> propertyCollections = messageFlowNode.getProperties().getPropertyCollections();
        List<IReadOnlyPropertyCollection> propertyCollectionsToReturn = new ArrayList<IReadOnlyPropertyCollection>();
        for(IReadOnlyPropertyCollection propertyCollection : propertyCollections){
            for(String nestedElementId :  nestedElementIds){
                if(propertyCollection.getName().contains(nestedElementId + ID_SEPARATOR)){
                    propertyCollectionsToReturn.add(propertyCollection);
                }
            }
        }
        return propertyCollectionsToReturn;
    }

    /**
     * Create a full deep copy that consist in create a nw PropertyCollection and fill it with the IRoPRoperty {@link IReadOnlyProperty}
     */
    public static <PC extends IPropertyCollectionReadCapability<PC, P>, P extends IReadOnlyProperty> PropertyCollection toWritablePropertyCollection(IPropertyCollectionReadCapability<PC, P> readOnlyPropertyCollection)
    {
        // Copies the element, name and erased flag, builds new Property objects, and recurses
        // through every nested collection.
        PropertyCollection propertyCollection = new PropertyCollection(readOnlyPropertyCollection.getElement());
        
        propertyCollection.setName(readOnlyPropertyCollection.getName());
        propertyCollection.setErased(readOnlyPropertyCollection.isErased());
        
        List<? extends IReadOnlyProperty> readOnlyProperties = readOnlyPropertyCollection.getProperties();
        List<? extends IPropertyCollectionReadCapability> readOnlyPropertiesCollectionInner = readOnlyPropertyCollection.getPropertyCollections();
        
        for (IReadOnlyProperty readOnlyProperty : readOnlyProperties)
        {
            propertyCollection.addProperty(toWritableProperty(readOnlyProperty));
        }
        
        for (IPropertyCollectionReadCapability readOnlyPropertyCollectionInner : readOnlyPropertiesCollectionInner)
        {
            propertyCollection.addPropertyCollection(toWritablePropertyCollection(readOnlyPropertyCollectionInner));
        }

        return propertyCollection;
    }
    
    /**
     * Appends writable copies of every property and nested collection to the node's editable
     * collection. Nothing already there is removed first.
     */
    public static <PC extends IPropertyCollectionReadCapability, P extends IReadOnlyProperty> void copyPropertyCollection(IMessageFlowNode targetNode, IPropertyCollectionReadCapability<PC, P> propertiesToCopy )
    {
        PropertyCollection targetNodePropertyCollection = targetNode.getPropertiesForEdit(null);
        List<P> readOnlyProperties = propertiesToCopy.getProperties();
        for (IReadOnlyProperty readOnlyProperty : readOnlyProperties)
        {
            targetNodePropertyCollection.addProperty(toWritableProperty(readOnlyProperty));
        }

        List<PC> readOnlyPropertiesCollectionInner = propertiesToCopy.getPropertyCollections();
        for (IPropertyCollectionReadCapability readOnlyPropertyCollection : readOnlyPropertiesCollectionInner)
        {
            targetNodePropertyCollection.addPropertyCollection(toWritablePropertyCollection(readOnlyPropertyCollection));
        }
    }


    /**
     * Pairs the two lists by index: children of the i-th read-only collection are searched among
     * the children of the i-th writable one. Positions beyond the shorter list are ignored, and
     * matching uses only the type part of the name.
     */
    public static PropertyCollection hasPropertyCollectionInCommon(List<IReadOnlyPropertyCollection> readOropertyCollection, List<PropertyCollection> propertyCollection)
    {
        for(int i = 0; i < readOropertyCollection.size();i++){
            for(IReadOnlyPropertyCollection property : readOropertyCollection.get(i).getPropertyCollections()){
                if(i < propertyCollection.size()){
                    PropertyCollection currentPropertyCollection = propertyCollection.get(i);
                    if(currentPropertyCollection  != null){
                        PropertyCollection propertyFound = PropertiesUtils.findPropertyCollection(currentPropertyCollection.getPropertyCollections(), property.getName());
                        if(propertyFound != null){
                            return propertyFound;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * A shallow rebind: the same Property and PropertyCollection instances go under a new
     * collection with the given element. Edits to those children show up in both trees.
     */
    public static PropertyCollection from(PropertyCollection source, IElementWrapper element)
    {
        PropertyCollection pc = new PropertyCollection(element);        
        pc.setName(source.getName());
        pc.setErased(source.isErased());
        for(Property innerProperty : source.getProperties())
            pc.addProperty(innerProperty);

        for(PropertyCollection innerPropertyCollection : source.getPropertyCollections())
            pc.addPropertyCollection(innerPropertyCollection);
        
        return pc;
    }
    
    /**
     * Copies every property and named collection of other into prop, in that order.
     */
    public static void copyPropertyCollectionMap(PropertyCollectionMap prop, PropertyCollectionMap other) {
        other.getPropertiesMap().asPropertyList().forEach(property -> prop.addProperty(property));
        other.getPropertyCollections().forEach((name, propertyCollection) -> prop.addPropertyCollection(name, propertyCollection));
    }
    
    public static Property toWritableProperty(IReadOnlyProperty property) {
        return new Property(property.getName(), property.getValue());
    }

    /**
     * Searches depth-first and checks the collection itself before its children. Returns the first
     * one whose name starts with namePrefix, or an empty Optional if none does.
     */
    public static Optional<IReadOnlyPropertyCollection> findPropertyCollectionWithNamePrefix(IReadOnlyPropertyCollection propertyCollection, String namePrefix) {
    	Optional<IReadOnlyPropertyCollection> wrapperCollection = Optional.empty();
    	String name = propertyCollection.getName();
		if (name != null && name.startsWith(namePrefix)) {
    		wrapperCollection = Optional.of(propertyCollection);
    	} else {
    		List<IReadOnlyPropertyCollection> propertyCollections = propertyCollection.getPropertyCollections();
    		for (IReadOnlyPropertyCollection property : propertyCollections) {
    			wrapperCollection = findPropertyCollectionWithNamePrefix(property, namePrefix);
    			if (wrapperCollection.isPresent()) {
    				break;
    			}
			}
    	}
    	return wrapperCollection;
	}

    public static String createTailCollectionId(String inboundProcessorType) {
        // Gives "@type;9223372036854775807", an id that newPropertyCollection's counting from 0
        // does not reach in practice.
        return createCollectionIdWithSuffix(inboundProcessorType, Long.MAX_VALUE);
    }

    public static String createNewCollectionId(String inboundProcessorType) {
        // Gives "@type;0", the same id that newPropertyCollection tries first.
        return createCollectionIdWithSuffix(inboundProcessorType, 0);
    }

    public static String createCollectionIdWithSuffix(String type, long suffix) {
        return createCollectionId(type) + suffix;
    }

    public static String createCollectionIdWithSuffix(String type, String suffix) {
        return createCollectionId(type) + suffix;
    }

    public static String createCollectionId(String type) {
        return ID_PREFIX + type + ID_SEPARATOR;
    }

    public static String getNodeDefinitionId(String propertyCollectionKey) {
        // "@http-listener;0" yields "http-listener". A key without the leading "@", without a ";",
        // or with nothing between them, such as "@;x", is returned unchanged.
        Matcher matcher = PROPERTY_COLLECTION_KEY_PATTERN.matcher(propertyCollectionKey);
        if (matcher.matches()) {
            return matcher.group(1);
        }
        return propertyCollectionKey;
    }

    public static boolean isChildElement(String xmlName, PropertyCollectionMap properties) {
        // The match is a substring test on the child keys, so any key containing xmlName counts.
        return properties.getPropertyCollections().entrySet().stream().anyMatch(entry -> entry.getKey().contains(xmlName));
    }
    
    public static PropertyCollection getEffectivePropertyCollection(PropertyCollection propertyCollection) {
        
        // The result gets only the source's name and element. Its erased flag is left at the new
        // collection's default.
        PropertyCollection effectivePC = new PropertyCollection();
        effectivePC.setName(propertyCollection.getName());
        effectivePC.setElement(propertyCollection.getElement());
        
        // Drops every auxiliary property, including the erased markers themselves.
        List<Property> regularProperties = propertyCollection.getProperties().stream().filter(p -> !p.getName().startsWith(AUXILIARY_PREFIX)).collect(Collectors.toList());
        
        // These markers decide which regular attributes are hidden.
        List<Property> deletedProperties = propertyCollection.getProperties().stream().filter(p -> p.getName().startsWith(AUXILIARY_ERASED)).collect(Collectors.toList());
        
        List<Property> effectiveAttributes = regularProperties.stream().filter(p -> {
            // For attribute "doc:name", the matching marker name is "auxiliary;erased;doc:name".
            String erasedName = AUXILIARY_ERASED + p.getName();
            return !deletedProperties.stream().anyMatch(x -> erasedName.equals(x.getName()));
        }).collect(Collectors.toList());
        
        effectiveAttributes = PropertiesUtils.removeExchangePatternProperties(effectiveAttributes);
        
        // A null or "" value becomes a new Property with a null value. Other properties are added
        // as the same instances.
        effectiveAttributes.stream().map(x -> StringUtils.isEmpty(x.getValue()) ? new Property(x.getName(), null) : x).forEach(effectivePC::addProperty);
        
        propertyCollection.getPropertyCollections().stream().forEach(collection -> {
            // Erased children are dropped completely. Kept children are reduced by the same rules,
            // recursively.
            if (!collection.isErased()) {
                PropertyCollection effectivePropertyCollection = getEffectivePropertyCollection(collection);
                effectivePC.addPropertyCollection(effectivePropertyCollection);
            }
        });
        return effectivePC;
    }

    public static List<Property> removeExchangePatternProperties(List<Property> effectiveAttributes)
    {
        return effectiveAttributes.stream().filter(p -> !p.getName().equals(EXCHANGE_PATTERN)).collect(Collectors.toList());
    }
    
    /**
     * Removes the IS_PROCESSED marker from the collection and every collection below it.
     */
    public static void cleanIsSet(PropertyCollection properties)
    {
        // Null is ignored. Children are cleaned before the collection's own marker is removed, and
        // every property named IS_PROCESSED is removed, not just the first.
        if (properties == null)
            return;
        for (PropertyCollection c : properties.getPropertyCollections())
            cleanIsSet(c);
        properties.getProperties().removeIf(p -> IS_PROCESSED.equals(p.getName()));
    }

    public static void cleanTemporaryProperties(IMessageFlowNode node)
    {
        // Runs on the node's editable collection, so the markers are removed from the node's own
        // properties.
        cleanIsSet(node.getPropertiesForEdit(null));
    }

}
