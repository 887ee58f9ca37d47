/*
 * Answers metadata (DataSense) questions about message-flow nodes by reading the
 * AbstractComponentMeta service attached to each node's definition, which nearly every method
 * reaches through getMetaObjectFrom. The readiness check areDataSenseRequirementsFulfilled works
 * in stages. It first checks the attributes required by the node and by its nested child
 * collections, and only when those pass does it validate the jar requirements of the definition
 * and its nested definitions against the project. Other methods fetch metadata type options for a
 * property page through MetadataRetrievalManager and resolve global config elements across the
 * project's cached configurations. The rest format metadata key labels, merge enricher contents,
 * choose a metadata strategy from the query text, and supply DSQL operators, fields and category
 * filtering for the query builder. The class keeps no state beyond constants, so calls may come in
 * any order.
 */
package org.mule.tooling.ui.modules.core.metadata;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.mule.common.Result;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataKey;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.common.metadata.field.property.dsql.DsqlQueryOperatorsMetaDataFieldProperty;
import org.mule.common.query.dsql.parser.QueryModelOperatorFactory;
import org.mule.common.query.expression.Operator;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.enricher.MetadataEventEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.requirement.RequirementValidator;
import org.mule.tooling.core.requirement.ValidationResultSet;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EditorHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractCompositeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroupRequirement;
import org.mule.tooling.ui.modules.core.metadata.query.NativeQueryMetadataStrategy;
import org.mule.tooling.ui.modules.core.metadata.query.QueryLanguage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiWayHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;

/**
 * Static helpers only; the private constructor and final modifier keep it from being instantiated
 * or extended.
 */
public final class MetadataHelpers {

    /**
     * Used by getTestButtonLabel when the definition's meta has no non-blank label of its own.
     */
    private static final String DEFAULT_TEST_CONNECTION_LABEL = "Test Connection...";

    private MetadataHelpers() {
    }

    /**
     * True only when the node is a PatternNode whose definition is a PatternDefinition flagged as
     * a cloud connector; any other node kind gives false without its definition being inspected.
     */
    public static boolean isCloudConnector(IMessageFlowNode node) {
        if (node instanceof PatternNode && node.getDefinition() instanceof PatternDefinition && ((PatternDefinition) node.getDefinition()).isCloudConnector()) {
            return true;
        }
        return false;
    }

    /**
     * Compares the definition's category id with the FILTERS category string; a node without a
     * definition gives false.
     */
    public static boolean isFilter(IMessageFlowNode node) {
        NodeDefinition definitionFrom = node.getDefinition();
        if (definitionFrom != null && Category.FILTERS.getCategoryString().equals(definitionFrom.getCategoryId())) {
            return true;
        }
        return false;
    }
    
