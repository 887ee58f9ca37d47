/*
 * Exercises DeclarationSessionComponentLocator, which is built from lists of declarations
 * (configurations and top-level parameters) and queried with get(Location) for an
 * Optional<ElementDeclaration>. Most tests check only that construction succeeds for empty,
 * single, multi-element and several-list inputs, and that get returns a non-null Optional for a
 * range of location strings. Just one test checks content: a locator built with no lists must find
 * nothing. Mocks are recreated in setUp before each test, so none is shared between tests.
 */
package org.mule.tooling.client.internal.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.location.Location;
import org.mule.runtime.app.declaration.api.ConfigurationElementDeclaration;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.mule.runtime.app.declaration.api.TopLevelParameterDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class DeclarationSessionComponentLocatorTest {

  /**
   * The config mock answers "testConfig" as its ref name and the parameter mock "testParam" as its
   * name, once setUp has run.
   */
  private ConfigurationElementDeclaration mockConfigDeclaration;
  private TopLevelParameterDeclaration mockParameterDeclaration;
  private Location mockLocation;

  @Before
  public void setUp() {
    mockConfigDeclaration = mock(ConfigurationElementDeclaration.class);
    mockParameterDeclaration = mock(TopLevelParameterDeclaration.class);
    mockLocation = mock(Location.class);
    
    // Set up basic mocks that might be stubbed in some tests
    // Using lenient() to avoid UnnecessaryStubbingException when not used
    lenient().when(mockConfigDeclaration.getRefName()).thenReturn("testConfig");
    lenient().when(mockParameterDeclaration.getName()).thenReturn("testParam");
    lenient().when(mockLocation.toString()).thenReturn("testLocation");
  }

  /**
   * Both lists empty is the smallest two-list form; it must be accepted.
   */
  @Test
  public void testConstructorWithEmptyLists() {
    // Arrange
    List<ConfigurationElementDeclaration> emptyConfigs = Collections.emptyList();
    List<TopLevelParameterDeclaration> emptyParams = Collections.emptyList();
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(emptyConfigs, emptyParams);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  /**
   * Construction with no lists at all must succeed; testGetAfterConstructionWithNoElements then
   * checks that such a locator finds nothing.
   */
  @Test
  public void testConstructorWithNullLists() {
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator();
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  /**
   * One configuration with an empty parameter list checks that the configuration side works on its
   * own.
   */
  @Test
  public void testConstructorWithConfigurationDeclarations() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    List<TopLevelParameterDeclaration> params = Collections.emptyList();
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs, params);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  /**
   * The mirror case: one top-level parameter and no configurations.
   */
  @Test
  public void testConstructorWithParameterDeclarations() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Collections.emptyList();
    List<TopLevelParameterDeclaration> params = Arrays.asList(mockParameterDeclaration);
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs, params);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  @Test
  public void testConstructorWithBothTypes() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    // One element of each kind, so both lists are non-empty at once.
    List<TopLevelParameterDeclaration> params = Arrays.asList(mockParameterDeclaration);
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs, params);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  @Test
  public void testConstructorWithMultipleElements() {
    // Arrange
    ConfigurationElementDeclaration mockConfig2 = mock(ConfigurationElementDeclaration.class);
    TopLevelParameterDeclaration mockParam2 = mock(TopLevelParameterDeclaration.class);
    
    // lenient lets the test pass whether or not construction reads these names.
    lenient().when(mockConfig2.getRefName()).thenReturn("testConfig2");
    lenient().when(mockParam2.getName()).thenReturn("testParam2");
    
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration, mockConfig2);
    List<TopLevelParameterDeclaration> params = Arrays.asList(mockParameterDeclaration, mockParam2);
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs, params);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  @Test
  public void testGetWithValidLocation() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    // Passes a single list, so the constructor must accept configurations without a parameter
    // list.
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs);
    
    // Create a real Location instead of a mock for more realistic testing
    Location realLocation = Location.builderFromStringRepresentation("testConfig").build();
    
    // Act
    Optional<ElementDeclaration> result = locator.get(realLocation);
    
    // Assert
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testGetWithDifferentLocationFormats() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs);
    
    // Test with different location formats
    String[] locationStrings = {
      "simple",
      "nested/path",
      "deeply/nested/path/element",
      "with-dashes",
      "with_underscores"
    };
    
    for (String locationStr : locationStrings) {
      // Every string must parse into a Location and be looked up without throwing, each giving a
      // non-null Optional.
      Location location = Location.builderFromStringRepresentation(locationStr).build();
      
      // Act
      Optional<ElementDeclaration> result = locator.get(location);
      
      // Assert
      assertNotNull("Result should not be null for location: " + locationStr, result);
    }
  }

  @Test
  public void testGetWithEmptyLocationString() {
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs);
    
    // Create a real Location with empty string
    Location emptyLocation = Location.builderFromStringRepresentation("").build();
    
    // Act
    Optional<ElementDeclaration> result = locator.get(emptyLocation);
    
    // Assert
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testGetAfterConstructionWithNoElements() {
    // Arrange
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator();
    
    // Any name would do here, since the locator holds no declarations at all.
    Location location = Location.builderFromStringRepresentation("nonexistent").build();
    
    // Act
    Optional<ElementDeclaration> result = locator.get(location);
    
    // Assert
    assertNotNull("Result should not be null", result);
    // Unlike the other get tests, this asserts content: with nothing configured the Optional must
    // be empty.
    assertFalse("Result should be empty when no elements are configured", result.isPresent());
  }

  @Test
  public void testConstructorWithVarargs() {
    // Test that the constructor properly handles the varargs parameter
    
    // Arrange
    List<ConfigurationElementDeclaration> configs1 = Arrays.asList(mockConfigDeclaration);
    List<TopLevelParameterDeclaration> params1 = Arrays.asList(mockParameterDeclaration);
    ConfigurationElementDeclaration mockConfig2 = mock(ConfigurationElementDeclaration.class);
    // A second, separate configuration list, so more than one list of the same kind reaches the
    // constructor.
    List<ConfigurationElementDeclaration> configs2 = Arrays.asList(mockConfig2);
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs1, params1, configs2);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  @Test
  public void testConstructorWithMixedEmptyAndValidLists() {
    // Arrange
    List<ConfigurationElementDeclaration> validConfigs = Arrays.asList(mockConfigDeclaration);
    // A non-empty configuration list alongside an empty parameter list must be accepted.
    List<TopLevelParameterDeclaration> emptyParams = Collections.emptyList();
    
    // Act
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(validConfigs, emptyParams);
    
    // Assert
    assertNotNull("Locator should not be null", locator);
  }

  @Test
  public void testMultipleGetCallsOnSameLocator() {
    // Test that multiple calls to get() work correctly
    
    // Arrange
    List<ConfigurationElementDeclaration> configs = Arrays.asList(mockConfigDeclaration);
    DeclarationSessionComponentLocator locator = new DeclarationSessionComponentLocator(configs);
    
    // Two different locations against one locator check that one lookup leaves it usable for the
    // next.
    Location location1 = Location.builderFromStringRepresentation("location1").build();
    Location location2 = Location.builderFromStringRepresentation("location2").build();
    
    // Act
    Optional<ElementDeclaration> result1 = locator.get(location1);
    Optional<ElementDeclaration> result2 = locator.get(location2);
    
    // Assert
    assertNotNull("First result should not be null", result1);
    // Only non-null results are asserted for both calls, not which declaration each returns.
    assertNotNull("Second result should not be null", result2);
  }
}
