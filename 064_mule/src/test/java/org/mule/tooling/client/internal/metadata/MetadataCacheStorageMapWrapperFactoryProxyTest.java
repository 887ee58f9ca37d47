/*
 * Tests MetadataCacheStorageMapWrapperFactoryProxy, which wraps an arbitrary target object and, on
 * create, returns a Map obtained through that target. The two classes at the bottom play the
 * target: one returns a fresh HashMap, the other throws. Construction succeeds even with a null
 * target. A missing create method, a null target and a throwing target must each surface from
 * create as ToolingException. The returned map must behave like its HashMap delegate for every Map
 * operation, including null values. Through reflection, the nested MDCAwareMap constructor must
 * fail when its class loader cannot supply a usable org.slf4j.MDC.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mule.tooling.client.api.exception.ToolingException;

/**
 * Targets are plain classes rather than mocks, so what the proxy can find on a target is the
 * public create method declared below, or nothing for a bare Object.
 */
public class MetadataCacheStorageMapWrapperFactoryProxyTest {

  /**
   * These values are only passed through to create; TestProxyTarget ignores its arguments, so they
   * affect no assertion.
   */
  private static final String TEST_ARTIFACT_ID = "test-artifact-id";
  private static final String TEST_PROPERTY_KEY = "test.property";
  private static final String TEST_PROPERTY_VALUE = "test-value";

  private MetadataCacheStorageMapWrapperFactoryProxy proxy;
  private URL testUrl;
  private Map<String, String> testProperties;

  @Before
  public void setUp() throws Exception {
    // Constructing a URL only parses it; nothing here opens a connection, so the host never has to
    // exist.
    this.testUrl = new URL("http://test.example.com/artifact");
    this.testProperties = new HashMap<>();
    testProperties.put(TEST_PROPERTY_KEY, TEST_PROPERTY_VALUE);
  }

  @Test
  public void testConstructorWithValidProxyTarget() {
    Object proxyTarget = new TestProxyTarget();
    // The constructor accepts any object without checking it; a bad target shows up only when
    // create is called.
    MetadataCacheStorageMapWrapperFactoryProxy proxy = new MetadataCacheStorageMapWrapperFactoryProxy(proxyTarget);
    
    assertNotNull("Proxy should be created successfully", proxy);
  }

  @Test
  public void testConstructorWithNullProxyTarget() {
    // null is accepted here too; the failure is deferred to create, as
    // testCreateWithNullProxyTarget checks.
    MetadataCacheStorageMapWrapperFactoryProxy proxy = new MetadataCacheStorageMapWrapperFactoryProxy(null);
    
    assertNotNull("Proxy should be created even with null target", proxy);
  }

  @Test
  public void testCreateWithValidProxyTarget() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    
    // Act
    Map<String, Object> result = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Assert
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be an instance of Map", result instanceof Map);
    
