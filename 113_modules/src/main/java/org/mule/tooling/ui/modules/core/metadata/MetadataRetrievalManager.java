/*
 * Builds the option lists that property editors show for a node's metadata keys, and returns a
 * node's input and output metadata. Each public key lookup takes the category from the updated
 * node, reads keys from the project's types manager under a cache key, optionally narrows them
 * through getInnerKeys using the node's property values, and maps the result to EnumOption through
 * convertMetadataKeysToEnumOptions. The overloads differ in where the cache key comes from: the
 * node itself, a global element name, or a key passed in for configless components. The only state
 * touched is the project's caches and the shared DataSense queues.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataKey;
import org.mule.tooling.client.api.ServiceResponse;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.api.utils.DefaultStudioMetadataDescriptor;
import org.mule.tooling.metadata.cache.IMetadataCache;
import org.mule.tooling.metadata.cache.MetadataCacheManager;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.action.DataSenseOperation;
import org.mule.tooling.ui.modules.core.metadata.action.GetMetadataKeysExecutor;
import org.mule.tooling.ui.modules.core.metadata.action.GetMetadataTypes;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseProcessorQueue;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseSerialProcessQueue;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

/**
 * Static helpers that turn cached metadata keys into EnumOption lists for property editors.
 * Lookups read the project's types manager and, only when the caller asks, queue a DataSense job
 * to fill it. They also give a node's input and output metadata, from the DataSense cache or the
 * Java types its definition declares.
 */
public class MetadataRetrievalManager {

    /**
     * Throws IllegalAccessError so even reflective instantiation fails; every member is static.
     */
    private MetadataRetrievalManager() {
        throw new IllegalAccessError("Not intended to be accesed");
    }

    /**
     * Reads keys under the node's own cache key and never queues a retrieval job, so an empty
     * cache gives an empty list.
     */
    public static List<EnumOption> getEnumOptionsMetadataKeys(MetadataRequestContext metadataRequestContext) {
        String category = MetadataHelpers.getMessageFlowCategory(metadataRequestContext.getUpdatedNode());
        List<MetadataKey> metadataKeys = retrieveMetadataKeys(metadataRequestContext, category);
        List<EnumOption> retrievedEnumOptionsKeys;

        if (metadataKeys == null || metadataKeys.isEmpty()) {
            retrievedEnumOptionsKeys = Collections.emptyList();
        } else {
            // With no key components the top-level keys are shown as they are; otherwise only the
            // children selected by the node's current property values are shown.
            if (!metadataRequestContext.getKeyComponents().isEmpty()) {
                Collection<MetadataKey> innerKeys = getInnerKeys(
                        metadataKeys,
                        metadataRequestContext.getKeyComponents(),
                        metadataRequestContext.getUpdatedNode().getProperties());
                // getInnerKeys returns a plain Collection, so it is copied into a List for the
                // conversion step.
                metadataKeys = new ArrayList<>(innerKeys);
            }
            MetadataKeyDisplay displayType = MetadataHelpers.getMetadataKeyDisplay(
                    metadataRequestContext.getUpdatedNode(),
                    metadataRequestContext.getMuleProject());
            retrievedEnumOptionsKeys = convertMetadataKeysToEnumOptions(displayType, metadataKeys);
        }
        return retrievedEnumOptionsKeys;
    }

    /**
     * Lookup used by the request-context entry point: no job is posted, and a project without a
     * types manager yields an empty list.
     */
    private static List<MetadataKey> retrieveMetadataKeys(
            MetadataRequestContext metadataRequestContext,
            String category) {

        IMuleProject muleProject = metadataRequestContext.getMuleProject();
        IMessageFlowNode updatedNode = metadataRequestContext.getUpdatedNode();
        String metadataCacheKey = MetadataHelpers.getMetadataCacheKey(updatedNode);

        // getTypesManager may return null, which is why the lookup below is guarded and the empty
        // set is the fallback.
        ITypesManager typesManager = muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager();
        Set<MetadataKey> metadataKeys = new HashSet<>();
        if (typesManager != null) {
            metadataKeys = typesManager.getMetadataKeys(metadataCacheKey, category);
        }
        // The list follows the iteration order of the set the types manager returned, so option
        // order is not controlled here.
        return metadataKeys.stream().collect(Collectors.toList());
    }


