/*
 * Builds a ToolingMetadataServiceAdapter from mocked lazy dependencies and checks that
 * getMetadataKeys returns a non-null result for a request whose location was never filled in.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;
import org.mule.tooling.client.api.component.location.Location;
import org.mule.tooling.client.api.exception.ServiceUnavailableException;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataKeysRequest;
import org.mule.tooling.client.api.metadata.MetadataResult;
import org.mule.tooling.client.internal.metadata.MetadataCache;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.utils.ComponentModelLocatorHelper;

public class ToolingMetadataServiceAdapterTest {

    private ToolingMetadataServiceAdapter serviceAdapter;
    private LazyValue<MetadataCacheIdGenerator<ComponentAst>> metadataCacheIdGenerator;

    @Before
    public void setUp() {
        // Create a minimal instance with mocked dependencies
        LazyValue applicationModel = mock(LazyValue.class);
        MetadataProvider metadataProvider = mock(MetadataProvider.class);
        LazyValue metadataCache = mock(LazyValue.class);
        Serializer serializer = mock(Serializer.class);
        LazyValue dslResolvingContext = mock(LazyValue.class);
        LazyValue componentLocator = mock(LazyValue.class);

        // Only the application model and the cache yield mocks; get() on the other LazyValue mocks
        // returns null, which is Mockito's default.
        when(applicationModel.get()).thenReturn(mock(ArtifactAst.class));
        when(metadataCache.get()).thenReturn(mock(MetadataCache.class));

        // Arguments follow the constructor's order: application model, provider, cache,
        // serializer, DSL resolving context, component locator.
        serviceAdapter = new ToolingMetadataServiceAdapter(
                applicationModel, metadataProvider, metadataCache, 
                serializer, dslResolvingContext, componentLocator);
    }

    @Test
    public void testGetMetadataKeys_ComponentNotFound() throws ServiceUnavailableException {
        // Test that tests the branch where component is not found
        MetadataKeysRequest request = new MetadataKeysRequest();
        // A freshly constructed Location with nothing set on it.
        Location location = new Location();
        request.setLocation(location);

        // Mock that returns empty when looking up component
        ComponentModelLocatorHelper helper = mock(ComponentModelLocatorHelper.class);
        when(helper.findComponentModel((ArtifactAst) any(), (Location) any())).thenReturn(Optional.empty());

        // Runs against the mocked ArtifactAst, which has no components stubbed for the lookup to
        // find.
        MetadataResult<MetadataKeysContainer> result = serviceAdapter.getMetadataKeys(request);

        // Only non-null is asserted here; whether the result reports success or failure is not
        // checked.
        assertNotNull(result);
    }
}
