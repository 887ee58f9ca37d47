/*
 * Tests for FieldValuesRequest, a holder built from a component declaration, a provider name and a
 * target selector. Each test constructs a request and checks that the three getters return exactly
 * what was passed, including nulls, empty strings, whitespace, special characters and the same
 * references. A shared fixture from setUp serves only the three getter tests; the others build
 * their own request. The last four tests use reflection to check the class's structure: the class
 * is final, its fields are private and final, the three-argument constructor is public, and the
 * getters exist with the expected return types.
 */
package org.mule.tooling.api.request.values;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;

@RunWith(MockitoJUnitRunner.Silent.class)
public class FieldValuesRequestTest {

  /**
   * Fixed values shared by setUp and several tests, so that a getter result can be compared
   * against the same constant that went into the constructor.
   */
  private static final String PROVIDER_NAME = "testProvider";
  private static final String TARGET_SELECTOR = "testSelector";
  /**
   * Empty strings check that the constructor keeps an empty value as it is, rather than turning it
   * into null or rejecting it.
   */
  private static final String EMPTY_PROVIDER_NAME = "";
  private static final String EMPTY_TARGET_SELECTOR = "";

  /**
   * JUnit creates a new test instance for each test method, and the runner injects a new mock into
   * it, so tests never share a declaration object.
   */
  @Mock
  private ComponentElementDeclaration<?> componentElementDeclaration;

  /**
   * Fixture built in setUp; only testGetProviderName, testGetTargetSelector and
   * testGetComponentElementDeclaration read it.
   */
  private FieldValuesRequest fieldValuesRequest;

  @Before
  public void setUp() {
    // Runs after the runner has injected the mock, so the request holds a non-null declaration and
    // the two constant strings.
    fieldValuesRequest = new FieldValuesRequest(componentElementDeclaration, PROVIDER_NAME, TARGET_SELECTOR);
  }

  // Constructor Tests

  @Test
  public void testConstructorWithAllParameters() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    String providerName = PROVIDER_NAME;
    String targetSelector = TARGET_SELECTOR;

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, providerName, targetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    // sameInstance checks reference identity, so this passes only if the getter returns the exact
    // object given to the constructor, not merely an equal one.
    assertThat("Component element declaration should be set",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
    assertEquals("Provider name should be set", providerName, request.getProviderName());
    assertEquals("Target selector should be set", targetSelector, request.getTargetSelector());
  }

