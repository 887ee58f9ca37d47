/*
 * Unit tests drive SampleDataActingParametersValidator against Mockito mocks of a component
 * validation context and of the model, declaration and acting-parameter objects that context
 * exposes. setUp builds one shared fixture: a context whose parameterized model is named
 * testParam, whose enrichable model has no output capability, and whose declaration holds one
 * group with one parameter named param1. Prefix tests check the fixed text plus a model name.
 * Acting-parameter tests swap in mocks of small interfaces that add HasOutputModel so a sample
 * data provider can be found. Validate tests combine both to show success when required acting
 * parameters are declared and a SessionCallValidationException otherwise; tests override shared
 * stubs with when() before calling the validator.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.EnrichableModel;
import org.mule.runtime.api.meta.model.HasOutputModel;
import org.mule.runtime.api.meta.model.data.sample.SampleDataProviderModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.api.meta.model.source.SourceModel;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

/**
 * Unit tests for {@link SampleDataActingParametersValidator}.
 * 
 * Tests cover the specific functionality of the SampleData validator including error message prefixes,
 * acting parameters extraction from sample data providers, and validation of acting parameters.
 */
@RunWith(MockitoJUnitRunner.class)
public class SampleDataActingParametersValidatorTest {

  /**
   * Names returned by the mocked models; the prefix tests expect each one to appear verbatim after
   * the text "Unable to resolve SampleData on ".
   */
  private static final String TEST_PARAMETER_NAME = "testParam";
  private static final String TEST_OPERATION_NAME = "testOperation";
  private static final String TEST_SOURCE_NAME = "testSource";

  /**
   * Wildcard-typed context mock passed to every validator call in these tests; setUp wires its
   * getters to the model and declaration mocks below.
   */
  @Mock
  private ComponentValidationContext<?> mockContext;

  @Mock
  private ParameterizedModel mockParameterizedModel;

  /**
   * A bare EnrichableModel mock does not implement HasOutputModel. As the context's default
   * enrichable model, it leaves the validator with no sample data provider and hence no acting
   * parameters.
   */
  @Mock
  private EnrichableModel mockEnrichableModel;

  @Mock
  private HasOutputModel mockHasOutputModel;

  @Mock
  private OperationModel mockOperationModel;

  @Mock
  private SourceModel mockSourceModel;

  /**
   * Provider whose getParameters list doGetActingParameters is expected to return unchanged when
   * the enrichable model exposes this provider.
   */
  @Mock
  private SampleDataProviderModel mockSampleDataProviderModel;

  /**
   * Two acting parameters with opposite required flags and extraction expressions param1 and
   * param2, set in setUp; only the first matches the declared parameter name.
   */
  @Mock
  private ActingParameterModel mockActingParameterModel1;

  @Mock
  private ActingParameterModel mockActingParameterModel2;

  /**
   * Declaration tree read during validate: one group containing one element named param1 whose
   * value is mockParameterValue.
   */
  @Mock
  private ParameterizedElementDeclaration mockComponentDeclaration;

  @Mock
  private ParameterGroupElementDeclaration mockParameterGroup;

  @Mock
  private ParameterElementDeclaration mockParameterElement;

  @Mock
  private ParameterValue mockParameterValue;

  /**
   * Model-side description of param1: optional, with a default value, and returned from
   * getAllParameterModels of the parameterized model.
   */
  @Mock
  private ParameterModel mockParameterModel;

  /**
   * Recreated in setUp before each test, so no validator instance is shared between tests.
   */
  private SampleDataActingParametersValidator validator;

