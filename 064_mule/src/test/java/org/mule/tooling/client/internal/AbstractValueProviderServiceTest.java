/*
 * Exercises AbstractValueProviderService through a small subclass whose doGetValue returns a
 * configurable ValueResult or throws a configurable exception, with every collaborator supplied as
 * a Mockito mock. setUp wires one lookup path: the lazy locator yields a component locator that
 * finds one ComponentAst, whose parameterized model has one parameter whose value provider has the
 * same name as the request, and the lazy cache yields a ValueProviderCache that each test stubs.
 * The tests check the constructor's null checks and how getValues handles a missing component, a
 * ToolingException and an IllegalStateException, either propagating the error or returning a
 * failure result. They also check how invokeMethod dispatches by method name, deserializing
 * arguments and serializing results through the mocked Serializer. A nested parameterized class
 * covers disposeCachedValues with its own freshly built mocks.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.value.provider.ValueProviderDisposeRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.api.value.provider.ValueProviderService;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * Test class for {@link AbstractValueProviderService} that extends it with test implementations
 * to test all public functionality.
 */
@RunWith(MockitoJUnitRunner.class)
public class AbstractValueProviderServiceTest {

    // Test data constants
    private static final String TEST_LOCATION = "flow/source";
    /**
     * Serves both as the request's provider name and as the value provider model's name, so the
     * default setup has exactly one parameter matching the request; every cache stub also matches
     * on this name.
     */
    private static final String TEST_PROVIDER_NAME = "testProvider";
    /**
     * Returned as the single parameter name of the dispose request.
     */
    private static final String TEST_PARAMETER_NAME = "testParameter";


    // Mocked dependencies
    @Mock
    private Supplier<List<ExtensionModel>> mockExtensionModelsSupplier;
    /**
     * Reached only through invokeMethod, which turns a serialized request string into a request
     * object and turns the result object back into a string.
     */
    @Mock
    private Serializer mockSerializer;
    /**
     * The service reads the cache through this lazy wrapper; setUp makes get() return mockCache,
     * so stubbing mockCache controls what getValues sees.
     */
    @Mock
    private LazyValue<ValueProviderCache> mockValueProviderCache;
    /**
     * setUp makes get() return mockComponentLocator, so stubbing that locator decides whether a
     * component is found.
     */
    @Mock
    private LazyValue<ComponentLocator<ComponentAst>> mockLocator;

    // Test objects
    @Mock
    private ValueProviderCache mockCache;
    /**
     * setUp returns mockComponentAst for any runtime Location; one test restubs it to return empty
     * to simulate a missing component.
     */
    @Mock
    private ComponentLocator<ComponentAst> mockComponentLocator;
    /**
     * The component found by the locator; its parameterized model is the source of parameter
     * models and value provider names.
     */
    @Mock
    private ComponentAst mockComponentAst;
    /**
     * Returned as the only element of the extension models list.
     */
    @Mock
    private ExtensionModel mockExtensionModel;
    /**
     * Stands in for the found component's model; its parameter list is replaced in several tests.
     */
    @Mock
    private ParameterizedModel mockParameterizedModel;
    /**
     * Default single parameter, which carries a value provider model.
     */
    @Mock
    private ParameterModel mockParameterModel;
    /**
     * Its provider name decides whether the default parameter matches the request's provider name.
     */
    @Mock
    private ValueProviderModel mockValueProviderModel;

    // Test objects for mocking
    @Mock
    private ValueProviderRequest mockValueProviderRequest;
    /**
     * Stubbed leniently because only some paths read its location and parameter names.
     */
    @Mock
    private ValueProviderDisposeRequest mockDisposeRequest;
    /**
     * Its toString is stubbed, so any code that builds a string from it gets TEST_LOCATION.
     */
    @Mock
    private Location mockToolingLocation;



    // Test implementation of AbstractValueProviderService
    private TestableAbstractValueProviderService service;

    // Test data objects
    private ValueResult mockValueResult;

    /**
     * Test implementation of AbstractValueProviderService whose doGetValue returns a configurable result
     * or throws a configurable exception.
     */
    private static class TestableAbstractValueProviderService extends AbstractValueProviderService {

