/*
 * Calls private GenerateFlowsHandler methods by reflection. The scaffolder runs a small CSDL
 * document against a mocked Mule folder holding one existing configuration, and writeFiles puts
 * the result at that file's real location in a temporary folder. The extension check is fed mocked
 * extensions with different qualifiers.
 */
package org.mule.tooling.apikit.odata4.handler;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.apikit.ScaffoldingResult;
import org.mule.tooling.model.project.MuleExtension;

/**
 * The flows job of the OData handler: a CSDL document scaffolded beside the project's existing Mule files and
 * written into its Mule folder, and the check that keeps the OData extension from being added twice.
 */
class GenerateFlowsHandlerTest {

  /**
   * One entity container with a single entity set, Customers, so the scaffolded flows are named
   * after it.
   */
  private static final String CSDL = "<edmx:Edmx xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\" Version=\"4.0\">"
      + "<edmx:DataServices><Schema xmlns=\"http://docs.oasis-open.org/odata/ns/edm\" Namespace=\"odata\">"
      + "<EntityContainer Name=\"S\"><EntitySet Name=\"Customers\" EntityType=\"odata.Customer\"/></EntityContainer>"
      + "</Schema></edmx:DataServices></edmx:Edmx>";

  private final GenerateFlowsHandler handler = new GenerateFlowsHandler();

  @Test
  void scaffoldsTheEntitySetsFlowsIntoTheExistingConfigurationAndReturnsTheWrittenFiles(@TempDir Path dir)
      throws Exception {
    File csdl = Files.writeString(dir.resolve("odata.csdl.xml"), CSDL).toFile();
    Path config = dir.resolve("odata.xml");
    IFile existing = mock(IFile.class);
    when(existing.getName()).thenReturn("odata.xml");
    when(existing.getContents()).thenReturn(new ByteArrayInputStream(
        "<mule>\n  <flow name=\"list-Customers\"><logger message=\"mine\"/></flow>\n</mule>\n".getBytes(UTF_8)));
    // The raw location points at a real path in the temp folder, which is where the written
    // configuration is read back from; no file exists there before writeFiles.
    when(existing.getRawLocation()).thenReturn(org.eclipse.core.runtime.Path.fromOSString(config.toString()));
    IFolder muleFolder = mock(IFolder.class);
    when(muleFolder.members()).thenReturn(new IResource[] {existing});
    when(muleFolder.getFile("odata.xml")).thenReturn(existing);

    // The same folder mock serves both calls, so scaffolding and writing see the same existing
    // odata.xml.
    ScaffoldingResult result = (ScaffoldingResult) call("executeODataScaffolder", csdl, muleFolder);
    assertTrue(result.success());
    List<?> written = (List<?>) call("writeFiles", result, muleFolder);

    // Only the existing file is returned, so the flows went into it rather than into a new file.
    assertEquals(List.of(existing), written);
    String xml = Files.readString(config);
    assertTrue(xml.contains("logger message=\"mine\""));
    // Splitting on the attribute counts its occurrences: one occurrence gives two pieces, 2 - 1 =
    // 1, so the user's list-Customers flow was kept and not generated again.
    assertEquals(1, xml.split("name=\"list-Customers\"").length - 1);
    // Each of the other four operations on the entity set must be added as its own flow.
    for (String flow : new String[] {"read", "create", "update", "delete"}) {
      assertTrue(xml.contains("<flow name=\"" + flow + "-Customers\">"), flow);
    }
  }

  @Test
  void anyVersionOfTheODataExtensionCountsAsDeclared() throws Exception {
    // A qualifier with a version after the artifact counts; one without a version, or none at all,
    // does not.
    assertTrue((Boolean) call("isODataExtension", extension("org.mule.modules:mule-odata-extension:0.9.0")));
    assertFalse((Boolean) call("isODataExtension", extension("org.mule.modules:mule-odata-extension")));
    assertFalse((Boolean) call("isODataExtension", extension(null)));
  }

  private static MuleExtension extension(String qualifier) {
    MuleExtension extension = mock(MuleExtension.class);
    when(extension.getQualifier()).thenReturn(qualifier);
    return extension;
  }

  /**
   * Picks the first declared method whose name matches, ignoring parameter types, so names must
   * not be overloaded. setAccessible opens private methods, and a name that matches nothing throws
   * NoSuchMethodException.
   */
  private Object call(String name, Object... args) throws Exception {
    for (Method method : GenerateFlowsHandler.class.getDeclaredMethods()) {
      if (method.getName().equals(name)) {
        method.setAccessible(true);
        return method.invoke(handler, args);
      }
    }
    throw new NoSuchMethodException(name);
  }
}
