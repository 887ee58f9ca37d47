/*
 * Exercises DefaultIntrospectionService on two inputs: a mocked application AST for billable
 * flows, and a zip on disk for Java 17 compatibility. The AST's top level holds two flow mocks,
 * one with a source child and one whose id has the form get:\orders:api-config. The test expects
 * the first to be a trigger and the second an API implementation. The zip holds two plug-in jars
 * under repository paths and one plain jar, and exactly two results are expected, keyed by group
 * and artifact id.
 */
package org.mule.tooling.client.internal.introspection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.introspection.IntrospectionFlow;
import org.mule.tooling.client.api.introspection.IntrospectionMulePlugin;
import org.mule.tooling.client.internal.serialization.KryoServerSerializer;

/**
 * Billable flows come from the application's configuration; Java 17 compatibility from the plug-ins packed in it.
 */
class IntrospectionJobsTest {

  @TempDir
  Path dir;

  @Test
  void billableFlowsTellTriggersAndApiImplementations() {
    // A source child with no id; it is what makes the flow main a trigger in the assertions below.
    ComponentAst source = component(ComponentType.SOURCE, null);
    ArtifactAst ast = mock(ArtifactAst.class);
    // thenAnswer builds a new Stream on each call, since a single Stream returned twice would fail
    // on its second use.
    when(ast.topLevelComponentsStream()).thenAnswer(invocation -> Stream.of(component(ComponentType.FLOW, "main", source),
                                                                           component(ComponentType.FLOW, "get:\\orders:api-config")));

    Map<String, IntrospectionFlow> flows = service(ast).getBillableFlows().getFlows();

    assertTrue(flows.get("main").isTrigger());
    assertFalse(flows.get("main").isApiImplementation());
    assertFalse(flows.get("get:\\orders:api-config").isTrigger());
    assertTrue(flows.get("get:\\orders:api-config").isApiImplementation());
  }

  @Test
  void java17CompatibilityListsThePackedPluginsWithTheirJavaVersions() throws IOException {
    // The application is a zip whose jars sit under repository/ in Maven group, artifact and
    // version folders.
    Path application = dir.resolve("app.jar");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(application.toFile()))) {
      entry(zip, "repository/org/example/demo-connector/1.2.0/demo-connector-1.2.0-mule-plugin.jar",
            plugin("{\"name\": \"Demo\", \"supportedJavaVersions\": [\"11\", \"17\"]}"));
      // This plug-in has no descriptor, so its supported Java versions are expected to be an empty
      // list.
      entry(zip, "repository/org/example/old-connector/1.0.0/old-connector-1.0.0-mule-plugin.jar", plugin(null));
      // An empty jar without the mule-plugin suffix; it is not among the 2 results expected below.
      entry(zip, "repository/org/example/util/1.0.0/util-1.0.0.jar", new byte[0]);
    }

    // This job reads the zip, so the service gets a null AST.
    Map<String, IntrospectionMulePlugin> plugins = service(null).getJava17Compatibility(application).getJavaComponents()
        .getMulePlugins();

    assertEquals(2, plugins.size());
    IntrospectionMulePlugin demo = plugins.get("org.example:demo-connector");
    // The descriptor gives the name and the Java versions but no version; the expected 1.2.0 is
    // the one in the entry's path and file name.
    assertEquals(asList("Demo", "1.2.0", asList("11", "17")), asList(demo.getName(), demo.getSemverVersion(),
                                                                       demo.getSupportedJavaVersions()));
    assertEquals(emptyList(), plugins.get("org.example:old-connector").getSupportedJavaVersions());
  }

  /**
   * Wraps the test's class loader and the given AST in LazyValue and adds a Kryo server
   * serializer.
   */
  private static DefaultIntrospectionService service(ArtifactAst ast) {
    return new DefaultIntrospectionService(new LazyValue<>(IntrospectionJobsTest.class.getClassLoader()), new LazyValue<>(ast),
                                           new KryoServerSerializer());
  }

  /**
   * Mocks a component with the given type, an id that is an empty Optional when name is null, and
   * a children stream rebuilt on each call.
   */
  private static ComponentAst component(ComponentType type, String name, ComponentAst... children) {
    ComponentAst component = mock(ComponentAst.class);
    when(component.getComponentType()).thenReturn(type);
    when(component.getComponentId()).thenReturn(Optional.ofNullable(name));
    when(component.directChildrenStream()).thenAnswer(invocation -> Stream.of(children));
    return component;
  }

  /**
   * Builds a plug-in jar in memory: the descriptor entry only when one is given, then a manifest
   * in every case.
   */
  private static byte[] plugin(String descriptor) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      if (descriptor != null) {
        entry(zip, "META-INF/mule-artifact/mule-artifact.json", descriptor.getBytes(UTF_8));
      }
      entry(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n".getBytes(UTF_8));
    }
    return bytes.toByteArray();
  }

  /**
   * Writes one entry; closeEntry must end it before the next putNextEntry.
   */
  private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(content);
    zip.closeEntry();
  }
}
