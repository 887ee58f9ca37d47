/*
 * Verifies that DeclarationToolingMetadataCacheIdGenerator forwards each request to one of two
 * mocked delegates and unwraps the result into the string from getValue. The output, attributes,
 * input, component, keys and global metadata ids go to the MetadataCacheIdGenerator delegate.
 * Resolved-value ids and dependency ids go to the value provider adapter. MockitoJUnitRunner
 * creates the mocks, and setUp builds a new generator over them before each test. Under the
 * runner's default strict stubbing, a stub that the generator never calls fails the test. Each
 * test therefore also checks which delegate method is invoked and with which arguments.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.core.internal.value.cache.ValueProviderCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheId;
import org.mule.runtime.metadata.api.cache.MetadataCacheIdGenerator;

@RunWith(MockitoJUnitRunner.class)
public class DeclarationToolingMetadataCacheIdGeneratorTest {

  /**
   * This mock supplies every metadata-related id.
   */
  @Mock
  private MetadataCacheIdGenerator<ElementDeclaration> metadataDelegate;

  /**
   * This mock supplies ids for resolved values and for dependencies.
   */
  @Mock
  private DeclarationToolingMetadataCacheIdGenerator.DeclarationBasedValueProviderCacheIdGeneratorAdapter valueProviderDelegate;

  @Mock
  private ElementDeclaration elementDeclaration;

  /**
   * Both cache id mocks are stubbed only for getValue, which is the one accessor the results are
   * built from.
   */
  @Mock
  private MetadataCacheId metadataCacheId;

  @Mock
  private ValueProviderCacheId valueProviderCacheId;

  private DeclarationToolingMetadataCacheIdGenerator generator;

  @Before
  public void setUp() {
    generator = new DeclarationToolingMetadataCacheIdGenerator(metadataDelegate, valueProviderDelegate);
  }

  @Test
  public void testGetIdForComponentOutputMetadata() {
    // The delegate returns a present cache id, and the generator must map it to its value.
    when(metadataDelegate.getIdForComponentOutputMetadata(elementDeclaration)).thenReturn(Optional.of(metadataCacheId));
    // The returned string must come through unchanged, for example "output-id".
    when(metadataCacheId.getValue()).thenReturn("output-id");

    Optional<String> result = generator.getIdForComponentOutputMetadata(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("output-id", result.get());
  }

  @Test
  public void testGetIdForComponentAttributesMetadata() {
    when(metadataDelegate.getIdForComponentAttributesMetadata(elementDeclaration)).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("attributes-id");

    Optional<String> result = generator.getIdForComponentAttributesMetadata(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("attributes-id", result.get());
  }

  @Test
  public void testGetIdForComponentInputMetadata() {
    // The parameter name "param" must be passed through to the delegate exactly as given.
    when(metadataDelegate.getIdForComponentInputMetadata(elementDeclaration, "param")).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("input-id");

    Optional<String> result = generator.getIdForComponentInputMetadata(elementDeclaration, "param");

    assertTrue(result.isPresent());
    assertEquals("input-id", result.get());
  }

  @Test
  public void testGetIdForComponentMetadata() {
    when(metadataDelegate.getIdForComponentMetadata(elementDeclaration)).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("component-id");

    Optional<String> result = generator.getIdForComponentMetadata(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("component-id", result.get());
  }

  @Test
  public void testGetIdForMetadataKeys() {
    when(metadataDelegate.getIdForMetadataKeys(elementDeclaration)).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("keys-id");

    Optional<String> result = generator.getIdForMetadataKeys(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("keys-id", result.get());
  }

  @Test
  public void testGetIdForGlobalMetadata() {
    // Global metadata follows the same forwarding and unwrapping as the other metadata ids.
    when(metadataDelegate.getIdForGlobalMetadata(elementDeclaration)).thenReturn(Optional.of(metadataCacheId));
    when(metadataCacheId.getValue()).thenReturn("global-id");

    Optional<String> result = generator.getIdForGlobalMetadata(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("global-id", result.get());
  }

  @Test
  public void testGetIdForResolvedValuesWithoutTargetSelector() {
    // The two-argument overload, with no target selector, must reach the adapter's two-argument
    // method.
    when(valueProviderDelegate.getIdForResolvedValues(elementDeclaration, "param")).thenReturn(Optional.of(valueProviderCacheId));
    when(valueProviderCacheId.getValue()).thenReturn("resolved-id");

    Optional<String> result = generator.getIdForResolvedValues(elementDeclaration, "param");

    assertTrue(result.isPresent());
    assertEquals("resolved-id", result.get());
  }

  @Test
  public void testGetIdForResolvedValuesWithTargetSelector() {
    // The three-argument overload must forward "target" as the selector to the adapter's matching
    // overload.
    when(valueProviderDelegate.getIdForResolvedValues(elementDeclaration, "param", "target"))
        .thenReturn(Optional.of(valueProviderCacheId));
    when(valueProviderCacheId.getValue()).thenReturn("resolved-id-target");

    Optional<String> result = generator.getIdForResolvedValues(elementDeclaration, "param", "target");

    assertTrue(result.isPresent());
    assertEquals("resolved-id-target", result.get());
  }

  @Test
  public void testGetIdForResolvedValuesDependency() {
    // getIdForResolvedValuesDependency on the generator is served by the adapter's
    // getIdForDependency.
    when(valueProviderDelegate.getIdForDependency(elementDeclaration)).thenReturn(Optional.of(valueProviderCacheId));
    when(valueProviderCacheId.getValue()).thenReturn("dependency-id");

    Optional<String> result = generator.getIdForResolvedValuesDependency(elementDeclaration);

    assertTrue(result.isPresent());
    assertEquals("dependency-id", result.get());
  }

  @Test
  public void testEmptyOptionals() {
    // Both kinds of delegate return empty here, so no cache id exists to unwrap.
    when(metadataDelegate.getIdForComponentOutputMetadata(elementDeclaration)).thenReturn(Optional.empty());
    when(valueProviderDelegate.getIdForResolvedValues(elementDeclaration, "param")).thenReturn(Optional.empty());

    // An empty delegate result has to stay empty instead of becoming a present value.
    assertFalse(generator.getIdForComponentOutputMetadata(elementDeclaration).isPresent());
    assertFalse(generator.getIdForResolvedValues(elementDeclaration, "param").isPresent());
  }
}
