/*
 * Unit tests for DefaultComponentLocationService, driven entirely by Mockito mocks of a lazily
 * supplied ArtifactAst, its components and their locations, and a Serializer. setUp wires a mock
 * graph of three components: two have locations and one returns null. It then builds a fresh
 * service around the mocked LazyValue and serializer. Tests call getComponentLocations directly,
 * or through the string-based invokeMethod, which returns the serializer's output. They check that
 * the artifact is read and traversed only once across repeated calls, how arguments to
 * invokeMethod are validated, and that failures from the lazy value, the traversal or the
 * serializer reach the caller unchanged.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.tooling.client.api.component.location.ArtifactComponentLocations;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.class)
public class DefaultComponentLocationServiceTest {

    /**
     * Fixed return value of the stubbed serializer; comparing invokeMethod results against it
     * shows that the result passed through the serializer.
     */
    private static final String SERIALIZED_RESULT = "serialized-component-locations";
    private static final String TEST_LOCATION = "testFlow/processors/0";

    @Mock
    private LazyValue<ArtifactAst> mockApplicationModelLazyValue;
    
    @Mock
    private ArtifactAst mockArtifactAst;
    
    @Mock
    private ComponentAst mockComponentAst1;
    
    @Mock
    private ComponentAst mockComponentAst2;
    
    @Mock
    private ComponentAst mockComponentAst3;
    
    @Mock
    private ComponentLocation mockComponentLocation1;
    
    @Mock
    private ComponentLocation mockComponentLocation2;
    
    @Mock
    private TypedComponentIdentifier mockTypedComponentIdentifier;
    
    @Mock
    private ComponentIdentifier mockComponentIdentifier;
    
    @Mock
    private TypedComponentIdentifier.ComponentType mockComponentType;
    
    @Mock
    private Serializer mockSerializer;

    /**
     * A test that sets expectations on this rule passes only if the rest of its body throws an
     * exception of that type whose message contains the given text; none() expects nothing until
     * configured.
     */
    @Rule
    public ExpectedException expectedException = ExpectedException.none();

    /**
     * Rebuilt in setUp for every test, so the result a service caches in one test cannot satisfy
     * another test's verify counts.
     */
    private DefaultComponentLocationService service;

    @Before
    public void setUp() {
        // Artifact AST and component location mocks
        when(mockApplicationModelLazyValue.get()).thenReturn(mockArtifactAst);
        // Stubbings are lenient because not every test reaches every mock, and strict stubbing
        // would otherwise report the unused ones as errors.
        lenient().when(mockComponentAst1.getLocation()).thenReturn(mockComponentLocation1);
        lenient().when(mockComponentAst2.getLocation()).thenReturn(mockComponentLocation2);
        // The traversal tests use this component to check that a null location is read once and
        // then skipped, while located components are read twice.
        lenient().when(mockComponentAst3.getLocation()).thenReturn(null); // Component with no location
        lenient().when(mockComponentLocation1.getLocation()).thenReturn(TEST_LOCATION);
        lenient().when(mockComponentLocation1.getComponentIdentifier()).thenReturn(mockTypedComponentIdentifier);
        // Empty part lists let any code that walks a location's parts finish without further
        // stubbing.
        lenient().when(mockComponentLocation1.getParts()).thenReturn(new ArrayList<>());
        lenient().when(mockComponentLocation2.getLocation()).thenReturn("testFlow2/processors/0");
        lenient().when(mockComponentLocation2.getComponentIdentifier()).thenReturn(mockTypedComponentIdentifier);
        lenient().when(mockComponentLocation2.getParts()).thenReturn(new ArrayList<>());

        // Component identifier and serializer mocks
        lenient().when(mockTypedComponentIdentifier.getIdentifier()).thenReturn(mockComponentIdentifier);
        // The type mock's name() is stubbed to a fixed string so any code reading the component
        // type gets a plain value instead of null.
        lenient().when(mockTypedComponentIdentifier.getType()).thenReturn(mockComponentType);
        lenient().when(mockComponentIdentifier.getName()).thenReturn("test-component");
        lenient().when(mockComponentIdentifier.getNamespace()).thenReturn("mule");
        lenient().when(mockComponentIdentifier.getNamespaceUri()).thenReturn("http://www.garletia.org/schema/mule/core");
        lenient().when(mockComponentType.name()).thenReturn("OPERATION");
        // Any ArtifactComponentLocations argument yields SERIALIZED_RESULT, so the invokeMethod
        // tests can assert on an exact return value.
        lenient().when(mockSerializer.serialize(any(ArtifactComponentLocations.class))).thenReturn(SERIALIZED_RESULT);
        
        // Built after all stubbings so the service only ever sees fully configured mocks.
        service = new DefaultComponentLocationService(mockApplicationModelLazyValue, mockSerializer);
    }

    @Test
    public void testConstructor() {
        DefaultComponentLocationService newService = new DefaultComponentLocationService(mockApplicationModelLazyValue, mockSerializer);
        assertNotNull("Service should be created successfully", newService);
    }

    @Test
    public void testConstructorWithNullLazyValue() {
        // Only construction is checked: the tests expect the constructor to accept null
        // collaborators without failing, since neither is used until a lookup happens.
        DefaultComponentLocationService newService = new DefaultComponentLocationService(null, mockSerializer);
        assertNotNull("Service should be created even with null LazyValue", newService);
    }

    @Test
    public void testConstructorWithNullSerializer() {
        DefaultComponentLocationService newService = new DefaultComponentLocationService(mockApplicationModelLazyValue, null);
        assertNotNull("Service should be created even with null serializer", newService);
    }

    @Test
    public void testGetComponentLocationsWithMultipleComponents() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        components.add(mockComponentAst2);
        components.add(mockComponentAst3);
        
        Stream<ComponentAst> componentStream = components.stream();
        // A Java stream can be consumed only once, so each test stubs recursiveStream with a new
        // stream built from its own component list.
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);

        ArtifactComponentLocations result = service.getComponentLocations();

        assertNotNull("Result should not be null", result);
        // Verifying get and recursiveStream shows that the result comes from the lazily supplied
        // artifact, even when some components lack a location.
        verify(mockApplicationModelLazyValue).get();
        verify(mockArtifactAst).recursiveStream();
    }

    @Test
    public void testGetComponentLocationsWithEmptyStream() {
        Stream<ComponentAst> emptyStream = Stream.empty();
        // An empty traversal must still produce a non-null result, not null or an exception.
        when(mockArtifactAst.recursiveStream()).thenReturn(emptyStream);

        ArtifactComponentLocations result = service.getComponentLocations();

        assertNotNull("Result should not be null even with empty stream", result);
        verify(mockApplicationModelLazyValue).get();
        verify(mockArtifactAst).recursiveStream();
    }

    @Test
    public void testGetComponentLocationsLazyInitialization() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        
        Stream<ComponentAst> componentStream = components.stream();
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);

        ArtifactComponentLocations result1 = service.getComponentLocations();
        // The second call should be served from the cached result; otherwise it would ask the
        // already consumed stream again.
        ArtifactComponentLocations result2 = service.getComponentLocations();

        assertNotNull("First result should not be null", result1);
        assertNotNull("Second result should not be null", result2);
        // Identity rather than equality is checked, so the service must return the very instance
        // built on the first call.
        assertSame("Results should be the same instance (lazy initialization)", result1, result2);
        
        verify(mockApplicationModelLazyValue, times(1)).get();
    }

    @Test
    public void testInvokeMethodGetComponentLocations() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        
        Stream<ComponentAst> componentStream = components.stream();
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);

        String[] classes = new String[0];
        String[] arguments = new String[0];

        // Reflective entry point: a method name, an array of parameter class names and an array of
        // argument strings; for getComponentLocations the expected return is the serialized form,
        // not the object itself.
        Object result = service.invokeMethod("getComponentLocations", classes, arguments);

        assertNotNull("Result should not be null", result);
        assertEquals("Result should be serialized component locations", SERIALIZED_RESULT, result);
        verify(mockSerializer).serialize(any(ArtifactComponentLocations.class));
    }

    @Test
    public void testInvokeMethodGetComponentLocationsWithWrongArguments() {
        String[] classes = new String[0];
        // getComponentLocations takes no parameters, so a single supplied argument must be
        // rejected with an IllegalStateException whose message starts with the text below.
        String[] arguments = new String[]{"unexpected-argument"};

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong number of arguments when invoking method created on");

        service.invokeMethod("getComponentLocations", classes, arguments);
    }

    @Test
    public void testInvokeMethodGetComponentLocationsWithMultipleArguments() {
        String[] classes = new String[0];
        String[] arguments = new String[]{"arg1", "arg2"};

        expectedException.expect(IllegalStateException.class);
        expectedException.expectMessage("Wrong number of arguments when invoking method created on");

        service.invokeMethod("getComponentLocations", classes, arguments);
    }

    @Test
    public void testInvokeMethodWithUnknownMethod() {
        String[] classes = new String[0];
        String[] arguments = new String[0];

        try {
            // An unrecognised name must end in a RuntimeException whose message mentions either
            // the lookup failure or the requested name.
            service.invokeMethod("unknownMethod", classes, arguments);
            fail("Should have thrown an exception for unknown method");
        } catch (RuntimeException e) {
            // Expected
            assertTrue("Exception should be about method not found", 
                      e.getMessage().contains("Method not found") || 
                      e.getMessage().contains("unknownMethod"));
        }
    }

    @Test
    public void testInvokeMethodWithNullMethodName() {
        String[] classes = new String[0];
        String[] arguments = new String[0];

        expectedException.expect(NullPointerException.class);

        // A null method name is expected to fail with a NullPointerException rather than a lookup
        // error.
        service.invokeMethod(null, classes, arguments);
    }

    @Test
    public void testInvokeMethodWithEmptyMethodName() {
        String[] classes = new String[0];
        String[] arguments = new String[0];

        try {
            service.invokeMethod("", classes, arguments);
            fail("Should have thrown an exception for empty method name");
        } catch (RuntimeException e) {
            // Expected
            assertTrue("Exception should be about method not found", 
                      e.getMessage().contains("Method not found") || 
                      e.getMessage().contains(""));
        }
    }

    @Test
    public void testInvokeMethodWithNullClasses() {
        String[] arguments = new String[0];

        // A null classes array is tolerated; with zero arguments the call still resolves and
        // returns the serialized result.
        Object result = service.invokeMethod("getComponentLocations", null, arguments);
        
        assertNotNull("Result should not be null even with null classes array", result);
    }

    @Test
    public void testInvokeMethodWithNullArguments() {
        String[] classes = new String[0];

        expectedException.expect(NullPointerException.class);

        // A null arguments array, unlike a null classes array, is expected to throw
        // NullPointerException, so the argument count check must dereference it.
        service.invokeMethod("getComponentLocations", classes, null);
    }

    @Test
    public void testLazyValueExceptionHandling() {
        // This stubbing overrides the one from setUp for this test only; the exact message
        // equality below shows the exception is not wrapped.
        when(mockApplicationModelLazyValue.get()).thenThrow(new RuntimeException("LazyValue error"));

        try {
            service.getComponentLocations();
            fail("Should have thrown RuntimeException from LazyValue");
        } catch (RuntimeException e) {
            assertEquals("Exception message should match", "LazyValue error", e.getMessage());
        }
    }

    @Test
    public void testSerializerExceptionHandling() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        
        Stream<ComponentAst> componentStream = components.stream();
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);
        // Re-stubbing the serializer to throw shows that a serialization failure escapes
        // invokeMethod unchanged, after the locations themselves were built.
        when(mockSerializer.serialize(any(ArtifactComponentLocations.class))).thenThrow(new RuntimeException("Serialization error"));

        String[] classes = new String[0];
        String[] arguments = new String[0];

        try {
            service.invokeMethod("getComponentLocations", classes, arguments);
            fail("Should have thrown RuntimeException from serializer");
        } catch (RuntimeException e) {
            assertEquals("Exception message should match", "Serialization error", e.getMessage());
        }
    }

    @Test
    public void testComponentStreamExceptionHandling() {
        // A failure while obtaining the component stream must also propagate to the caller with
        // its original message.
        when(mockArtifactAst.recursiveStream()).thenThrow(new RuntimeException("Stream error"));

        try {
            service.getComponentLocations();
            fail("Should have thrown RuntimeException from stream");
        } catch (RuntimeException e) {
            assertEquals("Exception message should match", "Stream error", e.getMessage());
        }
    }

    @Test
    public void testConvertComponentLocationIsCalledForEachValidComponent() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        components.add(mockComponentAst2);
        components.add(mockComponentAst3); // This one has null location
        
        Stream<ComponentAst> componentStream = components.stream();
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);

        // Only the call counts on the component mocks are checked here; the result itself is not
        // inspected.
        service.getComponentLocations();

        // Verify that getLocation is called for each component (including null one, but may be called multiple times)
        verify(mockComponentAst1, times(2)).getLocation(); // Called twice in the stream
        verify(mockComponentAst2, times(2)).getLocation(); // Called twice in the stream
        verify(mockComponentAst3, times(1)).getLocation(); // Called once in the stream (no location to process further)
    }

    @Test
    public void testLazyValueBehaviorWithMultipleCalls() {
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        
        Stream<ComponentAst> componentStream1 = components.stream();
        Stream<ComponentAst> componentStream2 = components.stream();
        // Consecutive stubbing gives a second call a fresh stream, so a repeated traversal would
        // not fail on an already consumed stream; the single-call verify below is what proves the
        // caching.
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream1).thenReturn(componentStream2);

        ArtifactComponentLocations result1 = service.getComponentLocations();
        ArtifactComponentLocations result2 = service.getComponentLocations();
        ArtifactComponentLocations result3 = service.getComponentLocations();

        assertNotNull("First result should not be null", result1);
        assertNotNull("Second result should not be null", result2);
        assertNotNull("Third result should not be null", result3);
        assertSame("All results should be the same instance", result1, result2);
        assertSame("All results should be the same instance", result2, result3);
        
        // ApplicationModel should only be called once due to lazy initialization
        verify(mockApplicationModelLazyValue, times(1)).get();
        // Three lookups but one traversal: e.g. calls 2 and 3 must return the cached object
        // without calling recursiveStream again.
        verify(mockArtifactAst, times(1)).recursiveStream();
    }

    @Test
    public void testInvokeMethodIntegrationWithGetComponentLocations() {
        // This test verifies that invokeMethod properly calls getComponentLocations
        List<ComponentAst> components = new ArrayList<>();
        components.add(mockComponentAst1);
        components.add(mockComponentAst2);
        
        Stream<ComponentAst> componentStream = components.stream();
        when(mockArtifactAst.recursiveStream()).thenReturn(componentStream);

        String[] classes = new String[0];
        String[] arguments = new String[0];

        // Call via invokeMethod
        Object invokeResult = service.invokeMethod("getComponentLocations", classes, arguments);
        
        // Call directly
        ArtifactComponentLocations directResult = service.getComponentLocations();

        // Both should work; the invoke result is the serialized form
        assertNotNull("Invoke result should not be null", invokeResult);
        assertNotNull("Direct result should not be null", directResult);
        assertEquals("Invoke result should be serialized version", SERIALIZED_RESULT, invokeResult);
        
        // But LazyValue should only be called once due to lazy initialization
        verify(mockApplicationModelLazyValue, times(1)).get();
        // Matching serialize on eq(directResult) shows that invokeMethod serialized the same
        // cached instance the direct call later returned.
        verify(mockSerializer, times(1)).serialize(eq(directResult));
    }
}
