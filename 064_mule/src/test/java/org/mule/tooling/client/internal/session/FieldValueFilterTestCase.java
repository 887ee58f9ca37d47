/*
 * Checks how FieldValueFilter narrows a tree of provider values using the parameter values
 * configured in a component declaration. Each test builds a one-root tree level0 > level1 >
 * level2, mocks the FieldValueProviderModel and ParameterModel, and declares an operation. The
 * ExpressionLanguage mock is shared by the filter and each test, so a test can swap its stubbed
 * evaluate result before calling filter. The three cases cover no configured value, an evaluation
 * result that is not a string, and a failed evaluation.
 */
package org.mule.tooling.client.internal.session;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.forExtension;
import static org.mule.runtime.app.declaration.api.fluent.ElementDeclarer.newParameterGroup;
import static org.mule.runtime.app.declaration.api.fluent.ParameterSimpleValue.plain;
import static org.mule.runtime.extension.api.values.ValueBuilder.newValue;

import java.util.HashMap;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.meta.model.parameter.FieldValueProviderModel;
import org.mule.runtime.api.meta.model.parameter.ParameterModel;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.app.declaration.api.ComponentElementDeclaration;
import org.mule.tooling.client.internal.session.filter.FieldValueFilter;
import org.mule.tooling.client.internal.session.filter.exception.InvalidLevelValueException;
import org.mule.tooling.client.internal.session.filter.exception.UnknownLevelValueException;

public class FieldValueFilterTestCase {

  /**
   * Stubbed in setUp to echo its input; the failure tests restub evaluate before calling filter,
   * and the filter sees the change because it holds this same mock.
   */
  private ExpressionLanguage mockedExpressionLanguage;
  private FieldValueFilter filter;

  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  @Before
  public void setUp() {

    mockedExpressionLanguage = mock(ExpressionLanguage.class);
    // The answer wraps argument 0, the expression text, as a STRING TypedValue, so any expression
    // the filter evaluates yields its own source text unless a test overrides it.
    when(mockedExpressionLanguage.evaluate(anyString(), any(DataType.class), any(BindingContext.class)))
        .thenAnswer(i -> new TypedValue<>((String) i.getArgument(0), DataType.STRING));

    // Built after stubbing and again before every test, so no stub change leaks from one test into
    // the next.
    filter = new FieldValueFilter(mockedExpressionLanguage);
  }

  @Test
  public void filterWithNoConfiguredDeclaration() {
    // A single part with order 1, from the helper, whose target selector does not match any value
    // id in the tree.
    FieldValueProviderModel fieldValueProviderModel = mockedFieldValueProviderModel("providerName", "targetSelector");
    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(singletonList(fieldValueProviderModel));

    // The operation has no parameter group, so the declaration configures no value for any
    // parameter.
    ComponentElementDeclaration<?> declaration = forExtension("SomeExtension")
        .newOperation("operation")
        .getDeclaration();
    Set<Value> values = singleton(newValue("level0")
        .withChild(newValue("level1").withChild(newValue("level2")))
        .build());

    // With nothing configured, the result still holds exactly one root with id level0, so the
    // tree's top level comes back unchanged.
    Set<Value> result = filter.filter(fieldValueProviderModel, parameterModel, declaration, values);
    assertThat(result, hasSize(1));
    assertThat(result.iterator().next().getId(), is("level0"));
  }

  @Test
  public void fieldNotStringFails() {
    TypedValue<?> returnValue = TypedValue.of(new HashMap<>());
    // doReturn replaces the echo answer from setUp, so evaluate now yields a map instead of a
    // string.
    doReturn(returnValue).when(mockedExpressionLanguage)
        .evaluate(anyString(), any(DataType.class), any(BindingContext.class));

    String parameterName = "parameterName";
    FieldValueProviderModel fieldValueProviderModel = mockedFieldValueProviderModel(parameterName, "level0");
    FieldValueProviderModel otherFieldValueProviderModel = mockedFieldValueProviderModel(parameterName, "level1");
    // The later stub overrides the helper's part order of 1, making this the second part and the
    // first model the part before it.
    when(otherFieldValueProviderModel.getPartOrder()).thenReturn(2);

    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(asList(fieldValueProviderModel, otherFieldValueProviderModel));

    // parameterName gets the plain value parameterValue, which gives the filter a configured value
    // to evaluate for the earlier part.
    ComponentElementDeclaration<?> declaration = forExtension("SomeExtension")
        .newOperation("operation")
        .withParameterGroup(newParameterGroup()
            .withParameter(parameterName, plain("parameterValue"))
            .getDeclaration())
        .getDeclaration();
    Set<Value> values = singleton(newValue("level0")
        .withChild(newValue("level1").withChild(newValue("level2")))
        .build());

    // The expectation must be set before the call; with a map as the evaluation result, filter is
    // expected to throw UnknownLevelValueException.
    expectedException.expect(UnknownLevelValueException.class);
    filter.filter(otherFieldValueProviderModel, parameterModel, declaration, values);
  }

  @Test
  public void expressionEvaluationFails() {
    // From here on, every evaluate call throws, whatever the expression or binding context.
    doThrow(new ExpressionExecutionException(I18nMessageFactory.createStaticMessage("wrongExpression")))
        .when(mockedExpressionLanguage)
        .evaluate(anyString(), any(DataType.class), any(BindingContext.class));

    String parameterName = "parameterName";
    FieldValueProviderModel fieldValueProviderModel = mockedFieldValueProviderModel(parameterName, "level0");
    FieldValueProviderModel otherFieldValueProviderModel = mockedFieldValueProviderModel(parameterName, "level1");
    when(otherFieldValueProviderModel.getPartOrder()).thenReturn(2);

    ParameterModel parameterModel = mock(ParameterModel.class);
    when(parameterModel.getFieldValueProviderModels()).thenReturn(asList(fieldValueProviderModel, otherFieldValueProviderModel));

    ComponentElementDeclaration<?> declaration = forExtension("SomeExtension")
        .newOperation("operation")
        .withParameterGroup(newParameterGroup()
            .withParameter(parameterName, plain("parameterValue"))
            .getDeclaration())
        .getDeclaration();
    Set<Value> values = singleton(newValue("level0")
        .withChild(newValue("level1").withChild(newValue("level2")))
        .build());

    // The evaluation error is expected to surface as InvalidLevelValueException rather than the
    // raw ExpressionExecutionException.
    expectedException.expect(InvalidLevelValueException.class);
    filter.filter(otherFieldValueProviderModel, parameterModel, declaration, values);
  }

  /**
   * Stubs a closed model with no parameters that needs neither configuration nor connection and
   * has part order 1; the provider id is the given name, and the provider name appends [] to it.
   */
  private FieldValueProviderModel mockedFieldValueProviderModel(String providerName, String targetSelector) {
    FieldValueProviderModel fieldValueProviderModel = mock(FieldValueProviderModel.class);
    when(fieldValueProviderModel.getParameters()).thenReturn(emptyList());
    when(fieldValueProviderModel.getProviderId()).thenReturn(providerName);
    when(fieldValueProviderModel.getProviderName()).thenReturn(providerName + "[]");
    when(fieldValueProviderModel.getTargetSelector()).thenReturn(targetSelector);
    when(fieldValueProviderModel.requiresConfiguration()).thenReturn(false);
    when(fieldValueProviderModel.requiresConnection()).thenReturn(false);
    when(fieldValueProviderModel.getPartOrder()).thenReturn(1);
    when(fieldValueProviderModel.isOpen()).thenReturn(false);
    return fieldValueProviderModel;
  }

}
