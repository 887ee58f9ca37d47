package org.mule.tooling.client.internal.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.component.ConfigurationProperties;
import org.mule.runtime.ast.api.ArtifactAst;

/**
 * Test class for the ToolingApplicationModel class.
 * <p>
 * This class represents a test suite that verifies the correct behavior of the
 * ToolingApplicationModel, including:
 * <ul>
 *   <li>Accessor methods for parent, application model, and configuration properties</li>
 *   <li>Resource finding functionality</li>
 *   <li>Dispose method keeping the model accessible</li>
 *   <li>External resource access configuration</li>
 * </ul>
 * <p>
 * The tests use Mockito to mock dependencies and ensure proper isolation of the
 * ToolingApplicationModel's behavior for testing purposes.
 */
public class ToolingApplicationModelTest {

    private ToolingApplicationModel parentModel;
    private ArtifactAst muleApplicationModel;
    private ConfigurationProperties configurationProperties;
    private ClassLoader classLoader;
    private ToolingApplicationModel toolingApplicationModel;

    @Before
    public void setUp() {
        // The parent is itself a mock of the class under test, so getParent can be compared by
        // identity.
        parentModel = mock(ToolingApplicationModel.class);
        muleApplicationModel = mock(ArtifactAst.class);
        configurationProperties = mock(ConfigurationProperties.class);
        // Unstubbed getResource calls on this mock return null.
        classLoader = mock(ClassLoader.class);

        toolingApplicationModel = new ToolingApplicationModel(
                parentModel,
                muleApplicationModel,
                configurationProperties,
                classLoader
        );
    }

    /**
     * Test that the getParent() method returns the correct parent when present.
     */
    @Test
    public void testGetParent() {
        // Test with non-null parent
        Optional<ToolingApplicationModel> result = toolingApplicationModel.getParent();

        assertTrue(result.isPresent());
        assertEquals(parentModel, result.get());
    }

    /**
     * Test that the getMuleApplicationModel() method returns the correct application model.
     */
    @Test
    public void testGetMuleApplicationModel() {
        ArtifactAst result = toolingApplicationModel.getMuleApplicationModel();

        assertEquals(muleApplicationModel, result);
    }

    /**
     * Test that the getConfigurationProperties() method returns the correct configuration properties.
     */
    @Test
    public void testGetConfigurationProperties() {
        assertEquals(configurationProperties, toolingApplicationModel.getConfigurationProperties());
    }

    /**
     * Test that findResource() properly handles a URI with null scheme by attempting to get it as a classloader resource.
     */
    @Test
    public void testFindResourceWithNullScheme() throws URISyntaxException, MalformedURLException {
        // Set up for a resource with null scheme
        String uriString = "testResource";
        URI uri = new URI(uriString);

        // The stub is keyed on the full string, so findResource must hand classLoader.getResource
        // the string unchanged. An unstubbed call returns null and the result would be empty.
        when(classLoader.getResource(uriString)).thenReturn(new URL("file:/testResource"));

        Optional<URI> result = toolingApplicationModel.findResource(uri.toString());

        assertTrue(result.isPresent());
        assertEquals(new URL("file:/testResource").toURI(), result.get());
    }

    /**
     * Test that findResource() properly handles a URI with "resource" scheme by attempting to get it as a classloader resource.
     */
    @Test
    public void testFindResourceWithResourceScheme() throws URISyntaxException, MalformedURLException {
        // Set up for a resource with "resource" scheme
        String uriString = "resource:testResource";
        URI uri = new URI(uriString);

        // The stub matches "resource:testResource" verbatim. If the prefix were stripped before
        // the lookup, the mock would return null and isPresent would fail.
        when(classLoader.getResource(uriString)).thenReturn(new URL("file:/testResource"));

        Optional<URI> result = toolingApplicationModel.findResource(uri.toString());

        assertTrue(result.isPresent());
        assertEquals(new URL("file:/testResource").toURI(), result.get());
    }

    /**
     * Test that findResource() returns an empty result when external resources access is disabled
     * and an external resource is requested.
     */
    @Test
    public void testFindResourceWithExternalResourceAccessDisabled() {
        String external = "http://example.com/resource";
        URI externalUri = URI.create(external);

        // The property key must match exactly. An unstubbed Optional-returning method on a Mockito
        // mock yields Optional.empty(), so other tests see the property as unset.
        when(configurationProperties.resolveBooleanProperty("tooling.client.configuration.allowAccessExternalResources"))
                .thenReturn(Optional.of(false));

        Optional<URI> result = toolingApplicationModel.findResource(externalUri.toString());

        assertFalse(result.isPresent());
    }

    /**
     * Test that findResource() returns a result when external resources access is enabled.
     */
    @Test
    public void testFindResourceWithExternalResourceAccessEnabled() {
        String external = "http://example.com/resource";
        URI externalUri = URI.create(external);

        when(configurationProperties.resolveBooleanProperty("tooling.client.configuration.allowAccessExternalResources"))
                .thenReturn(Optional.of(true));

        Optional<URI> result = toolingApplicationModel.findResource(externalUri.toString());

        // Only non-null is checked. Whether a URI is actually returned for the external address is
        // not asserted.
        assertNotNull(result);
    }


    /**
     * Test that the dispose() method successfully executes without throwing exceptions
     * and leaves the model's accessors usable.
     */
    @Test
    public void testDispose() {
        boolean success = false;
        try {
            toolingApplicationModel.dispose();
            success = true;
            
            // Verify that the method completed without throwing exceptions
            assertTrue("Dispose method should complete successfully without throwing exception", true);
            
            // Verify that the object is still accessible after dispose
            assertNotNull("ToolingApplicationModel should remain valid after dispose", toolingApplicationModel);
            // getParent().get() throws NoSuchElementException if the parent were dropped, and the
            // catch below reports that through fail.
            assertEquals("Parent should still be accessible after dispose", parentModel, toolingApplicationModel.getParent().get());
            assertEquals("MuleApplicationModel should still be accessible after dispose", muleApplicationModel, toolingApplicationModel.getMuleApplicationModel());
            assertEquals("ConfigurationProperties should still be accessible after dispose", configurationProperties, toolingApplicationModel.getConfigurationProperties());
            
        } catch (Exception e) {
            // Failed assertions inside the try throw AssertionError, which is not an Exception, so
            // they escape with their own message instead of this one.
            fail("Dispose method should not throw any exceptions: " + e.getMessage());
        }
        
        assertTrue("Dispose method should complete successfully", success);
    }

    /**
     * Test that the toString() method returns a meaningful string representation.
     */
    @Test
    public void testToString() {
        String result = toolingApplicationModel.toString();

        assertNotNull(result);
        // Only the class name substring is checked. The rest of the format is free to change.
        assertTrue(result.contains("ToolingApplicationModel"));
    }
}
