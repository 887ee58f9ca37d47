/*
 * Tests ToolingClassLoaderConfigurationLoader built over a list holding one mocked
 * ClassLoaderConfigurationLoader. The tests expect it to report the id "mule". They expect load to
 * go to the listed loader when that loader supports the artifact type, and to throw
 * IllegalStateException when it does not. They also expect supportsArtifactType to answer as the
 * listed loader does.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.runtime.api.artifact.ArtifactType;
import org.mule.runtime.module.artifact.api.descriptor.ClassLoaderConfiguration;
import org.mule.runtime.module.artifact.api.descriptor.ClassLoaderConfigurationLoader;
import org.mule.runtime.module.artifact.api.descriptor.InvalidDescriptorLoaderException;

public class ToolingClassLoaderConfigurationLoaderTest {
    @Mock
    private ClassLoaderConfigurationLoader mockLoader;

    @Mock
    private ClassLoaderConfiguration mockConfig;

    private ToolingClassLoaderConfigurationLoader toolingLoader;

    @Before
    public void setUp() {
        // This call must run before the list is built; otherwise mockLoader is still null and the
        // singleton list would hold null.
        MockitoAnnotations.initMocks(this);
        List<ClassLoaderConfigurationLoader> loaders = Collections.singletonList(mockLoader);
        toolingLoader = new ToolingClassLoaderConfigurationLoader(loaders);
    }

    @Test
    public void testGetId() {
        assertEquals("mule", toolingLoader.getId());
    }

    @Test
    public void testLoad_Success() throws InvalidDescriptorLoaderException {
        File mockFile = mock(File.class);
        // The same file and map instances go to the stub and to the call, so the load stub matches
        // and returns mockConfig.
        Map<String, Object> mockAttributes = Collections.emptyMap();
        when(mockLoader.supportsArtifactType(ArtifactType.APP)).thenReturn(true);
        when(mockLoader.load(mockFile, mockAttributes, ArtifactType.APP)).thenReturn(mockConfig);

        ClassLoaderConfiguration result = toolingLoader.load(mockFile, mockAttributes, ArtifactType.APP);

        assertNotNull(result);
        assertEquals(mockConfig, result);
        // Confirms that the result came from the delegate's load called with the unchanged
        // arguments.
        verify(mockLoader).load(mockFile, mockAttributes, ArtifactType.APP);
    }

    @Test(expected = IllegalStateException.class)
    public void testLoad_ArtifactTypeNotSupported() throws InvalidDescriptorLoaderException {
        File mockFile = mock(File.class);
        Map<String, Object> mockAttributes = Collections.emptyMap();
        // With the only loader declining APP there is nothing to delegate to, and the test expects
        // an IllegalStateException rather than a null result.
        when(mockLoader.supportsArtifactType(ArtifactType.APP)).thenReturn(false);

        toolingLoader.load(mockFile, mockAttributes, ArtifactType.APP);
    }

    @Test
    public void testSupportsArtifactType_True() {
        when(mockLoader.supportsArtifactType(ArtifactType.APP)).thenReturn(true);

        assertTrue(toolingLoader.supportsArtifactType(ArtifactType.APP));
    }

    @Test
    public void testSupportsArtifactType_False() {
        // With a single loader, the answer follows that loader both ways, as the true case above
        // shows.
        when(mockLoader.supportsArtifactType(ArtifactType.APP)).thenReturn(false);

        assertFalse(toolingLoader.supportsArtifactType(ArtifactType.APP));
    }
}
