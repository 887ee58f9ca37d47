/*
 * Loads module editors XML the way MuleModule.initElements does and checks the node definitions it
 * returns. Each test parses the XML with the JDK's DOM parser, builds a dom4j namespace and a
 * bundle-backed artifact from classes of the core bundle, finds initElements by name and invokes
 * it statically with a proxy IModuleLoaderHandler. The first test uses a small inline namespace
 * and records what reaches addDefinition; the other two read modules/core.xml from the modules
 * bundle and modules/http.xml from the rest consumer bundle and check chosen definitions by id.
 * Attribute helpers are read from the attrs field of each definition's component meta.
 */
package org.mule.tooling.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The modules bundle (org.mule.tooling.ui.modules.core) in a started platform: the elements of a module's editors XML
 * become node definitions through the contribution handlers its plugin.xml registers, as the core's MuleModule asks
 * for them.
 */
class ModulesPlatformTest {

  /**
   * Bundle of MuleModule, the artifact, namespace and definition types and ModelUtils; loading
   * them from it gives the classes initElements' parameters expect.
   */
  private static final String CORE = "org.mule.tooling.core";
  /**
   * Bundle that ships the contribution handlers and modules/core.xml; each test starts it before
   * calling initElements.
   */
  private static final String MODULES = "org.mule.tooling.ui.modules.core";

  @TempDir
  static Path home;
  private static Framework framework;

  @BeforeAll
  static void startPlatform() throws Exception {
    assumeTrue(System.getenv("DISPLAY") != null, "no display");
    framework = StartedPlatform.start(home);
  }

  @AfterAll
  static void stopPlatform() throws Exception {
    StartedPlatform.stop(framework);
  }

  private static Bundle bundle(String name) {
    return StartedPlatform.bundle(framework, name);
  }