        /**
         * When null, doGetValue falls back to an empty success result.
         */
        private ValueResult testValueResult;
        /**
         * When set, this takes precedence over testValueResult: doGetValue throws it before
         * looking at the result.
         */
        private RuntimeException testException;

        /**
         * Forwards all four collaborators to the superclass, whose null checks the constructor
         * tests exercise with their exact NullPointerException messages.
         */
        public TestableAbstractValueProviderService(Supplier<List<ExtensionModel>> extensionModelsSupplier,
                                                    Serializer serializer,
                                                    LazyValue<ValueProviderCache> valueProviderCache,
                                                    LazyValue<? extends ComponentLocator<ComponentAst>> locator) {
            // The raw cast lets the wildcard-typed locator be passed to the superclass
            // constructor; it only affects compile-time generics checking.
            super(extensionModelsSupplier, serializer, valueProviderCache, (LazyValue) locator);
        }

        /**
         * Checks the exception first and then the result, so a configured exception hides any
         * configured result.
         */
        @Override
        protected ValueResult doGetValue(ValueProviderRequest valueProviderRequest) {
            // Because the exception is checked first, a test that sets both gets the throw.
            if (testException != null) {
                // Rethrown as is, so a caller sees the same instance that was passed to
                // setTestException.
                throw testException;
            }
            // With neither setter called, this yields a success result built from an empty value
            // set.
            return testValueResult != null ? testValueResult : ValueResult.resultFrom(Collections.emptySet());
        }

        // Test setter methods
        public void setTestValueResult(ValueResult result) {
            // The stored result is returned by every later doGetValue until replaced; setUp builds
            // a new service for each test, so nothing carries over between tests.
            this.testValueResult = result;
        }

        /**
         * Once set, every later doGetValue throws; only passing null clears it.
         */
        public void setTestException(RuntimeException exception) {
            // Stored without a copy, so the same instance is thrown later.
            this.testException = exception;
        }

    }

    /**
     * Runs before every test of the outer class, rebuilding the service and restubbing all mocks
     * so state set by one test cannot reach another.
     */
    @Before
    public void setUp() {
        // Setup default behaviors
        when(mockValueProviderCache.get()).thenReturn(mockCache);
        // The cast keeps the stubbed return type aligned with the LazyValue's generic parameter.
        when(mockLocator.get()).thenReturn((ComponentLocator<ComponentAst>) mockComponentLocator);
        // lenient() keeps Mockito's strict stubbing from reporting this stub in tests that never
        // ask for extension models, such as the constructor checks.
        lenient().when(mockExtensionModelsSupplier.get()).thenReturn(Collections.singletonList(mockExtensionModel));


        // Setup value provider request
        when(mockValueProviderRequest.getLocation()).thenReturn(TEST_LOCATION);
        // Matches the value provider model's name stubbed below, so the default request targets
        // the parameter set up here.
        when(mockValueProviderRequest.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // The dispose stubs are lenient because only dispose-related paths read them.
        lenient().when(mockDisposeRequest.getLocation()).thenReturn(mockToolingLocation);
        // One parameter name, matching TEST_PARAMETER_NAME.
        lenient().when(mockDisposeRequest.getParameterNames()).thenReturn(Collections.singletonList(TEST_PARAMETER_NAME));
        // Lets any code that turns the tooling location into a string get the same text as the
        // value request's location.
        lenient().when(mockToolingLocation.toString()).thenReturn(TEST_LOCATION);

        // Setup component locator to find the component
        when(mockComponentLocator.get(any(org.mule.runtime.api.component.location.Location.class))).thenReturn(Optional.of(mockComponentAst));

        // Setup component model to be parameterized
        when(mockComponentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.of(mockParameterizedModel));


        // A plain ComponentLocation mock handed out leniently for code that asks the found
        // component for its location.
        ComponentLocation mockComponentLocation = mock(ComponentLocation.class);
        // lenient() because not every path reads the component's location.
        lenient().when(mockComponentAst.getLocation()).thenReturn(mockComponentLocation);

        // Setup parameter model with value provider
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.singletonList(mockParameterModel));
        // Gives the single parameter a value provider, which is the model getValues looks for.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        // Same name as the request's provider, so the default parameter matches; several tests
        // change this list or the name to cover non-matching cases.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);

        // Setup default ValueResult
        Value testValue = createMockValue("test-id", "Test Value");
        // Used only by the generic-exception test as the cache's return value.
        mockValueResult = ValueResult.resultFrom(Collections.singleton(testValue));

        // Create service instance
        service = new TestableAbstractValueProviderService(
                mockExtensionModelsSupplier,
                mockSerializer,
                mockValueProviderCache,
                mockLocator
        );
    }

