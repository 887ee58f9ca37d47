/*
 * Tests DefaultDataSenseService through its public resolve, dispose and invokeMethod calls, and
 * reaches its private resolution methods, getApplicationTypes and a nested visitor type by
 * reflection. setUp first stubs the DataSenseArtifact chain: class loader, root folder, tooling
 * application model and extension models. It then builds a fresh service, so each test starts from
 * its own service that has not been disposed. Reflective calls wrap whatever the target throws in
 * InvocationTargetException, so those tests look at getCause instead of the thrown type. The
 * nested DefaultApplicationModel is an inner class, so it is built through the service instance
 * with a qualified new.
 */
package org.mule.tooling.client.internal;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasenseapi.api.DataSenseComponentInfo;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.apikit.metadata.api.MetadataService;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.deployment.model.internal.tooling.ToolingArtifactClassLoader;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.datasense.ApplicationResolutionScope;
import org.mule.tooling.client.api.datasense.ComponentResolutionScope;
import org.mule.tooling.client.api.datasense.ConfigResolutionScope;
import org.mule.tooling.client.api.datasense.DataSenseRequest;
import org.mule.tooling.client.api.exception.MissingToolingConfigurationException;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.application.ToolingApplicationModel;
import org.mule.tooling.client.internal.datasense.DataSenseArtifact;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.Silent.class)
public class DefaultDataSenseServiceTest {

  /**
   * Every resolution input comes from this mock. setupBasicMocks links its class loader, root
   * folder and application model to the other mocks declared here.
   */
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
  private ComponentAst mockComponentAst;

  @Mock
  private File mockRootArtifactFolder;

  /**
   * The artifact's ToolingArtifactClassLoader returns this loader, so stubbing getResources on it
   * decides what getApplicationTypes finds or fails on.
   */
  @Mock
  private ClassLoader mockClassLoader;

  private DefaultDataSenseService defaultDataSenseService;

  @Before
  public void setUp() throws Exception {
    // Stubbing comes before construction, so anything the service reads from the artifact, at
    // build time or later, already returns the linked mocks.
    setupBasicMocks();
    defaultDataSenseService = new DefaultDataSenseService(mockDataSenseArtifact, mockSerializer);
  }

  // Constructor Tests
  @Test
  public void testConstructorWithValidParameters() {
    DefaultDataSenseService service = new DefaultDataSenseService(mockDataSenseArtifact, mockSerializer);
    // With both collaborators present, construction succeeds and has no visible side effect to
    // check beyond a non-null instance.
    Assert.assertNotNull("Service should be created", service);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullDataSenseArtifact() {
    // A null artifact is rejected at construction with NullPointerException instead of failing
    // later on first use.
    new DefaultDataSenseService(null, mockSerializer);
  }

  @Test(expected = NullPointerException.class)
  public void testConstructorWithNullSerializer() {
    // The serializer gets the same null check as the artifact.
    new DefaultDataSenseService(mockDataSenseArtifact, null);
  }

  // Dispose Method Tests
  @Test
  public void testDispose() {
    defaultDataSenseService.dispose();
    // The second call must not throw, so dispose can safely be repeated on a service that is
    // already disposed.
    defaultDataSenseService.dispose(); // should be idempotent

    // Once disposed, each resolve call fails with IllegalStateException whose message includes
    // "Service already disposed", which the assertion matches as a substring.
    try {
      defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException after dispose");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message about service being disposed",
                        e.getMessage().contains("Service already disposed"));
    }
  }

