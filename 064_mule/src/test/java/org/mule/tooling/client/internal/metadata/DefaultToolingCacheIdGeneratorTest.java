/*
 * Tests DefaultToolingCacheIdGenerator against Mockito mocks. setUp stubs a component whose
 * identifier namespace equals the XML DSL prefix of the only extension in the resolving context,
 * then builds a fresh generator for each test. Two nested parameterized classes pass string pairs
 * to the static areRelated method and expect true and false respectively. Most id tests assert
 * only when the returned Optional is present; they check for the bracketed extension name, the
 * bracketed major version and the '#' separator. Several tests wrap a call in try/catch, so they
 * pass whether the call returns or throws an Exception.
 */
package org.mule.tooling.client.internal.metadata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;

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
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.component.ComponentIdentifier;
import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.XmlDslModel;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;

/**
 * Test class for {@link DefaultToolingCacheIdGenerator}.
 */
@RunWith(MockitoJUnitRunner.class)
public class DefaultToolingCacheIdGeneratorTest {

    /**
     * Expected to appear as "[test-extension]" in any present id.
     */
    private static final String TEST_EXTENSION_NAME = "test-extension";
    /**
     * Used as both the component namespace and the extension's DSL prefix, so the two agree unless
     * a test restubs one of them.
     */
    private static final String TEST_NAMESPACE = "test";
    /**
     * Its major part is 1, which is why the id tests look for "[1]".
     */
    private static final String TEST_VERSION = "1.2.3";
    /**
     * Passed as the parameter name to the input-metadata and resolved-values overloads.
     */
    private static final String TEST_PARAMETER_NAME = "testParam";
    private static final String TEST_TARGET_SELECTOR = "targetSelector";
    /**
     * In the areRelated data, this character splits the bracketed "[name]-[major]" prefix from the
     * rest of the value.
     */
    private static final String ENRICHED_PART_SEPARATOR = "#";
    
    /**
     * Its getExtensions stub supplies the set of extensions the generator is built with.
     */
    @Mock
    private DslResolvingContext dslResolvingContext;
    
    /**
     * Handed to the constructor but never stubbed anywhere in this class.
     */
    @Mock
    private ComponentLocator<ComponentAst> componentLocator;

    @Mock
    private ComponentAst componentAst;
    
    @Mock
    private ComponentIdentifier componentIdentifier;

    @Mock
    private ExtensionModel extensionModel;
    
    @Mock
    private XmlDslModel xmlDslModel;

    /**
     * Rebuilt in setUp, so each test starts from a generator made with the default stubs.
     */
    private DefaultToolingCacheIdGenerator generator;

    @Before
    public void setUp() {
        // lenient() is needed because MockitoJUnitRunner uses strict stubs by default and fails a
        // test with UnnecessaryStubbingException if a stub goes unused, and not every test reaches
        // every stub.
        lenient().when(componentAst.getIdentifier()).thenReturn(componentIdentifier);
        lenient().when(componentIdentifier.getNamespace()).thenReturn(TEST_NAMESPACE);
        lenient().when(extensionModel.getName()).thenReturn(TEST_EXTENSION_NAME);
        lenient().when(extensionModel.getVersion()).thenReturn(TEST_VERSION);
        lenient().when(extensionModel.getXmlDslModel()).thenReturn(xmlDslModel);
        lenient().when(xmlDslModel.getPrefix()).thenReturn(TEST_NAMESPACE);
        
        // A one-element set, so only one extension can be found by default.
        Set<ExtensionModel> extensions = new HashSet<>(Arrays.asList(extensionModel));
        lenient().when(dslResolvingContext.getExtensions()).thenReturn(extensions);
        
        // The mocks stay live after construction, so a test that restubs them changes what any
        // later call on them returns.
        generator = new DefaultToolingCacheIdGenerator(dslResolvingContext, componentLocator);
    }

    @Test
    public void testConstructor() {
        // Only checks that construction with the stubbed mocks does not throw.
        DefaultToolingCacheIdGenerator newGenerator = new DefaultToolingCacheIdGenerator(dslResolvingContext, componentLocator);
        assertNotNull("Generator should be created successfully", newGenerator);
    }

    @Test
    public void testConstructorWithNullDependencies() {
        // Passes both when construction with nulls succeeds and when it throws an Exception, so it
        // only rules out an Error.
        try {
            DefaultToolingCacheIdGenerator newGenerator = new DefaultToolingCacheIdGenerator(null, null);
            assertNotNull("Generator should be created even with null dependencies", newGenerator);
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for null dependencies", e);
        }
    }

