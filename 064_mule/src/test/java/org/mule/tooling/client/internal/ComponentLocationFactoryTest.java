/*
 * Checks the static conversions in ComponentLocationFactory that turn runtime component locations,
 * location parts, component identifiers, component types and AST metadata into the tooling
 * client's DTO types; the DTOs share simple names with the runtime types, so they are written
 * fully qualified. Each test builds Mockito mocks of the runtime interfaces through the private
 * helpers at the bottom, calls one factory method and asserts on the returned DTO. The helpers
 * nest: a location mock holds a typed identifier mock, which holds a plain identifier mock, plus
 * one or two part mocks. No state is shared between tests, since every helper call creates new
 * mocks.
 */
package org.mule.tooling.client.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.component.location.LocationPart;
import org.mule.runtime.ast.api.ComponentMetadataAst;
import org.mule.tooling.client.api.component.ComponentType;
import org.mule.tooling.client.api.component.location.SourceCodeLocation;

/**
 * The runner applies Mockito's strict stubbing, so a stub made with plain when that the code under
 * test never reads fails the test with UnnecessaryStubbingException; the choice between when and
 * lenient() in each test therefore also states which getters the factory is expected to read.
 */
@RunWith(MockitoJUnitRunner.class)
public class ComponentLocationFactoryTest {

  // Test Constants
  private static final String TEST_LOCATION = "flow/processor";
  /**
   * Name, namespace and namespace URI are returned by every ComponentIdentifier mock and compared
   * field by field against the converted identifier.
   */
  private static final String TEST_NAME = "testComponent";
  private static final String TEST_NAMESPACE = "test";
  private static final String TEST_NAMESPACE_URI = "http://test.namespace.uri";
  private static final String TEST_FILENAME = "test.xml";
  /**
   * Single-point position used by the ComponentLocation and LocationPart mocks, which expose only
   * one line and one column.
   */
  private static final int TEST_LINE = 10;
  private static final int TEST_COLUMN = 5;
  private static final int TEST_START_LINE = 8;
  private static final int TEST_END_LINE = 12;
  private static final int TEST_START_COLUMN = 3;
  private static final int TEST_END_COLUMN = 7;
  /**
   * Path of the fully stubbed part; the part without optionals uses processors/0/1 instead, so the
   * two differ in a list.
   */
  private static final String TEST_PART_PATH = "processors/0";

  // Tests for toComponentLocationDTO method

  @Test
  public void testToComponentLocationDTO() {
    // Given
    ComponentLocation mockComponentLocation = createMockComponentLocation();

    // When
    org.mule.tooling.client.api.component.location.ComponentLocation result =
        ComponentLocationFactory.toComponentLocationDTO(mockComponentLocation);

    // Then
    assertNotNull("Result should not be null", result);
    // The location string is carried through unchanged: flow/processor in, flow/processor out.
    assertEquals("Location should match", TEST_LOCATION, result.getLocation());
    assertNotNull("Component identifier should not be null", result.getComponentIdentifier());
    assertNotNull("Parts should not be null", result.getParts());
    // One stubbed part goes in, so a non-empty list shows the parts were converted rather than
    // dropped.
    assertTrue("Parts should not be empty", !result.getParts().isEmpty());
    assertTrue("Source code location should be present", result.getSourceCodeLocation().isPresent());
  }

  /**
   * A location whose file name, line and column are all empty must still convert, but its source
   * code location must come back as an empty Optional rather than a partly filled object.
   */
  @Test
  public void testToComponentLocationDTOWithNullSourceCodeLocation() {
    // Given
    ComponentLocation mockComponentLocation = mock(ComponentLocation.class);
    TypedComponentIdentifier mockTypedIdentifier = createMockTypedComponentIdentifier();
    LocationPart mockLocationPart = createMockLocationPart();

    // Location, identifier and parts are strict stubs, so the conversion must still read all three
    // even though the source position is empty.
    when(mockComponentLocation.getLocation()).thenReturn(TEST_LOCATION);
    when(mockComponentLocation.getComponentIdentifier()).thenReturn(mockTypedIdentifier);
    when(mockComponentLocation.getParts()).thenReturn(Arrays.asList(mockLocationPart));

    // Mock getFileName, getLine, and getColumn to return Optional.empty() to simulate missing source code location
    // Using lenient to avoid UnnecessaryStubbingException since toSourceCodeLocationDTO may not be called in all scenarios
    lenient().when(mockComponentLocation.getFileName()).thenReturn(Optional.empty());
    lenient().when(mockComponentLocation.getLine()).thenReturn(OptionalInt.empty());
    lenient().when(mockComponentLocation.getColumn()).thenReturn(OptionalInt.empty());

    // When
    org.mule.tooling.client.api.component.location.ComponentLocation result =
        ComponentLocationFactory.toComponentLocationDTO(mockComponentLocation);

    // Then
    assertNotNull("Result should not be null", result);
    assertFalse("Source code location should not be present", result.getSourceCodeLocation().isPresent());
  }