    /**
     * Builds a Value mock with an id and display name, no part name and no children, so it behaves
     * as a flat leaf value.
     */
    private Value createMockValue(String id, String displayName) {
        // Every stub is lenient because most tests never read a value's fields.
        Value value = mock(Value.class);
        lenient().when(value.getId()).thenReturn(id);
        lenient().when(value.getDisplayName()).thenReturn(displayName);
        // Null part name, as for a value that is not part of a multi-level provider.
        lenient().when(value.getPartName()).thenReturn(null);
        // Empty children, so nothing is nested beneath this value.
        lenient().when(value.getChilds()).thenReturn(Collections.emptySet());
        // The same mock is returned, so identity comparisons against it hold.
        return value;
    }

    // Tests for constructor and initialization
    @Test
    public void testConstructorWithValidParameters() {
        // setUp has already built the service; this only checks that construction succeeded and
        // which interfaces the instance has.
        assertNotNull("Service should be created successfully", service);
        // Implementing ValueProviderService means getValues and disposeCachedValues are reachable
        // directly.
        assertTrue("Service should implement ValueProviderService", service instanceof ValueProviderService);
        // Implementing Command means invokeMethod is reachable for name-based dispatch.
        assertTrue("Service should implement Command", service instanceof Command);
    }

    /**
     * Each constructor test passes null for one argument and pins the message; the wording differs
     * per argument ("should not be null" versus "cannot be null").
     */
    @Test
    public void testConstructorWithNullExtensionModelsSupplier() {
        // The try wraps only the construction and the fail call.
        try {
            new TestableAbstractValueProviderService(
                    null,
                    mockSerializer,
                    mockValueProviderCache,
                    mockLocator
            );
            // fail throws an AssertionError, which the NullPointerException catch below does not
            // intercept, so reaching this line fails the test.
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // An exact message match, so any change to the wording in the superclass breaks this
            // test.
            assertEquals("extensionModelsSupplier should not be null", e.getMessage());
        }
    }

    /**
     * Same pattern with a null serializer.
     */
    @Test
    public void testConstructorWithNullSerializer() {
        try {
            new TestableAbstractValueProviderService(
                    mockExtensionModelsSupplier,
                    null,
                    mockValueProviderCache,
                    mockLocator
            );
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // Uses "cannot be null", unlike the supplier's message.
            assertEquals("serializer cannot be null", e.getMessage());
        }
    }

    /**
     * Same pattern with a null cache.
     */
    @Test
    public void testConstructorWithNullValueProviderCache() {
        try {
            new TestableAbstractValueProviderService(
                    mockExtensionModelsSupplier,
                    mockSerializer,
                    null,
                    mockLocator
            );
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // Message for a null cache wrapper.
            assertEquals("value providers cache cannot be null", e.getMessage());
        }
    }

    /**
     * Same pattern with a null locator.
     */
    @Test
    public void testConstructorWithNullLocator() {
        try {
            new TestableAbstractValueProviderService(
                    mockExtensionModelsSupplier,
                    mockSerializer,
                    mockValueProviderCache,
                    null
            );
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException e) {
            // Message for a null locator wrapper.
            assertEquals("component locator should not be null", e.getMessage());
        }
    }

