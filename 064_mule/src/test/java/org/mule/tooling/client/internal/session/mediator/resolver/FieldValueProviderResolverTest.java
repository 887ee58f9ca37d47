/*
 * Tests a resolver that gets candidate values from a declaration value provider cache and narrows
 * them with a field value filter. Each test stubs the cache to return a shared ValueResult mock
 * and then reads the ValueResolverResult that resolve gives back. When that ValueResult reports
 * failure, the filter must never be called and the result fails. When it succeeds, the filter's
 * output becomes the resolved values. Filter exceptions map to outcomes: a missing or invalid
 * level fails, and an unknown level succeeds with no values only when the provider model is open
 * or its part order is 1. setUp builds a resolver with the ignore-cache flag off, and tests that
 * need the flag on build their own.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.cache.DeclarationValueProviderCache;
import org.mule.tooling.client.internal.session.filter.FieldValueFilter;
import org.mule.tooling.client.internal.session.filter.exception.InvalidLevelValueException;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

/**
 * The silent runner stops Mockito from failing a test whose stubs go unused, so tests can re-stub
 * setUp defaults without errors.
 */
@RunWith(MockitoJUnitRunner.Silent.class)
public class FieldValueProviderResolverTest {

    /**
     * Passed to resolve in most tests, and expected as the second argument of the cache lookup.
     */
    private static final String PARAMETER_NAME = "testParameter";
    /**
     * Returned by the provider model's target selector, and expected as the third argument of
     * every stubbed cache lookup, so the resolver must forward it unchanged.
     */
    private static final String TARGET_SELECTOR = "testTargetSelector";
    /**
     * Stubbed on the declaration in setUp so any read of its name gets a fixed value; no assertion
     * depends on it.
     */
    private static final String ELEMENT_NAME = "testElement";
    /**
     * Fixed declaring extension for the mocked declaration; like the element name, no assertion
     * checks it.
     */
    private static final String DECLARING_EXTENSION = "testExtension";

    /**
     * Handed to the constructor but never stubbed, so any call on it returns Mockito's default,
     * which is null for an object result.
     */
    @Mock
    private SessionFunction<ValueResult> sessionFunction;

    /**
     * The same declaration instance is expected as the first cache argument and as the third
     * filter argument.
     */
    @Mock
    private ParameterizedElementDeclaration elementDeclaration;

    /**
     * Supplies the target selector, the open flag and the part order, which decide how an
     * unknown-level filter error is treated.
     */
    @Mock
    private FieldValueProviderModel fieldValueProviderModel;

    /**
     * The only source of values here; a call with arguments that match no stub returns null.
     */
    @Mock
    private DeclarationValueProviderCache valueProviderCache;

    /**
     * Stubbed per test either to return a subset or to throw one of the level exceptions.
     */
    @Mock
    private FieldValueFilter fieldValueFilter;

    /**
     * Passed straight into resolve and never stubbed.
     */
    @Mock
    private ParameterizedModel parameterizedModel;

    /**
     * Expected to reach the filter as its second argument, the same instance that resolve
     * received.
     */
    @Mock
    private ParameterModel parameterModel;

    /**
     * Shared result returned by the cache; each test sets isSuccess and, on success, getValues.
     */
    @Mock
    private ValueResult valueResult;

    /**
     * Mocks compare by identity, so value1 and value2 stay two distinct elements in a HashSet.
     */
    @Mock
    private Value value1;

    @Mock
    private Value value2;

    /**
     * JUnit creates a new test instance per method, so setUp builds a new resolver before every
     * test.
     */
    private FieldValueProviderResolver resolver;

