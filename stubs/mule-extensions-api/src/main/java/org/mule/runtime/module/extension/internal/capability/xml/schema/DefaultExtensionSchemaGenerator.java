// Stand-in for outside code: the runtime's generator of an extension's XML schema (only what the tooling client calls).
package org.mule.runtime.module.extension.internal.capability.xml.schema;

import java.util.ArrayList;
import java.util.List;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.extension.api.dsl.syntax.resolver.DslSyntaxResolver;

/**
 * Writes the schema of an extension's XML: in its namespace, one element for each configuration, connection provider,
 * operation and source (named as the DSL writes it), with one attribute for each parameter, required when the
 * parameter is.
 */
public class DefaultExtensionSchemaGenerator {

  public String generate(ExtensionModel extensionModel, DslResolvingContext context) {
    DslSyntaxResolver dsl = DslSyntaxResolver.getDefault(extensionModel, context);
    List<ParameterizedModel> components = new ArrayList<>();
    components.addAll(extensionModel.getConfigurationModels());
    components.addAll(extensionModel.getConnectionProviders());
    components.addAll(extensionModel.getOperationModels());
    components.addAll(extensionModel.getSourceModels());
    extensionModel.getConfigurationModels().forEach(configuration -> {
      components.addAll(configuration.getConnectionProviders());
      components.addAll(configuration.getOperationModels());
      components.addAll(configuration.getSourceModels());
    });
    StringBuilder schema = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        .append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"")
        .append(escaped(extensionModel.getXmlDslModel().getNamespace()))
        .append("\" elementFormDefault=\"qualified\" attributeFormDefault=\"unqualified\">\n");
    for (ParameterizedModel component : components) {
      schema.append("  <xs:element name=\"").append(escaped(dsl.resolve(component).getElementName())).append("\">\n")
          .append("    <xs:complexType>\n");
      for (ParameterModel parameter : component.getAllParameterModels()) {
        schema.append("      <xs:attribute name=\"").append(escaped(parameter.getName())).append("\" type=\"xs:string\" use=\"")
            .append(parameter.isRequired() ? "required" : "optional").append("\"/>\n");
      }
      schema.append("    </xs:complexType>\n").append("  </xs:element>\n");
    }
    return schema.append("</xs:schema>\n").toString();
  }

  private static String escaped(String text) {
    return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }
}