  @Test
  void editorsXmlElementsBecomeNodeDefinitionsThroughTheRegisteredHandlers() throws Exception {
    Bundle core = bundle(CORE);
    Bundle modules = bundle(MODULES);
    modules.start();
    // One pattern, echo, whose General category holds group g with a string attribute message and
    // an integer attribute times, then one global, echo-config; with no whitespace between
    // elements, the root's child nodes are exactly these two elements.
    Document editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<namespace url='http://example.org/schema/echo' prefix='echo'>"
            + "<pattern localId='echo' caption='Echo' category='org.mule.tooling.category.core'><attribute-category caption='General'>"
            + "<group id='g' caption='Settings'><string name='message' caption='Message'/><integer name='times' caption='Times'/></group>"
            + "</attribute-category></pattern>"
            + "<global localId='echo-config' caption='Echo Config'/></namespace>")));
    // dom4j's Namespace.get takes the prefix and then the URI, here the same URI as the XML's url
    // attribute.
    Object namespace = core.loadClass("org.dom4j.Namespace").getMethod("get", String.class, String.class)
        .invoke(null, "echo", "http://example.org/schema/echo");
    // The modules bundle, wrapped as the artifact that initElements takes.
    Object artifact = core.loadClass("org.mule.tooling.internal.core.module.BundleBasedArtifact")
        .getConstructor(Bundle.class).newInstance(modules);
    Class<?> loaderHandler = core.loadClass("org.mule.tooling.core.module.IModuleLoaderHandler");
    List<Object> registered = new ArrayList<>();
    // Records the first argument of each addDefinition call, in order; every call on the proxy
    // returns null.
    Object handler = Proxy.newProxyInstance(loaderHandler.getClassLoader(), new Class<?>[] {loaderHandler}, (proxy, method, args) -> {
      if (method.getName().equals("addDefinition")) {
        registered.add(args[0]);
      }
      return null;
    });
    Method initElements = null;
    // Found by name among the public methods, since its parameter types come from several bundles;
    // if several share the name, the last one getMethods lists is used.
    for (Method method : core.loadClass("org.mule.tooling.core.module.MuleModule").getMethods()) {
      if (method.getName().equals("initElements")) {
        initElements = method;
      }
    }

    List<?> definitions = (List<?>) initElements.invoke(null, editors.getDocumentElement().getChildNodes(), artifact, namespace, handler);

    // Definitions come back in document order, the pattern and then the global.
    assertEquals(List.of("PatternDefinition", "GlobalDefinition"), definitions.stream().map(d -> d.getClass().getSimpleName()).toList());
    // The handler must have received the same definitions in the same order.
    assertEquals(definitions, registered);
    Object echo = definitions.get(0);
    // A definition's id is the namespace URL, a slash and the element's localId.
    assertEquals("http://example.org/schema/echo/echo", echo.getClass().getMethod("getId").invoke(echo));
    Method getService = echo.getClass().getMethod("getService", Class.class);
    assertNotNull(getService.invoke(echo, core.loadClass("org.mule.tooling.core.generator.INodeXmlGenerator")));
    Class<?> metaClass = modules.loadClass("org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta");
    Object meta = getService.invoke(echo, metaClass);
    // attrs maps each attribute-category caption to its category; getDeclaredField finds it
    // whatever its access, and setAccessible lets get read it.
    Field attrs = metaClass.getDeclaredField("attrs");
    attrs.setAccessible(true);
    Object general = ((Map<?, ?>) attrs.get(meta)).get("General");
    List<String> helpers = new ArrayList<>();
    // Helpers are collected across every group of General, group by group, as class name and id.
    for (Object group : (Collection<?>) general.getClass().getMethod("getGroups").invoke(general)) {
      for (Object helper : (Iterable<?>) group.getClass().getMethod("elements").invoke(group)) {
        helpers.add(helper.getClass().getSimpleName() + " " + helper.getClass().getMethod("getId").invoke(helper));
      }
    }
    // The string element gives a plain AttributeHelper and the integer one an
    // IntegerAttributeHelper, each with the bare attribute name as id.
    assertEquals(List.of("AttributeHelper message", "IntegerAttributeHelper times"), helpers);
  }

  @Test
  void theCoreModuleDefinesWhatTheEditorCreatesFlowsWithTheirProcessorsLaneTheFlowReferenceExtractLeavesAndAGlobal() throws Exception {
    Bundle core = bundle(CORE);
    Bundle modules = bundle(MODULES);
    modules.start();
    Document editors;
    // try-with-resources closes the bundle entry's stream once parsing is done.
    try (var in = modules.getEntry("modules/core.xml").openStream()) {
      editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
    // Every id looked up below is this url, a slash and a localId.
    String url = editors.getDocumentElement().getAttribute("url");
    Object namespace = core.loadClass("org.dom4j.Namespace").getMethod("get", String.class, String.class).invoke(null, "mule", url);
    Object artifact = core.loadClass("org.mule.tooling.internal.core.module.BundleBasedArtifact")
        .getConstructor(Bundle.class).newInstance(modules);
    Class<?> loaderHandler = core.loadClass("org.mule.tooling.core.module.IModuleLoaderHandler");
    // A handler that ignores every call, since this test checks only the returned definitions.
    Object handler = Proxy.newProxyInstance(loaderHandler.getClassLoader(), new Class<?>[] {loaderHandler}, (proxy, method, args) -> null);
    Method initElements = null;
    for (Method method : core.loadClass("org.mule.tooling.core.module.MuleModule").getMethods()) {
      if (method.getName().equals("initElements")) {
        initElements = method;
      }
    }

    // Indexed by id; where two definitions share an id, the later one replaces the earlier.
    Map<String, Object> byId = new HashMap<>();
    for (Object definition : (List<?>) initElements.invoke(null, editors.getDocumentElement().getChildNodes(), artifact, namespace, handler)) {
      byId.put((String) definition.getClass().getMethod("getId").invoke(definition), definition);
    }

    for (String container : List.of("flow", "sub-flow")) {
      Object definition = byId.get(url + "/" + container);
      assertEquals("ContainerDefinition", definition.getClass().getSimpleName());
      // The third argument is the failure message, naming the container that failed.
      assertEquals("name", definition.getClass().getMethod("getDisplayNameAtribute").invoke(definition), container);
    }
    Object flow = byId.get(url + "/flow");
    // The flow's default lane must be the processors container.
    Object lane = flow.getClass().getMethod("getDefaultContainerDefinition").invoke(flow);
    assertEquals(url + "/processors", lane.getClass().getMethod("getId").invoke(lane));
    assertEquals("PatternDefinition", byId.get(url + "/flow-ref").getClass().getSimpleName());
    // what the Error Mapping tab reads of an operation that allows it
    assertEquals("NestedDefinition", byId.get(url + "/error-mapping").getClass().getSimpleName());
    Object property = byId.get(url + "/global-property");
    // The global property must sit in the palette's global configuration category.
    assertEquals("org.mule.tooling.globalCategory.config", property.getClass().getMethod("getPaletteCategoryId").invoke(property));
  }

  @Test
  void httpListenerIsAFlowSourceAndItsConfigurationWritesItsRestApiChild() throws Exception {
    Bundle core = bundle(CORE);
    Bundle modules = bundle(MODULES);
    // The HTTP editors XML ships in the rest consumer bundle, so the artifact below wraps that
    // bundle, while modules is still started for its handlers.
    Bundle http = bundle("org.mule.tooling.rest.consumer");
    modules.start();
    Document editors;
    try (var in = http.getEntry("modules/http.xml").openStream()) {
      editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
    String url = editors.getDocumentElement().getAttribute("url");
    Object namespace = core.loadClass("org.dom4j.Namespace").getMethod("get", String.class, String.class).invoke(null, "http", url);
    Object artifact = core.loadClass("org.mule.tooling.internal.core.module.BundleBasedArtifact")
        .getConstructor(Bundle.class).newInstance(http);
    Class<?> loaderHandler = core.loadClass("org.mule.tooling.core.module.IModuleLoaderHandler");
    Object handler = Proxy.newProxyInstance(loaderHandler.getClassLoader(), new Class<?>[] {loaderHandler}, (proxy, method, args) -> null);
    Method initElements = null;
    for (Method method : core.loadClass("org.mule.tooling.core.module.MuleModule").getMethods()) {
      if (method.getName().equals("initElements")) {
        initElements = method;
      }
    }

    List<?> definitions = (List<?>) initElements.invoke(null, editors.getDocumentElement().getChildNodes(), artifact, namespace, handler);

    Class<?> nodeDefinition = core.loadClass("org.mule.tooling.model.module.NodeDefinition");
    // isMessageSource is looked up with the NodeDefinition interface of the core bundle, the
    // parameter type it declares.
    Method isMessageSource = core.loadClass("org.mule.tooling.core.ModelUtils").getMethod("isMessageSource", nodeDefinition);
    Map<String, Object> byId = new HashMap<>();
    for (Object definition : definitions) {
      byId.put((String) definition.getClass().getMethod("getId").invoke(definition), definition);
    }
    // the flow puts a message source in its Source lane, not among its processors
    assertEquals(true, isMessageSource.invoke(null, byId.get(url + "/listener")));
    assertEquals(false, isMessageSource.invoke(null, byId.get(url + "/listener-config")));
    // the configuration's RAML location is saved as its raml-api-configuration child, which a child element helper writes
    Object config = byId.get(url + "/listener-config");
    Class<?> metaClass = modules.loadClass("org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta");
    Object meta = config.getClass().getMethod("getService", Class.class).invoke(config, metaClass);
    Field attrs = metaClass.getDeclaredField("attrs");
    attrs.setAccessible(true);
    Object general = ((Map<?, ?>) attrs.get(meta)).get("General");
    List<String> children = new ArrayList<>();
    for (Object group : (Collection<?>) general.getClass().getMethod("getGroups").invoke(general)) {
      for (Object helper : (Iterable<?>) group.getClass().getMethod("elements").invoke(group)) {
        // Only child element helpers are kept; the configuration's other helpers are skipped.
        if (helper.getClass().getSimpleName().equals("ChildElementAttributeHelper")) {
          children.add((String) helper.getClass().getMethod("getId").invoke(helper));
        }
      }
    }
    // Exactly one child element is written, and unlike the plain attributes of the first test its
    // id is the full url-qualified element name.
    assertEquals(List.of(url + "/raml-api-configuration"), children);
  }
}