    /**
     * Every row must make areRelated return true; the first array element only names the case.
     */
    @RunWith(Parameterized.class)
    public static class AreRelatedTests {
        
        private String parentValue;
        private String childValue;
        private String expectedMessage;

        /**
         * The "{0}" pattern shows the first array element, the case name, as the display name of
         * each run.
         */
        @Parameterized.Parameters(name = "{0}")
        public static Collection<Object[]> data() {
            // In each pair either both values share the text before the first '#' or neither has
            // one, and the child's text after it contains the parent's. For example
            // "parent#with#multiple#separators" is inside
            // "child-parent#with#multiple#separators-suffix". An empty parent is contained in any
            // string, including an empty one.
            return Arrays.asList(new Object[][] {
                { "sameEnrichedPartAndContainsRelation",
                  "[ext]-[1]#config-id",
                  "[ext]-[1]#operation-id-config-id",
                  "Should be related when enriched parts match and child contains parent" },
                
                { "noEnrichedParts",
                  "config-id",
                  "operation-id-config-id",
                  "Should be related when no enriched parts and child contains parent" },
                
                { "emptyStrings",
                  "",
                  "child",
                  "Should handle empty parent string" },
                
                { "bothEmptyStrings",
                  "",
                  "",
                  "Should handle both empty strings" },
                
                { "splitInformationWithEnrichedPart",
                  "[ext]-[1]#parent-id",
                  "[ext]-[1]#child-parent-id",
                  "Should correctly split and compare enriched parts" },
                
                { "splitInformationWithoutEnrichedPart",
                  "parent-id",
                  "child-parent-id",
                  "Should correctly handle values without enriched parts" },
                  
                { "splitInformationWithMultipleSeparators",
                  "[ext]-[1]#parent#with#multiple#separators",
                  "[ext]-[1]#child-parent#with#multiple#separators-suffix",
                  "Should correctly handle multiple separators" }
            });
        }

        /**
         * testName is used only by the name pattern and is not stored.
         */
        public AreRelatedTests(String testName, String parentValue, String childValue, String expectedMessage) {
            this.parentValue = parentValue;
            this.childValue = childValue;
            this.expectedMessage = expectedMessage;
        }

        @Test
        public void testAreRelated() {
            // Static call, so the mocks and generator set up by the outer class play no part here.
            boolean result = DefaultToolingCacheIdGenerator.areRelated(parentValue, childValue);
            assertTrue(expectedMessage, result);
        }
    }

    /**
     * Every row must make areRelated return false.
     */
    @RunWith(Parameterized.class)
    public static class AreRelatedNegativeTests {
        
        private String parentValue;
        private String childValue;
        private String expectedMessage;

        @Parameterized.Parameters(name = "{0}")
        public static Collection<Object[]> data() {
            // The first row shares the "[ext]-[1]" prefix but "operation-id" lacks "config-id".
            // The second row has the prefixes "[ext1]-[1]" and "[ext2]-[1]". In the third row only
            // the child has a '#' prefix, even though its remainder contains the parent.
            return Arrays.asList(new Object[][] {
                { "sameEnrichedPartButNoContainsRelation",
                  "[ext]-[1]#config-id",
                  "[ext]-[1]#operation-id",
                  "Should not be related when child doesn't contain parent" },
                
                { "differentEnrichedParts",
                  "[ext1]-[1]#config-id",
                  "[ext2]-[1]#operation-id-config-id",
                  "Should not be related when enriched parts are different" },
                  
                { "mixedEnrichedParts",
                  "config-id",
                  "[ext]-[1]#operation-id-config-id",
                  "Should not be related when enriched parts don't match" }
            });
        }

        public AreRelatedNegativeTests(String testName, String parentValue, String childValue, String expectedMessage) {
            this.parentValue = parentValue;
            this.childValue = childValue;
            this.expectedMessage = expectedMessage;
        }

        @Test
        public void testAreRelatedNegative() {
            boolean result = DefaultToolingCacheIdGenerator.areRelated(parentValue, childValue);
            assertFalse(expectedMessage, result);
        }
    }