    /**
     * Shows the top-level keys of the global element named globalRefElementName, with no drilling
     * into children; postJobIfAbsent lets an empty cache trigger a retrieval job.
     */
    public static List<EnumOption> getEnumOptionsMetadataKeys(IMuleProject muleProject,
                                                              MuleConfiguration muleConfiguration,
                                                              IMessageFlowNode originalNode,
                                                              IMessageFlowNode updatedCurrentNode,
                                                              String globalRefElementName,
                                                              boolean postJobIfAbsent,
                                                              String editorId) {
        String category = MetadataHelpers.getMessageFlowCategory(updatedCurrentNode);
        List<MetadataKey> metadataKeys = retrieveMetadataKeys(muleProject, muleConfiguration, globalRefElementName, category,
                                                              postJobIfAbsent,
                                                              originalNode, updatedCurrentNode, editorId);
        List<EnumOption> retrievedEnumOptionsKeys;
        if (metadataKeys == null || metadataKeys.isEmpty()) {
            retrievedEnumOptionsKeys = Collections.emptyList();
        } else {
            MetadataKeyDisplay displayType = MetadataHelpers.getMetadataKeyDisplay(updatedCurrentNode, muleProject);
            retrievedEnumOptionsKeys = convertMetadataKeysToEnumOptions(displayType, metadataKeys);
        }
        return retrievedEnumOptionsKeys;
    }

    /**
     * Null keys are dropped; each remaining key becomes an option whose value is the key id and
     * whose label depends on displayType.
     */
    private static List<EnumOption> convertMetadataKeysToEnumOptions(MetadataKeyDisplay displayType,
                                                                     List<MetadataKey> metadataKeys) {
        return metadataKeys
                .stream()
                .filter(Objects::nonNull)
                .map(metadataKey -> new EnumOption(metadataKey.getId(),
                                                             MetadataHelpers.getMetadataKeyDisplayName(metadataKey, displayType)))
                .collect(Collectors.toList());
    }

    /**
     * Unlike the config-based overloads, the cache key is given directly rather than taken from a
     * global element name. The result is always narrowed by keyComponents, so an empty list keeps
     * the top-level keys and a null list fails inside getInnerKeys.
     */
    public static List<EnumOption> getConfiglessEnumOptionsMetadataKeys(IMuleProject muleProject,
                                                                             MuleConfiguration muleConfiguration,
                                                                             IMessageFlowNode originalNode,
                                                                             IMessageFlowNode updatedCurrentNode,
                                                                             String metadataCacheKey,
                                                                             boolean postJobIfAbsent,
                                                                             List<String> keyComponents,
                                                                             String componentPath,
                                                                             String editorId) {

        // The category is taken from the updated node, so edits not yet saved decide which key set
        // is read.
        String category = MetadataHelpers.getMessageFlowCategory(updatedCurrentNode);
        List<MetadataKey> metadataKeys = retrieveConfiglessMetadataKeys(muleProject, muleConfiguration, metadataCacheKey, category,
                                                                        postJobIfAbsent,
                                                                        originalNode, updatedCurrentNode, componentPath, editorId);

        List<EnumOption> retrievedEnumOptionsKeys;
        if (metadataKeys == null || metadataKeys.isEmpty()) {
            retrievedEnumOptionsKeys = Collections.emptyList();
        } else {
            // Each component names a node property whose value picks one key per level; see
            // getInnerKeys.
            Collection<MetadataKey> innerKeys = getInnerKeys(metadataKeys, keyComponents, updatedCurrentNode.getProperties());
            metadataKeys = new ArrayList<>(innerKeys);
            MetadataKeyDisplay displayType = MetadataHelpers.getMetadataKeyDisplay(updatedCurrentNode, muleProject);
            retrievedEnumOptionsKeys = convertMetadataKeysToEnumOptions(displayType, metadataKeys);
        }
        return retrievedEnumOptionsKeys;
    }

