// Stand-in for outside code: org.mule.runtime.module.tooling.internal.metadata.model.ModelBasedMetadataCacheIdGeneratorFactory, with the members its callers use.
package org.mule.runtime.module.tooling.internal.metadata.model;

import java.util.Optional;

import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.runtime.metadata.api.cache.MetadataCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.runtime.metadata.api.locator.ComponentLocator;

/**
 * Makes the metadata key generator of components of a configuration: a component's key is made of what it is and its
 * parameters' values, with the key of the configuration it references (through {@code config-ref}) in front, so that
 * changing either makes a new key.
 */
public class ModelBasedMetadataCacheIdGeneratorFactory {

  public MetadataCacheIdGenerator<ComponentAst> create(DslResolvingContext context, ComponentLocator<ComponentAst> locator) {
    return new MetadataCacheIdGenerator<ComponentAst>() {

      @Override
      public Optional<MetadataCacheId> getIdForComponentOutputMetadata(ComponentAst component) {
        return getIdForComponentMetadata(component).map(id -> derived(id, "output", component));
      }

      @Override
      public Optional<MetadataCacheId> getIdForComponentAttributesMetadata(ComponentAst component) {
        return getIdForComponentMetadata(component).map(id -> derived(id, "attributes", component));
      }

      @Override
      public Optional<MetadataCacheId> getIdForComponentInputMetadata(ComponentAst component, String parameterName) {
        return getIdForComponentMetadata(component).map(id -> derived(id, "input:" + parameterName, component));
      }

      @Override
      public Optional<MetadataCacheId> getIdForComponentMetadata(ComponentAst component) {
        return Optional.of(new MetadataCacheId(configurationKey(component) + hash(describe(component)),
                                               component.getIdentifier().toString()));
      }

      @Override
      public Optional<MetadataCacheId> getIdForMetadataKeys(ComponentAst component) {
        return getIdForComponentMetadata(component).map(id -> derived(id, "keys", component));
      }

      @Override
      public Optional<MetadataCacheId> getIdForGlobalMetadata(ComponentAst component) {
        return Optional.of(new MetadataCacheId(configurationKey(component) + hash(component.getIdentifier().toString()),
                                               component.getIdentifier().toString()));
      }

      private String configurationKey(ComponentAst component) {
        ComponentParameterAst configRef = component.getParameter("General", "config-ref");
        if (configRef == null || configRef.getRawValue() == null) {
          return "";
        }
        return locator.get(Location.builderFromStringRepresentation(configRef.getRawValue()).build())
            .map(config -> hash(describe(config)) + "-").orElse("");
      }

      private MetadataCacheId derived(MetadataCacheId id, String part, ComponentAst component) {
        return new MetadataCacheId(id.getValue() + "-" + hash(part), component.getIdentifier().toString());
      }
    };
  }

  static String describe(ComponentAst component) {
    StringBuilder description = new StringBuilder(component.getIdentifier().toString());
    component.getParameters().stream()
        .sorted((one, other) -> one.getModel().getName().compareTo(other.getModel().getName()))
        .forEach(parameter -> description.append('|').append(parameter.getModel().getName()).append('=')
            .append(parameter.getRawValue()));
    return description.toString();
  }

  static String hash(String value) {
    return Integer.toHexString(value.hashCode());
  }
}
