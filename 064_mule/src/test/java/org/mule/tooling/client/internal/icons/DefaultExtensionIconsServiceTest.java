/*
 * Unit tests for DefaultExtensionIconsService that feed it mocked Maven resolution and small ZIP
 * archives built on the fly in the temp directory. In each getIconsFor test, the mocked
 * ArtifactDescriptor hands over coordinates, the mocked MavenClient answers with a mocked
 * BundleDependency, and that dependency's URI points at the prepared archive. The tests then
 * assert only what comes back in IconsResult: whether additional icons exist and whether an
 * extension icon is present. Two tests cover invokeMethod, the string-based entry point that
 * deserializes arguments, dispatches by method name and serializes the result. Two more cover
 * construction with null collaborators.
 */
package org.mule.tooling.client.internal.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.maven.pom.parser.api.model.BundleDependency;
import org.mule.maven.pom.parser.api.model.BundleDescriptor;
import org.mule.tooling.client.api.descriptors.ArtifactDescriptor;
import org.mule.tooling.client.api.icons.IconsResult;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.class)
public class DefaultExtensionIconsServiceTest {

  /**
   * Coordinates the descriptor mock reports. resolveBundleDescriptor is matched with any(), so
   * these values never decide which bundle comes back.
   */
  private static final String TEST_GROUP_ID = "com.mycompany";
  private static final String TEST_ARTIFACT_ID = "my-artifact";
  private static final String TEST_VERSION = "1.0.0";
  private static final String TEST_EXTENSION = "mule-extension";
  /**
   * Bytes written into the SVG entries; the assertions check only whether icons exist, never their
   * content.
   */
  private static final String DEFAULT_ICON_CONTENT = "default-icon-content";
  private static final String CUSTOM_ICON_CONTENT = "custom-icon-content";

  /**
   * Resolver that every getIconsFor test stubs to return bundleDependency, whatever descriptor is
   * passed.
   */
  @Mock
  private MavenClient mavenClient;

  @Mock
  private Serializer serializer;

  /**
   * Descriptor whose group, artifact, version, extension and classifier getters are stubbed one by
   * one in each getIconsFor test.
   */
  @Mock
  private ArtifactDescriptor artifactDescriptor;

  /**
   * Resolved bundle whose getBundleUri is the only link between the service and the archive under
   * test.
   */
  @Mock
  private BundleDependency bundleDependency;

  /**
   * Rebuilt in setUp before each test, so no state carries over from one test to the next.
   */
  private DefaultExtensionIconsService service;

  @Before
  public void setUp() {
    service = new DefaultExtensionIconsService(mavenClient, serializer);
  }

  /**
   * The archive holds icon.svg and custom.svg under META-INF/mule-artifact, so a non-empty list of
   * additional icons is expected.
   */
  @Test
  public void testGetIconsFor_Success() throws Exception {
    // Arrange
    File zipFile = createDummyZipFile();
    URI uri = zipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    // The cast gives the any() matcher the BundleDescriptor argument type, so the stub fits the
    // descriptor the service builds from the stubbed getters.
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    // Only non-emptiness is checked; neither the extension icon nor the icon count is asserted
    // here.
    assertFalse(result.getAdditionalIcons().isEmpty());
  }

  /**
   * The test passes if any RuntimeException, including a subclass, leaves getIconsFor.
   */
  @Test(expected = RuntimeException.class)
  public void testGetIconsFor_IOException() {
    // Arrange
    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    // The resolved URI names a file that does not exist, so reading the bundle fails and the
    // service must surface that as a runtime exception.
    when(bundleDependency.getBundleUri()).thenReturn(URI.create("file:///non-existent-file.zip"));

    // Act
    service.getIconsFor(artifactDescriptor);

    // Assert is handled by the expected exception
  }

  /**
   * invokeMethod is tested apart from icon loading: the real getIconsFor is replaced, so only
   * deserialize, dispatch by name and serialize are exercised.
   */
  @Test
  public void testInvokeMethod_getIconsFor() {
    // Arrange
    ArtifactDescriptor mockArtifactDescriptor = mock(ArtifactDescriptor.class);
    IconsResult mockIconsResult = mock(IconsResult.class);
    when(serializer.deserialize(anyString())).thenReturn(mockArtifactDescriptor);

    // Use a partial mock (spy) of the service
    DefaultExtensionIconsService partialMock = spy(service);
    // doReturn is used because when(spy.getIconsFor(...)) would run the real method during
    // stubbing and reach the unstubbed mocks.
    doReturn(mockIconsResult).when(partialMock).getIconsFor((ArtifactDescriptor) any());

    // The expected return value is this string, which shows the result of getIconsFor passes
    // through serializer.serialize before invokeMethod returns it.
    when(serializer.serialize(any())).thenReturn("serialized-result");

    // Act
    Object result = partialMock.invokeMethod("getIconsFor", new String[] {ArtifactDescriptor.class.getName()}, new String[] {"input"});

    // Assert
    assertEquals("serialized-result", result);
  }