  // Tests for toLocationPartsDTO method

  @Test
  public void testToLocationPartsDTO() {
    // Given
    LocationPart mockLocationPart1 = createMockLocationPart();
    // Mixes a fully stubbed part with one that has no identifier and no position, so a part
    // lacking source data must still be kept in the result.
    LocationPart mockLocationPart2 = createMockLocationPartWithoutOptionals();
    List<LocationPart> locationParts = Arrays.asList(mockLocationPart1, mockLocationPart2);

    // When
    List<org.mule.tooling.client.api.component.location.LocationPart> result =
        ComponentLocationFactory.toLocationPartsDTO(locationParts);

    // Then
    assertNotNull("Result should not be null", result);
    // Both parts are expected in input order: index 0 is the full part, index 1 the empty one.
    assertEquals("Should have same number of parts", 2, result.size());

    // Verify first part
    org.mule.tooling.client.api.component.location.LocationPart resultPart1 = result.get(0);
    assertEquals("Part path should match", TEST_PART_PATH, resultPart1.getPartPath());
    assertTrue("Source code location should be present", resultPart1.getSourceCodeLocation().isPresent());

    // Verify second part
    org.mule.tooling.client.api.component.location.LocationPart resultPart2 = result.get(1);
    // Only the source location is checked for the second part; its path processors/0/1 is not
    // asserted.
    assertFalse("Source code location should not be present", resultPart2.getSourceCodeLocation().isPresent());
  }

  // Tests for toLocationPartDTO method

  @Test
  public void testToLocationPartDTO() {
    // Given
    LocationPart mockLocationPart = createMockLocationPart();

    // When
    org.mule.tooling.client.api.component.location.LocationPart result =
        ComponentLocationFactory.toLocationPartDTO(mockLocationPart);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Part path should match", TEST_PART_PATH, result.getPartPath());
    // The part's Optional typed identifier is expected to be unwrapped into a non-null DTO
    // identifier when present.
    assertNotNull("Typed component identifier should not be null", result.getPartIdentifier());
    assertTrue("Source code location should be present", result.getSourceCodeLocation().isPresent());

    // get() runs after the presence check, so a missing value fails on the assertion above with
    // its message rather than with NoSuchElementException.
    SourceCodeLocation sourceCodeLocation = result.getSourceCodeLocation().get();
    assertEquals("Filename should match", TEST_FILENAME, sourceCodeLocation.getFileName());
  }

  /**
   * An empty part identifier must not stop the conversion; the part path still has to come
   * through.
   */
  @Test
  public void testToLocationPartDTOWithNullPartIdentifier() {
    // Given
    LocationPart mockLocationPart = mock(LocationPart.class);

    // Path and identifier are strict stubs, so the conversion must read both even when the
    // identifier turns out empty.
    when(mockLocationPart.getPartPath()).thenReturn(TEST_PART_PATH);
    when(mockLocationPart.getPartIdentifier()).thenReturn(Optional.empty());

    // Mock source location parts to return Optional.empty() to simulate missing source code location
    // Using lenient to avoid UnnecessaryStubbingException since toSourceCodeLocationDTO may not be called in all scenarios
    lenient().when(mockLocationPart.getFileName()).thenReturn(Optional.empty());
    lenient().when(mockLocationPart.getLine()).thenReturn(OptionalInt.empty());
    lenient().when(mockLocationPart.getColumn()).thenReturn(OptionalInt.empty());

    // When
    org.mule.tooling.client.api.component.location.LocationPart result =
        ComponentLocationFactory.toLocationPartDTO(mockLocationPart);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Part path should match", TEST_PART_PATH, result.getPartPath());
    // The getter's result is held as Object so the check accepts either form of an absent
    // identifier: a null reference or an empty Optional.
    Object partIdentifier = result.getPartIdentifier();
    assertTrue("Typed component identifier should be null or empty",
               partIdentifier == null || (partIdentifier instanceof Optional &&
                   !((Optional<?>) partIdentifier).isPresent()));
    assertFalse("Source code location should not be present", result.getSourceCodeLocation().isPresent());
  }

