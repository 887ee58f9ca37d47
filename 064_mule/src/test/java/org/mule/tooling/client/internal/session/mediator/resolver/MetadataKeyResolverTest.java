/*
 * Unit tests for MetadataKeyResolver that drive its resolve method entirely through Mockito mocks
 * and check only whether the returned ValueResolverResult reports success. In each resolve test,
 * the TypeResolversInformationModelProperty on the parameterized model decides which cache method
 * is stubbed: getMetadataKeysPartialFetch when it is present and reports a partial resolver,
 * getMetadataKeys otherwise. The cache hands back a MetadataResult, whose container's keys by
 * category are passed to MetadataKeyFilter.filter together with the parameter name and element
 * declaration. The boolean given to the constructor reaches the cache's last argument, and
 * exceptions thrown by the filter decide between a failure and a tolerated success.
 */
package org.mule.tooling.client.internal.session.mediator.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.metadata.MetadataKey;
import org.mule.runtime.api.metadata.MetadataKeysContainer;
import org.mule.runtime.api.metadata.resolving.FailureCode;
import org.mule.runtime.api.metadata.resolving.MetadataFailure;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.runtime.extension.api.property.MetadataKeyPartModelProperty;
import org.mule.runtime.extension.api.property.TypeResolversInformationModelProperty;
import org.mule.tooling.client.api.value.resolver.ValueResolverResult;
import org.mule.tooling.client.internal.session.cache.DeclarationMetadataCache;
import org.mule.tooling.client.internal.session.filter.MetadataKeyFilter;
import org.mule.tooling.client.internal.session.filter.exception.InvalidLevelValueException;
import org.mule.tooling.client.internal.session.filter.exception.MissingLevelException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

@RunWith(MockitoJUnitRunner.class)
public class MetadataKeyResolverTest {

  // Test constants
  private static final String TEST_PARAMETER_NAME = "testParam";
  private static final String TEST_ELEMENT_NAME = "testElement";
  private static final String TEST_EXTENSION_NAME = "testExtension";
  /**
   * These strings only feed the MetadataFailure getters. No assertion reads them back, so changing
   * them does not affect any test outcome.
   */
  private static final String TEST_FAILURE_MESSAGE = "Test failure message";
  private static final String TEST_FAILURE_REASON = "Test failure reason";
  /**
   * The single category name used in every keysByCategory map, so each success test hands the
   * resolver exactly one key set.
   */
  private static final String TEST_CATEGORY = "testCategory";

  /**
   * The cache stubs match any(Callable.class) and return a canned result without running the
   * callable. As a result, this session function is never invoked and needs no stubbing.
   */
  @Mock
  private SessionFunction<MetadataResult<MetadataKeysContainer>> sessionFunction;
  /**
   * Declared with a wildcard and cast to the raw type at each constructor call. The same instance
   * is matched by eq in the cache stubs and by value in the filter stubs.
   */
  @Mock
  private ComponentElementDeclaration<?> elementDeclaration;
  @Mock
  private MetadataKeyPartModelProperty metadataKeyPartModelProperty;
  /**
   * Every resolve test stubs exactly one of its two fetch methods. Several tests then verify that
   * the expected method ran with the expected cache flag.
   */
  @Mock
  private DeclarationMetadataCache metadataCache;
  /**
   * Receives the parameter name, the element declaration and one category's key set. Its return
   * value or thrown exception decides each test's outcome.
   */
  @Mock
  private MetadataKeyFilter metadataKeyFilter;

  // Additional mocks for parameterized tests
  @Mock
  private TestParameterizedEnrichableModel parameterizedModel;
  /**
   * Never stubbed. testResolveWithNullParameterModel shows the success path in these tests does
   * not depend on it.
   */
  @Mock
  private ParameterModel parameterModel;
  /**
   * Shared by the success and failure tests. isSuccess() selects the branch: true leads to get()
   * and the filter, while false leads to getFailures().
   */
  @Mock
  private MetadataResult<MetadataKeysContainer> metadataResult;
  @Mock
  private MetadataKeysContainer metadataKeysContainer;
  /**
   * Two distinct mocks, so the HashSet built from them holds two elements. The filter stubs then
   * narrow that set to metadataKey1 alone.
   */
  @Mock
  private MetadataKey metadataKey1;
  @Mock
  private MetadataKey metadataKey2;
  @Mock
  private MetadataFailure metadataFailure;
  /**
   * isPartialTypeKeyResolver on this property selects between the full fetch and the partial fetch
   * on the cache.
   */
  @Mock
  private TypeResolversInformationModelProperty typeResolversInformationModelProperty;

