/*
 * Produces string cache keys for element declarations. The six metadata keys go to a runtime
 * metadata id generator, and only its value is kept; the three value keys go to the nested
 * adapter. The adapter finds a parameter's value provider through the DSL context's extension
 * models and looks up the referenced configuration through the component locator. It builds each
 * key from hex hashes of text descriptions of the declarations. Value keys are empty when the
 * declaration is not parameterized or the parameter has no value provider.
 */
package org.mule.tooling.client.internal.metadata;

import static org.mule.runtime.module.tooling.internal.utils.ArtifactHelperUtils.findConfigAwareModel;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterExtractor;

/**
 * Cache keys of what a declaration session resolves for declared components: metadata keys come from the runtime's
 * declaration based generator, values' keys from {@link DeclarationBasedValueProviderCacheIdGeneratorAdapter}.
 */
public class DeclarationToolingMetadataCacheIdGenerator implements ToolingCacheIdGenerator<ElementDeclaration> {

  private final MetadataCacheIdGenerator<ElementDeclaration> metadataDelegate;
  /**
   * Used only for the value keys; the metadata keys never reach it.
   */
  private final DeclarationBasedValueProviderCacheIdGeneratorAdapter valueProviderDelegate;

  public DeclarationToolingMetadataCacheIdGenerator(MetadataCacheIdGenerator<ElementDeclaration> metadataDelegate,
                                                    DeclarationBasedValueProviderCacheIdGeneratorAdapter valueProviderDelegate) {
    this.metadataDelegate = metadataDelegate;
    this.valueProviderDelegate = valueProviderDelegate;
  }

