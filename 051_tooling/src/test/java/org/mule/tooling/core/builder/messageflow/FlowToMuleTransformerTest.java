/*
 * Round-trips Mule configuration XML through the message-flow model and back with mocked project
 * and module-manager services, then inspects the dom4j tree the writer produces. Setup registers
 * one listener-config global definition. Its model generator copies attributes into node
 * properties, and its node generator writes properties back as attributes. Every module lookup by
 * QName or id returns that definition. Each test runs inside a thread-local design context opened
 * before it and disposed after it. The last three tests drive generators directly against a
 * FlowTransformerContext whose document and parent are set by hand.
 */
package org.mule.tooling.core.builder.messageflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContext;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.generator.FlowTransformerContext;
import org.mule.tooling.core.generator.IContainerXmlGenerator;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.generator.ISplitterXmlGenerator;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.module.QNameMap;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.GraphicalContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;

/**
 * Mule XML → message-flow model → Mule XML through the dom4j generation path (the two-way editor's): the reader
 * (MuleToFlowTransformer) over a dom4j document, the writer (FlowToMuleTransformer with MuleConfigurationXmlGenerator).
 * The module definitions and their generators come from other bundles; here one global definition carries a model
 * generator and a wrapper-API node generator, as the modules bundle's definitions do.
 */
class FlowToMuleTransformerTest {

  /**
   * Namespace URIs used both in the parsed XML and in the assertions; schemaLookup derives its
   * schema file names from them.
   */
  private static final String CORE = "http://www.garletia.org/schema/mule/core";
  private static final String HTTP = "http://www.garletia.org/schema/mule/http";
  private static final String DOC = "http://www.garletia.org/schema/mule/documentation";

  /**
   * One global the module manager knows (the listener config) and one it has no definition for
   * (configuration). Reading therefore yields a GlobalElement and a GlobalUnknown in document
   * order.
   */
  private static final String CONFIG = "<mule xmlns=\"" + CORE + "\" xmlns:http=\"" + HTTP + "\" xmlns:doc=\"" + DOC + "\">"
      + "<http:listener-config name=\"HTTP\" host=\"localhost\" port=\"8081\" doc:name=\"Listener config\"/>"
      + "<configuration defaultResponseTimeout=\"5000\"><expression-language autoResolveVariables=\"false\"/></configuration>"
      + "</mule>";

  /**
   * The project mock answers server version, kind and module manager; the module manager is
   * stubbed with the definitions the reader and writer look up.
   */
  private final IMuleProject project = mock(IMuleProject.class);
  private final IMuleModuleManager modules = mock(IMuleModuleManager.class);
  /**
   * A real definition rather than a mock, so registerService keeps the generators it is later
   * asked for.
   */
  private final GlobalDefinition listenerConfig = new GlobalDefinition();
  private StudioDesignContext designContext;

  @BeforeEach
  void project() {
    IServerDefinition server = mock(IServerDefinition.class);
    // Version string for the project's server; it matches the version the tests pass to the
    // reader.
    when(server.getVersionWithEESign()).thenReturn("4.4.0");
    when(project.getServerDefinition()).thenReturn(server);
    when(project.getKind()).thenReturn((MuleProjectKind) MuleProjectKind.APPLICATION);
    when(project.getModuleManager()).thenReturn(modules);

    // The id must match the getGlobalDefinition stubs below, while the QName map routes a parsed
    // http:listener-config element to this definition.
    listenerConfig.setId("http:listener-config");
    listenerConfig.registerService(IModelGenerator.class, new AttributesModelGenerator());
    listenerConfig.registerService(INodeXmlGenerator.class, new WrapperApiGenerator(new QName(HTTP, "listener-config", "http")));
    // Stubbed for any string, so each global-mapping lookup gets the single listener mapping
    // whatever key is used.
    when(modules.getGlobalQNameMappings(anyString()))
        .thenReturn(QNameMap.wrap(Map.of(new QName(HTTP, "listener-config"), listenerConfig)));
    // Both getGlobalDefinition overloads are stubbed so either form of lookup finds the listener
    // definition.
    when(modules.getGlobalDefinition(eq("http:listener-config"), any())).thenReturn(listenerConfig);
    when(modules.getGlobalDefinition("http:listener-config")).thenReturn(listenerConfig);

    // Opens a design context bound to the current thread for the project in application scope;
    // dispose closes it after each test.
    designContext = MuleCorePlugin.createLocalThreadDesignContext(project, EditingScope.APP);
  }