    /**
     * Same as the overload without keyComponents, except that the keys are narrowed by the node's
     * property values before conversion.
     */
    public static List<EnumOption> getEnumOptionsMetadataKeys(IMuleProject muleProject,
                                                              MuleConfiguration muleConfiguration,
                                                              IMessageFlowNode originalNode,
                                                              IMessageFlowNode updatedCurrentNode,
                                                              String globalRefElementName,
                                                              boolean postJobIfAbsent,
                                                              List<String> keyComponents,
                                                              String editorId) {
        String category = MetadataHelpers.getMessageFlowCategory(updatedCurrentNode);

        List<MetadataKey> metadataKeys = retrieveMetadataKeys(muleProject, muleConfiguration, globalRefElementName, category,
                                                              postJobIfAbsent,
                                                              originalNode, updatedCurrentNode, editorId);
        List<EnumOption> retrievedEnumOptionsKeys;
        if (metadataKeys == null || metadataKeys.isEmpty()) {
            retrievedEnumOptionsKeys = Collections.emptyList();
        } else {
            Collection<MetadataKey> innerKeys = getInnerKeys(metadataKeys, keyComponents, updatedCurrentNode.getProperties());
            metadataKeys = new ArrayList<>(innerKeys);
            MetadataKeyDisplay displayType = MetadataHelpers.getMetadataKeyDisplay(updatedCurrentNode, muleProject);
            retrievedEnumOptionsKeys = convertMetadataKeysToEnumOptions(displayType, metadataKeys);
        }
        return retrievedEnumOptionsKeys;
    }

