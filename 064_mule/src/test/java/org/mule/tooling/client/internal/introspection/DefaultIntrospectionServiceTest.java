/*
 * Unit tests for DefaultIntrospectionService, built over mocked lazy class loader and AST values
 * and a mocked Serializer that are recreated before each test. Two tests call the introspection
 * operations directly, with MuleArtifactIntrospector results mocked. The rest drive the
 * string-based invokeMethod dispatcher through a spy on the service, so the dispatched operation
 * returns a canned response and only dispatch, argument deserialization and result serialization
 * are exercised. The last two check which exception each kind of bad call raises.
 */
package org.mule.tooling.client.internal.introspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.garletia.runtime.introspector.IntrospectionRequest;
import com.garletia.runtime.introspector.IntrospectionResult;
import com.garletia.runtime.introspector.MuleArtifactIntrospector;
import com.garletia.runtime.introspector.model.java.JavaComponentsResult;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedConstruction;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;
import org.mule.tooling.client.internal.serialization.Serializer;

public class DefaultIntrospectionServiceTest {

    private LazyValue<ClassLoader> executionClassLoader;
    private LazyValue<ArtifactAst> artifactAst;
    private Serializer serializer;

    private DefaultIntrospectionService introspectionService;

    @Before
    public void setUp() {
        // Raw-type mocks of LazyValue; their get() returns null unless a test stubs it.
        executionClassLoader = mock(LazyValue.class);
        artifactAst = mock(LazyValue.class);
        serializer = mock(Serializer.class);

        // A fresh service per test keeps stubs and spies from leaking between tests.
        introspectionService = new DefaultIntrospectionService(executionClassLoader, artifactAst, serializer);
    }

    @Test
    public void testGetJava17Compatibility_success() throws Exception {
        IntrospectionResult mockResult = mock(IntrospectionResult.class);
        JavaComponentsResult mockJavaComponents = mock(JavaComponentsResult.class);
        // Stubs the chain from the introspection result to its Java components and their plugin
        // map.
        when(mockResult.getJavaComponents()).thenReturn(mockJavaComponents);

        // Mock any collections or data needed
        when(mockJavaComponents.getMulePlugins()).thenReturn(Collections.emptyMap());

        // Every MuleArtifactIntrospector constructed inside this try block is a mock whose
        // introspectAppAst returns mockResult for any argument; leaving the block restores real
        // construction.
        try (MockedConstruction<MuleArtifactIntrospector> mocked = mockConstruction(
            MuleArtifactIntrospector.class,
            (mock, context) -> when(mock.introspectAppAst(any())).thenReturn(mockResult)
        )) {
            IntrospectionAPIResponse response = introspectionService.getJava17Compatibility(Paths.get("dummy/path"));

            assertNotNull(response);
        }
    }

    @Test
    public void testGetBillableFlows() throws Exception {
        // Arrange
        ClassLoader mockClassLoader = mock(ClassLoader.class);
        ArtifactAst mockArtifactAst = mock(ArtifactAst.class);
        IntrospectionResult mockResult = mock(IntrospectionResult.class);

        // Both lazy values now yield mocks instead of null.
        when(executionClassLoader.get()).thenReturn(mockClassLoader);
        when(artifactAst.get()).thenReturn(mockArtifactAst);
        // An empty flow map in the result is expected to come back as an empty flow map in the
        // response, as the last assert checks.
        when(mockResult.getFlows()).thenReturn(Collections.emptyMap());

        // Stub a spied introspector to return the mock result
        MuleArtifactIntrospector introspectorSpy = spy(new MuleArtifactIntrospector());
        doReturn(mockResult).when(introspectorSpy).introspectAppAst(any(IntrospectionRequest.class));

        // Act
        IntrospectionAPIResponse response = introspectionService.getBillableFlows();

        // Assert
        assertNotNull(response);
        assertTrue(response.getFlows().isEmpty());
    }

    @Test
    public void testInvokeMethod_GetBillableFlows() throws Exception {
        IntrospectionAPIResponse response = mock(IntrospectionAPIResponse.class);
        when(serializer.serialize(any())).thenReturn("serialized-response");

        // The spy keeps the real invokeMethod while getBillableFlows is replaced, so only the
        // dispatch and serialization steps are tested.
        DefaultIntrospectionService serviceSpy = spy(introspectionService);
        doReturn(response).when(serviceSpy).getBillableFlows();

        // No parameter types and no arguments match the no-arg operation; the return value is
        // whatever the serializer produced for the response.
        Object result = serviceSpy.invokeMethod("getBillableFlows", new String[0], new String[0]);

        assertEquals("serialized-response", result);
    }

    @Test
    public void testInvokeMethod_GetJava17Compatibility() throws Exception {
        Path mockPath = mock(Path.class);
        IntrospectionAPIResponse response = mock(IntrospectionAPIResponse.class);
        // deserialize turns the string argument into mockPath, which the stubbed
        // getJava17Compatibility accepts through any(Path.class).
        when(serializer.deserialize(any())).thenReturn(mockPath);
        when(serializer.serialize(any())).thenReturn("serialized-response");

        DefaultIntrospectionService serviceSpy = spy(introspectionService);
        doReturn(response).when(serviceSpy).getJava17Compatibility(any(Path.class));

        // One parameter type, the Path class name, is paired with one serialized argument.
        Object result = serviceSpy.invokeMethod("getJava17Compatibility", new String[] {Path.class.getName()}, new String[] {"dummy-arg"});

        assertEquals("serialized-response", result);
    }

    @Test(expected = IllegalStateException.class)
    public void testInvokeMethod_InvalidArgumentsCount() {
        // Zero parameter types against one argument: the mismatch must raise
        // IllegalStateException.
        introspectionService.invokeMethod("getBillableFlows", new String[0], new String[] {"extra-arg"});
    }

    @Test(expected = IllegalArgumentException.class)
    public void testInvokeMethod_InvalidMethodName() {
        // A name with no matching operation must raise IllegalArgumentException.
        introspectionService.invokeMethod("unknownMethod", new String[0], new String[0]);
    }
}