  /**
   * An unknown method name with empty type and argument arrays must raise
   * IllegalArgumentException.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testInvokeMethod_invalidMethod() {
    // Act
    service.invokeMethod("invalidMethod", new String[0], new String[0]);

    // Assert is handled by the expected exception
  }

  /**
   * Only construction is checked; the null client is not used, so a later getIconsFor call is not
   * covered.
   */
  @Test
  public void testConstructorWithNullMavenClient() {
    // Arrange & Act
    DefaultExtensionIconsService serviceWithNullClient = new DefaultExtensionIconsService(null, serializer);

    // Assert
    assertNotNull("Service should be created successfully with null MavenClient", serviceWithNullClient);
  }

  /**
   * As above, a null serializer is accepted at construction; invokeMethod is never called with it.
   */
  @Test
  public void testConstructorWithNullSerializer() {
    // Arrange & Act
    DefaultExtensionIconsService serviceWithNullSerializer = new DefaultExtensionIconsService(mavenClient, null);

    // Assert
    assertNotNull("Service should be created successfully with null Serializer", serviceWithNullSerializer);
  }

  /**
   * A ZIP with no entries must give an empty result, not an error.
   */
  @Test
  public void testGetIconsFor_EmptyZip() throws Exception {
    // Arrange
    File emptyZipFile = createEmptyZipFile();
    URI uri = emptyZipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    assertTrue(result.getAdditionalIcons().isEmpty());
    // Absence of icon.svg is reported as an empty Optional rather than null.
    assertFalse(result.getExtensionIcon().isPresent());
  }

  /**
   * With icon.svg as the only entry, it becomes the extension icon and is not also listed among
   * the additional icons.
   */
  @Test
  public void testGetIconsFor_OnlyDefaultIcon() throws Exception {
    // Arrange
    File zipFile = createZipWithOnlyDefaultIcon();
    URI uri = zipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    assertTrue(result.getAdditionalIcons().isEmpty());
    // Together with the empty additional list, this shows icon.svg is kept apart from other SVGs.
    assertTrue(result.getExtensionIcon().isPresent());
  }

  /**
   * The same two-icon archive as the success test, with a non-null classifier added to the
   * descriptor.
   */
  @Test
  public void testGetIconsFor_WithClassifier() throws Exception {
    // Arrange
    File zipFile = createDummyZipFile();
    URI uri = zipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    // Because resolution matches any descriptor, this only shows that a classifier does not stop
    // icons from being read.
    when(artifactDescriptor.getClassifier()).thenReturn("classifier");
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    assertFalse(result.getAdditionalIcons().isEmpty());
  }

  /**
   * The archive holds a PNG, an XML file and a root-level text file, and none of them may count as
   * an icon.
   */
  @Test
  public void testGetIconsFor_NonSvgFiles() throws Exception {
    // Arrange
    File zipFile = createZipWithNonSvgFiles();
    URI uri = zipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    // Both assertions expect nothing, so icon.png is not accepted as the extension icon and
    // non-.svg names are not collected.
    assertTrue(result.getAdditionalIcons().isEmpty());
    assertFalse(result.getExtensionIcon().isPresent());
  }

  /**
   * The entries end in .SVG and .Svg, so a non-empty result means the extension check ignores
   * case.
   */
  @Test
  public void testGetIconsFor_CaseInsensitiveSvgExtension() throws Exception {
    // Arrange
    File zipFile = createZipWithMixedCaseSvgFiles();
    URI uri = zipFile.toURI();

    when(artifactDescriptor.getGroupId()).thenReturn(TEST_GROUP_ID);
    when(artifactDescriptor.getArtifactId()).thenReturn(TEST_ARTIFACT_ID);
    when(artifactDescriptor.getVersion()).thenReturn(TEST_VERSION);
    when(artifactDescriptor.getExtension()).thenReturn(TEST_EXTENSION);
    when(artifactDescriptor.getClassifier()).thenReturn(null);
    when(mavenClient.resolveBundleDescriptor((BundleDescriptor) any())).thenReturn(bundleDependency);
    when(bundleDependency.getBundleUri()).thenReturn(uri);

    // Act
    IconsResult result = service.getIconsFor(artifactDescriptor);

    // Assert
    assertNotNull(result);
    // Only additional icons are checked; whether icon.SVG counts as the extension icon is left
    // unasserted.
    assertFalse(result.getAdditionalIcons().isEmpty());
  }

