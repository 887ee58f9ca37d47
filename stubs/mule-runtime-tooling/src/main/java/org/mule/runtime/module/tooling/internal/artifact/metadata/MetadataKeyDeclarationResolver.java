// Stand-in for outside code: org.mule.runtime.module.tooling.internal.artifact.metadata.MetadataKeyDeclarationResolver, with the members its callers use.
package org.mule.runtime.module.tooling.internal.artifact.metadata;

import static java.util.Comparator.comparingInt;
import static java.util.stream.Collectors.toList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;

/**
 * Reads the metadata key a component declaration gives: the values of the component's key parts, in their order. The
 * key is partial when a level is not given while a later one is, or when the last levels are missing.
 */
public class MetadataKeyDeclarationResolver {

  private final ComponentModel<?> componentModel;
  private final ComponentElementDeclaration<?> declaration;

  public MetadataKeyDeclarationResolver(ComponentModel<?> componentModel, ComponentElementDeclaration<?> declaration) {
    this.componentModel = componentModel;
    this.declaration = declaration;
  }

  public MetadataKeyResult resolveKeyResult() {
    List<ParameterModel> parts = componentModel.getAllParameterModels().stream()
        .filter(p -> p.getModelProperty(MetadataKeyPartModelProperty.class).isPresent())
        .sorted(comparingInt(p -> p.getModelProperty(MetadataKeyPartModelProperty.class).get().getOrder()))
        .collect(toList());
    Map<String, String> values = new LinkedHashMap<>();
    List<String> missing = new java.util.ArrayList<>();
    for (ParameterModel part : parts) {
      String value = valueOf(part.getName());
      if (value == null) {
        missing.add(part.getName());
      } else {
        values.put(part.getName(), value);
      }
    }
    return new MetadataKeyResult(values, missing.isEmpty() ? null
        : "The following metadata key parts are missing: " + String.join(", ", missing));
  }

  private String valueOf(String partName) {
    return declaration.getParameterGroups().stream()
        .flatMap(group -> group.getParameters().stream())
        .filter(p -> p.getName().equals(partName))
        .map(ParameterElementDeclaration::getValue)
        .filter(v -> v instanceof ParameterSimpleValue)
        .map(v -> ((ParameterSimpleValue) v).getValue())
        .findFirst().orElse(null);
  }
}
