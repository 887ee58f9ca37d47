/*
 * Binds a thread-local design context over a mocked project whose module manager knows one global
 * definition, the Spring bean. That bean has a test generator registered as its XML generator
 * service. The test parses an empty core root into a MuleConfiguration and uses the builder's
 * fluent chain to add a bean with one property. It then checks three things: the model entry, the
 * generated dom4j element, and that the builder resolves the element by name only after reload.
 * The context is created before each test and disposed after it, so its state does not carry over
 * between tests.
 */
package org.mule.tooling.ui.modules.core.dsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContext;
import org.mule.tooling.core.builder.messageflow.MuleToFlowTransformer;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.dom4j.impl.AbstractNodeWrapperDOM4J;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;

/**
 * The configuration-building DSL as the migrators use it: a builder over an existing configuration adds a global
 * element with its properties, which lands in the model and, through the definition's generator, in the document.
 */
class MuleConfigurationBuilderTest {

  /**
   * Default namespace of the parsed root, so the configuration is read as a core Mule document.
   */
  private static final String CORE = "http://www.garletia.org/schema/mule/core";
  private static final String BEANS = "http://www.springframework.org/schema/beans";
  /**
   * The global definition id joins the Spring namespace and the element name. The test adds the
   * bean under this id, and the mocked manager answers for this id alone.
   */
  private static final String BEAN = BEANS + "/bean";

  private final IMuleProject project = mock(IMuleProject.class);
  private final IMuleModuleManager modules = mock(IMuleModuleManager.class);
  private StudioDesignContext designContext;

  @BeforeEach
  void project() {
    IServerDefinition server = mock(IServerDefinition.class);
    // The version the project reports matches the one the configuration is transformed with below.
    when(server.getVersionWithEESign()).thenReturn("4.4.0");
    when(project.getServerDefinition()).thenReturn(server);
    when(project.getKind()).thenReturn((MuleProjectKind) MuleProjectKind.APPLICATION);
    when(project.getModuleManager()).thenReturn(modules);
    GlobalDefinition bean = new GlobalDefinition();
    bean.setId(BEAN);
    // Registering the generator as the definition's INodeXmlGenerator service means the bean's XML
    // comes from AttributesGenerator with the spring:bean name.
    bean.registerService(INodeXmlGenerator.class, new AttributesGenerator(new QName(BEANS, "bean", "spring")));
    // Only this id is stubbed; any other id gets Mockito's default null.
    when(modules.getGlobalDefinition(BEAN)).thenReturn(bean);
    // The context is tied to the current thread and must be disposed in the @AfterEach method.
    designContext = MuleCorePlugin.createLocalThreadDesignContext(project, EditingScope.APP);
  }

  @AfterEach
  void dispose() {
    designContext.dispose();
  }

  @Test
  void globalElementAddedWithItsPropertiesIsInTheModelAndTheDocument() throws Exception {
    // The root has no children, so the configuration starts with no global entries and the added
    // bean is entry 0.
    MuleConfiguration config = new MuleToFlowTransformer()
        .transform(DOMFactory.from(DocumentHelper.parseText("<mule xmlns=\"" + CORE + "\"/>")), "4.4.0");
    MuleConfigurationBuilder builder = new MuleConfigurationBuilder(new MuleConfigurationDecorator(config));

    // The chain opens the property scope, sets one property and closes both scopes. The assertions
    // below expect the element in place once end() returns.
    builder.addGlobalElement(BEAN, "lookupTable")
        .usingProperties()
        .property("class", "java.util.HashMap")
        .endProperties()
        .end();

    GlobalElement global = (GlobalElement) config.getGlobalEntries().get(0);
    assertEquals("lookupTable", global.getName());
    assertEquals("java.util.HashMap", PropertiesUtils.getPropertyValue(global, "class"));
    // The root is unwrapped to its dom4j element so it can be searched by a dom4j QName.
    Element root = (Element) ((AbstractNodeWrapperDOM4J) config.getDocument().getRootElement()).getNode();
    // Found by namespace URI and the spring prefix that AttributesGenerator declares for the
    // elements it writes.
    Element written = root.element(new org.dom4j.QName("bean", Namespace.get("spring", BEANS)));
    assertEquals("java.util.HashMap", written.attributeValue("class"));
    // a builder over the configuration knows its global elements only once it is reloaded
    assertThrows(IllegalArgumentException.class, () -> builder.editGlobalElement("lookupTable"));
    // After reload the builder finds the element by name, and its model equals the entry that the
    // add produced.
    builder.reload();
    assertEquals(global, builder.editGlobalElement("lookupTable").getModel());
  }

  /** Writes a node's properties as the attributes of its element, as the module definitions' generators do. */
  private static final class AttributesGenerator implements INodeXmlGenerator {

    /**
     * Namespace, local name and prefix of every element this generator creates.
     */
    private final QName name;

    AttributesGenerator(QName name) {
      this.name = name;
    }

    @Override
    public List<Namespace> getNamespaces(MessageFlowEntity node) {
      // The only namespace declared is the one of the element it writes.
      return Collections.singletonList(Namespace.get(name.getPrefix(), name.getNamespaceURI()));
    }

    @Override
    public IElementWrapper generate(MessageFlowEntity node, IFlowTransformerContext context) {
      // generate creates a new element through the context's document wrapper and fills it. update
      // instead rewrites the attributes on the node's existing element.
      IElementWrapper element = context.getDocumentWrapper().createElement(name);
      write((IMessageFlowNode) node, element);
      return element;
    }

    @Override
    public void update(IMessageFlowNode node) {
      write(node, node.getElement());
    }

    private static void write(IMessageFlowNode node, IElementWrapper element) {
      // Each property becomes an attribute of the same name and value. The property class =
      // java.util.HashMap becomes class="java.util.HashMap", which the test reads back.
      for (IReadOnlyProperty property : node.getProperties().getProperties()) {
        element.addAttribute(property.getName(), property.getValue());
      }
    }
  }
}