    // Tests for getValues method
    @Test
    public void testGetValuesSuccess() {
        // The happy path: the component is found, a parameter matches, and the cache returns a
        // single-value success result.
        Value testValue = createMockValue("success-id", "Success Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        // The service's doGetValue would return the same result, so the outcome does not depend on
        // whether the cache invokes it.
        service.setTestValueResult(successResult);

        // Setup cache to return the successful result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // getValues returns the tooling API ValueResult, not the runtime one stubbed on the cache.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
        // The any() matcher accepts whatever runtime Location the service builds from the
        // request's string location, so the exact conversion is not checked here.
        verify(mockComponentLocator).get(any(org.mule.runtime.api.component.location.Location.class));
        // Confirms the cache was consulted with the found component and the request's provider
        // name.
        verify(mockCache).getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any());
    }

    /**
     * The locator finds nothing, so getValues must answer with a failure result instead of
     * throwing.
     */
    @Test
    public void testGetValuesWithComponentNotFound() {
        // Setup component locator to not find the component
        when(mockComponentLocator.get(any(org.mule.runtime.api.component.location.Location.class))).thenReturn(Optional.empty());

        // No cache stub is needed here.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
        // A missing component yields a non-success result.
        assertFalse("Result should indicate failure", result.isSuccess());
        // The failure's message must contain this fixed phrase; changing the wording in the
        // service breaks this check.
        assertTrue("Should contain location error message",
                result.getFailure().isPresent() &&
                        result.getFailure().get().getMessage().contains("Could not find component with location"));
    }

    @Test
    public void testGetValuesWithToolingException() {
        // A ToolingException thrown by the cache is expected to reach the caller unchanged.
        ToolingException toolingException = new ToolingException("Test tooling exception");

        // Make the cache throw the ToolingException directly
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenThrow(toolingException);

        try {
            // Unlike the IllegalStateException case further down, this exception is not turned
            // into a failure result.
            service.getValues(mockValueProviderRequest);
            fail("Should have thrown ToolingException");
        } catch (ToolingException e) {
            // The same message comes back, so the exception is neither wrapped nor replaced.
            assertEquals("Test tooling exception", e.getMessage());
        }
    }

    /**
     * doGetValue is set to throw a generic RuntimeException while the cache stub still returns a
     * value result.
     */
    @Test
    public void testGetValuesWithGenericException() {
        // Make the service throw a generic exception
        RuntimeException genericException = new RuntimeException("Generic error");

        // Every doGetValue call on this service now throws.
        service.setTestException(genericException);

        // Setup cache to return the mock value result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(mockValueResult);

        // The test asserts only that a result comes back with success false.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
        // The failure's content is not checked.
        assertFalse("Result should indicate failure", result.isSuccess());
    }

    /**
     * The cache returns a runtime failure result built from a ResolvingFailure with a message and
     * a failure code.
     */
    @Test
    public void testGetValuesWithFailedValueResult() {
        // Create a failed value result
        org.mule.runtime.api.value.ResolvingFailure failure = org.mule.runtime.api.value.ResolvingFailure.Builder.newFailure()
                .withMessage("Test failure")
                .withFailureCode("TEST_FAILURE")
                .build();
        // resultFrom with a failure produces a non-success runtime result.
        ValueResult failedResult = ValueResult.resultFrom(failure);

        // doGetValue returns the same failed result.
        service.setTestValueResult(failedResult);

        // Setup cache to return the failed result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(failedResult);

        // Only a non-null tooling result is asserted; how the failure's message and code carry
        // over is not checked here.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
    }

    /**
     * Replaces the parameter list with one parameter that has no value provider model.
     */
    @Test
    public void testGetValuesWithParameterModelWithoutValueProvider() {
        // Setup parameter model without value provider
        ParameterModel paramWithoutProvider = mock(ParameterModel.class);
        // An empty Optional means this parameter has no value provider.
        when(paramWithoutProvider.getValueProviderModel()).thenReturn(Optional.empty());

        // This replaces setUp's single matching parameter.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.singletonList(paramWithoutProvider));

        // The cache still returns a success result for the request's provider name.
        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        service.setTestValueResult(successResult);

        // Setup cache to return the successful result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // Only a non-null result is asserted, whether or not the service uses the parameter scan
        // for this case.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
        // The service should still work even without value provider model
    }