  // Tests for toSourceCodeLocationDTO method (LocationPart variant)

  @Test
  public void testToSourceCodeLocationDTOFromLocationPart() {
    // Given
    LocationPart mockLocationPart = createMockLocationPart();

    // When
    Optional<SourceCodeLocation> result =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockLocationPart);

    // Then
    assertTrue("Source code location should be present", result.isPresent());

    // Only the file name is asserted; the line and column carried on the DTO are not checked.
    SourceCodeLocation sourceCodeLocation = result.get();
    assertEquals("Filename should match", TEST_FILENAME, sourceCodeLocation.getFileName());
  }

  /**
   * One empty field among file name, line and column is enough to yield no source location. The
   * strict and lenient stubs below also fix the read order: file name first, then line, then
   * column, with the factory free to stop at the first empty one.
   */
  @Test
  public void testToSourceCodeLocationDTOFromLocationPartWithMissingValues() {
    // Test with missing filename - Optional.empty()
    LocationPart mockLocationPart1 = mock(LocationPart.class);
    // File name is stubbed strictly but line and column leniently, so the factory must read the
    // file name and may skip the rest once it is empty.
    when(mockLocationPart1.getFileName()).thenReturn(Optional.empty());
    lenient().when(mockLocationPart1.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    lenient().when(mockLocationPart1.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    Optional<SourceCodeLocation> result1 =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockLocationPart1);

    assertFalse("Source code location should not be present when filename is missing", result1.isPresent());

    // Test with missing line - OptionalInt.empty()
    LocationPart mockLocationPart2 = mock(LocationPart.class);
    // File name and line are strict here, so both must be read; the column may be skipped once the
    // line is empty.
    when(mockLocationPart2.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockLocationPart2.getLine()).thenReturn(OptionalInt.empty());
    lenient().when(mockLocationPart2.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    Optional<SourceCodeLocation> result2 =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockLocationPart2);

    assertFalse("Source code location should not be present when line is missing", result2.isPresent());

    // Test with missing column - OptionalInt.empty()
    LocationPart mockLocationPart3 = mock(LocationPart.class);
    // All three are strict: with file name and line present, the column must be read too before it
    // is found empty.
    when(mockLocationPart3.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockLocationPart3.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    when(mockLocationPart3.getColumn()).thenReturn(OptionalInt.empty());

    Optional<SourceCodeLocation> result3 =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockLocationPart3);

    assertFalse("Source code location should not be present when column is missing", result3.isPresent());
  }

  // Tests for toSourceCodeLocationDTO method (ComponentLocation variant)

  @Test
  public void testToSourceCodeLocationDTOFromComponentLocation() {
    // Given
    ComponentLocation mockComponentLocation = mock(ComponentLocation.class);

    when(mockComponentLocation.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockComponentLocation.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    when(mockComponentLocation.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    // When
    Optional<SourceCodeLocation> result =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockComponentLocation);

    // Then
    assertTrue("Source code location should be present", result.isPresent());

    SourceCodeLocation sourceCodeLocation = result.get();
    assertEquals("Filename should match", TEST_FILENAME, sourceCodeLocation.getFileName());
  }

  /**
   * All three getters are lenient, so this test fixes only the empty result, not how many getters
   * the factory reads before giving up.
   */
  @Test
  public void testToSourceCodeLocationDTOFromComponentLocationWithMissingValues() {
    // Given - ComponentLocation with Optional.empty() values
    ComponentLocation mockComponentLocation = mock(ComponentLocation.class);

    lenient().when(mockComponentLocation.getFileName()).thenReturn(Optional.empty());
    lenient().when(mockComponentLocation.getLine()).thenReturn(OptionalInt.empty());
    lenient().when(mockComponentLocation.getColumn()).thenReturn(OptionalInt.empty());

    // When
    Optional<SourceCodeLocation> result =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockComponentLocation);

    // Then
    assertFalse("Source code location should not be present", result.isPresent());
  }

  // Tests for toSourceCodeLocationDTO method (ComponentMetadataAst variant)

  @Test
  public void testToSourceCodeLocationDTOFromComponentMetadataAst() {
    // Given
    ComponentMetadataAst mockMetadata = mock(ComponentMetadataAst.class);

    // Unlike the other two overloads, this one returns a SourceCodeLocation directly instead of an
    // Optional; all five getters are strict stubs, so start and end line and column must all be
    // read, though only the file name is asserted.
    when(mockMetadata.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockMetadata.getStartLine()).thenReturn(OptionalInt.of(TEST_START_LINE));
    when(mockMetadata.getEndLine()).thenReturn(OptionalInt.of(TEST_END_LINE));
    when(mockMetadata.getStartColumn()).thenReturn(OptionalInt.of(TEST_START_COLUMN));
    when(mockMetadata.getEndColumn()).thenReturn(OptionalInt.of(TEST_END_COLUMN));

    // When
    SourceCodeLocation result =
        ComponentLocationFactory.toSourceCodeLocationDTO(mockMetadata);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Filename should match", TEST_FILENAME, result.getFileName());
    assertNotNull("Should have created SourceCodeLocation", result);
  }

  // Tests for toTypedComponentIdentifierDTO method

  @Test
  public void testToTypedComponentIdentifierDTO() {
    // Given
    TypedComponentIdentifier mockTypedIdentifier = createMockTypedComponentIdentifier();

    // When
    org.mule.tooling.client.api.component.TypedComponentIdentifier result =
        ComponentLocationFactory.toTypedComponentIdentifierDTO(mockTypedIdentifier);

    // Then
    assertNotNull("Result should not be null", result);
    // Both halves of the typed identifier are expected: the nested plain identifier and the
    // converted component type, here from the OPERATION type set by the default helper.
    assertNotNull("Component identifier should not be null", result.getIdentifier());
    assertNotNull("Component type should not be null", result.getType());

    // Verify component identifier fields match
    assertEquals("Name should match", TEST_NAME, result.getIdentifier().getName());
    assertEquals("Namespace should match", TEST_NAMESPACE, result.getIdentifier().getNamespace());
    assertEquals("Namespace URI should match", TEST_NAMESPACE_URI, result.getIdentifier().getNamespaceUri());
  }

  /**
   * A null typed identifier maps to a null DTO rather than throwing an exception.
   */
  @Test
  public void testToTypedComponentIdentifierDTOWithNull() {
    // When
    org.mule.tooling.client.api.component.TypedComponentIdentifier result =
        ComponentLocationFactory.toTypedComponentIdentifierDTO(null);

    // Then
    assertNull("Result should be null", result);
  }

  // Tests for toComponentIdentifierDTO method

  @Test
  public void testToComponentIdentifierDTO() {
    // Given
    ComponentIdentifier mockIdentifier = createMockComponentIdentifier();

    // When
    org.mule.tooling.client.api.component.ComponentIdentifier result =
        ComponentLocationFactory.toComponentIdentifierDTO(mockIdentifier);

    // Then
    assertNotNull("Result should not be null", result);
    // Each field is copied one to one from the runtime identifier.
    assertEquals("Name should match", TEST_NAME, result.getName());
    assertEquals("Namespace should match", TEST_NAMESPACE, result.getNamespace());
    assertEquals("Namespace URI should match", TEST_NAMESPACE_URI, result.getNamespaceUri());
  }

  // Tests for toComponentTypeToDTO method

  @Test
  public void testToComponentTypeToDTOFlow() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.FLOW);

    // Then
    assertNotNull("Result should not be null", result);
  }

  /**
   * These per-type tests, like the flow one above, check only that some DTO value comes back, not
   * which one, so the mapping itself is not pinned.
   */
  @Test
  public void testToComponentTypeToDTOErrorHandler() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.ERROR_HANDLER);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTOOnError() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.ON_ERROR);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTOOperation() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.OPERATION);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTORouter() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.ROUTER);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTOScope() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.SCOPE);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTOSubFlow() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.SUB_FLOW);

    // Then
    assertNotNull("Result should not be null", result);
  }

  @Test
  public void testToComponentTypeToDTOSource() {
    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(TypedComponentIdentifier.ComponentType.SOURCE);

    // Then
    assertNotNull("Result should not be null", result);
  }

  /**
   * Enum valueOf throws IllegalArgumentException for a name with no constant, so this test also
   * requires the runtime enum to declare UNKNOWN; the factory must map it to a non-null DTO type
   * rather than fail.
   */
  @Test
  public void testToComponentTypeToDTOUnknownType() {
    // Given - the UNKNOWN component type
    TypedComponentIdentifier.ComponentType unknownType = TypedComponentIdentifier.ComponentType.valueOf("UNKNOWN");

    // When
    ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(unknownType);

    // Then
    assertNotNull("Result should not be null", result);
  }

  // Integration Tests - Complex scenarios combining multiple methods

  @Test
  public void testComplexScenarioWithAllComponents() {
    // Given - A complete mock setup
    ComponentLocation mockComponentLocation = createComplexMockComponentLocation();

    // When
    org.mule.tooling.client.api.component.location.ComponentLocation result =
        ComponentLocationFactory.toComponentLocationDTO(mockComponentLocation);

    // Then
    assertNotNull("Result should not be null", result);
    assertEquals("Location should match", TEST_LOCATION, result.getLocation());
    assertNotNull("Component identifier should not be null", result.getComponentIdentifier());
    // Two parts in, two parts out: the part with no identifier and no position is converted too,
    // not skipped.
    assertEquals("Should have correct number of parts", 2, result.getParts().size());
    assertTrue("Source code location should be present", result.getSourceCodeLocation().isPresent());

    // Verify component identifier type conversion
    org.mule.tooling.client.api.component.TypedComponentIdentifier typedId = result.getComponentIdentifier();
    // The name reaches the DTO through two levels of nesting: typed identifier, then plain
    // identifier.
    assertEquals("Name should match", TEST_NAME, typedId.getIdentifier().getName());
    assertNotNull("Component type should not be null", typedId.getType());
  }

  /**
   * An empty input list must give an empty, non-null result list.
   */
  @Test
  public void testEmptyLocationPartsList() {
    // Given
    List<LocationPart> emptyParts = Collections.emptyList();

    // When
    List<org.mule.tooling.client.api.component.location.LocationPart> result =
        ComponentLocationFactory.toLocationPartsDTO(emptyParts);

    // Then
    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty", result.isEmpty());
  }

  /**
   * Loops over eight named constants in one test; UNKNOWN is covered by its own test above, and
   * the failure message names the type that mapped to null.
   */
  @Test
  public void testAllComponentTypes() {
    // Test all possible component types
    TypedComponentIdentifier.ComponentType[] allTypes = {
        TypedComponentIdentifier.ComponentType.FLOW,
        TypedComponentIdentifier.ComponentType.ERROR_HANDLER,
        TypedComponentIdentifier.ComponentType.ON_ERROR,
        TypedComponentIdentifier.ComponentType.OPERATION,
        TypedComponentIdentifier.ComponentType.ROUTER,
        TypedComponentIdentifier.ComponentType.SCOPE,
        TypedComponentIdentifier.ComponentType.SUB_FLOW,
        TypedComponentIdentifier.ComponentType.SOURCE
    };

    for (TypedComponentIdentifier.ComponentType type : allTypes) {
      // When
      ComponentType result = ComponentLocationFactory.toComponentTypeToDTO(type);

      // Then
      assertNotNull("Result should not be null for " + type, result);
    }
  }

  // Helper methods to create mock objects

  private ComponentLocation createMockComponentLocation() {
    // Every getter is stubbed with plain when: one part from createMockLocationPart, an OPERATION
    // typed identifier and a full source position, so a conversion using this helper is expected
    // to read each of them.
    ComponentLocation mockComponentLocation = mock(ComponentLocation.class);
    TypedComponentIdentifier mockTypedIdentifier = createMockTypedComponentIdentifier();
    LocationPart mockLocationPart = createMockLocationPart();

    when(mockComponentLocation.getLocation()).thenReturn(TEST_LOCATION);
    when(mockComponentLocation.getComponentIdentifier()).thenReturn(mockTypedIdentifier);
    when(mockComponentLocation.getParts()).thenReturn(Arrays.asList(mockLocationPart));
    when(mockComponentLocation.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockComponentLocation.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    when(mockComponentLocation.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    return mockComponentLocation;
  }

  private ComponentLocation createComplexMockComponentLocation() {
    // Same shape as createMockComponentLocation, except a second part with no identifier and no
    // position is added; the OPERATION type passed here matches the default helper's.
    ComponentLocation mockComponentLocation = mock(ComponentLocation.class);
    TypedComponentIdentifier mockTypedIdentifier = createMockTypedComponentIdentifierWithType(TypedComponentIdentifier.ComponentType.OPERATION);
    LocationPart mockLocationPart1 = createMockLocationPart();
    LocationPart mockLocationPart2 = createMockLocationPartWithoutOptionals();

    when(mockComponentLocation.getLocation()).thenReturn(TEST_LOCATION);
    when(mockComponentLocation.getComponentIdentifier()).thenReturn(mockTypedIdentifier);
    when(mockComponentLocation.getParts()).thenReturn(Arrays.asList(mockLocationPart1, mockLocationPart2));
    when(mockComponentLocation.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockComponentLocation.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    when(mockComponentLocation.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    return mockComponentLocation;
  }

  private TypedComponentIdentifier createMockTypedComponentIdentifier() {
    // Default typed identifier: delegates with OPERATION so tests that do not care about the type
    // share one setup.
    return createMockTypedComponentIdentifierWithType(TypedComponentIdentifier.ComponentType.OPERATION);
  }

  private TypedComponentIdentifier createMockTypedComponentIdentifierWithType(TypedComponentIdentifier.ComponentType type) {
    TypedComponentIdentifier mockTypedIdentifier = mock(TypedComponentIdentifier.class);
    // Each call also creates a new ComponentIdentifier mock, so no identifier mock is shared
    // between a location and its parts.
    ComponentIdentifier mockIdentifier = createMockComponentIdentifier();

    when(mockTypedIdentifier.getIdentifier()).thenReturn(mockIdentifier);
    when(mockTypedIdentifier.getType()).thenReturn(type);

    return mockTypedIdentifier;
  }

  private ComponentIdentifier createMockComponentIdentifier() {
    ComponentIdentifier mockIdentifier = mock(ComponentIdentifier.class);

    // These three strings are what every identifier assertion in the tests compares against.
    when(mockIdentifier.getName()).thenReturn(TEST_NAME);
    when(mockIdentifier.getNamespace()).thenReturn(TEST_NAMESPACE);
    when(mockIdentifier.getNamespaceUri()).thenReturn(TEST_NAMESPACE_URI);

    return mockIdentifier;
  }

  private LocationPart createMockLocationPart() {
    LocationPart mockLocationPart = mock(LocationPart.class);
    TypedComponentIdentifier mockTypedIdentifier = createMockTypedComponentIdentifier();

    when(mockLocationPart.getPartPath()).thenReturn(TEST_PART_PATH);
    when(mockLocationPart.getPartIdentifier()).thenReturn(Optional.of(mockTypedIdentifier));
    when(mockLocationPart.getFileName()).thenReturn(Optional.of(TEST_FILENAME));
    when(mockLocationPart.getLine()).thenReturn(OptionalInt.of(TEST_LINE));
    when(mockLocationPart.getColumn()).thenReturn(OptionalInt.of(TEST_COLUMN));

    return mockLocationPart;
  }

  private LocationPart createMockLocationPartWithoutOptionals() {
    // Counterpart of createMockLocationPart with an empty identifier and empty position getters;
    // path and identifier are strict stubs, so any conversion of this part must read both.
    LocationPart mockLocationPart = mock(LocationPart.class);

    when(mockLocationPart.getPartPath()).thenReturn("processors/0/1");
    when(mockLocationPart.getPartIdentifier()).thenReturn(Optional.empty());

    // Mock source location parts to return Optional.empty() to simulate missing source code location
    // Using lenient to avoid UnnecessaryStubbingException since toSourceCodeLocationDTO may not be called in all scenarios
    lenient().when(mockLocationPart.getFileName()).thenReturn(Optional.empty());
    lenient().when(mockLocationPart.getLine()).thenReturn(OptionalInt.empty());
    lenient().when(mockLocationPart.getColumn()).thenReturn(OptionalInt.empty());

    return mockLocationPart;
  }
}