  /**
   * Builds the two-SVG archive used by the success and classifier tests.
   */
  private File createDummyZipFile() throws IOException {
    File tempFile = File.createTempFile("test-icons", ".zip");
    // The file is removed only when the JVM exits, so every test that calls this leaves its own
    // copy until then.
    tempFile.deleteOnExit();

    try (FileOutputStream fos = new FileOutputStream(tempFile);
        ZipOutputStream zos = new ZipOutputStream(fos)) {

      // Add a default icon
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/icon.svg"));
      // getBytes uses the platform default charset; any non-empty bytes serve, since content is
      // never compared.
      zos.write(DEFAULT_ICON_CONTENT.getBytes());
      zos.closeEntry();

      // Add a custom icon
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/custom.svg"));
      zos.write(CUSTOM_ICON_CONTENT.getBytes());
      zos.closeEntry();
    }

    return tempFile;
  }

  /**
   * Produces a valid ZIP that still has an end-of-central-directory record, so it can be opened as
   * an archive.
   */
  private File createEmptyZipFile() throws IOException {
    File tempFile = File.createTempFile("test-empty", ".zip");
    tempFile.deleteOnExit();

    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
      // The stream is closed explicitly inside the block so that the ZIP trailer is written before
      // the file stream closes.
      ZipOutputStream zos = new ZipOutputStream(fos);
      // Don't add any entries to create a truly empty zip
      zos.close();
    }

    return tempFile;
  }

  /**
   * Archive holding only META-INF/mule-artifact/icon.svg.
   */
  private File createZipWithOnlyDefaultIcon() throws IOException {
    File tempFile = File.createTempFile("test-default-only", ".zip");
    tempFile.deleteOnExit();

    try (FileOutputStream fos = new FileOutputStream(tempFile);
        ZipOutputStream zos = new ZipOutputStream(fos)) {

      // Add only default icon
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/icon.svg"));
      zos.write(DEFAULT_ICON_CONTENT.getBytes());
      zos.closeEntry();
    }

    return tempFile;
  }

  /**
   * Mixes wrong extensions inside META-INF/mule-artifact with a file outside that folder, to cover
   * both filters.
   */
  private File createZipWithNonSvgFiles() throws IOException {
    File tempFile = File.createTempFile("test-non-svg", ".zip");
    tempFile.deleteOnExit();

    try (FileOutputStream fos = new FileOutputStream(tempFile);
        ZipOutputStream zos = new ZipOutputStream(fos)) {

      // Add non-SVG files
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/icon.png"));
      zos.write("png-icon-content".getBytes());
      zos.closeEntry();

      // XML sits in the icon folder but has the wrong extension.
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/config.xml"));
      zos.write("<config></config>".getBytes());
      zos.closeEntry();

      // Add files outside META-INF/mule-artifact directory
      zos.putNextEntry(new ZipEntry("some-other-file.txt"));
      // A text file at the archive root, outside META-INF/mule-artifact.
      zos.write("content".getBytes());
      zos.closeEntry();
    }

    return tempFile;
  }

  /**
   * Same layout as the dummy archive, but with the SVG extensions in uppercase and mixed case.
   */
  private File createZipWithMixedCaseSvgFiles() throws IOException {
    File tempFile = File.createTempFile("test-mixed-case", ".zip");
    tempFile.deleteOnExit();

    try (FileOutputStream fos = new FileOutputStream(tempFile);
        ZipOutputStream zos = new ZipOutputStream(fos)) {

      // Add SVG files with different case extensions
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/icon.SVG"));
      // icon.SVG matches icon.svg only if name matching ignores case as well.
      zos.write(DEFAULT_ICON_CONTENT.getBytes());
      zos.closeEntry();

      // custom.Svg would count as an additional icon only if the .svg check ignores case.
      zos.putNextEntry(new ZipEntry("META-INF/mule-artifact/custom.Svg"));
      zos.write(CUSTOM_ICON_CONTENT.getBytes());
      zos.closeEntry();
    }

    return tempFile;
  }

}