    /**
     * No parameter's provider name matches the request once the name is changed to
     * differentProvider.
     */
    @Test
    public void testGetValuesWithDifferentProviderName() {
        // Setup parameter model with different provider name
        when(mockValueProviderModel.getProviderName()).thenReturn("differentProvider");

        // The cache stub still keys on TEST_PROVIDER_NAME, which comes from the request rather
        // than from the model.
        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        service.setTestValueResult(successResult);

        // Setup cache to return the successful result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // Only a non-null result is asserted.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
    }

    /**
     * Two parameters, each with its own value provider; only the first one's name matches the
     * request.
     */
    @Test
    public void testGetValuesWithMultipleParameters() {
        // Setup multiple parameter models
        ParameterModel param1 = mock(ParameterModel.class);
        ParameterModel param2 = mock(ParameterModel.class);
        // Separate provider model mocks so each parameter can report a different name.
        ValueProviderModel provider1 = mock(ValueProviderModel.class);
        ValueProviderModel provider2 = mock(ValueProviderModel.class);

        when(param1.getValueProviderModel()).thenReturn(Optional.of(provider1));
        when(param2.getValueProviderModel()).thenReturn(Optional.of(provider2));
        // First parameter matches the request's provider name.
        when(provider1.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Second parameter does not match.
        when(provider2.getProviderName()).thenReturn("otherProvider");

        // Order is param1 then param2, so a scan stopping at the first match never reaches param2.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(param1, param2));

        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        service.setTestValueResult(successResult);

        // Setup cache to return the successful result
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // Only a non-null result is asserted.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        assertNotNull("Result should not be null", result);
    }

    /**
     * The component reports no parameterized model, and the cache throws an IllegalStateException.
     */
    @Test
    public void testGetValuesWithComponentNotParameterized() {
        // Setup component that is not parameterized
        lenient().when(mockComponentAst.getModel(ParameterizedModel.class)).thenReturn(Optional.empty());

        // thenAnswer throws from inside the answer, so the IllegalStateException is raised when
        // the cache is called.
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenAnswer(invocation -> {
            // Simulate an IllegalStateException for a non-parameterized model
            throw new IllegalStateException("Component: 'test-location' is not a parameterized model");
        });

        // Unlike the ToolingException case, this call must not throw.
        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        // The IllegalStateException ends up as a failure result
        assertNotNull("Result should not be null", result);
        // The IllegalStateException is turned into a non-success result.
        assertFalse("Result should indicate failure", result.isSuccess());
        // A failure entry must be present, but its message is not checked.
        assertTrue("Should contain failure information", result.getFailure().isPresent());
    }

    /**
     * JUnit's Parameterized runner builds one instance per data row, so testDisposeCachedValues
     * runs three times with a different testName.
     */
    @RunWith(Parameterized.class)
    public static class DisposeCachedValuesTests {

        /**
         * Only the value "actionPerform" changes behaviour; the other two names run identical
         * checks.
         */
        private String testName;
        /**
         * Built fresh in each setUp, separate from the outer class's service.
         */
        private TestableAbstractValueProviderService service;

        /**
         * The "{0}" pattern names each run after its first column, for example "basicDispose".
         */
        @Parameterized.Parameters(name = "{0}")
        public static Collection<Object[]> data() {
            // Each row holds a name and a description; the constructor receives both.
            return Arrays.asList(new Object[][]{
                    {"basicDispose", "Basic dispose cached values test"},
                    {"actionPerform", "Dispose cached values action perform test"},
                    {"constructorParameterStorage", "Constructor parameter storage test"}
            });
        }

        /**
         * The description is accepted to match the row shape but is not stored.
         */
        public DisposeCachedValuesTests(String testName, String description) {
            this.testName = testName;
        }

        @Before
        public void setUp() {
            // Unchecked raw-type mocks; the generic type is only a compile-time view.
            Supplier<List<ExtensionModel>> mockExtensionModelsSupplier = mock(Supplier.class);
            Serializer mockSerializer = mock(Serializer.class);
            LazyValue<ValueProviderCache> mockValueProviderCache = mock(LazyValue.class);
            LazyValue<ComponentLocator<ComponentAst>> mockLocator = mock(LazyValue.class);
            ValueProviderCache mockCache = mock(ValueProviderCache.class);
            ComponentLocator<ComponentAst> mockComponentLocator = mock(ComponentLocator.class);

            when(mockValueProviderCache.get()).thenReturn(mockCache);
            // Same cast as in the outer setUp.
            when(mockLocator.get()).thenReturn((ComponentLocator<ComponentAst>) mockComponentLocator);
            // Not lenient() because plain mock() calls outside the Mockito runner are not subject
            // to strict-stubbing reports.
            when(mockExtensionModelsSupplier.get()).thenReturn(Collections.singletonList(mock(ExtensionModel.class)));

            service = new TestableAbstractValueProviderService(
                    mockExtensionModelsSupplier,
                    mockSerializer,
                    mockValueProviderCache,
                    mockLocator
            );
        }

        /**
         * Runs once per parameter row.
         */
        @Test
        public void testDisposeCachedValues() {
            // disposeCachedValues is called directly, without the command interface.
            Feature<Action<ValueProviderDisposeRequest>> feature = service.disposeCachedValues();

            assertNotNull("Feature should not be null", feature);
            // The returned feature must report itself enabled.
            assertTrue("Feature should be enabled", feature.isEnabled());

            // Only the actionPerform row also reaches disposeCachedValues by name.
            if ("actionPerform".equals(testName)) {
                // Test action perform through command interface
                Object result = service.invokeMethod("disposeCachedValues", new String[0], new String[0]);
                assertNotNull("Should return feature", result);
                assertTrue("Should return Feature", result instanceof Feature);
            }
        }
    }

    /**
     * The full command round trip: deserialize the argument, run getValues, serialize the result.
     */
    @Test
    public void testInvokeMethodGetValues() {
        // Setup Serializer mocks
        String serializedRequest = "serialized-request";
        // Both strings are arbitrary tokens; the mocked serializer maps them.
        String serializedResult = "serialized-result";
        // Only this exact string deserializes to the request, so a dispatch that passed another
        // argument would not reach the stubbed request.
        when(mockSerializer.deserialize(serializedRequest)).thenReturn(mockValueProviderRequest);
        // Any object the service serializes becomes serializedResult.
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // Create a success value result
        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        // Update the existing service's test value result
        service.setTestValueResult(successResult);
        // The cache returns the same success result as doGetValue.
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // The single class name must equal ValueProviderRequest's fully qualified name for the
        // getValues dispatch to accept the call.
        Object result = service.invokeMethod("getValues",
                new String[]{ValueProviderRequest.class.getName()},
                new String[]{serializedRequest});

        // invokeMethod returns the serializer's output itself.
        assertEquals("Should return serialized result", serializedResult, result);
        // Exactly one deserialize of the given string.
        verify(mockSerializer).deserialize(serializedRequest);
        // Exactly one serialize call, for the result.
        verify(mockSerializer).serialize(any());
    }

    @Test
    public void testInvokeMethodDisposeCachedValues() {
        // Dispose by name needs no arguments and no serializer stubs.
        Object result = service.invokeMethod("disposeCachedValues", new String[0], new String[0]);

        assertNotNull("Should return feature", result);
        assertTrue("Should return Feature", result instanceof Feature);
    }

    /**
     * An unknown name must raise IllegalArgumentException whose message names both the method and
     * the concrete class.
     */
    @Test
    public void testInvokeMethodWithInvalidMethodName() {
        try {
            service.invokeMethod("invalidMethod", new String[0], new String[0]);
            fail("Should have thrown IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            // Example: "invalidMethod" must appear inside quotes in the "Method '…' not found"
            // phrase.
            assertTrue("Should contain method not found message",
                    e.getMessage().contains("Method 'invalidMethod' not found"));
            // The runtime class's simple name appears, so the message reflects the subclass rather
            // than the abstract base.
            assertTrue("Should contain class name",
                    e.getMessage().contains("TestableAbstractValueProviderService"));
        }
    }

    /**
     * One correct class name but two arguments.
     */
    @Test
    public void testInvokeMethodGetValuesWrongArgumentCount() {
        // The exception is captured and checked after the try, so the assertions run outside the
        // catch.
        IllegalStateException thrownException = null;

        try {
            // Argument count 2 against an expected 1 is reported as wrong number of arguments.
            service.invokeMethod("getValues",
                    new String[]{ValueProviderRequest.class.getName()},
                    new String[]{"arg1", "arg2"});
        } catch (IllegalStateException e) {
            thrownException = e;
        }

        // Null here means no IllegalStateException was thrown.
        assertNotNull("Should have thrown IllegalStateException", thrownException);
        String errorMessage = thrownException.getMessage();
        assertNotNull("Error message should not be null", errorMessage);
        assertTrue("Should contain wrong number of arguments message",
                errorMessage.contains("Wrong number of arguments"));
        // The concrete subclass name must appear in this message too.
        assertTrue("Should contain class name",
                errorMessage.contains("TestableAbstractValueProviderService"));
    }

    /**
     * One argument, but its class name is not the request type.
     */
    @Test
    public void testInvokeMethodGetValuesWrongArgumentType() {
        try {
            // A class name that does not match the request type is reported as wrong type.
            service.invokeMethod("getValues",
                    new String[]{"wrong.type.Class"},
                    new String[]{"arg1"});
            fail("Should have thrown IllegalStateException");
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong type of arguments message",
                    e.getMessage().contains("Wrong type of arguments"));
            assertTrue("Should contain class name",
                    e.getMessage().contains("TestableAbstractValueProviderService"));
        }
    }

    /**
     * Two class names with one argument: the argument count fits, but the class list does not.
     */
    @Test
    public void testInvokeMethodGetValuesWrongClassesLength() {
        try {
            // A class list of length 2 is reported as wrong type, not as wrong number.
            service.invokeMethod("getValues",
                    new String[]{"class1", "class2"},
                    new String[]{"arg1"});
            fail("Should have thrown IllegalStateException");
        } catch (IllegalStateException e) {
            assertTrue("Should contain wrong type of arguments message",
                    e.getMessage().contains("Wrong type of arguments"));
        }
    }

    /**
     * Null and empty method names.
     */
    @Test
    public void testInvokeMethodParameterValidation() {
        // Test null method name
        try {
            // A null name only needs to fail with some exception; no specific type or message is
            // required.
            service.invokeMethod(null, new String[0], new String[0]);
            fail("Should have thrown exception for null method name");
        } catch (Exception e) {
            assertNotNull("Should throw exception for null method name", e);
        }

        // Test empty method name
        try {
            // An empty name is handled like any unknown name.
            service.invokeMethod("", new String[0], new String[0]);
            fail("Should have thrown IllegalArgumentException for empty method name");
        } catch (IllegalArgumentException e) {
            // The empty name shows up as empty quotes in the message.
            assertTrue("Should contain method not found message",
                    e.getMessage().contains("Method '' not found"));
        }
    }

    @Test
    public void testGetExtensionModelsSupplierAccess() {
        // Test that the service has access to extension models
        assertNotNull("Service should be created with extension models supplier", service);

        // Checks only the instance's type; the supplier itself is not called here.
        assertTrue("Service should have access to extension models",
                service instanceof AbstractValueProviderService);
    }

    @Test
    public void testComplexValueProviderScenario() {
        // Only value1 goes into the result; value2 is built but never added.
        Value value1 = createMockValue("id1", "Value 1");
        createMockValue("id2", "Value 2");

        // A single-element success result.
        ValueResult complexResult = ValueResult.resultFrom(Collections.singleton(value1));

        service.setTestValueResult(complexResult);

        // Setup cache
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(complexResult);

        org.mule.tooling.client.api.value.ValueResult result = service.getValues(mockValueProviderRequest);

        // Besides a non-null result, the test verifies that getValues read the found component's
        // parameter models exactly once, which is Mockito's default count for verify.
        assertNotNull("Result should not be null", result);
        // Verify that the scenario was handled through the overall flow
        verify(mockParameterizedModel).getAllParameterModels();
    }

    @Test
    public void testImplementsCorrectInterfaces() {
        // Verify that the service implements the correct interfaces
        assertTrue("Should implement ValueProviderService",
                service instanceof ValueProviderService);
        // Repeats the interface checks from the constructor test.
        assertTrue("Should implement Command",
                service instanceof Command);
    }

    /**
     * Both command names reached through invokeMethod on one service.
     */
    @Test
    public void testAllInvokeMethodCalls() {
        // Test all methods that can be called through invokeMethod
        String serializedRequest = "request";
        String serializedResult = "result";

        // Same serializer stubs as the single getValues round trip.
        when(mockSerializer.deserialize(serializedRequest)).thenReturn(mockValueProviderRequest);
        when(mockSerializer.serialize(any())).thenReturn(serializedResult);

        // Create a success value result
        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));

