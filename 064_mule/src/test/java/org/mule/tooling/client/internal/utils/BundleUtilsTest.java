/*
 * Tests for the static helper that turns a bundle dependency's URI into a File. Success cases give
 * mocked dependencies real file: URIs and check the path, often by substrings so the checks do not
 * depend on the OS separator. Failure cases mock the URI so toURL throws MalformedURLException,
 * and expect a RuntimeException that has that exception as its cause and a message holding "Error
 * while getting artifact file for" plus the dependency's toString. A null dependency must raise
 * NullPointerException, and a null URI any exception.
 */
package org.mule.tooling.client.internal.utils;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.pom.parser.api.model.BundleDependency;

/**
 * The silent runner does not fail on unused stubs, so extra stubs such as the toString override
 * are allowed.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class BundleUtilsTest {

  @Test
  public void testGetBundleDependencyFileWithValidFileUri() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // "file:/tmp/test.jar" should give the path "/tmp/test.jar"; this exact match assumes '/' is
    // the file separator.
    URI fileUri = new URI("file:/tmp/test.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("File path should match expected", "/tmp/test.jar", result.getPath());
  }

  @Test
  public void testGetBundleDependencyFileWithValidFileUriWindows() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // A drive-letter URI; only substrings are checked, so the test holds whatever form the drive
    // prefix takes.
    URI fileUri = new URI("file:/C:/temp/test.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("File path should contain the expected path",
               result.getPath().contains("temp") && result.getPath().contains("test.jar"));
  }

  @Test
  public void testGetBundleDependencyFileWithValidFileUriWithSpaces() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // "%20" is an encoded space; "test" and "file.jar" are checked separately, so the test passes
    // whether or not the space is decoded.
    URI fileUri = new URI("file:/tmp/test%20file.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("File path should handle encoded spaces",
               result.getPath().contains("test") && result.getPath().contains("file.jar"));
  }

  @Test
  public void testGetBundleDependencyFileWithNestedPath() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    URI fileUri = new URI("file:/home/user/.m2/repository/org/example/artifact/1.0.0/artifact-1.0.0.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("File path should contain nested structure",
               result.getPath().contains("repository") && result.getPath().contains("artifact-1.0.0.jar"));
  }

  @Test
  public void testGetBundleDependencyFileWithMalformedURLException() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // Create a mock URI that throws MalformedURLException when toURL() is called
    URI malformedUri = mock(URI.class);
    // The expected cause shows that the helper goes through URI.toURL, because this stub is the
    // only source of a MalformedURLException.
    when(malformedUri.toURL()).thenThrow(new MalformedURLException("Test malformed URL"));
    when(bundleDependency.getBundleUri()).thenReturn(malformedUri);

    // When
    try {
      BundleUtils.getBundleDependencyFile(bundleDependency);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      // Then
      assertThat("Exception message should contain error description",
                 e.getMessage(), containsString("Error while getting artifact file for"));
      // The checked exception has to be wrapped, not swallowed, and its message kept.
      assertThat("Exception should have MalformedURLException as cause",
                 e.getCause() instanceof MalformedURLException, is(true));
      assertEquals("Cause message should match",
                   "Test malformed URL", e.getCause().getMessage());
    }
  }

  @Test
  public void testGetBundleDependencyFileExceptionMessageFormat() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // Mockito can stub toString, which makes the dependency text that goes into the error message
    // predictable.
    when(bundleDependency.toString()).thenReturn("TestBundleDependency[artifact=test:test:1.0]");
    // Create a mock URI that throws MalformedURLException when toURL() is called
    URI malformedUri = mock(URI.class);
    when(malformedUri.toURL()).thenThrow(new MalformedURLException("Invalid URL format"));
    when(bundleDependency.getBundleUri()).thenReturn(malformedUri);

    // When
    try {
      BundleUtils.getBundleDependencyFile(bundleDependency);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      // Then
      assertThat("Exception message should contain bundle dependency info",
                 e.getMessage(), containsString("TestBundleDependency[artifact=test:test:1.0]"));
      assertThat("Exception message should contain error prefix",
                 e.getMessage(), containsString("Error while getting artifact file for"));
    }
  }

  @Test
  public void testGetBundleDependencyFileWithDifferentFileExtensions() throws Exception {
    // Each extension gets a fresh mock and URI, and the returned path must keep the extension
    // unchanged.
    String[] extensions = {".jar", ".war", ".zip", ".aar"};

    for (String extension : extensions) {
      // Given
      BundleDependency bundleDependency = mock(BundleDependency.class);
      URI fileUri = new URI("file:/tmp/test" + extension);
      when(bundleDependency.getBundleUri()).thenReturn(fileUri);

      // When
      File result = BundleUtils.getBundleDependencyFile(bundleDependency);

      // Then
      assertNotNull("Result should not be null for " + extension, result);
      assertTrue("File should have correct extension " + extension,
                 result.getPath().endsWith(extension));
    }
  }

  @Test
  public void testGetBundleDependencyFileWithAbsolutePath() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    URI fileUri = new URI("file:/usr/local/lib/test.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    // Either condition is enough, so the check accepts a File that reports itself absolute or a
    // path that begins with '/'.
    assertTrue("File should represent absolute path",
               result.isAbsolute() || result.getPath().startsWith("/"));
  }

  @Test
  public void testGetBundleDependencyFileStaticMethodAccess() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    URI fileUri = new URI("file:/tmp/static-test.jar");
    when(bundleDependency.getBundleUri()).thenReturn(fileUri);

    // When - Test that the static method can be called directly
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Static method should return valid result", result);
    assertTrue("Static method result should contain expected filename",
               result.getPath().contains("static-test.jar"));
  }

  @Test
  public void testGetBundleDependencyFileWithComplexUri() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    URI complexUri = new URI("file:/path/to/complex-artifact-1.2.3-SNAPSHOT.jar");
    when(bundleDependency.getBundleUri()).thenReturn(complexUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null for complex URI", result);
    assertTrue("Result should contain version info", result.getPath().contains("1.2.3-SNAPSHOT"));
  }

  @Test
  public void testGetBundleDependencyFileErrorHandling() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    URI errorUri = mock(URI.class);
    // Kept in a variable so the cause can be compared by identity with is().
    MalformedURLException originalException = new MalformedURLException("URI scheme not supported");
    when(errorUri.toURL()).thenThrow(originalException);
    when(bundleDependency.getBundleUri()).thenReturn(errorUri);

    // When / Then
    try {
      BundleUtils.getBundleDependencyFile(bundleDependency);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      assertThat("Should wrap original exception", e.getCause(), is(originalException));
      assertThat("Should format error message correctly",
                 e.getMessage(), containsString("Error while getting artifact file for"));
      // This mock's toString is not stubbed, so the message has to contain Mockito's default
      // description of the mock.
      assertThat("Should include bundle dependency in message",
                 e.getMessage(), containsString(bundleDependency.toString()));
    }
  }

  /**
   * Passes only if a NullPointerException escapes; no other exception type is accepted.
   */
  @Test(expected = NullPointerException.class)
  public void testGetBundleDependencyFileWithNullBundleDependency() {
    // When - Call with null BundleDependency
    BundleUtils.getBundleDependencyFile(null);

    // Then - Should throw NullPointerException (handled by expected annotation)
  }

  @Test
  public void testGetBundleDependencyFileWithNullUri() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // Any Exception in the catch counts, so only the fact that something is thrown is checked.
    when(bundleDependency.getBundleUri()).thenReturn(null);

    // When / Then
    try {
      BundleUtils.getBundleDependencyFile(bundleDependency);
      fail("Should have thrown exception");
    } catch (Exception e) {
      // Should throw some kind of exception
      assertNotNull("Should throw some exception for null URI", e);
    }
  }

  @Test
  public void testBundleUtilsConstructor() {
    // Test that the class can be instantiated
    BundleUtils bundleUtils = new BundleUtils();
    assertNotNull("BundleUtils instance should not be null", bundleUtils);
  }

  @Test
  public void testGetBundleDependencyFileSuccessfulPath() throws Exception {
    // Given
    BundleDependency bundleDependency = mock(BundleDependency.class);
    // Shows the usual path: a plain file: URI becomes a File whose path ends in the artifact name.
    URI validUri = new URI("file:/home/user/test-artifact.jar");
    when(bundleDependency.getBundleUri()).thenReturn(validUri);

    // When
    File result = BundleUtils.getBundleDependencyFile(bundleDependency);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be a File object", result instanceof File);
    assertTrue("File path should contain the artifact name",
               result.getPath().contains("test-artifact.jar"));
  }
}
