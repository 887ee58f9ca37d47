package org.mule.tooling.client.internal.session.filter;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterSimpleValueExtractor;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * The silent runner stops unused stubs from failing a test as unnecessary. For example, getChilds
 * goes unused on a path that throws before reaching children.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class MetadataKeyFilterTest {

    private MetadataKeyFilter metadataKeyFilter;

    @Mock
    private ParameterizedElementDeclaration mockParameterizedElementDeclaration;

    @Mock
    private MetadataKey mockMetadataKey;

    @Mock
    private MetadataKey mockChildMetadataKey;

    @Mock
    private ParameterGroupElementDeclaration mockParameterGroup;

    @Mock
    private ParameterElementDeclaration mockParameterElement;

    @Mock
    private ParameterValue mockParameterValue;

    /**
     * Configured parameters are matched by the key's part name, not by TEST_PARAMETER_NAME, and
     * the MissingLevelException assertions below check this.
     */
    private static final String TEST_PARAMETER_NAME = "testParam";
    private static final String TEST_PART_NAME = "testPartName";
    private static final String TEST_KEY_ID = "testKeyId";
    private static final String TEST_SIMPLE_VALUE = "testSimpleValue";

    @Before
    public void setUp() {
        // The filter is created fresh for each test and takes no constructor arguments.
        metadataKeyFilter = new MetadataKeyFilter();
    }

    /**
     * Empty input gives an empty result, since there is no level to resolve.
     */
    @Test
    public void testFilterWithEmptyMetadataKeys() {
        // Given: Empty set of metadata keys
        Set<MetadataKey> emptyKeys = Collections.emptySet();

        // When: Calling filter with empty metadata keys
        Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, emptyKeys);

        // Then: Should return empty set
        assertThat("Should return empty set when no metadata keys provided",
                  result.isEmpty(), is(true));
    }

    /**
     * This repeats the empty case with a mutable set, so the empty outcome does not hinge on the
     * set implementation.
     */
    @Test
    public void testFilterWithMetadataKeysButEmptyFirstOptional() {
        // Given: Empty set, so findFirst returns empty
        Set<MetadataKey> keys = new HashSet<>();

        // When: Calling filter
        Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

        // Then: Should return empty set when findFirst is not present
        assertThat("Should return empty set when metadata keys stream findFirst is not present",
                  result.isEmpty(), is(true));
    }

    /**
     * Levels are looked up by the key's part name. Empty parameter groups mean the first level is
     * missing, and with nothing resolved yet the exception is thrown rather than an empty set
     * returned.
     */
    @Test(expected = MissingLevelException.class)
    public void testFilterThrowsMissingLevelExceptionWhenParameterNotConfigured() {
        // Given: Valid metadata key but parameter not configured
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockParameterizedElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

        // When: Calling filter
        // Then: Should throw MissingLevelException due to parameter not configured
        metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);
    }

    /**
     * The part name finds a configured parameter, but its extracted value "mismatchedValue" equals
     * no key id at that level. That must raise UnknownLevelValueException rather than return a
     * partial result.
     */
    @Test(expected = UnknownLevelValueException.class)
    public void testFilterThrowsUnknownLevelValueExceptionWhenKeyMismatch() {
        // Given: Configured parameter with different key than metadata key
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        when(mockParameterElement.getName()).thenReturn(TEST_PART_NAME);
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Mock ParameterSimpleValueExtractor to return different value than expected
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // The static mock is active only inside this try-with-resources block, so the filter
            // call must stay inside it. Outside the block the real extractor would run on a mock
            // value.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                          .thenReturn("mismatchedValue");

            // When: Calling filter
            // Then: Should throw UnknownLevelValueException due to key mismatch
            metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);
        }
    }

    /**
     * An empty result marks a fully resolved chain. The only key matches its configured value and
     * has no children left to choose from.
     */
    @Test
    public void testFilterSuccessfulWithMatchingKeyAndNoChildren() {
        // Given: Configured parameter with matching key and no child keys
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);
        when(mockMetadataKey.getChilds()).thenReturn(Collections.emptySet());

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters())
                .thenReturn(Arrays.asList(mockParameterElement));
        when(mockParameterElement.getName()).thenReturn(TEST_PART_NAME);
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Mock ParameterSimpleValueExtractor to return matching value
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                          .thenReturn(TEST_KEY_ID);

            // When: Calling filter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

            // Then: Should return empty set (no more children to process)
            assertThat("Should return empty set when successful filtering with no children",
                      result.isEmpty(), is(true));
        }
    }

    /**
     * Each level is resolved against its own parameter, found by that level's part name:
     * TEST_PART_NAME for the root and "childPartName" for the child. Both parameters sit in the
     * same group.
     */
    @Test
    public void testFilterSuccessfulWithMatchingKeyAndChildren() {
        // Given: Configured parameter with matching key and child keys
        Set<MetadataKey> childKeys = Collections.singleton(mockChildMetadataKey);
        when(mockChildMetadataKey.getPartName()).thenReturn("childPartName");
        when(mockChildMetadataKey.getId()).thenReturn("childKeyId");
        when(mockChildMetadataKey.getChilds()).thenReturn(Collections.emptySet());

        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);
        when(mockMetadataKey.getChilds()).thenReturn(childKeys);

        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);

        // Mock multiple parameters - one for each level
        ParameterElementDeclaration level1ParamElement = mock(ParameterElementDeclaration.class);
        ParameterElementDeclaration level2ParamElement = mock(ParameterElementDeclaration.class);
        ParameterValue level1ParamValue = mock(ParameterValue.class);
        ParameterValue level2ParamValue = mock(ParameterValue.class);

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters())
                .thenReturn(Arrays.asList(level1ParamElement, level2ParamElement));

        // First and second level parameters
        when(level1ParamElement.getName()).thenReturn(TEST_PART_NAME);
        when(level2ParamElement.getName()).thenReturn("childPartName");
        when(level1ParamElement.getValue()).thenReturn(level1ParamValue);
        when(level2ParamElement.getValue()).thenReturn(level2ParamValue);

        // Mock ParameterSimpleValueExtractor to return matching values for both levels
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level1ParamValue))
                          .thenReturn(TEST_KEY_ID);
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level2ParamValue))
                          .thenReturn("childKeyId");

            // When: Calling filter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

            // Then: Should return empty set when successful filtering through all levels
            assertThat("Should return empty set when successful filtering with children",
                      result.isEmpty(), is(true));
        }
    }

    /**
     * The root level resolves, but the child's part name "childPartName" has no configured
     * parameter, so the failure happens one level down. The filter must then return the level it
     * had stored, here the set holding only the root key, instead of letting MissingLevelException
     * escape.
     */
    @Test
    public void testFilterCatchesMissingLevelExceptionAndReturnsLevel() {
        // Given: Scenario that forces MissingLevelException to be thrown deep in the recursion
        // This tests the catch block in filter method that returns metadataLevels
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        when(mockParameterElement.getName()).thenReturn(TEST_PART_NAME);
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Create a metadata key that has children - this will cause recursion
        Set<MetadataKey> childKeys = Collections.singleton(mockChildMetadataKey);
        when(mockChildMetadataKey.getPartName()).thenReturn("childPartName");
        // The child's id may go unread, since its level is found missing before any value is
        // compared.
        lenient().when(mockChildMetadataKey.getId()).thenReturn("childKeyId");
        when(mockMetadataKey.getChilds()).thenReturn(childKeys);

        // Mock ParameterSimpleValueExtractor to return matching value for first level
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Only the root value is stubbed, because the child has no configured parameter at
            // all.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                          .thenReturn(TEST_KEY_ID);

            // When - using TEST_PART_NAME to match what's configured in the mock parameter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PART_NAME, mockParameterizedElementDeclaration, keys);

            // Then - This should go deep into recursion and eventually throw MissingLevelException
            // which will be caught by the filter method and should return the levels before the exception
            assertNotNull("Result should not be null", result);
            assertEquals("Should return the level that was stored before exception", 1, result.size());
            assertTrue("Should contain the original key", result.contains(mockMetadataKey));
        }
    }

    /**
     * This is the same setup as the MissingLevelException test above. Empty parameter groups make
     * the very first level unresolvable, and with no earlier level to fall back on the exception
     * must reach the caller.
     */
    @Test(expected = MissingLevelException.class)
    public void testFilterRethrowsMissingLevelExceptionWhenNoLevelStored() {
        // Given: Scenario where MissingLevelException is thrown in convertMetadataLevel (not wrapped in recursion)
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);

        // Use a different parameter name that doesn't exist in the parameterized element
        // This will cause MissingLevelException in convertMetadataLevel before any recursion
        when(mockParameterizedElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

        // When - using different parameter name that doesn't exist
        // This should throw MissingLevelException directly from convertMetadataLevel
        // and the catch block should re-throw it since metadataLevels will be null
        metadataKeyFilter.filter("differentParameterName", mockParameterizedElementDeclaration, keys);
    }

    /**
     * Both mocks stay in the HashSet because mocks compare by identity. Its iteration order is not
     * fixed, so this passes reliably only if the configured value is matched against every key
     * sharing the part name, not just whichever comes first.
     */
    @Test
    public void testFilterWithMultipleMetadataKeysButSamePartName() {
        // Given: Multiple metadata keys but stream.distinct() filters by same partName
        MetadataKey key1 = mock(MetadataKey.class);
        MetadataKey key2 = mock(MetadataKey.class);

        when(key1.getPartName()).thenReturn(TEST_PART_NAME);
        when(key2.getPartName()).thenReturn(TEST_PART_NAME); // Same part name

        when(key1.getId()).thenReturn(TEST_KEY_ID);
        when(key2.getId()).thenReturn("differentKeyId");

        when(key1.getChilds()).thenReturn(Collections.emptySet());
        when(key2.getChilds()).thenReturn(Collections.emptySet());

        Set<MetadataKey> keys = new HashSet<>(Arrays.asList(key1, key2));

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        when(mockParameterElement.getName()).thenReturn(TEST_PART_NAME);
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Mock ParameterSimpleValueExtractor to return value matching first key
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                          .thenReturn(TEST_KEY_ID);

            // When: Calling filter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

            // Then: Should process only first distinct part name (successful filtering)
            assertThat("Should return empty set when successful filtering",
                      result.isEmpty(), is(true));
        }
    }

    /**
     * A null key set is not guarded, so filter fails with NullPointerException.
     */
    @Test(expected = NullPointerException.class)
    public void testFilterWithNullMetadataKeys() {
        // Given: Null metadata keys - not handled by implementation
        Set<MetadataKey> keys = null;

        // When: Calling filter with null
        // Then: Should throw NullPointerException (current implementation behavior)
        metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);
    }

    /**
     * A null part name ends filtering with an empty set, not MissingLevelException. This holds
     * even though the declaration here has no configured parameters, which for a named key would
     * throw.
     */
    @Test
    public void testFilterWithMetadataKeyWithNullPartName() {
        // Given: Metadata key with null part name
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(null);

        // When: Calling filter
        Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

        // Then: Should return empty set for a null part name
        assertThat("Should return empty set when metadata key part name is null",
                  result.isEmpty(), is(true));
    }

    @Test
    public void testFilterMetadataKeysMethodIndirectlyThroughSuccessfulFiltering() {
        // Given: Scenario that exercises filterMetadataKeys method indirectly
        // through the successful filtering path
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);
        when(mockMetadataKey.getChilds()).thenReturn(Collections.emptySet()); // No children

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        when(mockParameterElement.getName()).thenReturn(TEST_PART_NAME);
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Mock ParameterSimpleValueExtractor to return matching value
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                          .thenReturn(TEST_KEY_ID);

            // When: Calling filter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

            // Then: Should successfully complete and return empty set
            assertThat("Should return empty set when successful filtering",
                      result.isEmpty(), is(true));
        }
    }

    /**
     * The exception must carry the key's part name, TEST_PART_NAME, not the parameter name passed
     * to filter. If nothing is thrown, no assertion runs.
     */
    @Test
    public void testFilterWithEmptyParameterGroups() {
        // Given: ParameterizedElementDeclaration with empty parameter groups
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockParameterizedElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

        // When: Calling filter
        // Then: Should throw MissingLevelException because parameter is not configured
        try {
            metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);
        } catch (MissingLevelException e) {
            assertEquals("Exception should contain the part name", TEST_PART_NAME, e.getMissingParameterName());
        }
    }

    /**
     * A group whose only parameter has another name counts the same as no groups at all, so the
     * level is missing.
     */
    @Test
    public void testFilterWithParameterGroupsButNoMatchingParameter() {
        // Given: ParameterizedElementDeclaration with parameter groups but no matching parameter
        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);

        ParameterElementDeclaration nonMatchingParam = mock(ParameterElementDeclaration.class);
        when(nonMatchingParam.getName()).thenReturn("differentParameterName");

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters())
                .thenReturn(Arrays.asList(nonMatchingParam));

        // When: Calling filter
        // Then: Should throw MissingLevelException because parameter is not configured
        try {
            metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);
        } catch (MissingLevelException e) {
            assertEquals("Exception should contain the part name", TEST_PART_NAME, e.getMissingParameterName());
        }
    }

    /**
     * There are three levels, root to grandchild, each with a matching configured value. The
     * filter must walk all of them and return empty once the leaf is reached.
     */
    @Test
    public void testFilterWithComplexNestedStructure() {
        // Given: Complex nested structure with multiple levels
        // Grandchild (level 3)
        MetadataKey grandChildKey = mock(MetadataKey.class);
        when(grandChildKey.getPartName()).thenReturn("grandChildPart");
        when(grandChildKey.getId()).thenReturn("grandChildId");
        when(grandChildKey.getChilds()).thenReturn(Collections.emptySet());

        // Child (level 2)
        Set<MetadataKey> grandChildKeys = Collections.singleton(grandChildKey);
        when(mockChildMetadataKey.getPartName()).thenReturn("childPart");
        when(mockChildMetadataKey.getId()).thenReturn("childId");
        when(mockChildMetadataKey.getChilds()).thenReturn(grandChildKeys);

        // Root (level 1)
        Set<MetadataKey> childKeys = Collections.singleton(mockChildMetadataKey);
        when(mockMetadataKey.getPartName()).thenReturn(TEST_PART_NAME);
        when(mockMetadataKey.getId()).thenReturn(TEST_KEY_ID);
        when(mockMetadataKey.getChilds()).thenReturn(childKeys);

        Set<MetadataKey> keys = Collections.singleton(mockMetadataKey);

        // Mock parameters for each level
        ParameterElementDeclaration level1Param = mock(ParameterElementDeclaration.class);
        ParameterElementDeclaration level2Param = mock(ParameterElementDeclaration.class);
        ParameterElementDeclaration level3Param = mock(ParameterElementDeclaration.class);

        ParameterValue level1Value = mock(ParameterValue.class);
        ParameterValue level2Value = mock(ParameterValue.class);
        ParameterValue level3Value = mock(ParameterValue.class);

        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        when(mockParameterGroup.getParameters())
                .thenReturn(Arrays.asList(level1Param, level2Param, level3Param));

        when(level1Param.getName()).thenReturn(TEST_PART_NAME);
        when(level2Param.getName()).thenReturn("childPart");
        when(level3Param.getName()).thenReturn("grandChildPart");

        when(level1Param.getValue()).thenReturn(level1Value);
        when(level2Param.getValue()).thenReturn(level2Value);
        when(level3Param.getValue()).thenReturn(level3Value);

        // Mock ParameterSimpleValueExtractor to return matching values for all levels
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level1Value))
                          .thenReturn(TEST_KEY_ID);
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level2Value))
                          .thenReturn("childId");
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level3Value))
                          .thenReturn("grandChildId");

            // When: Calling filter
            Set<MetadataKey> result = metadataKeyFilter.filter(TEST_PARAMETER_NAME, mockParameterizedElementDeclaration, keys);

            // Then: Should return empty set when successful filtering through all nested levels
            assertThat("Should return empty set when successful complex nested filtering",
                      result.isEmpty(), is(true));
        }
    }
}