        // Update the existing service's test value result
        service.setTestValueResult(successResult);
        // The cache returns the same result as doGetValue.
        when(mockCache.getValues(eq(mockComponentAst), eq(TEST_PROVIDER_NAME), any())).thenReturn(successResult);

        // Test getValues
        Object result1 = service.invokeMethod("getValues",
                new String[]{ValueProviderRequest.class.getName()},
                new String[]{serializedRequest});
        // getValues by name returns the serializer's output.
        assertEquals("Should return serialized result", serializedResult, result1);

        // Test disposeCachedValues
        Object result2 = service.invokeMethod("disposeCachedValues", new String[0], new String[0]);
        // Dispose by name returns a Feature object rather than a serialized string.
        assertNotNull("Should return feature", result2);
        assertTrue("Should return Feature", result2 instanceof Feature);
    }

    /**
     * The unknown-method message must carry both the method name and the class name.
     */
    @Test
    public void testErrorMessageFormats() {
        // Test various error message formats
        try {
            service.invokeMethod("nonExistentMethod", new String[0], new String[0]);
            fail("Should have thrown IllegalArgumentException");
        } catch (IllegalArgumentException e) {
            assertTrue("Error message should contain method name", e.getMessage().contains("nonExistentMethod"));
            assertTrue("Error message should contain class name", e.getMessage().contains("TestableAbstractValueProviderService"));
        }
    }

    /**
     * Dispose by name twice on the same service; both calls must return a result.
     */
    @Test
    public void testMultipleMethodCallsWithSameService() {
        // Test that the service can handle multiple calls
        Object result1 = service.invokeMethod("disposeCachedValues", new String[0], new String[0]);
        Object result2 = service.invokeMethod("disposeCachedValues", new String[0], new String[0]);

        assertNotNull("First call should succeed", result1);
        assertNotNull("Second call should succeed", result2);
    }

    /**
     * Calls doGetValue directly, which works because the subclass is nested in this test class.
     */
    @Test
    public void testAbstractMethodImplementation() {
        // Test that the abstract doGetValue method is properly implemented in the test service
        ValueProviderRequest request = mock(ValueProviderRequest.class);

        // Test success case
        Value testValue = createMockValue("test-id", "Test Value");
        ValueResult successResult = ValueResult.resultFrom(Collections.singleton(testValue));
        service.setTestValueResult(successResult);

        // Returns the configured instance itself.
        ValueResult result = service.doGetValue(request);
        assertEquals("Should return the set result", successResult, result);

        // Test exception case
        RuntimeException testException = new RuntimeException("Test exception");
        // Set after the result, yet it takes precedence because doGetValue checks the exception
        // first.
        service.setTestException(testException);

        try {
            service.doGetValue(request);
            fail("Should have thrown exception");
        } catch (RuntimeException e) {
            // The thrown object is the exact instance configured.
            assertEquals("Should throw the set exception", testException, e);
        }
    }
}