  @Before
  public void setUp() {
    validator = new SampleDataActingParametersValidator();

    // Set up mock context
    lenient().when(mockContext.getParameterizedModel()).thenReturn(mockParameterizedModel);
    // Every stub in setUp is lenient because MockitoJUnitRunner reports stubs a test never uses as
    // errors, and each test touches only part of this shared fixture.
    lenient().when(mockContext.getEnrichableModel()).thenReturn(mockEnrichableModel);
    lenient().when(mockContext.getComponentDeclaration()).thenReturn(mockComponentDeclaration);
    // The parameterized model and the enrichable model are separate mocks, so prefix tests and
    // acting-parameter tests can each vary one without disturbing the other.
    lenient().when(mockParameterizedModel.getName()).thenReturn(TEST_PARAMETER_NAME);
    lenient().when(mockOperationModel.getName()).thenReturn(TEST_OPERATION_NAME);
    lenient().when(mockSourceModel.getName()).thenReturn(TEST_SOURCE_NAME);

    // Set up acting parameter models consistently across tests
    lenient().when(mockActingParameterModel1.isRequired()).thenReturn(true);
    // Extraction expression param1 equals the declared element name stubbed below, which is what
    // lets the passing validate case find its required parameter.
    lenient().when(mockActingParameterModel1.getExtractionExpression()).thenReturn("param1");
    lenient().when(mockActingParameterModel2.isRequired()).thenReturn(false);
    lenient().when(mockActingParameterModel2.getExtractionExpression()).thenReturn("param2");

    // Set up declaration structure for validation tests
    lenient().when(mockComponentDeclaration.getParameterGroups()).thenReturn(Arrays.asList(mockParameterGroup));
    // Singleton lists keep the declaration lookup minimal: exactly one group holding exactly one
    // parameter.
    lenient().when(mockParameterGroup.getParameters()).thenReturn(Arrays.asList(mockParameterElement));
    lenient().when(mockParameterElement.getName()).thenReturn("param1");
    lenient().when(mockParameterElement.getValue()).thenReturn(mockParameterValue);

    // Set up default parameter handling
    lenient().when(mockParameterModel.getName()).thenReturn("param1");
    lenient().when(mockParameterModel.isRequired()).thenReturn(false);
    // param1 also appears on the parameterized model as optional with a default, giving the
    // validator a model-side entry alongside the declared element.
    lenient().when(mockParameterModel.getDefaultValue()).thenReturn("default");
    lenient().when(mockParameterizedModel.getAllParameterModels()).thenReturn(Arrays.asList(mockParameterModel));
  }

  @Test
  public void testConstructor() {
    SampleDataActingParametersValidator newValidator = new SampleDataActingParametersValidator();
    assertNotNull("Validator should be created successfully", newValidator);
  }

  @Test
  public void testGetErrorMessagePrefixWithParameterizedModel() {
    // Restates the setUp stub so the expected text ties directly to this test; the verify calls
    // confirm the prefix is built by reading the name from the context's parameterized model.
    when(mockParameterizedModel.getName()).thenReturn(TEST_PARAMETER_NAME);

    String result = validator.getErrorMessagePrefix(mockContext);

    assertEquals("Should return correct error message prefix",
                 "Unable to resolve SampleData on testParam", result);
    verify(mockContext).getParameterizedModel();
    verify(mockParameterizedModel).getName();
  }

  @Test
  public void testGetErrorMessagePrefixWithOperationModel() {
    // Operation and source models are returned as the parameterized model to show that the prefix
    // depends only on getName, whatever the kind of model.
    when(mockContext.getParameterizedModel()).thenReturn(mockOperationModel);
    when(mockOperationModel.getName()).thenReturn(TEST_OPERATION_NAME);

    String result = validator.getErrorMessagePrefix(mockContext);

    assertEquals("Should return correct error message prefix for operation",
                 "Unable to resolve SampleData on testOperation", result);
  }

  @Test
  public void testGetErrorMessagePrefixWithSourceModel() {
    when(mockContext.getParameterizedModel()).thenReturn(mockSourceModel);
    when(mockSourceModel.getName()).thenReturn(TEST_SOURCE_NAME);

    String result = validator.getErrorMessagePrefix(mockContext);

    assertEquals("Should return correct error message prefix for source",
                 "Unable to resolve SampleData on testSource", result);
  }

  @Test
  public void testDoGetActingParametersWhenModelIsNotHasOutputModel() {
    // Given - model doesn't have SampleData capability
    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty when model is not HasOutputModel", result.isEmpty());
    // The enrichable model here is the bare mock from setUp, so the validator is expected to read
    // it once and return an empty list without any provider lookup.
    verify(mockContext).getEnrichableModel();
  }

  @Test
  public void testDoGetActingParametersWhenModelIsHasOutputModelWithNoSampleDataProvider() {
    // Given - model has output but no sample data provider
    TestEnrichableHasOutputModel testModel = mock(TestEnrichableHasOutputModel.class);
    when(mockContext.getEnrichableModel()).thenReturn(testModel);
    // Optional.empty models a component that has output but no provider; the expected result is
    // still an empty, non-null list.
    when(testModel.getSampleDataProviderModel()).thenReturn(Optional.empty());

    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty when no sample data provider", result.isEmpty());
    verify(mockContext, times(2)).getEnrichableModel(); // Called twice in the method
    verify(testModel).getSampleDataProviderModel();
  }

