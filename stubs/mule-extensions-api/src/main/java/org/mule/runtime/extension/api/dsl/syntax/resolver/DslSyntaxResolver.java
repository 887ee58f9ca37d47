// Stand-in for outside code: org.mule.runtime.extension.api.dsl.syntax.resolver.DslSyntaxResolver, with the members its callers use.
package org.mule.runtime.extension.api.dsl.syntax.resolver;

import static java.util.Collections.emptyMap;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.NamedObject;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.extension.api.dsl.syntax.DslElementSyntax;

/**
 * Tells how the components of an extension are written in XML: each by its name in hyphenated lower case
 * ({@code listObjects} is {@code list-objects}), in the extension's prefix and namespace; configurations and connection
 * providers stand at the top level, operations and sources inside flows, needing a configuration when the extension has
 * any.
 */
public class DslSyntaxResolver {

  private final ExtensionModel extension;

  private DslSyntaxResolver(ExtensionModel extension) {
    this.extension = extension;
  }

  public static DslSyntaxResolver getDefault(ExtensionModel extension, DslResolvingContext context) {
    return new DslSyntaxResolver(extension);
  }

  public DslElementSyntax resolve(NamedObject component) {
    boolean topLevel = component instanceof ConfigurationModel || component instanceof ConnectionProviderModel;
    boolean requiresConfig = (component instanceof OperationModel || component instanceof SourceModel)
        && !extension.getConfigurationModels().isEmpty();
    String name = hyphenize(component.getName());
    return new DslElementSyntax("", name, prefix(), namespace(), false, false, true, topLevel, requiresConfig, emptyMap(),
                                emptyMap());
  }

  /** The syntax of a type the extension declares (an object type with a type id), if it is one. */
  public Optional<DslElementSyntax> resolve(MetadataType type) {
    if (!(type instanceof ObjectType)) {
      return Optional.empty();
    }
    return type.getAnnotation(org.mule.metadata.api.annotation.TypeIdAnnotation.class)
        .map(typeId -> {
          String id = typeId.getValue();
          String simpleName = id.substring(id.lastIndexOf('.') + 1);
          return new DslElementSyntax("", hyphenize(simpleName), prefix(), namespace(), false, false, true, true, false,
                                      emptyMap(), emptyMap());
        });
  }

  private String prefix() {
    return extension.getXmlDslModel() == null ? "" : extension.getXmlDslModel().getPrefix();
  }

  private String namespace() {
    return extension.getXmlDslModel() == null ? "" : extension.getXmlDslModel().getNamespace();
  }

  static String hyphenize(String name) {
    return name.replaceAll("([a-z0-9])([A-Z])", "$1-$2").replace(' ', '-').toLowerCase();
  }
}