    /**
     * configRefName serves both as the types-manager cache key and as the name used to find the
     * global element. A job is queued only when the cache is empty, postJobIfAbsent is set, the
     * global element exists and it uses metadata keys; otherwise the cached keys are returned as
     * they are.
     */
    private static List<MetadataKey> retrieveMetadataKeys(IMuleProject muleProject, MuleConfiguration muleConfiguration,
                                                          String configRefName, String category, boolean postJobIfAbsent,
                                                          IMessageFlowNode originalNode,
                                                          IMessageFlowNode updatedCurrentNode,
                                                          String editorID) {
        ITypesManager typesManager = muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager();
        Set<MetadataKey> metadataKeys = new HashSet<>();
        if (typesManager != null) {
            metadataKeys = typesManager.getMetadataKeys(configRefName, category);
            if (metadataKeys.isEmpty() && postJobIfAbsent) {
                GlobalElement globalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject, configRefName);
                if (globalElement != null && MetadataHelpers.usesMetadataKeys(globalElement)) {
                    // The job runs against the configuration file that declares the global
                    // element, which may differ from the file being edited.
                    MuleConfiguration globalElementMuleConfiguration = MetadataUtils.getMuleConfigurationFor(muleProject, configRefName);
                    try {
                        // The job is told to offer an edit link on error only when the global
                        // element's configuration is not one of the project's external
                        // configurations.
                        boolean showEditLinkIfError = configurationIsNotExternal(muleProject, globalElementMuleConfiguration);
                        DataSenseOperation<MetadataResult<ServiceResponse<MetadataKeysContainer>>> dataSenseOperation = new GetMetadataKeysExecutor(
                                muleProject, globalElementMuleConfiguration, globalElement, showEditLinkIfError, configRefName,
                                editorID, category);
                        // Queuing hands the work to the shared DataSense queue, and the method
                        // does not wait for any result.
                        DataSenseProcessorQueue.getInstance().queue(dataSenseOperation);

                        // The cache is read again after queuing, so the result holds whatever it
                        // contains at that point.
                        metadataKeys = typesManager.getMetadataKeys(configRefName, category);
                    } catch (Exception e) {
                        MuleCorePlugin.logError("Error while preparing tooling application", e);
                    }
                }
            }
        }
        return metadataKeys.stream().collect(Collectors.toList());
    }

    /**
     * Configless variant: there is no global element to look up, so the job is built from the two
     * nodes and the component path. Both suppliers hand back the updated node and its current
     * property map, so the job sees unsaved edits.
     */
    private static List<MetadataKey> retrieveConfiglessMetadataKeys(IMuleProject muleProject, MuleConfiguration muleConfiguration,
                                                                    String metadataCacheKey, String category,
                                                                    boolean postJobIfAbsent,
                                                                    IMessageFlowNode originalNode,
                                                                    IMessageFlowNode updatedCurrentNode,
                                                                    String componentPath,
                                                                    String editorId) {

        ITypesManager typesManager = muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager();
        Set<MetadataKey> metadataKeys = new HashSet<>();
        if (typesManager != null) {
            metadataKeys = typesManager.getMetadataKeys(metadataCacheKey, category);
            // There is no try/catch here, so unlike the config-based variant, an exception while
            // building or queuing the job reaches the caller.
            if (metadataKeys.isEmpty() && postJobIfAbsent) {

                DataSenseOperation<MetadataResult<ServiceResponse<MetadataKeysContainer>>> dataSenseOperation
                        = new GetMetadataKeysExecutor(muleProject,
                                                      muleConfiguration,
                                                      originalNode,
                                                      updatedCurrentNode,
                                                      false,
                                                      metadataCacheKey,
                                                      componentPath,
                                                      () -> updatedCurrentNode,
                                                      x -> updatedCurrentNode.getProperties().toPropertyCollectionMap(),
                                                      editorId,
                                                      category);
                DataSenseProcessorQueue.getInstance().queue(dataSenseOperation);

                // As in the config-based variant, the cache is read again after queuing.
                metadataKeys = typesManager.getMetadataKeys(metadataCacheKey, category);
            }
        }
        return metadataKeys.stream().collect(Collectors.toList());
    }

    /**
     * True when the configuration is not in the project's external-configurations collection;
     * membership is decided by that collection's contains.
     */
    private static boolean configurationIsNotExternal(IMuleProject muleProject, MuleConfiguration globalElementMuleConfiguration) {
        return !muleProject.getConfigurationsCache().getExternalConfigurations().contains(globalElementMuleConfiguration);
    }

    /**
     * Walks down the key tree one level per component. For each level it reads the node property
     * named by the component and picks the first key whose id equals that value. Example: with
     * components ["region","table"] and properties region="eu", table="t1", it finds key "eu" at
     * the top, then child "t1" under it, and returns t1's children.
     */
    private static Collection<MetadataKey> getInnerKeys(Collection<MetadataKey> keys,
                                                        List<String> keyComponents,
                                                        IReadOnlyPropertyCollection propertyCollection) {

        // Recursion ends here only when called with no components; otherwise the single-component
        // branch below returns first.
        if (keyComponents.isEmpty()) {
            return keys;
        }

        if (!keys.isEmpty()) {
            String keyPart = keyComponents.get(0);
            // The property collection must also implement IPropertyCollectionReadCapability, or
            // this cast throws ClassCastException.
            String keyPartValue = PropertiesUtils.getPropertyValue((IPropertyCollectionReadCapability) propertyCollection, keyPart);

            for (MetadataKey metadataKey : keys) {
                // A null property value never equals an id, so nothing matches. With duplicate
                // ids, the first key in iteration order wins.
                if (metadataKey.getId().equals(keyPartValue)) {
                    if (keyComponents.size() == 1) {
                        // The last component selects a key, and that key's children are the
                        // options to show.
                        return metadataKey.getChilds();
                    } else {
                        return getInnerKeys(metadataKey.getChilds(), keyComponents.subList(1, keyComponents.size()),
                                            propertyCollection);
                    }
                }
            }
            // No key at this level matches the property value, so the whole walk yields no
            // options.
            return Collections.emptyList();
        } else {
            // An empty level cannot match any component.
            return Collections.emptyList();
        }
    }

    /**
     * Input and output metadata of a node: unless overridden, what the project's DataSense cache
     * holds for its config reference, operation and type; otherwise (or when the cache holds
     * nothing) the metadata of the Java types its definition declares, to be cached.
     */
    public static StudioInputOutputMetadataDescriptor getInputOutputMetadata(IMuleProject muleProject,
                                                                           MuleConfiguration muleConfiguration,
                                                                           MessageFlowNode node,
                                                                           IProgressMonitor progressMonitor,
                                                                           boolean overridesMetadata) {
        // When overridesMetadata is true the DataSense cache is skipped entirely and only the
        // declared Java types are used.
        if (!overridesMetadata) {
            // The node's type attribute name is part of the cache lookup, so the same node can
            // have different cached metadata per type.
            String typeAttributeName = MetadataHelpers.getTypeAttributeName(node);
            IMetadataCache cache = MetadataCacheManager.getCacheFor(muleProject);
            MetaData cachedInput = cache.getInputMetadata(node, typeAttributeName);
            MetaData cachedOutput = cache.getOutputMetadata(node, typeAttributeName);
            // One side is enough; the other may be null in the returned descriptor.
            if (cachedInput != null || cachedOutput != null) {
                return new DefaultStudioMetadataDescriptor(cachedInput, cachedOutput, false);
            }
        }
        return getOnlyStaticInputOutputMetadata(muleProject, muleConfiguration, node, progressMonitor, overridesMetadata);
    }

    /**
     * The metadata of the Java types the node's definition declares for its input argument and its
     * return value.
     */
    public static StudioInputOutputMetadataDescriptor getOnlyStaticInputOutputMetadata(IMuleProject muleProject,
                                                                                     MuleConfiguration muleConfiguration,
                                                                                     MessageFlowNode node,
                                                                                     IProgressMonitor progressMonitor,
                                                                                     boolean overridesMetadata) {
        return StaticMetadataRetriever.getStaticMetadata(muleProject, node);
    }

    /**
     * The input metadata of the node's argument named argumentId, from the Java type its
     * definition declares.
     */
    public static StudioInputOutputMetadataDescriptor getInputMetadata(IMuleProject muleProject,
                                                                     MuleConfiguration muleConfiguration,
                                                                     MessageFlowNode node,
                                                                     String argumentId,
                                                                     IProgressMonitor progressMonitor) {
        return StaticMetadataRetriever.getStaticInputMetadata(muleProject, node, argumentId);
    }

    /**
     * The metadata keys (types) the global element named configRefName offers, from the project's
     * types cache. When the cache has none and postJobIfAbsent is set, a job is queued to retrieve
     * them; the keys it stores are seen by later calls.
     */
    public static List<MetaDataKey> retrieveMetadataKeys(MuleConfiguration muleConfiguration, IMuleProject muleProject,
                                                         String configRefName, boolean postJobIfAbsent) {
        // Reads the older MetaDataKey form from the project's types cache, keyed only by
        // configRefName, with no category.
        List<MetaDataKey> metadataKeys = MetadataCacheManager.getTypesCacheFor(muleProject).getMetadataKeys(configRefName);
        if ((metadataKeys == null || metadataKeys.isEmpty()) && postJobIfAbsent) {
            GlobalElement globalElement = CoreUtils.retrieveGlobalElement(muleConfiguration, muleProject, configRefName);
            // Unlike the ITypesManager path, there is no usesMetadataKeys check here, and the job
            // goes to the serial queue as a GetMetadataTypes run on the global element's own
            // configuration.
            if (globalElement != null) {
                DataSenseSerialProcessQueue.getInstace().queue(new GetMetadataTypes(muleProject,
                        MetadataUtils.getMuleConfigurationFor(muleProject, configRefName), globalElement, true));
            }
        }
        // The cache is not read again after queuing, so this call returns what was read first; a
        // null becomes an empty list, and the copy means changes by the caller do not reach the
        // list the cache returned.
        return metadataKeys != null ? new ArrayList<>(metadataKeys) : new ArrayList<>();
    }
}