  @Override
  public Optional<String> getIdForComponentOutputMetadata(ElementDeclaration component) {
    // An empty result from the delegate stays empty; otherwise only the MetadataCacheId's value
    // string is kept.
    return metadataDelegate.getIdForComponentOutputMetadata(component).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForComponentAttributesMetadata(ElementDeclaration component) {
    return metadataDelegate.getIdForComponentAttributesMetadata(component).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForComponentInputMetadata(ElementDeclaration component, String parameterName) {
    return metadataDelegate.getIdForComponentInputMetadata(component, parameterName).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForComponentMetadata(ElementDeclaration component) {
    return metadataDelegate.getIdForComponentMetadata(component).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForMetadataKeys(ElementDeclaration component) {
    return metadataDelegate.getIdForMetadataKeys(component).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForGlobalMetadata(ElementDeclaration component) {
    return metadataDelegate.getIdForGlobalMetadata(component).map(MetadataCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForResolvedValues(ElementDeclaration component, String parameterName) {
    return valueProviderDelegate.getIdForResolvedValues(component, parameterName).map(ValueProviderCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForResolvedValues(ElementDeclaration component, String parameterName, String targetSelector) {
    return valueProviderDelegate.getIdForResolvedValues(component, parameterName, targetSelector)
        .map(ValueProviderCacheId::getValue);
  }

  @Override
  public Optional<String> getIdForResolvedValuesDependency(ElementDeclaration component) {
    // Unlike the other keys this one is never empty, since the adapter always hashes the
    // description.
    return valueProviderDelegate.getIdForDependency(component).map(ValueProviderCacheId::getValue);
  }

  /**
   * Keys of a declared parameter's resolved values: what the component and its parameters are, with in front the key of
   * the configuration it references when the provider needs one, and that of the configuration's connection when the
   * provider needs a connection. A global element's own key is what it is and its parameters.
   */
  public static class DeclarationBasedValueProviderCacheIdGeneratorAdapter {

    private final DslResolvingContext context;
    private final ComponentLocator<ElementDeclaration> locator;

    public DeclarationBasedValueProviderCacheIdGeneratorAdapter(DslResolvingContext context,
                                                                ComponentLocator<ElementDeclaration> locator) {
      this.context = context;
      this.locator = locator;
    }

    public Optional<ValueProviderCacheId> getIdForResolvedValues(ElementDeclaration component, String parameterName) {
      // The parameter name alone is the suffix, so this key differs from a target-selector key for
      // the same parameter.
      return idFor(component, parameterName, parameterName);
    }

    public Optional<ValueProviderCacheId> getIdForResolvedValues(ElementDeclaration component, String parameterName,
                                                                 String targetSelector) {
      // For example, parameter "channel" with selector "id" hashes the suffix "channel.id".
      return idFor(component, parameterName, parameterName + "." + targetSelector);
    }

    public Optional<ValueProviderCacheId> getIdForDependency(ElementDeclaration component) {
      // Always present: the hash of the extension, the name and the sorted parameters, so equal
      // declarations share a key wherever they are declared.
      return Optional.of(new ValueProviderCacheId(hash(describe(component))));
    }

    private Optional<ValueProviderCacheId> idFor(ElementDeclaration component, String parameterName, String part) {
      if (!(component instanceof ParameterizedElementDeclaration)) {
        return Optional.empty();
      }
      return valueProviderModel((ParameterizedElementDeclaration) component, parameterName).map(provider -> {
        StringBuilder id = new StringBuilder();
        Optional<ConfigurationElementDeclaration> config = referencedConfig(component);
        if (provider.requiresConfiguration()) {
          // A missing or unresolvable configuration leaves its prefix out instead of failing.
          config.flatMap(this::getIdForDependency).ifPresent(configId -> id.append(configId.getValue()).append('-'));
        }
        if (provider.requiresConnection()) {
          // Added only when the configuration declares a connection, and it follows the
          // configuration key when both are required.
          config.flatMap(ConfigurationElementDeclaration::getConnection).flatMap(this::getIdForDependency)
              .ifPresent(connectionId -> id.append(connectionId.getValue()).append('-'));
        }
        // With both prefixes the key reads configHash-connectionHash-partHash, where partHash
        // covers the description, "#" and the suffix.
        id.append(hash(describe(component) + "#" + part));
        return new ValueProviderCacheId(id.toString());
      });
    }

    private Optional<ValueProviderModel> valueProviderModel(ParameterizedElementDeclaration declaration, String parameterName) {
      // Empty when the extension is not in the context, when no configuration-aware model matches
      // the declaration, or when no parameter has that name; the first parameter with the name is
      // used.
      return context.getExtension(declaration.getDeclaringExtension())
          .flatMap(extension -> findConfigAwareModel(extension, declaration))
          .map(configAware -> (ParameterizedModel) configAware.getModel())
          .flatMap(model -> model.getAllParameterModels().stream().filter(p -> p.getName().equals(parameterName)).findFirst())
          .flatMap(ParameterModel::getValueProviderModel);
    }

    private Optional<ConfigurationElementDeclaration> referencedConfig(ElementDeclaration component) {
      // A configuration counts as its own referenced configuration, so its value keys carry its
      // own hash as a prefix too.
      if (component instanceof ConfigurationElementDeclaration) {
        return Optional.of((ConfigurationElementDeclaration) component);
      }
      if (component instanceof ComponentElementDeclaration) {
        String configRef = ((ComponentElementDeclaration<?>) component).getConfigRef();
        if (configRef != null && !configRef.isEmpty()) {
          // Only a global element that is a configuration counts; a null or empty config-ref gives
          // no prefix.
          return locator.get(Location.builder().globalName(configRef).build())
              .filter(c -> c instanceof ConfigurationElementDeclaration).map(c -> (ConfigurationElementDeclaration) c);
        }
      }
      return Optional.empty();
    }

    private static String describe(ElementDeclaration declaration) {
      // Parameters from all groups are sorted by name, so declaration order does not change the
      // key; each is appended as "|name=value", with the value rendered by
      // ParameterExtractor.plain, or as the text null when the value is null.
      StringBuilder description = new StringBuilder(declaration.getDeclaringExtension() + ":" + declaration.getName());
      if (declaration instanceof ParameterizedElementDeclaration) {
        ((ParameterizedElementDeclaration) declaration).getParameterGroups().stream()
            .flatMap(group -> group.getParameters().stream())
            .sorted((one, other) -> one.getName().compareTo(other.getName()))
            .forEach(parameter -> description.append('|').append(parameter.getName()).append('=')
                .append(parameter.getValue() == null ? null : ParameterExtractor.plain(parameter.getValue())));
      }
      return description.toString();
    }

    private static String hash(String value) {
      // The 32-bit String hashCode in hex; for example, "abc" has hash code 96354, which becomes
      // "17862".
      return Integer.toHexString(value.hashCode());
    }
  }
}
