// Stand-in for outside code: org.mule.runtime.config.spring.dsl.model.DslElementModelFactory, with the members its callers use.
package org.mule.runtime.config.spring.dsl.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;

/**
 * Turns element declarations into the elements of the DSL: the element of the declaring extension (found in the context)
 * named after the declaration in hyphenated lower case, with its simple parameters as attributes. A declaration of an
 * extension the context does not hold has no element.
 */
public class DslElementModelFactory {

  private final DslResolvingContext context;

  private DslElementModelFactory(DslResolvingContext context) {
    this.context = context;
  }

  public static DslElementModelFactory getDefault(DslResolvingContext context) {
    return new DslElementModelFactory(context);
  }

  public Optional<DslElementModel> create(ElementDeclaration declaration) {
    return context.getExtension(declaration.getDeclaringExtension()).map(extension -> model(extension, declaration));
  }

  private static DslElementModel model(ExtensionModel extension, ElementDeclaration declaration) {
    Map<String, String> attributes = new LinkedHashMap<>();
    if (declaration instanceof ParameterizedElementDeclaration) {
      ((ParameterizedElementDeclaration) declaration).getParameterGroups()
          .forEach(group -> group.getParameters().forEach(parameter -> {
            if (parameter.getValue() instanceof ParameterSimpleValue) {
              attributes.put(parameter.getName(), ((ParameterSimpleValue) parameter.getValue()).getValue());
            }
          }));
    }
    String name = declaration.getName().replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase();
    return new DslElementModel(extension.getXmlDslModel().getPrefix(), extension.getXmlDslModel().getNamespace(), name,
                               attributes);
  }

  /** An element of the DSL: its prefix, namespace and name, and its attributes in order. */
  public static class DslElementModel {

    private final String prefix;
    private final String namespace;
    private final String name;
    private final Map<String, String> attributes;

    DslElementModel(String prefix, String namespace, String name, Map<String, String> attributes) {
      this.prefix = prefix;
      this.namespace = namespace;
      this.name = name;
      this.attributes = attributes;
    }

    public String getPrefix() {
      return prefix;
    }

    public String getNamespace() {
      return namespace;
    }

    public String getName() {
      return name;
    }

    public Map<String, String> getAttributes() {
      return attributes;
    }
  }
}
