/*
 * Each test reads an XML string into a PatternNode with RegExModelGenerator. It then writes the
 * node back with RegExXmlGenerator.start into a fresh FlowTransformerContext whose current parent
 * is a "flow" root. A design context over a project with a mocked module manager is bound before
 * each test and disposed after it. One test checks the round trip of name and pattern. The other
 * checks that a blank pattern leaves both attributes out and reports one error.
 */
package org.mule.tooling.ui.modules.core.pattern.filter.regex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContext;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.module.PatternDefinition;

/**
 * A Mule 3 regex filter read into the flow model and written back: the model generator keeps the name and the
 * pattern as the filter's properties, the XML generator writes them under the current parent and reports a filter
 * without a pattern.
 */
class RegExFilterGeneratorsTest {

  private static final String CORE = "http://www.garletia.org/schema/mule/core";

  private StudioDesignContext designContext;

  @BeforeEach
  void project() {
    IMuleProject project = mock(IMuleProject.class);
    // The module manager is a bare mock, so every lookup returns Mockito's defaults.
    when(project.getModuleManager()).thenReturn(mock(IMuleModuleManager.class));
    designContext = MuleCorePlugin.createLocalThreadDesignContext(project, EditingScope.APP);
  }

  @AfterEach
  void dispose() {
    designContext.dispose();
  }

  @Test
  void filterReadIntoTheModelIsWrittenBackWithItsNameAndPattern() throws Exception {
    // An unprefixed element in the core namespace, carrying both a name and a pattern.
    PatternNode node = read("<regex-filter xmlns=\"" + CORE + "\" name=\"onlyOrders\" pattern=\"order-.*\"/>");
    FlowTransformerContext context = context();

    // start returns the written dom4j element, which the assertions inspect directly.
    Element written = new RegExXmlGenerator().start(node, context);

    assertEquals("regex-filter", written.getName());
    assertEquals(CORE, written.getNamespaceURI());
    assertEquals("onlyOrders", written.attributeValue("name"));
    assertEquals("order-.*", written.attributeValue("pattern"));
    // The element is attached under the context's parent, the "flow" root, not left detached.
    assertEquals(context.getParent(), written.getParent());
    // A filter with a pattern adds no error to the context.
    assertTrue(context.getErrors().isEmpty());
  }

  @Test
  void filterWithoutPatternIsWrittenAndReportedAsAnError() throws Exception {
    // The pattern is whitespace only and there is no name attribute; neither is expected in the
    // output.
    PatternNode node = read("<regex-filter xmlns=\"" + CORE + "\" pattern=\"  \"/>");
    FlowTransformerContext context = context();

    Element written = new RegExXmlGenerator().start(node, context);

    // blank attributes are left out, and the filter is still written
    assertEquals(null, written.attribute("pattern"));
    assertEquals(null, written.attribute("name"));
    List<IMuleError> errors = context.getErrors();
    assertEquals(1, errors.size());
    // Exactly one error is reported, for the blank pattern; the missing name adds none.
    assertEquals("Empty reg-ex pattern in filter.", errors.get(0).getMessage());
  }

  private static PatternNode read(String xml) throws Exception {
    PatternDefinition definition = new PatternDefinition();
    // The id joins the namespace and the element name, as the element read below has them.
    definition.setId(CORE + "/regex-filter");
    PatternNode node = MessageFlowFactory.createPatternNode(definition, null);
    // The model generator reads the root element's attributes into the node's properties.
    new RegExModelGenerator().generate(DOMFactory.from(DocumentHelper.parseText(xml).getRootElement()), node);
    return node;
  }

  private static FlowTransformerContext context() {
    FlowTransformerContext context = new FlowTransformerContext();
    Document document = DocumentHelper.createDocument();
    context.setDocument(document);
    // The parent is the root of a new document, so the written element's parent is this "flow"
    // element.
    context.setParent(document.addElement("flow"));
    return context;
  }
}