  /**
   * Rebuilt in setUp before every test with the cache flag false. Every stub using eq(false)
   * depends on that.
   */
  private MetadataKeyResolver resolver;

  // Create a combined interface that extends both ParameterizedModel and EnrichableModel
  public interface TestParameterizedEnrichableModel extends ParameterizedModel, EnrichableModel {
  }

  /**
   * Stubs shared by all tests; lenient because many tests never reach the element name, the
   * extension or the key part settings.
   */
  @Before
  public void setUp() {
    // Setup common mocks with lenient to avoid UnnecessaryStubbing
    lenient().when(elementDeclaration.getName()).thenReturn(TEST_ELEMENT_NAME);
    lenient().when(elementDeclaration.getDeclaringExtension()).thenReturn(TEST_EXTENSION_NAME);
    // Defaults for the key part: not provided by a key resolver, order 1. The
    // UnknownLevelValueException tests override them to exercise the tolerance rule.
    lenient().when(metadataKeyPartModelProperty.isProvidedByKeyResolver()).thenReturn(false);
    lenient().when(metadataKeyPartModelProperty.getOrder()).thenReturn(1);
    // Default is non-partial. Tests that attach this property to the model restub it explicitly,
    // so the chosen branch is visible in the test itself.
    lenient().when(typeResolversInformationModelProperty.isPartialTypeKeyResolver()).thenReturn(false);

    // Create resolver instance
    resolver = new MetadataKeyResolver(
        sessionFunction,
        false,
        (ComponentElementDeclaration) elementDeclaration,
        metadataKeyPartModelProperty,
        metadataCache,
        metadataKeyFilter);
  }

  /**
   * Checks only that construction with the cache flag set to true returns an instance. No
   * behaviour is exercised.
   */
  @Test
  public void testConstructor() {
    MetadataKeyResolver newResolver = new MetadataKeyResolver(
        sessionFunction,
        true,
        (ComponentElementDeclaration) elementDeclaration,
        metadataKeyPartModelProperty,
        metadataCache,
        metadataKeyFilter);

    assertNotNull("Resolver should be created successfully", newResolver);
  }

  /**
   * Construction with null for every reference argument is expected to succeed. Any null checks
   * therefore happen later, if at all, rather than in the constructor.
   */
  @Test
  public void testConstructorWithNullDependencies() {
    MetadataKeyResolver newResolver = new MetadataKeyResolver(
        null,
        false,
        null,
        null,
        null,
        null);
    assertNotNull("Resolver should be created even with null dependencies", newResolver);
  }

  // ==================== Success Path Tests ====================

