/*
 * Exercises the ToolingCacheIdGenerator contract through a stub, TestToolingCacheIdGenerator,
 * which returns a fixed ID string per method for any non-null component and an empty Optional for
 * null. Each test builds a fresh stub in setUp, calls one method, and checks both presence and the
 * exact text. IDs that take a parameter name or target selector are built by plain string
 * concatenation, so a null argument appears as the text "null". The stub does not override the
 * dependency method, so those tests expect the interface default to give empty, and
 * OverriddenToolingCacheIdGenerator checks that overriding it takes effect.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class ToolingCacheIdGeneratorTest {

    /**
     * Rebuilt before every test so no test shares an instance with another; the stub itself
     * declares no fields.
     */
    private TestToolingCacheIdGenerator generator;
    /**
     * A Mockito mock of Object, used only as a non-null component; no stub method calls into it,
     * so it needs no stubbing.
     */
    private Object mockComponent;

    @Before
    public void setUp() {
        generator = new TestToolingCacheIdGenerator();
        mockComponent = mock(Object.class);
    }

    @Test
    public void testGetIdForResolvedValuesDependencyDefaultImplementation() {
        Optional<String> result = generator.getIdForResolvedValuesDependency(mockComponent);

        assertNotNull("Result should not be null", result);
        assertFalse("Default implementation should return empty Optional", result.isPresent());
    }

    @Test
    public void testGetIdForResolvedValuesDependencyWithNullComponent() {
        // A null component passed to the default must still yield an Optional, neither null nor an
        // exception.
        Optional<String> result = generator.getIdForResolvedValuesDependency(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Default implementation should return empty Optional even with null component", result.isPresent());
    }

    @Test
    public void testGetIdForComponentOutputMetadata() {
        Optional<String> result = generator.getIdForComponentOutputMetadata(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected output metadata ID", "output-metadata-id", result.get());
    }

    @Test
    public void testGetIdForComponentOutputMetadataWithNull() {
        // Every stub method checks component == null before building the ID, so null maps to
        // Optional.empty() and nothing is thrown.
        Optional<String> result = generator.getIdForComponentOutputMetadata(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForComponentAttributesMetadata() {
        Optional<String> result = generator.getIdForComponentAttributesMetadata(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected attributes metadata ID", "attributes-metadata-id", result.get());
    }

    @Test
    public void testGetIdForComponentAttributesMetadataWithNull() {
        Optional<String> result = generator.getIdForComponentAttributesMetadata(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    /**
     * When this class is run, Parameterized creates one instance per row returned by data() and
     * passes the four columns to the constructor in order.
     */
    @RunWith(Parameterized.class)
    public static class GetIdForComponentInputMetadataTests {

        private String testName;
        private String parameterName;
        private String expectedResult;
        private String expectedMessage;
        private TestToolingCacheIdGenerator generator;
        private Object mockComponent;

        /**
         * The name pattern {0} labels each run with the first column, for example "nullParameter".
         */
        @Parameterized.Parameters(name = "{0}")
        public static Collection<Object[]> data() {
            // Columns are testName, parameterName, expectedResult, expectedMessage. The null row
            // expects "input-metadata-id-null" because Java string concatenation renders a null
            // reference as "null"; the empty row expects a trailing hyphen, "input-metadata-id-".
            return Arrays.asList(new Object[][] {
                    {"testParam", "testParam", "input-metadata-id-testParam", "Expected input metadata ID"},
                    {"nullParameter", null, "input-metadata-id-null", "Expected input metadata ID with null param"},
                    {"emptyParameter", "", "input-metadata-id-", "Expected input metadata ID with empty param"}
            });
        }

        /**
         * Parameter order must match the column order in data(), since Parameterized passes each
         * row's values positionally.
         */
        public GetIdForComponentInputMetadataTests(String testName, String parameterName, String expectedResult, String expectedMessage) {
            this.testName = testName;
            this.parameterName = parameterName;
            this.expectedResult = expectedResult;
            this.expectedMessage = expectedMessage;
        }

        @Before
        public void setUp() {
            // Each parameterized instance gets its own stub and mock, independent of the outer
            // class's setUp.
            generator = new TestToolingCacheIdGenerator();
            mockComponent = mock(Object.class);
        }

        @Test
        public void testGetIdForComponentInputMetadata() {
            Optional<String> result = generator.getIdForComponentInputMetadata(mockComponent, parameterName);

            assertNotNull("Result should not be null", result);
            assertTrue("Test implementation should return present Optional", result.isPresent());
            assertEquals(expectedMessage, expectedResult, result.get());
        }
    }

    /**
     * Only the component decides emptiness; a non-null parameter name does not make the result
     * present.
     */
    @Test
    public void testGetIdForComponentInputMetadataWithNullComponent() {
        Optional<String> result = generator.getIdForComponentInputMetadata(null, "testParam");

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForComponentMetadata() {
        Optional<String> result = generator.getIdForComponentMetadata(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected component metadata ID", "component-metadata-id", result.get());
    }

    @Test
    public void testGetIdForComponentMetadataWithNull() {
        Optional<String> result = generator.getIdForComponentMetadata(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForMetadataKeys() {
        Optional<String> result = generator.getIdForMetadataKeys(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected metadata keys ID", "metadata-keys-id", result.get());
    }

    @Test
    public void testGetIdForMetadataKeysWithNull() {
        Optional<String> result = generator.getIdForMetadataKeys(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForGlobalMetadata() {
        Optional<String> result = generator.getIdForGlobalMetadata(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected global metadata ID", "global-metadata-id", result.get());
    }

    @Test
    public void testGetIdForGlobalMetadataWithNull() {
        Optional<String> result = generator.getIdForGlobalMetadata(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForResolvedValuesWithParameter() {
        // Two-argument overload: the ID is the prefix plus the parameter name, so "testParam"
        // gives "resolved-values-id-testParam".
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, "testParam");

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID", "resolved-values-id-testParam", result.get());
    }

    @Test
    public void testGetIdForResolvedValuesWithParameterAndNull() {
        Optional<String> result = generator.getIdForResolvedValues(null, "testParam");

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForResolvedValuesWithNullParameter() {
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, null);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID with null param", "resolved-values-id-null", result.get());
    }

    @Test
    public void testGetIdForResolvedValuesWithTargetSelector() {
        // Three-argument overload joins parameter and selector with a hyphen: "testParam" and
        // "testSelector" give "resolved-values-id-testParam-testSelector".
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, "testParam", "testSelector");

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID with selector", "resolved-values-id-testParam-testSelector", result.get());
    }

    @Test
    public void testGetIdForResolvedValuesWithTargetSelectorAndNullComponent() {
        Optional<String> result = generator.getIdForResolvedValues(null, "testParam", "testSelector");

        assertNotNull("Result should not be null", result);
        assertFalse("Should return empty Optional for null component", result.isPresent());
    }

    @Test
    public void testGetIdForResolvedValuesWithNullParameterAndSelector() {
        // A null parameter name is concatenated as "null", giving
        // "resolved-values-id-null-testSelector".
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, null, "testSelector");

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID with null param and selector", "resolved-values-id-null-testSelector", result.get());
    }

    @Test
    public void testGetIdForResolvedValuesWithParameterAndNullSelector() {
        // The null selector likewise becomes "null" at the end:
        // "resolved-values-id-testParam-null".
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, "testParam", null);

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID with null selector", "resolved-values-id-testParam-null", result.get());
    }

    @Test
    public void testGetIdForResolvedValuesWithEmptyStrings() {
        // Empty strings leave only the separators: "resolved-values-id-" plus "" plus "-" plus ""
        // gives "resolved-values-id--".
        Optional<String> result = generator.getIdForResolvedValues(mockComponent, "", "");

        assertNotNull("Result should not be null", result);
        assertTrue("Test implementation should return present Optional", result.isPresent());
        assertEquals("Expected resolved values ID with empty strings", "resolved-values-id--", result.get());
    }

    @Test
    public void testAllMethodsWithSameComponent() {
        // A plain new Object() replaces the mock, showing the stub tests only for null and accepts
        // any object.
        Object component = new Object();

        Optional<String> outputResult = generator.getIdForComponentOutputMetadata(component);
        Optional<String> attributesResult = generator.getIdForComponentAttributesMetadata(component);
        Optional<String> inputResult = generator.getIdForComponentInputMetadata(component, "param");
        Optional<String> componentResult = generator.getIdForComponentMetadata(component);
        Optional<String> keysResult = generator.getIdForMetadataKeys(component);
        Optional<String> globalResult = generator.getIdForGlobalMetadata(component);
        Optional<String> valuesResult = generator.getIdForResolvedValues(component, "param");
        Optional<String> valuesSelectorResult = generator.getIdForResolvedValues(component, "param", "selector");
        // All eight overridden methods must give a present ID, while the dependency method, left
        // to the interface default, stays empty.
        Optional<String> dependencyResult = generator.getIdForResolvedValuesDependency(component);

        assertTrue("Output metadata should be present", outputResult.isPresent());
        assertTrue("Attributes metadata should be present", attributesResult.isPresent());
        assertTrue("Input metadata should be present", inputResult.isPresent());
        assertTrue("Component metadata should be present", componentResult.isPresent());
        assertTrue("Metadata keys should be present", keysResult.isPresent());
        assertTrue("Global metadata should be present", globalResult.isPresent());
        assertTrue("Resolved values should be present", valuesResult.isPresent());
        assertTrue("Resolved values with selector should be present", valuesSelectorResult.isPresent());
        assertFalse("Dependency default method should return empty", dependencyResult.isPresent());
    }

    /**
     * Every overridden method follows one pattern: empty for a null component, otherwise a
     * constant prefix, optionally followed by the arguments. getIdForResolvedValuesDependency is
     * left to the interface default.
     */
    private static class TestToolingCacheIdGenerator implements ToolingCacheIdGenerator<Object> {

        @Override
        public Optional<String> getIdForComponentOutputMetadata(Object component) {
            return component == null ? Optional.empty() : Optional.of("output-metadata-id");
        }

        @Override
        public Optional<String> getIdForComponentAttributesMetadata(Object component) {
            return component == null ? Optional.empty() : Optional.of("attributes-metadata-id");
        }

        @Override
        public Optional<String> getIdForComponentInputMetadata(Object component, String parameterName) {
            // parameterName is not checked, so concatenation renders null as "null" and "" as
            // nothing after the hyphen.
            return component == null ? Optional.empty() : Optional.of("input-metadata-id-" + parameterName);
        }

        @Override
        public Optional<String> getIdForComponentMetadata(Object component) {
            return component == null ? Optional.empty() : Optional.of("component-metadata-id");
        }

        @Override
        public Optional<String> getIdForMetadataKeys(Object component) {
            return component == null ? Optional.empty() : Optional.of("metadata-keys-id");
        }

        @Override
        public Optional<String> getIdForGlobalMetadata(Object component) {
            return component == null ? Optional.empty() : Optional.of("global-metadata-id");
        }

        @Override
        public Optional<String> getIdForResolvedValues(Object component, String parameterName) {
            return component == null ? Optional.empty() : Optional.of("resolved-values-id-" + parameterName);
        }

        @Override
        public Optional<String> getIdForResolvedValues(Object component, String parameterName, String targetSelector) {
            // The "-" separator is inserted even when either argument is null or empty, so two
            // empty strings still leave two hyphens.
            return component == null ? Optional.empty() : Optional.of("resolved-values-id-" + parameterName + "-" + targetSelector);
        }
    }

    /**
     * Overriding the default in a subclass must replace its result: a non-null component now
     * yields "overridden-dependency-id" instead of empty.
     */
    @Test
    public void testOverriddenDefaultMethod() {
        OverriddenToolingCacheIdGenerator overriddenGenerator = new OverriddenToolingCacheIdGenerator();
        Optional<String> result = overriddenGenerator.getIdForResolvedValuesDependency(mockComponent);

        assertNotNull("Result should not be null", result);
        assertTrue("Overridden implementation should return present Optional", result.isPresent());
        assertEquals("Expected overridden dependency ID", "overridden-dependency-id", result.get());
    }

    @Test
    public void testOverriddenDefaultMethodWithNull() {
        OverriddenToolingCacheIdGenerator overriddenGenerator = new OverriddenToolingCacheIdGenerator();
        Optional<String> result = overriddenGenerator.getIdForResolvedValuesDependency(null);

        assertNotNull("Result should not be null", result);
        assertFalse("Overridden implementation should return empty for null component", result.isPresent());
    }

    /**
     * Extends the stub so every other method keeps its stub behaviour and only the dependency
     * method changes, following the same null-gives-empty rule.
     */
    private static class OverriddenToolingCacheIdGenerator extends TestToolingCacheIdGenerator {
        @Override
        public Optional<String> getIdForResolvedValuesDependency(Object component) {
            return component == null ? Optional.empty() : Optional.of("overridden-dependency-id");
        }
    }
}
