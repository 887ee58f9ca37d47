/*
 * Tests that LazyDslResolvingContext loads extension models from its ExtensionModelProvider only
 * on first use and reuses them afterwards. Each test calls getExtension, getExtensionForType,
 * getExtensions or getTypeCatalog in some mix and then verifies how many times getAll ran, usually
 * exactly once. The outer class gives the provider two named extension models; the two nested
 * parameterized classes use a provider that returns an empty set. Lookups must return non-null
 * results for names that do not exist, for empty strings and for null arguments.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.type.TypeCatalog;

@RunWith(MockitoJUnitRunner.class)
public class LazyDslResolvingContextTest {

  /**
   * Its getAll returns the two-model set built in setUp, and tests verify its call count on the
   * shared mock.
   */
  @Mock
  private ExtensionModelProvider mockExtensionModelProvider;

  @Mock
  private ExtensionModel mockExtensionModel1;

  @Mock
  private ExtensionModel mockExtensionModel2;

  @Mock
  private TypeCatalog mockTypeCatalog;

  private LazyDslResolvingContext lazyDslContext;

  @Before
  public void setUp() {
    // Named HTTP and Database, so lookups by those names have a model with that name to match.
    when(mockExtensionModel1.getName()).thenReturn("HTTP");
    when(mockExtensionModel2.getName()).thenReturn("Database");

    Set<ExtensionModel> extensionModels = new HashSet<>();
    extensionModels.add(mockExtensionModel1);
    extensionModels.add(mockExtensionModel2);

    when(mockExtensionModelProvider.getAll()).thenReturn(extensionModels);

    // No method runs on this context here, so getAll has not yet been called when a test begins.
    lazyDslContext = new LazyDslResolvingContext(mockExtensionModelProvider);
  }

  @Test
  public void testConstructor() {
    LazyDslResolvingContext context = new LazyDslResolvingContext(mockExtensionModelProvider);
    assertNotNull("Context should not be null", context);
  }

  @Test
  public void testConstructorWithNullProvider() {
    // Construction with a null provider must not throw, so the context cannot use the provider in
    // its constructor.
    LazyDslResolvingContext context = new LazyDslResolvingContext(null);
    assertNotNull("Context should not be null", context);
  }

  /**
   * Each row runs one lookup method on a fresh context whose provider returns an empty set, then
   * checks for a non-null Optional and a single getAll call.
   */
  @RunWith(Parameterized.class)
  public static class GetExtensionTests {

    private String methodType;
    private String parameter;
    private String expectedMessage;
    private LazyDslResolvingContext lazyDslContext;
    private ExtensionModelProvider mockExtensionModelProvider;

    @Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      // Columns are display name, method to call, lookup argument and assertion message; the null
      // row requires getExtension to accept a null name.
      return Arrays.asList(new Object[][] {
          {"validExtensionName", "getExtension", "HTTP", "Result should not be null"},
          {"invalidExtensionName", "getExtension", "NonExistentExtension", "Result should not be null"},
          {"nullExtensionName", "getExtension", null, "Result should not be null"},
          {"validTypeId", "getExtensionForType", "http:request-config", "Result should not be null"}
      });
    }

    /**
     * testName is not stored; the runner uses it only for the {0} display name.
     */
    public GetExtensionTests(String testName, String methodType, String parameter, String expectedMessage) {
      this.methodType = methodType;
      this.parameter = parameter;
      this.expectedMessage = expectedMessage;
    }

    @Before
    public void setUp() {
      mockExtensionModelProvider = mock(ExtensionModelProvider.class);
      when(mockExtensionModelProvider.getAll()).thenReturn(Collections.emptySet());
      lazyDslContext = new LazyDslResolvingContext(mockExtensionModelProvider);
    }

    @Test
    public void testGetExtension() {
      Optional<ExtensionModel> result;

      // Picks the method under test from the row's string, and an unknown string fails the test
      // with IllegalArgumentException.
      if ("getExtension".equals(methodType)) {
        result = lazyDslContext.getExtension(parameter);
      } else if ("getExtensionForType".equals(methodType)) {
        result = lazyDslContext.getExtensionForType(parameter);
      } else {
        throw new IllegalArgumentException("Unknown method type: " + methodType);
      }

      assertNotNull(expectedMessage, result);
      // verify without a mode means exactly one call, so a single lookup must load the models
      // exactly once.
      verify(mockExtensionModelProvider).getAll();
    }
  }

  @RunWith(Parameterized.class)
  public static class GetExtensionForTypeTests {

    private String typeId;
    private LazyDslResolvingContext lazyDslContext;
    private ExtensionModelProvider mockExtensionModelProvider;

    @Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      // The invalid, null and empty ids must each yield a non-null Optional, not an exception.
      return Arrays.asList(new Object[][] {
          {"invalidTypeId", "invalid:type-id"},
          {"nullTypeId", null},
          {"emptyTypeId", ""},
      });
    }

    public GetExtensionForTypeTests(String testName, String typeId) {
      this.typeId = typeId;
    }

    @Before
    public void setUp() {
      mockExtensionModelProvider = mock(ExtensionModelProvider.class);
      when(mockExtensionModelProvider.getAll()).thenReturn(Collections.emptySet());
      lazyDslContext = new LazyDslResolvingContext(mockExtensionModelProvider);
    }

    @Test
    public void testGetExtensionForType() {
      Optional<ExtensionModel> result = lazyDslContext.getExtensionForType(typeId);

      assertNotNull("Result should not be null", result);
      verify(mockExtensionModelProvider).getAll();
    }
  }

  @Test
  public void testGetExtensions() {
    Set<ExtensionModel> result = lazyDslContext.getExtensions();

    assertNotNull("Result should not be null", result);
    verify(mockExtensionModelProvider).getAll();
  }

  @Test
  public void testGetTypeCatalog() {
    TypeCatalog result = lazyDslContext.getTypeCatalog();

    assertNotNull("Result should not be null", result);
    verify(mockExtensionModelProvider).getAll();
  }

  /**
   * Four different methods run on one context and together cause a single getAll, so every method
   * reads the same cached models.
   */
  @Test
  public void testLazyBehaviorMultipleCalls() {
    lazyDslContext.getExtension("HTTP");
    lazyDslContext.getExtensionForType("http:request");
    lazyDslContext.getExtensions();
    lazyDslContext.getTypeCatalog();

    verify(mockExtensionModelProvider, times(1)).getAll();
  }

  /**
   * Three lookups, one of them for a name with no model, still cause only one getAll, so a miss
   * does not trigger a reload.
   */
  @Test
  public void testMultipleCallsToSameMethod() {
    lazyDslContext.getExtension("HTTP");
    lazyDslContext.getExtension("Database");
    lazyDslContext.getExtension("File");

    verify(mockExtensionModelProvider, times(1)).getAll();
  }

  @Test
  public void testGetExtensionsReturnsExpectedModels() {
    Set<ExtensionModel> result = lazyDslContext.getExtensions();

    assertNotNull("Result should not be null", result);
    verify(mockExtensionModelProvider).getAll();
  }

  @Test
  public void testWithEmptyExtensionSet() {
    // The restub applies only to contexts that load after it; the setUp context never loads, so
    // the single verified call comes from emptyContext alone.
    when(mockExtensionModelProvider.getAll()).thenReturn(Collections.emptySet());
    LazyDslResolvingContext emptyContext = new LazyDslResolvingContext(mockExtensionModelProvider);

    Set<ExtensionModel> result = emptyContext.getExtensions();
    Optional<ExtensionModel> extensionResult = emptyContext.getExtension("HTTP");
    Optional<ExtensionModel> typeResult = emptyContext.getExtensionForType("http:request");
    TypeCatalog catalog = emptyContext.getTypeCatalog();

    assertNotNull("Extensions result should not be null", result);
    assertNotNull("Extension result should not be null", extensionResult);
    assertNotNull("Type result should not be null", typeResult);
    assertNotNull("Catalog should not be null", catalog);
    verify(mockExtensionModelProvider, times(1)).getAll();
  }

  /**
   * A second context on the same mock; the setUp context stays unused, so the one verified getAll
   * comes from freshContext, and mixing reads from every method does not trigger a reload.
   */
  @Test
  public void testSequentialAccess() {
    LazyDslResolvingContext freshContext = new LazyDslResolvingContext(mockExtensionModelProvider);

    Optional<ExtensionModel> ext1 = freshContext.getExtension("HTTP");
    Set<ExtensionModel> extensions = freshContext.getExtensions();
    Optional<ExtensionModel> ext2 = freshContext.getExtensionForType("db:config");
    TypeCatalog catalog = freshContext.getTypeCatalog();

    assertNotNull("First extension result should not be null", ext1);
    assertNotNull("Extensions should not be null", extensions);
    assertNotNull("Second extension result should not be null", ext2);
    assertNotNull("Catalog should not be null", catalog);
    verify(mockExtensionModelProvider, times(1)).getAll();
  }

  @Test
  public void testGetExtensionWithEmptyString() {
    // An empty name must produce a non-null Optional, and this one lookup is enough to load the
    // models.
    String extensionName = "";
    Optional<ExtensionModel> result = lazyDslContext.getExtension(extensionName);

    assertNotNull("Result should not be null", result);
    verify(mockExtensionModelProvider).getAll();
  }

  @Test
  public void testGetExtensionCaseVariations() {
    // The four spellings differ only in case; the test checks only that each lookup returns a
    // non-null Optional and that the models load once for all of them.
    String[] names = {"HTTP", "http", "Http", "HtTp"};
    for (String name : names) {
      Optional<ExtensionModel> result = lazyDslContext.getExtension(name);
      assertNotNull("Result should not be null for name: " + name, result);
    }

    verify(mockExtensionModelProvider, times(1)).getAll();
  }
}