  /**
   * The constructor must accept a null declaration without throwing; any exception would fail the
   * test before the assertions run.
   */
  @Test
  public void testConstructorWithNullComponentElementDeclaration() {
    // Given
    ComponentElementDeclaration<?> nullDeclaration = null;
    String providerName = PROVIDER_NAME;
    String targetSelector = TARGET_SELECTOR;

    // When
    FieldValuesRequest request = new FieldValuesRequest(nullDeclaration, providerName, targetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    // A null declaration must come back as null while the other two arguments are still stored
    // normally, so one null argument does not affect the others.
    assertNull("Component element declaration should be null", request.getComponentElementDeclaration());
    assertEquals("Provider name should be set", providerName, request.getProviderName());
    assertEquals("Target selector should be set", targetSelector, request.getTargetSelector());
  }

  @Test
  public void testConstructorWithNullProviderName() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    String nullProviderName = null;
    String targetSelector = TARGET_SELECTOR;

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, nullProviderName, targetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    assertThat("Component element declaration should be set",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
    // Only the provider name is null here; the declaration must still be the same instance and the
    // selector must still be equal to the input.
    assertNull("Provider name should be null", request.getProviderName());
    assertEquals("Target selector should be set", targetSelector, request.getTargetSelector());
  }

  @Test
  public void testConstructorWithNullTargetSelector() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    String providerName = PROVIDER_NAME;
    String nullTargetSelector = null;

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, providerName, nullTargetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    assertThat("Component element declaration should be set",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
    assertEquals("Provider name should be set", providerName, request.getProviderName());
    assertNull("Target selector should be null", request.getTargetSelector());
  }

  /**
   * All three arguments are null at once, so a constructor that rejected any of them, or swapped a
   * null for a default, would fail here.
   */
  @Test
  public void testConstructorWithAllNullParameters() {
    // Given
    ComponentElementDeclaration<?> nullDeclaration = null;
    String nullProviderName = null;
    String nullTargetSelector = null;

    // When
    FieldValuesRequest request = new FieldValuesRequest(nullDeclaration, nullProviderName, nullTargetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    assertNull("Component element declaration should be null", request.getComponentElementDeclaration());
    assertNull("Provider name should be null", request.getProviderName());
    assertNull("Target selector should be null", request.getTargetSelector());
  }

  @Test
  public void testConstructorWithEmptyStrings() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    String emptyProviderName = EMPTY_PROVIDER_NAME;
    String emptyTargetSelector = EMPTY_TARGET_SELECTOR;

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, emptyProviderName, emptyTargetSelector);

    // Then
    assertNotNull("Request should not be null", request);
    assertThat("Component element declaration should be set",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
    // assertEquals compares the content of the strings, so this checks that the empty value is
    // kept, not which String object is returned.
    assertEquals("Provider name should be empty string", emptyProviderName, request.getProviderName());
    assertEquals("Target selector should be empty string", emptyTargetSelector, request.getTargetSelector());
  }

  // Getter Method Tests

  @Test
  public void testGetProviderName() {
    // When
    String result = fieldValuesRequest.getProviderName();

    // Then
    assertEquals("Provider name should match", PROVIDER_NAME, result);
  }

  @Test
  public void testGetTargetSelector() {
    // When
    String result = fieldValuesRequest.getTargetSelector();

    // Then
    assertEquals("Target selector should match", TARGET_SELECTOR, result);
  }

  /**
   * Checks the fixture's declaration against the injected mock by identity, tying the getter to
   * the exact object the runner supplied.
   */
  @Test
  public void testGetComponentElementDeclaration() {
    // When
    ComponentElementDeclaration<?> result = fieldValuesRequest.getComponentElementDeclaration();

    // Then
    assertThat("Component element declaration should match",
               result,
               is(sameInstance(componentElementDeclaration)));
  }

  // State Consistency Tests

  @Test
  public void testStateConsistencyAfterConstruction() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    String providerName = PROVIDER_NAME;
    String targetSelector = TARGET_SELECTOR;

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, providerName, targetSelector);

