/*
 * Sits between a declaration session and its metadata resolvers, turning declarations into ids
 * from the id generator and using two storages: typesStorage holds single MetadataType entries,
 * keysStorage whole key results. Component metadata gets an id only for the parts the component
 * model marks dynamic and is answered from storage only when every one of those ids is found;
 * otherwise the resolver runs and its parts are stored. Key requests go through CacheLookup. A
 * failed partial fetch rebuilds trimmed copies of the declaration, one per declared key level,
 * only to compute the ids to remove.
 */
package org.mule.tooling.client.internal.session.cache;

import static java.util.Comparator.comparingInt;
import static java.util.stream.Collectors.toList;
import static org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils.findConfigAwareModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.parameter.ParameterGroupModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.descriptor.ComponentMetadataTypesDescriptor;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConstructElementDeclaration;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.SourceElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.extension.api.property.MetadataKeyIdModelProperty;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.session.ExtensionModelProvider;

/**
 * Keeps the metadata resolved for declared components in the session's cache storage. Metadata keys are kept whole;
 * a component's dynamic types are kept one by one (output, attributes, each dynamic input), and a component whose
 * dynamic types are all kept is answered from them. Only successful results are kept. When a partial key fetch fails,
 * the keys kept for the levels the declaration gives are dropped, so that the next fetch resolves them again.
 */
public class DefaultDeclarationMetadataCache implements DeclarationMetadataCache {

  private final ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator;
  /**
   * One type per id, so a component with dynamic output, attributes and n dynamic inputs is
   * rebuilt from n + 2 entries.
   */
  private final Map<String, MetadataType> typesStorage;
  /**
   * Written only through CacheLookup, whose keep test here is MetadataResult::isSuccess; removals
   * happen elsewhere in this class.
   */
  private final Map<String, MetadataResult<MetadataKeysContainer>> keysStorage;
  /**
   * Used only to find the component model; when none is found nothing is cached for that
   * declaration.
   */
  private final ExtensionModelProvider extensionModelProvider;

  public DefaultDeclarationMetadataCache(ToolingCacheIdGenerator<ElementDeclaration> cacheIdGenerator,
                                         Map<String, MetadataType> typesStorage,
                                         Map<String, MetadataResult<MetadataKeysContainer>> keysStorage,
                                         ExtensionModelProvider extensionModelProvider) {
    this.cacheIdGenerator = cacheIdGenerator;
    this.typesStorage = typesStorage;
    this.keysStorage = keysStorage;
    this.extensionModelProvider = extensionModelProvider;
  }

  @Override
  public MetadataResult<ComponentMetadataTypesDescriptor> getComponentMetadata(ComponentElementDeclaration declaration,
                                                                               Callable<MetadataResult<ComponentMetadataTypesDescriptor>> resolver,
                                                                               boolean forceResolution) {
    Optional<ComponentModel> model = componentModel(declaration);
    // An unknown extension or a model that is not a ComponentModel skips the cache and runs the
    // resolver.
    if (!model.isPresent()) {
      return NoOpDeclarationCache.resolveMetadata(resolver);
    }
    Optional<String> outputKey = Optional.empty();
    Optional<String> attributesKey = Optional.empty();
    if (model.get() instanceof HasOutputModel) {
      HasOutputModel outputModel = (HasOutputModel) model.get();
      // A null or static output gets no id, and so is neither stored nor needed for a hit.
      if (outputModel.getOutput() != null && outputModel.getOutput().hasDynamicType()) {
        outputKey = cacheIdGenerator.getIdForComponentOutputMetadata(declaration);
      }
      if (outputModel.getOutputAttributes() != null && outputModel.getOutputAttributes().hasDynamicType()) {
        attributesKey = cacheIdGenerator.getIdForComponentAttributesMetadata(declaration);
      }
    }
    Map<String, String> inputKeys = new LinkedHashMap<>();
    for (ParameterModel parameter : model.get().getAllParameterModels()) {
      if (parameter.hasDynamicType()) {
        // A parameter the id generator gives no id for is left out of both the lookup and the
        // store.
        cacheIdGenerator.getIdForComponentInputMetadata(declaration, parameter.getName())
            .ifPresent(key -> inputKeys.put(parameter.getName(), key));
      }
    }
    // Nothing dynamic to keep, so every call resolves afresh.
    if (!outputKey.isPresent() && !attributesKey.isPresent() && inputKeys.isEmpty()) {
      return NoOpDeclarationCache.resolveMetadata(resolver);
    }

    if (forceResolution) {
      // Only this component's ids are dropped before resolving; if the resolution then fails they
      // stay absent.
      outputKey.ifPresent(typesStorage::remove);
      attributesKey.ifPresent(typesStorage::remove);
      inputKeys.values().forEach(typesStorage::remove);
    } else {
      // All or nothing: one missing type makes the whole lookup a miss.
      Optional<ComponentMetadataTypesDescriptor> stored = stored(outputKey, attributesKey, inputKeys);
      if (stored.isPresent()) {
        return MetadataResult.success(stored.get());
      }
    }

    MetadataResult<ComponentMetadataTypesDescriptor> result = NoOpDeclarationCache.resolveMetadata(resolver);
    // A failure or a null value stores nothing. Types are stored part by part, so with a dynamic
    // output and two dynamic inputs but a descriptor lacking one input type, two entries are
    // written, the next stored call misses on the third id, and the resolver runs again.
    if (result.isSuccess() && result.get() != null) {
      ComponentMetadataTypesDescriptor descriptor = result.get();
      outputKey.ifPresent(key -> descriptor.getOutputMetadata().ifPresent(type -> typesStorage.put(key, type)));
      attributesKey.ifPresent(key -> descriptor.getOutputAttributesMetadata().ifPresent(type -> typesStorage.put(key, type)));
      inputKeys.forEach((parameter, key) -> descriptor.getInputMetadata(parameter).ifPresent(type -> typesStorage.put(key, type)));
    }
    return result;
  }