  @AfterEach
  void dispose() {
    designContext.dispose();
  }

  @Test
  void configReadIntoTheModelIsWrittenBackAsMuleXml() throws Exception {
    // The text is parsed into dom4j, wrapped by DOMFactory for the reader, and read into a model
    // for runtime 4.4.0.
    MuleConfiguration model = new MuleToFlowTransformer()
        .transform(DOMFactory.from(DocumentHelper.parseText(CONFIG)), "4.4.0");

    // Order follows the XML. The listener becomes a GlobalElement named from its doc:name, and the
    // configuration element without a definition becomes a GlobalUnknown.
    assertEquals(2, model.getGlobalEntries().size());
    GlobalElement listener = (GlobalElement) model.getGlobalEntries().get(0);
    assertEquals("Listener config", listener.getName());
    assertTrue(model.getGlobalEntries().get(1) instanceof GlobalUnknown);

    // Writes the model back; schemaLookup supplies the location paired with each namespace the
    // generators report.
    FlowTransformerContext written = new FlowToMuleTransformer().transform(project, model, schemaLookup());
    Element root = written.getDocument().getRootElement();

    assertEquals("mule", root.getName());
    assertEquals(CORE, root.getNamespaceURI());
    // Looked up by namespaced QName, so finding it also shows the http prefix kept its URI.
    Element writtenListener = root.element(new org.dom4j.QName("listener-config", Namespace.get("http", HTTP)));
    assertNotNull(writtenListener);
    // host and port pass through the model: AttributesModelGenerator stored them as properties and
    // WrapperApiGenerator wrote them back as attributes.
    assertEquals("localhost", writtenListener.attributeValue("host"));
    assertEquals("8081", writtenListener.attributeValue("port"));
    // doc:name is written too, carrying the name the reader gave the GlobalElement.
    assertEquals("Listener config", writtenListener.attributeValue(new org.dom4j.QName("name", Namespace.get("doc", DOC))));
    // The unknown global comes back in the core default namespace, with its attribute and child
    // element as parsed.
    Element configuration = root.element(new org.dom4j.QName("configuration", Namespace.get("", CORE)));
    assertEquals("5000", configuration.attributeValue("defaultResponseTimeout"));
    assertEquals("false", configuration.elements().get(0).attributeValue("autoResolveVariables"));
    // the raw XML of an unknown global is numbered for the two-way editor's merge, and copies keep the numbers
    String index = configuration.attributeValue(";INDEX");
    assertEquals(String.valueOf(((GlobalUnknown) model.getGlobalEntries().get(1)).getIndex()), index);
    assertEquals(index, configuration.createCopy().attributeValue(";INDEX"));
    // the namespaces the generators reported are declared on the root, each with its schema location
    assertEquals(HTTP, root.getNamespaceForPrefix("http").getURI());
    // xsi:schemaLocation holds whitespace-separated pairs of namespace URI and schema location.
    String schemaLocation = root.attributeValue(new org.dom4j.QName("schemaLocation",
        Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance")));
    // With schemaLookup, http maps to its URI plus /current/mule-http.xsd, and core maps to its
    // URI plus /current/mule.xsd.
    assertTrue(schemaLocation.contains(HTTP + " " + HTTP + "/current/mule-http.xsd"), schemaLocation);
    assertTrue(schemaLocation.contains(CORE + " " + CORE + "/current/mule.xsd"), schemaLocation);
  }

  @Test
  void earlierSchemaLocationsAndNamespacesOfTheFileAreKept() throws Exception {
    // An empty core document gives an empty model, so only the earlier namespaces and locations
    // passed below shape the root.
    MuleConfiguration model = new MuleToFlowTransformer()
        .transform(DOMFactory.from(DocumentHelper.parseText("<mule xmlns=\"" + CORE + "\"/>")), "4.4.0");
    Namespace old = Namespace.get("db", "http://www.garletia.org/schema/mule/db");
    // Earlier locations as newline-separated pairs, pinned to 3.9 schemas so a kept value is easy
    // to tell from the /current/ one the lookup would give.
    String oldLocations = old.getURI() + " " + old.getURI() + "/3.9/mule-db.xsd\n" + CORE + " " + CORE + "/3.9/mule.xsd";

    // This overload takes the file's earlier namespace declarations and its earlier schemaLocation
    // text.
    FlowTransformerContext written =
        new FlowToMuleTransformer().transform(project, model, schemaLookup(), List.of(old), oldLocations);
    Element root = written.getDocument().getRootElement();

    // a namespace the file already locates keeps its old location; one no longer used stays declared
    String schemaLocation = root.attributeValue("schemaLocation");
    assertTrue(schemaLocation.contains(CORE + " " + CORE + "/3.9/mule.xsd"), schemaLocation);
    assertTrue(!schemaLocation.contains(CORE + "/current/mule.xsd"), schemaLocation);
    assertEquals(old.getURI(), root.getNamespaceForPrefix("db").getURI());
  }

  @Test
  void wrapperApiGeneratorWritesUnderTheCurrentParentOfTheDom4jPath() throws Exception {
    // A hand-built context: the generator needs the project, the document and a current parent for
    // new output to attach to.
    FlowTransformerContext context = new FlowTransformerContext();
    context.setMuleProject(project);
    Document document = DocumentHelper.createDocument();
    Element parent = document.addElement("mule");
    context.setDocument(document);
    context.setParent(parent);
    GlobalElement node = MessageFlowFactory.createGlobalElement(listenerConfig, null);
    // host is set among the node's editable properties so the generator has one attribute to
    // write.
    node.getPropertiesForEdit(null).addProperty("host", "localhost");

    INodeXmlGenerator generator = new WrapperApiGenerator(new QName(HTTP, "listener-config", "http"));
    // start is called, not generate; the assertions show it attaches the element generate creates
    // under the context's parent and returns it.
    Element created = generator.start(node, context);

    assertEquals(parent, created.getParent());
    assertEquals(1, parent.elements().size());
    assertEquals("localhost", created.attributeValue("host"));
    // a generator that writes nothing for a node adds nothing
    assertNull(new WrapperApiGenerator(null).start(node, context));
    assertEquals(1, parent.elements().size());
  }

  @Test
  void splitterRoutesHoldTheirLanesEntries() throws Exception {
    // A choice router whose node generator is RoutingGenerator, resolvable by id through every
    // getDefinition and hasDefinition stub below.
    PatternDefinition choice = new PatternDefinition();
    choice.setId("choice");
    choice.registerService(INodeXmlGenerator.class, new RoutingGenerator());
    when(modules.hasDefinition("choice")).thenReturn(true);
    when(modules.getDefinition("choice")).thenReturn(choice);
    when(modules.getDefinition("choice", false)).thenReturn(choice);
    // The util MessageFlowFactory, not the one imported above, builds a splitter node with a
    // compartment for the definition.
    SplitterNode splitter = org.mule.tooling.model.messageflow.util.MessageFlowFactory.createSplitterNode(choice);
    // Two lanes, each holding one UnknownNode with raw logger XML; the message text tells the
    // routes apart later.
    for (String message : List.of("first", "second")) {
      CompartmentLane lane = new CompartmentLane();
      UnknownNode logger = new UnknownNode();
      logger.setContent("<logger xmlns=\"" + CORE + "\" message=\"" + message + "\"/>");
      lane.getCompartmentLaneEntries().add(logger);
      splitter.getCompartment().getLanes().add(lane);
    }
    // The context is prepared with a flow element as its current parent, so the splitter is
    // written as a child of the flow.
    FlowTransformerContext context = new FlowTransformerContext();
    context.setMuleProject(project);
    Document document = DocumentHelper.createDocument();
    Element flow = document.addElement("flow");
    context.setDocument(document);
    context.setParent(flow);

    // Writes only the splitter. generate gives the router element, and contributeRouteStart gives
    // one route element for each lane.
    new MuleConfigurationXmlGenerator().processMessageFlowEntity(splitter, context);

    // Afterwards the parent is the flow again and the entity stack is empty, so a following
    // sibling would be written under the flow.
    assertEquals(flow, context.getParent());
    assertTrue(context.getEntityStack().isEmpty());
    Element written = flow.elements().get(0);
    assertEquals("choice", written.getName());
    // One route per lane in lane order, each holding its lane's logger as written from the
    // UnknownNode content.
    List<Element> routes = written.elements();
    assertEquals(2, routes.size());
    assertEquals("first", routes.get(0).elements().get(0).attributeValue("message"));
    assertEquals("second", routes.get(1).elements().get(0).attributeValue("message"));
  }

  @Test
  void flowProcessorsAreWrittenUnderTheFlowElement() throws Exception {
    // A flow definition named main with one nested graphical container, flow-processors;
    // FlowGenerator writes the flow element.
    GraphicalContainerDefinition processors = new GraphicalContainerDefinition();
    processors.setId("flow-processors");
    ContainerDefinition flowDefinition = new ContainerDefinition();
    flowDefinition.setId("flow");
    flowDefinition.setName("main");
    flowDefinition.setNestedContainerDefinitions(List.of(processors));
    flowDefinition.registerService(IContainerXmlGenerator.class, new FlowGenerator());
    when(modules.getDefinition("flow")).thenReturn(flowDefinition);
    when(modules.getDefinition("flow", false)).thenReturn(flowDefinition);
    when(modules.getDefinition("flow-processors")).thenReturn(processors);
    // Reading an empty mule document gives a model to add the flow to.
    MuleConfiguration model = new MuleToFlowTransformer()
        .transform(DOMFactory.from(DocumentHelper.parseText("<mule xmlns=\"" + CORE + "\"/>")), "4.4.0");
    // createContainer builds the flow with its nested container, and the logger goes into that
    // default nested container.
    Container flow = org.mule.tooling.model.messageflow.util.MessageFlowFactory.createContainer(model, flowDefinition);
    UnknownNode logger = new UnknownNode();
    logger.setContent("<logger xmlns=\"" + CORE + "\" message=\"hello\"/>");
    flow.getDefaultNestedContainer().getCompartmentLaneEntries().add(logger);
    model.getFlows().add(flow);

    Element root = new FlowToMuleTransformer().transform(project, model, schemaLookup()).getDocument().getRootElement();

    Element written = root.elements().get(0);
    assertEquals("flow", written.getName());
    // name comes from FlowGenerator using the container's name, main here, and the writer adds
    // doc:name with the same value.
    assertEquals("main", written.attributeValue("name"));
    assertEquals("main", written.attributeValue(new org.dom4j.QName("name", Namespace.get("doc", DOC))));
    // The logger sits directly inside the flow element, and the flow is the root's only child, so
    // no element is written for the processors container itself.
    assertEquals("hello", written.elements().get(0).attributeValue("message"));
    assertEquals(1, root.elements().size());
  }

  /**
   * Mock lookup placing every schema under the namespace URI plus /current/. It gives mule.xsd for
   * core or an unprefixed namespace and mule-<prefix>.xsd otherwise; for example http gives
   * /current/mule-http.xsd.
   */
  private static ISchemaLocationLookup schemaLookup() {
    ISchemaLocationLookup lookup = mock(ISchemaLocationLookup.class);
    when(lookup.getSchemaLocation(any(Namespace.class))).thenAnswer(call -> {
      Namespace ns = call.getArgument(0);
      String prefix = ns.getPrefix().isEmpty() || ns.getURI().equals(CORE) ? "mule" : "mule-" + ns.getPrefix();
      return ns.getURI() + "/current/" + prefix + ".xsd";
    });
    return lookup;
  }

  /** Reads the element's plain attributes into the node's properties. */
  private static final class AttributesModelGenerator implements IModelGenerator {

    @Override
    public void generate(IElementWrapper element, MessageFlowEntity entity) {
      IMessageFlowNode node = (IMessageFlowNode) entity;
      element.getAttributes().forEach(attribute -> {
        // Names containing a colon are skipped; every other attribute is copied as a property with
        // its text as the value.
        if (!attribute.getName().contains(":")) {
          node.getPropertiesForEdit(null).addProperty(attribute.getName(), attribute.getText());
        }
      });
    }
  }

  /** A flow's own element, written through the wrapper API as the modules' container generator does. */
  private static final class FlowGenerator implements IContainerXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(Container container) {
      // Reports only the core namespace as default, which the writer declares on the root.
      return List.of(Namespace.get("", CORE));
    }

    @Override
    public IElementWrapper generate(Container container, NodeDefinition definition, IFlowTransformerContext context,
                                    org.mule.tooling.model.messageflow.MuleConfigurationXmlGenerator xmlGenerator) {
      // Creates a core flow element with a name attribute; the writer attaches it and nests the
      // container's processors inside.
      return context.getDocumentWrapper().createElement(new QName(CORE, "flow")).addAttribute("name", container.getName());
    }
  }

  /** A router written through the wrapper API: one element for the router, one "when" per lane. */
  private static final class RoutingGenerator implements ISplitterXmlGenerator {

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity node) {
      return List.of(Namespace.get("", CORE));
    }

    @Override
    public IElementWrapper generate(MessageFlowEntity node, IFlowTransformerContext context) {
      // Only the router element; its routes come from contributeRouteStart, one call per lane.
      return context.getDocumentWrapper().createElement(new QName(CORE, "choice"));
    }

    @Override
    public IElementWrapper contributeRouteStart(CompartmentLane lane, IFlowTransformerContext context) {
      // Each route is a core when element, and that lane's entries are written under it.
      return context.getDocumentWrapper().createElement(new QName(CORE, "when"));
    }

    @Override
    public void update(IMessageFlowNode node) {
    }
  }

  /** Writes the node's properties as attributes of a new element, through the context's document wrapper. */
  private static final class WrapperApiGenerator implements INodeXmlGenerator {

    /**
     * QName of the element to write; null makes the generator report no namespaces and write
     * nothing.
     */
    private final QName name;

    WrapperApiGenerator(QName name) {
      this.name = name;
    }

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity node) {
      // Reports the namespace under the QName's prefix, so the writer declares, for example, http
      // on the root.
      return name == null ? Collections.emptyList() : List.of(Namespace.get(name.getPrefix(), name.getNamespaceURI()));
    }

    @Override
    public IElementWrapper generate(MessageFlowEntity node, IFlowTransformerContext context) {
      if (name == null) {
        return null;
      }
      IElementWrapper element = context.getDocumentWrapper().createElement(name);
      // Each property becomes one attribute with the same name and value, in property order.
      for (IReadOnlyProperty property : ((IMessageFlowNode) node).getProperties().getProperties()) {
        element.addAttribute(property.getName(), property.getValue());
      }
      return element;
    }

    @Override
    public void update(IMessageFlowNode node) {
    }
  }
}