    // Test basic map functionality
    result.put("test-key", "test-value");
    // The put/get round trip shows the map is writable, so calls through the returned map reach
    // the HashMap the target created.
    assertEquals("Should store and retrieve values", "test-value", result.get("test-key"));
  }

  @Test
  public void testCreateWithInvalidProxyTarget() {
    // Arrange
    Object invalidProxyTarget = new Object(); // No create method
    // A bare Object has no create(String, URL, Map) method, so the proxy has nothing to call.
    MetadataCacheStorageMapWrapperFactoryProxy invalidProxy = new MetadataCacheStorageMapWrapperFactoryProxy(invalidProxyTarget);
    
    // Act & Assert
    try {
      invalidProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
      fail("Should throw ToolingException");
    } catch (ToolingException e) {
      // The same message is expected for a missing method, a null target and a throwing target, so
      // the message alone cannot tell these three cases apart.
      assertTrue("Should contain error message", e.getMessage().contains("Error while calling proxy method con client code"));
      assertNotNull("ToolingException should be thrown", e);
    }
  }

  @Test
  public void testCreateWithNullProxyTarget() {
    // Arrange
    MetadataCacheStorageMapWrapperFactoryProxy nullProxy = new MetadataCacheStorageMapWrapperFactoryProxy(null);
    
    // Act & Assert
    try {
      nullProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
      fail("Should throw ToolingException");
    } catch (ToolingException e) {
      assertTrue("Should contain error message", e.getMessage().contains("Error while calling proxy method con client code"));
    }
  }

  @Test
  public void testCreateWithExceptionThrowingProxyTarget() {
    // Arrange
    ExceptionThrowingProxyTarget exceptionProxyTarget = new ExceptionThrowingProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy exceptionProxy = new MetadataCacheStorageMapWrapperFactoryProxy(exceptionProxyTarget);
    
    // Act & Assert
    try {
      // The target's RuntimeException is not expected to escape as is; create must report it as
      // ToolingException.
      exceptionProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
      fail("Should throw ToolingException");
    } catch (ToolingException e) {
      assertTrue("Should contain error message", e.getMessage().contains("Error while calling proxy method con client code"));
    }
  }

  @Test
  public void testMDCAwareMapOperations() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    // Each operation below is checked against what the HashMap from TestProxyTarget would return,
    // so a wrapper call that failed to reach the delegate would change a count or lookup.
    Map<String, Object> mdcAwareMap = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Act & Assert - Test all MDC-aware map operations
    
    // Test put, size and isEmpty methods
    mdcAwareMap.put("key1", "value1");
    mdcAwareMap.put("key2", "value2");
    
    assertEquals("Size should be correct", 2, mdcAwareMap.size());
    assertFalse("Should not be empty", mdcAwareMap.isEmpty());
    
    // Test containsKey and containsValue
    assertTrue("Should contain key1", mdcAwareMap.containsKey("key1"));
    assertTrue("Should contain value1", mdcAwareMap.containsValue("value1"));
    
    // Test get method
    assertEquals("Should get correct value", "value1", mdcAwareMap.get("key1"));
    
    // Test keySet, values, and entrySet
    Set<String> keys = mdcAwareMap.keySet();
    assertEquals("KeySet should have correct size", 2, keys.size());
    assertTrue("KeySet should contain key1", keys.contains("key1"));
    assertTrue("KeySet should contain key2", keys.contains("key2"));
    
    Collection<Object> values = mdcAwareMap.values();
    assertEquals("Values should have correct size", 2, values.size());
    assertTrue("Values should contain value1", values.contains("value1"));
    assertTrue("Values should contain value2", values.contains("value2"));
    
    Set<Map.Entry<String, Object>> entries = mdcAwareMap.entrySet();
    assertEquals("EntrySet should have correct size", 2, entries.size());
    
    // Test putAll method
    Map<String, Object> additionalMap = new HashMap<>();
    additionalMap.put("key3", "value3");
    additionalMap.put("key4", "value4");
    mdcAwareMap.putAll(additionalMap);
    
    // Two entries plus key3 and key4 give 4; neither new key matches key1 or key2, so nothing is
    // overwritten.
    assertEquals("Size should be updated after putAll", 4, mdcAwareMap.size());
    
    // Test remove method
    Object removedValue = mdcAwareMap.remove("key1");
    assertEquals("Should return removed value", "value1", removedValue);
    // Removing key1 takes the size from 4 to 3 and returns its old value, value1.
    assertEquals("Size should decrease after remove", 3, mdcAwareMap.size());
    assertFalse("Should not contain removed key", mdcAwareMap.containsKey("key1"));
    
    // Test clear method
    mdcAwareMap.clear();
    assertEquals("Should be empty after clear", 0, mdcAwareMap.size());
    assertTrue("Should be empty after clear", mdcAwareMap.isEmpty());
  }

  @Test
  public void testMDCAwareMapWithNullValues() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    Map<String, Object> mdcAwareMap = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Test with null values
    Object previousValue = mdcAwareMap.put("null-key", null);
    // put returns the previous value, and the key was absent, so null comes back.
    assertNull("Should handle null value", previousValue);
    
    assertTrue("Should contain null key", mdcAwareMap.containsKey("null-key"));
    assertNull("Should get null value", mdcAwareMap.get("null-key"));
    // This holds because the delegate is a HashMap, which allows null values; containsValue(null)
    // finds the entry just put.
    assertTrue("Should contain null value", mdcAwareMap.containsValue(null));
    
    // Test remove with null value
    Object removedValue = mdcAwareMap.remove("null-key");
    // null comes back because the stored value was null, the same result as for an absent key, so
    // a null return alone cannot tell the two cases apart.
    assertNull("Should return null when removing null value", removedValue);
  }

  @Test
  public void testMDCAwareMapWithNonExistentKey() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    Map<String, Object> mdcAwareMap = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Test get with non-existent key
    assertNull("Should return null for non-existent key", mdcAwareMap.get("non-existent"));
    assertFalse("Should not contain non-existent key", mdcAwareMap.containsKey("non-existent"));
    
    // Test remove with non-existent key
    assertNull("Should return null when removing non-existent key", mdcAwareMap.remove("non-existent"));
  }

  @Test
  public void testMDCAwareMapCreationViaReflection() throws Exception {
    // Arrange
    Map<String, Object> delegateMap = new HashMap<>();
    delegateMap.put("test-key", "test-value");
    ClassLoader classLoader = getClass().getClassLoader();
    
    // Get the MDCAwareMap class via reflection
    Class<?> mdcAwareMapClass = Class.forName("org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactoryProxy$MDCAwareMap");
    Constructor<?> constructor = mdcAwareMapClass.getDeclaredConstructor(Map.class, ClassLoader.class);
    // getDeclaredConstructor also finds non-public constructors, and setAccessible(true) lets
    // newInstance call it whatever its access; the test's own loader is passed so the constructor
    // can resolve org.slf4j.MDC from the test classpath.
    constructor.setAccessible(true);
    
    // Act - Try to create MDCAwareMap instance
    Object mdcAwareMap = constructor.newInstance(delegateMap, classLoader);
    
    // Assert
    assertNotNull("MDCAwareMap should be created successfully", mdcAwareMap);
    assertTrue("Should be instance of Map", mdcAwareMap instanceof Map);
    
    // Test that it delegates to the underlying map
    Method sizeMethod = mdcAwareMap.getClass().getMethod("size");
    // invoke boxes the int result into an Integer, so the literal 1 is boxed as well and
    // assertEquals compares two Integers.
    Object size = sizeMethod.invoke(mdcAwareMap);
    assertEquals("Size should be correct", 1, size);
    
    Method getMethod = mdcAwareMap.getClass().getMethod("get", Object.class);
    Object value = getMethod.invoke(mdcAwareMap, "test-key");
    assertEquals("Should get correct value", "test-value", value);
  }

  @Test
  public void testMDCAwareMapWithInvalidClassLoader() throws Exception {
    // Arrange
    Map<String, Object> delegateMap = new HashMap<>();
    delegateMap.put("test-key", "test-value");
    
    // The no-argument ClassLoader constructor makes the system class loader the parent; this
    // loader refuses only org.slf4j.MDC and delegates every other name.
    ClassLoader faultyClassLoader = new ClassLoader() {
      @Override
      public Class<?> loadClass(String name) throws ClassNotFoundException {
        if ("org.slf4j.MDC".equals(name)) {
          throw new ClassNotFoundException("MDC not found");
        }
        return super.loadClass(name);
      }
    };
    
    try {
      // Get the MDCAwareMap class via reflection
      Class<?> mdcAwareMapClass = Class.forName("org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactoryProxy$MDCAwareMap");
      Constructor<?> constructor = mdcAwareMapClass.getDeclaredConstructor(Map.class, ClassLoader.class);
      // An exception thrown inside a constructor called through reflection arrives wrapped in
      // InvocationTargetException; the test expects the ClassNotFoundException itself as the
      // direct cause, so the constructor must let it through without wrapping it again.
      constructor.setAccessible(true);
      
      // Act & Assert
      constructor.newInstance(delegateMap, faultyClassLoader);
      fail("Should throw exception due to ClassNotFoundException");
    } catch (InvocationTargetException e) {
      // Should catch the ClassNotFoundException wrapped in InvocationTargetException
      assertTrue("Should have ClassNotFoundException as cause", e.getCause() instanceof ClassNotFoundException);
    }
  }

  @Test
  public void testMDCAwareMapMDCExceptionHandling() throws Exception {
    // Arrange
    Map<String, Object> delegateMap = new HashMap<>();
    delegateMap.put("test-key", "test-value");
    
    ClassLoader faultyClassLoader = new ClassLoader() {
      @Override
      public Class<?> loadClass(String name) throws ClassNotFoundException {
        if ("org.slf4j.MDC".equals(name)) {
          // Return a class that will cause NoSuchMethodException when getMethod is called
          return String.class;
        }
        return super.loadClass(name);
      }
    };
    
    try {
      // Get the MDCAwareMap class via reflection
      Class<?> mdcAwareMapClass = Class.forName("org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactoryProxy$MDCAwareMap");
      Constructor<?> constructor = mdcAwareMapClass.getDeclaredConstructor(Map.class, ClassLoader.class);
      // Here loading MDC succeeds but yields String, so the method lookup inside the constructor
      // fails; as above, the direct cause must be the raw NoSuchMethodException.
      constructor.setAccessible(true);
      
      // Act & Assert
      constructor.newInstance(delegateMap, faultyClassLoader);
      fail("Should throw exception due to NoSuchMethodException");
    } catch (java.lang.reflect.InvocationTargetException e) {
      // Should catch the exception wrapped in InvocationTargetException
      assertTrue("Should have NoSuchMethodException as cause", e.getCause() instanceof NoSuchMethodException);
    }
  }

  @Test
  public void testCreateWithNullParameters() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    // TestProxyTarget ignores its arguments and always returns a new HashMap, so each null
    // argument only has to pass through create without being rejected.
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    
    // Act & Assert - Test with null artifact ID
    Map<String, Object> result1 = realProxy.create(null, testUrl, testProperties);
    assertNotNull("Should handle null artifact ID", result1);
    
    // Test with null URL
    Map<String, Object> result2 = realProxy.create(TEST_ARTIFACT_ID, null, testProperties);
    assertNotNull("Should handle null URL", result2);
    
    // Test with null properties
    Map<String, Object> result3 = realProxy.create(TEST_ARTIFACT_ID, testUrl, null);
    assertNotNull("Should handle null properties", result3);
  }

  @Test
  public void testMDCAwareMapRunnableVersionOperations() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    Map<String, Object> mdcAwareMap = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Test the Runnable version of the putAll method
    Map<String, Object> testMap = new HashMap<>();
    // One entry is enough: the assertions only check that it arrives through putAll and that clear
    // removes it.
    testMap.put("runnable-key", "runnable-value");
    
    // Act - This should use the Runnable version of putAll
    mdcAwareMap.putAll(testMap);
    
    // Assert
    assertTrue("Should contain key from putAll", mdcAwareMap.containsKey("runnable-key"));
    
    // Test clear operation to trigger possible Runnable version
    mdcAwareMap.clear();
    assertTrue("Should be empty after clear", mdcAwareMap.isEmpty());
  }

  @Test
  public void testFullIntegrationScenario() throws Exception {
    // Arrange
    TestProxyTarget realProxyTarget = new TestProxyTarget();
    MetadataCacheStorageMapWrapperFactoryProxy realProxy = new MetadataCacheStorageMapWrapperFactoryProxy(realProxyTarget);
    
    // Act - Create a map and perform various operations
    Map<String, Object> result = realProxy.create(TEST_ARTIFACT_ID, testUrl, testProperties);
    
    // Perform a series of operations that would exercise the MDC functionality
    assertNotNull("Result should not be null", result);
    // The map starts empty because TestProxyTarget.create returns a fresh HashMap on each call.
    assertTrue("Should be empty initially", result.isEmpty());
    assertEquals("Initial size should be 0", 0, result.size());
    
    // Add some data
    result.put("key1", "value1");
    result.put("key2", "value2");
    // A null value still counts as an entry, so the size below is 3 and containsValue(null) is
    // true.
    result.put("key3", null); // Test null value
    
    // Test various operations
    assertEquals("Size should be 3", 3, result.size());
    assertFalse("Should not be empty", result.isEmpty());
    assertTrue("Should contain key1", result.containsKey("key1"));
    assertTrue("Should contain value1", result.containsValue("value1"));
    assertTrue("Should contain null value", result.containsValue(null));
    assertEquals("Should get value1", "value1", result.get("key1"));
    assertNull("Should get null for key3", result.get("key3"));
    
    // Test all collection methods
    Set<String> keys = result.keySet();
    assertEquals("KeySet size should be 3", 3, keys.size());
    
    Collection<Object> values = result.values();
    assertEquals("Values size should be 3", 3, values.size());
    
    Set<Map.Entry<String, Object>> entries = result.entrySet();
    assertEquals("EntrySet size should be 3", 3, entries.size());
    
    // Test modifications
    Map<String, Object> additionalMap = new HashMap<>();
    additionalMap.put("key4", "value4");
    result.putAll(additionalMap);
    // Three existing keys plus key4 give 4; key3 and its null value are kept.
    assertEquals("Size should be 4 after putAll", 4, result.size());
    
    Object removedValue = result.remove("key1");
    assertEquals("Should return removed value", "value1", removedValue);
    assertEquals("Size should be 3 after remove", 3, result.size());
    
    result.clear();
    assertTrue("Should be empty after clear", result.isEmpty());
    assertEquals("Size should be 0 after clear", 0, result.size());
  }

  /**
   * Test implementation of proxy target.
   */
  public static class TestProxyTarget {
    /**
     * Has the same parameter list as the proxy's own create; it ignores its arguments and returns
     * a new empty HashMap on each call, so every map the tests get starts empty.
     */
    public Map<String, Object> create(String toolingArtifactId, URL artifactContentUrl, 
                                     Map<String, String> metadataCacheProviderArtifactProperties) {
      return new HashMap<>();
    }
  }

  /**
   * Proxy target that always throws exceptions.
   */
  public static class ExceptionThrowingProxyTarget {
    /**
     * Throws on every call, giving a target whose create exists but fails, as opposed to the bare
     * Object that has no create at all.
     */
    public Map<String, Object> create(String toolingArtifactId, URL artifactContentUrl, 
                                     Map<String, String> metadataCacheProviderArtifactProperties) {
      throw new RuntimeException("Test exception");
    }
  }
}
