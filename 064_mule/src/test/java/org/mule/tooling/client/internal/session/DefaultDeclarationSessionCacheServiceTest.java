/*
 * Unit tests for DefaultDeclarationSessionCacheService, which invalidates cache entries tied to a
 * named global configuration and can also be driven through a generic name-based invoker. Each
 * test builds a fresh service over mocked serializers, a mocked id generator and component
 * locator, and a real HashMap used as the cache. The tests stub the locator to return a
 * configuration declaration (and sometimes its connection), and stub the id generator to return
 * ids. They then call invalidateDependencies and check which map keys survive and which
 * collaborators were queried. The invokeMethod tests show that arguments arrive as serialized
 * strings and are decoded with the internal serializer before dispatch.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ConnectionElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.cache.CacheStorageSerializer;
import org.mule.tooling.client.api.exception.ToolingException;
import org.mule.tooling.client.internal.metadata.ToolingCacheIdGenerator;
import org.mule.tooling.client.internal.serialization.Serializer;

@RunWith(MockitoJUnitRunner.class)
public class DefaultDeclarationSessionCacheServiceTest {

  @Mock
  private CacheStorageSerializer mockCacheStorageSerializer;

  @Mock
  private Serializer mockInternalSerializer;

  /**
   * Maps a declaration to optional cache ids; the tests treat each returned id as the prefix of
   * the cache keys to evict.
   */
  @Mock
  private ToolingCacheIdGenerator<ElementDeclaration> mockCacheIdGenerator;

  /**
   * Resolves the configuration name (through a Location) to its declaration; an empty Optional
   * models an unknown name.
   */
  @Mock
  private ComponentLocator<ElementDeclaration> mockComponentLocator;

  /**
   * Despite its name this is a real HashMap passed straight into the service, so removals the
   * service makes are visible to the assertions on size and contents.
   */
  private Map<String, Object> mockCacheStorage;
  private DefaultDeclarationSessionCacheService cacheService;

  /**
   * Runs before every test, so each test starts with an empty map and a service that shares no
   * state with other tests.
   */
  @Before
  public void setUp() {
    mockCacheStorage = new HashMap<>();
    cacheService = new DefaultDeclarationSessionCacheService(mockCacheStorageSerializer,
                                                             mockInternalSerializer,
                                                             mockCacheIdGenerator,
                                                             mockCacheStorage,
                                                             mockComponentLocator);
  }

  /**
   * Only checks that construction with all collaborators succeeds; no collaborator is touched.
   */
  @Test
  public void testConstructor() {
    DefaultDeclarationSessionCacheService service = new DefaultDeclarationSessionCacheService(mockCacheStorageSerializer,
                                                                                              mockInternalSerializer,
                                                                                              mockCacheIdGenerator,
                                                                                              mockCacheStorage,
                                                                                              mockComponentLocator);
    assertNotNull("Service should not be null", service);
  }

  /**
   * The getter must hand back the exact instance given to the constructor, checked by identity
   * rather than equality.
   */
  @Test
  public void testGetSerializer() {
    CacheStorageSerializer result = cacheService.getSerializer();
    assertSame("Should return the same serializer", mockCacheStorageSerializer, result);
  }


  /**
   * A null cache map is accepted by the constructor, and invalidation then has nothing to clean.
   */
  @Test
  public void testInvalidateDependenciesWithNullCache() {
    DefaultDeclarationSessionCacheService serviceWithNullCache = new DefaultDeclarationSessionCacheService(
                                                                                                              mockCacheStorageSerializer,
                                                                                                              mockInternalSerializer,
                                                                                                              mockCacheIdGenerator,
                                                                                                              null,
                                                                                                              mockComponentLocator);

    serviceWithNullCache.invalidateDependencies("testConfig");

    // The expectation is that with no cache the service returns early, before it resolves the
    // configuration through the locator.
    verify(mockComponentLocator, never()).get(any(Location.class));
  }

  /**
   * An unknown configuration name is an error rather than a silent no-op.
   */
  @Test
  public void testInvalidateDependenciesConfigNotFound() {
    String configName = "nonexistentConfig";

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.empty());

    try {
      cacheService.invalidateDependencies(configName);
      fail("Should have thrown ToolingException");
    } catch (ToolingException e) {
      // The message is matched exactly, so changing its wording or the name formatting in the
      // service breaks this test.
      assertEquals("Exception message should contain config name", "Could not find global element with name: nonexistentConfig",
                   e.getMessage());
    }
  }

  /**
   * Without a connection, only the two ids of the configuration itself drive eviction.
   */
  @Test
  public void testInvalidateDependenciesWithConfigurationWithoutConnection() {
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.of("global-meta-id"));
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration))
        .thenReturn(Optional.of("resolved-values-id"));

    // Each seeded key starts with one of the stubbed ids, for example "global-meta-id-related"
    // starts with "global-meta-id", so both are expected to go; "unrelated-key" matches neither
    // id.
    mockCacheStorage.put("global-meta-id-related", "value1");
    mockCacheStorage.put("resolved-values-id-related", "value2");
    mockCacheStorage.put("unrelated-key", "value3");

    cacheService.invalidateDependencies(configName);

    verify(mockComponentLocator).get(any(Location.class));
    verify(mockCacheIdGenerator).getIdForGlobalMetadata(mockConfigDeclaration);
    verify(mockCacheIdGenerator).getIdForResolvedValuesDependency(mockConfigDeclaration);

    assertEquals("Unrelated key should remain", "value3", mockCacheStorage.get("unrelated-key"));
    // Three keys in, two evicted, one left; checking the size guards against extra entries being
    // kept.
    assertEquals("Cache should have 1 key remaining", 1, mockCacheStorage.size());
  }

  /**
   * With a connection present, the connection's resolved-values id is also expected to drive
   * eviction, on top of the configuration's two ids.
   */
  @Test
  public void testInvalidateDependenciesWithConfigurationWithConnection() {
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);
    ConnectionElementDeclaration mockConnectionDeclaration = mock(ConnectionElementDeclaration.class);

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.of(mockConnectionDeclaration));
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.of("global-meta-id"));
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration))
        .thenReturn(Optional.of("config-resolved-id"));
    // The connection is stubbed only for the resolved-values id; the strict runner would flag a
    // connection global-metadata stub that the service never calls.
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConnectionDeclaration))
        .thenReturn(Optional.of("connection-resolved-id"));

    mockCacheStorage.put("global-meta-id-suffix", "value1");
    mockCacheStorage.put("config-resolved-id-suffix", "value2");
    mockCacheStorage.put("connection-resolved-id-suffix", "value3");
    // Four keys: three prefixed by the config global, config resolved and connection resolved ids,
    // plus one unrelated key that must survive.
    mockCacheStorage.put("unrelated-key", "value4");

    cacheService.invalidateDependencies(configName);

    verify(mockComponentLocator).get(any(Location.class));
    verify(mockCacheIdGenerator).getIdForGlobalMetadata(mockConfigDeclaration);
    verify(mockCacheIdGenerator).getIdForResolvedValuesDependency(mockConfigDeclaration);
    verify(mockCacheIdGenerator).getIdForResolvedValuesDependency(mockConnectionDeclaration);

    assertEquals("Unrelated key should remain", "value4", mockCacheStorage.get("unrelated-key"));
    assertEquals("Cache should have 1 key remaining", 1, mockCacheStorage.size());
  }

  /**
   * When the id generator yields no ids there is nothing to match, so the map must stay as it was.
   */
  @Test
  public void testInvalidateDependenciesWithEmptyOptionals() {
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.empty());
    // Both empty stubs are still required: the service is expected to ask for each id even when it
    // gets nothing back.
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration)).thenReturn(Optional.empty());

    mockCacheStorage.put("some-key", "value");

    cacheService.invalidateDependencies(configName);

    verify(mockComponentLocator).get(any(Location.class));
    assertEquals("Cache should remain unchanged", 1, mockCacheStorage.size());
    assertEquals("Key should still exist", "value", mockCacheStorage.get("some-key"));
  }

  /**
   * Empty class and argument arrays select the no-argument getter by name.
   */
  @Test
  public void testInvokeMethodGetSerializer() {
    String methodName = "getSerializer";
    String[] classes = new String[0];
    String[] arguments = new String[0];

    Object result = cacheService.invokeMethod(methodName, classes, arguments);

    assertSame("Should return the serializer", mockCacheStorageSerializer, result);
  }

  /**
   * Arguments are passed as serialized strings with parallel parameter type names; here one String
   * parameter is declared.
   */
  @Test
  public void testInvokeMethodInvalidateDependencies() {
    String methodName = "invalidateDependencies";
    String[] classes = {String.class.getName()};
    String[] arguments = {"serializedConfigName"};
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);

    // The service must decode "serializedConfigName" into "testConfig" through the internal
    // serializer before it can look the configuration up.
    when(mockInternalSerializer.deserialize("serializedConfigName")).thenReturn(configName);
    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration)).thenReturn(Optional.empty());

    Object result = cacheService.invokeMethod(methodName, classes, arguments);

    // invalidateDependencies returns nothing, so the invoker yields null for it.
    assertEquals("Should return null", null, result);
    verify(mockInternalSerializer).deserialize("serializedConfigName");
    verify(mockComponentLocator).get(any(Location.class));
  }

  /**
   * Declaring Integer for a method that takes a String is expected to fail; any exception type is
   * accepted.
   */
  @Test
  public void testInvokeMethodInvalidateDependenciesWithInvalidInput() {
    String methodName = "invalidateDependencies";
    String[] classes = {Integer.class.getName()};
    String[] arguments = {"serializedConfigName"};

    try {
      cacheService.invokeMethod(methodName, classes, arguments);
      fail("Should have thrown exception for invalid input");
    } catch (Exception e) {
      assertNotNull("Exception should not be null", e);
    }
  }

  /**
   * A name that matches no supported method must throw rather than return null.
   */
  @Test
  public void testInvokeMethodUnknownMethod() {
    String methodName = "unknownMethod";
    String[] classes = new String[0];
    String[] arguments = new String[0];

    try {
      cacheService.invokeMethod(methodName, classes, arguments);
      fail("Should have thrown exception for unknown method");
    } catch (Exception e) {
      assertNotNull("Exception should not be null", e);
    }
  }

  /**
   * Two ids act as parents; every key that starts with either of them is evicted, whatever
   * follows.
   */
  @Test
  public void testRemoveRelatedLogicWithMultipleParents() {
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.of("parent1"));
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration)).thenReturn(Optional.of("parent2"));

    mockCacheStorage.put("parent1-child1", "value1");
    mockCacheStorage.put("parent1-child2", "value2");
    mockCacheStorage.put("parent2-child1", "value3");
    // "other-parent-child" does not start with "parent1" or "parent2", so it must survive even
    // though it contains the word parent.
    mockCacheStorage.put("other-parent-child", "value4");
    mockCacheStorage.put("standalone-key", "value5");

    cacheService.invalidateDependencies(configName);

    // Five keys minus the three prefixed by parent1 or parent2 leaves two.
    assertEquals("Should have 2 keys remaining", 2, mockCacheStorage.size());
    assertEquals("Other parent child should remain", "value4", mockCacheStorage.get("other-parent-child"));
    assertEquals("Standalone key should remain", "value5", mockCacheStorage.get("standalone-key"));
  }

  /**
   * Invalidating twice must be harmless: the second pass finds no matching keys and removes
   * nothing more.
   */
  @Test
  public void testInvalidateDependenciesMultipleTimes() {
    String configName = "testConfig";
    ConfigurationElementDeclaration mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);

    when(mockComponentLocator.get(any(Location.class))).thenReturn(Optional.of(mockConfigDeclaration));
    when(mockConfigDeclaration.getConnection()).thenReturn(Optional.empty());
    when(mockCacheIdGenerator.getIdForGlobalMetadata(mockConfigDeclaration)).thenReturn(Optional.of("parent1"));
    when(mockCacheIdGenerator.getIdForResolvedValuesDependency(mockConfigDeclaration)).thenReturn(Optional.empty());

    mockCacheStorage.put("parent1-child", "value1");
    mockCacheStorage.put("unrelated", "value2");

    cacheService.invalidateDependencies(configName);
    // The second call runs the full lookup again rather than remembering the first result, which
    // the times(2) check below confirms.
    cacheService.invalidateDependencies(configName);

    assertEquals("Should have 1 key remaining", 1, mockCacheStorage.size());
    assertEquals("Unrelated key should remain", "value2", mockCacheStorage.get("unrelated"));

    // Exactly two locator lookups, one per invalidateDependencies call.
    verify(mockComponentLocator, times(2)).get(any(Location.class));
  }
}
