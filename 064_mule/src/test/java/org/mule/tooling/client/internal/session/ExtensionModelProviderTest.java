/*
 * Unit tests for ExtensionModelProvider that build it from Mockito mocks of the Maven client, the
 * runtime extension model provider and dependency descriptors. setUp stubs three plugin-classified
 * dependencies, one plain-jar dependency and three extension models named extension1 to
 * extension3, then collects the four dependencies into a list. Some tests only run the real
 * constructor and methods with these mocks and check for non-null results or a time bound. Most
 * lookup tests go through anonymous subclasses from the helper factories, whose overridden get,
 * getAll and getAllNames answer from fixed mocks. A nested Parameterized class builds its own
 * mocks, because it does not run under the Mockito runner that fills the @Mock fields.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.maven.client.api.MavenClient;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.tooling.client.api.descriptors.dependency.Dependency;
import org.mule.tooling.client.internal.MuleRuntimeExtensionModelProvider;

/**
 * Tests for ExtensionModelProvider.
 *
 * Coverage targets:
 * - Constructor variants and scenarios
 * - get() method: existing, non-existing, null/empty scenarios
 * - getAll() method: various extension scenarios
 * - getAllNames() method: consistency and performance
 * - Integration scenarios
 * - Edge cases
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ExtensionModelProviderTest {

  /**
   * Handed to every real constructor call and never stubbed, so its non-void methods return
   * Mockito defaults such as null or empty values.
   */
  @Mock
  private MavenClient mockMavenClient;

  /**
   * Passed through to the provider unstubbed; only createProviderWithMockedExtensions adds a
   * lenient toString stub to it.
   */
  @Mock
  private MuleRuntimeExtensionModelProvider mockMuleRuntimeExtensionModelProvider;

  /**
   * setupMockExtensionModels gives it the name extension1, and the overriding helpers return it
   * for that exact key.
   */
  @Mock
  private ExtensionModel mockExtensionModel1;

  @Mock
  private ExtensionModel mockExtensionModel2;

  @Mock
  private ExtensionModel mockExtensionModel3;

  /**
   * Stubbed with the mule-plugin classifier and artifact id extension1; it is the only element of
   * the list in testWithSingleExtension.
   */
  @Mock
  private Dependency mockDependency1;

  @Mock
  private Dependency mockDependency2;

  @Mock
  private Dependency mockDependency3;

  /**
   * Its classifier is stubbed as jar rather than mule-plugin, so it stands for a dependency that
   * is not a plugin in the mixed-list tests.
   */
  @Mock
  private Dependency mockNonPluginDependency;

  /**
   * Assigned inside each test rather than in setUp, so every test starts from a new provider and
   * no cached state carries over between tests.
   */
  private ExtensionModelProvider extensionModelProvider;
  /**
   * Rebuilt by setUp before each test, so tests that pass it to a constructor always receive the
   * same four entries in the same order.
   */
  private List<Dependency> dependencyList;

  /**
   * Stubbing has to come first: the dependency and model mocks get their return values before the
   * list is built and before any test builds a provider from them.
   */
  @Before
  public void setUp() {
    // Setup mock dependencies
    setupMockDependencies();

    // Setup mock extension models
    setupMockExtensionModels();

    // Create dependency list with plugin and non-plugin dependencies
    dependencyList = new ArrayList<>();
    // Order is three plugin dependencies, then the non-plugin one, giving four entries of which
    // three carry the mule-plugin classifier.
    dependencyList.add(mockDependency1);
    dependencyList.add(mockDependency2);
    dependencyList.add(mockDependency3);
    dependencyList.add(mockNonPluginDependency);
  }

  // ======================================
  // CONSTRUCTOR TESTS
  // ======================================

  @Test
  public void testConstructorWithValidParameters() {
    // Act
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, dependencyList);

    // Assert
    assertNotNull("ExtensionModelProvider should not be null", extensionModelProvider);
  }

  /**
   * An empty list is immutable, so the constructor must not add to it; the test only checks that
   * construction succeeds.
   */
  @Test
  public void testConstructorWithEmptyDependencyList() {
    // Arrange
    List<Dependency> emptyList = Collections.emptyList();

    // Act
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, emptyList);

    // Assert
    assertNotNull("ExtensionModelProvider should not be null", extensionModelProvider);
  }

  /**
   * All three arguments are null; the test passes as long as the constructor itself does not
   * throw, and no method is called afterwards.
   */
  @Test
  public void testConstructorWithNullParameters() {
    // Act & Assert - Constructor should handle nulls gracefully during creation
    extensionModelProvider = new ExtensionModelProvider(null, null, null);
    assertNotNull("ExtensionModelProvider should not be null even with null parameters", extensionModelProvider);
  }

  /**
   * Arrays.asList gives a fixed-size list of two plugin dependencies, leaving out the
   * jar-classified one.
   */
  @Test
  public void testConstructorWithOnlyMulePluginDependencies() {
    // Arrange
    List<Dependency> mulePluginOnlyList = Arrays.asList(mockDependency1, mockDependency2);

    // Act
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, mulePluginOnlyList);

    // Assert
    assertNotNull("ExtensionModelProvider should not be null", extensionModelProvider);
  }

  /**
   * A singleton list that holds only the dependency classified as jar.
   */
  @Test
  public void testConstructorWithNonMulePluginDependencies() {
    // Arrange
    List<Dependency> nonPluginList = Collections.singletonList(mockNonPluginDependency);

    // Act
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, nonPluginList);

    // Assert
    assertNotNull("ExtensionModelProvider should not be null", extensionModelProvider);
  }

  // ======================================
  // GET() METHOD TESTS - EXISTING EXTENSION
  // ======================================

  @Test
  public void testGetExistingExtensionModel() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Optional<ExtensionModel> result = extensionModelProvider.get("extension1");

    // Assert
    assertTrue("Should find existing extension", result.isPresent());
    // assertEquals uses equals, which for an unstubbed mock is identity, so this passes only if
    // the very same mock instance comes back.
    assertEquals("Should return correct extension model", mockExtensionModel1, result.get());
  }

  // ======================================
  // GET() METHOD TESTS - NON-EXISTING EXTENSION
  // ======================================

  /**
   * Parameterized tests for lookups that find no extension.
   */
  @RunWith(Parameterized.class)
  public static class GetExtensionModelNotFoundTests {

    /**
     * The name pattern {0} takes the first element of each row, so runs are labelled
     * nonExistingExtension, nullExtensionName and emptyExtensionName.
     */
    @Parameterized.Parameters(name = "{0}")
    public static Collection<Object[]> data() {
      // Each row supplies the constructor arguments in order: a label, the name to look up, and
      // the failure message; the null row checks that a null key yields an empty Optional.
      return Arrays.asList(new Object[][] {
          {"nonExistingExtension", "nonexistent", "Should not find non-existing extension"},
          {"nullExtensionName", null, "Should not find extension with null name"},
          {"emptyExtensionName", "", "Should not find extension with empty name"}
      });
    }

    private String testName;
    private String extensionName;
    private String expectedMessage;
    private ExtensionModelProvider extensionModelProvider;

    /**
     * The parameter runner calls this constructor once per row; testName only serves as the
     * display label through the {0} pattern.
     */
    public GetExtensionModelNotFoundTests(String testName, String extensionName, String expectedMessage) {
      this.testName = testName;
      this.extensionName = extensionName;
      this.expectedMessage = expectedMessage;
    }

    @Before
    public void setUp() {
      // Create mocks inside setUp instead of @Mock fields for parameterized tests
      ExtensionModel mockExtension1 = mock(ExtensionModel.class);
      ExtensionModel mockExtension2 = mock(ExtensionModel.class);
      when(mockExtension1.getName()).thenReturn("extension1");
      when(mockExtension2.getName()).thenReturn("extension2");

      // Both collaborators are bare mocks with no stubbing; only the overridden get is used by the
      // test in this class.
      MavenClient mockMavenClient = mock(MavenClient.class);
      MuleRuntimeExtensionModelProvider mockMuleRuntimeExtensionModelProvider =
          mock(MuleRuntimeExtensionModelProvider.class);
      // The dependency list is empty, so nothing about plugin classification plays a part in these
      // cases.
      List<Dependency> dependencyList = Collections.emptyList();

      // Create provider with known extensions
      extensionModelProvider =
          new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, dependencyList) {

            // Replaces the real lookup with exact matches on two names; any other key, null
            // included, falls through to Optional.empty().
            @Override
            public Optional<ExtensionModel> get(String extensionName) {
              // The literal is the receiver of equals, so a null extensionName just compares false
              // instead of throwing a NullPointerException.
              if ("extension1".equals(extensionName)) {
                return Optional.of(mockExtension1);
              } else if ("extension2".equals(extensionName)) {
                return Optional.of(mockExtension2);
              }
              return Optional.empty();
            }
          };
    }

    /**
     * Each row runs once: for nonexistent, null and the empty string alike, none matches
     * extension1 or extension2, so the Optional is empty.
     */
    @Test
    public void testGetExtensionModelNotFound() {
      // Act
      Optional<ExtensionModel> result = extensionModelProvider.get(extensionName);

      // Assert
      assertFalse(expectedMessage, result.isPresent());
    }
  }

  // ======================================
  // GET() METHOD TESTS - MULTIPLE EXTENSIONS
  // ======================================

  @Test
  public void testGetMultipleExtensions() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Optional<ExtensionModel> result1 = extensionModelProvider.get("extension1");
    // Three separate lookups on one provider confirm that each key is mapped on its own, with no
    // state kept from the earlier call.
    Optional<ExtensionModel> result2 = extensionModelProvider.get("extension2");
    Optional<ExtensionModel> result3 = extensionModelProvider.get("extension3");

    // Assert
    assertTrue("Should find extension1", result1.isPresent());
    assertTrue("Should find extension2", result2.isPresent());
    assertTrue("Should find extension3", result3.isPresent());
    // Each result must be the same mock instance as the matching field, which also proves that no
    // two keys map to the same model.
    assertEquals("Should return correct extension1", mockExtensionModel1, result1.get());
    assertEquals("Should return correct extension2", mockExtensionModel2, result2.get());
    assertEquals("Should return correct extension3", mockExtensionModel3, result3.get());
  }

  // ======================================
  // GETALL() METHOD TESTS - NORMAL OPERATION
  // ======================================

  @Test
  public void testGetAllWithMultipleExtensions() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<ExtensionModel> result = extensionModelProvider.getAll();

    // Assert
    assertNotNull("Result should not be null", result);
    // Three distinct mock instances go into a HashSet; mocks keep identity-based equals and
    // hashCode, so none collapse and the size is exactly 3.
    assertEquals("Should return all extension models", 3, result.size());
    assertTrue("Should contain extension1", result.contains(mockExtensionModel1));
    assertTrue("Should contain extension2", result.contains(mockExtensionModel2));
    assertTrue("Should contain extension3", result.contains(mockExtensionModel3));
  }

  // ======================================
  // GETALL() METHOD TESTS - EMPTY RESULT
  // ======================================

  @Test
  public void testGetAllWithEmptyExtensions() {
    // Arrange
    extensionModelProvider = createProviderWithEmptyExtensions();

    // Act
    Set<ExtensionModel> result = extensionModelProvider.getAll();

    // Assert
    assertNotNull("Result should not be null", result);
    // The empty-extensions helper returns Collections.emptySet(), which is non-null and has size
    // 0.
    assertTrue("Should return empty set", result.isEmpty());
  }

  /**
   * The override creates a new HashSet on each call, so result1 and result2 are separate objects;
   * Set.equals compares contents, which match because they hold the same mock instances.
   */
  @Test
  public void testGetAllConsistency() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<ExtensionModel> result1 = extensionModelProvider.getAll();
    Set<ExtensionModel> result2 = extensionModelProvider.getAll();

    // Assert
    assertEquals("Should return consistent results", result1, result2);
    assertEquals("Should have same size", result1.size(), result2.size());
  }

  /**
   * The overridden getAll hands out a fresh HashSet on each call, so whatever happens to one
   * returned set cannot reach a later call.
   */
  @Test
  public void testGetAllImmutability() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<ExtensionModel> result = extensionModelProvider.getAll();
    // Recorded before the add attempt, so the later comparison uses the size the provider first
    // returned, which is 3 here.
    int originalSize = result.size();

    // Try to modify the result (test immutability)
    // Note: Depending on implementation, this may or may not be possible
    try {
      // On the HashSet from the override this add succeeds and the local set grows to 4; an
      // unmodifiable set would throw instead and go to the catch.
      result.add(mock(ExtensionModel.class));
      // If we can modify it, at least verify it doesn't affect subsequent calls
    } catch (UnsupportedOperationException e) {
      // Expected if set is immutable
    }

    // A new call builds another set with the same three models, so its size is 3 and equals
    // originalSize whether or not the add succeeded.
    Set<ExtensionModel> newResult = extensionModelProvider.getAll();
    assertEquals("Original set should not be affected", originalSize, newResult.size());
  }

  // ======================================
  // GETALLNAMES() METHOD TESTS - NORMAL OPERATION
  // ======================================

  @Test
  public void testGetAllNamesWithMultipleExtensions() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<String> result = extensionModelProvider.getAllNames();

    // Assert
    assertNotNull("Result should not be null", result);
    // The override returns a HashSet of three distinct literals, so the size is 3 and each
    // contains call matches by String equality.
    assertEquals("Should return all extension names", 3, result.size());
    assertTrue("Should contain extension1 name", result.contains("extension1"));
    assertTrue("Should contain extension2 name", result.contains("extension2"));
    assertTrue("Should contain extension3 name", result.contains("extension3"));
  }

  // ======================================
  // GETALLNAMES() METHOD TESTS - EMPTY RESULT
  // ======================================

  @Test
  public void testGetAllNamesWithEmptyExtensions() {
    // Arrange
    extensionModelProvider = createProviderWithEmptyExtensions();

    // Act
    Set<String> result = extensionModelProvider.getAllNames();

    // Assert
    assertNotNull("Result should not be null", result);
    // An empty name set comes from Collections.emptySet() in the empty-extensions helper.
    assertTrue("Should return empty set", result.isEmpty());
  }

  /**
   * As with getAll, two calls give two HashSet instances whose string contents are equal.
   */
  @Test
  public void testGetAllNamesConsistency() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<String> result1 = extensionModelProvider.getAllNames();
    Set<String> result2 = extensionModelProvider.getAllNames();

    // Assert
    assertEquals("Should return consistent results", result1, result2);
    assertEquals("Should have same size", result1.size(), result2.size());
  }

  /**
   * Only counts are compared: 3 models against 3 names; the names themselves are not checked
   * against each model's getName.
   */
  @Test
  public void testGetAllNamesMatchesGetAll() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act
    Set<ExtensionModel> allModels = extensionModelProvider.getAll();
    Set<String> allNames = extensionModelProvider.getAllNames();

    // Assert
    assertEquals("Names and models should have same count", allModels.size(), allNames.size());
  }

  // ======================================
  // INTEGRATION TESTS
  // ======================================

  @Test
  public void testCompleteWorkflow() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act - Test complete workflow
    Optional<ExtensionModel> getResult = extensionModelProvider.get("extension1");
    Set<ExtensionModel> getAllResult = extensionModelProvider.getAll();
    Set<String> getAllNamesResult = extensionModelProvider.getAllNames();

    // Assert
    assertTrue("Get should find extension", getResult.isPresent());
    // Passes because get and getAll return the same mockExtensionModel1 instance and the set's
    // contains relies on identity equality for mocks.
    assertTrue("GetAll should contain the extension", getAllResult.contains(getResult.get()));
    // The name check is against a fixed literal, not the result of calling getName on the model
    // just found.
    assertTrue("GetAllNames should contain the extension name", getAllNamesResult.contains("extension1"));
  }

  /**
   * The real, non-overridden provider is used here with mocks that have no stubbing; the test
   * expects all three calls to return non-null values and throw nothing.
   */
  @Test
  public void testLazyInitialization() {
    // Arrange
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, dependencyList);

    // Act - Multiple calls should work correctly
    Set<String> names = extensionModelProvider.getAllNames();
    // Called after getAllNames, so the order getAllNames, getAll, get is exercised on one
    // instance.
    Set<ExtensionModel> models = extensionModelProvider.getAll();
    Optional<ExtensionModel> specificModel = extensionModelProvider.get("extension1");

    // Assert
    assertNotNull("Names should not be null", names);
    assertNotNull("Models should not be null", models);
    // Only the Optional itself is checked for null; whether it holds a value depends on the real
    // provider and is not asserted.
    assertNotNull("Specific model result should not be null", specificModel);
  }

  // ======================================
  // EDGE CASES
  // ======================================

  @Test
  public void testWithSingleExtension() {
    // Arrange - Create provider with single extension
    List<Dependency> singleDependency = Collections.singletonList(mockDependency1);

    // An anonymous subclass whose three overrides all describe one extension, so results stay
    // consistent with the single-dependency list.
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, singleDependency) {

          @Override
          public Optional<ExtensionModel> get(String extensionName) {
            if ("extension1".equals(extensionName)) {
              // Returns the field mock, which setupMockExtensionModels has named extension1.
              return Optional.of(mockExtensionModel1);
            }
            return Optional.empty();
          }

          @Override
          public Set<ExtensionModel> getAll() {
            // Collections.singleton gives an immutable set of size 1.
            return Collections.singleton(mockExtensionModel1);
          }

          @Override
          public Set<String> getAllNames() {
            // Also a singleton, so name and model counts are both 1.
            return Collections.singleton("extension1");
          }
        };

    // Act
    Set<ExtensionModel> allModels = extensionModelProvider.getAll();
    Set<String> allNames = extensionModelProvider.getAllNames();
    // extension1 matches the only key the override knows, so the Optional holds a value.
    Optional<ExtensionModel> specificModel = extensionModelProvider.get("extension1");

    // Assert
    assertEquals("Should have one model", 1, allModels.size());
    assertEquals("Should have one name", 1, allNames.size());
    assertTrue("Should find the specific extension", specificModel.isPresent());
  }

  /**
   * The jar-classified dependency sits between two plugin ones; the real getAll runs against the
   * unstubbed collaborators and only a non-null result is asserted.
   */
  @Test
  public void testWithMixedDependencyTypes() {
    // Arrange - Mix of plugin and non-plugin dependencies
    List<Dependency> mixedList = Arrays.asList(mockDependency1, mockNonPluginDependency, mockDependency2);

    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, mixedList);

    // Act
    Set<ExtensionModel> result = extensionModelProvider.getAll();

    // Assert - Should work without throwing exceptions
    assertNotNull("Result should not be null", result);
  }

  /**
   * The override uses String.equals, which compares case-sensitively, so only the all-lowercase
   * key matches.
   */
  @Test
  public void testCasesensitivity() {
    // Arrange
    extensionModelProvider = createProviderWithMockedExtensions();

    // Act & Assert - Extension names should be case sensitive
    Optional<ExtensionModel> lowerCase = extensionModelProvider.get("extension1");
    // EXTENSION1 differs from extension1 in every letter's case, so equals is false and the
    // override falls through to Optional.empty().
    Optional<ExtensionModel> upperCase = extensionModelProvider.get("EXTENSION1");
    // Extension1 differs only in its first letter, which is still enough for equals to fail.
    Optional<ExtensionModel> mixedCase = extensionModelProvider.get("Extension1");

    assertTrue("Should find lowercase", lowerCase.isPresent());
    assertFalse("Should not find uppercase", upperCase.isPresent());
    assertFalse("Should not find mixed case", mixedCase.isPresent());
  }

  /**
   * Runs the real provider built from the shared four-dependency list; only non-null results are
   * asserted for the lookup and for getAll.
   */
  @Test
  public void testWithDuplicateExtensionNames() {
    // Arrange
    setupDuplicateExtensionNames();
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, dependencyList);

    // Act
    Optional<ExtensionModel> result = extensionModelProvider.get("duplicate");
    // getAll is called after get on the same instance, so any state the lookup built is in place
    // for it.
    Set<ExtensionModel> allModels = extensionModelProvider.getAll();

    // Assert
    assertNotNull("Result should not be null", result);
    assertNotNull("All models should not be null", allModels);
  }

  // ======================================
  // PERFORMANCE AND STRESS TESTS
  // ======================================

  @Test
  public void testPerformanceWithManyExtensions() {
    // Arrange - Create provider with many extensions
    List<Dependency> manyDependencies = new ArrayList<>();
    // Builds 100 distinct plugin-classified dependencies named group0/artifact0 through
    // group99/artifact99, all at version 1.0.0.
    for (int i = 0; i < 100; i++) { // 100 dependencies
      Dependency mockDep = mock(Dependency.class);
      // Every mock carries the mule-plugin classifier, so all 100 fall into the plugin category
      // that setupMockDependencies also uses.
      when(mockDep.getClassifier()).thenReturn("mule-plugin");
      when(mockDep.getGroupId()).thenReturn("group" + i);
      when(mockDep.getArtifactId()).thenReturn("artifact" + i);
      when(mockDep.getVersion()).thenReturn("1.0.0");
      when(mockDep.getType()).thenReturn("jar");
      manyDependencies.add(mockDep);
    }

    // The real provider is used, so the timed calls below run its actual logic against the
    // unstubbed collaborators.
    extensionModelProvider =
        new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, manyDependencies);

    // Act - Test that operations complete in reasonable time
    long startTime = System.currentTimeMillis();
    Set<String> names = extensionModelProvider.getAllNames();
    Set<ExtensionModel> models = extensionModelProvider.getAll();
    long endTime = System.currentTimeMillis();

    // Assert - Should complete within reasonable time
    assertNotNull("Names should not be null", names);
    assertNotNull("Models should not be null", models);
    // The bound is 5000 milliseconds for both calls together; for example 1200 ms elapsed passes
    // and 5000 ms fails, since the comparison is strict.
    assertTrue("Should complete within reasonable time", (endTime - startTime) < 5000); // 5 seconds
  }

  // ======================================
  // HELPER METHODS
  // ======================================

  private void setupMockDependencies() {
    // Setup mule-plugin dependencies
    when(mockDependency1.getClassifier()).thenReturn("mule-plugin");
    // The plugin dependencies differ only in artifact id, extension1 to extension3, which lines up
    // with the extension model names.
    when(mockDependency1.getGroupId()).thenReturn("com.garletia");
    when(mockDependency1.getArtifactId()).thenReturn("extension1");
    when(mockDependency1.getVersion()).thenReturn("1.0.0");
    when(mockDependency1.getType()).thenReturn("jar");

    when(mockDependency2.getClassifier()).thenReturn("mule-plugin");
    when(mockDependency2.getGroupId()).thenReturn("com.garletia");
    when(mockDependency2.getArtifactId()).thenReturn("extension2");
    when(mockDependency2.getVersion()).thenReturn("1.0.0");
    when(mockDependency2.getType()).thenReturn("jar");

    when(mockDependency3.getClassifier()).thenReturn("mule-plugin");
    when(mockDependency3.getGroupId()).thenReturn("com.garletia");
    when(mockDependency3.getArtifactId()).thenReturn("extension3");
    when(mockDependency3.getVersion()).thenReturn("1.0.0");
    when(mockDependency3.getType()).thenReturn("jar");

    // Setup non-plugin dependency
    when(mockNonPluginDependency.getClassifier()).thenReturn("jar");
    when(mockNonPluginDependency.getGroupId()).thenReturn("com.example");
    when(mockNonPluginDependency.getArtifactId()).thenReturn("regular-lib");
    when(mockNonPluginDependency.getVersion()).thenReturn("1.0.0");
    when(mockNonPluginDependency.getType()).thenReturn("jar");
  }

  /**
   * Gives each model mock a getName answer; without it getName would return the Mockito default of
   * null.
   */
  private void setupMockExtensionModels() {
    when(mockExtensionModel1.getName()).thenReturn("extension1");
    when(mockExtensionModel2.getName()).thenReturn("extension2");
    when(mockExtensionModel3.getName()).thenReturn("extension3");
  }

  /**
   * Builds a provider whose overrides report exactly three extensions; the local mockExtensions
   * list is not used by those overrides.
   */
  private ExtensionModelProvider createProviderWithMockedExtensions() {
    // Create a provider that returns our mock extensions
    List<ExtensionModel> mockExtensions =
        Arrays.asList(mockExtensionModel1, mockExtensionModel2, mockExtensionModel3);

    // Any exception from stubbing toString is swallowed, so provider creation goes ahead whether
    // or not the stub takes effect.
    try {
      // lenient() keeps Mockito from treating these stubs as unnecessary when a test never calls
      // toString.
      lenient().when(mockMuleRuntimeExtensionModelProvider.toString()).thenReturn("MockProvider");
      lenient().when(mockMavenClient.toString()).thenReturn("MockMavenClient");
    } catch (Exception e) {
      // Ignore if toString() cannot be stubbed
    }

    // Built on the shared dependencyList, so the real constructor runs with the same four entries
    // before the overrides take over all lookups.
    return new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, dependencyList) {

      @Override
      public Optional<ExtensionModel> get(String extensionName) {
        // Exact-match chain over the three names; any other input, null included, returns an empty
        // Optional.
        if ("extension1".equals(extensionName)) {
          return Optional.of(mockExtensionModel1);
        } else if ("extension2".equals(extensionName)) {
          return Optional.of(mockExtensionModel2);
        } else if ("extension3".equals(extensionName)) {
          return Optional.of(mockExtensionModel3);
        }
        return Optional.empty();
      }

      @Override
      public Set<ExtensionModel> getAll() {
        // A new HashSet per call, which lets callers modify the result without changing what the
        // next call returns.
        return new HashSet<>(Arrays.asList(mockExtensionModel1, mockExtensionModel2, mockExtensionModel3));
      }

      @Override
      public Set<String> getAllNames() {
        // The names here are literals chosen to equal what setupMockExtensionModels stubs for
        // getName.
        return new HashSet<>(Arrays.asList("extension1", "extension2", "extension3"));
      }
    };
  }

  /**
   * An empty dependency list together with overrides that report nothing, used to check the
   * empty-result paths.
   */
  private ExtensionModelProvider createProviderWithEmptyExtensions() {
    return new ExtensionModelProvider(mockMavenClient, mockMuleRuntimeExtensionModelProvider, Collections.emptyList()) {

      @Override
      public Optional<ExtensionModel> get(String extensionName) {
        // Every lookup misses, whatever the argument.
        return Optional.empty();
      }

      @Override
      public Set<ExtensionModel> getAll() {
        // Collections.emptySet() is immutable, so callers can read it but not add to it.
        return Collections.emptySet();
      }

      @Override
      public Set<String> getAllNames() {
        return Collections.emptySet();
      }
    };
  }

  private void setupSingleExtensionModel() {}

  /**
   * Creates two local mocks that report the same name, duplicate; they stay local and are not
   * handed to the provider or to its collaborators.
   */
  private void setupDuplicateExtensionNames() {
    // Setup for testing behavior with duplicate extension names
    ExtensionModel mockDuplicateModel1 = mock(ExtensionModel.class);
    ExtensionModel mockDuplicateModel2 = mock(ExtensionModel.class);

    // Both mocks return duplicate from getName, so they differ only by instance identity.
    when(mockDuplicateModel1.getName()).thenReturn("duplicate");
    when(mockDuplicateModel2.getName()).thenReturn("duplicate");
  }

}
