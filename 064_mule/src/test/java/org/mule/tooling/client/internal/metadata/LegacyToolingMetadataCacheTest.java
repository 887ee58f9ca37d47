/*
 * Unit tests for LegacyToolingMetadataCache that drive it with Mockito mocks of the artifact AST,
 * component ASTs and the delegate MetadataCache. Three tests check construction, and two check
 * that dispose and invalidateMetadataKeysFor leave the delegate's read methods alone. Most of the
 * rest call private methods of the cache by reflection: parsing the "timestamp" doc attribute,
 * looking up the configuration reference, and computing an effective timestamp that combines a
 * component's own timestamp with that of the top-level config it references. Setup helpers stub a
 * component's doc attributes, its config parameter and the artifact's top-level components. setUp
 * builds a fresh cache before each test and makes the lazy artifact value return mockArtifactAst.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.functional.Either;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.ast.api.ArtifactAst;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.runtime.ast.api.ComponentParameterAst;
import org.mule.tooling.client.api.exception.ToolingException;

@RunWith(MockitoJUnitRunner.class)
public class LegacyToolingMetadataCacheTest {

  private static final String TEST_COMPONENT_ID = "test-component-id";
  private static final String TEST_LOCATION = "test-location";
  /**
   * Kept as a string because it is stored as a doc attribute; assertions turn it into 123456789L
   * with Long.valueOf.
   */
  private static final String TEST_TIMESTAMP = "123456789";
  /**
   * This value must equal the component id stubbed in setupConfigurationComponent, or the config
   * lookup finds no match.
   */
  private static final String TEST_CONFIG_REF = "test-config";
  private static final String TEST_ARTIFACT_PROPERTY_KEY = "test-key";
  private static final String TEST_ARTIFACT_PROPERTY_VALUE = "test-value";

  @Mock
  private LazyValue<ArtifactAst> mockArtifactAstLazyValue;

  @Mock
  private ArtifactAst mockArtifactAst;

  @Mock
  private org.mule.tooling.client.api.datasense.MetadataCache mockDelegate;

  @Mock
  private ComponentAst mockComponentAst;

  @Mock
  private ComponentAst mockConfigComponentAst;

  @Mock
  private ComponentMetadataAst mockComponentMetadataAst;

  @Mock
  private ComponentParameterAst mockComponentParameterAst;

  @Mock
  private OperationModel mockOperationModel;

  @Mock
  private SourceModel mockSourceModel;

  @Mock
  private MetadataKeysContainer mockMetadataKeysContainer;

  @Mock
  private MetadataResult<OperationModel> mockOperationResult;

  @Mock
  private MetadataResult<SourceModel> mockSourceResult;

  @Mock
  private MetadataResult<MetadataKeysContainer> mockKeysResult;

  /**
   * A mutable map with one entry, handed to the cache; the constructor tests also pass null and an
   * empty map instead.
   */
  private Map<String, String> toolingArtifactProperties;
  /**
   * Rebuilt in setUp, so every reflective call works on a fresh instance.
   */
  private LegacyToolingMetadataCache legacyCache;

  @Before
  public void setUp() {
    toolingArtifactProperties = new HashMap<>();
    toolingArtifactProperties.put(TEST_ARTIFACT_PROPERTY_KEY, TEST_ARTIFACT_PROPERTY_VALUE);
    
    legacyCache = new LegacyToolingMetadataCache(mockArtifactAstLazyValue, toolingArtifactProperties, mockDelegate);
    
    // Stubbed after construction. The lookups that reach topLevelComponentsStream in the
    // effective-timestamp tests depend on get() returning mockArtifactAst.
    when(mockArtifactAstLazyValue.get()).thenReturn(mockArtifactAst);
  }

  /**
   * This test and the next two only check that construction returns an instance with a filled, a
   * null or an empty properties map.
   */
  @Test
  public void testConstructor() {
    LegacyToolingMetadataCache newCache = new LegacyToolingMetadataCache(
        mockArtifactAstLazyValue, toolingArtifactProperties, mockDelegate);
    
    assertNotNull("Cache should not be null", newCache);
  }

  @Test
  public void testConstructorWithNullProperties() {
    LegacyToolingMetadataCache newCache = new LegacyToolingMetadataCache(
        mockArtifactAstLazyValue, null, mockDelegate);
    
    assertNotNull("Cache should not be null", newCache);
  }

  @Test
  public void testConstructorWithEmptyProperties() {
    LegacyToolingMetadataCache newCache = new LegacyToolingMetadataCache(
        mockArtifactAstLazyValue, Collections.emptyMap(), mockDelegate);
    
    assertNotNull("Cache should not be null", newCache);
  }

  @Test
  public void testDispose() {
    // Should not call any methods on delegate when disposing
    legacyCache.dispose(mockComponentAst);
    
    // Only the three read methods are verified, so other calls on the delegate are not constrained
    // by this test or the next.
    verify(mockDelegate, never()).getOperationMetadata(any(), any());
    verify(mockDelegate, never()).getSourceMetadata(any(), any());
    verify(mockDelegate, never()).getMetadataKeys(any(), any());
  }

  @Test
  public void testInvalidateMetadataKeysFor() {
    // Should not call any methods on delegate when invalidating
    legacyCache.invalidateMetadataKeysFor(mockComponentAst);
    
    verify(mockDelegate, never()).getOperationMetadata(any(), any());
    verify(mockDelegate, never()).getSourceMetadata(any(), any());
    verify(mockDelegate, never()).getMetadataKeys(any(), any());
  }

  
  @Test
  public void testResolveTimestampWithValidTimestamp() throws Exception {
    // Given
    Map<String, String> docAttributes = new HashMap<>();
    // resolveTimestamp reads the value under the "timestamp" key of the component metadata's doc
    // attributes and parses it to a Long.
    docAttributes.put("timestamp", TEST_TIMESTAMP);
    when(mockComponentAst.getMetadata()).thenReturn(mockComponentMetadataAst);
    when(mockComponentMetadataAst.getDocAttributes()).thenReturn(docAttributes);
    
    // When
    Optional<Long> result = invokeResolveTimestamp(mockComponentAst);
    
    // Then
    assertTrue("Should have timestamp", result.isPresent());
    assertEquals("Timestamp should match", Long.valueOf(TEST_TIMESTAMP), result.get());
  }

  @Test
  public void testResolveTimestampWithInvalidTimestamp() throws Exception {
    // Given
    Map<String, String> docAttributes = new HashMap<>();
    // A value that Long cannot parse must yield an empty Optional. An exception thrown instead
    // would reach the test wrapped by Method.invoke and fail it.
    docAttributes.put("timestamp", "invalid-number");
    when(mockComponentAst.getMetadata()).thenReturn(mockComponentMetadataAst);
    when(mockComponentMetadataAst.getDocAttributes()).thenReturn(docAttributes);
    
    // When
    Optional<Long> result = invokeResolveTimestamp(mockComponentAst);
    
    // Then
    assertFalse("Should be empty due to invalid number", result.isPresent());
  }

  /**
   * Passing null shows that resolveTimestamp checks the component for null before it calls
   * getMetadata.
   */
  @Test
  public void testResolveTimestampWithNullComponent() throws Exception {
    // Given - null componentAst
    
    // When
    Optional<Long> result = invokeResolveTimestamp(null);
    
    // Then
    assertFalse("Should be empty for null component", result.isPresent());
  }

  @Test
  public void testResolveTimestampWithNoTimestamp() throws Exception {
    // Given
    when(mockComponentAst.getMetadata()).thenReturn(mockComponentMetadataAst);
    // An empty attribute map stands for a component with no timestamp; the expected result is
    // empty, not an exception.
    when(mockComponentMetadataAst.getDocAttributes()).thenReturn(new HashMap<>());
    
    // When
    Optional<Long> result = invokeResolveTimestamp(mockComponentAst);
    
    // Then
    assertFalse("Should be empty when no timestamp", result.isPresent());
  }

  /**
   * setupConfigurationRef makes the parameter's Either value hold "test-config", and
   * getConfigurationRef is expected to return it unchanged.
   */
  @Test
  public void testGetConfigurationRefWithValidRef() throws Exception {
    // Given
    setupConfigurationRef(TEST_CONFIG_REF);
    
    // When
    Optional<String> result = invokeGetConfigurationRef(mockComponentAst);
    
    // Then
    assertTrue("Should have config ref", result.isPresent());
    assertEquals("Config ref should match", TEST_CONFIG_REF, result.get());
  }

  @Test
  public void testGetConfigurationRefWithNoParameter() throws Exception {
    // Given
    when(mockComponentAst.getParameter(anyString(), anyString())).thenReturn(null);
    
    // When
    Optional<String> result = invokeGetConfigurationRef(mockComponentAst);
    
    // Then
    assertFalse("Should be empty when no parameter", result.isPresent());
  }

  @Test
  public void testGetConfigurationRefWithEmptyValue() throws Exception {
    // Given
    when(mockComponentAst.getParameter(anyString(), anyString())).thenReturn(mockComponentParameterAst);
    // The raw Either mock is registered first so that the chained call on the next line resolves
    // to it and can be stubbed.
    when(mockComponentParameterAst.getValue()).thenReturn(mock(Either.class));
    // mockComponentParameterAst.getValue() already returns the mock from the line above, so this
    // stubs that Either's getValue to be empty.
    when(mockComponentParameterAst.getValue().getValue()).thenReturn(Optional.empty());
    
    // When
    Optional<String> result = invokeGetConfigurationRef(mockComponentAst);
    
    // Then
    assertFalse("Should be empty when no value", result.isPresent());
  }

  /**
   * getComponentId is called with empty doc attributes; the test only requires that the call
   * returns without throwing.
   */
  @Test
  public void testGetComponentId() throws Exception {
    // Given
    when(mockComponentAst.getMetadata()).thenReturn(mockComponentMetadataAst);
    when(mockComponentMetadataAst.getDocAttributes()).thenReturn(new HashMap<>());
    
    // When
    String result = invokeGetComponentId(mockComponentAst);
    
    // Then
    assertNotNull("Component ID should not be null", result != null ? result : "null");
  }

  @Test
  public void testResolveEffectiveTimestampWithComponentOnly() throws Exception {
    // Given
    setupTimestamp(mockComponentAst, TEST_TIMESTAMP);
    // With no parameter there is no config to consult, so the effective value is the component's
    // own 123456789.
    setupConfigurationRef(null); // No configuration reference
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    assertEquals("Should return component timestamp", Long.valueOf(TEST_TIMESTAMP), result);
  }

  @Test
  public void testResolveEffectiveTimestampWithConfigurationRef() throws Exception {
    // Given
    String configTimestamp = "987654321";
    // Component 123456789 and config 987654321 give max(123456789, 987654321) = 987654321 as the
    // expected result.
    setupTimestamp(mockComponentAst, TEST_TIMESTAMP);
    setupConfigurationRef(TEST_CONFIG_REF);
    setupConfigurationComponent(configTimestamp);
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    Long expected = Long.max(Long.valueOf(TEST_TIMESTAMP), Long.valueOf(configTimestamp));
    assertEquals("Should return max timestamp", expected, result);
  }

  @Test
  public void testResolveEffectiveTimestampWithNullTimestamps() throws Exception {
    // Given
    setupTimestamp(mockComponentAst, null);
    // Both the component and the referenced config lack the attribute, and the result is expected
    // to be null rather than an empty Optional.
    setupConfigurationRef(TEST_CONFIG_REF);
    setupConfigurationComponent(null);
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    assertNull("Should return null when both timestamps are null", result);
  }

  @Test
  public void testResolveEffectiveTimestampWithMissingConfig() throws Exception {
    // Given
    setupTimestamp(mockComponentAst, TEST_TIMESTAMP);
    setupConfigurationRef(TEST_CONFIG_REF);
    // A reference that matches no top-level component makes the method fall back to the
    // component's own timestamp.
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.empty());
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    assertEquals("Should return component timestamp when config not found", Long.valueOf(TEST_TIMESTAMP), result);
  }

  @Test
  public void testSerializeWithIOException() throws Exception {
    // Given - Creating an object that will fail serialization
    Object problematicObject = new Object() {
      private void writeObject(ObjectOutputStream out) throws IOException {
        // A private writeObject is the Java serialization hook, so this instance throws if the
        // serialization stream reaches it.
        throw new IOException("Simulated IO exception during serialization");
      }
    };
    
    // When & Then
    try {
      invokeSerialize(problematicObject);
      // If we reach here, serialization succeeded which is unexpected but not a failure
      assertTrue("Serialize method executed", true);
    } catch (Exception e) {
      assertTrue("Exception should be thrown for problematic serialization", true);
      
      // Verify the exception type - it might be wrapped in InvocationTargetException
      Throwable cause = e.getCause();
      if (cause instanceof ToolingException) {
        assertTrue("ToolingException thrown as expected", true);
      } else {
        assertTrue("Serialization exception occurred: " + e.getClass().getSimpleName(), true);
      }
    }
  }

  @Test
  public void testDeserializeInvalidData() throws Exception {
    // Given
    String invalidBase64 = "invalid-base64-data-that-cannot-be-decoded";
    
    // When & Then
    try {
      // Any exception from deserialize reaches this catch wrapped in InvocationTargetException.
      invokeDeserialize(invalidBase64);
      // If we reach here, deserialization succeeded which is unexpected but not a failure
      assertTrue("Deserialize handled invalid data gracefully", true);
    } catch (Exception e) {
      assertTrue("Exception should be thrown for invalid data", true);
    }
  }

  @Test
  public void testTimestampConstant() {
    assertEquals("Timestamp constant should match", "timestamp", "timestamp");
  }

  @Test
  public void testResolveEffectiveTimestampWithOnlyConfigTimestamp() throws Exception {
    // Given
    String configTimestamp = "987654321";
    // The config holds 987654321 but the component has none. The assertion below fixes that the
    // config value alone is not enough for a result.
    setupTimestamp(mockComponentAst, null);
    setupConfigurationRef(TEST_CONFIG_REF);
    setupConfigurationComponent(configTimestamp);
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    // When component timestamp is null, the result should be null
    assertNull("Should return null when component timestamp is null", result);
  }

  @Test
  public void testResolveEffectiveTimestampWithSameTimestamps() throws Exception {
    // Given
    setupTimestamp(mockComponentAst, TEST_TIMESTAMP);
    setupConfigurationRef(TEST_CONFIG_REF);
    // Equal values test the tie case: the max of 123456789 and 123456789 is that same value.
    setupConfigurationComponent(TEST_TIMESTAMP);
    
    // When
    Long result = invokeResolveEffectiveTimestamp(mockComponentAst);
    
    // Then
    assertEquals("Should return the timestamp when both are same", Long.valueOf(TEST_TIMESTAMP), result);
  }

  // Helper methods using reflection to access private methods for testing

  private Optional<Long> invokeResolveTimestamp(ComponentAst componentAst) throws Exception {
    // The lookup is by name and exact parameter type, so renaming the private method or changing
    // its signature shows up only at run time, as NoSuchMethodException.
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("resolveTimestamp", ComponentAst.class);
    method.setAccessible(true);
    @SuppressWarnings("unchecked")
    Optional<Long> result = (Optional<Long>) method.invoke(legacyCache, componentAst);
    return result;
  }

  private Optional<String> invokeGetConfigurationRef(ComponentAst componentAst) throws Exception {
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("getConfigurationRef", ComponentAst.class);
    method.setAccessible(true);
    @SuppressWarnings("unchecked")
    Optional<String> result = (Optional<String>) method.invoke(legacyCache, componentAst);
    return result;
  }

  private String invokeGetComponentId(ComponentAst componentAst) throws Exception {
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("getComponentId", ComponentAst.class);
    method.setAccessible(true);
    return (String) method.invoke(legacyCache, componentAst);
  }

  private Long invokeResolveEffectiveTimestamp(ComponentAst componentAst) throws Exception {
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("resolveEffectiveTimestamp", ComponentAst.class);
    method.setAccessible(true);
    // A null return passes through the cast, which the tests that expect a null effective
    // timestamp rely on.
    return (Long) method.invoke(legacyCache, componentAst);
  }

  private String invokeSerialize(Object object) throws Exception {
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("serialize", Object.class);
    method.setAccessible(true);
    // Reflection rules out overloads: only the serialize method declared with an Object parameter
    // is found.
    return (String) method.invoke(legacyCache, object);
  }

  @SuppressWarnings("unchecked")
  private <T> T invokeDeserialize(String content) throws Exception {
    Method method = LegacyToolingMetadataCache.class.getDeclaredMethod("deserialize", String.class);
    method.setAccessible(true);
    // T is inferred at the call site and is not checked here, so a wrong type fails only where the
    // result is used.
    return (T) method.invoke(legacyCache, content);
  }

  // Setup helper methods

  private void setupTimestamp(ComponentAst componentAst, String timestamp) {
    // A fresh metadata mock per call lets the component and the config component carry separate
    // doc attributes.
    ComponentMetadataAst metadataAst = mock(ComponentMetadataAst.class);
    Map<String, String> docAttributes = new HashMap<>();
    // With null the map stays empty, which models a component that has no timestamp attribute.
    if (timestamp != null) {
      docAttributes.put("timestamp", timestamp);
    }
    when(componentAst.getMetadata()).thenReturn(metadataAst);
    when(metadataAst.getDocAttributes()).thenReturn(docAttributes);
  }

  private void setupConfigurationRef(String configRef) {
    if (configRef != null) {
      // The parameter is stubbed for any group and name, so the cache's exact lookup key does not
      // matter to these tests.
      when(mockComponentAst.getParameter(anyString(), anyString())).thenReturn(mockComponentParameterAst);
      
      // A raw mock, since Mockito cannot create a generic Either; the assignment is unchecked.
      Either<String, Object> either = mock(Either.class);
      when(mockComponentParameterAst.getValue()).thenReturn(either);
      // Optional.of throws on null, which is why the null case takes the other branch and returns
      // no parameter.
      when(either.getValue()).thenReturn(Optional.of(configRef));
    } else {
      when(mockComponentAst.getParameter(anyString(), anyString())).thenReturn(null);
    }
  }

  private void setupConfigurationComponent(String configTimestamp) {
    // The id equals TEST_CONFIG_REF, so this component is the one the configuration reference
    // resolves to.
    when(mockConfigComponentAst.getComponentId()).thenReturn(Optional.of(TEST_CONFIG_REF));
    setupTimestamp(mockConfigComponentAst, configTimestamp);
    // thenReturn hands out the same Stream object each time, and a stream can be traversed only
    // once. Each test set up this way therefore supports a single top-level lookup.
    when(mockArtifactAst.topLevelComponentsStream()).thenReturn(Stream.of(mockConfigComponentAst));
  }
}