    @Before
    public void setUp() {
        // Set up common mocks using lenient() to avoid UnnecessaryStubbingException
        lenient().when(elementDeclaration.getName()).thenReturn(ELEMENT_NAME);
        // Declaring extension is stubbed next to the name so the declaration answers both lookups
        // consistently.
        lenient().when(elementDeclaration.getDeclaringExtension()).thenReturn(DECLARING_EXTENSION);
        // Every cache stub below matches this selector with eq, so changing it here means changing
        // all of them.
        lenient().when(fieldValueProviderModel.getTargetSelector()).thenReturn(TARGET_SELECTOR);
        // Defaults to a closed provider; the unknown-level tests override this explicitly.
        lenient().when(fieldValueProviderModel.isOpen()).thenReturn(false);
        // With the closed default and part order 1, an unknown-level error would still succeed
        // (see the part-order-one test), so the failing case must raise this to 2.
        lenient().when(fieldValueProviderModel.getPartOrder()).thenReturn(1);

        // Second argument false is the ignore-cache flag; it reaches the cache as the fifth
        // argument, which is why the default stubs match eq(false).
        resolver = new FieldValueProviderResolver(sessionFunction, false, elementDeclaration, fieldValueProviderModel, valueProviderCache, fieldValueFilter);
    }

    /**
     * Builds a resolver with the flag set to true to check construction alone, without calling
     * resolve.
     */
    @Test
    public void testConstructorWithAllParameters() {
        // A resolver built with all parameters should not be null
        FieldValueProviderResolver newResolver = new FieldValueProviderResolver(
                sessionFunction, true, elementDeclaration, fieldValueProviderModel, valueProviderCache, fieldValueFilter);
        // Only non-nullness is checked; resolve is not exercised here.
        assertNotNull("Resolver should not be null", newResolver);
    }

