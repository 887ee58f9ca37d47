// Stand-in for outside code: org.mule.runtime.module.tooling.internal.metadata.model.DeclarationBasedMetadataCacheIdGenerator, with the members its callers use.
package org.mule.runtime.module.tooling.internal.metadata.model;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.metadata.api.cache.MetadataCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterExtractor;

/**
 * Metadata keys of declared components: a component's key is made of what it is and its parameters' values, with the
 * key of the configuration it references in front, so that changing either makes a new key.
 */
public class DeclarationBasedMetadataCacheIdGenerator implements MetadataCacheIdGenerator<ElementDeclaration> {

  private final DslResolvingContext context;
  private final ComponentLocator<ElementDeclaration> locator;

  public DeclarationBasedMetadataCacheIdGenerator(DslResolvingContext context, ComponentLocator<ElementDeclaration> locator) {
    this.context = context;
    this.locator = locator;
  }

  @Override
  public Optional<MetadataCacheId> getIdForComponentOutputMetadata(ElementDeclaration component) {
    return getIdForComponentMetadata(component).map(id -> derived(id, "output", component));
  }

  @Override
  public Optional<MetadataCacheId> getIdForComponentAttributesMetadata(ElementDeclaration component) {
    return getIdForComponentMetadata(component).map(id -> derived(id, "attributes", component));
  }

  @Override
  public Optional<MetadataCacheId> getIdForComponentInputMetadata(ElementDeclaration component, String parameterName) {
    return getIdForComponentMetadata(component).map(id -> derived(id, "input:" + parameterName, component));
  }

  @Override
  public Optional<MetadataCacheId> getIdForComponentMetadata(ElementDeclaration component) {
    return Optional.of(new MetadataCacheId(configurationKey(component) + hash(describe(component)), component.getName()));
  }

  @Override
  public Optional<MetadataCacheId> getIdForMetadataKeys(ElementDeclaration component) {
    return getIdForComponentMetadata(component).map(id -> derived(id, "keys", component));
  }

  @Override
  public Optional<MetadataCacheId> getIdForGlobalMetadata(ElementDeclaration component) {
    return Optional.of(new MetadataCacheId(hash(describe(component)), component.getName()));
  }

  private String configurationKey(ElementDeclaration component) {
    if (!(component instanceof ComponentElementDeclaration)) {
      return "";
    }
    String configRef = ((ComponentElementDeclaration<?>) component).getConfigRef();
    if (configRef == null || configRef.isEmpty()) {
      return "";
    }
    return locator.get(Location.builder().globalName(configRef).build()).map(config -> hash(describe(config)) + "-")
        .orElse("");
  }

  private MetadataCacheId derived(MetadataCacheId id, String part, ElementDeclaration component) {
    return new MetadataCacheId(id.getValue() + "-" + hash(part), component.getName());
  }

  static String describe(ElementDeclaration declaration) {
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

  static String hash(String value) {
    return Integer.toHexString(value.hashCode());
  }
}