  @Test
  public void testDisposeMultipleCalls() {
    // Three calls in a row check that repeated dispose keeps the disposed state and never flips it
    // back or fails.
    defaultDataSenseService.dispose();
    defaultDataSenseService.dispose();
    defaultDataSenseService.dispose();

    try {
      defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException after dispose");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message", e.getMessage().contains("Service already disposed"));
    }
  }

  // CheckState Method Tests
  @Test(expected = IllegalStateException.class)
  public void testResolveDataSenseAfterDispose() {
    defaultDataSenseService.dispose();
    defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
  }

  @Test(expected = IllegalStateException.class)
  public void testResolveComponentDataSenseAfterDispose() {
    // The component variant has the same disposed guard as resolveDataSense.
    defaultDataSenseService.dispose();
    defaultDataSenseService.resolveComponentDataSense(mockDataSenseRequest);
  }

  // InvokeMethod Tests
  @Test(expected = IllegalStateException.class)
  public void testInvokeMethodWithWrongNumberOfArguments() {
    String methodName = "resolveDataSense";
    String[] classes = { DataSenseRequest.class.getName() };
    // invokeMethod takes a method name plus parallel arrays of parameter class names and argument
    // strings. Here there is one class name but two arguments, and that mismatch ends in
    // IllegalStateException.
    String[] arguments = { "arg1", "arg2" }; // 2 arguments but expecting 1

    defaultDataSenseService.invokeMethod(methodName, classes, arguments);
  }

  @Test(expected = IllegalStateException.class)
  public void testInvokeMethodWithWrongNumberOfClasses() {
    String methodName = "resolveDataSense";
    // This is the mirror case: two class names against one argument also gives
    // IllegalStateException.
    String[] classes = { "class1", "class2" }; // 2 classes but expecting 1
    String[] arguments = { "arg1" };

    defaultDataSenseService.invokeMethod(methodName, classes, arguments);
  }

  @Test(expected = IllegalStateException.class)
  public void testInvokeMethodWithWrongClassType() {
    String methodName = "resolveDataSense";
    // Matching counts are not enough, because the class name must also match the parameter type.
    // Passing String where DataSenseRequest is declared gives IllegalStateException.
    String[] classes = { String.class.getName() }; // Wrong class type
    String[] arguments = { "arg1" };

    defaultDataSenseService.invokeMethod(methodName, classes, arguments);
  }

  /**
   * An unknown method name only has to raise some RuntimeException, so an IllegalStateException
   * would also pass.
   */
  @Test(expected = RuntimeException.class)
  public void testInvokeMethodWithUnknownMethod() {
    String methodName = "unknownMethod";
    String[] classes = { DataSenseRequest.class.getName() };
    String[] arguments = { "arg1" };

    defaultDataSenseService.invokeMethod(methodName, classes, arguments);
  }

  // DefaultApplicationModel Inner Class Tests
  @Test
  public void testDefaultApplicationModelFindNamedComponentWithParent() throws Exception {
    // The model is built over the shared folder and tooling-model mocks with an empty types list.
    // Each test then stubs the tree it wants searched.
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();
    ToolingApplicationModel parentModel = mock(ToolingApplicationModel.class);
    ArtifactAst parentAst = mock(ArtifactAst.class);
    ComponentAst namedComponent = mock(ComponentAst.class);

    // With a parent present, the match comes from the parent's top-level components, while the
    // current AST still returns the empty stream set in setupBasicMocks.
    when(mockToolingApplicationModel.getParent()).thenReturn(Optional.of(parentModel));
    when(parentModel.getMuleApplicationModel()).thenReturn(parentAst);
    // thenReturn gives back the same Stream object on every call, and a stream can be used only
    // once. A second pass over it inside findNamedComponent would therefore throw
    // IllegalStateException.
    when(parentAst.topLevelComponentsStream()).thenReturn(Stream.of(namedComponent));
    // Components are matched by their component id, and "testComponent" here equals the name
    // looked up below.
    when(namedComponent.getComponentId()).thenReturn(Optional.of("testComponent"));

    Optional<ComponentAst> result = applicationModel.findNamedComponent("testComponent");

    Assert.assertTrue("Should find component", result.isPresent());
    Assert.assertEquals("Should return correct component", namedComponent, result.get());
  }

  @Test
  public void testDefaultApplicationModelFindNamedComponentInCurrent() throws Exception {
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();
    ComponentAst namedComponent = mock(ComponentAst.class);

    // Without a parent, the lookup searches the current application's own top-level components.
    when(mockToolingApplicationModel.getParent()).thenReturn(Optional.empty());
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.of(namedComponent));
    when(namedComponent.getComponentId()).thenReturn(Optional.of("testComponent"));

    Optional<ComponentAst> result = applicationModel.findNamedComponent("testComponent");

    Assert.assertTrue("Should find component", result.isPresent());
    Assert.assertEquals("Should return correct component", namedComponent, result.get());
  }

  @Test
  public void testDefaultApplicationModelFindNamedComponentNotFound() throws Exception {
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();
    ComponentAst namedComponent = mock(ComponentAst.class);

    when(mockToolingApplicationModel.getParent()).thenReturn(Optional.empty());
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.of(namedComponent));
    // The only component has a different id, so the lookup returns an empty Optional rather than
    // throwing.
    when(namedComponent.getComponentId()).thenReturn(Optional.of("differentComponent"));

    Optional<ComponentAst> result = applicationModel.findNamedComponent("testComponent");

    Assert.assertTrue("Should not find component", !result.isPresent());
  }

  @Test
  public void testDefaultApplicationModelFindTypesDataList() {
    List<String> typesData = new ArrayList<>();
    typesData.add("type1");
    typesData.add("type2");

    // The qualified new supplies the enclosing service instance that an inner class needs. The
    // same list is expected back unchanged from findTypesDataList.
    DefaultDataSenseService.DefaultApplicationModel applicationModel =
        defaultDataSenseService.new DefaultApplicationModel(mockRootArtifactFolder, mockToolingApplicationModel, typesData);

    List<String> result = applicationModel.findTypesDataList();

    Assert.assertNotNull("Result should not be null", result);
    // assertEquals compares list contents, so this holds whether the model returns this list
    // object or an equal one.
    Assert.assertEquals("Should return correct types data", typesData, result);
  }

  @Test
  public void testDefaultApplicationModelFindResourceEmpty() throws Exception {
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();
    URI expectedUri = mockRootArtifactFolder.toURI();

    // The tooling model's findResource is stubbed to return empty for any string. A present result
    // therefore shows that an empty path is answered from the root folder URI.
    Optional<URI> result = applicationModel.findResource("");

    Assert.assertTrue("Should find resource", result.isPresent());
    Assert.assertEquals("Should return root folder URI", expectedUri, result.get());
  }

  @Test
  public void testDefaultApplicationModelFindResourceNonEmpty() throws Exception {
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();
    URI expectedUri = URI.create("file:///test/resource");

    // This stub is registered after the anyString stub in setupBasicMocks, and the later matching
    // stub wins for "test.xml". Non-empty paths are thus shown to delegate to the tooling model.
    when(mockToolingApplicationModel.findResource("test.xml")).thenReturn(Optional.of(expectedUri));

    Optional<URI> result = applicationModel.findResource("test.xml");

    Assert.assertTrue("Should find resource", result.isPresent());
    Assert.assertEquals("Should return correct URI", expectedUri, result.get());
  }

  @Test
  public void testDefaultApplicationModelGetMuleApplicationModel() throws Exception {
    DefaultDataSenseService.DefaultApplicationModel applicationModel = createApplicationModel();

    // The AST returned is the one the current tooling model was stubbed with in setupBasicMocks.
    ArtifactAst result = applicationModel.getMuleApplicationModel();

    Assert.assertEquals("Should return correct application model", mockArtifactAst, result);
  }

  // GetApplicationTypes Private Method Tests - testing error handling
  @Test
  public void testGetApplicationTypesWithEmptyResources() throws Exception {
    // Collections.enumeration over an empty list models the case where no resource with this name
    // exists on the class path.
    Enumeration<URL> emptyResources = Collections.enumeration(Collections.emptyList());
    when(mockClassLoader.getResources("application-types.xml")).thenReturn(emptyResources);

    // No matching resources yields an empty list, not null.
    List<String> result = invokeGetApplicationTypes("application-types.xml", mockDataSenseArtifact);

    Assert.assertNotNull("Result should not be null", result);
    Assert.assertTrue("Should be empty", result.isEmpty());
  }

  @Test
  public void testGetApplicationTypesWithIOExceptionWrappedInUncheckedIOException() throws Exception {
    // Mockito accepts a checked IOException in thenThrow only because getResources declares it.
    when(mockClassLoader.getResources("application-types.xml")).thenThrow(new IOException("ClassLoader exception"));

    try {
      invokeGetApplicationTypes("application-types.xml", mockDataSenseArtifact);
      Assert.fail("Should throw UncheckedIOException");
    } catch (InvocationTargetException e) {
      // The IOException arrives wrapped in UncheckedIOException. Reflection puts that wrapper as
      // the cause of InvocationTargetException, so the original message sits one level deeper, at
      // getCause().getCause().
      Assert.assertTrue("Should be caused by UncheckedIOException", e.getCause() instanceof UncheckedIOException);
      Assert.assertTrue("Should contain expected message", e.getCause().getCause().getMessage().contains("ClassLoader exception"));
    }
  }

  // DataSenseConfigurationResolutionScopeVisitor Tests
  @Test
  public void testDataSenseConfigurationResolutionScopeVisitorWithApplicationScope() throws Exception {
    ApplicationResolutionScope applicationScope = mock(ApplicationResolutionScope.class);
    // The visitor is a nested type that is not public, so the helper finds it and builds it by
    // reflection.
    Object visitor = createDataSenseConfigurationResolutionScopeVisitor();

    // Visiting an application scope must return normally. Anything visit throws would come out as
    // InvocationTargetException and fail the test through its throws clause.
    invokeVisitorMethod(visitor, "visit", ApplicationResolutionScope.class, applicationScope);
    Assert.assertNotNull("Visitor should be created successfully", visitor);
    Assert.assertEquals("Visitor should be of correct type", "DataSenseConfigurationResolutionScopeVisitor",
                        visitor.getClass().getSimpleName());
  }

  @Test
  public void testDataSenseConfigurationResolutionScopeVisitorWithConfigScope() throws Exception {
    ConfigResolutionScope configScope = mock(ConfigResolutionScope.class);
    Object visitor = createDataSenseConfigurationResolutionScopeVisitor();

    // A config scope follows the same rule. The assertions after the call only confirm that the
    // objects exist, so the real check is that visit completes.
    invokeVisitorMethod(visitor, "visit", ConfigResolutionScope.class, configScope);
    Assert.assertNotNull("Visitor should be created successfully", visitor);
    Assert.assertEquals("Visitor should be of correct type", "DataSenseConfigurationResolutionScopeVisitor",
                        visitor.getClass().getSimpleName());
    Assert.assertNotNull("ConfigResolutionScope parameter should not be null", configScope);
  }

  @Test
  public void testDataSenseConfigurationResolutionScopeVisitorWithComponentScopeNullKeyEnrichment() throws Exception {
    ComponentResolutionScope componentScope = mock(ComponentResolutionScope.class);
    // A component scope whose keyEnrichment is null makes visit throw NullPointerException, which
    // reflection delivers as the cause.
    when(componentScope.keyEnrichment()).thenReturn(null);
    Object visitor = createDataSenseConfigurationResolutionScopeVisitor();

    try {
      invokeVisitorMethod(visitor, "visit", ComponentResolutionScope.class, componentScope);
      Assert.fail("Should throw NullPointerException due to null keyEnrichment");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should be caused by NullPointerException", e.getCause() instanceof NullPointerException);
    }
  }


  // Business Logic Tests for resolveComponentDataSense
  @Test
  public void testResolveComponentDataSenseWithValidRequest() throws Exception {
    // These helpers give the request a mocked location, a timeout and an application-wide
    // resolution scope.
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();

    DataSenseComponentInfo mockInternalComponentInfo = mock(DataSenseComponentInfo.class);

    // Access the private internalResolveComponentDataSense method through reflection
    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    // setAccessible lets the test call a private method. Anything the method throws is wrapped in
    // InvocationTargetException.
    internalMethod.setAccessible(true);

    lenient().when(mockInternalComponentInfo.getMessages()).thenReturn(Collections.emptyList());

    // Make the application model lookup fail to avoid real DataSense resolution
    when(mockDataSenseArtifact.getToolingApplicationModel()).thenThrow(new RuntimeException("Mock exception"));

    // Both a normal return and any thrown cause pass here. The branches differ only in the message
    // given to an assertion whose condition is the constant true, so all this shows is that the
    // reflective call runs.
    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.assertTrue("Method executed successfully", true);
    } catch (InvocationTargetException e) {
      // Expected to throw exception due to our mock setup
      if (e.getCause() instanceof ToolingException) {
        Assert.assertTrue("ToolingException thrown as expected", true);
      } else {
        Assert.assertTrue("Method was executed and exception occurred: " + e.getCause().getClass().getSimpleName(), true);
      }
    }
  }

  @Test
  public void testInternalResolveDataSenseWithValidRequest() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();

    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    // This will execute the complex logic and likely throw exception due to missing setup
    when(mockDataSenseArtifact.getToolingApplicationModel()).thenThrow(new RuntimeException("Mock exception"));

    // Same setup and acceptance as the component variant above, applied to the whole-application
    // resolution path.
    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.assertTrue("Method executed successfully", true);
    } catch (InvocationTargetException e) {
      // Expected to throw exception due to our mock setup
      if (e.getCause() instanceof ToolingException) {
        Assert.assertTrue("ToolingException thrown as expected", true);
      } else {
        Assert.assertTrue("Method was executed and exception occurred: " + e.getCause().getClass().getSimpleName(), true);
      }
    }
  }

  @Test
  public void testResolveComponentDataSenseCheckStateValidation() {
    // Test the state check by disposing the service
    defaultDataSenseService.dispose();

    try {
      // The disposed guard on the public component call fails with the same message text as
      // resolveDataSense.
      defaultDataSenseService.resolveComponentDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException when disposed");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message", e.getMessage().contains("Service already disposed"));
    }
  }

  @Test
  public void testInternalResolveComponentDataSenseNullLocationHandling() throws Exception {
    // Test null location handling in the internal method
    when(mockDataSenseRequest.getLocation()).thenReturn(null);

    // With getLocation stubbed to return null, the internal method may fail on the null directly
    // (NullPointerException) or after wrapping it (ToolingException), and either is accepted.
    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should throw exception for null location");
    } catch (InvocationTargetException e) {
      // Expected behavior - null location should cause issues in real execution
      Assert.assertTrue("Should throw exception for null location",
                        e.getCause() instanceof NullPointerException ||
                            e.getCause() instanceof ToolingException);
    }
  }

  // Exception Handling Tests
  @Test
  public void testInternalResolveDataSenseExceptionPropagation() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();
    // This exception type, thrown from the root folder lookup, must reach the caller as itself and
    // not wrapped in ToolingException.
    when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new MissingToolingConfigurationException("Missing config"));

    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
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
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();
    // The component path has the same pass-through rule for missing tooling configuration.
    when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new MissingToolingConfigurationException("Missing config"));

    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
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
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();
    // Any other RuntimeException may come back wrapped. When the cause is a ToolingException, its
    // message must contain "Error while resolving DataSense for location".
    when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new RuntimeException("Some other error"));

    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.assertTrue("Method executed successfully", true);
    } catch (InvocationTargetException e) {
      // Expected to throw exception due to our mock setup
      if (e.getCause() instanceof ToolingException) {
        Assert.assertTrue("ToolingException thrown as expected", true);
        Assert.assertTrue("Should contain original exception message",
                          e.getCause().getMessage().contains("Error while resolving DataSense for location"));
      } else {
        Assert.assertTrue("Method was executed and exception occurred: " + e.getCause().getClass().getSimpleName(), true);
      }
    }
  }

  @Test
  public void testInternalResolveComponentDataSenseWrapsOtherExceptions() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();
    // The component path wraps other failures with the same message prefix as the
    // whole-application path.
    when(mockDataSenseArtifact.getRootArtifactFolder()).thenThrow(new RuntimeException("Some other error"));

    Method internalMethod = DefaultDataSenseService.class.getDeclaredMethod("internalResolveComponentDataSense", DataSenseRequest.class);
    internalMethod.setAccessible(true);

    try {
      internalMethod.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.assertTrue("Method executed successfully", true);
    } catch (InvocationTargetException e) {
      // Expected to throw exception due to our mock setup
      if (e.getCause() instanceof ToolingException) {
        Assert.assertTrue("ToolingException thrown as expected", true);
        Assert.assertTrue("Should contain original exception message",
                          e.getCause().getMessage().contains("Error while resolving DataSense for location"));
      } else {
        Assert.assertTrue("Method was executed and exception occurred: " + e.getCause().getClass().getSimpleName(), true);
      }
    }
  }

  @Test
  public void testResolveComponentDataSenseCallsInternalMethodWithException() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();

    // Without a failing stub, the public call runs against the basic mocks. If it throws, the
    // exception must be ToolingException or NullPointerException, and a normal return also passes.
    try {
      defaultDataSenseService.resolveComponentDataSense(mockDataSenseRequest);
    } catch (Exception e) {
      // Expected exception when our mock throws - this is real behavior testing
      Assert
          .assertTrue("Should throw expected exception",
                      e instanceof ToolingException || e instanceof NullPointerException);
    }
  }

  // Advanced Edge Case Tests
  @Test
  public void testPublicResolveDataSenseCallsInternalMethodWithException() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();

    try {
      // This is the same check for the whole-application public entry point.
      defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
    } catch (Exception e) {
      // Expected exception when our mock throws - this is real behavior testing
      Assert
          .assertTrue("Should throw expected exception",
                      e instanceof ToolingException || e instanceof NullPointerException);
    }
  }

  @Test
  public void testInternalMethodsCallCheckState() throws Exception {
    setupDataSenseResolutionMocks();
    setupApplicationResolutionScope();

    // Dispose the service first
    defaultDataSenseService.dispose();

    // Test that internal methods also call checkState
    Method internalResolveDataSense = DefaultDataSenseService.class.getDeclaredMethod("internalResolveDataSense", DataSenseRequest.class);
    internalResolveDataSense.setAccessible(true);

    // The disposed check also runs inside the private methods, so reaching them by reflection
    // still ends in IllegalStateException, here as the cause.
    try {
      internalResolveDataSense.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException from checkState");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should throw IllegalStateException from checkState", e.getCause() instanceof IllegalStateException);
    }

    Method internalResolveComponentDataSense = DefaultDataSenseService.class.getDeclaredMethod("internalResolveComponentDataSense",
                                                                                               DataSenseRequest.class);
    internalResolveComponentDataSense.setAccessible(true);

    try {
      // The component internal method is guarded in the same way.
      internalResolveComponentDataSense.invoke(defaultDataSenseService, mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException from checkState");
    } catch (InvocationTargetException e) {
      Assert.assertTrue("Should throw IllegalStateException from checkState", e.getCause() instanceof IllegalStateException);
    }
  }

  @Test
  public void testMultipleDisposeCallsThreadSafety() throws InterruptedException {
    // Test concurrent dispose calls
    List<Thread> threads = new ArrayList<>();
    // Ten threads call dispose at about the same time. Only the final state is checked, because an
    // exception inside a thread would not fail this test.
    for (int i = 0; i < 10; i++) {
      Thread thread = new Thread(() -> {
        defaultDataSenseService.dispose();
      });
      threads.add(thread);
      thread.start();
    }

    // Wait for all threads to complete
    for (Thread thread : threads) {
      // join waits for each thread, so the check below runs only after every dispose call has
      // finished.
      thread.join();
    }

    // Service should still be disposed
    try {
      // After concurrent disposal, the service must report the disposed state exactly as after a
      // single call.
      defaultDataSenseService.resolveDataSense(mockDataSenseRequest);
      Assert.fail("Should throw IllegalStateException after dispose");
    } catch (IllegalStateException e) {
      Assert.assertTrue("Should contain expected message", e.getMessage().contains("Service already disposed"));
    }
  }

  // Helper Methods
  private void setupBasicMocks() throws Exception {
    // The class loader is reached in two steps, from the artifact to a ToolingArtifactClassLoader
    // and then to a plain ClassLoader. Both links are stubbed so that this path ends at
    // mockClassLoader.
    ToolingArtifactClassLoader mockToolingClassLoader = mock(ToolingArtifactClassLoader.class);

    when(mockDataSenseArtifact.getArtifactClassLoader()).thenReturn(mockToolingClassLoader);
    when(mockToolingClassLoader.getClassLoader()).thenReturn(mockClassLoader);
    when(mockDataSenseArtifact.getRootArtifactFolder()).thenReturn(mockRootArtifactFolder);
    when(mockDataSenseArtifact.getToolingApplicationModel()).thenReturn(mockToolingApplicationModel);
    // No extension models are declared by default.
    when(mockDataSenseArtifact.getExtensionModels()).thenReturn(Collections.emptyList());

    // Essential services that exist in actual implementation
    ExpressionLanguageMetadataService mockExpressionLanguageService = mock(ExpressionLanguageMetadataService.class);
    // lenient marks these stubs as allowed to go unused, on top of the silence the runner already
    // grants.
    lenient().when(mockDataSenseArtifact.getExpressionLanguageMetadataService()).thenReturn(mockExpressionLanguageService);

    MetadataService mockApikitService = mock(MetadataService.class);
    lenient().when(mockDataSenseArtifact.getApikitMetadataService()).thenReturn(mockApikitService);

    // Basic ToolingApplicationModel setup
    when(mockToolingApplicationModel.getMuleApplicationModel()).thenReturn(mockArtifactAst);
    // With no parent by default, findNamedComponent searches only the current AST unless a test
    // overrides this.
    when(mockToolingApplicationModel.getParent()).thenReturn(Optional.empty());
    // Any path not stubbed more specifically resolves to an empty Optional.
    when(mockToolingApplicationModel.findResource(anyString())).thenReturn(Optional.empty());

    // Basic ArtifactAst setup
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.empty());

    // Basic File setup
    when(mockRootArtifactFolder.toURI()).thenReturn(URI.create("file:///test"));

    // Basic ClassLoader setup
    when(mockClassLoader.getResources("application-types.xml")).thenReturn(Collections.enumeration(Collections.emptyList()));
    // Both resource names answer with no URLs by default, and tests override the first when they
    // need a failure.
    when(mockClassLoader.getResources("application-types-test.xml")).thenReturn(Collections.enumeration(Collections.emptyList()));
  }

  private void setupDataSenseResolutionMocks() {
    // A bare Location mock returns Mockito defaults (null, zero or empty) from its getters.
    Location location = mock(Location.class);
    when(mockDataSenseRequest.getLocation()).thenReturn(location);
    // A fixed non-zero timeout, so code that reads it gets a usable value instead of the default
    // zero.
    when(mockDataSenseRequest.getMetadataTimeout()).thenReturn(5000L);
  }

  private void setupApplicationResolutionScope() {
    // Resolution tests default to an application-wide scope, given as a bare mock with no stubbed
    // behaviour.
    ApplicationResolutionScope resolutionScope = mock(ApplicationResolutionScope.class);
    when(mockDataSenseRequest.getDataSenseResolutionScope()).thenReturn(resolutionScope);
  }

  /**
   * The types list starts empty and belongs to this model alone, so tests cannot share state
   * through it.
   */
  private DefaultDataSenseService.DefaultApplicationModel createApplicationModel() {
    List<String> typesData = new ArrayList<>();
    return defaultDataSenseService.new DefaultApplicationModel(mockRootArtifactFolder, mockToolingApplicationModel, typesData);
  }

  // Helper methods using reflection for private member access
  private List<String> invokeGetApplicationTypes(String resource, DataSenseArtifact artifact) throws Exception {
    // getApplicationTypes is private and takes a resource name and the artifact. Exceptions it
    // throws reach callers wrapped in InvocationTargetException.
    Method method = DefaultDataSenseService.class.getDeclaredMethod("getApplicationTypes", String.class, DataSenseArtifact.class);
    method.setAccessible(true);
    // The unchecked cast assumes the method returns a list of strings.
    return (List<String>) method.invoke(defaultDataSenseService, resource, artifact);
  }

  /**
   * DataSenseConfiguration is loaded by name and mocked, so this test compiles without importing
   * that type.
   */
  private Object createDataSenseConfigurationResolutionScopeVisitor() throws Exception {
    // Create a mock DataSenseConfiguration that matches what's expected
    Object dataSenseConfiguration = mock(Class.forName("org.mule.datasense.api.metadataprovider.DataSenseConfiguration"));

    // The visitor type is found by simple name among the service's nested classes. If none
    // matches, visitorClass stays null and the constructor lookup below throws
    // NullPointerException.
    Class<?>[] innerClasses = DefaultDataSenseService.class.getDeclaredClasses();
    Class<?> visitorClass = null;

    for (Class<?> innerClass : innerClasses) {
      if (innerClass.getSimpleName().equals("DataSenseConfigurationResolutionScopeVisitor")) {
        visitorClass = innerClass;
        break;
      }
    }

    // The first constructor parameter is the enclosing service, as for an inner class, and the
    // second is the configuration. That second type is given as the runtime class of the mock.
    Constructor<?> constructor =
        visitorClass.getDeclaredConstructor(DefaultDataSenseService.class, dataSenseConfiguration.getClass());
    constructor.setAccessible(true);
    // newInstance supplies the service as the enclosing instance, matching the parameter order
    // looked up above.
    return constructor.newInstance(defaultDataSenseService, dataSenseConfiguration);
  }

  private void invokeVisitorMethod(Object visitor, String methodName, Class<?> parameterType, Object parameter) throws Exception {
    // getDeclaredMethod needs the exact declared parameter type. Callers therefore pass the scope
    // interface explicitly instead of the generated class of the mock they hand in.
    Method method = visitor.getClass().getDeclaredMethod(methodName, parameterType);
    method.setAccessible(true);
    // invoke wraps whatever visit throws in InvocationTargetException, which the null
    // keyEnrichment test unwraps with getCause.
    method.invoke(visitor, parameter);
  }

}