  @Test
  public void testResolveSuccessWithNonPartialTypeKeyResolver() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = new HashSet<>(Arrays.asList(metadataKey1, metadataKey2));
    // One category mapped to both keys. The filter stub below expects exactly this set, so the
    // resolver must pass the category's key set on unchanged for the stub to match.
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    // The filter narrows two keys to one. The assertions only check that resolved values exist,
    // not their count or contents.
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    // Setup mocks for success scenario
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.of(typeResolversInformationModelProperty));
    // Non-partial resolver information, so the full-fetch path must be taken even though the
    // property is present.
    when(typeResolversInformationModelProperty.isPartialTypeKeyResolver()).thenReturn(false);
    // eq(false) ties this stub to the flag given in setUp. A resolver built with true would not
    // match this stub and would not receive metadataResult.
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    // Success path: isSuccess() returns true, so the resolver reads the container through get()
    // and then its keys by category.
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    // Confirms only that the result carries a values collection. Its contents come from the
    // filtered set but are not inspected here.
    assertNotNull("Result should have resolved values", result.getResolvedValues());

    // Verify interactions
    verify(metadataCache).getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false));
    verify(metadataKeyFilter).filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys);
  }

  /**
   * When the model's resolver information reports a partial type key resolver, the partial fetch
   * is used instead, and the model itself is passed as the first argument.
   */
  @Test
  public void testResolveSuccessWithPartialTypeKeyResolver() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = new HashSet<>(Arrays.asList(metadataKey1, metadataKey2));
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.of(typeResolversInformationModelProperty));
    // Overrides the lenient default of false from setUp, which switches the cache call to
    // getMetadataKeysPartialFetch.
    when(typeResolversInformationModelProperty.isPartialTypeKeyResolver()).thenReturn(true);
    // The partial fetch also receives the parameterized model, matched with eq, in addition to the
    // declaration and the cache flag.
    when(metadataCache.getMetadataKeysPartialFetch(
        eq(parameterizedModel), eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    assertNotNull("Result should have resolved values", result.getResolvedValues());

    // Verify interactions
    verify(metadataCache).getMetadataKeysPartialFetch(
        eq(parameterizedModel), eq(elementDeclaration), any(Callable.class), eq(false));
    verify(metadataKeyFilter).filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys);
  }

  /**
   * An absent TypeResolversInformationModelProperty is treated like a non-partial one, so the
   * resolver uses the full fetch.
   */
  @Test
  public void testResolveSuccessWithNoTypeResolversInformationModelProperty() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = new HashSet<>(Arrays.asList(metadataKey1, metadataKey2));
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    // Optional.empty() is the missing-property case. Every test from here on uses it to stay on
    // the full-fetch path.
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    verify(metadataCache).getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false));
  }

  /**
   * A category holding an empty key set still reaches the filter, and an empty filtered result
   * still counts as success.
   */
  @Test
  public void testResolveSuccessWithEmptyMetadataKeys() throws Exception {
    // Arrange
    Map<String, Set<MetadataKey>> emptyKeysByCategory = Collections.singletonMap(TEST_CATEGORY, Collections.emptySet());

    // Full-fetch path again, so the only variable in this test is the empty key set.
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(emptyKeysByCategory);
    // The stub matches by equals, and Collections.emptySet() equals any empty Set. The match
    // therefore holds whatever empty set the resolver passes in.
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, Collections.emptySet()))
        .thenReturn(Collections.emptySet());

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    verify(metadataKeyFilter).filter(TEST_PARAMETER_NAME, elementDeclaration, Collections.emptySet());
  }

  /**
   * With no categories at all, the filter is still expected to receive an empty set. The resolver
   * substitutes an empty set rather than skipping the filter.
   */
  @Test
  public void testResolveSuccessWithEmptyKeysByCategory() throws Exception {
    // Arrange
    Map<String, Set<MetadataKey>> emptyMap = Collections.emptyMap();

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(emptyMap);
    // This stub and the verify below only match if the resolver calls filter with an empty set
    // when the category map is empty.
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, Collections.emptySet()))
        .thenReturn(Collections.emptySet());

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    verify(metadataKeyFilter).filter(TEST_PARAMETER_NAME, elementDeclaration, Collections.emptySet());
  }

  // ==================== Failure Path Tests ====================

  @Test
  public void testResolveFailureWithMetadataFailure() throws Exception {
    // Arrange
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    // Full-fetch stub shared by the failure tests. What differs between them is only the failure
    // code returned by getFailures().
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    // isSuccess() returning false moves the resolver to the failure branch. get() and the filter
    // are not stubbed here because that branch does not reach them.
    when(metadataResult.isSuccess()).thenReturn(false);
    when(metadataResult.getFailures()).thenReturn(Arrays.asList(metadataFailure));
    when(metadataFailure.getMessage()).thenReturn(TEST_FAILURE_MESSAGE);
    when(metadataFailure.getReason()).thenReturn(TEST_FAILURE_REASON);
    // INVALID_METADATA_KEY. Together with the null and COMPONENT_NOT_FOUND cases below, every code
    // tested leads to a failure result.
    when(metadataFailure.getFailureCode()).thenReturn(FailureCode.INVALID_METADATA_KEY);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
    assertTrue("Result should have failure", !result.isSuccess());
  }

  @Test
  public void testResolveFailureWithNullFailureCode() throws Exception {
    // Arrange
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(false);
    when(metadataResult.getFailures()).thenReturn(Arrays.asList(metadataFailure));
    when(metadataFailure.getMessage()).thenReturn(TEST_FAILURE_MESSAGE);
    when(metadataFailure.getReason()).thenReturn(TEST_FAILURE_REASON);
    // A null failure code must still produce a failure result, with no exception escaping resolve.
    when(metadataFailure.getFailureCode()).thenReturn(null);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
  }

  @Test
  public void testResolveFailureWithOtherFailureCode() throws Exception {
    // Arrange
    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(false);
    when(metadataResult.getFailures()).thenReturn(Arrays.asList(metadataFailure));
    when(metadataFailure.getMessage()).thenReturn(TEST_FAILURE_MESSAGE);
    when(metadataFailure.getReason()).thenReturn(TEST_FAILURE_REASON);
    // A code other than INVALID_METADATA_KEY gives the same failure outcome in this test.
    when(metadataFailure.getFailureCode()).thenReturn(FailureCode.COMPONENT_NOT_FOUND);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
  }

  // ==================== Exception Handling Tests ====================

  @Test
  public void testResolveFailureWithMissingLevelException() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    // Exception tests share this one-key setup. The filter throws instead of returning, and the
    // test checks how resolve converts each exception type.
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);

    // The filter throws this, and resolve is expected to return a failure result rather than
    // propagate it; reaching the assertion proves no exception escaped.
    MissingLevelException missingLevelException = new MissingLevelException("missingParam");
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenThrow(missingLevelException);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
  }

  @Test
  public void testResolveFailureWithInvalidLevelValueException() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);

    // Constructed with a cause. Like MissingLevelException, it turns into a failure result.
    InvalidLevelValueException invalidLevelException = new InvalidLevelValueException("invalidParam",
        new RuntimeException("Invalid value"));
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenThrow(invalidLevelException);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
  }

  /**
   * Tolerance rule for UnknownLevelValueException as tested: it is ignored (success) unless the
   * key part is provided by a key resolver with order above 1. Here, with provided false, the
   * result is success.
   */
  @Test
  public void testResolveFailureWithUnknownLevelValueExceptionAndProvidedByKeyResolverFalse() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    // Explicitly false, matching the setUp default, so the outcome does not depend on the order.
    when(metadataKeyPartModelProperty.isProvidedByKeyResolver()).thenReturn(false);

    UnknownLevelValueException unknownLevelException = new UnknownLevelValueException("unknownParam", "unknownValue");
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenThrow(unknownLevelException);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful (exception ignored)", result.isSuccess());
  }

  /**
   * Provided by the key resolver but at order 1, the first level. The unknown value is still
   * tolerated and the result succeeds.
   */
  @Test
  public void testResolveFailureWithUnknownLevelValueExceptionAndProvidedByKeyResolverTrueOrderOne() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyPartModelProperty.isProvidedByKeyResolver()).thenReturn(true);
    // Order 1, the boundary case. Only order 2 is tested as leading to failure.
    when(metadataKeyPartModelProperty.getOrder()).thenReturn(1);

    UnknownLevelValueException unknownLevelException = new UnknownLevelValueException("unknownParam", "unknownValue");
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenThrow(unknownLevelException);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful (exception ignored due to order = 1)", result.isSuccess());
  }

  /**
   * Provided by the key resolver at order 2, so the unknown level value is not tolerated and
   * resolve reports failure.
   */
  @Test
  public void testResolveFailureWithUnknownLevelValueExceptionAndProvidedByKeyResolverTrueOrderGreaterThanOne()
      throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyPartModelProperty.isProvidedByKeyResolver()).thenReturn(true);
    // Any order greater than 1 moves this case from success to failure. 2 is the only such order
    // tested.
    when(metadataKeyPartModelProperty.getOrder()).thenReturn(2);

    UnknownLevelValueException unknownLevelException = new UnknownLevelValueException("unknownParam", "unknownValue");
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenThrow(unknownLevelException);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertFalse("Result should be failure", result.isSuccess());
  }

  // ==================== Cache Tests ====================

  @Test
  public void testResolveWithIgnoreCache() throws Exception {
    // Arrange
    MetadataKeyResolver resolverWithIgnoreCache = new MetadataKeyResolver(
        sessionFunction,
        true,
        (ComponentElementDeclaration) elementDeclaration,
        metadataKeyPartModelProperty,
        metadataCache,
        metadataKeyFilter);

    // Same single-key setup as the other tests, but the resolver is built with the flag true.
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    // eq(true) proves the constructor flag reaches the cache unchanged. A resolver forwarding
    // false would miss this stub.
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(true)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolverWithIgnoreCache.resolve(parameterizedModel, parameterModel, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    // Confirms the cache was called with true, so the flag is passed through to the cache rather
    // than handled inside the resolver.
    verify(metadataCache).getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(true));
  }

  // ==================== Edge Case Tests ====================

  @Test
  public void testResolveWithNullParameterizedModel() {
    // Accepts either outcome: a returned result or a thrown exception. The assertion in the catch
    // always holds, so this test only requires that resolve does not hang or throw an Error.
    try {
      // With a null model, the call to getModelProperty cannot be made on it, so which branch runs
      // depends on how resolve handles the null.
      ValueResolverResult result = resolver.resolve(null, parameterModel, TEST_PARAMETER_NAME);
      assertNotNull("Result should not be null", result);
    } catch (Exception e) {
      // Reached if resolve throws. Any Exception is accepted.
      assertNotNull("Exception should be thrown for null parameterized model", e);
    }
  }

  /**
   * A null ParameterModel is passed. The success path runs exactly as with a mock, so resolve does
   * not need it for the full-fetch case.
   */
  @Test
  public void testResolveWithNullParameterModel() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    when(metadataKeyFilter.filter(TEST_PARAMETER_NAME, elementDeclaration, metadataKeys))
        .thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, null, TEST_PARAMETER_NAME);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
  }

  /**
   * A null parameter name is forwarded unchanged to the filter, and the filter stub is matched on
   * null.
   */
  @Test
  public void testResolveWithNullParameterName() throws Exception {
    // Arrange
    Set<MetadataKey> metadataKeys = Collections.singleton(metadataKey1);
    Map<String, Set<MetadataKey>> keysByCategory = Collections.singletonMap(TEST_CATEGORY, metadataKeys);
    Set<MetadataKey> filteredKeys = Collections.singleton(metadataKey1);

    when(parameterizedModel.getModelProperty(TypeResolversInformationModelProperty.class))
        .thenReturn(Optional.empty());
    when(metadataCache.getMetadataKeys(eq(elementDeclaration), any(Callable.class), eq(false)))
        .thenReturn(metadataResult);
    when(metadataResult.isSuccess()).thenReturn(true);
    when(metadataResult.get()).thenReturn(metadataKeysContainer);
    when(metadataKeysContainer.getKeysByCategory()).thenReturn(keysByCategory);
    // Matching by value on null requires the resolver to pass the name through unchanged instead
    // of replacing it.
    when(metadataKeyFilter.filter(null, elementDeclaration, metadataKeys)).thenReturn(filteredKeys);

    // Act
    ValueResolverResult result = resolver.resolve(parameterizedModel, parameterModel, null);

    // Assert
    assertTrue("Result should be successful", result.isSuccess());
    // Confirms the filter saw the null name, which shows that resolve does not check the name
    // itself.
    verify(metadataKeyFilter).filter(null, elementDeclaration, metadataKeys);
  }

  // ==================== Inheritance Tests ====================

  @Test
  public void testInheritanceFromSkeletalValueResolver() {
    // Checks the type hierarchy only: the resolver extends SkeletalValueResolver and is usable
    // wherever a ValuesResolver is expected.
    assertTrue("Should extend SkeletalValueResolver",
        resolver instanceof SkeletalValueResolver);
    assertTrue("Should implement ValuesResolver",
        resolver instanceof ValuesResolver);
  }

  @Test
  public void testMultipleResolverInstancesAreIndependent() {
    // Both instances share the same mocks and differ only in the cache flag.
    MetadataKeyResolver resolver1 = new MetadataKeyResolver(
        sessionFunction, false, (ComponentElementDeclaration) elementDeclaration, metadataKeyPartModelProperty,
        metadataCache, metadataKeyFilter);

    MetadataKeyResolver resolver2 = new MetadataKeyResolver(
        sessionFunction, true, (ComponentElementDeclaration) elementDeclaration, metadataKeyPartModelProperty,
        metadataCache, metadataKeyFilter);

    assertNotNull("First resolver should not be null", resolver1);
    assertNotNull("Second resolver should not be null", resolver2);
    // Shows that construction returns a new object on each call rather than a shared instance.
    assertNotSame("Resolvers should be different instances", resolver1, resolver2);
  }

}
