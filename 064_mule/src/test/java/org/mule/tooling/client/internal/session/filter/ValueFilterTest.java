/*
 * Exercises ValueFilter.filter with Mockito mocks for the value provider model, the parameterized
 * model, its element declaration and the set of resolved values, checking either the returned set
 * or the exception thrown. Each test stubs which parameter models carry a provider with the same
 * provider name and what part order each has. It also stubs which declared parameter element holds
 * a value under each parameter name, and what the statically mocked ParameterSimpleValueExtractor
 * turns that declared value into. The static mock lives only inside a try-with-resources block, so
 * its stubbing is undone when the block closes.
 */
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
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.parameter.ValueProviderModel;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.runtime.module.tooling.internal.artifact.params.ParameterSimpleValueExtractor;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * The Silent runner keeps unused stubbings from failing a test, so shared setup that a given path
 * through filter never reaches is harmless; the explicit lenient() calls below have the same
 * effect on single stubs.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class ValueFilterTest {

    /**
     * Rebuilt in setUp before every test, so no state in the filter carries from one test to the
     * next.
     */
    private ValueFilter valueFilter;

    /**
     * Passed to filter as the provider being resolved; several tests also return it from
     * mockParameterModel so that parameter shares its provider name and part order.
     */
    @Mock
    private ValueProviderModel mockValueProviderModel;

    @Mock
    private ParameterizedModel mockParameterizedModel;

    /**
     * Tests stub its parameter groups so that a declared parameter with the same name as a
     * provider parameter carries a ParameterValue for the extractor.
     */
    @Mock
    private ParameterizedElementDeclaration mockParameterizedElementDeclaration;

    @Mock
    private ParameterModel mockParameterModel;

    /**
     * Top-level resolved value; its id is compared against what the extractor returns for the
     * first part.
     */
    @Mock
    private Value mockValue;

    /**
     * Used as the single child of mockValue in tests that reach a second level.
     */
    @Mock
    private Value mockChildValue;

    /**
     * Sole group returned by the declaration; holds mockParameterElement in the single-parameter
     * tests.
     */
    @Mock
    private ParameterGroupElementDeclaration mockParameterGroup;

    /**
     * Named TEST_PARAMETER_NAME in most tests so it lines up with mockParameterModel by name.
     */
    @Mock
    private ParameterElementDeclaration mockParameterElement;

    /**
     * Handed to the mocked static extractor; the string stubbed for it decides whether a level
     * matches.
     */
    @Mock
    private ParameterValue mockParameterValue;

    /**
     * Shared by the current provider and every parameter's provider meant to count as part of it;
     * tests use "differentProvider" for one that must be ignored.
     */
    private static final String TEST_PROVIDER_NAME = "testProvider";
    /**
     * Used both for the parameter model's name and the declared element's name, which is how a
     * declared value is tied to a part.
     */
    private static final String TEST_PARAMETER_NAME = "testParam";
    /**
     * Returned as mockValue's id and, in the matching tests, as the extracted declared value, so
     * equal strings make the first level match.
     */
    private static final String TEST_VALUE_ID = "testValueId";

    /**
     * Only the filter is created here; every mock is reset by the runner and stubbed per test.
     */
    @Before
    public void setUp() {
        valueFilter = new ValueFilter();
    }

    /**
     * Empty input set with no parameter models at all; the expected result is an empty set.
     */
    @Test
    public void testFilterWithEmptyValues() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();
        // Without this stub the mock would still return an empty list by default, but the stub
        // makes the empty model explicit.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.emptyList());

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when no values provided", result.isEmpty(), is(true));
    }

    /**
     * One parameter exists but has no value provider, so it cannot belong to testProvider; with no
     * values the result is expected to be empty.
     */
    @Test
    public void testFilterWithNoMatchingParameters() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();
        // Created locally, separate from the field mock, so it carries no provider stubbing of its
        // own.
        ParameterModel nonMatchingParam = mock(ParameterModel.class);
        // Lenient because filter may never ask this parameter for its provider when the value set
        // is empty.
        lenient().when(nonMatchingParam.getValueProviderModel()).thenReturn(Optional.empty());

        // Wraps the lone non-matching parameter; Arrays.asList gives a fixed-size list, which
        // filter only needs to read.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(nonMatchingParam));
        // Stubbed so a comparison of provider names, if made, sees testProvider against an absent
        // provider.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when no matching parameters", result.isEmpty(), is(true));
    }

    /**
     * A parameter with the same provider and part order 1 exists, but the value set is an empty
     * HashSet; the declaration's groups are left unstubbed, so Mockito returns an empty list for
     * them, and an empty result is expected.
     */
    @Test
    public void testFilterWithMatchingParametersButEmptyValuesStream() {
        // Given
        Set<Value> values = new HashSet<>();

        // The parameter returns the very provider passed to filter, so name and part order match
        // trivially.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        when(mockParameterModel.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 1 makes this parameter the first part of the provider's ordered parts.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // The single matching parameter is the only part available to filter.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, values);

        // Then
        assertThat("Should return empty set when values stream is empty", result.isEmpty(), is(true));
    }

    /**
     * Same shape as the later testFilterWithParameterWithoutValueProviderModel: the only parameter
     * lacks a provider and the values are empty, so the result is expected to be empty.
     */
    @Test
    public void testFilterWithParameterModelButNoValueProviderModel() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();

        // Optional.empty() means this parameter is skipped when parts are gathered by provider
        // name.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.empty());
        // Makes the provider-less parameter the sole entry in the model.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when parameter has no ValueProviderModel", result.isEmpty(), is(true));
    }

    /**
     * The value's id is "testValueId" but the extractor yields "mismatchedValue" for the declared
     * parameter, so the first level finds no match and UnknownLevelValueException is expected to
     * escape filter.
     */
    @Test(expected = UnknownLevelValueException.class)
    public void testFilterThrowsUnknownLevelValueExceptionWhenValueMismatch() {
        // Given
        Set<Value> values = Collections.singleton(mockValue);

        // Id of the only resolved value, compared against the extracted declared value.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // Parameter shares the current provider, so it becomes part 1.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        // Provider name used to select the parts of this provider.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Same name as mockParameterElement, so the declared value is looked up for this part.
        when(mockParameterModel.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 1 places this parameter first.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // Single-parameter model; only one level exists.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // One group with one element whose name equals the parameter name.
        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        // The group's sole element, looked up by name for part 1.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        // Name matches TEST_PARAMETER_NAME so this element is used for part 1.
        when(mockParameterElement.getName()).thenReturn(TEST_PARAMETER_NAME);
        // The declared value handed to the static extractor.
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // The static mock is active only within this block; closing it restores the real extractor
        // for other tests.
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Returns a string that differs from TEST_VALUE_ID, so the first level cannot be
            // matched.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                    .thenReturn("mismatchedValue");

            // When
            valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                               mockParameterizedElementDeclaration, values);

            // Then - expect UnknownLevelValueException
        }
    }

    /**
     * First level matches and the value has no children; the test expects an empty set, so a full
     * match down to the last part yields no leftover values.
     */
    @Test
    public void testFilterSuccessfulWithMatchingValueAndNoChildren() {
        // Given
        Set<Value> values = Collections.singleton(mockValue);

        // Id equal to the extracted declared value below, so level 1 matches.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // No children, so there is nothing deeper to descend into.
        when(mockValue.getChilds()).thenReturn(Collections.emptySet());
        // Parameter reuses the current provider, making it part 1.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        // Provider name shared by parameter and current provider.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Links the parameter to mockParameterElement by name.
        when(mockParameterModel.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 1 is the only part.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // Single-part model for the matching case.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // One group containing the declared element.
        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        // Only element in the group.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        // Same name as the parameter, so its value is used.
        when(mockParameterElement.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Value passed to the mocked extractor.
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Static extractor mocked only for the duration of the call.
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Returns TEST_VALUE_ID, equal to mockValue's id, so level 1 matches.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                    .thenReturn(TEST_VALUE_ID);

            // When
            Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                                   mockParameterizedElementDeclaration, values);

            // Then
            assertThat("Should return empty set when successful filtering with no children", result.isEmpty(), is(true));
        }
    }

    /**
     * Two parts of testProvider with part orders 1 and 2; declared values match both the top value
     * and its child, and the expected result is still an empty set.
     */
    @Test
    public void testFilterSuccessfulWithMatchingValueAndChildren() {
        // Given - Set up a level1->child scenario where level1 matches and has child values
        Set<Value> childValues = Collections.singleton(mockChildValue);

        // Child id matched by the level 2 declared value below.
        when(mockChildValue.getId()).thenReturn("childValueId");
        // The child is a leaf, so matching stops after part 2.
        when(mockChildValue.getChilds()).thenReturn(Collections.emptySet()); // Child has no grandchildren

        // Top value id, matched by the level 1 declared value.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // The top value's only child forms the level 2 candidate set.
        when(mockValue.getChilds()).thenReturn(childValues); // Level1 value has child values

        // Create input values (level1) that matches
        Set<Value> values = Collections.singleton(mockValue);

        // Mock parameters and providers for both levels
        ParameterModel level1Param = mock(ParameterModel.class);
        // Second parameter, carrying the part 2 provider.
        ParameterModel level2Param = mock(ParameterModel.class);
        // Separate provider mock for part 1, sharing only name and order with the current
        // provider.
        ValueProviderModel level1Provider = mock(ValueProviderModel.class);
        // Separate provider mock for part 2.
        ValueProviderModel level2Provider = mock(ValueProviderModel.class);

        // Setup parameter models for both levels
        when(level1Param.getValueProviderModel()).thenReturn(Optional.of(level1Provider));
        // Both parameters have a provider, so both are candidates for this provider's parts.
        when(level2Param.getValueProviderModel()).thenReturn(Optional.of(level2Provider));

        // Same name as the current provider, so level1Param belongs to it.
        when(level1Provider.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Same name, so level2Param also belongs to it.
        when(level2Provider.getProviderName()).thenReturn(TEST_PROVIDER_NAME);

        // Part order 1 puts level1Param first.
        when(level1Provider.getPartOrder()).thenReturn(1);
        // Part order 2 puts level2Param second, matching the child level.
        when(level2Provider.getPartOrder()).thenReturn(2);

        // Lenient because the name may be read only on some paths.
        lenient().when(level1Param.getName()).thenReturn("level1Param");
        // Lenient for the same reason.
        lenient().when(level2Param.getName()).thenReturn("level2Param");

        // Listed in part order; the result should not depend on that if parts are sorted by part
        // order.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(level1Param, level2Param));

        // Current level context (level1)
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Current provider is part 1, the level filter starts from.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // Mock parameter elements for both levels
        ParameterElementDeclaration level1ParamElement = mock(ParameterElementDeclaration.class);
        // Declared element for part 2.
        ParameterElementDeclaration level2ParamElement = mock(ParameterElementDeclaration.class);
        // Declared value for part 1.
        ParameterValue level1ParamValue = mock(ParameterValue.class);
        // Declared value for part 2.
        ParameterValue level2ParamValue = mock(ParameterValue.class);

        // Single group holding both declared elements.
        when(mockParameterizedElementDeclaration.getParameterGroups()).thenReturn(Arrays.asList(mockParameterGroup));
        // Both elements in one group, looked up by name.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(level1ParamElement, level2ParamElement));

        // Matches level1Param's name.
        when(level1ParamElement.getName()).thenReturn("level1Param");
        // Matches level2Param's name.
        when(level2ParamElement.getName()).thenReturn("level2Param");

        // Value extracted for part 1.
        when(level1ParamElement.getValue()).thenReturn(level1ParamValue);
        // Value extracted for part 2.
        when(level2ParamElement.getValue()).thenReturn(level2ParamValue);

        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Level1 matches
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level1ParamValue))
                    .thenReturn(TEST_VALUE_ID);
            // Level2 (child) matches
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(level2ParamValue))
                    .thenReturn("childValueId");

            // When
            Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                                   mockParameterizedElementDeclaration, values);

            // Then
            assertThat("Should return empty set when successful filtering with children", result.isEmpty(), is(true));
        }
    }

    /**
     * Only part 1 exists, yet the matched value has a child; the test expects a set holding just
     * mockValue, the last level that was matched before no further part was found.
     */
    @Test
    public void testFilterCatchesMissingLevelExceptionAndReturnsLevel() {
        // Given
        Set<Value> values = Collections.singleton(mockValue);

        // Id matched by the extracted declared value.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // Parameter shares the current provider, so it is part 1.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        // Provider name used to gather parts.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Links the parameter to the declared element by name.
        when(mockParameterModel.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 1 is the only part, leaving the child level with no parameter.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // Single-parameter model, so there is no part 2.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // One group with the part 1 element.
        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        // Only element in the group.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        // Same name as the parameter.
        when(mockParameterElement.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Value fed to the extractor.
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Setup child values that will cause MissingLevelException
        Set<Value> childValues = Collections.singleton(mockChildValue);
        // Lenient because the child's id may never be read when no part exists for it.
        lenient().when(mockChildValue.getId()).thenReturn("childValueId");
        // A non-empty child set pushes filter past the only part.
        when(mockValue.getChilds()).thenReturn(childValues);

        // Static mock scoped to this block.
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Returns TEST_VALUE_ID so level 1 matches.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                    .thenReturn(TEST_VALUE_ID);

            // When
            Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                                   mockParameterizedElementDeclaration, values);

            // Then - should catch MissingLevelException and return set with the stored level
            assertNotNull("Result should not be null", result);
            // Exactly one element: the top value itself, not its child.
            assertEquals("Should return the level that was stored before exception", 1, result.size());
            // Identity with mockValue confirms the returned level is the input value.
            assertTrue("Should contain the original value", result.contains(mockValue));
        }
    }

    /**
     * The only part has part order 2 and the declaration has no groups, so no declared value
     * exists for any level and MissingLevelException is expected to propagate out of filter.
     */
    @Test(expected = MissingLevelException.class)
    public void testFilterRethrowsMissingLevelExceptionWhenNoLevelStored() {
        // Given
        Set<Value> values = Collections.singleton(mockValue);

        // Id of the single value, never matched because nothing is declared.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // Lenient stubs because the path may fail before reaching them.
        lenient().when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.of(mockValueProviderModel));
        lenient().when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        lenient().when(mockParameterModel.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 2 with no part 1 at all.
        lenient().when(mockValueProviderModel.getPartOrder()).thenReturn(2);

        // Single parameter, sharing the current provider.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // No parameter groups in declaration to cause MissingLevelException
        when(mockParameterizedElementDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

        // When
        valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                           mockParameterizedElementDeclaration, values);

        // Then - expect MissingLevelException
    }

    /**
     * Two parameters, one under "differentProvider"; only the testProvider parameter should count,
     * and the single-level match is expected to give an empty set.
     */
    @Test
    public void testFilterWithMultipleParametersButOnlyOneMatching() {
        // Given
        Set<Value> values = Collections.singleton(mockValue);
        // Id matched by the declared value below.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // Leaf value, so matching ends at part 1.
        when(mockValue.getChilds()).thenReturn(Collections.emptySet());

        // Belongs to testProvider.
        ParameterModel matchingParam = mock(ParameterModel.class);
        // Belongs to a different provider and should be left out.
        ParameterModel nonMatchingParam = mock(ParameterModel.class);
        // Provider with the matching name.
        ValueProviderModel matchingProvider = mock(ValueProviderModel.class);
        // Provider with a different name.
        ValueProviderModel nonMatchingProvider = mock(ValueProviderModel.class);

        // Setup matching parameter
        when(matchingParam.getValueProviderModel()).thenReturn(Optional.of(matchingProvider));
        // Same name as the current provider.
        when(matchingProvider.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Name matching the declared element.
        lenient().when(matchingParam.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Part order 1 for the single relevant part.
        lenient().when(matchingProvider.getPartOrder()).thenReturn(1);

        // Setup non-matching parameter
        when(nonMatchingParam.getValueProviderModel()).thenReturn(Optional.of(nonMatchingProvider));
        // Different name excludes nonMatchingParam from the parts.
        when(nonMatchingProvider.getProviderName()).thenReturn("differentProvider");

        // Current provider name compared against each parameter's provider name.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Current provider is part 1.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // Matching parameter first, excluded one second.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(matchingParam, nonMatchingParam));

        // One group with the matching element.
        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        // Only element in the group.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        // Same name as matchingParam.
        when(mockParameterElement.getName()).thenReturn(TEST_PARAMETER_NAME);
        // Value passed to the extractor.
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Static mock scoped to this block.
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Returns TEST_VALUE_ID so part 1 matches.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                    .thenReturn(TEST_VALUE_ID);

            // When
            Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                                   mockParameterizedElementDeclaration, values);

            // Then
            assertThat("Should return empty set when successful filtering", result.isEmpty(), is(true));
        }
    }

    /**
     * Same setup as testFilterWithEmptyValues: no parameters and no values give an empty set.
     */
    @Test
    public void testFilterWithEmptyParameterList() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();

        // Model with no parameters.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.emptyList());

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when no parameters available", result.isEmpty(), is(true));
    }

    /**
     * Only parameter lacks a provider and no values are given; an empty set is expected.
     */
    @Test
    public void testFilterWithParameterWithoutValueProviderModel() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();

        // No provider, so this parameter is not a part.
        when(mockParameterModel.getValueProviderModel()).thenReturn(Optional.empty());

        // Model holding just that parameter.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when parameter has no ValueProviderModel", result.isEmpty(), is(true));
    }

    /**
     * A null value set is expected to raise NullPointerException rather than be treated as empty.
     */
    @Test(expected = NullPointerException.class)
    public void testFilterWithNullValues() {
        // Given
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Collections.emptyList());

        // When
        valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                           mockParameterizedElementDeclaration, (Set<Value>) null);

        // Then - expect NullPointerException
    }

    /**
     * The sole parameter belongs to "differentProvider", so no ordered parts exist, and with no
     * values the result is expected to be empty.
     */
    @Test
    public void testFilterWithEmptyOrderPartsAndEmptyValues() {
        // Given
        Set<Value> emptyValues = Collections.emptySet();

        // Parameter outside the current provider.
        ParameterModel nonMatchingParam = mock(ParameterModel.class);
        // Its provider, named differently.
        ValueProviderModel nonMatchingProvider = mock(ValueProviderModel.class);

        // Has a provider, unlike the earlier provider-less cases.
        when(nonMatchingParam.getValueProviderModel()).thenReturn(Optional.of(nonMatchingProvider));
        // Name differs from testProvider.
        when(nonMatchingProvider.getProviderName()).thenReturn("differentProvider");
        // Current provider name it is compared against.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);

        // Model with only the excluded parameter.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(nonMatchingParam));

        // When
        Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                               mockParameterizedElementDeclaration, emptyValues);

        // Then
        assertThat("Should return empty set when no matching parameters and no values", result.isEmpty(), is(true));
    }

    /**
     * Two parts of testProvider with orders 1 and 2, but the declaration holds only param1 and the
     * value has no children; matching stops at part 1 and an empty set is expected.
     */
    @Test
    public void testOrderPartsMethodIndirectly() {
        // Given - Trigger orderParts with various data to ensure it's covered
        Set<Value> values = Collections.singleton(mockValue);

        // Id matched by param1's declared value.
        when(mockValue.getId()).thenReturn(TEST_VALUE_ID);
        // No children, so part 2 is never needed.
        when(mockValue.getChilds()).thenReturn(Collections.emptySet());

        // Part 1 parameter.
        ParameterModel param1 = mock(ParameterModel.class);
        // Part 2 parameter, never declared.
        ParameterModel param2 = mock(ParameterModel.class);
        // Provider for part 1.
        ValueProviderModel provider1 = mock(ValueProviderModel.class);
        // Provider for part 2.
        ValueProviderModel provider2 = mock(ValueProviderModel.class);

        // param1 has a provider.
        when(param1.getValueProviderModel()).thenReturn(Optional.of(provider1));
        // param2 has a provider.
        when(param2.getValueProviderModel()).thenReturn(Optional.of(provider2));

        // Same name as the current provider.
        when(provider1.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Same name, so param2 is also a part.
        when(provider2.getProviderName()).thenReturn(TEST_PROVIDER_NAME);

        // Part order 1.
        when(provider1.getPartOrder()).thenReturn(1);
        // Part order 2.
        when(provider2.getPartOrder()).thenReturn(2);

        // Lenient since names may be read only on some paths.
        lenient().when(param1.getName()).thenReturn("param1");
        // Lenient for the same reason.
        lenient().when(param2.getName()).thenReturn("param2");

        // Parts listed in ascending order.
        when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(param1, param2));

        // Current provider name.
        when(mockValueProviderModel.getProviderName()).thenReturn(TEST_PROVIDER_NAME);
        // Current provider is part 1.
        when(mockValueProviderModel.getPartOrder()).thenReturn(1);

        // One group for the declaration.
        when(mockParameterizedElementDeclaration.getParameterGroups())
                .thenReturn(Arrays.asList(mockParameterGroup));
        // Group holds only the part 1 element.
        when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
        // Matches param1; nothing is declared for param2.
        when(mockParameterElement.getName()).thenReturn("param1");
        // Value fed to the extractor.
        when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

        // Static mock scoped to this block.
        try (MockedStatic<ParameterSimpleValueExtractor> mockedExtractor = mockStatic(ParameterSimpleValueExtractor.class)) {
            // Returns TEST_VALUE_ID so part 1 matches.
            mockedExtractor.when(() -> ParameterSimpleValueExtractor.extractSimpleValue(mockParameterValue))
                    .thenReturn(TEST_VALUE_ID);

            // When
            Set<Value> result = valueFilter.filter(mockValueProviderModel, mockParameterizedModel,
                                                   mockParameterizedElementDeclaration, values);

            // Then
            assertThat("Should return empty set when successful filtering", result.isEmpty(), is(true));
        }
    }

}
