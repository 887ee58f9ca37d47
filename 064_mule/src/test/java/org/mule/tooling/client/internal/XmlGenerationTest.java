/*
 * Checks DefaultXmlGenerationService.convert on an operation declaration against a
 * DslResolvingContext that holds one extension model, "demo", with XML prefix "demo". A
 * declaration naming "demo" yields an element whose tag is the prefix plus the hyphenated
 * operation name, and whose parameter appears as an attribute. A declaration naming "other" yields
 * an empty Optional. The third request argument is null, so no document is supplied by the caller.
 */
package org.mule.tooling.client.internal;

import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.app.declaration.api.OperationElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue;
import org.mule.runtime.extension.api.model.ImmutableExtensionModel;
import org.mule.tooling.client.api.dsl.XmlGenerationRequest;
import org.w3c.dom.Element;

/**
 * A declaration of a component becomes its XML element, in a new document when the caller gives none; a declaration of
 * an extension the context lacks gives nothing.
 */
class XmlGenerationTest {

  private final DefaultXmlGenerationService service = new DefaultXmlGenerationService();
  /**
   * All collections of the model are empty and its two nullable slots are left null. The
   * XmlDslModel supplies the prefix "demo" and the namespace the element must carry.
   */
  private final DslResolvingContext context = DslResolvingContext.getDefault(singleton(
      new ImmutableExtensionModel("demo", "", "1.0.0", "org.example", Category.COMMUNITY, emptyList(), emptyList(), emptyList(),
                                  emptyList(), emptyList(), emptyList(), null,
                                  new XmlDslModel("demo", "http://www.example.org/schema/demo"), emptySet(), emptySet(),
                                  emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(), emptySet(),
                                  emptySet(), null)));

  @Test
  void writesTheElementOfADeclaration() {
    // A null third argument means no owner document is given; get() fails the test if no element
    // is produced.
    Element element = service.convert(new XmlGenerationRequest(declaration("demo"), context, null)).get();

    // The operation name "listObjects" appears as "list-objects" under the prefix "demo".
    assertEquals("demo:list-objects", element.getTagName());
    assertEquals("http://www.example.org/schema/demo", element.getNamespaceURI());
    assertEquals("/orders", element.getAttribute("path"));
    // "other" is not among the context's extensions, so convert returns empty.
    assertFalse(service.convert(new XmlGenerationRequest(declaration("other"), context, null)).isPresent());
  }

  /**
   * One group, "General", holds a single parameter "path" with the simple value "/orders", which
   * the test expects as an attribute of the same name.
   */
  private static OperationElementDeclaration declaration(String extension) {
    OperationElementDeclaration operation = new OperationElementDeclaration(extension);
    operation.setName("listObjects");
    ParameterGroupElementDeclaration group = new ParameterGroupElementDeclaration("General");
    ParameterElementDeclaration path = new ParameterElementDeclaration("path");
    path.setValue(ParameterSimpleValue.of("/orders"));
    group.addParameter(path);
    operation.addParameterGroup(group);
    return operation;
  }
}