  @Test
  public void testDoGetActingParametersWhenModelIsHasOutputModelWithSampleDataProviderWithParameters() {
    // Given - model has output with sample data provider that has parameters
    List<ActingParameterModel> expectedParameters = Arrays.asList(mockActingParameterModel1, mockActingParameterModel2);
    TestEnrichableHasOutputModel testModel = mock(TestEnrichableHasOutputModel.class);

    when(mockContext.getEnrichableModel()).thenReturn(testModel);
    when(testModel.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    // The expected list holds both acting parameters in order, and assertEquals on lists compares
    // element by element, so the result must keep that order.
    when(mockSampleDataProviderModel.getParameters()).thenReturn(expectedParameters);

    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return parameters from sample data provider", expectedParameters, result);
    verify(mockContext, times(2)).getEnrichableModel(); // Called twice in the method
    verify(testModel).getSampleDataProviderModel();
    verify(mockSampleDataProviderModel).getParameters();
  }

  @Test
  public void testDoGetActingParametersWhenModelIsHasOutputModelWithSampleDataProviderWithEmptyParameters() {
    // Given - model has output with sample data provider that has no parameters
    List<ActingParameterModel> emptyParameters = Collections.emptyList();
    // An empty provider list must pass through as empty rather than being treated like a missing
    // provider; the verify on getParameters shows the list was actually read.
    TestEnrichableHasOutputModel testModel = mock(TestEnrichableHasOutputModel.class);

    when(mockContext.getEnrichableModel()).thenReturn(testModel);
    when(testModel.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    when(mockSampleDataProviderModel.getParameters()).thenReturn(emptyParameters);

    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertTrue("Result should be empty when sample data provider has no parameters", result.isEmpty());
    verify(mockContext, times(2)).getEnrichableModel(); // Called twice in the method
    verify(testModel).getSampleDataProviderModel();
    verify(mockSampleDataProviderModel).getParameters();
  }

  @Test
  public void testDoGetActingParametersWithOperationModelThatHasSampleDataProvider() {
    // Given - OperationModel that also implements HasOutputModel
    TestOperationModelWithSampleData operationWithSampleData = mock(TestOperationModelWithSampleData.class);
    List<ActingParameterModel> expectedParameters = Arrays.asList(mockActingParameterModel1);

    when(mockContext.getEnrichableModel()).thenReturn(operationWithSampleData);
    when(operationWithSampleData.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    when(mockSampleDataProviderModel.getParameters()).thenReturn(expectedParameters);

    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return parameters from operation's sample data provider", expectedParameters, result);
  }

  @Test
  public void testDoGetActingParametersWithSourceModelThatHasSampleDataProvider() {
    // Given - SourceModel that also implements HasOutputModel
    TestSourceModelWithSampleData sourceWithSampleData = mock(TestSourceModelWithSampleData.class);
    List<ActingParameterModel> expectedParameters = Arrays.asList(mockActingParameterModel2);

    when(mockContext.getEnrichableModel()).thenReturn(sourceWithSampleData);
    when(sourceWithSampleData.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    when(mockSampleDataProviderModel.getParameters()).thenReturn(expectedParameters);

    List<ActingParameterModel> result = validator.doGetActingParameters(mockContext);

    assertNotNull("Result should not be null", result);
    assertEquals("Should return parameters from source's sample data provider", expectedParameters, result);
  }

  @Test
  public void testValidateSuccessWithNoActingParameters() throws SessionCallValidationException {
    // Given - model is not a HasOutputModel, so there are no acting parameters
    // This will use the base setUp mocks with no HasOutputModel behavior configured

    // When & Then
    validator.validate(mockContext);
    // With no HasOutputModel behaviour configured, the verify pins the enrichable model read count
    // at exactly one.
    verify(mockContext).getEnrichableModel();
  }

  @Test
  public void testValidateSuccessWithActingParametersPresent() throws SessionCallValidationException {
    // Given - acting parameter is present in declaration
    List<ActingParameterModel> actingParameters = Arrays.asList(mockActingParameterModel1);
    TestEnrichableHasOutputModel testModel = mock(TestEnrichableHasOutputModel.class);

    // Trace: the single acting parameter is required with expression param1, and the declaration's
    // only group holds an element named param1, so nothing is missing and validate returns without
    // throwing.
    when(mockContext.getEnrichableModel()).thenReturn(testModel);
    when(testModel.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    when(mockSampleDataProviderModel.getParameters()).thenReturn(actingParameters);
    when(mockActingParameterModel1.isRequired()).thenReturn(true);
    when(mockActingParameterModel1.getExtractionExpression()).thenReturn("param1");

    // When & Then
    validator.validate(mockContext);
    verify(mockContext, times(2)).getEnrichableModel(); // Called twice in the method
    // In a passing validation, the parameterized model and the component declaration are each
    // expected to be read exactly once.
    verify(mockContext).getParameterizedModel();
    verify(mockContext).getComponentDeclaration();
  }

  @Test
  public void testValidateFailsWithMissingRequiredActingParameters() {
    // Given - required acting parameter is missing from declaration
    List<ActingParameterModel> actingParameters = Arrays.asList(mockActingParameterModel1);
    TestEnrichableHasOutputModel testModel = mock(TestEnrichableHasOutputModel.class);

    when(mockContext.getEnrichableModel()).thenReturn(testModel);
    when(testModel.getSampleDataProviderModel()).thenReturn(Optional.of(mockSampleDataProviderModel));
    when(mockSampleDataProviderModel.getParameters()).thenReturn(actingParameters);
    when(mockActingParameterModel1.isRequired()).thenReturn(true);
    // Expression missingParam matches no name in the fixture, and the empty group list set next
    // leaves the declaration with no elements, so the required parameter cannot be found.
    when(mockActingParameterModel1.getExtractionExpression()).thenReturn("missingParam");

    // Setup empty declaration groups to trigger validation failure
    when(mockComponentDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    // When & Then
    try {
      // fail throws AssertionError, which the catch below does not intercept, so the test fails if
      // validate returns normally.
      validator.validate(mockContext);
      fail("Should have thrown SessionCallValidationException for missing required parameters");
    } catch (SessionCallValidationException e) {
      // Only substrings are matched. The message must include the getErrorMessagePrefix text and a
      // phrase about missing parameters, but its exact wording and the parameter name are not
      // checked.
      assertTrue("Error message should contain custom prefix",
                 e.getMessage().contains("Unable to resolve SampleData on"));
      assertTrue("Error message should mention missing parameters", e.getMessage().contains("missing from the declaration"));
    }
  }

  @Test
  public void testInheritanceFromAbstractActingParametersValidator() {
    // Ties this validator both to the abstract acting-parameter base class and to the
    // ComponentValidator contract declared in Validators.
    assertTrue("Should extend AbstractActingParametersValidator", validator instanceof AbstractActingParametersValidator);
    assertTrue("Should implement ComponentValidator", validator instanceof Validators.ComponentValidator);
  }

  @Test
  public void testMultipleInstancesAreIndependent() {
    // Both instances read the same context, so equal prefixes show the result depends only on the
    // context, while assertNotSame confirms that each constructor call yields a distinct object.
    SampleDataActingParametersValidator validator1 = new SampleDataActingParametersValidator();
    SampleDataActingParametersValidator validator2 = new SampleDataActingParametersValidator();

    // Both should behave the same way
    String result1 = validator1.getErrorMessagePrefix(mockContext);
    String result2 = validator2.getErrorMessagePrefix(mockContext);

    assertEquals("Both instances should return the same result", result1, result2);
    assertNotSame("Instances should be independent objects", validator1, validator2);
  }

  @Test
  public void testGetErrorMessagePrefixWithNullParameterName() {
    // A null name is expected to render as the text null, as Java string concatenation does,
    // rather than raise an exception.
    when(mockParameterizedModel.getName()).thenReturn(null);

    String result = validator.getErrorMessagePrefix(mockContext);

    assertEquals("Should handle null parameter name gracefully",
                 "Unable to resolve SampleData on null", result);
  }

  @Test
  public void testDoGetActingParametersWithNullContext() {
    try {
      // A null context is expected to raise NullPointerException; if the call returns instead,
      // fail throws AssertionError, which this catch does not intercept.
      validator.doGetActingParameters(null);
      fail("Should handle null context gracefully or throw appropriate exception");
    } catch (NullPointerException e) {
      // This is acceptable behavior
      assertTrue("Should throw NPE for null context", true);
    }
  }

  /**
   * Test interface that combines EnrichableModel and HasOutputModel for sample data testing.
   * This is used to mock objects that could potentially have sample data.
   */
  public interface TestEnrichableHasOutputModel extends EnrichableModel, HasOutputModel {
  }

  /**
   * Test interface for OperationModel with sample data provider capability.
   */
  public interface TestOperationModelWithSampleData extends OperationModel, HasOutputModel {
  }

  /**
   * Test interface for SourceModel with sample data provider capability.
   */
  public interface TestSourceModelWithSampleData extends SourceModel, HasOutputModel {
  }
}
