/*
 * Tests the static converters in MetadataPartsFactory, which turn runtime metadata values into
 * tooling client DTOs: single keys, key containers, component constants, failure codes and
 * results. Each test builds a runtime-side input, often a Mockito mock with only the getters the
 * converter reads stubbed, calls one converter, and checks the fields of the DTO it returns.
 * MetadataKey, MetadataKeysContainer, MetadataComponent, FailureCode and MetadataResult exist
 * under the same simple names on both sides. One side of each pair is therefore written fully
 * qualified throughout, and a maintainer must check which package each reference points to.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.Test;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.tooling.client.api.metadata.FailureCode;
import org.mule.tooling.client.api.metadata.MetadataComponent;

public class MetadataPartsFactoryTest {

    /**
     * A null key converts to null rather than throwing.
     */
    @Test
    public void testMetadataKeyToDTO_NullInput() {
        assertNull(MetadataPartsFactory.metadataKeyToDTO(null));
    }

    @Test
    public void testMetadataKeyToDTO_ValidInput() {
        MetadataKey mockKey = mock(MetadataKey.class);
        when(mockKey.getId()).thenReturn("test-id");
        when(mockKey.getDisplayName()).thenReturn("Test Key");
        when(mockKey.getPartName()).thenReturn("test-part");
        // The DTO's children come from getChilds, so an empty set here must yield an empty child
        // collection in the result, as the last assertion checks.
        when(mockKey.getChilds()).thenReturn(Collections.emptySet());

        // Fully qualified because the runtime MetadataKey is the imported one; this is the tooling
        // DTO type.
        org.mule.tooling.client.api.metadata.MetadataKey result = MetadataPartsFactory.metadataKeyToDTO(mockKey);

        assertNotNull(result);
        assertEquals("test-id", result.getId());
        assertEquals("Test Key", result.getDisplayName());
        assertEquals("test-part", result.getPartName());
        assertTrue(result.getChilds().isEmpty());
    }

    @Test
    public void testToMetadataKeysContainerDTO() {
        MetadataKeysContainer container = mock(MetadataKeysContainer.class);
        MetadataKey metadataKey = mock(MetadataKey.class);
        when(metadataKey.getId()).thenReturn("keyId");
        when(metadataKey.getDisplayName()).thenReturn("keyDisplay");
        when(metadataKey.getPartName()).thenReturn("keyPart");
        when(metadataKey.getChilds()).thenReturn(Collections.emptySet());

        Set<MetadataKey> keySet = new HashSet<>();
        keySet.add(metadataKey);

        // One category named "category" holding one key; the DTO must keep the category name as
        // its map key and the set size of 1.
        Map<String, Set<MetadataKey>> map = new HashMap<>();
        map.put("category", keySet);

        when(container.getKeysByCategory()).thenReturn(map);

        org.mule.tooling.client.api.metadata.MetadataKeysContainer result = MetadataPartsFactory.toMetadataKeysContainerDTO(container);

        assertNotNull(result);
        assertTrue(result.getKeysByCategory().containsKey("category"));
        assertEquals(1, result.getKeysByCategory().get("category").size());
        // iterator().next() is reliable only because the set holds exactly one element; HashSet
        // iteration order is otherwise unspecified.
        assertEquals("keyId", result.getKeysByCategory().get("category").iterator().next().getId());
    }

    @Test
    public void testToMetadataComponentDTO() {
        // Each of the six runtime MetadataComponent constants is converted, and the DTO value must
        // equal the constant's enum name, for example KEYS becomes "KEYS".
        MetadataComponent metadataComponent_component = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.COMPONENT);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.COMPONENT.name(), metadataComponent_component.getValue());
        MetadataComponent metadataComponent_keys = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.KEYS);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.KEYS.name(), metadataComponent_keys.getValue());
        MetadataComponent metadataComponent_entity = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.ENTITY);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.ENTITY.name(), metadataComponent_entity.getValue());
        MetadataComponent metadataComponent_input = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.INPUT);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.INPUT.name(), metadataComponent_input.getValue());
        MetadataComponent metadataComponent_outputAttributes = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.OUTPUT_ATTRIBUTES);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.OUTPUT_ATTRIBUTES.name(), metadataComponent_outputAttributes.getValue());
        MetadataComponent metadataComponent_outputPayload = MetadataPartsFactory.toMetadataComponentDTO(org.mule.runtime.api.metadata.resolving.MetadataComponent.OUTPUT_PAYLOAD);
        assertEquals (org.mule.runtime.api.metadata.resolving.MetadataComponent.OUTPUT_PAYLOAD.name(), metadataComponent_outputPayload.getValue());
    }

    @Test
    public void testFailureCodeToDTO() {
        // Runtime failure codes are compared by getName() rather than an enum name, because
        // FailureCode is a class built from a name, as new FailureCode(...) in the companion test
        // case shows. Twelve predefined codes are checked here.
        FailureCode failureCode_connectionFailure = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.CONNECTION_FAILURE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.CONNECTION_FAILURE.getName (), failureCode_connectionFailure.getValue());
        FailureCode failureCode_applicationNotFound = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.APPLICATION_NOT_FOUND);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.APPLICATION_NOT_FOUND.getName (), failureCode_applicationNotFound.getValue());
        FailureCode failureCode_componentNotFound = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.COMPONENT_NOT_FOUND);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.COMPONENT_NOT_FOUND.getName (), failureCode_componentNotFound.getValue());
        FailureCode failureCode_invalidConfiguration = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CONFIGURATION);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CONFIGURATION.getName (), failureCode_invalidConfiguration.getValue());
        FailureCode failureCode_invalidCredentials = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CREDENTIALS);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_CREDENTIALS.getName (), failureCode_invalidCredentials.getValue());
        FailureCode failureCode_invalidMetadataKey = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_METADATA_KEY);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.INVALID_METADATA_KEY.getName (), failureCode_invalidMetadataKey.getValue());
        FailureCode failureCode_dynamicKeyUnavailable = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_KEY_AVAILABLE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_KEY_AVAILABLE.getName (), failureCode_dynamicKeyUnavailable.getValue());
        FailureCode failureCode_dynamicMetadataUnavailable = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_METADATA_AVAILABLE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_METADATA_AVAILABLE.getName (), failureCode_dynamicMetadataUnavailable.getValue());
        FailureCode failureCode_dynamicTypeUnavailable = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_TYPE_AVAILABLE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.NO_DYNAMIC_TYPE_AVAILABLE.getName (), failureCode_dynamicTypeUnavailable.getValue());
        FailureCode failureCode_none = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.NONE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.NONE.getName (), failureCode_none.getValue());
        FailureCode failureCode_notAuthorised = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.NOT_AUTHORIZED);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.NOT_AUTHORIZED.getName (), failureCode_notAuthorised.getValue());
        FailureCode failureCode_resourceUnavailable = MetadataPartsFactory.failureCodeToDTO(org.mule.runtime.api.metadata.resolving.FailureCode.RESOURCE_UNAVAILABLE);
        assertEquals (org.mule.runtime.api.metadata.resolving.FailureCode.RESOURCE_UNAVAILABLE.getName (), failureCode_resourceUnavailable.getValue());
    }

    @Test
    public void testToMetadataResultDTO_Success() {
        // Raw MetadataResult mock with only isSuccess stubbed; every other getter returns
        // Mockito's defaults, such as null or an empty collection.
        MetadataResult successResult = mock(MetadataResult.class);
        when(successResult.isSuccess()).thenReturn(true);

        // The supplier is the second converter input; this test checks only that a DTO comes back,
        // not what it contains.
        Supplier<Object> supplier = () -> "test-success";

        org.mule.tooling.client.api.metadata.MetadataResult result = MetadataPartsFactory.toMetadataResultDTO(successResult, supplier);

        assertNotNull(result);
    }

    @Test
    public void testToMetadataResultDTO_Failure() {
        MetadataResult failureResult = mock(MetadataResult.class);
        when(failureResult.isSuccess()).thenReturn(false);
        // An empty failure list must still convert to a non-null DTO, so a failed result with no
        // recorded failures is valid input.
        when(failureResult.getFailures()).thenReturn(Collections.emptyList());

        Supplier<Object> supplier = () -> "should not be used";

        // Only a non-null result is asserted; whether the supplier is called on failure is not
        // checked.
        org.mule.tooling.client.api.metadata.MetadataResult result = MetadataPartsFactory.toMetadataResultDTO(failureResult, supplier);

        assertNotNull(result);
    }

}
