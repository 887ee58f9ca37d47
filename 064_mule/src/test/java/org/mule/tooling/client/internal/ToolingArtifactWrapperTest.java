/*
 * Verifies that ToolingArtifactWrapper forwards the ToolingArtifact calls below to the
 * DefaultToolingArtifact it wraps. Each test stubs one delegate method to return a distinct mock
 * or value, calls the same method on the wrapper, and asserts the wrapper hands back that object.
 * Mockito mocks use identity equality, so each assertEquals proves the delegate's own object was
 * passed through rather than a new one. dispose is checked by verifying that the call reached the
 * delegate. invokeMethod is checked by matching its method name and argument arrays.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.client.api.artifact.ToolingArtifact;
import org.mule.tooling.client.api.artifact.ast.ArtifactAst;
import org.mule.tooling.client.api.artifact.resources.ResourceLoader;
import org.mule.tooling.client.api.component.location.ComponentLocationService;
import org.mule.tooling.client.api.connectivity.ConnectivityTestingService;
import org.mule.tooling.client.api.datasense.DataSenseService;
import org.mule.tooling.client.api.dataweave.DataWeaveService;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.introspection.IntrospectionService;
import org.mule.tooling.client.api.metadata.MetadataService;
import org.mule.tooling.client.api.sampledata.SampleDataService;
import org.mule.tooling.client.api.value.provider.ValueProviderService;

public class ToolingArtifactWrapperTest {
    /**
     * The wrapper is built around this mock in setUp, so any delegate method a test leaves
     * unstubbed returns a Mockito default such as null.
     */
    private DefaultToolingArtifact mockDelegate;
    private ToolingArtifactWrapper artifactWrapper;

    @Before
    public void setUp() {
        mockDelegate = mock(DefaultToolingArtifact.class);
        // Both the mock and the wrapper are recreated for each test, so stubs from one test never
        // leak into another.
        artifactWrapper = new ToolingArtifactWrapper(mockDelegate);
    }

    @Test
    public void testGetId() {
        when(mockDelegate.getId()).thenReturn("testId");

        assertEquals("testId", artifactWrapper.getId());
    }

    @Test
    public void testGetParent() {
        ToolingArtifact mockParent = mock(ToolingArtifact.class);
        // The parent comes back wrapped in an Optional; Optional.equals compares contents, so the
        // assertion holds when the wrapper returns an Optional holding the same parent mock.
        when(mockDelegate.getParent()).thenReturn(Optional.of(mockParent));

        assertEquals(Optional.of(mockParent), artifactWrapper.getParent());
    }

    @Test
    public void testGetProperties() {
        // The raw mock(Map.class) is an unchecked conversion to Map<String, String>; the map is
        // never read, only compared by identity.
        Map<String, String> mockProperties = mock(Map.class);
        when(mockDelegate.getProperties()).thenReturn(mockProperties);

        assertEquals(mockProperties, artifactWrapper.getProperties());
    }

    @Test
    public void testConnectivityTestingService() {
        ConnectivityTestingService mockService = mock(ConnectivityTestingService.class);
        when(mockDelegate.connectivityTestingService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.connectivityTestingService());
    }

    @Test
    public void testMetadataService() {
        MetadataService mockService = mock(MetadataService.class);
        when(mockDelegate.metadataService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.metadataService());
    }

    @Test
    public void testDataWeaveService() {
        DataWeaveService mockService = mock(DataWeaveService.class);
        when(mockDelegate.dataWeaveService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.dataWeaveService());
    }

    @Test
    public void testValueProviderService() {
        ValueProviderService mockService = mock(ValueProviderService.class);
        when(mockDelegate.valueProviderService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.valueProviderService());
    }

    @Test
    public void testSampleDataService() {
        // sampleDataService, like getResourceLoader below, returns a Feature wrapping the service
        // rather than the service itself, and the wrapper must pass that Feature along unchanged.
        Feature<SampleDataService> mockFeature = mock(Feature.class);
        when(mockDelegate.sampleDataService()).thenReturn(mockFeature);

        assertEquals(mockFeature, artifactWrapper.sampleDataService());
    }

    @Test
    public void testGetResourceLoader() {
        Feature<ResourceLoader> mockFeature = mock(Feature.class);
        when(mockDelegate.getResourceLoader()).thenReturn(mockFeature);

        assertEquals(mockFeature, artifactWrapper.getResourceLoader());
    }

    @Test
    public void testComponentLocationService() {
        ComponentLocationService mockService = mock(ComponentLocationService.class);
        when(mockDelegate.componentLocationService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.componentLocationService());
    }

    @Test
    public void testDataSenseService() {
        DataSenseService mockService = mock(DataSenseService.class);
        when(mockDelegate.dataSenseService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.dataSenseService());
    }

    @Test
    public void testIntrospectionService() {
        IntrospectionService mockService = mock(IntrospectionService.class);
        when(mockDelegate.introspectionService()).thenReturn(mockService);

        assertEquals(mockService, artifactWrapper.introspectionService());
    }

    @Test
    public void testGetArtifactAst() {
        ArtifactAst mockAst = mock(ArtifactAst.class);
        when(mockDelegate.getArtifactAst()).thenReturn(mockAst);

        assertEquals(mockAst, artifactWrapper.getArtifactAst());
    }

    @Test
    public void testDispose() {
        // dispose returns nothing, so the test checks its effect on the delegate instead of a
        // value; verify with no mode asserts exactly one call.
        artifactWrapper.dispose();

        verify(mockDelegate).dispose();
    }

    @Test
    public void testInvokeMethod() {
        // The stub and the call use different array instances, and Mockito compares array
        // arguments by content. The stub therefore still matches, and "result" reaches the caller.
        when(mockDelegate.invokeMethod("testMethod", new String[]{"String"}, new String[]{"arg"})).thenReturn("result");

        Object result = artifactWrapper.invokeMethod("testMethod", new String[]{"String"}, new String[]{"arg"});

        assertEquals("result", result);
    }
}