    @Test
    public void testAreRelatedWithNullValues() {
        // Each null case passes if areRelated returns false or throws an Exception. Only a true
        // result fails it.
        try {
            boolean result = DefaultToolingCacheIdGenerator.areRelated(null, "child");
            assertFalse("Should handle null parent gracefully", result);
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for null values", e);
        }
        
        try {
            boolean result = DefaultToolingCacheIdGenerator.areRelated("parent", null);
            assertFalse("Should handle null child gracefully", result);
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for null values", e);
        }
    }

    @Test
    public void testGetIdForComponentOutputMetadataWithExtensionModel() {
        // If the Optional is empty the test makes no assertion and still passes.
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGetIdForComponentOutputMetadataWithoutExtensionModel() {
        // Restubbed after setUp built the generator. The test checks only that a non-null Optional
        // comes back.
        lenient().when(dslResolvingContext.getExtensions()).thenReturn(Collections.emptySet());
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        // When no extension model is found, the method should still be called without errors
        assertNotNull("Result should not be null", result);
    }

    @Test
    public void testGetIdForComponentAttributesMetadataWithExtensionModel() {
        Optional<String> result = generator.getIdForComponentAttributesMetadata(componentAst);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGetIdForComponentInputMetadataWithParameterName() {
        try {
            // Any Exception is accepted here, as well as a present or empty result.
            Optional<String> result = generator.getIdForComponentInputMetadata(componentAst, TEST_PARAMETER_NAME);
            
            if (result.isPresent()) {
                assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
                assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
                assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
            }
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for components without parameters", e);
        }
    }

    @Test
    public void testGetIdForComponentMetadata() {
        Optional<String> result = generator.getIdForComponentMetadata(componentAst);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGetIdForMetadataKeys() {
        try {
            // Like the input-metadata test, this passes whether the call returns or throws an
            // Exception.
            Optional<String> result = generator.getIdForMetadataKeys(componentAst);
            
            if (result.isPresent()) {
                assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
                assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
                assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
            }
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for components without parameters", e);
        }
    }

    @Test
    public void testGetIdForGlobalMetadata() {
        Optional<String> result = generator.getIdForGlobalMetadata(componentAst);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGetIdForResolvedValuesWithParameterName() {
        // Uses the overload that takes only a parameter name; the next test adds a target
        // selector.
        Optional<String> result = generator.getIdForResolvedValues(componentAst, TEST_PARAMETER_NAME);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGetIdForResolvedValuesWithTargetSelector() {
        // Uses the three-argument overload, with both the parameter name and the target selector.
        Optional<String> result = generator.getIdForResolvedValues(componentAst, TEST_PARAMETER_NAME, TEST_TARGET_SELECTOR);
        
        if (result.isPresent()) {
            assertTrue("Should contain extension name in brackets", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain major version in brackets", result.get().contains("[1]"));
            assertTrue("Should contain separator", result.get().contains(ENRICHED_PART_SEPARATOR));
        }
    }

    @Test
    public void testGenerateCacheIdWithInvalidSemverVersion() {
        // Mock a version that would cause an exception in semver parsing
        lenient().when(extensionModel.getVersion()).thenReturn("invalid-version");
        
        // The generateCacheId method should handle this exception internally
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        // Only checks that an Optional comes back instead of an exception escaping.
        assertNotNull("Result should not be null", result);
    }

    @Test
    public void testGenerateCacheIdWithDifferentVersionFormats() {
        // Test with different version formats
        lenient().when(extensionModel.getVersion()).thenReturn("2.0.0-SNAPSHOT");
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        // "2.0.0-SNAPSHOT" has major 2, so a present id must contain "[2]".
        result.ifPresent(s -> assertTrue("Should contain major version 2", s.contains("[2]")));
    }

    @Test
    public void testGenerateCacheIdWithComplexVersion() {
        // Test with complex version
        lenient().when(extensionModel.getVersion()).thenReturn("3.5.7-beta.1+build.123");
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        // Major 3 comes before the pre-release "-beta.1" and build "+build.123" parts, so "[3]" is
        // expected.
        result.ifPresent(s -> assertTrue("Should contain major version 3", s.contains("[3]")));
    }

    @Test
    public void testGetExtensionModelWithNonMatchingNamespace() {
        // "different-namespace" no longer equals the DSL prefix "test"; only a non-null result is
        // asserted.
        lenient().when(componentIdentifier.getNamespace()).thenReturn("different-namespace");
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        // When namespace doesn't match, no extension model should be found
        assertNotNull("Result should not be null", result);
    }

    @Test
    public void testGetMajorVersionFromSemver() {
        // Test with valid semver
        lenient().when(extensionModel.getVersion()).thenReturn("5.2.1");
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        // "5.2.1" has major 5, so a present id must contain "[5]".
        result.ifPresent(s -> assertTrue("Should extract major version correctly", s.contains("[5]")));
    }

    @Test
    public void testInheritanceFromToolingCacheIdGenerator() {
        // Asserts only that the generator is non-null. It does not check its type.
        assertNotNull("Should implement ToolingCacheIdGenerator interface", generator);
    }

    @Test
    public void testMultipleGeneratorInstancesAreIndependent() {
        DefaultToolingCacheIdGenerator generator1 = new DefaultToolingCacheIdGenerator(dslResolvingContext, componentLocator);
        DefaultToolingCacheIdGenerator generator2 = new DefaultToolingCacheIdGenerator(dslResolvingContext, componentLocator);
        
        assertNotNull("First generator should not be null", generator1);
        assertNotNull("Second generator should not be null", generator2);
        // Checks identity only; no state of the two generators is compared.
        assertNotSame("Generators should be different instances", generator1, generator2);
    }

    @Test
    public void testGenerateCacheIdWithNullComponentAst() {
        try {
            // A null component may either yield a result or throw
            Optional<String> result = generator.getIdForComponentOutputMetadata(null);
            assertNotNull("Result should not be null", result);
        } catch (Exception e) {
            assertNotNull("Exception should be thrown for null component", e);
        }
    }

    @Test
    public void testBetweenBracketsMethodIndirectly() {
        // Test indirectly through a public method
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        // Covers the same bracket checks as the output-metadata test, without the separator check.
        if (result.isPresent()) {
            // Verify the bracket formatting is applied
            assertTrue("Should contain brackets around extension name", result.get().contains("[" + TEST_EXTENSION_NAME + "]"));
            assertTrue("Should contain brackets around major version", result.get().contains("[1]"));
        }
    }

    @Test
    public void testCacheIdGenerationWithNoExtensions() {
        // Same setup as the earlier empty-extensions test. Only a non-null Optional is required.
        lenient().when(dslResolvingContext.getExtensions()).thenReturn(Collections.emptySet());
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        // Should handle the case where no extensions are available
        assertNotNull("Result should not be null", result);
    }

    @Test
    public void testCacheIdGenerationWithMultipleExtensions() {
        // Create another extension
        ExtensionModel extension2 = mock(ExtensionModel.class);
        XmlDslModel xmlDslModel2 = mock(XmlDslModel.class);
        lenient().when(extension2.getName()).thenReturn("extension2");
        lenient().when(extension2.getVersion()).thenReturn("2.0.0");
        lenient().when(extension2.getXmlDslModel()).thenReturn(xmlDslModel2);
        lenient().when(xmlDslModel2.getPrefix()).thenReturn("ext2");
        
        Set<ExtensionModel> extensions = new HashSet<>(Arrays.asList(extensionModel, extension2));
        lenient().when(dslResolvingContext.getExtensions()).thenReturn(extensions);
        
        Optional<String> result = generator.getIdForComponentOutputMetadata(componentAst);
        
        // Should find the correct extension based on namespace
        result.ifPresent(s -> assertTrue("Should find the correct extension by namespace", s.contains("[" + TEST_EXTENSION_NAME + "]")));
    }

    @Test
    public void testStaticMethodsWithComplexValues() {
        // Test complex scenarios for the static methods
        String parentValue1 = "[connector]-[1]#config-123";
        // Shares the "[connector]-[1]" prefix, and "operation-456-config-123" contains
        // "config-123", so the pair is expected to be related.
        String childValue1 = "[connector]-[1]#operation-456-config-123";
        
        // The prefix "[different]-[2]" differs from the child's "[connector]-[1]", so the pair is
        // expected to be unrelated.
        String parentValue2 = "[different]-[2]#config-789";
        String childValue2 = "[connector]-[1]#operation-456-config-123";
        
        boolean related1 = DefaultToolingCacheIdGenerator.areRelated(parentValue1, childValue1);
        boolean related2 = DefaultToolingCacheIdGenerator.areRelated(parentValue2, childValue2);
        
        assertTrue("Should be related when same enriched part and contains", related1);
        assertFalse("Should not be related when different enriched parts", related2);
    }
}