    /**
     * Happy path: the cache yields two values, the filter keeps one, and both collaborators must
     * be called once with the expected arguments.
     */
    @Test
    public void testResolveSuccess() throws Exception {
        // Given: Successful value fetching and filtering
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Shares value1 with the set the cache returns, so the filter's output is a real subset:
        // two values in, one out.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1));

        // A successful ValueResult is what lets the resolver go on to read the values and run the
        // filter.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // The fourth argument is matched with any(), so these tests do not pin down what the
        // resolver passes there.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // HashSet equality is by content, so this stub fires as long as the set handed to the
        // filter equals the one getValues returned.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should be successful with filtered values
        assertNotNull("Result should not be null", result);
        // Success here comes from the stubbed path; if the stubs failed to match, the cache would
        // return null instead.
        assertTrue("Result should be successful", result.isSuccess());
        // Only presence is checked; the large-set test checks the count.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // verify without times() means exactly one call, so the resolver must not query the cache
        // twice.
        verify(valueProviderCache).getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false));
        // Proves that the provider model, parameter model, declaration and fetched values reach
        // the filter in this order.
        verify(fieldValueFilter).filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues);
    }

    /**
     * Replaces the setUp resolver so the flag passed to the constructor is true.
     */
    @Test
    public void testResolveSuccessWithIgnoreCache() throws Exception {
        // Given: Resolver with ignoreCache = true
        resolver = new FieldValueProviderResolver(sessionFunction, true, elementDeclaration, fieldValueProviderModel, valueProviderCache, fieldValueFilter);

        // The same two values as the default case, so only the flag differs from the happy-path
        // test.
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // The filter returns everything it was given, so this test doesn't depend on the filter's
        // output.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1, value2));

        // The cache result must report success or the flag path is never checked beyond the
        // lookup.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Only an eq(true) stub exists, so a resolver that passed false would get null from the
        // cache.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(true)))
                .thenReturn(valueResult);
        // The filter stub is unchanged from the default case.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Cache should be called with ignoreCache = true
        assertNotNull("Result should not be null", result);
        // Success shows that the eq(true) stub was matched.
        assertTrue("Result should be successful", result.isSuccess());
        // The fifth argument must be true, carried over from the constructor.
        verify(valueProviderCache).getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(true));
    }

    /**
     * Failure path: when the cache result reports failure, the filter must be skipped.
     */
    @Test
    public void testResolveWhenValueResultIsNotSuccess() {
        // Given: Value result is not successful
        when(valueResult.isSuccess()).thenReturn(false);
        // getValues is left unstubbed on the result, so reading values here would give Mockito's
        // default rather than a real set.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should not be successful
        assertNotNull("Result should not be null", result);
        // The failure of the cache result must carry through to the resolver's result.
        assertFalse("Result should not be successful", result.isSuccess());
        // The lookup still happens exactly once before the failure is seen.
        verify(valueProviderCache).getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false));
        // Checks that no filtering is done on a failed fetch, with any arguments.
        verify(fieldValueFilter, never()).filter(any(), any(), any(), any());
    }

    /**
     * A missing level in the filter must turn into a failed result rather than an exception from
     * resolve.
     */
    @Test
    public void testResolveWithMissingLevelException() throws Exception {
        // Given: Filter throws MissingLevelException - This scenario should result in a failure
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Name of the level that the filter reports as missing.
        String missingParameterName = "missingParameter";
        // Built with only the missing parameter's name.
        MissingLevelException exception = new MissingLevelException(missingParameterName);

        // The fetch succeeds, so the failure can only come from the filter.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // The stubbed lookup uses the default flag false.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter throws instead of returning, so resolve must catch this type.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenThrow(exception);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should not be successful for MissingLevelException
        assertNotNull("Result should not be null", result);
        // resolve returns a failed result and does not throw.
        assertFalse("Result should not be successful", result.isSuccess());
    }

    /**
     * An invalid level value must also produce a failed result.
     */
    @Test
    public void testResolveWithInvalidLevelValueException() throws Exception {
        // Given: Filter throws InvalidLevelValueException
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Message for the wrapped cause only; it is not asserted.
        String invalidValue = "invalidValue";
        // Built with the target selector and a runtime cause.
        InvalidLevelValueException exception = new InvalidLevelValueException(TARGET_SELECTOR,  new RuntimeException(invalidValue));

        // The fetch succeeds, so only the filter can cause the failure.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub as the other tests.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter raises the invalid-level error for the fetched set.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenThrow(exception);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should not be successful for InvalidLevelValueException
        assertNotNull("Result should not be null", result);
        // Like the missing-level case, this ends in a failed result.
        assertFalse("Result should not be successful", result.isSuccess());
    }

    /**
     * Closed provider with part order 2 is the one unknown-level case that must fail.
     */
    @Test
    public void testResolveWithUnknownLevelValueExceptionAndClosedProvider() throws Exception {
        // Given: Filter throws UnknownLevelValueException and provider is closed
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Level name and value are carried by the exception only; no assertion reads them.
        String unknownParameterName = "unknownParameter";
        String unknownParameterValue = "unknownValue";
        // Built from a level name and the value the filter did not recognise.
        UnknownLevelValueException exception = new UnknownLevelValueException(unknownParameterName, unknownParameterValue);

        // Configure for closed provider with part order > 1
        when(fieldValueProviderModel.isOpen()).thenReturn(false);
        // Raising part order from the default 1 to 2 is what turns this case from success into
        // failure.
        when(fieldValueProviderModel.getPartOrder()).thenReturn(2);
        // The fetch succeeds, so the outcome depends on the exception and the model flags.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter reports an unknown level for the fetched set.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenThrow(exception);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should not be successful for closed provider
        assertNotNull("Result should not be null", result);
        // Compare with the part-order-one test, which differs only in part order and succeeds.
        assertFalse("Result should not be successful", result.isSuccess());
    }

    /**
     * Same exception as the closed case, but with an open provider the resolver must succeed.
     */
    @Test
    public void testResolveWithUnknownLevelValueExceptionAndOpenProvider() throws Exception {
        // Given: Filter throws UnknownLevelValueException but provider is open
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Level name and value are not checked.
        String unknownParameterName = "unknownParameter";
        String unknownParameterValue = "unknownValue";
        // The same exception as in the closed-provider test.
        UnknownLevelValueException exception = new UnknownLevelValueException(unknownParameterName, unknownParameterValue);

        // Configure for open provider
        when(fieldValueProviderModel.isOpen()).thenReturn(true);
        // Kept at 2 so that only the open flag explains the success.
        when(fieldValueProviderModel.getPartOrder()).thenReturn(2);
        // The fetch succeeds before the filter throws.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The unknown-level error comes from the filter.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenThrow(exception);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should be successful for open provider
        assertNotNull("Result should not be null", result);
        // An open provider turns the unknown-level error into success.
        assertTrue("Result should be successful for open provider", result.isSuccess());
        // A resolved-values collection must still exist and not be null.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // Empty even though the cache gave two values: none of the fetched values are passed
        // through once the filter has thrown.
        assertTrue("Resolved values should be empty", result.getResolvedValues().isEmpty());
    }

    /**
     * A closed provider at part order 1 still succeeds on an unknown level.
     */
    @Test
    public void testResolveWithUnknownLevelValueExceptionAndPartOrderOne() throws Exception {
        // Given: Filter throws UnknownLevelValueException but part order is 1
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // Level name and value are unused by the assertions.
        String unknownParameterName = "unknownParameter";
        String unknownParameterValue = "unknownValue";
        // Same exception as the other unknown-level tests.
        UnknownLevelValueException exception = new UnknownLevelValueException(unknownParameterName, unknownParameterValue);

        // Configure for part order = 1
        when(fieldValueProviderModel.isOpen()).thenReturn(false);
        // Part order 1 is the only change from the failing closed test, and it flips the result to
        // success.
        when(fieldValueProviderModel.getPartOrder()).thenReturn(1);
        // The fetch succeeds so the filter is reached.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter throws the unknown-level error.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenThrow(exception);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should be successful for part order = 1
        assertNotNull("Result should not be null", result);
        // Success with part order 1 whether or not the provider is open.
        assertTrue("Result should be successful for part order 1", result.isSuccess());
        // A collection is returned even in this case.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // As in the open case, the fetched values are discarded and the result is empty.
        assertTrue("Resolved values should be empty", result.getResolvedValues().isEmpty());
    }

    /**
     * An empty filter result is still a success, unlike the failure cases where success is false.
     */
    @Test
    public void testResolveSuccessWithEmptyFilteredValues() throws Exception {
        // Given: Filter returns empty set
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // An immutable empty set; the resolver must handle it without adding to it.
        Set<Value> filteredValues = Collections.emptySet();

        // The fetch succeeds with two values.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter removes every value.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should be successful with empty values
        assertNotNull("Result should not be null", result);
        // Success depends on the fetch, not on whether any values remain.
        assertTrue("Result should be successful", result.isSuccess());
        // The collection exists even when nothing is left.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // Both values were filtered out.
        assertTrue("Resolved values should be empty", result.getResolvedValues().isEmpty());
    }

    /**
     * Happy path again, this time also checking that the resolved values are non-empty.
     */
    @Test
    public void testCompleteSuccessfulWorkflow() throws Exception {
        // Given: Complete successful workflow setup
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2));
        // One of the two fetched values survives the filter.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1));

        // A successful fetch leads on to filtering.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter returns the one-element subset.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: All mocks should be called correctly and result should be successful
        assertNotNull("Result should not be null", result);
        // The result reports success.
        assertTrue("Result should be successful", result.isSuccess());
        // Values are present.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // Non-empty shows the filter's one-element result reached the resolver's result.
        assertFalse("Resolved values should not be empty", result.getResolvedValues().isEmpty());

        // Verify all interactions
        verify(valueProviderCache).getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false));
        // Confirms the filter got exactly the fetched set.
        verify(fieldValueFilter).filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues);
    }

    /**
     * Failure path restated: a failed fetch means failure and no filtering.
     */
    @Test
    public void testCompleteFailureWorkflow() {
        // Given: Value provider fails
        when(valueResult.isSuccess()).thenReturn(false);
        // getValues is not stubbed, so values are never read on this path.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Result should not be successful and filter should never be called
        assertNotNull("Result should not be null", result);
        // The fetch failure passes straight through.
        assertFalse("Result should not be successful", result.isSuccess());

        // Filtering must not run after a failed fetch.
        verify(fieldValueFilter, never()).filter(any(), any(), any(), any());
    }

    /**
     * Type check: the resolver must be usable wherever a ValuesResolver is expected.
     */
    @Test
    public void testImplementsValuesResolver() {
        // Given & When & Then: Resolver should be instance of ValuesResolver
        assertTrue("Should implement ValuesResolver interface", resolver instanceof ValuesResolver);
    }

    /**
     * Type check: the resolver must be a SkeletalValueResolver subtype.
     */
    @Test
    public void testExtendsSkeletalValueResolver() {
        // Given & When & Then: Resolver should be instance of SkeletalValueResolver
        assertTrue("Should extend SkeletalValueResolver", resolver instanceof SkeletalValueResolver);
    }

    /**
     * The parameter name given to resolve, not a fixed one, must be the one used for the cache
     * lookup.
     */
    @Test
    public void testResolveWithDifferentParameterNames() throws Exception {
        // Given: Different parameter names
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1));
        // The filter returns the fetched set unchanged.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1));
        // Differs from PARAMETER_NAME, so a resolver using a stored name would miss the stub and
        // get null.
        String differentParameterName = "differentParam";

        // The fetch succeeds.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // The stub keys on the new name.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(differentParameterName), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter stub is unaffected by the parameter name.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed with different parameter name
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, differentParameterName);

        // Then: Should work with the provided parameter name
        assertNotNull("Result should not be null", result);
        // Success proves the stub keyed on the new name was matched.
        assertTrue("Result should be successful", result.isSuccess());
        // Checks directly that the new name was forwarded as the second argument.
        verify(valueProviderCache).getValues(eq(elementDeclaration), eq(differentParameterName), eq(TARGET_SELECTOR), any(), eq(false));
    }

    /**
     * A null parameter name must be forwarded to the cache as-is, with no error.
     */
    @Test
    public void testResolveWithNullParameterName() throws Exception {
        // Given: Parameter name is null
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1));
        // A one-element set passes through the filter unchanged.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1));

        // The fetch succeeds.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // The cast gives eq a String type so the matcher compares the second argument with null.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq((String) null), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter stub is the same as in the named case.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed with null parameter name
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, null);

        // Then: Should work with null parameter name
        assertNotNull("Result should not be null", result);
        // The resolver must not fail when the parameter name is null.
        assertTrue("Result should be successful", result.isSuccess());
    }

    /**
     * The resolved count must equal the filter's output, not the number the cache returned.
     */
    @Test
    public void testResolveWithLargeValueSet() throws Exception {
        // Given: Large set of values
        Value value3 = mock(Value.class);
        // Extra values are mocked inline because only three @Mock values exist as fields.
        Value value4 = mock(Value.class);
        // Five distinct mocks make five distinct set elements.
        Value value5 = mock(Value.class);

        // Five values come from the cache.
        Set<Value> originalValues = new HashSet<>(Arrays.asList(value1, value2, value3, value4, value5));
        // Three of the five survive the filter.
        Set<Value> filteredValues = new HashSet<>(Arrays.asList(value1, value3, value5));

        // The fetch succeeds.
        when(valueResult.isSuccess()).thenReturn(true);
        when(valueResult.getValues()).thenReturn(originalValues);
        // Same default lookup stub.
        when(valueProviderCache.getValues(eq(elementDeclaration), eq(PARAMETER_NAME), eq(TARGET_SELECTOR), any(), eq(false)))
                .thenReturn(valueResult);
        // The filter returns the three-element subset.
        when(fieldValueFilter.filter(fieldValueProviderModel, parameterModel, elementDeclaration, originalValues))
                .thenReturn(filteredValues);

        // When: Resolve is executed
        ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, PARAMETER_NAME);

        // Then: Should return filtered subset
        assertNotNull("Result should not be null", result);
        // The result reports success.
        assertTrue("Result should be successful", result.isSuccess());
        // Values are present.
        assertNotNull("Result should have resolved values", result.getResolvedValues());
        // 3, not 5, shows the resolved values come from the filter's subset.
        assertEquals("Should have 3 filtered values", 3, result.getResolvedValues().size());
    }
}
