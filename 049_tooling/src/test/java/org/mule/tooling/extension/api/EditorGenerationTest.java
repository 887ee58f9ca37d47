/*
 * Builds editor models from a mocked extension with one configuration, then checks the generated
 * namespace, its XML round trip, and how a hand-written namespace is merged with a generated one.
 * Mockito mocks supply the extension model and its DSL syntax. An empty default extension registry
 * is installed once for the class before any test runs.
 */
package org.mule.tooling.extension.api;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mule.tooling.client.api.artifact.dsl.DslElementSyntax;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.client.api.extension.model.StereotypeModel;
import org.mule.tooling.client.api.extension.model.XmlDslModel;
import org.mule.tooling.client.api.extension.model.config.ConfigurationModel;
import org.mule.tooling.core.JAXBContextHelper;
import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.Namespace;
import org.mule.tooling.editor.model.contribution.Nested;
import org.mule.tooling.editor.model.contribution.global.Global;

/**
 * The editor generated from an extension model and its merge with a hand-written one, through the calls the module
 * handlers make.
 */
class EditorGenerationTest {

  /**
   * Namespace URL of the demo extension; the tests expect it back unchanged as the namespace's
   * URL, including after an XML round trip.
   */
  private static final String NS = "http://www.example.org/schema/demo";

  /** Customisations are read from the extension registry: an empty one has none. */
  private final ExtensionModel demo = mock(ExtensionModel.class);
  /**
   * Its only stub, set before each test, answers for the single configuration model; any other
   * call gets Mockito's default answer.
   */
  private final DslSyntaxResolver resolver = mock(DslSyntaxResolver.class);

  /** An extension with one configuration, which takes no parameters. */
  @BeforeEach
  void demoExtension() {
    // A new configuration mock per test; the tests expect its name "config" as the local id of the
    // single generated component.
    ConfigurationModel config = mock(ConfigurationModel.class);
    when(config.getName()).thenReturn("config");
    when(config.getStereotype()).thenReturn(new StereotypeModel("CONFIG", "DEMO", null));
    when(demo.getName()).thenReturn("demo");
    when(demo.getVersion()).thenReturn("1.0.0");
    // Prefix "demo" and namespace NS here are what the generated namespace's prefix and URL are
    // checked against.
    when(demo.getXmlDslModel()).thenReturn(new XmlDslModel("demo.xsd", "demo", NS, NS + "/current/demo.xsd"));
    when(demo.getConfigurationModels()).thenReturn(singletonList(config));
    // The resolved syntax repeats the model's element name, prefix and namespace; its flags and
    // empty child lists are given positionally.
    when(resolver.resolve(config)).thenReturn(new DslElementSyntax("", "config", "demo", NS, false, false, false, true,
                                                                   false, emptyList(), emptyList(), Map.of()));
  }

  @BeforeAll
  static void emptyExtensionRegistry() throws Exception {
    // Installs a registry only when none is set yet, so one left by an earlier test class in the
    // same JVM is reused rather than replaced.
    if (RegistryFactory.getRegistry() == null) {
      // The two plain objects are the registry's master and user tokens; nothing is added to the
      // registry afterwards, so it holds no contributions.
      IExtensionRegistry registry = RegistryFactory.createRegistry(null, new Object(), new Object());
      RegistryFactory.setDefaultRegistryProvider(() -> registry);
    }
  }

  @Test
  void configurationOfTheExtensionBecomesAGlobalElementOfItsNamespace() {
    // The coordinates are passed as group:artifact:version in one string.
    Namespace namespace = ExtensionDiscovererUtils.getEditorModelFrom("org.example:demo:1.0.0", demo, resolver);

    assertEquals("demo", namespace.getPrefix());
    assertEquals(NS, namespace.getUrl());
    assertEquals(List.of("config"), localIds(namespace));
  }

