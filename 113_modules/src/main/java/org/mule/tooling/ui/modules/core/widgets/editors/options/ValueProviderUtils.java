/*
 * Helpers for value providers behind enum field editors. They check that an editor's prerequisite
 * properties have values, build a request key from those values and the node type, queue a
 * retrieval request with the node's configuration path, and turn returned Value trees into
 * EnumOption lists. Prerequisites and key parts are looked up in top-level properties first, then
 * in properties of direct child collections. Connection parameters get a "connection" suffix on
 * both the key's element id and the node path.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.options;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.mule.tooling.client.api.value.Value;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class ValueProviderUtils {

    private static final String CONNECTION_COMPONENT_PATH = "connection";

    private static final String TYPE_STEREOTYPE = "CONNECTION";

    private static final String NAMESPACE_STEREOTYPE = "MULE";

    /**
     * Matches MULE:CONNECTION stereotypes; compared with equals against a definition's stereotype
     * and each of its parents.
     */
    private static final Stereotype CONNECTION_STEREOTYPE = new Stereotype(NAMESPACE_STEREOTYPE, TYPE_STEREOTYPE);

    /**
     * Returns true when the helper declares no prerequisites. A prerequisite counts as missing
     * only if it has no non-empty top-level property, no child collection of that name, and no
     * direct child collection holding a non-empty property of that name. The first missing one
     * stops the loop with false.
     */
    public static boolean areAllPrerequisitedFieldsConfigured(final IFieldEditor editor, final PropertyCollection properties) {
        boolean areAllRequiredFieldsConfigured = true;
        if (editor.getHelper().getPrerequisites().isPresent()) {
            List<String> prerequisites = editor.getHelper().getPrerequisites().get();
            for (String requiredProperty : prerequisites) {
                if (attributeAndChildAreNotInCollection(requiredProperty, properties) && !propertyIsPresentAtAnyChildPropertyCollection(properties, requiredProperty)) {
                    areAllRequiredFieldsConfigured = false;
                    break;
                }
            }
        }
        return areAllRequiredFieldsConfigured;
    }

    /**
     * Looks only one level down; properties in deeper collections are not seen.
     */
    private static boolean propertyIsPresentAtAnyChildPropertyCollection(final PropertyCollection properties, String requiredProperty) {
        return properties.getPropertyCollections()
                .stream()
                .filter(prop -> prop.getProperty(requiredProperty) != null && StringUtils.isNotEmpty(prop.getProperty(requiredProperty).getValue()))
                .findFirst()
                .isPresent();
    }

    private static boolean attributeAndChildAreNotInCollection(String requiredProperty, PropertyCollection properties) {
        final Property property = properties.getProperty(requiredProperty);
        // A child collection named after the attribute counts as configured whatever it contains.
        if (((property == null || StringUtils.isEmpty(property.getValue())) && properties.getPropertyCollection(requiredProperty) == null)) {
            return true;
        }
        return false;
    }

    /**
     * Expects the helper's prerequisites to be present, since Optional.get throws
     * NoSuchElementException otherwise. Example: prerequisites [a, b], with a top-level a = "x"
     * and b only inside a child collection as "y", give parameters a=x, b=y and element id equal
     * to the node type. A prerequisite found nowhere is left out of the key.
     */
    public static ValueProviderKey createValueProviderRequestKey(final IFieldEditor editor, final IMessageFlowNode node, final PropertyCollection properties,
                                                                 final EnumHelper enumHelper) {
        ValueProviderKey.ValueProviderKeyBuilder valueKeyBuilder = ValueProviderKey.builder(enumHelper.getProviderName()).withElementId(node.getType());
        for (String prerequisite : editor.getHelper().getPrerequisites().get()) {

            Property property = properties.getProperty(prerequisite);

            // A top-level property wins even when its value is empty.
            if (property != null) {
                valueKeyBuilder.withParameter(prerequisite, property.getValue());
                continue;
            }
            // Takes the first property of that name among direct children, whatever its value.
            Optional<Property> findFirst = properties.getPropertyCollections().stream().flatMap(x -> x.getProperties().stream()).filter(prop -> prop.getName().equals(prerequisite))
                    .findFirst();
            if (findFirst.isPresent()) {
                property = findFirst.get();
                valueKeyBuilder.withParameter(prerequisite, property.getValue());
            }

        }
        if (isConnectionParameter(editor, properties)) {
            // For connection parameters the element id is set again, as "<node type>/connection",
            // the same suffix getNodePath adds to the path.
            valueKeyBuilder.withElementId(node.getType() + "/" + CONNECTION_COMPONENT_PATH);
        }

        final ValueProviderKey key = valueKeyBuilder.build();
        return key;
    }

    /**
     * Converts the provided values to enum options. When the helper declares key parts, the values configured for
     * them are used to walk down the values tree and only the matching level is converted; an empty list is
     * returned when a key part is not configured.
     */
    public static List<EnumOption> generateEnumOptionsList(final PropertyCollection properties, final EnumHelper enumHelper, final Set<Value> values) {
        // Without key parts, only the top level of the value tree is converted and child levels
        // are ignored.
        if (enumHelper.getKeyParts().isEmpty()) {
            return toEnumList(values);
        }
        return getEntriesFor(enumHelper, properties, values);
    }

    private static List<EnumOption> toEnumList(Set<Value> values) {
        return values.stream().map(value -> new EnumOption(value.getId(), value.getDisplayName())).collect(Collectors.toList());
    }

    private static List<EnumOption> getEntriesFor(final EnumHelper enumHelper, final PropertyCollection properties, final Set<Value> values) {
        // A LinkedHashMap keeps the key parts' declared order, because each key part selects one
        // level of the tree in turn.
        Map<String, String> configuredValues = new LinkedHashMap<>();
        for (String keyPart : enumHelper.getKeyParts()) {
            Property property = properties.getProperty(keyPart);
            if (property != null) {
                configuredValues.put(keyPart, property.getValue());
                continue;
            }

            Optional<Property> findFirst = properties.getPropertyCollections().stream().flatMap(x -> x.getProperties().stream()).filter(prop -> prop.getName().equals(keyPart))
                    .findFirst();
            if (findFirst.isPresent()) {
                property = findFirst.get();
                configuredValues.put(keyPart, property.getValue());
                continue;
            }
            // A key part with no property anywhere yields no options.
            return Collections.emptyList();
        }
        // Duplicate key parts collapse into one map entry, so the sizes differ and the result is
        // empty.
        if (enumHelper.getKeyParts().size() != configuredValues.size()) {
            return Collections.emptyList();
        }
        Set<Value> returnValues = locatedMatchingSetOfValues(configuredValues, values);
        return toEnumList(returnValues);
    }

    /**
     * Walks down one tree level per configured value. Example: {region: "eu", bucket: "b1"}, where
     * the top level has id "eu" and its children include "b1", gives two matched levels and
     * returns b1's children. If "eu" is absent, the count stays short, the next value is searched
     * in the same level, and the result is the empty set.
     */
    private static Set<Value> locatedMatchingSetOfValues(final Map<String, String> configuredValues, final Set<Value> values) {
        Set<Value> currentLevel = values;
        Set<Value> returnValues = Collections.emptySet();
        int matchedLevels = 0;
        for (String key : configuredValues.keySet()) {
            String value = configuredValues.get(key);
            for (Value entry : currentLevel) {
                // A null configured value never matches, because equals(null) is false.
                if (entry.getId().equals(value)) {
                    matchedLevels++;
                    currentLevel = entry.getChilds();
                    break;
                }
            }
        }
        if (matchedLevels == configuredValues.size()) {
            returnValues = currentLevel;
        }
        return returnValues;
    }

    public static void dispatchValueProviderRequest(final IFieldEditor editor, final IMessageFlowNode node, final Supplier<IMessageFlowNode> generateNodeToTestSupplier,
                                                    final IMessageFlowNode updatedCurrentNode, final Function<IMessageFlowNode, PropertyCollectionMap> updatedPropertiesProvider,
                                                    final PropertyCollection properties, final ValueProviderKey key) {
        // Nothing is queued when no flow editor is active or the editor has no parent page.
        MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
        if (flowEditorFromActivePage != null) {
            try {
                AttributesPropertyPage attributesPropertyPage = editor.getParentPage();
                if (attributesPropertyPage != null) {
                    IMuleProject muleProject = flowEditorFromActivePage.getMuleProject();
                    MuleConfiguration muleConfiguration = flowEditorFromActivePage.getMuleConfiguration();

                    Optional<MulePath> nodePath = getNodePath(editor, node, updatedCurrentNode, properties, muleConfiguration);
                    // An unresolved path means no request is queued.
                    if (nodePath.isPresent()) {
                        ValuesRetrievalManager.ValuesProviderRequest request = new ValuesRetrievalManager.ValuesProviderRequest(muleProject, muleConfiguration, key, node,
                                ((EnumHelper) editor.getHelper()).getProviderName(), nodePath.get(), generateNodeToTestSupplier, updatedPropertiesProvider);
                        ValuesRetrievalManager.getInstance().queue(request);
                    }
                }
            } catch (Exception e) {
                MuleCorePlugin.logError("Error getting values for editor...", e);
            }

        }
    }

    /**
     * The original node's path is preferred over the path of the edited copy. If the original has
     * no path and is global, the path is built from the copy's name property. A connection
     * parameter adds a "connection" child segment, and the result is empty when no path resolves.
     */
    private static Optional<MulePath> getNodePath(final IFieldEditor editor, final IMessageFlowNode node, final IMessageFlowNode updatedCurrentNode,
                                    final PropertyCollection properties, final MuleConfiguration muleConfiguration) {
        // path of the currently edited copy of the node
        MulePath nodePath = muleConfiguration.getPathFor((MessageFlowEntity) updatedCurrentNode);
        // path of the original node
        MulePath originalPath = muleConfiguration.getPathFor((MessageFlowEntity) node);
        if (originalPath != null) {
            nodePath = originalPath;
        } else if (CoreUtils.isGlobal(node)) {
            nodePath = MulePath.fromPath(CoreUtils.getNameProperty(updatedCurrentNode));
        }
        if (isConnectionParameter(editor, properties)) {
            nodePath = nodePath.createChild(CONNECTION_COMPONENT_PATH);
        }
        return Optional.ofNullable(nodePath);
    }

    /**
     * Only AbstractFieldEditor instances can qualify. The collection itself is tested first, then
     * every nested collection is searched depth-first, and the first hit returns true.
     */
    private static boolean isConnectionParameter(final IFieldEditor editor, final PropertyCollection properties) {
        if (editor instanceof AbstractFieldEditor) {
            AbstractFieldEditor fieldEditor = (AbstractFieldEditor) editor;
            if (isConnectionParameter0(fieldEditor, properties)) {
                return true;
            }
            for (PropertyCollection propertyCollection : properties.getPropertyCollections()) {
                if (isConnectionParameter(editor, propertyCollection)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The collection's name is mapped to a node definition id and then to a nested definition. It
     * qualifies only when that definition carries a connection stereotype and the editor's
     * attribute occurs somewhere inside the collection.
     */
    private static boolean isConnectionParameter0(final AbstractFieldEditor editor, final PropertyCollection properties) {
        String propertyCollectionKey = properties.getName();
        String defId = propertyCollectionKey != null ? PropertiesUtils.getNodeDefinitionId(propertyCollectionKey) : null;
        if (defId != null) {
            NodeDefinition nodeDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(defId);
            if (nodeDefinition != null) {
                Stereotype stereotype = nodeDefinition.getStereotype();
                if (hasAConnectionStereoType(stereotype)) {
                    return checkExistency(editor, properties);
                }

            }
        }

        return false;
    }

    /**
     * Follows the parent chain, so a stereotype derived from MULE:CONNECTION also counts.
     */
    private static boolean hasAConnectionStereoType(final Stereotype stereotype) {
        if (CONNECTION_STEREOTYPE.equals(stereotype)) {
            return true;
        }
        final Stereotype parent = stereotype.getParent();
        if (parent != null) {
            return hasAConnectionStereoType(parent);
        }
        return false;
    }


    /**
     * Searches this collection and all nested ones recursively for a property whose name equals
     * the helper's id.
     */
    private static boolean checkExistency(final AbstractFieldEditor editor, final PropertyCollection properties) {
        if (properties.getProperty(editor.getHelper().getId()) != null) {
            return true;
        }

        for (PropertyCollection propertyCollection : properties.getPropertyCollections()) {
            if (checkExistency(editor, propertyCollection)) {
                return true;
            }
        }

        return false;
    }
}