    /**
     * Follows the node's global-reference attribute to the global definition type it requires,
     * then asks that definition's meta whether user-defined metadata is supported. A missing link
     * along the way gives false: no such attribute helper, a blank required type, an unknown
     * global definition, or a definition without meta.
     */
    public static boolean isNodeAllowCustomMetadataDefinition(IMessageFlowNode node) {
    	String globalReferenceAttributeName = MetadataUtils.getGlobalReferenceAttributeName(node);
    	AbstractComponentMeta connectorMeta = MetadataHelpers.getMetaObjectFrom(node);
                
        GlobalRefAttributeHelper globalRefAttributes = (GlobalRefAttributeHelper) connectorMeta.getAttribute(globalReferenceAttributeName);
        if(globalRefAttributes != null) {
        	final String globalType = globalRefAttributes.getRequiredType("");
            if (StringUtils.isNotBlank(globalType)) {
                IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
				final NodeDefinition globalDefinition = moduleManager.getGlobalDefinition(globalType);
                if (globalDefinition != null) {
                    final GlobalComponentMeta globalDefinitionMeta = (GlobalComponentMeta) MetadataHelpers.getMetaObjectFrom(globalDefinition);
                    if (globalDefinitionMeta != null) {
                        return globalDefinitionMeta.supportsUserDefinedMetadata();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Passes postJobIfAbsent as true to the shared lookup, while getCachedMetadataTypes below
     * passes false; that flag is the only difference between the two public entry points.
     */
    public static List<EnumOption> getMetadataTypes(AttributesPropertyPage propertyPage) {
        return getMetadataTypes(propertyPage, true);
    }

    public static List<EnumOption> getCachedMetadataTypes(AbstractFieldEditor editor)  {
        return getMetadataTypes(editor.getParentPage(), false);
    }

    /**
     * Builds a test copy of the page's node and overlays the values currently held by every open
     * editor page. It then asks MetadataRetrievalManager for key options, using the global element
     * name read from that updated copy. The result is an empty list when the page has no node,
     * there is no active flow editor, the global element name is blank, or retrieval throws.
     */
    private static List<EnumOption> getMetadataTypes(AttributesPropertyPage propertyPage, boolean postJobIfAbsent) {
        List<EnumOption> cachedMetadataTypes = new ArrayList<>();
        IMessageFlowNode currentNode = propertyPage.getMessageFlowNode();

        if (currentNode == null) {
            return cachedMetadataTypes;
        }

        List<MessageFlowNodeComposite> pages = EditorHelper.getAllCurrentEditorPages(propertyPage);
        // The overlay goes onto the generated node, so the global element name and the key lookup
        // reflect edits on the open pages rather than only saved values.
        IMessageFlowNode updatedCurrentNode = MessageFlowUtils.generateNodeToTestSupplier(currentNode).get();
        Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider = MessageFlowUtils.updatedPropertiesProvider(pages);
        updatedCurrentNode.setProperties(updatedPropertiesProvider.apply(updatedCurrentNode).asPropertyCollection());

        MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
        if (flowEditorFromActivePage != null) {

            try {
                AttributesPropertyPage attributesPropertyPage = propertyPage;
                String globalRefElementName = attributesPropertyPage.getGlobalElementName(updatedCurrentNode);
                if (StringUtils.isNotBlank(globalRefElementName)) {
                    IMuleProject muleProject = flowEditorFromActivePage.getMuleProject();
                    MuleConfiguration muleConfiguration = flowEditorFromActivePage.getMuleConfiguration();
                    // Both the page's node and its updated copy are handed over, along with the
                    // project and configuration of the active flow editor.
                    cachedMetadataTypes = MetadataRetrievalManager.getEnumOptionsMetadataKeys(muleProject, muleConfiguration, currentNode, updatedCurrentNode, globalRefElementName, postJobIfAbsent, null);
                }

            } catch (Exception e) {
                // The failure is logged and the empty list created above is returned, because the
                // assignment never completed.
                MuleCorePlugin.logError("Error getting DataSense types...", e);
            }
        }

        return cachedMetadataTypes;
    }

    /**
     * Returns the id of the first NameHelper attribute, found either top-level or as a direct
     * child of a composite, in getAllAttributes order. The result is null when the node is null,
     * has no meta or has no such attribute; deeper nesting is not searched.
     */
    public static String getNameAttributeName(IMessageFlowNode node) {
        String fieldName = null;
        if (node != null) {
            AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(node);
            if (metaObject != null) {
                Collection<AttributeHelper> allAttributes = metaObject.getAllAttributes();
                // The label lets the inner loop leave both loops as soon as a child NameHelper is
                // found.
                attributeLoop:
                for (Iterator<AttributeHelper> iterator = allAttributes.iterator(); iterator.hasNext(); ) {
                    if (fieldName != null) {
                        break;
                    }
                    AttributeHelper attHelper = iterator.next();
                    if (attHelper instanceof AttributeReader.NameHelper) {
                        fieldName = attHelper.getId();
                        break;
                    } else {
                        if (attHelper instanceof AbstractCompositeAttributeHelper) {
                            for (AttributeHelper childAttrHelper : ((AbstractCompositeAttributeHelper) attHelper).getChildren()) {
                                if (childAttrHelper instanceof AttributeReader.NameHelper) {
                                    fieldName = childAttrHelper.getId();
                                    break attributeLoop;
                                }
                            }
                        }
                    }
                }
            }
        }
        return fieldName;

    }

    /**
     * Flattens the requirements: each one flagged requiredForDataSense contributes one group per
     * LinkedHashSet, keeping the set's insertion order; unflagged requirements contribute nothing.
     */
    private static List<RequiredAttributesGroup> getRequiredAttributesGroupsFrom(List<AttributeGroupRequirement> metaRequirements) {
        List<RequiredAttributesGroup> reqs = new ArrayList<>();
        for (AttributeGroupRequirement metaRequirement : metaRequirements) {
            if (metaRequirement.requiredForDataSense()) {
                final List<LinkedHashSet<String>> requiredAttrs = metaRequirement.getRequiredAttrs();
                for (LinkedHashSet<String> linkedHashSet : requiredAttrs) {
                    reqs.add(new RequiredAttributesGroup(linkedHashSet));
                }
            }
        }
        return reqs;
    }

    /**
     * Prefers the group requirements declared in the meta. When they yield no group, it falls back
     * to a single group made of every top-level attribute marked isRequiredForDataSense. With no
     * meta it returns an empty list, which collectionHasAllAttributesRequiredForDatasense treats
     * as fulfilled.
     */
    public static List<RequiredAttributesGroup> getRequiredForDataSenseAttributeNames(NodeDefinition definition) {
        List<RequiredAttributesGroup> requiredAttributes = new ArrayList<RequiredAttributesGroup>();
        AbstractComponentMeta abstractComponentMeta = getMetaObjectFrom(definition);
        if(abstractComponentMeta != null) {
            final List<AttributeGroupRequirement> metaRequirements = abstractComponentMeta.getAttributeGroupRequirements();
            if(metaRequirements != null && !metaRequirements.isEmpty()) {
				requiredAttributes = getRequiredAttributesGroupsFrom(metaRequirements);
			}
            // The fallback also runs when requirements exist but none is flagged for DataSense;
            // the single group it adds may hold no attributes at all.
            if (requiredAttributes.isEmpty()) {
            	Collection<AttributeHelper> allAttributes = abstractComponentMeta.getAllAttributes();
            	RequiredAttributesGroup requiredAttributesGroup = new RequiredAttributesGroup();
            	for (AttributeHelper attHelper : allAttributes) {
            		if (attHelper.isRequiredForDataSense()) {
            			requiredAttributesGroup.addAttribute(attHelper.getId());
            		}
            	}
            	requiredAttributes.add(requiredAttributesGroup);
            	return requiredAttributes;
			}
        }
        return requiredAttributes;
    }

    /**
     * Attribute checks on the node and its nested collections come first; jar validation through
     * RequirementValidator runs only once those pass, and both must hold for true.
     */
    public static boolean areDataSenseRequirementsFulfilled(NodeDefinition nodeDefinition, PropertyCollectionMap updatedProperties, IMuleProject muleProject) {
        boolean requiredForDatasenseAttributesFulfilled = false;
        boolean jarRequirements = false;
        // Because of the short-circuit, nested children are only examined when the node's own
        // required attributes are all configured.
        requiredForDatasenseAttributesFulfilled = MetadataHelpers.collectionHasAllAttributesRequiredForDatasense(nodeDefinition, updatedProperties.asPropertyCollection()) && MetadataHelpers.childAttributesRequiredForDatasenseConfigured(nodeDefinition, updatedProperties, muleProject);

        if (requiredForDatasenseAttributesFulfilled) {
            jarRequirements = MetadataHelpers.areAllRequirementsFullfilled(nodeDefinition, updatedProperties, muleProject);
        }

        if (requiredForDatasenseAttributesFulfilled && jarRequirements) {
            return true;
        }
        return false;
    }

    /**
     * Walks the nested property collections, mapping each key to a nested definition through
     * PropertiesUtils.getNodeDefinitionId and skipping keys with no known definition. The first
     * collection with a known definition decides the result. Missing attributes give false;
     * otherwise the result is the jar check, or false for one fixed definition id. With no known
     * nested definitions the answer stays true.
     */
    private static boolean childAttributesRequiredForDatasenseConfigured(NodeDefinition definition, PropertyCollectionMap updatedProperties, IMuleProject muleProject) {
        boolean configured = true;
        Map<String, PropertyCollectionMap> propertyCollections = updatedProperties.getPropertyCollections();
        for (Map.Entry<String, PropertyCollectionMap> property : propertyCollections.entrySet()) {
            PropertyCollection propertyCollectionMap = property.getValue().asPropertyCollection();
            String nodeDefinitionId = PropertiesUtils.getNodeDefinitionId(property.getKey());
            NestedDefinition nestedDefinition = muleProject.getModuleManager().getNestedDefinition(nodeDefinitionId);
            if (nestedDefinition == null) {
                continue;
            }
            if (collectionHasAllAttributesRequiredForDatasense(nestedDefinition, propertyCollectionMap)) {
                // For the nested definition with this fixed id, the method answers false even when
                // that collection's attributes are complete.
                if (nestedDefinition.getId() != null && nestedDefinition.getId().equals("http://www.garletia.org/schema/mule/a2a/connection")) {
                    return false;
                } else {
                    // The whole updated property map is passed along, so the jar check covers the
                    // requirements of every nested collection plus those of this nested
                    // definition.
                    return areAllRequirementsFullfilled(nestedDefinition, updatedProperties, muleProject);
                }
            } else {
                configured = false;
                break;
            }
        }
        return configured;
    }

    /**
     * True when every required group passes allPropertiesInGroupAreConfigured, stopping at the
     * first failing group; an empty group list yields true. The multiway helpers come from the
     * definition's meta and are an empty Optional when it has none.
     */
    public static boolean collectionHasAllAttributesRequiredForDatasense(NodeDefinition definition, PropertyCollection propertyCollectionMap) {
        boolean configured = true;
        List<RequiredAttributesGroup> requiredForDataSenseGroups = getRequiredForDataSenseAttributeNames(definition);
        Optional<Set<MultiWayHelper>> multiwayHelpers = Optional.ofNullable(MetadataHelpers.getMetaObjectFrom(definition)).map(AbstractComponentMeta::getMultiwayHelpers);
        for (RequiredAttributesGroup requiredAttributeGroup : requiredForDataSenseGroups) {
            List<String> arguments = requiredAttributeGroup.getArguments();
            if (!allPropertiesInGroupAreConfigured(propertyCollectionMap, arguments, multiwayHelpers)) {
                configured = false;
                break;
            }
        }
        return configured;
    }

    /**
     * A property that is present must have a non-blank value. A property that is absent fails
     * unless multiway helpers exist. In that case an argument matching a helper id must, when that
     * helper is in child mode, have at least one of its xml names configured as a child element.
     * An argument matching no helper must itself be a child element of the collection.
     */
    private static boolean allPropertiesInGroupAreConfigured(PropertyCollection collection, List<String> arguments, Optional<Set<MultiWayHelper>> multiwayHelpers) {
        boolean filledFields = true;

        for (String argument : arguments) {
            Property property = collection.getProperty(argument);
            if (property == null) {
                if (multiwayHelpers.isPresent()) {
                    boolean propertyIsMultiway = false;
                    // Converted to a map so child elements and multiway mode can be queried for
                    // the missing argument.
                    PropertyCollectionMap properties = collection.toPropertyCollectionMap();
                    for (MultiWayHelper multiWayHelper : multiwayHelpers.get()) {
                        String helperId = multiWayHelper.getId();
                        if (!argument.equals(helperId)) {
                            continue;
                        }
                        propertyIsMultiway = true;
                        // A matching helper that is not in child mode leaves the argument counted
                        // as filled.
                        if (!MultiWayHelper.isMultiwayInChildMode(properties, helperId)) {
                            continue;
                        }
                        boolean isAnyChildModeConfigured = isAnyChildModeConfigured(properties, multiWayHelper);
                        if(!isAnyChildModeConfigured) {
                            filledFields = false;
                            break;
                        }
                    }
                    // Example: argument "x" is absent and no helper has id "x"; the result is true
                    // only if the properties hold a child element named "x".
                    if (!propertyIsMultiway) {
                        filledFields = PropertiesUtils.isChildElement(argument, properties);
                    }

                    return filledFields;
                } else {
                    // Without multiway helpers, which includes a definition with no meta, an
                    // absent property fails the group.
                    filledFields = false;
                    break;
                }
            }

            String fieldValue = property.getValue();
            // Whitespace-only values count as unset, just like empty ones.
            if (StringUtils.isBlank(fieldValue)) {
                filledFields = false;
                break;
            }
        }
        return filledFields;
    }


    /**
     * True as soon as any of the helper's xml names is present as a child element; a helper with
     * no xml names gives false.
     */
    private static boolean isAnyChildModeConfigured(PropertyCollectionMap properties, MultiWayHelper multiWayHelper) {
        boolean isAnyChildModeConfigured = false;
        Collection<String> xmlNames = multiWayHelper.getXmlNames();
        for (String xmlName : xmlNames) {
            if(PropertiesUtils.isChildElement(xmlName, properties)) {
                isAnyChildModeConfigured |= true;
                break;
            }
        }
        return isAnyChildModeConfigured;
    }

    /**
     * Gathers requirements from the definition and from the nested collections, and passes only
     * when RequirementValidator reports that every one of them passed for the project.
     */
    private static boolean areAllRequirementsFullfilled(NodeDefinition definition, PropertyCollectionMap updatedProperties, IMuleProject muleProject) {
        Collection<Requirement> requirements = MetadataHelpers.getRequirementsFor(definition, updatedProperties, muleProject.getModuleManager());
        final ValidationResultSet jarValidationResultSet = RequirementValidator.validate(muleProject, requirements);
        final boolean jarRequirements = jarValidationResultSet.allPassed();
        return jarRequirements;
    }

    /**
     * Nested-collection requirements come first, then the definition's own. The collection is
     * freshly built, so addAll changes nothing shared, and duplicates are kept.
     */
    public static Collection<Requirement> getRequirementsFor(NodeDefinition definition, PropertyCollectionMap updatedProperties, IMuleModuleManager muleModuleManager) {


        Collection<Requirement> childRequirements = getChildRequirements(updatedProperties, muleModuleManager);
        childRequirements.addAll(definition.getRequirements());
        return childRequirements;
    }

    /**
     * Only the keys of the nested collections are used, each mapped to a nested definition; keys
     * without a known definition add nothing.
     */
    private static Collection<Requirement> getChildRequirements(PropertyCollectionMap updatedProperties, IMuleModuleManager muleModuleManager) {
        Collection<Requirement> childRequirements = new ArrayList<>();
        updatedProperties.getPropertyCollections().forEach(
                (property, value) -> {
                    String nodeDefinitionId = PropertiesUtils.getNodeDefinitionId(property);
                    NestedDefinition nestedDefinition = muleModuleManager.getNestedDefinition(nodeDefinitionId);
                    if (nestedDefinition != null) {
                        childRequirements.addAll(nestedDefinition.getRequirements());
                    }
                }
        );
        return childRequirements;
    }

    /**
     * Null when the node has no meta or the status string is empty; otherwise whatever
     * ConnectivityStatus.parseStatus makes of the string.
     */
    public static ConnectivityStatus getConnectivityTestingStatus(IMessageFlowNode node) {
        ConnectivityStatus returnType = null;
        AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(node);
        if (metaObject != null) {
            String connectivityTestingStatus = metaObject.getConnectivityTesting();
            if (!StringUtils.isEmpty(connectivityTestingStatus)) {
                returnType = ConnectivityStatus.parseStatus(connectivityTestingStatus);
            }
        }
        return returnType;
    }

    /**
     * Resolves the node's global reference by scanning the project's cached configurations in
     * order. The first configuration that holds the element ends the search, even when that
     * element has no meta, in which case the result is null. The result is also null when no
     * configuration holds the element.
     */
    public static MetadataKeyDisplay getMetadataKeyDisplay(IMessageFlowNode node, IMuleProject project) {
        MetadataKeyDisplay returnType = null;
        String configRef = MetadataUtils.getGlobalReference(node);
        Collection<MuleConfiguration> muleConfigs = project.getConfigurationsCache().getConfigurations();
        for (MuleConfiguration muleConfiguration : muleConfigs) {
            GlobalElement globalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, configRef);
            if (globalElement != null) {
                AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(globalElement);
                if (metaObject != null) {
                    String stringMetadataKeyDisplay = metaObject.getMetadataKeyDisplay();
                    returnType = MetadataKeyDisplay.parseMetadataKeyDisplay(stringMetadataKeyDisplay);
                }
                break;
            }
        }
        return returnType;
    }

    public static String getMetadataKeyDisplayName(MetadataKey metadataKey, MetadataKeyDisplay displayType) {
        return getMetadataKeyDisplayName(metadataKey.getId(), metadataKey.getDisplayName(), displayType);
    }

    /** The same, for a key of a connector's DataSense metadata (the query builder's types). */
    public static String getMetadataKeyDisplayName(MetaDataKey metadataKey, MetadataKeyDisplay displayType) {
        return getMetadataKeyDisplayName(metadataKey.getId(), metadataKey.getDisplayName(), displayType);
    }

    /**
     * ID gives only the id and DISPLAY_NAME only the display name. Any other value, including
     * null, gives "name (id)" unless the two are equal. Example: id "acct" and name "Account" give
     * "Account (acct)", while id and name both "Account" give "Account".
     */
    private static String getMetadataKeyDisplayName(String id, String displayName, MetadataKeyDisplay displayType) {
        if (MetadataKeyDisplay.ID.equals(displayType)) {
            return id;
        }

        if (MetadataKeyDisplay.DISPLAY_NAME.equals(displayType)) {
            return displayName;
        }

        // Objects.equals tolerates a null display name or id here, before string concatenation.
        if (Objects.equals(displayName, id)) {
            return displayName;
        }

        return displayName + " (" + id + ")";
    }
    
    /**
     * Delegates with no new property values.
     */
    public static MetadataStatus getMetadataStatus(IMessageFlowNode node) {
        return getMetadataStatus(null, node);
    }

    /**
     * Defaults to true when the node has no meta; otherwise the meta's isUsesMetadataTypes
     * decides.
     */
    public static boolean usesMetadataKeys(IMessageFlowNode node) {
        boolean usesMetadataKeys = true;
        AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(node);
        if (metaObject != null) {
            usesMetadataKeys = metaObject.isUsesMetadataTypes();
        }
        return usesMetadataKeys;
    }

    /**
     * The status comes from the node definition's meta; the result is null when there is no meta
     * or the status string is empty, and otherwise the parsed status.
     */
    public static MetadataStatus getMetadataStatus(PropertyCollectionMap newValuesProperties, IMessageFlowNode node) {
        MetadataStatus metadataStatus = null;
        AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(node);
        if (metaObject != null) {
            String metadataTestingStatus = metaObject.getMetadataStatus();
            if (!StringUtils.isEmpty(metadataTestingStatus)) {
                metadataStatus = MetadataStatus.parseStatus(metadataTestingStatus);
            }
        }
        return metadataStatus;
    }

    /**
     * Any parsed status other than OFF counts, while a null status gives false. This is broader
     * than connectorHasMetadata, which accepts only DYNAMIC and STATIC.
     */
    public static boolean usesMetadata(IMessageFlowNode node) {
        MetadataStatus metadataStatus = MetadataHelpers.getMetadataStatus(node);
        if (metadataStatus != null && metadataStatus != MetadataStatus.OFF) {
            return true;
        }
        return false;
    }

    /**
     * Looks for the element in the current configuration first and scans the whole project only
     * when it is not found there.
     */
    public static boolean configUsesMetadata(MuleConfiguration currentMuleConfig, IMuleProject project, String configRefName) {
        boolean retVal = false;
        GlobalElement globalElement = CoreUtils.retrieveGlobalElement(currentMuleConfig, configRefName);
        if (globalElement != null) {
            retVal = MetadataHelpers.usesMetadata(globalElement);
        } else {
            retVal = configUsesMetadata(project, configRefName);
        }
        return retVal;
    }

    /**
     * The first configuration holding the named element decides; false when none holds it.
     */
    public static boolean configUsesMetadata(IMuleProject project, String configRefName) {
        boolean retVal = false;
        Collection<MuleConfiguration> muleConfigs = project.getConfigurationsCache().getConfigurations();
        for (MuleConfiguration muleConfiguration : muleConfigs) {
            GlobalElement globalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, configRefName);
            if (globalElement != null) {
                retVal = MetadataHelpers.usesMetadata(globalElement);
                break;
            }
        }
        return retVal;
    }

    /**
     * Null-safe route from a node to its definition's meta.
     */
    public static AbstractComponentMeta getMetaObjectFrom(IMessageFlowNode node) {
        AbstractComponentMeta meta = null;
        if (node != null) {
            NodeDefinition definition = node.getDefinition();
            meta = getMetaObjectFrom(definition);
        }
        return meta;
    }

    /**
     * The meta is a service registered on the definition and cast to AbstractComponentMeta; the
     * result is null when the definition is null or offers no such service.
     */
    public static AbstractComponentMeta getMetaObjectFrom(NodeDefinition nodeDef) {
        AbstractComponentMeta metaObject = null;
        if (nodeDef != null) {
            AbstractComponentMeta metaFromNodeDef = (AbstractComponentMeta) nodeDef.getService(AbstractComponentMeta.class);
            if (metaFromNodeDef != null) {
                metaObject = metaFromNodeDef;
            }
        }
        return metaObject;
    }


    /**
     * Only ConnectivityStatus.ON counts; a null or any other status gives false.
     */
    public static boolean isTesteable(MessageFlowNode messageFlowNode) {
        ConnectivityStatus connectivityTestingStatus = MetadataHelpers.getConnectivityTestingStatus(messageFlowNode);
        if (connectivityTestingStatus == ConnectivityStatus.ON) {
            return true;
        }
        return false;
    }

    /**
     * The definition's own label wins when non-blank; otherwise the default label is returned.
     */
    public static String getTestButtonLabel(MessageFlowNode messageFlowNode) {
        String label = DEFAULT_TEST_CONNECTION_LABEL;
        AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(messageFlowNode);
        if (metaObject != null) {
            String connectivityTestingLabel = metaObject.getConnectivityTestingLabel();
            if (!StringUtils.isBlank(connectivityTestingLabel)) {
                label = connectivityTestingLabel;
            }
        }
        return label;
    }

    /**
     * Category names from the meta, or an empty immutable list when the node has no meta.
     */
    public static List<String> getOperationCategories(IMessageFlowNode node) {
        AbstractComponentMeta metaObject = MetadataHelpers.getMetaObjectFrom(node);
        if (metaObject != null) {
            AbstractComponentMeta service = MetadataHelpers.getMetaObjectFrom(node);
            if (service != null) {
                return service.getCategoryNames();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Only DYNAMIC or STATIC counts; OFF, any other status or a null status gives false.
     */
    public static boolean connectorHasMetadata(IMessageFlowNode messageFlowNode) {
        MetadataStatus metadataStatus = MetadataHelpers.getMetadataStatus(messageFlowNode);
        if (metadataStatus == MetadataStatus.DYNAMIC || metadataStatus == MetadataStatus.STATIC) {
            return true;
        }
        return false;
    }

    /**
     * The page's node is regenerated with the host's values to read its current global reference.
     * The node belongs to the page when the projects match and either checkNodeEquality says it is
     * the page's node, or its name equals that reference, meaning it is the global element the
     * page points at. A blank name never matches.
     */
    public static boolean belongsToPropertyPage(IMuleProject muleProject, IMessageFlowNode messageFlowNode, AttributesPropertyPage attributesPropertyPage) {
        IMessageFlowNode currentNode = attributesPropertyPage.getMessageFlowNode();
        IMessageFlowNode updatedNode = MessageFlowUtils.generateNodeToTest(currentNode, attributesPropertyPage.getHost());
        String globalReferenceName = MetadataUtils.getGlobalReference(updatedNode);
        String nameProperty = CoreUtils.getNameProperty(messageFlowNode);
        if (attributesPropertyPage.getMuleProject().equals(muleProject)) {
            if (MessageFlowUtils.checkNodeEquality(currentNode, messageFlowNode)) {
                return true;
            }
            if (StringUtils.isNotBlank(nameProperty) && nameProperty.equals(globalReferenceName)) {
                return true;
            }
        }
        return false;
    }

    public static ComponentId defineComponentIdProperty(IMessageFlowNode node, PropertyCollectionMap properties, ComponentId componentId) {
        if (componentId.isUndefined() && ComponentId.acceptsAutogeneratedDocIdValue(node)) {
            componentId = ComponentId.create();
            properties.addProperty("doc:id", componentId.toString());
            PropertyCollection newProperties = PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) node.getProperties());
            newProperties.setProperty("doc:id", componentId.toString());
            node.setProperties(newProperties);
        }

        return componentId;
    }

    /**
     * Builds a new enricher: payload and attributes come from current when non-null, else from
     * previous, and variables are the union with current winning on shared names. Example:
     * previous {a→T1, b→T2} and current {b→T3} give {a→T1, b→T3}.
     */
    public static MetadataEventEnricher mergeMetadataContents(MetadataEventEnricher previous, MetadataEventEnricher current) {
        MetadataEventEnricher enricher = new MetadataEventEnricher();

        enricher.setPayload(Optional.ofNullable(current.getPayload()).orElse(previous.getPayload()));
        enricher.setAttributes(Optional.ofNullable(current.getAttributes()).orElse(previous.getAttributes()));

        for (Map.Entry<String, MetadataTypeRef> entry : mergeMaps(previous.getVariables(), current.getVariables()).entrySet()) {
            enricher.addVariable(entry.getKey(), entry.getValue());
        }

        return enricher;
    }

    private static Map<String, MetadataTypeRef> mergeMaps(Map<String, MetadataTypeRef> map1, Map<String, MetadataTypeRef> map2) {
        // Copying map1 first lets putAll of map2 overwrite shared keys; neither input map is
        // modified.
        Map<String, MetadataTypeRef> variables = Maps.newHashMap(map1);
        variables.putAll(map2);
        return variables;
    }

    /**
     * The first category name of the node, or a fixed placeholder when the node has no categories.
     */
    public static String getMessageFlowCategory(IMessageFlowNode messageFlowNode) {
        List<String> categories = MetadataHelpers.getOperationCategories(messageFlowNode);
        String category = "#Default Category#";
        if (!categories.isEmpty()) {
            category = categories.get(0);
        }
        return category;
    }

    /**
     * Delegates to the MetadataCacheKeyProvider service registered on the node's definition.
     */
    public static String getMetadataCacheKey(IMessageFlowNode messageFlowNode) {
        return ((MetadataCacheKeyProvider) messageFlowNode.getDefinition().getService(MetadataCacheKeyProvider.class)).getKey(messageFlowNode);
    }

    /**
     * The comparison operators of a DSQL filter, in the order the query builder offers them.
     */
    private static final String[] DSQL_OPERATORS = {"=", "<>", ">", "<", ">=", "<=", "like"};

    /**
     * An input argument known by its name: the node's attribute of that name, its Java type and its
     * default value. The dynamic input argument is the one that takes the payload.
     */
    public static class ExtendedArgumentData extends ArgumentData {

        public ExtendedArgumentData(String argName, String javaType, String defaultValue) {
            super(argName, javaType, defaultValue);
        }

        /**
         * Alias for getName.
         */
        public String getArgName() {
            return getName();
        }
    }

    /**
     * The first attribute, top-level or a direct child of a composite, that the filter accepts, in
     * getAllAttributes order; null when none does or the node has no meta.
     */
    private static AttributeHelper findAttribute(IMessageFlowNode node, Predicate<AttributeHelper> filter) {
        // Searches the top-level attributes and one level of composite children only.
        AbstractComponentMeta metaObject = getMetaObjectFrom(node);
        if (metaObject != null) {
            for (AttributeHelper attHelper : metaObject.getAllAttributes()) {
                if (filter.test(attHelper)) {
                    return attHelper;
                }
                if (attHelper instanceof AbstractCompositeAttributeHelper) {
                    for (AttributeHelper child : ((AbstractCompositeAttributeHelper) attHelper).getChildren()) {
                        if (filter.test(child)) {
                            return child;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null helper gives null. The Java type is the name of the helper's type, and the default
     * value is its toString form; either is null when absent.
     */
    private static ExtendedArgumentData toArgumentData(AttributeHelper helper) {
        if (helper == null) {
            return null;
        }
        Object defaultValue = helper.getDefaultValue();
        String javaType = helper.getType() != null ? helper.getType().getName() : null;
        return new ExtendedArgumentData(helper.getId(), javaType, defaultValue != null ? defaultValue.toString() : null);
    }

    /**
     * The argument behind the node's attribute named argumentId; null when the node has no such
     * attribute.
     */
    public static ArgumentData getInputArgument(IMessageFlowNode node, String argumentId) {
        // A null id returns null without searching the attributes.
        return argumentId == null ? null : toArgumentData(findAttribute(node, helper -> argumentId.equals(helper.getId())));
    }

    /**
     * The argument that takes the message payload: the attribute whose default value is
     * #[payload]. Null when the node has none.
     */
    public static ExtendedArgumentData getDynamicInputArgument(IMessageFlowNode node) {
        // The default value is trimmed before comparison, so surrounding whitespace still matches.
        return toArgumentData(findAttribute(node, helper -> helper.getDefaultValue() != null
                && "#[payload]".equals(helper.getDefaultValue().toString().trim())));
    }

    /**
     * The return type the node's definition declares; null when it declares none.
     */
    public static ReturnType getReturnTypeFor(IMessageFlowNode node) {
        // The declared return type is trimmed before being wrapped.
        AbstractComponentMeta metaObject = getMetaObjectFrom(node);
        if (metaObject != null && StringUtils.isNotBlank(metaObject.getReturnType())) {
            return new ReturnType(metaObject.getReturnType().trim());
        }
        return null;
    }

    /**
     * The name of the node's type chooser attribute (the one holding the metadata type); null when
     * it has none.
     */
    public static String getTypeAttributeName(IMessageFlowNode node) {
        // The first attribute flagged as a type chooser, in the same search order as
        // findAttribute.
        AttributeHelper typeChooser = findAttribute(node, AttributeHelper::isTypeChooser);
        return typeChooser != null ? typeChooser.getId() : null;
    }

    /**
     * The attributes whose change forces metadata to be fetched again: the definition's
     * comma-separated list, trimmed. Empty when it declares none.
     */
    public static List<String> getForceMetadataRefreshAttributes(IMessageFlowNode node) {
        // Example: " a, ,b " gives ["a", "b"]; blank entries are dropped and the rest are trimmed.
        List<String> attributes = new ArrayList<>();
        AbstractComponentMeta metaObject = getMetaObjectFrom(node);
        if (metaObject != null && StringUtils.isNotBlank(metaObject.getForceMetadataRefreshAttributes())) {
            for (String attribute : metaObject.getForceMetadataRefreshAttributes().split(",")) {
                if (StringUtils.isNotBlank(attribute)) {
                    attributes.add(attribute.trim());
                }
            }
        }
        return attributes;
    }

    /**
     * A descriptor is usable when the retrieval itself did not fail and the output was retrieved.
     */
    public static boolean isResultUseable(StudioInputOutputMetadataDescriptor metadataDescriptor) {
        // A null descriptor is unusable. A retrieval result, when present, must be SUCCESS, while
        // a missing one is tolerated. The output must then be SUCCESS with a non-null value.
        if (metadataDescriptor == null) {
            return false;
        }
        Result<?> metadataResult = metadataDescriptor.getMetadataResult();
        if (metadataResult != null && metadataResult.getStatus() != Result.Status.SUCCESS) {
            return false;
        }
        Result<?> output = metadataDescriptor.getOutputMetaData(null);
        return output != null && output.getStatus() == Result.Status.SUCCESS && output.get() != null;
    }

    /**
     * User-defined metadata of a node is kept under the node's component id (doc:id).
     */
    public static String getCustomMetadataId(IMessageFlowNode node) {
        // A null node or null properties gives null; otherwise the doc:id value is returned.
        if (node == null || node.getProperties() == null) {
            return null;
        }
        return PropertiesUtils.getPropertyValue((IPropertyCollectionReadCapability) node.getProperties(), "doc:id");
    }

    /**
     * Gives the node the component id its user-defined metadata is kept under: the given one, else the one its
     * properties hold, else a new one; written into the properties and the node. Returns the id.
     */
    public static String setMetadataIdProperty(PropertyCollectionMap properties, IMessageFlowNode node, String metadataId) {
        // Example: a blank metadataId and properties without doc:id give a fresh random UUID; an
        // existing doc:id in the properties is kept instead.
        String id = StringUtils.isNotBlank(metadataId) ? metadataId
            : properties.getProperty("doc:id", java.util.UUID.randomUUID().toString());
        properties.addProperty("doc:id", id);
        // The caller's property map, now holding doc:id, becomes the node's property collection.
        node.setProperties(properties.asPropertyCollection());
        return id;
    }

    public static boolean hasCustomMetadata(IMessageFlowNode node) {
        // True whenever the node carries any non-blank doc:id.
        return StringUtils.isNotBlank(getCustomMetadataId(node));
    }

    /**
     * True when the project's DataSense cache holds metadata for the node's config reference,
     * operation and type.
     */
    public static boolean isMetadataAlreadyInCache(IMessageFlowNode node, IMuleProject muleProject, MuleConfiguration muleConfiguration) {
        // A node without a config reference cannot be cached, so the answer is false before any
        // lookup.
        String configRefName = MetadataUtils.getGlobalReference(node);
        if (StringUtils.isBlank(configRefName)) {
            return false;
        }
        // The cache is keyed by config reference, operation name and the value of the type chooser
        // attribute.
        String typeValue = MetadataUtils.getTypeValue(node, getTypeAttributeName(node));
        return MetadataCacheManager.getCacheFor(muleProject).getMetadata(configRefName, MetadataUtils.getOperationName(node), typeValue) != null;
    }

    /**
     * The strategy by the node's query: a DSQL query, a native query, or none (the default). The
     * query attribute is "query" unless the auxiliary property queryAttributeName names another.
     */
    public static IMetadataStrategy getMetadataStrategy(PropertyCollection properties, String type) {
        // The DSQL prefix is checked before non-blankness, so a DSQL query never falls through to
        // the native strategy; a null or blank query gives the default strategy.
        String attributeName = "query";
        IReadOnlyPropertyCollection readProperties = new ReadOnlyPropertyCollection(properties);
        IReadOnlyProperty auxiliaryAttributeNameProperty = PropertiesUtils.findAuxiliaryPropertyByName(readProperties, "queryAttributeName");
        if (auxiliaryAttributeNameProperty != null) {
            attributeName = auxiliaryAttributeNameProperty.getValue();
        }
        IReadOnlyProperty queryProperty = PropertiesUtils.findPropertyByName(readProperties, attributeName);
        String query = queryProperty != null ? queryProperty.getValue() : null;
        if (query != null && query.startsWith(QueryLanguage.DSQL.getPrefix())) {
            return new DsqlQueryMetadataStrategy();
        }
        if (StringUtils.isNotBlank(query)) {
            return new NativeQueryMetadataStrategy();
        }
        return new DefaultMetadataStrategy();
    }

    /**
     * The DataSense requirements of the global element named configRefName, with its current
     * properties; false when the project has no such element.
     */
    public static boolean areGlobalConfigDataSenseRequirementsFulfilled(String configRefName, IMuleProject muleProject) {
        // Finds the configuration holding the element first, then the element itself; a missing
        // element or definition gives false.
        MuleConfiguration muleConfiguration = MetadataUtils.getMuleConfigurationFor(muleProject, configRefName);
        GlobalElement globalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, configRefName);
        if (globalElement == null || globalElement.getDefinition() == null) {
            return false;
        }
        // Checks the element's stored properties, not any values still being edited on a page.
        return areDataSenseRequirementsFulfilled(globalElement.getDefinition(), globalElement.getProperties().toPropertyCollectionMap(), muleProject);
    }

    /**
     * Resolves each DSQL_OPERATORS entry through the shared operator factory, in array order.
     */
    public static List<Operator> getAllOperators() {
        List<Operator> operators = new ArrayList<>();
        for (String operator : DSQL_OPERATORS) {
            operators.add(QueryModelOperatorFactory.getInstance().getOperator(operator));
        }
        return operators;
    }

    /**
     * The operators the field declares for DSQL filters; none when it declares none.
     */
    public static List<Operator> getSupportedOperators(MetaDataField metaDataField) {
        // A null field, or one without the operators property, gives an empty list.
        List<Operator> operators = new ArrayList<>();
        if (metaDataField != null && metaDataField.hasProperty(DsqlQueryOperatorsMetaDataFieldProperty.class)) {
            operators.addAll(metaDataField.getProperty(DsqlQueryOperatorsMetaDataFieldProperty.class).getSupportedOperators());
        }
        return operators;
    }

    /**
     * The fields of a structured model; a list's are those of its element model. Other models have
     * none.
     */
    public static List<MetaDataField> collectFields(MetaDataModel metadataModel) {
        // Lists recurse into their element model, so a list of lists reaches the innermost
        // structured model; each call returns a new list the caller may change.
        if (metadataModel instanceof StructuredMetaDataModel) {
            return new ArrayList<>(((StructuredMetaDataModel) metadataModel).getFields());
        }
        if (metadataModel instanceof ListMetaDataModel) {
            return collectFields(((ListMetaDataModel) metadataModel).getElementModel());
        }
        return new ArrayList<>();
    }

    /**
     * The keys of the given categories; all of them when no category is given. A key without a
     * category belongs to every one.
     */
    public static List<MetaDataKey> getFilteredMetadataKeysByCategory(List<MetaDataKey> metadataKeys, List<String> categories) {
        // A null key list gives an empty list. Example: with categories ["A"], keys in category A
        // and keys with no category are kept, while keys in category B are dropped.
        List<MetaDataKey> filtered = new ArrayList<>();
        if (metadataKeys == null) {
            return filtered;
        }
        for (MetaDataKey key : metadataKeys) {
            if (categories == null || categories.isEmpty() || key.getCategory() == null || categories.contains(key.getCategory())) {
                filtered.add(key);
            }
        }
        return filtered;
    }
}
