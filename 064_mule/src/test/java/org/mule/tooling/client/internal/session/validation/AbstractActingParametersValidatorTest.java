/*
 * Unit tests for the shared validation in AbstractActingParametersValidator, run through a small
 * subclass whose acting-parameter list each test sets before calling its methods. The mocked
 * context gives the validator a mocked parameterized model and component declaration. Each
 * validate test stubs which parameter models exist and replaces the declared parameter groups with
 * an empty list, so the outcome depends only on the acting parameters and the parameter models.
 * The tests expect validate either to return normally or to throw SessionCallValidationException
 * with a fixed reason and failure code.
 */
package org.mule.tooling.client.internal.session.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.meta.model.parameter.ActingParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;
import org.mule.runtime.app.declaration.api.ParameterElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterGroupElementDeclaration;
import org.mule.runtime.app.declaration.api.ParameterValue;
import org.mule.runtime.app.declaration.api.ParameterizedElementDeclaration;

@RunWith(MockitoJUnitRunner.class)
public class AbstractActingParametersValidatorTest {

  @Mock
  private ComponentValidationContext<?> context;

  @Mock
  private ParameterizedModel parameterizedModel;

  @Mock
  private ParameterizedElementDeclaration componentDeclaration;

  @Mock
  private ActingParameterModel requiredActingParameter;

  @Mock
  private ActingParameterModel optionalActingParameter;

  @Mock
  private ParameterModel requiredParameterModel;

  @Mock
  private ParameterModel optionalParameterModelWithDefault;

  @Mock
  private ParameterModel optionalParameterModelWithoutDefault;

  @Mock
  private ParameterGroupElementDeclaration parameterGroup;

  @Mock
  private ParameterElementDeclaration parameterElement;

  @Mock
  private ParameterValue parameterValue;

  /**
   * setUp recreates this before each test, so acting parameters set by one test never carry over
   * to another.
   */
  private TestActingParametersValidator validator;

  @Before
  public void setUp() {
    validator = new TestActingParametersValidator();

    // These shared stubs are lenient because each test uses only a few of them; otherwise the
    // runner would report the unused ones as unnecessary stubbings.
    lenient().when(context.getParameterizedModel()).thenReturn(parameterizedModel);
    lenient().when(context.getComponentDeclaration()).thenReturn(componentDeclaration);

    // The two acting parameters differ only in isRequired and in their extraction expression.
    lenient().when(requiredActingParameter.isRequired()).thenReturn(true);
    lenient().when(requiredActingParameter.getExtractionExpression()).thenReturn("#[payload.id]");

    lenient().when(optionalActingParameter.isRequired()).thenReturn(false);
    lenient().when(optionalActingParameter.getExtractionExpression()).thenReturn("#[payload.name]");

    // The three parameter models cover a required one with no default, an optional one with
    // default "30", and an optional one with no default; each test chooses which of them
    // getAllParameterModels returns.
    lenient().when(requiredParameterModel.isRequired()).thenReturn(true);
    lenient().when(requiredParameterModel.getName()).thenReturn("id");
    lenient().when(requiredParameterModel.getDefaultValue()).thenReturn(null);

    lenient().when(optionalParameterModelWithDefault.isRequired()).thenReturn(false);
    lenient().when(optionalParameterModelWithDefault.getName()).thenReturn("timeout");
    lenient().when(optionalParameterModelWithDefault.getDefaultValue()).thenReturn("30");

    lenient().when(optionalParameterModelWithoutDefault.isRequired()).thenReturn(false);
    lenient().when(optionalParameterModelWithoutDefault.getName()).thenReturn("description");
    lenient().when(optionalParameterModelWithoutDefault.getDefaultValue()).thenReturn(null);

    // Default declaration: one group holding one element named "id". Every test that calls
    // validate replaces getParameterGroups with an empty list, so validate never sees this element
    // here.
    lenient().when(parameterElement.getName()).thenReturn("id");
    lenient().when(parameterElement.getValue()).thenReturn(parameterValue);

    lenient().when(parameterGroup.getParameters()).thenReturn(Arrays.asList(parameterElement));

    lenient().when(componentDeclaration.getParameterGroups()).thenReturn(Arrays.asList(parameterGroup));
  }

  @Test
  public void testValidateSuccessWithParameterWithDefaultValue() throws SessionCallValidationException {
    // No acting parameters and a single optional model whose default is "30", with no declared
    // groups; validate must return without throwing.
    List<ActingParameterModel> actingParameters = Arrays.asList();
    List<ParameterModel> allParameters = Arrays.asList(optionalParameterModelWithDefault);

    validator.setActingParameters(actingParameters);
    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(componentDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    validator.validate(context);
  }

  @Test
  public void testValidateFailsWithMissingRequiredParameter() {
    // A required acting parameter and a required "id" model with no default, while the declaration
    // has no groups, so no value for "id" is given; validate must throw with exactly this reason
    // and failure code.
    List<ActingParameterModel> actingParameters = Arrays.asList(requiredActingParameter);
    List<ParameterModel> allParameters = Arrays.asList(requiredParameterModel);

    validator.setActingParameters(actingParameters);
    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(componentDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    // fail inside the try makes the test fail if validate returns normally, and the catch checks
    // the exception's fields.
    try {
      validator.validate(context);
      fail("Should have thrown SessionCallValidationException");
    } catch (SessionCallValidationException e) {
      assertEquals("Missing required parameters", e.getReason());
      assertEquals("MISSING_REQUIRED_PARAMETERS", e.getFailureCode());
    }
  }

  @Test
  public void testValidateWithEmptyActingParameters() throws SessionCallValidationException {
    // This is the same setup as the default-value test, but built with Collections.emptyList();
    // validate must still complete.
    List<ActingParameterModel> actingParameters = Collections.emptyList();
    List<ParameterModel> allParameters = Arrays.asList(optionalParameterModelWithDefault);

    validator.setActingParameters(actingParameters);
    when(parameterizedModel.getAllParameterModels()).thenReturn(allParameters);
    when(componentDeclaration.getParameterGroups()).thenReturn(Collections.emptyList());

    validator.validate(context);
  }

  @Test
  public void testGetErrorMessagePrefix() {
    // Calls the subclass override directly, checking only that its fixed text comes back.
    String result = validator.getErrorMessagePrefix(context);

    assertEquals("Test error prefix", result);
  }

  @Test
  public void testDoGetActingParameters() {
    List<ActingParameterModel> expected = Arrays.asList(requiredActingParameter);
    validator.setActingParameters(expected);

    // The override returns the very list that setActingParameters stored, so equality holds on the
    // same instance.
    List<ActingParameterModel> result = validator.doGetActingParameters(context);

    assertEquals(expected, result);
  }

  /**
   * Concrete subclass with a fixed error prefix, whose acting parameters come from a field, so
   * each test controls them directly.
   */
  private static class TestActingParametersValidator extends AbstractActingParametersValidator {

    /**
     * Starts as an empty list, so doGetActingParameters never returns null before the setter is
     * called.
     */
    private List<ActingParameterModel> actingParameters = new ArrayList<>();

    /**
     * Stores the given list by reference, so later changes to the caller's list show through.
     */
    public void setActingParameters(List<ActingParameterModel> actingParameters) {
      this.actingParameters = actingParameters;
    }

    @Override
    protected String getErrorMessagePrefix(ComponentValidationContext<?> context) {
      return "Test error prefix";
    }

    @Override
    protected List<ActingParameterModel> doGetActingParameters(ComponentValidationContext<?> context) {
      return actingParameters;
    }
  }
}
