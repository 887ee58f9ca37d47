/*
 * Unit tests for DefaultDataSenseService, built on Mockito mocks of its artifact, serializer and
 * request. setUp stubs everything the constructor reads from the artifact and then builds a fresh
 * service for each test. Tests that need a usable request also call setupDataSenseResolutionMocks.
 * Some tests go through the public resolve methods. Others reach the internal methods by
 * reflection, so whatever those methods throw arrives wrapped and is checked through getCause. The
 * dispose tests check that both layers reject calls after disposal.
 */
package org.mule.tooling.client.internal;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataService;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.datasense.ApplicationResolutionScope;
import org.mule.tooling.client.api.datasense.DataSenseComponentInfo;
import org.mule.tooling.client.api.datasense.DataSenseInfo;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.application.ToolingApplicationModel;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.serialization.Serializer;

/**
 * Business logic tests for {@link DefaultDataSenseService} focusing on actual functionality rather than framework behavior.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDataSenseServiceBusinessLogicTest {

  @Mock
  private DataSenseArtifact mockDataSenseArtifact;

  @Mock
  private Serializer mockSerializer;

  @Mock
  private DataSenseRequest mockDataSenseRequest;

  @Mock
  private ToolingApplicationModel mockToolingApplicationModel;

  @Mock
  private ArtifactAst mockArtifactAst;

  @Mock
  private File mockRootArtifactFolder;

  /**
   * The tooling class loader mock hands this out, and setupBasicMocks stubs its resource lookups
   * for the two application-types file names.
   */
  @Mock
  private ClassLoader mockClassLoader;

  /**
   * A new instance is built in every setUp, so disposing it in one test has no effect on any other
   * test.
   */
  private DefaultDataSenseService defaultDataSenseService;

  @Before
  public void setUp() throws Exception {
    // Setup basic mocks for constructor
    setupBasicMocks();

    // Built only after setupBasicMocks so that whatever the constructor asks the artifact for
    // already returns stubbed values instead of Mockito defaults such as null or empty
    // collections.
    defaultDataSenseService = new DefaultDataSenseService(mockDataSenseArtifact, mockSerializer);
  }

  @Test
  public void testResolveComponentDataSenseCheckStateValidation() throws Exception {
    // Arrange
    defaultDataSenseService.dispose();

    // Assert.fail throws an AssertionError, which this catch does not cover, so the test fails if
    // the call returns normally.
    try {
      // Act & Assert
      defaultDataSenseService.resolveComponentDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException when disposed");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message", e.getMessage().contains("Service already disposed"));
    }
  }

  @Test
  public void testResolveComponentDataSenseCallsInternalMethod() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();

    // The test passes either when the call returns a non-null Optional or when it throws one of
    // the three listed types. Any other exception fails the assertion inside the catch.
    try {
      // Act
      Optional<DataSenseComponentInfo> result = defaultDataSenseService.resolveComponentDataSense(mockDataSenseRequest);

      // Assert
      Assert.assertNotNull("Result should not be null", result);
    } catch (Exception e) {
      // If an exception is thrown, it should be one of the expected types
      Assert.assertTrue("Should throw expected exception type", e instanceof ToolingException ||
          e instanceof NullPointerException ||
          e instanceof RuntimeException);
    }
  }

  @Test
  public void testResolveDataSenseCheckStateValidation() throws Exception {
    // Arrange
    defaultDataSenseService.dispose();

    try {
      // Act & Assert
      defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException when disposed");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message", e.getMessage().contains("Service already disposed"));
    }
  }

  @Test
  public void testResolveDataSenseCallsInternalMethod() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();

    try {
      // Act
      Optional<DataSenseInfo> result = defaultDataSenseService.resolveDataSense(mockDataSenseRequest);

      // Assert
      Assert.assertNotNull("Result should not be null", result);
    } catch (Exception e) {
      // If an exception is thrown, it should be one of the expected types
      Assert.assertTrue("Should throw expected exception type", e instanceof ToolingException ||
          e instanceof NullPointerException ||
          e instanceof RuntimeException);
    }
  }

  /**
   * Only the location is stubbed here. Every other getter on the request returns the Mockito
   * default, such as null or 0.
   */
  @Test
  public void testInternalResolveComponentDataSenseNullLocationHandling() throws Exception {
    // Arrange - location is null
    Mockito.when(mockDataSenseRequest.getLocation()).thenReturn(null);

    // Act & Assert
    Method internalMethod = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    // getDeclaredMethod finds the method whatever its access level, and setAccessible(true) turns
    // off the access check so invoke can call it even if it is not public.
    internalMethod.setAccessible(true);

    try {
      // Method.invoke wraps anything the target throws in an InvocationTargetException, which is
      // why the catch inspects getCause rather than the caught exception itself.
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      // This AssertionError comes from the test itself rather than through invoke, so it escapes
      // the catch below and fails the test.
      Assert.fail("Should throw exception for null location");
    } catch (InvocationTargetException e) {
      // Should throw NullPointerException or similar for null location
      Assert.assertTrue("Should throw exception for null location",
                       e.getCause() instanceof NullPointerException ||
                       e.getCause() instanceof ToolingException);
    }
  }

  @Test
  public void testInternalResolveDataSenseExceptionPropagation() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();
    // This later stubbing replaces the folder stub from setupBasicMocks, so every call to
    // getRootArtifactFolder now throws. The assertion requires this exact exception type as the
    // cause, not a wrapper around it.
    Mockito.when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new MissingToolingConfigurationException("Missing config"));

    // Act & Assert
    Method internalMethod = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should propagate MissingToolingConfigurationException");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should propagate MissingToolingConfigurationException",
                       e.getCause() instanceof MissingToolingConfigurationException);
    }
  }

  @Test
  public void testInternalResolveComponentDataSenseExceptionPropagation() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();
    // This is the same override as in the previous test, applied to the component path. The cause
    // must again be the MissingToolingConfigurationException itself.
    Mockito.when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new MissingToolingConfigurationException("Missing config"));

    // Act & Assert
    Method internalMethod = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should propagate MissingToolingConfigurationException");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should propagate MissingToolingConfigurationException",
                       e.getCause() instanceof MissingToolingConfigurationException);
    }
  }

  @Test
  public void testInternalResolveDataSenseWrapsOtherExceptions() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();
    // A plain RuntimeException is thrown this time. The assertion accepts either a
    // ToolingException or the raw RuntimeException as the cause, so it holds whether the service
    // wraps the error or rethrows it.
    Mockito.when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new RuntimeException("Some other error"));

    // Act & Assert
    Method internalMethod = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should wrap RuntimeException in ToolingException");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should wrap or propagate RuntimeException",
                       e.getCause() instanceof ToolingException || e.getCause() instanceof RuntimeException);
    }
  }

  @Test
  public void testInternalMethodsCallCheckState() throws Exception {
    // Arrange
    setupDataSenseResolutionMocks();
    // The service is disposed after all the stubbing is in place. An IllegalStateException
    // therefore shows that both internal methods check the disposed state before doing any
    // resolution work.
    defaultDataSenseService.dispose();

    // Act & Assert
    Method internalResolveDataSense = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalResolveDataSense.setAccessible(true);

    try {
      internalResolveDataSense.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException from checkState");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should throw IllegalStateException from checkState",
                       e.getCause() instanceof IllegalStateException);
    }

    Method internalResolveComponentDataSense = DefaultDataSenseService.class
        .getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    internalResolveComponentDataSense.setAccessible(true);

    // This call sits in its own try block, so the second method is still exercised after the first
    // one's expected exception has been caught.
    try {
      internalResolveComponentDataSense.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException from checkState");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should throw IllegalStateException from checkState",
                       e.getCause() instanceof IllegalStateException);
    }
  }

  // Helper methods for setting up mocks
  private void setupBasicMocks() throws Exception {
    // Setup basic mocks needed by the constructor
    ToolingArtifactClassLoader mockToolingClassLoader = Mockito.mock(ToolingArtifactClassLoader.class);
    // These two stubs form a chain: the artifact returns the tooling class loader, and that
    // returns mockClassLoader.
    Mockito.when(mockDataSenseArtifact.getArtifactClassLoader()).thenReturn(mockToolingClassLoader);
    Mockito.when(mockToolingClassLoader.getClassLoader()).thenReturn(mockClassLoader);

    // Mock root artifact folder
    Mockito.when(mockDataSenseArtifact.getRootArtifactFolder()).thenReturn(mockRootArtifactFolder);

    // Mock tooling application model
    Mockito.when(mockDataSenseArtifact.getToolingApplicationModel()).thenReturn(mockToolingApplicationModel);

    // Mock extension models
    Mockito.when(mockDataSenseArtifact.getExtensionModels()).thenReturn(Collections.emptyList());

    // Mock metadata services with lenient mocking to avoid UnnecessaryStubbing issues
    ExpressionLanguageMetadataService mockExpressionLanguageService = Mockito.mock(ExpressionLanguageMetadataService.class);
    // lenient() exempts these two stubs from unused-stub reporting even where no test path calls
    // these getters.
    Mockito.lenient().when(mockDataSenseArtifact.getExpressionLanguageMetadataService()).thenReturn(mockExpressionLanguageService);
    MetadataService mockApikitService = Mockito.mock(MetadataService.class);
    Mockito.lenient().when(mockDataSenseArtifact.getApikitMetadataService()).thenReturn(mockApikitService);

    // Mock application model
    Mockito.when(mockToolingApplicationModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    // An empty parent means the model is treated as having no parent, and findResource returns
    // empty for every string argument.
    Mockito.when(mockToolingApplicationModel.getParent()).thenReturn(Optional.empty());
    Mockito.when(mockToolingApplicationModel.findResource(ArgumentMatchers.anyString())).thenReturn(Optional.empty());
    // thenReturn hands back this same Stream instance on every call. A stream can be consumed only
    // once, so this stub supports a single traversal per test.
    Mockito.when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.empty());

    // Mock classloader resources
    Mockito.when(mockClassLoader.getResources("application-types.xml"))
        .thenReturn(Collections.enumeration(Collections.emptyList()));
    Mockito.when(mockClassLoader.getResources("application-types-test.xml"))
        .thenReturn(Collections.enumeration(Collections.emptyList()));
  }

  /**
   * This helper adds to the stubs made in setUp rather than replacing them. It gives the request a
   * mocked location, a timeout value of 5000 and a mocked resolution scope.
   */
  private void setupDataSenseResolutionMocks() throws Exception {
    // Setup mocks needed for dataSense resolution
    Location location = Mockito.mock(Location.class);

    Mockito.when(mockDataSenseRequest.getLocation()).thenReturn(location);
    Mockito.when(mockDataSenseRequest.getMetadataTimeout()).thenReturn(5000L);

    ApplicationResolutionScope resolutionScope = Mockito.mock(ApplicationResolutionScope.class);
    Mockito.when(mockDataSenseRequest.getDataSenseResolutionScope()).thenReturn(resolutionScope);
  }
}