  private Optional<ComponentMetadataTypesDescriptor> stored(Optional<String> outputKey, Optional<String> attributesKey,
                                                            Map<String, String> inputKeys) {
    // Any RuntimeException thrown while reading the storage counts as a miss rather than failing
    // the request.
    try {
      MetadataType output = null;
      MetadataType attributes = null;
      // The assignment inside the condition fetches the type; with no id the part stays null in
      // the rebuilt descriptor.
      if (outputKey.isPresent() && (output = typesStorage.get(outputKey.get())) == null) {
        return Optional.empty();
      }
      if (attributesKey.isPresent() && (attributes = typesStorage.get(attributesKey.get())) == null) {
        return Optional.empty();
      }
      Map<String, MetadataType> inputs = new HashMap<>();
      for (Map.Entry<String, String> input : inputKeys.entrySet()) {
        MetadataType type = typesStorage.get(input.getValue());
        if (type == null) {
          return Optional.empty();
        }
        inputs.put(input.getKey(), type);
      }
      // The descriptor carries inputs only for dynamic parameters that have an id; static inputs
      // are not in it.
      return Optional.of(new ComponentMetadataTypesDescriptor(inputs, output, attributes));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeys(ComponentElementDeclaration declaration,
                                                               Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                               boolean forceResolution) {
    Optional<String> key = cacheIdGenerator.getIdForMetadataKeys(declaration);
    // No id for the declaration means no caching.
    if (!key.isPresent()) {
      return NoOpDeclarationCache.resolveMetadata(resolver);
    }
    // The resolver runs through NoOpDeclarationCache.resolveMetadata, and only a non-null
    // successful result is kept, so a failed key fetch is resolved again next time.
    return CacheLookup.lookup(keysStorage, key.get(), resolver, NoOpDeclarationCache::resolveMetadata,
                              MetadataResult::isSuccess, forceResolution);
  }

  @Override
  public MetadataResult<MetadataKeysContainer> getMetadataKeysPartialFetch(ParameterizedModel model,
                                                                           ComponentElementDeclaration declaration,
                                                                           Callable<MetadataResult<MetadataKeysContainer>> resolver,
                                                                           boolean forceResolution) {
    MetadataResult<MetadataKeysContainer> result = getMetadataKeys(declaration, resolver, forceResolution);
    // A failed result was not kept under the full id, but the ids of shorter levels may hold keys
    // stored by earlier successful fetches; those are what get removed.
    if (!result.isSuccess()) {
      keysOfDeclaredLevels(model, declaration).forEach(keysStorage::remove);
    }
    return result;
  }

  /** The keys of the declaration's key with no level, then with its first level, and so on up to all it gives. */
  private List<String> keysOfDeclaredLevels(ParameterizedModel model, ComponentElementDeclaration<?> declaration) {
    List<String> keys = new java.util.ArrayList<>();
    // Only a component model carries the key id property; any other model, or a model without it,
    // leaves nothing to remove.
    if (!(model instanceof ComponentModel)) {
      return keys;
    }
    Optional<MetadataKeyIdModelProperty> keyId = ((ComponentModel<?>) model).getModelProperty(MetadataKeyIdModelProperty.class);
    if (!keyId.isPresent()) {
      return keys;
    }
    // The key id property's parameter name is used as the name of the parameter group, both in the
    // model and in the declaration.
    String groupName = keyId.get().getParameterName();
    Optional<ParameterGroupModel> groupModel =
        model.getParameterGroupModels().stream().filter(g -> g.getName().equals(groupName)).findFirst();
    Optional<ParameterGroupElementDeclaration> declaredGroup = declaration.getParameterGroup(groupName);
    if (!groupModel.isPresent() || !declaredGroup.isPresent()) {
      return keys;
    }
    // Key parts are ordered by their part order and those not declared are dropped without closing
    // the gap: parts ordered 1, 2, 3 with only 1 and 3 declared give the list [part1, part3].
    List<ParameterElementDeclaration> declaredParts = groupModel.get().getParameterModels().stream()
        .filter(p -> p.getModelProperty(MetadataKeyPartModelProperty.class).isPresent())
        .sorted(comparingInt(p -> p.getModelProperty(MetadataKeyPartModelProperty.class).get().getOrder()))
        .map(p -> declaredGroup.get().getParameter(p.getName()))
        .filter(Optional::isPresent).map(Optional::get)
        .collect(toList());
    // Levels run from 0 to the list size inclusive, so two declared parts give three copies: none,
    // the first, both.
    for (int level = 0; level <= declaredParts.size(); level++) {
      Optional<ComponentElementDeclaration<?>> copy = copyWithKeyParts(declaration, groupName, declaredParts.subList(0, level));
      if (copy.isPresent()) {
        cacheIdGenerator.getIdForMetadataKeys(copy.get()).ifPresent(keys::add);
      }
    }
    return keys;
  }

  private Optional<ComponentElementDeclaration<?>> copyWithKeyParts(ComponentElementDeclaration<?> declaration,
                                                                    String keyGroupName,
                                                                    List<ParameterElementDeclaration> keyParts) {
    ComponentElementDeclaration<?> copy;
    // Only operations, sources and constructs can be rebuilt; any other kind gives empty and that
    // level gets no id.
    if (declaration instanceof OperationElementDeclaration) {
      copy = new OperationElementDeclaration(declaration.getDeclaringExtension());
    } else if (declaration instanceof SourceElementDeclaration) {
      copy = new SourceElementDeclaration(declaration.getDeclaringExtension());
    } else if (declaration instanceof ConstructElementDeclaration) {
      copy = new ConstructElementDeclaration(declaration.getDeclaringExtension());
    } else {
      return Optional.empty();
    }
    copy.setName(declaration.getName());
    copy.setConfigRef(declaration.getConfigRef());
    // The key group is rebuilt with only the given parts and added first, then every other group
    // of the original follows; parameter and group objects are shared with the original, not
    // cloned.
    ParameterGroupElementDeclaration keyGroup = new ParameterGroupElementDeclaration(keyGroupName);
    keyParts.forEach(keyGroup::addParameter);
    copy.addParameterGroup(keyGroup);
    declaration.getParameterGroups().stream().filter(group -> !keyGroupName.equals(group.getName()))
        .forEach(copy::addParameterGroup);
    return Optional.of(copy);
  }

  private Optional<ComponentModel> componentModel(ComponentElementDeclaration declaration) {
    // Chains the extension lookup by declaring extension name with findConfigAwareModel, keeping
    // the model only when it is a ComponentModel; any empty step gives empty.
    return extensionModelProvider.get(declaration.getDeclaringExtension())
        .flatMap(extension -> findConfigAwareModel(extension, declaration))
        .map(configAware -> configAware.getModel())
        .filter(model -> model instanceof ComponentModel)
        .map(model -> (ComponentModel) model);
  }
}