    // Then - multiple calls should return consistent values
    assertEquals("Provider name should be consistent", providerName, request.getProviderName());
    // Each getter is called twice and both results must equal the input, so a getter that changed
    // or consumed state on its first call would fail on the second.
    assertEquals("Provider name should be consistent on second call", providerName, request.getProviderName());
    assertEquals("Target selector should be consistent", targetSelector, request.getTargetSelector());
    assertEquals("Target selector should be consistent on second call", targetSelector, request.getTargetSelector());
    assertThat("Component element declaration should be consistent",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
    assertThat("Component element declaration should be consistent on second call",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration)));
  }

  /**
   * Unlike the other string checks, this test uses sameInstance on the strings too, so a getter
   * that returned a copy with the same characters would fail.
   */
  @Test
  public void testObjectIdentityPreservation() {
    // Given
    ComponentElementDeclaration<?> specificDeclaration = mock(ComponentElementDeclaration.class);
    String specificProviderName = "specificProvider";
    String specificTargetSelector = "specificSelector";

    FieldValuesRequest request = new FieldValuesRequest(specificDeclaration, specificProviderName, specificTargetSelector);

    // When & Then - objects should be the same instances
    assertThat("Component declaration identity should be preserved",
               request.getComponentElementDeclaration(),
               is(sameInstance(specificDeclaration)));
    assertThat("Provider name identity should be preserved",
               request.getProviderName(),
               is(sameInstance(specificProviderName)));
    assertThat("Target selector identity should be preserved",
               request.getTargetSelector(),
               is(sameInstance(specificTargetSelector)));
  }

  // Parameter Order Tests

  @Test
  public void testConstructorParameterOrder() {
    // Given - using distinct values to verify parameter order
    ComponentElementDeclaration<?> declaration1 = mock(ComponentElementDeclaration.class);
    // The provider name and the target selector are both Strings, so swapping them in the
    // constructor would still compile; distinct values such as "orderTestProvider" and
    // "orderTestSelector" make a swap show up as a failed assertion.
    String provider1 = "orderTestProvider";
    String selector1 = "orderTestSelector";

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration1, provider1, selector1);

    // Then - verify parameters are in correct order
    assertThat("First parameter should be component declaration",
               request.getComponentElementDeclaration(),
               is(sameInstance(declaration1)));
    assertEquals("Second parameter should be provider name",
                 provider1, request.getProviderName());
    assertEquals("Third parameter should be target selector",
                 selector1, request.getTargetSelector());
  }

  // Integration Tests with Real Object Creation

  @Test
  public void testCompleteWorkflowWithRealMockObjects() {
    // Given
    @SuppressWarnings("unchecked")
    ComponentElementDeclaration<?> realComponentDeclaration = mock(ComponentElementDeclaration.class);
    String realProviderName = "integrationTestProvider";
    String realTargetSelector = "integrationTestSelector";

    // When
    FieldValuesRequest request = new FieldValuesRequest(realComponentDeclaration, realProviderName, realTargetSelector);

    // Then
    assertNotNull("Request should be created", request);

    // Verify all getters work correctly
    ComponentElementDeclaration<?> retrievedDeclaration = request.getComponentElementDeclaration();
    // Each getter's result is first stored in a local and then checked, so the values tested are
    // exactly the ones a caller would hold.
    assertThat("Retrieved declaration should match",
               retrievedDeclaration,
               is(sameInstance(realComponentDeclaration)));

    String retrievedProviderName = request.getProviderName();
    assertEquals("Retrieved provider name should match", realProviderName, retrievedProviderName);

    String retrievedTargetSelector = request.getTargetSelector();
    assertEquals("Retrieved target selector should match", realTargetSelector, retrievedTargetSelector);
  }

  @Test
  public void testConstructorWithSpecialCharacters() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    // Symbols, quotes, brackets and backslash escapes must survive unchanged, showing that no
    // escaping or sanitising happens on the way in or out.
    String providerWithSpecialChars = "provider@#$%^&*()";
    String selectorWithSpecialChars = "selector!@#$%^&*()_+-=[]{}|;':\",./<>?";

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, providerWithSpecialChars, selectorWithSpecialChars);

    // Then
    assertNotNull("Request should not be null", request);
    assertEquals("Provider name with special chars should be preserved", providerWithSpecialChars, request.getProviderName());
    assertEquals("Target selector with special chars should be preserved", selectorWithSpecialChars, request.getTargetSelector());
  }

  @Test
  public void testConstructorWithWhitespaceStrings() {
    // Given
    ComponentElementDeclaration<?> declaration = componentElementDeclaration;
    // Leading and trailing spaces, and embedded tab, newline and carriage return characters, must
    // be kept, so neither value is trimmed or normalised.
    String providerWithWhitespace = "  provider with spaces  ";
    String selectorWithWhitespace = "\ttarget\nwith\rwhitespace\t";

    // When
    FieldValuesRequest request = new FieldValuesRequest(declaration, providerWithWhitespace, selectorWithWhitespace);

    // Then
    assertNotNull("Request should not be null", request);
    assertEquals("Provider name with whitespace should be preserved", providerWithWhitespace, request.getProviderName());
    assertEquals("Target selector with whitespace should be preserved", selectorWithWhitespace, request.getTargetSelector());
  }

  // Immutability Tests

  @Test
  public void testImmutabilityOfFields() {
    // Repeated getter calls should return the same references
    // Given
    String originalProvider = "originalProvider";
    // Two rounds of reads are compared against each other by reference, not against the inputs, so
    // this checks that repeated calls return the same object.
    String originalSelector = "originalSelector";
    ComponentElementDeclaration<?> originalDeclaration = componentElementDeclaration;

    FieldValuesRequest request = new FieldValuesRequest(originalDeclaration, originalProvider, originalSelector);

    // When - get values multiple times
    String retrievedProvider1 = request.getProviderName();
    String retrievedSelector1 = request.getTargetSelector();
    ComponentElementDeclaration<?> retrievedDeclaration1 = request.getComponentElementDeclaration();

    String retrievedProvider2 = request.getProviderName();
    String retrievedSelector2 = request.getTargetSelector();
    ComponentElementDeclaration<?> retrievedDeclaration2 = request.getComponentElementDeclaration();

    // Then - all retrieved values should be identical (same references)
    assertThat("Provider name should be the same reference",
               retrievedProvider1,
               is(sameInstance(retrievedProvider2)));
    assertThat("Target selector should be the same reference",
               retrievedSelector1,
               is(sameInstance(retrievedSelector2)));
    assertThat("Component declaration should be the same reference",
               retrievedDeclaration1,
               is(sameInstance(retrievedDeclaration2)));
  }

  // Class Structure Tests

  @Test
  public void testClassIsFinal() {
    // Reads the class-level modifiers through reflection; the test fails if FieldValuesRequest is
    // not declared final.
    assertTrue("FieldValuesRequest class should be final",
               java.lang.reflect.Modifier.isFinal(FieldValuesRequest.class.getModifiers()));
  }

  @Test
  public void testFieldsArePrivateAndFinal() throws Exception {
    // getDeclaredFields returns every field declared in the class itself, whatever its access, but
    // not inherited fields; an empty array passes the loop with no assertions.
    java.lang.reflect.Field[] fields = FieldValuesRequest.class.getDeclaredFields();

    for (java.lang.reflect.Field field : fields) {
      // Skip synthetic fields and fields whose names start with '$'
      if (field.isSynthetic() || field.getName().startsWith("$")) {
        continue;
      }

      // Check that all declared fields are private and final
      assertTrue("Field " + field.getName() + " should be private",
                 java.lang.reflect.Modifier.isPrivate(field.getModifiers()));
      assertTrue("Field " + field.getName() + " should be final",
                 java.lang.reflect.Modifier.isFinal(field.getModifiers()));
    }
  }

  @Test
  public void testConstructorIsPublic() throws Exception {
    // getConstructor matches only a public constructor with exactly these parameter types, and
    // throws NoSuchMethodException if none exists, so a missing constructor ends the test with an
    // error rather than an assertion failure. The raw ComponentElementDeclaration class is used
    // because the generic parameter is erased at runtime.
    java.lang.reflect.Constructor<FieldValuesRequest> constructor =
        FieldValuesRequest.class.getConstructor(ComponentElementDeclaration.class, String.class, String.class);

    assertTrue("Constructor should be public",
               java.lang.reflect.Modifier.isPublic(constructor.getModifiers()));
  }

  @Test
  public void testAllGettersArePublic() throws Exception {
    // getMethods lists public methods, inherited ones included, so a matching getter declared in a
    // supertype also counts.
    java.lang.reflect.Method[] methods = FieldValuesRequest.class.getMethods();

    // One flag per getter records that it was found, because the loop alone cannot tell a getter
    // that passed its checks from one that never appeared.
    boolean foundGetProviderName = false;
    boolean foundGetTargetSelector = false;
    boolean foundGetComponentElementDeclaration = false;

    for (java.lang.reflect.Method method : methods) {
      // The zero-parameter condition ignores any overload with arguments, so only the plain
      // accessor is checked.
      if (method.getName().equals("getProviderName") && method.getParameterCount() == 0) {
        foundGetProviderName = true;
        assertTrue("getProviderName should be public",
                   java.lang.reflect.Modifier.isPublic(method.getModifiers()));
        // The return type must be exactly String.class; a method declared to return another type
        // would fail even if it returned strings.
        assertEquals("getProviderName should return String",
                     String.class, method.getReturnType());
      } else if (method.getName().equals("getTargetSelector") && method.getParameterCount() == 0) {
        foundGetTargetSelector = true;
        assertTrue("getTargetSelector should be public",
                   java.lang.reflect.Modifier.isPublic(method.getModifiers()));
        assertEquals("getTargetSelector should return String",
                     String.class, method.getReturnType());
      } else if (method.getName().equals("getComponentElementDeclaration") && method.getParameterCount() == 0) {
        foundGetComponentElementDeclaration = true;
        assertTrue("getComponentElementDeclaration should be public",
                   java.lang.reflect.Modifier.isPublic(method.getModifiers()));
        // The generic return type erases to the raw ComponentElementDeclaration class, so this
        // comparison ignores the type argument.
        assertEquals("getComponentElementDeclaration should return ComponentElementDeclaration",
                     ComponentElementDeclaration.class, method.getReturnType());
      }
    }

    // Each check fails if its getter was never matched in the loop, for example after a rename or
    // a change in parameter count.
    assertTrue("Should find getProviderName method", foundGetProviderName);
    assertTrue("Should find getTargetSelector method", foundGetTargetSelector);
    assertTrue("Should find getComponentElementDeclaration method", foundGetComponentElementDeclaration);
  }

  /**
   * Local helper with the same (message, condition) argument order as JUnit's assertTrue; it
   * throws AssertionError with the given message when the condition is false, which the runner
   * reports as a test failure.
   */
  private void assertTrue(String message, boolean condition) {
    if (!condition) {
      throw new AssertionError(message);
    }
  }
}