  @Test
  void aSecondBuildOfTheSameGeneratorRunsEachStepOnce() {
    // One generator instance built twice: the second result must still hold a single "config"
    // component, not a duplicate left from the first build.
    StudioEditorGenerator generator = StudioEditorGenerator.newStudioEditorGenerator();
    generator.build("org.example:demo:1.0.0", demo, resolver);
    assertEquals(List.of("config"), localIds(generator.build("org.example:demo:1.0.0", demo, resolver)));
  }

  /** The module handler marshals the editor into its document; a hand-written editor is read back the same way. */
  @Test
  void generatedEditorIsWrittenAsXmlAndReadBack() throws Exception {
    Namespace namespace = ExtensionDiscovererUtils.getEditorModelFrom("org.example:demo:1.0.0", demo, resolver);
    StringWriter xml = new StringWriter();
    // Both directions go through the shared JAXB context of JAXBContextHelper.
    JAXBContextHelper.getInstance().getMarshaller().marshal(namespace, xml);
    // The raw XML is the failure message, so a mismatch shows the whole document.
    assertTrue(xml.toString().contains("localId=\"config\""), xml.toString());
    Namespace read = (Namespace) JAXBContextHelper.getInstance().getUnmarshaller().unmarshal(new StringReader(xml.toString()));
    assertEquals(NS, read.getUrl());
    assertEquals(List.of("config"), localIds(read));
  }

  @Test
  void mergeKeepsTheCustomComponentsAndAddsTheGeneratedOnesTheyLack() {
    // Custom side: a Global and a Nested with different ids. Generated side: a Global repeating
    // the custom Global's id, a new Global, and a Nested whose id "config" matches only the custom
    // Global.
    Namespace custom = namespace("custom", global("config", "Custom config"), nested("listener", "Custom listener"));
    custom.setDeprecatedMessage("use v2");
    Global generatedConfig = global("config", "Generated config");
    Global generatedOther = global("other", "Other");
    Nested generatedListener = nested("config", "Same id, other class");
    Namespace generated = namespace("generated", generatedConfig, generatedOther, generatedListener);

    // Expected result: custom components first in their order, then generated ones; the generated
    // Global "config" is dropped because a custom Global has that id, while the Nested "config"
    // stays because its class differs.
    Namespace merged = ExtensionDiscovererUtils.merge(custom, generated);

    // Namespace-level values, the prefix and the deprecation message, are expected from the custom
    // side.
    assertEquals("custom", merged.getPrefix());
    assertEquals("use v2", merged.getDeprecatedMessage());
    assertEquals(List.of("Custom config", "Custom listener", "Other", "Same id, other class"),
                 merged.getComponents().stream().map(AbstractBaseEditorElement::getCaption).collect(Collectors.toList()));
  }

  @Test
  void mergeWithTwoCustomComponentsOfOneIdAndClassGivesTheCustomNamespace() {
    // Two custom components share id and class; merge is expected to hand back the very custom
    // instance, without adding the generated "other".
    Namespace custom = namespace("custom", global("config", "A"), global("config", "B"));
    assertSame(custom, ExtensionDiscovererUtils.merge(custom, namespace("generated", global("other", "C"))));
  }

  /**
   * Adds the components to the list returned by getComponents in argument order, which fixes the
   * order the merge assertions compare against.
   */
  private static Namespace namespace(String prefix, AbstractBaseEditorElement... components) {
    Namespace namespace = new Namespace();
    namespace.setPrefix(prefix);
    namespace.getComponents().addAll(List.of(components));
    return namespace;
  }

  /**
   * Only local id and caption are set: the id and class decide matches in the merge tests, the
   * caption tells the results apart.
   */
  private static Global global(String id, String caption) {
    Global global = new Global();
    global.setLocalId(id);
    global.setCaption(caption);
    return global;
  }

  private static Nested nested(String id, String caption) {
    Nested nested = new Nested();
    nested.setLocalId(id);
    nested.setCaption(caption);
    return nested;
  }

  /**
   * Local ids in list order, for order-sensitive equality checks.
   */
  private static List<String> localIds(Namespace namespace) {
    return namespace.getComponents().stream().map(AbstractBaseEditorElement::getLocalId).collect(Collectors.toList());
  }
}
